/*
 * Walks through the main menu's options, about, help and exit rows, and checks each page by its
 * colours at fixed screen spots. Every page must lead back to the menu with row 0 selected.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

public class MenuTest {

	/**
	 * Assumes the selection is on row 0, which is where every page returns it.
	 */
	private static void select(int row) throws Exception {
		for (int i = 0; i < row; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.shows("row " + row + " selected", 40, Start.rowY(row), 96, 14, 0xFF0000);
		Phone.press(Phone.FIRE);
	}

	@Test
	public void optionsAboutHelpAndExitWithItsConfirmation() throws Exception {
		Start.toMainMenu();

		select(2);
		// The sound row's level bars are red while sound is off.
		Phone.shows("the sound row with red bars: off", 2, 119, 6, 16, 0xFF0000);
		// Fire on the options page switches the sound; the bars turn green.
		Phone.press(Phone.FIRE);
		assertTrue(MainMenu.soundOn);
		Phone.shows("green bars: on", 2, 119, 6, 16, 0x00FF00);
		Thread.sleep(1500);
		Phone.press(Phone.FIRE);
		assertFalse(MainMenu.soundOn);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.shows("back in the main menu", 40, Start.rowY(0), 96, 14, 0xFF0000);

		select(3);
		Phone.shows("the about text", 0, 62, 176, 16, 0xFFFF00);
		// The about page shows the version read from MIDlet-Version at the bottom.
		Phone.shows("the version from MIDlet-Version", 70, 205, 36, 14, 0xFFFF00);
		assertTrue("1.0.0".equals(NovusMidlet.appVersion));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.shows("back in the main menu", 40, Start.rowY(0), 96, 14, 0xFF0000);

		select(4);
		Phone.shows("the help text", 0, 62, 176, 16, 0xFFFF00);
		// The help page uses the same text box but shows no version.
		Phone.waitFor("no version under help", () -> Phone.count(70, 205, 36, 14, 0xFFFF00) == 0);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.shows("back in the main menu", 40, Start.rowY(0), 96, 14, 0xFF0000);

		// Up from row 0 wraps to the exit row 6.
		Phone.press(Phone.UP);
		Phone.shows("the exit row", 40, Start.rowY(6), 96, 14, 0xFF0000);
		Phone.press(Phone.FIRE);
		Phone.shows("are you sure?", 40, 110, 96, 14, 0x00B000);
		// The right soft key answers no: the menu returns and the game keeps running.
		Phone.press(Phone.RIGHT_SOFT);
		Phone.shows("back in the main menu", 40, Start.rowY(0), 96, 14, 0xFF0000);
		assertTrue(GameEngine.running);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.shows("are you sure?", 40, 110, 96, 14, 0x00B000);
		// The left soft key answers yes and ends the MIDlet.
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor("the MIDlet to end", () -> NovusMidlet.midlet == null);
	}
}
