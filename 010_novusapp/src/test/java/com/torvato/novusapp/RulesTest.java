/*
 * Single rules on one shared game: the ground trace, a sideways pad crash, the pause after an
 * interruption, and a new game from any phase.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

public class RulesTest {

    private static LandscapeScene scene;

    /**
     * One MIDlet serves every test and JUnit fixes no order, so each test first waits for or
     * forces the state it needs.
     */
    @BeforeClass
    public static void host() throws Exception {
        scene = Start.toPlay();
    }

    @Test
    public void aTraceStopsAtTheFirstSolidPixel() {
        World world = Game.world;
        assertFalse(world.traceGround(512, 100, 512, 200));
        // A vertical segment keeps x at 512 on every step.
        assertTrue(world.traceGround(512, 200, 512, 400));
        assertEquals(512, world.hitX);
        assertTrue("the first solid row under the pad", world.hitY >= 332 && world.hitY < 340);
        assertFalse("above the water", world.traceGround(10, 0, 10, 511));
    }

    @Test
    public void tooFastSidewaysOnThePadIsACrash() throws Exception {
        Phone.waitFor("a flying craft", () -> LandscapeScene.phase == 1);
        // 8 << 16 is 8 pixels a frame sideways above the pad; phase 2 rather than 3 means a crash.
        Start.place(scene, 500, 310, 8 << 16, 0);
        Phone.waitFor("the end of the flight", () -> LandscapeScene.phase != 1);
        assertEquals(2, LandscapeScene.phase);
    }

    @Test
    public void anInterruptionOpensThePauseMenuOnce() throws Exception {
        Phone.waitFor("play", () -> Game.state == Game.PLAYING);
        NovusMidlet.game.hideNotify();
        Phone.waitFor("the pause menu", () -> Game.state == Game.MENU);
        assertFalse("the flag is taken", Game.interrupted);
        Phone.press(Phone.FIRE);
        Phone.waitFor("play again", () -> Game.state == Game.PLAYING);
        // Play must still hold after 300 ms, so the consumed flag opens no second pause.
        Thread.sleep(300);
        assertEquals(Game.PLAYING, Game.state);
    }

    @Test
    public void aNewGameStartsFlyingWhateverThePhaseBefore() throws Exception {
        // No game frame runs while phase and banner are set by hand.
        Start.hold();
        LandscapeScene.phase = 3;
        scene.bannerTimer = 0;
        scene.beginGame(false);
        assertEquals(1, LandscapeScene.phase);
        assertEquals("the round banner again", 24, scene.bannerTimer);
        Game.state = Game.LOADING;
        Phone.waitFor("the new game", () -> Game.state == Game.PLAYING);
        assertEquals(3, LandscapeScene.shotsLeft);
    }
}
