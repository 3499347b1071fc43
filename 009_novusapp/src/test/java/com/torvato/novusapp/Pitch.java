package com.torvato.novusapp;

import static org.junit.Assert.assertTrue;

import com.torvato.novusapp.testkit.Phone;

/** Where the renderer puts a point of the pitch on the screen, by its own tables and camera. */
final class Pitch {
	static final int LINE = 0xA0C8A0, WHITE = 0xFFFFFF, POST_BASE = 0xD0D0D0, SHADOW = 0x114411, YELLOW = 0xFFFF00,
			RED = 0xFF0000;

	static int x(int x, int row) {
		HorizonRenderer r = Game.horizonRenderer;
		return ((x * 30037 >> 16) * r.depthTable[row] >> 16) + 88 - (r.cameraX * 30037 >> 16);
	}

	static int y(int row, int height) {
		return (row * 30037 >> 16) - (Game.horizonRenderer.cameraHeight * 30037 >> 16) - (height * 30037 >> 16);
	}

	/** Holds the key until the camera has passed x (when the key is RIGHT) or come below it, then waits for the camera
	 * to rest. */
	static void panUntil(int key, int x) throws Exception {
		for (int presses = 0; key == Phone.RIGHT ? Game.cameraX < x : Game.cameraX > x; presses++) {
			assertTrue("the camera reaches x " + x, presses < 60);
			Phone.press(key);
		}
		Phone.waitFor("the camera at rest and drawn", () -> {
			int cameraX = Game.cameraX;
			Thread.sleep(150);
			return cameraX == Game.cameraX && Game.horizonRenderer.cameraX == cameraX;
		});
	}
}
