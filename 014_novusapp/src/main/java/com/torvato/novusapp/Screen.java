package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;

/**
 * A game the canvas runs: initLevel starts it, isLoaded is polled until true, then tick and paint
 * run once a frame.
 */
public abstract class Screen {

	public abstract void initLevel(boolean hardMode);

	public abstract boolean isLoaded();

	public abstract void tick();

	public abstract void paint(Graphics g);
}
