package com.torvato.novusapp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The canvas and its loop, the key flags, the music, saving and the objects every screen shares.
 * state MENUS runs the menus (MenuScreen); changeState hands over to the match, whose states are
 * 0 (kick-off), 1 (paused under the menus) and 2 (play).
 */
public final class GameCore extends GameCanvas implements Runnable {

	public static final int MENUS = 3;

	/** Key flags: set by a press, cleared by the screen that takes them. */
	public static boolean upPressed, downPressed, leftPressed, rightPressed, firePressed, confirmed;
	public static boolean starPressed, hashPressed, key1Pressed, key2Pressed, key3Pressed, key4Pressed;
	private static boolean backFlag;
	/** The game keys held down, as bits 1 << game action (UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8). */
	public static int held;

	/** The "press select to go on" overlay after the phone interrupted the game. */
	public static boolean interrupted;
	/** Set when a language was saved: the first start of the menus then skips the picker. */
	public static boolean languageSaved;
	public static boolean running;
	public static int state = MENUS;
	public static Player musicPlayer;

	public static MenuScreen hud;
	public static TournamentScreen game;
	public static TextRenderer textRenderer;
	public static MatchState settings;
	public static Game meter;
	public static Match match;
	public static RoadRenderer palette;
	public static Sprite arrowSprite, powerBarSprite, powerBarFrameSprite;

	/** Seeded by the tests, so that the match's chances come out alike. */
	static final Random rnd = new Random();
	private boolean introDone;
	private int tick;

	public GameCore() {
		super(false);
		textRenderer = new TextRenderer();
		settings = new MatchState();
		game = new TournamentScreen();
		meter = new Game();
		match = new Match();
		palette = Game.roadRenderer;
		try {
			arrowSprite = new Sprite(Image.createImage("/arrow.png"));
			arrowSprite.defineReferencePixel(arrowSprite.getWidth() >> 1, arrowSprite.getHeight() >> 1);
			powerBarSprite = new Sprite(Image.createImage("/powerbar.png"), 64, 8);
			powerBarFrameSprite = new Sprite(Image.createImage("/powerbar_frame.png"));
			TournamentScreen.digitSprite = new Sprite(Image.createImage("/hud_timer.png"), 8, 14);
		} catch (Exception e) {
			e.printStackTrace();
		}
		load();
		textRenderer.setLanguage(MenuScreen.menuIndex);
		hud = new MenuScreen();
	}

	public static int random(int n) {
		return (rnd.nextInt() >>> 1) % n;
	}

	public void start() {
		running = true;
		new Thread(this).start();
	}

	public void run() {
		Graphics g = getGraphics();
		while (running) {
			long begin = System.currentTimeMillis();
			// A frame reads the key flags, then clears them: keyPressed waits for it, or a press in
			// between would be lost.
			synchronized (this) {
				if (!introDone) {
					introDone = hud.drawIntro(g);
				} else if (state == MENUS || state == 1) {
					// In state 1 the pause menu runs over the match until it resumes (state 2) or quits.
					hud.update(0);
					hud.paint(g, tick);
				} else {
					match.update();
					if (state == 0 || state == 2) {
						match.paint(g);
					}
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

	/** Hands the screen to the match: state 0 is its kick-off, lasting the frames given. */
	public static void changeState(int next, int sub, int frames) {
		state = next;
		match.start(frames);
	}

	/** Quitting from the pause menu stops the match and leaves the tournament at its standings. */
	public static void quitMatch() {
		game.returnToStandings();
		state = MENUS;
	}

	protected synchronized void keyPressed(int keyCode) {
		// Under the menus' interruption overlay only select counts: another key would act on the
		// menu once the overlay is gone.
		if (interrupted && (state == MENUS || state == 1) && keyCode != -6) {
			return;
		}
		switch (keyCode) {
		case -6:
			confirmed = true;
			return;
		case -7:
			backFlag = true;
			return;
		case KEY_STAR:
			starPressed = true;
			break;
		case KEY_POUND:
			hashPressed = true;
			break;
		case KEY_NUM1:
			key1Pressed = true;
			break;
		case KEY_NUM2:
			key2Pressed = true;
			break;
		case KEY_NUM3:
			key3Pressed = true;
			break;
		case KEY_NUM4:
			key4Pressed = true;
			break;
		}
		int action = 0;
		try {
			action = getGameAction(keyCode);
		} catch (Exception e) {
		}
		if (action > 0) {
			held |= 1 << action;
		}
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
			firePressed = true;
			break;
		}
	}

	protected void keyReleased(int keyCode) {
		try {
			held &= ~(1 << getGameAction(keyCode));
		} catch (Exception e) {
		}
	}

	public static boolean fire() {
		boolean was = firePressed;
		firePressed = false;
		return was;
	}

	public static boolean isSelectPressed() {
		boolean was = confirmed;
		confirmed = false;
		return was;
	}

	public static boolean backPressed() {
		boolean was = backFlag;
		backFlag = false;
		return was;
	}

	public static void resetInput() {
		upPressed = downPressed = leftPressed = rightPressed = firePressed = confirmed = backFlag = false;
		starPressed = hashPressed = key1Pressed = key2Pressed = key3Pressed = key4Pressed = false;
	}

	protected void hideNotify() {
		interrupted = true;
	}

	/** Starts the looping theme when music is on; a host that cannot play it stays silent. */
	public static void startMusic() {
		if (!MenuScreen.musicEnabled) {
			return;
		}
		try {
			if (musicPlayer == null) {
				musicPlayer = Manager.createPlayer(GameCore.class.getResourceAsStream("/theme.mid"), "audio/midi");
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
		NovusMidlet.display.vibrate(millis);
	}

	/** The text box's page follows the language just set. */
	public static void reloadTexts() {
		textRenderer.layoutPage();
	}

	/** Record 1 of "novusapp006.settings": the language. Its presence skips the picker at the next start. */
	public static void saveSettings() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			new DataOutputStream(bytes).writeByte(MenuScreen.menuIndex);
			write("novusapp006.settings", bytes.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Saves the tournament: its progress, results, table, rewards and counters. */
	public static void refresh() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeByte(TournamentScreen.selectedTeam);
			out.writeByte(TournamentScreen.roundIndex);
			for (int i = 0; i < 5; i++) {
				for (int j = 0; j < 3; j++) {
					out.writeShort(TournamentScreen.results[i][j][0]);
					out.writeShort(TournamentScreen.results[i][j][1]);
				}
			}
			int[][] ints = ints();
			for (int i = 0; i < ints.length; i++) {
				for (int j = 0; j < ints[i].length; j++) {
					out.writeInt(ints[i][j]);
				}
			}
			boolean[][] flags = flags();
			for (int i = 0; i < flags.length; i++) {
				for (int j = 0; j < flags[i].length; j++) {
					out.writeBoolean(flags[i][j]);
				}
			}
			out.writeInt(game.moveCount);
			out.writeInt(game.upsetCount);
			write("novusapp006.tournament", bytes.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static int[][] ints() {
		return new int[][] { game.scores, game.winCounts, game.drawCounts, game.lossCounts, game.rankOrder, game.counters };
	}

	private static boolean[][] flags() {
		return new boolean[][] { game.unlocked, game.won, game.visited, game.perfect, game.smallGroupDone,
				game.largeGroupDone, game.finalGroupDone };
	}

	/** Reads what saveSettings and refresh wrote; a missing or broken record leaves the defaults. */
	public static void load() {
		try {
			byte[] data = read("novusapp006.settings");
			if (data != null) {
				MenuScreen.menuIndex = data[0];
				languageSaved = true;
			}
			data = read("novusapp006.tournament");
			if (data == null) {
				return;
			}
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			TournamentScreen.selectedTeam = in.readByte();
			TournamentScreen.roundIndex = in.readByte();
			for (int i = 0; i < 5; i++) {
				for (int j = 0; j < 3; j++) {
					TournamentScreen.results[i][j][0] = in.readShort();
					TournamentScreen.results[i][j][1] = in.readShort();
				}
			}
			int[][] ints = ints();
			for (int i = 0; i < ints.length; i++) {
				for (int j = 0; j < ints[i].length; j++) {
					ints[i][j] = in.readInt();
				}
			}
			boolean[][] flags = flags();
			for (int i = 0; i < flags.length; i++) {
				for (int j = 0; j < flags[i].length; j++) {
					flags[i][j] = in.readBoolean();
				}
			}
			game.moveCount = in.readInt();
			game.upsetCount = in.readInt();
			game.selectBracket();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void write(String name, byte[] data) throws Exception {
		RecordStore store = RecordStore.openRecordStore(name, true);
		try {
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
		} finally {
			store.closeRecordStore();
		}
	}

	private static byte[] read(String name) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, false);
			try {
				return store.getRecord(1);
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
