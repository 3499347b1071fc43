package com.torvato.novusapp;

import static org.junit.Assert.assertArrayEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** The run-length picture decoder that the scroller draws with (the loop meanwhile shows the flag). */
public class RleTest {

	private static final int G = 0x00FF00, H = 0x7F7F7F, W = 0xFFFFFF, ROW = 0xEEE444DD;

	/** Row 0: one bit run over 8 columns; row 1: an unknown word, then a transparent run over columns 2..4. */
	private static final int[] PICTURE = {0, 0, 0, 8, 2, 0x53 << 24 | 8, 0x1C, ROW, 0x12000000, 0xAB << 24 | 2 << 10 | 3,
			ROW};

	@BeforeClass
	public static void phone() throws Exception {
		Start.to(0);
	}

	@Test
	public void bitRunsTransparentRunsAndSoftenedEdges() {
		assertArrayEquals(new int[] {0, 0, H, W, W, H, 0, 0, G, G, 0, 0, G, G, G, H, 0, 0, G, G, G, G, G, G, G, G, G, G,
				G, G}, draw(PICTURE, 0, 0, 10, 3, W, 0));
	}

	@Test
	public void aPictureHalfOffTheScreenShowsItsVisiblePart() {
		assertArrayEquals(new int[] {G, G, H, 0, 0, G}, draw(PICTURE, -3, -1, 6, 1, W, 0));
	}

	@Test
	public void bothColoursStepFromTheirStartToTheirEndColourRowByRow() {
		int run = 0x53 << 24 | 3;
		int[] picture = {0, 0, 0, 3, 4, run, 6, ROW, run, 6, ROW, run, 6, ROW, run, 6, ROW};
		int[] rows = draw(picture, 0, 0, 3, 4, 0x400000, 0x000020);
		for (int row = 0; row < 4; row++) {
			assertArrayEquals("row " + row, new int[] {0x08 * row, 0x10 * row << 16}, new int[] {rows[row * 3],
					rows[row * 3 + 2]});
		}
	}

	/** Draws the picture on a green image with the top colour from black to topEnd, the bottom one to bottomEnd. */
	private static int[] draw(int[] picture, int x, int y, int w, int h, int topEnd, int bottomEnd) {
		Image image = Image.createImage(w, h);
		Graphics g = image.getGraphics();
		g.setColor(G);
		g.fillRect(0, 0, w, h);
		SceneEffects.drawRleRows(g, picture, x, y, topEnd == W ? W : 0, topEnd, 0, bottomEnd);
		int[] rgb = new int[w * h];
		image.getRGB(rgb, 0, w, 0, 0, w, h);
		for (int i = 0; i < rgb.length; i++) {
			rgb[i] &= 0xFFFFFF;
		}
		return rgb;
	}
}
