package com.torvato.novusapp;

/**
 * The match's kick power as the HUD draws it, 16.16 fixed point: level >> 16 is the bar's width in
 * pixels, and excess the part past the best power, drawn red.
 */
public final class PowerMeter {
	public static int level;
	public static int excess;
}
