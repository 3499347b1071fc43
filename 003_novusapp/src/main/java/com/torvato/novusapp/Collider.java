package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The icon strip (frame 0 the pause button, frame 2 the ammo icon) and the lander's terrain hit
 * test along a segment.
 */
public final class Collider {

    private Sprite icons;
    /** Where the last hitTest met solid ground. */
    int hitX, hitY;

    public Collider() {
        try {
            icons = new Sprite(Image.createImage("/icons_XY28.png"), 28, 28);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Frame of the icon strip with its top-left at x, y; the last argument is not used. */
    public final void draw(Graphics g, int x, int y, int frame, int transform, int unused) {
        if (icons == null) return;
        g.setClip(0, 0, 352, 416);
        icons.setFrame(frame);
        icons.setTransform(transform);
        icons.setPosition(x, y);
        icons.paint(g);
    }

    /** True when the segment from (x0, y0) to (x1, y1) touches solid ground; hitX, hitY then hold the first such point. */
    public final boolean hitTest(int x0, int y0, int x1, int y1) {
        int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
        for (int i = 0; i <= steps; i++) {
            int x = steps == 0 ? x0 : x0 + (x1 - x0) * i / steps;
            int y = steps == 0 ? y0 : y0 + (y1 - y0) * i / steps;
            if (Viewport.getFlag(x, y) == Viewport.SOLID) {
                hitX = x;
                hitY = y;
                return true;
            }
        }
        return false;
    }
}
