package com.torvato.novusapp;

/**
 * Who plays each side of the match, its score and its period.
 */
public final class Session {
    /** True where a human plays the side (slot 0 the home team, slot 1 the away team). */
    public boolean[] human = new boolean[2];
    /** The scores of the home and the away team. */
    public int[] playerValues = new int[2];
    /** The period of the match. */
    public int laps;

    public void setHuman(int slot, boolean isHuman) {
        human[slot] = isHuman;
    }

    /**
     * Makes the scores set from the cheat menu the result: the clock runs out, so the match ends
     * with them.
     */
    public void applyPlayerValues() {
        TimeTracker.elapsed = TimeTracker.FULL;
        TimeTracker.delta = 0;
    }

    /**
     * Clears the scores and the clock, back to the first period; every caller passes false (keep
     * no clock).
     */
    public void updateSettings(boolean keepClock) {
        playerValues[0] = 0;
        playerValues[1] = 0;
        laps = 1;
        TimeTracker.elapsed = 0;
        TimeTracker.delta = 0;
    }
}
