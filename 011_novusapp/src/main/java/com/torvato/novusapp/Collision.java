package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;

/**
 * Traces against the landscape's solid pixels, and draws the panel of the pause icon.
 */
public final class Collision {
   private static final int PANEL = 20;

   /** The first solid pixel that hit() found. */
   int hitX;
   int hitY;

   /** True when a pixel of the world segment x0, y0 to x1, y1 is solid, walking from x0, y0. */
   public final boolean hit(int x0, int y0, int x1, int y1) {
      int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
      for (int i = 0; i <= steps; i++) {
         int x = steps == 0 ? x0 : x0 + (x1 - x0) * i / steps;
         int y = steps == 0 ? y0 : y0 + (y1 - y0) * i / steps;
         if (Engine.landscape.solid(x, y)) {
            hitX = x;
            hitY = y;
            return true;
         }
      }
      return false;
   }

   /** A light 20-pixel panel at x, y, moved by dx, dy, with a grey border of the given width. */
   public final void draw(Graphics m, int x, int y, int dx, int dy, int border) {
      m.setColor(0x808080);
      m.fillRect(x + dx, y + dy, PANEL, PANEL);
      m.setColor(0xF0F0F0);
      m.fillRect(x + dx + border, y + dy + border, PANEL - (border << 1), PANEL - (border << 1));
   }
}
