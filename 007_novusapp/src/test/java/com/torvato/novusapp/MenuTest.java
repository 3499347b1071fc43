/*
 * Walks the main menu's side screens, each left with the right soft key back to menu 0: options
 * (1), help (20), about (5), the interruption prompt (24) and the link screen. The link screen is
 * left once back to the menu and once, with the left soft key, to open the games page, which ends
 * the game loop.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** Options, help, about, the interruption screen and the more-games link from the main menu. */
public class MenuTest {

	@Test
	public void optionsHelpAboutInterruptionAndTheMoreGamesLink() throws Exception {
		Start.toMainMenu();

		Start.choose(2);
		Start.at(1);
		Phone.shows("music selected", 40, Start.rowY(0, 2) - 12, 100, 14, 0xFF0000);
		Phone.press(Phone.FIRE);
		Phone.waitFor("music on", () -> MenuScreen.soundOn);
		assertFalse(MenuScreen.musicOn);
		Phone.press(Phone.DOWN);
		Phone.shows("sound effects selected", 40, Start.rowY(1, 2) - 12, 100, 14, 0xFF0000);
		// On the second options row both the left soft key and fire flip musicOn, so the second
		// press turns it off again.
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor("sound effects on", () -> MenuScreen.musicOn);
		Phone.press(Phone.FIRE);
		Phone.waitFor("sound effects off", () -> !MenuScreen.musicOn);
		Phone.press(Phone.RIGHT_SOFT);
		Start.at(0);

		Start.choose(4);
		Start.at(20);
		Phone.shows("the help text", 4, 16, 172, 272, 0xFFFF00);
		assertEquals(0, ScrollMarkers.scrollY);
		Phone.press(Phone.DOWN);
		Phone.waitFor("the help scrolls", () -> ScrollMarkers.scrollY < 0);
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		// Three up presses against one down show the scroll stops at 0 rather than going positive.
		Phone.waitFor("no scrolling above the top", () -> ScrollMarkers.scrollY == 0);
		Phone.press(Phone.RIGHT_SOFT);
		Start.at(0);

		Start.choose(3);
		Start.at(5);
		assertEquals("v1.0.0", NovusMidlet.statusText);
		Phone.shows("the about text", 4, 16, 172, 100, 0xFFFF00);
		Phone.shows("the status line", 60, 300, 60, 18, 0xFFFF00);
		Phone.press(Phone.RIGHT_SOFT);
		Start.at(0);

		Phone.press(Phone.DOWN);
		// Calling hideNotify directly acts as the phone taking the screen, which brings up the
		// interruption prompt.
		NovusMidlet.canvas.hideNotify();
		Start.at(24);
		Phone.shows("the interruption's continue row", 40, Start.rowY(0, 1) - 12, 100, 14, 0xFF0000);
		Phone.press(Phone.FIRE);
		Start.at(0);
		assertFalse(GameCanvasView.hidden);

		Start.choose(5);
		Phone.waitFor("the link screen", () -> MenuScreen.introActive);
		Phone.shows("the more-games logo", 40, 2, 100, 28, 0x2040A0);
		Phone.shows("its text", 2, 56, 176, 60, 0xFFFF00);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("back to the menu", () -> !MenuScreen.introActive);
		Phone.shows("the menu again on the link row", 40, Start.rowY(5, 7) - 12, 100, 14, 0xFF0000);

		// The selection stayed on the link row, so zero down presses selects it again.
		Start.choose(0);
		Phone.waitFor("the link screen", () -> MenuScreen.introActive);
		Phone.press(Phone.LEFT_SOFT);
		Phone.opened("http://localhost:8080/novusapp/games");
		Phone.waitFor("the game loop to end", () -> !GameCanvasView.gameThread.isAlive());
	}
}
