package com.torvato.novusapp;

import static org.junit.Assert.assertNotEquals;

import com.torvato.novusapp.testkit.Phone;

/** The ways into the games that the tests take. */
final class Start {

	/** Starts the MIDlet and waits for its main menu, first row selected. */
	static void toMenu() throws Exception {
		Phone.start(240, 400);
		Phone.waitFor("the first frame", () -> Screen.graphics != null);
		Phone.waitFor("the main menu", () -> Phone.count(0, 80, 240, 20, 0xFF0000) > 0);
	}

	/** Moves the menu selection down from the first row and chooses. */
	static void choose(int row) throws Exception {
		for (int i = 0; i < row; i++) {
			move(Phone.DOWN, i + 1);
		}
		Phone.press(Phone.FIRE);
	}

	/** Presses the key and waits for the menu to paint the row selected (two presses in one frame would count once). */
	static void move(int key, int row) throws Exception {
		Phone.press(key);
		Phone.shows("row " + row + " selected", 0, Menu.ROW_TOP + row * Menu.ROW_HEIGHT, 240, 20, 0xFF0000);
	}

	private static final boolean[] held = new boolean[3];
	private static final int[] keys = {50, 52, 54};

	private static void hold(int k, boolean down) {
		if (held[k] != down) {
			held[k] = down;
			if (down) {
				Phone.display().keyPressed(keys[k]);
			} else {
				Phone.display().keyReleased(keys[k]);
			}
		}
	}

	/** Flies the saucer down onto the pad under it with 2, 4 and 6, slower and slower. */
	static void land() throws Exception {
		LandscapeStage s = Game.lander;
		Phone.waitFor("a landing", () -> {
			assertNotEquals("no crash on the way down", 2, LandscapeStage.phase);
			int x = s.xFixed >> 16, y = s.yFixed >> 16;
			int fastest = y < 180 ? 3 << 16 : y < 270 ? 1 << 16 : 1 << 14;
			hold(0, s.velY > fastest);
			hold(1, x > 516 && s.velX > -20000);
			hold(2, x < 508 && s.velX < 20000);
			return LandscapeStage.phase == 3;
		});
		for (int k = 0; k < 3; k++) {
			hold(k, false);
		}
	}
}
