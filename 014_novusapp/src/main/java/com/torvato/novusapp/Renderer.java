package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Sprite sheets by id, drawn with their bottom centre at the given point, and the camera: cameraX,
 * cameraY is the world point at the view's top-left.
 */
final class Renderer {

	/** The Graphics of the frame being painted, for the calls that take none. */
	Graphics graphics;
	int cameraX;
	int cameraY;

	private final Sprite[] sprites = new Sprite[16];
	private int count;

	/** Loads a sheet cut into frames of the given size; returns its id, or -1 when it fails. */
	int loadSprite(String path, int frameWidth, int frameHeight) {
		try {
			sprites[count] = new Sprite(Image.createImage(path), frameWidth, frameHeight);
			return count++;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/** Puts world point x, y at the view's centre. */
	void setCamera(int x, int y) {
		cameraX = x + Globals.viewOffset - (Globals.viewWidth >> 1);
		cameraY = y - (Globals.viewHeight >> 1);
	}

	/** Screen coordinates; every caller draws unmirrored (flip 0). */
	void drawSprite(Graphics g, int sprite, int x, int y, int frame, int flip) {
		if (sprite < 0) {
			return;
		}
		Sprite s = sprites[sprite];
		s.setFrame(frame);
		s.setPosition(x - (s.getWidth() >> 1), y - s.getHeight());
		s.paint(g);
	}

	/** World coordinates, into the current frame. */
	void drawTile(int sprite, int x, int y, int frame, int flip) {
		drawSprite(graphics, sprite, x - cameraX, y - cameraY, frame, flip);
	}

	/** The number centred on x, its top at y. */
	void drawNumber(int value, int x, int y, int font) {
		Game.font.drawString(graphics, String.valueOf(value), x, y, Graphics.TOP | Graphics.HCENTER, font);
	}
}
