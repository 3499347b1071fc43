package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;

/**
 * Fixed-size particle pool. Each particle is a row of ints with positions in 16.16 fixed point;
 * its type (an id from defineSprite, 128 or more) selects the size and colour ramps.
 */
final class ParticleSystem {
    int capacity = 512;
    int[][] particles = new int[capacity][8];
    boolean[] alive = new boolean[capacity];
    int[][] types = new int[256][16];
    int typeCount = 127;
    int index;

    final void clear() {
        for (index = 0; index < capacity; index++)
            alive[index] = false;
    }

    /**
     * Flags: 1 moves x, 2 moves y, 4 adds half a pixel per frame of gravity. Shape: 0 disc,
     * 1 square. Size and colour go from the first values to the second over the lifetime.
     */
    final int defineSprite(int flags, int shape, int size1, int size2, int r1, int g1, int b1, int r2, int g2, int b2, int lifetime) {
        int[] t = types[++typeCount];
        t[0] = flags;
        t[1] = shape;
        t[2] = size1 << 16;
        t[3] = (size2 - size1 << 16) / (lifetime + 1);
        t[4] = r1 << 16;
        t[5] = g1 << 16;
        t[6] = b1 << 16;
        t[7] = (r2 - r1 << 16) / (lifetime + 1);
        t[8] = (g2 - g1 << 16) / (lifetime + 1);
        t[9] = (b2 - b1 << 16) / (lifetime + 1);
        return typeCount;
    }

    /** x, y in pixels, vx, vy in 16.16 per frame. A full pool drops the particle. */
    final void spawn(int type, int x, int y, int vx, int vy, int lifetime, int layer) {
        for (index = 0; index < capacity; index++) {
            if (!alive[index]) {
                int[] p = particles[index];
                alive[index] = true;
                p[0] = x << 16;
                p[1] = y << 16;
                p[2] = vx;
                p[3] = vy;
                p[4] = type;
                p[5] = lifetime;
                p[6] = 0;
                p[7] = layer;
                return;
            }
        }
    }

    /** Moves and ages the first max slots; a particle past its lifetime dies. */
    final void update(int max) {
        for (index = 0; index < max && index < capacity; index++) {
            if (alive[index]) {
                int[] p = particles[index];
                int flags = types[p[4] & 255][0];
                if (++p[6] > p[5])
                    alive[index] = false;
                if ((flags & 1) != 0)
                    p[0] += p[2];
                if ((flags & 2) != 0)
                    p[1] += p[3];
                if ((flags & 4) != 0)
                    p[3] += 32768;
            }
        }
    }

    /** Draws the live particles of the layer among the first max slots, through r's camera. */
    final void draw(Graphics g, Renderer r, int max, int layer) {
        if (Globals.viewX != 0)
            return;
        g.setClip(0, 0, Globals.viewWidth, Globals.viewHeight);
        for (index = 0; index < max && index < capacity; index++) {
            int[] p = particles[index];
            if (!alive[index] || p[7] != layer || p[4] < 128)
                continue;
            int[] t = types[p[4] & 255];
            int age = p[6];
            int size = t[2] + t[3] * age >> 16;
            g.setColor((t[4] + t[7] * age >> 16) << 16 | (t[5] + t[8] * age >> 16) << 8 | (t[6] + t[9] * age >> 16));
            int x = (p[0] >> 16) - r.cameraX - (size >> 1);
            int y = (p[1] >> 16) - r.cameraY - (size >> 1);
            if (t[1] == 0)
                g.fillArc(x, y, size, size, 0, 360);
            else
                g.fillRect(x, y, size, size);
        }
    }
}
