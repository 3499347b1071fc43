/*
 * Exercises the game rules on the shared Engine objects after one start-up to the main menu. It
 * covers staged terrain loading, the collider's hit test, craters, digit splitting and the
 * scrolling text box's result. The terrain tests scan every column with a helper that finds its
 * first solid row, then compare the surfaces before and after the remaining load steps.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules under the games: random numbers, the lander's terrain, its hit test and craters, and text boxes. */
public class RulesTest {

	/**
	 * Runs the program once up to the main menu, so the Engine fields the tests use exist before
	 * any test.
	 */
	@BeforeClass
	public static void host() throws Exception {
		Start.toMenu();
	}

	/**
	 * Scans column x down from row 0 and returns the first SOLID row, or 512 when the column has
	 * none.
	 */
	private static int surface(int x) {
		int y = 0;
		while (y < 512 && Viewport.getFlag(x, y) != Viewport.SOLID) {
			y++;
		}
		return y;
	}

	@Test
	public void theTerrainIsHillsWithDentsCutDownwardsAndAClearPad() {
		Viewport land = Engine.landscape;
		land.loadAssets();
		// After loadAssets alone, bool_allLoaded still reports false, so only the hills are in
		// place.
		assertFalse("the hills first", land.bool_allLoaded());
		int[] hills = new int[1024];
		for (int x = 0; x < 1024; x++) {
			hills[x] = surface(x);
		}
		// Counting the earlier call, four calls return false before one returns true, so steps
		// ends at 4.
		int steps = 1;
		while (!land.bool_allLoaded()) {
			steps++;
		}
		assertEquals("the hills and four bands, one a frame", 4, steps);
		int dented = 0;
		for (int x = 0; x < 1024; x++) {
			assertEquals("sky on top", Viewport.AIR, Viewport.getFlag(x, 0));
			assertEquals("ground at the bottom", Viewport.SOLID, Viewport.getFlag(x, 511));
			// The bands only turn ground into air below the hills' surface, so no column's surface
			// may rise.
			assertTrue("dents only go down", surface(x) >= hills[x]);
			if (surface(x) > hills[x]) dented++;
			// Columns 421 through 609 must all have their surface at row 332.
			if (x > 420 && x < 610) {
				assertEquals("level ground under the pad, at its bottom", 332, surface(x));
			}
		}
		assertTrue("the bands cut dents", dented > 0);
	}

	@Test
	public void theHitTestFindsTheGroundAndExplosionsCutCraters() {
		Viewport land = Engine.landscape;
		land.loadAssets();
		// An empty loop keeps calling bool_allLoaded until loading finishes.
		while (!land.bool_allLoaded()) {
		}
		Collider c = Engine.collider;
		int top = surface(100);
		assertFalse("through the air", c.hitTest(100, 0, 100, top - 1));
		// Ending 8 rows into the ground hits, and hitX and hitY give the first solid point met
		// going down.
		assertTrue("into the ground", c.hitTest(100, 0, 100, top + 8));
		assertEquals(100, c.hitX);
		assertEquals("the first solid point", top, c.hitY);
		// A segment lying wholly outside the world hits nothing.
		assertFalse("outside the world is air", c.hitTest(-50, 600, -10, 700));

		// explode leaves the terrain unchanged until updateTerrain. With radius 16 around (100,
		// top+10), (114, top+10) lies 14 away and is cut, while (100, top+27) lies 17 away and
		// stays.
		land.explode(100, top + 10, 16);
		assertEquals("no crater before the terrain update", Viewport.SOLID, Viewport.getFlag(100, top + 10));
		land.updateTerrain();
		assertEquals(Viewport.AIR, Viewport.getFlag(100, top + 10));
		assertEquals(Viewport.AIR, Viewport.getFlag(114, top + 10));
		assertEquals("a disc of radius 16", Viewport.SOLID, Viewport.getFlag(100, top + 27));
	}

	@Test
	public void numbersKeepEveryDigit() {
		SpriteRenderer.graphics = Image.createImage(352, 416).getGraphics();
		// drawDigits needs a graphics target first. 16389 has five digits, stored least
		// significant first, so index 0 holds 9 and index 4 holds 1.
		Engine.renderer.drawDigits(16389, 0, 0, Engine.font);
		assertEquals("the last digit", 9, Engine.renderer.digits[0]);
		assertEquals("the first digit", 1, Engine.renderer.digits[4]);
	}

	@Test
	public void aTextBoxReportsWhetherItsEndIsShown() {
		Graphics g = Image.createImage(352, 416).getGraphics();
		TextRenderer text = Engine.strings;
		assertTrue("a word fits", text.drawScrolling(g, 54, 0, 0, 348, 40, 16, 1, 0, 0));
		assertFalse("the help text runs past a small box", text.drawScrolling(g, 154, 0, 0, 348, 100, 16, 1, 0, 0));
		// Only the last argument changes. A large negative offset scrolls the help text up until
		// its end falls inside the box.
		assertTrue("scrolled up far enough it ends inside", text.drawScrolling(g, 154, 0, 0, 348, 100, 16, 1, 0, -1000));
		// drawScrolling must restore the clip to the full 416-pixel height.
		assertEquals("the clip is the whole screen again", 416, g.getClipHeight());
	}
}
