package com.torvato.novusapp;

import com.torvato.novusapp.testkit.Phone;

/** The ways into a game and through a flight that most tests take. */
final class Start {

	static WormsGameScreen screen() {
		return (WormsGameScreen) Game.screen;
	}

	/** Starts the MIDlet, which begins a free game, and waits for its first frame. */
	static void boot() throws Exception {
		Phone.start(176, 204);
		Phone.waitFor("the first frame", () -> {
			try {
				return Phone.count(0, 0, 1, 1, 0) >= 0;
			} catch (NullPointerException e) {
				return false;
			}
		});
	}

	/** Starts the MIDlet and waits for its free game (downs 0), or quits it for one of four landings (1). */
	static WormsGameScreen game(int downs) throws Exception {
		boot();
		Phone.waitFor("the level", () -> !Game.loading && Game.menu.open == 0);
		if (downs > 0) {
			Phone.press(Phone.RIGHT_SOFT);
			Phone.waitFor("the pause menu", () -> Game.menu.open == Menu.PAUSE);
			Phone.press(Phone.DOWN);
			Phone.waitFor("quit chosen", () -> Game.menu.selected == 1);
			Phone.press(Phone.FIRE);
			Phone.waitFor("the main menu", () -> Game.menu.open == Menu.MAIN && Game.menu.selected == 0);
			Phone.press(Phone.DOWN);
			Phone.waitFor("the limited game chosen", () -> Game.menu.selected == 1);
			Phone.press(Phone.FIRE);
			Phone.waitFor("the level", () -> !Game.loading && Game.menu.open == 0);
		}
		return screen();
	}

	/** Flies the craft down onto the pad with the up key, as slowly as the fuel allows, until it lands. */
	static void land() throws Exception {
		WormsGameScreen s = screen();
		boolean up = false;
		long end = System.currentTimeMillis() + 30000;
		while (WormsGameScreen.state != 3) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no landing");
			}
			int dist = Math.max(0, 151 - (s.posY >> 16));
			double wanted = Math.max(0.5, 0.7 * Math.sqrt(0.25 * dist));
			boolean want = s.velY / 65536.0 > wanted;
			if (want != up) {
				if (want) {
					Phone.display().keyPressed(Phone.UP);
				} else {
					Phone.display().keyReleased(Phone.UP);
				}
				up = want;
			}
			Thread.sleep(5);
		}
		if (up) {
			Phone.display().keyReleased(Phone.UP);
		}
	}
}
