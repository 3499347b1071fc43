package com.torvato.novusapp;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

/**
 * The game canvas and the static hub the other classes reach as Game.x: the loop (about 50 ms a
 * tick, painting into an off-screen 128×160 image), the keys, the states, the assets, the demo
 * limit, the error screen and the menu tune. Names kept from the callers that read otherwise:
 * linkActive is the loop's running flag, gameLinkEnabled the demo gate (JAD Demo-Enabled),
 * clickPending the started demo, stopMusic() stops the tune.
 */
public final class Game extends javax.microedition.lcdui.Canvas implements Runnable {

	static final int GS_FIRST = 0;
	static final int GS_MENU = 1;
	static final int GS_GAME = 2;
	static final int GS_ASSETS = 3;
	static final int GS_ERROR = 4;
	/** The demo runs this long after it is started; then only the demo-over screen is left. */
	static final long DEMO_TIME = 240000L;

	public static int state = GS_FIRST;
	public static boolean linkActive = true;
	public static boolean linkOpening;
	public static boolean gameLinkEnabled;
	public static boolean clickPending;
	public static long lastClickTime;
	public static String gameLinkUrl;
	public static boolean screenChangePending;
	public static boolean redrawRequested;
	public static boolean paused;
	public static boolean softKeysSwapped;

	public static boolean upPressed, downPressed, selectPressed;
	static boolean upHeld, downHeld, leftHeld, rightHeld, fireHeld, jumpLeftHeld, jumpRightHeld;

	public static MainMenu mainMenu = new MainMenu();
	public static UnitGrid grid = new UnitGrid();
	public static UnitGrid effects = grid;
	public static NearestPointFinder targetFinder = new NearestPointFinder();
	public static TerrainRenderer terrain = new TerrainRenderer();
	public static GameSettings saveData = new GameSettings();
	public static GameSettings tileLoader = saveData;
	public static GameSettings turnController = saveData;
	public static Canvas unitSprites = new Canvas();
	public static Player projectiles = new Player();
	public static GlyphTable glyphs = new GlyphTable();

	public static Image logoImage;
	public static int normalTone = 0xFFFF00, dimTone = 0x00B000, selectedTone = 0xFF0000;
	public static int sideColor0 = 0xFF6060, sideColor1 = 0x60A0FF, sideColor2 = 0xFFFFFF, sideColor3 = 0x60FF60;
	public static int deadFrame, shadowSprite, aimSprite, cursorSprite, statusSprite, statusBarSprite;
	public static int[] idleFrames = new int[4], walkFrames = new int[4], fallFrames = new int[4],
			chargeFrames = new int[4], hitFrames = new int[4];

	static int errorCode;
	static Exception lastError;

	private static final int K_UP = 1, K_DOWN = 2, K_LEFT = 4, K_RIGHT = 8, K_FIRE = 16, K_JUMP_LEFT = 32,
			K_JUMP_RIGHT = 64, K_LEFT_SOFT = 128, K_RIGHT_SOFT = 256;
	/** Presses since the last tick, and the keys held now; both written by the event thread. */
	private static int pendingKeys, heldKeys;
	private static boolean leftSoft, rightSoft;

	private static final Random rnd = new Random();
	private static javax.microedition.media.Player music;
	private static boolean musicFailed;

	private final Image buffer = Image.createImage(128, 160);
	private Thread thread;

	Game() {
		Canvas.bufferGraphics = buffer.getGraphics();
	}

	void start() {
		thread = new Thread(this);
		thread.start();
	}

	public void run() {
		while (linkActive) {
			long begin = System.currentTimeMillis();
			try {
				tick(Canvas.bufferGraphics);
			} catch (Exception e) {
				e.printStackTrace();
				reportError(-1, e);
			}
			repaint();
			serviceRepaints();
			long spent = System.currentTimeMillis() - begin;
			try {
				Thread.sleep(spent < 40 ? 50 - spent : 10);
			} catch (InterruptedException e) {
			}
		}
		stopMusic();
		if (NovusMidlet.midlet != null) {
			NovusMidlet.midlet.destroyApp(true);
		}
	}

	private void tick(Graphics g) {
		latchKeys();
		g.setClip(0, 0, 128, 160);
		if (gameLinkEnabled && clickPending && System.currentTimeMillis() - lastClickTime > DEMO_TIME) {
			// The demo is over: nothing but the demo-over screen runs, in the menus and in play.
			mainMenu.handleLink(false);
			mainMenu.paintOverlay(g, false);
		} else {
			switch (state) {
				case GS_FIRST:
					if (mainMenu.update()) {
						state = GS_ASSETS;
					} else {
						mainMenu.paintOptions(g);
					}
					break;
				case GS_ASSETS:
					loadAssets();
					if (state == GS_ASSETS) {
						mainMenu.openMainMenu(false);
					}
					break;
				case GS_MENU:
					mainMenu.tick();
					mainMenu.paintMenu(g);
					break;
				case GS_GAME:
					saveData.tick();
					if (state == GS_GAME) {
						saveData.paint(g);
					}
					break;
				case GS_ERROR:
					g.setColor(0xFF0000);
					g.fillRect(0, 0, 128, 160);
					g.setColor(0);
					g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
					g.drawString("Error " + errorCode, 2, 2, Graphics.TOP | Graphics.LEFT);
					g.drawString("" + lastError, 2, 18, Graphics.TOP | Graphics.LEFT);
					mainMenu.paintSoftKeys(g, -1, 0);
					// Only OK leaves it, by ending the game.
					if (isOkPressed()) {
						linkActive = false;
					}
					break;
			}
		}
		upPressed = false;
		downPressed = false;
		selectPressed = false;
		leftSoft = false;
		rightSoft = false;
	}

	private void loadAssets() {
		glyphs.load(MainMenu.languageIndex);
		try {
			logoImage = Image.createImage("/logo.png");
			idleFrames[0] = unitSprites.addStrip("team1_X8Y16.png", 4, 0);
			idleFrames[1] = unitSprites.addStrip("team2_X8Y16.png", 4, 0);
			int dying = unitSprites.addStrip("dying_X8Y16.png", 3, 0);
			for (int side = 0; side < 4; side++) {
				idleFrames[side] = idleFrames[side & 1];
				walkFrames[side] = idleFrames[side];
				fallFrames[side] = idleFrames[side];
				hitFrames[side] = idleFrames[side];
				chargeFrames[side] = dying;
			}
			deadFrame = unitSprites.addStrip("tombstone_X8Y10.png", 1, 0);
			shadowSprite = unitSprites.addStrip("shadow_X8Y4.png", 1, 0);
			aimSprite = unitSprites.addStrip("crosshair_X7Y7.png", 1, 0);
			cursorSprite = unitSprites.addStrip("arrow_X7Y7.png", 1, 0);
			statusSprite = unitSprites.addStrip("label_X12Y8.png", 4, 0);
			statusBarSprite = unitSprites.addStrip("bar_X12Y3.png", 1, 0);
			projectiles.sprite = unitSprites.addStrip("shell_X4Y4.png", 1, 0);
		} catch (Exception e) {
			reportError(-2, e);
		}
		TerrainRenderer.initSineTable();
		SplashScreen.init();
		mainMenu.readGameLinkUrl();
		gameLinkEnabled = "true".equals(NovusMidlet.midlet.getAppProperty("Demo-Enabled"));
	}

	public static void reportError(int code, Exception e) {
		errorCode = code;
		lastError = e;
		state = GS_ERROR;
	}

	/** Returns 0..n-1, and 0 when n is 1 or less. */
	public static int random(int n) {
		if (n <= 1) {
			return 0;
		}
		return (rnd.nextInt() & 0x7FFFFFFF) % n;
	}

	/** (Re)starts the menu tune when music is on. A host that cannot play it leaves the game silent. */
	public static void refreshAudio() {
		if (!MainMenu.musicOn || musicFailed) {
			return;
		}
		try {
			if (music == null) {
				music = Manager.createPlayer(Game.class.getResourceAsStream("/theme.mid"), "audio/midi");
				music.setLoopCount(-1);
			}
			music.start();
		} catch (Throwable e) {
			musicFailed = true;
			e.printStackTrace();
		}
	}

	/** Stops the tune. */
	public static void stopMusic() {
		try {
			if (music != null) {
				music.stop();
			}
		} catch (Throwable e) {
		}
	}

	public void paint(Graphics g) {
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	protected void hideNotify() {
		screenChangePending = true;
		synchronized (Game.class) {
			heldKeys = 0;
		}
		stopMusic();
	}

	protected void showNotify() {
		redrawRequested = true;
	}

	private int keyBit(int keyCode) {
		switch (keyCode) {
			case -6:
				return K_LEFT_SOFT;
			case -7:
				return K_RIGHT_SOFT;
			case 50:
				return K_UP;
			case 56:
				return K_DOWN;
			case 52:
				return K_LEFT;
			case 54:
				return K_RIGHT;
			case 53:
				return K_FIRE;
			case 55:
				return K_JUMP_LEFT;
			case 57:
				return K_JUMP_RIGHT;
		}
		try {
			switch (getGameAction(keyCode)) {
				case UP:
					return K_UP;
				case DOWN:
					return K_DOWN;
				case LEFT:
					return K_LEFT;
				case RIGHT:
					return K_RIGHT;
				case FIRE:
					return K_FIRE;
			}
		} catch (Exception e) {
		}
		return 0;
	}

	protected void keyPressed(int keyCode) {
		int bit = keyBit(keyCode);
		synchronized (Game.class) {
			pendingKeys |= bit;
			heldKeys |= bit;
		}
	}

	protected void keyReleased(int keyCode) {
		int bit = keyBit(keyCode);
		synchronized (Game.class) {
			heldKeys &= ~bit;
		}
	}

	/** Turns the presses since the last tick into this tick's one-shot flags. */
	private static synchronized void latchKeys() {
		upPressed = (pendingKeys & K_UP) != 0;
		downPressed = (pendingKeys & K_DOWN) != 0;
		selectPressed = (pendingKeys & K_FIRE) != 0;
		leftSoft = (pendingKeys & K_LEFT_SOFT) != 0;
		rightSoft = (pendingKeys & K_RIGHT_SOFT) != 0;
		int held = heldKeys | pendingKeys;
		pendingKeys = 0;
		upHeld = (held & K_UP) != 0;
		downHeld = (held & K_DOWN) != 0;
		leftHeld = (held & K_LEFT) != 0;
		rightHeld = (held & K_RIGHT) != 0;
		fireHeld = (held & K_FIRE) != 0;
		jumpLeftHeld = (held & K_JUMP_LEFT) != 0;
		jumpRightHeld = (held & K_JUMP_RIGHT) != 0;
	}

	private static boolean takeLeftSoft() {
		boolean was = leftSoft;
		leftSoft = false;
		return was;
	}

	private static boolean takeRightSoft() {
		boolean was = rightSoft;
		rightSoft = false;
		return was;
	}

	/** OK: the right soft key, or the left one when softKeysSwapped (the icons follow). */
	public static boolean isOkPressed() {
		return softKeysSwapped ? takeLeftSoft() : takeRightSoft();
	}

	public static boolean isBackPressed() {
		return softKeysSwapped ? takeRightSoft() : takeLeftSoft();
	}

	/** The right soft key as pressed: starts the demo, or leaves once it is over. */
	public static boolean isAltPressed() {
		return takeRightSoft();
	}

	/** The left soft key as pressed: the buy link. */
	public static boolean canOpenLink() {
		return takeLeftSoft();
	}

	/** The right soft key in play: opens or closes the weapon menu. */
	public static boolean canFire() {
		return takeRightSoft();
	}
}
