/*
 * Opens the store page from main-menu row 4 twice. The left soft key closes it and the game keeps
 * running; the right soft key requests the page and the MIDlet ends.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** The more-games page: its URL from GMG_Property_4, back to the menu, select opens it and ends. */
public class StoreTest {

	@Test
	public void theStorePageGoesBackOrOpensTheUrlAndEnds() throws Exception {
		Start.toMenu();
		assertEquals("http://localhost:8080/novusapp", SplashScreen.storeUrl);
		Start.choose(4);
		Phone.waitFor("the store page", () -> Menu.storeOpen);
		Phone.shows("the logo in the white band", 100, 2, 40, 28, 0x2040C0);
		// Requires over 2000 white pixels in the top 32 px band, out of 7680 in all, to find the
		// white band behind the logo.
		Phone.waitFor("the screen", () -> Phone.count(0, 0, 240, 32, 0xFFFFFF) > 2000);
		Phone.shows("the page text", 0, 56, 240, 40, 0xFFFFFF);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor("the store page closed", () -> !Menu.storeOpen);
		Phone.shows("the menu", 0, 80, 240, 20, 0xFF0000);
		assertTrue(Game.running);

		Start.choose(4);
		Phone.shows("the logo again", 100, 2, 40, 28, 0x2040C0);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the MIDlet to end after the request", () -> NovusMidlet.instance == null);
		assertFalse(Game.running);
	}
}
