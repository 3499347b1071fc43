/*
 * Follows a first start from the language list through the sound question and the demo screen to
 * the main menu. Along the way it checks the chosen language's strings, the rows that Demo-Enabled
 * adds and the menu's wrap-around selection.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

public class StartTest {

	@Test
	public void languageSoundQuestionAndTheDemoScreenLeadToTheMainMenu() throws Exception {
		Start.phone();
		Phone.shows("English highlighted", 0, 12, 128, 14, 0xBBBBFF);
		Start.press(Phone.UP, "up wraps from English to Español", () -> MainMenu.languageIndex == 4);
		Start.press(Phone.UP, "then Deutsch", () -> MainMenu.languageIndex == 3);
		// Language rows sit 24 apart from y 12, so Deutsch, at index 3, lies at y 84.
		Phone.shows("Deutsch highlighted", 0, 12 + 3 * 24, 128, 14, 0xBBBBFF);

		Phone.press(Phone.FIRE);
		Phone.shows("the loudspeaker of the sound question", 50, 58, 40, 46, 0xFFFF00);
		// Start.toDemoScreen answers with FIRE and leaves sound off; right soft here turns on both
		// music and effects.
		Start.press(Phone.RIGHT_SOFT, "OK turns sound on", () -> MainMenu.musicOn && MainMenu.sfxOn);
		Phone.waitFor("the menus", () -> Game.state == Game.GS_MENU);
		assertEquals("the German strings", "1 Spieler", Game.glyphs.get(12));
		assertEquals("1.0.0", NovusMidlet.title);

		assertTrue("Demo-Enabled from the JAD", Game.gameLinkEnabled);
		Phone.shows("the demo screen", 0, 80, 128, 14, Start.DIM);
		assertFalse("no main menu before the demo starts", Start.row(0, Start.SELECTED));

		Start.press(Phone.RIGHT_SOFT, "the demo runs", () -> Game.clickPending);
		Phone.shows("the selected first row", 0, Start.ROW_TOP, 128, Start.ROW, Start.SELECTED);
		assertTrue("the more-games row of GameLinkEnabled", Start.row(5, Start.DIM));
		assertTrue("the exit row on the screen", Start.row(6, Start.NORMAL));
		Phone.press(Phone.DOWN);
		Phone.waitFor("the selection on the second row", () -> Start.row(1, Start.SELECTED) && !Start.row(0, Start.SELECTED));
		Start.select(Phone.UP, 0);
		// UP from row 0 wraps to row 6, the exit row.
		Start.select(Phone.UP, 6);
	}
}
