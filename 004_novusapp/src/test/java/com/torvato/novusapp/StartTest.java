/*
 * Follows a first run on a 208×208 display from the splash to the main menu, checking pixels and
 * static state after each key. It covers the wrap-around in the language picker and the back key
 * that is ignored there. It also checks the strings and favourite team that the chosen language
 * brings, the music answer, and the main menu's wrap-around and row spacing.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** Splash, the language picker of the first run, the music prompt and the main menu. */
public class StartTest {

	@Test
	public void splashPickerMusicPromptAndMainMenu() throws Exception {
		Phone.start(208, 208);
		// A NullPointerException from Phone.count is taken as no frame yet; the >= 0 test holds
		// once counting works.
		Phone.waitFor("the first frame", () -> {
			try {
				return Phone.count(0, 0, 1, 1, 0) >= 0;
			} catch (NullPointerException e) {
				return false;
			}
		});
		Phone.shows("the publisher's logo on white", 44, 74, 120, 60, 0x003399);
		Phone.waitFor("the screen", () -> Phone.count(0, 0, 208, 20, 0xFFFFFF) > 1000);

		Phone.waitFor("the language picker", () -> GameCore.state == GameCore.STATE_MENU && GameCore.menu.screenId == 58);
		Phone.shows("the first flag highlighted", 20, 22, 28, 24, 0xFF0000);
		Phone.press(Phone.UP);
		// UP from the first flag wraps to the last, so the first flag's box is then empty of red.
		Phone.shows("up wraps to the last flag", 154, 158, 28, 24, 0xFF0000);
		assertEquals(0, Phone.count(20, 22, 28, 24, 0xFF0000));
		for (int i = 0; i < 3; i++) {
			Start.press(Phone.DOWN, () -> MenuScreen.menuIndex);
		}
		// Three downs from the last flag wrap round to the third.
		Phone.shows("the third flag", 88, 90, 28, 24, 0xFF0000);
		Phone.press(Phone.RIGHT_SOFT);
		// Nothing changes to wait for, so a fixed pause lets the back key act before it is shown
		// to have done nothing.
		Thread.sleep(300);
		assertEquals("back does nothing on the first run", 58, GameCore.menu.screenId);

		Phone.press(Phone.FIRE);
		Phone.waitFor("the music prompt", () -> GameCore.menu.screenId == 59);
		assertEquals("the third language's strings", "Partita veloce", GameCore.text.get(18));
		assertEquals("its favourite team", 4, GameCore.game.selection);
		Phone.shows("the question", 40, 100, 128, 20, Start.TEXT);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the main menu", () -> GameCore.menu.screenId == 0);
		assertTrue("music on", MenuScreen.musicOn);
		Phone.shows("the first row selected", 0, Start.mainRowY(), 208, 14, Start.RED);
		// Main menu rows are 29 pixels apart.
		Phone.shows("the second row below it", 0, Start.mainRowY() + 29, 208, 14, Start.BLUE);

		Phone.press(Phone.UP);
		// UP from row 0 wraps to row 5; two downs then pass 0 and reach 1.
		Phone.waitFor("up wraps to exit", () -> GameCore.menu.itemIndex == 5);
		Start.press(Phone.DOWN, () -> GameCore.menu.itemIndex);
		Start.press(Phone.DOWN, () -> GameCore.menu.itemIndex);
		Phone.waitFor("down to the second row", () -> GameCore.menu.itemIndex == 1);
		assertEquals(0, Phone.count(0, Start.mainRowY() - 29, 208, 14, Start.RED));
	}
}
