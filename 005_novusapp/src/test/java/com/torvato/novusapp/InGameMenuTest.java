/*
 * Drives one battle through its in-game menu by key presses. Each screen is checked by Game.state
 * or by a colour painted in a screen rectangle. The steps run in a fixed order (help, resume, quit
 * cancelled, quit confirmed, a new game), so each one starts from the screen the last one left.
 */
package com.torvato.novusapp;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** The in-game menu: help, resume, and quit to the main menu; then a second game loads. */
public class InGameMenuTest {

	/**
	 * The in-game menu's first row, resume, starts at y 64 and rows are 14 high, so help lies at
	 * 78 and quit, the fourth row, at 64 + 3 * 14 = 106.
	 */
	private static final int TOP = 64;

	@Test
	public void theLeftSoftKeyPausesAndQuitLeadsToAMenuThatStartsASecondGame() throws Exception {
		Start.toBattle(0);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor("the in-game menu", () -> Game.state == Game.GS_MENU);
		Phone.shows("resume selected", 0, TOP, 128, 14, Start.SELECTED);

		Start.press(Phone.DOWN, "help selected", () -> Phone.count(0, TOP + 14, 128, 14, Start.SELECTED) > 0);
		Phone.press(Phone.FIRE);
		Phone.shows("the help text", 0, 62, 128, 74, Start.NORMAL);
		Phone.press(Phone.LEFT_SOFT);
		Phone.shows("back in the in-game menu", 0, TOP, 128, 14, Start.SELECTED);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the battle again", () -> Game.state == Game.GS_GAME);

		Phone.press(Phone.LEFT_SOFT);
		Phone.shows("the in-game menu", 0, TOP, 128, 14, Start.SELECTED);
		Start.press(Phone.UP, "quit selected", () -> Phone.count(0, TOP + 3 * 14, 128, 14, Start.SELECTED) > 0);
		Phone.press(Phone.FIRE);
		Phone.shows("are you sure?", 0, 80, 128, 14, Start.DIM);
		Phone.press(Phone.LEFT_SOFT);
		// Left soft on the confirmation cancels it, and the menu comes back with resume selected,
		// so quit has to be chosen again with UP.
		Phone.shows("cancel keeps the game", 0, TOP, 128, 14, Start.SELECTED);
		Start.press(Phone.UP, "quit selected", () -> Phone.count(0, TOP + 3 * 14, 128, 14, Start.SELECTED) > 0);
		Phone.press(Phone.FIRE);
		Phone.shows("are you sure?", 0, 80, 128, 14, Start.DIM);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.shows("the main menu", 0, Start.ROW_TOP, 128, Start.ROW, Start.SELECTED);

		Phone.press(Phone.FIRE);
		Phone.waitFor("a second game", () -> Game.state == Game.GS_GAME);
	}
}
