package com.torvato.novusapp;

/**
 * The match clock as the HUD bar shows it, in 16.16 fixed-point pixels of the 50 px bar: elapsed
 * is the filled part, delta its last stretch, drawn red.
 */
public final class TimeTracker {
    public static final int FULL = 50 << 16;
    public static int elapsed;
    public static int delta;
}
