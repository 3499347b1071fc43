package com.torvato.novusapp;

/**
 * The ball's pitch position.
 */
public final class Ball {
	int x, y;

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
