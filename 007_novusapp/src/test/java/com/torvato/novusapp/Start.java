package com.torvato.novusapp;

import java.lang.reflect.Field;
import java.util.Random;

import com.torvato.novusapp.testkit.Phone;

/** The ways into the game that most tests take, and the menu's private state. */
final class Start {

	/** Language list, sound prompt, logos and loading: up to the first screen after loading. */
	static void toLoaded(int languageDowns, int soundKey) throws Exception {
		Phone.start(180, 320);
		Phone.waitFor("the language list", () -> GameCanvasView.gamePhase == 6);
		Phone.shows("the first flag highlighted", 62, 44, 4, 4, 0xBBBBFF);
		for (int i = 0; i < languageDowns; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		Phone.shows("the sound prompt", 80, 150, 20, 20, 0xFFA000);
		Phone.press(soundKey);
		Phone.waitFor("the end of loading", () -> GameCanvasView.gamePhase == 1);
		Phone.shows("the demo banner", 40, 148, 100, 14, 0x00C000);
	}

	/**
	 * Waits until the battle runs with its teams set up and its turn clock has moved since: the
	 * clock a battle before left behind can't pass for it, nor can a frame still in the set-up.
	 */
	static void battle(String what) throws Exception {
		TurnManager t = GameCanvasView.turnManager;
		Phone.waitFor(what, () -> GameCanvasView.gamePhase == 2 && GameCanvasView.lastGamePhase == 2 && t.teamCount > 0);
		int timer = t.timer;
		Phone.waitFor(what + " under way", () -> t.timer != timer && t.timer < 600);
	}

	/** Pauses the battle into the pause menu given and quits it from the row given, confirmed, to the main menu. */
	static void quitBattle(int pauseMenu, int quitRow) throws Exception {
		Phone.press(Phone.RIGHT_SOFT);
		at(pauseMenu);
		choose(quitRow);
		at(23);
		Phone.press(Phone.FIRE);
		at(0);
	}

	/** English, sound off, the demo started: the main menu with its first row selected. */
	static void toMainMenu() throws Exception {
		toLoaded(0, Phone.RIGHT_SOFT);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.shows("the main menu", 40, rowY(0, 7) - 12, 100, 14, 0xFF0000);
	}

	/** From the start to the briefing of a new campaign's first level. */
	static void toBriefing() throws Exception {
		toMainMenu();
		choose(0);
		at(3);
		choose(1);
		at(11);
		Phone.press(Phone.FIRE);
		at(17);
	}

	/** Baseline of row i of a menu of n rows. */
	static int rowY(int i, int n) {
		return (320 - n * 24 >> 1) + 24 * i;
	}

	static Object menuField(String name) throws Exception {
		Field f = MenuScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(GameCanvasView.mainMenu);
	}

	static int menu() throws Exception {
		return (Integer) menuField("currentMenu");
	}

	/** Waits until the menu shows and takes keys (no slide running). */
	static void at(int menu) throws Exception {
		Phone.waitFor("menu " + menu, () -> menu() == menu && !(Boolean) menuField("transitioning")
				&& GameCanvasView.gamePhase == 1 && GameCanvasView.lastGamePhase == 1);
	}

	/** In the menu shown, moves down to the row given and selects it. */
	static void choose(int row) throws Exception {
		Phone.waitFor("the menu to settle", () -> !(Boolean) menuField("transitioning"));
		for (int i = 0; i < row; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
	}

	/** Seeds the battle's random numbers (worm places, wind) before a battle starts. */
	static void seed(long seed) {
		TurnManager.random = new Random(seed);
	}

	/** Waits until the team given has the turn and its worm takes keys. */
	static void turnOf(int team) throws Exception {
		TurnManager turns = GameCanvasView.turnManager;
		Phone.waitFor("the turn of team " + team, () -> GameCanvasView.gamePhase == 2 && turns.state == 0
				&& turns.turnTeam == team);
	}

	/** Steps through the weapons with the left soft key to the one given. */
	static void weapon(int weapon) throws Exception {
		TurnManager turns = GameCanvasView.turnManager;
		while (turns.weapon[turns.turnTeam] != weapon) {
			Phone.press(Phone.LEFT_SOFT);
		}
	}

	/** Holds a key until the condition holds. */
	static void holdUntil(int key, String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
		Phone.display().keyPressed(key);
		Phone.waitFor(what, done);
		Phone.display().keyReleased(key);
	}

	/** Surrenders the turn's team; the other team's win shows, then the menus come back. */
	static void surrender() throws Exception {
		TurnManager t = GameCanvasView.turnManager;
		weapon(TurnManager.SURRENDER);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the battle's end", () -> t.state == 3);
		Phone.shows("the winner's banner", 10, 150, 160, 12, TurnManager.teamColours[t.winner]);
	}

	/** Plays team 0 with airstrikes on the nearest enemy, turn after turn, until the battle is over. */
	static void winByAirstrikes() throws Exception {
		TurnManager t = GameCanvasView.turnManager;
		while (true) {
			Phone.waitFor("our turn or the end", () -> t.state >= 3 || t.state == 0 && t.turnTeam == 0);
			if (t.state >= 3) {
				return;
			}
			weapon(TurnManager.AIRSTRIKE);
			int me = t.wx[t.current] >> 8;
			int target = -1;
			for (int i = 0; i < t.wormCount; i++) {
				if (t.team[i] != 0 && !t.dead[i] && (target < 0 || Math.abs((t.wx[i] >> 8) - me) < Math.abs(target - me))) {
					target = t.wx[i] >> 8;
				}
			}
			int x = target;
			if (t.cursorX < x) {
				holdUntil(Phone.RIGHT, "the cursor over the enemy", () -> t.cursorX >= x - 4);
			} else {
				holdUntil(Phone.LEFT, "the cursor over the enemy", () -> t.cursorX <= x + 4);
			}
			Phone.press(Phone.FIRE);
			Phone.waitFor("the strike", () -> t.state != 0 || t.turnTeam != 0);
		}
	}
}
