/*
 * Runs one game scene on an LCDUI canvas: runIntro prepares a round over several calls, update
 * advances it once per frame, and render draws it, while startAim, startTapMove, startDragMove,
 * requestEnd and handleTouch change the mode from outside. The mode field picks the per-frame
 * behaviour: cursor scrolling in menu mode, following the active unit, following demoScreen under
 * a battle clock, animated camera moves, or aiming. Whatever the mode, update then steps the
 * particle system, the rows of GameEngine.optionsScreen.units, ten short-lived effect slots and
 * sixteen drifting dots. The camera is kept as viewX/viewY, the world position of the screen's
 * top-left corner, and is handed to spriteLoader as the screen centre, so spawns and draws that
 * read spriteLoader depend on setCamera having run first. Much of the state, including loop
 * counters such as optionsScreen.unitIndex, lives in shared GameEngine objects and static fields.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameScene {
  /**
   * Both sizes are copied from GameEngine once, when the class initialises; later changes to
   * GameEngine.screenWidth/screenHeight reach only the draw calls that read those fields directly,
   * such as the clip rectangles and the wave loop.
   */
  static int SCREEN_W = GameEngine.screenWidth;
  static int SCREEN_H = GameEngine.screenHeight;
  /**
   * Mode values are 0 menu, 1 action, 2 battle, 3 moving, 4 aiming and 5 game over; update and
   * render switch on them, and requestEnd and startAim assign the literals 2 and 4 rather than the
   * names.
   */
  static final byte MODE_ACTION = 1;
  static int rendTween = 0;
  static final byte MODE_MENU = 0;
  /**
   * Current scene mode (one of the MODE_ constants).
   */
  int mode;
  static final byte MODE_BATTLE = 2;
  static final byte MODE_AIMING = 4;
  static final byte MODE_GAME_OVER = 5;
  static final byte MODE_MOVING = 3;

  /**
   * runIntro advances stage by one per completed step: INIT sets up state in a single call,
   * LOADING repeats until the landscape finishes, READY spawns and positions everything, and DONE
   * makes runIntro return true; resetStage puts it back to INIT.
   */
  private static final int STAGE_INIT = 0;
  private static final int STAGE_LOADING = 1;
  private static final int STAGE_READY = 2;
  private static final int STAGE_DONE = 3;
  private int stage = STAGE_INIT;

  /**
   * Rewritten at the start of every update to mirror key 0, so it is true only during frames with
   * that key down.
   */
  static boolean enabled = false;

  /**
   * loadSprite fills slot 13 of both arrays, building the sprite from the image in the same slot.
   */
  private Sprite[] sprites = new Sprite[16];
  static Image[] images = new Image[16];

  /**
   * Indicates touch aiming has been activated.
   */
  private boolean aiming = false;
  /**
   * Indicates a switch to aiming mode has been requested.
   */
  private boolean tapMoveRequest = false;
  /**
   * Touch point given to startAim; in aiming mode, while aiming is false, update maps it through
   * hudRenderer.getX/getY to centre the view. runIntro sets aimX to -1.
   */
  private int aimX;
  private int aimY;
  /**
   * Squared pixel distance from the current view origin to destX/destY, compared with slowDistance
   * on each moving frame.
   */
  private int distToDest;
  /**
   * Target for the view's top-left corner, so the point passed to setDestination ends up in the
   * middle of the screen.
   */
  private int destX;
  private int destY;
  /**
   * Integer view position during a move, recomputed each frame as effectX/effectY shifted right by
   * 16.
   */
  private int actualMoveX;
  private int actualMoveY;
  /**
   * Sub-pixel view position in 16.16 fixed point; the move code adds velocity or fixed steps here
   * and derives actualMoveX/Y from it.
   */
  private int effectX;
  private int effectY;
  /**
   * False while the camera is accelerating toward the target; set true on the first frame the
   * squared distance falls within slowDistance, after which the move switches to fixed 3- or
   * 1-pixel steps.
   */
  private boolean isMoving;
  /**
   * Per-axis speed cap in 16.16, equal to the starting distance on that axis shifted left by 11,
   * so the camera crosses at most 1/32 of the distance per frame; a 320-pixel gap gives 655360,
   * which is 10 pixels per frame.
   */
  private int maxMoveX;
  private int maxMoveY;
  /**
   * Half the pixel length of one menu-mode scroll step, since the view moves by twice this value;
   * it is 4 normally and 16 when Controls.nextScreen is 27.
   */
  private int squareX = 4;
  /**
   * Squared-pixel radius at which the camera leaves its accelerating phase, derived in
   * setDestination and never below 64, that is 8 pixels.
   */
  private int slowDistance;
  /**
   * Current camera velocity in 16.16, built up by one eighth of maxMoveX/maxMoveY per frame and
   * clamped to plus or minus that cap.
   */
  private int moveX;
  private int moveY;
  /**
   * Battle clock: update arms it on the first input in battle mode, and every action-mode frame
   * pushes deadline to 5000 ms ahead; render shows the whole seconds left while it is armed.
   */
  public static boolean timerActive = false;
  public static long deadline = 0;
  /**
   * Per-frame copies of the engine key flags; mode handlers clear them after use so later code in
   * the same frame sees no input.
   */
  boolean downHeld;
  boolean upHeld;
  boolean leftHeld;
  boolean rightHeld;
  boolean fireHeld;
  boolean keyAHeld;
  boolean keyBHeld;

  /**
   * angle is wrapped to 0..127 by masking with 127 on each scroll step; tiltY is changed by up and
   * down scrolling with no range limit.
   */
  private int angle = 0;
  private int tiltY = 0;

  /**
   * World position of the screen's top-left corner; render passes viewX + SCREEN_W/2 and viewY +
   * SCREEN_H/2 to spriteLoader as the camera centre.
   */
  private int viewX = 0;
  private int viewY = 0;
  /**
   * World y of the water line: unit rows whose integer y goes past it are switched off in update,
   * and render fills the area below it with water.
   */
  public static int horizonY = 115;

  /**
   * Horizontal position of the current wave tile.
   */
  private static int waveX;

  /**
   * Row being tested by render's upward scan for a solid cell above the cursor.
   */
  private int scanY;
  /**
   * Horizontal scroll offset of the wave tiles.
   */
  private int waveOffset;
  /**
   * Angle from the view center to the touched point.
   */
  private int hitDirection;
  /**
   * gradientTop is the screen y of world row 0, below which render paints 16 bands of 8 pixels;
   * gradientRow is the band index.
   */
  private int gradientTop;
  private int gradientRow;
  /**
   * Drawn every 12 pixels across the screen as the strip of wave tiles sitting just above the
   * water.
   */
  Image cursorImage;
  private boolean redrawPending = false;
  /**
   * Drawn each frame at minus spriteLoader's origin, so it scrolls with the camera.
   */
  static Image bgImage = null;
  /**
   * Particle-type handles returned by particleSystem.addType in runIntro's first stage and passed
   * as the first argument of spawn; they stay 0 until that stage has run.
   */
  public static int smokeParticle;
  private static int blueParticle;
  private static int yellowParticle;
  private static int redParticle;
  /**
   * Set to true once the particle types are registered.
   */
  private boolean sceneInit = false;
  boolean spawnPending = false;
  private static boolean soundInit = false;
  /**
   * Selects which spawnTeam flag combination runIntro's ready stage uses; values outside 0..7 skip
   * team setup entirely.
   */
  public static int levelType = 0;
  /**
   * Random level variant chosen each time runIntro's first stage runs.
   */
  private static int levelVariant = 1;

  /**
   * Flag denoting an active touch-to-move command.
   */
  private boolean tapMoving = false;
  /**
   * Flag denoting an active drag-to-move command.
   */
  private boolean dragMoving = false;
  /**
   * Counter for discrete point movements of the viewport.
   */
  private int pointsLeft;

  /**
   * Clears all particles from particleSystem as well as the tween counter.
   */
  public static void resetEffects() {
    // Static, so it affects only the shared particle system and rendTween, not the per-scene
    // effect slots or drifting dots; runIntro calls it at the end of its ready stage, after the
    // dots are seeded.
    rendTween = 0;
    GameEngine.particleSystem.clearAll();
  }

  /**
   * Signed value for the bar drawn from the bar centre: negative values extend left and positive
   * right, with 100 reaching half the bar width; setPower keeps it in -100..100.
   */
  private int power = -60;
  /**
   * Distance from the right screen edge used to place the timer numbers, which are drawn at
   * SCREEN_W - hudInset + 8.
   */
  private int hudInset = 20;
  /**
   * Recomputed in render as SCREEN_W/2 + SCREEN_W/4 - SCREEN_W/8, five eighths of the screen; a
   * 240-pixel screen gives 120 + 60 - 30 = 150.
   */
  private int barWidth;
  /**
   * Centre of the power bar, set in render to the screen's horizontal middle and barHeight + 2
   * pixels above the bottom edge.
   */
  private int barCenterX;
  private int barCenterY;
  private int barHeight = 8;
  /**
   * borderColor is the one-pixel-offset shadow rectangle, frameColor the outline itself,
   * markerColor and markerShadow fill the centre tick, and powerColor the power fill.
   */
  private int borderColor = 0x606060;
  private int frameColor = 0xd0d0d0;
  private int markerColor = 0xa0;
  private int markerShadow = 0xa0a0;
  private int powerColor = 0x800000;

  /**
   * Clamps to -100..100 so the power rectangle never exceeds half the bar; 150 is stored as 100
   * and -130 as -100.
   */
  public final void setPower(int nPowerLevel) {
    power = nPowerLevel;

    if (power > 100)
      power = 100;
    if (power < -100)
      power = -100;
  }

  public final int getPower() {
    return power;
  }

  /**
   * Bar scale in 16.16 chosen so value * pixelsPerUnit >> 16 equals value * barWidth / 200: with
   * barWidth 150 it is 150 * 32768 / 100 = 49152, power 100 gives 75 pixels, half the bar, and
   * fillAmount 200 gives the full 150.
   */
  private int pixelsPerUnit;
  private int fillColor = 0xf0f000;
  /**
   * The fill bar shows while fillActive; render adds 6 per drawn frame unless fillLocked, capping
   * at 200, which takes 34 frames from zero.
   */
  private boolean fillActive = false;
  private boolean fillLocked = false;
  private int fillAmount;

  /**
   * Returns the fill level in 0..200; it grows only as frames are rendered, so its value after a
   * given time depends on the render rate.
   */
  public final int getFillAmount() {
    return fillAmount;
  }

  /**
   * Restarts the fill at zero but leaves fillLocked as it was, so after a lockFill with no
   * stopFill the new fill stays frozen at zero.
   */
  public final void startFill() {
    fillActive = true;
    fillAmount = 0;
  }

  /**
   * Hides the bar and clears both the amount and the lock, returning to the state before
   * startFill.
   */
  public final void stopFill() {
    fillActive = false;
    fillLocked = false;
    fillAmount = 0;
  }

  /**
   * Freezes fillAmount at its current value; render keeps drawing the bar while fillActive remains
   * true.
   */
  public final void lockFill() {
    fillLocked = true;
  }

  private int segmentWidth;

  /**
   * Draws a two-line strip whose length is a quarter of unit times value, bright on top and
   * half-bright underneath; with unit 75 and 3 alive, (75 >> 2) * 3 = 54 pixels. Values below 1
   * draw nothing.
   */
  private void drawBarSegment(Graphics g, int value, int unit, int xPos, int yPos,
                              int color) {
    // Draw a segment of the status bar at the specified position and color.
    if (value < 1)
      return;
    segmentWidth = (unit >> 2) * value; // Compute pixel width for this segment.
    // Masking off each channel's lowest bit before halving stops a red or green low bit from
    // spilling into the next channel, so 0xff0000 becomes 0x7f0000.
    g.setColor((color & 0xFEFEFE) >> 1); // Darkened color for shading, 50% brightness.
    g.drawLine(xPos, yPos + 1, xPos + segmentWidth, yPos + 1);
    g.setColor(color); // Bright color for top line.
    g.drawLine(xPos, yPos, xPos + segmentWidth, yPos);
  }

  /**
   * Set while key 1 is held; the toggle between menu and action happens on the first frame after
   * release, so holding the key switches only once.
   */
  private boolean pauseRequested = false;

  /**
   * Replaces the image in slot 13: an existing image is dropped first, then a 250 ms sleep and
   * System.gc run before the new one is decoded. The file is read as a resource at "/" plus the
   * name, and the sprite uses feedbackTimer by fxOriginY frames, which render resets to 32 each
   * frame. Any exception is printed and swallowed; if image creation fails, slot 13's image stays
   * null while its previous sprite remains.
   */
  public final void loadSprite(int nImageIdx, String sFilename) {
    try {
      if (images[13] != null) {
        images[13] = null;
        try {
          Thread.sleep(250);
        } catch (Exception e) {
        }
        System.gc();
      }
      images[13] = Image.createImage("/" + sFilename);
      sprites[13] = new Sprite(images[13], feedbackTimer, fxOriginY);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Rewinds runIntro to its first stage and the landscape to step 0; sceneInit stays true, so the
   * next run does not register the particle types again.
   */
  public final void resetStage() {
    GameEngine.landscape.step = 0;
    stage = 0;
  }

  /**
   * Claims the first of ten slots whose timer is below 1 and gives it a 6-frame timer; when all
   * ten are busy the effect is dropped. update draws a disc into the landscape when the timer
   * reaches 3, and render draws a white dot with the size doubled while it is positive.
   */
  public final void addEffect(int x, int y, int size) {
    for (vfxE = 0; vfxE < sprAux.length; ++vfxE) {
      if (sprAux[vfxE] < 1) {
        sprAux[vfxE] = 6;
        effectOffsetX[vfxE] = x;
        effectOffsetY[vfxE] = y;
        effectFrame[vfxE] = size;
        break;
      }
    }
  }

  /**
   * Loop index shared by the effect-slot loops in addEffect, runIntro, update and render instead
   * of a local variable.
   */
  private int vfxE;
  /**
   * Timers for effect index.
   */
  private int[] sprAux = new int[10];
  /**
   * Horizontal positions for spawned effects.
   */
  private int[] effectOffsetX = new int[10];
  /**
   * Vertical positions for spawned effects.
   */
  private int[] effectOffsetY = new int[10];
  /**
   * Size variant for effects.
   */
  private int[] effectFrame = new int[10];
  /**
   * Default sprite frame size.
   */
  private int beamSource = 32;
  /**
   * Current sprite frame width.
   */
  private int feedbackTimer = 32;
  /**
   * Current sprite frame height.
   */
  private int fxOriginY = 32;
  /**
   * Camera offset X used when drawing the background.
   */
  private int trySourceLeft;
  /**
   * Camera offset Y used when drawing the background.
   */
  private int trySourceTop;

  /**
   * Spawns eight coloured particles at the point (four red, two yellow, two blue) with sideways
   * speed nextRandom(8) - 4 pixels and upward speed built from nextRandom(6), both shifted into
   * 16.16, then eight smoke puffs scattered around the point, each making two smoke particles.
   */
  public static void spawnExplosion(int creatureX, int creatureY, int radius) {
    GameEngine.particleSystem.spawn(redParticle, creatureX, creatureY,
                                (GameEngine.nextRandom(8) - 4) << 16,
                                (-(2 + GameEngine.nextRandom(6)) << 16), 20,
                                0);
    GameEngine.particleSystem.spawn(yellowParticle, creatureX, creatureY,
                                (GameEngine.nextRandom(8) - 4) << 16,
                                -GameEngine.nextRandom(6) << 16, 20, 0);
    GameEngine.particleSystem.spawn(blueParticle, creatureX, creatureY,
                                (GameEngine.nextRandom(8) - 4) << 16,
                                -(2 + GameEngine.nextRandom(6)) << 16, 20, 0);
    GameEngine.particleSystem.spawn(redParticle, creatureX, creatureY,
                                (GameEngine.nextRandom(8) - 4) << 16,
                                -(2 + GameEngine.nextRandom(6)) << 16, 20, 0);
    GameEngine.particleSystem.spawn(yellowParticle, creatureX, creatureY,
                                (GameEngine.nextRandom(8) - 4) << 16,
                                -(2 + GameEngine.nextRandom(6)) << 16, 20, 0);
    GameEngine.particleSystem.spawn(blueParticle, creatureX, creatureY,
                                (GameEngine.nextRandom(8) - 4) << 16,
                                -(2 + GameEngine.nextRandom(6)) << 16, 20, 0);
    GameEngine.particleSystem.spawn(redParticle, creatureX, creatureY,
                                (GameEngine.nextRandom(8) - 4) << 16,
                                -(2 + GameEngine.nextRandom(6)) << 16, 20, 0);
    GameEngine.particleSystem.spawn(redParticle, creatureX, creatureY,
                                (GameEngine.nextRandom(8) - 4) << 16,
                                -(2 + GameEngine.nextRandom(6)) << 16, 20, 0);

    // Each offset is nextRandom(2 * radius) minus radius, so with the radius 16 used by update a
    // draw of 0 puts the puff 16 pixels left of or above the point.
    spawnPuff(creatureX +
              (GameEngine.nextRandom(radius << 1) - radius),
              creatureY +
              (GameEngine.nextRandom(radius << 1) - radius));
    spawnPuff(creatureX +
              (GameEngine.nextRandom(radius << 1) - radius),
              creatureY +
              (GameEngine.nextRandom(radius << 1) - radius));
    spawnPuff(creatureX +
              (GameEngine.nextRandom(radius << 1) - radius),
              creatureY +
              (GameEngine.nextRandom(radius << 1) - radius));
    spawnPuff(creatureX +
              (GameEngine.nextRandom(radius << 1) - radius),
              creatureY +
              (GameEngine.nextRandom(radius << 1) - radius));
    spawnPuff(creatureX +
              (GameEngine.nextRandom(radius << 1) - radius),
              creatureY +
              (GameEngine.nextRandom(radius << 1) - radius));
    spawnPuff(creatureX +
              (GameEngine.nextRandom(radius << 1) - radius),
              creatureY +
              (GameEngine.nextRandom(radius << 1) - radius));
    spawnPuff(creatureX +
              (GameEngine.nextRandom(radius << 1) - radius),
              creatureY +
              (GameEngine.nextRandom(radius << 1) - radius));
    spawnPuff(creatureX +
              (GameEngine.nextRandom(radius << 1) - radius),
              creatureY +
              (GameEngine.nextRandom(radius << 1) - radius));
  }

  /**
   * Two smoke particles jittered by nextRandom(8) - 4 pixels on each axis, with no sideways speed
   * and an upward speed of 2 pixels in 16.16 (-2 * 65536).
   */
  private static void spawnPuff(int puffX, int puffY) {
    GameEngine.particleSystem
        .spawn(smokeParticle,
               puffX +
               (GameEngine.nextRandom(8) - 4),
               puffY +
               (GameEngine.nextRandom(8) - 4),
               0, -2 * 65536, 20,
               0);
    GameEngine.particleSystem
        .spawn(smokeParticle,
               puffX +
               (GameEngine.nextRandom(8) - 4),
               puffY +
               (GameEngine.nextRandom(8) - 4),
               0, -2 * 65536, 20,
               0);
  }

  /**
   * Sets mode to 2, the MODE_BATTLE value, so the next update follows demoScreen and runs the
   * battle clock.
   */
  public final void requestEnd() {
    mode = 2;
  }

  /**
   * Enters aiming mode and raises tapMoveRequest, which makes every later update force
   * MODE_AIMING; in this class only runIntro's ready stage clears it. While aiming is false,
   * update centres the view on the point mapped from x, y.
   */
  public final void startAim(boolean start, int x, int y) {
    aiming = start;
    aimX = x;
    aimY = y;
    mode = 4;
    tapMoveRequest = true;
  }

  /**
   * Prepares a round over several calls, doing one stage per call and returning true once the
   * ready stage has completed; after that it keeps returning true and only clears fillActive and
   * Controls.menuState.
   */
  public final boolean runIntro() {
    fillActive = false;
    Controls.menuState = 0;
    switch (stage) {
      case STAGE_INIT:
        // The guard keeps particle types from being registered again when resetStage sends the
        // scene back through this stage.
        if (!sceneInit) {
          GameEngine.particleSystem
              .addType(7, 0, 8, 3, 142, 115, 93,
                       106, 87, 70, 20);
          blueParticle =
              GameEngine.particleSystem
              .addType(7, 0, 8, 3, 100, 100, 255,
                       50, 50, 175, 20);
          yellowParticle =
              GameEngine.particleSystem
              .addType(7, 0, 8, 3, 255, 255, 0,
                       150, 150, 0, 20);
          redParticle =
              GameEngine.particleSystem
              .addType(7, 0, 8, 3, 255, 60, 60,
                       100, 30, 30, 20);
          smokeParticle =
              GameEngine.particleSystem
              .addType(3, 0, 8, 3, 192, 192, 192,
                       64, 64, 64, 20);
          GameEngine.particleSystem
              .addType(3, 0, 8, 3, 192, 192, 192,
                       64, 64, 64, 80);
          sceneInit = true;
        }
        // All four teams are reset here and again in the ready stage, on either side of the
        // landscape build.
        GameEngine.hudRenderer.resetTeam(0);
        GameEngine.hudRenderer.resetTeam(1);
        GameEngine.hudRenderer.resetTeam(2);
        GameEngine.hudRenderer.resetTeam(3);
        GameEngine.nextRandom(8);
        redrawPending = false;
        // Zeroing column 2 of every unit row marks it inactive, since update and render skip rows
        // whose column 2 is 0; the shared optionsScreen.unitIndex is the loop counter.
        for (GameEngine.optionsScreen.unitIndex = 0;
             GameEngine.optionsScreen.unitIndex < GameEngine.optionsScreen.units.length;
             ++GameEngine.optionsScreen.unitIndex) {
          GameEngine.optionsScreen.units[GameEngine.optionsScreen.unitIndex][2] = 0;
        }
        // Clears the first four columns of countByType rows 0 to 6; the row count 7 is written
        // here rather than read from the array.
        for (GameEngine.optionsScreen.unitIndex = 0;
             GameEngine.optionsScreen.unitIndex < 7;
             ++GameEngine.optionsScreen.unitIndex) {
          GameEngine.optionsScreen.countByType[GameEngine.optionsScreen.unitIndex][0] = 0;
          GameEngine.optionsScreen.countByType[GameEngine.optionsScreen.unitIndex][1] = 0;
          GameEngine.optionsScreen.countByType[GameEngine.optionsScreen.unitIndex][2] = 0;
          GameEngine.optionsScreen.countByType[GameEngine.optionsScreen.unitIndex][3] = 0;
        }
        Controls.gravity = -65536;
        SquadManager.gravity = 2;
        levelVariant
            = GameEngine.nextRandom(5);
        // The chained assignment zeroes each slot's timer, position and size, so no effect carries
        // over from an earlier round.
        for (vfxE = 0; vfxE < sprAux.length; ++vfxE) {
          sprAux[vfxE] = effectOffsetX[vfxE] = effectOffsetY[vfxE] =
              effectFrame[vfxE] = 0;
        }
        SquadManager.attackPhase = 0;
        GameEngine.hudRenderer.actionTimer = 0;
        spawnPending = false;
        // Remaps the draw to every third value from 1, so a draw of 2 becomes 7; a value outside
        // 0..4 is kept as drawn.
        switch (levelVariant) {
          case 0:
            levelVariant = 1;
            break;
          case 1:
            levelVariant = 4;
            break;
          case 2:
            levelVariant = 7;
            break;
          case 3:
            levelVariant = 10;
            break;
          case 4:
            levelVariant = 13;
            break;
        }
        // Moves to the loading stage on the next call; this whole stage runs in one call.
        ++stage;
        break;
      case STAGE_LOADING:
        // runStep is called once per runIntro call, and the stage advances only on the call where
        // it returns true, so the build can take any number of calls.
        if (GameEngine.landscape.runStep()) {
          ++stage;
        }
        break;
      case STAGE_READY:
        GameEngine.hudRenderer.resetTeam(0);
        GameEngine.hudRenderer.resetTeam(1);
        GameEngine.hudRenderer.resetTeam(2);
        GameEngine.hudRenderer.resetTeam(3);

        // Every case makes the same reset call and differs only in the flags passed to spawnTeam:
        // cases 2 to 4 pass true for team 1, case 5 passes true for both, and cases 0, 1, 6 and 7
        // pass false for both.
        switch (levelType) {
          case 0:
          case 1:
            GameEngine.hudRenderer.reset(2, 3, 0, 1, -1, -1);
            GameEngine.hudRenderer.spawnTeam(0, false);
            GameEngine.hudRenderer.spawnTeam(1, false);
            break;
          case 2:
            GameEngine.hudRenderer.reset(2, 3, 0, 1, -1, -1);
            GameEngine.hudRenderer.spawnTeam(0, false);
            GameEngine.hudRenderer.spawnTeam(1, true);
            break;
          case 3:
            GameEngine.hudRenderer.reset(2, 3, 0, 1, -1, -1);
            GameEngine.hudRenderer.spawnTeam(0, false);
            GameEngine.hudRenderer.spawnTeam(1, true);
            break;
          case 4:
            GameEngine.hudRenderer.reset(2, 3, 0, 1, -1, -1);
            GameEngine.hudRenderer.spawnTeam(0, false);
            GameEngine.hudRenderer.spawnTeam(1, true);
            break;
          case 5:
            GameEngine.hudRenderer.reset(2, 3, 0, 1, -1, -1);
            GameEngine.hudRenderer.spawnTeam(0, true);
            GameEngine.hudRenderer.spawnTeam(1, true);
            break;
          case 6:
            GameEngine.hudRenderer.reset(2, 3, 0, 1, -1, -1);
            GameEngine.hudRenderer.spawnTeam(0, false);
            GameEngine.hudRenderer.spawnTeam(1, false);
            break;
          case 7:
            GameEngine.hudRenderer.reset(2, 3, 0, 1, -1, -1);
            GameEngine.hudRenderer.spawnTeam(0, false);
            GameEngine.hudRenderer.spawnTeam(1, false);
            break;
        }

        // Control starts with team 0, unit 0, and the scene enters action mode with aiming
        // cleared; the view is placed from that unit, at its x and 100 pixels above its y.
        GameEngine.hudRenderer.activeTeam = 0;
        GameEngine.hudRenderer.activeUnit = 0;
        this.aiming = false;
        this.tapMoveRequest = false;
        mode = 1;
        viewX = GameEngine.hudRenderer.getActiveX();
        viewY = GameEngine.hudRenderer.getActiveY() - 100;
        // Two spawnUnit calls each for types 4, 0 and 1 add six units through optionsScreen.
        GameEngine.optionsScreen.spawnUnit(4);
        GameEngine.optionsScreen.spawnUnit(4);
        GameEngine.optionsScreen.spawnUnit(0);
        GameEngine.optionsScreen.spawnUnit(0);
        GameEngine.optionsScreen.spawnUnit(1);
        GameEngine.optionsScreen.spawnUnit(1);
        // This startTapMove runs on landscapeRenderer with one point, not on this scene.
        GameEngine.landscapeRenderer
            .startTapMove(GameEngine.hudRenderer.getActiveX(),
                          GameEngine.hudRenderer.getActiveY(), 1);
        // The camera must be set before the drift dots are seeded, because spawnParticle places
        // them from spriteLoader's origin and centre.
        GameEngine.spriteLoader
            .setCamera(viewX + (SCREEN_W >> 1),
                       viewY + (SCREEN_H >> 1));
        // Seeds all 16 drift dots just outside the view.
        for (vfxC = 0;
             vfxC < galaxyRows.length; ++vfxC) {
          spawnParticle(vfxC);
        }
        // Teams 0 and 1 get the same five setCellCount values.
        Controls.setCellCount(0, 2, -1);
        Controls.setCellCount(0, 5, 1);
        Controls.setCellCount(0, 1, 1);
        Controls.setCellCount(0, 4, 2);
        Controls.setCellCount(0, 3, 2);
        Controls.setCellCount(1, 2, -1);
        Controls.setCellCount(1, 5, 1);
        Controls.setCellCount(1, 1, 1);
        Controls.setCellCount(1, 4, 2);
        Controls.setCellCount(1, 3, 2);
        // Aiming flags are cleared a second time and aimX set to -1 before the particle system is
        // emptied.
        this.aiming = false;
        this.tapMoveRequest = false;
        aimX = -1;
        resetEffects();
        ++stage;
        break;
    }

    // Only reaching DONE returns true; the switch has no DONE case, so later calls change nothing
    // further.
    if (stage == STAGE_DONE) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Ignored in aiming mode and for the point (0, 0). pointsLeft is the number of frames the camera
   * must sit exactly on the target before the move ends, so 1 ends it on arrival. dragMoving is
   * left as it was, but update tests tapMoving first.
   */
  public final void startTapMove(int x, int y, int points) {
    if (mode == MODE_AIMING)
      return;
    if (x == 0 && y == 0)
      return;
    tapMoving = true;
    mode = MODE_MOVING;
    pointsLeft = points;
    setDestination(x, y);
  }

  /**
   * Initiate a drag-to-move command using fixed point logic.
   * @param x - Target screen X.
   * @param y - Target screen Y.
   * @param points - Number of frames to wait before moving.
   */
  public final void startDragMove(int x, int y, int points) {
    // Unlike startTapMove there is no check for the point (0, 0), and here pointsLeft frames pass
    // before the camera starts moving.
    if (mode == MODE_AIMING)
      return;
    dragMoving = true;
    mode = MODE_MOVING;
    pointsLeft = points;
    setDestination(x, y);
  }

  /**
   * Configure destination and fixed-point velocity limits for smooth
   * animated movement toward a target coordinate.
   * @param x - Target X.
   * @param y - Target Y.
   */
  private void setDestination(int x, int y) {
    mode = MODE_MOVING;
    // Storing the top-left target centres the point: with a 240 by 320 screen, (500, 400) gives
    // destX 380 and destY 240.
    destX = x - (SCREEN_W >> 1);
    destY = y - (SCREEN_H >> 1);
    // The move always starts from the current view with zero velocity, so a new request replaces
    // any move in progress.
    actualMoveX = viewX;
    actualMoveY = viewY;
    /**
     * Start at current view origin using fixed point.
     */
    effectX = actualMoveX << 16;
    effectY = actualMoveY << 16;
    isMoving = false;
    /**
     * Distance to destination sets the max allowable velocity.
     */
    maxMoveX = Math.abs(actualMoveX - destX) << 11;
    // Shifting by 11 makes the cap 1/32 of the axis distance per frame: a 380-pixel gap gives
    // 778240, about 11.9 pixels per frame. Gaps beyond 2^20 pixels overflow int.
    maxMoveY = Math.abs(actualMoveY - destY) << 11;
    /**
     * Squared distance below which the approach slows down.
     */
    if (maxMoveX > maxMoveY) {
      // Using the larger axis's cap, (cap >> 16) * cap >> 14 comes to roughly the squared gap
      // divided by 256, a radius of about 1/16 of the gap: for 380 pixels, 11 * 778240 >> 14 =
      // 522, about 23 pixels. The product overflows int for gaps above roughly 5800 pixels.
      slowDistance = (maxMoveX >> 16) * maxMoveX;
    } else {
      slowDistance = (maxMoveY >> 16) * maxMoveY;
    }
    slowDistance >>= 14;
    // The floor of 64 keeps short moves from having a slow-down radius under 8 pixels.
    if (slowDistance < 64) {
      slowDistance = 64;
    }
    /* Initial velocity. */
    moveX = 0;
    moveY = 0;
  }

  /**
   * Advances the scene one frame: reads keys, runs the current mode's handler, then, whatever the
   * mode, steps particles, unit rows, effect slots, the demoScreen menu and the drift dots.
   */
  public final void update() {
    if (GameEngine.key0Held) {
      enabled = true;
    } else {
      enabled = false;
    }

    // downHeld copies keyUpHeld and upHeld copies keyDownHeld, so the menu scroll code's up branch
    // runs on the engine's down key and its down branch on the up key.
    downHeld = GameEngine.keyUpHeld;
    upHeld = GameEngine.keyDownHeld;
    leftHeld = GameEngine.keyLeftHeld;
    rightHeld = GameEngine.keyRightHeld;
    fireHeld = GameEngine.keyFireHeld;
    keyAHeld = GameEngine.key7Held;
    keyBHeld = GameEngine.key9Held;

    // Because && binds tighter than ||, the timeout flag opens the options screen in any mode,
    // while the left soft key does so only outside aiming mode.
    if (mode != MODE_AIMING && GameEngine.wasLeftSoftPressed() ||
        GameEngine.timeoutFlag) {
      GameEngine.screenManager.openOptions();
    }

    // A pending aim request overrides whatever mode was set, on every frame it stays raised.
    if (tapMoveRequest)
      mode = MODE_AIMING;
    switch (mode) {
      case MODE_MENU:
        // Key 7 and 9 states are wiped at the engine as well as locally, so they cannot act in
        // menu mode.
        GameEngine.key7Held = false;
        GameEngine.key9Held = false;
        keyAHeld = false;
        keyBHeld = false;

        // Key 1 toggles to action mode on release, through pauseRequested; Controls.nextScreen is
        // forced to 2 both while the key is held and on release.
        if (GameEngine.key1Held) {
          pauseRequested = true;
          Controls.nextScreen = 2;
        } else {
          if (pauseRequested) {
            mode = MODE_ACTION;
            Controls.nextScreen = 2;
            pauseRequested = false;
          }
        }

        if (Controls.menuState == 0) {
          // Screen 27 snaps the view to a 32-pixel grid with x offset by 22: viewX 75 becomes 64 +
          // 22 = 86, which stays 86 on later frames. canScroll is re-armed only when no direction
          // is held, so each press moves one 32-pixel cell.
          if (Controls.nextScreen == 27) {
            squareX = 16;
            viewX &= ~0x1f;
            viewX += 22;
            viewY &= ~0x1f;
            if (!leftHeld && !rightHeld && !downHeld && !upHeld) {
              canScroll = true;
            }
          } else {
            // Outside screen 27 canScroll is re-armed every frame, so a held key scrolls 8 pixels
            // per frame.
            squareX = 4;
            canScroll = true;
          }

          // Each direction checks canScroll and then clears it, so at most one of the four moves
          // the view per frame, in the order left, right, up, down; x is clamped to -256..256 and
          // y to -128..32.
          if (leftHeld && canScroll) {
            angle += squareX;
            angle &= 127;
            viewX -= squareX << 1;
            if (viewX < -256) {
              viewX = -256;
            }
            canScroll = false;
          }
          if (rightHeld && canScroll) {
            angle -= squareX;
            angle &= 127;
            viewX += squareX << 1;
            if (viewX > 256) {
              viewX = 256;
            }
            canScroll = false;
          }
          if (upHeld && canScroll) {
            tiltY -= squareX;
            angle &= 127;
            viewY += squareX << 1;
            if (viewY > 32) {
              viewY = 32;
            }
            canScroll = false;
          }
          if (downHeld && canScroll) {
            tiltY += squareX;
            angle &= 127;
            viewY -= squareX << 1;
            if (viewY < -128) {
              viewY = -128;
            }
            canScroll = false;
          }

          // A pending transition fires only when fire is held and spriteLoader's centre cell is
          // not solid; the centre is saved in Controls.pendingSound and pendingEffect and the
          // pending flag cleared, so it fires once.
          if (Controls.transitionPending == true) {
            if (SquadManager.isSolid(
                GameEngine.spriteLoader.getCenterX(),
                GameEngine.spriteLoader.getCenterY()) == false) {
              if (fireHeld) {
                Controls.pendingSound =
                    GameEngine.spriteLoader.getCenterX();
                Controls.pendingEffect =
                    GameEngine.spriteLoader.getCenterY();
                Controls.transitionPending = false;
                // Screens other than 21, 25 and 27 spawn at the centre and stay in menu mode; 27
                // spawns at the centre x with y -200 and enters battle only if
                // hudRenderer.isWithinRange accepts the centre, otherwise returning to action
                // mode; 21 and 25 always spawn that way and enter battle.
                if (Controls.nextScreen != 21 &&
                    Controls.nextScreen != 25 &&
                    Controls.nextScreen != 27) {
                  GameEngine.demoScreen
                      .spawn(Controls.nextScreen,
                             Controls.pendingSound,
                             Controls.pendingEffect,
                             0, 0);
                } else if (Controls.nextScreen == 27) {
                  if (GameEngine.hudRenderer
                      .isWithinRange(
                          GameEngine.spriteLoader.getCenterX(),
                          GameEngine.spriteLoader.getCenterY(),
                          9216)) {
                    mode = MODE_BATTLE;
                    GameEngine.demoScreen
                        .spawn(Controls.nextScreen,
                               Controls.pendingSound, -200,
                               1024, 0);
                  } else {
                    mode = MODE_ACTION;
                  }
                } else {
                  mode = MODE_BATTLE;
                  GameEngine.demoScreen
                      .spawn(Controls.nextScreen,
                             Controls.pendingSound, -200, 1024,
                             0);
                }
              }
            }
          }

          // Input is cleared after the menu handler so nothing later in this frame acts on it.
          downHeld = upHeld = leftHeld = rightHeld = false;
          fireHeld = false;
          GameEngine.hudRenderer.update();
        }
        // The timer check runs even while Controls.menuState is non-zero; a negative remaining
        // count ends the round through demoScreen.finish.
        GameEngine.hudRenderer.resumeTimer();
        if (GameEngine.hudRenderer.getRemainingSeconds() < 0) {
          GameEngine.demoScreen.finish(0, 0);
        }

        break;

      case MODE_ACTION:
        // Action mode keeps Controls.nextScreen at 2 and returns to menu mode on key 1 release,
        // but only while Controls.menuState is 0.
        Controls.nextScreen = 2;
        if (GameEngine.key1Held && Controls.menuState == 0) {
          pauseRequested = true;
          Controls.nextScreen = 2;
        } else {
          if (pauseRequested) {
            mode = MODE_MENU;
            Controls.nextScreen = 2;
            pauseRequested = false;
          }
        }
        // Because the deadline is re-armed on every action frame, the battle clock's 5000 ms run
        // from the last action frame, not from the first battle input.
        timerActive = false;
        deadline = System.currentTimeMillis() + 5000;
        SquadManager.actionsAllowed = true;
        // The view centres on the active unit every frame in this mode.
        viewX = GameEngine.hudRenderer.getActiveX() -
            (SCREEN_W >> 1);
        viewY = GameEngine.hudRenderer.getActiveY() -
            (SCREEN_H >> 1);

        GameEngine.hudRenderer.update();
        GameEngine.hudRenderer.resumeTimer();
        if (GameEngine.hudRenderer.getRemainingSeconds() < 0) {
          GameEngine.demoScreen.finish(0, 0);
        }

        break;

      case MODE_BATTLE:
        // A direction or fire key arms the clock only while demoScreen.isMobile() is true; until
        // it is armed, all input is cleared and actions stay disallowed.
        if (leftHeld || rightHeld || upHeld || downHeld || fireHeld) {
          /**
           * Start the clock once a command has been given.
           */
          if (timerActive == false && GameEngine.demoScreen.isMobile()) {
            timerActive = true;
          }
        }
        if (timerActive) {
          SquadManager.actionsAllowed = true;
          // Once the deadline passes it is set to 0, which keeps it expired on later frames, and
          // input stays cleared until action mode sets a new deadline.
          if (deadline < System.currentTimeMillis()) {
            deadline = 0;
            leftHeld = rightHeld = upHeld = downHeld = false;
            fireHeld = false;
            SquadManager.actionsAllowed = false;
          }
        } else {
          leftHeld = rightHeld = upHeld = downHeld = false;
          fireHeld = false;
          SquadManager.actionsAllowed = false;
        }
        // The view is centred on demoScreen's position as it stands before this frame's move call.
        viewX = GameEngine.demoScreen.getX() -
            (SCREEN_W >> 1);
        viewY = GameEngine.demoScreen.getY() -
            (SCREEN_H >> 1);
        GameEngine.demoScreen.move();
        GameEngine.hudRenderer.update();
        break;
      case MODE_MOVING:
        SquadManager.actionsAllowed = false;
        if (tapMoving) {
          /**
           * Accelerate until close to the destination.
           */
          if (!isMoving) {
            // Each axis gains one eighth of its cap per frame, reaching full speed after eight
            // frames: for a 380-pixel gap the cap is 778240 and velocity grows by 97280, about 1.5
            // pixels, per frame. Velocity is not zeroed when an axis passes its target, so an
            // overshoot is pulled back only at that rate.
            if (actualMoveX < destX) {
              moveX += maxMoveX >> 3;
              if (moveX > maxMoveX)
                moveX = maxMoveX;
            }
            if (actualMoveX > destX) {
              moveX -= maxMoveX >> 3;
              if (moveX < -maxMoveX)
                moveX = -maxMoveX;
            }
            if (actualMoveY < destY) {
              moveY += maxMoveY >> 3;
              if (moveY > maxMoveY)
                moveY = maxMoveY;
            }
            if (actualMoveY > destY) {
              moveY -= maxMoveY >> 3;
              if (moveY < -maxMoveY)
                moveY = -maxMoveY;
            }
            effectX += moveX;
            effectY += moveY;
          } else {
            /**
             * Step faster while both axes are still far away.
             */
            if (Math.abs(actualMoveX - destX) > 8 &&
                Math.abs(actualMoveY - destY) > 8) {
              // The 3-pixel step needs both axes more than 8 pixels away, so it cannot carry an
              // axis past its target; the 1-pixel steps then close the last gap exactly.
              if (actualMoveX < destX)
                effectX += 3 * 65536;
              if (actualMoveX > destX)
                effectX -= 3 * 65536;
              if (actualMoveY < destY)
                effectY += 3 * 65536;
              if (actualMoveY > destY)
                effectY -= 3 * 65536;
            } else {
              if (actualMoveX < destX)
                effectX += 65536;
              if (actualMoveX > destX)
                effectX -= 65536;
              if (actualMoveY < destY)
                effectY += 65536;
              if (actualMoveY > destY)
                effectY -= 65536;
            }
          }
          // Arithmetic right shift floors, so -1.5 pixels in 16.16 becomes -2.
          actualMoveX = effectX >> 16;
          actualMoveY = effectY >> 16;
          viewX = actualMoveX;
          viewY = actualMoveY;
          distToDest =
              (actualMoveX - destX) *
              (actualMoveX - destX) +
              (actualMoveY - destY) *
              (actualMoveY - destY);
          // The first frame inside slowDistance only switches phase; each later frame spent
          // exactly on the target uses one point, and when none remain the scene returns to action
          // mode with hudRenderer.ammo set to 64 and startTimer(60) called.
          if (distToDest <= slowDistance) {
            if (!isMoving) {
              isMoving = true;
            } else if (destX == actualMoveX
                       && destY == actualMoveY) {
              pointsLeft--;
              viewX = destX;
              viewY = destY;
              if (pointsLeft <= 0) {
                mode = MODE_ACTION;
                GameEngine.hudRenderer.ammo = 64;
                GameEngine.hudRenderer.startTimer(60);
                tapMoving = false;
              }
            }
          }
        } else if (dragMoving) {
          // A drag move first spends pointsLeft frames waiting, then moves with the same two
          // phases but ends on the first frame it sits exactly on the target.
          if (pointsLeft > 0) {
            pointsLeft--;
          } else {
            if (!isMoving) {
              if (actualMoveX < destX) {
                moveX += maxMoveX >> 3;
                if (moveX > maxMoveX)
                  moveX = maxMoveX;
              }
              if (actualMoveX > destX) {
                moveX -= maxMoveX >> 3;
                if (moveX < -maxMoveX)
                  moveX = -maxMoveX;
              }
              if (actualMoveY < destY) {
                moveY += maxMoveY >> 3;
                if (moveY > maxMoveY)
                  moveY = maxMoveY;
              }
              if (actualMoveY > destY) {
                moveY -= maxMoveY >> 3;
                if (moveY < -maxMoveY)
                  moveY = -maxMoveY;
              }
              effectX += moveX;
              effectY += moveY;
            } else {
              if (Math.abs(actualMoveX - destX) > 8 &&
                  Math.abs(actualMoveY - destY) > 8) {
                if (actualMoveX < destX)
                  effectX += 3 * 65536;
                if (actualMoveX > destX)
                  effectX -= 3 * 65536;
                if (actualMoveY < destY)
                  effectY += 3 * 65536;
                if (actualMoveY > destY)
                  effectY -= 3 * 65536;
              } else {
                if (actualMoveX < destX)
                  effectX += 65536;
                if (actualMoveX > destX)
                  effectX -= 65536;
                if (actualMoveY < destY)
                  effectY += 65536;
                if (actualMoveY > destY)
                  effectY -= 65536;
              }
            }
            actualMoveX = effectX >> 16;
            actualMoveY = effectY >> 16;
            viewX = actualMoveX;
            viewY = actualMoveY;
            distToDest =
                (actualMoveX - destX) * (actualMoveX -
                                         destX)
                + (actualMoveY - destY) *
                (actualMoveY - destY);
            if (distToDest <= slowDistance) {
              if (!isMoving) {
                isMoving = true;
              } else if (destX == actualMoveX
                         && destY == actualMoveY) {
                mode = MODE_ACTION;
                dragMoving = false;
                GameEngine.hudRenderer.ammo = 64;
                GameEngine.hudRenderer.startTimer(60);
                tapMoving = false;
                dragMoving = false;
              }
            }
          }
        }

        GameEngine.hudRenderer.update();
        break;

      case MODE_AIMING:
        // The view follows the mapped aim point only while aiming is false; the confirm key leaves
        // for the main menu.
        SquadManager.actionsAllowed = false;
        if (!aiming) {
          viewX = GameEngine.hudRenderer.getX(aimX, aimY) -
              (SCREEN_W >> 1);
          viewY = GameEngine.hudRenderer.getY(aimX, aimY) -
              (SCREEN_H >> 1);
        }
        GameEngine.hudRenderer.update();
        if (GameEngine.wasConfirmPressed()) {
          GameEngine.screenManager.showMainMenu();
        }
        break;

      case MODE_GAME_OVER:
        SquadManager.actionsAllowed = false;
        GameEngine.hudRenderer.update();
        break;
    }

    // Particles, unit rows, effect slots and drift dots advance every frame regardless of mode.
    GameEngine.particleSystem.update(1 << 7);
    // The loop counter is the shared field optionsScreen.unitIndex. Its value changes for any other
    // reader, and no code called inside the loop may loop on it too.
    for (GameEngine.optionsScreen.unitIndex = 0;
         GameEngine.optionsScreen.unitIndex < GameEngine.optionsScreen.units.length;
         ++GameEngine.optionsScreen.unitIndex) {
      // Column 2 is the row's state (0 inactive, or 1, 2 or 3), columns 0 and 1 its 16.16 position
      // and 4 and 5 its 16.16 velocity; column 7 selects the kind-specific logic below.
      if (GameEngine.optionsScreen.units[GameEngine.optionsScreen.unitIndex][2]
          != 0) {
        // Current position in fixed point.
        GameEngine.optionsScreen.cursorX = GameEngine.optionsScreen.units[
            GameEngine.optionsScreen.unitIndex][0];
        GameEngine.optionsScreen.cursorY = GameEngine.optionsScreen.units[
            GameEngine.optionsScreen.unitIndex][1];
        // State 3 rows move down at a fixed 196608, which is 3 pixels per frame in 16.16; other
        // states add optionsScreen.moveSpeed to their vertical velocity each frame.
        if (GameEngine.optionsScreen.units[GameEngine.optionsScreen.unitIndex][2]
            == 3) {
          GameEngine.optionsScreen.units[
              GameEngine.optionsScreen.unitIndex][5]
              = 196608;
        } else {
          GameEngine.optionsScreen.units[
              GameEngine.optionsScreen.unitIndex][5]
              +=
              GameEngine.optionsScreen.moveSpeed;
        }
        /**
         * timer - Target X in fixed point.
         * level - Target Y in fixed point.
         */
        GameEngine.optionsScreen.moveX = GameEngine.optionsScreen.units[
            GameEngine.optionsScreen.unitIndex][0]
            + GameEngine.optionsScreen.units[GameEngine.optionsScreen.
            unitIndex][4];
        // moveX/moveY hold the proposed next position, position plus velocity, in 16.16.
        GameEngine.optionsScreen.moveY = GameEngine.optionsScreen.units[
            GameEngine.optionsScreen.unitIndex][1]
            + GameEngine.optionsScreen.units[GameEngine.optionsScreen.
            unitIndex][5];
        // findFreeCell gets the current and proposed integer positions; when it returns true the
        // row stops, a state-3 row becomes state 1 with its counter at 0, and the position is
        // snapped to demoScreen.targetX/targetY. Otherwise the row takes the proposed position.
        if (GameEngine.demoScreen.findFreeCell(GameEngine.optionsScreen.
            cursorX >> 16,
            GameEngine.
            optionsScreen.
            cursorY >> 16,
            GameEngine.
            optionsScreen.
            moveX >> 16,
            GameEngine.
            optionsScreen.
            moveY >>
            16)) {
          GameEngine.optionsScreen.units[GameEngine.optionsScreen.unitIndex][4] = 0;
          GameEngine.optionsScreen.units[GameEngine.optionsScreen.unitIndex][5] = 0;
          if (GameEngine.optionsScreen.units[
              GameEngine.optionsScreen.unitIndex][2]
              == 3) {
            GameEngine.optionsScreen.units[
                GameEngine.optionsScreen.unitIndex][2]
                = 1;
            GameEngine.optionsScreen.units[
                GameEngine.optionsScreen.unitIndex][3]
                = 0;
          }
          GameEngine.optionsScreen.units[GameEngine.optionsScreen.unitIndex][0] =
              GameEngine.demoScreen.targetX <<
              16;
          GameEngine.optionsScreen.units[GameEngine.optionsScreen.unitIndex][1] =
              GameEngine.demoScreen.targetY <<
              16;
        } else {
          GameEngine.optionsScreen.units[GameEngine.optionsScreen.unitIndex][0] =
              GameEngine.optionsScreen.moveX;
          GameEngine.optionsScreen.units[GameEngine.optionsScreen.unitIndex][1] =
              GameEngine.optionsScreen.moveY;
        }

        // A row whose integer y exceeds horizonY, such as 116 with the default 115, is switched
        // off and its column 8 cleared before the state switch sees it.
        if ((GameEngine.optionsScreen.units[GameEngine.optionsScreen.unitIndex][1]
             >> 16) >
            horizonY) {
          // Below the horizon: deactivate.
          GameEngine.optionsScreen.units[GameEngine.optionsScreen.unitIndex][2]
              = 0;
          GameEngine.optionsScreen.units[GameEngine.optionsScreen.unitIndex][8]
              = 0;
        }
        // A row switched off just above reaches the default case and does nothing more this frame.
        switch (GameEngine.optionsScreen.units[GameEngine.optionsScreen.unitIndex][2]) {
          // State 3 swings column 3 between 0 and 12, with column 6 holding the direction: 12
          // incremented to 13 is clamped back to 12 and the direction set to -1.
          case 3:
            if (GameEngine.optionsScreen.units[
                GameEngine.optionsScreen.unitIndex][6]
                > 0
                ) {
              GameEngine.optionsScreen.units[
                  GameEngine.optionsScreen.unitIndex][3]++;
              if (GameEngine.optionsScreen.units[
                  GameEngine.optionsScreen.unitIndex][3]
                  > 12
                  ) {
                GameEngine.optionsScreen.units[
                    GameEngine.optionsScreen.unitIndex][3]
                    = 12;
                GameEngine.optionsScreen.units[
                    GameEngine.optionsScreen.unitIndex][6]
                    = -1;
              }
            } else {
              GameEngine.optionsScreen.units[
                  GameEngine.optionsScreen.unitIndex][3]--;
              if (GameEngine.optionsScreen.units[
                  GameEngine.optionsScreen.unitIndex][3]
                  < 0) {
                GameEngine.optionsScreen.units[
                    GameEngine.optionsScreen.unitIndex][3]
                    = 0;
                GameEngine.optionsScreen.units[
                    GameEngine.optionsScreen.unitIndex][6]
                    = 1;
              }
            }
            break;

          // State 1 swings column 3 between 0 and 5 the same way, then runs the kind-specific
          // check on column 7.
          case 1:
            if (GameEngine.optionsScreen.units[
                GameEngine.optionsScreen.unitIndex][6]
                > 0) {
              GameEngine.optionsScreen.units[
                  GameEngine.optionsScreen.unitIndex][3]++;
              if (GameEngine.optionsScreen.units[
                  GameEngine.optionsScreen.unitIndex][3]
                  > 5) {
                GameEngine.optionsScreen.units[
                    GameEngine.optionsScreen.unitIndex][3]
                    = 5;
                GameEngine.optionsScreen.units[
                    GameEngine.optionsScreen.unitIndex][6]
                    = -1;
              }
            } else {
              GameEngine.optionsScreen.units[
                  GameEngine.optionsScreen.unitIndex][3]--;
              if (GameEngine.optionsScreen.units[
                  GameEngine.optionsScreen.unitIndex][3]
                  < 0) {
                GameEngine.optionsScreen.units[
                    GameEngine.optionsScreen.unitIndex][3]
                    = 0;
                GameEngine.optionsScreen.units[
                    GameEngine.optionsScreen.unitIndex][6]
                    = 1;
              }
            }
            switch (GameEngine.optionsScreen.units[
                GameEngine.optionsScreen.unitIndex][7]
                    ) {
              // Kind 1 triggers when optionsScreen.isNearUnit accepts distance 256: it moves to
              // state 2 with column 10 zeroed for render's rising icon, records
              // optionsScreen.foundUnit in column 11, bursts an explosion of radius 16 and adds
              // one to the cell count for foundUnit >> 8 and column 9.
              case 1:
                if (GameEngine.optionsScreen
                    .isNearUnit(GameEngine.optionsScreen.
                                units[GameEngine.optionsScreen.unitIndex][0]
                                >> 16,
                                GameEngine.optionsScreen.
                                units[GameEngine.optionsScreen.unitIndex][1] >>
                                16, 256)) {
                  GameEngine.optionsScreen.units[GameEngine.optionsScreen.
                      unitIndex][3] = 0;
                  GameEngine.optionsScreen.units[GameEngine.optionsScreen.
                      unitIndex][10] = 0;
                  GameEngine.optionsScreen.units[GameEngine.optionsScreen.
                      unitIndex][2] = 2;
                  GameEngine.optionsScreen.units[GameEngine.optionsScreen.
                      unitIndex][11] =
                      GameEngine.optionsScreen.foundUnit;
                  spawnExplosion(
                      GameEngine.optionsScreen.units[GameEngine.
                      optionsScreen.unitIndex][0] >> 16,
                      GameEngine.optionsScreen.units[GameEngine.
                      optionsScreen.unitIndex][1] >> 16, 16);
                  Controls.incrementCellCount
                      (GameEngine.optionsScreen.foundUnit >> 8,
                       GameEngine.optionsScreen.units[GameEngine.
                       optionsScreen.unitIndex][9], 1);
                }
                break;
              // Kind 0 holds column 3 at 0 so it does not blink, and switches to state 2 when
              // isNearUnit accepts distance 512.
              case 0:
                GameEngine.optionsScreen.units[GameEngine.optionsScreen.
                    unitIndex][3] = 0;
                if (GameEngine.optionsScreen
                    .isNearUnit(GameEngine.optionsScreen.
                                units[GameEngine.optionsScreen.unitIndex][0]
                                >> 16,
                                GameEngine.optionsScreen.
                                units[GameEngine.optionsScreen.unitIndex][1] >>
                                16, 512)) {
                  GameEngine.optionsScreen.units[GameEngine.optionsScreen.
                      unitIndex][2] = 2;
                }
                break;
              // Kind 6 counts column 12 down each frame while it is 0 or more and tests proximity
              // only once it is negative, so from a start of n the first test happens on frame n +
              // 2.
              case 6:
                GameEngine.optionsScreen.units[GameEngine.optionsScreen.
                    unitIndex][3] = 0;
                if (GameEngine.optionsScreen.units[GameEngine.optionsScreen.
                    unitIndex][12] < 0) {
                  if (GameEngine.optionsScreen
                      .isNearUnit(GameEngine.optionsScreen.
                                  units[GameEngine.optionsScreen.unitIndex][0]
                                  >> 16,
                                  GameEngine.optionsScreen.
                                  units[GameEngine.optionsScreen.unitIndex][1] >>
                                  16, 512)) {
                    GameEngine.optionsScreen.units[GameEngine.optionsScreen.
                        unitIndex][2] = 2;
                  }
                } else {
                  GameEngine.optionsScreen.units[GameEngine.optionsScreen.
                      unitIndex][12]--;
                }
                break;
              // Kind 2 goes straight to state 0 rather than state 2 when near, after the
              // explosion, then increments countByType[2][2] and refreshes countByType[2][0] from
              // countType(2).
              case 2:
                if (GameEngine.optionsScreen
                    .isNearUnit(GameEngine.optionsScreen.
                                units[GameEngine.optionsScreen.unitIndex][0]
                                >> 16,
                                GameEngine.optionsScreen.
                                units[GameEngine.optionsScreen.unitIndex][1] >>
                                16, 256)) {
                  GameEngine.optionsScreen.units[GameEngine.optionsScreen.
                      unitIndex][3] = 0;
                  GameEngine.optionsScreen.units[GameEngine.optionsScreen.
                      unitIndex][10] = 0;
                  GameEngine.optionsScreen.units[GameEngine.optionsScreen.
                      unitIndex][2] = 0;
                  GameEngine.optionsScreen.units[GameEngine.optionsScreen.
                      unitIndex][11] =
                      GameEngine.optionsScreen.foundUnit;
                  spawnExplosion(
                      GameEngine.optionsScreen.units[GameEngine.
                      optionsScreen.unitIndex][0] >> 16,
                      GameEngine.optionsScreen.units[GameEngine.
                      optionsScreen.unitIndex][1] >> 16, 16);
                  GameEngine.nextRandom(30);
                  GameEngine.optionsScreen
                      .countByType[2]
                      [2]++;
                  GameEngine.optionsScreen.
                      countByType[2][
                      0] = GameEngine.optionsScreen
                      .countType(2);

                }
                break;

              // Kind 7 uses isNearUnitQuick and, on a hit, also sets landscapeRenderer's mode to
              // MODE_ACTION and hudRenderer.actionTimer to 16, besides the state-2 change,
              // explosion and row-7 tallies.
              case 7:
                if (GameEngine.optionsScreen
                    .isNearUnitQuick(GameEngine.optionsScreen.
                                units[GameEngine.optionsScreen.unitIndex][0] >>
                                16, GameEngine.optionsScreen.
                                units[GameEngine.optionsScreen.unitIndex][1] >>
                                16, 256, 0)) {
                  GameEngine.optionsScreen.units[GameEngine.optionsScreen.
                      unitIndex][3] = 0;
                  GameEngine.optionsScreen.units[GameEngine.optionsScreen.
                      unitIndex][10] = 0;
                  GameEngine.optionsScreen.units[GameEngine.optionsScreen.
                      unitIndex][2] = 2;
                  GameEngine.optionsScreen.units[GameEngine.optionsScreen.
                      unitIndex][11] =
                      GameEngine.optionsScreen.foundUnit;
                  spawnExplosion(
                      GameEngine.optionsScreen.units[GameEngine.
                      optionsScreen.unitIndex][0] >> 16,
                      GameEngine.optionsScreen.units[GameEngine.
                      optionsScreen.unitIndex][1] >> 16, 16);
                  GameEngine.optionsScreen.
                      countByType[7][
                      2]++;
                  GameEngine.optionsScreen.
                      countByType[7][
                      0] = GameEngine.optionsScreen
                      .countType(7);
                  GameEngine.landscapeRenderer.mode
                      = MODE_ACTION;
                  GameEngine.hudRenderer.actionTimer = 16;
                }
                break;

              // Kind 10 enters state 2 on its first state-1 frame, with its countdown starting
              // from 0.
              case 10:
                GameEngine.optionsScreen.units[GameEngine.optionsScreen.
                    unitIndex][2] = 2;
                GameEngine.optionsScreen.units[GameEngine.optionsScreen.
                    unitIndex][3] = 0;
                break;

            }
            break;
          // Kind 0 and 6 rows in state 2 add 1 to column 3 per frame and 2 once it passes 20, so
          // from 0 the count reads 20 after 20 frames and 42 after 31, when the row is removed and
          // optionsScreen.reset runs at its position; render's blink, keyed to bit 1, speeds up
          // after frame 20.
          case 2:
            switch (GameEngine.optionsScreen.units[
                GameEngine.optionsScreen.unitIndex][7]
                    ) {
              case 0:
              case 6:
                GameEngine.optionsScreen.units[GameEngine.optionsScreen.
                    unitIndex][3]++;
                if (GameEngine.optionsScreen.units[GameEngine.optionsScreen.
                    unitIndex][3] > 20)
                  GameEngine.optionsScreen.units[GameEngine.optionsScreen.
                      unitIndex][3]++;
                if (GameEngine.optionsScreen.units[GameEngine.optionsScreen.
                    unitIndex][3] > 40) {
                  GameEngine.optionsScreen.units[GameEngine.optionsScreen.
                      unitIndex][2] = 0;
                  GameEngine.optionsScreen.reset
                      (GameEngine.optionsScreen.
                       units[GameEngine.optionsScreen.unitIndex][0] >>
                       16,
                       GameEngine.optionsScreen.units[GameEngine.
                       optionsScreen.unitIndex][1] >> 16);
                }
                break;
              // Kind 1 rows count column 10 up to 41, raising render's icon one pixel per frame,
              // then switch off and update the countByType row 1 tallies.
              case 1:
                GameEngine.optionsScreen.units[GameEngine.optionsScreen.
                    unitIndex][10]++;
                if (GameEngine.optionsScreen.units[GameEngine.optionsScreen.
                    unitIndex][10] > 40) {
                  GameEngine.optionsScreen.units[GameEngine.optionsScreen.
                      unitIndex][2] = 0;
                  GameEngine.optionsScreen
                      .countByType[1]
                      [2]++;
                  GameEngine.optionsScreen.
                      countByType[1][
                      0] = GameEngine.optionsScreen
                      .countType(1);
                }
                break;
              // Kind 7 rows stay active for 41 frames, counted in column 10, then switch off;
              // render draws nothing for them.
              case 7:
                GameEngine.optionsScreen.units[GameEngine.optionsScreen.
                    unitIndex][10]++;
                if (GameEngine.optionsScreen.units[GameEngine.optionsScreen.
                    unitIndex][10] > 40) {
                  GameEngine.optionsScreen.units[GameEngine.optionsScreen.
                      unitIndex][2] = 0;
                }
                break;
              // Kind 10 rows count column 3 up to 101 before removal and reset; render shows (100
              // - count) / 10 + 1, which runs from 11 down to 1.
              case 10:
                GameEngine.optionsScreen.units[GameEngine.optionsScreen.
                    unitIndex][3]++;
                if (GameEngine.optionsScreen.units[GameEngine.optionsScreen.
                    unitIndex][3] > 100) {
                  GameEngine.optionsScreen.units[GameEngine.optionsScreen.
                      unitIndex][2] = 0;
                  GameEngine.optionsScreen.reset
                      (GameEngine.optionsScreen.
                       units[GameEngine.optionsScreen.unitIndex][0] >>
                       16,
                       GameEngine.optionsScreen.units[GameEngine.
                       optionsScreen.unitIndex][1] >> 16);
                }
                break;
              default:
                break;
            }
            break;
          default:
            break;
        }
      }
    }
    // Effect timers count down from 6; the landscape disc is drawn once, on the third update after
    // addEffect when the timer reaches 3, while render draws the white dot for as long as the
    // timer is positive.
    for (vfxE = 0; vfxE < sprAux.length; ++vfxE) {
      if (sprAux[vfxE] > 0) {
        --sprAux[vfxE];
        if (sprAux[vfxE] == 3) {
          LandscapeRenderer.drawDisc(
              effectOffsetX[vfxE],
              effectOffsetY[vfxE],
              effectFrame[vfxE]
          );
        }
      }
    }

    GameEngine.demoScreen.updateMenu();

    // Each drift dot's sideways speed is recomputed every frame from landscapeRenderer.power times
    // its group's galaxyStep, shifted right by 4: power 48 in group 0 gives 48 * 21845 >> 4 =
    // 65535, about one pixel per frame.
    for (vfxC = 0; vfxC < galaxyRows.length; ++vfxC) {
      galaxyRows[vfxC][6]--;
      galaxyRows[vfxC][2] =
          (GameEngine.landscapeRenderer.power *
           galaxyStep[vfxC >> 2])
          >> 4;

      // When the timer goes negative, the dot is respawned only if spriteLoader.isNearImage
      // rejects it at distance 16; either way the timer restarts at 8 + nextRandom(8).
      if (galaxyRows[vfxC][6] < 0) {
        // Respawn particles that are no longer near the view.
        if (!GameEngine.spriteLoader
            .isNearImage(galaxyRows[
                         vfxC][0] >>
                         16,
                         galaxyRows[vfxC][1] >> 16,
                         16)) {
          spawnParticle(vfxC);
        }
        galaxyRows[vfxC][6] = 8 + GameEngine.nextRandom(8);
      }

      // Position advances after any respawn, so a respawned dot moves on its first frame.
      galaxyRows[vfxC][0] += galaxyRows[vfxC][2];
      galaxyRows[vfxC][1] += galaxyRows[vfxC][3];
    }

  }

  /**
   * Draws the frame back to front: sky and gradient, background image, unit rows, mode overlays
   * and hud, effect dots, particles, drift dots, water and waves, bars and timers, aiming frames
   * and finally the demoScreen menu, then checks the time since the previous render.
   */
  public final void render(Graphics g) {
    try {
      // The camera is reapplied every frame so spriteLoader's conversions use the view left by the
      // latest update.
      GameEngine.spriteLoader
          .setCamera(viewX + (SCREEN_W >> 1),
                     viewY + (SCREEN_H >> 1));
      g.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
      // World row 0 converted to a screen y; everything above it gets the flat base colour.
      gradientTop =
          GameEngine.spriteLoader.toScreenY(0);
      g.setColor(LandscapeRenderer.baseRed,
                 LandscapeRenderer.baseGreen,
                 LandscapeRenderer.baseBlue);
      g.fillRect(0, 0, SCREEN_W, gradientTop);
      /**
       * Fill the remaining space with vertical gradient bands.
       */
      for (gradientRow = 0;
           gradientRow < 16; ++gradientRow) {
        // Each band adds delta * row / 16 to the base, so with baseRed 100 and redDelta 64 band 8
        // has red 132; bands are a fixed 256 pixels wide and 16 * 8 = 128 pixels tall.
        g.setColor(
            LandscapeRenderer.baseRed +
            (LandscapeRenderer.redDelta * gradientRow >>
             4),
            LandscapeRenderer.baseGreen +
            (LandscapeRenderer.greenDelta * gradientRow >>
             4),
            LandscapeRenderer.baseBlue +
            (LandscapeRenderer.blueDelta * gradientRow >>
             4));
        g.fillRect(0, gradientTop +
                   (gradientRow << 3), 256, 8);
      }

      trySourceLeft = GameEngine.spriteLoader.getOriginX();
      trySourceTop = GameEngine.spriteLoader.getOriginY();
      // Resets the sprite frame size used by loadSprite to beamSource, 32 by 32, each frame.
      feedbackTimer = beamSource;
      fxOriginY = beamSource;
      g.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
      g.drawImage(bgImage, -trySourceLeft,
                     -trySourceTop,
                     Graphics.TOP |
                     Graphics.LEFT);

      /**
       * Draw units.
       */
      for (GameEngine.optionsScreen.unitIndex = 0;
           GameEngine.optionsScreen.unitIndex < GameEngine.optionsScreen.units.length;
           ++GameEngine.optionsScreen.unitIndex) {
        // Only active rows are drawn, chosen by kind in column 7, at their integer position; each
        // row has its own try block so one failing draw does not stop the rest.
        if (GameEngine.optionsScreen.units[
            GameEngine.optionsScreen.unitIndex][2] !=
            0) {
          try {
            switch (GameEngine.optionsScreen.units[
                GameEngine.optionsScreen.unitIndex][7]
                    ) {
              // Kinds 0 and 6 alternate between the off and on frames because bit 1 of column 3
              // picks the frame: counts 0 and 1 draw off, 2 and 3 draw on.
              case 0:
              case 6:
                // Blinking frame
                if ((GameEngine.optionsScreen.units[
                    GameEngine.optionsScreen.unitIndex]
                    [3] >>
                     1 &
                     1) == 0) {
                  GameEngine.spriteLoader
                      .drawImage(GameEngine.proxMineOffFrame,
                                 GameEngine.optionsScreen.units[
                                 GameEngine.optionsScreen.unitIndex
                                 ][0] >> 16,
                                 GameEngine.optionsScreen.
                                 units[GameEngine.optionsScreen.unitIndex]
                                 [1] >>
                                 16, 0, 0);
                } else {
                  GameEngine.spriteLoader
                      .drawImage(GameEngine.proxMineOnFrame,
                                 GameEngine.optionsScreen.units[
                                 GameEngine.optionsScreen.unitIndex
                                 ][0] >> 16,
                                 GameEngine.optionsScreen.
                                 units[GameEngine.optionsScreen.unitIndex]
                                 [1] >>
                                 16, 0, 0);
                }
                break;
              // A kind-1 row in state 2 is drawn as the icon from column 9, 8 pixels left and 16
              // plus column 10 pixels up, so it rises as update counts column 10; in other states
              // it is a crate.
              case 1:
                if (GameEngine.optionsScreen.units[
                    GameEngine.optionsScreen.unitIndex][2]
                    == 2)
                {
                  GameEngine.demoScreen
                      .drawIcon((GameEngine.optionsScreen.
                                units[GameEngine.optionsScreen.unitIndex][0] >>
                                16) -
                                8, (GameEngine.optionsScreen.
                                units[GameEngine.optionsScreen.unitIndex][1] >>
                                16) -
                                GameEngine.optionsScreen.
                                units[GameEngine.optionsScreen.unitIndex]
                                [10] -
                                16,
                                GameEngine.optionsScreen.
                                units[GameEngine.optionsScreen.unitIndex][9],
                                0, 2);
                } else {
                  GameEngine.spriteLoader
                      .drawImage(GameEngine.crateFrame,
                                 GameEngine.optionsScreen.units[
                                 GameEngine.optionsScreen.unitIndex
                                 ][0] >> 16,
                                 GameEngine.optionsScreen.
                                 units[GameEngine.optionsScreen.unitIndex]
                                 [1] >>
                                 16, 0, 0);
                }
                break;
              case 2:
                GameEngine.spriteLoader
                    .drawImage(GameEngine.healthCrateFrame,
                               GameEngine.optionsScreen.units[
                               GameEngine.optionsScreen.unitIndex
                               ][0] >> 16,
                               GameEngine.optionsScreen.
                               units[GameEngine.optionsScreen.unitIndex][1] >>
                               16, 0, 0);
                break;
              case 4:
                GameEngine.spriteLoader
                    .drawImage(GameEngine.oilDrumFrame,
                               GameEngine.optionsScreen.units[
                               GameEngine.optionsScreen.unitIndex
                               ][0] >> 16,
                               GameEngine.optionsScreen.
                               units[GameEngine.optionsScreen.unitIndex][1] >>
                               16, 0, 0);
                break;

              // The number counts down from 11 to 1 as column 3 climbs from 0 to 100, drawn 6
              // pixels left and 4 above the row's position before the pack image.
              case 10:
                GameEngine.spriteLoader
                    .drawNumberAt(((100 -
                                    GameEngine.optionsScreen.units[
                                    GameEngine.optionsScreen.unitIndex
                                    ][3]) / 10) + 1,
                                  (GameEngine.optionsScreen.units[GameEngine.optionsScreen.unitIndex]
                                  [0] >> 16) -
                                  6,
                                  (GameEngine.optionsScreen.units[GameEngine.optionsScreen.unitIndex]
                                  [1] >> 16) -
                                  4,
                                  GameEngine.trailColorYellow);
                GameEngine.spriteLoader
                    .drawImage(GameEngine.atomPackFrame,
                               GameEngine.optionsScreen.units[
                               GameEngine.optionsScreen.unitIndex
                               ][0] >> 16,
                               GameEngine.optionsScreen.
                               units[GameEngine.optionsScreen.unitIndex][1] >>
                               16, 0, 0);
                break;

              // Kind 7 and any unlisted kind draw nothing.
              case 7:
              default:
                break;
            }
          } catch (Exception exc) {
            exc.printStackTrace();
          }
        }
      }

      // Cases fall through: battle draws demoScreen and then the hud, menu draws the cursor pulse
      // and then the hud, and action, moving and game over draw only the hud; the mode check below
      // keeps battle from drawing the pulse.
      switch (mode) {
        case MODE_BATTLE:
          GameEngine.demoScreen.draw();
        case MODE_MENU:
          // No pulse on screen 27; otherwise it is green when the centre is clear and red when
          // solid, and screens 21 and 25 show green only if no solid cell lies between the centre
          // and row 1.
          if (mode == MODE_MENU && Controls.nextScreen != 27)
          {
            if (!SquadManager
                .isSolid(GameEngine.spriteLoader.
                            getCenterX(),
                            GameEngine.spriteLoader.
                            getCenterY())) {
              if (Controls.nextScreen != 21 &&
                  Controls.nextScreen != 25) {
                GameEngine.spriteLoader
                    .drawPulse(16, 8, 0xff00);
              } else {
                scanY = GameEngine.spriteLoader.getCenterY();
                // Scans upward from the view centre until a solid cell is found. Because
                // isSolid is tested before scanY >= 0, it can be called once with scanY = -1.
                while (!SquadManager.isSolid(
                    GameEngine.spriteLoader.getCenterX(),
                    scanY) && scanY >= 0) {
                  --scanY;
                }
                // Reaching the top without finding a solid cell shows the green pulse.
                // Otherwise the pulse is red, the same as when the centre itself is solid.
                if (scanY < 1) {
                  GameEngine.spriteLoader
                      .drawPulse(16, 8, 0xff00);
                } else {
                  GameEngine.spriteLoader
                      .drawPulse(16, 8, 0xff0000);
                }
              }
            } else {
              GameEngine.spriteLoader
                  .drawPulse(16, 8, 0xff0000);
            }
          }
        case MODE_ACTION:
        case MODE_MOVING:
        case MODE_GAME_OVER:
          GameEngine.hudRenderer.draw();
          break;
        case MODE_AIMING:
          GameEngine.hudRenderer.draw();
          break;
        default:
          break;
      }
      // Each live effect slot is drawn as a white dot with its size doubled.
      for (vfxE = 0;
           vfxE < sprAux.length; ++vfxE) {
        if (sprAux[vfxE] > 0) {
          GameEngine.spriteLoader
              .drawDot(
                  effectOffsetX[vfxE],
                  effectOffsetY[vfxE],
                  effectFrame[vfxE] <<
                  1,
                  0xffffff);
        }
      }
      // Particles come before the drift dots; renderParticles draws the first half of the dots and
      // the loop below the second half.
      GameEngine.particleSystem.render(g, 1 << 7, 0);
      renderParticles(g);
      try {
        g.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
        // Dots 8 to 15 belong to groups 2 and 3, so they use sizes 6 and 8 and are drawn even over
        // solid cells; their counter in column 7 wraps within 0..15, and any exception ends the
        // loop silently.
        for (vfxC = galaxyRows.length >> 1;
             vfxC < galaxyRows.length;
             ++vfxC) {
          GameEngine.spriteLoader
              .drawDot(galaxyRows[vfxC][0] >> 16, galaxyRows[vfxC][1] >> 16,
                       galaxySize[vfxC >> 2], 0xb05000);
          galaxyRows[vfxC][7] =
              (galaxyRows[vfxC][7] + 1) & 15;
        }
      } catch (Exception exc) {
      }

      /**
       * Water below the horizon.
       */
      if (viewY + SCREEN_H > horizonY - 16) {
        // Water starts at screen y horizonY - viewY and fills to the bottom: with viewY 0,
        // SCREEN_H 320 and horizonY 115 it is a 205-pixel rectangle from y 115. The test above
        // lets the wave strip, drawn 12 pixels above the water top, appear while the water edge is
        // still up to 16 pixels below the screen.
        g.setColor(0x3289fb);
        g.fillRect(0,
                      SCREEN_H -
                      (viewY + SCREEN_H - horizonY),
                      SCREEN_W,
                      viewY + SCREEN_H - horizonY);
        // Draw wave tiles
        waveOffset = viewX % 12;
        // Tiles run from -12 past the right edge, shifted by viewX % 12 so they scroll with the
        // view; Java's remainder is negative for negative viewX, giving offsets from -11 to 11,
        // and the extra tile on each side covers both signs.
        for (waveX = -12; waveX < GameEngine.screenWidth + 12;
             waveX += 12) {
          g.drawImage(cursorImage,
                         waveX - waveOffset,
                         SCREEN_H -
                         (viewY + SCREEN_H - horizonY) - (12),
                         Graphics.TOP | Graphics.LEFT);
        }
      }

      /**
       * Paint power and charge bars.
       */
      if (mode != MODE_AIMING) {
        // Cell icons sit 22 pixels left of the bar for the active type and 3 pixels right of it
        // for type 0, with a black square and two red strips drawn over the right one.
        barWidth = (SCREEN_W >> 1) + (SCREEN_W >> 2) -
            (SCREEN_W >> 3);
        GameEngine.demoScreen.drawCell(
            g,
            barCenterX - (barWidth >> 1) -
            22,
            barCenterY - (barHeight >> 1) - (8),
            GameEngine.hudRenderer.getActiveType(), 1);
        GameEngine.demoScreen.drawCell(g,
                                       barCenterX + (barWidth >> 1) + 3, barCenterY -
                                       (barHeight >> 1) - (8), 0, 1);
        g.setColor(0);
        g.fillRect(
            barCenterX + (barWidth >> 1) + 5, barCenterY -
            (barHeight >> 1) - 6, 16, 16);
        g.setColor(0xff0000);
        g.fillRect(barCenterX + (barWidth >> 1) + 8,
                      barCenterY - (barHeight >> 1) -
                      3, 3, 10);
        g.fillRect(
            barCenterX + (barWidth >> 1) +
            15, barCenterY -
            (barHeight >> 1) - 3, 3, 10);
        // A 4-pixel black strip just above the bar holds the team counts.
        g.setColor(0);
        g.fillRect
            (barCenterX - (barWidth >> 1),
             barCenterY - (barHeight >> 1) - (4),
             barWidth, 4);

        // Alive counts are drawn only with two teams: team 0 in red from the bar's left edge and
        // team 1 in green from its centre, each using half the bar width as the unit.
        switch (GameEngine.hudRenderer.getTeamCount()) {
          case 2:
            drawBarSegment(
                g,
                GameEngine.hudRenderer.getAliveCount(0), (barWidth >> 1),
                barCenterX -
                (barWidth >> 1) +
                1,
                barCenterY -
                (barHeight >> 1) - (3),
                0xff0000);
            drawBarSegment(
                g,
                GameEngine.hudRenderer.getAliveCount(1), (barWidth >> 1),
                barCenterX +
                1, barCenterY -
                (barHeight >> 1) - (3),
                0xff00);
            break;
        }
        /**
         * Bar scale and position.
         */
        pixelsPerUnit = (barWidth << 15) / 100;
        barCenterX = SCREEN_W >> 1;
        barCenterY = SCREEN_H - (barHeight + 2);
        // Timers show only while hudRenderer has seconds left: an armed battle clock shows whole
        // seconds to its deadline in red at y 26, truncated so 4999 ms shows 4; otherwise the hud
        // seconds show in blue at y 8.
        if (GameEngine.hudRenderer.getRemainingSeconds() > 0) {
          if (timerActive) {
            // Show seconds remaining.
            if (deadline -
                System.currentTimeMillis() >
                0) {
              GameEngine.spriteLoader
                  .drawNumber((int) ((deadline -
                                      System.currentTimeMillis()
                                     )
                                     / 1000),
                              SCREEN_W -
                              hudInset +
                              8, 26,
                              GameEngine.trailColorRed);
            }
          } else {
            GameEngine.spriteLoader
                .drawNumber(GameEngine.hudRenderer.getRemainingSeconds(),
                            SCREEN_W -
                            hudInset +
                            8, 8,
                            GameEngine.trailColorBlue);
          }
        }
        /**
         * Power bar. If negative, draw left of barCenterX.
         */
        if (power < 0) {
          // For negative power the rectangle starts left of centre and its width is the negated
          // offset: power -60 with pixelsPerUnit 49152 gives -2949120 >> 16 = -45, so 45 pixels
          // ending at the centre.
          g.setColor(powerColor);
          g.fillRect(barCenterX +
                        (power * pixelsPerUnit >> 16),
                        barCenterY - (barHeight >> 1),
                        -((power * pixelsPerUnit) >> 16),
                        barHeight);
        } else {
          g.setColor(powerColor);
          g.fillRect(barCenterX, barCenterY -
                     (barHeight >> 1),
                     ((power * pixelsPerUnit) >> 16),
                     barHeight);
        }
        g.setClip(0, 0, SCREEN_W, SCREEN_H);

        /**
         * Fill bar.
         */
        if (fillActive) {
          // The fill grows here in render rather than in update, 6 per drawn frame up to 200,
          // which spans the full bar width from its left edge.
          if (!fillLocked) {
            fillAmount += 6;
          }
          if (fillAmount > 200) {
            fillAmount = 200;
          }
          g.setColor(fillColor);
          g.fillRect(
              barCenterX - (barWidth >> 1),
              barCenterY - (barHeight >> 1),
              ((fillAmount * pixelsPerUnit) >> 16), barHeight);
        }
        /**
         * Draw center reference mark.
         */
        g.setColor(markerColor);
        // The centre tick is a 2-pixel column over the full bar height, with a 2-pixel band in
        // markerShadow just above its middle.
        g.fillRect(barCenterX - 1,
                      barCenterY - (barHeight >> 1), 2,
                      barHeight);
        g.setColor(markerShadow);
        g.fillRect(barCenterX - 1,
                      barCenterY - (barHeight >> 2), 2,
                      barHeight >>
                      2);
        /**
         * Draw border.
         */
        g.setColor(borderColor);
        // The border is drawn twice, first one pixel right and down in borderColor and then in
        // frameColor, giving a shadowed outline.
        g.drawRect(
            barCenterX - (barWidth >> 1) + 1, barCenterY -
            (barHeight >> 1) + 1, barWidth, barHeight);
        g.setColor(frameColor);
        g.drawRect(
            barCenterX - (barWidth >> 1), barCenterY -
            (barHeight >> 1), barWidth, barHeight);
      }
      if (mode == MODE_AIMING) {
        // Each aiming frame is drawn twice, black 2 pixels right and down and then in blue, as a
        // drop shadow; the second frame appears only while aiming is true.
        GameEngine.levelLoader
            .drawFrame(g, 23, (SCREEN_W >> 1) + 2,
                       (SCREEN_H >> 2) + 2, 17,
                       0);
        GameEngine.levelLoader
            .drawFrame(g, 23, SCREEN_W >> 1,
                       SCREEN_H >> 2, 17,
                       GameEngine.trailColorBlue);
        if (aiming) {
          GameEngine.levelLoader
              .drawFrame(g, 29, (SCREEN_W >> 1) + 2,
                         (SCREEN_H >> 1) + 2, 17,
                         0);
          GameEngine.levelLoader
              .drawFrame(g, 29, SCREEN_W >> 1,
                         SCREEN_H >> 1, 17,
                         GameEngine.trailColorBlue);
        }
        // invertSoftKeys moves the bottom-corner frame from the right edge to the left edge; on
        // the left the black copy sits 2 pixels left of the yellow one rather than to its right.
        if (GameEngine.invertSoftKeys) {
          GameEngine.levelLoader
              .drawFrame(g, 61, 0,
                         GameEngine.screenHeight + 2, 36, 0);

          GameEngine.levelLoader
              .drawFrame(g, 61, 0 + 2, GameEngine.screenHeight,
                         36, GameEngine.trailColorYellow);
        } else {
          GameEngine.levelLoader
              .drawFrame(g, 61, GameEngine.screenWidth -
                         2 + 2, GameEngine.screenHeight + 2, 40,
                         0);
          GameEngine.levelLoader
              .drawFrame(g, 61, GameEngine.screenWidth -
                         2, GameEngine.screenHeight,
                         40,
                         GameEngine.trailColorYellow);
        }

      }

      // The demoScreen menu is drawn last so it covers everything else; an exception anywhere in
      // drawing is printed and skips the rest of the frame.
      GameEngine.demoScreen.drawMenu(g);
    } catch (Exception exc) {
      exc.printStackTrace();
    }

    // Runs even after a drawing exception. A gap longer than idleTimeout between this render and
    // the previous one stops the sound players and raises timeoutFlag, which the next update turns
    // into opening the options screen; a lastFrameTime of 0 skips the check on the first frame.
    if (GameEngine.lastFrameTime != 0 &&
        System.currentTimeMillis() >
        GameEngine.lastFrameTime + GameEngine.idleTimeout) {
      GameEngine.sound.stopPlayers();
      GameEngine.timeoutFlag = true;
    }

    GameEngine.lastFrameTime = System.currentTimeMillis();
  }

  /**
   * Only touches outside spriteLoader.containsPoint are handled: the angle from the view centre to
   * the touch is stored in hitDirection, and a touch below y 640 switches to action mode.
   */
  public final void handleTouch(int x, int y) {
    if (GameEngine.spriteLoader.containsPoint(x, y) == false) {
      hitDirection = Renderer.angleFromVector
          (x - GameEngine.spriteLoader.getCenterX(),
           y - GameEngine.spriteLoader.getCenterY());
      LandscapeRenderer.cosine(hitDirection);
      LandscapeRenderer.sine(hitDirection);

      if (y > 640) {
        mode = MODE_ACTION;
      }

    }
  }

  /**
   * Drifting particle state: position, velocity, timer and animation
   * counter.
   */
  private int[][] galaxyRows = new int[16][8];
  /**
   * One step per group of four dots, chosen by index >> 2; as multiples of 65536 they are about
   * 1/3, 2/3, 4/3 and 5/3, scaling both the power-driven sideways speed and the downward speed.
   */
  private static int[] galaxyStep = {21845, 43691, 87381, 109227};
  /**
   * Dot size per group of four, so dots 0 to 3 are size 2 and 12 to 15 size 8.
   */
  private static int[] galaxySize = {2, 4, 6, 8};
  /**
   * Index of the particle being processed.
   */
  private int vfxC;
  /**
   * Allows one scroll step until the keys are released.
   */
  private boolean canScroll = true;

  /**
   * Places dot i 16 pixels outside the view: a first roll above 50 picks top or bottom, where top
   * needs a second roll above 75, with x spread over the screen width plus 16 on each side;
   * otherwise the left or right edge with a random y. The timer starts at 2, so the first respawn
   * check comes on the third update.
   */
  private void spawnParticle(int i) {
    if (GameEngine.nextRandom(100) > 50) {
      if (GameEngine
          .nextRandom(100) > 75) {
        /* Top */
        galaxyRows[i][1] =
            (GameEngine.spriteLoader.getOriginY() - 16) << 16;
        galaxyRows[i][0] =
            (GameEngine.spriteLoader.getOriginX() +
             (GameEngine.nextRandom(SCREEN_W + 32) -
              16)) << 16;
      } else {
        /* Bottom */
        galaxyRows[i][1] =
            (GameEngine.spriteLoader.getOriginY() +
             SCREEN_H + 16) << 16;
        galaxyRows[i][0] =
            (GameEngine.spriteLoader.getOriginX() +
             (GameEngine.nextRandom(SCREEN_W + 32) -
              16)) << 16;
      }
    } else {
      /**
       * Either side.
       */
      if (GameEngine
          .nextRandom(100) > 50) {
        galaxyRows[i][0] =
            (GameEngine.spriteLoader.getCenterX() +
             (SCREEN_W >> 1) + 16) << 16;
      } else {
        galaxyRows[i][0] =
            (GameEngine.spriteLoader.getCenterX() -
             (SCREEN_W >> 1) - 16) << 16;
      }
      galaxyRows[i][1] =
          (GameEngine.spriteLoader.getOriginY() +
           GameEngine.nextRandom(SCREEN_H)) << 16;
    }
    galaxyRows[i][6] = 2;
    galaxyRows[i][7] =
        GameEngine.nextRandom(16);
    galaxyRows[i][2] =
        (GameEngine.landscapeRenderer.power *
         galaxyStep[i >> 2]) >> 4;
    // Downward speed is (3 + nextRandom(3)) * step / 2, so group 0 with a draw of 0 moves 32767,
    // about half a pixel, per frame, and group 3 with a draw of 2 about 4.2 pixels; it is always
    // downward, so bottom-spawned dots drift away and get respawned.
    galaxyRows[i][3] =
        ((3
          + GameEngine.nextRandom(3)) *
         galaxyStep[i >> 2]) >> 1;
  }

  /**
   * Draws dots 0 to 7 only where their cell is not solid, but advances the column 7 counter of
   * every one of them; an exception ends the loop silently.
   */
  private void renderParticles(Graphics g) {
    try {
      g.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
      // Only the first half of the particles is drawn here, and only where SquadManager.isSolid
      // is false. The second half is drawn unconditionally later in render.
      for (vfxC = 0;
           vfxC < (galaxyRows.length >> 1);
           ++vfxC) {
        if (!SquadManager.isSolid
            (galaxyRows[
             vfxC][0] >> 16,
             galaxyRows[vfxC][1] >> 16
            )) {
          GameEngine.spriteLoader
              .drawDot(galaxyRows[vfxC][0] >> 16, galaxyRows[vfxC][1] >> 16,
                       galaxySize[vfxC >> 2], 0xb05000);
        }
        galaxyRows[vfxC][7] =
            (galaxyRows[vfxC][7] + 1) & 15;
      }
    } catch (Exception exc) {
    }
  }

}
