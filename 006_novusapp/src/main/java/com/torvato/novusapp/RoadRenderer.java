/*
 * Renders a ground plane onto a 320x240 Graphics: a tiled ground image, line markings, posts,
 * sprite markers and a small overhead map of players and ball. World x runs from -1536 to 1536
 * around screen column 160, and world rows run from horizon to horizon+800. Each row's x is shrunk
 * by a 16.16 factor from scaleTable, so lines narrow toward the top. The mode field picks a
 * full-size view (0) or a quarter-size view (positive) that divides every coordinate by four.
 * Callers need buildLookupTables and setGraphics before drawing, and drawBackground first in each
 * frame, because it sets the camera offsets that every other draw method reads.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class RoadRenderer {
	/**
	 * Camera offset in pixels, subtracted from screen x and screen row; only drawBackground
	 * assigns it after construction.
	 */
	int offsetX;
	int offsetY;
	/**
	 * While true, setMode calls are ignored.
	 */
	boolean locked;
	/**
	 * 0 draws the full-size view; any positive value draws the quarter-size view.
	 */
	int mode;
	/**
	 * Scratch values from here on are overwritten by each draw call and mean nothing between
	 * calls.
	 */
	int loopPos;
	int x1;
	int y1;
	int swapTemp;
	int screenX1;
	int screenX2;
	int projX1;
	int projX2;
	int projZ1;
	int projZ2;
	int projY1;
	int projY2;
	int projX3;
	int projZ3;
	int projY3;
	int screenX3;
	/**
	 * First world row of the drawn area; the area ends at horizon+800, and the minimap shifts
	 * player rows by this value.
	 */
	int horizon;
	int slot;
	int pillarX1;
	int pillarY1;
	int pillarX2;
	int pillarY2;
	Image pillarImage;
	Image skyImage;
	Image roadImage;
	Image markerImage;
	Image signImage;
	Graphics graphics;
	int column;
	int row;
	int columnCount;
	int rowCount;
	int tileOffsetX;
	int tileOffsetY;
	int tileWidth;
	int tileHeight;
	int scrollX;
	long reciprocal;
	int scratch;
	Graphics imageGraphics;
	/**
	 * Bounds of the per-row scale in 16.16: 65536 is 1.0 and 40960 is 0.625.
	 */
	int maxScale;
	int minScale;
	int scaleStep;
	int scale;
	/**
	 * Indexed by screen row: indexTable[r] holds 960-r, scaleTable[r] the x factor and
	 * reciprocalTable[r] its inverse, all filled by buildLookupTables.
	 */
	int[] indexTable;
	int[] scaleTable;
	int[] reciprocalTable;
	int index;
	int originX;
	int originY;
	/**
	 * Set once initScale or setScale has run; paintMinimap calls initScale while it is false.
	 */
	boolean initialized;
	/**
	 * 16.16 world-to-minimap factors; edgeX, roadX, screenHeight and laneOffset hold their
	 * products as 16.16 pixels.
	 */
	int scaleX;
	int scaleY;
	int side;
	int cell;
	int edgeX;
	int screenHeight;
	int roadX;
	int laneOffset;
	int markerX;
	int markerY;
	int dotIndex;
	/**
	 * RGB colours for side 0 and side 1 players on the minimap.
	 */
	int leftColor;
	int rightColor;
	
	/**
	 * The tables start zeroed, so every x maps to the same column until buildLookupTables runs.
	 */
	public RoadRenderer() {
		offsetX = 0;
		offsetY = 0;
		locked = false;
		horizon = 64;
		mode = 0;
		maxScale = 65536;
		minScale = 40960;
		indexTable = new int[960];
		scaleTable = new int[960];
		reciprocalTable = new int[960];
		initialized = false;
		leftColor = 0xff0000;
		rightColor = 0xffff;
	}
	
	public final void lock() {
		this.locked = true;
	}
	
	public final void unlock() {
		this.locked = false;
	}
	
	/**
	 * Ignored while locked, so a locked renderer keeps its current view.
	 */
	public final void setMode(final int mode) {
		if(!this.locked) {
			this.mode = mode;
		}
	}
	
	/**
	 * Dashes at x n (start) and n3 (end) between rows n2 and n4, with dash and gap both n5 long.
	 * The rows are swapped into ascending order first. For example, rows 864 to 64 with n5 64 give
	 * dashes starting at 64, 192 … 832, and the last dash's end of 896 is cut to 864 by the
	 * end-row clamp.
	 */
	public final void drawDashedLineX(final int n, int n2, final int n3, int n4, final int n5) {
		if(n2 > n4) {
			this.swapTemp = n2;
			n2 = n4;
			n4 = this.swapTemp;
		}
		if(this.mode > 0) {
			for(this.loopPos = n2; this.loopPos < n4; this.loopPos += n5 << 1) {
				this.drawProjectedLine(n, this.loopPos, n3, this.loopPos + n5);
			}
		} else {
			for(this.loopPos = n2; this.loopPos < n4; this.loopPos += n5 << 1) {
				this.drawGreenLine(n, this.loopPos, n3, this.loopPos + n5);
			}
		}
	}
	
	/**
	 * Horizontal counterpart: x from n to n3 is swapped into ascending order, with row n2 at the
	 * start and n4 at the end. Mode picks drawProjectedLineCopy or drawWhiteLine, and neither of
	 * them clamps.
	 */
	public final void drawDashedLineZ(int n, final int n2, int n3, final int n4, final int n5) {
		if(n > n3) {
			this.swapTemp = n;
			n = n3;
			n3 = this.swapTemp;
		}
		if(this.mode > 0) {
			for(this.loopPos = n; this.loopPos < n3; this.loopPos += n5 << 1) {
				this.drawProjectedLineCopy(this.loopPos, n2, this.loopPos + n5, n4);
			}
		} else {
			for(this.loopPos = n; this.loopPos < n3; this.loopPos += n5 << 1) {
				this.drawWhiteLine(this.loopPos, n2, this.loopPos + n5, n4);
			}
		}
	}
	
	/**
	 * Each end is scaled by its own row's factor and shifted so x 0 sits at screen column 160. For
	 * example, x 1536 at row 864 gives 1536*63136>>16 = 1479, then 1639 - offsetX. Only the end
	 * row is clamped, and rows outside the 960-entry table throw.
	 */
	public final void drawGreenLine(final int n, final int n2, final int n3, int n4) {
		if(n4 > 800 + this.horizon) {
			n4 = 800 + this.horizon;
		}
		this.screenX1 = n * this.scaleTable[n2] >> 16;
		this.screenX2 = n3 * this.scaleTable[n4] >> 16;
		this.screenX1 += 160 - this.offsetX;
		this.screenX2 += 160 - this.offsetX;
		this.graphics.setColor(220, 255, 220);
		this.graphics.drawLine(this.screenX1, n2 - this.offsetY, this.screenX2, n4 - this.offsetY);
	}
	
	/**
	 * Like drawGreenLine, but white and without the row clamp.
	 */
	public final void drawWhiteLine(final int n, final int n2, final int n3, final int n4) {
		this.screenX1 = n * this.scaleTable[n2] >> 16;
		this.screenX2 = n3 * this.scaleTable[n4] >> 16;
		this.screenX1 += 160 - this.offsetX;
		this.screenX2 += 160 - this.offsetX;
		this.graphics.setColor(255, 255, 255);
		this.graphics.drawLine(this.screenX1, n2 - this.offsetY, this.screenX2, n4 - this.offsetY);
	}
	
	/**
	 * Quarter-size variant: x, rows and camera offsets are multiplied by 16384>>16, which divides
	 * by four with flooring. The scale is still looked up by the unscaled row. For example, x 1536
	 * at row 864 gives 384*63136>>16 = 369 at screen row 216 - offsetY/4.
	 */
	public final void drawProjectedLine(final int n, final int n2, final int n3, int n4) {
		if(n4 > 800 + this.horizon) {
			n4 = 800 + this.horizon;
		}
		this.projX1 = n * 16384 >> 16;
		this.projZ1 = n2 * 16384 >> 16;
		this.projX2 = n3 * 16384 >> 16;
		this.projZ2 = n4 * 16384 >> 16;
		this.y1 = this.offsetY * 16384 >> 16;
		this.x1 = this.offsetX * 16384 >> 16;
		this.screenX1 = this.projX1 * this.scaleTable[n2] >> 16;
		this.screenX2 = this.projX2 * this.scaleTable[n4] >> 16;
		this.screenX1 += 160 - this.x1;
		this.screenX2 += 160 - this.x1;
		this.graphics.setColor(160, 200, 160);
		this.graphics.drawLine(this.screenX1, this.projZ1 - this.y1, this.screenX2, this.projZ2 - this.y1);
	}
	
	/**
	 * Same as drawProjectedLine, but without clamping the end row.
	 */
	public final void drawProjectedLineCopy(final int n, final int n2, final int n3, final int n4) {
		this.projX1 = n * 16384 >> 16;
		this.projZ1 = n2 * 16384 >> 16;
		this.projX2 = n3 * 16384 >> 16;
		this.projZ2 = n4 * 16384 >> 16;
		this.y1 = this.offsetY * 16384 >> 16;
		this.x1 = this.offsetX * 16384 >> 16;
		this.screenX1 = this.projX1 * this.scaleTable[n2] >> 16;
		this.screenX2 = this.projX2 * this.scaleTable[n4] >> 16;
		this.screenX1 += 160 - this.x1;
		this.screenX2 += 160 - this.x1;
		this.graphics.setColor(160, 200, 160);
		this.graphics.drawLine(this.screenX1, this.projZ1 - this.y1, this.screenX2, this.projZ2 - this.y1);
	}
	
	/**
	 * Draws a triangle through (n, n2) raised by n3, (n4, n5) raised by n6 and (n7, n8) raised by
	 * n9, with colour n10. Heights are subtracted from the screen y, so larger values draw higher.
	 */
	public final void drawWireFrame(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8, final int n9, final int n10) {
		// All three table lookups come before any drawing, so a row outside the table makes the
		// catch skip the whole triangle rather than part of it.
		try {
			if(this.mode > 0) {
				// The quarter-size view divides heights by four along with positions.
				this.projX1 = n * 16384 >> 16;
				this.projZ1 = n2 * 16384 >> 16;
				this.projX2 = n4 * 16384 >> 16;
				this.projZ2 = n5 * 16384 >> 16;
				this.projX3 = n7 * 16384 >> 16;
				this.projZ3 = n8 * 16384 >> 16;
				this.projY1 = n3 * 16384 >> 16;
				this.projY2 = n6 * 16384 >> 16;
				this.projY3 = n9 * 16384 >> 16;
				this.y1 = this.offsetY * 16384 >> 16;
				this.x1 = this.offsetX * 16384 >> 16;
				this.screenX1 = this.projX1 * this.scaleTable[n2] >> 16;
				this.screenX2 = this.projX2 * this.scaleTable[n5] >> 16;
				this.screenX3 = this.projX3 * this.scaleTable[n8] >> 16;
				this.screenX1 += 160 - this.x1;
				this.screenX2 += 160 - this.x1;
				this.screenX3 += 160 - this.x1;
				this.graphics.setColor(n10);
				this.graphics.drawLine(this.screenX1, this.projZ1 - this.y1 - this.projY1, this.screenX2, this.projZ2 - this.y1 - this.projY2);
				this.graphics.drawLine(this.screenX1, this.projZ1 - this.y1 - this.projY1, this.screenX3, this.projZ3 - this.y1 - this.projY3);
				this.graphics.drawLine(this.screenX2, this.projZ2 - this.y1 - this.projY2, this.screenX3, this.projZ3 - this.y1 - this.projY3);
			} else {
				this.screenX1 = n * this.scaleTable[n2] >> 16;
				this.screenX2 = n4 * this.scaleTable[n5] >> 16;
				this.screenX3 = n7 * this.scaleTable[n8] >> 16;
				this.screenX1 += 160 - this.offsetX;
				this.screenX2 += 160 - this.offsetX;
				this.screenX3 += 160 - this.offsetX;
				this.graphics.setColor(n10);
				this.graphics.drawLine(this.screenX1, n2 - this.offsetY - n3, this.screenX2, n5 - this.offsetY - n6);
				this.graphics.drawLine(this.screenX1, n2 - this.offsetY - n3, this.screenX3, n8 - this.offsetY - n9);
				this.graphics.drawLine(this.screenX2, n5 - this.offsetY - n6, this.screenX3, n8 - this.offsetY - n9);
			}
		} catch(Exception ex) {
		}
	}
	
	public final int getHorizon() {
		return this.horizon;
	}
	
	/**
	 * Last row of the drawn area; drawGreenLine and drawProjectedLine clamp end rows to it.
	 */
	public final int getFarHorizon() {
		return 800 + this.horizon;
	}
	
	public final int getLeftEdge() {
		return -1536;
	}
	
	public final int getRightEdge() {
		return 1536;
	}
	
	public final int getNearLeft() {
		return -344;
	}
	
	public final int getNearRight() {
		return 344;
	}
	
	public final int getLeftLane() {
		return -1280;
	}
	
	public final int getRightLane() {
		return 1280;
	}
	
	public final int getCenter() {
		return 0;
	}
	
	/**
	 * Middle row of the area, for example 464 with the default horizon of 64; markers and posts
	 * are placed 48 rows either side of it.
	 */
	public final int getBottom() {
		return 400 + this.horizon;
	}
	
	public final void drawRoadGrid() {
		this.drawWhiteLine(-1536, this.horizon, 1536, this.horizon);
		this.drawWhiteLine(-1536, 800 + this.horizon, 1536, 800 + this.horizon);
		this.drawGreenLine(0, 800 + this.horizon, 0, this.horizon);
		this.drawGreenLine(-1536, 800 + this.horizon, -1536, this.horizon);
		this.drawGreenLine(1536, 800 + this.horizon, 1536, this.horizon);
		this.drawDashedLineZ(-1280, this.horizon + 48, 1280, this.horizon + 48, 32);
		this.drawDashedLineZ(-1280, this.horizon + 800 - 48, 1280, this.horizon + 800 - 48, 32);
		this.drawDashedLineZ(-1280, this.horizon + 128, 1280, this.horizon + 128, 64);
		this.drawDashedLineZ(-1280, this.horizon + 800 - 128, 1280, this.horizon + 800 - 128, 64);
		this.drawDashedLineX(1216, 800 + this.horizon, 1216, this.horizon, 64);
		this.drawDashedLineX(-1216, 800 + this.horizon, -1216, this.horizon, 64);
		this.drawDashedLineX(-128, 800 + this.horizon, -128, this.horizon, 64);
		this.drawDashedLineX(128, 800 + this.horizon, 128, this.horizon, 64);
		this.drawDashedLineZ(-1536, this.horizon, 1536, this.horizon, 64);
		this.drawGreenLine(1280, 800 + this.horizon, 1280, this.horizon);
		this.drawGreenLine(-1280, 800 + this.horizon, -1280, this.horizon);
		this.drawGreenLine(900, 800 + this.horizon, 900, this.horizon);
		this.drawGreenLine(-900, 800 + this.horizon, -900, this.horizon);
	}
	
	/**
	 * Quarter-size counterpart of drawRoadGrid with the same layout, minus the dashed line over
	 * the first row.
	 */
	public final void drawRoadGrid3D() {
		this.drawProjectedLineCopy(-1536, this.horizon, 1536, this.horizon);
		this.drawProjectedLineCopy(-1536, 800 + this.horizon, 1536, 800 + this.horizon);
		this.drawProjectedLine(0, 800 + this.horizon, 0, this.horizon);
		this.drawProjectedLine(-1536, 800 + this.horizon, -1536, this.horizon);
		this.drawProjectedLine(1536, 800 + this.horizon, 1536, this.horizon);
		this.drawDashedLineZ(-1280, this.horizon + 48, 1280, this.horizon + 48, 32);
		this.drawDashedLineZ(-1280, this.horizon + 800 - 48, 1280, this.horizon + 800 - 48, 32);
		this.drawDashedLineZ(-1280, this.horizon + 128, 1280, this.horizon + 128, 64);
		this.drawDashedLineZ(-1280, this.horizon + 800 - 128, 1280, this.horizon + 800 - 128, 64);
		this.drawDashedLineX(1216, 800 + this.horizon, 1216, this.horizon, 64);
		this.drawDashedLineX(-1216, 800 + this.horizon, -1216, this.horizon, 64);
		this.drawDashedLineX(-128, 800 + this.horizon, -128, this.horizon, 64);
		this.drawDashedLineX(128, 800 + this.horizon, 128, this.horizon, 64);
		this.drawProjectedLine(1280, 800 + this.horizon, 1280, this.horizon);
		this.drawProjectedLine(-1280, 800 + this.horizon, -1280, this.horizon);
		this.drawProjectedLine(900, 800 + this.horizon, 900, this.horizon);
		this.drawProjectedLine(-900, 800 + this.horizon, -900, this.horizon);
	}
	
	/**
	 * Marker sprites sit at x ±1280, 48 rows either side of the middle row; label sprites sit at
	 * both end rows and are skipped in the quarter-size view.
	 */
	public final void drawSideMarkers() {
		this.drawMarker(1280, this.horizon + 400 - 48, 12);
		this.drawMarker(1280, this.horizon + 400 + 48, 12);
		this.drawMarker(-1280, this.horizon + 400 - 48, 12);
		this.drawMarker(-1280, this.horizon + 400 + 48, 12);
		this.drawLabel(1280, this.horizon + 800);
		this.drawLabel(1280, this.horizon);
		this.drawLabel(-1280, this.horizon + 800);
		this.drawLabel(-1280, this.horizon);
	}
	
	/**
	 * Two posts at x ±1280, each spanning the same two rows as the side markers.
	 */
	public final void drawPillars() {
		try {
			this.drawPillar(1280, this.horizon + 400 - 48, 1280, this.horizon + 400 + 48);
			this.drawPillar(-1280, this.horizon + 400 - 48, -1280, this.horizon + 400 + 48);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Draws a post at each end point, (n, n2) and (n3, n4), joined by a crossbar.
	 */
	public final void drawPillar(final int n, final int n2, final int n3, final int n4) {
		try {
			// Quarter-size view: two white uprights from 24 to 80 pixels above each point, with a
			// bar 30 pixels above.
			if(this.mode > 0) {
				this.pillarX1 = n * 16384 >> 16;
				this.pillarY1 = n2 * 16384 >> 16;
				this.pillarX2 = n3 * 16384 >> 16;
				this.pillarY2 = n4 * 16384 >> 16;
				this.pillarX1 = this.pillarX1 * this.scaleTable[n2] >> 16;
				this.pillarX2 = this.pillarX2 * this.scaleTable[n4] >> 16;
				this.y1 = this.offsetY * 16384 >> 16;
				this.x1 = this.offsetX * 16384 >> 16;
				this.pillarX2 += 160 - this.x1;
				this.pillarY2 -= this.y1;
				this.pillarX1 += 160 - this.x1;
				this.pillarY1 -= this.y1;
				this.graphics.setColor(16777215);
				this.graphics.drawLine(this.pillarX1 - 1, this.pillarY1 - 24, this.pillarX1 - 1, this.pillarY1 - 80);
				this.graphics.drawLine(this.pillarX2 - 1, this.pillarY2 - 24, this.pillarX2 - 1, this.pillarY2 - 80);
				this.graphics.setColor(16777215);
				this.graphics.drawLine(this.pillarX1 - 1, this.pillarY1 - 30, this.pillarX2 - 1, this.pillarY2 - 30);
			} else {
				this.pillarX1 = n * this.scaleTable[n2] >> 16;
				this.pillarX1 += 160 - this.offsetX;
				this.pillarY1 = n2 - this.offsetY;
				this.pillarX2 = n3 * this.scaleTable[n4] >> 16;
				this.pillarX2 += 160 - this.offsetX;
				this.pillarY2 = n4 - this.offsetY;
				// Eight 34x20 clip windows stacked 16 pixels apart each show the top 20 rows of
				// pillarImage. For a point at screen row y, the column covers rows y-200 to y-68.
				// The image is read from Game.roadRenderer rather than from this instance.
				for(this.slot = 0; this.slot < 8; ++this.slot) {
					this.graphics.setClip(this.pillarX1 - 20, this.pillarY1 - 16 * this.slot - 88, 34, 20);
					this.graphics.drawImage(Game.roadRenderer.pillarImage, this.pillarX1 - 1, this.pillarY1 - 16 * this.slot - 88, 17);
				}
				// The clip must be widened before the crossbar, which lies outside the last
				// window.
				this.graphics.setClip(0, 0, 320, 240);
				this.graphics.setColor(12632256);
				// Two triangles fill a 4-pixel-wide band 68 pixels above the points, with a white
				// line one pixel above it.
				this.graphics.fillTriangle(this.pillarX1, this.pillarY1 - 68, this.pillarX2, this.pillarY2 - 68, this.pillarX1 - 4, this.pillarY1 - 68);
				this.graphics.fillTriangle(this.pillarX1 - 4, this.pillarY1 - 68, this.pillarX2, this.pillarY2 - 68, this.pillarX2 - 4, this.pillarY2 - 68);
				this.graphics.setColor(16777215);
				this.graphics.drawLine(this.pillarX1 - 2, this.pillarY1 - 69, this.pillarX2 - 2, this.pillarY2 - 69);
				// The second post is drawn after the bar, so it covers the bar's end.
				for(this.slot = 0; this.slot < 8; ++this.slot) {
					this.graphics.setClip(this.pillarX2 - 20, this.pillarY2 - 16 * this.slot - 88, 34, 20);
					this.graphics.drawImage(Game.roadRenderer.pillarImage, this.pillarX2 - 1, this.pillarY2 - 16 * this.slot - 88, 17);
				}
			}
			// Restores the full-screen clip so later drawing is not limited to the last window; an
			// exception skips this reset.
			this.graphics.setClip(0, 0, 320, 240);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Places sprite 4 at the projected point, one pixel left of the projected x.
	 */
	public final void drawMarker(final int n, final int n2, final int n3) {
		if(this.mode > 0) {
			this.projX1 = n * 16384 >> 16;
			this.projZ1 = n2 * 16384 >> 16;
			this.y1 = this.offsetY * 16384 >> 16;
			this.x1 = this.offsetX * 16384 >> 16;
			this.screenX1 = this.projX1 * this.scaleTable[n2] >> 16;
			this.screenX1 += 160 - this.x1;
			Game.players.drawSprite(4, 0, 0, this.screenX1 - 1, this.projZ1 - this.y1, 0);
			return;
		}
		this.screenX1 = n * this.scaleTable[n2] >> 16;
		this.screenX1 += 160 - this.offsetX;
		Game.players.drawSprite(4, 0, 0, this.screenX1 - 1, n2 - this.offsetY, 0);
	}
	
	/**
	 * Label sprite 5 is drawn 72 pixels above its row, in the full-size view only.
	 */
	public final void drawLabel(final int n, final int n2) {
		if(this.mode > 0) {
			return;
		}
		this.screenX1 = n * this.scaleTable[n2] >> 16;
		this.screenX1 += 160 - this.offsetX;
		Game.players.drawSprite(5, 0, 0, this.screenX1 - 1, n2 - this.offsetY - 72, 0);
	}
	
	/**
	 * A failed load prints the trace and leaves the previous image, possibly null, in place.
	 */
	public final void loadPillarImage(final String con) {
		try {
			this.pillarImage = Image.createImage(con);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public final void loadSkyImage(final String con) {
		try {
			this.skyImage = Image.createImage(con);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public final void loadRoadImage(final String con) {
		try {
			this.roadImage = Image.createImage(con);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public final void loadCheckImage(final String con) {
		try {
			Image.createImage(con);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * The loaded image is stored in signImage; loadSignSprite is the one that fills markerImage.
	 */
	public final void loadMarkerSprite(final String con) {
		try {
			this.signImage = Image.createImage(con);
			final Sprite sign = new Sprite(this.signImage, this.signImage.getWidth(), this.signImage.getHeight());
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public final void loadSignSprite(final String con) {
		try {
			this.markerImage = Image.createImage(con);
			final Sprite marker = new Sprite(this.markerImage, this.markerImage.getWidth(), this.markerImage.getHeight());
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public final void loadProbeImage(final String con) {
		try {
			final Image createImage = Image.createImage(con);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * All drawing except paintMinimap's player dots and ball marker goes through this Graphics, so
	 * it must be set first.
	 */
	public final void setGraphics(final Graphics g) {
		this.graphics = g;
	}
	
	/**
	 * Stores the camera offsets that later draw calls use, tiles Game.groundImage across the
	 * screen, then draws the grid for the current mode.
	 */
	public final void drawBackground(int offsetX, int offsetY) {
		if(this.mode > 0) {
			// The quarter-size view keeps offsetX but forces offsetY to 1, which divides down to a
			// vertical tile offset of 0.
			this.offsetX = offsetX;
			this.offsetY = 1;
			this.scrollX = this.offsetX * 16384 >> 16;
			this.graphics.setClip(0, 0, 320, 240);
			this.tileWidth = Game.groundImage.getWidth();
			this.tileHeight = Game.groundImage.getHeight();
			// The % operator keeps the sign, so a negative scroll is wrapped into [0, tileWidth).
			// For example, offsetX -100 gives scrollX -25, and with 32-pixel tiles -25 + 32 = 7.
			this.tileOffsetX = this.scrollX % this.tileWidth;
			if(this.tileOffsetX < 0) {
				this.tileOffsetX += this.tileWidth;
			}
			this.tileOffsetY = this.offsetY * 16384 >> 16;
			this.tileOffsetY %= this.tileHeight;
			// Two extra columns and rows cover the partial tiles at each edge.
			this.columnCount = 320 / this.tileWidth + 2;
			this.rowCount = 240 / this.tileHeight + 2;
			for(this.row = 0; this.row < this.rowCount; ++this.row) {
				for(this.column = 0; this.column < this.columnCount; ++this.column) {
					this.graphics.drawImage(Game.groundImage, this.column * this.tileWidth - this.tileOffsetX, this.row * this.tileHeight - this.tileOffsetY, 20);
				}
			}
			this.drawRoadGrid3D();
		} else {
			// Rows are clamped to 1..720 before being stored.
			if(offsetY > 720) {
				offsetY = 720;
			}
			if(offsetY < 1) {
				offsetY = 1;
			}
			this.offsetX = offsetX;
			this.offsetY = offsetY;
			this.graphics.setClip(0, 0, 320, 240);
			this.tileWidth = Game.groundImage.getWidth();
			this.tileHeight = Game.groundImage.getHeight();
			// The remainder may be negative here, so drawing starts one tile further left with a
			// third extra column. For example, 32-pixel tiles and offsetX 10 put the first column
			// at -42, and 13 columns reach 374.
			this.tileOffsetX = offsetX % this.tileWidth;
			this.tileOffsetY = offsetY % this.tileHeight;
			this.columnCount = 320 / this.tileWidth + 3;
			this.rowCount = 240 / this.tileHeight + 2;
			for(this.row = 0; this.row < this.rowCount; ++this.row) {
				for(this.column = 0; this.column < this.columnCount; ++this.column) {
					this.graphics.drawImage(Game.groundImage, this.column * this.tileWidth - (this.tileOffsetX + this.tileWidth), this.row * this.tileHeight - this.tileOffsetY, 20);
				}
			}
			this.drawRoadGrid();
		}
	}
	
	/**
	 * Paints the image in four quarter-height bands, alternating lighter (87,118,28) and darker
	 * (54,85,15) green from the top. With height 32 the bands are rows 0-7, 8-15, 16-23 and 24-31.
	 * getGraphics on an immutable image throws IllegalStateException.
	 */
	public final void paintGroundTexture(final Image image) {
		(this.imageGraphics = image.getGraphics()).setColor(87, 118, 28);
		this.imageGraphics.fillRect(0, 0, image.getWidth(), image.getHeight() >> 2);
		this.imageGraphics.fillRect(0, image.getHeight() >> 1, image.getWidth(), image.getHeight() >> 2);
		this.imageGraphics.setColor(54, 85, 15);
		this.imageGraphics.fillRect(0, image.getHeight() >> 2, image.getWidth(), image.getHeight() >> 2);
		this.imageGraphics.fillRect(0, (image.getHeight() >> 1) + (image.getHeight() >> 2), image.getWidth(), image.getHeight() >> 2);
		// Each of the 1024 passes sets one random pixel in every band to that band's colour, with
		// the green channel shifted by Game.random(64) - 32.
		for(this.dotIndex = 0; this.dotIndex < 1024; ++this.dotIndex) {
			this.imageGraphics.setColor(87, 118 + (Game.random(64) - 32), 28);
			this.imageGraphics.fillRect(Game.random(image.getWidth()), Game.random(image.getHeight() >> 2), 1, 1);
			this.imageGraphics.setColor(54, 85 + (Game.random(64) - 32), 15);
			this.imageGraphics.fillRect(Game.random(image.getWidth()), Game.random(image.getHeight() >> 2) + (image.getHeight() >> 2), 1, 1);
			this.imageGraphics.setColor(87, 118 + (Game.random(64) - 32), 28);
			this.imageGraphics.fillRect(Game.random(image.getWidth()), Game.random(image.getHeight() >> 2) + (image.getHeight() >> 1), 1, 1);
			this.imageGraphics.setColor(54, 85 + (Game.random(64) - 32), 15);
			this.imageGraphics.fillRect(Game.random(image.getWidth()), Game.random(image.getHeight() >> 2) + (image.getHeight() >> 2) + (image.getHeight() >> 1), 1, 1);
		}
	}
	
	// Per-row perspective scale (16.16 fixed point) and its reciprocal
	public final void buildLookupTables() {
		// The step is truncated: (65536-40960)/960 = 25, so the last entry is 65536 - 959*25 =
		// 41561, above minScale.
		this.scaleStep = (this.maxScale - this.minScale) / 960;
		this.scale = this.maxScale;
		// Entry i goes to row 960 - i, so rows lower on screen get factors nearer 1.0; row 864
		// gets 65536 - 96*25 = 63136. The try lets the loop go on past any entry that throws.
		for(this.index = 0; this.index < 960; ++this.index, this.scale -= this.scaleStep) {
			try {
				this.indexTable[960 - this.index] = this.index;
				this.scaleTable[960 - this.index] = this.scale;
				// (128<<32) / (128*scale) equals 2^32/scale, the 16.16 inverse: 65536 for scale
				// 1.0, and 68027 for row 864's 63136. 128*scale is at most 2^23, well inside int.
				this.scratch = 128 * this.scale;
				this.reciprocal = 128L << 32;
				this.reciprocal /= this.scratch;
				this.reciprocalTable[960 - this.index] = (int) this.reciprocal;
			} catch(Exception ex) {
			}
		}
	}
	
	/**
	 * scaleX 3413 maps x 1536 to 3413*1536>>16 = 79 pixels. scaleY spreads horizon+800 rows over
	 * about 60 pixels, giving 4551 for horizon 64 and an area 55 pixels tall.
	 */
	public final void initScale() {
		this.scaleX = 3413;
		this.scaleY = 3932160 / (800 + Game.roadRenderer.horizon);
		this.edgeX = 1536 * this.scaleX;
		this.roadX = 1280 * this.scaleX;
		this.screenHeight = 800 * this.scaleY;
		this.laneOffset = 48 * this.scaleY;
		this.originX = 160;
		this.originY = 180;
		this.initialized = true;
	}
	
	/**
	 * n and n2 are 16.16 pixel sizes for the half-width and for the full horizon+800 height;
	 * setScale(80<<16, 60<<16) reproduces initScale's factors. The origin takes its 160,180
	 * default only the first time.
	 */
	public final void setScale(final int n, final int n2) {
		this.scaleX = n / 1536;
		this.scaleY = n2 / (800 + Game.roadRenderer.horizon);
		this.edgeX = 1536 * this.scaleX;
		this.roadX = 1280 * this.scaleX;
		this.screenHeight = 800 * this.scaleY;
		this.laneOffset = 48 * this.scaleY;
		if(!this.initialized) {
			this.originX = 160;
			this.originY = 180;
			this.initialized = true;
		}
	}
	
	public final void setOrigin(final int n, final int n2) {
		this.originX = n;
		this.originY = n2;
	}
	
	/**
	 * Endpoints are 16.16 offsets from the origin, truncated to whole pixels.
	 */
	public final void drawScreenLine(final int n, final int n2, final int n3, final int n4) {
		this.graphics.setColor(255, 255, 255);
		this.graphics.drawLine(this.originX + (n >> 16), this.originY + (n2 >> 16), this.originX + (n3 >> 16), this.originY + (n4 >> 16));
	}
	
	/**
	 * Draws a white filled circle of diameter n3 centred on the 16.16 point.
	 */
	public final void drawScreenDot(final int n, final int n2, final int n3) {
		this.graphics.setColor(255, 255, 255);
		this.graphics.fillArc(this.originX + (n >> 16) - (n3 >> 1), this.originY + (n2 >> 16) - (n3 >> 1), n3, n3, 0, 360);
	}
	
	/**
	 * Side 0 sets the left colour; any other value sets the right.
	 */
	public final void setColor(final int n, final int n2) {
		if(n == 0) {
			this.leftColor = n2;
		} else {
			this.rightColor = n2;
		}
	}
	
	/**
	 * The outline and post dots go through the graphics field, while player dots and the ball
	 * marker use the parameter.
	 */
	public final void paintMinimap(final Graphics graphics) {
		if(!this.initialized) {
			this.initScale();
		}
		// The ball position is scaled directly, without the horizon shift that player rows get
		// below.
		this.markerX = Game.ball.getX() * this.scaleX;
		this.markerY = Game.ball.getY() * this.scaleY;
		// Frame: cross lines at the top and bottom, sides at ±edgeX, a centre line, and lines at
		// ±roadX.
		this.drawScreenLine(this.edgeX, 0, -this.edgeX, 0);
		this.drawScreenLine(this.edgeX, this.screenHeight, -this.edgeX, this.screenHeight);
		this.drawScreenLine(this.edgeX, 0, this.edgeX, this.screenHeight);
		this.drawScreenLine(-this.edgeX, 0, -this.edgeX, this.screenHeight);
		this.drawScreenLine(0, 0, 0, this.screenHeight);
		this.drawScreenLine(this.roadX, 0, this.roadX, this.screenHeight);
		this.drawScreenLine(-this.roadX, 0, -this.roadX, this.screenHeight);
		// Dots mark the post rows, laneOffset above and below the middle.
		this.drawScreenDot(this.roadX, (this.screenHeight >> 1) - this.laneOffset, 4);
		this.drawScreenDot(this.roadX, (this.screenHeight >> 1) + this.laneOffset, 4);
		this.drawScreenDot(-this.roadX, (this.screenHeight >> 1) - this.laneOffset, 4);
		this.drawScreenDot(-this.roadX, (this.screenHeight >> 1) + this.laneOffset, 4);
		// Two sides of 15 players each.
		for(this.side = 0; this.side < 2; ++this.side) {
			for(this.cell = 0; this.cell < 15; ++this.cell) {
				graphics.setColor(0);
				// A black 2x2 square one pixel right and down acts as a shadow for the coloured
				// dot drawn next. Player rows are shifted by horizon before scaling.
				graphics.fillRect(this.originX + (Game.players.getX(this.side, this.cell) * this.scaleX >> 16) + 1, this.originY + ((Game.players.getY(this.side, this.cell) - this.horizon) * this.scaleY >> 16), 2, 2);
				if(this.side == 0) {
					graphics.setColor(this.leftColor);
				} else {
					graphics.setColor(this.rightColor);
				}
				graphics.fillRect(this.originX + (Game.players.getX(this.side, this.cell) * this.scaleX >> 16), this.originY + ((Game.players.getY(this.side, this.cell) - this.horizon) * this.scaleY >> 16) - 1, 2, 2);
			}
		}
		graphics.setColor(255, 255, 255);
		// The 3x3 ball marker is drawn last, so it stays above the players.
		graphics.fillRect(this.originX + (this.markerX >> 16), this.originY + (this.markerY >> 16) - 4, 3, 3);
	}
}
