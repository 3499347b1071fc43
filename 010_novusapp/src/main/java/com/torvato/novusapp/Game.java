/*
 * Runs the game on one thread at about 20 frames a second. Each frame takes the key presses
 * gathered since the last one, advances the state (polling the scene's loading until it is done,
 * updating the scene, or updating the menu), then repaints. Key events arrive on the UI thread
 * through setKey, which sets held-key flags directly and leaves one-shot presses in pending fields
 * under the class lock. The constructor creates the services and loads the texts, sprite ids and
 * two sounds, then builds the scene last; start launches the loop.
 */
package com.torvato.novusapp;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The canvas and the hub the scene calls: the frame loop, the keys, the services and the sprite
 * ids. Each 50 ms frame runs one state: the landscape loading, the game, or a menu.
 */
public final class Game extends Canvas implements Runnable {

    static final int LOADING = 0;
    static final int PLAYING = 1;
    static final int MENU = 2;

    /**
     * The state stays LOADING until scene.isLoadingDone reports true; any value other than LOADING
     * or PLAYING is run and drawn as the menu.
     */
    static int state = LOADING;
    static boolean running;
    static LandscapeScene scene;

    static Landscape landscape;
    static World world;
    static View view;
    static Particles particles;
    static TextRenderer text;
    static Menu menu;

    static int hudFont;
    static int craftSprite;
    static int padTile;
    static int panelSprite;
    static int promptSprite;
    static int[] wormSprites = new int[1];
    static int[] tumbleSprites = new int[1];
    static int[] cheerSprites = new int[1];

    /** Held keys. */
    static boolean leftKey, rightKey, upKey, fireKey;
    /** Set while the application was hidden or paused; the pause menu and a new game clear it. */
    static boolean interrupted;
    /**
     * One-shot presses: a press waits in the pending flags and belongs to the next frame only,
     * so a press the frame does not read is dropped.
     */
    private static boolean pausePending, confirmPending, pausePress, confirmPress;
    /**
     * Game action of a press waiting for the next frame; 0 when there is none.
     */
    private static int keyPending;
    /** Game action of the frame's press, for the menu. */
    static int keyPress;

    private static final Random rng = new Random();
    private static final Player[] sounds = new Player[6];

    Game() {
        view = new View();
        text = new TextRenderer();
        particles = new Particles();
        landscape = new Landscape();
        world = new World();
        menu = new Menu();
        text.load("/texts.txt");
        craftSprite = view.loadSprite("craft_X24Y12.png", 24, 12);
        padTile = view.loadSprite("pad_X32Y32.png", 32, 32);
        panelSprite = view.loadSprite("panel_X28Y28.png", 28, 28);
        promptSprite = view.loadSprite("softkeys_X16Y16.png", 16, 16);
        wormSprites[0] = view.loadSprite("worm_X10Y14.png", 10, 14);
        tumbleSprites[0] = view.loadSprite("tumble_X14Y14.png", 14, 14);
        cheerSprites[0] = view.loadSprite("cheer_X10Y18.png", 10, 18);
        // Only effects 1 and 5 are loaded, so playSound with any other id finds no player and
        // stays silent.
        loadSound(1);
        loadSound(5);
        scene = new LandscapeScene();
    }

    final void start() {
        running = true;
        new Thread(this).start();
    }

    public final void run() {
        // beginGame(false) runs once on the loop thread, before the first frame.
        scene.beginGame(false);
        while (running) {
            long frameStart = System.currentTimeMillis();
            // The swap under Game.class pairs with setKey's writes, so a press lands in exactly
            // one frame: a press made during a frame waits for the next one, and a second press
            // before the swap replaces the first one's action.
            synchronized (Game.class) {
                pausePress = pausePending;
                confirmPress = confirmPending;
                keyPress = keyPending;
                pausePending = confirmPending = false;
                keyPending = 0;
            }
            try {
                switch (state) {
                case LOADING:
                    if (scene.isLoadingDone()) state = PLAYING;
                    break;
                case PLAYING:
                    scene.updateFrame();
                    break;
                default:
                    menu.update();
                    break;
                }
                repaint();
                serviceRepaints();
                long elapsed = System.currentTimeMillis() - frameStart;
                // A 30 ms frame sleeps 20 ms, and a frame of 50 ms or more still sleeps 1 ms.
                Thread.sleep(elapsed < 50L ? 50L - elapsed : 1L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Once running is cleared the loop ends and the application is destroyed.
        if (NovusMidlet.midlet != null) NovusMidlet.midlet.destroyApp(true);
    }

    protected final void paint(Graphics g) {
        // Both drawing helpers take this call's Graphics before anything is drawn.
        Texts.graphics = g;
        view.graphics = g;
        switch (state) {
        case PLAYING:
            scene.render(g);
            break;
        case LOADING:
            menu.drawLoading(g);
            break;
        default:
            menu.draw(g);
            break;
        }
    }

    protected final void keyPressed(int keyCode) {
        setKey(keyCode, true);
    }

    protected final void keyReleased(int keyCode) {
        setKey(keyCode, false);
    }

    protected final void hideNotify() {
        interrupted = true;
        // Held keys are cleared so that none stays held across the hide.
        leftKey = rightKey = upKey = fireKey = false;
    }

    /**
     * The right soft key (-7) pauses, confirms and selects; digits 4, 6, 2 and 5 work as the
     * arrows and fire.
     */
    private void setKey(int keyCode, boolean down) {
        int action = 0;
        // The soft key sets both one-shot flags, so one press reads as both pause and confirm, and
        // it queues FIRE for the menu. It returns before the held-key switch, so it never sets
        // fireKey.
        if (keyCode == -7) {
            if (down) {
                synchronized (Game.class) {
                    pausePending = confirmPending = true;
                }
            }
            action = FIRE;
        } else if (keyCode == KEY_NUM4) {
            action = LEFT;
        } else if (keyCode == KEY_NUM6) {
            action = RIGHT;
        } else if (keyCode == KEY_NUM2) {
            action = UP;
        } else if (keyCode == KEY_NUM8) {
            // DOWN has no held flag, so digit 8 and the down arrow reach the menu only through
            // keyPress.
            action = DOWN;
        } else if (keyCode == KEY_NUM5) {
            action = FIRE;
        } else {
            try {
                // getGameAction can throw for a code that is no key; action then stays 0.
                action = getGameAction(keyCode);
            } catch (Exception e) {
            }
        }
        // Only presses are queued; a release changes held flags only.
        if (down) {
            synchronized (Game.class) {
                keyPending = action;
            }
        }
        if (keyCode == -7) return;
        switch (action) {
        case LEFT:
            leftKey = down;
            break;
        case RIGHT:
            rightKey = down;
            break;
        case UP:
            upKey = down;
            break;
        case FIRE:
            fireKey = down;
            break;
        default:
            break;
        }
    }

    /**
     * The flag is read and cleared, so only the first call in a frame gets true.
     */
    static boolean backPressed() {
        boolean pressed = pausePress;
        pausePress = false;
        return pressed;
    }

    static boolean confirmPressed() {
        boolean pressed = confirmPress;
        confirmPress = false;
        return pressed;
    }

    /** A value in 0..n-1; 0 when n is 0 or less. */
    static int random(int n) {
        // For example, random(3) gives 0, 1 or 2, and random(0) gives 0 without calling nextInt,
        // which rejects a bound of 0.
        return n > 0 ? rng.nextInt(n) : 0;
    }

    private static void loadSound(int id) {
        try {
            sounds[id] = Manager.createPlayer(Game.class.getResourceAsStream("/sound" + id + ".wav"), "audio/x-wav");
            sounds[id].realize();
            sounds[id].prefetch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Effect 1 is the crash, 5 the landing; a host without sound stays silent. */
    static void playSound(int id) {
        try {
            // Stopping and rewinding first makes an effect that is already playing restart from
            // its beginning; any failure, including an id with no player, is swallowed.
            sounds[id].stop();
            sounds[id].setMediaTime(0L);
            sounds[id].start();
        } catch (Exception e) {
        }
    }
}
