package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;

/**
 * A pool of particles with positions and velocities in 16.16 fixed point. A type gives the start
 * and end size and colour, blended over the particle's life; type 0 is the thrust smoke.
 */
final class Particles {

    private static final int CAPACITY = 512;
    /** Per type: start size, end size, start colour, end colour. */
    private static final int[][] TYPES = {{2, 7, 0xE0E0E0, 0x808080}};

    private final boolean[] alive = new boolean[CAPACITY];
    private final int[] type = new int[CAPACITY];
    private final int[] x = new int[CAPACITY];
    private final int[] y = new int[CAPACITY];
    private final int[] vx = new int[CAPACITY];
    private final int[] vy = new int[CAPACITY];
    private final int[] age = new int[CAPACITY];
    private final int[] life = new int[CAPACITY];
    private final int[] layer = new int[CAPACITY];

    final void clear() {
        for (int i = 0; i < CAPACITY; i++) alive[i] = false;
    }

    /** x, y in pixels; vx, vy in 16.16 per frame. Dropped when the pool is full. */
    final void spawn(int kind, int px, int py, int velX, int velY, int lifetime, int onLayer) {
        for (int i = 0; i < CAPACITY; i++) {
            if (!alive[i]) {
                alive[i] = true;
                type[i] = kind;
                x[i] = px << 16;
                y[i] = py << 16;
                vx[i] = velX;
                vy[i] = velY;
                age[i] = 0;
                life[i] = lifetime > 0 ? lifetime : 1;
                layer[i] = onLayer;
                return;
            }
        }
    }

    /** Moves the first max particles and ends those past their lifetime. */
    final void update(int max) {
        for (int i = 0; i < max && i < CAPACITY; i++) {
            if (alive[i]) {
                x[i] += vx[i];
                y[i] += vy[i];
                if (++age[i] > life[i]) alive[i] = false;
            }
        }
    }

    final void draw(Graphics g, View view, int max, int onLayer) {
        for (int i = 0; i < max && i < CAPACITY; i++) {
            if (alive[i] && layer[i] == onLayer) {
                int[] t = TYPES[type[i]];
                int size = t[0] + (t[1] - t[0]) * age[i] / life[i];
                g.setColor(blend(t[2], t[3], age[i], life[i]));
                g.fillArc((x[i] >> 16) - view.camX - (size >> 1), Globals.viewTop + (y[i] >> 16) - view.camY - (size >> 1), size, size, 0, 360);
            }
        }
    }

    private static int blend(int from, int to, int step, int steps) {
        int colour = 0;
        for (int shift = 0; shift < 24; shift += 8) {
            int a = from >> shift & 255;
            int b = to >> shift & 255;
            colour |= a + (b - a) * step / steps << shift;
        }
        return colour;
    }
}
