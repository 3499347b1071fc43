package com.torvato.novusapp;

/** The kick-power meter the HUD draws; the match grows and resets it. Both are 16.16 pixels. */
public final class PowerMeter {
	public static int barWidth;
	/** The part of the bar past the best power, drawn red. */
	public static int overshoot;
}
