/*
 * Works the main menu with keys and pointer taps and finds the selected row by its red band, 20 px
 * tall: row 0 is at y 80 and the Exit row at 304. It reads SpriteRow's count, scroll and endShown
 * to follow the text pages.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** The main menu's keys and taps, the scrolling help page, the about page and exit. */
public class MenuTest {

	@Test
	public void moveChooseScrollTheTextPagesAndExit() throws Exception {
		Start.toMenu();
		Phone.press(Phone.UP);
		Phone.shows("up wraps to Exit", 0, 304, 240, 20, 0xFF0000);
		assertEquals(0, Phone.count(0, 80, 240, 20, 0xFF0000));
		Start.move(Phone.DOWN, 0);
		Start.move(Phone.DOWN, 1);

		// y 250 falls in the row band starting at 240, 32 px per row below row 0 at 80. The tap
		// therefore opens that row, the help page, even though row 1 is selected.
		Phone.display().pointerPressed(120, 250);
		Phone.waitFor("the help page", () -> SpriteRow.count == 4);
		Phone.shows("the help text", 0, 56, 240, 40, 0xFFFFFF);
		Phone.shows("the arrows below the text", 50, 350, 140, 20, 0x00C0FF);
		Phone.waitFor("no arrows above it yet", () -> Phone.count(50, 36, 140, 20, 0x00C0FF) == 0);
		Phone.display().keyPressed(Phone.DOWN);
		// Holding DOWN scrolls the page. The scroll counts as stopped once it is negative and
		// unchanged over 400 ms.
		Phone.waitFor("the scroll to stop at the end of the text", () -> {
			int at = SpriteRow.scroll;
			Thread.sleep(400);
			return at < 0 && at == SpriteRow.scroll;
		});
		Phone.display().keyReleased(Phone.DOWN);
		int end = SpriteRow.scroll;
		Phone.shows("the arrows above the text", 50, 36, 140, 20, 0x00C0FF);
		Phone.waitFor("the bottom arrows gone", () -> Phone.count(50, 350, 140, 20, 0x00C0FF) == 0);
		Phone.press(Phone.DOWN);
		assertEquals("no scrolling past the end", end, SpriteRow.scroll);
		Phone.display().pointerPressed(120, 40);
		Phone.waitFor("the top arrow zone scrolls back to the top", () -> SpriteRow.scroll == 0);
		Phone.display().pointerReleased(120, 40);
		Phone.press(Phone.LEFT_SOFT);
		Phone.shows("the menu on its first row", 0, 80, 240, 20, 0xFF0000);

		Start.choose(6);
		Phone.waitFor("the about page", () -> SpriteRow.count == 1 && SpriteRow.endShown);
		Phone.waitFor("it fits: no arrows", () -> Phone.count(0, 30, 240, 340, 0x00C0FF) == 0);
		// A tap near the bottom-left corner acts as the back key.
		Phone.display().pointerPressed(10, 380);
		Phone.display().pointerReleased(10, 380);
		Phone.shows("the touch back key", 0, 80, 240, 20, 0xFF0000);

		Start.choose(7);
		Phone.waitFor("the MIDlet to end", () -> NovusMidlet.instance == null);
		assertFalse(Game.running);
		assertNull(NovusMidlet.core);
	}
}
