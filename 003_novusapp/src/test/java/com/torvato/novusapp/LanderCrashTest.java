/*
 * Lets the lander fall without thrust into a crash, checks the crater under it, then quits and
 * restarts to see the reused screen begin a clean run where one crash costs one life.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** Game C: a fast touchdown wrecks the craft and costs a life; a new game after quitting starts afresh. */
public class LanderCrashTest {

	@Test
	public void aCrashCratersAndCostsALifeAndQuittingMidCrashLeavesNoTrace() throws Exception {
		Start.toMenu();
		RoundScreen game = (RoundScreen) Start.game(2, false);
		Phone.waitFor("the crash on the pad", () -> RoundScreen.phase == 2);
		// 16.16 fixed point down to whole pixels.
		int x = game.bullet_x >> 16, y = game.bullet_y >> 16;
		Phone.waitFor("the crater", () -> Viewport.getFlag(x, y + 20) == Viewport.AIR);
		Phone.shows("the fireball", 0, 0, 352, 416, 0xFF8000);

		Start.quit();
		Start.game(0, false);
		Start.quit();
		assertSame("the lander again", game, Start.game(2, false));
		// About a second of flying with no crash, landing or score carried over from the quit
		// game.
		for (int i = 0; i < 20; i++) {
			assertEquals("flying, not the old crash or a landing", 1, RoundScreen.phase);
			assertEquals(0, game.score);
			Thread.sleep(50);
		}
		Phone.waitFor("the next crash", () -> RoundScreen.phase == 2);
		Phone.waitFor("the wreck's delay", () -> RoundScreen.phase == 1);
		assertEquals("a crash costs a life", 2, RoundScreen.livesRemaining);
		assertTrue(game.fuel == 1024 && game.bullet_y >> 16 < 20);
		// With only four units left, one press must end at zero and not below.
		game.fuel = 4;
		Phone.press(Phone.UP);
		assertEquals("thrust stops at an empty tank", 0, game.fuel);
	}
}
