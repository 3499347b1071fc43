package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;

/**
 * A screen the frame loop drives: one update() and one render() each frame.
 */
public abstract class Scene {
   public abstract void update();

   public abstract void render(Graphics m);
}
