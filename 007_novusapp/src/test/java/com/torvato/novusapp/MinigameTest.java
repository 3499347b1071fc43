package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** The minigame menu and the four minigames, each paused, resumed and played to its game over. */
public class MinigameTest {

	/** From the minigame list, the game of the row given, running. */
	static BaseScreen play(int row) throws Exception {
		Start.at(7);
		Start.choose(row);
		Start.at(22);
		Phone.shows("the game's description", 4, 16, 172, 60, 0xFFFF00);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the minigame", () -> GameCanvasView.gamePhase == 3);
		assertEquals(row, GameCanvasView.activeScreen);
		Phone.shows("the pause button", 146, 286, 24, 24, 0x000000);
		return GameCanvasView.phaseScreens[row];
	}

	/** Pause and resume. */
	static void pauseAndResume() throws Exception {
		Phone.press(Phone.RIGHT_SOFT);
		Start.at(8);
		Start.choose(0);
		Phone.waitFor("the game again", () -> GameCanvasView.gamePhase == 3);
	}

	/** The score screen, then back to the minigame list. */
	static void gameOver() throws Exception {
		Phone.waitFor("the score screen", () -> Phone.count(0, 0, 180, 100, 0x000000) == 18000
				&& Phone.count(40, 148, 100, 14, 0x00C000) > 0);
		Phone.press(Phone.LEFT_SOFT);
		Start.at(7);
	}

	@Test
	public void invadersDefenceLanderAndDefender() throws Exception {
		Start.toMainMenu();
		Start.choose(0);
		Start.at(3);
		Start.choose(2);

		GameScreen2 invaders = (GameScreen2) play(0);
		Phone.shows("the marching invaders", 0, 0, 180, 120, 0xFF80C0);
		pauseAndResume();
		// Two bombs on the paddle in one frame cost one life.
		Phone.press(Phone.RIGHT_SOFT);
		Start.at(8);
		invaders.lifeLost = false;
		invaders.lives = 3;
		invaders.bombs[0] = new int[] {4, invaders.paddleX, invaders.paddleY, 0};
		invaders.bombs[1] = new int[] {4, invaders.paddleX, invaders.paddleY, 0};
		Start.choose(0);
		Phone.waitFor("the lost life", () -> invaders.lifeLost && invaders.dropFrame > 0);
		assertEquals("one life lost", 2, invaders.lives);
		invaders.levelOver = true;
		gameOver();

		GameScreen defence = (GameScreen) play(1);
		Phone.press(Phone.RIGHT);
		Phone.waitFor("the crosshair moves", () -> GameScreen.cursorX > 90);
		pauseAndResume();
		assertTrue(!defence.gameOver);
		// Two explosions over one missile score it once.
		Phone.press(Phone.RIGHT_SOFT);
		Start.at(8);
		int score = defence.score;
		GameScreen.enemyMissiles[0] = new int[] {90 << 16, 100 << 16, 0, 1 << 16, 90, 296, 1};
		GameScreen.explosions[0] = new int[] {90, 100, 30, 0};
		GameScreen.explosions[1] = new int[] {90, 100, 30, 0};
		Start.choose(0);
		Phone.waitFor("the missile shot down", () -> GameScreen.explosions[0][2] > 31);
		assertEquals("scored once", score + 73, defence.score);
		// A missile a step above the first target, rather than the whole fall from the top.
		int[] target = GameScreen.targets[0];
		GameScreen.enemyMissiles[255] = new int[] {target[0] << 16, target[1] - 1 << 16, 0, 1 << 16, target[0], target[1], 0};
		gameOver();

		Start.choose(2);
		Start.at(22);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the lander's world to generate", () -> GameCanvasView.gamePhase == 3);
		Phone.shows("the landing platform", 0, 0, 180, 320, 0x6070B0);
		pauseAndResume();
		LandscapeScreen.livesLeft = 1;
		gameOver();

		GameScene defender = (GameScene) play(3);
		Phone.shows("the ground", 0, 270, 180, 50, 0x40C040);
		int x0 = defender.cameraPos;
		int y0 = defender.cameraY;
		int row = (y0 >> 16) - GameCanvasView.spriteLoader.getViewY();
		Phone.display().pointerPressed(170, row);
		Phone.waitFor("a tap to the right moves the player right", () -> defender.cameraPos > x0 + (30 << 16));
		Phone.display().pointerReleased(170, row);
		assertTrue("and not up or down", Math.abs(defender.cameraY - y0) < 8 << 16);
		pauseAndResume();
		defender.finished = true;
		gameOver();
	}
}
