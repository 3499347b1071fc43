/*
 * Checks the text renderer without the menu. Every id in DRAWN must give non-blank text, and an id
 * past the table gives an empty string. drawBlock, drawing on an off-screen 240 by 400 image, must
 * return true only when the text's end falls inside its box.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

public class TextTest {

	/** Every string id that the menus, the pages, the HUDs and the store page draw. */
	private static final int[] DRAWN = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 53, 54, 55, 143};

	@Test
	public void everyDrawnStringIsThereAndABlockReportsWhetherItsEndIsShown() throws Exception {
		Phone.start(240, 400);
		TextRenderer text = Game.textRenderer;
		for (int id : DRAWN) {
			assertFalse("id " + id, text.get(id).trim().length() == 0);
		}
		assertEquals("an id past the table is empty", "", text.get(500));

		Graphics g = Image.createImage(240, 400).getGraphics();
		assertTrue("a short text fits", text.drawBlock(g, 15, 2, 56, 236, 288, 16, 1, 0, 0));
		// An offset of 260 in a 288 px tall box leaves 28 px for text 15, so it no longer fits. A
		// scroll of -100 brings its end back in.
		assertFalse("pushed down by its offset it does not", text.drawBlock(g, 15, 2, 56, 236, 288, 16, 1, 260, 0));
		assertTrue("scrolled up it does again", text.drawBlock(g, 15, 2, 56, 236, 288, 16, 1, 260, -100));
		assertFalse("the store text in the small banner box", text.drawBlock(g, 143, 2, 232, 236, 44, 16, 1, 0, 0));
		assertEquals("the clip is the whole screen again", 400, g.getClipHeight());
	}
}
