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
		GameCore.random.setSeed(1);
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

	/** The hidden key sequence on the main menu, which adds the cheat row to the pause menu. */
	static void keys(int... digits) throws Exception {
		for (int d : digits) {
			Phone.press('0' + d);
		}
	}

	/** In a match: the pause menu, its cheat row and the score row r (85 + r) chosen; paused after. */
	static void cheatScore(int r) throws Exception {
		if (GameCore.state != GameCore.STATE_PAUSED) {
			Phone.press(Phone.RIGHT_SOFT);
		}
		Phone.waitFor("the pause menu", () -> GameCore.state == GameCore.STATE_PAUSED && GameCore.menu.screenId == 3);
		while (GameCore.menu.itemIndex != 3) {
			press(Phone.UP, () -> GameCore.menu.itemIndex);
		}
		Phone.press(Phone.FIRE);
		Phone.waitFor("the score rows", () -> GameCore.menu.screenId == 8);
		select(r);
		Phone.waitFor("the pause menu again", () -> GameCore.menu.screenId == 3);
	}

	/**
	 * The match's last minute (the clock shortened), the full-time bars and FIRE: the result
	 * handed back by the match's own end. From the pause menu, resume first (the kick-off it may
	 * have paused shortened too).
	 */
	static void fullTime() throws Exception {
		GameCore.match.clock = Game.FULL - 1;
		if (GameCore.state == GameCore.STATE_PAUSED) {
			GameCore.stateTimer = 1;
			select(0);
		}
		Phone.waitFor("full time", () -> GameCore.state == Game.FULL_TIME && GameCore.stateTimer == 0);
		Phone.shows("the full-time bars", 0, 152, 208, 14, BLUE);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the match handed back", () -> GameCore.state == GameCore.STATE_MENU);
	}
}
