/*
 * Starts the MIDlet and checks the main menu by counting pixel colours in screen rectangles. It
 * then wraps the selection to Exit and fires it to end the MIDlet.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

public class StartTest {

	@Test
	public void loadingLeadsToTheMainMenuWhoseExitEndsTheMidlet() throws Exception {
		Start.toMenu();
		Phone.shows("the first row selected", 40, 104, 272, 30, Overlay.SELECTED);
		Phone.waitFor("the row's text", () -> Phone.count(40, 104, 272, 30, 0xFFFF00) > 20);
		// Rows are 36 pixels apart, so the seventh row's text lies at 110 + 6 * 36 = 326.
		Phone.waitFor("seven rows down to Exit", () -> Phone.count(40, 110 + 6 * 36, 272, 20, 0xFFFF00) > 20);
		assertEquals("the link row of GMG_Property_4", 7, Engine.menu.rows().length);
		assertEquals("http://localhost:8080/novusapp", SplashScreen.url);

		Phone.press(Phone.UP);
		// UP from the first row wraps to the last row, whose highlight starts 6 pixels above its
		// text.
		Phone.shows("up wraps to Exit", 40, 110 + 6 * 36 - 6, 272, 30, Overlay.SELECTED);
		assertEquals(0, Phone.count(40, 104, 272, 30, Overlay.SELECTED));

		Phone.press(Phone.FIRE);
		Phone.waitFor("the MIDlet to end", () -> NovusMidlet.midlet == null);
		assertFalse(Engine.running);
	}
}
