package com.torvato.novusapp;

import java.util.concurrent.Callable;

import com.torvato.novusapp.testkit.Phone;

/** The way into the program that most tests take. */
final class Start {

	/** Starts the MIDlet and waits for the main menu after loading. */
	static void toMenu() throws Exception {
		Phone.start(352, 416);
		Phone.waitFor("the main menu", () -> Engine.state == Engine.MENU);
	}

	/** Presses the key and waits for what it does: the canvas keeps only the last key until a frame takes it. */
	static void press(int key, String what, Callable<Boolean> done) throws Exception {
		Phone.press(key);
		Phone.waitFor(what, done);
	}

	/** Moves the selection of the menu showing to the row. */
	static void select(int key, int row) throws Exception {
		press(key, "row " + row, () -> Engine.menu.selected == row);
	}

	/** From the main menu with the first row selected: the game's row, then a full or a short game. */
	static BaseCanvas game(int index, boolean shortGame) throws Exception {
		for (int i = 0; i < index; i++) {
			select(Phone.DOWN, i + 1);
		}
		press(Phone.FIRE, "the full or short choice", () -> Engine.menu.mode == Overlay.PLAY);
		if (shortGame) {
			select(Phone.DOWN, 1);
		}
		Phone.press(Phone.FIRE);
		Phone.waitFor("the game", () -> Engine.state == Engine.GAME);
		return Engine.current;
	}

	/** Pauses the game and quits it from the pause menu. */
	static void quit() throws Exception {
		press(Phone.RIGHT_SOFT, "the pause menu", () -> Engine.state == Engine.MENU && Engine.menu.mode == Overlay.PAUSE);
		select(Phone.DOWN, 1);
		press(Phone.FIRE, "the main menu", () -> Engine.menu.mode == Overlay.MAIN);
	}
}
