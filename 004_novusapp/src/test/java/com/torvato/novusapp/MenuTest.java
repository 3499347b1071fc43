/*
 * Walks the menus of a running emulator by key presses and checks both the drawn pixels and the
 * static state behind them. It starts a tournament so that the resets have something to clear,
 * then toggles the music and sound lamps, cancels and then confirms "reset records", resets the
 * tournament, changes the language, opens both help pages and the about page, and last confirms
 * exit. Each step starts from the screen the one before it left. Exit must come last because it
 * ends the MIDlet.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** Options with each of its rows, help, about and exit. */
public class MenuTest {

	/**
	 * LAMP_X is the column of the 4-pixel-wide on/off lamp in each options row: green means on and
	 * LAMP_RED means off.
	 */
	private static final int LAMP_X = 201, GREEN = 0x00FF00, LAMP_RED = 0xFF0000;

	/**
	 * The lamp's y in row r of the five-row options list is Start.rowY(r, 5) moved 2 pixels down,
	 * so the 8-pixel check stays inside the row.
	 */
	private static int row(int r) {
		return Start.rowY(r, 5) + 2;
	}

	/**
	 * Right soft is back: this presses it and blocks until the menu reports the screen id given.
	 */
	private static void back(int screen) throws Exception {
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("screen " + screen, () -> GameCore.menu.screenId == screen);
	}

	@Test
	public void optionsHelpAboutAndExit() throws Exception {
		Start.toMainMenu(0, Phone.RIGHT_SOFT);
		assertFalse(MenuScreen.musicOn);
		// A label that spilled below its 14-pixel bar would put text pixels in these 15 rows.
		assertEquals("the label in its bar, none below it", 0, Phone.count(0, Start.mainRowY() + 14, 208, 15, Start.TEXT));
		// A tournament in progress, for the reset below.
		Start.toTeamPick();
		Start.confirmTeam();
		// The first back goes from the team pick to screen 5, and the second goes to the main
		// menu, screen 0.
		back(5);
		back(0);

		Start.select(2);
		Phone.waitFor("the options", () -> GameCore.menu.screenId == 1);
		Phone.shows("music off: a red lamp", LAMP_X, row(0), 4, 8, LAMP_RED);
		// FIRE on row 0 flips music, so two presses leave it off, as it started.
		Phone.press(Phone.FIRE);
		Phone.shows("music on: green", LAMP_X, row(0), 4, 8, GREEN);
		assertTrue(MenuScreen.musicOn);
		Phone.press(Phone.FIRE);
		Phone.shows("off again", LAMP_X, row(0), 4, 8, LAMP_RED);

		Phone.press(Phone.DOWN);
		Phone.shows("sound on", LAMP_X, row(1), 4, 8, GREEN);
		Phone.press(Phone.FIRE);
		Phone.shows("sound off", LAMP_X, row(1), 4, 8, LAMP_RED);
		assertEquals(0, MenuScreen.soundState);
		Phone.press(Phone.FIRE);
		Phone.shows("sound on again", LAMP_X, row(1), 4, 8, GREEN);
		assertTrue(MenuScreen.soundOn);

		// Reset records: cancelled by back, done by FIRE.
		GameCore.game.moveCount = 4;
		// These values give the reset something to clear; after the back below, moveCount must
		// still be 4.
		GameCore.game.cleared[3] = true;
		Start.select(2);
		Phone.waitFor("are you sure", () -> GameCore.menu.screenId == 63);
		Phone.shows("its text", 4, 6, 200, 20, Start.TEXT);
		back(1);
		assertEquals(4, GameCore.game.moveCount);
		// After back the cursor is still on the reset row, so FIRE reopens the question.
		Phone.press(Phone.FIRE);
		Phone.waitFor("are you sure", () -> GameCore.menu.screenId == 63);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the options again", () -> GameCore.menu.screenId == 1);
		assertEquals(0, GameCore.game.moveCount);
		assertFalse(GameCore.game.cleared[3]);
		// The cursor returns to the reset row, index 2.
		assertEquals(2, GameCore.menu.itemIndex);

		// Reset tournament.
		assertEquals("the first language's team", 0, BattleScreen.selectedIndex);
		Start.select(3);
		Phone.waitFor("the reset question", () -> GameCore.menu.screenId == 60);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the options again", () -> GameCore.menu.screenId == 1);
		// Resetting the tournament drops the chosen team (-1) and sets BattleScreen.state to 1.
		assertEquals(-1, BattleScreen.selectedIndex);
		assertEquals(1, BattleScreen.state);

		// Language: back keeps the old one, FIRE takes the new one.
		Start.select(4);
		Phone.waitFor("the picker", () -> GameCore.menu.screenId == 58);
		Phone.press(Phone.DOWN);
		back(1);
		// Back discarded the picker's DOWN, so the language index stays 0.
		assertEquals(0, MenuScreen.menuIndex);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the picker", () -> GameCore.menu.screenId == 58);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		// String 24 reads "Musique" only once the second language's file has been loaded.
		Phone.waitFor("the options in French", () -> GameCore.menu.screenId == 1 && "Musique".equals(GameCore.text.get(24)));
		back(0);

		Start.select(3);
		Phone.waitFor("help", () -> GameCore.menu.screenId == 4);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the first help page", () -> GameCore.menu.screenId == 55 && Dialog.textId == 44);
		Phone.shows("its text", 4, 6, 200, 60, Start.TEXT);
		back(4);
		Start.select(1);
		Phone.waitFor("the second help page", () -> GameCore.menu.screenId == 55 && Dialog.textId == 45);
		// The seventh line of the page, at 14 pixels a line as TextRenderer lays it out, must hold
		// text.
		Phone.shows("the match keys after the menu keys", 4, 6 + 14 * 6, 200, 14, Start.TEXT);
		back(4);
		back(0);

		Start.select(4);
		Phone.waitFor("about", () -> GameCore.menu.screenId == 64);
		Phone.shows("the version from MIDlet-Version, in yellow", 0, 190, 40, 18, 0xFFFF00);
		assertEquals("1.0.0", NovusMidlet.versionText);
		back(0);

		Start.select(5);
		Phone.waitFor("exit: are you sure", () -> GameCore.menu.screenId == 61);
		back(0);
		// Back from the exit question keeps the loop alive; confirming it runs destroyApp, which
		// clears midlet and menuRunning.
		assertTrue(GameCore.menuRunning);
		Phone.press(Phone.FIRE);
		Phone.waitFor("are you sure", () -> GameCore.menu.screenId == 61);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the MIDlet to end", () -> NovusMidlet.midlet == null);
		assertFalse(GameCore.menuRunning);
	}
}
