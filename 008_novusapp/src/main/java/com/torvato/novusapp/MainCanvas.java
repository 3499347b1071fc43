package com.torvato.novusapp;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The 352x416 canvas, its loop and the objects every screen shares. The loop runs the intro, then
 * the menus (MenuScreen) while gameState is MENUS; beginGame hands the screen to the match
 * (gameState 2) and the end of the match hands it back to the screen it came from.
 */
public final class MainCanvas extends GameCanvas implements Runnable {

	public static final int MENUS = 0, MATCH = 2;

	/** Key flags: set by a press, cleared by the screen that takes them. */
	public static boolean firePressed, upPressed, downPressed, leftPressed, rightPressed;
	/** The keys * # 1 2 3 4 of the main menu's hidden sequence. */
	public static boolean cheatKey1, cheatKey2, cheatKey3, cheatKey4, cheatKey5, cheatKey6;
	private static boolean confirmFlag, backFlag, repeatBlocked;
	/** The game actions held down now, one bit each (1 << UP ...): the match's running keys. */
	static int heldKeys;
	/** A drill started from the tournament menu's drill list, which it goes back to. */
	static boolean drillFromList;

	/** Set by an interruption; the loop then pauses the match or shows the resume prompt. */
	public static boolean promptOnPause;
	public static boolean showPrompt;
	/** Set when the settings record holds a language: the first screen is then the sound prompt. */
	public static boolean languageChosen;
	public static boolean running;
	public static int gameState = MENUS;
	/** beginGame's arguments as the menus pass them (0, 0, 80); the last is full time on the match clock. */
	public static int matchPhase, matchPhaseTime, matchLength;
	public static Player musicPlayer;

	public static MenuScreen screens;
	public static TournamentScreen game;
	public static TextPanel texts;
	public static Renderer renderer;
	public static Players players;
	public static MatchSettings settings;
	public static MatchEngine matchEngine;
	public static Actors actors;
	public static Ball ball;
	public static Image grassTiles;
	public static Sprite arrowSprite, powerBarSprite, powerBarFrame;

	static final Random random = new Random();
	private boolean introDone;
	private int tick;

	public MainCanvas() {
		super(false);
		texts = new TextPanel();
		game = new TournamentScreen();
		renderer = new Renderer();
		renderer.initTables();
		players = new Players();
		settings = new MatchSettings();
		matchEngine = new MatchEngine();
		actors = new Actors();
		ball = new Ball();
		try {
			arrowSprite = new Sprite(Image.createImage("/arrow.png"));
			arrowSprite.defineReferencePixel(arrowSprite.getWidth() >> 1, arrowSprite.getHeight() >> 1);
			powerBarSprite = new Sprite(Image.createImage("/powerbar.png"), 64, 8);
			powerBarFrame = new Sprite(Image.createImage("/powerbar_frame.png"));
			TournamentScreen.digitSprite = new Sprite(Image.createImage("/hud_timer.png"), 8, 14);
		} catch (Exception e) {
			e.printStackTrace();
		}
		loadSettings();
		texts.setLanguage(MenuScreen.selectedIndex);
		loadLanguageTexts();
		screens = new MenuScreen();
	}

	public void start() {
		running = true;
		new Thread(this).start();
	}

	public void run() {
		Graphics g = getGraphics();
		while (running) {
			long begin = System.currentTimeMillis();
			if (!introDone) {
				introDone = screens.drawFadeIntro(g);
			} else {
				if (promptOnPause) {
					// The phone took the screen: a match pauses under the prompt, the menus show it.
					stopMusic();
					if (gameState == MATCH) {
						gameState = MENUS;
						screens.enterPauseMenu();
					} else {
						showPrompt = true;
					}
					promptOnPause = false;
				}
				if (gameState == MATCH) {
					playMatch(g);
				} else {
					screens.update(tick);
					screens.paintScreen(g, tick);
				}
			}
			flushGraphics();
			tick++;
			long left = 50 - (System.currentTimeMillis() - begin);
			try {
				Thread.sleep(left > 5 ? left : 5);
			} catch (InterruptedException e) {
			}
		}
		stopMusic();
		NovusMidlet.midlet.exit();
	}

	/**
	 * The match's turn of the loop: the back key to the pause menu, else a tick and a frame of the
	 * match and, after full time, the hand-back to the menus.
	 */
	private void playMatch(Graphics g) {
		if (isBackPressed()) {
			gameState = MENUS;
			heldKeys = 0;
			screens.enterPauseMenu();
			return;
		}
		if (matchEngine.tick()) {
			endMatch();
		} else {
			matchEngine.paint(g);
		}
	}

	/**
	 * A tournament fixture or training drill goes back to the tournament (52), a bonus match to the
	 * bonus list, any other match to the main menu.
	 */
	private static void endMatch() {
		// The list's drill hands the tournament no result: its stage and fixture stay as they are.
		if (!drillFromList) {
			game.onMatchResult(players.scores[0], players.scores[1]);
		}
		gameState = MENUS;
		screens.clearStack();
		if (drillFromList) {
			drillFromList = false;
			screens.pushState(0, 1);
			screens.pushState(5, 3);
			screens.setState(6);
		} else if (game.awaitingResult || TournamentScreen.needsRepaint) {
			screens.setState(52);
		} else if (game.selectionMade) {
			screens.pushState(0, 1);
			screens.pushState(5, 1);
			screens.setState(7);
		} else {
			screens.setState(0);
		}
		playMusic();
	}

	/** Hands the screen to the match. State 54 calls it every tick, so it switches at once. */
	public static void beginGame(int phase, int phaseTime, int minutes) {
		matchPhase = phase;
		matchPhaseTime = phaseTime;
		matchLength = minutes;
		matchEngine.start(minutes);
		gameState = MATCH;
	}

	protected void keyPressed(int keyCode) {
		// Under the resume prompt only select counts: another key would act on the screen under
		// it once the prompt is gone.
		if (showPrompt && keyCode != -6) {
			return;
		}
		switch (keyCode) {
		case -6:
			synchronized (MainCanvas.class) {
				confirmFlag = true;
			}
			return;
		case -7:
			synchronized (MainCanvas.class) {
				backFlag = true;
			}
			return;
		case KEY_STAR:
			cheatKey1 = true;
			break;
		case KEY_POUND:
			cheatKey2 = true;
			break;
		case KEY_NUM1:
			cheatKey3 = true;
			break;
		case KEY_NUM2:
			cheatKey4 = true;
			break;
		case KEY_NUM3:
			cheatKey5 = true;
			break;
		case KEY_NUM4:
			cheatKey6 = true;
			break;
		}
		int action = 0;
		try {
			action = getGameAction(keyCode);
		} catch (Exception e) {
		}
		heldKeys |= 1 << action;
		switch (action) {
		case UP:
			upPressed = true;
			break;
		case DOWN:
			downPressed = true;
			break;
		case LEFT:
			leftPressed = true;
			break;
		case RIGHT:
			rightPressed = true;
			break;
		case FIRE:
			synchronized (MainCanvas.class) {
				firePressed = true;
			}
			break;
		}
	}

	/** A held arrow moves again, unless clearKeyRepeat stopped it until the key comes up. */
	protected void keyRepeated(int keyCode) {
		if (!repeatBlocked && keyCode >= -4 && keyCode <= -1) {
			keyPressed(keyCode);
		}
	}

	protected void keyReleased(int keyCode) {
		repeatBlocked = false;
		try {
			heldKeys &= ~(1 << getGameAction(keyCode));
		} catch (Exception e) {
		}
	}

	protected void hideNotify() {
		if (introDone) {
			promptOnPause = true;
		}
	}

	/** The left soft key; taken by the call. */
	public static synchronized boolean isConfirmPressed() {
		boolean was = confirmFlag;
		confirmFlag = false;
		return was;
	}

	/** The right soft key; taken by the call. */
	public static synchronized boolean isBackPressed() {
		boolean was = backFlag;
		backFlag = false;
		return was;
	}

	public static void clearKeys() {
		firePressed = upPressed = downPressed = leftPressed = rightPressed = confirmFlag = backFlag = false;
		cheatKey1 = cheatKey2 = cheatKey3 = cheatKey4 = cheatKey5 = cheatKey6 = false;
	}

	public static void clearKeyRepeat() {
		repeatBlocked = true;
	}

	public static int randomInt(int n) {
		return (random.nextInt() >>> 1) % n;
	}

	/** Starts the looping theme when music is on; a host that cannot play it stays silent. */
	public static void playMusic() {
		if (!MenuScreen.musicOn) {
			return;
		}
		try {
			if (musicPlayer == null) {
				musicPlayer = Manager.createPlayer(MainCanvas.class.getResourceAsStream("/theme.mid"), "audio/midi");
				musicPlayer.realize();
				musicPlayer.setLoopCount(-1);
			}
			musicPlayer.start();
		} catch (Exception e) {
			if (musicPlayer != null) {
				musicPlayer.close();
			}
			musicPlayer = null;
		}
	}

	public static void stopMusic() {
		try {
			if (musicPlayer != null) {
				musicPlayer.stop();
			}
		} catch (Exception e) {
		}
	}

	public static void vibrate(int millis) {
		if (MenuScreen.vibrationOn) {
			NovusMidlet.display.vibrate(millis);
		}
	}

	/** Reads the string table of the text panel's language. */
	public static void loadLanguageTexts() {
		texts.read();
	}

	/** Record 1 of "settings": the language. Its presence skips the language list at the next start. */
	public static void saveSettings() {
		try {
			byte[] data = { (byte) MenuScreen.selectedIndex };
			RecordStore store = RecordStore.openRecordStore("settings", true);
			try {
				if (store.getNumRecords() == 0) {
					store.addRecord(data, 0, data.length);
				} else {
					store.setRecord(1, data, 0, data.length);
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void loadSettings() {
		try {
			RecordStore store = RecordStore.openRecordStore("settings", false);
			try {
				MenuScreen.selectedIndex = store.getRecord(1)[0];
				languageChosen = true;
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			// No record yet: the first start asks for the language.
		}
	}
}
