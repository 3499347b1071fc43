/*
 * Projects world points onto a 176x220 screen using a per-row 16.16 perspective table, and draws a
 * ground grid, posts, pillars and simple shapes for a playfield. Each draw method scales world x
 * by depthTable[y], moves it to screen column 88 minus the camera x, and takes screen y as world y
 * minus camera height minus object height. In perspective mode every input is first multiplied by
 * 30037/65536. The caller must supply graphics through setGraphics, fill the tables with
 * buildDepthTables, and position the camera with setScroll. Intermediate results sit in instance
 * fields that every call overwrites, so calls must not overlap. The class also loads images and
 * paints a noisy striped terrain texture.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class HorizonRenderer {
  /**
   * Camera offsets subtracted from projected points; in perspective mode they are scaled by
   * 30037/65536 before use.
   */
  int cameraX = 0;
  int cameraHeight = 0;
  /**
   * Scratch fields shared by every draw method; each call recomputes the ones it reads, so their
   * values only describe the most recent call.
   */
  int screenX1;
  int screenX2;
  int scaledX1;
  int scaledY1;
  int scaledCameraY;
  int scaledCameraX;
  int scaledX2;
  int scaledY2;
  int heightOffset1;
  int heightOffset2;
  int scaledSize;
  int scaledHeight;
  int scaledX3;
  int scaledY3;
  int heightOffset3;
  int screenX3;
  /**
   * World row of the horizon line; the far row is 800 below it and the middle row 400 below it.
   */
  int horizonY = 64;
  int pillarIndex;
  int pillarX1;
  int pillarY1;
  int pillarX2;
  int pillarY2;
  Image pillarImage;
  Image skyImage;
  Image groundImage;
  Image sprite2Image;
  Image sprite1Image;
  Graphics graphics;
  /**
   * Every draw method reads this: above zero selects the scaled path, zero or below the unscaled
   * one.
   */
  int perspectiveMode = 1;
  int stripeIndex;
  int stripeCount;
  int textureOffsetX;
  int textureOffsetY;
  int textureWidth;
  int textureHeight;
  int scrollX;
  int divisor;
  long reciprocalFixed;
  int noiseIndex;
  Graphics imageGraphics;
  /**
   * 1.0 in 16.16 fixed point; fovStart is 0.625, the scale the depth table falls towards.
   */
  int fixedOne = 65536;
  int fovStart = 40960;
  int depthStep;
  int depthValue;
  /**
   * Filled by buildDepthTables for rows 1 to 959; indexTable[i] holds 960 - i.
   */
  int[] indexTable = new int[960];
  int[] depthTable = new int[960];
  /**
   * 16.16 reciprocal of each depthTable entry; row 959 holds 65536.
   */
  int[] reciprocalTable = new int[960];
  int tableIndex;

  public final void enablePerspective(int mode) {
    // Sets the value that makes each draw method take its scaled path.
    perspectiveMode = 1;
  }

  public final void drawGroundLine(int x1, int y1, int x2, int y2) {
    // Caps the far end at getFarY (864) so depthTable[y2] stays inside the table.
    if (y2 > 800 + horizonY) {
      y2 = 800 + horizonY;
    }

    // world coordinates are scaled by 30037/65536 in perspective mode
    scaledX1 = x1 * 30037 >> 16;
    scaledY1 = y1 * 30037 >> 16;
    scaledX2 = x2 * 30037 >> 16;
    scaledY2 = y2 * 30037 >> 16;
    scaledCameraY = cameraHeight * 30037 >> 16;
    scaledCameraX = cameraX * 30037 >> 16;
    // The depth row is looked up with the unscaled y, while the screen y below uses the scaled
    // one.
    screenX1 = scaledX1 * depthTable[y1] >> 16;
    screenX2 = scaledX2 * depthTable[y2] >> 16;
    screenX1 += 88 - scaledCameraX;
    screenX2 += 88 - scaledCameraX;
    graphics.setColor(160, 200, 160);
    // the parameters are reused for the clipped screen endpoints:
    // x1/y1 hold the two screen x values, x2/y2 the two screen y values
    x1 = screenX1;
    y1 = screenX2;
    x2 = scaledY1 - scaledCameraY;
    y2 = scaledY2 - scaledCameraY;
    // Top clip: if the first point is above the screen, slide its x along the line. Example: ys
    // -10 and 90, xs 50 and 150 give 50 + 100 * 10 / 100 = 60, and y becomes 1.
    if (x2 <= 0) {
      if (y2 - x2 != 0) {
        x1 += (y1 - x1) * (0 - x2) / Math.abs(y2 - x2);
      }

      x2 = 1;
    }

    // Bottom clip at row 220: pulls the second x towards the first by the share of the line below
    // the screen, then pins y to 219.
    if (y2 >= 220) {
      if (y2 - x2 != 0) {
        y1 += (x1 - y1) * (y2 - 220) / Math.abs(y2 - x2);
      }

      y2 = 219;
    }

    // Left clip: the first x is pinned to 1 and the first y is moved along the line by the same
    // proportion.
    if (x1 <= 0) {
      if (y1 - x1 != 0) {
        x2 += (y2 - x2) * (0 - x1) / Math.abs(y1 - x1);
      }

      x1 = 1;
    }

    // Right clip at column 176: moves the second y along the line, then pins its x to 175.
    if (y1 >= 176) {
      if (y1 - x1 != 0) {
        y2 += (x2 - y2) * (y1 - 176) / Math.abs(y1 - x1);
      }

      y1 = 175;
    }

    // Arguments are rebuilt as (x, y, x, y) from the reused parameter pairs.
    graphics.drawLine(x1, x2, y1, y2);
  }

  public final void drawHorizontalLine(int x1, int y1, int x2, int y2) {
    scaledX1 = x1 * 30037 >> 16;
    scaledY1 = y1 * 30037 >> 16;
    scaledX2 = x2 * 30037 >> 16;
    scaledY2 = y2 * 30037 >> 16;
    scaledCameraY = cameraHeight * 30037 >> 16;
    scaledCameraX = cameraX * 30037 >> 16;
    screenX1 = scaledX1 * depthTable[y1] >> 16;
    screenX2 = scaledX2 * depthTable[y2] >> 16;
    screenX1 += 88 - scaledCameraX;
    screenX2 += 88 - scaledCameraX;
    graphics.setColor(160, 200, 160);
    // Draws a one-pixel-high rect starting at screenX1 with the absolute width, so the left end
    // must come first, as drawGrid passes it; only y1 sets the row.
    graphics.fillRect(screenX1, scaledY1 - scaledCameraY, Math.abs(screenX2 - screenX1), 1);
  }

  public final void drawSlantedLine(int x1, int y1, int height1, int x2, int y2, int height2, int color) {
    // Row 0 of depthTable is never filled by buildDepthTables, so rows are kept at 1 or more.
    if (y1 <= 0) {
      y1 = 1;
    }

    if (y2 <= 0) {
      y2 = 1;
    }

    // A row past 959 throws on the table lookup; the exception is swallowed and nothing is drawn.
    try {
      if (perspectiveMode > 0) {
        scaledX1 = x1 * 30037 >> 16;
        scaledY1 = y1 * 30037 >> 16;
        scaledX2 = x2 * 30037 >> 16;
        scaledY2 = y2 * 30037 >> 16;
        heightOffset1 = height1 * 30037 >> 16;
        heightOffset2 = height2 * 30037 >> 16;
        scaledCameraY = cameraHeight * 30037 >> 16;
        scaledCameraX = cameraX * 30037 >> 16;
        screenX1 = scaledX1 * depthTable[y1] >> 16;
        screenX2 = scaledX2 * depthTable[y2] >> 16;
        screenX1 += 88 - scaledCameraX;
        screenX2 += 88 - scaledCameraX;
        graphics.setColor(color);
        // Screen y is the scaled row minus the scaled camera height minus the scaled object
        // height.
        graphics.drawLine(screenX1, scaledY1 - scaledCameraY - heightOffset1, screenX2, scaledY2 - scaledCameraY - heightOffset2);
      } else {
        // Unscaled path. Example: x 100 at row 464 uses depthTable[464] = 53161, giving 100 *
        // 53161 >> 16 = 81, so screen x is 169 with cameraX 0.
        screenX1 = x1 * depthTable[y1] >> 16;
        screenX2 = x2 * depthTable[y2] >> 16;
        screenX1 += 88 - cameraX;
        screenX2 += 88 - cameraX;
        graphics.setColor(color);
        graphics.drawLine(screenX1, y1 - cameraHeight - height1, screenX2, y2 - cameraHeight - height2);
      }

    } catch (Exception e) {
    }
  }

  public final void drawScaledLine(int x, int y, int height, int size, int rectHeight, int color) {
    if (y <= 0) {
      y = 1;
    }

    try {
      if (perspectiveMode > 0) {
        scaledX1 = x * 30037 >> 16;
        scaledY1 = y * 30037 >> 16;
        scaledSize = size * 30037;
        scaledSize >>= 16;
        scaledHeight = rectHeight * 30037;
        scaledHeight >>= 16;
        heightOffset1 = height * 30037 >> 16;
        scaledCameraY = cameraHeight * 30037 >> 16;
        scaledCameraX = cameraX * 30037 >> 16;
        screenX1 = scaledX1 * depthTable[y] >> 16;
        // Width shrinks with depth, while the rect height is only scaled by 30037/65536, not by
        // depth.
        scaledSize = scaledSize * depthTable[y] >> 16;
        screenX1 += 88 - scaledCameraX;
        graphics.setColor(color);
        graphics.fillRect(screenX1, scaledY1 - scaledCameraY - heightOffset1, scaledSize, scaledHeight);
      } else {
        screenX1 = x * depthTable[y] >> 16;
        scaledSize = size * depthTable[y] >> 16;
        screenX1 += 88 - cameraX;
        graphics.setColor(color);
        graphics.fillRect(screenX1, y - cameraHeight - height, scaledSize, rectHeight);
      }

    } catch (Exception e) {
    }
  }

  public final void fillCircle(int x, int y, int height, int size, int color) {
    if (y <= 0) {
      y = 1;
    }

    try {
      if (perspectiveMode > 0) {
        scaledX1 = x * 30037 >> 16;
        scaledY1 = y * 30037 >> 16;
        scaledSize = size * 30037;
        scaledSize >>= 16;
        heightOffset1 = height * 30037 >> 16;
        scaledCameraY = cameraHeight * 30037 >> 16;
        scaledCameraX = cameraX * 30037 >> 16;
        screenX1 = scaledX1 * depthTable[y] >> 16;
        scaledSize = scaledSize * depthTable[y] >> 16;
        screenX1 += 88 - scaledCameraX;
        graphics.setColor(color);
        // The arc box is offset by half its size, so the disc is centred on the projected point
        // and grows with depthTable[y].
        graphics.fillArc(screenX1 - (scaledSize >> 1), scaledY1 - scaledCameraY - heightOffset1 - (scaledSize >> 1), scaledSize, scaledSize, 0, 360);
      } else {
        screenX1 = x * depthTable[y] >> 16;
        scaledSize = size * depthTable[y] >> 16;
        screenX1 += 88 - cameraX;
        graphics.setColor(color);
        graphics.fillArc(screenX1 - (scaledSize >> 1), y - cameraHeight - height - (scaledSize >> 1), scaledSize, scaledSize, 0, 360);
      }

    } catch (Exception e) {
    }
  }

  public final void drawWedge(int x1, int y1, int height1, int x2, int y2, int height2, int color) {
    if (y1 <= 0) {
      y1 = 1;
    }

    if (y2 <= 0) {
      y2 = 1;
    }

    try {
      // Wedges are drawn only on the unscaled path; in perspective mode the call does nothing.
      if (perspectiveMode <= 0) {
        // darken the colour to half brightness when the wedge slopes away
        if (color > 0 && y1 - cameraHeight - height1 > y2 - cameraHeight - height2) {
          // The mask clears each channel's low bit so the shift cannot carry into the next
          // channel. Example: 0xFF8040 becomes 0xFE8040, then 0x7F4020.
          color = (color & 0xfefefe) >> 1;
        }

        screenX1 = x1 * depthTable[y1] >> 16;
        screenX2 = x2 * depthTable[y2] >> 16;
        screenX1 += 88 - cameraX;
        screenX2 += 88 - cameraX;
        graphics.setColor(color);
        // Two triangles sharing an edge fill a strip 6 pixels wide between the two projected ends.
        graphics.fillTriangle(screenX1 - 3, y1 - cameraHeight - height1, screenX2 - 3, y2 - cameraHeight - height2, screenX1 + 3, y1 - cameraHeight - height1);
        graphics.fillTriangle(screenX1 + 3, y1 - cameraHeight - height1, screenX2 + 3, y2 - cameraHeight - height2, screenX2 - 3, y2 - cameraHeight - height2);
      }

    } catch (Exception e) {
    }
  }

  public final void drawWireTriangle(int x1, int y1, int height1, int x2, int y2, int height2, int x3, int y3, int height3, int color) {
    // Unlike the other primitives, rows are not clamped here; a negative row throws and is
    // swallowed.
    try {
      if (perspectiveMode > 0) {
        scaledX1 = x1 * 30037 >> 16;
        scaledY1 = y1 * 30037 >> 16;
        scaledX2 = x2 * 30037 >> 16;
        scaledY2 = y2 * 30037 >> 16;
        scaledX3 = x3 * 30037 >> 16;
        scaledY3 = y3 * 30037 >> 16;
        heightOffset1 = height1 * 30037 >> 16;
        heightOffset2 = height2 * 30037 >> 16;
        heightOffset3 = height3 * 30037 >> 16;
        scaledCameraY = cameraHeight * 30037 >> 16;
        scaledCameraX = cameraX * 30037 >> 16;
        screenX1 = scaledX1 * depthTable[y1] >> 16;
        screenX2 = scaledX2 * depthTable[y2] >> 16;
        screenX3 = scaledX3 * depthTable[y3] >> 16;
        screenX1 += 88 - scaledCameraX;
        screenX2 += 88 - scaledCameraX;
        screenX3 += 88 - scaledCameraX;
        graphics.setColor(color);
        // Three edges, one per pair of vertices, all drawn in the same colour.
        graphics.drawLine(screenX1, scaledY1 - scaledCameraY - heightOffset1, screenX2, scaledY2 - scaledCameraY - heightOffset2);
        graphics.drawLine(screenX1, scaledY1 - scaledCameraY - heightOffset1, screenX3, scaledY3 - scaledCameraY - heightOffset3);
        graphics.drawLine(screenX2, scaledY2 - scaledCameraY - heightOffset2, screenX3, scaledY3 - scaledCameraY - heightOffset3);
      } else {
        screenX1 = x1 * depthTable[y1] >> 16;
        screenX2 = x2 * depthTable[y2] >> 16;
        screenX3 = x3 * depthTable[y3] >> 16;
        screenX1 += 88 - cameraX;
        screenX2 += 88 - cameraX;
        screenX3 += 88 - cameraX;
        graphics.setColor(color);
        graphics.drawLine(screenX1, y1 - cameraHeight - height1, screenX2, y2 - cameraHeight - height2);
        graphics.drawLine(screenX1, y1 - cameraHeight - height1, screenX3, y3 - cameraHeight - height3);
        graphics.drawLine(screenX2, y2 - cameraHeight - height2, screenX3, y3 - cameraHeight - height3);
      }

    } catch (Exception e) {
    }
  }

  public final int getHorizonY() {
    return horizonY;
  }

  public final int getFarY() {
    // Far edge of the field; drawGroundLine clamps to it.
    return 800 + horizonY;
  }

  public final int getMinX() {
    return -1536;
  }

  public final int getMaxX() {
    return 1536;
  }

  public final int getNearMinX() {
    return -344;
  }

  public final int getNearMaxX() {
    return 344;
  }

  public final int getRoadMinX() {
    return -1280;
  }

  public final int getRoadMaxX() {
    return 1280;
  }

  public final int getCenterX() {
    return 0;
  }

  public final int getMidY() {
    // Middle row, which drawPoles and drawRails place their markers around.
    return 400 + horizonY;
  }

  public final void drawGrid() {
    // Horizontal lines at the horizon and far rows, then seven lines running from the far row to
    // the horizon at x 0, ±900, ±1280 and ±1536.
    drawHorizontalLine(-1536, horizonY, 1536, horizonY);
    drawHorizontalLine(-1536, 800 + horizonY, 1536, 800 + horizonY);
    drawGroundLine(0, 800 + horizonY, 0, horizonY);
    drawGroundLine(-1536, 800 + horizonY, -1536, horizonY);
    drawGroundLine(1536, 800 + horizonY, 1536, horizonY);
    drawGroundLine(1280, 800 + horizonY, 1280, horizonY);
    drawGroundLine(-1280, 800 + horizonY, -1280, horizonY);
    drawGroundLine(900, 800 + horizonY, 900, horizonY);
    drawGroundLine(-900, 800 + horizonY, -900, horizonY);
  }

  public final void drawPoles() {
    // Post markers sit 48 rows either side of the middle row on both x = ±1280 lines; top markers
    // sit on the horizon and far rows.
    drawPostMarker(1280, horizonY + 400 - 48, 12);
    drawPostMarker(1280, horizonY + 400 + 48, 12);
    drawPostMarker(-1280, horizonY + 400 - 48, 12);
    drawPostMarker(-1280, horizonY + 400 + 48, 12);
    drawTopMarker(1280, horizonY + 800);
    drawTopMarker(1280, horizonY);
    drawTopMarker(-1280, horizonY + 800);
    drawTopMarker(-1280, horizonY);
  }

  public final void drawRails() {
    try {
      // One pillar pair per side, joining the two post rows used by drawPoles.
      drawPillar(1280, horizonY + 400 - 48, 1280, horizonY + 400 + 48);
      drawPillar(-1280, horizonY + 400 - 48, -1280, horizonY + 400 + 48);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void drawPillar(int x1, int y1, int x2, int y2) {
    try {
      if (perspectiveMode > 0) {
        pillarX1 = x1 * 30037 >> 16;
        pillarY1 = y1 * 30037 >> 16;
        pillarX2 = x2 * 30037 >> 16;
        pillarY2 = y2 * 30037 >> 16;
        pillarX1 = pillarX1 * depthTable[y1] >> 16;
        pillarX2 = pillarX2 * depthTable[y2] >> 16;
        scaledCameraY = cameraHeight * 30037 >> 16;
        scaledCameraX = cameraX * 30037 >> 16;
        pillarX2 = pillarX2 + (88 - scaledCameraX);
        pillarY2 -= scaledCameraY;
        pillarX1 = pillarX1 + (88 - scaledCameraX);
        pillarY1 -= scaledCameraY;
        graphics.setColor(16777215);
        // Perspective path: a vertical line from 24 to 80 pixels above each end, joined by a
        // crossbar 30 pixels up.
        graphics.drawLine(pillarX1 - 1, pillarY1 - 24, pillarX1 - 1, pillarY1 - 80);
        graphics.drawLine(pillarX2 - 1, pillarY2 - 24, pillarX2 - 1, pillarY2 - 80);
        graphics.setColor(16777215);
        graphics.drawLine(pillarX1 - 1, pillarY1 - 30, pillarX2 - 1, pillarY2 - 30);
      } else {
        pillarX1 = x1 * depthTable[y1] >> 16;
        pillarX1 = pillarX1 + (88 - cameraX);
        pillarY1 = y1 - cameraHeight;
        pillarX2 = x2 * depthTable[y2] >> 16;
        pillarX2 = pillarX2 + (88 - cameraX);
        pillarY2 = y2 - cameraHeight;

        // Stacks the pillar image eight times at 16-pixel steps, each draw clipped to a 34x20
        // window.
        for (pillarIndex = 0; pillarIndex < 8; ++pillarIndex) {
          graphics.setClip(pillarX1 - 20, pillarY1 - 16 * pillarIndex - 88, 34, 20);
          // Anchor 17 is Graphics.HCENTER | Graphics.TOP; the image is read through
          // Game.horizonRenderer, so that instance needs loadPillarImage first.
          graphics.drawImage(Game.horizonRenderer.pillarImage, pillarX1 - 1, pillarY1 - 16 * pillarIndex - 88, 17);
        }

        // The clip must be reset before the bar, or the triangles would be cut to the last tile
        // window.
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(12632256);
        // Two triangles make a bar 4 pixels thick at 68 pixels up, with an edge line one pixel
        // above it.
        graphics.fillTriangle(pillarX1, pillarY1 - 68, pillarX2, pillarY2 - 68, pillarX1 - 4, pillarY1 - 68);
        graphics.fillTriangle(pillarX1 - 4, pillarY1 - 68, pillarX2, pillarY2 - 68, pillarX2 - 4, pillarY2 - 68);
        graphics.setColor(16777215);
        graphics.drawLine(pillarX1 - 2, pillarY1 - 69, pillarX2 - 2, pillarY2 - 69);

        for (pillarIndex = 0; pillarIndex < 8; ++pillarIndex) {
          graphics.setClip(pillarX2 - 20, pillarY2 - 16 * pillarIndex - 88, 34, 20);
          graphics.drawImage(Game.horizonRenderer.pillarImage, pillarX2 - 1, pillarY2 - 16 * pillarIndex - 88, 17);
        }
      }

      // Restores the full-screen clip on both paths so later draws are not confined.
      graphics.setClip(0, 0, 176, 220);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void drawTopMarker(int x, int y) {
    if (perspectiveMode <= 0) {
      screenX1 = x * depthTable[y] >> 16;
      screenX1 += 88 - cameraX;
      // Draws only on the unscaled path, 72 pixels above the projected row.
      Game.sprites.draw(5, 0, 0, screenX1 - 1, y - cameraHeight - 72, 0);
    }
  }

  public final void drawPostMarker(int x, int y, int height) {
    if (perspectiveMode > 0) {
      scaledX1 = x * 30037 >> 16;
      scaledY1 = y * 30037 >> 16;
      scaledCameraY = cameraHeight * 30037 >> 16;
      scaledCameraX = cameraX * 30037 >> 16;
      screenX1 = scaledX1 * depthTable[y] >> 16;
      screenX1 += 88 - scaledCameraX;
      Game.sprites.draw(4, 0, 0, screenX1 - 1, scaledY1 - scaledCameraY, 0);
    } else {
      screenX1 = x * depthTable[y] >> 16;
      screenX1 += 88 - cameraX;
      Game.sprites.draw(4, 0, 0, screenX1 - 1, y - cameraHeight, 0);
    }
  }

  public final void loadPillarImage(String path) {
    try {
      // On failure the stack trace is printed and the field keeps its previous value, null if
      // never loaded.
      pillarImage = Image.createImage(path);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void loadSkyImage(String path) {
    try {
      skyImage = Image.createImage(path);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void loadGroundImage(String path) {
    try {
      groundImage = Image.createImage(path);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void loadTestImage(String path) {
    try {
      // The image is not stored; the only visible result is a printed trace when the resource
      // cannot be loaded.
      Image.createImage(path);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void loadSprite1(String path) {
    try {
      // The image is assigned before the Sprite is built, so it stays set even if that
      // construction throws.
      sprite1Image = Image.createImage(path);
      new Sprite(sprite1Image, sprite1Image.getWidth(), sprite1Image.getHeight());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void loadSprite2(String path) {
    try {
      sprite2Image = Image.createImage(path);
      new Sprite(sprite2Image, sprite2Image.getWidth(), sprite2Image.getHeight());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void verifyImage(String path) {
    try {
      Image.createImage(path);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void setGraphics(Graphics graphics) {
    // Must be called before any draw method or setScroll, all of which use this Graphics.
    this.graphics = graphics;
  }

  public final void setScroll(int x, int y) {
    // Only perspective mode scrolls and redraws the background.
    if (perspectiveMode > 0) {
      // Keeps y in 1 to 740, so cameraHeight stays between 1 and 401.
      if (y > 740) {
        y = 740;
      }

      if (y < 1) {
        y = 1;
      }

      cameraX = x;
      // Example: y 740 gives 740 * 35499 >> 16 = 400, plus 1 is 401; y 1 gives 0 + 1.
      cameraHeight = (y * 35499 >> 16) + 1;
      scrollX = cameraX * 30037 >> 16;
      graphics.setClip(0, 0, 176, 220);
      textureWidth = Game.groundTexture.getWidth();
      textureHeight = Game.groundTexture.getHeight();
      // Java's % keeps the sign of the dividend, so a negative result is wrapped. Example: -10
      // with width 32 becomes 22.
      textureOffsetX = scrollX % textureWidth;
      if (textureOffsetX < 0) {
        textureOffsetX += textureWidth;
      }

      textureOffsetY = cameraHeight * 30037 >> 16;
      textureOffsetY %= textureHeight;
      // Two extra stripes cover the screen after it is shifted up by up to one texture height.
      stripeCount = 220 / textureHeight + 2;

      // alternating two-tone background stripes scrolled with the camera
      for (stripeIndex = 0; stripeIndex < stripeCount; ++stripeIndex) {
        graphics.setColor(34867);
        // Each stripe period is one texture height, split into two halves of different colours.
        graphics.fillRect(0, stripeIndex * textureHeight - textureOffsetY, 176, textureHeight >> 1);
        graphics.setColor(30498);
        graphics.fillRect(0, stripeIndex * textureHeight - textureOffsetY + (textureHeight >> 1), 176, textureHeight >> 1);
      }

      // The grid is drawn over the fresh stripes, using the camera just set.
      drawGrid();
    }
  }

  public final void paintTerrain(Image image) {
    // getGraphics needs a mutable image, such as one made with Image.createImage(width, height).
    imageGraphics = image.getGraphics();
    imageGraphics.setColor(87, 118, 28);
    // Light bands fill quarters 0 and 2, dark bands quarters 1 and 3. They tile exactly only when
    // the height is a multiple of 4; with 30, rows 14 and 29 are left unpainted.
    imageGraphics.fillRect(0, 0, image.getWidth(), image.getHeight() >> 2);
    imageGraphics.fillRect(0, image.getHeight() >> 1, image.getWidth(), image.getHeight() >> 2);
    imageGraphics.setColor(54, 85, 15);
    imageGraphics.fillRect(0, image.getHeight() >> 2, image.getWidth(), image.getHeight() >> 2);
    imageGraphics.fillRect(0, (image.getHeight() >> 1) + (image.getHeight() >> 2), image.getWidth(), image.getHeight() >> 2);

    // scatter randomly tinted pixels over each quarter band
    for (noiseIndex = 0; noiseIndex < 1024; ++noiseIndex) {
      // Each pass puts one pixel in every band, in the band's base colour with its green varied by
      // Game.random(64) - 32.
      imageGraphics.setColor(87, 118 + (Game.random(64) - 32), 28);
      imageGraphics.fillRect(Game.random(image.getWidth()), Game.random(image.getHeight() >> 2), 1, 1);
      imageGraphics.setColor(54, 85 + (Game.random(64) - 32), 15);
      imageGraphics.fillRect(Game.random(image.getWidth()), Game.random(image.getHeight() >> 2) + (image.getHeight() >> 2), 1, 1);
      imageGraphics.setColor(87, 118 + (Game.random(64) - 32), 28);
      imageGraphics.fillRect(Game.random(image.getWidth()), Game.random(image.getHeight() >> 2) + (image.getHeight() >> 1), 1, 1);
      imageGraphics.setColor(54, 85 + (Game.random(64) - 32), 15);
      imageGraphics.fillRect(Game.random(image.getWidth()), Game.random(image.getHeight() >> 2) + (image.getHeight() >> 2) + (image.getHeight() >> 1), 1, 1);
    }

  }

  public final void buildDepthTables() {
    // (65536 - 40960) / 960 is 25 after integer division.
    depthStep = (fixedOne - fovStart) / 960;
    depthValue = fixedOne;

    // fixed-point (16.16) perspective scale per row, falling from 1.0 towards fovStart
    for (tableIndex = 0; tableIndex < 960; ++tableIndex) {
      try {
        // Row 960 - tableIndex is written, so depth falls towards low rows. Row 960 is beyond the
        // 960-entry arrays, so that pass throws, is caught, and skips the decrement. As a result,
        // row 959 gets 65536, each lower row 25 less, and row 1 gets 41586.
        indexTable[960 - tableIndex] = tableIndex;
        depthTable[960 - tableIndex] = depthValue;
        // 128 * depthValue stays below 2^23, so it fits in an int.
        divisor = 128 * depthValue;
        reciprocalFixed = 128L;
        reciprocalFixed <<= 32;
        // (128 << 32) / (128 * d) is 2^32 / d, the 16.16 reciprocal; d = 65536 gives 65536.
        reciprocalFixed /= divisor;
        reciprocalTable[960 - tableIndex] = (int)reciprocalFixed;
        depthValue -= depthStep;
      } catch (Exception e) {
      }
    }

  }
}
