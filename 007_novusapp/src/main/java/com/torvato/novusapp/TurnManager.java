package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;

/**
 * The battle's turn side as far as the menus and minigames use it: the HUD buttons and the
 * terrain ray test.
 */
public final class TurnManager {

    /**
     * The first solid cell the last checkCollision found.
     */
    public int tileX;
    public int tileY;

    /**
     * One-time set-up at start: no collision found yet.
     */
    public void start() {
        tileX = -1;
        tileY = -1;
    }

    /**
     * Touch handler 3 (the battle's HUD regions): the tap is taken.
     */
    public boolean isReady(int data) {
        return true;
    }

    /**
     * A HUD button: a 28 x 28 framed box with its top-left at x, y and the icon strip's frame in
     * it.
     */
    public void drawFrame(Graphics g, int x, int y, int frame, int a, int b) {
        g.setColor(0x404040);
        g.fillRect(x, y, 28, 28);
        g.setColor(0xC0C0C0);
        g.drawRect(x, y, 27, 27);
        GameCanvasView.spriteLoader.drawFrameAt(frame, x + 2, y + 2, GameCanvasView.iconStripImageId, a, 0);
    }

    /**
     * Walks the segment one cell at a time; on the first solid cell stores it in tileX, tileY and
     * returns true.
     */
    public boolean checkCollision(int x0, int y0, int x1, int y1) {
        int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
        for (int i = 0; i <= steps; i++) {
            int x = steps == 0 ? x0 : x0 + (x1 - x0) * i / steps;
            int y = steps == 0 ? y0 : y0 + (y1 - y0) * i / steps;
            if (BattleScene.getCellValue(x, y) == 0) {
                tileX = x;
                tileY = y;
                return true;
            }
        }
        return false;
    }
}
