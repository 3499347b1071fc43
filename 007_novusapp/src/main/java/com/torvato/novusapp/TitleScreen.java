package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;

/**
 * Fixed-size particle pool shared by the minigames, the lander and the menu backdrop. Each
 * particle is a row of ints with positions in 16.16 fixed point; its type selects a row of the
 * types table that holds the shape and the size and colour ramps.
 */
public final class TitleScreen {
    int capacity = 512;
    int[][] particles = new int[capacity][8];
    boolean[] alive = new boolean[capacity];
    int[][] types = new int[256][16];
    int typeCount = 127;
    int index;
    int size;
    int color;

    public final void reset() {
        for (index = 0; index < capacity; index++) {
            alive[index] = false;
        }
    }

    /**
     * Defines a particle type and returns its id (128 and up, -1 once the table is full). Flags: 1
     * moves x, 2 moves y, 4 adds gravity. Shape: 0 filled circle, 1 filled square, 2 trail line.
     */
    public final int defineSprite(int flags, int shape, int size1, int size2, int color1, int color2, int lifetime) {
        if (typeCount >= 255) {
            return -1;
        }
        typeCount++;
        types[typeCount][0] = flags;
        types[typeCount][1] = shape;
        types[typeCount][2] = size1 << 16;
        types[typeCount][3] = ((size2 - size1) << 16) / (lifetime + 1);
        for (int c = 0; c < 3; c++) {
            int from = (color1 >> (16 - 8 * c)) & 0xFF;
            int to = (color2 >> (16 - 8 * c)) & 0xFF;
            types[typeCount][4 + c] = from << 16;
            types[typeCount][7 + c] = ((to - from) << 16) / (lifetime + 1);
        }
        return typeCount;
    }

    /**
     * Adds a particle at the first free slot; none is added when the pool is full. Velocities are
     * 16.16 steps per frame.
     */
    public final void spawn(int type, int x, int y, int vx, int vy, int life, int layer) {
        for (index = 0; index < capacity; index++) {
            if (!alive[index]) {
                alive[index] = true;
                particles[index][0] = x << 16;
                particles[index][1] = y << 16;
                particles[index][2] = type;
                particles[index][3] = life;
                particles[index][4] = 0;
                particles[index][5] = vx;
                particles[index][6] = vy;
                particles[index][7] = layer;
                return;
            }
        }
    }

    /**
     * Only the first max slots are processed.
     */
    public final void update(int max) {
        for (index = 0; index < max && index < capacity; index++) {
            if (alive[index]) {
                int[] p = particles[index];
                p[4]++;
                if (p[4] > p[3]) {
                    alive[index] = false;
                }
                if ((types[p[2]][0] & 1) > 0) {
                    p[0] += p[5];
                }
                if ((types[p[2]][0] & 2) > 0) {
                    p[1] += p[6];
                }
                if ((types[p[2]][0] & 4) > 0) {
                    p[6] += 32768;
                }
            }
        }
    }

    /**
     * Draws the layer's particles relative to the renderer's view; nothing unless the battle's
     * orientation is 0.
     */
    public final void draw(Graphics g, SpriteRenderer r, int max, int layer) {
        if (BattleScene.orientation != 0) {
            return;
        }
        int ox = r == null ? 0 : r.viewX;
        int oy = r == null ? 0 : r.getViewY();
        g.setClip(0, 0, 180, 320);
        for (index = 0; index < max && index < capacity; index++) {
            int[] p = particles[index];
            if (alive[index] && p[7] == layer && p[2] >= 128) {
                int[] t = types[p[2]];
                size = (t[2] + t[3] * p[4]) >> 16;
                color = ((t[4] + t[7] * p[4]) >> 16 << 16) + ((t[5] + t[8] * p[4]) >> 16 << 8) + ((t[6] + t[9] * p[4]) >> 16);
                g.setColor(color);
                int x = (p[0] >> 16) - ox;
                int y = (p[1] >> 16) - oy;
                switch (t[1]) {
                case 0:
                    g.fillArc(x - (size >> 1), y - (size >> 1), size, size, 0, 360);
                    break;
                case 1:
                    g.fillRect(x - (size >> 1), y - (size >> 1), size, size);
                    break;
                default:
                    g.drawLine(x, y, x - (p[5] >> 16), y - (p[6] >> 16));
                    break;
                }
            }
        }
    }

    /**
     * The menu backdrop's step.
     */
    public final void tick() {
        update(capacity);
    }

    /**
     * The menu backdrop: the pool drawn in screen coordinates.
     */
    public final void paint(Graphics g) {
        draw(g, null, capacity, 0);
    }
}
