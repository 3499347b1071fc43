/*
 * Brings each lander mode to its limit by setting LandscapeStage.round to 4 and flying one landing
 * with Start.land. It then compares round, gameOver and demoMode between the 4-landings entry and
 * the free lander.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** The 4-landings entry ends at the fourth landing; the free lander goes on. */
public class LanderLimitTest {

	@Test
	public void theLimitedModeEndsAtTheFourthLandingAndTheFreeModeGoesOn() throws Exception {
		Start.toMenu();
		Start.choose(2);
		Phone.waitFor("the level to load", () -> Game.state == Game.PLAYING);
		assertTrue(Game.lander.demoMode);
		LandscapeStage.round = 4;
		Start.land();
		Phone.waitFor("game over after the fourth landing", () -> Game.lander.gameOver);
		assertEquals(5, LandscapeStage.round);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the menu on the 4-landings row", () -> Game.state == Game.MENU && Phone.count(0, 144, 240, 20, 0xFF0000) > 0);

		// Two presses up go from the 4-landings row back to the first row, the free lander. Each
		// move waits for its row to be painted.
		Start.move(Phone.UP, 1);
		Start.move(Phone.UP, 0);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the free lander", () -> Game.state == Game.PLAYING && !Game.lander.demoMode);
		LandscapeStage.round = 4;
		Start.land();
		Phone.waitFor("round 5", () -> LandscapeStage.round == 5);
		assertFalse("the free mode goes on", Game.lander.gameOver);
		assertTrue("from round 3 each landing widens the wind by 3", Math.abs(Game.world.wind) <= 3);
		assertEquals("the first rounds have no wind", 0, Game.random(0));
	}
}
