/*
 * Checks renderer rules on a second HorizonRenderer that draws into an off-screen 176x220 image.
 * It covers how setScroll holds the camera row, how the ball's disc and shadow scale with their
 * size, that a row past the depth tables draws nothing, and where paintTerrain puts dots on a
 * short texture. The image is never cleared, so each count includes everything drawn onto it
 * before.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** The renderer's rules, on a renderer of the test's own drawing into an image of the screen's size. */
public class RulesTest {

	private static HorizonRenderer pitch;
	private static Image screen;

	@BeforeClass
	public static void start() throws Exception {
		Phone.start(176, 220);
		// The app's own Game.start must have got through its texture before the test builds its
		// own renderer.
		Phone.waitFor("the ground texture", () -> Game.groundTexture != null);
		pitch = new HorizonRenderer();
		pitch.buildDepthTables();
		screen = Image.createImage(176, 220);
		pitch.setGraphics(screen.getGraphics());
	}

	/**
	 * Alpha is masked off, so only the RGB has to match.
	 */
	private static int count(int rgb) {
		int[] pixels = new int[176 * 220];
		screen.getRGB(pixels, 0, 176, 0, 0, 176, 220);
		int n = 0;
		for (int p : pixels) {
			n += (p & 0xFFFFFF) == rgb ? 1 : 0;
		}
		return n;
	}

	@Test
	public void theCameraRowIsHeldTo1To740() {
		// The x offset passes through unchanged while the row is clamped: 5000 gives 401 and -50
		// gives 1.
		pitch.setScroll(-700, 5000);
		assertEquals(401, pitch.cameraHeight);
		assertEquals(-700, pitch.cameraX);
		pitch.setScroll(0, -50);
		assertEquals(1, pitch.cameraHeight);
	}

	@Test
	public void objectsGrowWithTheirSizeAndARowPastTheTablesDrawsNothing() {
		pitch.setScroll(0, 370);
		pitch.fillCircle(0, 464, 40, 32, 0xFFFFFF);
		int small = count(0xFFFFFF);
		// Drawn over the first disc, the doubled size must more than treble the white count.
		pitch.fillCircle(0, 464, 40, 64, 0xFFFFFF);
		assertTrue(small + " then " + count(0xFFFFFF), small > 40 && count(0xFFFFFF) > 3 * small);
		pitch.drawScaledLine(-16, 464, 0, 32, 8, 0x114411);
		assertEquals("the shadow is a box scaled by row and depth", 11 * 3, count(0x114411));

		pitch.setScroll(0, 370);
		pitch.fillCircle(0, 2000, 0, 64, 0xFFFFFF);
		pitch.drawScaledLine(0, 2000, 0, 64, 8, 0x114411);
		pitch.drawSlantedLine(0, 464, 0, 0, 2000, 0, 0xFFFFFF);
		assertEquals(0, count(0xFFFFFF) + count(0x114411));
	}

	@Test
	public void aTextureShorterThanFourRowsGetsItsDotsInItsTopRowsOnly() {
		// An 8x3 texture has 24 pixels, and indices below 16 are its top two rows.
		Image texture = Image.createImage(8, 3);
		pitch.paintTerrain(texture);
		int[] rgb = new int[8 * 3];
		texture.getRGB(rgb, 0, 8, 0, 0, 8, 3);
		int dots = 0;
		for (int i = 0; i < rgb.length; i++) {
			if ((rgb[i] & 0xFFFFFF) != 0xFFFFFF) {
				assertTrue("a dot in row " + i / 8, i < 16);
				dots++;
			}
		}
		assertTrue(dots > 0);
	}
}
