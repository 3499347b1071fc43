package com.torvato.novusapp;

import com.torvato.novusapp.testkit.Phone;

/** The ways into the game that most tests take. */
final class Start {

	static final int STAR = 42, POUND = 35, KEY1 = 49, KEY2 = 50, KEY3 = 51, KEY4 = 52;
	/** The highlighted row's colour (bar24R.png). */
	static final int RED = 0xC00000;

	/** Intro and the language list, English confirmed, music off: the main menu. */
	static void toMainMenu() throws Exception {
		Phone.start(352, 416);
		Phone.waitFor("the language list", () -> MainCanvas.screens != null && MainCanvas.screens.state == 58
				&& painted(0, 0, 352, 416, 0x0080FF) > 0);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the sound prompt", () -> MainCanvas.screens.state == 59);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the main menu", () -> MainCanvas.screens.state == 0);
	}

	/** Phone.count, or 0 before the first frame. */
	static int painted(int x, int y, int w, int h, int rgb) throws Exception {
		try {
			return Phone.count(x, y, w, h, rgb);
		} catch (NullPointerException notPaintedYet) {
			return 0;
		}
	}

	/** Row i of a list of n rows as drawn: its top. */
	static int rowY(int i, int n) {
		int h = 416 / (n + 2);
		return h + 24 + h * i;
	}

	/** Waits until row i of a list of n rows is the highlighted one. */
	static void highlighted(String what, int i, int n) throws Exception {
		Phone.shows(what, 40, rowY(i, n), 200, 24, RED);
	}

	/** Moves the highlight of the list shown one row with the key given (UP or DOWN). */
	static void move(int key) throws Exception {
		int before = MainCanvas.screens.optionIndex;
		Phone.press(key);
		Phone.waitFor("the next row", () -> MainCanvas.screens.optionIndex != before);
	}

	/** The main menu's hidden key sequence: the pause menu gets its cheat row. */
	static void cheat() throws Exception {
		for (int key : new int[] { STAR, POUND, KEY1, KEY2, KEY3, KEY4, POUND, STAR }) {
			Phone.press(key);
		}
	}

	/**
	 * In a match: the pause menu's cheat row, then the score row given, then Resume; the clock is
	 * put at the last minute, so the match plays on to full time and hands its result back.
	 */
	static void score(int row) throws Exception {
		Phone.waitFor("the match", () -> MainCanvas.gameState == MainCanvas.MATCH);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the pause menu", () -> MainCanvas.screens.state == 3);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the cheat scores", () -> MainCanvas.screens.state == 8);
		for (int i = 0; i < row; i++) {
			move(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		Phone.waitFor("the pause menu again", () -> MainCanvas.screens.state == 3);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the match again", () -> MainCanvas.gameState == MainCanvas.MATCH);
		MainCanvas.players.matchTime = MainCanvas.matchLength - 1;
	}
}
