/*
 * Opens the in-game pause menu with the right soft key and checks its help page and resume row. It
 * then uses the emulator bridge to interrupt the MIDlet in play and in the menus. Quitting from
 * the pause menu must lead to the main menu.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.torvato.novusapp.testkit.Phone;

/** The in-game pause menu, and an interruption of the phone in the game and in the menus. */
public class PauseTest {

	/**
	 * Screen y of the pause menu's first row, resume.
	 */
	private static final int PAUSE_TOP = 113;

	@Test
	public void pauseMenuInterruptionsAndQuit() throws Exception {
		Start.toBattle(0);
		Start.turnOf(0);

		Phone.press(Phone.RIGHT_SOFT);
		// Screen state 1 is the pause menu here; after quitting, the main menu also has state 1.
		Phone.waitFor("the pause menu", () -> GameEngine.screenState == 1);
		Phone.shows("resume selected", 40, PAUSE_TOP, 96, 14, 0xFF0000);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.shows("the help text", 0, 62, 176, 16, 0xFFFF00);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.shows("back in the pause menu", 40, PAUSE_TOP, 96, 14, 0xFF0000);
		Phone.press(Phone.FIRE);
		Phone.waitFor("resumed", () -> GameEngine.screenState == 2);

		// pauseApp in the middle of play must open the pause menu by itself.
		MIDletBridge.getMIDletAccess().pauseApp();
		Phone.waitFor("the pause menu after the interruption", () -> GameEngine.screenState == 1);
		// After startApp the game does not resume on its own; resume must still be chosen.
		MIDletBridge.getMIDletAccess().startApp();
		Phone.shows("resume selected", 40, PAUSE_TOP, 96, 14, 0xFF0000);
		Phone.press(Phone.FIRE);
		Phone.waitFor("resumed", () -> GameEngine.screenState == 2);
		Start.turnOf(0);

		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the pause menu", () -> GameEngine.screenState == 1);
		// Up from resume wraps to the quit row, 45 px lower.
		Phone.press(Phone.UP);
		Phone.shows("quit selected", 40, PAUSE_TOP + 45, 96, 14, 0xFF0000);
		Phone.press(Phone.FIRE);
		Phone.shows("are you sure?", 40, 110, 96, 14, 0x00B000);
		Phone.press(Phone.LEFT_SOFT);
		Phone.shows("the main menu", 40, Start.rowY(0), 96, 14, 0xFF0000);
		assertEquals(1, GameEngine.screenState);

		// Moves the selection before the interruption, so the check below shows the menu after the
		// continue screen back on row 0.
		Phone.press(Phone.DOWN);
		MIDletBridge.getMIDletAccess().pauseApp();
		// An interruption in the menus shows a continue screen, and Fire leaves it.
		Phone.shows("the continue screen", 40, 135, 96, 14, 0xFF0000);
		MIDletBridge.getMIDletAccess().startApp();
		Phone.press(Phone.FIRE);
		Phone.shows("the main menu again", 40, Start.rowY(0), 96, 14, 0xFF0000);
		Phone.press(Phone.FIRE);
		// The main menu still starts a game after the interruption.
		Phone.waitFor("it still starts a game", () -> GameEngine.screenState == 2);
	}
}
