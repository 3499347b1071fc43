package com.torvato.novusapp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The canvas, its loop and the globals the screens share: key flags, the splash and menus, music,
 * saving and loading. Key handlers only set flags; the screens read and clear them.
 */
public final class GameCore extends GameCanvas implements Runnable {

	/** Loop states below 0; from 0 up the states are the match's (0 kick-off, 2 play). */
	static final int STATE_SPLASH = -2, STATE_MENU = -1;
	/** The match's pause: the loop runs the pause menu until resume sets 2 or quit ends the match. */
	static final int STATE_PAUSED = Game.PAUSED;
	/** Bits of held, the arrows and FIRE down now; the match moves and charges kicks by them. */
	static final int HELD_UP = 1, HELD_DOWN = 2, HELD_LEFT = 4, HELD_RIGHT = 8, HELD_FIRE = 16;
	/** Frame time in milliseconds, about 16 frames a second. */
	private static final int FRAME = 60;
	private static final String STORE = "novusapp004";
	private static final int RECORD_SETTINGS = 1, RECORD_TOURNAMENT = 2;

	public static int state = STATE_SPLASH;
	/** The match's sub-step and frame timer, as startTransition set them. */
	static int stateStep, stateTimer;

	static int held;
	public static boolean upPressed, downPressed, leftPressed, rightPressed, firePressed, selectPressed;
	private static boolean backFlag;
	public static boolean cheatKey1, cheatKey2, cheatKey3, cheatKey4, cheatKey5, cheatKey6;
	/** The interruption overlay is up; showHelpOnStart raises it when the match starts. */
	public static boolean helpShowing, showHelpOnStart;
	/** Settings holding a language were loaded at start, so the language picker is skipped. */
	public static boolean languageSaved;
	public static boolean menuRunning;
	public static Player musicPlayer;

	public static MenuScreen menu;
	/** The tournament and team screens. */
	public static BattleScreen game;
	/** The match engine. */
	public static Game engine;
	public static MatchState match;
	public static TextRenderer text;

	/** Seeded by the tests. */
	static final Random random = new Random();

	GameCore() {
		super(false);
		menu = new MenuScreen();
		game = new BattleScreen();
		engine = new Game();
		match = new MatchState();
		text = new TextRenderer();
		try {
			BattleScreen.digitSprite = new Sprite(Image.createImage("/hud_timer.png"), 8, 14);
		} catch (Exception e) {
		}
		load();
		text.setLanguage(MenuScreen.menuIndex);
	}

	final void start() {
		menuRunning = true;
		new Thread(this).start();
	}

	public void run() {
		Graphics g = getGraphics();
		long last = System.currentTimeMillis();
		while (menuRunning) {
			long now = System.currentTimeMillis();
			int delta = (int) (now - last);
			last = now;
			if (state == STATE_SPLASH) {
				if (menu.drawSplash(g)) {
					// Keys pressed during the splash are dropped.
					clearKeys();
					state = STATE_MENU;
				}
			} else if (state == STATE_MENU) {
				menu.update(delta);
				menu.render(g, delta);
			} else if (state == STATE_PAUSED) {
				if (MenuScreen.inMatch) {
					menu.update(delta);
					menu.render(g, delta);
				} else {
					// Quit match (screen 62) cleared inMatch: back to the menus it opened.
					engine.running = false;
					state = STATE_MENU;
				}
			} else if (engine.running) {
				engine.update();
				if (engine.running && state != STATE_PAUSED) {
					engine.draw(g);
				}
			}
			flushGraphics();
			long wait = FRAME - (System.currentTimeMillis() - now);
			try {
				Thread.sleep(wait > 5 ? wait : 5);
			} catch (InterruptedException e) {
			}
		}
		if (NovusMidlet.midlet != null) {
			NovusMidlet.midlet.destroyApp(true);
		}
	}

	protected void keyPressed(int key) {
		// Under the interruption overlay only select counts: another key would act on the menu
		// once the overlay is gone.
		if (helpShowing && key != -6) {
			return;
		}
		if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
			// Digits feed only the hidden sequence on the main menu.
			cheatKey1 |= key == Canvas.KEY_NUM1;
			cheatKey2 |= key == Canvas.KEY_NUM2;
			cheatKey3 |= key == Canvas.KEY_NUM3;
			cheatKey4 |= key == Canvas.KEY_NUM4;
			cheatKey5 |= key == Canvas.KEY_NUM5;
			cheatKey6 |= key == Canvas.KEY_NUM6;
			return;
		}
		if (key == -6) {
			synchronized (GameCore.class) {
				selectPressed = true;
			}
			return;
		}
		if (key == -7) {
			synchronized (GameCore.class) {
				backFlag = true;
			}
			return;
		}
		int action = 0;
		try {
			action = getGameAction(key);
		} catch (Exception e) {
		}
		held |= bit(action);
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
			synchronized (GameCore.class) {
				firePressed = true;
			}
			break;
		}
	}

	protected void keyReleased(int key) {
		try {
			held &= ~bit(getGameAction(key));
		} catch (Exception e) {
		}
	}

	private static int bit(int action) {
		switch (action) {
		case UP:
			return HELD_UP;
		case DOWN:
			return HELD_DOWN;
		case LEFT:
			return HELD_LEFT;
		case RIGHT:
			return HELD_RIGHT;
		case FIRE:
			return HELD_FIRE;
		}
		return 0;
	}

	protected void hideNotify() {
		interrupt();
	}

	/**
	 * A call or another interruption: music stops, and the menus show the overlay until select.
	 * On the loading screen the overlay waits for the match's start; a match pauses.
	 */
	static void interrupt() {
		stopMusic();
		if (state >= 0 && state != STATE_PAUSED && engine.running) {
			engine.pause();
		}
		if (state == STATE_MENU) {
			if (menu.screenId == 53) {
				showHelpOnStart = true;
			} else {
				helpShowing = true;
			}
		}
	}

	/** The FIRE flag, cleared. */
	public static synchronized boolean firePressed() {
		boolean pressed = firePressed;
		firePressed = false;
		return pressed;
	}

	/** The select (left soft key) flag, cleared. */
	public static synchronized boolean selectPressed() {
		boolean pressed = selectPressed;
		selectPressed = false;
		return pressed;
	}

	/** The back (right soft key) flag, cleared. */
	public static synchronized boolean backPressed() {
		boolean pressed = backFlag;
		backFlag = false;
		return pressed;
	}

	public static void clearKeys() {
		held = 0;
		upPressed = downPressed = leftPressed = rightPressed = firePressed = selectPressed = backFlag = false;
		cheatKey1 = cheatKey2 = cheatKey3 = cheatKey4 = cheatKey5 = cheatKey6 = false;
	}

	public static int random(int n) {
		return random.nextInt(n);
	}

	/**
	 * Hands the loop to the match: its state (0 is the kick-off), sub-step and a timer in frames.
	 * A pending interruption overlay was raised on the way in.
	 */
	public static void startTransition(int next, int step, int frames) {
		engine.begin();
		state = next;
		stateStep = step;
		stateTimer = frames;
		showHelpOnStart = false;
	}

	/** Plays the looping theme when music is on (MenuScreen.musicOn); a host without MIDI stays silent. */
	public static void resumeMusic() {
		if (!MenuScreen.musicOn) {
			return;
		}
		try {
			if (musicPlayer == null) {
				musicPlayer = Manager.createPlayer(GameCore.class.getResourceAsStream("/theme.mid"), "audio/midi");
				musicPlayer.realize();
				musicPlayer.prefetch();
				musicPlayer.setLoopCount(-1);
			}
			if (musicPlayer.getState() != Player.STARTED) {
				musicPlayer.start();
			}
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
		try {
			Display.getDisplay(NovusMidlet.midlet).vibrate(millis);
		} catch (Exception e) {
		}
	}

	/** Makes the saved language the one the text draws in. */
	public static void applySettings() {
		text.setLanguage(MenuScreen.menuIndex);
	}

	/** Saves the language and the sound flag, and with them the tournament (saveData). */
	public static void saveSettings() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(MenuScreen.menuIndex);
			out.writeBoolean(MenuScreen.soundOn);
			write(RECORD_SETTINGS, bytes.toByteArray());
		} catch (Exception e) {
		}
		saveData();
	}

	/**
	 * Saves the tournament in progress, its standings and the trophies and records won. While its
	 * match runs (state 4) it is saved at the fixtures, as quitting the match (resumeTable) leaves it.
	 */
	public static void saveData() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(BattleScreen.selectedIndex);
			out.writeInt(BattleScreen.currentRound);
			out.writeInt(BattleScreen.state == 4 ? 3 : BattleScreen.state);
			for (int i = 0; i < BattleScreen.results.length; i++) {
				for (int j = 0; j < BattleScreen.results[i].length; j++) {
					writeInts(out, BattleScreen.results[i][j]);
				}
			}
			writeInts(out, game.points);
			writeInts(out, game.wins);
			writeInts(out, game.draws);
			writeInts(out, game.losses);
			writeInts(out, game.rankOrder);
			writeInts(out, game.pressCounts);
			out.writeInt(game.moveCount);
			out.writeInt(game.successCount);
			writeFlags(out, game.unlockedFlags);
			writeFlags(out, game.completed);
			writeFlags(out, game.cleared);
			writeFlags(out, game.perfectClear);
			writeFlags(out, game.pathDoneN);
			writeFlags(out, game.pathDoneO);
			writeFlags(out, game.pathDoneP);
			write(RECORD_TOURNAMENT, bytes.toByteArray());
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the saved settings and tournament. The tournament comes back in the state it was
	 * saved in, so a tournament in progress continues where it stood.
	 */
	static void load() {
		try {
			DataInputStream in = read(RECORD_SETTINGS);
			if (in != null) {
				MenuScreen.menuIndex = in.readInt();
				MenuScreen.soundOn = in.readBoolean();
				MenuScreen.soundState = MenuScreen.soundOn ? 1 : 0;
				languageSaved = true;
			}
			in = read(RECORD_TOURNAMENT);
			if (in != null) {
				BattleScreen.selectedIndex = in.readInt();
				BattleScreen.currentRound = in.readInt();
				BattleScreen.state = in.readInt();
				for (int i = 0; i < BattleScreen.results.length; i++) {
					for (int j = 0; j < BattleScreen.results[i].length; j++) {
						readInts(in, BattleScreen.results[i][j]);
					}
				}
				readInts(in, game.points);
				readInts(in, game.wins);
				readInts(in, game.draws);
				readInts(in, game.losses);
				readInts(in, game.rankOrder);
				readInts(in, game.pressCounts);
				game.moveCount = in.readInt();
				game.successCount = in.readInt();
				readFlags(in, game.unlockedFlags);
				readFlags(in, game.completed);
				readFlags(in, game.cleared);
				readFlags(in, game.perfectClear);
				readFlags(in, game.pathDoneN);
				readFlags(in, game.pathDoneO);
				readFlags(in, game.pathDoneP);
			}
		} catch (Exception e) {
		}
	}

	private static void writeInts(DataOutputStream out, int[] values) throws Exception {
		for (int i = 0; i < values.length; i++) {
			out.writeInt(values[i]);
		}
	}

	private static void readInts(DataInputStream in, int[] values) throws Exception {
		for (int i = 0; i < values.length; i++) {
			values[i] = in.readInt();
		}
	}

	private static void writeFlags(DataOutputStream out, boolean[] flags) throws Exception {
		for (int i = 0; i < flags.length; i++) {
			out.writeBoolean(flags[i]);
		}
	}

	private static void readFlags(DataInputStream in, boolean[] flags) throws Exception {
		for (int i = 0; i < flags.length; i++) {
			flags[i] = in.readBoolean();
		}
	}

	private static void write(int id, byte[] data) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(STORE, true);
			while (store.getNumRecords() < id) {
				store.addRecord(new byte[0], 0, 0);
			}
			store.setRecord(id, data, 0, data.length);
		} catch (Exception e) {
		} finally {
			close(store);
		}
	}

	/** The saved record, or null when there is none. */
	private static DataInputStream read(int id) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(STORE, true);
			if (store.getNumRecords() >= id) {
				byte[] data = store.getRecord(id);
				if (data != null && data.length > 0) {
					return new DataInputStream(new ByteArrayInputStream(data));
				}
			}
		} catch (Exception e) {
		} finally {
			close(store);
		}
		return null;
	}

	private static void close(RecordStore store) {
		try {
			if (store != null) {
				store.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}
}
