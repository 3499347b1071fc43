package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;

/**
 * Collision with the landscape, and the panel behind the pause hint.
 */
final class World {

    /** The first solid point the last traceGround met. */
    int hitX;
    int hitY;

    /** Walks the segment pixel by pixel from (x0, y0); true at its first solid point. */
    final boolean traceGround(int x0, int y0, int x1, int y1) {
        int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
        for (int i = 0; i <= steps; i++) {
            int x = steps == 0 ? x0 : x0 + (x1 - x0) * i / steps;
            int y = steps == 0 ? y0 : y0 + (y1 - y0) * i / steps;
            if (Game.landscape.isSolid(x, y)) {
                hitX = x;
                hitY = y;
                return true;
            }
        }
        return false;
    }

    /**
     * The 28x28 panel with its top-left at (x, y), in the frame given, mirrored when flip is above
     * 0, with a white outline of the given width.
     */
    final void drawPanel(Graphics g, int x, int y, int frame, int flip, int outline) {
        Game.view.drawSprite(g, Game.panelSprite, x + 14, y + 28, frame, flip);
        g.setColor(0xFFFFFF);
        for (int i = 1; i <= outline; i++) g.drawRect(x - i, y - i, 27 + (i << 1), 27 + (i << 1));
    }
}
