package com.torvato.novusapp;

/**
 * World choices shared by the menus and the battle.
 */
public final class WorldData {

    /**
     * Planet (landscape) 0..4: the wheel of the custom game or the planet of the map level.
     */
    public static int wheelIndex;

    /**
     * Stored in the save record after its 21-byte header.
     */
    public static int[] slots = new int[0];

    public static boolean flagSet;
}
