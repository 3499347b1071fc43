package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The match's art by id, each image cut into equal frames side by side: 4 is the post pad, 5 the
 * corner flag.
 */
public final class SpriteSheet {

	private final Image[] images = new Image[8];
	private final int[] frameWidths = new int[8];

	/** Loads /sheet<id>.png cut into frames of the width given; a missing image stays undrawn. */
	public final void load(int id, int frameWidth) {
		try {
			images[id] = Image.createImage("/sheet" + id + ".png");
			frameWidths[id] = frameWidth;
		} catch (Exception e) {
		}
	}

	/**
	 * Draws frame of image id at x, y, with the sprite transform and Graphics anchor given (0 is
	 * TOP | LEFT), where the pitch draws.
	 */
	public final void draw(int id, int frame, int transform, int x, int y, int anchor) {
		Image image = images[id];
		if (image != null) {
			Game.roadRenderer.graphics.drawRegion(image, frame * frameWidths[id], 0, frameWidths[id], image.getHeight(), transform, x, y,
					anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
		}
	}
}
