package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** The hidden key sequence on the main menu (1, 2, 3, 4, 5, 6, 2, 1) and the score rows it adds. */
public class CheatTest {

	private static int flash() throws Exception {
		return Phone.count(30, 190, 148, 16, Start.TEXT);
	}

	@Test
	public void theSequenceFlashesAndAddsThePauseRowOnce() throws Exception {
		Start.toMainMenu(0, Phone.RIGHT_SOFT);
		Start.keys(1, 2, 3, 4, 5, 6, 2);
		Thread.sleep(500);
		assertEquals("not yet", 0, flash());
		// A wrong key on the way does not undo the keys before it.
		Start.keys(9, 1);
		Phone.waitFor("the flash", () -> flash() > 0);
		Phone.waitFor("the flash to end", () -> flash() == 0);
		assertEquals("digits do not move the menu", 0, GameCore.menu.itemIndex);

		Start.keys(1, 2, 3, 4, 5, 6, 2, 1);
		Thread.sleep(1000);
		assertEquals("only once a run", 0, flash());

		// In a match the pause menu now has a fourth row, which opens the score rows.
		Start.select(0);
		Phone.waitFor("the team choice", () -> GameCore.menu.screenId == 51);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the match", () -> GameCore.state == Game.KICK_OFF && GameCore.engine.running);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.shows("the fourth row", 0, Start.rowY(3, 4), 208, 14, Start.BLUE);
		Phone.press(Phone.UP);
		Phone.shows("selected", 0, Start.rowY(3, 4), 208, 14, Start.RED);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the score rows", () -> GameCore.menu.screenId == 8);
		Start.select(2);
		Phone.waitFor("back to the pause menu", () -> GameCore.menu.screenId == 3);
		assertEquals(14, GameCore.match.scores[0]);
		assertEquals(14, GameCore.match.scores[1]);
		Start.cheatScore(3);
		assertEquals("home +7", 21, GameCore.match.scores[0]);
		Start.fullTime();
		assertEquals("the player's win over the CPU", 1, GameCore.game.successCount);
	}
}
