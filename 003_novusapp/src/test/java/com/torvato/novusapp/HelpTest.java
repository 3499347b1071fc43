/*
 * Opens the help text from the main menu, checks which scroll arrows show at each end, holds DOWN
 * to the end and leaves with the left soft key.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** The help text scrolls between its arrows and goes back to the menu. */
public class HelpTest {

	@Test
	public void theHelpTextScrollsToItsEndAndGoesBack() throws Exception {
		Start.toMenu();
		// From row 0, UP wraps to (0 + 7 - 1) % 7 = 6 in the seven-row menu, then to row 5, the
		// help row.
		Start.select(Phone.UP, 6);
		Start.select(Phone.UP, 5);
		Start.press(Phone.FIRE, "the help text", () -> Engine.menu.mode == Overlay.HELP);
		Phone.shows("the text", 2, 56, 348, 40, 0xFFFFFF);
		Phone.shows("the lower arrows: more text below", 82, 385, 12, 16, 0xFFFFFF);
		Phone.waitFor("no upper arrows at the top", () -> Phone.count(82, 41, 12, 16, 0xFFFFFF) == 0);

		Phone.display().keyPressed(Phone.DOWN);
		Phone.waitFor("the end of the text", () -> Ticker.endShown);
		int end = Ticker.scrollOffset;
		Thread.sleep(300);
		Phone.display().keyReleased(Phone.DOWN);
		// Once the end shows, the offset may move at most 8 further, and a text longer than its
		// box ends at a negative offset.
		assertTrue("scrolling stops at the end", Ticker.scrollOffset >= end - 8 && end < 0);
		Phone.shows("the upper arrows", 82, 41, 12, 16, 0xFFFFFF);
		Phone.waitFor("no lower arrows at the end", () -> Phone.count(82, 385, 12, 16, 0xFFFFFF) == 0);

		Start.press(Phone.LEFT_SOFT, "the main menu", () -> Engine.menu.mode == Overlay.MAIN);
	}
}
