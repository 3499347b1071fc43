/*
 * Runs a landing mini-game in which the player steers a falling saucer onto a fixed pad and score
 * comes from the thrust budget left over. start resets the state and loads images, and canLeave
 * then drives the world's generation steps. After that, update advances the physics and the phase
 * machine once per frame, and render draws the scene and HUD. Position and velocity are 16.16
 * fixed point. The static phase, camera and counter fields are shared by update and render: render
 * writes cameraX/cameraY, and update tests the pad against them, so update and render must
 * alternate.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class LandscapeScreen extends BaseScreen {
  boolean singlePlayer;
  int score;
  /**
   * 1 while the player steers, 2 during the crash pause, 3 during the landing pause; any other
   * value makes update and render skip the phase work.
   */
  static int phase = 1;
  /**
   * Integer pixel position from the last render; the landing test in update reads these rather
   * than posX/posY, so it sees the position one frame late.
   */
  static int cameraX;
  static int cameraY;
  static int roundNumber;
  static int livesLeft;
  /**
   * Render frames left for the blinking round banner; set to 24 at each new round.
   */
  int bannerTimer = 24;
  boolean initialized = false;
  /**
   * Thrust budget counting down from 1024: each side thrust costs 4 and up thrust costs 8. What is
   * left is added to score on landing and sets the power bar's height.
   */
  int power = 1024;
  /**
   * Downward pull added to velocityY each frame; update rewrites it to 8192 (0.125 px/frame² in
   * 16.16) on every steering frame.
   */
  int aimAcceleration = 1 << 16;
  /**
   * posX/posY and the velocities below are 16.16 fixed point, so >> 16 gives whole pixels and 1 <<
   * 16 is one pixel per frame.
   */
  int posX = 0;
  int posY = 0;
  int velocityX = 0;
  int velocityY = 0;
  int prevX = 0;
  int prevY = 0;
  /**
   * pauseFrames counts down the crash pause and fallFrames the landing pause.
   */
  int pauseFrames = 0;
  int fallFrames = 0;
  /**
   * Per-round sideways push, added to velocityX as wind << 9 each frame; windRange bounds the
   * random pick and grows from round 3.
   */
  int wind = 0;
  int windRange = 0;
  int dotIndex;
  int dotStep;
  int drawOffset;
  int longTick = 6;
  int shortTick = 3;
  int aimOffsetX;
  int aimOffsetY;
  /**
   * Each row is {x, y, width, height} of the landing pad in world pixels; only row 0 exists.
   */
  int[][] hitRects = new int[][] {{450, 300, 128, 32}};
  int wormType = 0;
  int animFrame = 0;
  boolean fireHeld = false;
  /**
   * Screen-pixel coordinates and speeds for the phase-2 tumble, advanced in render; see there for
   * which value feeds which axis.
   */
  int projX;
  int projY;
  int objX;
  int objY;
  int objVelX;
  int projVelX;
  int projVelY;
  int objVelY;
  int spriteFrame = 0;
  boolean gameOver = false;
  int gameOverFrames;
  /**
   * -1 leaves the hint hidden; paintHint sets it to 128 after a pause in painting and counts it
   * down.
   */
  int hintTimer = -1;
  long lastHintTime = 0;

  /**
   * Resets the session to round 1 with 3 lives, no wind, full power and the saucer at x 512, y 0,
   * then reloads the backdrop and cap images. It must run before canLeave, because it clears
   * initialized.
   */
  public void start(boolean isSinglePlayer)
  {
    GameCanvasView.titleScreen.reset();
    singlePlayer = isSinglePlayer;
    score = 0;
    GameCanvasView.gameWorld.resetProjectiles();
    BattleScene.levelIndex = 0;
    phase = 1;
    roundNumber = 1;
    livesLeft = 3;
    wind = windRange = 0;
    power = 1024;
    aimAcceleration = 1 << 16;
    posX = 512 << 16;
    posY = velocityX = velocityY = prevX = prevY = 0;
    gameOver = false;
    BattleScene.lastLevel = 1;
    GameCanvasView.gameWorld.levelNumber = 4;
    // The three image fields are set to null first, so the old images are no longer reachable from
    // them while the new ones load.
    try
    {
      GameCanvasView.gameWorld.backdropSprite = null;
      GameCanvasView.gameWorld.capImage = null;
      GameCanvasView.gameWorld.cannonImage = null;
      Thread.sleep(250);
      GameCanvasView.gameWorld.capImage = Image.createImage("/landscape2_backdrop.png");
      GameCanvasView.gameWorld.backdropSprite = new Sprite(GameCanvasView.gameWorld.capImage, GameCanvasView.gameWorld.capImage.getWidth(), GameCanvasView.gameWorld.capImage.getHeight());
      GameCanvasView.gameWorld.cannonImage = Image.createImage("/worms_landscape2cap.png");
    }
    catch (final Exception exception) {
      exception.printStackTrace();
    }
    initialized = false;
    GameCanvasView.gameWorld.setOrientation(0);
  }

  /**
   * On the first call after start, pauses the world once; every call returns runGenerationStep, so
   * callers poll until it reports true.
   */
  public boolean canLeave()
  {
    if (!initialized) {
      GameCanvasView.gameWorld.pause();
      initialized = true;
    }
    return GameCanvasView.gameWorld.runGenerationStep();
  }

  /**
   * Draws a vertical bar that shrinks from the top as power falls. Its colour steps down from
   * 0x00a000 above 512 to 0xa0a000 above 256, then to 0xa00000 above 128, and to 0xff0000 at 128
   * or below.
   */
  public void drawPowerBar(final Graphics graphics)
  {
    graphics.setColor(0xff0000);
    if (power > 128) {
      graphics.setColor(0xa00000);
    }
    if (power > 256) {
      graphics.setColor(0xa0a000);
    }
    if (power > 512) {
      graphics.setColor(0xa000);
    }
    // The 304-pixel track is scaled by power/1024: at power 512 the top is 8 + 152 = 160 and the
    // height is 152, so the fill always ends at y 312.
    graphics.fillRect(4, 8 + ((304 * (1024 - power)) >> 10), 4, (304 * power) >> 10);
    graphics.drawRect(4, 8, 4, 303);
  }

  /**
   * Advances one frame. The left soft key or a hidden canvas opens the menu, and game over only
   * waits for the back key. Otherwise the current phase runs, and then the effect, particle and
   * projectile updates run for every phase.
   */
  @Override
  public void update() {
    if (((GameCanvasView.consumeSoftKeyLeft()) || (GameCanvasView.hidden)) && !gameOver) {
      GameCanvasView.mainMenu.openMenu(false);
    }
    if (gameOver) {
      if (GameCanvasView.consumeBackKey()) {
        GameCanvasView.mainMenu.openOptionsMenu(singlePlayer);
      }
      gameOverFrames++;
    }
    else {
      switch (phase) {
        default:
          break;
        case 1:
          // 8192 in 16.16 is 0.125 px/frame², so about 64 frames take velocityY from 0 to the 8
          // px/frame cap.
          aimAcceleration = 8192;
          posX += velocityX;
          posY += velocityY;
          // The saucer is held inside 0..1023 horizontally; going past 511 vertically counts as a
          // crash at the bottom.
          if ((posX >> 16) > 1023) posX = 1023 << 16;
          if (posX < 0) posX = 0;
          if ((posY >> 16) > 511) {
            posY = 511 << 16;
            // Falling off the bottom starts the phase-2 crash: a projectile is added at the
            // saucer, a 100-frame pause is set and the tumble sprites start at (90, 160).
            GameCanvasView.gameWorld.addProjectile(posX >> 16, posY >> 16, 32);
            pauseFrames=100;
            phase = 2;
            projX = 90;
            objX = 160;
            projY = 90;
            objY = 160;
            objVelX = GameCanvasView.randomInt(8) - 4;
            projVelX = GameCanvasView.randomInt(8) - 4;
            objVelY = -10;
            projVelY = -6;
          }
          if (posY < 0) posY = 0;
          velocityY += aimAcceleration;
          if ((velocityY >> 16) > 8) velocityY = 8 << 16;
          // Wind adds wind * 512 per frame; with wind 3 that is 1536, so it takes about 43 frames
          // to add one pixel per frame.
          velocityX += wind << 9;
          if ((velocityX >> 16) < -8) velocityX = -8<<16;
          if ((velocityX >> 16) > 8) velocityX = 8<<16;
          // prevX/prevY take the new position before the collision test below, so that test's
          // start and end points are the same.
          prevX = posX;
          prevY = posY;

          // The pad test needs the point strictly inside: with row 0, x must lie in 451..577 and y
          // in 301..331.
          if (isInsideRect(0, cameraX, cameraY))
          {
            // Landing is only soft enough when both speeds are small
            if ((Math.abs(velocityY >> 15) <= 1) && (Math.abs(velocityX >> 18) <= 1))
            {
              // Vertically, velocityY >> 15 stays within ±1 for values from -0.5 up to just under
              // 1 px/frame. Horizontally, velocityX >> 18 is in 4-pixel units, so 3 px/frame
              // (196608) gives 0 and passes, while the 8 px/frame cap gives 2 and crashes.
              fallFrames = 64;
              phase = 3;
              GameCanvasView.playSound(5);
            }
            else
            {
              // Touching the pad too fast is a crash with a 64-frame pause instead of 100.
              GameCanvasView.gameWorld.addProjectile(posX >> 16, posY >> 16, 32);
              GameCanvasView.playSound(1);
              pauseFrames=64;
              phase = 2;
              projX = 90;
              objX = 160;
              projY = 90;
              objY = 160;
              objVelX = GameCanvasView.randomInt(8) - 4;
              projVelX = GameCanvasView.randomInt(8) - 4;
              objVelY = -10;
              projVelY = -6;
            }
          }
          // On a terrain hit, position and prev snap to the tile reported by turnManager, velocity
          // is halved, and the same 64-frame crash starts.
          if (GameCanvasView.turnManager.checkCollision(prevX >> 16, prevY >> 16, posX >> 16, posY >> 16))
          {
            posX = GameCanvasView.turnManager.tileX << 16;
            posY = GameCanvasView.turnManager.tileY << 16;
            prevX = GameCanvasView.turnManager.tileX << 16;
            prevY = GameCanvasView.turnManager.tileY << 16;
            velocityX >>= 1;
            velocityY >>= 1;
            GameCanvasView.gameWorld.addProjectile(GameCanvasView.turnManager.tileX, GameCanvasView.turnManager.tileY, 32);
            pauseFrames=64;
            phase = 2;
            GameCanvasView.playSound(1);
            projX = 90;
            objX = 160;
            projY = 90;
            objY = 160;
            objVelX = GameCanvasView.randomInt(8) - 4;
            projVelX = GameCanvasView.randomInt(8) - 4;
            objVelY = -10;
            projVelY = -6;
          }
          // Each held direction drains power and pushes the opposite way from the smoke it emits;
          // once power reaches 0 no thrust applies.
          if (GameCanvasView.leftPressed && (power > 0))
          {
            power -= 4;
            velocityX -= (1 << 14);
            if ((velocityX >> 16) < -8) velocityX = -8<<16;
            GameCanvasView.titleScreen.spawn(BattleScene.smokeImage, (posX >> 16) + GameCanvasView.randomInt(8), (posY >> 16) + (GameCanvasView.randomInt(8) - 4), 4 << 16, (GameCanvasView.randomInt(4) - 2) << 15, 20, 0);
            GameCanvasView.titleScreen.spawn(BattleScene.smokeImage, (posX >> 16) + GameCanvasView.randomInt(8), (posY >> 16) + (GameCanvasView.randomInt(8) - 4), 4 << 16, (GameCanvasView.randomInt(4) - 2) << 15, 20, 0);
          }
          if (GameCanvasView.rightPressed && (power > 0))
          {
            power -= 4;
            velocityX += (1 << 14);
            if ((velocityX >> 16) > 8) velocityX = 8<<16;
            GameCanvasView.titleScreen.spawn(BattleScene.smokeImage, (posX >> 16) - GameCanvasView.randomInt(8), (posY >> 16) + (GameCanvasView.randomInt(8) - 4), -4 << 16, (GameCanvasView.randomInt(4) - 2) << 15, 20, 0);
            GameCanvasView.titleScreen.spawn(BattleScene.smokeImage, (posX >> 16) - GameCanvasView.randomInt(8), (posY >> 16) + (GameCanvasView.randomInt(8) - 4), -4 << 16, (GameCanvasView.randomInt(4) - 2) << 15, 20, 0);
          }
          // Up thrust costs twice as much as side thrust and gives the same 0.25 px/frame change.
          if (GameCanvasView.upPressed && (power > 0))
          {
            power -= 8;
            velocityY -= (1 << 14);
            if ((velocityY >> 16) < -8) velocityY = -8<<16;
            GameCanvasView.titleScreen.spawn(BattleScene.smokeImage, (posX >> 16) + (GameCanvasView.randomInt(8) - 4), (posY >> 16) + GameCanvasView.randomInt(8), (GameCanvasView.randomInt(4) - 2) << 15, 4 << 16, 20, 0);
            GameCanvasView.titleScreen.spawn(BattleScene.smokeImage, (posX >> 16) + (GameCanvasView.randomInt(8) - 4), (posY >> 16) + GameCanvasView.randomInt(8), (GameCanvasView.randomInt(4) - 2) << 15, 4 << 16, 20, 0);
            GameCanvasView.titleScreen.spawn(BattleScene.smokeImage, (posX >> 16) + (GameCanvasView.randomInt(8) - 4), (posY >> 16) + GameCanvasView.randomInt(8), (GameCanvasView.randomInt(4) - 2) << 15, 4 << 16, 20, 0);
            GameCanvasView.titleScreen.spawn(BattleScene.smokeImage, (posX >> 16) + (GameCanvasView.randomInt(8) - 4), (posY >> 16) + GameCanvasView.randomInt(8), (GameCanvasView.randomInt(4) - 2) << 15, 4 << 16, 20, 0);
          }
          if (GameCanvasView.firePressed) fireHeld = true;
          if (!GameCanvasView.firePressed && fireHeld) {
            fireHeld = false;
          }
          break;
        // Crash pause: when it runs out, the saucer is reset to the drop point with full power and
        // one life is taken; the third loss ends the game.
        case 2:
          GameCanvasView.titleScreen.update(512);
          GameCanvasView.gameWorld.updateParticles();
          GameCanvasView.gameWorld.tickProjectiles();
          pauseFrames--;
          if (pauseFrames <= 0)
          {
            phase = 1;
            posX = 512 << 16;
            posY = velocityX = velocityY = prevX = prevY = 0;
            power = 1024;
            livesLeft--;
            if (livesLeft == 0)
            {
              gameOverFrames = 0;
              gameOver = true;
            }
          }
          break;
        // Landing pause: when it runs out, leftover power is banked as score and the next round
        // starts from the drop point.
        case 3:
          GameCanvasView.titleScreen.update(512);
          GameCanvasView.gameWorld.updateParticles();
          GameCanvasView.gameWorld.tickProjectiles();
          fallFrames--;
          if (fallFrames <= 0)
          {
            score += power;
            phase = 1;
            posX = 512 << 16;
            posY = velocityX = velocityY = prevX = prevY = 0;
            power = 1024;
            roundNumber++;
            bannerTimer = 24;
            // Wind grows from round 3: windRange becomes 3, 6, 9 and so on, and a range of 6 picks
            // wind from randomInt(12) - 6 before the ±100 clamp.
            if (roundNumber > 2) windRange += 3;
            // Single player ends after the fourth landing, when roundNumber reaches 5; the code
            // below still picks a wind.
            if (singlePlayer && (roundNumber > 4))
            {
              gameOver = true;
              gameOverFrames = 0;
            }
            wind = GameCanvasView.randomInt(windRange << 1) - windRange;
            if (wind > 100) wind = 100;
            if (wind < -100) wind = -100;
            GameCanvasView.gameWorld.setAim(wind);
          }
          break;
      }
      // In phases 2 and 3 the same three calls already ran inside the case, so they run twice in
      // those frames.
      GameCanvasView.titleScreen.update(512);
      GameCanvasView.gameWorld.updateParticles();
      GameCanvasView.gameWorld.tickProjectiles();
    }
  }

  /**
   * Draws the pad as n 32-pixel tiles 32 pixels below (lx, ly): frame 0 at lx, frame 1 for each
   * middle tile and frame 2 at the end. With n 4 and lx 450, the tiles sit at x 450, 482, 514, 546
   * and 578. For n of 1 or less, the end tile still lands at lx + 32.
   */
  public void drawRow(final int lx, final int ly, final int n)
  {
    GameCanvasView.spriteLoader.drawSprite(GameCanvasView.saucerPlatformImageId, lx, ly + 32, 0, 0);
    dotIndex = 1;
    while (dotIndex < n)
    {
      GameCanvasView.spriteLoader.drawSprite(GameCanvasView.saucerPlatformImageId, lx + (dotIndex << 5), ly + 32, 1, 0);
      dotIndex++;
    }
    GameCanvasView.spriteLoader.drawSprite(GameCanvasView.saucerPlatformImageId, lx + (dotIndex << 5), ly + 32, 2, 0);
  }

  /**
   * Checks the point against the row-id rectangle with strict bounds on all sides, so a point on
   * an edge is outside.
   */
  public boolean isInsideRect(final int id, final int px, final int py)
  {
    if ((px <= hitRects[id][0]) || (px >= (hitRects[id][0] + hitRects[id][2])))
    {
      return false;
    }
    if ((py <= hitRects[id][1]) || (py >= (hitRects[id][1] + hitRects[id][3])))
    {
      return false;
    }
    return true;
  }

  /**
   * Draws a left and a bottom axis of length 2 * radius, with ticks every radius / 16 pixels and a
   * long tick every fourth. It adds triangles that slide along the axes with the current velocity.
   * radius must be at least 16, or the step is 0 and the tick loop never ends.
   */
  public void drawAimIndicator(final Graphics graphics, final int x, final int y, final int radius)
  {
    graphics.setColor(0xa000);
    graphics.drawLine(x - radius, y + radius, x - radius, y - radius);
    graphics.drawLine(x - radius, y + radius, x + radius, y + radius);
    dotStep = radius >> 4;
    drawOffset = 0;
    // Each pass draws four ticks and advances 4 steps; with radius 64 the step is 4, so the loop
    // runs 8 times and the closing long tick falls at offset 128.
    while (drawOffset < (radius << 1))
    {
      graphics.drawLine(x - radius - longTick, y - radius + drawOffset, x - radius, y - radius + drawOffset);
      graphics.drawLine(x - radius + drawOffset, y + radius + longTick, x - radius + drawOffset, y + radius);
      drawOffset += dotStep;
      graphics.drawLine(x - radius - shortTick, y - radius + drawOffset, x - radius, y - radius + drawOffset);
      graphics.drawLine(x - radius + drawOffset, y + radius + shortTick, x - radius + drawOffset, y + radius);
      drawOffset += dotStep;
      graphics.drawLine(x - radius - shortTick, y - radius + drawOffset, x - radius, y - radius + drawOffset);
      graphics.drawLine(x - radius + drawOffset, y + radius + shortTick, x - radius + drawOffset, y + radius);
      drawOffset += dotStep;
      graphics.drawLine(x - radius - shortTick, y - radius + drawOffset, x - radius, y - radius + drawOffset);
      graphics.drawLine(x - radius + drawOffset, y + radius + shortTick, x - radius + drawOffset, y + radius);
      drawOffset += dotStep;
    }
    graphics.drawLine(x - radius - longTick, y - radius + drawOffset, x - radius, y - radius + drawOffset);
    graphics.drawLine(x - radius + drawOffset, y + radius + longTick, x - radius + drawOffset, y + radius);
    // Double-length ticks mark the centre of each axis.
    graphics.drawLine(x - radius - (longTick << 1), y, x - radius, y);
    graphics.drawLine(x, y + radius + (longTick << 1), x, y + radius);
    // >> 13 gives 8 pixels per px/frame of speed, so the 8 px/frame cap moves a triangle 64
    // pixels, the radius used by render.
    if (velocityX == 0) aimOffsetX = 0; else aimOffsetX = velocityX >> 13;
    if (velocityY == 0) aimOffsetY = 0; else aimOffsetY = velocityY >> 13;
    // Each triangle turns red when its speed fails the same test update uses for a soft landing,
    // and green otherwise.
    if (Math.abs(velocityX >> 18) > 1)
    {
      graphics.setColor(0xff0000);
    }
    else
    {
      graphics.setColor(0xff00);
    }
    graphics.fillTriangle(x + aimOffsetX, y + radius, x + aimOffsetX + shortTick, y + radius + longTick, x + aimOffsetX - shortTick, y + radius + longTick);
    if (Math.abs(velocityY >> 15) > 1)
    {
      graphics.setColor(0xff0000);
    }
    else
    {
      graphics.setColor(0xff00);
    }
    graphics.fillTriangle(x - radius, y + aimOffsetY, x - radius - longTick, y + aimOffsetY + shortTick, x - radius - longTick, y + aimOffsetY - shortTick);
    return;
  }

  /**
   * Draws one frame in a fixed 180x320 view centred on the saucer. It also advances animFrame, the
   * phase-2 tumble and the banner timer, so it must be called once per frame.
   */
  @Override
  public void render(final Graphics graphics) {
    BattleScene.orientation = 0;
    BattleScene.screenWidth = 180;
    BattleScene.screenHeight = 320;
    // These camera values are what update's pad test reads next frame.
    cameraX = posX >> 16;
    cameraY = posY >> 16;
    graphics.setClip(0, 0, 180, 320);
    GameCanvasView.spriteLoader.updateCamera(cameraX, cameraY);
    GameCanvasView.gameWorld.drawParallax(graphics);
    GameCanvasView.gameWorld.drawParticles(graphics);
    GameCanvasView.gameWorld.drawWorld(graphics);
    // The pad is drawn from hitRects row 0, so the tiles and the landing test always share one
    // rectangle.
    drawRow(hitRects[0][0], hitRects[0][1], 4);
    GameCanvasView.titleScreen.draw(graphics, GameCanvasView.spriteLoader, 512, 0);
    switch (phase) {
      default:
        break;
      case 1:
        // animFrame runs 0, 1, 2, so frame index animFrame >> 1 gives 0, 0, 1.
        animFrame++;
        if (animFrame > 2) animFrame = 0;
        GameCanvasView.spriteLoader.drawSpriteAt(graphics, GameCanvasView.moveFrames[wormType], 85, 150, animFrame >> 1, 0);
        GameCanvasView.spriteLoader.drawSpriteAt(graphics, GameCanvasView.saucerImageId, 90, 160, animFrame >> 1, 0);
        drawAimIndicator(graphics, 90, 160, 64);
        drawPowerBar(graphics);
        break;
      case 2:
        // The pairs are crossed: the hit frames are drawn at (projY, objY) and the saucer at
        // (projX, objX). Both start at (90, 160), drift sideways by the random speeds, and rise by
        // 10 and 6 at first. Each rise then slows by one per frame until the sprites fall.
        projX+= projVelX;
        projY+= objVelX;
        objX+= projVelY;
        objY+= objVelY;
        projVelY++;
        objVelY++;
        spriteFrame++;
        // Masking with 15 cycles the hit animation through frames 0..15.
        spriteFrame &= 15;

        GameCanvasView.spriteLoader.drawSpriteAt(graphics, GameCanvasView.bigHitFrames[wormType], projY, objY, spriteFrame, 0);
        GameCanvasView.spriteLoader.drawSpriteAt(graphics, GameCanvasView.saucerImageId, projX, objX, 0, 0);
        break;
      case 3:
        animFrame++;
        if (animFrame > 2) animFrame = 0;
        GameCanvasView.spriteLoader.drawSpriteAt(graphics, GameCanvasView.winFrames[wormType], 90, 150, animFrame >> 1, 0);
        GameCanvasView.spriteLoader.drawSpriteAt(graphics, GameCanvasView.saucerImageId, 90, 160, 0, 0);
        break;
    }
    GameCanvasView.gameWorld.drawProjectiles();
    // The world camera is set half the screen height above the saucer.
    GameCanvasView.gameWorld.cameraY = cameraY - 160;
    GameCanvasView.gameWorld.drawWater(graphics);
    GameCanvasView.gameWorld.drawCapsules(graphics);
    GameCanvasView.levelLoader.drawText(SpriteRenderer.graphics, 54, 2, 16, Graphics.TOP | Graphics.LEFT, GameCanvasView.greenFontImageId);
    GameCanvasView.spriteLoader.drawTextRaw(score, 24, 40, GameCanvasView.greenFontImageId);
    GameCanvasView.levelLoader.drawText(SpriteRenderer.graphics, 55, 180, 16, Graphics.TOP | Graphics.RIGHT, GameCanvasView.greenFontImageId);
    GameCanvasView.spriteLoader.drawTextRaw(livesLeft, 180 - (GameCanvasView.levelLoader.getTextWidth(55) >> 1), 40, GameCanvasView.greenFontImageId);
    if (bannerTimer > 0)
    {
      // Visible on 2 of every 4 frames, so the banner blinks six times over its 24 frames.
      if ((bannerTimer & 2) > 0)
      {
        GameCanvasView.levelLoader.drawText(SpriteRenderer.graphics, 53, 90, 46, Graphics.HCENTER | Graphics.TOP, GameCanvasView.greenFontImageId);
        GameCanvasView.spriteLoader.drawTextRaw(roundNumber, 90, 70, GameCanvasView.greenFontImageId);
      }
      bannerTimer--;
    }
    if (gameOver)
    {
      // The black wipe grows 20 pixels per game-over frame and covers all 320 rows at frame 16,
      // when the final score and soft keys appear.
      if (gameOverFrames < 16)
      {
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, 180, gameOverFrames * 20);
      }
      else
      {
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, 180, 320);
        GameCanvasView.levelLoader.drawText(SpriteRenderer.graphics, 54, 90, 160, Graphics.HCENTER | Graphics.TOP, GameCanvasView.greenFontImageId);
        GameCanvasView.spriteLoader.drawTextRaw(score, 90, 184, GameCanvasView.greenFontImageId);
        GameCanvasView.mainMenu.paintSoftKeys(graphics, -1, 0);
      }
    }
    paintHint(graphics);
    paintLayers(graphics);
  }

  /**
   * Registers touch regions over the arrow and marker sprites drawn by paintLayers, each padded by
   * 10 pixels on every side, plus two 36x36 corners at y 284.
   */
  public void drawSoftKeys()
  {
    GameCanvasView.clearTouchRegions();
    GameCanvasView.clearInputState();
    // Shift binds after subtraction, so this y is (320 - width) / 2 - 10.
    GameCanvasView.addTouchRegion(52, 0, -5, (320 - GameCanvasView.gameWorld.arrowSprite.getWidth() >> 1) - 10, GameCanvasView.gameWorld.arrowSprite.getWidth() + 20, GameCanvasView.gameWorld.arrowSprite.getHeight() + 20, 0);
    GameCanvasView.addTouchRegion(54, 0, 180 - GameCanvasView.gameWorld.arrowSprite.getWidth() - 5 - 10, (320 - GameCanvasView.gameWorld.arrowSprite.getWidth() >> 1) - 10, GameCanvasView.gameWorld.arrowSprite.getWidth() + 20, GameCanvasView.gameWorld.arrowSprite.getHeight() + 20, 0);
    GameCanvasView.addTouchRegion(52, 50, -5, 210, GameCanvasView.gameWorld.arrowSprite.getWidth() - 20 + GameCanvasView.gameWorld.markerSprite.getWidth() + 20, GameCanvasView.gameWorld.arrowSprite.getHeight() + 20, 0);
    GameCanvasView.addTouchRegion(54, 50, 180 - GameCanvasView.gameWorld.arrowSprite.getWidth() + 20 - GameCanvasView.gameWorld.markerSprite.getWidth() - 5 - 10, 210, GameCanvasView.gameWorld.arrowSprite.getWidth() - 20 + GameCanvasView.gameWorld.markerSprite.getWidth() + 20, GameCanvasView.gameWorld.arrowSprite.getHeight() + 20, 0);
    GameCanvasView.addTouchRegion(50, 0, (180 - GameCanvasView.gameWorld.markerSprite.getWidth() >> 1) - 10, 210, GameCanvasView.gameWorld.markerSprite.getWidth() + 20, GameCanvasView.gameWorld.markerSprite.getHeight() + 20, 0);
    GameCanvasView.addTouchRegion(-6, 0, 0, 284, 36, 36, 0);
    GameCanvasView.addTouchRegion(-7, 0, 144, 284, 36, 36, 0);
  }

  /**
   * Draws the on-screen controls unless the game is over: reversed arrows on the left, plain
   * arrows on the right, and three markers at y 220.
   */
  private void paintLayers(final Graphics graphics)
  {
    if (gameOver) return;
    GameCanvasView.gameWorld.arrowSprite.setTransform(Sprite.TRANS_ROT180);
    // (320 - width) >> 1 centres the sprite vertically, because the shift applies to the whole
    // difference.
    GameCanvasView.gameWorld.arrowSprite.setPosition(5, 320 - GameCanvasView.gameWorld.arrowSprite.getWidth() >> 1);
    GameCanvasView.gameWorld.arrowSprite.paint(graphics);
    GameCanvasView.gameWorld.arrowSprite.setPosition(5, 220);
    GameCanvasView.gameWorld.arrowSprite.paint(graphics);
    // The transform is reset here, so the right arrows and any later painter of this sprite get it
    // unrotated.
    GameCanvasView.gameWorld.arrowSprite.setTransform(Sprite.TRANS_NONE);
    GameCanvasView.gameWorld.arrowSprite.setPosition(175 - GameCanvasView.gameWorld.arrowSprite.getWidth(), 320 - GameCanvasView.gameWorld.arrowSprite.getWidth() >> 1);
    GameCanvasView.gameWorld.arrowSprite.paint(graphics);
    GameCanvasView.gameWorld.arrowSprite.setPosition(175 - GameCanvasView.gameWorld.arrowSprite.getWidth(), 220);
    GameCanvasView.gameWorld.arrowSprite.paint(graphics);
    GameCanvasView.gameWorld.markerSprite.setPosition(25, 220);
    GameCanvasView.gameWorld.markerSprite.paint(graphics);
    GameCanvasView.gameWorld.markerSprite.setPosition(180 - GameCanvasView.gameWorld.markerSprite.getWidth() >> 1, 220);
    GameCanvasView.gameWorld.markerSprite.paint(graphics);
    GameCanvasView.gameWorld.markerSprite.setPosition(155 - GameCanvasView.gameWorld.markerSprite.getWidth(), 220);
    GameCanvasView.gameWorld.markerSprite.paint(graphics);
  }

  /**
   * Shows a blinking icon in the bottom-right corner, on the same 144, 284 spot as one of the
   * corner touch regions.
   */
  public void paintHint(final Graphics graphics)
  {
    final int bx, by;
    if (gameOver)
    {
      return;
    }
    // A gap of more than one second between paints, including the very first paint when
    // lastHintTime is 0, restarts the hint at 128 frames.
    if ((System.currentTimeMillis() - lastHintTime) > 1000)
    {
      hintTimer = 128;
    }
    lastHintTime = System.currentTimeMillis();
    if (hintTimer < 0)
    {
      return;
    }
    bx = 144;
    by = 284;
    hintTimer--;
    // The icon stays solid for about 95 frames, then blinks on 2 of every 4 frames until hintTimer
    // goes below 0.
    if ((hintTimer > 32) || ((hintTimer & 2) != 0))
    {
      GameCanvasView.turnManager.drawFrame(graphics, bx, by, 0, 0, 1);
      graphics.setColor(0x000000);
      graphics.fillRect(146, 286, 24, 24);
      graphics.setColor(0xff, 0, 0);
      graphics.fillRect(150, 290, 5, 16);
      graphics.fillRect(161, 290, 5, 16);
    }
  }
}
