package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The 1024x512 destructible landscape: an island of earth with a flat stretch under the landing
 * pad, built a few columns a frame, cut by blasts, with the debris they throw. Drawn in layers:
 * sky, backdrop and terrain behind the craft, the cap on the surface and the debris in front.
 */
final class Landscape {

    static final int WIDTH = 1024;
    static final int HEIGHT = 512;
    /** Columns built per loadStep. */
    private static final int COLUMNS_PER_STEP = 64;
    private static final int DEBRIS = 48;

    int drawMode;
    Sprite backdropSprite;
    Image backdropImage;
    Image capImage;
    int scrollX;
    int scrollY;

    private final byte[] solid = new byte[WIDTH * HEIGHT];
    /** Top solid row of each column; HEIGHT where the column is empty. */
    private final int[] surface = new int[WIDTH];
    private final int[] heights = new int[WIDTH];
    private int level;
    /** Next column to build; past WIDTH once the landscape stands. */
    private int buildColumn = WIDTH;
    private int wind;
    private int[] pixels = new int[0];

    private final boolean[] debrisAlive = new boolean[DEBRIS];
    private final int[] debrisX = new int[DEBRIS];
    private final int[] debrisY = new int[DEBRIS];
    private final int[] debrisVX = new int[DEBRIS];
    private final int[] debrisVY = new int[DEBRIS];

    /** Clears the debris and the wind of the last game. */
    final void reset() {
        for (int i = 0; i < DEBRIS; i++) debrisAlive[i] = false;
        wind = 0;
    }

    /** Chooses the level to build; the build itself starts with startLoading. */
    final void prepare(int levelNumber) {
        level = levelNumber;
        buildColumn = WIDTH;
    }

    /**
     * Clears the map and lays out the heights: a rolling island from x 48 to 975 over water, flat
     * at row 332 under the pad (x 418..609).
     */
    final void startLoading() {
        for (int i = 0; i < solid.length; i++) solid[i] = 0;
        int h = 400 - (level << 4);
        int slope = 0;
        for (int x = 0; x < WIDTH; x++) {
            slope += Game.random(3) - 1;
            if (slope > 2) slope = 2;
            if (slope < -2) slope = -2;
            h += slope;
            if (h < 220) { h = 220; slope = 1; }
            if (h > 470) { h = 470; slope = -1; }
            heights[x] = x < 48 || x > 975 ? HEIGHT : x >= 418 && x < 610 ? 332 : h;
        }
        buildColumn = 0;
    }

    /** Fills the next columns; true once every column is built. */
    final boolean loadStep() {
        if (buildColumn >= WIDTH) return true;
        int end = buildColumn + COLUMNS_PER_STEP;
        for (; buildColumn < end; buildColumn++) {
            for (int y = heights[buildColumn]; y < HEIGHT; y++) solid[y * WIDTH + buildColumn] = 1;
            surface[buildColumn] = heights[buildColumn];
        }
        return buildColumn >= WIDTH;
    }

    final boolean isSolid(int x, int y) {
        return x >= 0 && x < WIDTH && y >= 0 && y < HEIGHT && solid[y * WIDTH + x] != 0;
    }

    /** Cuts a round crater and throws debris out of it. */
    final void blast(int x, int y, int radius) {
        for (int dy = -radius; dy <= radius; dy++) {
            int row = y + dy;
            if (row < 0 || row >= HEIGHT) continue;
            int half = (int) Math.sqrt(radius * radius - dy * dy);
            for (int col = Math.max(0, x - half); col <= x + half && col < WIDTH; col++) solid[row * WIDTH + col] = 0;
        }
        for (int col = Math.max(0, x - radius); col <= x + radius && col < WIDTH; col++) {
            int row = 0;
            while (row < HEIGHT && solid[row * WIDTH + col] == 0) row++;
            surface[col] = row;
        }
        for (int n = 0, i = 0; i < DEBRIS && n < 12; i++) {
            if (!debrisAlive[i]) {
                debrisAlive[i] = true;
                debrisX[i] = x + Game.random(radius) - (radius >> 1) << 16;
                debrisY[i] = y << 16;
                debrisVX[i] = Game.random(8 << 16) - (4 << 16);
                debrisVY[i] = -Game.random(6 << 16) - (1 << 16);
                n++;
            }
        }
    }

    /** Moves the debris: gravity, and the wind pushing it sideways. */
    final void updateDebris() {
        for (int i = 0; i < DEBRIS; i++) {
            if (debrisAlive[i]) {
                debrisVY[i] += 16384;
                debrisVX[i] += wind << 7;
                debrisX[i] += debrisVX[i];
                debrisY[i] += debrisVY[i];
            }
        }
    }

    /** Debris that has come down on the ground or left the map is gone. */
    final void settle() {
        for (int i = 0; i < DEBRIS; i++) {
            if (debrisAlive[i] && debrisVY[i] > 0) {
                int x = debrisX[i] >> 16;
                int y = debrisY[i] >> 16;
                if (x < 0 || x >= WIDTH || y >= HEIGHT || isSolid(x, y)) debrisAlive[i] = false;
            }
        }
    }

    /** The wind of the round, -100..100. */
    final void setWind(int value) {
        wind = value;
    }

    /** Sky from deep blue at the top of the map to pale blue at its bottom, in 8-row bands. */
    final void drawSky(Graphics g) {
        for (int row = 0; row < Globals.viewHeight; row += 8) {
            int t = Math.max(0, Math.min(HEIGHT - 1, Game.view.camY + row)) >> 5;
            g.setColor(0x30 + (0x70 * t >> 4), 0x60 + (0x68 * t >> 4), 0xC0 + (0x30 * t >> 4));
            g.fillRect(0, Globals.viewTop + row, Globals.viewWidth, 8);
        }
    }

    /** The backdrop image side by side, moving at half the camera's speed. */
    final void drawBackdrop(Graphics g) {
        if (backdropSprite == null) return;
        int w = backdropImage.getWidth();
        int y = Globals.viewTop + 250 - (Game.view.camY >> 1) - backdropImage.getHeight();
        for (int x = -((Game.view.camX >> 1) % w + w) % w; x < Globals.viewWidth; x += w) {
            backdropSprite.setPosition(x, y);
            backdropSprite.paint(g);
        }
    }

    final void drawTerrain(Graphics g) {
        int w = Globals.viewWidth;
        int h = Globals.viewHeight;
        if (pixels.length != w * h) pixels = new int[w * h];
        int left = Game.view.camX;
        int top = Game.view.camY;
        for (int row = 0; row < h; row++) {
            int y = top + row;
            for (int col = 0; col < w; col++) {
                int x = left + col;
                pixels[row * w + col] = !isSolid(x, y) ? 0 : ((x >> 2) + (y >> 2) & 1) == 0 ? 0xFF8B5A2B : 0xFF7A4E24;
            }
        }
        g.drawImage(Image.createRGBImage(pixels, w, h, true), 0, Globals.viewTop, Graphics.TOP | Graphics.LEFT);
    }

    /** Takes the horizontal scroll of the front layers from the camera. */
    final void updateScroll() {
        scrollX = Game.view.camX;
    }

    /** The cap image along the surface of each column, centred on its top row. */
    final void drawCap(Graphics g) {
        if (capImage == null) return;
        int w = capImage.getWidth();
        int h = capImage.getHeight();
        for (int col = 0; col < Globals.viewWidth; col++) {
            int x = scrollX + col;
            if (x < 0 || x >= WIDTH || surface[x] >= HEIGHT) continue;
            int y = Globals.viewTop + surface[x] - scrollY - (h >> 1);
            if (y > -h && y < Globals.viewTop + Globals.viewHeight) g.drawRegion(capImage, x % w, 0, 1, h, 0, col, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** The flying debris. */
    final void drawOverlay(Graphics g) {
        g.setColor(0x5A3A1A);
        for (int i = 0; i < DEBRIS; i++) {
            if (debrisAlive[i]) g.fillRect((debrisX[i] >> 16) - scrollX - 1, Globals.viewTop + (debrisY[i] >> 16) - scrollY - 1, 3, 3);
        }
    }
}
