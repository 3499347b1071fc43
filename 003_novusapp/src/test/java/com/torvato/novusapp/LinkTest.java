/*
 * Reaches the More games row, checks the link page's header and text, leaves it, then opens it
 * again and follows the link, which ends the MIDlet.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** The "more games" page: its text from the JAD's link, back to the menu, and on to the link. */
public class LinkTest {

	@Test
	public void theLinkPageGoesBackOrHandsTheUrlOnAndCloses() throws Exception {
		Start.toMenu();
		// DOWN four times lands on row 4, More games, which the main menu lists only when
		// SplashScreen.url is set.
		for (int i = 0; i < 4; i++) {
			Start.select(Phone.DOWN, i + 1);
		}
		Start.press(Phone.FIRE, "the link page", () -> Overlay.visible);
		Phone.shows("the white header", 0, 0, 352, 32, 0xFFFFFF);
		Phone.shows("the logo", 116, 2, 120, 28, 0x0000C0);
		Phone.shows("the link text", 2, 56, 348, 40, 0xFFFFFF);

		Phone.press(Phone.UP);
		Start.press(Phone.LEFT_SOFT, "back to the menu", () -> !Overlay.visible);
		// Row 4's highlight starts at 110 + 4 * 36 - 6 = 248.
		Phone.shows("the menu's More games row", 40, 104 + 4 * 36, 272, 30, Overlay.SELECTED);
		Thread.sleep(200);
		assertFalse("keys pressed on the link page do not reach the menu", Overlay.visible);
		assertEquals(4, Engine.menu.selected);

		Start.press(Phone.FIRE, "the link page again", () -> Overlay.visible);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the app to close after the request", () -> NovusMidlet.midlet == null);
	}
}
