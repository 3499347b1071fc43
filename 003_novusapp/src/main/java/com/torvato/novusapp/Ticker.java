/*
 * Holds up to eight text items and draws them scrolled inside one rectangle. setArea must come
 * before addItem, because it empties the list and zeroes the scroll. scroll moves the offset from
 * key input, and drawAll or drawLoop pass it to each item's scrolling draw, recording in endShown
 * whether the end was reached.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;

public final class Ticker {
  /**
   * addItem drops anything past eight items.
   */
  static int[] itemIds = new int[8];
  static int[] itemPositions = new int[8];
  static int itemCount = 0;
  static int areaX;
  static int areaY;
  static int areaWidth;
  static int areaHeight;
  /**
   * Changes in 8-pixel steps and is capped at 0.
   */
  static int scrollOffset = 0;
  static int drawIndex;
  static boolean endShown = false;

  public static final void addItem(int id, int position) {
      if (itemCount < itemIds.length) {
          itemIds[itemCount] = id;
          itemPositions[itemCount] = position;
          itemCount++;
      }
  }

  public static final void setArea(int x, int y, int width, int height) {
      itemCount = 0;
      areaX = x;
      areaY = y;
      areaWidth = width;
      areaHeight = height;
      scrollOffset = 0;
  }

  /**
   * Offset is 0 at the top and only goes negative. Down is refused once the last draw reported
   * endShown, so content cannot scroll past its end.
   */
  public static final void scroll() {
      if (Engine.keyUp) {
          scrollOffset += 8;
          if (scrollOffset > 0) scrollOffset = 0;
      }
      if (Engine.keyDown && !endShown) {
          scrollOffset -= 8;
      }
  }

  /**
   * endShown keeps only the result for the last item drawn. A marker pair appears above the area
   * while scrolled down, and below it while more content remains.
   */
  public static final void drawAll(Graphics graphics) {
      for (drawIndex = 0; drawIndex < itemCount; drawIndex++) {
          endShown = Engine.strings.drawScrolling(graphics, itemIds[drawIndex], areaX, areaY, areaWidth, areaHeight, 16, Engine.paragraphFont, itemPositions[drawIndex], scrollOffset);
      }
      if (scrollOffset < 0) {
          drawTopMarks();
      }
      if (!endShown) {
          drawBottomMarks();
      }
  }

  /**
   * Draws the same way as drawAll, without the up and down markers, and still updates endShown.
   */
  public static final void drawLoop(Graphics graphics) {
      for (drawIndex = 0; drawIndex < itemCount; drawIndex++) {
          endShown = Engine.strings.drawScrolling(graphics, itemIds[drawIndex], areaX, areaY, areaWidth, areaHeight, 16, Engine.paragraphFont, itemPositions[drawIndex], scrollOffset);
      }
  }

  /**
   * Paints two markers at x 88 and x 264, a quarter and three quarters across the 352-wide screen,
   * 7 pixels above the area, using transform 6 about reference pixel (6, 8).
   */
  public static final void drawTopMarks() {
      Overlay.sprite.defineReferencePixel(6, 8);
      Overlay.sprite.setTransform(6);
      Overlay.sprite.setRefPixelPosition(88, areaY - 7);
      Overlay.sprite.paint(SpriteRenderer.graphics);
      Overlay.sprite.setRefPixelPosition(264, areaY - 7);
      Overlay.sprite.paint(SpriteRenderer.graphics);
  }

  /**
   * Paints the same pair 7 pixels below the area's bottom, with transform 5.
   */
  public static final void drawBottomMarks() {
      Overlay.sprite.defineReferencePixel(6, 8);
      Overlay.sprite.setTransform(5);
      Overlay.sprite.setRefPixelPosition(88, areaY + areaHeight + 7);
      Overlay.sprite.paint(SpriteRenderer.graphics);
      Overlay.sprite.setRefPixelPosition(264, areaY + areaHeight + 7);
      Overlay.sprite.paint(SpriteRenderer.graphics);
  }
}
