/*
 * Plays game D's short game: waits for the formation, moves and shoots with keys, drops two bombs
 * on the saucer at once, watches a thrown-up cell's frames, and empties the formation in wave 3 to
 * end the game.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** Game D: the formation enters, the player moves and shoots, and the short game ends at wave 4. */
public class InvasionTest {

	@Test
	public void moveShootAndTheShortGameEndsAtTheFourthWave() throws Exception {
		Start.toMenu();
		BreakoutScreen game = (BreakoutScreen) Start.game(3, true);
		assertTrue(game.isDemo);
		Phone.waitFor("the whole formation in", () -> !game.idle);
		Phone.shows("the formation", 0, 0, 352, 200, 0xC04040);

		int x = game.paddleX;
		Phone.display().keyPressed(Phone.LEFT);
		Phone.waitFor("the saucer moves left", () -> game.paddleX < x);
		Phone.display().keyReleased(Phone.LEFT);
		Phone.display().keyPressed(Phone.FIRE);
		Phone.waitFor("a shot upwards", () -> game.playerShots[0][0] != 0);
		Phone.display().keyReleased(Phone.FIRE);

		Phone.waitFor("no wreck", () -> !game.paddleLost);
		int lives = game.lives;
		// The position is written first and field 0 last, so each bomb turns non-zero only once it
		// sits just above the saucer.
		for (int i = 0; i < 2; i++) {
			game.enemyShots[i][1] = game.paddleX;
			game.enemyShots[i][2] = game.paddleY - 10;
			game.enemyShots[i][0] = 4;
		}
		Phone.waitFor("two bombs on the saucer", () -> game.lives < lives);
		assertEquals("two bombs at once cost one life", lives - 1, game.lives);
		Phone.waitFor("the wreck gone", () -> !game.paddleLost);

		// A cell thrown up by a hit tumbles through frames 0..16 until it falls off the field.
		int[] cell = game.cells[5][0];
		// The loop reads the frame, field 2, for as long as field 3 stays 5.
		cell[5] = 20;
		cell[3] = 5;
		int highest = 0;
		while (cell[3] == 5) {
			highest = Math.max(highest, cell[2]);
			Thread.sleep(10);
		}
		assertTrue("the falling cell's frame wraps, was " + highest, highest < 17);

		game.wave = 3;
		// Clearing field 3 of all 6 by 5 cells empties the formation during wave 3.
		for (int col = 0; col < 6; col++) {
			for (int row = 0; row < 5; row++) {
				game.cells[col][row][3] = 0;
			}
		}
		Phone.waitFor("wave 4 to end the short game", () -> game.gameOver);
		Phone.shows("the final score", 150, 208, 52, 16, 0xFFFF00);
		Start.press(Phone.RIGHT_SOFT, "the menu", () -> Engine.state == Engine.MENU);
		// Overlay.finishGame clears Engine.current.
		assertEquals(null, Engine.current);
	}
}
