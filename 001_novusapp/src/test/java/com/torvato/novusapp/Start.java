package com.torvato.novusapp;

import java.lang.reflect.Field;
import java.util.Random;

import com.torvato.novusapp.testkit.Phone;

/** The way into the game that most tests take. */
final class Start {

	/** Language list, sound prompt, logos and loading: up to the first screen after loading. */
	static void toLoaded(int languageDowns, int soundKey) throws Exception {
		Phone.start(176, 220);
		Phone.waitFor("the language list", () -> GameEngine.screenState == 6);
		for (int i = 0; i < languageDowns; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		Phone.press(soundKey);
		Phone.waitFor("the end of loading", () -> GameEngine.screenState == 1);
	}

	/** Row i of the main menu as drawn: x, y, width, height. */
	static int rowY(int i) {
		return 90 + 15 * i;
	}

	/** English, sound off, the demo started: the main menu with its first row selected. */
	static void toMainMenu() throws Exception {
		toLoaded(0, Phone.RIGHT_SOFT);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.shows("the main menu", 40, rowY(0), 96, 14, 0xFF0000);
	}

	/** From the main menu, the game of the row given (0: one player, 1: two players), loaded. */
	static void toBattle(int row) throws Exception {
		toMainMenu();
		fixLayout();
		if (row == 1) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		Phone.waitFor("the battle", () -> GameEngine.screenState == 2);
	}

	/** Waits until the team's active unit takes keys. */
	static void turnOf(int team) throws Exception {
		Phone.waitFor("the turn of team " + team, () -> GameEngine.hudRenderer.activeTeam == team
				&& GameEngine.landscapeRenderer.mode == GameScene.MODE_ACTION && GameEngine.hudRenderer.actionTimer == 0
				&& Controls.menuState == 0);
	}

	/** Holds a key down for the time given. */
	static void hold(int key, int millis) throws InterruptedException {
		Phone.display().keyPressed(key);
		Thread.sleep(millis);
		Phone.display().keyReleased(key);
	}

	/**
	 * Seeds the game's random numbers before a new game, for a fixed layout: with a random one, a
	 * mine beside the first unit, a crate lost at once or an enemy too close for the CPU's aim could
	 * upset a test's steps.
	 */
	static void fixLayout() throws Exception {
		Field random = GameEngine.class.getDeclaredField("random");
		random.setAccessible(true);
		((Random) random.get(null)).setSeed(1);
	}
}
