/*
 * Draws a scrolling ground view inside a 352 by 416 clip in one of two modes chosen by
 * perspective. In the close view each world point (x, z) maps to screen x = (x * scaleTable[z] >>
 * 16) + 176 - camX and screen y = z - camY. The distant view (perspective > 0) first shrinks every
 * coordinate by 28398/65536 and then applies the same mapping. renderScene is the per-frame entry:
 * it sets the camera, paints ground stripes, then draws the mode's line set, stars and background;
 * posts, wires and triangles are separate calls that read the same camera. initTables must fill
 * scaleTable, setGraphics must supply canvas, and the loaders must supply images before drawing.
 * renderOverlay draws a small fixed-origin map of the ground, the actors and the ball.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Renderer {
   /**
    * Camera offset subtracted from every screen coordinate; renderScene sets it each frame.
    */
   int camX = 0;
   int camY = 0;
   /**
    * While true, setPerspective is ignored, so the view mode stays fixed until unfreeze.
    */
   boolean frozen = false;

   public final void freeze() {
      this.frozen = true;
   }

   public final void unfreeze() {
      this.frozen = false;
   }

   public final void setPerspective(int perspective) {
      if (!this.frozen) {
         this.perspective = perspective;
      }
   }

   /**
    * Draws a dashed line along z: dashes of length dash separated by gaps of the same length,
    * starting at the smaller z. For z from 864 to 64 with dash 64, cursor takes 64, 192, ..., 832,
    * giving seven dashes; the last, 832 to 896, is cut to 864 by the clamp in drawGreenLine or
    * drawFaintLine. Every dash uses the full x1 and x2, so a slanted line repeats its whole slant
    * on each dash.
    */
   public final void drawDashedX(int x1, int z1, int x2, int z2, int dash) {
      // The swap lets the loop always count upward; cursor and swapTemp are shared fields, not
      // locals.
      if (z1 > z2) {
         this.swapTemp = z1;
         z1 = z2;
         z2 = this.swapTemp;
      }

      // perspective > 0 picks the shrunk faint renderer; otherwise full-size green lines are
      // drawn.
      if (this.perspective > 0) {
         for (this.cursor = z1; this.cursor < z2; this.cursor += dash << 1) {
            this.drawFaintLine(x1, this.cursor, x2, this.cursor + dash);
         }
      } else {
         for (this.cursor = z1; this.cursor < z2; this.cursor += dash << 1) {
            this.drawGreenLine(x1, this.cursor, x2, this.cursor + dash);
         }
      }

   }

   /**
    * Same dash pattern along x for a line between z1 and z2. From -1280 to 1280 with dash 32 the
    * cursor steps by 64 and draws 40 dashes, from -1280..-1248 up to 1216..1248. Neither renderer
    * it calls clamps x, so a dash starting just before x2 can end past it when the span is not a
    * multiple of 2 * dash.
    */
   public final void drawDashedZ(int x1, int z1, int x2, int z2, int dash) {
      if (x1 > x2) {
         this.swapTemp = x1;
         x1 = x2;
         x2 = this.swapTemp;
      }

      if (this.perspective > 0) {
         for (this.cursor = x1; this.cursor < x2; this.cursor += dash << 1) {
            this.drawFaintLineAlt(this.cursor, z1, this.cursor + dash, z2);
         }
      } else {
         for (this.cursor = x1; this.cursor < x2; this.cursor += dash << 1) {
            this.drawWhiteLine(this.cursor, z1, this.cursor + dash, z2);
         }
      }

   }

   /**
    * Scales x by the row's factor, so points pull toward the centre column 176 on rows with
    * smaller factors; y is only shifted by camY. With camX 0, scaleTable[64] = 43136 and
    * scaleTable[864] = 63136 as built by initTables, x 1536 lands at (1536 * 43136 >> 16) + 176 =
    * 1187 on row 64 and at 1479 + 176 = 1655 on row 864.
    */
   public final void drawGreenLine(int x1, int z1, int x2, int z2) {
      // Only z2 is clamped, to the bottom row 800 + horizon; this trims the last dash from
      // drawDashedX, while z1 is used as given.
      if (z2 > 800 + this.horizon) {
         z2 = 800 + this.horizon;
      }

      this.screenX1 = x1 * this.scaleTable[z1] >> 16;
      this.screenX2 = x2 * this.scaleTable[z2] >> 16;
      this.screenX1 += 176 - this.camX;
      this.screenX2 += 176 - this.camX;
      this.canvas.setColor(220, 255, 220);
      this.canvas.drawLine(this.screenX1, z1 - this.camY, this.screenX2, z2 - this.camY);
   }

   /**
    * Same mapping as drawGreenLine without the clamp; used for lines along x and the close-view
    * dashes along x.
    */
   public final void drawWhiteLine(int x1, int z1, int x2, int z2) {
      this.screenX1 = x1 * this.scaleTable[z1] >> 16;
      this.screenX2 = x2 * this.scaleTable[z2] >> 16;
      this.screenX1 += 176 - this.camX;
      this.screenX2 += 176 - this.camX;
      this.canvas.setColor(255, 255, 255);
      this.canvas.drawLine(this.screenX1, z1 - this.camY, this.screenX2, z2 - this.camY);
   }

   /**
    * The table is still indexed with the unshrunk z, so each row keeps the close view's factor.
    * Example with camX 0: x 1536, z 864 gives worldX 665 and worldY 374, then 665 * 63136 >> 16 =
    * 640, so the point draws at (816, 374 - scaledCamY).
    */
   public final void drawFaintLine(int x1, int z1, int x2, int z2) {
      if (z2 > 800 + this.horizon) {
         z2 = 800 + this.horizon;
      }

      // 28398/65536 shrinks world coordinates for the distant view
      this.worldX1 = x1 * 28398 >> 16;
      this.worldY1 = z1 * 28398 >> 16;
      this.worldX2 = x2 * 28398 >> 16;
      this.worldY2 = z2 * 28398 >> 16;
      this.scaledCamY = this.camY * 28398 >> 16;
      this.scaledCamX = this.camX * 28398 >> 16;
      this.screenX1 = this.worldX1 * this.scaleTable[z1] >> 16;
      this.screenX2 = this.worldX2 * this.scaleTable[z2] >> 16;
      this.screenX1 += 176 - this.scaledCamX;
      this.screenX2 += 176 - this.scaledCamX;
      this.canvas.setColor(160, 200, 160);
      this.canvas.drawLine(this.screenX1, this.worldY1 - this.scaledCamY, this.screenX2, this.worldY2 - this.scaledCamY);
   }

   /**
    * Identical to drawFaintLine except that z2 is not clamped; used for lines along x and the
    * distant-view dashes.
    */
   public final void drawFaintLineAlt(int x1, int z1, int x2, int z2) {
      this.worldX1 = x1 * 28398 >> 16;
      this.worldY1 = z1 * 28398 >> 16;
      this.worldX2 = x2 * 28398 >> 16;
      this.worldY2 = z2 * 28398 >> 16;
      this.scaledCamY = this.camY * 28398 >> 16;
      this.scaledCamX = this.camX * 28398 >> 16;
      this.screenX1 = this.worldX1 * this.scaleTable[z1] >> 16;
      this.screenX2 = this.worldX2 * this.scaleTable[z2] >> 16;
      this.screenX1 += 176 - this.scaledCamX;
      this.screenX2 += 176 - this.scaledCamX;
      this.canvas.setColor(160, 200, 160);
      this.canvas.drawLine(this.screenX1, this.worldY1 - this.scaledCamY, this.screenX2, this.worldY2 - this.scaledCamY);
   }

   /**
    * The three edges are drawn in both views. Heights are subtracted, so larger y draws
    * higher on screen. Any exception, such as a z outside the table, is swallowed and can leave
    * the triangle partly drawn.
    */
   public final void drawWireTriangle(int x1, int z1, int y1, int x2, int z2, int y2, int x3, int z3, int y3, int color) {
      try {
         // Heights shrink by the same factor as positions, so a y of 100 lifts a vertex 43 px here
         // instead of 100 px in the close view.
         if (this.perspective > 0) {
            this.worldX1 = x1 * 28398 >> 16;
            this.worldY1 = z1 * 28398 >> 16;
            this.worldX2 = x2 * 28398 >> 16;
            this.worldY2 = z2 * 28398 >> 16;
            this.worldX3 = x3 * 28398 >> 16;
            this.worldY3 = z3 * 28398 >> 16;
            this.heightA = y1 * 28398 >> 16;
            this.heightB = y2 * 28398 >> 16;
            this.heightC = y3 * 28398 >> 16;
            this.scaledCamY = this.camY * 28398 >> 16;
            this.scaledCamX = this.camX * 28398 >> 16;
            this.screenX1 = this.worldX1 * this.scaleTable[z1] >> 16;
            this.screenX2 = this.worldX2 * this.scaleTable[z2] >> 16;
            this.screenX3 = this.worldX3 * this.scaleTable[z3] >> 16;
            this.screenX1 += 176 - this.scaledCamX;
            this.screenX2 += 176 - this.scaledCamX;
            this.screenX3 += 176 - this.scaledCamX;
            this.canvas.setColor(color);
            this.canvas.drawLine(this.screenX1, this.worldY1 - this.scaledCamY - this.heightA, this.screenX2, this.worldY2 - this.scaledCamY - this.heightB);
            this.canvas.drawLine(this.screenX1, this.worldY1 - this.scaledCamY - this.heightA, this.screenX3, this.worldY3 - this.scaledCamY - this.heightC);
            this.canvas.drawLine(this.screenX2, this.worldY2 - this.scaledCamY - this.heightB, this.screenX3, this.worldY3 - this.scaledCamY - this.heightC);
         } else {
            // Each vertex's screen y is z - camY - y, and the three edges share their endpoints.
            this.screenX1 = x1 * this.scaleTable[z1] >> 16;
            this.screenX2 = x2 * this.scaleTable[z2] >> 16;
            this.screenX3 = x3 * this.scaleTable[z3] >> 16;
            this.screenX1 += 176 - this.camX;
            this.screenX2 += 176 - this.camX;
            this.screenX3 += 176 - this.camX;
            this.canvas.setColor(color);
            this.canvas.drawLine(this.screenX1, z1 - this.camY - y1, this.screenX2, z2 - this.camY - y2);
            this.canvas.drawLine(this.screenX1, z1 - this.camY - y1, this.screenX3, z3 - this.camY - y3);
            this.canvas.drawLine(this.screenX2, z2 - this.camY - y2, this.screenX3, z3 - this.camY - y3);
         }
      } catch (Exception ignored) {
      }
   }

   /**
    * Close view only: fills a 4 x 4 square, top-left at the mapped point, for each of the 64 stars
    * entries. Each entry is read as {x, z} and mapped like a line endpoint, so stars[i][1] indexes
    * scaleTable and must lie within 0..959.
    */
   public final void drawStars() {
      if (this.perspective <= 0) {
         this.canvas.setColor(0, 32, 0);

         for(this.dotIndex = 0; this.dotIndex < 64; ++this.dotIndex) {
            this.screenX1 = this.stars[this.dotIndex][0] * this.scaleTable[this.stars[this.dotIndex][1]] >> 16;
            this.screenX1 += 176 - this.camX;
            this.canvas.fillRect(this.screenX1, this.stars[this.dotIndex][1] - this.camY, 4, 4);
         }
      }

   }

   /**
    * Scratch values shared by the draw methods; each call overwrites them, so they carry nothing
    * between calls and calls must not overlap.
    */
   int cursor;
   int swapTemp;
   int screenX1;
   int screenX2;
   int worldX1;
   int worldY1;
   int scaledCamY;
   int scaledCamX;
   int worldX2;
   int worldY2;
   int heightA;
   int heightB;
   int worldX3;
   int worldY3;
   int heightC;
   int screenX3;
   /**
    * 64 pairs {x, z} read by drawStars.
    */
   int[][] stars = new int[64][2];
   int dotIndex;
   /**
    * Greater than zero selects the distant view in every draw method; zero or negative selects the
    * close view.
    */
   int perspective = 0;
   /**
    * World z of the ground's top edge; the ground spans horizon to horizon + 800 (64 to 864 by
    * default), and getBottom, getMidHeight and the map scale derive from it.
    */
   int horizon = 64;
   int loopIndex;
   int lampScreenX;
   int lampScreenY;
   int lampScreenX2;
   int lampScreenY2;
   Image poleImage;
   Image cloudImage;
   Image hillImage;
   Image groundTile;
   Image signImage;
   Image boxImage;
   Sprite boxSprite;
   Sprite signSprite;
   Image edgeTile;
   int offsetX;
   int offsetY;
   int colIndex;
   int rowIndex;
   int tileCols;
   int tileRows;
   Graphics canvas;
   int stripeIndex;
   int stripeCount;
   int phaseOffset;
   int stripeShift;
   int tileSize;
   int stripeHeight;
   int scrollPos;
   int tempScale;
   long tempLong;
   /**
    * 8192 ints hold exactly one 128 x 64 ARGB image, filled by loadTexture.
    */
   int[] texture = new int[8192];
   /**
    * 1.0 and 0.625 in 16.16 fixed point; initTables ramps the scale factors between them.
    */
   int oneFixed = 65536;
   int farFixed = 40960;
   int scaleStep;
   int depthValue;
   /**
    * One entry per z row, 0..959, built by initTables.
    */
   int[] indexTable = new int[960];
   int[] scaleTable = new int[960];
   int[] inverseTable = new int[960];
   int tableIndex;
   int originX;
   int originY;
   boolean viewportReady = false;
   int scaleX;
   int scaleY;

   public final int getHorizon() {
      return this.horizon;
   }

   /**
    * 864 with the default horizon; getMidHeight returns the middle row, 464.
    */
   public final int getBottom() {
      return 800 + this.horizon;
   }

   /**
    * The outer bounds of ±1536 match the boundary lines of drawGroundLines; the ±1280 of
    * getTrackLeft and getTrackRight match the inner green lines and the post positions.
    */
   public final int getLeftLimit() {
      return -1536;
   }

   public final int getRightLimit() {
      return 1536;
   }

   public final int getLeftEdge() {
      return -344;
   }

   public final int getRightEdge() {
      return 344;
   }

   public final int getTrackLeft() {
      return -1280;
   }

   public final int getTrackRight() {
      return 1280;
   }

   public final int getCenter() {
      return 0;
   }

   public final int getMidHeight() {
      return 400 + this.horizon;
   }

   /**
    * Close-view line set, drawn in order so later lines overwrite earlier ones where they cross:
    * white top and bottom boundaries, green centre and side lines, dashed lines along x 48 and 128
    * rows in from each end, dashed lines along z at ±1216 and ±128, a dashed line over the top
    * boundary, then green lines at ±1280 and ±900. renderScene calls it only in the close view;
    * the dashed helpers pick their renderer from perspective on their own.
    */
   public final void drawGroundLines() {
      this.drawWhiteLine(-1536, this.horizon, 1536, this.horizon);
      this.drawWhiteLine(-1536, 800 + this.horizon, 1536, 800 + this.horizon);
      this.drawGreenLine(0, 800 + this.horizon, 0, this.horizon);
      this.drawGreenLine(-1536, 800 + this.horizon, -1536, this.horizon);
      this.drawGreenLine(1536, 800 + this.horizon, 1536, this.horizon);
      this.drawDashedZ(-1280, this.horizon + 48, 1280, this.horizon + 48, 32);
      this.drawDashedZ(-1280, 800 + this.horizon - 48, 1280, 800 + this.horizon - 48, 32);
      this.drawDashedZ(-1280, this.horizon + 128, 1280, this.horizon + 128, 64);
      this.drawDashedZ(-1280, 800 + this.horizon - 128, 1280, 800 + this.horizon - 128, 64);
      this.drawDashedX(1216, 800 + this.horizon, 1216, this.horizon, 64);
      this.drawDashedX(-1216, 800 + this.horizon, -1216, this.horizon, 64);
      this.drawDashedX(-128, 800 + this.horizon, -128, this.horizon, 64);
      this.drawDashedX(128, 800 + this.horizon, 128, this.horizon, 64);
      this.drawDashedZ(-1536, this.horizon, 1536, this.horizon, 64);
      this.drawGreenLine(1280, 800 + this.horizon, 1280, this.horizon);
      this.drawGreenLine(-1280, 800 + this.horizon, -1280, this.horizon);
      this.drawGreenLine(900, 800 + this.horizon, 900, this.horizon);
      this.drawGreenLine(-900, 800 + this.horizon, -900, this.horizon);
   }

   /**
    * Distant-view counterpart of drawGroundLines with the same coordinates through the faint
    * renderers, without the dashed line over the top boundary. Its dashed calls reach the faint
    * renderers only while perspective > 0, which holds when renderScene calls it.
    */
   public final void drawShrunkLines() {
      this.drawFaintLineAlt(-1536, this.horizon, 1536, this.horizon);
      this.drawFaintLineAlt(-1536, 800 + this.horizon, 1536, 800 + this.horizon);
      this.drawFaintLine(0, 800 + this.horizon, 0, this.horizon);
      this.drawFaintLine(-1536, 800 + this.horizon, -1536, this.horizon);
      this.drawFaintLine(1536, 800 + this.horizon, 1536, this.horizon);
      this.drawDashedZ(-1280, this.horizon + 48, 1280, this.horizon + 48, 32);
      this.drawDashedZ(-1280, 800 + this.horizon - 48, 1280, 800 + this.horizon - 48, 32);
      this.drawDashedZ(-1280, this.horizon + 128, 1280, this.horizon + 128, 64);
      this.drawDashedZ(-1280, 800 + this.horizon - 128, 1280, 800 + this.horizon - 128, 64);
      this.drawDashedX(1216, 800 + this.horizon, 1216, this.horizon, 64);
      this.drawDashedX(-1216, 800 + this.horizon, -1216, this.horizon, 64);
      this.drawDashedX(-128, 800 + this.horizon, -128, this.horizon, 64);
      this.drawDashedX(128, 800 + this.horizon, 128, this.horizon, 64);
      this.drawFaintLine(1280, 800 + this.horizon, 1280, this.horizon);
      this.drawFaintLine(-1280, 800 + this.horizon, -1280, this.horizon);
      this.drawFaintLine(900, 800 + this.horizon, 900, this.horizon);
      this.drawFaintLine(-900, 800 + this.horizon, -900, this.horizon);
   }

   /**
    * With the default horizon, draws sprite id 4 at x ±1280 on rows 416 and 512, the ends joined
    * by drawWires, and id 5 at the four corners (±1280, rows 64 and 864). drawMarkerLow draws
    * nothing in the distant view, so only the four id-4 markers appear there.
    */
   public final void drawPosts() {
      this.drawMarker(1280, this.horizon + 400 - 48, 12);
      this.drawMarker(1280, this.horizon + 400 + 48, 12);
      this.drawMarker(-1280, this.horizon + 400 - 48, 12);
      this.drawMarker(-1280, this.horizon + 400 + 48, 12);
      this.drawMarkerLow(1280, this.horizon + 800);
      this.drawMarkerLow(1280, this.horizon);
      this.drawMarkerLow(-1280, this.horizon + 800);
      this.drawMarkerLow(-1280, this.horizon);
   }

   /**
    * Exceptions from either pole pair are printed and not rethrown.
    */
   public final void drawWires() {
      try {
         this.drawPoleLine(1280, this.horizon + 400 - 48, 1280, this.horizon + 400 + 48);
         this.drawPoleLine(-1280, this.horizon + 400 - 48, -1280, this.horizon + 400 + 48);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Draws an upright pole at each endpoint and a crossbar between them. In the distant view each
    * pole is a white line from 24 to 80 px above its shrunk point, with a white bar 30 px up. In
    * the close view the poles come from poleImage and the bar is a grey band 68 px up with a white
    * edge just above it.
    */
   public final void drawPoleLine(int x1, int z1, int x2, int z2) {
      try {
         if (this.perspective > 0) {
            this.lampScreenX = x1 * 28398 >> 16;
            this.lampScreenY = z1 * 28398 >> 16;
            this.lampScreenX2 = x2 * 28398 >> 16;
            this.lampScreenY2 = z2 * 28398 >> 16;
            this.lampScreenX = this.lampScreenX * this.scaleTable[z1] >> 16;
            this.lampScreenX2 = this.lampScreenX2 * this.scaleTable[z2] >> 16;
            this.scaledCamY = this.camY * 28398 >> 16;
            this.scaledCamX = this.camX * 28398 >> 16;
            this.lampScreenX2 += 176 - this.scaledCamX;
            this.lampScreenY2 -= this.scaledCamY;
            this.lampScreenX += 176 - this.scaledCamX;
            this.lampScreenY -= this.scaledCamY;
            this.canvas.setColor(16777215);
            this.canvas.drawLine(this.lampScreenX - 1, this.lampScreenY - 24, this.lampScreenX - 1, this.lampScreenY - 80);
            this.canvas.drawLine(this.lampScreenX2 - 1, this.lampScreenY2 - 24, this.lampScreenX2 - 1, this.lampScreenY2 - 80);
            this.canvas.setColor(16777215);
            this.canvas.drawLine(this.lampScreenX - 1, this.lampScreenY - 30, this.lampScreenX2 - 1, this.lampScreenY2 - 30);
         } else {
            this.lampScreenX = x1 * this.scaleTable[z1] >> 16;
            this.lampScreenX += 176 - this.camX;
            this.lampScreenY = z1 - this.camY;
            this.lampScreenX2 = x2 * this.scaleTable[z2] >> 16;
            this.lampScreenX2 += 176 - this.camX;
            this.lampScreenY2 = z2 - this.camY;

            // the pole is stacked from eight clipped copies of the pole image
            for (this.loopIndex = 0; this.loopIndex < 8; ++this.loopIndex) {
               // Copy k is drawn 88 + 16k px above the base with anchor 17 (HCENTER | TOP) and
               // clipped to a 34 x 20 window, so copies 0..7 together cover from 68 to 200 px
               // above the base. The image is read from MainCanvas.renderer, so that instance must
               // have loaded it.
               this.canvas.setClip(this.lampScreenX - 20, this.lampScreenY - 16 * this.loopIndex - 88, 34, 20);
               this.canvas.drawImage(MainCanvas.renderer.poleImage, this.lampScreenX - 1, this.lampScreenY - 16 * this.loopIndex - 88, 17);
            }

            // The full-screen clip is restored before the crossbar so the bar is not cut to the
            // last pole's window.
            this.canvas.setClip(0, 0, 352, 416);
            this.canvas.setColor(12632256);
            // The two triangles fill the band between the segment joining the poles 68 px up and
            // the same segment shifted 4 px left; 12632256 is 0xC0C0C0.
            this.canvas.fillTriangle(this.lampScreenX, this.lampScreenY - 68, this.lampScreenX2, this.lampScreenY2 - 68, this.lampScreenX - 4, this.lampScreenY - 68);
            this.canvas.fillTriangle(this.lampScreenX - 4, this.lampScreenY - 68, this.lampScreenX2, this.lampScreenY2 - 68, this.lampScreenX2 - 4, this.lampScreenY2 - 68);
            this.canvas.setColor(16777215);
            this.canvas.drawLine(this.lampScreenX - 2, this.lampScreenY - 69, this.lampScreenX2 - 2, this.lampScreenY2 - 69);

            for (this.loopIndex = 0; this.loopIndex < 8; ++this.loopIndex) {
               this.canvas.setClip(this.lampScreenX2 - 20, this.lampScreenY2 - 16 * this.loopIndex - 88, 34, 20);
               this.canvas.drawImage(MainCanvas.renderer.poleImage, this.lampScreenX2 - 1, this.lampScreenY2 - 16 * this.loopIndex - 88, 17);
            }
         }

         // Restores the full clip after the second pole's narrow windows.
         this.canvas.setClip(0, 0, 352, 416);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Draws sprite id 4 one pixel left of the mapped point. In the distant view position and camera
    * are shrunk first, as in drawFaintLine, while the table is indexed with the unshrunk z.
    */
   public final void drawMarker(int x, int z, int size) {
      if (this.perspective > 0) {
         this.worldX1 = x * 28398 >> 16;
         this.worldY1 = z * 28398 >> 16;
         this.scaledCamY = this.camY * 28398 >> 16;
         this.scaledCamX = this.camX * 28398 >> 16;
         this.screenX1 = this.worldX1 * this.scaleTable[z] >> 16;
         this.screenX1 += 176 - this.scaledCamX;
         MainCanvas.actors.drawSprite(4, 0, 0, this.screenX1 - 1, this.worldY1 - this.scaledCamY, 0);
         return;
      }

      this.screenX1 = x * this.scaleTable[z] >> 16;
      this.screenX1 += 176 - this.camX;
      MainCanvas.actors.drawSprite(4, 0, 0, this.screenX1 - 1, z - this.camY, 0);
   }

   /**
    * Close view only: draws sprite id 5 72 px above the mapped point.
    */
   public final void drawMarkerLow(int x, int z) {
      if (this.perspective <= 0) {
         this.screenX1 = x * this.scaleTable[z] >> 16;
         this.screenX1 += 176 - this.camX;
         MainCanvas.actors.drawSprite(5, 0, 0, this.screenX1 - 1, z - this.camY - 72, 0);
      }

   }

   /**
    * Each loader catches any failure from Image.createImage, prints it and leaves the field
    * unchanged, which is null if it was never loaded.
    */
   public final void loadPoleImage(String path) {
      try {
         this.poleImage = Image.createImage(path);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void loadCloudImage(String path) {
      try {
         this.cloudImage = Image.createImage(path);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void loadHillImage(String path) {
      try {
         this.hillImage = Image.createImage(path);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void loadEdgeImage(String path) {
      try {
         this.edgeTile = Image.createImage(path);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Frame size equals the image size, so the sprite has a single frame, 0. If createImage fails,
    * boxSprite is not created either.
    */
   public final void loadBoxSprite(String path) {
      try {
         this.boxImage = Image.createImage(path);
         this.boxSprite = new Sprite(this.boxImage, this.boxImage.getWidth(), this.boxImage.getHeight());
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void loadSignSprite(String path) {
      try {
         this.signImage = Image.createImage(path);
         this.signSprite = new Sprite(this.signImage, this.signImage.getWidth(), this.signImage.getHeight());
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void loadGroundImage(String path) {
      try {
         this.groundTile = Image.createImage(path);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Paints the tiled strip above the ground's top edge and the decorations on it, and does
    * nothing once scrollY > 32. The grid is aligned so the edge row always lands at screen y =
    * -scrollY: for scrollY -200, -200 >> 6 = -4 gives 4 rows, offsetY = -200 & 63 = 56, the rows
    * sit at -56, 8, 72 and 136, and the edge row at 4 * 64 - 56 = 200.
    */
   public final void drawBackground(Graphics graphics, int scrollX, int scrollY) {
      if (scrollY > 32) {
         return;
      }

      this.tileCols = 7;
      this.tileRows = -(scrollY >> 6);
      // Shifts the columns 0 to 63 px left; for scrollX 100 it is -36, and seven 64 px columns
      // then cover -36 to 412, wider than the 352 px screen.
      this.offsetX = -(scrollX & 63);
      this.offsetY = scrollY & 63;

      for (this.rowIndex = 0; this.rowIndex < this.tileRows; ++this.rowIndex) {
         for (this.colIndex = 0; this.colIndex < this.tileCols; ++this.colIndex) {
            graphics.drawImage(this.groundTile, (this.colIndex << 6) + this.offsetX, (this.rowIndex << 6) - this.offsetY, 20);
         }
      }

      // Edge tiles are placed 32 px apart, so twice as many columns span the same width.
      for (this.colIndex = 0; this.colIndex < this.tileCols << 1; ++this.colIndex) {
         graphics.drawImage(this.edgeTile, (this.colIndex << 5) + this.offsetX, (this.tileRows << 6) - this.offsetY, 20);
      }

      // The sprites sit 48 px above the edge row, placed relative to the screen centre 176 minus
      // scrollX, and are drawn only while |scrollX| < 352. Transform 2 is Sprite.TRANS_MIRROR, so
      // the second box and the third sign are mirrored.
      if (Math.abs(scrollX) < 352) {
         this.boxSprite.setFrame(0);
         // With the transform set before setPosition, each setPosition places the top-left of the
         // transformed frame directly at the given point.
         this.boxSprite.defineReferencePixel(0, 0);
         this.boxSprite.setTransform(0);
         this.boxSprite.setPosition(-scrollX + 176 - 80, -scrollY - 48);
         this.boxSprite.paint(graphics);
         this.boxSprite.setFrame(0);
         this.boxSprite.setTransform(2);
         this.boxSprite.setPosition(-scrollX + 176 + 48, -scrollY - 48);
         this.boxSprite.paint(graphics);
         this.signSprite.setFrame(0);
         this.signSprite.setTransform(0);
         this.signSprite.setPosition(-scrollX + 176 - 48, -scrollY - 48);
         this.signSprite.defineReferencePixel(0, 0);
         this.signSprite.paint(graphics);
         this.signSprite.setPosition(-scrollX + 176 - 16, -scrollY - 48);
         this.signSprite.paint(graphics);
         this.signSprite.setTransform(2);
         this.signSprite.setPosition(-scrollX + 176 + 16, -scrollY - 48);
         this.signSprite.paint(graphics);
      }

   }

   /**
    * Every draw method except drawBackground and the actor and ball markers of renderOverlay draws
    * through this Graphics, so it must be set before the first frame.
    */
   public final void setGraphics(Graphics graphics) {
      this.canvas = graphics;
   }

   /**
    * In the distant view the camera follows scrollX only, and camY is fixed at 1, which shrinks to
    * a scaledCamY of 0. Fixed stripes are painted and drawShrunkLines draws the lines. In the
    * close view the camera follows both scroll values, the stripes scroll with camY, and lines,
    * stars and background follow.
    */
   public final void renderScene(int scrollX, int scrollY) {
      if (this.perspective > 0) {
         this.camX = scrollX;
         this.camY = 1;
         this.camX = scrollX;
         this.camY = 1;
         this.scrollPos = scrollX;
         this.canvas.setClip(0, 0, 352, 416);
         this.tileSize = 32;
         this.stripeHeight = 54;
         this.phaseOffset = this.scrollPos % this.tileSize;
         if (this.phaseOffset < 0) {
            this.phaseOffset = this.tileSize + this.phaseOffset;
         }

         this.stripeShift = 0;
         // 416 / 54 = 7, plus 2 gives 9 stripes covering 486 px; each stripe is two 27 px bands in
         // 0x008833 and 0x007722.
         this.stripeCount = 416 / this.stripeHeight + 2;

         for (this.stripeIndex = 0; this.stripeIndex < this.stripeCount; ++this.stripeIndex) {
            this.canvas.setColor(34867);
            this.canvas.fillRect(0, this.stripeIndex * this.stripeHeight, 352, this.stripeHeight >> 1);
            this.canvas.setColor(30498);
            this.canvas.fillRect(0, this.stripeIndex * this.stripeHeight + (this.stripeHeight >> 1), 352, this.stripeHeight >> 1);
         }

         this.drawShrunkLines();
         return;
      }

      // 544 + 415 = 959, so with this cap the bottom screen row corresponds at most to the last
      // row of the 960-entry tables.
      if (scrollY > 544) {
         scrollY = 544;
      }

      this.camX = scrollX;
      this.camY = scrollY;
      this.scrollPos = scrollX;
      this.canvas.setClip(0, 0, 352, 416);
      this.canvas.setColor(34867);
      this.canvas.fillRect(0, 0, 352, 416);
      this.tileSize = 32;
      this.stripeHeight = 128;
      this.phaseOffset = this.scrollPos % this.tileSize;
      if (this.phaseOffset < 0) {
         this.phaseOffset = this.tileSize + this.phaseOffset;
      }

      // Scrolls the stripes up with the camera: camY 300 gives 44, so stripe 0 starts at y -44.
      // Five 128 px stripes span 640 px, enough to cover 416 px for any shift from 0 to 127.
      this.stripeShift = this.camY % this.stripeHeight;
      this.stripeCount = 416 / this.stripeHeight + 2;

      for (this.stripeIndex = 0; this.stripeIndex < this.stripeCount; ++this.stripeIndex) {
         this.canvas.setColor(34867);
         this.canvas.fillRect(0, this.stripeIndex * this.stripeHeight - this.stripeShift, 352, this.stripeHeight >> 1);
         this.canvas.setColor(30498);
         this.canvas.fillRect(0, this.stripeIndex * this.stripeHeight - this.stripeShift + (this.stripeHeight >> 1), 352, this.stripeHeight >> 1);
      }

      this.drawGroundLines();
      this.drawStars();
      // drawBackground is called on MainCanvas.renderer with the capped scrollY, so it draws only
      // while scrollY is at most 32.
      MainCanvas.renderer.drawBackground(this.canvas, scrollX, scrollY);
   }

   /**
    * Copies the 128 x 64 region at the image's top-left into texture with scanlength 128, so pixel
    * row r starts at texture[128 * r]; getRGB throws if the image is smaller than that.
    */
   public final void loadTexture(Image image) {
      image.getRGB(this.texture, 0, 128, 0, 0, 128, 64);
   }

   // Builds per-row perspective scale factors (16.16 fixed point) and their inverses
   public final void initTables() {
      // scaleStep = (65536 - 40960) / 960 = 25 after integer division, so index i ends up holding
      // 65536 - 25 * (960 - i) = 41536 + 25i: row 64 gets 43136 (about 0.66) and row 864 gets
      // 63136 (about 0.96). indexTable[i] holds 960 - i.
      this.scaleStep = (this.oneFixed - this.farFixed) / 960;
      this.depthValue = this.oneFixed;

      for(this.tableIndex = 0; this.tableIndex < 960; ++this.tableIndex, this.depthValue -= this.scaleStep) {
         try {
            // Tables are filled from the high end down, so larger indices (rows lower on screen)
            // hold larger scale factors. The first pass writes index 960 and throws; the catch
            // skips it, and the depthValue step in the loop header still runs.
            this.indexTable[960 - this.tableIndex] = this.tableIndex;
            this.scaleTable[960 - this.tableIndex] = this.depthValue;
            // The inverse is (128 << 32) / (128 * d) = 2^32 / d, the reciprocal of d in 16.16; for
            // d 43136 it is 99568. The long holds 2^39, which int cannot, and 128 * d stays below
            // 2^23, so the int product does not overflow.
            this.tempScale = 128 * this.depthValue;
            this.tempLong = 128L;
            this.tempLong <<= 32;
            this.tempLong /= this.tempScale;
            this.inverseTable[960 - this.tableIndex] = (int)this.tempLong;
         } catch (Exception ignored) {
         }
      }

   }

   /**
    * Sets the map scale as 16.16 factors: 3754 across and 6815744 / 864 = 7888 down with horizon
    * 64. The ground's half-width then spans 1536 * 3754 >> 16 = 87 px and its height 800 * 7888 >>
    * 16 = 96 px, drawn down from origin (176, 312) to row 408.
    */
   public final void initViewport() {
      this.scaleX = 3754;
      this.scaleY = 6815744 / (800 + MainCanvas.renderer.horizon);
      this.scaledRoadX = 1536 * this.scaleX;
      this.scaledMarkerX = 1280 * this.scaleX;
      this.scaledHeight = 800 * this.scaleY;
      this.scaledMarkerGap = 48 * this.scaleY;
      this.originX = 176;
      this.originY = 312;
      this.viewportReady = true;
   }

   int scaledRoadX;
   int scaledHeight;
   int scaledMarkerX;
   int scaledMarkerGap;
   /**
    * Uses integer division: a width of 5766144 reproduces scaleX 3754 and a height of 6815744
    * reproduces scaleY 7888, while a width under 1536 gives 0 and collapses the map onto the
    * origin column. The origin is set only if no viewport exists yet, so an earlier setOrigin is
    * kept.
    */
   public final void updateScale(int width, int height) {
      this.scaleX = width / 1536;
      this.scaleY = height / (800 + MainCanvas.renderer.horizon);
      this.scaledRoadX = 1536 * this.scaleX;
      this.scaledMarkerX = 1280 * this.scaleX;
      this.scaledHeight = 800 * this.scaleY;
      this.scaledMarkerGap = 48 * this.scaleY;
      if (!this.viewportReady) {
         this.originX = 176;
         this.originY = 312;
         this.viewportReady = true;
      }

   }

   public final void setOrigin(int x, int y) {
      this.originX = x;
      this.originY = y;
   }

   /**
    * Inputs are 16.16 values; >> 16 rounds toward minus infinity, so -5766144 becomes -88 while
    * 5766144 becomes 87, putting the map's sides at x 88 and 263.
    */
   public final void drawCameraLine(int x1, int y1, int x2, int y2) {
      this.canvas.setColor(255, 255, 255);
      this.canvas.drawLine(this.originX + (x1 >> 16), this.originY + (y1 >> 16), this.originX + (x2 >> 16), this.originY + (y2 >> 16));
   }

   /**
    * Fills a full circle of diameter size centred on the mapped point.
    */
   public final void drawCameraCircle(int x, int y, int size) {
      this.canvas.setColor(255, 255, 255);
      this.canvas.fillArc(this.originX + (x >> 16) - (size >> 1), this.originY + (y >> 16) - (size >> 1), size, size, 0, 360);
   }

   /**
    * Team 0 sets playerColor; any other value sets opponentColor.
    */
   public final void setTeamColor(int team, int color) {
      if (team == 0) {
         this.playerColor = color;
      } else {
         this.opponentColor = color;
      }

   }

   int ballMapX;
   int ballMapY;
   /**
    * Defaults are 0xFF0000 and 0x00FFFF.
    */
   int playerColor = 16711680;
   int opponentColor = 65535;
   /**
    * Initialises the viewport on first use, then draws in white the outline, the centre line, the
    * ±1280 lines and four dots at the post positions, followed by two rows of 15 actors and the
    * ball. Outline and dots go to canvas through drawCameraLine and drawCameraCircle; the actor
    * and ball markers go to the graphics argument.
    */
   public final void renderOverlay(Graphics graphics) {
      if (!this.viewportReady) {
         this.initViewport();
      }

      this.ballMapX = MainCanvas.ball.getX() * this.scaleX;
      this.ballMapY = MainCanvas.ball.getY() * this.scaleY;
      this.drawCameraLine(this.scaledRoadX, 0, -this.scaledRoadX, 0);
      this.drawCameraLine(this.scaledRoadX, this.scaledHeight, -this.scaledRoadX, this.scaledHeight);
      this.drawCameraLine(this.scaledRoadX, 0, this.scaledRoadX, this.scaledHeight);
      this.drawCameraLine(-this.scaledRoadX, 0, -this.scaledRoadX, this.scaledHeight);
      this.drawCameraLine(0, 0, 0, this.scaledHeight);
      this.drawCameraLine(this.scaledMarkerX, 0, this.scaledMarkerX, this.scaledHeight);
      this.drawCameraLine(-this.scaledMarkerX, 0, -this.scaledMarkerX, this.scaledHeight);
      this.drawCameraCircle(this.scaledMarkerX, (this.scaledHeight >> 1) - this.scaledMarkerGap, 4);
      this.drawCameraCircle(this.scaledMarkerX, (this.scaledHeight >> 1) + this.scaledMarkerGap, 4);
      this.drawCameraCircle(-this.scaledMarkerX, (this.scaledHeight >> 1) - this.scaledMarkerGap, 4);
      this.drawCameraCircle(-this.scaledMarkerX, (this.scaledHeight >> 1) + this.scaledMarkerGap, 4);

      // Each actor gets a black 2 x 2 square one pixel right of its coloured square, which is
      // drawn one pixel up; row 0 uses playerColor and row 1 opponentColor. Both actor coordinates
      // have horizon subtracted before scaling.
      for(this.dotRow = 0; this.dotRow < 2; ++this.dotRow) {
         for(this.dotCol = 0; this.dotCol < 15; ++this.dotCol) {
            graphics.setColor(0);
            graphics.fillRect(this.originX + ((MainCanvas.actors.getX(this.dotRow, this.dotCol) - this.horizon) * this.scaleX >> 16) + 1, this.originY + ((MainCanvas.actors.getY(this.dotRow, this.dotCol) - this.horizon) * this.scaleY >> 16), 2, 2);
            if (this.dotRow == 0) {
               graphics.setColor(this.playerColor);
            } else {
               graphics.setColor(this.opponentColor);
            }

            graphics.fillRect(this.originX + ((MainCanvas.actors.getX(this.dotRow, this.dotCol) - this.horizon) * this.scaleX >> 16), this.originY + ((MainCanvas.actors.getY(this.dotRow, this.dotCol) - this.horizon) * this.scaleY >> 16) - 1, 2, 2);
         }
      }

      graphics.setColor(255, 255, 255);
      // The ball is a white 3 x 3 square 4 px above its mapped point; its coordinates are scaled
      // without the horizon offset.
      graphics.fillRect(this.originX + (this.ballMapX >> 16), this.originY + (this.ballMapY >> 16) - 4, 3, 3);
   }

   int dotRow;
   int dotCol;
}
