/*
 * Runs a game mode in which a 6 by 5 formation of cells marches sideways and steps down, while the
 * player slides along the bottom, fires upward and dodges shots fired down from the formation.
 * start and resetLevel lay out the grid, and stepCursor then switches cells on one per tick. Once
 * every cell is on, update moves a single active cell per tick and drops the whole block a step
 * whenever that cell meets a side. update also advances falling cells, shots, hits and lives, and
 * paint draws the same shared arrays with the score, lives, wave banner and a game-over cover. The
 * loop counters row, col, shotIndex and effectIndex are fields shared by every method here, so
 * calling a method that loops on the same counter from inside such a loop would derail the outer
 * loop.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;

public final class BreakoutScreen extends BaseCanvas {
  // [col][row]: x, y, frame, state, fall dx, fall dy
  int[][][] cells = new int[6][5][8];
  /**
   * Gravity added each tick to both a falling cell's vertical speed and the lost paddle's fall
   * speed.
   */
  static int dropSpeed = 4;
  /**
   * Each slot holds speed, x, y, and speed 0 marks the slot free; enemy shots are given speed 4,
   * so they move down.
   */
  int[][] enemyShots = new int[10][4];
  /**
   * Player shots are given speed -8, so they move up 8 pixels per tick.
   */
  int[][] playerShots = new int[10][4];
  int paddleX;
  int paddleY;
  int animFrame;
  /**
   * Cell (col, row) starts at x = 32 + col*22 and y = 24 + row*30, so the bottom-right cell starts
   * at (142, 144).
   */
  static int gridLeft = 32;
  static int gridTop = 24;
  static int cellX;
  static int cellY;
  static int rowGap = 30;
  static int columnGap = 22;
  int wave = 0;
  /**
   * Ticks between enemy shots: start sets 30 and each wave takes 2 off while it is above 2, so
   * wave 1 uses 28, wave 2 uses 26, and it bottoms out at 2.
   */
  int delay = 34;
  int score = 0;
  int col;
  int row;
  int shotIndex;
  boolean isDemo;
  boolean gameOver = false;
  int overTimer;
  /**
   * Counted down in paint rather than update.
   */
  int bannerTicks = 0;
  /**
   * Next cell stepCursor will switch on; activeCol and activeRow below name the one cell update
   * moves this tick.
   */
  int cursorCol = 0;
  int cursorRow = 0;
  int activeCol = 0;
  int activeRow = 0;
  int shift;
  boolean anyMoving = false;
  int movingCount;
  int styleIndex = 3;
  int paddleStyle = 0;
  /**
   * A negative value means the player may fire.
   */
  int fireCooldown = -1;
  int enemyShotCooldown = -1;
  int enemyCol;
  int enemyRow;
  int lives = 3;
  boolean paddleLost = false;
  int deathSpeedX;
  int deathSpeedY;
  int deathX;
  int deathY;
  int deathFrame = 0;
  /**
   * stepping is true while cells are being switched on, and idle keeps the formation still until
   * that ends.
   */
  boolean stepping = true;
  int startDelay = 30;
  boolean idle = true;
  boolean hitThisFrame = false;
  /**
   * Each slot holds x, y and frame; frame -1 marks a free slot.
   */
  int[][] explosions = new int[16][4];
  int effectIndex;
  int flashTimer = -1;
  long lastTime = 0;

  /**
   * resetLevel then moves wave to 1 and delay to 28; flashTimer 192 lights the corner indicator.
   */
  public final void start(boolean demo) {
      isDemo = demo;
      wave = 0;
      delay = 30;
      score = 0;
      paddleX = 176;
      paddleY = 410;
      lives = 3;
      paddleLost = false;
      stepping = true;
      startDelay = 30;
      gameOver = false;
      idle = true;
      Engine.particles.clearAlive();
      resetLevel();
      flashTimer = 192;
  }

  public final void resetLevel() {
      // The backdrop is regenerated only when the viewport reports none loaded.
      if (!Viewport.loaded) Engine.landscape.generate();
      wave++;
      bannerTicks = 24;
      // A demo ends as wave 4 begins, so it plays three waves.
      if (isDemo && wave > 3) { gameOver = true; overTimer = 0; }
      if (delay > 2) delay -= 2;
      clearEffects();
      // Every cell goes back to state 0 at its grid home, and stepCursor switches them on later.
      for (row = 0; row < 5; row++) {
          for (col = 0; col < 6; col++) {
              cells[col][row][3] = 0;
              cellX = gridLeft + col * columnGap;
              cellY = gridTop + row * rowGap;
              cells[col][row][0] = cellX;
              cells[col][row][1] = cellY;
              cells[col][row][2] = 0;
          }
      }
      clearShots();
      Engine.particles.clearAlive();
  }

  /**
   * After startDelay ticks it switches on one cell per call in state 1, left to right and then top
   * to bottom, so all 30 are on 30 calls later; the last one clears idle and stepping so update
   * starts marching.
   */
  public final void stepCursor() {
      if (startDelay > 0) {
          startDelay--;
          // The cursor is held at the top-left cell during the wait, so each wave's switch-on
          // starts there.
          cursorCol = 0;
          cursorRow = 0;
          return;
      }
      try {
          cells[cursorCol][cursorRow][3] = 1;
          cursorCol++;
          if (cursorCol >= 6) {
              cursorCol = 0;
              cursorRow++;
              if (cursorRow >= 5) { idle = false; stepping = false; }
          }
      } catch (Exception e) { e.printStackTrace(); }
  }

  /**
   * Speed 0 is what frees a slot; the position fields are zeroed as well.
   */
  public final void clearShots() {
      for (shotIndex = 0; shotIndex < 10; shotIndex++) {
          enemyShots[shotIndex][0] = 0;
          enemyShots[shotIndex][1] = 0;
          enemyShots[shotIndex][2] = 0;
          playerShots[shotIndex][0] = 0;
          playerShots[shotIndex][1] = 0;
          playerShots[shotIndex][2] = 0;
      }
  }

  public final void update() {
      if ((Engine.backPressed() || Engine.interrupted) && !gameOver) Engine.menu.open(false);
      // After game over, only the confirm key and overTimer are processed; overTimer drives the
      // cover drawn in paint.
      if (gameOver) {
          if (Engine.isConfirmPressed()) Engine.menu.finishGame(isDemo);
          overTimer++;
          return;
      }

      // animFrame cycles 0..3, and paint halves it, so the paddle and ball alternate two frames
      // every two ticks.
      animFrame = animFrame + 1 & 3;
      // Switch-on runs before the early return below, so it continues even while the paddle is
      // lost.
      if (stepping) stepCursor();
      // While the paddle is lost only its death arc runs. It starts 25 up with a random sideways
      // speed and gains 4 per tick, so it climbs for six ticks and then falls. Once it is below
      // 416, play resumes with all shots cleared.
      if (paddleLost) {
          deathSpeedY += dropSpeed;
          deathX += deathSpeedX;
          deathY += deathSpeedY;
          deathFrame++;
          if (deathFrame > 17) deathFrame = 0;
          if (deathY > 416) { paddleLost = false; clearShots(); }
          return;
      }

      // Only the active cell moves each tick, so the formation advances one cell at a time in
      // reading order rather than as a block.
      if (!idle) {
          switch (cells[activeCol][activeRow][3]) {
              case 1:
                  cells[activeCol][activeRow][0] -= 4;
                  // At the left bound the step is undone and every left-moving cell is realigned
                  // so the active one sits at x 16 and the others keep 22-pixel spacing (x = 16 +
                  // (col - activeCol)*22). Each one turns right and drops 8. With activeCol 2,
                  // column 0 lands at -28 and column 5 at 82.
                  if (cells[activeCol][activeRow][0] <= 16) {
                      cells[activeCol][activeRow][0] += 4;
                      shift = activeCol * columnGap;
                      for (row = 0; row < 5; row++) {
                          for (col = 0; col < 6; col++) {
                              if (cells[col][row][3] == 1) {
                                  cells[col][row][3] = 2;
                                  cells[col][row][0] = 16 - shift + col * columnGap;
                                  cells[col][row][1] += 8;
                                  // A realigned cell below y 392 ends the game.
                                  if (cells[col][row][1] > 392) { gameOver = true; overTimer = 0; }
                              }
                          }
                      }
                  }
                  // The active cell's frame cycles 0..2, one step per move.
                  cells[activeCol][activeRow][2]++;
                  if (cells[activeCol][activeRow][2] > 2) cells[activeCol][activeRow][2] = 0;
                  break;
              case 2:
                  cells[activeCol][activeRow][0] += 4;
                  // This mirrors the left edge: the active cell is pinned at 336 and the others
                  // are placed at 336 + (col - activeCol)*22, so activeCol 5 puts column 0 at 226.
                  if (cells[activeCol][activeRow][0] >= 336) {
                      cells[activeCol][activeRow][0] -= 4;
                      shift = (6 - activeCol) * columnGap;
                      for (row = 0; row < 5; row++) {
                          for (col = 0; col < 6; col++) {
                              if (cells[col][row][3] == 2) {
                                  cells[col][row][3] = 1;
                                  cells[col][row][0] = 336 + shift - (6 - col) * columnGap;
                                  cells[col][row][1] += 8;
                                  if (cells[col][row][1] > 392) { gameOver = true; overTimer = 0; }
                              }
                          }
                      }
                  }
                  cells[activeCol][activeRow][2]++;
                  if (cells[activeCol][activeRow][2] > 2) cells[activeCol][activeRow][2] = 0;
                  break;
          }
          // The count includes falling cells, so a wave does not end until the last hit cell has
          // dropped out.
          anyMoving = false;
          movingCount = 0;
          for (row = 0; row < 5; row++) {
              for (col = 0; col < 6; col++) {
                  if (cells[col][row][3] != 0) { anyMoving = true; movingCount++; }
              }
          }
          // This picks the next non-empty cell in reading order, wrapping after the last; the
          // while loop ends because at least one cell is non-empty. A falling cell can be picked,
          // and then the switch above moves nothing that tick.
          if (anyMoving) {
              activeCol++;
              if (activeCol >= 6) { activeCol = 0; activeRow++; if (activeRow >= 5) activeRow = 0; }
              while (cells[activeCol][activeRow][3] == 0) {
                  activeCol++;
                  if (activeCol >= 6) { activeCol = 0; activeRow++; if (activeRow >= 5) activeRow = 0; }
              }
          } else {
              // With every cell empty, the next wave is laid out and switched on again after a
              // 30-tick wait.
              resetLevel();
              stepping = true;
              startDelay = 30;
              idle = true;
          }
      }

      // Falling cells start with dy 20, lose 4 per tick and move up by dy, so they rise 16, 12, 8
      // and 4 and then drop faster each tick; a cell is freed once it is below 440.
      for (row = 0; row < 5; row++) {
          for (col = 0; col < 6; col++) {
              switch (cells[col][row][3]) {
                  case 5:
                      cells[col][row][5] -= dropSpeed;
                      cells[col][row][0] -= cells[col][row][4];
                      cells[col][row][1] -= cells[col][row][5];
                      cells[col][row][2]++;
                      if (cells[col][row][2] >= 17) cells[col][row][2] = 0;
                      if (cells[col][row][1] > 440) cells[col][row][3] = 0;
                      break;
              }
          }
      }

      // A shot's y moves by its speed; player shots are freed above the top (y < 0) and enemy
      // shots below 416.
      for (shotIndex = 0; shotIndex < 10; shotIndex++) {
          if (playerShots[shotIndex][0] != 0) {
              playerShots[shotIndex][2] += playerShots[shotIndex][0];
              if (playerShots[shotIndex][2] < 0) playerShots[shotIndex][0] = 0;
          }
          if (enemyShots[shotIndex][0] != 0) {
              enemyShots[shotIndex][2] += enemyShots[shotIndex][0];
              if (enemyShots[shotIndex][2] > 416) enemyShots[shotIndex][0] = 0;
          }
      }

      // hitThisFrame limits the paddle to one lost life per tick, even if several enemy shots
      // touch it together.
      hitThisFrame = false;
      for (shotIndex = 0; shotIndex < 10; shotIndex++) {
          if (playerShots[shotIndex][0] != 0) {
              for (row = 0; row < 5; row++) {
                  for (col = 0; col < 6; col++) {
                      // A hit needs both x and y within 15 pixels of a left- or right-moving cell,
                      // and rechecking the shot's speed stops one shot from taking two cells.
                      // Score is 15 times the row counted from the top, so a bottom-row cell gives
                      // 75.
                      if (playerShots[shotIndex][0] != 0 && (cells[col][row][3] == 1 || cells[col][row][3] == 2)
                          && Math.abs(playerShots[shotIndex][1] - cells[col][row][0]) < 16
                          && Math.abs(playerShots[shotIndex][2] - cells[col][row][1]) < 16) {
                          cells[col][row][3] = 5;
                          cells[col][row][4] = Engine.random(10) - 5;
                          cells[col][row][5] = 20;
                          score += (row + 1) * 15;
                          addEffect(cells[col][row][0], cells[col][row][1]);
                          playerShots[shotIndex][0] = 0;
                      }
                  }
              }
          }
          if (enemyShots[shotIndex][0] != 0
              && Math.abs(enemyShots[shotIndex][1] - paddleX) < 16
              && Math.abs(enemyShots[shotIndex][2] - paddleY) < 16) {
              addEffect(enemyShots[shotIndex][1], enemyShots[shotIndex][2]);
              enemyShots[shotIndex][0] = 0;
              if (!hitThisFrame) {
                  paddleLost = true;
                  hitThisFrame = true;
                  lives--;
                  // The death arc starts at the paddle's x, 16 pixels above it.
                  deathSpeedX = Engine.random(16) - 8;
                  deathSpeedY = -25;
                  deathX = paddleX;
                  deathY = paddleY - 16;
                  deathFrame = 0;
                  if (lives < 1) { overTimer = 0; gameOver = true; }
              }
          }
      }

      // When the cooldown runs out, a random column's lowest non-empty cell fires from 6 pixels
      // below itself. If the column is empty, the cooldown stays negative and another column is
      // tried next tick. Returning after a shot skips the particle update and paddle input for
      // that tick.
      if (enemyShotCooldown < 0) {
          enemyCol = Engine.random(5);
          for (enemyRow = 4; enemyRow >= 0; enemyRow--) {
              if (cells[enemyCol][enemyRow][3] != 0) {
                  addEnemyShot(cells[enemyCol][enemyRow][0], cells[enemyCol][enemyRow][1] + 6);
                  enemyShotCooldown = delay;
                  return;
              }
          }
      } else enemyShotCooldown--;

      Engine.particles.update(512);
      if (!paddleLost) {
          // The paddle moves 4 pixels per tick and is kept within 0..352.
          if (Engine.keyLeft) { paddleX -= 4; if (paddleX < 0) paddleX = 0; }
          if (Engine.keyRight) { paddleX += 4; if (paddleX > 352) paddleX = 352; }
          // Shots leave from y 400. The cooldown is set to 16 and decremented in the same tick, so
          // the next shot comes 17 ticks later.
          if (Engine.keyFire && fireCooldown < 0) {
              addPlayerShot(paddleX, 400);
              fireCooldown = 16;
          }
      }
      if (fireCooldown >= 0) fireCooldown--;
  }

  /**
   * Drawing runs in this order: backdrop, hit effects, cells, particles, shots, paddle and ball,
   * HUD, banner, game-over cover and corner indicator, so later items overlap earlier ones.
   */
  public final void paint(Graphics graphics) {
      Viewport.mode = 0;
      Viewport.width = 352;
      Viewport.height = 416;
      // The viewport and clip cover the 352 by 416 play area, with the camera at its centre.
      graphics.setClip(0, 0, 352, 416);
      Engine.renderer.setCamera(176, 208);
      Engine.landscape.draw(graphics, 0);
      drawEffects(graphics);
      for (row = 0; row < 5; row++) {
          for (col = 0; col < 6; col++) {
              // States 1 and 2 share one sprite set and differ only in the last argument, 1 or 0;
              // state 5 uses the explosion set.
              switch (cells[col][row][3]) {
                  case 1: Engine.renderer.drawFrame(graphics, Engine.paddleSprites[styleIndex], cells[col][row][0], cells[col][row][1], cells[col][row][2], 1); break;
                  case 2: Engine.renderer.drawFrame(graphics, Engine.paddleSprites[styleIndex], cells[col][row][0], cells[col][row][1], cells[col][row][2], 0); break;
                  case 3: Engine.renderer.drawFrame(graphics, Engine.brickSprites[styleIndex], cells[col][row][0], cells[col][row][1], cells[col][row][2], 1); break;
                  case 4: Engine.renderer.drawFrame(graphics, Engine.brickSprites[styleIndex], cells[col][row][0], cells[col][row][1], cells[col][row][2], 0); break;
                  case 5: Engine.renderer.drawFrame(graphics, Engine.explosionSprites[styleIndex], cells[col][row][0], cells[col][row][1], cells[col][row][2], 0); break;
              }
          }
      }
      Engine.particles.draw(graphics, Engine.renderer, 512, 0);
      for (shotIndex = 0; shotIndex < 10; shotIndex++) {
          if (enemyShots[shotIndex][0] != 0) {
              // Each paint jitters the shadow's y by Engine.random(4) - 2, and both kinds of shot
              // emit a trail.
              Engine.renderer.drawFrame(graphics, Engine.shadowSprite, enemyShots[shotIndex][1], enemyShots[shotIndex][2] - 8 + (Engine.random(4) - 2), 8, 0);
              Engine.renderer.drawFrame(graphics, Engine.enemySprite, enemyShots[shotIndex][1], enemyShots[shotIndex][2], 8, 0);
              Viewport.emitTrail(enemyShots[shotIndex][1], enemyShots[shotIndex][2]);
          }
          if (playerShots[shotIndex][0] != 0) {
              Engine.renderer.drawFrame(graphics, Engine.shadowSprite, playerShots[shotIndex][1] - 1, playerShots[shotIndex][2] + 8 - (Engine.random(4) - 2), 0, 0);
              Engine.renderer.drawFrame(graphics, Engine.enemySprite, playerShots[shotIndex][1], playerShots[shotIndex][2], 0, 0);
              Viewport.emitTrail(playerShots[shotIndex][1], playerShots[shotIndex][2]);
          }
      }
      // The paddle sprite is hidden while lost, but ballSprite is drawn at the paddle position in
      // every case.
      if (!paddleLost) Engine.renderer.drawFrame(graphics, Engine.paddleSprites[paddleStyle], paddleX - 5, paddleY - 10, animFrame >> 1, 0);
      Engine.renderer.drawFrame(graphics, Engine.ballSprite, paddleX, paddleY, animFrame >> 1, 0);
      if (paddleLost) Engine.renderer.drawFrame(graphics, Engine.explosionSprites[paddleStyle], deathX, deathY, deathFrame, 0);

      // String 54 and the score are drawn at the left; string 55 and lives at the right, with the
      // number placed half the label's width in from the right edge.
      Engine.strings.draw(SpriteRenderer.graphics, 54, 2, 16, 20, Engine.font);
      Engine.renderer.drawNumber(score, 24, 40, Engine.font);
      Engine.strings.draw(SpriteRenderer.graphics, 55, 352, 16, 24, Engine.font);
      Engine.renderer.drawNumber(lives, 352 - (Engine.strings.getWidth(55) >> 1), 40, Engine.font);

      // The banner lasts 24 paints and shows only when bit 1 is set, so it is on for two paints
      // and off for two.
      if (bannerTicks > 0) {
          if ((bannerTicks & 2) > 0) {
              Engine.strings.draw(SpriteRenderer.graphics, 53, 176, 46, 17, Engine.font);
              Engine.renderer.drawNumber(wave, 176, 70, Engine.font);
          }
          bannerTicks--;
      }
      if (gameOver) {
          // The black cover grows 13 pixels per tick for 32 ticks (403 pixels at tick 31), then
          // fills the screen with the final score and the menu.
          if (overTimer < 32) {
              graphics.setColor(0);
              graphics.fillRect(0, 0, 352, overTimer * 13);
          } else {
              graphics.setColor(0);
              graphics.fillRect(0, 0, 352, 416);
              Engine.strings.draw(SpriteRenderer.graphics, 54, 176, 208, 17, Engine.font);
              Engine.renderer.drawNumber(score, 176, 232, Engine.font);
              Engine.menu.paint(graphics, -1, 0);
          }
      }
      drawFlash(graphics);
  }

  /**
   * The shot takes the first free slot and is dropped when all ten are busy; because it uses the
   * shared shotIndex, it must not be called inside a shotIndex loop.
   */
  public final void addEnemyShot(int x, int y) {
      for (shotIndex = 0; shotIndex < 10; shotIndex++) {
          if (enemyShots[shotIndex][0] == 0) {
              enemyShots[shotIndex][0] = 4;
              enemyShots[shotIndex][1] = x;
              enemyShots[shotIndex][2] = y;
              return;
          }
      }
  }

  /**
   * Works like addEnemyShot, but with speed -8, so the shot moves upward.
   */
  public final void addPlayerShot(int x, int y) {
      for (shotIndex = 0; shotIndex < 10; shotIndex++) {
          if (playerShots[shotIndex][0] == 0) {
              playerShots[shotIndex][0] = -8;
              playerShots[shotIndex][1] = x;
              playerShots[shotIndex][2] = y;
              return;
          }
      }
  }

  /**
   * Marking every frame -1 frees every slot.
   */
  public final void clearEffects() {
      for (effectIndex = 0; effectIndex < explosions.length; effectIndex++) {
          explosions[effectIndex][2] = -1;
      }
  }

  /**
   * The effect takes the first free slot at frame 0 and is dropped when all 16 are busy.
   */
  public final void addEffect(int x, int y) {
      for (effectIndex = 0; effectIndex < explosions.length; effectIndex++) {
          if (explosions[effectIndex][2] < 0) {
              explosions[effectIndex][0] = x;
              explosions[effectIndex][1] = y;
              explosions[effectIndex][2] = 0;
              return;
          }
      }
  }

  /**
   * Each effect advances one frame per paint. Frames 0..2 show sprite frames 0..2 and frames 3..5
   * show 2..0, so it grows and shrinks over six paints. At frame 1 it also passes 32 to
   * Viewport.emitBlast, and it is drawn 32 pixels below the stored y.
   */
  public final void drawEffects(Graphics graphics) {
      try {
          for (effectIndex = 0; effectIndex < explosions.length; effectIndex++) {
              if (explosions[effectIndex][2] >= 0) {
                  if (explosions[effectIndex][2] == 1) Viewport.emitBlast(explosions[effectIndex][0], explosions[effectIndex][1], 32);
                  if (explosions[effectIndex][2] < 3) Engine.renderer.drawFrame(graphics, Engine.effectSprite, explosions[effectIndex][0], explosions[effectIndex][1] + 32, explosions[effectIndex][2], 0);
                  else Engine.renderer.drawFrame(graphics, Engine.effectSprite, explosions[effectIndex][0], explosions[effectIndex][1] + 32, 5 - explosions[effectIndex][2], 0);
                  explosions[effectIndex][2]++;
                  if (explosions[effectIndex][2] > 5) explosions[effectIndex][2] = -1;
              }
          }
      } catch (Exception e) { e.printStackTrace(); }
  }

  /**
   * After game over nothing is drawn. A gap of over a second between paints sets flashTimer to
   * 128. The black square with two red bars then stays solid while flashTimer is above 32, and
   * after that blinks two paints on and two off until flashTimer goes negative.
   */
  public final void drawFlash(Graphics graphics) {
      if (gameOver) return;
      // On the first paint lastTime is 0, so this fires and replaces start's 192 with 128.
      if (System.currentTimeMillis() - lastTime > 1000) flashTimer = 128;
      lastTime = System.currentTimeMillis();
      if (flashTimer < 0) return;
      flashTimer--;
      if (flashTimer > 32 || (flashTimer & 2) != 0) {
          Engine.collider.draw(graphics, 316, 380, 0, 0, 1);
          graphics.setColor(0);
          graphics.fillRect(318, 382, 24, 24);
          graphics.setColor(255, 0, 0);
          graphics.fillRect(322, 386, 5, 16);
          graphics.fillRect(333, 386, 5, 16);
      }
  }
}
