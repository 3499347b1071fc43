package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;

/**
 * Tests against the landscape's ground, and the framed icon panel.
 */
final class Collision {

	/** The first solid point the last traceLine met. */
	int hitX;
	int hitY;

	/** True when the segment meets solid ground; hitX, hitY is then the first such point. */
	boolean traceLine(int x0, int y0, int x1, int y1) {
		int steps = Math.max(1, Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)));
		for (int i = 0; i <= steps; i++) {
			int x = x0 + (x1 - x0) * i / steps;
			int y = y0 + (y1 - y0) * i / steps;
			if (Game.level.isSolid(x, y)) {
				hitX = x;
				hitY = y;
				return true;
			}
		}
		return false;
	}

	/** Frame of the 20x20 icon panel with its top-left at x, y, inside a black border. */
	void drawIcon(Graphics g, int x, int y, int frame, int flip, int border) {
		g.setColor(0);
		for (int i = 1; i <= border; i++) {
			g.drawRect(x - i, y - i, 19 + 2 * i, 19 + 2 * i);
		}
		Game.renderer.drawSprite(g, Game.iconSprite, x + 10, y + 20, frame, flip);
	}
}
