package com.torvato.novusapp;

/**
 * The power meter of the in-match score strip (MenuScreen.drawScore). Both values are 16.16 fixed
 * point whose whole part is a width in pixels within the 50-pixel meter; the match sets them.
 */
public final class ScoreBoard {

	public static int meter;
	public static int meterLoss;
}
