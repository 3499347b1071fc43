package com.torvato.novusapp;

import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts NovusMidlet from the suite's JAD in MicroEmulator's Headless host, as a phone would, and
 * drives it by keys. The game's state is static, so each test class runs in a JVM of its own.
 */
final class Phone {
	static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	static void start() throws Exception {
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "176", "220",
				"com.torvato.novusapp.NovusMidlet", "--propertiesjad", "novusapp.jad"});
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Holds a key for a few frames, as the game polls the flags its key events set. */
	static void press(int key) throws InterruptedException {
		display().keyPressed(key);
		Thread.sleep(200);
		display().keyReleased(key);
		Thread.sleep(100);
	}

	static void waitFor(String what, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!done.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Language list, sound prompt, logos and loading: up to the demo screen. */
	static void startAndLoad(int languageDowns, int soundKey) throws Exception {
		start();
		waitFor("the language list", () -> GameEngine.screenState == 6);
		for (int i = 0; i < languageDowns; i++) {
			press(DOWN);
		}
		press(FIRE);
		press(soundKey);
		waitFor("the end of loading", () -> GameEngine.screenState == 1);
	}

	/** Waits until the screen shows the colour in the box. */
	static void shows(String what, int x, int y, int w, int h, int rgb) throws Exception {
		waitFor(what, () -> count(x, y, w, h, rgb) > 0);
	}

	/** How many pixels of the screen in the box have the colour. */
	static int count(int x, int y, int w, int h, int rgb) throws Exception {
		Field context = Common.class.getDeclaredField("emulatorContext");
		context.setAccessible(true);
		J2SEMutableImage screen = (J2SEMutableImage) ((EmulatorContext) context.get(MIDletBridge.getMicroEmulator()))
				.getDisplayComponent().getDisplayImage();
		BufferedImage image = (BufferedImage) screen.getImage();
		int n = 0;
		for (int j = y; j < y + h; j++) {
			for (int i = x; i < x + w; i++) {
				if ((image.getRGB(i, j) & 0xFFFFFF) == rgb) {
					n++;
				}
			}
		}
		return n;
	}
}
