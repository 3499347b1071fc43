/*
 * Covers the first run from the splash screen. The picture and the title are drawn, then the flag
 * picker appears, where the cursor wraps, a short tap is still taken and back does nothing. The
 * left soft key confirms the flag and loads its strings without also answering the sound prompt.
 * The right soft key then turns the music off. The test then reads the chosen language from the
 * record store directly and back through GameCanvas.loadSettings.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

public class StartTest {

	@Test
	public void splashFlagsSoundPromptAndTheSavedLanguage() throws Exception {
		Phone.start(128, 128);
		Phone.waitFor("the white splash", () -> {
			try {
				// Reading pixels before the first frame throws NullPointerException, which counts
				// here as nothing drawn yet.
				return Phone.count(0, 0, 128, 128, 0xFFFFFF) > 5000;
			} catch (NullPointerException e) {
				return false; // nothing painted yet
			}
		});
		// The same central patch is checked twice, first for the splash picture and then for the
		// title screen that replaces it.
		Phone.shows("the publisher's picture in its middle", 60, 60, 8, 8, 0x202020);
		Phone.shows("the title over the menu background", 60, 60, 8, 8, 0x806000);
		Phone.waitFor("the flag picker", () -> GameCanvas.gameState == GameCanvas.STATE_MENU && GameCanvas.menu.state == 58);
		Phone.shows("the first flag boxed in red", 11, 12, 21, 19, 0xFF0000);

		// UP from flag 0 wraps to flag 4.
		Phone.press(Phone.UP);
		Phone.waitFor("up wraps to the fifth flag", () -> MenuScreen.selection == 4);
		Phone.shows("the fifth flag boxed", 95, 96, 21, 19, 0xFF0000);
		// The old box must be erased, not just drawn over.
		Phone.waitFor("the first flag unboxed", () -> Phone.count(11, 12, 21, 19, 0xFF0000) == 0);
		// A tap shorter than a tick stands until the loop takes it.
		for (int i = 0; i < 3; i++) {
			int flag = MenuScreen.selection;
			Phone.display().keyPressed(Phone.DOWN);
			Phone.display().keyReleased(Phone.DOWN);
			Phone.waitFor("a tap moves down", () -> MenuScreen.selection != flag);
		}
		assertEquals("the third flag", 2, MenuScreen.selection);
		Phone.press(Phone.RIGHT_SOFT);
		// Checked right away, with no wait, since the state must not change.
		assertEquals("back does not leave the first-run picker", 58, GameCanvas.menu.state);

		// The left soft key confirms the flag; it must not answer the sound prompt as well.
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor("the sound prompt", () -> GameCanvas.menu.state == 59);
		Phone.shows("its question", 0, 56, 128, 16, 0xFFFFFF);
		// Half a second lets a leftover left soft press show up if one were still pending.
		Thread.sleep(500);
		assertEquals("still asking", 59, GameCanvas.menu.state);
		// Confirming the flag has already loaded /lang2.txt.
		assertEquals("the Italian strings", "Campionato", GameCanvas.textRenderer.get(19));

		Phone.press(Phone.RIGHT_SOFT);
		Start.mainMenu();
		assertFalse(MenuScreen.musicOn);

		// RMS record ids start at 1; the first byte of record 1 holds the language index.
		RecordStore store = RecordStore.openRecordStore("novusapp012.settings", false);
		assertEquals("the language saved", 2, store.getRecord(1)[0]);
		store.closeRecordStore();
		// Clearing the static state first means the asserts can only pass if loadSettings reads
		// the store.
		MenuScreen.selection = 0;
		GameCanvas.languageSaved = false;
		GameCanvas.loadSettings();
		assertTrue(GameCanvas.languageSaved);
		assertEquals("the saved language read back", 2, MenuScreen.selection);
	}
}
