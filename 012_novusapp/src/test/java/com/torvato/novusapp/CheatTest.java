/*
 * Unlocks the cheat menu with a key sequence on the main menu, then uses it from the pause menu of
 * a match. The first cheat row sets the scores to 14 : 7 and runs the clock out, and row 4 adds 7
 * to the away score only. The test then checks the match's own options: the music row flips a flag
 * without starting a tune, and resetting the scores waits for a confirmation.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

public class CheatTest {

	/**
	 * Needs a running match: the left soft key pauses it, and pause row 3 opens the cheat menu.
	 */
	private static void pauseToCheats() throws Exception {
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor("the pause menu", () -> GameCanvas.menu.state == 3);
		Start.choose(3);
		Phone.waitFor("the cheat menu", () -> GameCanvas.menu.state == 8);
	}

	@Test
	public void theKeySequenceUnlocksTheCheatMenu() throws Exception {
		Start.toMainMenu(0, Phone.RIGHT_SOFT);
		// MIDP key codes for the digit, '*' and '#' keys equal their character values, so the
		// chars can be pressed directly.
		for (int key : new int[] {'*', '#', '1', '2', '3', '4', '#', '*'}) {
			Phone.press(key);
		}
		Phone.shows("the unlock message", 0, 106, 128, 12, 0xFFFFFF);

		Start.toMatch();
		pauseToCheats();
		// FIRE on the first cheat row sets the scores, fills the clock and returns to the pause
		// menu.
		Phone.press(Phone.FIRE);
		Phone.waitFor("back in the pause menu", () -> GameCanvas.menu.state == 3);
		assertEquals(14, GameCanvas.session.playerValues[0]);
		assertEquals(7, GameCanvas.session.playerValues[1]);
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.waitFor("continue chosen", () -> GameCanvas.menu.itemIndex == 0);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the match", () -> GameCanvas.gameState == GameCanvas.STATE_MATCH);
		// The bar area is 49 x 5 = 245 pixels, so 245 orange pixels means the whole bar is filled.
		Phone.waitFor("the clock run out: a full bar", () -> Phone.count(40, 3, 49, 5, 0xFFAA00) == 245);

		// +7 adds to one score and leaves the clock.
		TimeTracker.elapsed = 0;
		pauseToCheats();
		// Row 4 adds 7 to the away score: 7 becomes 14.
		Start.choose(4);
		Phone.waitFor("back in the pause menu", () -> GameCanvas.menu.state == 3);
		assertEquals(14, GameCanvas.session.playerValues[0]);
		assertEquals(14, GameCanvas.session.playerValues[1]);
		assertEquals(0, TimeTracker.elapsed);

		// The match's options: music only flips its flag; reset scores asks first.
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.waitFor("options chosen", () -> GameCanvas.menu.itemIndex == 1);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the match's options", () -> GameCanvas.menu.state == 9);
		Phone.press(Phone.FIRE);
		Phone.shows("music on: a green box", 120, 19, 7, 11, 0x00FF00);
		// The right soft answer to the sound prompt created no player, and this toggle does not
		// create one either.
		assertEquals("no tune started", null, GameCanvas.musicPlayer);
		Start.choose(2);
		Phone.waitFor("are you sure", () -> GameCanvas.menu.state == 63);
		// Declining with the right soft key keeps the scores; FIRE on the same row asks the
		// question again.
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the match's options", () -> GameCanvas.menu.state == 9);
		assertEquals("kept", 14, GameCanvas.session.playerValues[0]);
		Phone.press(Phone.FIRE);
		Phone.waitFor("are you sure", () -> GameCanvas.menu.state == 63);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the match's options", () -> GameCanvas.menu.state == 9);
		// Confirming clears both scores and sets the period back to 1.
		assertEquals("cleared", 0, GameCanvas.session.playerValues[0]);
		assertEquals("the first period", 1, GameCanvas.session.laps);
		assertEquals(0, GameCanvas.session.playerValues[1]);
	}
}
