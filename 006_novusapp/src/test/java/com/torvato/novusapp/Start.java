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

	/**
	 * What the match does at its end: the result goes to the tournament; a tournament or practice
	 * match goes back to its screen (52), any other match to the main menu.
	 */
	static void endMatch(int leftScore, int rightScore) {
		GameCore.game.submitResult(leftScore, rightScore);
		if (TournamentScreen.state == 6 || TournamentScreen.state == 9) {
			GameCore.hud.setScreen(52);
		} else {
			GameCore.hud.handleTitleEntry();
		}
		GameCore.state = GameCore.MENUS;
		GameCore.startMusic();
	}
}
