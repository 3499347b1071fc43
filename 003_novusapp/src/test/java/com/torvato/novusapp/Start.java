package com.torvato.novusapp;

import com.torvato.novusapp.testkit.Phone;

/** The way into the program that most tests take. */
final class Start {

	/** Starts the MIDlet and waits for the main menu after loading. */
	static void toMenu() throws Exception {
		Phone.start(352, 416);
		Phone.waitFor("the main menu", () -> Engine.state == Engine.MENU);
	}

	/** From the main menu with the first row selected: the game's row, then a full or a short game. */
	static BaseCanvas game(int index, boolean shortGame) throws Exception {
		for (int i = 0; i < index; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		if (shortGame) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		Phone.waitFor("the game", () -> Engine.state == Engine.GAME);
		return Engine.current;
	}
}
