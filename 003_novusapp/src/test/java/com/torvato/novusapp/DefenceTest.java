/*
 * Drives game B from the menu, plants blasts and a missile straight into the static arrays to
 * check scoring, aims and fires with keys, then forces the end of wave 3 in a full and then a
 * short game.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** Game B: aiming, firing on release, waves, and the short game that ends when wave 4 starts. */
public class DefenceTest {

	@Test
	public void aimFireAndTheShortGameEndsAtTheFourthWave() throws Exception {
		Start.toMenu();
		GameScreen2 game = (GameScreen2) Start.game(1, false);
		Phone.shows("the ammo count's digits", 320, 28, 32, 16, 0xFFFF00);
		assertEquals(99, game.ammo);
		// Two identical blasts at 100, 200, and a missile at the same point in 16.16 fixed point,
		// so the one missile lies inside both.
		GameScreen2.explosions[254] = new int[] {100, 200, 120, 0};
		GameScreen2.explosions[255] = new int[] {100, 200, 120, 0};
		GameScreen2.enemyMissiles[255] = new int[] {100 << 16, 200 << 16, 0, 0x10000, 176, 392, 1};
		Phone.waitFor("a missile through two blasts", () -> GameScreen2.enemyMissiles[255][3] == 0);
		assertEquals("one kill scores once", 73, game.score);

		Start.press(Phone.UP, "the cursor moves up", () -> GameScreen2.cursorY < 208);
		Start.press(Phone.LEFT, "the cursor moves left", () -> GameScreen2.cursorX < 176);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the release fires", () -> game.ammo == 98);
		Phone.shows("the interceptor's explosion", 0, 60, 352, 200, 0xFFFF00);

		game.wave = 3;
		game.spawned = 50;
		Phone.waitFor("the fourth wave", () -> game.wave == 4);
		assertFalse("a full game goes on", game.gameOver);
		// 98 after the shot plus the wave's 10 gives 108.
		assertEquals("wave 4 brings 10 ammo", 108, game.ammo);

		Start.quit();
		Start.game(1, true);
		assertTrue(game.demo);
		assertEquals("a new start", 0, game.wave);
		game.wave = 3;
		game.spawned = 50;
		Phone.waitFor("the short game to end", () -> game.gameOver);
		Phone.shows("the final score", 150, 208, 52, 16, 0xFFFF00);
		Start.press(Phone.RIGHT_SOFT, "the menu", () -> Engine.state == Engine.MENU);
		// Overlay.finishGame puts the selection back on the finished game's index, here 1.
		assertEquals("the game's row again", 1, Engine.menu.selected);
	}
}
