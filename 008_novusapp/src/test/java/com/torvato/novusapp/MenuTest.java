/*
 * Checks the options, help and about screens and the prompt shown when the MIDlet is paused. Music
 * toggles on and off, and a confirmed progress reset clears the tournament. A new language is
 * saved as the only record in the settings record store, and the options row stays highlighted.
 * The pause prompt ignores fire and closes only on the left soft key.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

public class MenuTest {

	@Test
	public void optionsHelpAboutAndTheInterruptionPrompt() throws Exception {
		Start.toMainMenu();
		Phone.press(Phone.DOWN);
		Start.highlighted("the tournament row", 1, 6);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the options", () -> MainCanvas.screens.state == 1);
		Start.highlighted("the music row", 0, 4);
		Phone.press(Phone.FIRE);
		Phone.waitFor("music on", () -> MenuScreen.musicOn);
		Phone.press(Phone.FIRE);
		Phone.waitFor("music off", () -> !MenuScreen.musicOn);

		// Reset progress asks first; confirming ends the tournament in progress.
		TournamentScreen.selectedItem = 3;
		MainCanvas.game.awaitingResult = true;
		Start.move(Phone.DOWN);
		Start.move(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor("are you sure?", () -> MainCanvas.screens.state == 60);
		// LEFT_SOFT confirms these prompts; afterwards selectedItem is -1 and no fixture is
		// waiting.
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor("back in the options", () -> MainCanvas.screens.state == 1);
		assertEquals(-1, TournamentScreen.selectedItem);
		assertFalse("no fixture waits: a new tournament starts at the wheel", MainCanvas.game.awaitingResult);

		// The language list from the options goes back to them in the new language.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the language list", () -> MainCanvas.screens.state == 58);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor("back in the options", () -> MainCanvas.screens.state == 1);
		assertEquals("Musique", MainCanvas.texts.get(24));
		// Opening with createIfNecessary false throws if the language was never saved.
		RecordStore store = RecordStore.openRecordStore("settings", false);
		assertEquals("the new language saved over the first", 1, store.getNumRecords());
		// The record's first byte holds the chosen language's index: 1 for the row below the
		// first.
		assertEquals(1, store.getRecord(1)[0]);
		store.closeRecordStore();
		Start.highlighted("the language row kept", 3, 4);

		// The interruption prompt stays until it is confirmed.
		NovusMidlet.midlet.pauseApp();
		Phone.waitFor("the prompt", () -> MainCanvas.showPrompt);
		// The prompt's text must be drawn, and no red highlight row may show under it.
		Phone.waitFor("its text", () -> Phone.count(0, 208, 352, 20, 0xFFFFFF) > 0
				&& Phone.count(0, 0, 352, 416, Start.RED) == 0);
		Phone.press(Phone.FIRE);
		// The sleep gives a wrongly handled fire press time to take effect; the prompt must still
		// be up.
		Thread.sleep(300);
		assertTrue(MainCanvas.showPrompt);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor("the prompt gone", () -> !MainCanvas.showPrompt);
		Thread.sleep(300);
		// Options is state 1 and must be unchanged after the prompt closes.
		assertEquals("the fire pressed under the prompt does nothing", 1, MainCanvas.screens.state);

		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the main menu", () -> MainCanvas.screens.state == 0);
		Start.highlighted("the options row kept", 2, 6);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the help menu", () -> MainCanvas.screens.state == 4);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the controls page", () -> MainCanvas.screens.state == 55);
		// The controls page is checked for white text in a band well down the screen.
		Phone.shows("its match keys after the menu keys", 4, 120, 344, 14, 0xFFFFFF);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the help menu", () -> MainCanvas.screens.state == 4);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the main menu", () -> MainCanvas.screens.state == 0);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the about page", () -> MainCanvas.screens.state == 64);
		Phone.shows("the version from the JAD", 2, 400, 40, 14, 0xFFFF00);
		assertEquals("1.0.0", NovusMidlet.footerText);
		Phone.press(Phone.FIRE);
		// Only RIGHT_SOFT leaves the about page.
		assertEquals("fire does not leave the about page", 64, MainCanvas.screens.state);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the main menu", () -> MainCanvas.screens.state == 0);
	}
}
