package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;

/**
 * A fixed pool of particles. Positions and velocities are 16.16 fixed point; a particle's type
 * gives its size and colour at birth and at the end of its life, and whether it falls.
 */
final class Particles {

	private static final int CAPACITY = 512;

	private final int[] x = new int[CAPACITY], y = new int[CAPACITY], vx = new int[CAPACITY],
			vy = new int[CAPACITY], age = new int[CAPACITY], life = new int[CAPACITY], type = new int[CAPACITY];
	private final boolean[] alive = new boolean[CAPACITY];

	/** Per type: start size, end size, start colour, end colour, 1 when gravity pulls it. */
	private final int[][] types = new int[8][];
	private int typeCount;

	/** Returns the new type's id. */
	int define(int size0, int size1, int colour0, int colour1, boolean falls) {
		types[typeCount] = new int[] {size0, size1, colour0, colour1, falls ? 1 : 0};
		return typeCount++;
	}

	void clear() {
		for (int i = 0; i < CAPACITY; i++) {
			alive[i] = false;
		}
	}

	/** x, y in pixels, vx, vy in 16.16 per tick; dropped when the pool is full. */
	void spawn(int type, int x, int y, int vx, int vy, int life, int layer) {
		for (int i = 0; i < CAPACITY; i++) {
			if (!alive[i]) {
				alive[i] = true;
				this.x[i] = x << 16;
				this.y[i] = y << 16;
				this.vx[i] = vx;
				this.vy[i] = vy;
				this.age[i] = 0;
				this.life[i] = life;
				this.type[i] = type;
				return;
			}
		}
	}

	/** Moves the first max slots one tick on. */
	void update(int max) {
		for (int i = 0; i < max; i++) {
			if (alive[i]) {
				x[i] += vx[i];
				y[i] += vy[i];
				if (types[type[i]][4] != 0) {
					vy[i] += 1 << 15;
				}
				if (++age[i] > life[i]) {
					alive[i] = false;
				}
			}
		}
	}

	/** Draws the first max slots as filled circles at the renderer's camera; every particle is on layer 0. */
	void draw(Graphics g, Renderer r, int max, int layer) {
		for (int i = 0; i < max; i++) {
			if (alive[i]) {
				int[] t = types[type[i]];
				int size = t[0] + (t[1] - t[0]) * age[i] / (life[i] + 1);
				g.setColor(blend(t[2], t[3], age[i], life[i] + 1));
				g.fillArc((x[i] >> 16) - r.cameraX - (size >> 1), (y[i] >> 16) - r.cameraY - (size >> 1), size, size, 0, 360);
			}
		}
	}

	private static int blend(int c0, int c1, int n, int of) {
		int c = 0;
		for (int shift = 0; shift < 24; shift += 8) {
			int a = (c0 >> shift) & 0xFF;
			int b = (c1 >> shift) & 0xFF;
			c |= (a + (b - a) * n / of) << shift;
		}
		return c;
	}
}
