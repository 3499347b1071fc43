package com.torvato.novusapp;

import com.torvato.novusapp.testkit.Phone;

/** The ways into the level that the tests take. */
final class Start {

	/** Starts the MIDlet and waits for the craft to fly in the first level. */
	static void toPlay() throws Exception {
		Phone.start(208, 208);
		Phone.waitFor("the level", () -> Engine.state == Engine.STATE_PLAY && !Engine.hud.open);
	}

	/** Opens the in-game menu by the soft key and quits the game for the start menu. */
	static void quitToStartMenu() throws Exception {
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the menu", () -> Engine.hud.open);
		Phone.press(Phone.DOWN);
		Phone.waitFor("Quit game selected", () -> Engine.hud.selected == 1);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the start menu", () -> Engine.hud.startMenu);
	}

	/**
	 * Lands the craft on the pad below by the boosters: it falls at up to 3 px/frame down to y 100,
	 * then at up to half a pixel a frame, the side boosters holding it over x 256 against the wind.
	 * Returns once the craft lands or crashes.
	 */
	static void land() throws Exception {
		Phone.waitFor("a fresh craft", () -> LevelScreen.phase == 1 && (Engine.level.posY >> 16) < 20);
		boolean[] held = new boolean[5];
		long end = System.currentTimeMillis() + 30000;
		while (LevelScreen.phase == 1 && System.currentTimeMillis() < end) {
			LevelScreen level = Engine.level;
			int down = (level.posY >> 16) < 100 ? 3 << 16 : 1 << 15;
			int across = Math.max(-1 << 15, Math.min(1 << 15, (256 - (level.posX >> 16)) << 11));
			hold(held, Phone.UP, level.velY > down ? true : level.velY < down - 8192 ? false : held[1]);
			hold(held, Phone.LEFT, level.velX > across + 8192);
			hold(held, Phone.RIGHT, level.velX < across - 8192);
			Thread.sleep(5);
		}
		hold(held, Phone.UP, false);
		hold(held, Phone.LEFT, false);
		hold(held, Phone.RIGHT, false);
	}

	private static void hold(boolean[] held, int key, boolean down) {
		if (held[-key] != down) {
			held[-key] = down;
			if (down) {
				Phone.display().keyPressed(key);
			} else {
				Phone.display().keyReleased(key);
			}
		}
	}
}
