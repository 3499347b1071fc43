package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws sprites and numbers. camX/camY is the world position of the view's top-left corner;
 * sprites are placed by their bottom-centre pixel.
 */
final class View {

    /** The Graphics of the paint in progress, for the calls that take none. */
    Graphics graphics;
    int camX;
    int camY;
    private final Sprite[] sprites = new Sprite[8];
    private int spriteCount;

    /** Returns the sprite's id, or -1 when the image does not load. */
    final int loadSprite(String path, int frameWidth, int frameHeight) {
        try {
            sprites[spriteCount] = new Sprite(Image.createImage("/" + path), frameWidth, frameHeight);
            return spriteCount++;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** Puts world (x, y) at the centre of the view. */
    final void setCamera(int x, int y) {
        camX = x - (Globals.viewWidth >> 1);
        camY = y - (Globals.viewHeight >> 1);
    }

    /** A frame at screen (x, y); flip above 0 mirrors it in place. */
    final void drawSprite(Graphics g, int sprite, int x, int y, int frame, int flip) {
        if (sprite < 0) return;
        Sprite s = sprites[sprite];
        s.setFrame(frame < s.getRawFrameCount() ? frame : 0);
        s.setTransform(Sprite.TRANS_NONE);
        s.defineReferencePixel(s.getWidth() >> 1, s.getHeight());
        s.setTransform(flip > 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
        s.setRefPixelPosition(x, y);
        s.paint(g);
    }

    /** A frame at world (x, y). */
    final void addTile(int sprite, int x, int y, int frame, int flip) {
        drawSprite(graphics, sprite, x - camX, Globals.viewTop + y - camY, frame, flip);
    }

    /** The number centred on screen x, its top at y. */
    final void drawNumber(int value, int x, int y, int font) {
        Game.text.drawText(graphics, String.valueOf(value), x, y, Graphics.TOP | Graphics.HCENTER, font);
    }
}
