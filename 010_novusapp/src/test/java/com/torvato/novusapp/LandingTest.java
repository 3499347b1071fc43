/*
 * Lands with Start.land, a key-driven pilot, checks that the fuel left becomes the score and the
 * shots stay, then shows that the round limit ends only the limited game.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** Landings score the fuel left; the limited game ends after its fourth landing, the free one does not. */
public class LandingTest {

    @Test
    public void landingsScoreAndOnlyTheLimitedGameStopsAfterTheFourth() throws Exception {
        LandscapeScene scene = Start.toPlay();
        Start.land(scene);
        assertEquals("landed", 3, LandscapeScene.phase);
        int fuel = scene.fuel;
        assertTrue(fuel > 0 && fuel < 1024);
        Phone.shows("the cheering worm", 83, 76, 10, 18, 0xFF9090);
        Phone.waitFor("round 2", () -> LandscapeScene.round == 2);
        assertEquals(fuel, scene.score);
        assertEquals("a landing keeps the shots", 3, LandscapeScene.shotsLeft);
        Phone.shows("the round banner", 60, 46, 56, 14, 0xFFFFFF);

        // Jumping to round 4 makes the next landing the fourth, so the limit is reached without
        // flying four rounds.
        LandscapeScene.round = 4;
        Start.land(scene);
        Phone.waitFor("round 5", () -> LandscapeScene.round == 5);
        assertFalse("the free game goes on", scene.gameOver);
        assertEquals("windRange grows by 3 from round 3", 3, scene.windRange);
        assertTrue(Math.abs(scene.wind) <= 3);

        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the pause menu", () -> Game.state == Game.MENU);
        // DOWN selects quit, which opens the end menu on row 0 because the free game is not
        // limited; the next DOWN and FIRE pick the limited game.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the menu after a game", () -> Game.menu.mode == Menu.END);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the limited game", () -> Game.state == Game.PLAYING && LandscapeScene.phase == 1);
        assertTrue(scene.demoMode);
        assertEquals(0, scene.score);
        // Set again because the new limited game starts back at round 1.
        LandscapeScene.round = 4;
        Start.land(scene);
        Phone.waitFor("the end after the fourth landing", () -> scene.gameOver);
        assertEquals(5, LandscapeScene.round);
    }
}
