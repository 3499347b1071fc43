/*
 * Up from the menu's start row reaches Exit. Its question is cancelled with left soft and
 * confirmed with right soft, which ends the MIDlet.
 */
package com.torvato.novusapp;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

public class ExitTest {

	@Test
	public void exitAsksFirstAndEndsTheMidletOnOk() throws Exception {
		Start.toMainMenu();
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.shows("are you sure?", 0, 80, 128, 14, Start.DIM);
		Phone.press(Phone.LEFT_SOFT);
		Phone.shows("cancel returns to the menu", 0, Start.ROW_TOP, 128, Start.ROW, Start.SELECTED);

		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.shows("are you sure?", 0, 80, 128, 14, Start.DIM);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the MIDlet to end", () -> NovusMidlet.midlet == null);
	}
}
