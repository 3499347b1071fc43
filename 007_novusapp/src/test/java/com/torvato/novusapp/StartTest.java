/*
 * Follows a first start from launch to the main menu. It goes through the language list (gamePhase
 * 6), the sound prompt, the logos and the progress bar. It then reaches gamePhase 1 with the demo
 * banner until the right soft key starts the demo and shows the main menu. The language picked is
 * checked through the string table it loads.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

public class StartTest {

	@Test
	public void languageSoundLogosLoadingAndTheDemoGateLeadToTheMainMenu() throws Exception {
		Phone.start(180, 320);
		Phone.waitFor("the language list", () -> GameCanvasView.gamePhase == 6);
		Phone.shows("the first flag highlighted", 62, 44, 4, 4, 0xBBBBFF);

		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.UP);
		// Down, down, up leaves the cursor on index 1, whose marker sits 48 pixels below the
		// first, at y 92 against 44.
		Phone.shows("the second flag highlighted", 62, 92, 4, 4, 0xBBBBFF);
		assertEquals(1, MenuScreen.mainCursor);
		assertEquals(0, Phone.count(62, 44, 4, 4, 0xBBBBFF));
		// One more down takes the cursor to index 2, so fire picks the entry whose strings are
		// German.
		Phone.press(Phone.DOWN);

		Phone.press(Phone.FIRE);
		Phone.shows("the loudspeaker of the sound prompt", 80, 150, 20, 20, 0xFFA000);
		Phone.press(Phone.RIGHT_SOFT);
		assertFalse(MenuScreen.soundOn);
		assertFalse(MenuScreen.musicOn);

		Phone.waitFor("the publisher logo on white", () -> Phone.count(0, 0, 180, 20, 0xFFFFFF) > 1000
				&& Phone.count(30, 130, 120, 60, 0x3050A0) > 0);
		Phone.waitFor("the developer logo", () -> Phone.count(30, 130, 120, 60, 0xA05030) > 0);
		Phone.waitFor("the progress bar", () -> Phone.count(40, 305, 100, 6, 0xFFFF00) > 0);
		Phone.waitFor("the end of loading", () -> GameCanvasView.gamePhase == 1);
		assertEquals("the German strings", "Spielen", GameCanvasView.levelLoader.get(20));

		assertTrue("Demo-Enabled from the JAD", GameCanvasView.demoMode);
		assertFalse(GameCanvasView.demoTimerActive);
		Phone.shows("the demo banner", 40, 148, 100, 14, 0x00C000);
		Phone.waitFor("no main menu yet", () -> Phone.count(40, Start.rowY(0, 7) - 12, 100, 14, 0xFF0000) == 0);

		Phone.press(Phone.RIGHT_SOFT);
		Phone.shows("the selected first row", 40, Start.rowY(0, 7) - 12, 100, 14, 0xFF0000);
		assertTrue(GameCanvasView.demoTimerActive);
		assertTrue("the link row of GameLinkEnabled",
				Phone.count(40, Start.rowY(5, 7) - 12, 100, 14, 0x00C000) > 0);
		Phone.waitFor("the exit row", () -> Phone.count(40, Start.rowY(6, 7) - 12, 100, 14, 0xFFFF00) > 0);

		Phone.press(Phone.UP);
		// Up from row 0 wraps to row 6. rowY(6, 7) = 76 + 144 = 220, so the selection box is
		// checked from y 208.
		Phone.shows("the selection wraps to the exit row", 40, Start.rowY(6, 7) - 12, 100, 14, 0xFF0000);
		assertEquals(0, Phone.count(40, Start.rowY(0, 7) - 12, 100, 14, 0xFF0000));
	}
}
