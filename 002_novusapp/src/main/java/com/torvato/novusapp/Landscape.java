package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The 1024 x 512 destructible landscape: a solid/empty map built column by column, craters,
 * wind-driven clouds, the backdrop and cap images, the touch-button sprites, and the line test
 * and button frame that the games use through Game.terrain.
 */
final class Landscape {
    static final int WIDTH = 1024, HEIGHT = 512;
    static final int SKY = 0x5078B4, SOIL = 0x8B5A2B;

    byte[] solid = new byte[WIDTH * HEIGHT];
    int layerMode;
    Sprite backdropSprite;
    Image backdropImage;
    Image capImage;
    int cameraOffsetX, cameraOffsetY;
    Sprite arrowButton, thrustButton, buttonFrame;
    int hitX, hitY;
    int wind, drift;
    /** Next column to build; -1 until prepareLoading has cleared the map. */
    int buildColumn = WIDTH;
    double[] phases = new double[3];
    // per blast: x, y, radius, age (-1 = free)
    int[][] blasts = new int[8][4];
    int[] cloudX = {40, 230, 400, 610, 780, 950}, cloudY = {60, 110, 40, 90, 130, 70};

    Landscape() {
        arrowButton = sprite("/arrow_button.png");
        thrustButton = sprite("/thrust_button.png");
        buttonFrame = sprite("/button_frame.png");
        reset();
    }

    private static Sprite sprite(String path) {
        try {
            return new Sprite(Image.createImage(path));
        } catch (Exception e) {
            e.printStackTrace();
            return new Sprite(Image.createImage(1, 1));
        }
    }

    /** Clears blasts, wind and cloud drift. */
    final void reset() {
        for (int i = 0; i < blasts.length; i++)
            blasts[i][3] = -1;
        wind = 0;
        drift = 0;
    }

    final void startLoading(int type) {
        buildColumn = -1;
    }

    /** Empties the map and draws new hills. */
    final void prepareLoading() {
        for (int i = 0; i < solid.length; i++)
            solid[i] = 0;
        for (int i = 0; i < phases.length; i++)
            phases[i] = Game.random(628) / 100.0;
        buildColumn = 0;
    }

    /** Builds the next 64 columns; true once all 1024 stand. */
    final boolean loadNext() {
        if (buildColumn < 0)
            return false;
        for (int end = Math.min(buildColumn + 64, WIDTH); buildColumn < end; buildColumn++) {
            for (int y = surface(buildColumn); y < HEIGHT; y++)
                solid[y * WIDTH + buildColumn] = 1;
        }
        return buildColumn >= WIDTH;
    }

    /** Hills around y 330, flat at 332 under the landing pad (x 450 to 578) and 20 px beside it. */
    private int surface(int x) {
        double a = x * Math.PI / 512;
        int hill = 330 + (int) (70 * Math.sin(3 * a + phases[0]) + 30 * Math.sin(7 * a + phases[1]) + 12 * Math.sin(20 * a + phases[2]));
        int d = x < 430 ? 430 - x : x > 598 ? x - 598 : 0;
        if (d >= 40)
            return hill;
        return 332 + (hill - 332) * d / 40;
    }

    final boolean isSolid(int x, int y) {
        return x >= 0 && x < WIDTH && y >= 0 && y < HEIGHT && solid[y * WIDTH + x] != 0;
    }

    /** Walks the segment; at the first solid point it keeps that point in hitX, hitY. */
    final boolean intersects(int x0, int y0, int x1, int y1) {
        int n = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
        for (int i = 0; i <= n; i++) {
            int x = n == 0 ? x0 : x0 + (x1 - x0) * i / n;
            int y = n == 0 ? y0 : y0 + (y1 - y0) * i / n;
            if (isSolid(x, y)) {
                hitX = x;
                hitY = y;
                return true;
            }
        }
        return false;
    }

    /** Cuts a round crater, throws dirt and starts a blast ring. */
    final void explode(int x, int y, int radius) {
        for (int dy = -radius; dy <= radius; dy++) {
            for (int dx = -radius; dx <= radius; dx++) {
                if (dx * dx + dy * dy <= radius * radius && isSolid(x + dx, y + dy))
                    solid[(y + dy) * WIDTH + x + dx] = 0;
            }
        }
        for (int i = 0; i < 12; i++)
            Game.particles.spawn(Globals.dirtParticle, x, y, Game.random(16) - 8 << 14, -(Game.random(8) + 2) << 15, 30, 0);
        for (int i = 0; i < blasts.length; i++) {
            if (blasts[i][3] < 0) {
                blasts[i][0] = x;
                blasts[i][1] = y;
                blasts[i][2] = radius;
                blasts[i][3] = 0;
                break;
            }
        }
    }

    /** Ages the blast rings. */
    final void update() {
        for (int i = 0; i < blasts.length; i++) {
            if (blasts[i][3] >= 0 && ++blasts[i][3] > 8)
                blasts[i][3] = -1;
        }
    }

    /** The wind drives the clouds. */
    final void scroll() {
        drift += wind;
    }

    final void setWind(int w) {
        wind = w;
    }

    /** Sky and the backdrop, tiled sideways at half the camera's speed. */
    final void drawBackdrop(Graphics g) {
        g.setColor(SKY);
        g.fillRect(0, 0, Globals.viewWidth, Globals.viewHeight);
        if (backdropSprite == null)
            return;
        int w = backdropSprite.getWidth();
        int y = 360 - backdropSprite.getHeight() - (Game.renderer.cameraY >> 2);
        for (int x = -(Game.renderer.cameraX >> 1) % w - w; x < Globals.viewWidth; x += w) {
            backdropSprite.setPosition(x, y);
            backdropSprite.paint(g);
        }
    }

    /** The solid map as seen through the camera, one run of soil at a time. */
    final void drawTerrain(Graphics g) {
        int left = Game.renderer.cameraX, top = Game.renderer.cameraY;
        g.setColor(SOIL);
        for (int x = 0; x < Globals.viewWidth; x++) {
            int start = -1;
            for (int y = 0; y <= Globals.viewHeight; y++) {
                boolean soil = y < Globals.viewHeight && isSolid(left + x, top + y);
                if (soil && start < 0) {
                    start = y;
                } else if (!soil && start >= 0) {
                    g.fillRect(x, start, 1, y - start);
                    start = -1;
                }
            }
        }
    }

    /** Clouds, moved by the wind. */
    final void drawObjects(Graphics g) {
        g.setColor(0xFFFFFF);
        for (int i = 0; i < cloudX.length; i++) {
            int x = ((cloudX[i] + (drift >> 6)) % WIDTH + WIDTH) % WIDTH - Game.renderer.cameraX;
            g.fillArc(x - 30, cloudY[i] - Game.renderer.cameraY - 10, 60, 20, 0, 360);
        }
    }

    final void updateCamera() {
        cameraOffsetX = Game.renderer.cameraX;
        cameraOffsetY = Game.renderer.cameraY;
    }

    /** The cap image along the top of the ground, one every cap width. */
    final void drawForeground(Graphics g) {
        if (capImage == null)
            return;
        int w = capImage.getWidth(), h = capImage.getHeight();
        for (int x = 0; x < Globals.viewWidth; x += w) {
            int wx = cameraOffsetX + x;
            for (int y = 0; y < HEIGHT; y++) {
                if (isSolid(wx, y)) {
                    g.drawImage(capImage, x, y - cameraOffsetY - (h >> 1), Graphics.TOP | Graphics.LEFT);
                    break;
                }
            }
        }
    }

    /** Blast rings growing to their radius. */
    final void drawEffects(Graphics g) {
        g.setColor(0xFFFFA0);
        for (int i = 0; i < blasts.length; i++) {
            if (blasts[i][3] >= 0) {
                int r = blasts[i][2] * (blasts[i][3] + 1) / 9;
                g.drawArc(blasts[i][0] - cameraOffsetX - r, blasts[i][1] - cameraOffsetY - r, r << 1, r << 1, 0, 360);
            }
        }
    }

    /** The plain background of the invaders: night sky over a strip of ground. */
    final void paint(Graphics g, int layer) {
        g.setColor(0x101838);
        g.fillRect(0, 0, Globals.viewWidth, Globals.viewHeight);
        g.setColor(SOIL);
        g.fillRect(0, Globals.viewHeight - 6, Globals.viewWidth, 6);
    }

    /** The framed button background at x, y (top-left), in the frame and transform given. */
    final void drawIcon(Graphics g, int x, int y, int frame, int transform, int visible) {
        if (visible == 0)
            return;
        buttonFrame.setFrame(frame);
        buttonFrame.setTransform(transform);
        buttonFrame.setPosition(x, y);
        buttonFrame.paint(g);
    }
}
