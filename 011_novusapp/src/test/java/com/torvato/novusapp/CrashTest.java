/*
 * Drives one full game to its end: the craft falls onto the pad untouched, is steered into the
 * hill, then is put below the world. After the third crash, the result screen leads through the
 * start menu to a fresh game.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** Crashes on the pad, on the hills and on the floor; game over, the result and a new game. */
public class CrashTest {

	@Test
	public void threeCrashesEndTheGameAndTheResultLeadsToANewGame() throws Exception {
		Start.toPlay();
		LevelScreen level = Engine.level;

		Phone.waitFor("a crash on the pad at full fall", () -> LevelScreen.phase == 2);
		// Falling untouched, the craft comes down on the pad near x 256, and the crater has
		// cleared row 182, the pad's surface.
		assertTrue("on the pad", Math.abs((level.posX >> 16) - 256) < 2 && !Engine.landscape.solid(256, 182));
		Phone.shows("the worm tumbling", 0, 0, 208, 208, 0xFF4060);
		Phone.waitFor("a shot lost", () -> LevelScreen.shotsLeft == 2 && LevelScreen.phase == 1);
		assertEquals("a fresh tank", 1024, level.power);
		assertEquals(0, level.score);

		Phone.display().keyPressed(Phone.LEFT);
		Phone.waitFor("a crash on the hill", () -> LevelScreen.phase == 2);
		Phone.display().keyReleased(Phone.LEFT);
		int x = level.posX >> 16;
		int y = level.posY >> 16;
		assertTrue("the craft stops where it hit, left of the pad", x < 209 && y > 95);
		assertFalse("a crater there", Engine.landscape.solid(x, y));
		Phone.waitFor("a second shot lost", () -> LevelScreen.shotsLeft == 1 && LevelScreen.phase == 1);

		// Moving the craft to y 520, below the world's 512 rows, sets up the crash on the floor.
		level.posY = 520 << 16;
		Phone.waitFor("a crash on the floor", () -> LevelScreen.phase == 2);
		assertTrue("the longer blast", level.explodeTimer > 64);
		assertFalse("a crater in the floor", Engine.landscape.solid(level.posX >> 16, 511));

		Phone.waitFor("game over", () -> level.finished);
		assertEquals(0, LevelScreen.shotsLeft);
		Phone.shows("the curtain", 0, 0, 208, 20, 0x000000);
		// The bar is 18 rows at the foot of the 208-row screen, so it starts at y 190, in
		// drawBanner's grey.
		Phone.shows("the result's soft-key bar", 0, 190, 208, 18, 0x303030);
		Phone.waitFor("the whole screen black above it", () -> Phone.count(0, 0, 208, 190, 0x6080C0) == 0);
		// With the level finished, pauseApp leaves the menu shut.
		NovusMidlet.midlet.pauseApp();
		assertFalse("an interruption leaves the result screen as it is", Engine.hud.open);

		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the start menu", () -> Engine.hud.open && Engine.hud.startMenu);
		assertEquals("Game over", Resources.levelImages[Engine.hud.title]);
		// Row 0's highlight spans x 32 to 176, the width less 64, and is ROW - 2 = 18 rows high.
		Phone.shows("New game selected", 32, Hud.MENU_TOP, 144, 18, Hud.SELECTED);

		Phone.press(Phone.FIRE);
		Phone.waitFor("a new game", () -> Engine.state == Engine.STATE_PLAY && Engine.level != level);
		assertFalse(Engine.level.demo || Engine.level.finished);
		assertEquals(3, LevelScreen.shotsLeft);
		Phone.shows("the craft", 100, 92, 8, 8, 0xE0E0E0);
	}
}
