package com.torvato.novusapp;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The Graphics of the off-screen screen image (bufferGraphics), and the sprite renderer of the
 * battle: frame strips, the camera over the 256×128 world and the screen shake. Sprites and
 * values are placed in world coordinates at a unit's foot point.
 */
public final class Canvas {

	public static Graphics bufferGraphics;
	/** Screen row of world row 0: the world view runs from row 16 to row 143. */
	static final int VIEW_Y = 16;

	/**
	 * Per sprite: [0] frame width, [1] frame height, [5] frame count, [6] above 0 when the strip
	 * holds the right-facing frames and then the left-facing ones.
	 */
	int[][] stats = new int[16][7];
	private final Image[] images = new Image[16];
	private int spriteCount;
	private final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/** Camera focus in world coordinates; never clamped, so it reaches any point exactly. */
	int focusX, focusY;
	/** World column at the screen's left edge: the focus, kept inside the world. */
	int viewX;
	int shakeX, shakeY;
	private int shake;

	/** Loads a strip of frames of equal width; returns its sprite id. */
	int addStrip(String name, int frames, int bothFacings) throws java.io.IOException {
		Image image = Image.createImage("/" + name);
		images[spriteCount] = image;
		stats[spriteCount][0] = image.getWidth() / frames;
		stats[spriteCount][1] = image.getHeight();
		stats[spriteCount][5] = frames;
		stats[spriteCount][6] = bothFacings;
		return spriteCount++;
	}

	int screenX(int x) {
		return x - viewX + shakeX;
	}

	int screenY(int y) {
		return y + VIEW_Y + shakeY;
	}

	/** Facing 0 is right, 1 is left: the frame is mirrored unless the strip holds both facings. */
	public void drawSprite(int sprite, int x, int y, int frame, int facing) {
		int[] s = stats[sprite];
		int transform = Sprite.TRANS_NONE;
		if (s[6] > 0) {
			if (facing == 1) {
				frame += s[5] >> 1;
			}
		} else if (facing == 1) {
			transform = Sprite.TRANS_MIRROR;
		}
		if (frame < 0 || frame >= s[5]) {
			frame = 0;
		}
		bufferGraphics.drawRegion(images[sprite], frame * s[0], 0, s[0], s[1], transform, screenX(x), screenY(y),
				Graphics.BOTTOM | Graphics.HCENTER);
	}

	/** A number centred at x with its bottom at y. */
	public void drawValue(int value, int x, int y, int color) {
		bufferGraphics.setFont(font);
		bufferGraphics.setColor(color);
		bufferGraphics.drawString(String.valueOf(value), screenX(x), screenY(y), Graphics.BOTTOM | Graphics.HCENTER);
	}

	public int getCursorX() {
		return focusX;
	}

	/** Shakes the screen with strength n. */
	public void spawnEffect(int n) {
		shake = n;
	}

	/** One camera step towards the point: a third of the way, at least one pixel, so it arrives. */
	void moveCamera(int x, int y) {
		focusX += step(x - focusX);
		focusY += step(y - focusY);
		viewX = Math.max(0, Math.min(256 - 128, focusX - 64));
		if (shake > 0) {
			shakeX = Game.random(shake / 2 + 1) - shake / 4;
			shakeY = Game.random(shake / 2 + 1) - shake / 4;
			shake--;
		} else {
			shakeX = 0;
			shakeY = 0;
		}
	}

	private static int step(int d) {
		if (d == 0) {
			return 0;
		}
		int s = d / 3;
		return s != 0 ? s : (d > 0 ? 1 : -1);
	}
}
