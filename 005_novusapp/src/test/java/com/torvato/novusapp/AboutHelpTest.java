/*
 * Walks the main menu into About and into Help and back out, checking each screen by counting
 * pixels of one colour inside a screen rectangle. About lies three rows down and Help four. On
 * Help the test also pages down and up, reading ScrollList.scrollY and watching the back arrow at
 * 24, 150, which must be absent on the first page.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

public class AboutHelpTest {

	@Test
	public void aboutShowsTheVersionAndHelpPagesForwardAndBack() throws Exception {
		Start.toMainMenu();
		for (int i = 0; i < 3; i++) {
			Start.select(Phone.DOWN, i + 1);
		}
		Phone.press(Phone.FIRE);
		Phone.shows("the about text", 0, 62, 128, 74, Start.NORMAL);
		Phone.shows("the version below it", 44, 146, 40, 12, 0xFFFF00);
		Phone.press(Phone.LEFT_SOFT);
		Phone.shows("the main menu again", 0, Start.ROW_TOP, 128, Start.ROW, Start.SELECTED);

		for (int i = 0; i < 4; i++) {
			Start.select(Phone.DOWN, i + 1);
		}
		Phone.press(Phone.FIRE);
		Phone.shows("the help text", 0, 62, 128, 74, Start.NORMAL);
		Phone.shows("the arrow to the next page", 88, 150, 17, 9, Start.NORMAL);
		Phone.waitFor("no way back on the first page", () -> Phone.count(24, 150, 17, 9, Start.NORMAL) == 0);
		Phone.press(Phone.DOWN);
		Phone.shows("the arrow back", 24, 150, 17, 9, Start.NORMAL);
		// A scroll offset below zero means the text has moved up to a later page.
		assertTrue(ScrollList.scrollY < 0);
		Phone.press(Phone.UP);
		Phone.waitFor("the first page", () -> ScrollList.scrollY == 0 && Phone.count(24, 150, 17, 9, Start.NORMAL) == 0);
		Phone.press(Phone.LEFT_SOFT);
		Phone.shows("the main menu again", 0, Start.ROW_TOP, 128, Start.ROW, Start.SELECTED);
	}
}
