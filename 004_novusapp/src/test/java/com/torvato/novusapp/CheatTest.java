package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** The hidden key sequence on the main menu: 1, 2, 3, 4, 5, 6, 2, 1. */
public class CheatTest {

	private static void keys(int... digits) throws Exception {
		for (int d : digits) {
			Phone.press('0' + d);
		}
	}

	private static int flash() throws Exception {
		return Phone.count(30, 190, 148, 16, Start.TEXT);
	}

	@Test
	public void theSequenceFlashesAndAddsThePauseRowOnce() throws Exception {
		Start.toMainMenu(0, Phone.RIGHT_SOFT);
		keys(1, 2, 3, 4, 5, 6, 2);
		Thread.sleep(500);
		assertEquals("not yet", 0, flash());
		// A wrong key on the way does not undo the keys before it.
		keys(9, 1);
		Phone.waitFor("the flash", () -> flash() > 0);
		Phone.waitFor("the flash to end", () -> flash() == 0);
		assertEquals("digits do not move the menu", 0, GameCore.menu.itemIndex);

		keys(1, 2, 3, 4, 5, 6, 2, 1);
		Thread.sleep(1000);
		assertEquals("only once a run", 0, flash());

		// The pause menu, as the match opens it, now has a fourth row that opens the score rows.
		GameCore.menu.enterHud();
		Phone.shows("the fourth row", 0, Start.rowY(3, 4), 208, 14, Start.BLUE);
		Phone.press(Phone.UP);
		Phone.shows("selected", 0, Start.rowY(3, 4), 208, 14, Start.RED);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the score rows", () -> GameCore.menu.screenId == 8);
	}
}
