/*
 * Checks the string tables of all five languages and the word-wrapping text box. It draws into an
 * offscreen image, so the results do not depend on which screen the emulated game shows.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

public class TextTest {

	/** Every string id that the menus, the battle HUD and the weapon board draw. */
	private static final int[] DRAWN = {6, 12, 13, 14, 15, 16, 17, 18, 21, 22, 23, 29, 33, 35, 43, 49, 50, 53, 56, 61, 62,
			63, 64, 67, 71, 72, 73, 74, 75, 76, 77, 78};

	/**
	 * Graphics of a 176 x 220 image, shared by both tests.
	 */
	private static Graphics g;

	@BeforeClass
	public static void host() throws Exception {
		// The phone is started because drawItem resets the clip to GameEngine's screen size, which
		// the game sets on start.
		Phone.start(176, 220);
		g = Image.createImage(176, 220).getGraphics();
	}

	@Test
	public void everyLanguageHasEveryDrawnString() {
		LevelLoader text = new LevelLoader();
		for (int language = 0; language < 5; language++) {
			text.load(language);
			for (int id : DRAWN) {
				// Each string that is drawn must have something other than spaces in every
				// language.
				assertFalse("language " + language + " id " + id, text.get(id).trim().length() == 0);
			}
		}
		// get gives "" for any id past the last line of the table.
		assertEquals("an id past the table is empty", "", text.get(500));
	}

	@Test
	public void aTextBoxReportsWhetherTheEndOfItsTextIsShown() {
		LevelLoader text = new LevelLoader();
		text.load(0);
		assertTrue("a menu word fits", text.drawItem(g, 12, 0, 62, 176, 134, 16, 0xFFFF00, 0, 0));
		assertFalse("the help text wraps past a 48 px box", text.drawItem(g, 64, 0, 62, 176, 48, 16, 0xFFFF00, 0, 0));
		// A scroll of -200 moves the text 200 px up, so its last line ends inside the 48 px box.
		assertTrue("scrolled far enough it ends inside", text.drawItem(g, 64, 0, 62, 176, 48, 16, 0xFFFF00, 0, -200));
		// In a 4 px wide box a word wider than the box still takes a line of its own, so id 12
		// ends within two 16 px lines.
		assertTrue("a word wider than the box stands on its own line",
				text.drawItem(g, 12, 0, 0, 4, 32, 16, 0xFFFF00, 0, 0));
		assertFalse(text.drawItem(g, 64, 0, 0, 4, 32, 16, 0xFFFF00, 0, 0));
		// drawItem must leave the clip at the full 220 px screen height.
		assertEquals("the clip is the whole screen again", 220, g.getClipHeight());
	}
}
