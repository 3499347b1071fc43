package com.torvato.novusapp;

/**
 * The teams of the next match and the championship's progress, shared by the menus and the
 * championship.
 */
public final class GameSettings {
    /** Team indices 0 to 5: the flag frame, and the name through MenuScreen.characterFrames. */
    public static int homeTeam = 0;
    public static int awayTeam = 1;
    /** The championship's current round (0 to 4), or -1 when none runs. */
    public static int competitionState = -1;
    /** Set once the loaded match has been handed over; each new match clears it. */
    public static boolean matchStarted;
    /** Team panels draw only the home team. */
    public static boolean singleTeam;
}
