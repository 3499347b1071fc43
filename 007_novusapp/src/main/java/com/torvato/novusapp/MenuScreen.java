/*
 * Runs the game's front end: the animated title backdrop, a table-driven set of text menus, the
 * planet level map, the loading screens and the saved progress record. The canvas calls tick once
 * per frame and paint to draw. tick moves the backdrop worm, plays the drop animation between
 * menus, then passes input to handleInput or, on menu 11, to updateLevelMap. currentMenu indexes
 * menuItems; startTransition and showMenu change it, and layoutMenu rebuilds the canvas touch
 * regions for the menu shown. Progress, sound flags, orientation and WorldData.slots live in
 * static fields that saveRecord and loadRecord move through one 512-byte buffer stored as a single
 * record.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Holds per-instance menu and map state next to static state that other classes read directly,
 * such as mainCursor, currentLevel, soundOn, musicOn, optionValues and arrowSprite.
 */
public final class MenuScreen {
   /**
    * Set by choosing the game-link row of menu 0. While it is set and the menu is not 24, tick
    * passes each frame to SplashScreen.openLink, paint passes it to SplashScreen.paint, and
    * layoutMenu skips the menu touch regions.
    */
   public static boolean introActive = false;
   /**
    * True only when the GameLinkEnabled application property equals "true". A missing property
    * gives null, the equals call throws, and the catch sets false.
    */
   public static boolean gameLinkEnabled;
   private int screenWidth;
   private int screenHeight;
   /**
    * Index into menuItems and the switch key of tick, handleInput and paint. Values from 11 up are
    * screens such as the level map, loaders and message pages, and most of them have a {-1} entry
    * list.
    */
   private int currentMenu;
   /**
    * Highlighted row of the current menu, or the slider row on menu 12; every menu change resets
    * it to 0.
    */
   private int selectedItem;
   /**
    * Orientation passed to gameWorld.setOrientation when play resumes. The sound menus toggle it
    * between 0 and 1, and it is saved as one byte.
    */
   private static int orientation;
   /**
    * Set when a level is started from the map and cleared by the quick-play paths. It picks menu 9
    * over 8 in openMenu and the level map in openStartMenu, and it decides whether menus 15 and 17
    * draw the level panel.
    */
   private boolean inGame;
   // Text ids of the entries of each menu; {-1} marks a menu without a list. Entry 0 is filled in on init.
   private int[][] menuItems = new int[][]{null, {26, 27}, {26, 27}, {28, 29, 33, 30}, {38, 39, 40, 41}, {-1}, {107}, {125, 126, 127, 128}, {35, 24, 22, 36}, {35, 37, 24, 22, 36}, {104, 105}, {-1}, {-1}, {-1}, {6}, {-1}, {-1}, {-1}, {-1}, {-1}, {-1}, {-1}, {-1}, {-1}, {104}, {-1}, {-1}, {-1}};
   private int topOffset = 0;
   /**
    * Baseline y of the first row. Each menu change sets it to (topOffset + screenHeight - rows *
    * 24) >> 1, so the rows, 24 px apart, are centred: 6 rows on a 320 px screen give (320 - 144)
    * >> 1 = 88.
    */
   private int menuY = 40;
   private int menuXOffset;
   /**
    * Per-row vertical offset in 1/256 px for the drop animation; paint adds offset >> 8, so 2560
    * moves a row 10 px. The array has room for 10 rows and the longest table has 7. Screens
    * without rows move as a whole with row 0's offset.
    */
   private int[] itemOffsets;
   /**
    * Per-row speed that is added to itemOffsets each tick, also in 1/256 px.
    */
   private int[] itemVelocities;
   /**
    * Gravity scale of the drop: row i gains slideSpeed * (10 - i) each tick. With 80, row 0 gains
    * 800 (about 3 px per tick per tick) and row 6 gains 320, so the upper rows fall faster.
    */
   private int slideSpeed;
   /**
    * While set, tick runs the two transition phases: transitionPhase 0 drops the old rows off the
    * screen, and phase 1 drops the rows of pendingMenu in and bounces them until they settle.
    */
   private boolean transitioning;
   private int pendingMenu;
   private int transitionPhase;
   /**
    * Row counters kept as fields. Each loop that uses them sets them from 0.
    */
   private int drawIndex;
   private int loopIndex;
   /**
    * 18x18 frames shared by the soft-key icons and the on/off marks of the sound rows.
    * paintSoftKeys and paintItems set the frame and position before each paint.
    */
   private Sprite softKeyIcons;
   private Sprite wormSprite;
   private Sprite eyeSprite;
   private Sprite planetSprite;
   private Sprite moonSprite;
   private Sprite boomSprite;
   private Sprite nukeSprite;
   private Sprite ringSprite;
   private Sprite flagSprite;
   private Sprite ufoSprite;
   /**
    * Arrow frames, 12x16, for the slider and planet-wheel screens. paint redefines the reference
    * pixel to (6, 8) before each use. The map arrows use gameWorld.arrowSprite instead.
    */
   public static Sprite arrowSprite;
   private Sprite speakerSprite;
   /**
    * Backdrop worm position in 1/256 px. The constructor starts x at -12800, which is 50 px left
    * of the screen.
    */
   private int wormX;
   private int wormY;
   /**
    * Worm speed in 1/256 px per tick, rolled again by updateWorms whenever the worm passes either
    * side.
    */
   private int wormVelX;
   private int wormVelY;
   /**
    * Row of eyeOffsets in use. updateWorms picks a new row once eyeDelayMs has passed since
    * lastEyeTimeMs.
    */
   private int eyeIndex;
   private long lastEyeTimeMs;
   private long eyeDelayMs;
   /**
    * Each row holds x and y of the first eye, then x and y of the second, relative to the worm's
    * top-left corner.
    */
   private final int[][] eyeOffsets;
   /**
    * Flag chosen on the first-run screen, 0 to 4, which is also the flag sprite frame drawn in
    * that row. Menu 17 reads it when inGame is false.
    */
   public static int mainCursor = 0;
   /**
    * Step of the first-run flow in updateMenu: 0 picks a flag, 1 asks about sound.
    */
   private int menuState;
   /**
    * Makes the next updateMenu call run initMenu and refreshLayout once.
    */
   boolean needsInit;
   /**
    * Cleared at the start of each tick and set by menu 23 before the start menu reopens.
    */
   public boolean pauseAnim;
   /**
    * GameCanvasView.gamePhase saved when a pause menu opens; closing menu 8 or 9 restores it.
    */
   private int previousMenu;
   /**
    * True while menu 14 or 15 still runs its loading step each tick.
    */
   boolean entering;
   /**
    * Ticks spent on a loading screen. The progress bar grows 4 px per tick.
    */
   int transitionTicks;
   /**
    * Menu restored when the resume screen 24, shown after GameCanvasView.hidden, is confirmed.
    */
   int returnMenu;
   /**
    * Ticks in a row in which the theme player reported media time 0 while sound is on. Past 50,
    * tick calls resumeMusic.
    */
   int idleTicks;
   /**
    * Text rectangle for message 143. loadGameLink sets it and handleLinkInput passes it to
    * ScrollMarkers.setArea.
    */
   int linkRectX;
   int linkRectY;
   int linkRectWidth;
   int linkRectHeight;
   /**
    * Extra x shift of the second banner line in paintLinkBanner.
    */
   int linkButtonWidth;
   /**
    * Menu that confirm leads back to from menus 1, 2, 20 and 23. startTransition and showMenu
    * record it.
    */
   private int backMenu;
   /**
    * Vertical distance between slider rows on menu 12.
    */
   int rowSpacing;
   /**
    * Static loop counter shared by countChangedOptions, layoutMenu and paint.
    */
   private static int sliderIndex;
   /**
    * Four sliders, each 0, 1 or 2. They start at 1, and countChangedOptions counts those that are
    * not at 1.
    */
   public static int[] optionValues;
   // Per level: {planet frame, decoration flags, level id, x, y} and the indices of the reachable levels.
   private int[][][] levelMap;
   /**
    * Screen position of map point (0, 0). paintLevelMap recomputes both each frame.
    */
   int cameraX;
   int cameraY;
   /**
    * Manual map scroll speed in px per tick, driven by left and right and capped at maxMapSpeed
    * either way.
    */
   int mapVelocity;
   int maxMapSpeed;
   /**
    * Loop counters for the map drawing.
    */
   int mapRow;
   int levelIndex;
   int pathIndex;
   /**
    * Map effect state: 0 waits, 1 plays the boom sprite, 2 plays the nuke sprite. animTimeMs times
    * each step.
    */
   int animState;
   long animTimeMs;
   /**
    * Effect offset from the centre of the highlighted planet, in px.
    */
   int bombOffsetX;
   int bombOffsetY;
   /**
    * Level the map effect is drawn on.
    */
   int highlightedLevel;
   /**
    * A mid-flight message is open. choiceMade tells whether the random pick has already been
    * shown.
    */
   boolean choosing;
   boolean choiceMade;
   /**
    * A map message is open; the back key closes it.
    */
   boolean messageActive;
   /**
    * The UFO is flying a path from startX, startY to targetX, targetY in steps of stepX, stepY,
    * with moveSteps setting their size.
    */
   boolean moving;
   boolean reachedMidpoint;
   int startX;
   int startY;
   /**
    * UFO position in map units, 16 per screen px, since paintLevelMap draws playerX >> 4.
    */
   int playerX;
   int playerY;
   int targetX;
   int targetY;
   int moveSteps;
   int stepX;
   int stepY;
   /**
    * Idle hover motion in map units per tick; updateLevelMap sets acceleration and maxSpeed each
    * idle tick.
    */
   int velocityX;
   int velocityY;
   int acceleration;
   int maxSpeed;
   /**
    * Sets the UFO's draw order: true draws it after every planet, false draws it just before the
    * current planet so that planet covers it.
    */
   boolean facingLeft;
   /**
    * Map scroll in screen px; paintLevelMap uses cameraX = screenWidth / 4 - scrollX.
    */
   int scrollX;
   /**
    * Spring speed that pulls scrollX back to the current level while no direction is held.
    */
   int scrollVelocity;
   /**
    * Vertical px offsets of the seven strokes of each map path; their order sets the line colors
    * in paintLevelMap.
    */
   int[] waveOffsets;
   int waveIndex;
   /**
    * Index into levelMap of the planet the player is on. It is saved.
    */
   public static int currentLevel = 0;
   /**
    * Id passed to optionsScreen.advanceAnim and drawPanel. The map sets it to the level id, menu
    * 13 to 13, and resetProgress to 1.
    */
   private static int selectedWorm;
   /**
    * Stored in the record after selectedWorm; resetProgress sets it to 0.
    */
   private static int savedWorm;
   /**
    * True while the player picks a path on the map. It shows the up and down arrows and the path
    * highlight, and it is saved.
    */
   private static boolean wormSelectActive;
   /**
    * Index into the current level's list of reachable levels.
    */
   private static int selectedPath;
   /**
    * Counted down by handleInput while above 0.
    */
   private int cooldownTicks;
   /**
    * Sound flag saved in the record. Turning it on also restarts music, and it arms the music
    * check in tick.
    */
   public static boolean soundOn;
   public static boolean musicOn;
   /**
    * Buffer and write position shared by saveState, loadRecord, writeInt and readInt, so one save
    * or load has to finish before another starts.
    */
   private static byte[] recordBuffer;
   private static int recordOffset;
   private static RecordStore recordStore;
   /**
    * Scratch bytes for writeInt and readInt.
    */
   private static byte scratchByte;
   private static int byte0;
   private static int byte1;
   private static int byte2;
   private static int byte3;

   /**
    * Sets up the animation buffers, the level map and the sprites. The screen size and the main
    * entries wait for initMenu.
    */
   public MenuScreen() {
      this.itemOffsets = new int[10];
      this.itemVelocities = new int[10];
      this.wormX = -12800;
      this.eyeIndex = 0;
      this.eyeDelayMs = 750L;
      this.eyeOffsets = new int[][]{{27, 16, 32, 18}, {27, 11, 35, 14}, {25, 15, 33, 18}, {25, 18, 32, 21}, {29, 11, 38, 15}};
      this.menuState = 0;
      this.needsInit = true;
      this.pauseAnim = false;
      this.rowSpacing = 64;
      // Twelve levels in columns 1440 map units (90 px) apart, at y values -1024 to 1024 in steps
      // of 512. Every path leads to the next column, so x grows along each path, and the last
      // level lists {-1}. Example: level 1 at (1440, -512) draws 90 px right of and 32 px above
      // level 0.
      this.levelMap = new int[][][]{{{0, 2, 1, 0, 0}, {1, 2}}, {{3, 0, 2, 1440, -512}, {3, 4}}, {{1, 0, 3, 1440, 512}, {4, 5}}, {{1, 2, 4, 2880, -1024}, {6}}, {{0, 0, 5, 2880, 0}, {6, 7}}, {{2, 0, 6, 2880, 1024}, {7}}, {{3, 2, 7, 4320, -512}, {8, 9}}, {{2, 0, 8, 4320, 512}, {9, 10}}, {{0, 2, 9, 5760, -1024}, {11}}, {{3, 0, 10, 5760, 0}, {11}}, {{1, 0, 11, 5760, 1024}, {11}}, {{4, 0, 12, 7200, 0}, {-1}}};
      this.animState = 0;
      this.choosing = false;
      this.choiceMade = false;
      this.messageActive = false;
      this.moving = false;
      this.reachedMidpoint = false;
      this.facingLeft = true;
      this.waveOffsets = new int[]{0, -1, 1, -2, 2, -3, 3};

      // The images load in order. If one fails, the catch leaves it and every later sprite null.
      try {
         this.softKeyIcons = new Sprite(Image.createImage("/menu_softkeyicons.png"), 18, 18);
         this.wormSprite = new Sprite(Image.createImage("/menu_spaceworm.png"));
         this.eyeSprite = new Sprite(Image.createImage("/menu_wormeye.png"));
         this.speakerSprite = new Sprite(Image.createImage("/speaker.png"));
         this.planetSprite = new Sprite(Image.createImage("/menu_planets.png"), 38, 38);
         // Reference pixel at the frame centre, (19, 19), so setRefPixelPosition places planets by
         // their centres.
         this.planetSprite.defineReferencePixel(this.planetSprite.getWidth() >> 1, this.planetSprite.getHeight() >> 1);
         this.moonSprite = new Sprite(Image.createImage("/menu_moon.png"), 12, 12);
         this.boomSprite = new Sprite(Image.createImage("/menu_boom.png"), 8, 8);
         this.nukeSprite = new Sprite(Image.createImage("/menu_nuke.png"), 21, 21);
         this.ringSprite = new Sprite(Image.createImage("/menu_ring.png"), 31, 15);
         this.ufoSprite = new Sprite(Image.createImage("/menu_ufo.png"), 20, 16);
         arrowSprite = new Sprite(Image.createImage("/menu_arrow.png"), 12, 16);
         this.flagSprite = new Sprite(Image.createImage("/worms_flags.png"), 48, 32);
      } catch (Exception e) {
      }

   }

   /**
    * Fills menu 0 once: the game-link build adds entry 142 before the last entry, giving 7 rows
    * instead of 6. Then it reads the canvas size, resets to menu 0 and loads the saved record, or
    * clears progress when there is no record or it cannot be read.
    */
   private void initMenu() {
      if (this.menuItems[0] == null) {
         try {
            gameLinkEnabled = ((MIDlet)NovusMidlet.midlet).getAppProperty("GameLinkEnabled").equals("true");
         } catch (Exception e) {
            gameLinkEnabled = false;
         }

         if (gameLinkEnabled) {
            this.menuItems[0] = new int[]{20, 21, 22, 23, 24, 142, 25};
         } else {
            this.menuItems[0] = new int[]{20, 21, 22, 23, 24, 25};
         }
      }

      this.screenWidth = NovusMidlet.canvas.getWidth();
      this.screenHeight = NovusMidlet.canvas.getHeight();
      this.currentMenu = 0;
      this.selectedItem = 0;
      // The default orientation comes first, and a loaded record overrides it just below.
      orientation = GameLogic.defaultOrientation;
      this.slideSpeed = 80;
      this.menuY = this.topOffset + this.screenHeight - this.menuItems[0].length * 24 >> 1;
      if (!loadRecord()) {
         resetProgress();
      }

   }

   /**
    * First-run flow, which returns false every tick until the sound question is answered and true
    * on that tick. State 0 cycles mainCursor over the five flags with wrap-around (up from 0 gives
    * 4), and fire or the back key moves to state 1. In state 1 the back key turns sound and music
    * on and confirm turns both off.
    */
   public final boolean updateMenu() {
      if (this.needsInit) {
         this.initMenu();
         this.refreshLayout();
         this.needsInit = false;
      }

      switch(this.menuState) {
      case 0:
         if (GameCanvasView.upPressed) {
            GameCanvasView.upPressed = false;
            --mainCursor;
            if (mainCursor < 0) {
               mainCursor = 4;
            }
         } else if (GameCanvasView.downPressed) {
            GameCanvasView.downPressed = false;
            ++mainCursor;
            if (mainCursor > 4) {
               mainCursor = 0;
            }
         }

         if (GameCanvasView.firePressed || GameCanvasView.consumeBackKey()) {
            this.menuState = 1;
            this.refreshLayout();
         }
         break;
      case 1:
         if (GameCanvasView.consumeBackKey()) {
            soundOn = true;
            musicOn = true;
            return true;
         }

         if (GameCanvasView.consumeConfirmKey()) {
            soundOn = false;
            musicOn = false;
            return true;
         }
      }

      return false;
   }

   /**
    * State 0 draws flag i at y 48 + 48 * i, centred over a 56x40 box that starts 4 px higher and
    * is in the highlight color for mainCursor; five flags reach y 240. State 1 draws the speaker
    * image in the screen centre. Exceptions are printed and the frame stays part-drawn.
    */
   public final void paintMainMenu(Graphics graphics) {
      try {
         graphics.setColor(0);
         graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
         switch(this.menuState) {
         case 0:
            for(int flag = 0; flag < 5; ++flag) {
               if (flag == mainCursor) {
                  graphics.setColor(12303359);
               } else {
                  graphics.setColor(4473958);
               }

               this.flagSprite.setFrame(flag);
               graphics.fillRect((this.screenWidth >> 1) - 28, 48 + flag * 48 - 4, 56, 40);
               this.flagSprite.setPosition((this.screenWidth >> 1) - (this.flagSprite.getWidth() >> 1), 48 + flag * 48);
               this.flagSprite.paint(graphics);
            }

            this.paintSoftKeys(graphics, -1, 0);
            break;
         case 1:
            this.speakerSprite.setPosition((this.screenWidth >> 1) - (this.speakerSprite.getWidth() >> 1), (this.screenHeight >> 1) - (this.speakerSprite.getHeight() >> 1));
            this.speakerSprite.paint(graphics);
            this.paintSoftKeys(graphics, 1, 0);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Opens the in-game pause menu. It saves gamePhase for the way back and switches to phase 1,
    * using menu 9 (one extra row, 37) when asked for the map after a map level and menu 8
    * otherwise. If the app was hidden meanwhile, resume screen 24 shows first with this menu as
    * returnMenu; otherwise music resumes.
    */
   public final void openMenu(boolean showLevelMap) {
      GameCanvasView.titleScreen.reset();
      this.previousMenu = GameCanvasView.gamePhase;
      GameCanvasView.gamePhase = 1;
      GameCanvasView.gameWorld.setOrientation(0);
      if (showLevelMap && this.inGame) {
         this.currentMenu = 9;
      } else {
         this.currentMenu = 8;
      }

      this.selectedItem = 0;
      this.loopIndex = 0;

      while(this.loopIndex < this.menuItems[this.currentMenu].length) {
         this.itemVelocities[this.loopIndex] = 0;
         this.itemOffsets[this.loopIndex] = 0;
         ++this.loopIndex;
      }

      this.menuY = this.topOffset + this.screenHeight - this.menuItems[this.currentMenu].length * 24 >> 1;
      this.transitioning = false;
      if (GameCanvasView.hidden) {
         this.returnMenu = this.currentMenu;
         this.showMenu(24);
         GameCanvasView.hidden = false;
      } else {
         GameCanvasView.resumeMusic();
      }

   }

   /**
    * Returns to the menus after play. After a map level it lands on the level map, runs
    * enterLevelMap and saves; otherwise it opens menu 0. enterLevelMap can switch to menu 26 at
    * the last level, and the row reset below then uses that menu's table.
    */
   public final void openStartMenu(boolean showLevelMap) {
      GameCanvasView.titleScreen.reset();
      GameCanvasView.gamePhase = 1;
      GameCanvasView.gameWorld.setOrientation(0);
      if (showLevelMap && this.inGame) {
         this.currentMenu = 11;
         this.enterLevelMap();
         saveRecord();
      } else {
         this.currentMenu = 0;
      }

      this.selectedItem = 0;
      this.loopIndex = 0;

      while(this.loopIndex < this.menuItems[this.currentMenu].length) {
         this.itemVelocities[this.loopIndex] = 0;
         this.itemOffsets[this.loopIndex] = 0;
         ++this.loopIndex;
      }

      this.menuY = this.topOffset + this.screenHeight - this.menuItems[this.currentMenu].length * 24 >> 1;
      this.transitioning = false;
      GameCanvasView.resumeMusic();
      this.refreshLayout();
   }

   /**
    * Opens either the level map, saving the record first, or menu 7 with the four phase screens.
    * It keeps gamePhase in previousMenu for the way back.
    */
   public final void openOptionsMenu(boolean showLevelMap) {
      GameCanvasView.titleScreen.reset();
      this.previousMenu = GameCanvasView.gamePhase;
      GameCanvasView.gamePhase = 1;
      GameCanvasView.gameWorld.setOrientation(0);
      if (showLevelMap) {
         this.currentMenu = 11;
         saveRecord();
      } else {
         this.currentMenu = 7;
      }

      this.selectedItem = 0;
      this.loopIndex = 0;

      while(this.loopIndex < this.menuItems[this.currentMenu].length) {
         this.itemVelocities[this.loopIndex] = 0;
         this.itemOffsets[this.loopIndex] = 0;
         ++this.loopIndex;
      }

      this.menuY = this.topOffset + this.screenHeight - this.menuItems[this.currentMenu].length * 24 >> 1;
      this.transitioning = false;
      GameCanvasView.resumeMusic();
   }

   /**
    * Places the message rectangle for text 143 below a 56 px header, 176 px wide and reaching down
    * to y 320. It also reads the Game-Link application property into GameCanvasView.lastMessage.
    * null, when the property is missing or the read fails, disables the link soft key and the link
    * line of the banner.
    */
   public final void loadGameLink() {
      this.linkRectX = 2;
      this.linkRectY = 56;
      this.linkRectWidth = 176;
      this.linkRectHeight = 320 - this.linkRectY;
      this.linkButtonWidth = 40;

      try {
         GameCanvasView.lastMessage = ((MIDlet)NovusMidlet.midlet).getAppProperty("Game-Link");
      } catch (Exception e) {
         GameCanvasView.lastMessage = null;
      }

   }

   /**
    * While GameCanvasView.sfxMuted is set, message 143 is showing: the back key opens GameCanvasView.lastMessage
    * via platformRequest and stops the app, and confirm closes the message. Otherwise the left
    * soft key restarts the demo timer (demo) or quits, and the right soft key opens the message
    * when a link exists.
    */
   public final void handleLinkInput(boolean demo) {
      if (GameCanvasView.sfxMuted) {
         if (GameCanvasView.consumeBackKey()) {
            if (GameCanvasView.lastMessage != null) {
               try {
                  ((MIDlet)NovusMidlet.midlet).platformRequest(GameCanvasView.lastMessage);
               } catch (Exception e) {
               }

               // The app stops after the platform request whether or not the request threw.
               GameCanvasView.running = false;
            }
         } else if (GameCanvasView.consumeConfirmKey()) {
            GameCanvasView.sfxMuted = false;
         }

      } else if (demo) {
         if (GameCanvasView.consumeSoftKeyLeft()) {
            GameCanvasView.lastInputTime = System.currentTimeMillis();
            GameCanvasView.demoTimerActive = true;
         } else {
            if (GameCanvasView.consumeSoftKeyRight()) {
               if (GameCanvasView.lastMessage != null) {
                  ScrollMarkers.setArea(this.linkRectX, this.linkRectY, this.linkRectWidth, this.linkRectHeight);
                  ScrollMarkers.addPoint(143, 0);
                  GameCanvasView.sfxMuted = true;
               }
            }

         }
      } else {
         if (GameCanvasView.consumeSoftKeyLeft()) {
            GameCanvasView.running = false;
         } else {
            if (GameCanvasView.consumeSoftKeyRight()) {
               if (GameCanvasView.lastMessage != null) {
                  ScrollMarkers.setArea(this.linkRectX, this.linkRectY, this.linkRectWidth, this.linkRectHeight);
                  ScrollMarkers.addPoint(143, 0);
                  GameCanvasView.sfxMuted = true;
               }
            }

         }
      }
   }

   /**
    * In demo mode the caller has drawn the backdrop already; otherwise it is drawn here. With
    * message 143 open, only the message and one soft key show. Otherwise text 152, text 153 when a
    * link exists, and a pair of lines that depends on demo are drawn.
    */
   public final void paintLinkBanner(Graphics graphics, boolean demo) {
      if (!demo) {
         this.paintBackdrop(graphics);
      }

      if (GameCanvasView.sfxMuted) {
         ScrollMarkers.draw(graphics);
         this.paintSoftKeys(graphics, 2, 0);
      } else {
         GameCanvasView.levelLoader.drawText(graphics, 152, 90, 160, 17, GameCanvasView.greenFontImageId);
         if (GameCanvasView.lastMessage != null) {
            GameCanvasView.levelLoader.drawText(graphics, 153, 2, 318, 36, GameCanvasView.yellowFontImageId);
         }

         if (demo) {
            GameCanvasView.levelLoader.drawText(graphics, 154, 90, 160 + this.linkButtonWidth, 17, GameCanvasView.greenFontImageId);
            GameCanvasView.levelLoader.drawText(graphics, 156, 178, 318, 40, GameCanvasView.yellowFontImageId);
         } else {
            GameCanvasView.levelLoader.drawText(graphics, 155, 90, 160 + this.linkButtonWidth, 17, GameCanvasView.greenFontImageId);
            GameCanvasView.levelLoader.drawText(graphics, 157, 178, 318, 40, GameCanvasView.yellowFontImageId);
         }
      }
   }

   /**
    * One frame of menu logic, in this order: the hidden check, the music check, then intro and
    * demo screens, which take the whole frame and return early. updateWorms always runs, so the
    * backdrop keeps moving during transitions. Transition phase 0 returns before input, so keys
    * wait until the old rows are gone, while phase 1 lets input through.
    */
   public final void tick() {
      if (this.pauseAnim) {
         this.pauseAnim = false;
      }

      // Menu 24 is already the resume screen, so a new hidden flag there is dropped.
      if (GameCanvasView.hidden && this.currentMenu == 24) {
         GameCanvasView.hidden = false;
      }

      // Skipped during a transition, because showMenu would cut the animation short. The flag
      // stays set and is handled once the rows settle.
      if (GameCanvasView.hidden && this.currentMenu != 24 && !this.transitioning) {
         this.returnMenu = this.currentMenu;
         this.showMenu(24);
         GameCanvasView.hidden = false;
      }

      // Music check: when the theme player has been at media time 0 for more than 50 ticks,
      // resumeMusic is called each tick until the time moves.
      if (soundOn && this.currentMenu != 24) {
         if (GameCanvasView.themePlayer != null && GameCanvasView.themePlayer.getMediaTime() == 0L) {
            ++this.idleTicks;
            if (this.idleTicks > 50) {
               GameCanvasView.resumeMusic();
            }
         } else {
            this.idleTicks = 0;
         }
      }

      if (introActive && this.currentMenu != 24) {
         SplashScreen.openLink();
         return;
      }

      // Demo builds whose timer has run out show the link banner instead of menus until the left
      // soft key restarts the timer.
      if (GameCanvasView.demoMode && !GameCanvasView.demoTimerActive && this.currentMenu != 24) {
         this.handleLinkInput(true);
         return;
      }

      this.updateWorms();
      if (this.transitioning) {
         switch(this.transitionPhase) {
         case 0: {
            // Items fall off the screen; once the first one is gone the new menu drops in.
            boolean offScreen = false;
            this.loopIndex = 0;

            while(this.loopIndex < this.menuItems[this.currentMenu].length) {
               this.itemVelocities[this.loopIndex] += this.slideSpeed * (10 - this.loopIndex);
               this.itemOffsets[this.loopIndex] += this.itemVelocities[this.loopIndex];
               if (this.loopIndex == 0 && this.itemOffsets[this.loopIndex] >> 8 > this.screenHeight) {
                  offScreen = true;
               }

               ++this.loopIndex;
            }

            if (offScreen) {
               this.loopIndex = 0;

               while(this.loopIndex < this.menuItems[this.currentMenu].length) {
                  // Each old row's offset becomes minus its fall distance minus (5 * index +
                  // 0..39) px, so the new rows start above the screen and staggered. Example: row
                  // 2 after falling 400 px restarts 410 to 449 px above its place.
                  this.itemOffsets[this.loopIndex] = -(this.itemOffsets[this.loopIndex] + (this.loopIndex * 5 + GameCanvasView.randomInt(40) << 8));
                  ++this.loopIndex;
               }

               // The menu switch happens here while the rows are off screen. Velocities of rows
               // beyond the new menu's length are cleared, and the rows that remain carry their
               // falling speed into the drop.
               this.currentMenu = this.pendingMenu;
               this.selectedItem = 0;
               this.loopIndex = this.menuItems[this.currentMenu].length;

               while(this.loopIndex < this.itemVelocities.length) {
                  this.itemVelocities[this.loopIndex] = 0;
                  ++this.loopIndex;
               }

               this.menuY = this.topOffset + this.screenHeight - this.menuItems[this.currentMenu].length * 24 >> 1;
               this.transitionPhase = 1;
               // Touch regions are rebuilt now because they belong to the new menu's rows.
               this.layoutMenu(this.currentMenu);
            }

            return;
         }
         case 1: {
            this.loopIndex = 0;

            while(this.loopIndex < this.menuItems[this.currentMenu].length) {
               this.itemVelocities[this.loopIndex] += this.slideSpeed * (10 - this.loopIndex);
               this.itemOffsets[this.loopIndex] += this.itemVelocities[this.loopIndex];
               // A row reaching its place is clamped to 0 and bounces up with a quarter of its
               // speed. Example: hitting at 2000 gives -500; with row 0's gravity of 800 it is at
               // 300 next tick, clamps again and leaves -75.
               if (this.itemOffsets[this.loopIndex] > 0) {
                  this.itemOffsets[this.loopIndex] = 0;
                  this.itemVelocities[this.loopIndex] = -(this.itemVelocities[this.loopIndex] >> 2);
               }

               ++this.loopIndex;
            }

            boolean settled = true;
            this.loopIndex = 0;

            while(this.loopIndex < this.menuItems[this.currentMenu].length) {
               // Menus 14 and 15 count as settled at speeds up to 256, the others at up to 160.
               if (this.currentMenu != 14 && this.currentMenu != 15) {
                  if (Math.abs(this.itemVelocities[this.loopIndex]) > 160) {
                     settled = false;
                  }
               } else if (Math.abs(this.itemVelocities[this.loopIndex]) > 256) {
                  settled = false;
               }

               ++this.loopIndex;
            }

            // Settled rows snap to rest so that leftover speed cannot move the layout afterwards.
            if (settled) {
               this.loopIndex = 0;

               while(this.loopIndex < this.menuItems[this.currentMenu].length) {
                  this.itemVelocities[this.loopIndex] = 0;
                  this.itemOffsets[this.loopIndex] = 0;
                  ++this.loopIndex;
               }

               this.transitioning = false;
            }
            break;
         }
         default:
            break;
         }
      } else {
         // Screens that do work each tick once they are shown.
         switch(this.currentMenu) {
         case 14:
            this.pauseAnim = false;
            if (this.entering) {
               // runGenerationStep runs once per tick until it reports done, and every tick
               // lengthens the progress bar.
               if (GameCanvasView.gameWorld.runGenerationStep()) {
                  this.entering = false;
               }

               ++this.transitionTicks;
               break;
            }

            // Generation is done: play starts in phase 2 with the play orientation, and the menu
            // resets to 0 for the next visit.
            GameCanvasView.gamePhase = 2;
            GameCanvasView.gameWorld.setOrientation(orientation);
            this.currentMenu = 0;
            this.selectedItem = 0;
            this.loopIndex = 0;

            while(this.loopIndex < this.menuItems[this.currentMenu].length) {
               this.itemVelocities[this.loopIndex] = 0;
               this.itemOffsets[this.loopIndex] = 0;
               ++this.loopIndex;
            }

            GameCanvasView.stopMusic();
            break;
         case 15:
            this.pauseAnim = false;
            if (this.entering) {
               if (GameCanvasView.optionsScreen.advanceAnim(selectedWorm, true)) {
                  this.entering = false;
               }

               ++this.transitionTicks;
               break;
            }

            // One last call with false, then menu 17 drops in.
            GameCanvasView.optionsScreen.advanceAnim(selectedWorm, false);
            this.startTransition(17);
            break;
         case 25:
            // Waits until the active phase screen allows leaving, counting ticks for the progress
            // bar meanwhile.
            if (GameCanvasView.phaseScreens[GameCanvasView.activeScreen].canLeave()) {
               GameCanvasView.gamePhase = 3;
               GameCanvasView.gameWorld.setOrientation(0);
            } else {
               ++this.transitionTicks;
            }
         }
      }

      // The map has its own input handler. Every other menu, including one still dropping in, goes
      // through handleInput.
      if (this.currentMenu == 11) {
         this.updateLevelMap();
      } else {
         this.handleInput();
      }
   }

   /**
    * Per-tick input for every menu except the map. The first switch moves the selection, the
    * slider or the text scroll of the screen shown. The rest either runs the highlighted entry or
    * goes back.
    */
   public final void handleInput() {
      if (this.cooldownTicks > 0) {
         --this.cooldownTicks;
      }

      switch(this.currentMenu) {
      case 5:
         ScrollMarkers.updateScroll();
         break;
      case 12:
         if (GameCanvasView.upPressed) {
            GameCanvasView.upPressed = false;
            --this.selectedItem;
            if (this.selectedItem < 0) {
               this.selectedItem = optionValues.length - 1;
            }
         } else if (GameCanvasView.downPressed) {
            GameCanvasView.downPressed = false;
            ++this.selectedItem;
            if (this.selectedItem >= optionValues.length) {
               this.selectedItem = 0;
            }
         }

         if (GameCanvasView.leftPressed) {
            GameCanvasView.leftPressed = false;
            // Values stay within 0 to 2. refreshLayout is needed because the left arrow region
            // exists only above 0 and the right one only below 2.
            if (optionValues[this.selectedItem] != 0) {
               --optionValues[this.selectedItem];
            }

            this.refreshLayout();
         } else if (GameCanvasView.rightPressed) {
            GameCanvasView.rightPressed = false;
            if (optionValues[this.selectedItem] != 2) {
               ++optionValues[this.selectedItem];
            }

            this.refreshLayout();
         }
         break;
      // The planet wheel wraps over 0 to 4.
      case 13:
         if (GameCanvasView.leftPressed) {
            GameCanvasView.leftPressed = false;
            --WorldData.wheelIndex;
            if (WorldData.wheelIndex < 0) {
               WorldData.wheelIndex = 4;
            }
         } else if (GameCanvasView.rightPressed) {
            GameCanvasView.rightPressed = false;
            ++WorldData.wheelIndex;
            if (WorldData.wheelIndex > 4) {
               WorldData.wheelIndex = 0;
            }
         }
         break;
      case 18:
         ScrollMarkers.updateScroll();
         break;
      case 19:
      case 23:
         ScrollMarkers.updateScroll();
         break;
      // While menu 20 is still dropping in, its text area and text 124 are set again each tick.
      case 20:
         if (this.transitioning) {
            this.showOverlay();
            ScrollMarkers.addPoint(124, 0);
            GameCanvasView.optionsScreen.panelIndex = -1;
         }

         ScrollMarkers.updateScroll();
         break;
      case 21:
         break;
      case 22:
         ScrollMarkers.updateScroll();
         break;
      case 26:
         ScrollMarkers.updateScroll();
         break;
      case 27:
         ScrollMarkers.updateScroll();
         break;
      default:
         // List menus move selectedItem with wrap-around; screens with a {-1} list skip this.
         if (this.menuItems[this.currentMenu][0] != -1) {
            if (GameCanvasView.upPressed) {
               GameCanvasView.upPressed = false;
               --this.selectedItem;
               if (this.selectedItem < 0) {
                  this.selectedItem = this.menuItems[this.currentMenu].length - 1;
               }
            } else if (GameCanvasView.downPressed) {
               GameCanvasView.downPressed = false;
               ++this.selectedItem;
               if (this.selectedItem >= this.menuItems[this.currentMenu].length) {
                  this.selectedItem = 0;
               }
            }
         }
      }

      // GameCanvasView.consumeBackKey() or fire runs the highlighted entry, and GameCanvasView.consumeConfirmKey()
      // goes back. The back key is tried first, so it wins if both are pending.
      if (!GameCanvasView.consumeBackKey() && !GameCanvasView.firePressed) {
         if (GameCanvasView.consumeConfirmKey()) {
            switch(this.currentMenu) {
            case 0:
               return;
            case 1:
            case 2:
               // Leaving a sound menu saves the record so the flags persist.
               saveRecord();
               this.startTransition(this.backMenu);
               return;
            case 3:
               this.startTransition(0);
               return;
            case 4:
               this.startTransition(0);
               return;
            case 5:
               this.showMenu(0);
               return;
            case 6:
               this.startTransition(0);
               return;
            case 7:
               this.startTransition(3);
               return;
            case 8:
               // Menus 8 and 9 close back into the saved phase with the play orientation.
               GameCanvasView.hidden = false;
               GameCanvasView.gamePhase = this.previousMenu;
               GameCanvasView.gameWorld.setOrientation(orientation);
               GameCanvasView.stopMusic();
               return;
            case 9:
               GameCanvasView.hidden = false;
               GameCanvasView.gamePhase = this.previousMenu;
               GameCanvasView.gameWorld.setOrientation(orientation);
               GameCanvasView.stopMusic();
               return;
            case 10:
               this.startTransition(0);
               return;
            case 11:
               return;
            case 12:
               this.startTransition(3);
               return;
            case 13:
               this.startTransition(12);
               return;
            case 14:
               return;
            case 15:
               return;
            case 16:
               this.showMenu(9);
               return;
            case 17:
               // Menu 17 leads back to the map after a map level and to the planet wheel after a
               // custom game.
               if (this.inGame) {
                  this.startTransition(11);
               } else {
                  this.startTransition(13);
               }

               return;
            case 18:
               this.showMenu(10);
               GameCanvasView.optionsScreen.panelIndex = -1;
               return;
            case 19:
               this.showMenu(0);
               return;
            case 20:
               this.showMenu(this.backMenu);
               return;
            case 21:
               this.showMenu(6);
               return;
            case 22:
               GameCanvasView.resumeMusic();
               this.showMenu(7);
               return;
            case 23:
               this.showMenu(this.backMenu);
            }
         }

      } else {
         // Fire is cleared here so the same press is not seen again next tick.
         GameCanvasView.firePressed = false;
         switch(this.currentMenu) {
         case 0:
            // Row 0 opens menu 3, row 1 menu 4 and row 2 sound menu 1. Rows 3 and 4 show texts 131
            // and 124 at once. Row 5 is the link entry when gameLinkEnabled and otherwise the last
            // row, which, like row 6, goes to the quit screen 19.
            switch(this.selectedItem) {
            case 0:
               this.startTransition(3);
               break;
            case 1:
               this.startTransition(4);
               break;
            case 2:
               this.startTransition(1);
               break;
            case 3:
               this.showOverlay();
               ScrollMarkers.addPoint(131, 0);
               GameCanvasView.optionsScreen.panelIndex = -1;
               this.showMenu(5);
               break;
            case 4:
               this.showOverlay();
               ScrollMarkers.addPoint(124, 0);
               this.showMenu(20);
               GameCanvasView.optionsScreen.panelIndex = -1;
               break;
            case 5:
               if (gameLinkEnabled) {
                  introActive = true;
                  this.refreshLayout();
               } else {
                  this.startTransition(19);
               }
               break;
            case 6:
               this.startTransition(19);
            }
            break;
         case 1:
         case 2:
            switch(this.selectedItem) {
            case 0:
               // Sound takes effect on music at once; the music flag only flips.
               soundOn = !soundOn;
               if (soundOn) {
                  GameCanvasView.resumeMusic();
               } else {
                  GameCanvasView.stopMusic();
               }
               break;
            case 1:
               musicOn = !musicOn;
               break;
            case 2:
               // orientation toggles between 0 and 1. Switching to 1 also shows message 138 in menu
               // 27, which leads back to menu 1.
               if (orientation == 0) {
                  orientation = 1;
                  this.showOverlay();
                  ScrollMarkers.addPoint(138, 0);
                  this.showMenu(27);
               } else {
                  orientation = 0;
               }
            }
            break;
         case 3:
            switch(this.selectedItem) {
            case 0:
               // Row 0 starts a mode 2 game through loading screen 14.
               this.startTransition(14);
               GameLogic.mode = 2;
               this.inGame = false;
               break;
            case 1:
               // Row 1 opens the map: scrollX centres the current level's column (x / 16 px), and
               // the UFO starts 256 units (16 px) right of the planet and within 2 px above or
               // below it. Beyond level 0, menu 10 offers a choice first.
               this.scrollX = this.levelMap[currentLevel][0][3] >> 4;
               this.scrollVelocity = 0;
               this.playerX = this.levelMap[currentLevel][0][3] + 256;
               this.playerY = this.levelMap[currentLevel][0][4] + 32 - GameCanvasView.randomInt(64);
               if (currentLevel > 0) {
                  this.startTransition(10);
               } else {
                  this.startTransition(11);
                  GameCanvasView.optionsScreen.panelIndex = -1;
               }
               break;
            case 2:
               this.startTransition(7);
               break;
            case 3:
               this.startTransition(12);
            }
            break;
         case 4:
            switch(this.selectedItem) {
            // Each row sets a GameLogic.mode, then the loading screen 14 starts.
            case 0:
               GameLogic.mode = 1;
               break;
            case 1:
               GameLogic.mode = 7;
               break;
            case 2:
               GameLogic.mode = 6;
               break;
            case 3:
               GameLogic.mode = 5;
            }

            this.inGame = false;
            this.startTransition(14);
            break;
         case 6:
            switch(this.selectedItem) {
            case 0:
               this.showOverlay();
               ScrollMarkers.addPoint(124, 0);
               this.startTransition(20);
               break;
            case 1:
               this.startTransition(21);
            }
            break;
         case 7:
            // Each row picks one phase screen and its text in the overlay, then menu 22 shows it.
            this.showOverlay();
            switch(this.selectedItem) {
            case 0:
               GameCanvasView.activeScreen = 0;
               ScrollMarkers.addPoint(119, 0);
               break;
            case 1:
               GameCanvasView.activeScreen = 1;
               ScrollMarkers.addPoint(121, 0);
               break;
            case 2:
               GameCanvasView.activeScreen = 2;
               ScrollMarkers.addPoint(120, 0);
               break;
            case 3:
               GameCanvasView.activeScreen = 3;
               ScrollMarkers.addPoint(122, 0);
            }

            this.pauseAnim = false;
            this.startTransition(22);
            break;
         case 8:
            switch(this.selectedItem) {
            case 0:
               GameCanvasView.hidden = false;
               GameCanvasView.gamePhase = this.previousMenu;
               GameCanvasView.gameWorld.setOrientation(orientation);
               GameCanvasView.stopMusic();
               break;
            case 1:
               this.showOverlay();
               ScrollMarkers.addPoint(124, 0);
               this.showMenu(20);
               break;
            case 2:
               // The sound row of menu 8 goes to menu 2 when the pause came from phase 3, and to
               // menu 1 otherwise.
               if (this.previousMenu == 3) {
                  this.startTransition(2);
               } else {
                  this.startTransition(1);
               }
               break;
            case 3:
               this.startTransition(23);
            }
            break;
         case 9:
            switch(this.selectedItem) {
            case 0:
               GameCanvasView.hidden = false;
               GameCanvasView.gamePhase = this.previousMenu;
               GameCanvasView.gameWorld.setOrientation(orientation);
               GameCanvasView.stopMusic();
               break;
            case 1:
               this.startTransition(16);
               break;
            case 2:
               this.showOverlay();
               ScrollMarkers.addPoint(124, 0);
               GameCanvasView.optionsScreen.panelIndex = -1;
               this.showMenu(20);
               break;
            case 3:
               this.startTransition(1);
               break;
            case 4:
               this.startTransition(23);
            }
            break;
         case 10:
            switch(this.selectedItem) {
            case 0:
               this.startTransition(11);
               GameCanvasView.optionsScreen.panelIndex = -1;
               break;
            case 1:
               this.showOverlay();
               ScrollMarkers.addPoint(115, 0);
               this.startTransition(18);
            }
            break;
         case 12:
            // At least two of the four sliders have to be off the middle, for example {0, 1, 2,
            // 1}.
            if (countChangedOptions() >= 2) {
               this.startTransition(13);
            }
            break;
         case 13:
            selectedWorm = 13;
            this.inGame = false;
            this.startTransition(15);
            break;
         case 17:
            // Starts play after the level panel, resetting the options screen and saving first.
            GameCanvasView.gamePhase = 2;
            GameCanvasView.gameWorld.setOrientation(orientation);
            GameCanvasView.optionsScreen.reset();
            saveRecord();
            this.currentMenu = 0;
            this.selectedItem = 0;
            this.loopIndex = 0;

            while(this.loopIndex < this.menuItems[this.currentMenu].length) {
               this.itemVelocities[this.loopIndex] = 0;
               this.itemOffsets[this.loopIndex] = 0;
               ++this.loopIndex;
            }

            GameCanvasView.stopMusic();
            break;
         case 18:
            // Clears progress and returns to the map at level 0.
            resetProgress();
            this.startTransition(11);
            GameCanvasView.optionsScreen.panelIndex = -1;
            break;
         case 19:
            saveRecord();
            GameCanvasView.running = false;
            break;
         case 22:
            // Starts the chosen screen with false; the random pick from the map passes true.
            GameCanvasView.phaseScreens[GameCanvasView.activeScreen].start(false);
            if (GameCanvasView.activeScreen == 2) {
               this.showMenu(25);
            } else {
               GameCanvasView.gamePhase = 3;
               GameCanvasView.gameWorld.setOrientation(0);
            }

            GameCanvasView.stopMusic();
            break;
         case 23:
            this.pauseAnim = true;
            GameCanvasView.gamePhase = 1;
            GameCanvasView.optionsScreen.clearPanel();
            this.openStartMenu(false);
            break;
         case 24:
            // Resume screen: goes back to returnMenu, rebuilding its rows, touch regions and
            // music.
            this.currentMenu = this.returnMenu;
            this.selectedItem = 0;
            this.menuY = this.topOffset + this.screenHeight - this.menuItems[this.currentMenu].length * 24 >> 1;
            this.loopIndex = 0;

            while(this.loopIndex < this.menuItems[this.currentMenu].length) {
               this.itemVelocities[this.loopIndex] = 0;
               this.itemOffsets[this.loopIndex] = 0;
               ++this.loopIndex;
            }

            this.refreshLayout();
            GameCanvasView.resumeMusic();
            break;
         case 26:
            this.showMenu(0);
            break;
         case 27:
            this.showMenu(1);
         }

      }
   }

   /**
    * Starts the animated switch to menu; tick finishes it and calls layoutMenu when the new rows
    * appear. Menus 1, 2, 20 and 23 first record backMenu, except when coming from 27, so the
    * orientation message never becomes the way back. Those cases have no break and go on into the
    * default code. Menus 14 and 15 pause the world and arm the loading step.
    */
   private void startTransition(int menu) {
      switch(menu) {
      case 1:
      case 2:
      case 20:
      case 23:
         if (this.currentMenu != 27) {
            this.backMenu = this.currentMenu;
         }
      default:
         this.transitionPhase = 0;
         this.pendingMenu = menu;
         this.transitioning = true;
         if (menu == 15 || menu == 14) {
            if (menu != 25) {
               GameCanvasView.gameWorld.pause();
            }

            this.entering = true;
            this.transitionTicks = 0;
         }

      }
   }

   /**
    * Same backMenu bookkeeping as startTransition, but switches at once: rows go to rest, and the
    * touch regions are rebuilt immediately. Menus 14 and 15 arm their loading step, and menu 25
    * only restarts its tick counter.
    */
   private void showMenu(int menu) {
      switch(menu) {
      case 1:
      case 2:
      case 20:
      case 23:
         if (this.currentMenu != 27) {
            this.backMenu = this.currentMenu;
         }
      default:
         this.transitioning = false;
         this.currentMenu = menu;
         this.selectedItem = 0;
         this.menuY = this.topOffset + this.screenHeight - this.menuItems[this.currentMenu].length * 24 >> 1;
         this.loopIndex = 0;

         while(this.loopIndex < this.menuItems[this.currentMenu].length) {
            this.itemVelocities[this.loopIndex] = 0;
            this.itemOffsets[this.loopIndex] = 0;
            ++this.loopIndex;
         }

         if (menu == 15 || menu == 14) {
            GameCanvasView.gameWorld.pause();
            this.entering = true;
            this.transitionTicks = 0;
         } else if (menu == 25) {
            this.transitionTicks = 0;
         }

         this.layoutMenu(menu);
      }
   }

   /**
    * Rebuilds the touch regions for menu after clearing the old regions and pending input. In
    * phase 1, list rows, sliders, the planet wheel, the map and text pages get their boxes. On the
    * first-run flag screen each flag gets one.
    */
   private void layoutMenu(int menu) {
      GameCanvasView.clearTouchRegions();
      GameCanvasView.clearInputState();
      if (GameCanvasView.gamePhase == 1 && !introActive) {
         if (this.menuItems[menu][0] != -1) {
            for(this.drawIndex = 0; this.drawIndex < this.menuItems[menu].length; ++this.drawIndex) {
               int textWidth = GameCanvasView.levelLoader.getTextWidth(this.menuItems[menu][this.drawIndex]);
               // Box centred on the text and 10 px larger: text 80 px wide on a 240 px screen
               // starts at ((240 - 80) >> 1) - 5 = 75 and is 90 wide. The row index goes with the
               // box as data.
               GameCanvasView.addTouchRegionWithData(53, 0, (this.screenWidth - textWidth >> 1) - 5, this.menuY + this.drawIndex * 24 - SaveData.fontHeight + 3 - 5, textWidth + 10, SaveData.fontHeight + 10, 1, this.drawIndex);
            }
         }

         if (menu != 20 && menu != 5) {
            if (menu == 12) {
               int x = 0;

               // Sliders not selected get one box on their sprite, tagged with the slider index.
               // The selected slider gets left and right boxes only where its value can still
               // move.
               for(sliderIndex = 0; sliderIndex < optionValues.length; ++sliderIndex) {
                  switch(optionValues[sliderIndex]) {
                  case 0:
                     x = this.screenWidth >> 2;
                     break;
                  case 1:
                     x = this.screenWidth >> 1;
                     break;
                  case 2:
                     x = this.screenWidth - (this.screenWidth >> 2);
                  }

                  int y = 20 + (this.screenHeight >> 2) + sliderIndex * this.rowSpacing;
                  int width = GameCanvasView.spriteLoader.sprites[GameCanvasView.moveFrames[sliderIndex]].getWidth();
                  int height = GameCanvasView.spriteLoader.sprites[GameCanvasView.moveFrames[sliderIndex]].getHeight();
                  if (sliderIndex != this.selectedItem) {
                     GameCanvasView.addTouchRegionWithData(0, 0, x - (width >> 1) - 5, y - height - 5, width + 10, height + 10, 1, sliderIndex);
                  } else {
                     if (optionValues[sliderIndex] == 1 || optionValues[sliderIndex] == 2) {
                        GameCanvasView.addTouchRegion(52, 0, x - (width >> 1) - 10 - 5 - 3, y - 15 - 5 + 2, 20, 25, 0);
                     }

                     if (optionValues[sliderIndex] == 1 || optionValues[sliderIndex] == 0) {
                        GameCanvasView.addTouchRegion(54, 0, x + (width >> 1) - 5 + 3, y - 15 - 5 + 2, 20, 25, 0);
                     }
                  }
               }
            } else if (menu == 13) {
               GameCanvasView.addTouchRegion(52, 0, (this.screenWidth >> 1) - 32 - 5 - 5, (this.screenHeight >> 1) - 7 - 5, 20, 25, 0);
               GameCanvasView.addTouchRegion(54, 0, (this.screenWidth >> 1) + 32 - 5 - 5, (this.screenHeight >> 1) - 7 - 5, 20, 25, 0);
            } else if (menu == 11) {
               // x centres the arrow, and y centres it between the top and the 30 px above the
               // bottom. All four boxes use the arrow width for both sides.
               int x = this.screenWidth - GameCanvasView.gameWorld.arrowSprite.getWidth() >> 1;
               int y = this.screenHeight - 25 - 5 - GameCanvasView.gameWorld.arrowSprite.getWidth() >> 1;
               GameCanvasView.addTouchRegion(50, 0, x, 25, GameCanvasView.gameWorld.arrowSprite.getWidth(), GameCanvasView.gameWorld.arrowSprite.getWidth(), 0);
               GameCanvasView.addTouchRegion(54, 0, this.screenWidth - GameCanvasView.gameWorld.arrowSprite.getWidth() - 5, y, GameCanvasView.gameWorld.arrowSprite.getWidth(), GameCanvasView.gameWorld.arrowSprite.getWidth(), 0);
               GameCanvasView.addTouchRegion(56, 0, x, this.screenHeight - 25 - 5 - GameCanvasView.gameWorld.arrowSprite.getWidth(), GameCanvasView.gameWorld.arrowSprite.getWidth(), GameCanvasView.gameWorld.arrowSprite.getWidth(), 0);
               GameCanvasView.addTouchRegion(52, 0, 5, y, GameCanvasView.gameWorld.arrowSprite.getWidth(), GameCanvasView.gameWorld.arrowSprite.getWidth(), 0);
            }
         } else {
            // Text pages 5 and 20 get up and down boxes at x 33 and 123, just above and just below
            // the ScrollMarkers area.
            GameCanvasView.addTouchRegion(50, 0, 33, ScrollMarkers.areaY - 10 - 5, 25, 20, 0);
            GameCanvasView.addTouchRegion(50, 0, 123, ScrollMarkers.areaY - 10 - 5, 25, 20, 0);
            GameCanvasView.addTouchRegion(56, 0, 33, ScrollMarkers.areaY + ScrollMarkers.areaH - 5, 25, 20, 0);
            GameCanvasView.addTouchRegion(56, 0, 123, ScrollMarkers.areaY + ScrollMarkers.areaH - 5, 25, 20, 0);
         }
      } else if (GameCanvasView.gamePhase == 6 && this.menuState == 0) {
         // Flag boxes match where paintMainMenu draws each flag, tagged with the flag index.
         for(int flag = 0; flag < 5; ++flag) {
            GameCanvasView.addTouchRegionWithData(0, 0, (this.screenWidth >> 1) - (this.flagSprite.getWidth() >> 1), 48 + flag * 48, this.flagSprite.getWidth(), this.flagSprite.getHeight(), 1, flag);
         }
      }

      // Soft-key boxes, 60x25 in the bottom corners, added after every other region.
      GameCanvasView.addTouchRegion(-6, 0, 0, this.screenHeight - 25, 60, 25, 0);
      GameCanvasView.addTouchRegion(-7, 0, this.screenWidth - 60, this.screenHeight - 25, 60, 25, 0);
   }

   /**
    * Draws the map arrows only when no message, choice or flight is active. Up and down appear
    * only while a path is being chosen, left and right every time. Sprite transforms turn the same
    * arrow image for each direction.
    */
   public final void paintLevelArrows(Graphics graphics) {
      if (this.currentMenu == 11 && !this.choosing && !this.messageActive && !this.moving) {
         int x = this.screenWidth - GameCanvasView.gameWorld.arrowSprite.getWidth() >> 1;
         int y = this.screenHeight - 25 - 5 - GameCanvasView.gameWorld.arrowSprite.getWidth() >> 1;
         if (wormSelectActive) {
            GameCanvasView.gameWorld.arrowSprite.setTransform(6);
            GameCanvasView.gameWorld.arrowSprite.setPosition(x, 25);
            GameCanvasView.gameWorld.arrowSprite.paint(graphics);
            GameCanvasView.gameWorld.arrowSprite.setTransform(5);
            GameCanvasView.gameWorld.arrowSprite.setPosition(x, this.screenHeight - 25 - 5 - GameCanvasView.gameWorld.arrowSprite.getWidth());
            GameCanvasView.gameWorld.arrowSprite.paint(graphics);
         }

         GameCanvasView.gameWorld.arrowSprite.setTransform(0);
         GameCanvasView.gameWorld.arrowSprite.setPosition(this.screenWidth - GameCanvasView.gameWorld.arrowSprite.getWidth() - 5, y);
         GameCanvasView.gameWorld.arrowSprite.paint(graphics);
         GameCanvasView.gameWorld.arrowSprite.setTransform(3);
         GameCanvasView.gameWorld.arrowSprite.setPosition(5, y);
         GameCanvasView.gameWorld.arrowSprite.paint(graphics);
      }
   }

   public final void refreshLayout() {
      this.layoutMenu(this.currentMenu);
   }

   /**
    * Touch selection. In phase 1 it moves the highlight unless a transition runs, and on the
    * slider menu it sets GameCanvasView.selectionChanged. In phase 6 it picks a flag. Returns
    * false while transitioning.
    */
   public final boolean selectItem(int index) {
      if (GameCanvasView.gamePhase == 1) {
         if (!this.transitioning) {
            this.selectedItem = index;
            if (this.currentMenu == 12) {
               GameCanvasView.selectionChanged = true;
            }
         }
      } else if (GameCanvasView.gamePhase == 6) {
         mainCursor = index;
      }

      return !this.transitioning;
   }

   /**
    * Draws the current screen over the backdrop, and nothing at all in phase 2. After the rows,
    * each menu adds its soft keys and any extra drawing; the map arrows come last.
    */
   public final void paint(Graphics graphics) {
      if (introActive && this.currentMenu != 24) {
         SplashScreen.paint(graphics);
         return;
      }

      if (GameCanvasView.gamePhase == 2) {
         return;
      }

      this.paintBackdrop(graphics);
      if (GameCanvasView.demoMode && !GameCanvasView.demoTimerActive && this.currentMenu != 24) {
         this.paintLinkBanner(graphics, true);
         return;
      }

      this.paintItems(graphics);
      switch(this.currentMenu) {
      case 0:
         this.paintSoftKeys(graphics, -1, 0);
         break;
      case 1:
      case 2:
         this.paintSoftKeys(graphics, 2, 3);
         break;
      case 3:
         this.paintSoftKeys(graphics, 2, 0);
         break;
      case 4:
         this.paintSoftKeys(graphics, 2, 0);
         break;
      case 5:
         graphics.setColor(16776960);
         // Menu 5 adds NovusMidlet.statusText at the bottom and then runs on into menu 20's
         // text-page drawing.
         graphics.drawString(NovusMidlet.statusText, this.screenWidth >> 1, this.screenHeight - 2, 33);
      case 20:
         ScrollMarkers.draw(graphics);
         this.paintSoftKeys(graphics, 2, -1);
         break;
      case 6:
         this.paintSoftKeys(graphics, 2, 0);
         break;
      case 7:
         this.paintSoftKeys(graphics, 2, 0);
         break;
      case 8:
         this.paintSoftKeys(graphics, 2, 0);
         break;
      case 9:
         this.paintSoftKeys(graphics, 2, 0);
         break;
      case 10:
         this.paintSoftKeys(graphics, 2, 0);
         break;
      case 11:
         this.paintLevelMap(graphics);
         if (this.choosing) {
            if (this.choiceMade) {
               this.paintSoftKeys(graphics, 2, 0);
               break;
            }

            // swapSoftKeys swaps the sides of texts 134 and 135, as paintSoftKeys does for icons.
            if (GameCanvasView.swapSoftKeys) {
               GameCanvasView.levelLoader.drawText(graphics, 135, this.screenWidth - 2, this.screenHeight, 40, GameCanvasView.greenFontImageId);
               GameCanvasView.levelLoader.drawText(graphics, 134, 2, this.screenHeight, 36, GameCanvasView.greenFontImageId);
            } else {
               GameCanvasView.levelLoader.drawText(graphics, 134, this.screenWidth - 2, this.screenHeight, 40, GameCanvasView.greenFontImageId);
               GameCanvasView.levelLoader.drawText(graphics, 135, 2, this.screenHeight, 36, GameCanvasView.greenFontImageId);
            }
         } else {
            if (this.messageActive) {
               this.paintSoftKeys(graphics, -1, 0);
               break;
            }

            if (!wormSelectActive) {
               GameCanvasView.levelLoader.drawText(graphics, 137, this.screenWidth >> 1, 24, 17, GameCanvasView.greenFontImageId);
            }

            this.paintSoftKeys(graphics, 2, 0);
         }
         break;
      case 12: {
         // Headers add row 0's drop offset so the whole screen falls with it.
         GameCanvasView.levelLoader.drawText(graphics, 109, this.screenWidth >> 1, 24 + (this.itemOffsets[0] >> 8), 17, GameCanvasView.yellowFontImageId);
         GameCanvasView.levelLoader.drawText(graphics, 68, this.screenWidth >> 2, 40 + (this.itemOffsets[0] >> 8), 17, GameCanvasView.yellowFontImageId);
         GameCanvasView.levelLoader.drawText(graphics, 69, this.screenWidth - (this.screenWidth >> 2), 40 + (this.itemOffsets[0] >> 8), 17, GameCanvasView.yellowFontImageId);
         int x = 0;

         // Values 0, 1 and 2 place a slider at a quarter, a half or three quarters of the width,
         // which is 60, 120 or 180 px on a 240 px screen. Row i sits 20 + height / 4 + 64 * i px
         // down.
         for(sliderIndex = 0; sliderIndex < optionValues.length; ++sliderIndex) {
            switch(optionValues[sliderIndex]) {
            case 0:
               x = this.screenWidth >> 2;
               break;
            case 1:
               x = this.screenWidth >> 1;
               break;
            case 2:
               x = this.screenWidth - (this.screenWidth >> 2);
            }

            int y = 20 + (this.screenHeight >> 2) + sliderIndex * this.rowSpacing + (this.itemOffsets[0] >> 8);
            if (sliderIndex == this.selectedItem) {
               if (optionValues[sliderIndex] == 1 || optionValues[sliderIndex] == 2) {
                  arrowSprite.defineReferencePixel(6, 8);
                  arrowSprite.setTransform(2);
                  arrowSprite.setRefPixelPosition(x - 16, y - 5);
                  arrowSprite.paint(graphics);
               }

               if (optionValues[sliderIndex] == 1 || optionValues[sliderIndex] == 0) {
                  arrowSprite.defineReferencePixel(6, 8);
                  arrowSprite.setTransform(0);
                  arrowSprite.setRefPixelPosition(x + 16, y - 5);
                  arrowSprite.paint(graphics);
               }
            }

            GameCanvasView.spriteLoader.drawSpriteAt(graphics, GameCanvasView.moveFrames[sliderIndex], x, y, 0, 0);
         }

         if (countChangedOptions() >= 2) {
            this.paintSoftKeys(graphics, 2, 0);
         } else {
            this.paintSoftKeys(graphics, 2, -1);
         }
         break;
      }
      case 13: {
         int offset = 0;

         // Draws the four neighbours of the chosen planet, 40 px apart, wrapping frames modulo 5.
         // With wheelIndex 0 the loop visits -2 to 2 and draws frames 3 and 4 on the left and 1
         // and 2 on the right. The centre is skipped here and drawn last over two discs.
         for(int wheel = WorldData.wheelIndex - 2; wheel < WorldData.wheelIndex + 3; ++wheel) {
            int frame = wheel;
            if (wheel != WorldData.wheelIndex) {
               if (frame < 0) {
                  frame += 5;
               }

               if (frame > 4) {
                  frame -= 5;
               }

               if (wheel < WorldData.wheelIndex) {
                  offset = -40 * Math.abs(wheel - WorldData.wheelIndex);
               } else if (wheel > WorldData.wheelIndex) {
                  offset = 40 * Math.abs(wheel - WorldData.wheelIndex);
               }

               this.planetSprite.setRefPixelPosition((this.screenWidth >> 1) + offset, (this.screenHeight >> 1) + (this.itemOffsets[0] >> 8));
               this.planetSprite.setFrame(frame);
               this.planetSprite.paint(graphics);
            }
         }

         GameCanvasView.levelLoader.drawText(graphics, 110, this.screenWidth >> 1, 24 + (this.itemOffsets[0] >> 8), 17, GameCanvasView.yellowFontImageId);
         graphics.setColor(0);
         graphics.fillArc((this.screenWidth >> 1) - 24, (this.screenHeight >> 1) + (this.itemOffsets[0] >> 8) - 24, 47, 47, 0, 360);
         graphics.setColor(15658496);
         graphics.fillArc((this.screenWidth >> 1) - 22, (this.screenHeight >> 1) + (this.itemOffsets[0] >> 8) - 22, 43, 43, 0, 360);
         this.planetSprite.setFrame(WorldData.wheelIndex);
         this.planetSprite.setRefPixelPosition(this.screenWidth >> 1, (this.screenHeight >> 1) + (this.itemOffsets[0] >> 8));
         this.planetSprite.paint(graphics);
         arrowSprite.defineReferencePixel(6, 8);
         arrowSprite.setTransform(2);
         arrowSprite.setRefPixelPosition((this.screenWidth >> 1) - 32, (this.screenHeight >> 1) + (this.itemOffsets[0] >> 8));
         arrowSprite.paint(graphics);
         arrowSprite.setTransform(0);
         arrowSprite.setRefPixelPosition((this.screenWidth >> 1) + 32, (this.screenHeight >> 1) + (this.itemOffsets[0] >> 8));
         arrowSprite.paint(graphics);
         this.paintSoftKeys(graphics, 2, 0);
         break;
      }
      // Menu 25 adds text 6 and then runs on into menu 14's progress bar.
      case 25:
         GameCanvasView.levelLoader.drawText(graphics, 6, this.screenWidth >> 1, this.screenHeight >> 1, 33, GameCanvasView.yellowFontImageId);
      case 14:
         graphics.setColor(0);
         graphics.fillRect((this.screenWidth >> 1) - 51, this.screenHeight - 16, 102, 8);
         graphics.setColor(16776960);
         // The bar starts 12 px wide and grows 4 px a tick, so it fills the 100 px track after 22
         // ticks.
         graphics.fillRect((this.screenWidth >> 1) - 50, this.screenHeight - 15, 12 + (this.transitionTicks << 2), 6);
         this.paintSoftKeys(graphics, -1, -1);
         break;
      case 15:
         graphics.setColor(0);
         graphics.fillRect((this.screenWidth >> 1) - 51, this.screenHeight - 16, 102, 8);
         graphics.setColor(16776960);
         graphics.fillRect((this.screenWidth >> 1) - 50, this.screenHeight - 15, 16 + (this.transitionTicks << 2), 6);
         if (this.inGame) {
            GameCanvasView.optionsScreen.drawPanel(graphics, selectedWorm, 0);
         } else {
            GameCanvasView.levelLoader.drawText(graphics, 6, this.screenWidth >> 1, this.screenHeight >> 1, 33, GameCanvasView.yellowFontImageId);
         }

         this.paintSoftKeys(graphics, -1, -1);
         break;
      case 16:
         GameCanvasView.optionsScreen.drawPanel(graphics, selectedWorm, 0);
         this.paintSoftKeys(graphics, 2, -1);
         break;
      case 17:
         if (this.inGame) {
            GameCanvasView.optionsScreen.drawPanel(graphics, selectedWorm, 0);
         } else if (mainCursor == 1) {
            this.showOverlay();
            ScrollMarkers.addPoint(137, 0);
            ScrollMarkers.draw(graphics);
         } else {
            GameCanvasView.levelLoader.drawText(graphics, 137, this.screenWidth >> 1, this.screenHeight >> 1, 17, GameCanvasView.greenFontImageId);
         }

         this.paintSoftKeys(graphics, 2, 0);
         break;
      case 18:
         ScrollMarkers.draw(graphics);
         this.paintSoftKeys(graphics, 1, 0);
         break;
      case 19:
      case 23:
         GameCanvasView.levelLoader.drawText(graphics, 116, this.screenWidth >> 1, this.screenHeight >> 1, 17, GameCanvasView.greenFontImageId);
         this.paintSoftKeys(graphics, 1, 0);
         break;
      case 21:
         this.paintSoftKeys(graphics, 2, -1);
         break;
      case 22:
         ScrollMarkers.draw(graphics);
         this.paintSoftKeys(graphics, 2, 0);
         break;
      case 24:
         this.paintSoftKeys(graphics, -1, 0);
         break;
      case 26:
         ScrollMarkers.draw(graphics);
         this.paintSoftKeys(graphics, -1, 0);
         break;
      case 27:
         ScrollMarkers.draw(graphics);
         this.paintSoftKeys(graphics, -1, 0);
      }

      this.paintLevelArrows(graphics);
   }

   /**
    * Counts sliders that are not at the middle value 1: {1, 1, 1, 1} gives 0 and {0, 2, 1, 2}
    * gives 3. It uses the shared static sliderIndex as its counter.
    */
   public static final int countChangedOptions() {
      int changed = 0;

      for(sliderIndex = 0; sliderIndex < optionValues.length; ++sliderIndex) {
         if (optionValues[sliderIndex] != 1) {
            ++changed;
         }
      }

      return changed;
   }

   /**
    * Draws the rows at menuY + 24 px per row plus each row's drop offset. On menus 1 and 2 the
    * first two rows get an icon at both screen edges, frame 0 when the sound or music flag is on
    * and frame 1 when it is off. The selected row uses drawSelected in the red font, entry 142 the
    * green font and the rest the yellow font.
    */
   private void paintItems(Graphics graphics) {
      if (this.menuItems[this.currentMenu][0] != -1) {
         for(this.drawIndex = 0; this.drawIndex < this.menuItems[this.currentMenu].length; ++this.drawIndex) {
            if ((this.currentMenu == 1 || this.currentMenu == 2) && this.drawIndex < 2) {
               switch(this.drawIndex) {
               case 0:
                  if (soundOn) {
                     this.softKeyIcons.setFrame(0);
                  } else {
                     this.softKeyIcons.setFrame(1);
                  }
                  break;
               case 1:
                  if (musicOn) {
                     this.softKeyIcons.setFrame(0);
                  } else {
                     this.softKeyIcons.setFrame(1);
                  }
               }

               this.softKeyIcons.setPosition(this.screenWidth - 20, this.menuY + this.drawIndex * 24 + (this.itemOffsets[this.drawIndex] >> 8) - 14);
               this.softKeyIcons.paint(graphics);
               this.softKeyIcons.setPosition(2, this.menuY + this.drawIndex * 24 + (this.itemOffsets[this.drawIndex] >> 8) - 14);
               this.softKeyIcons.paint(graphics);
            }

            if (this.drawIndex == this.selectedItem) {
               GameCanvasView.levelLoader.drawSelected(graphics, this.menuItems[this.currentMenu][this.selectedItem], 90 + this.menuXOffset, this.menuY + this.drawIndex * 24 + (this.itemOffsets[this.drawIndex] >> 8), 17, GameCanvasView.redFontImageId);
            } else if (this.menuItems[this.currentMenu][this.drawIndex] == 142) {
               GameCanvasView.levelLoader.drawText(graphics, this.menuItems[this.currentMenu][this.drawIndex], 90 + this.menuXOffset, this.menuY + this.drawIndex * 24 + (this.itemOffsets[this.drawIndex] >> 8), 17, GameCanvasView.greenFontImageId);
            } else {
               GameCanvasView.levelLoader.drawText(graphics, this.menuItems[this.currentMenu][this.drawIndex], 90 + this.menuXOffset, this.menuY + this.drawIndex * 24 + (this.itemOffsets[this.drawIndex] >> 8), 17, GameCanvasView.yellowFontImageId);
            }
         }

      }
   }

   /**
    * -1 draws no icon, and any other value is an icon frame. GameCanvasView.swapSoftKeys mirrors both
    * sides. The clip is reset first so earlier clipped drawing cannot hide the icons.
    */
   public final void paintSoftKeys(Graphics graphics, int leftIcon, int rightIcon) {
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      if (leftIcon != -1) {
         this.softKeyIcons.setFrame(leftIcon);
         if (GameCanvasView.swapSoftKeys) {
            this.softKeyIcons.setPosition(this.screenWidth - 2 - this.softKeyIcons.getWidth(), this.screenHeight - 2 - this.softKeyIcons.getHeight());
            this.softKeyIcons.paint(graphics);
         } else {
            this.softKeyIcons.setPosition(2, this.screenHeight - 2 - this.softKeyIcons.getHeight());
            this.softKeyIcons.paint(graphics);
         }
      }

      if (rightIcon != -1) {
         this.softKeyIcons.setFrame(rightIcon);
         if (GameCanvasView.swapSoftKeys) {
            this.softKeyIcons.setPosition(2, this.screenHeight - 2 - this.softKeyIcons.getHeight());
            this.softKeyIcons.paint(graphics);
         } else {
            this.softKeyIcons.setPosition(this.screenWidth - 2 - this.softKeyIcons.getWidth(), this.screenHeight - 2 - this.softKeyIcons.getHeight());
            this.softKeyIcons.paint(graphics);
         }
      }

   }

   /**
    * Moves the backdrop worm and its particle trail each tick. The worm flies off one side, then
    * turns back at a new height and speed, so it keeps crossing the screen. The eyes jump to a
    * random eyeOffsets row every 150 to 649 ms.
    */
   private void updateWorms() {
      if (System.currentTimeMillis() - this.lastEyeTimeMs > this.eyeDelayMs) {
         this.lastEyeTimeMs = System.currentTimeMillis();
         this.eyeIndex = GameCanvasView.randomInt(this.eyeOffsets.length);
         this.eyeDelayMs = 150 + GameCanvasView.randomInt(500);
      }

      this.wormX += this.wormVelX;
      this.wormY += this.wormVelY;
      // More than 48 px past the right edge, the worm turns left at 1 to 3 px per tick ((256 +
      // 0..511) / 256) with a y speed of about -1 to +1 px, at a height in the middle half of the
      // screen. The left test at -48 px mirrors this; the start x of -50 px triggers it on the
      // first tick.
      if (this.wormX > this.screenWidth + 48 << 8) {
         this.wormY = (this.screenHeight >> 2) + GameCanvasView.randomInt(this.screenHeight >> 1) << 8;
         this.wormVelX = -(256 + GameCanvasView.randomInt(512));
         this.wormVelY = 256 - GameCanvasView.randomInt(512);
      } else if (this.wormX < -12288) {
         this.wormY = (this.screenHeight >> 2) + GameCanvasView.randomInt(this.screenHeight >> 1) << 8;
         this.wormVelX = 256 + GameCanvasView.randomInt(512);
         this.wormVelY = 256 - GameCanvasView.randomInt(512);
      }

      // The backdrop's particles: a smoke trail the worm leaves behind it, from its back end.
      GameCanvasView.titleScreen.spawn(BattleScene.smokeImage, (this.wormX >> 8) + (this.wormVelX > 0 ? 0 : 40), (this.wormY >> 8) + 10, 0, 0, 20, 0);
      GameCanvasView.titleScreen.tick();
   }

   /**
    * Clears to black, draws the banner and the logo, which sits lower when logoMain is wider than
    * 176 px, then the particles, the worm and both eyes from the current eyeOffsets row.
    */
   public final void paintBackdrop(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      graphics.drawImage(GameCanvasView.splashBanner, 0, 0, 20);
      if (GameCanvasView.logoMain.getWidth() > 176) {
         graphics.drawImage(GameCanvasView.logoTop, 0, 13, 20);
         graphics.drawImage(GameCanvasView.logoMain, 0, 55, 20);
      } else {
         graphics.drawImage(GameCanvasView.logoTop, 0, 8, 20);
         graphics.drawImage(GameCanvasView.logoMain, 0, 40, 20);
      }

      GameCanvasView.titleScreen.paint(graphics);
      this.wormSprite.setPosition(this.wormX >> 8, this.wormY >> 8);
      this.wormSprite.paint(graphics);
      this.eyeSprite.setPosition((this.wormX >> 8) + this.eyeOffsets[this.eyeIndex][0], (this.wormY >> 8) + this.eyeOffsets[this.eyeIndex][1]);
      this.eyeSprite.paint(graphics);
      this.eyeSprite.setPosition((this.wormX >> 8) + this.eyeOffsets[this.eyeIndex][2], (this.wormY >> 8) + this.eyeOffsets[this.eyeIndex][3]);
      this.eyeSprite.paint(graphics);
   }

   /**
    * At level 11, the last entry, it shows text 136 on menu 26, clears progress for a new run and
    * returns. Otherwise path choice starts from the first path when optionsScreen.isReady and is
    * switched off when it is not.
    */
   public final void enterLevelMap() {
      if (GameCanvasView.optionsScreen.isReady) {
         if (currentLevel == 11) {
            this.showOverlay();
            ScrollMarkers.addPoint(136, 0);
            resetProgress();
            this.currentMenu = 26;
            return;
         }

         wormSelectActive = true;
         selectedPath = 0;
         this.messageActive = WorldData.flagSet;
         this.messageActive = false;
         if (this.messageActive) {
            this.showOverlay();
            ScrollMarkers.addPoint(117, 0);
         }
      } else {
         wormSelectActive = false;
      }

   }

   /**
    * Runs the map each tick in the first mode that applies: mid-flight choice, open message,
    * flight along a path, or idle hovering with scrolling, path choice and level start. The effect
    * animation runs after any of them.
    */
   public final void updateLevelMap() {
      // Confirm closes the choice and lets the flight go on. The first back press rolls a phase
      // screen with a quarter chance each and shows its text; the second back press starts that
      // screen with true.
      if (this.choosing) {
         ScrollMarkers.updateScroll();
         if (GameCanvasView.consumeConfirmKey()) {
            this.choosing = false;
         } else if (GameCanvasView.consumeBackKey()) {
            if (this.choiceMade) {
               GameCanvasView.stopMusic();
               GameCanvasView.phaseScreens[GameCanvasView.activeScreen].start(true);
               if (GameCanvasView.activeScreen == 2) {
                  this.showMenu(25);
               } else {
                  GameCanvasView.gamePhase = 3;
                  GameCanvasView.gameWorld.setOrientation(0);
               }

               this.choosing = false;
            } else {
               this.choiceMade = true;
               // Example: a roll of 612 falls in 500 to 749 and picks screen 2 with text 120.
               int roll = GameCanvasView.randomInt(1000);
               this.showOverlay();
               if (roll < 250) {
                  GameCanvasView.activeScreen = 0;
                  ScrollMarkers.addPoint(119, 0);
               } else if (roll < 500) {
                  GameCanvasView.activeScreen = 1;
                  ScrollMarkers.addPoint(121, 0);
               } else if (roll < 750) {
                  GameCanvasView.activeScreen = 2;
                  ScrollMarkers.addPoint(120, 0);
               } else {
                  GameCanvasView.activeScreen = 3;
                  ScrollMarkers.addPoint(122, 0);
               }
            }

            GameCanvasView.stopMusic();
         }
      } else if (this.messageActive) {
         if (GameCanvasView.consumeBackKey()) {
            this.messageActive = false;
         }
      } else if (this.moving) {
         // stepX and stepY stay the same, so the flight is a straight line of about 50 ticks.
         this.playerX += this.stepX;
         this.playerY += this.stepY;
         this.facingLeft = true;
         // At half the x distance the flight pauses and the choice opens. From level 0 to level 1,
         // stepX is 1440 / 50 = 28, so this fires on step 26 at x 728, the first value of at least
         // 720.
         if (!this.reachedMidpoint && this.playerX >= this.startX + (this.targetX - this.startX >> 1)) {
            this.reachedMidpoint = true;
            this.choosing = true;
            this.choiceMade = false;
            this.showOverlay();
            ScrollMarkers.addPoint(103, 0);
         } else if (this.playerX >= this.targetX) {
            // Arrival is judged on x alone, and every path leads to a larger x: 28 * 52 = 1456
            // passes 1440 on step 52. Path choice ends and currentLevel moves to the chosen level.
            this.velocityX = this.maxSpeed;
            this.moving = false;
            wormSelectActive = false;
            this.scrollVelocity = 0;
            currentLevel = this.levelMap[currentLevel][1][selectedPath];
         }
      } else {
         // Idle: the UFO hovers around its planet. Each tick it aims at a point 0 to 31 units
         // (under 2 px) right of and below the centre, with speed changing by 48 and capped at 192
         // units (3 and 12 px) per tick.
         this.targetX = this.levelMap[currentLevel][0][3] + GameCanvasView.randomInt(32);
         this.targetY = this.levelMap[currentLevel][0][4] + GameCanvasView.randomInt(32);
         this.acceleration = 48;
         this.maxSpeed = 192;
         // facingLeft changes only beyond 128 units (8 px) from the target, so small hover swings
         // do not flip the draw order.
         if (this.playerX > this.targetX + 128) {
            this.facingLeft = false;
         }

         if (this.playerX < this.targetX - 128) {
            this.facingLeft = true;
         }

         if (this.playerX > this.targetX) {
            this.velocityX -= this.acceleration;
            if (this.velocityX < -this.maxSpeed) {
               this.velocityX = -this.maxSpeed;
            }
         } else {
            this.velocityX += this.acceleration;
            if (this.velocityX > this.maxSpeed) {
               this.velocityX = this.maxSpeed;
            }
         }

         if (this.playerY > this.targetY) {
            this.velocityY -= this.acceleration;
            if (this.velocityY < -this.maxSpeed) {
               this.velocityY = -this.maxSpeed;
            }
         } else {
            this.velocityY += this.acceleration;
            if (this.velocityY > this.maxSpeed) {
               this.velocityY = this.maxSpeed;
            }
         }

         this.playerX += this.velocityX;
         this.playerY += this.velocityY;
         this.maxMapSpeed = 8;
         // Left raises mapVelocity up to 8 px per tick and right lowers it to -8. scrollX -=
         // mapVelocity below, so left brings lower x into view.
         if (GameCanvasView.leftPressed) {
            if (this.mapVelocity < this.maxMapSpeed) {
               ++this.mapVelocity;
            }
         } else if (GameCanvasView.rightPressed) {
            if (this.mapVelocity > -this.maxMapSpeed) {
               --this.mapVelocity;
            }
         } else {
            // With no direction held, manual speed fades by 1 per tick.
            if (this.mapVelocity > 0) {
               --this.mapVelocity;
            } else if (this.mapVelocity < 0) {
               ++this.mapVelocity;
            }

            // Without input the map scrolls back to the current level.
            if (this.scrollX < this.levelMap[currentLevel][0][3] >> 4) {
               ++this.scrollVelocity;
               if (this.scrollVelocity > this.maxMapSpeed) {
                  this.scrollVelocity = this.maxMapSpeed;
               }

               this.scrollX += this.scrollVelocity;
               if (this.scrollX > this.levelMap[currentLevel][0][3] >> 4) {
                  this.scrollX = this.levelMap[currentLevel][0][3] >> 4;
               }
            } else if (this.scrollX > this.levelMap[currentLevel][0][3] >> 4) {
               --this.scrollVelocity;
               if (this.scrollVelocity < -this.maxMapSpeed) {
                  this.scrollVelocity = -this.maxMapSpeed;
               }

               this.scrollX += this.scrollVelocity;
               if (this.scrollX < this.levelMap[currentLevel][0][3] >> 4) {
                  this.scrollX = this.levelMap[currentLevel][0][3] >> 4;
               }
            }
         }

         // Up and down cycle selectedPath over the reachable levels with wrap-around, and fire or
         // back starts the flight. Steps use integer division, so a y change of -512 gives stepY
         // -10.
         if (wormSelectActive && this.levelMap[currentLevel][1][0] != -1) {
            if (GameCanvasView.upPressed) {
               GameCanvasView.upPressed = false;
               ++selectedPath;
               if (selectedPath >= this.levelMap[currentLevel][1].length) {
                  selectedPath = 0;
               }
            } else if (GameCanvasView.downPressed) {
               GameCanvasView.downPressed = false;
               --selectedPath;
               if (selectedPath < 0) {
                  selectedPath = this.levelMap[currentLevel][1].length - 1;
               }
            } else if (GameCanvasView.firePressed || GameCanvasView.consumeBackKey()) {
               // firePressed is cleared here, so the level-start check below does not see this
               // press.
               GameCanvasView.firePressed = false;
               this.moving = true;
               this.reachedMidpoint = false;
               this.startX = this.levelMap[currentLevel][0][3];
               this.startY = this.levelMap[currentLevel][0][4];
               this.playerX = this.startX;
               this.playerY = this.startY;
               this.targetX = this.levelMap[this.levelMap[currentLevel][1][selectedPath]][0][3];
               this.targetY = this.levelMap[this.levelMap[currentLevel][1][selectedPath]][0][4];
               this.moveSteps = 50;
               this.stepX = (this.targetX - this.startX) / this.moveSteps;
               this.stepY = (this.targetY - this.startY) / this.moveSteps;
            }
         }

         this.scrollX -= this.mapVelocity;
         // Fire or back starts the level shown: its planet frame becomes WorldData.wheelIndex and
         // its id becomes selectedWorm, then loading screen 15 runs. Confirm goes back to menu 3.
         if (!GameCanvasView.consumeBackKey() && !GameCanvasView.firePressed) {
            if (GameCanvasView.consumeConfirmKey()) {
               this.startTransition(3);
            }
         } else {
            WorldData.wheelIndex = this.levelMap[currentLevel][0][0];
            selectedWorm = this.levelMap[currentLevel][0][2];
            GameCanvasView.firePressed = false;
            this.inGame = true;
            this.startTransition(15);
         }
      }

      // State 0 waits 100 ms, then picks an offset of -12 to 11 px on each axis. Rolls above 700
      // (299 in 1000) play the small boom, and the rest play the nuke.
      switch(this.animState) {
      case 0:
         if (System.currentTimeMillis() - this.animTimeMs > 100L) {
            this.animTimeMs = System.currentTimeMillis();
            this.bombOffsetX = -12 + GameCanvasView.randomInt(24);
            this.bombOffsetY = -12 + GameCanvasView.randomInt(24);
            if (GameCanvasView.randomInt(1000) > 700) {
               this.animState = 1;
            } else {
               this.animState = 2;
               // Nuke offsets are pushed at least 8 px from the centre: -3 becomes -11, 5 becomes
               // 13 and 0 becomes 8. The quadrant then sets the sprite rotation.
               if (Math.abs(this.bombOffsetX) < 8) {
                  if (this.bombOffsetX < 0) {
                     this.bombOffsetX -= 8;
                  } else {
                     this.bombOffsetX += 8;
                  }
               }

               if (Math.abs(this.bombOffsetY) < 8) {
                  if (this.bombOffsetY < 0) {
                     this.bombOffsetY -= 8;
                  } else {
                     this.bombOffsetY += 8;
                  }
               }

               if (this.bombOffsetX < 0 && this.bombOffsetY < 0) {
                  this.nukeSprite.setTransform(6);
               } else if (this.bombOffsetX < 0 && this.bombOffsetY > 0) {
                  this.nukeSprite.setTransform(3);
               } else if (this.bombOffsetX > 0 && this.bombOffsetY > 0) {
                  this.nukeSprite.setTransform(5);
               } else {
                  this.nukeSprite.setTransform(0);
               }
            }
         }
         break;
      case 1:
         // Frames advance every 50 ms. When nextFrame wraps to frame 0 the sequence is over and
         // state 0 waits again.
         if (System.currentTimeMillis() - this.animTimeMs > 50L) {
            this.animTimeMs = System.currentTimeMillis();
            this.boomSprite.nextFrame();
            if (this.boomSprite.getFrame() == 0) {
               this.animState = 0;
            }
         }
         break;
      case 2:
         if (System.currentTimeMillis() - this.animTimeMs > 50L) {
            this.animTimeMs = System.currentTimeMillis();
            this.nukeSprite.nextFrame();
            if (this.nukeSprite.getFrame() == 0) {
               this.animState = 0;
            }
         }
      }

   }

   /**
    * Draws path lines, planets with highlight discs, rings and moons, the effect and the UFO. Map
    * units are divided by 16 and moved by the camera, and everything adds row 0's drop offset so
    * the map falls in with menu transitions.
    */
   private void paintLevelMap(Graphics graphics) {
      this.boomSprite.defineReferencePixel(this.boomSprite.getWidth() >> 1, this.boomSprite.getHeight() >> 1);
      this.nukeSprite.defineReferencePixel(this.nukeSprite.getWidth() >> 1, this.nukeSprite.getHeight() >> 1);
      // The camera is clamped to -380 to 80 px, and reaching a limit also stops manual scrolling
      // by zeroing mapVelocity. With a 240 px screen and scrollX 0, cameraX is 60.
      this.cameraX = (this.screenWidth >> 2) - this.scrollX;
      if (this.cameraX > 80) {
         this.mapVelocity = 0;
         this.cameraX = 80;
      } else if (this.cameraX < -380) {
         this.mapVelocity = 0;
         this.cameraX = -380;
      }

      this.cameraY = this.screenHeight >> 1;

      for(this.levelIndex = 0; this.levelIndex < this.levelMap.length; ++this.levelIndex) {
         for(this.pathIndex = 0; this.pathIndex < this.levelMap[this.levelIndex][1].length; ++this.pathIndex) {
            // While a path is chosen, the line from the current level to the chosen target gets
            // the highlight color.
            if (wormSelectActive && this.levelIndex == currentLevel && this.levelMap[this.levelIndex][1][this.pathIndex] == this.levelMap[currentLevel][1][selectedPath]) {
               graphics.setColor(65280);
            } else {
               graphics.setColor(15658496);
            }

            // Each line is drawn seven times at the waveOffsets heights. The first three (0, -1,
            // 1) use the path color. From -2 on, the color is set to black and stays black, which
            // gives a 3 px line with dark edges 2 to 3 px out.
            if (this.levelMap[this.levelIndex][1][0] != -1) {
               for(this.waveIndex = 0; this.waveIndex < this.waveOffsets.length; ++this.waveIndex) {
                  if (Math.abs(this.waveOffsets[this.waveIndex]) >= 2) {
                     graphics.setColor(0);
                  }

                  graphics.drawLine(this.cameraX + (this.levelMap[this.levelIndex][0][3] >> 4), this.cameraY + (this.levelMap[this.levelIndex][0][4] >> 4) + (this.itemOffsets[0] >> 8) + this.waveOffsets[this.waveIndex], this.cameraX + (this.levelMap[this.levelMap[this.levelIndex][1][this.pathIndex]][0][3] >> 4), this.cameraY + (this.levelMap[this.levelMap[this.levelIndex][1][this.pathIndex]][0][4] >> 4) + (this.itemOffsets[0] >> 8) + this.waveOffsets[this.waveIndex]);
               }
            }
         }
      }

      for(this.mapRow = 0; this.mapRow < this.levelMap.length; ++this.mapRow) {
         // The target of the chosen path gets a highlight disc behind its planet, and the current
         // level otherwise gets its own disc. In both, a black disc 47 px wide frames a 43 px
         // colored one.
         if (wormSelectActive && this.levelMap[currentLevel][1][selectedPath] == this.mapRow) {
            graphics.setColor(0);
            graphics.fillArc(this.cameraX + (this.levelMap[this.mapRow][0][3] >> 4) - 24, this.cameraY + (this.levelMap[this.mapRow][0][4] >> 4) + (this.itemOffsets[0] >> 8) - 24, 47, 47, 0, 360);
            graphics.setColor(65280);
            graphics.fillArc(this.cameraX + (this.levelMap[this.mapRow][0][3] >> 4) - 22, this.cameraY + (this.levelMap[this.mapRow][0][4] >> 4) + (this.itemOffsets[0] >> 8) - 22, 43, 43, 0, 360);
         } else if (this.mapRow == currentLevel) {
            graphics.setColor(0);
            graphics.fillArc(this.cameraX + (this.levelMap[this.mapRow][0][3] >> 4) - 24, this.cameraY + (this.levelMap[this.mapRow][0][4] >> 4) + (this.itemOffsets[0] >> 8) - 24, 47, 47, 0, 360);
            graphics.setColor(16711680);
            graphics.fillArc(this.cameraX + (this.levelMap[this.mapRow][0][3] >> 4) - 22, this.cameraY + (this.levelMap[this.mapRow][0][4] >> 4) + (this.itemOffsets[0] >> 8) - 22, 43, 43, 0, 360);
         }

         // Drawn before the current planet, so the planet covers the UFO.
         if (this.mapRow == currentLevel && !this.facingLeft) {
            this.ufoSprite.defineReferencePixel(10, 8);
            this.ufoSprite.setRefPixelPosition(this.cameraX + (this.playerX >> 4), this.cameraY + (this.playerY >> 4) + (this.itemOffsets[0] >> 8));
            this.ufoSprite.paint(graphics);
         }

         this.planetSprite.setFrame(this.levelMap[this.mapRow][0][0]);
         this.planetSprite.setRefPixelPosition(this.cameraX + (this.levelMap[this.mapRow][0][3] >> 4), this.cameraY + (this.levelMap[this.mapRow][0][4] >> 4) + (this.itemOffsets[0] >> 8));
         this.planetSprite.paint(graphics);
         // Flag bit 2 adds the ring as two halves, the right one mirrored. Bit 1 adds a moon 8 px
         // right of and below the centre. Level 0, with flags 2, has a ring only.
         if ((this.levelMap[this.mapRow][0][1] & 2) > 0) {
            this.ringSprite.setTransform(0);
            this.ringSprite.setRefPixelPosition(this.cameraX + (this.levelMap[this.mapRow][0][3] >> 4) - this.ringSprite.getWidth(), this.cameraY + (this.levelMap[this.mapRow][0][4] >> 4) - 6 + (this.itemOffsets[0] >> 8));
            this.ringSprite.paint(graphics);
            this.ringSprite.setTransform(2);
            this.ringSprite.setRefPixelPosition(this.cameraX + (this.levelMap[this.mapRow][0][3] >> 4) + this.ringSprite.getWidth() - 1, this.cameraY + (this.levelMap[this.mapRow][0][4] >> 4) - 6 + (this.itemOffsets[0] >> 8));
            this.ringSprite.paint(graphics);
         }

         if ((this.levelMap[this.mapRow][0][1] & 1) > 0) {
            this.moonSprite.setTransform(0);
            this.moonSprite.setRefPixelPosition(this.cameraX + (this.levelMap[this.mapRow][0][3] >> 4) + 8, this.cameraY + (this.levelMap[this.mapRow][0][4] >> 4) + 8 + (this.itemOffsets[0] >> 8));
            this.moonSprite.paint(graphics);
         }
      }

      // The effect plays on the chosen target while a path is picked, and on the current level
      // otherwise.
      if (wormSelectActive && this.levelMap[currentLevel][1][0] != -1) {
         this.highlightedLevel = this.levelMap[currentLevel][1][selectedPath];
      } else {
         this.highlightedLevel = currentLevel;
      }

      switch(this.animState) {
      case 1:
         this.boomSprite.setRefPixelPosition(this.cameraX + (this.levelMap[this.highlightedLevel][0][3] >> 4) + this.bombOffsetX, this.cameraY + (this.levelMap[this.highlightedLevel][0][4] >> 4) + (this.itemOffsets[0] >> 8) + this.bombOffsetY);
         this.boomSprite.paint(graphics);
         break;
      case 2:
         this.nukeSprite.setRefPixelPosition(this.cameraX + (this.levelMap[this.highlightedLevel][0][3] >> 4) + this.bombOffsetX, this.cameraY + (this.levelMap[this.highlightedLevel][0][4] >> 4) + (this.itemOffsets[0] >> 8) + this.bombOffsetY);
         this.nukeSprite.paint(graphics);
      }

      if (this.facingLeft) {
         this.ufoSprite.defineReferencePixel(10, 8);
         this.ufoSprite.setRefPixelPosition(this.cameraX + (this.playerX >> 4), this.cameraY + (this.playerY >> 4) + (this.itemOffsets[0] >> 8));
         this.ufoSprite.paint(graphics);
      }

      // Text 110 shows only during path choice with no flight or message.
      if (wormSelectActive && !this.choosing && !this.moving && !this.messageActive) {
         GameCanvasView.levelLoader.drawText(graphics, 110, this.screenWidth >> 1, 24 + (this.itemOffsets[0] >> 8), 17, GameCanvasView.yellowFontImageId);
      }

      if (this.choosing | this.messageActive) {
         ScrollMarkers.draw(graphics);
      }

   }

   /**
    * Back to level 0 with no path choice. It is stored only by the next saveRecord.
    */
   private static void resetProgress() {
      currentLevel = 0;
      selectedWorm = 1;
      savedWorm = 0;
      wormSelectActive = false;
      selectedPath = 0;
   }

   /**
    * Record layout: version byte 1, currentLevel, selectedWorm and savedWorm as ints, the path
    * flag byte, selectedPath as an int, then soundOn, musicOn and orientation bytes (21 bytes), then
    * one int per WorldData.slots entry. loadRecord must read in the same order.
    */
   private static void saveState() {
      try {
         recordOffset = 0;
         recordBuffer[recordOffset++] = 1;
         writeInt(currentLevel, recordOffset);
         recordOffset += 4;
         writeInt(selectedWorm, recordOffset);
         recordOffset += 4;
         writeInt(savedWorm, recordOffset);
         recordOffset += 4;
         if (wormSelectActive) {
            recordBuffer[recordOffset++] = 1;
         } else {
            recordBuffer[recordOffset++] = 0;
         }

         writeInt(selectedPath, recordOffset);
         recordOffset += 4;
         if (soundOn) {
            recordBuffer[recordOffset++] = 1;
         } else {
            recordBuffer[recordOffset++] = 0;
         }

         if (musicOn) {
            recordBuffer[recordOffset++] = 1;
         } else {
            recordBuffer[recordOffset++] = 0;
         }

         recordBuffer[recordOffset++] = (byte) orientation;

         // Each slot adds 4 bytes, so at most (512 - 21) / 4 = 122 slots fit in recordBuffer.
         for(int slot = 0; slot < WorldData.slots.length; ++slot) {
            writeInt(WorldData.slots[slot], recordOffset);
            recordOffset += 4;
         }
      } catch (Exception e) {
      }

   }

   /**
    * Writes the state into recordBuffer and stores all 512 bytes as record 1 of WORMS2008RMS,
    * adding the record when the store is empty. Demo mode never saves. Errors are caught and
    * dropped.
    */
   public static final void saveRecord() {
      if (!GameCanvasView.demoMode) {
         saveState();

         try {
            recordStore = RecordStore.openRecordStore("WORMS2008RMS", true);
            if (recordStore.getNumRecords() == 0) {
               recordStore.addRecord(recordBuffer, 0, recordBuffer.length);
            } else {
               recordStore.setRecord(1, recordBuffer, 0, recordBuffer.length);
            }

            recordStore.closeRecordStore();
         } catch (Exception e) {
         }

      }
   }

   /**
    * Opens the store without creating it, so before the first save the open throws, the error is
    * printed and false is returned. An empty store or a version byte other than 1 also returns
    * false with the fields untouched. Otherwise the fields are read in saveState's order and true
    * is returned.
    */
   public static final boolean loadRecord() {
      try {
         recordStore = RecordStore.openRecordStore("WORMS2008RMS", false);
         if (recordStore.getNumRecords() == 0) {
            recordStore.closeRecordStore();
            return false;
         } else {
            recordStore.getRecord(1, recordBuffer, 0);
            recordStore.closeRecordStore();
            recordOffset = 0;
            if (recordBuffer[recordOffset++] != 1) {
               return false;
            } else {
               currentLevel = readInt(recordOffset);
               recordOffset += 4;
               selectedWorm = readInt(recordOffset);
               recordOffset += 4;
               savedWorm = readInt(recordOffset);
               recordOffset += 4;
               wormSelectActive = recordBuffer[recordOffset++] == 1;
               selectedPath = readInt(recordOffset);
               recordOffset += 4;
               soundOn = recordBuffer[recordOffset++] == 1;
               musicOn = recordBuffer[recordOffset++] == 1;
               // orientation comes back as a signed byte, which keeps 0 or 1 unchanged.
               orientation = recordBuffer[recordOffset++];

               for(int slot = 0; slot < WorldData.slots.length; ++slot) {
                  WorldData.slots[slot] = readInt(recordOffset);
                  recordOffset += 4;
               }

               return true;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   // Little-endian int into the record buffer.
   private static void writeInt(int value, int offset) {
      // Example: 300 is stored as 44, 1, 0, 0, low byte first, each byte taken with & 255 after
      // its shift.
      scratchByte = (byte)(value & 255);
      recordBuffer[offset] = scratchByte;
      scratchByte = (byte)(value >> 8 & 255);
      recordBuffer[offset + 1] = scratchByte;
      scratchByte = (byte)(value >> 16 & 255);
      recordBuffer[offset + 2] = scratchByte;
      scratchByte = (byte)(value >> 24 & 255);
      recordBuffer[offset + 3] = scratchByte;
   }

   /**
    * Rebuilds a little-endian int. Java bytes are signed, so each negative byte gets 256 added: a
    * stored 200 reads as -56 and turns back into 200. The top byte shifted by 24 brings back the
    * sign, so 255, 255, 255, 255 reads as -1. Reading past the buffer returns 0.
    */
   private static int readInt(int offset) {
      try {
         byte0 = recordBuffer[offset];
         byte1 = recordBuffer[offset + 1];
         byte2 = recordBuffer[offset + 2];
         byte3 = recordBuffer[offset + 3];
         if (byte0 < 0) {
            byte0 += 256;
         }

         if (byte1 < 0) {
            byte1 += 256;
         }

         if (byte2 < 0) {
            byte2 += 256;
         }

         if (byte3 < 0) {
            byte3 += 256;
         }

         return (byte3 << 24) + (byte2 << 16) + (byte1 << 8) + byte0;
      } catch (Exception e) {
         return 0;
      }
   }

   /**
    * Text area 4 px in from each side, starting at y 16 and leaving 32 px below for the soft keys:
    * on a 240x320 screen that is 4, 16, 232, 272.
    */
   public final void showOverlay() {
      ScrollMarkers.setArea(4, 16, this.screenWidth - 8, this.screenHeight - 48);
   }

   static {
      // Sliders start in the middle, so countChangedOptions begins at 0. The record buffer is
      // allocated once at 512 bytes.
      optionValues = new int[]{1, 1, 1, 1};
      recordBuffer = new byte[512];
   }
}
