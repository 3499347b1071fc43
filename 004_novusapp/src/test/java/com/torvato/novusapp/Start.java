package com.torvato.novusapp;

import java.util.concurrent.Callable;

import com.torvato.novusapp.testkit.Phone;

/** The ways into the game that the tests take. */
final class Start {

	/** The darkest and brightest stripe of a selected (red) and an unselected (blue) row bar. */
	static final int RED = 0xE00000, BLUE = 0x0000E0;
	/** The white of the text. */
	static final int TEXT = 0xFFFFFF;

	/** Splash and language picker: the picker after languageDowns presses of down. */
	static void toPicker(int languageDowns) throws Exception {
		Phone.start(208, 208);
		Phone.waitFor("the language picker", () -> GameCore.state == GameCore.STATE_MENU && GameCore.menu.screenId == 58);
		for (int i = 0; i < languageDowns; i++) {
			press(Phone.DOWN, () -> MenuScreen.menuIndex);
		}
	}

	/** Presses the key and waits until the value it changes has changed. */
	static void press(int key, Callable<Object> value) throws Exception {
		Object before = value.call();
		Phone.press(key);
		Phone.waitFor("the press of key " + key, () -> !before.equals(value.call()));
	}

	/** The language picked, the music prompt answered (FIRE: on, RIGHT_SOFT: off): the main menu. */
	static void toMainMenu(int languageDowns, int musicKey) throws Exception {
		toPicker(languageDowns);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the music prompt", () -> GameCore.menu.screenId == 59);
		Phone.press(musicKey);
		Phone.waitFor("the main menu", () -> GameCore.menu.screenId == 0);
		Phone.shows("the selected row", 0, mainRowY(), 208, 14, RED);
	}

	/** The selected row of the main menu always sits third in its five-row window. */
	static int mainRowY() {
		return 87;
	}

	/** Row r of a list of n (up to five) rows. */
	static int rowY(int r, int n) {
		return 208 / (n + 2) * (r + 1);
	}

	/** Moves down to row r of the current list and selects it. */
	static void select(int r) throws Exception {
		while (GameCore.menu.itemIndex != r) {
			press(Phone.DOWN, () -> GameCore.menu.itemIndex);
		}
		Phone.press(Phone.FIRE);
	}

	/** On the team browser: the team picked and confirmed, the fixtures. */
	static void confirmTeam() throws Exception {
		Phone.press(Phone.FIRE);
		Phone.waitFor("the confirmation", () -> BattleScreen.state == 2);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the fixtures", () -> BattleScreen.state == 3);
	}

	/** From the main menu: the tournament's team browser. */
	static void toTeamPick() throws Exception {
		select(1);
		Phone.waitFor("the tournament menu", () -> GameCore.menu.screenId == 5);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the team browser", () -> GameCore.menu.screenId == 52 && BattleScreen.state == 1);
	}

	/**
	 * What the match does at its end, as BattleScreen.onMatchEnd expects: the result handed over
	 * and the tournament's screen back.
	 */
	static void matchEnds(int left, int right) {
		GameCore.game.onMatchEnd(left, right);
		GameCore.menu.switchScreen(52);
		GameCore.state = GameCore.STATE_MENU;
	}
}
