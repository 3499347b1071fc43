package com.torvato.novusapp;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The destructible landscape: a 1024x512 bit mask of solid ground under a sky and a parallax
 * backdrop. It is built a slice at a time while the loading screen shows; the pad
 * at world x 192..399 stands on a plateau whose surface is y 182.
 */
final class Level {

	static final int WIDTH = 1024, HEIGHT = 512;
	private static final int STEP = 64, PAD_LEFT = 192, PAD_RIGHT = 400, PAD_GROUND = 182;

	/** Landscape style; it seeds the hills together with the level number. */
	int landscapeType;
	Image backdrop;
	Sprite backdropSprite;
	/** The grass edge drawn along the ground's surface. */
	Image capImage;
	int cameraOffsetX;
	int cameraOffsetY;
	/** Columns built so far; WIDTH when the level is ready. */
	int built;

	private final int[] mask = new int[WIDTH * HEIGHT >> 5];
	private final int[] top = new int[WIDTH];
	private int[] hills;
	private int number;
	private int flashX, flashY, flashTimer;
	private final int debrisParticle = Game.particles.define(3, 1, 0x8B5A2B, 0x5A3A1B, true);

	/** Clears the effects of the last game. */
	void reset() {
		flashTimer = 0;
	}

	void load(int level) {
		number = level;
		built = 0;
	}

	/** Empties the mask and draws the hills' heights, one every 128 columns. */
	void beginLoading() {
		for (int i = 0; i < mask.length; i++) {
			mask[i] = 0;
		}
		Random shape = new Random(number * 31 + landscapeType);
		hills = new int[WIDTH / 128 + 1];
		for (int i = 0; i < hills.length; i++) {
			hills[i] = 120 + shape.nextInt(300);
		}
	}

	/** Builds the next columns; true once all are built. */
	boolean loadStep() {
		for (int x = built; x < built + STEP && x < WIDTH; x++) {
			top[x] = surface(x);
			for (int y = top[x]; y < HEIGHT; y++) {
				mask[(y << 5) + (x >> 5)] |= 1 << (x & 31);
			}
		}
		built = Math.min(WIDTH, built + STEP);
		return built >= WIDTH;
	}

	/** Smooth hills between the heights, flat at the pad and blending into it over 64 columns. */
	private int surface(int x) {
		int i = x >> 7;
		int t = x & 127;
		int s = t * t * (384 - 2 * t) >> 14;
		int y = hills[i] + ((hills[i + 1] - hills[i]) * s >> 7);
		int d = x < PAD_LEFT ? PAD_LEFT - x : x >= PAD_RIGHT ? x - PAD_RIGHT + 1 : 0;
		return d >= 64 ? y : PAD_GROUND + (y - PAD_GROUND) * d / 64;
	}

	boolean isSolid(int x, int y) {
		return x >= 0 && x < WIDTH && y >= 0 && y < HEIGHT && (mask[(y << 5) + (x >> 5)] & (1 << (x & 31))) != 0;
	}

	/** Cuts a round crater, throws up earth and starts the flash. */
	void explode(int x, int y, int radius) {
		for (int cx = Math.max(0, x - radius); cx <= Math.min(WIDTH - 1, x + radius); cx++) {
			for (int cy = Math.max(0, y - radius); cy <= Math.min(HEIGHT - 1, y + radius); cy++) {
				if ((cx - x) * (cx - x) + (cy - y) * (cy - y) <= radius * radius) {
					mask[(cy << 5) + (cx >> 5)] &= ~(1 << (cx & 31));
				}
			}
			top[cx] = HEIGHT;
			for (int cy = 0; cy < HEIGHT; cy++) {
				if (isSolid(cx, cy)) {
					top[cx] = cy;
					break;
				}
			}
		}
		for (int i = 0; i < 12; i++) {
			Game.particles.spawn(debrisParticle, x, y, Game.random(8) - 4 << 16, -Game.random(6) - 2 << 16, 24, 0);
		}
		flashX = x;
		flashY = y;
		flashTimer = 12;
	}

	void updateEffects() {
		if (flashTimer > 0) {
			flashTimer--;
		}
	}

	/** Called each frame; nothing of the landscape moves by itself. */
	void updateScene() {
	}

	/** Nothing of the landscape moves with the wind; the game pushes the craft with it itself. */
	void setWind(int wind) {
	}

	void drawSky(Graphics g) {
		g.setColor(0x88C8F8);
		g.fillRect(0, 0, Globals.viewWidth, Globals.viewHeight);
	}

	/** The backdrop, repeated sideways, moves at half the camera's speed. */
	void drawBackdrop(Graphics g) {
		if (backdropSprite == null) {
			return;
		}
		int w = backdropSprite.getWidth();
		int y = 230 - (Game.renderer.cameraY >> 1) - backdropSprite.getHeight();
		for (int x = -(((Game.renderer.cameraX >> 1) % w + w) % w); x < Globals.viewWidth; x += w) {
			backdropSprite.setPosition(x, y);
			backdropSprite.paint(g);
		}
	}

	/** Each row's runs of ground, in bands of two browns four rows high. */
	void drawTerrain(Graphics g) {
		int cx = Game.renderer.cameraX, cy = Game.renderer.cameraY;
		for (int sy = 0; sy < Globals.viewHeight; sy++) {
			int wy = cy + sy;
			g.setColor(((wy >> 2) & 1) == 0 ? 0x8B5A2B : 0x7A4E25);
			int start = -1;
			for (int sx = 0; sx <= Globals.viewWidth; sx++) {
				boolean solid = sx < Globals.viewWidth && isSolid(cx + sx, wy);
				if (solid && start < 0) {
					start = sx;
				} else if (!solid && start >= 0) {
					g.fillRect(start, sy, sx - start, 1);
					start = -1;
				}
			}
		}
	}

	void updateCamera() {
		cameraOffsetX = Game.renderer.cameraX;
		cameraOffsetY = Game.renderer.cameraY;
	}

	/** The cap image along the top of each column of ground. */
	void drawForeground(Graphics g) {
		if (capImage == null) {
			return;
		}
		int capW = capImage.getWidth(), capH = capImage.getHeight();
		for (int sx = 0; sx < Globals.viewWidth; sx++) {
			int wx = cameraOffsetX + sx;
			if (wx >= 0 && wx < WIDTH && top[wx] < HEIGHT) {
				g.drawRegion(capImage, wx % capW, 0, 1, capH, Sprite.TRANS_NONE, sx, top[wx] - cameraOffsetY - (capH >> 1),
						Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/** The flash of the last crater. */
	void drawOverlay(Graphics g) {
		if (flashTimer > 0) {
			int r = 36 - flashTimer * 2;
			g.setColor(0xFFA000);
			g.fillArc(flashX - cameraOffsetX - r, flashY - cameraOffsetY - r, r * 2, r * 2, 0, 360);
		}
	}
}
