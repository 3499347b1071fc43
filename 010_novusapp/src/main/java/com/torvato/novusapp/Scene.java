package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;

/**
 * A game the canvas runs: beginGame once, isLoadingDone every frame until true, then updateFrame
 * and render every frame.
 */
abstract class Scene {

    public abstract void beginGame(boolean demo);

    public abstract boolean isLoadingDone();

    public abstract void updateFrame();

    public abstract void render(Graphics g);
}
