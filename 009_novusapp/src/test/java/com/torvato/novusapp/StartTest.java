/*
 * Starts the app on a 176x220 screen and checks its first frames. It covers the perspective
 * tables, the halfway line, the ball with its shadow and aim line, how the arrow keys move the
 * camera and the ball with it, and the colours of the 32x32 ground texture.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

public class StartTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start(176, 220);
		// graphics is set by the first paint, so a frame has been drawn before the stripes are
		// counted.
		Phone.waitFor("the first frame", () -> Game.horizonRenderer.graphics != null);
		// Each of the two stripe greens must cover more than 5000 of the screen's 38720 pixels.
		Phone.waitFor("the grass stripes", () -> Phone.count(0, 0, 176, 220, 0x008833) > 5000
				&& Phone.count(0, 0, 176, 220, 0x007722) > 5000);
	}

	@Test
	public void theCentreSpotWithTheBallShowsAndTheArrowKeysMoveTheCamera() throws Exception {
		HorizonRenderer pitch = Game.horizonRenderer;
		assertEquals("enablePerspective keeps the perspective mode", 1, pitch.perspectiveMode);
		assertTrue("the tables widen the rows towards the near side",
				pitch.depthTable[pitch.getHorizonY()] > 0 && pitch.depthTable[pitch.getFarY()] > pitch.depthTable[pitch.getHorizonY()]);
		// A 3-pixel strip at x 87..89 straddles the screen's centre column, 88.
		Phone.waitFor("the halfway line down the middle", () -> Phone.count(87, 0, 3, 220, Pitch.LINE) > 100);
		// Height 40 matches the ball's height in Game.paint, so ballY is the ball's screen row.
		int ballY = Pitch.y(pitch.getMidY(), 40);
		Phone.waitFor("the ball is a disc its size across", () -> Phone.count(80, ballY - 8, 16, 16, Pitch.WHITE) > 40);
		Phone.waitFor("the shadow under it", () -> Phone.count(76, ballY, 24, 20, Pitch.SHADOW) > 10);
		Phone.waitFor("and nothing of it at the corner", () -> Phone.count(0, 0, 60, 40, Pitch.SHADOW) == 0);
		Phone.waitFor("the aim line to the right-hand goal", () -> Phone.count(100, ballY - 10, 76, 20, Pitch.YELLOW) > 30);

		Phone.press(Phone.RIGHT);
		Phone.waitFor("the camera moves right", () -> Game.cameraX > 0);
		Phone.waitFor("the ball left of the middle", () -> Phone.count(0, ballY - 8, 80, 16, Pitch.WHITE) > 40);
		int cameraY = Game.cameraY;
		Phone.press(Phone.DOWN);
		Phone.waitFor("the camera moves down", () -> Game.cameraY > cameraY);
		Phone.waitFor("the ball higher up", () -> Phone.count(0, 0, 88, ballY - 8, Pitch.WHITE) > 40);
	}

	@Test
	public void theGroundTextureIsFourBandsOfSpeckledGreen() {
		Image texture = Game.groundTexture;
		int[] rgb = new int[32 * 32];
		texture.getRGB(rgb, 0, 32, 0, 0, 32, 32);
		int speckled = 0;
		for (int i = 0; i < rgb.length; i++) {
			// Row i / 32 falls in band row / 8, so the bands alternate every 8 rows, starting
			// light. Red and blue are fixed per band and only green may differ, which is what
			// counts the dots.
			boolean light = (i / 32 / 8) % 2 == 0;
			assertEquals("red of row " + i / 32, light ? 87 : 54, rgb[i] >> 16 & 0xFF);
			assertEquals("blue of row " + i / 32, light ? 28 : 15, rgb[i] & 0xFF);
			if ((rgb[i] >> 8 & 0xFF) != (light ? 118 : 85)) {
				speckled++;
			}
		}
		assertTrue("tinted dots", speckled > 100);
	}
}
