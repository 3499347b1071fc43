/*
 * Runs a mini-game hub on a GameCanvas: a thread repaints about every 50 ms, and paint does each
 * frame's logic and drawing for the menu, the loading screen or the running game. Key and pointer
 * events arrive on the UI thread and only set held flags and one-shot bits in pending. paint moves
 * pending into hits at the start of a frame, and consume takes each bit off once. play must go
 * through LOADING first: loadStep is called each frame until it reports the level built, and only
 * then does the state become PLAYING.
 */
package com.torvato.novusapp;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * The canvas, its loop and what the screens share: keys and touch zones, the landscape,
 * particles, renderer, text, menu, sprite ids and sounds. Every frame runs the current state:
 * the menu (with the store page and text pages), loading a mini-game, or playing it.
 */
public final class Game extends GameCanvas implements Runnable {
    /**
     * The values of state that paint switches on. A state other than MENU or LOADING runs the
     * screen.
     */
    static final int MENU = 0, LOADING = 1, PLAYING = 2;
    /** One-shot key bits, kept for the frame after the press. */
    static final int PAUSE = 1, SELECT = 2, BACK = 4, UP_HIT = 8, DOWN_HIT = 16;

    static int state;
    static boolean running = true;
    static boolean returnToMenu;
    /** Set when the game is interrupted while playing; opening the pause menu clears it. */
    static boolean backPressed;
    static boolean leftPressed, rightPressed, upPressed, downPressed, firePressed;
    /**
     * pending gathers one-shot bits between frames. hits holds the bits of the current frame for
     * consume to read and clear.
     */
    static int pending, hits;

    static ParticleSystem particles;
    /**
     * Both names point to the same Landscape, built once in the constructor.
     */
    static Landscape world, terrain;
    static Renderer renderer;
    static TextRenderer textRenderer;
    static Menu menu;
    static GameScreen screen;
    static LandscapeStage lander;
    static BrickBreakerGame invaders;
    static int font = 0, textFont = 1;
    static int landerSprite, groundSprite, shotSprite, trailSprite, explosionSprite;
    static int[] idleSprites = new int[4], crashSprites = new int[4], creatureAltSprites = new int[4], landedSprites = new int[1];
    static final String[] SOUNDS = {null, "/explosion.wav", null, null, null, "/landed.wav"};
    static Random rnd = new Random();

    // 6 ints a zone: key1, key2, x, y, w, h
    static int[] zones = new int[16 * 6];
    /**
     * Number of zones in use, at most 16.
     */
    static int zoneCount;
    /**
     * Index of the zone under the pointer, or -1 when no zone is held.
     */
    static int activeZone = -1;

    /**
     * The text table is loaded first. The renderer must exist before any loadSprite call, and the
     * menu opens last, after both mini-games are built.
     */
    Game() {
        super(false);
        textRenderer = new TextRenderer();
        textRenderer.load();
        renderer = new Renderer();
        particles = new ParticleSystem();
        // The three particle sprites are defined once, and their ids are kept in Globals.
        Globals.thrustParticle = particles.defineSprite(3, 0, 2, 8, 255, 255, 255, 110, 110, 110, 20);
        Globals.flashParticle = particles.defineSprite(3, 0, 10, 2, 255, 255, 160, 255, 80, 0, 8);
        Globals.dirtParticle = particles.defineSprite(7, 1, 3, 2, 139, 90, 43, 90, 60, 30, 30);
        world = new Landscape();
        terrain = world;
        landerSprite = renderer.loadSprite("/saucer_X24Y12.png", 24, 12);
        for (int i = 0; i < 4; i++) {
            idleSprites[i] = renderer.loadSprite("/worm_move" + i + "_X16Y16.png", 16, 16);
            crashSprites[i] = renderer.loadSprite("/worm_fall" + i + "_X16Y16.png", 16, 16);
            creatureAltSprites[i] = renderer.loadSprite("/worm_alt" + i + "_X16Y16.png", 16, 16);
        }
        landedSprites[0] = renderer.loadSprite("/worm_cheer_X16Y16.png", 16, 16);
        groundSprite = renderer.loadSprite("/pad_X32Y12.png", 32, 12);
        shotSprite = renderer.loadSprite("/shot_X4Y8.png", 4, 8);
        trailSprite = renderer.loadSprite("/trail_X2Y8.png", 2, 8);
        explosionSprite = renderer.loadSprite("/explosion_X32Y32.png", 32, 32);
        menu = new Menu();
        SplashScreen.loadAssets();
        lander = new LandscapeStage();
        invaders = new BrickBreakerGame();
        menu.open(Menu.MAIN);
    }

    final void start() {
        new Thread(this).start();
    }

    public final void run() {
        while (running) {
            // Each frame sleeps 50 ms minus its own time, but at least 10 ms. A 35 ms frame sleeps
            // 15 ms, and a 60 ms frame sleeps 10 ms.
            long begin = System.currentTimeMillis();
            repaint();
            // serviceRepaints waits for paint to finish, so no two frames run at once.
            serviceRepaints();
            try {
                Thread.sleep(Math.max(10, 50 - (System.currentTimeMillis() - begin)));
            } catch (InterruptedException e) {
            }
        }
        // Once running is cleared, the loop ends and the MIDlet is destroyed from this thread.
        if (NovusMidlet.instance != null)
            NovusMidlet.instance.destroyApp(true);
    }

    public final void paint(Graphics g) {
        Screen.graphics = g;
        g.setClip(0, 0, 240, 400);
        // A press is seen in the frame after it happens and is dropped at the end of that frame,
        // whether it was read or not.
        hits = pending;
        pending = 0;
        // Checked before the switch, so the menu opens in this same frame.
        if (returnToMenu) {
            returnToMenu = false;
            menu.open(Menu.MAIN);
        }
        switch (state) {
        case MENU:
            menu.update();
            // update may start a game and change the state; the menu is then not drawn over it.
            if (state == MENU)
                menu.paint(g);
            break;
        case LOADING:
            g.setColor(0);
            g.fillRect(0, 0, 240, 400);
            textRenderer.drawText(g, 12, 120, 180, Graphics.TOP | Graphics.HCENTER, font);
            g.setColor(0xFFFF00);
            // Multiplies before dividing, so the bar grows in whole pixels: at half of
            // Landscape.WIDTH it is 80 of its 160 px. A negative buildColumn gives an empty bar.
            g.fillRect(40, 210, 160 * Math.max(0, world.buildColumn) / Landscape.WIDTH, 6);
            // loadStep builds part of the level each frame. Once it is done, the layers are laid
            // out and the game is shown from the next frame.
            if (screen.loadStep()) {
                screen.layoutLayers();
                state = PLAYING;
            }
            break;
        default:
            screen.update();
            // update may pause or leave the game; it is drawn only if it is still playing.
            if (state == PLAYING)
                screen.paint(g);
        }
    }

    /** Starts a mini-game from the menu; it shows once loaded. */
    static void play(GameScreen game, boolean limited) {
        screen = game;
        state = LOADING;
        // Zones and held keys from the menu are dropped, so nothing is still held when the game
        // starts.
        clearTouchZones();
        resetKeys();
        game.startLevel(limited);
    }

    /** Back from the pause menu into the game. */
    static void resume() {
        // The layers are laid out again before the game shows.
        screen.layoutLayers();
        state = PLAYING;
    }

    static boolean consume(int bit) {
        // Tests the bit and clears it, so a second read in the same frame gives false.
        boolean hit = (hits & bit) != 0;
        hits &= ~bit;
        return hit;
    }

    /** Either soft key. */
    static boolean isPausePressed() {
        return consume(PAUSE);
    }

    /** The right soft key, fire or 5. */
    static boolean isSelectPressed() {
        return consume(SELECT);
    }

    /** The left soft key. */
    static boolean isBackPressed() {
        return consume(BACK);
    }

    /** 0 to n - 1; 0 when n is 0 or less. */
    static int random(int n) {
        // The unsigned shift makes the value non-negative before the modulo. For nextInt -1 it
        // gives 2147483647, and % 10 gives 7.
        return n <= 0 ? 0 : (rnd.nextInt() >>> 1) % n;
    }

    /** Plays the sound of the id once; a host without sound stays silent. */
    static void playSound(int id) {
        Player player = null;
        try {
            // The sound is read again and a new player made on every call. Any failure is caught,
            // and the player is closed if it was made.
            player = Manager.createPlayer(Game.class.getResourceAsStream(SOUNDS[id]), "audio/x-wav");
            player.addPlayerListener(new PlayerListener() {
                public void playerUpdate(Player p, String event, Object data) {
                    // The player closes itself when it ends or fails, which frees it without the
                    // caller keeping it.
                    if (PlayerListener.END_OF_MEDIA.equals(event) || PlayerListener.ERROR.equals(event))
                        p.close();
                }
            });
            player.start();
        } catch (Throwable e) {
            if (player != null)
                player.close();
        }
    }

    static void clearTouchZones() {
        // Releases the held zone first, so its keys do not stay down after the zones are gone.
        releaseZone();
        zoneCount = 0;
    }

    /** Lets go of every held key and touch, and drops the presses not yet read. */
    static void resetKeys() {
        releaseZone();
        leftPressed = rightPressed = upPressed = downPressed = firePressed = false;
        pending = hits = 0;
    }

    /** While touched, the zone holds key1 and key2 (0 = none); the first zone hit wins. */
    static void addTouchZone(int key1, int key2, int x, int y, int w, int h, int handler) {
        // A 17th zone and any after it are dropped without notice.
        if (zoneCount < 16) {
            int[] z = {key1, key2, x, y, w, h};
            System.arraycopy(z, 0, zones, zoneCount++ * 6, 6);
        }
    }

    private static int zoneAt(int x, int y) {
        for (int i = 0; i < zoneCount; i++) {
            int z = i * 6;
            // The right and bottom edges are not part of the zone.
            if (x >= zones[z + 2] && x < zones[z + 2] + zones[z + 4] && y >= zones[z + 3] && y < zones[z + 3] + zones[z + 5])
                return i;
        }
        return -1;
    }

    private static void pressZone(int zone, boolean down) {
        // A key value of 0 falls to the default case and does nothing.
        key(zones[zone * 6], down);
        key(zones[zone * 6 + 1], down);
    }

    private static void releaseZone() {
        if (activeZone >= 0)
            pressZone(activeZone, false);
        activeZone = -1;
    }

    static void key(int code, boolean down) {
        switch (code) {
        // Each direction and fire has two codes. The positive ones, 52, 54, 50, 56 and 53, are the
        // characters of the digit keys 4, 6, 2, 8 and 5. Only presses set one-shot bits; releases
        // change only the held flags.
        case -3: case 52: leftPressed = down; break;
        case -4: case 54: rightPressed = down; break;
        case -1: case 50: upPressed = down; if (down) pending |= UP_HIT; break;
        case -2: case 56: downPressed = down; if (down) pending |= DOWN_HIT; break;
        case -5: case 53: firePressed = down; if (down) pending |= SELECT; break;
        // -6 and -7 have no held flag. Both set PAUSE, and they differ only in BACK or SELECT.
        case -6: if (down) pending |= PAUSE | BACK; break;
        case -7: if (down) pending |= PAUSE | SELECT; break;
        default: break;
        }
    }

    protected final void keyPressed(int code) {
        key(code, true);
    }

    protected final void keyReleased(int code) {
        key(code, false);
    }

    protected final void pointerPressed(int x, int y) {
        // A tap on a zone presses its keys. Only in the menu does a tap outside every zone go to
        // menu.tap.
        activeZone = zoneAt(x, y);
        if (activeZone >= 0)
            pressZone(activeZone, true);
        else if (state == MENU)
            menu.tap(x, y);
    }

    protected final void pointerDragged(int x, int y) {
        int zone = zoneAt(x, y);
        // Sliding onto another zone releases the old zone's keys and presses the new one's.
        // Sliding off every zone just releases.
        if (zone != activeZone) {
            releaseZone();
            activeZone = zone;
            if (zone >= 0)
                pressZone(zone, true);
        }
    }

    protected final void pointerReleased(int x, int y) {
        releaseZone();
    }

    protected final void hideNotify() {
        // Only an interruption during play is recorded; in other states nothing is recorded.
        if (state == PLAYING)
            backPressed = true;
    }
}
