/*
 * Plays invaders with keys, touches and MicroEmulator's MIDletBridge, and reads the game's fields
 * to check each outcome. Enemy shots are planted on the paddle instead of waiting for real ones.
 * The pause menu, the interruption and the score screen are recognised by counting pixels of the
 * selected-row red and the score yellow.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.torvato.novusapp.testkit.Phone;

/** Invaders from the menu: the board fills, the paddle moves and scores, pause, a lost life, game over. */
public class InvadersTest {

	@Test
	public void playPauseLoseTheLastLifeAndLeave() throws Exception {
		Start.toMenu();
		Start.choose(1);
		BrickBreakerGame b = Game.invaders;
		Phone.waitFor("the game", () -> Game.state == Game.PLAYING);
		Phone.shows("the round banner", 100, 46, 40, 40, 0xFFFF00);
		Phone.waitFor("the full board", () -> !b.spawning);
		Phone.shows("the creatures", 0, 0, 240, 160, 0x60E060);

		int x = b.paddleX;
		Phone.display().keyPressed(Phone.LEFT);
		Phone.waitFor("left moves the paddle", () -> b.paddleX < x);
		Phone.display().keyReleased(Phone.LEFT);
		int moved = b.paddleX;
		// x 220 lies in the right touch zone, and the paddle must move more than 8 px while the
		// touch is held.
		Phone.display().pointerPressed(220, 320);
		Phone.waitFor("the right touch zone moves it", () -> b.paddleX > moved + 8);
		Phone.display().pointerReleased(220, 320);
		Phone.waitFor("a hit", () -> b.score > 0);
		assertEquals("hits score 15 a row", 0, b.score % 15);

		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the pause menu", () -> Game.state == Game.MENU && Phone.count(0, 80, 240, 20, 0xFF0000) > 0);
		Phone.press(Phone.FIRE);
		Phone.waitFor("resumed", () -> Game.state == Game.PLAYING);
		// Simulates the platform pausing the MIDlet. The test expects the pause menu to appear
		// without leaving a pending back press.
		MIDletBridge.getMIDletAccess().pauseApp();
		Phone.waitFor("the pause menu after an interruption", () -> Game.state == Game.MENU);
		assertFalse("the interruption is taken", Game.backPressed);
		b.lives = 2;
		// Both planted shots get the same place, 10 px above the paddle, with the first field set
		// to 4. The assertion below requires the pair to cost one life, not two.
		for (int i = 0; i < 2; i++) {
			b.enemyShots[i][1] = b.paddleX;
			b.enemyShots[i][2] = b.paddleY - 10;
			b.enemyShots[i][0] = 4;
		}
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor("back resumes", () -> Game.state == Game.PLAYING);
		Phone.waitFor("two bombs on the paddle", () -> b.lives < 2);
		assertEquals("two bombs at once cost one life", 1, b.lives);
		Phone.waitFor("the falling worm gone", () -> !b.ballActive);

		b.lives = 1;
		b.enemyShots[0][1] = b.paddleX;
		b.enemyShots[0][2] = b.paddleY - 10;
		b.enemyShots[0][0] = 4;
		Phone.waitFor("the last life lost", () -> b.gameOver);
		assertEquals(0, b.lives);
		// All of the top 240 by 180 band, 43200 pixels, must be black while the yellow score shows
		// lower down.
		Phone.waitFor("the score screen", () -> Phone.count(0, 0, 240, 180, 0) == 240 * 180
				&& Phone.count(0, 200, 240, 40, 0xFFFF00) > 0);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the menu on the invaders row", () -> Game.state == Game.MENU && Phone.count(0, 112, 240, 20, 0xFF0000) > 0);
	}
}
