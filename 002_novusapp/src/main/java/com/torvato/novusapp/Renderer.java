package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Sprite sheets by id and the camera. A sheet is cut into frames of one size, row by row; a
 * frame out of range draws frame 0. Frames are anchored at their bottom centre.
 */
final class Renderer {
    Image[] images = new Image[32];
    int[] frameWidth = new int[32];
    int[] frameHeight = new int[32];
    int count;
    /** World position of the screen's top-left corner. */
    int cameraX, cameraY;

    final int loadSprite(String path, int width, int height) {
        try {
            images[count] = Image.createImage(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        frameWidth[count] = width;
        frameHeight[count] = height;
        return count++;
    }

    /** Puts world x, y at the centre of the view. */
    final void setCamera(int x, int y) {
        cameraX = x - (Globals.viewWidth >> 1);
        cameraY = y - (Globals.viewHeight >> 1);
    }

    /** Screen coordinates; flip 1 mirrors the frame. */
    final void drawFrame(Graphics g, int sprite, int x, int y, int frame, int flip) {
        Image image = images[sprite];
        if (image == null)
            return;
        int w = frameWidth[sprite], h = frameHeight[sprite];
        int columns = image.getWidth() / w;
        if (frame < 0 || frame >= columns * (image.getHeight() / h))
            frame = 0;
        g.drawRegion(image, frame % columns * w, frame / columns * h, w, h, flip == 1 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
                x, y, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /** World coordinates, drawn into the frame being painted. */
    final void queueFrame(int sprite, int x, int y, int frame, int flip) {
        drawFrame(Screen.graphics, sprite, x - cameraX, y - cameraY, frame, flip);
    }

    /** A number centred on x, top at y, in the frame being painted. */
    final void drawNumber(int value, int x, int y, int font) {
        Game.textRenderer.drawString(Screen.graphics, String.valueOf(value), x, y, Graphics.TOP | Graphics.HCENTER, font);
    }
}
