package com.torvato.novusapp;

import javax.microedition.lcdui.game.Sprite;

/**
 * Both sides' fifteen players on the pitch, and the sprites the pitch draws with.
 */
public final class Players {
	/** Pitch positions by side and shirt (0..14). */
	final int[][] x = new int[2][15], y = new int[2][15];
	/** The sprites by id; an id without one draws nothing. */
	final Sprite[] sprites = new Sprite[8];

	public int getX(int side, int i) {
		return x[side][i];
	}

	public int getY(int side, int i) {
		return y[side][i];
	}

	/** Sprite id's frame with the transform given, its top left at x, y, on the pitch's Graphics. */
	public void drawSprite(int id, int frame, int transform, int x, int y, int unused) {
		Sprite sprite = sprites[id];
		if (sprite == null) {
			return;
		}
		sprite.setFrame(frame);
		sprite.setTransform(transform);
		sprite.setPosition(x, y);
		sprite.paint(Game.roadRenderer.graphics);
	}
}
