package com.torvato.novusapp.testkit;

import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts a folder's NovusMidlet from its JAD in MicroEmulator's Headless host, as a phone would,
 * drives it by keys and reads its screen. A game's state is static, so each test class runs in a
 * JVM of its own.
 */
public final class Phone {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	private static final List<String> messages = new Vector<String>();

	static {
		// The Headless host answers platformRequest with an info message that names the URL.
		Message.addListener((level, title, text, throwable) -> messages.add(text));
	}

	private Phone() {
	}

	/** Waits until the host was asked to open the URL by MIDlet.platformRequest. */
	public static void opened(String url) throws Exception {
		waitFor("a request to open " + url, () -> {
			for (String text : new Vector<String>(messages)) {
				if (text.endsWith(": " + url)) {
					return true;
				}
			}
			return false;
		});
	}

	/** Starts the MIDlet on a width x height screen; returns once its startApp has run. */
	public static void start(int width, int height) throws Exception {
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "" + width,
				"" + height, "com.torvato.novusapp.NovusMidlet", "--propertiesjad", "novusapp.jad"});
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Holds a key for a few frames, long enough for a game loop that polls key flags. */
	public static void press(int key) throws InterruptedException {
		display().keyPressed(key);
		Thread.sleep(200);
		display().keyReleased(key);
		Thread.sleep(100);
	}

	public static void waitFor(String what, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!done.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits until the screen shows the colour somewhere in the box. */
	public static void shows(String what, int x, int y, int w, int h, int rgb) throws Exception {
		waitFor(what, () -> count(x, y, w, h, rgb) > 0);
	}

	/** How many pixels of the screen in the box have the colour (0xRRGGBB). */
	public static int count(int x, int y, int w, int h, int rgb) throws Exception {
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
