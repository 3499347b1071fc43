package com.torvato.novusapp;

/**
 * Sine and cosine for angles of 4096 units a turn, as 16.16 fixed point (65536 is 1.0).
 */
public final class TrigTable {

	/** A quarter wave: sin of 0..1024 units. */
	private static final int[] QUARTER = new int[1025];

	static {
		for (int i = 0; i <= 1024; i++) {
			QUARTER[i] = (int) (Math.sin(i * Math.PI / 2048) * 65536 + 0.5);
		}
	}

	public static int sin(int angle) {
		angle &= 4095;
		if (angle < 1024) {
			return QUARTER[angle];
		} else if (angle < 2048) {
			return QUARTER[2048 - angle];
		} else if (angle < 3072) {
			return -QUARTER[angle - 2048];
		}
		return -QUARTER[4096 - angle];
	}

	public static int cos(int angle) {
		return sin(angle + 1024);
	}
}
