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
     * First musicMode, which is also the battle's orientation: 0 is the only drawn one.
     */
    public static int defaultMusicMode = 0;
}
