package com.torvato.novusapp;

/**
 * Battle settings chosen in the menus.
 */
public final class GameLogic {

    /**
     * Battle type: 2 quick battle, 1, 7, 6 and 5 the four modes of menu 4.
     */
    public static int mode;

    /**
     * The battle's first orientation: 0 is the only drawn one.
     */
    public static int defaultOrientation = 0;
}
