/*
 * Follows the first start from the language list, through the sound prompt, the logos and loading,
 * to the demo screen. Starting the demo shows the main menu with its extra link row. Every check
 * reads a colour at a fixed spot on the 176 x 220 screen.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

public class StartTest {

	@Test
	public void languageSoundLogosLoadingAndTheDemoGateLeadToTheMainMenu() throws Exception {
		Phone.start(176, 220);
		Phone.waitFor("the language list", () -> GameEngine.screenState == 6);
		// Language rows start at y 48 and are 24 px apart.
		Phone.shows("English highlighted", 40, 48, 96, 14, 0xBBBBFF);

		// Up from the first language wraps to the last, index 4, and a second Up gives index 3.
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		assertEquals("up wraps from English to Español, then Deutsch", 3, MainMenu.languageIndex);
		Phone.shows("Deutsch highlighted", 40, 48 + 3 * 24, 96, 14, 0xBBBBFF);

		Phone.press(Phone.FIRE);
		Phone.shows("the loudspeaker of the sound prompt", 70, 95, 40, 30, 0xFFFF00);
		Phone.press(Phone.RIGHT_SOFT);
		assertFalse(MainMenu.soundOn);

		Phone.waitFor("the publisher logo on white", () -> Phone.count(0, 0, 176, 20, 0xFFFFFF) > 1000);
		// The yellow progress bar at the bottom of the loading screen.
		Phone.waitFor("the progress bar", () -> Phone.count(38, 205, 100, 6, 0xFFFF00) > 0);
		Phone.waitFor("the end of loading", () -> GameEngine.screenState == 1);
		// String id 12 in the German table, loaded because German was chosen.
		assertEquals("the German strings", "1 Spieler", GameEngine.levelLoader.get(12));

		assertTrue("Demo-Enabled from the JAD", GameEngine.demoEnabled);
		Phone.shows("the demo screen's title", 40, 110, 96, 14, 0x00B000);
		// The main menu stays hidden until the demo is started.
		Phone.waitFor("no main menu yet", () -> Phone.count(40, 90, 96, 14, 0xFF0000) == 0);

		Phone.press(Phone.RIGHT_SOFT);
		assertTrue(GameEngine.demoMode);
		Phone.shows("the selected first row", 40, 90, 96, 14, 0xFF0000);
		// Menu rows are 15 px apart from y 90. Yellow marks a row that is not selected, green the
		// link row 5 at y 165, and y 180 is the exit row 6.
		Phone.waitFor("the second row", () -> Phone.count(40, 105, 96, 14, 0xFFFF00) > 0);
		Phone.waitFor("the link row of GameLinkEnabled", () -> Phone.count(40, 165, 96, 14, 0x00B000) > 0);
		Phone.waitFor("the exit row", () -> Phone.count(40, 180, 96, 14, 0xFFFF00) > 0);

		// Down moves the red selection to the second row and clears it from the first.
		Phone.press(Phone.DOWN);
		Phone.shows("the selection on the second row", 40, 105, 96, 14, 0xFF0000);
		assertEquals(0, Phone.count(40, 90, 96, 14, 0xFF0000));
	}
}
