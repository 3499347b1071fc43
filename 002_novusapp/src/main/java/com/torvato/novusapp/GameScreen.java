package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;

/**
 * A mini-game screen as Game runs it: started from the menu, polled until loaded, then updated
 * and painted once a frame. layoutLayers sets its touch zones each time it is entered.
 */
abstract class GameScreen {

    abstract void startLevel(boolean limited);

    /** Screens with nothing to build are loaded at once. */
    boolean loadStep() {
        return true;
    }

    abstract void update();

    abstract void paint(Graphics g);

    abstract void layoutLayers();
}
