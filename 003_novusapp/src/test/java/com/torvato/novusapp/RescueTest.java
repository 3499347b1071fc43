/*
 * Plays game A's short practice game: flies, climbs and shoots, pauses with the right soft key and
 * resumes, pauses through hideNotify, then forces the fourth round to end the short game and
 * checks that a full game goes on past it.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** Game A, its pause menu, and its short game that ends after three rounds. */
public class RescueTest {

	@Test
	public void playPauseResumeAndTheShortGameEndsAfterThreeRounds() throws Exception {
		Start.toMenu();
		GameScreen game = (GameScreen) Start.game(0, true);
		assertTrue(game.practice);
		Phone.shows("the SCORE label", 2, 64, 60, 16, 0xFFFF00);
		Phone.shows("the ground", 0, 384, 352, 32, 0x6B4A2B);

		int x = game.playerX;
		Phone.press(Phone.RIGHT);
		Phone.waitFor("the saucer to fly right", () -> game.playerX > x);
		int y = game.cameraY;
		Phone.press(Phone.UP);
		Phone.waitFor("the saucer to climb", () -> game.cameraY < y);
		Phone.display().keyPressed(Phone.FIRE);
		Phone.waitFor("a shot", () -> game.bullets[0][0] != 0 || game.popupTexts[0][0] != 0);
		Phone.display().keyReleased(Phone.FIRE);

		Start.press(Phone.RIGHT_SOFT, "the pause menu", () -> Engine.state == Engine.MENU);
		// The highlight of row 0 starts at 110 - 6 = 104.
		Phone.shows("Resume selected", 40, 104, 272, 30, Overlay.SELECTED);
		int frame = game.playerX;
		Thread.sleep(1100);
		assertEquals("the game stands still", frame, game.playerX);
		Start.press(Phone.FIRE, "the game again", () -> Engine.state == Engine.GAME);
		assertSame("the same game again", game, Engine.current);
		Phone.shows("the pause hint after the break", 322, 386, 5, 16, 0xFF0000);

		NovusMidlet.canvas.hideNotify();
		Phone.waitFor("hiding the app pauses", () -> Engine.state == Engine.MENU);
		// Overlay.open clears Engine.interrupted when it opens the pause menu.
		assertFalse("the pause menu takes the hidden flag", Engine.interrupted);
		// In the pause menu Overlay.update treats cancel as confirming row 0, Resume.
		Start.press(Phone.LEFT_SOFT, "back resumes", () -> Engine.state == Engine.GAME);

		// Attempts at 3 and field 5 of all eight enemies of group 0 at 3 push the round to its
		// end.
		game.attempts = 3;
		for (int i = 0; i < 8; i++) {
			game.enemies[0][i][5] = 3;
		}
		Phone.waitFor("the fourth round to end the short game", () -> game.gameOver);
		// More than 352 * 299 black pixels in a 352 by 300 area means nearly the whole area is
		// covered.
		Phone.waitFor("the curtain", () -> Phone.count(0, 0, 352, 300, 0) > 352 * 299);
		Phone.shows("the final score", 150, 208, 52, 16, 0xFFFF00);
		Start.press(Phone.RIGHT_SOFT, "back to the main menu", () -> Engine.state == Engine.MENU);
		assertEquals(Engine.menu.MAIN, Engine.menu.mode);

		Start.game(0, false);
		assertFalse(game.practice);
		game.attempts = 3;
		for (int i = 0; i < 8; i++) {
			game.enemies[0][i][5] = 3;
		}
		// The same screen is reused; in the full game the round count moves on to 4 instead of
		// ending.
		Phone.waitFor("the next round of the full game", () -> game.attempts == 4);
		assertFalse(game.gameOver);
		assertNotEquals(0, game.lives);
	}
}
