package com.torvato.novusapp;

/** The ball's place on the pitch in world units. */
public final class Ball {
	public int x;
	public int y;

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
