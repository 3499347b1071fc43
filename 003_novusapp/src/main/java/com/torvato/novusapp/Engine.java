package com.torvato.novusapp;

import java.util.Random;

import javax.microedition.lcdui.Canvas;

/**
 * Static hub of the port: the shared renderer, particles, landscape, text, icons and menu; the
 * held keys and the soft-key presses; the sprite and font ids; random numbers; the step-wise
 * loader; and which of loading, menu or game the canvas runs.
 */
public final class Engine {

    static final int LOADING = 0, MENU = 1, GAME = 2;
    static final int LOAD_STEPS = 6;
    static int state = LOADING;
    static int loadStep;
    /** The game the canvas runs in state GAME; the menu keeps it while paused. */
    static BaseCanvas current;
    /** Game A, B, C and D in the order of the main menu. */
    static BaseCanvas[] games;

    /** The frame loop runs while this is true; clearing it ends the MIDlet. */
    public static boolean running = true;
    /** Set when the application is hidden or paused; the pause menu clears it. */
    static boolean interrupted;

    // Held keys, true from keyPressed to keyReleased.
    static boolean keyLeft, keyRight, keyUp, keyDown, keyFire;
    // Soft-key presses, each kept until taken once. The right soft key both pauses and confirms.
    static boolean pausePressed, confirmLatch, cancelLatch;
    /** Game action of the last key pressed, until the menu takes it. */
    static int lastAction;

    static SpriteRenderer renderer;
    static ParticleSystem particles;
    static Viewport landscape;
    static TextRenderer strings;
    static Collider collider;
    static Overlay menu;

    // Font ids of the text renderer: the HUD font, the paragraph font and the dark shadow font.
    static int font = TextRenderer.HUD, paragraphFont = TextRenderer.PARAGRAPH, shadowFont = TextRenderer.SHADOW;
    // Sprite ids of the scaled-number shadow; drawNumberLayered is never called, so no sheet is loaded.
    static int shadowLarge, shadowSmall;

    // Sprite ids from SpriteRenderer.addSprite, per game.
    static int trailSprite, bulletSprite, baseSprite, explosionSprite;
    static int[] characterSprites = new int[4], fallingSprites = new int[4], droppedSprites = new int[4];
    static int missileImage, cursorImage, baseImage, explosionImage;
    static int[] launcherImages = new int[4], buildingImages = new int[4];
    static int craftSprite, fenceSprite;
    static int[] wormAimFrames = new int[4], wormFlyFrames = new int[4], wormCheerFrames = new int[4];
    static int shadowSprite, enemySprite, ballSprite, effectSprite;
    static int[] paddleSprites = new int[4], brickSprites = new int[4], explosionSprites = new int[4];

    private static final Random rng = new Random();

    /** A number in [0, n); 0 when n is 0 or less. */
    static int random(int n) {
        return n > 0 ? rng.nextInt(n) : 0;
    }

    /** The pause soft key, taken once. */
    static boolean backPressed() {
        boolean pressed = pausePressed;
        pausePressed = false;
        return pressed;
    }

    /** The confirm soft key, taken once. */
    static boolean isConfirmPressed() {
        boolean pressed = confirmLatch;
        confirmLatch = false;
        return pressed;
    }

    /** The cancel soft key, taken once. */
    static boolean isCancelPressed() {
        boolean pressed = cancelLatch;
        cancelLatch = false;
        return pressed;
    }

    /** The game action of the last key pressed, taken once; 0 when none. */
    static int takeAction() {
        int action = lastAction;
        lastAction = 0;
        return action;
    }

    /** Forgets held keys and presses, so nothing carries over into the next screen. */
    static void clearKeys() {
        keyLeft = keyRight = keyUp = keyDown = keyFire = false;
        pausePressed = confirmLatch = cancelLatch = false;
        lastAction = 0;
    }

    static void setKey(int keyCode, int action, boolean down) {
        if (keyCode == -7) {
            if (down) pausePressed = confirmLatch = true;
            return;
        }
        if (keyCode == -6) {
            if (down) cancelLatch = true;
            return;
        }
        if (down) lastAction = action;
        switch (action) {
            case Canvas.LEFT: keyLeft = down; break;
            case Canvas.RIGHT: keyRight = down; break;
            case Canvas.UP: keyUp = down; break;
            case Canvas.DOWN: keyDown = down; break;
            case Canvas.FIRE: keyFire = down; break;
            default: break;
        }
    }

    /** One loading step a frame; true after the last. */
    static boolean load(int step) {
        switch (step) {
            case 0:
                renderer = new SpriteRenderer();
                particles = new ParticleSystem();
                landscape = new Viewport();
                strings = new TextRenderer();
                strings.load("/strings.txt");
                break;
            case 1:
                Viewport.buildCoefficients();
                Viewport.defineParticles(particles);
                collider = new Collider();
                menu = new Overlay();
                break;
            case 2:
                characterSprites[0] = renderer.addSprite("walker_X17Y19.png", 17, 19);
                characterSprites[2] = renderer.addSprite("crawler_X19Y23.png", 19, 23);
                baseSprite = renderer.addSprite("saucer_X40Y32.png", 40, 32);
                fallingSprites[0] = renderer.addSprite("tumble_XY25.png", 25, 25);
                droppedSprites[0] = renderer.addSprite("jump_X10Y25.png", 10, 25);
                trailSprite = renderer.addSprite("flame_XY09.png", 9, 9);
                bulletSprite = renderer.addSprite("frag_XY12.png", 12, 12);
                explosionSprite = renderer.addSprite("blast_X57Y63.png", 57, 63);
                break;
            case 3:
                missileImage = renderer.addSprite("missile_XY12.png", 12, 12);
                cursorImage = renderer.addSprite("crosshair_XY24.png", 24, 24);
                launcherImages[0] = renderer.addSprite("launcher_X32Y24.png", 32, 24);
                buildingImages[0] = renderer.addSprite("building_X40Y32.png", 40, 32);
                baseImage = renderer.addSprite("base_X40Y24.png", 40, 24);
                explosionImage = renderer.addSprite("blast_X57Y63.png", 57, 63);
                wormAimFrames[0] = renderer.addSprite("walker_X17Y19.png", 17, 19);
                craftSprite = renderer.addSprite("saucer_X40Y32.png", 40, 32);
                wormFlyFrames[0] = renderer.addSprite("tumble_XY25.png", 25, 25);
                wormCheerFrames[0] = renderer.addSprite("cheer_X17Y32.png", 17, 32);
                fenceSprite = renderer.addSprite("pad_XY32.png", 32, 32);
                break;
            case 4:
                paddleSprites[0] = renderer.addSprite("marcher_X17Y21.png", 17, 21);
                paddleSprites[3] = renderer.addSprite("marcher_X17Y21.png", 17, 21);
                explosionSprites[0] = renderer.addSprite("tumble_XY26.png", 26, 26);
                explosionSprites[3] = renderer.addSprite("tumble_XY26.png", 26, 26);
                brickSprites[3] = renderer.addSprite("jump_X10Y25.png", 10, 25);
                ballSprite = renderer.addSprite("saucer_X40Y32.png", 40, 32);
                shadowSprite = renderer.addSprite("flame_XY09.png", 9, 9);
                enemySprite = renderer.addSprite("frag_XY12.png", 12, 12);
                effectSprite = renderer.addSprite("blast_X57Y63.png", 57, 63);
                break;
            default:
                landscape.generate();
                SplashScreen.loadAssets();
                games = new BaseCanvas[] {new GameScreen(), new GameScreen2(), new RoundScreen(), new BreakoutScreen()};
                return true;
        }
        return false;
    }
}
