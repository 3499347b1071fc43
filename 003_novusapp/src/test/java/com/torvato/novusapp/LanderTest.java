package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** Game C: terrain, a soft landing on the pad scores the fuel left, and the short game ends at the fourth landing. */
public class LanderTest {

	/** Holds thrust while the craft falls faster than it should for its height above the pad. */
	static void land(RoundScreen game) throws Exception {
		boolean held = false;
		long end = System.currentTimeMillis() + 30000;
		while (RoundScreen.phase != 3) {
			assertTrue("timed out landing", System.currentTimeMillis() < end);
			double target = Math.max(0.5, Math.min(5, (310 - RoundScreen.camY) / 30.0));
			boolean thrust = RoundScreen.phase == 1 && RoundScreen.camY > 80 && game.bullet_vY / 65536.0 > target;
			if (thrust != held) {
				if (thrust) {
					Phone.display().keyPressed(Phone.UP);
				} else {
					Phone.display().keyReleased(Phone.UP);
				}
				held = thrust;
			}
			Thread.sleep(20);
		}
		Phone.display().keyReleased(Phone.UP);
	}

	@Test
	public void landingsScoreTheFuelLeftAndTheShortGameEndsAtTheFourth() throws Exception {
		Start.toMenu();
		RoundScreen game = (RoundScreen) Start.game(2, true);
		Phone.shows("the terrain", 0, 0, 352, 416, 0x8B5A2B);
		Phone.shows("the pad", 0, 0, 352, 416, 0xC0C000);
		Phone.shows("the fuel gauge", 4, 8, 4, 400, 0x00A000);

		land(game);
		int fuel = game.fuel;
		assertTrue("thrust burnt fuel", fuel < 1024);
		Phone.shows("the cheering pilot", 160, 160, 32, 40, 0x40FF40);
		Phone.waitFor("the next round", () -> RoundScreen.currentRound == 2);
		assertEquals("the fuel left is scored", fuel, game.score);
		assertEquals(1, RoundScreen.phase);
		assertEquals("no wind before round 3", 0, game.bullet_wind);

		RoundScreen.currentRound = 4;
		land(game);
		Phone.waitFor("the short game to end after the fourth landing", () -> game.bool_gameOver);
		Phone.shows("the final score", 150, 208, 52, 16, 0xFFFF00);
		Start.press(Phone.RIGHT_SOFT, "the menu", () -> Engine.state == Engine.MENU);
	}
}
