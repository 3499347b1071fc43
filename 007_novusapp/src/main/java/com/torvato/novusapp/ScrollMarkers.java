/*
 * Static scrolling text panel. setArea clears the stored entries and resets the scroll, and
 * addPoint stores up to eight entries. draw passes each entry to levelLoader.drawParagraph with
 * the area and scroll offset, then adds top markers when scrolled and bottom markers when the last
 * paragraph call returned false. updateScroll uses that result, saved by the previous draw, to
 * decide whether downward scrolling is allowed.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;

public final class ScrollMarkers 
{
	static int[] pointX = new int[8];
	static int[] pointY = new int[8];
	static int pointCount = 0;
	static int areaX;
	static int areaY;
	static int areaW;
	static int areaH;
	/**
	 * Stays 0 or negative: up adds 8 with a clamp at 0, down subtracts 8 only while inFrame is
	 * false.
	 */
	static int scrollY = 0;
	static int drawIndex;
	/**
	 * Result of the last drawParagraph call; while false, down scrolling is allowed and bottom
	 * markers are drawn.
	 */
	static boolean inFrame = false;
	
	/**
	 * Entries past the eighth are ignored.
	 */
	public static final void addPoint(int x, int y)
	{
		if (pointCount < pointX.length)
		{
			pointX[pointCount] = x;
			pointY[pointCount] = y;
			pointCount++;
		}
	}
	public static final void setArea(int x, int y, int w, int h)
	{
		pointCount = 0;
		areaX = x;
		areaY = y;
		areaW = w;
		areaH = h;

		scrollY = 0;
	}
	public static final void updateScroll()
	{
		if (GameCanvasView.upPressed)
		{
			scrollY += 8;
			if (scrollY > 0) scrollY = 0;
		}
		if (GameCanvasView.downPressed && !inFrame)
		{
			scrollY -= 8;
		}
	}
	public static final void draw(Graphics graphics)
	{
		drawIndex = 0;
		while (drawIndex < pointCount)
		{
			inFrame = GameCanvasView.levelLoader.drawParagraph(graphics, pointX[drawIndex], areaX, areaY, areaW, areaH, 16, GameCanvasView.yellowFontImageId, pointY[drawIndex], scrollY);
		drawIndex++; 
		} 
		if (scrollY < 0) drawTopMarkers();

		if (!inFrame) drawBottomMarkers();
	}
	

	/**
	 * Same loop as draw, without the markers.
	 */
	public static final void drawAll(Graphics graphics)
	{
		drawIndex = 0;
		while (drawIndex < pointCount)
		{
			inFrame = GameCanvasView.levelLoader.drawParagraph(graphics, pointX[drawIndex], areaX, areaY, areaW, areaH, 16, GameCanvasView.yellowFontImageId, pointY[drawIndex], scrollY);
			drawIndex++;
		} 
	}
	/**
	 * Markers sit at x 45 and 135, 7 px above the area, anchored on reference pixel 6,8 of the
	 * shared arrow sprite; drawBottomMarkers mirrors this 7 px below with transform 5.
	 */
	public static final void drawTopMarkers()
	{
		MenuScreen.arrowSprite.defineReferencePixel(6, 8);
		MenuScreen.arrowSprite.setTransform(6);
		MenuScreen.arrowSprite.setRefPixelPosition(45 , areaY - 7);
		MenuScreen.arrowSprite.paint(SpriteRenderer.graphics);
		MenuScreen.arrowSprite.setRefPixelPosition(135, areaY - 7);
		MenuScreen.arrowSprite.paint(SpriteRenderer.graphics);
	}
	public static final void drawBottomMarkers()
	{
			MenuScreen.arrowSprite.defineReferencePixel(6, 8);
			MenuScreen.arrowSprite.setTransform(5);
			MenuScreen.arrowSprite.setRefPixelPosition(45 , areaY + areaH + 7);
			MenuScreen.arrowSprite.paint(SpriteRenderer.graphics);
			MenuScreen.arrowSprite.setRefPixelPosition(135, areaY + areaH + 7);
			MenuScreen.arrowSprite.paint(SpriteRenderer.graphics);
	}
}
