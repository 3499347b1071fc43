/*
 * Drives the invaders game from the menu and reaches each mode's end by editing its state
 * directly. Setting roundCount and wiping the board with clearBoard makes the next board come at
 * once, so neither limit needs real play. The limited run and the free run share the one
 * Game.invaders object, so the second half first checks that active is false.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** The 3-boards entry ends when a fourth board would start; the free game goes on until the formation lands. */
public class InvadersLimitTest {

	/**
	 * Zeroes the fourth field of each creature in the 6 by 5 grid except the one whose index col *
	 * 5 + row equals keep. Indexes run from 0 to 29, so keep -1 matches none and wipes all, while
	 * keep 0 spares only bricks[0][0].
	 */
	private static void clearBoard(BrickBreakerGame b, int keep) {
		for (int col = 0; col < 6; col++) {
			for (int row = 0; row < 5; row++) {
				if (col * 5 + row != keep) {
					b.bricks[col][row][3] = 0;
				}
			}
		}
	}

	@Test
	public void threeBoardsInTheLimitedModeAndTheFormationOnTheGroundEndsTheFreeOne() throws Exception {
		Start.toMenu();
		Start.choose(3);
		BrickBreakerGame b = Game.invaders;
		Phone.waitFor("the full board", () -> Game.state == Game.PLAYING && !b.spawning);
		assertTrue(b.active);
		b.roundCount = 3;
		clearBoard(b, -1);
		Phone.waitFor("game over instead of a fourth board", () -> b.gameOver);
		assertEquals(4, b.roundCount);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the menu on the 3-boards row", () -> Game.state == Game.MENU && Phone.count(0, 176, 240, 20, 0xFF0000) > 0);

		Start.move(Phone.UP, 2);
		Start.move(Phone.UP, 1);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the free game's full board", () -> Game.state == Game.PLAYING && !b.active && !b.spawning);
		b.roundCount = 3;
		clearBoard(b, -1);
		Phone.waitFor("a fourth board", () -> b.roundCount == 4 && b.spawning);
		assertFalse(b.gameOver);

		Phone.waitFor("the fourth board filled", () -> !b.spawning);
		clearBoard(b, 0);
		// Leaves a single creature with fields 40 and 372. The check below expects its second
		// field past 376 once the game ends.
		b.bricks[0][0][0] = 40;
		b.bricks[0][0][1] = 372;
		b.bricks[0][0][3] = 1;
		Phone.waitFor("the last creature turns at the edge and lands", () -> b.gameOver);
		assertTrue(b.bricks[0][0][1] > 376);
	}
}
