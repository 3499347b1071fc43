/*
 * Walks the main menu and its sub-screens. It covers cursor wrapping, the music toggle in the
 * options, a language change with its string reload, the how-to-play controls page, the About
 * version and the exit confirmation. Start.choose moves relative to the current cursor, so each
 * call depends on where the previous screen left the cursor. The sequence ends the MIDlet, so
 * nothing can follow it.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

public class MenuTest {

	/**
	 * Right soft key, then waits for the given menu state.
	 */
	private static void back(int toState) throws Exception {
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("state " + toState, () -> GameCanvas.menu.state == toState);
	}

	@Test
	public void musicOptionsLanguageHowToPlayAboutAndExit() throws Exception {
		// The left soft key answers the sound prompt with music on.
		Start.toMainMenu(0, Phone.LEFT_SOFT);
		assertTrue(MenuScreen.musicOn);
		assertEquals("the tune plays", Player.STARTED, GameCanvas.musicPlayer.getState());

		// The main menu has rows 0 to 5: UP from 0 wraps to 5, and two DOWNs go 5, 0, 1.
		Phone.press(Phone.UP);
		Phone.waitFor("up wraps to Exit", () -> GameCanvas.menu.itemIndex == 5);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.waitFor("down wraps to the first row", () -> GameCanvas.menu.itemIndex == 1);

		// Options, row 2: the music row turns the tune off and on at once.
		Start.choose(1);
		Phone.waitFor("the options", () -> GameCanvas.menu.state == 1);
		Phone.shows("music on: a green box", 120, 19, 7, 11, 0x00FF00);
		// FIRE on the music row switches it off and stops the player at once.
		Phone.press(Phone.FIRE);
		Phone.shows("music off: a red box", 120, 19, 7, 11, 0xFF0000);
		assertFalse(MenuScreen.musicOn);
		assertEquals("the tune stopped", Player.PREFETCHED, GameCanvas.musicPlayer.getState());
		// The left soft key toggles the row back on, as FIRE does.
		Phone.press(Phone.LEFT_SOFT);
		Phone.shows("music on again", 120, 19, 7, 11, 0x00FF00);
		assertEquals("the tune plays again", Player.STARTED, GameCanvas.musicPlayer.getState());

		// The language row opens the flags, which back now leaves; a confirm saves and returns.
		Start.choose(4);
		Phone.waitFor("the flags", () -> GameCanvas.menu.state == 58);
		Phone.shows("the back indicator", 114, 114, 12, 12, 0xC0C0C0);
		// After going back, the cursor is still on the language row, so choose(0) reopens the
		// flags.
		back(1);
		Start.choose(0);
		Phone.waitFor("the flags", () -> GameCanvas.menu.state == 58);
		// The first run picked flag 0, so one DOWN selects flag 1, which loads /lang1.txt.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor("back in the options", () -> GameCanvas.menu.state == 1);
		assertEquals("the French strings", "Options", GameCanvas.textRenderer.get(20));
		assertEquals("Musique", GameCanvas.textRenderer.get(24));
		back(0);

		// How to play: two pages, each left by back.
		Start.choose(1);
		Phone.waitFor("how to play", () -> GameCanvas.menu.state == 4);
		Start.choose(1);
		Phone.waitFor("the controls page", () -> GameCanvas.menu.state == 55);
		Phone.shows("its text", 4, 6, 120, 20, 0xFFFFFF);
		Phone.shows("the match keys after the menu keys", 4, 90, 120, 12, 0xFFFFFF);
		back(4);
		back(0);

		// About shows the version from the JAD in yellow.
		Start.choose(1);
		Phone.waitFor("about", () -> GameCanvas.menu.state == 64);
		// footerText is "v" followed by the MIDlet-Version property.
		assertEquals("v1.0.0", NovusMidlet.footerText);
		Phone.shows("the version", 2, 110, 40, 16, 0xFFFF00);
		back(0);

		// Exit asks first: back stays, confirm ends the MIDlet.
		Start.choose(1);
		Phone.waitFor("are you sure", () -> GameCanvas.menu.state == 61);
		back(0);
		assertTrue(GameCanvas.running);
		// The cursor stays on Exit, so FIRE asks the question again.
		Phone.press(Phone.FIRE);
		Phone.waitFor("are you sure", () -> GameCanvas.menu.state == 61);
		// Confirming calls destroyApp, which clears running and midlet.
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor("the MIDlet to end", () -> NovusMidlet.midlet == null);
		assertTrue("the tune no longer plays", GameCanvas.musicPlayer.getState() != Player.STARTED);
	}
}
