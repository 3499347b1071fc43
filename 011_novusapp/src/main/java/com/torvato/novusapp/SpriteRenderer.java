package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * The camera and the drawing of sprites and numbers, on the Graphics the frame loop hands over.
 */
public final class SpriteRenderer {
   Graphics g;
   /** World position of the view's top-left corner. */
   int camX;
   int camY;

   /** Shows the world point at the centre of the view that GameConfig describes. */
   public final void setCamera(int x, int y) {
      camX = x - GameConfig.originX - (GameConfig.viewWidth >> 1);
      camY = y - (GameConfig.viewHeight >> 1);
   }

   /** Draws a frame of the sprite with its reference pixel at screen x, y. */
   public final void draw(Graphics m, Sprite sheet, int x, int y, int frame, int transform) {
      sheet.setFrame(frame);
      sheet.setTransform(transform);
      sheet.setRefPixelPosition(x, y);
      sheet.paint(m);
   }

   /** Draws a frame of the sprite with its reference pixel at world x, y. */
   public final void drawFrame(Sprite sheet, int x, int y, int frame, int transform) {
      draw(g, sheet, x - camX, y - camY, frame, transform);
   }

   /** Draws the number centred on x, its top at y. */
   public final void drawNumber(int value, int x, int y, int fontId) {
      g.setFont(Engine.fonts.faces[fontId]);
      g.setColor(Fonts.COLOUR);
      g.drawString(Integer.toString(value), x, y, Graphics.TOP | Graphics.HCENTER);
   }
}
