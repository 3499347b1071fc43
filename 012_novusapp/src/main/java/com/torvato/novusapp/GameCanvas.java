package com.torvato.novusapp;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The hub: the 128x128 canvas, its loop of 50 ms ticks, the key flags, the music, the settings
 * store and the static parts the menus call. gameState runs splash (0), menu (1) and match (2).
 */
public final class GameCanvas extends javax.microedition.lcdui.game.GameCanvas implements Runnable {
    static final int STATE_SPLASH = 0;
    static final int STATE_MENU = 1;
    static final int STATE_MATCH = 2;
    private static final String STORE_NAME = "novusapp012.settings";

    public static int gameState = STATE_SPLASH;
    public static boolean running = true;
    /** Set on a press, cleared by whoever acts on it: a tap shorter than a tick stands until then. */
    public static boolean upPressed, downPressed, leftPressed, rightPressed, leftSoftPressed;
    private static boolean fireFlag, backFlag;
    /** The game keys held down now, as bits 1 << game action; the match moves by them. */
    private static int heldKeys;
    /** The cheat keys * # 1 2 3 4; a press sets its own flag and clears the others. */
    public static boolean codeKeyOuter, codeKeyInner, codeKeyThird, codeKeyFourth, codeKeyFifth, codeKeySixth;
    /** Set when the phone took the screen away; the menu clears it on FIRE. */
    public static boolean interrupted;
    /** True when the store held a language at start. */
    public static boolean languageSaved;
    public static Player musicPlayer;
    private static boolean musicFailed;

    public static final ScreenManager textRenderer = new ScreenManager();
    public static final Championship competition = new Championship();
    public static final Session session = new Session();
    public static MenuScreen menu;
    static final Match match = new Match();
    private static final Random random = new Random();

    GameCanvas() {
        super(false);
        setFullScreenMode(true);
    }

    void start() {
        new Thread(this).start();
    }

    public void run() {
        loadSettings();
        textRenderer.setLanguage(MenuScreen.selection);
        applyLanguage();
        menu = new MenuScreen();
        Graphics g = getGraphics();
        int tick = 0;
        while (running) {
            long frameStart = System.currentTimeMillis();
            // A frame reads the key flags, then clears them: keyPressed waits for it, or a press in
            // between would be lost.
            synchronized (this) {
                if (gameState == STATE_SPLASH) {
                    if (menu.updateFade(g)) {
                        // Keys pressed during the splash are dropped.
                        clearKeys();
                        gameState = STATE_MENU;
                    }
                } else if (gameState == STATE_MENU) {
                    menu.update(tick);
                    menu.paint(g, tick);
                } else {
                    match.update();
                    match.paint(g);
                }
            }
            flushGraphics();
            tick++;
            long wait = 50 - (System.currentTimeMillis() - frameStart);
            try {
                Thread.sleep(wait > 5 ? wait : 5);
            } catch (InterruptedException e) {
            }
        }
        stopMusic();
        if (NovusMidlet.midlet != null) {
            NovusMidlet.midlet.destroyApp(true);
        }
    }

    protected synchronized void keyPressed(int keyCode) {
        codeKeyOuter = keyCode == '*';
        codeKeyInner = keyCode == '#';
        codeKeyThird = keyCode == '1';
        codeKeyFourth = keyCode == '2';
        codeKeyFifth = keyCode == '3';
        codeKeySixth = keyCode == '4';
        if (keyCode == -6) {
            leftSoftPressed = true;
            return;
        }
        if (keyCode == -7 || keyCode == -8) {
            backFlag = true;
            return;
        }
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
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
            fireFlag = true;
            break;
        default:
        }
    }

    protected void keyReleased(int keyCode) {
        try {
            heldKeys &= ~(1 << getGameAction(keyCode));
        } catch (IllegalArgumentException e) {
        }
    }

    /** True while the key of the game action is held down. */
    static boolean isHeld(int action) {
        return (heldKeys & 1 << action) != 0;
    }

    protected void hideNotify() {
        interrupted = true;
        stopMusic();
        clearKeys();
    }

    /** Drops the presses not yet taken and the keys held. */
    static void clearKeys() {
        upPressed = downPressed = leftPressed = rightPressed = leftSoftPressed = fireFlag = backFlag = false;
        heldKeys = 0;
    }

    /** FIRE or 5; reading it consumes the press. */
    public static boolean firePressed() {
        boolean pressed = fireFlag;
        fireFlag = false;
        return pressed;
    }

    /** The right soft key or CLEAR; reading it consumes the press. */
    public static boolean backPressed() {
        boolean pressed = backFlag;
        backFlag = false;
        return pressed;
    }

    public static int random(int n) {
        return (random.nextInt() >>> 1) % n;
    }

    public static void vibrate(int millis) {
        if (NovusMidlet.midlet != null) {
            Display.getDisplay(NovusMidlet.midlet).vibrate(millis);
        }
    }

    /**
     * Starts the looping tune when music is on. The player is made once; after a failure the game
     * stays silent.
     */
    public static void playMusic() {
        if (!MenuScreen.musicOn || musicFailed) {
            return;
        }
        Player player = musicPlayer;
        try {
            if (musicPlayer == null) {
                player = Manager.createPlayer(GameCanvas.class.getResourceAsStream("/theme.mid"), "audio/midi");
                player.realize();
                player.prefetch();
                player.setLoopCount(-1);
                musicPlayer = player;
            }
            musicPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            musicFailed = true;
            if (player != null) {
                player.close();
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

    /** Loads the strings of the language set on textRenderer. */
    public static void applyLanguage() {
        textRenderer.load();
    }

    /** The store holds one record: the chosen language (MenuScreen.selection). */
    static void loadSettings() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            MenuScreen.selection = data[0];
            languageSaved = true;
        } catch (Exception e) {
            // No store yet: the first run shows the language picker.
        }
    }

    public static void saveSettings() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            byte[] data = {(byte) MenuScreen.selection};
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Leaves the menu for the match the menus have loaded, from the period given, length minutes long. */
    public static void startGame(int mode, int period, int length) {
        match.start(period, length);
        gameState = STATE_MATCH;
    }
}
