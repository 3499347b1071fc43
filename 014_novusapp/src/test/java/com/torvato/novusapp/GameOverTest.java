/*
 * Jumps the limited game to its last landing and checks that the landing ends it, then jumps a
 * free game to the same turn and checks that it goes on. The free game ends only when its rounds
 * run out. In both cases the main menu comes back with the mode just played selected.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** The game of four landings ends after the fourth, a free game after its third crash. */
public class GameOverTest {

	@Test
	public void theFourthLandingEndsOnlyTheLimitedGameAndTheThirdCrashEndsAny() throws Exception {
		WormsGameScreen s = Start.game(1);
		// Setting turn to 4 makes the next landing the limited game's fourth.
		WormsGameScreen.turn = 4;
		Start.land();
		Phone.waitFor("the end of the limited game", () -> s.gameOver);
		// The curtain has closed when all 176 x 12 pixels of the top band are black while endTimer
		// is still under 16.
		Phone.waitFor("the curtain", () -> Phone.count(0, 0, 176, 12, 0) == 176 * 12 && s.endTimer < 16);
		Phone.shows("the score on black", 60, 126, 56, 16, 0xFFFFFF);
		assertEquals(0, Phone.count(0, 0, 176, 100, 0x88C8F8));
		// An interruption after game over gets 200 ms to take effect and must open no pause menu.
		Game.interrupted = true;
		Thread.sleep(200);
		assertEquals("no pause once the game is over", 0, Game.menu.open);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the main menu", () -> Game.menu.open == Menu.MAIN);
		assertEquals("the limited game chosen again", 1, Game.menu.selected);

		Phone.press(Phone.UP);
		Phone.waitFor("the free game chosen", () -> Game.menu.selected == 0);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the free game", () -> !Game.loading && Game.menu.open == 0);
		WormsGameScreen.turn = 4;
		Start.land();
		Phone.waitFor("turn 5", () -> WormsGameScreen.turn == 5);
		assertFalse("a free game goes on", s.gameOver);
		assertTrue("wind from the third turn on", Math.abs(s.wind) <= 3);

		// With one round left, the craft falls untouched and its next crash is the last.
		WormsGameScreen.roundsLeft = 1;
		Phone.waitFor("the end after the last crash", () -> s.gameOver);
		assertEquals(0, WormsGameScreen.roundsLeft);
		Phone.waitFor("the game over screen", () -> s.endTimer >= 16);
		// The right soft key also leaves the game over screen, which appears once endTimer reaches
		// 16.
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the main menu", () -> Game.menu.open == Menu.MAIN);
		assertEquals("the free game chosen again", 0, Game.menu.selected);
	}
}
