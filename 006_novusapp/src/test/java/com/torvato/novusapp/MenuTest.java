/*
 * Drives the running game through its main menu with simulated key presses, and checks each step
 * by the screenState number, by pixel colours in screen regions and by static game fields. A
 * single test walks one session in order: help and its rules page, about, the options (music
 * switch, records reset, tournament reset, language picker), then the exit confirmation. Each step
 * starts on the screen and cursor row the step before it left, so removing or reordering a step
 * breaks the steps after it.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** Main menu, help, about, options and exit. */
public class MenuTest {

	private static void screen(int id) throws Exception {
		Phone.waitFor("screen " + id, () -> GameCore.hud.screenState == id);
	}

	@Test
	public void helpAboutOptionsAndExit() throws Exception {
		// Language 0 with fire at the music prompt turns music on, which the next assert relies
		// on.
		Start.toMainMenu(0, Phone.FIRE);
		assertTrue("fire answers the prompt with music on", MenuScreen.musicEnabled);
		Phone.press(Phone.UP);
		// The main menu has 6 rows, so UP from row 0 wraps to row 5.
		Start.selected("up wraps to the exit row", 6, 5);
		Phone.press(Phone.DOWN);
		Start.selected("and back to the first row", 6, 0);

		// Three downs reach row 3, help, which opens screen 4. There, row 1 of its two rows opens
		// the rules page, screen 55.
		Start.choose(6, 3);
		screen(4);
		Start.choose(2, 1);
		screen(55);
		Phone.shows("the rules page", 4, 64, 312, 30, Start.TEXT);
		Phone.press(Phone.RIGHT_SOFT);
		screen(4);
		Start.selected("back on the rules row", 2, 1);
		// Each right soft key backs out one level and puts the cursor back on the row that opened
		// it.
		Phone.press(Phone.RIGHT_SOFT);
		Start.selected("back on the help row", 6, 3);

		// From help on row 3, one DOWN reaches row 4, which opens the about page, screen 64.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		screen(64);
		Phone.shows("the about page", 4, 64, 312, 20, Start.TEXT);
		Phone.shows("the version", 2, 222, 40, 16, 0xFFFF00);
		assertEquals("1.0.0", NovusMidlet.versionText);
		Phone.press(Phone.RIGHT_SOFT);
		screen(0);

		// Two UPs move from row 4 to row 2. Start.press waits for the cursor to change after each
		// press, so a quick second press is not lost.
		Start.press(Phone.UP, () -> GameCore.hud.cursor);
		Start.press(Phone.UP, () -> GameCore.hud.cursor);
		Start.selected("the options row", 6, 2);
		Phone.press(Phone.FIRE);
		screen(1);
		// rowY(4, 0) = 240 / 6 + 24 = 64, so the switch is checked at y 69 on the first of the
		// options' four rows.
		Phone.shows("the music switch", 280, Start.rowY(4, 0) + 5, 16, 15, 0xFF00FF);
		Phone.press(Phone.FIRE);
		Phone.waitFor("music off", () -> !MenuScreen.musicEnabled);
		Phone.press(Phone.FIRE);
		Phone.waitFor("music on", () -> MenuScreen.musicEnabled);

		// Reset records, after its confirmation: the Records page's counters and their saved copy,
		// not the unlocks.
		GameCore.game.counters[0] = 21;
		// An unlock is set next to the counter so that the reset can be seen to clear only the
		// counters.
		GameCore.game.unlocked[3] = true;
		GameCore.refresh();
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		screen(63);
		Phone.press(Phone.LEFT_SOFT);
		screen(1);
		assertEquals(0, GameCore.game.counters[0]);
		// Reloading reads the saved copy, so a 0 here shows that the saved counters were reset
		// too.
		GameCore.load();
		assertEquals(0, GameCore.game.counters[0]);
		assertTrue(GameCore.game.unlocked[3]);

		// Reset tournament: cancelled, then confirmed.
		TournamentScreen.selectedTeam = 2;
		TournamentScreen.roundIndex = 3;
		GameCore.game.counters[0] = 5;
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		screen(60);
		// In these dialogs the right soft key cancels and the left soft key confirms.
		Phone.press(Phone.RIGHT_SOFT);
		screen(1);
		assertEquals(2, TournamentScreen.selectedTeam);
		assertEquals("cancelling keeps the records", 5, GameCore.game.counters[0]);
		Phone.press(Phone.FIRE);
		screen(60);
		Phone.shows("the reset question", 4, 64, 312, 20, Start.TEXT);
		Phone.press(Phone.LEFT_SOFT);
		screen(1);
		assertEquals(-1, TournamentScreen.selectedTeam);
		assertEquals(0, TournamentScreen.roundIndex);

		// Language: the picker opened from the options goes back to them.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		screen(58);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		screen(1);
		assertEquals(1, MenuScreen.menuIndex);
		// The wait lets a repeat of the fire press that picked the language show up; the state
		// must stay on the options.
		Thread.sleep(500);
		assertEquals("the fire press does not reopen the picker", 1, GameCore.hud.screenState);
		Phone.press(Phone.RIGHT_SOFT);
		screen(0);

		// Exit: cancelled, then confirmed.
		for (int i = 0; i < 3; i++) {
			// Three UPs move from the options row, 2, to the exit row, 5.
			Start.press(Phone.UP, () -> GameCore.hud.cursor);
		}
		Start.selected("the exit row", 6, 5);
		Phone.press(Phone.FIRE);
		screen(61);
		Phone.press(Phone.RIGHT_SOFT);
		screen(0);
		assertTrue(GameCore.running);
		Phone.press(Phone.FIRE);
		screen(61);
		Phone.press(Phone.LEFT_SOFT);
		// Confirming exit ends the MIDlet, which shows as NovusMidlet.midlet becoming null.
		Phone.waitFor("the MIDlet to end", () -> NovusMidlet.midlet == null);
	}
}
