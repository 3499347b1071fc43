package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** Splash, language picker, music prompt; a saved language skips the picker at the next start. */
public class StartTest {

	@Test
	public void splashPickerPromptAndSavedLanguage() throws Exception {
		Phone.start(320, 240);
		// The screen's image exists from the first frame on.
		Phone.waitFor("the publisher splash", () -> {
			try {
				return Phone.count(80, 90, 160, 60, 0x808080) > 0;
			} catch (NullPointerException e) {
				return false;
			}
		});
		Phone.waitFor("the language picker", () -> GameCore.hud.screenState == 58);
		Phone.shows("the first ball", 21, 22, 64, 36, 0x8B4513);
		assertFalse("no language saved yet", GameCore.languageSaved);

		Phone.press(Phone.UP);
		Phone.waitFor("up wraps to the fifth language", () -> MenuScreen.menuIndex == 4);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the music prompt", () -> GameCore.hud.screenState == 59);
		Phone.shows("the prompt's text", 40, 120, 240, 16, Start.TEXT);
		Thread.sleep(500);
		assertEquals("the picker's fire press does not answer the prompt", 59, GameCore.hud.screenState);
		assertTrue("language 4 gives a home team", GameCore.game.cursor >= 0 && GameCore.game.cursor < 6);

		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the main menu", () -> GameCore.hud.screenState == 0);
		assertFalse(MenuScreen.musicEnabled);
		Start.selected("the first row", 6, 0);

		// The next start: the saved language is read back and the picker is skipped.
		MenuScreen.menuIndex = 0;
		GameCore.load();
		assertTrue(GameCore.languageSaved);
		assertEquals(4, MenuScreen.menuIndex);
		GameCore.game.cursor = -1;
		MenuScreen next = new MenuScreen();
		next.handleTitleEntry();
		assertEquals("straight to the music prompt", 59, next.screenState);
		assertTrue("the home team of language 4", GameCore.game.cursor >= 0);
	}
}
