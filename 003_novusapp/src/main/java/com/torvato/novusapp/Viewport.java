package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The world. Statics: the view (mode 0 draws, size), the landscape theme, the cosine table, the
 * 1024x512 terrain map of the lander and the trail and blast particles. The one instance is the
 * landscape: backdrop and ground of the arcade games, and the lander's generated terrain with its
 * craters, wind, water and overlay.
 */
public final class Viewport {

    /** Map cells: ground, and the air that the generation and craters carve out of it. */
    static final byte SOLID = 0, AIR = 1;

    static int mode = 0, width = 352, height = 416;
    /** Landscape theme 0..4, picking the ground tile of game A. */
    static int level;
    static int scrollMode;
    /** The base images of the landscape are loaded. */
    static boolean loaded;
    static int smokeParticle, trailParticle, blastParticle;
    /** One cosine period in 4096 steps, 65536 = 1.0. */
    static int[] coefficients = new int[4096];
    static byte[] map = new byte[1024 * 512];

    Image[] groundImages = new Image[14];
    Image capImage, backdrop;
    /** Number of cosine waves that shape the lander's hills. */
    int waves = 4;
    int offsetY;
    int wind, theme, genStep, frontPhase;
    // Craters waiting to be cut into the map, and the fireballs shown over them: x, y, r or time.
    int[][] craters = new int[8][3];
    int craterCount;
    int[][] blasts = new int[8][3];
    private final BandDecoder decoder = new BandDecoder();
    private static final int[][] THEMES = {{0x8B5A2B, 0x3CB043}, {0x7A6A5A, 0xB0B0B0}, {0x5A3A6A, 0xC080FF}};

    static void buildCoefficients() {
        for (int i = 0; i < 4096; i++) {
            coefficients[i] = (int) (Math.cos(i * Math.PI / 2048) * 65536);
        }
    }

    static void defineParticles(ParticleSystem p) {
        smokeParticle = p.defineSprite(1 | 2, 0, 4, 14, 200, 200, 200, 70, 70, 70, 20);
        trailParticle = p.defineSprite(1 | 2, 0, 4, 1, 255, 230, 120, 160, 40, 0, 8);
        blastParticle = p.defineSprite(1 | 2 | 4, 1, 5, 1, 255, 255, 80, 200, 0, 0, 16);
    }

    /** Terrain cell at x, y; outside the world is air. */
    static int getFlag(int x, int y) {
        if (x < 0 || x > 1023 || y < 0 || y > 511) return AIR;
        return map[(x << 9) + y];
    }

    /** Cuts column x from y0 to y1 into air. */
    static void setFlag(int x, int y0, int y1) {
        if (x < 0 || x > 1023) return;
        for (int y = Math.max(y0, 0); y <= y1 && y < 512; y++) {
            map[(x << 9) + y] = AIR;
        }
    }

    /** A small glowing trail particle at world x, y. */
    static void emitTrail(int x, int y) {
        Engine.particles.emit(trailParticle, x, y, 0, 0, 8, 0);
    }

    /** A burst of particles flying out about r pixels from world x, y. */
    static void emitBlast(int x, int y, int r) {
        for (int i = 0; i < 12; i++) {
            Engine.particles.emit(blastParticle, x, y, (Engine.random(r << 1) - r) << 12, (Engine.random(r << 1) - r - 16) << 12, 16, 0);
        }
    }

    /** Loads the base images: backdrop, the five ground tiles and the surface cap. */
    public final void generate() {
        try {
            if (backdrop == null) backdrop = Image.createImage("/landscape2_backdrop.png");
            if (capImage == null) capImage = Image.createImage("/worms_landscape2cap.png");
            for (int i = 0; i < 5; i++) {
                groundImages[i * 3 + 1] = Image.createImage("/landscape" + (i + 1) + "_tile.png");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        loaded = true;
    }

    /** Sky and backdrop over the whole screen, moved down by yOffset. */
    public final void draw(Graphics g, int yOffset) {
        g.setClip(0, 0, 352, 416);
        g.setColor(0x000020);
        g.fillRect(0, 0, 352, 416);
        if (backdrop != null) g.drawImage(backdrop, 0, yOffset, Graphics.TOP | Graphics.LEFT);
    }

    /** Clears wind, craters and fireballs for a new lander run. */
    public final void reset() {
        wind = 0;
        craterCount = 0;
        for (int i = 0; i < 8; i++) blasts[i][2] = 0;
    }

    /** Picks the colour theme of the lander's terrain. */
    public final void loadLevel(int style) {
        theme = style % THEMES.length;
    }

    /** Starts the terrain generation over. */
    public final void loadAssets() {
        genStep = 0;
    }

    /**
     * One step of the terrain generation: the hills, then the four bands of dents. True once the
     * terrain is complete.
     */
    public final boolean bool_allLoaded() {
        if (genStep == 0) {
            int[] freq = new int[waves], phase = new int[waves], amp = new int[waves];
            for (int k = 0; k < waves; k++) {
                freq[k] = (k + 1) << 2;
                phase[k] = Engine.random(4096);
                amp[k] = 80 / (k + 1);
            }
            for (int x = 0; x < 1024; x++) {
                int h = 340;
                for (int k = 0; k < waves; k++) {
                    h += (coefficients[(x * freq[k] + phase[k]) & 0xfff] * amp[k]) >> 16;
                }
                // The pad {450, 300, 128, 32} stands on level ground at its bottom, y 332.
                if (x > 420 && x < 610) h = 332;
                // The deepest dent the bands cut is 64 rows, so the floor of the map stays ground.
                h = Math.max(150, Math.min(440, h));
                for (int y = 0; y < 512; y++) {
                    map[(x << 9) + y] = y < h ? AIR : SOLID;
                }
            }
        } else if (genStep <= 4) {
            decoder.decodeSegment(genStep - 1);
        }
        if (genStep < 5) genStep++;
        return genStep >= 5;
    }

    /** Craters the terrain with a disc of radius r and shows a fireball there. */
    public final void explode(int x, int y, int r) {
        if (craterCount < 8) {
            craters[craterCount][0] = x;
            craters[craterCount][1] = y;
            craters[craterCount][2] = r;
            craterCount++;
        }
        for (int i = 0; i < 8; i++) {
            if (blasts[i][2] <= 0) {
                blasts[i][0] = x;
                blasts[i][1] = y;
                blasts[i][2] = 16;
                break;
            }
        }
        emitBlast(x, y, r);
    }

    /** Cuts the waiting craters into the map. */
    public final void updateTerrain() {
        for (int i = 0; i < craterCount; i++) {
            int cx = craters[i][0], cy = craters[i][1], r = craters[i][2];
            for (int dx = -r; dx <= r; dx++) {
                int dy = 0;
                while ((dy + 1) * (dy + 1) + dx * dx <= r * r) dy++;
                setFlag(cx + dx, cy - dy, cy + dy);
            }
        }
        craterCount = 0;
    }

    /** Lets the fireballs burn down. */
    public final void updateObjects() {
        for (int i = 0; i < 8; i++) {
            if (blasts[i][2] > 0) blasts[i][2]--;
        }
    }

    public final void setWind(int w) {
        wind = w;
    }

    public final void drawBackdrop(Graphics g) {
        draw(g, 0);
    }

    /** Distant hills, moving at half the camera's speed. */
    public final void drawFarLayer(Graphics g) {
        g.setColor(0x203050);
        int ox = Engine.renderer.originX >> 1, oy = Engine.renderer.originY >> 1;
        for (int sx = 0; sx < 352; sx += 4) {
            int top = 250 - oy + ((coefficients[((sx + ox) << 3) & 0xfff] * 40) >> 16);
            g.fillRect(sx, top, 4, 416);
        }
    }

    /** The terrain map in view: ground with a lighter surface edge. */
    public final void drawTerrain(Graphics g) {
        int ox = Engine.renderer.originX, oy = Engine.renderer.originY;
        int top = Math.max(0, oy), bottom = Math.min(511, oy + 415);
        for (int sx = 0; sx < 352; sx++) {
            int x = ox + sx;
            if (x < 0 || x > 1023) continue;
            int column = x << 9;
            int y = top;
            while (y <= bottom) {
                if (map[column + y] != SOLID) {
                    y++;
                    continue;
                }
                int start = y;
                while (y <= bottom && map[column + y] == SOLID) y++;
                g.setColor(THEMES[theme][0]);
                g.fillRect(sx, start - oy, 1, y - start);
                if (start == 0 || map[column + start - 1] != SOLID) {
                    g.setColor(THEMES[theme][1]);
                    g.fillRect(sx, start - oy, 1, Math.min(4, y - start));
                }
            }
        }
    }

    public final void updateFront() {
        frontPhase = (frontPhase + 64) & 0xfff;
    }

    /** Water along the bottom of the world, offsetY being the camera's top. */
    public final void drawFront(Graphics g) {
        int top = 500 - offsetY + ((coefficients[frontPhase] * 3) >> 16);
        if (top < 416) {
            g.setColor(0x2050C0);
            g.fillRect(0, top, 352, 416 - top);
        }
    }

    /** The fireballs over fresh craters and the wind arrow under the banner. */
    public final void drawOverlay(Graphics g) {
        g.setClip(0, 0, 352, 416);
        for (int i = 0; i < 8; i++) {
            if (blasts[i][2] > 0) {
                int r = blasts[i][2] * 2;
                g.setColor(0xFF8000);
                g.fillArc(blasts[i][0] - Engine.renderer.originX - r, blasts[i][1] - Engine.renderer.originY - r, r * 2, r * 2, 0, 360);
            }
        }
        if (wind != 0) {
            int end = 176 + (wind >> 1);
            g.setColor(0xFFFFFF);
            g.drawLine(176, 96, end, 96);
            g.drawLine(end, 96, end - (wind > 0 ? 4 : -4), 92);
            g.drawLine(end, 96, end - (wind > 0 ? 4 : -4), 100);
        }
    }
}
