package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

public class MoreGamesTest {

	@Test
	public void theMoreGamesRowOpensItsLinkScreenWhoseOkEndsTheGame() throws Exception {
		Start.toMainMenu();
		assertEquals("http://localhost:8080/novusapp/more", SplashScreen.linkUrl);
		for (int i = 0; i < 5; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		assertTrue(MainMenu.showSplash);
		Phone.waitFor("the link text on black", () -> Phone.count(0, 0, 128, 40, 0x203060) == 0
				&& Phone.count(2, 56, 124, 60, Start.NORMAL) > 0);
		Phone.press(Phone.LEFT_SOFT);
		assertFalse("back closes it", MainMenu.showSplash);
		Phone.shows("the menu, on its link row", 0, Start.ROW_TOP + 5 * Start.ROW, 128, Start.ROW, Start.SELECTED);

		Phone.press(Phone.FIRE);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the MIDlet to end", () -> NovusMidlet.midlet == null);
	}
}
