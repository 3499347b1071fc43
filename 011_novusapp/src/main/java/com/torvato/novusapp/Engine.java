package com.torvato.novusapp;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * The full-screen canvas with its frame loop and key flags, and the hub of the level's services
 * and sprites.
 */
public final class Engine extends GameCanvas implements Runnable {
   private static final int FRAME_MILLIS = 40;
   static final int SOFT_LEFT = -6;
   static final int SOFT_RIGHT = -7;

   // What the loop does with the level: start it, load it, play it.
   static final int STATE_START = 0;
   static final int STATE_LOADING = 1;
   static final int STATE_PLAY = 2;

   static Landscape landscape;
   static Collision collision;
   static Effects effects;
   static SpriteRenderer sprites;
   static Fonts fonts;
   static Hud hud;

   // Sprites are anchored at their bottom centre.
   static Sprite spriteSheet;
   static Sprite wormSprite;
   static Sprite[] wormFrames;
   static Sprite[] explodeFrames;
   static Sprite[] deathFrames;
   static int fontId;

   static boolean leftHeld;
   static boolean rightHeld;
   static boolean upHeld;
   static boolean fireHeld;
   static boolean skipHeld;

   static LevelScreen level;
   static int state;
   static boolean demoGame;
   static volatile boolean running;
   static int screenWidth;
   static int screenHeight;

   /** The key pressed in this frame: its game action, or a soft key's code; 0 for none. */
   static int keyAction;
   private static volatile int keyLatched;
   private static boolean touched;
   private static volatile boolean touchLatched;

   private static final Random rng = new Random();

   Engine() {
      // Key events are kept: the held flags follow keyPressed and keyReleased.
      super(false);
   }

   final void start() throws IOException {
      landscape = new Landscape();
      collision = new Collision();
      effects = new Effects();
      sprites = new SpriteRenderer();
      fonts = new Fonts();
      hud = new Hud();
      spriteSheet = sheet("/pad_X32Y32.png", 32, 32);
      wormSprite = sheet("/craft_X24Y16.png", 24, 16);
      wormFrames = new Sprite[] {sheet("/ride_X12Y12.png", 12, 12)};
      explodeFrames = new Sprite[] {sheet("/tumble_X12Y12.png", 12, 12)};
      deathFrames = new Sprite[] {sheet("/cheer_X12Y12.png", 12, 12)};
      newGame(false);
      running = true;
      new Thread(this).start();
   }

   private static Sprite sheet(String name, int width, int height) throws IOException {
      Sprite sprite = new Sprite(Image.createImage(name), width, height);
      sprite.defineReferencePixel(width >> 1, height);
      return sprite;
   }

   /** The loop starts a new level on its next frame. */
   static void newGame(boolean demo) {
      demoGame = demo;
      state = STATE_START;
   }

   /** True in the frame after the screen was touched. */
   static boolean isTouched() {
      return touched;
   }

   /** True in the frame after fire or a soft key was pressed: the player goes on. */
   static boolean isFinished() {
      return keyAction == FIRE || keyAction == SOFT_LEFT || keyAction == SOFT_RIGHT;
   }

   /** A random number from 0 to n - 1; 0 when n is not above 0. */
   static int random(int n) {
      return n > 0 ? rng.nextInt(n) : 0;
   }

   public final void run() {
      Graphics g = getGraphics();

      while (running) {
         long begin = System.currentTimeMillis();
         synchronized (Engine.class) {
            keyAction = keyLatched;
            keyLatched = 0;
            touched = touchLatched;
            touchLatched = false;
         }
         screenWidth = getWidth();
         screenHeight = getHeight();
         sprites.g = g;

         if (hud.open) {
            hud.update();
         } else if (state == STATE_PLAY) {
            level.update();
         } else if (state == STATE_START) {
            drawLoading(g);
            flushGraphics();
            level = new LevelScreen();
            level.startLevel(demoGame);
            state = STATE_LOADING;
         } else if (level.step()) {
            state = STATE_PLAY;
         }

         if (hud.open) {
            hud.render(g);
         } else if (state == STATE_PLAY) {
            level.render(g);
         } else {
            drawLoading(g);
         }
         flushGraphics();

         long rest = FRAME_MILLIS - (System.currentTimeMillis() - begin);
         try {
            Thread.sleep(rest > 5 ? rest : 5);
         } catch (InterruptedException e) {
         }
      }
   }

   private static void drawLoading(Graphics g) {
      g.setClip(0, 0, screenWidth, screenHeight);
      g.setColor(0);
      g.fillRect(0, 0, screenWidth, screenHeight);
      fonts.drawImage(Resources.levelImages, 0, screenWidth >> 1, screenHeight >> 1,
            Graphics.TOP | Graphics.HCENTER, fontId);
   }

   protected final void keyPressed(int keyCode) {
      int action = action(keyCode);
      synchronized (Engine.class) {
         keyLatched = action;
      }
      hold(action, true);
   }

   protected final void keyReleased(int keyCode) {
      hold(action(keyCode), false);
   }

   protected final void pointerPressed(int x, int y) {
      synchronized (Engine.class) {
         touchLatched = true;
      }
   }

   private int action(int keyCode) {
      if (keyCode == SOFT_LEFT || keyCode == SOFT_RIGHT) {
         return keyCode;
      }
      try {
         return getGameAction(keyCode);
      } catch (IllegalArgumentException e) {
         return 0;
      }
   }

   private static void hold(int action, boolean down) {
      switch (action) {
         case LEFT:
            leftHeld = down;
            break;
         case RIGHT:
            rightHeld = down;
            break;
         case UP:
            upHeld = down;
            break;
         case FIRE:
            fireHeld = down;
            break;
         case SOFT_LEFT:
         case SOFT_RIGHT:
            skipHeld = down;
            break;
      }
   }
}
