package com.torvato.novusapp;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The canvas and its loop, and the hub the game reaches everything through: the landscape, the
 * collision map, the renderer, the particles, the text, the menu, the sprites, the keys and the
 * random numbers.
 */
public final class Game extends GameCanvas implements Runnable {

	static final int KEY_PAUSE = 1, KEY_SELECT = 2, KEY_UP = 4, KEY_DOWN = 8;

	static Level level;
	static Collision world;
	static Renderer renderer;
	static Particles particles;
	static TextRenderer font;
	static Menu menu;
	static Screen screen;

	static int craftSprite;
	static int groundTiles;
	static int[] flySprites;
	static int[] tumbleSprites;
	static int[] landSprites;
	static int iconSprite;
	static int softKeySprite;
	/** Font id of the game's texts and numbers. */
	static int hudFont = 0;

	static boolean leftHeld, rightHeld, upHeld, fireHeld;
	/** Set when the application is hidden or paused; the pause menu clears it. */
	static boolean interrupted;

	static boolean running;
	/** True from a game's start until isLoaded reports the level built. */
	static boolean loading;

	private static final Random rnd = new Random();
	private static int keysPressed;
	private static int frameKeys;

	Game() {
		super(false);
		renderer = new Renderer();
		particles = new Particles();
		font = new TextRenderer();
		level = new Level();
		world = new Collision();
		menu = new Menu();
		craftSprite = renderer.loadSprite("/craft.png", 24, 12);
		groundTiles = renderer.loadSprite("/pad_tiles.png", 32, 32);
		flySprites = new int[] {renderer.loadSprite("/pilot_fly.png", 10, 12)};
		tumbleSprites = new int[] {renderer.loadSprite("/pilot_tumble.png", 10, 12)};
		landSprites = new int[] {renderer.loadSprite("/pilot_land.png", 10, 12)};
		iconSprite = renderer.loadSprite("/icon_frame.png", 20, 20);
		softKeySprite = renderer.loadSprite("/softkeys.png", 16, 16);
		Globals.smokeParticle = particles.define(2, 7, 0xE0E0E0, 0x707070, false);
		font.load("/strings.txt");
		screen = new WormsGameScreen();
		newGame(false);
	}

	void start() {
		running = true;
		new Thread(this).start();
	}

	/** Value in 0..n-1, and 0 when n is 0. */
	static int random(int n) {
		return n > 0 ? rnd.nextInt(n) : 0;
	}

	/** True once for each press of the key (one of the KEY_ bits) in the last frame. */
	static boolean pressed(int key) {
		boolean was = (frameKeys & key) != 0;
		frameKeys &= ~key;
		return was;
	}

	static boolean pausePressed() {
		return pressed(KEY_PAUSE);
	}

	static boolean selectPressed() {
		return pressed(KEY_SELECT);
	}

	static void newGame(boolean hardMode) {
		interrupted = false;
		loading = true;
		screen.initLevel(hardMode);
	}

	public void run() {
		Graphics g = getGraphics();
		while (running) {
			long start = System.currentTimeMillis();
			synchronized (this) {
				frameKeys = keysPressed;
				keysPressed = 0;
			}
			if (menu.open != 0) {
				menu.update();
			} else if (loading) {
				loading = !screen.isLoaded();
			} else {
				screen.tick();
			}
			Text.graphics = g;
			renderer.graphics = g;
			g.setClip(0, 0, getWidth(), getHeight());
			if (menu.open != 0) {
				menu.paint(g);
			} else if (loading) {
				menu.drawLoading(g);
			} else {
				screen.paint(g);
			}
			flushGraphics();
			try {
				Thread.sleep(Math.max(5, 50 - (System.currentTimeMillis() - start)));
			} catch (InterruptedException e) {
			}
		}
	}

	protected void keyPressed(int keyCode) {
		setKey(keyCode, true);
		synchronized (this) {
			if (keyCode == -7) {
				keysPressed |= KEY_PAUSE | KEY_SELECT;
			} else if (keyCode == -5 || keyCode == KEY_NUM5) {
				keysPressed |= KEY_SELECT;
			} else if (keyCode == -1 || keyCode == KEY_NUM2) {
				keysPressed |= KEY_UP;
			} else if (keyCode == -2 || keyCode == KEY_NUM8) {
				keysPressed |= KEY_DOWN;
			}
		}
	}

	protected void keyReleased(int keyCode) {
		setKey(keyCode, false);
	}

	private void setKey(int keyCode, boolean down) {
		if (keyCode == -3 || keyCode == KEY_NUM4) {
			leftHeld = down;
		} else if (keyCode == -4 || keyCode == KEY_NUM6) {
			rightHeld = down;
		} else if (keyCode == -1 || keyCode == KEY_NUM2) {
			upHeld = down;
		} else if (keyCode == -5 || keyCode == KEY_NUM5) {
			fireHeld = down;
		}
	}

	protected void hideNotify() {
		interrupted = true;
	}
}
