/*
 * Plays a free game through three crashes, on the pad, on a hill and off the bottom, checking
 * crater, shots and fuel after each, then starts a limited game from the end menu with an
 * interruption pending.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** Crashes on the pad, into a hill and off the bottom; three end the game; then a limited game. */
public class CrashTest {

    @Test
    public void threeCrashesEndTheGameAndTheMenuStartsALimitedOne() throws Exception {
        LandscapeScene scene = Start.toPlay();
        Phone.waitFor("the free fall onto the pad", () -> LandscapeScene.phase == 2);
        assertTrue("64 frames after a crash", scene.explosionTimer <= 64 && scene.explosionTimer > 40);
        assertFalse("the crater", Game.landscape.isSolid(512, 334));
        Phone.waitFor("the next craft", () -> LandscapeScene.phase == 1);
        assertEquals(2, LandscapeScene.shotsLeft);
        assertEquals("full fuel again", 1024, scene.fuel);

        assertTrue("a hill at x 300", Game.world.traceGround(300, 0, 300, 511));
        // Twenty pixels above the hill the trace found, falling 4 pixels a frame in 16.16.
        Start.place(scene, 300, Game.world.hitY - 20, 0, 4 << 16);
        Phone.waitFor("the hill crash", () -> LandscapeScene.phase == 2);
        assertFalse("its crater", Game.landscape.isSolid(Game.world.hitX, Game.world.hitY));
        Phone.waitFor("the next craft", () -> LandscapeScene.phase == 1);
        assertEquals(1, LandscapeScene.shotsLeft);

        // x 20 is over water, which is not solid, so the craft falls 8 pixels a frame off the
        // bottom instead of hitting ground.
        Start.place(scene, 20, 400, 0, 8 << 16);
        Phone.waitFor("the fall off the bottom", () -> LandscapeScene.phase == 2);
        assertTrue("100 frames after the bottom edge", scene.explosionTimer > 64);
        Phone.waitFor("the game over", () -> scene.gameOver);
        // At least 30000 of the 35200 pixels in this 176 by 200 area must be black.
        Phone.waitFor("the black screen", () -> Phone.count(0, 0, 176, 200, 0x000000) > 30000);
        Phone.shows("the score text", 40, 100, 96, 40, 0xFFFFFF);
        Phone.shows("the prompt icon", 158, 190, 16, 16, 0x00B000);

        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the menu after a game", () -> Game.state == Game.MENU && Game.menu.mode == Menu.END);
        // Sets Game.interrupted while only a menu is showing; the game started next must not turn
        // it into a pause.
        NovusMidlet.midlet.pauseApp();
        // From row 0 after the free game, DOWN reaches the limited-game row, whose FIRE calls
        // beginGame(true).
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the limited game", () -> Game.state == Game.PLAYING);
        Phone.waitFor("its second frame", () -> scene.posY > 0 || Game.state != Game.PLAYING);
        assertEquals("an interruption on the menu opens no pause", Game.PLAYING, Game.state);
        assertTrue(scene.demoMode);
        assertEquals(3, LandscapeScene.shotsLeft);
        assertEquals(1, LandscapeScene.round);
        assertFalse(scene.gameOver);
        assertTrue("the landscape is whole again", Game.landscape.isSolid(512, 334));
    }
}
