package com.torvato.novusapp;

import com.torvato.novusapp.testkit.Phone;

/** The way into the game that most tests take. */
final class Start {
	/** The top of the main menu's cursor row, which stays the third of its five rows. */
	static final int CURSOR_ROW = 54;
	/** The brightest stripe of a row under the cursor, and of the other rows. */
	static final int RED = 0xE00000, BLUE = 0x0000E0;

	/** Splash and loading, up to the flag picker of the first run. */
	static void toFlags() throws Exception {
		Phone.start(128, 128);
		Phone.waitFor("the flag picker", () -> GameCanvas.gameState == GameCanvas.STATE_MENU && GameCanvas.menu.state == 58);
	}

	/** The flag given, the sound prompt answered by the key given: the main menu. */
	static void toMainMenu(int flagDowns, int soundKey) throws Exception {
		toFlags();
		for (int i = 0; i < flagDowns; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.waitFor("flag " + flagDowns, () -> MenuScreen.selection == flagDowns);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the sound prompt", () -> GameCanvas.menu.state == 59);
		Phone.press(soundKey);
		mainMenu();
	}

	static void mainMenu() throws Exception {
		Phone.waitFor("the main menu", () -> GameCanvas.menu.state == 0);
		Phone.shows("the cursor row", 0, CURSOR_ROW, 128, 14, RED);
	}

	/** Moves the cursor down the given rows of a list and confirms. */
	static void choose(int downs) throws Exception {
		for (int i = 0; i < downs; i++) {
			int row = GameCanvas.menu.itemIndex;
			Phone.press(Phone.DOWN);
			Phone.waitFor("the next row", () -> GameCanvas.menu.itemIndex != row);
		}
		Phone.press(Phone.FIRE);
	}

	/** From the main menu, a quick match through the team picker to the hand-over to the match. */
	static void toMatch() throws Exception {
		choose(0);
		Phone.waitFor("the team picker", () -> GameCanvas.menu.state == 51);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the match", () -> GameCanvas.gameState == GameCanvas.STATE_MATCH);
	}

	/** Pauses the match by the key, sets it up while its loop stands, and continues it. */
	static void whilePaused(int key, Runnable setUp) throws Exception {
		Phone.press(key);
		Phone.waitFor("the pause menu", () -> GameCanvas.gameState == GameCanvas.STATE_MENU && GameCanvas.menu.state == 3);
		setUp.run();
		Phone.press(Phone.FIRE);
		Phone.waitFor("the match again", () -> GameCanvas.gameState == GameCanvas.STATE_MATCH);
	}
}
