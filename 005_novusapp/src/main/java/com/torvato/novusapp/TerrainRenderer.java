/*
 * Builds a 256x128 terrain picture and a matching per-pixel mask in steps, and provides calls that
 * later add or cut terrain. advanceStage is called repeatedly and runs one stage per call. The
 * stages paint the sky gradient, reset tile state, load a tile image, mark the mask empty, add
 * ground circles from drawRing for one of eight random layouts, and finally find each column's
 * surface and draw grass lines. The mask is 8x4 tiles of 32x32 pixels, one bit per pixel, with 1
 * meaning empty and 0 ground, and each tile has a mode in tileState that can stand in for its
 * bits. Most working state lives in static scratch fields shared across methods, so calls must not
 * interleave.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TerrainRenderer {
  /**
   * Indexed [plane][tile column 0..7][tile row 0..3]; only plane 1 is read here. Bits 8 and up
   * hold a mode: 0 makes getPixelBit report 1 for the whole tile, 2 makes it report 0, and any
   * other value makes it read tileBits. Writers keep the low 8 bits and set the mode to 1.
   */
  public static int[][][] tileState = new int[2][8][4];
  /**
   * Indexed [tile column][tile row][row within tile]. Each int holds one 32-pixel row, with bit
   * x&31 for pixel x; a set bit is empty and a clear bit is ground. Only indexes 0..31 of the last
   * dimension are used here.
   */
  public static int[][][] tileBits = new int[8][4][33];
  /**
   * Surface row per column, with 0 meaning none was recorded. The length of 256 holds columns
   * 0..255.
   */
  public static int[] columnHeights = new int[256];
  int offsetX;
  int offsetY;
  int angle;
  int angleStep;
  int chunkX;
  int scanY;
  /**
   * Row bound for the stage 4 scan: 127 makes scanY visit 0, 32, 64 and 96, one row per tile row.
   */
  long scanHeight = 0L;
  int scanX;
  /**
   * Colour of the first sky band (rows 0..7). Stage 0 sets these and the skyDelta fields, and
   * drawSkyLine reuses them so repainted sky matches the bands.
   */
  static int skyBaseR;
  static int skyBaseB;
  static int skyBaseG;
  static int skyTopR;
  static int skyTopB;
  static int skyTopG;
  static int skyDeltaR;
  static int skyDeltaB;
  static int skyDeltaG;
  static int gradientStep;
  static int currentHeight;
  static int prevHeight;
  static int heightDelta;
  static int fillBit;
  static int tileMode;
  static int shadeLimit;
  static int pixelValue;
  static int leftSpan;
  static int rightSpan;
  static int dropLength;
  static Graphics canvas;
  static int tileOriginX;
  static int tileOriginY;
  static int circleError;
  static int circleDx;
  static int circleDy;
  static int circleX;
  static int circleY;
  static int spanIndex;
  static int spanStart;
  static int spanEnd;
  static int phaseIndex;
  static int tableIndex;
  static int sineValue;
  static int tableBuildIndex;
  public static int[] sineTable = new int[1024];
  /**
   * Angle added per table entry in 2^24 units, the scale that power's >>24 implies. The last entry
   * sits at 1023 * 25735 = 26,326,905, just under a quarter turn.
   */
  static int phaseStep = 25735;
  static int phaseAccumulator = 0;
  /**
   * Number of correction terms after x: the odd powers 3, 5, 7, 9 and 11.
   */
  static int taylorTerms = 5;
  static int termIndex;
  static long termSign;
  static long oddDivisor;
  static long sineSum;
  static int loopCounter = 0;
  static long factorialValue = 0L;
  static long accumulator = 0L;
  static int columnIndex;
  static int slotIndex;
  static int chunkIndex;
  static int tileIndex;
  static int subIndex;
  static int pixelX;
  static int pixelY;
  int fillIndex;
  static int tileSet = 1;
  /**
   * Next stage for advanceStage. It is not reset in this class, so after reaching 20, later calls
   * run no stage and keep returning false.
   */
  int stage = 0;
  /**
   * Layout for stages 5 and 6, picked in stage 0 by Game.random(8); only values 0..7 draw
   * anything.
   */
  public static int variant = 0;

  /**
   * Adds a ground blob. Inputs are divided by 4, so drawRing(400, 500, 128, 2) paints a circle at
   * (100, 125) with radius 32, then eight smaller circles centred on its rim every 512 angle
   * units, an eighth of 4096. Each rim radius is cr/2 + Game.random(cr/2) - cr/4, so for cr 32 it
   * is 8 + Game.random(16). Modes 0..2 behave alike; any other mode draws only the centre circle.
   */
  public final void drawRing(int x, int y, int r, int mode) {
    this.offsetX = 0;
    this.offsetY = 0;
    int cx = x >> 2;
    int cy = y >> 2;
    int cr = r >> 2;
    this.angleStep = 512;
    fillCircle(cx, cy, cr);
    for (this.angle = 0; this.angle < 4096; this.angle += this.angleStep) {
      // sin(0) reads sineTable[1023], close to 65536, so at angle 0 the offset is about cr along x
      // and 0 along y. The >>16 undoes the table's scale of 65536 per one.
      this.offsetX = cr * sin(this.angle) >> 16;
      this.offsetY = cr * cos(this.angle) >> 16;
      switch (mode) {
        case 0:
        case 1:
        case 2:
          fillCircle(cx + this.offsetX, cy + this.offsetY, (cr >> 1) + Game.random(cr >> 1) - (cr >> 2));
          break;
      }
    }
  }

  // Midpoint circle: paints ground tiles span by span.
  public static final void fillCircle(int x, int y, int r) {
    // Skips circles lying wholly outside the 256x128 area; partly visible ones are clipped span by
    // span in drawTileSpan.
    if (y < -r) {
      return;
    }
    if (x < -r) {
      return;
    }
    if (x > 255 + r) {
      return;
    }
    if (y > 127 + r) {
      return;
    }
    // circleError decides when circleY steps inward, and circleDx and circleDy are the running
    // increments. These static fields are shared with fillCircleSpans.
    circleError = 1 - r;
    circleDx = 0;
    circleDy = -2 * r;
    circleX = 0;
    circleY = r;
    // The centre row is drawn first. Each loop step then fills the four rows at plus or minus
    // circleY and plus or minus circleX, so some rows are drawn more than once with the same
    // result.
    drawTileSpan(x - r, x + r, y);
    while (circleX < circleY) {
      if (circleError >= 0) {
        circleY--;
        circleDy += 2;
        circleError += circleDy;
      }
      circleX++;
      circleDx += 2;
      circleError += circleDx + 1;
      drawTileSpan(x - circleX, x + circleX, y + circleY);
      drawTileSpan(x - circleX, x + circleX, y - circleY);
      drawTileSpan(x - circleY, x + circleY, y + circleX);
      drawTileSpan(x - circleY, x + circleY, y - circleX);
    }
  }

  /**
   * Runs one stage per call and then advances stage even if that stage threw, because the outer
   * catch swallows the error. Stages 3, 7..13 and 15..19 do nothing, so a build takes 20 calls,
   * and only the call that moves stage to 20 returns true. Stage 4 must follow stage 2, because
   * fillTile skips tiles whose mode is still 0.
   */
  public final boolean advanceStage() {
    try {
      switch (stage) {
        case 0:
          // The 256x128 image is made once and reused. canvas is bound to it here, so stage 0 must
          // run before any drawing method.
          if (GameSettings.image == null) {
            GameSettings.image = Image.createImage(256, 128);
            canvas = GameSettings.image.getGraphics();
          }
          variant = Game.random(8);
          skyBaseR = 240;
          skyBaseG = 240;
          skyBaseB = 32;
          skyTopR = 192;
          skyTopG = 64;
          skyTopB = 0;
          skyDeltaR = skyTopR - skyBaseR;
          skyDeltaG = skyTopG - skyBaseG;
          skyDeltaB = skyTopB - skyBaseB;
          // Draws 16 bands of 8 rows, where band i gets base + delta*i/16. The last band therefore
          // stops at 15/16 of the way: red is 240 + (-48*15 >> 4) = 195, not 192.
          for (gradientStep = 0; gradientStep < 16; gradientStep++) {
            canvas.setColor(skyBaseR + (skyDeltaR * gradientStep >> 4), skyBaseG + (skyDeltaG * gradientStep >> 4), skyBaseB + (skyDeltaB * gradientStep >> 4));
            canvas.fillRect(0, gradientStep * 8, 256, 8);
          }
          fillIndex = 0;
          while (fillIndex < 256) {
            columnHeights[fillIndex] = 0;
            fillIndex++;
          }
          break;
        case 1:
          try {
            for (chunkIndex = 0; chunkIndex < 4; chunkIndex++) {
              for (slotIndex = 0; slotIndex < 8; slotIndex++) {
                tileState[0][slotIndex][chunkIndex] = 0;
                tileState[1][slotIndex][chunkIndex] = 0;
              }
            }
          } catch (Exception error) {
            Exception err = error;
            error.printStackTrace();
          }
          break;
        case 2:
          tileSet = 13;
          // Picks one of five tile images by Game.random(100) / 20; a quotient outside 0..4 loads
          // nothing.
          switch (Game.random(100) / 20) {
            case 0:
              Game.tileLoader.loadTile(tileSet, "landscape1_tile.png");
              break;
            case 1:
              Game.tileLoader.loadTile(tileSet, "landscape2_tile.png");
              break;
            case 2:
              Game.tileLoader.loadTile(tileSet, "landscape3_tile.png");
              break;
            case 3:
              Game.tileLoader.loadTile(tileSet, "landscape4_tile.png");
              break;
            case 4:
              Game.tileLoader.loadTile(tileSet, "landscape5_tile.png");
              break;
          }
          subIndex = 0;
          while (subIndex < 4) {
            tileIndex = 0;
            while (tileIndex < 8) {
              // Mode 2 in bits 8 and up makes getPixelBit report 0 for the tile until something
              // writes to it. For example, tile (5, 2) gets 1 + 8 + 208 + 512 = 729, whose bits 8
              // and up are 2.
              tileState[1][tileIndex][subIndex] = (tileIndex & 3) + ((subIndex & 3) << 2) + (tileSet << 4) + 512;
              tileIndex++;
            }
            subIndex++;
          }
          break;
        case 4:
          try {
            chunkX = 0;
            // Visits x 0..224 and y 0..96 in steps of 32, one call per tile, so every tile's rows
            // become all ones (empty) with mode 1.
            while (chunkX < 255) {
              scanX = 0;
              while (scanX < 128) {
                this.scanHeight = 127L;
                scanY = 0;
                while (scanY < scanHeight) {
                  fillTile(chunkX + scanX, scanY);
                  scanY += 32;
                }
                scanX += 32;
              }
              chunkX += 128;
            }
          } catch (Exception error) {
            Exception err = error;
            error.printStackTrace();
          }
          break;
        case 5:
          try {
            // Positions are in quarter pixels, so x 900 lands at column 225. Stage 6 adds further
            // circles for the same variant.
            switch (variant) {
              case 0:
                drawRing(400, 500, 128, 2);
                drawRing(256, 300, 128, 2);
                break;
              case 1:
                drawRing(100, 300, 50, 2);
                drawRing(300, 300, 50, 2);
                drawRing(500, 200, 50, 2);
                drawRing(700, 300, 50, 2);
                drawRing(900, 300, 50, 2);
                break;
              case 2:
                drawRing(300, 350, 128, 2);
                drawRing(800, 250, 128, 2);
                break;
              case 3:
                drawRing(300, 300, 128, 2);
                drawRing(600, 500, 128, 2);
                break;
              case 4:
                drawRing(100, 300, 30, 2);
                drawRing(300, 300, 30, 2);
                drawRing(500, 200, 30, 2);
                drawRing(700, 300, 30, 2);
                drawRing(900, 300, 30, 2);
                break;
              case 5:
                drawRing(220, 350, 50, 2);
                drawRing(300, 300, 50, 2);
                drawRing(500, 200, 50, 2);
                drawRing(700, 300, 50, 2);
                drawRing(830, 350, 50, 2);
                break;
              case 6:
                drawRing(200, 300, 100, 2);
                drawRing(700, 300, 25, 2);
                drawRing(500, 450, 50, 2);
                break;
              case 7:
                drawRing(100, 300, 25, 2);
                drawRing(300, 350, 25, 2);
                drawRing(500, 200, 25, 2);
                drawRing(700, 300, 25, 2);
                drawRing(900, 300, 25, 2);
                break;
            }
          } catch (Exception error) {
            Exception err = error;
            error.printStackTrace();
          }
          break;
        case 6:
          try {
            switch (variant) {
              case 0:
                drawRing(600, 500, 128, 2);
                drawRing(768, 300, 128, 2);
                break;
              case 1:
                drawRing(200, 400, 100, 2);
                drawRing(400, 250, 50, 2);
                drawRing(600, 250, 50, 2);
                drawRing(800, 400, 100, 2);
                break;
              case 2:
                drawRing(700, 350, 128, 2);
                break;
              case 3:
                drawRing(300, 500, 128, 2);
                drawRing(750, 300, 128, 2);
                break;
              case 4:
                drawRing(200, 450, 50, 2);
                drawRing(400, 250, 30, 2);
                drawRing(600, 250, 30, 2);
                drawRing(800, 450, 50, 2);
                drawRing(500, 450, 50, 2);
                break;
              case 5:
                drawRing(200, 450, 50, 2);
                drawRing(400, 250, 50, 2);
                drawRing(600, 250, 50, 2);
                drawRing(800, 450, 50, 2);
                drawRing(500, 450, 50, 2);
                break;
              case 6:
                drawRing(600, 250, 25, 2);
                drawRing(800, 200, 100, 2);
                break;
              case 7:
                drawRing(200, 300, 25, 2);
                drawRing(400, 150, 25, 2);
                drawRing(600, 250, 25, 2);
                drawRing(800, 100, 25, 2);
                drawRing(500, 450, 50, 2);
                break;
            }
          } catch (Exception error) {
            Exception err = error;
            error.printStackTrace();
          }
          break;
        case 14:
          try {
            // For each column, finds the first row where the mask changes from 1 (empty) to 0
            // (ground), comparing from row 1 downward. A column that starts as ground must pass an
            // empty run first, and a column with no such change keeps 0.
            for (pixelX = 0; pixelX < 256; pixelX++) {
              prevHeight = getPixelBit(pixelX, 0);
              pixelY = 1;
              while (pixelY < 128) {
                currentHeight = getPixelBit(pixelX, pixelY);
                if (currentHeight != prevHeight) {
                  if (currentHeight == 0) {
                    columnHeights[pixelX] = (short) pixelY;
                    break;
                  }
                }
                prevHeight = currentHeight;
                pixelY++;
              }
            }
            // Column 0 serves only as the first previous height, so it never gets grass lines.
            prevHeight = columnHeights[0];
            columnIndex = 1;
            while (columnIndex < 256) {
              currentHeight = columnHeights[columnIndex];
              heightDelta = currentHeight - prevHeight;
              if (currentHeight != 0) {
                // Draws three bands below the surface: light at +0..+2, mid at +2..+4 and dark at
                // +4..+6. Each drawLine covers 3 pixels, so neighbouring bands overlap by one.
                canvas.setColor(32, 64, 0);
                canvas.drawLine(columnIndex, currentHeight + 4, columnIndex, currentHeight + 6);
                canvas.setColor(96, 164, 16);
                canvas.drawLine(columnIndex, currentHeight + 2, columnIndex, currentHeight + 4);
                canvas.setColor(128, 192, 32);
                canvas.drawLine(columnIndex, currentHeight, columnIndex, currentHeight + 2);
              }
              // Writes the same height back; setColumnHeight stores only its first two arguments.
              setColumnHeight(columnIndex, currentHeight, heightDelta);
              prevHeight = currentHeight;
              columnIndex++;
            }
          } catch (Exception error) {
            Exception err = error;
            error.printStackTrace();
          }
          break;
      }
    } catch (Exception error) {

    }
    stage++;
    if (stage == 20) {
      return true;
    }
    return false;
  }

  /**
   * Stores height for column x, which must be 0..255 or the array access throws.
   */
  public final void setColumnHeight(int x, int height, int unused) {
    columnHeights[x] = height;
  }

  /**
   * Marks pixel (x, y) empty. Coordinates off the area are ignored, and so are tiles still in mode
   * 0, which already read as empty. Otherwise the tile switches to mode 1 so the bit takes effect.
   */
  public static final void setPixelBit(int x, int y) {
    if (y > 127) {
      return;
    }
    if (y < 0) {
      return;
    }
    if (x < 0) {
      return;
    }
    if (x > 255) {
      return;
    }
    try {
      if (tileState[1][x >> 5][y >> 5] >> 8 == 0) {
        return;
      }
      // For example, x 70 and y 40 set bit 6 of tileBits[2][1][8].
      tileBits[x >> 5][y >> 5][y & 31] = tileBits[x >> 5][y >> 5][y & 31] | 1 << (x & 31);
      tileState[1][x >> 5][y >> 5] = (tileState[1][x >> 5][y >> 5] & 255) | 256;
    } catch (Exception error) {

    }
  }

  /**
   * Marks the whole 32x32 tile containing (x, y) empty by setting all 32 row words to -1 (all bits
   * set) and the mode to 1. Like setPixelBit, it skips mode 0 tiles.
   */
  public static final void fillTile(int x, int y) {
    if (y > 127) {
      return;
    }
    if (y < 0) {
      return;
    }
    if (x < 0) {
      return;
    }
    if (x > 255) {
      return;
    }
    try {
      if (tileState[1][x >> 5][y >> 5] >> 8 == 0) {
        return;
      }
      for (fillBit = 0; fillBit < 32; fillBit++) {
        tileBits[x >> 5][y >> 5][fillBit] = -1;
      }
      tileState[1][x >> 5][y >> 5] = (tileState[1][x >> 5][y >> 5] & 255) | 256;
    } catch (Exception error) {

    }
  }

  /**
   * Returns 1 for an empty pixel and 0 for ground; coordinates outside 256x128 return 0.
   */
  public static final int getPixelBit(int x, int y) {
    if (y > 127) {
      return 0;
    }
    if (y < 0) {
      return 0;
    }
    if (x < 0) {
      return 0;
    }
    if (x > 255) {
      return 0;
    }
    try {
      // Only bits 8..11 form the mode, so the low byte written by stage 2 or by the writers does
      // not change the result.
      tileMode = (tileState[1][x >> 5][y >> 5] >> 8) & 15;
      if (tileMode == 0) {
        return 1;
      }
      if (tileMode == 2) {
        return 0;
      }
      return (tileBits[x >> 5][y >> 5][y & 31] >> (x & 31)) & 1;
    } catch (Exception error) {

    }
    return 0;
  }

  /**
   * Marks one pixel as ground. Unlike setPixelBit, it does not skip mode 0 tiles, and it switches
   * any tile it writes to mode 1.
   */
  public static final void clearPixelBit(int x, int y) {
    try {
      if (y > 127) {
        return;
      }
      if (y < 0) {
        return;
      }
      if (x < 0) {
        return;
      }
      if (x > 255) {
        return;
      }
      // -1 - (1 << b) equals ~(1 << b), so only bit x&31 is cleared; for x 70 every bit but bit 6
      // is kept.
      tileBits[x >> 5][y >> 5][y & 31] = tileBits[x >> 5][y >> 5][y & 31] & (-1 - (1 << (x & 31)));
      tileState[1][x >> 5][y >> 5] = (tileState[1][x >> 5][y >> 5] & 255) | 256;
    } catch (Exception error) {

    }
  }

  /**
   * Zeroes the whole row word holding (x, y), which covers pixels (x & ~31) through (x | 31) of
   * row y, not only one pixel.
   */
  public static final void clearTile(int x, int y) {
    try {
      if (y > 127) {
        return;
      }
      if (y < 0) {
        return;
      }
      if (x < 0) {
        return;
      }
      if (x > 255) {
        return;
      }
      tileBits[x >> 5][y >> 5][y & 31] = 0;
      tileState[1][x >> 5][y >> 5] = (tileState[1][x >> 5][y >> 5] & 255) | 256;
    } catch (Exception error) {

    }
  }

  // Repaints a span with the sky gradient and marks its pixels as empty.
  public static final void drawSkyLine(int x1, int x2, int y) {
    // Zero-length spans are skipped. The endpoints are clamped to 0..256 and ordered, and the span
    // covers spanStart up to spanEnd - 1.
    if (x1 == x2) {
      return;
    }
    if (y < 0) {
      return;
    }
    // Row 128 passes this check; it gets the base colour and setPixelBit then ignores it.
    if (y > 128) {
      return;
    }
    if (x1 < 0) {
      x1 = 0;
    }
    if (x2 < 0) {
      x2 = 0;
    }
    if (x1 > 256) {
      x1 = 256;
    }
    if (x2 > 256) {
      x2 = 256;
    }
    if (x1 > x2) {
      spanStart = x2;
      spanEnd = x1;
    } else {
      spanStart = x1;
      spanEnd = x2;
    }
    if (y < 0 || y > 127) {
      canvas.setColor(skyBaseR, skyBaseG, skyBaseB);
    } else {
      // Uses band y >> 3 with the same formula as stage 0, so the repainted row matches its
      // gradient band; y 50 gives band 6.
      canvas.setColor(skyBaseR + (skyDeltaR * (y >> 3) >> 4), skyBaseG + (skyDeltaG * (y >> 3) >> 4), skyBaseB + (skyDeltaB * (y >> 3) >> 4));
    }
    if (spanStart < spanEnd) {
      canvas.drawLine(spanStart, y, spanEnd - 1, y);
    }
    for (spanIndex = spanStart; spanIndex < spanEnd; spanIndex++) {
      setPixelBit(spanIndex, y);
      // Drops a column's recorded surface when this row lies 0..19 rows below it, so a surface at
      // 60 is cleared for y 60..79. shadeLimit keeps only the low 7 bits of the stored height.
      pixelValue = columnHeights[spanIndex];
      shadeLimit = pixelValue & 127;
      if (y - shadeLimit >= 0) {
        if (y - shadeLimit <= 19) {
          columnHeights[spanIndex] = 0;
        }
      }
    }
  }

  // Draws the ground tile image over a span and clears its mask bits.
  public static final void drawTileSpan(int x1, int x2, int y) {
    try {
      if (x1 == x2) {
        return;
      }
      if (y < 0) {
        return;
      }
      if (y >= 128) {
        return;
      }
      if (x1 < 0) {
        x1 = 0;
      }
      if (x2 < 0) {
        x2 = 0;
      }
      if (x1 > 256) {
        x1 = 256;
      }
      if (x2 > 256) {
        x2 = 256;
      }
      if (x1 > x2) {
        spanStart = x2;
        spanEnd = x1;
      } else {
        spanStart = x1;
        spanEnd = x2;
      }
      // The tile image is laid in 128-pixel blocks: the origin is spanStart rounded down to a
      // multiple of 128, and a second copy at +128 is drawn when spanEnd rounds to a different
      // block. tileOriginY is 0 for every row that reaches this point.
      tileOriginX = (spanStart >> 7) << 7;
      tileOriginY = (y >> 7) << 7;
      canvas.setClip(spanStart, y, spanEnd, y);
      // This one-row clip replaces the one set just above and limits both image draws to row y.
      // Anchor 20 is Graphics.TOP | Graphics.LEFT.
      canvas.setClip(spanStart, y, spanEnd - spanStart, 1);
      canvas.drawImage(GameSettings.tileImages[tileSet], tileOriginX, tileOriginY, 20);
      if ((spanEnd >> 7) << 7 != tileOriginX) {
        canvas.drawImage(GameSettings.tileImages[tileSet], tileOriginX + 128, tileOriginY, 20);
      }
      // Short spans are cleared bit by bit. Longer ones clear head pixels up to the next 32-pixel
      // boundary, then whole row words through clearTile, then tail pixels. For the span 10..100,
      // pixels 10..31 are cleared singly, then the words at 32 and 64 (pixels 32..95), then pixels
      // 96..99.
      if (spanEnd - spanStart < 32) {
        for(spanIndex = spanStart; spanIndex < spanEnd; spanIndex++) {
          clearPixelBit(spanIndex, y);
        }
      } else {
        leftSpan = 31 - (spanStart & 31);
        rightSpan = spanEnd & 31;
        dropLength = (spanEnd - rightSpan - (spanStart + leftSpan)) & 16777185;
        for(spanIndex = spanStart; spanIndex <= spanStart + leftSpan; spanIndex++) {
          clearPixelBit(spanIndex, y);
        }
        for(spanIndex = spanStart + leftSpan + 1; spanIndex < spanStart + leftSpan + dropLength; spanIndex += 32) {
          clearTile(spanIndex, y);
        }
        for(spanIndex = spanEnd - rightSpan; spanIndex < spanEnd; spanIndex++) {
          clearPixelBit(spanIndex, y);
        }
      }
      // Restores the full 256x128 clip for later drawing.
      canvas.setClip(0, 0, 256, 128);
    } catch (Exception error) {

    }
  }

  // Midpoint circle: cuts a round hole of sky into the terrain.
  public static final void fillCircleSpans(int x, int y, int r) {
    if (y < -r) {
      return;
    }
    if (x < -r) {
      return;
    }
    if (x > 255 + r) {
      return;
    }
    if (y > 127 + r) {
      return;
    }
    GameSettings.markColumn(x, y, r);
    circleError = 1 - r;
    circleDx = 0;
    circleDy = -2 * r;
    circleX = 0;
    circleY = r;
    // Uses the same midpoint stepping as fillCircle, sharing its static circle fields, but calls
    // drawSkyLine for each span.
    drawSkyLine(x - r, x + r, y);

    while (circleX < circleY) {
      if (circleError >= 0) {
        circleY--;
        circleDy += 2;
        circleError += circleDy;
      }
      circleX++;
      circleDx += 2;
      circleError += circleDx + 1;
      drawSkyLine(x - circleX, x + circleX, y + circleY);
      drawSkyLine(x - circleX, x + circleX, y - circleY);
      drawSkyLine(x - circleY, x + circleY, y + circleX);
      drawSkyLine(x - circleY, x + circleY, y - circleX);
    }
  }

  /**
   * Reads the quarter-wave table for an angle of 4096 units per turn, scaled so that 65536 is one.
   * The angle is shifted back by 1024, and the quadrant chooses the table direction and sign.
   * sin(0) lands in the last quadrant at sineTable[1023], near 65536, and sin(1024) gives
   * -sineTable[0], which is 0.
   */
  public static final int sin(int angle) {
    phaseIndex = (angle - 1024) & 4095;
    tableIndex = phaseIndex & 1023;
    if (phaseIndex < 1024) {
      sineValue = -sineTable[tableIndex];
    } else if (phaseIndex < 2048) {
      sineValue = -sineTable[1023 - tableIndex];
    } else if (phaseIndex < 3072) {
      sineValue = sineTable[tableIndex];
    } else if (phaseIndex < 4096) {
      sineValue = sineTable[1023 - tableIndex];
    }
    return sineValue;
  }

  /**
   * Does the same lookup without the shift: cos(0) is sineTable[0], which is 0, and cos(1024) is
   * sineTable[1023], near 65536.
   */
  public static final int cos(int angle) {
    phaseIndex = angle & 4095;
    tableIndex = phaseIndex & 1023;
    if (phaseIndex < 1024) {
      sineValue = sineTable[tableIndex];
    } else if (phaseIndex < 2048) {
      sineValue = sineTable[1023 - tableIndex];
    } else if (phaseIndex < 3072) {
      sineValue = -sineTable[tableIndex];
    } else if (phaseIndex < 4096) {
      sineValue = -sineTable[1023 - tableIndex];
    }
    return sineValue;
  }

  /**
   * Must run before sin or cos. Entry i holds the series value at phaseAccumulator, which starts
   * from its current value, advances by phaseStep per entry and is not reset here.
   */
  public static final void initSineTable() {
    for (tableBuildIndex = 0; tableBuildIndex < 1024; tableBuildIndex++) {
      sineTable[tableBuildIndex] = taylorSine((long) phaseAccumulator);
      phaseAccumulator += phaseStep;
    }
  }

  // Fixed-point sine from a truncated Taylor series.
  private static int taylorSine(long x) {
    // x is in 2^24 units, and the sum is x - x^3/3! + x^5/5! - x^7/7! + x^9/9! - x^11/11!. The
    // final >>8 converts the result to 65536 per one.
    oddDivisor = 3L;
    termSign = -1L;
    sineSum = x;
    for (termIndex = 0; termIndex < taylorTerms; termIndex++) {
      // Java evaluates the power call fully before factorial runs, so the two results do not mix
      // in their shared accumulator field.
      sineSum += termSign * (power(x, oddDivisor) / factorial(oddDivisor));
      oddDivisor += 2L;
      termSign *= -1L;
    }
    return (int) (sineSum >> 8);
  }

  /**
   * Multiplies n, n-1 and so on down to 1 over n steps, so factorial(5) = 120; n of 0 or less
   * returns 1. The largest call here, 11!, is 39,916,800.
   */
  private static long factorial(long n) {
    factorialValue = n;
    accumulator = 1L;
    for (loopCounter = 0; loopCounter < n; loopCounter++) {
      accumulator *= factorialValue;
      factorialValue--;
    }
    return accumulator;
  }

  /**
   * Computes base^exponent in 2^24 fixed point, shifting each product right by 24; an exponent of
   * 1 or less returns base unchanged. Table inputs stay below 2^25, so each product stays below
   * 2^50.
   */
  private static long power(long base, long exponent) {
    accumulator = base;
    if (exponent > 1L) {
      for (loopCounter = 1; loopCounter < exponent; loopCounter++) {
        accumulator = (accumulator * base) >> 24;
      }
    }
    return accumulator;
  }
}
