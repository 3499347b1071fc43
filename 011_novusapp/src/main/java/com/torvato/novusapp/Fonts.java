package com.torvato.novusapp;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text of the label table, on the Graphics the frame loop hands to the sprite renderer.
 */
public final class Fonts {
   static final int COLOUR = 0xFFFFFF;

   /** Font 0 for the HUD and the menu rows, font 1 for titles. */
   final Font[] faces = {
         Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL),
         Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE)
   };

   public final void drawImage(String[] table, int index, int x, int y, int anchor, int fontId) {
      Graphics g = Engine.sprites.g;
      g.setFont(faces[fontId]);
      g.setColor(COLOUR);
      g.drawString(table[index], x, y, anchor);
   }

   public final int widthOf(int index) {
      return faces[Engine.fontId].stringWidth(Resources.levelImages[index]);
   }
}
