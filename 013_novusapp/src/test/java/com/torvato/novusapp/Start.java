package com.torvato.novusapp;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.device.j2se.J2SEMutableImage;

import com.torvato.novusapp.testkit.Phone;

/** The way to an effect that the tests take, and a screen count by colour rule. */
final class Start {

	interface Colour {
		boolean is(int r, int g, int b);
	}

	static final Colour WHITE = (r, g, b) -> r >= 100 && r == g && g == b;
	static final Colour RED = (r, g, b) -> r >= 100 && g == 0 && b == 0;
	static final Colour GREEN = (r, g, b) -> g >= 60 && 2 * r < g && b <= 2;
	static final Colour ORANGE = (r, g, b) -> r >= 100 && g > 0 && 2 * g < r && b <= 1;
	static final Colour BLUE = (r, g, b) -> r == 0 && b >= 100 && g < b;

	/** Starts the MIDlet and presses a key until the loop shows the effect. */
	static void to(int effect) throws Exception {
		Phone.start(240, 320);
		Phone.waitFor("the first frame", () -> Engine.running && screen() != null);
		for (int i = 1; i <= effect; i++) {
			Phone.press(Phone.FIRE);
			final int next = i;
			Phone.waitFor("effect " + next, () -> Engine.effect == next);
		}
	}

	/** The emulator's screen, once something is drawn on it. */
	static BufferedImage screen() throws Exception {
		Field context = Common.class.getDeclaredField("emulatorContext");
		context.setAccessible(true);
		J2SEMutableImage screen = (J2SEMutableImage) ((EmulatorContext) context.get(MIDletBridge.getMicroEmulator()))
				.getDisplayComponent().getDisplayImage();
		return screen == null ? null : (BufferedImage) screen.getImage();
	}

	/** How many pixels of the screen in the box are of the colour. */
	static int count(int x, int y, int w, int h, Colour colour) throws Exception {
		BufferedImage image = screen();
		int n = 0;
		for (int j = y; j < y + h; j++) {
			for (int i = x; i < x + w; i++) {
				int c = image.getRGB(i, j);
				if (colour.is((c >> 16) & 255, (c >> 8) & 255, c & 255)) {
					n++;
				}
			}
		}
		return n;
	}

	/** Waits until at least nine tenths of the box are of the colour. */
	static void fills(String what, int x, int y, int w, int h, Colour colour) throws Exception {
		Phone.waitFor(what, () -> count(x, y, w, h, colour) * 10 >= w * h * 9);
	}
}
