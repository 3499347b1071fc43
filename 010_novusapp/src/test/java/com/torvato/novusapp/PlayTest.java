/*
 * Walks a free game from start to exit: the landscape around the pad at x 512, the HUD pixels,
 * thrust and fuel, the hint, pause and resume, and quitting to the exit row.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** The start: loading, the first game, the HUD and hint, steering, pause, resume and exit. */
public class PlayTest {

    @Test
    public void theStartLoadsAGameThatSteersPausesAndExits() throws Exception {
        LandscapeScene scene = Start.toPlay();
        assertFalse("the start's game is the free one", scene.demoMode);
        assertEquals(1, LandscapeScene.round);
        assertEquals(3, LandscapeScene.shotsLeft);
        assertTrue("ground under the pad", Game.landscape.isSolid(512, 340));
        assertFalse("air over the pad", Game.landscape.isSolid(512, 330));
        assertFalse("water at the edge", Game.landscape.isSolid(20, 511));
        Phone.shows("the pause hint", 146, 178, 5, 16, 0xFF0000);
        Phone.shows("the fuel bar", 4, 100, 5, 90, 0x00A000);
        Phone.shows("the HUD text", 0, 16, 60, 40, 0xFFFFFF);

        // High above the pad (air at y 330, ground at 340) and at rest, so each key's effect shows
        // on its own.
        Start.place(scene, 512, 40, 0, 0);
        Phone.display().keyPressed(Phone.UP);
        Phone.waitFor("the climb", () -> scene.velY < 0);
        Phone.shows("the smoke five frames old", 70, 100, 36, 60, 0xC8C8C8);
        Phone.display().keyReleased(Phone.UP);
        // Fuel starts at 1024 and only UP has been held, so a burn of 8 a frame leaves a multiple
        // of 8.
        assertEquals("8 fuel a frame upwards", 0, scene.fuel % 8);
        int fuel = scene.fuel;
        Phone.display().keyPressed(Phone.LEFT);
        Phone.waitFor("the push to the left", () -> scene.velX < 0);
        Phone.display().keyReleased(Phone.LEFT);
        assertTrue(scene.fuel < fuel);
        Phone.display().keyPressed(Phone.RIGHT);
        Phone.waitFor("the push back to the right", () -> scene.velX > 0);
        Phone.display().keyReleased(Phone.RIGHT);
        // Less than one frame's burn of 8, so the fuel must stop at 0 rather than go negative.
        scene.fuel = 4;
        Phone.display().keyPressed(Phone.UP);
        Phone.waitFor("the last fuel burnt", () -> scene.fuel <= 0);
        Phone.display().keyReleased(Phone.UP);
        assertEquals("no fuel below zero", 0, scene.fuel);
        Phone.waitFor("the hint's 128 paints", () -> scene.hintTimer < 0);
        // Leaves time for a paint after the timer ran out before the hint's red pixels are
        // counted.
        Thread.sleep(150);
        Phone.waitFor("the hint is gone", () -> Phone.count(146, 178, 5, 16, 0xFF0000) == 0);

        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the pause menu", () -> Game.state == Game.MENU);
        assertEquals(Menu.PAUSE, Game.menu.mode);
        int y = scene.posY;
        // Menu.draw fills the selected row at y 78 + 24 * row, so row 0 is at 78 and the quit row
        // at 102.
        Phone.shows("the selected row", 28, 78, 120, 20, 0xC00000);
        // Over a second in the menu state with posY unchanged shows that no game frame runs.
        Thread.sleep(1100);
        assertEquals("the game stands", y, scene.posY);
        Phone.press(Phone.DOWN);
        Phone.shows("the quit row selected", 28, 102, 120, 20, 0xC00000);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the game again", () -> Game.state == Game.PLAYING);
        Phone.shows("the hint after the pause", 146, 178, 5, 16, 0xFF0000);
        assertTrue("shown anew", scene.hintTimer > 64);

        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the pause menu again", () -> Game.state == Game.MENU);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the menu after a game", () -> Game.menu.mode == Menu.END);
        assertEquals("on the free game", 0, Game.menu.selection);
        // UP wraps from row 0 to row 2, the exit row, which clears Game.running; the wait ends
        // once destroyApp has set NovusMidlet.midlet to null.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the MIDlet to end", () -> NovusMidlet.midlet == null);
    }
}
