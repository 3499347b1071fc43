/*
 * Follows the first start from the publisher splash and title logo to the language list. It picks
 * the fifth language by wrapping up from the first and confirms the sound prompt, then exits. A
 * fresh MainCanvas must read the saved language back and go straight to the sound prompt.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

public class StartTest {

	@Test
	public void splashLanguageAndSoundPromptLeadToTheMainMenuAndTheLanguageIsLoadedAtTheNextStart() throws Exception {
		Phone.start(352, 416);
		// Single-pixel probes at the centre and near the top tell the splash from the screens
		// after it; painted returns 0 until a frame exists.
		Phone.waitFor("the publisher splash on white", () -> Start.painted(176, 208, 1, 1, 0x303090) == 1
				&& Start.painted(176, 20, 1, 1, 0xFFFFFF) == 1);
		Phone.shows("the title logo", 176, 208, 1, 1, 0xE0A020);
		Phone.waitFor("the language list", () -> MainCanvas.screens.state == 58);
		Phone.shows("the language balls", 0, 0, 352, 416, 0x0080FF);
		assertFalse(MainCanvas.languageChosen);

		Phone.press(Phone.UP);
		Phone.waitFor("up wraps from the first language to the fifth", () -> MenuScreen.selectedIndex == 4);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the sound prompt", () -> MainCanvas.screens.state == 59);
		assertEquals("the fifth language's strings", "Salir", MainCanvas.texts.get(23));
		// The half-second wait gives the fire press that chose the language time to fall through
		// to the sound prompt, which it must not do.
		Thread.sleep(500);
		assertEquals("the language's fire press does not answer the sound prompt", 59, MainCanvas.screens.state);
		assertFalse(MenuScreen.musicOn);

		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor("the main menu", () -> MainCanvas.screens.state == 0);
		assertTrue("confirming the prompt turns music on", MenuScreen.musicOn);
		Start.highlighted("the first row", 0, 6);

		// Exit, then the next start of the canvas reads the saved language.
		Phone.press(Phone.UP);
		Start.highlighted("the exit row", 5, 6);
		Phone.press(Phone.FIRE);
		Phone.waitFor("are you sure?", () -> MainCanvas.screens.state == 61);
		// RIGHT_SOFT cancels the exit prompt; fire confirms it the second time, and the MIDlet
		// reference is cleared when the MIDlet ends.
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("back to the main menu", () -> MainCanvas.screens.state == 0);
		assertTrue(MainCanvas.running);
		Phone.press(Phone.FIRE);
		Phone.waitFor("are you sure?", () -> MainCanvas.screens.state == 61);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the MIDlet to end", () -> NovusMidlet.midlet == null);

		// selectedIndex is reset so the 4 read back can only come from the saved language.
		MenuScreen.selectedIndex = 0;
		new MainCanvas();
		assertTrue(MainCanvas.languageChosen);
		assertEquals(4, MenuScreen.selectedIndex);
		assertEquals("Salir", MainCanvas.texts.get(23));
		// loadAssets and update(0) are called by hand because no display drives this canvas.
		MainCanvas.screens.loadAssets();
		MainCanvas.screens.update(0);
		assertEquals("the stored language goes straight to the sound prompt", 59, MainCanvas.screens.state);
		assertTrue("the fifth language presets a team of the wheel", MainCanvas.game.highlightIndex >= 0
				&& MainCanvas.game.highlightIndex <= 5);
	}
}
