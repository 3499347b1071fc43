package com.torvato.novusapp;

import java.util.concurrent.Callable;

import com.torvato.novusapp.testkit.Phone;

/** The ways into the game that most tests take. */
final class Start {

	/** Screen rows of the main menu (seven rows from y 43, 14 apart) and its colours. */
	static final int ROW_TOP = 43, ROW = 14, SELECTED = 0xFF0000, NORMAL = 0xFFFF00, DIM = 0x00B000;

	static void phone() throws Exception {
		Phone.start(128, 160);
		Phone.waitFor("the language list", () -> {
			try {
				return Phone.count(0, 0, 128, 160, 0xBBBBFF) > 0;
			} catch (NullPointerException notPaintedYet) {
				return false;
			}
		});
	}

	/** English, sound off by select, up to the demo screen that stands before the menu. */
	static void toDemoScreen() throws Exception {
		phone();
		Phone.press(Phone.FIRE);
		Phone.shows("the sound question", 50, 58, 40, 46, 0xFFFF00);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the menus", () -> Game.state == Game.GS_MENU);
		Phone.shows("the demo screen", 0, 80, 128, 14, DIM);
	}

	/** Past the demo screen: the demo starts and the main menu shows. */
	static void toMainMenu() throws Exception {
		toDemoScreen();
		Phone.press(Phone.RIGHT_SOFT);
		Phone.shows("the main menu", 0, ROW_TOP, 128, ROW, SELECTED);
	}

	/** A new game from the main menu row given (0: one player, 1: two players), loaded. */
	static void toBattle(int row) throws Exception {
		toMainMenu();
		newGame(row);
	}

	/** From the main menu: the row given, then loading up to the first unit's turn. */
	static void newGame(int row) throws Exception {
		for (int i = 0; i < row; i++) {
			select(Phone.DOWN, i + 1);
		}
		Phone.press(Phone.FIRE);
		awaitTurn();
	}

	/** Presses the key and waits for what it does: two presses within one tick count once. */
	static void press(int key, String what, Callable<Boolean> done) throws Exception {
		Phone.press(key);
		Phone.waitFor(what, done);
	}

	/** Moves the main menu's selection with the key and waits for the row painted selected. */
	static void select(int key, int row) throws Exception {
		press(key, "row " + row + " selected", () -> row(row, SELECTED));
	}

	static void awaitTurn() throws Exception {
		Phone.waitFor("the battle", () -> Game.state == Game.GS_GAME);
		Phone.waitFor("the first unit free to act", () -> UnitGrid.inputEnabled && Game.grid.phaseTimer == 0
				&& Game.grid.units[0][0][5] == 0 && Game.grid.units[0][0][6] <= 2);
	}

	/** True when the main menu row holds the colour. */
	static boolean row(int row, int rgb) throws Exception {
		return Phone.count(0, ROW_TOP + row * ROW, 128, ROW, rgb) > 0;
	}
}
