package com.torvato.novusapp;

import java.util.concurrent.Callable;

import com.torvato.novusapp.testkit.Phone;

/** The ways into the game that the tests take. */
final class Start {

	/** The colour of a selected row's bar (bar24R.png). */
	static final int SELECTED = 0xFFA000;
	static final int TEXT = 0xFFFFFF;

	/** Splash, then the language picker. */
	static void toPicker() throws Exception {
		Phone.start(320, 240);
		Phone.waitFor("the language picker", () -> GameCore.hud != null && GameCore.hud.screenState == 58);
		GameCore.rnd.setSeed(6);
	}

	/** The language given (0..4), the music prompt answered with the key given: the main menu. */
	static void toMainMenu(int language, int musicKey) throws Exception {
		toPicker();
		for (int i = 0; i < language; i++) {
			press(Phone.DOWN, () -> MenuScreen.menuIndex);
		}
		Phone.press(Phone.FIRE);
		Phone.waitFor("the music prompt", () -> GameCore.hud.screenState == 59);
		Phone.press(musicKey);
		Phone.waitFor("the main menu", () -> GameCore.hud.screenState == 0);
	}

	/** English, music off: the main menu. */
	static void toMainMenu() throws Exception {
		toMainMenu(0, Phone.RIGHT_SOFT);
	}

	/** Top of row i in a list of n rows. */
	static int rowY(int n, int i) {
		int spacing = 240 / (n + 2);
		return spacing + 24 + i * spacing;
	}

	/** Waits until row i of a list of n rows is drawn selected. */
	static void selected(String what, int n, int i) throws Exception {
		Phone.shows(what, 60, rowY(n, i) + 2, 200, 20, SELECTED);
	}

	/** Presses the key and waits until the value it changes has changed. */
	static void press(int key, Callable<Object> value) throws Exception {
		Object before = value.call();
		Phone.press(key);
		Phone.waitFor("the press of key " + key, () -> !before.equals(value.call()));
	}

	/** Moves the cursor down to row i of a list of n rows and confirms it. */
	static void choose(int n, int i) throws Exception {
		for (int k = 0; k < i; k++) {
			press(Phone.DOWN, () -> GameCore.hud.cursor);
		}
		selected("row " + i, n, i);
		Phone.press(Phone.FIRE);
	}

	/** Waits until the menus have handed the screen over to the match. */
	static void toHandOver() throws Exception {
		Phone.waitFor("the hand-over to the match", () -> GameCore.state == 0 && GameCore.hud.screenState == 54);
	}

	/** Waits until the kick-off bars have gone and the match is played. */
	static void playing() throws Exception {
		Phone.waitFor("the match in play", () -> GameCore.state == 2);
	}

	/** Types the hidden key sequence on the main menu: the pause menu gets its cheat row. */
	static void cheat() throws Exception {
		for (int key : new int[] { 42, 35, 49, 50, 51, 52, 35, 42 }) {
			Phone.press(key);
		}
		// 2 and 4 also move the cursor.
		while (GameCore.hud.cursor != 0) {
			press(Phone.DOWN, () -> GameCore.hud.cursor);
		}
	}

	/** Pauses the match by the back key and waits for the pause menu. */
	static void pause() throws Exception {
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the pause menu", () -> GameCore.state == 1 && GameCore.hud.screenState == 3);
	}

	/**
	 * Paused, the clock is set to the last minute; the cheat row (when score is one of 161-165, its
	 * row) is taken, then the match continues and ends from play.
	 */
	static void lastMinute(int score) throws Exception {
		pause();
		GameCore.settings.matchTime = GameCore.match.endMinute - 1;
		if (score > 0) {
			Phone.press(Phone.UP);
			selected("the cheat row", 4, 3);
			Phone.press(Phone.FIRE);
			Phone.waitFor("the cheat menu", () -> GameCore.hud.screenState == 8);
			choose(5, score - 161);
			Phone.waitFor("the pause menu", () -> GameCore.hud.screenState == 3);
			press(Phone.DOWN, () -> GameCore.hud.cursor);
		}
		selected("continue", score > 0 ? 4 : 3, 0);
		Phone.press(Phone.FIRE);
	}
}
