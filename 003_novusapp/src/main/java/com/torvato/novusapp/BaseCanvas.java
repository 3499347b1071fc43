package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;

/**
 * One game screen. The menu starts it, the canvas calls update and then paint once a frame while
 * it is current, and it becomes current once isReady reports that its loading is done.
 */
public abstract class BaseCanvas {

    public abstract void start(boolean flag);

    public abstract void update();

    public abstract void paint(Graphics g);

    public boolean isReady() {
        return true;
    }
}
