/*
 * Runs the game's single background loop and draws every screen through one shared static state
 * machine. startGame sets up the music players and starts a thread whose run loop requests a
 * repaint about every 50 ms. paint then dispatches on screenState: 5 moves to 6 (menu input), 6 to
 * 4 once input finishes, 4 loads one asset per frame behind logos and a progress bar before moving
 * to 1, 2 draws gameplay and 7 shows errors. The key callbacks fill static held flags and latched
 * soft-key flags, which other code reads or consumes through the was…Pressed methods. Both run and
 * paint track frame gaps to stop music after an idle stall.
 */
package com.torvato.novusapp;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameEngine extends GameCanvas implements Runnable {

	/**
	 * Time of the last finished frame; zero means no frame yet, so the idle check is skipped until
	 * one has been recorded.
	 */
	public static long lastFrameTime = 0L;
	/**
	 * A gap between frames longer than this many milliseconds stops all players and sets
	 * timeoutFlag.
	 */
	public static long idleTimeout = 2000L;

	/**
	 * When true, the right soft flag means confirm and the left means cancel; when false the roles
	 * swap (see wasConfirmPressed and wasCancelPressed).
	 */
	public static boolean invertSoftKeys = true;
	public static boolean musicEnabled = true;
	public static int screenWidth = 176;
	public static int screenHeight = 220;
	private static int frameDelay = 30;
	public static MusicManager sound;
	public static long demoStartTime;
	public static boolean demoEnabled;
	public static boolean demoMode;
	public static boolean restartRequested;
	public static String lastMessage;
	public static Thread gameThread;
	public static boolean running;
	public static boolean wasShown = false;

	public static IntroScreen menuScreen = new IntroScreen();
	public static ParticleSystem particleSystem = new ParticleSystem();
	public static UnitManager optionsScreen = new UnitManager();
	public static MainMenu screenManager = new MainMenu();
	public static ItemStrip levelScreen = new ItemStrip();
	public static LevelLoader levelLoader = new LevelLoader();
	public static GameScene landscapeRenderer = new GameScene();
	public static LandscapeRenderer landscape = new LandscapeRenderer();
	/**
	 * Starts at 5 so the first paint moves to the menu input state 6; paint handles 1, 2, 4, 5, 6
	 * and 7 and ignores other values.
	 */
	public static int screenState = 5;
	public static Renderer spriteLoader = new Renderer();
	public static SquadManager hudRenderer = new SquadManager();
	public static NearestPointFinder nearestFinder = new NearestPointFinder();
	public static Controls demoScreen = new Controls();
	public static Image splashImage;
	private static Image publisherLogo;
	private static Image developerLogo;
	public static boolean renderPass = false;
	/**
	 * Stays -1 until setError runs; any positive code makes every later paint go to the error
	 * screen.
	 */
	private static int errorCode = -1;
	private static Exception lastException;
	/**
	 * Guards against re-entrant paint calls; every exit path of paint must reset it, or drawing
	 * would stop for good.
	 */
	private static boolean isPainting = false;

	public GameEngine() {
		// Passing false keeps key events flowing to keyPressed and keyReleased instead of
		// suppressing them.
		super(false);
	}

	/**
	 * Must run before the thread's first frame, because run and paint call sound.stopPlayers. If
	 * the media classes are missing, Class.forName throws, the player setup is skipped, and the
	 * thread still starts.
	 */
	public final void startGame() {
		sound = new MusicManager();
		try {
			Class.forName("javax.microedition.media.Player");
			Class.forName("javax.microedition.media.Manager");
			MusicManager soundMgr = sound;

			for (int idx = 0; idx < soundMgr.themeFiles.length - 1; ++idx) {
				soundMgr.players[idx] = new SoundPlayer(soundMgr.themeFiles[idx]);
			}

			soundMgr.players[0] = new SoundPlayer(soundMgr.themeFiles[0]);

			for (int idx = 0; idx < soundMgr.themeFiles.length; ++idx) {
				soundMgr.players[idx].setVolume(100);
			}
		} catch (Exception exc) {
		}

		// Set before the thread starts so the while loop in run does not exit at once.
		running = true;
		gameThread = new Thread(this);
		gameThread.start();
	}

	public final void run() {
		long loopStartTime = 0L;
		long frameStartTime = 0L;

		// Read once on the game thread before the first frame.
		MainMenu.readGameLinkUrl();

		while (running) {
			// While the interrupt flag is set, no repaint is requested and lastFrameTime is not
			// updated.
			if (!NovusMidlet.systemInterrupt) {
				try {
					frameStartTime = System.currentTimeMillis();
					repaint();
					long elapsed = System.currentTimeMillis() - frameStartTime;

					// Pads each frame to at least 50 ms: a request that returns after 12 ms sleeps
					// 38 ms; one that takes 60 ms still sleeps frameDelay (30 ms). repaint only
					// queues a paint, so elapsed mostly measures the request, not the drawing.
					if (elapsed < 50L) {
						Thread.sleep(50L - elapsed);
					} else {
						Thread.sleep(frameDelay);
					}

					// A gap over idleTimeout since the last recorded frame, for example after the
					// thread was starved, stops the music and raises timeoutFlag.
					if (lastFrameTime != 0L && System.currentTimeMillis() > lastFrameTime + idleTimeout) {
						sound.stopPlayers();
						timeoutFlag = true;
					}

					lastFrameTime = System.currentTimeMillis();
				} catch (Exception exc) {
				}
			}
		}

		// Reached only after running is cleared, which the error screen does on a left soft press.
		NovusMidlet.midlet.kill_midlet();
	}

	/**
	 * Jumps straight to the error screen; paint shows the code and the exception message.
	 */
	public static void setError(int code, Exception ex) {
		screenState = 7;
		errorCode = code;
		lastException = ex;
	}

	public final void paint(Graphics g) {
		try {
			if (isPainting) {
				return;
			}

			isPainting = true;

			// After 240000 ms (four minutes) of demo play, only the link screen is painted.
			// isPainting is reset before this early return so later frames still draw.
			if (demoEnabled && demoMode && System.currentTimeMillis() - demoStartTime > 240000L) {
				screenManager.handleGameLink(false);
				screenManager.paintLinkScreen(g, false);
				isPainting = false;
				return;
			}

			// Handed over before dispatch so the Renderer helpers draw on this frame's Graphics.
			Renderer.setGraphics(g);

			if (errorCode > 0) {
				screenState = 7;
			}

			switch (screenState) {
				case 1:
					screenManager.update();
					screenManager.paint2(g);
					break;
				case 2:
					// Gameplay updates twice per frame, first with renderPass false and then true,
					// and only then renders.
					renderPass = false;
					landscapeRenderer.update();
					renderPass = true;
					landscapeRenderer.update();
					landscapeRenderer.render(g);
					break;
				case 4:
					// loadIndex sets the phase: 0–34 shows one logo, 35–69 another, 70 and above
					// the splash with a bar. Each logo is created on the first frame of its band
					// and drawn from the next frame on.
					if (loadIndex < 35) {
						if (publisherLogo == null) {
							publisherLogo = Image.createImage("/thq.png");
						} else {
							g.setColor(0xFFFFFF);
							g.fillRect(0, 0, screenWidth, screenHeight);
							// Anchor 17 is HCENTER|TOP; the y offset subtracts half the image
							// height, so the logo is centred vertically as well.
							g.drawImage(publisherLogo, screenWidth >> 1, (screenHeight >> 1) - (publisherLogo.getHeight() >> 1), 17);
						}
					} else if (loadIndex < 70) {
						if (developerLogo == null) {
							developerLogo = Image.createImage("/t17.png");
						} else {
							g.setColor(0xFFFFFF);
							g.fillRect(0, 0, screenWidth, screenHeight);
							g.drawImage(developerLogo, screenWidth >> 1, (screenHeight >> 1) - (developerLogo.getHeight() >> 1), 17);
						}
					} else {
						g.setColor(0, 0, 0);
						g.fillRect(0, 0, screenWidth, screenHeight);
						g.setColor(255, 255, 255);
						g.drawImage(splashImage, screenWidth >> 1, 0, 17);
						g.setColor(0x444400);
						// The dark frame is 102 px wide starting 51 px left of centre; the fill
						// inside starts one pixel in and is loadIndex pixels wide, so on a 176 px
						// screen it runs from x=38 and grows toward 100 px.
						g.fillRect((screenWidth >> 1) - 51, screenHeight - 16, 102, 8);
						g.setColor(0xFFFF00);
						g.fillRect((screenWidth >> 1) - 50, screenHeight - 15, loadIndex, 6);
					}

					// Runs after this frame's drawing; it reports true on the 100th call, when
					// loadIndex reaches loadSteps.
					if (loadNextAsset()) {
						System.gc();
						try {
							// If the property is missing, getAppProperty returns null and equals
							// throws, so the catch turns demo mode off.
							demoEnabled = NovusMidlet.midlet.getAppProperty("Demo-Enabled").equals("true");
						} catch (Exception exc) {
							demoEnabled = false;
						}

						if (demoEnabled) {
							demoMode = false;
						}

						// Loading is complete: the menu state takes over and theme 0 starts.
						screenState = 1;
						sound.playTheme(0);
					}
					break;
				case 5:
					screenState = 6;
					break;
				case 6:
					// When menu input finishes, the splash image is chosen by language index, for
					// example "/0.png" for index 0, before loading begins.
					if (screenManager.handleInput()) {
						screenState = 4;
						splashImage = Image.createImage("/" + MainMenu.languageIndex + ".png");
					} else {
						screenManager.paintMenu(g);
					}
					break;
				case 7:
					g.setColor(0xFF0000);
					g.fillRect(0, 0, screenWidth, screenHeight);
					g.setColor(0, 0, 0);
					g.drawString("MPSOA:", 2, 2, 20);
					g.drawString("Error code: " + errorCode, 16, 16, 20);
					g.drawString("Exception: " + lastException.getMessage(), 16, 32, 20);

					// Clearing running ends the loop in run, which then kills the MIDlet.
					if (wasLeftSoftPressed()) {
						running = false;
					}
					break;
				default:
					break;
			}

			// Cleared before the idle check so that check cannot leave the guard set.
			isPainting = false;

			if (lastFrameTime != 0L && System.currentTimeMillis() > lastFrameTime + idleTimeout) {
				sound.stopPlayers();
				timeoutFlag = true;
			}

			lastFrameTime = System.currentTimeMillis();
		} catch (Exception e) {
			// Resets the guard so a failed frame does not block later paints.
			isPainting = false;
			e.printStackTrace();
		}
	}

	/**
	 * The null check covers a hide that happens before startGame has created the music manager.
	 */
	public final void hideNotify() {
		timeoutFlag = true;
		try {
			if (sound != null) {
				sound.stopPlayers();
			}
		} catch (Exception exc) {
		}
	}

	/**
	 * Clears every held flag, since releases that happen while hidden never reach keyReleased; the
	 * soft-key flags are kept.
	 */
	public final void showNotify() {
		wasShown = true;
		key0Held = false;
		key1Held = false;
		key7Held = false;
		key9Held = false;
		keyUpHeld = false;
		keyDownHeld = false;
		keyLeftHeld = false;
		keyRightHeld = false;
		keyFireHeld = false;
	}

	private static Random random = new Random(System.currentTimeMillis() | 0xface0ffL);

	/**
	 * For a positive max, returns a value in [0, max). A zero max returns 0 to avoid dividing by
	 * zero. Example: nextInt gives -7 and max is 5, so -7 % 5 = -2, and adding 5 gives 3.
	 */
	public static int nextRandom(int max) {
		if (max == 0) {
			return 0;
		}

		int result;
		if ((result = random.nextInt() % max) < 0) {
			result += max;
		}

		return result;
	}

	/**
	 * Set on press and cleared on release, so they report whether a key is held right now.
	 */
	static boolean keyLeftHeld;
	static boolean keyRightHeld;
	static boolean keyUpHeld;
	static boolean keyDownHeld;
	static boolean keyFireHeld;
	static boolean key0Held;
	static boolean key1Held;
	static boolean key7Held;
	static boolean key9Held;
	/**
	 * Latched on press and cleared either when a was…Pressed method consumes them or when either
	 * soft key is released.
	 */
	private static boolean rightSoftPressed;
	private static boolean leftSoftPressed;
	private static int lastGameAction;
	private static int lastKeyCode;

	/**
	 * Soft keys -7 and -6 set their flag and return before getGameAction is called. Digit key
	 * codes 48–57 ('0'–'9') take priority: '2', '4', '6', '8' steer and '5' fires, while '3', '*'
	 * and '#' do nothing. Any other key falls back to its game action: UP, LEFT, RIGHT, DOWN or
	 * FIRE.
	 */
	protected final void keyPressed(int keyCode) {
		lastKeyCode = keyCode;

		switch (keyCode) {
			case -7:
				leftSoftPressed = true;
				rightSoftPressed = false;
				return;
			case -6:
				leftSoftPressed = false;
				rightSoftPressed = true;
				return;
			default:
				lastGameAction = getGameAction(lastKeyCode);
		}

		switch (lastKeyCode) {
			case -7:
				rightSoftPressed = false;
				leftSoftPressed = true;
				return;
			case -6:
				rightSoftPressed = true;
				leftSoftPressed = false;
				return;
			case 35:
			case 42:
				return;
			case 48:
				key0Held = true;
				return;
			case 49:
				key1Held = true;
				return;
			case 50:
				keyUpHeld = true;
				return;
			case 51:
				return;
			case 52:
				keyLeftHeld = true;
				return;
			case 53:
				keyFireHeld = true;
				return;
			case 54:
				keyRightHeld = true;
				return;
			case 55:
				key7Held = true;
				return;
			case 56:
				keyDownHeld = true;
				return;
			case 57:
				key9Held = true;
				return;
			default:
				switch (lastGameAction) {
					case 1:
						keyUpHeld = true;
						return;
					case 2:
						keyLeftHeld = true;
						return;
					case 5:
						keyRightHeld = true;
						return;
					case 6:
						keyDownHeld = true;
						return;
					case 8:
						keyFireHeld = true;
						return;
					default:
						return;
				}
		}
	}

	/**
	 * Mirrors keyPressed, except that releasing either soft key clears both soft flags, so a soft
	 * press not consumed before its release is lost.
	 */
	protected final void keyReleased(int keyCode) {
		lastKeyCode = keyCode;

		switch (keyCode) {
			case -7:
				leftSoftPressed = false;
				rightSoftPressed = false;
				return;
			case -6:
				leftSoftPressed = false;
				rightSoftPressed = false;
				return;
			default:
				lastGameAction = getGameAction(lastKeyCode);
		}

		switch (lastKeyCode) {
			case -7:
				rightSoftPressed = false;
				leftSoftPressed = false;
				return;
			case -6:
				rightSoftPressed = false;
				leftSoftPressed = false;
				return;
			case 35:
			case 42:
				return;
			case 48:
				key0Held = false;
				return;
			case 49:
				key1Held = false;
				return;
			case 50:
				keyUpHeld = false;
				return;
			case 51:
				return;
			case 52:
				keyLeftHeld = false;
				return;
			case 53:
				keyFireHeld = false;
				return;
			case 54:
				keyRightHeld = false;
				return;
			case 55:
				key7Held = false;
				return;
			case 56:
				keyDownHeld = false;
				return;
			case 57:
				key9Held = false;
				return;
			default:
				switch (lastGameAction) {
					case 1:
						keyUpHeld = false;
						return;
					case 2:
						keyLeftHeld = false;
						return;
					case 5:
						keyRightHeld = false;
						return;
					case 6:
						keyDownHeld = false;
						return;
					case 8:
						keyFireHeld = false;
						return;
					default:
						return;
				}
		}
	}

	/**
	 * Consumes the flag, so it returns true at most once per press.
	 */
	public static boolean wasRightSoftPressed() {
		if (rightSoftPressed) {
			rightSoftPressed = false;
			return true;
		}
		return false;
	}

	public static boolean wasLeftSoftPressed() {
		if (leftSoftPressed) {
			leftSoftPressed = false;
			return true;
		}
		return false;
	}

	/**
	 * With the default invertSoftKeys of true, confirm consumes the flag set by key -6.
	 */
	public static boolean wasConfirmPressed() {
		if (invertSoftKeys) {
			if (rightSoftPressed) {
				rightSoftPressed = false;
				return true;
			}
		} else if (leftSoftPressed) {
			leftSoftPressed = false;
			return true;
		}
		return false;
	}

	public static boolean wasCancelPressed() {
		if (invertSoftKeys) {
			if (leftSoftPressed) {
				leftSoftPressed = false;
				return true;
			}
		} else if (rightSoftPressed) {
			rightSoftPressed = false;
			return true;
		}
		return false;
	}

	/**
	 * Frame handles returned by spriteLoader and filled in while loadNextAsset steps through its
	 * cases.
	 */
	static int arrowFrame;
	static int crosshairFrame;
	/**
	 * Each two-slot array is indexed 0 or 1; most slot-1 entries, and many slot-0 ones, reuse the
	 * walk strip's handle.
	 */
	static int[] walkFrames = new int[2];
	static int[] jumpFrames = new int[2];
	static int[] jumpStartFrames = new int[2];
	static int[] deathFrames = new int[2];
	private static int[] fallFrames = new int[2];
	private static int[] fallLandFrames = new int[2];
	private static int[] idleFrames = new int[2];
	private static int[] idleLandFrames = new int[2];
	private static int[] aimFrames = new int[2];
	private static int[] aimLandFrames = new int[2];
	private static int[] jumpAimFrames = new int[2];
	private static int[] jumpAimLandFrames = new int[2];
	private static int[] punchFrames = new int[2];
	static int[] astroPunchFrames = new int[2];
	private static int[] hurtFrames = new int[2];
	static int tombstoneFrame;
	static int impactFragFrame;
	static int timeFragFrame;
	static int proxMineOffFrame;
	static int proxMineOnFrame;
	static int clusterFragFrame;
	static int atomPackFrame;
	static int[] wiiiIconFrames = new int[10];
	static int crateFrame;
	static int oilDrumFrame;
	static int healthCrateFrame;
	static int trailColorBlue;
	static int trailColorRed;
	static int trailColorYellow;
	static int trailColorCyan;
	static int trailColorBlack;
	static int countdownColor;

	/**
	 * Drives both the asset sequence and the progress bar width; loading ends when it reaches
	 * loadSteps.
	 */
	private int loadIndex = 0;
	private int loadSteps = 100;

	static {
		Font.getFont(0, Font.STYLE_BOLD, Font.SIZE_SMALL);
	}

	// Loads one resource per call; returns true once all loading steps are done.
	private boolean loadNextAsset() {
		try {
			// Indices with no case, such as 0, 2 and 20–36, only advance the counter, so they
			// spend frames while the bar keeps filling.
			switch (loadIndex) {
				case 1:
					arrowFrame = spriteLoader.addFramedImage("wormsS40_arrow.png", 1);
					break;
				case 3:
					crosshairFrame = spriteLoader.addFramedImage("wormsS40_crosshair.png", 1);
					break;
				case 4:
					walkFrames[0] = spriteLoader.addImage("wormsS40_moveframes.png", 6, 1);
					break;
				case 5:
					jumpStartFrames[0] = spriteLoader.addImage("wormsS40_jump.png", 2, 1);
					// Jumping reuses the jump-start strip instead of loading a separate image.
					jumpFrames[0] = jumpStartFrames[0];
					deathFrames[0] = spriteLoader.addImage("wormsS40_death.png", 3, 0);
					break;
				case 6:
					fallFrames[0] = walkFrames[0];
					fallLandFrames[0] = walkFrames[0];
					break;
				case 7:
					idleFrames[0] = walkFrames[0];
					idleLandFrames[0] = walkFrames[0];
					break;
				case 8:
					aimFrames[0] = walkFrames[0];
					aimLandFrames[0] = walkFrames[0];
					break;
				case 9:
					jumpAimFrames[0] = jumpStartFrames[0];
					jumpAimLandFrames[0] = walkFrames[0];
					break;
				case 10:
					astroPunchFrames[0] = spriteLoader.addImage("wormsS40_astropunch.png", 2, 1);
					break;
				case 11:
					hurtFrames[0] = walkFrames[0];
					walkFrames[1] = walkFrames[0];
					jumpFrames[1] = walkFrames[1];
					break;
				case 12:
					jumpStartFrames[1] = jumpStartFrames[0];
					deathFrames[1] = walkFrames[1];
					break;
				case 13:
					fallFrames[1] = walkFrames[1];
					fallLandFrames[1] = walkFrames[1];
					break;
				case 14:
					idleFrames[1] = walkFrames[1];
					idleLandFrames[1] = walkFrames[1];
					break;
				case 15:
					aimFrames[1] = walkFrames[1];
					aimLandFrames[1] = walkFrames[1];
					break;
				case 16:
					jumpAimFrames[1] = jumpStartFrames[0];
					jumpAimLandFrames[1] = walkFrames[1];
					break;
				case 17:
					punchFrames[1] = walkFrames[1];
					astroPunchFrames[1] = walkFrames[1];
					break;
				case 18:
					hurtFrames[1] = walkFrames[1];
					break;
				case 19:
					impactFragFrame = spriteLoader.addFramedImage("wormsS40_impactfrag.png", 4);
					break;
				case 37:
					tombstoneFrame = spriteLoader.addFramedImage("wormsS40_tombstone.png", 1);
					break;
				case 38:
					timeFragFrame = spriteLoader.addFramedImage("wormsS40_timefrag.png", 4);
					break;
				case 39:
					proxMineOffFrame = spriteLoader.addFramedImage("worms_proxmineoff_XY11.png", 1);
					break;
				case 40:
					clusterFragFrame = spriteLoader.addFramedImage("wormsS40_clusterfrag.png", 4);
					break;
				case 41:
					wiiiIconFrames[0] = spriteLoader.addFramedImage("worms_wiiiconstrip16px1.png", 1);
					wiiiIconFrames[1] = spriteLoader.addFramedImage("worms_wiiiconstrip16px2.png", 1);
					break;
				case 42:
					wiiiIconFrames[2] = spriteLoader.addFramedImage("worms_wiiiconstrip16px3.png", 1);
					wiiiIconFrames[3] = spriteLoader.addFramedImage("worms_wiiiconstrip16px4.png", 1);
					break;
				case 43:
					wiiiIconFrames[4] = spriteLoader.addFramedImage("worms_wiiiconstrip16px5.png", 1);
					wiiiIconFrames[5] = spriteLoader.addFramedImage("worms_wiiiconstrip16px6.png", 1);
					break;
				case 45:
					wiiiIconFrames[6] = spriteLoader.addFramedImage("worms_wiiiconstrip16px7.png", 1);
					wiiiIconFrames[7] = spriteLoader.addFramedImage("worms_wiiiconstrip16px8.png", 1);
					break;
				case 46:
					wiiiIconFrames[8] = spriteLoader.addFramedImage("worms_wiiiconstrip16px9.png", 1);
					break;
				case 49:
					// A failure here is caught locally, so loadIndex still advances and loading
					// goes on without this image.
					try {
						landscapeRenderer.cursorImage = Image.createImage("/wormsS40_water.png");
					} catch (Exception exc) {
						exc.printStackTrace();
					}
					break;
				case 51:
					// Built before the level data is loaded at step 79.
					LandscapeRenderer.buildSineTable();
					break;
				case 56:
					landscapeRenderer.loadSprite(13, "landscape5_tile.png");
					break;
				case 60:
					proxMineOnFrame = spriteLoader.addFramedImage("worms_proxmineon_XY11.png", 1);
					break;
				case 63:
					crateFrame = spriteLoader.addFramedImage("worms_crate_X26Y22.png", 1);
					break;
				case 66:
					oilDrumFrame = spriteLoader.addFramedImage("worms_oildrum_X22Y24.png", 1);
					break;
				case 68:
					healthCrateFrame = spriteLoader.addFramedImage("worms_health_X26Y22.png", 1);
					break;
				case 76:
					atomPackFrame = spriteLoader.addFramedImage("wormsS40_atompack.png", 2);
					break;
				case 78:
					trailColorBlack = 0;
					trailColorRed = 0xFF0000;
					trailColorBlue = 0x00B000;
					trailColorCyan = 0x00FFFF;
					trailColorYellow = 0xFFFF00;
					countdownColor = 0xFFFFFF;
					break;
				case 79:
					// Uses the language index that the menu state set before loading began.
					levelLoader.load(MainMenu.languageIndex);
					break;
				default:
					break;
			}

			// Skipped when a step throws: the outer catch returns false without advancing, so the
			// same step runs again on the next frame.
			++loadIndex;

			if (loadIndex >= loadSteps) {
				return true;
			}
			return false;
		} catch (Exception exc) {
			return false;
		}
	}

	/**
	 * Raised by idle detection and by hideNotify; nothing here clears it.
	 */
	static boolean timeoutFlag = false;
}
