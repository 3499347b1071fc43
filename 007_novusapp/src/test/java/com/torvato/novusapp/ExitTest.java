/*
 * Checks the exit question (menu 19). The right soft key returns to the main menu with its first
 * row selected again. Fire ends the game loop and, in demo mode, leaves no record store behind.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** Exit asks first, then saves and ends; in demo mode nothing is stored. */
public class ExitTest {

	@Test
	public void exitAsksThenEndsTheGameWithoutSavingInDemoMode() throws Exception {
		Start.toMainMenu();
		assertEquals("no save at start: fresh progress", 0, MenuScreen.currentLevel);
		// Exit is row 6, the last of the seven main-menu rows.
		Start.choose(6);
		Start.at(19);
		Phone.shows("the question", 20, 140, 140, 30, 0x00C000);
		Phone.press(Phone.RIGHT_SOFT);
		Start.at(0);
		Phone.shows("the main menu again", 40, Start.rowY(0, 7) - 12, 100, 14, 0xFF0000);

		Start.choose(6);
		Start.at(19);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the game loop to end", () -> !GameCanvasView.gameThread.isAlive());
		assertFalse(GameCanvasView.running);
		assertNull("no record store in demo mode", RecordStore.listRecordStores());
	}
}
