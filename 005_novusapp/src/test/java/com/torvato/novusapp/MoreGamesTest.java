/*
 * Walks the main menu down to its link row and checks three things: the link screen opens, back
 * returns to the menu on that row, and right soft on the link screen ends the MIDlet, which leaves
 * NovusMidlet.midlet null.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

public class MoreGamesTest {

	@Test
	public void theMoreGamesRowOpensItsLinkScreenWhoseOkEndsTheGame() throws Exception {
		Start.toMainMenu();
		assertEquals("http://localhost:8080/novusapp/more", SplashScreen.linkUrl);
		// Five DOWN presses move from row 0 to row 5, and each waits for its row to be painted
		// selected so no press is lost.
		for (int i = 0; i < 5; i++) {
			Start.select(Phone.DOWN, i + 1);
		}
		Start.press(Phone.FIRE, "the link screen", () -> MainMenu.showSplash);
		Phone.waitFor("the link text on black", () -> Phone.count(0, 0, 128, 40, 0x203060) == 0
				&& Phone.count(2, 56, 124, 60, Start.NORMAL) > 0);
		Start.press(Phone.LEFT_SOFT, "back closes it", () -> !MainMenu.showSplash);
		Phone.shows("the menu, on its link row", 0, Start.ROW_TOP + 5 * Start.ROW, 128, Start.ROW, Start.SELECTED);

		Start.press(Phone.FIRE, "the link screen again", () -> MainMenu.showSplash);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the MIDlet to end", () -> NovusMidlet.midlet == null);
	}
}
