package com.torvato.novusapp;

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

	/** The players' sprites come with the match; until then the pitch draws none. */
	public void drawSprite(int id, int frame, int transform, int x, int y, int unused) {
	}
}
