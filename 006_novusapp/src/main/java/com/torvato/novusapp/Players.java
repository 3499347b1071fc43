package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Both sides' fifteen players on the pitch.
 */
public final class Players {
	/** Pitch positions by side and shirt (0..14). */
	final int[][] x = new int[2][15], y = new int[2][15];

	public int getX(int side, int i) {
		return x[side][i];
	}

	public int getY(int side, int i) {
		return y[side][i];
	}

	private final Image[] images = new Image[6];
	private final int[] frameWidths = { 16, 8, 16, 8, 12, 4 };

	/** Loads /sheet0.png to /sheet5.png: player (standing, down), ball, steered-player mark, ball shadow, post pad, corner flag. */
	public Players() {
		for (int id = 0; id < images.length; id++) {
			try {
				images[id] = Image.createImage("/sheet" + id + ".png");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Draws the frame of sheet id with its top centre at x, y on the pitch's Graphics, with the
	 * sprite transform given; the last value is the Graphics anchor, 0 for that top centre.
	 */
	public void drawSprite(int id, int frame, int transform, int x, int y, int anchor) {
		Image image = images[id];
		if (image != null) {
			Game.roadRenderer.graphics.drawRegion(image, frame * frameWidths[id], 0, frameWidths[id], image.getHeight(), transform, x, y,
					anchor == 0 ? Graphics.TOP | Graphics.HCENTER : anchor);
		}
	}
}
