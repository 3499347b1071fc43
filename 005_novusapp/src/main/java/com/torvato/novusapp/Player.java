package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;

/**
 * The shot in flight and the weapon menu of the current unit, plus the per-side weapon counts.
 * clear() opens the menu, or closes it when it is open; a confirmed weapon waits in
 * hasChanged()/changedType() until the grid takes it. collides() traces a path through the
 * terrain mask for falling units and shots alike.
 */
public final class Player {

	/** [side][fire-action type][0]: shots left, -1 for unlimited. */
	public static int[][][] ammo = new int[4][29][1];
	/** Set to 2 by the grid at each press of the weapon key; the menu's own flag is open. */
	public static int state;

	/** The weapons of the menu by the fire-action type the grid tells apart, and their texts. */
	static final int[] TYPES = {2, 28, 3, 4, 20, 26};
	private static final int[] NAMES = {31, 32, 33, 34, 35, 36};
	private static final int[] START_AMMO = {-1, 2, 3, 2, 2, 1};
	/** Blast radius; the punch (type 3) flies only when it is fired from the aim. */
	private static final int[] RADIUS = {14, 10, 8, 22, 12, 18};
	/** Ticks from launch to the blast for the charges placed at the unit; 0 blows on contact. */
	private static final int[] FUSE = {0, 0, 0, 60, 30, 40};
	private static final int GRAVITY = 48;

	int sprite;
	public int hitPointX, hitPointY;
	private int selection;
	private boolean changed;
	private int chosen;
	private boolean open;

	boolean flying;
	private boolean resting;
	/** Position and speed in 1/256 pixels. */
	private int x, y, vx, vy;
	private int kind, fuse, age;

	/** A new game: full weapon counts, no menu, nothing in flight. */
	void reset() {
		for (int side = 0; side < 4; side++) {
			for (int i = 0; i < TYPES.length; i++) {
				ammo[side][TYPES[i]][0] = START_AMMO[i];
			}
		}
		open = false;
		changed = false;
		flying = false;
	}

	public void clear() {
		changed = false;
		if (open) {
			open = false;
		} else {
			open = true;
			selection = 0;
		}
	}

	public boolean isActive() {
		return open;
	}

	public boolean hasChanged() {
		return changed;
	}

	/** Hands the confirmed weapon over and closes the menu. */
	public int changedType() {
		changed = false;
		open = false;
		return chosen;
	}

	/** Menu keys: up and down pick, select confirms a weapon that has shots left. */
	void steer() {
		if (changed) {
			return;
		}
		if (Game.upPressed) {
			selection = (selection + TYPES.length - 1) % TYPES.length;
		} else if (Game.downPressed) {
			selection = (selection + 1) % TYPES.length;
		} else if (Game.selectPressed && ammo[Game.grid.currentSide][TYPES[selection]][0] != 0) {
			Game.selectPressed = false;
			chosen = TYPES[selection];
			changed = true;
		}
	}

	public void spawnProjectile(int type, int fromX, int fromY, int angle, int power) {
		kind = 0;
		for (int i = 0; i < TYPES.length; i++) {
			if (TYPES[i] == type) {
				kind = i;
			}
		}
		if (ammo[Game.grid.currentSide][type][0] > 0) {
			ammo[Game.grid.currentSide][type][0]--;
		}
		x = fromX << 8;
		y = fromY << 8;
		// sin gives the x part and cos the y part of the angle (0 right, 1024 down, 3072 up); 200
		// charge is 8 pixels a tick.
		vx = (TerrainRenderer.sin(angle) >> 8) * power / 25;
		vy = (TerrainRenderer.cos(angle) >> 8) * power / 25;
		fuse = FUSE[kind];
		age = 0;
		resting = false;
		flying = true;
		if (type == 28) {
			// The instant shot runs along the aim until it meets ground or a unit.
			for (int d = 0; d < 300; d++) {
				int px = fromX + (TerrainRenderer.sin(angle) * d >> 16);
				int py = fromY + (TerrainRenderer.cos(angle) * d >> 16);
				if (px < 0 || px > 255 || py > 127) {
					break;
				}
				if ((py >= 0 && TerrainRenderer.getPixelBit(px, py) == 0)
						|| Game.grid.findUnitAt(Game.grid.currentSide, Game.grid.currentUnit, px, py) >= 0) {
					explode(px, py);
					return;
				}
			}
			finish(fromX, fromY);
		}
	}

	/** One tick of flight: gravity, wind, terrain and units, the fuse. */
	void update() {
		if (!flying) {
			return;
		}
		age++;
		if (!resting) {
			int oldX = x >> 8;
			int oldY = y >> 8;
			vy += GRAVITY;
			vx += Game.turnController.wind / 12;
			x += vx;
			y += vy;
			int newX = x >> 8;
			int newY = y >> 8;
			boolean ground = collides(oldX, oldY, newX, newY);
			if (fuse == 0) {
				// A shot blows on the first unit along its path, its own unit only after a while.
				int steps = Math.max(Math.abs(newX - oldX), Math.abs(newY - oldY));
				for (int i = 0; i <= steps; i++) {
					int px = steps == 0 ? newX : oldX + (newX - oldX) * i / steps;
					int py = steps == 0 ? newY : oldY + (newY - oldY) * i / steps;
					if (Game.grid.findUnitAt(age < 8 ? Game.grid.currentSide : -1, Game.grid.currentUnit, px, py) >= 0) {
						explode(px, py);
						return;
					}
				}
			}
			if (ground) {
				if (fuse == 0) {
					explode(hitPointX, hitPointY);
					return;
				}
				x = hitPointX << 8;
				y = hitPointY << 8;
				resting = true;
			} else if (newX < -32 || newX > 288 || newY > 140) {
				finish(Game.grid.getCurrentUnitX(), Game.grid.getCurrentUnitY());
				return;
			}
		}
		if (fuse > 0 && --fuse == 0) {
			explode(x >> 8, y >> 8);
		}
	}

	private void explode(int atX, int atY) {
		Game.grid.applyExplosion(atX, atY, RADIUS[kind]);
		finish(atX, atY);
	}

	/** The shot is over: the hit sequence that ends the turn starts. */
	private void finish(int atX, int atY) {
		flying = false;
		resting = false;
		if (Game.grid.phaseTimer == 0) {
			Game.grid.phaseTimer = 16;
		}
		Game.turnController.turnState = 1;
		Game.turnController.showImpact(atX, atY, 16);
	}

	int getX() {
		return x >> 8;
	}

	int getY() {
		return y >> 8;
	}

	/**
	 * True when the path from the first point to the second meets ground inside the world; the
	 * last free point before it is left in hitPointX, hitPointY.
	 */
	public boolean collides(int x1, int y1, int x2, int y2) {
		int dx = x2 - x1;
		int dy = y2 - y1;
		int steps = Math.max(Math.abs(dx), Math.abs(dy));
		hitPointX = x1;
		hitPointY = y1;
		for (int i = 0; i <= steps; i++) {
			int px = steps == 0 ? x1 : x1 + dx * i / steps;
			int py = steps == 0 ? y1 : y1 + dy * i / steps;
			if (px >= 0 && px <= 255 && py >= 0 && py <= 127 && TerrainRenderer.getPixelBit(px, py) == 0) {
				return true;
			}
			hitPointX = px;
			hitPointY = py;
		}
		return false;
	}

	void draw(Graphics g) {
		if (flying) {
			Game.unitSprites.drawSprite(sprite, x >> 8, (y >> 8) + 2, 0, 0);
			if (fuse > 0) {
				Game.unitSprites.drawValue(fuse / 20 + 1, x >> 8, (y >> 8) - 4, Game.sideColor2);
			}
		}
		if (open) {
			int side = Game.grid.currentSide;
			g.setColor(0x000000);
			g.fillRect(14, 24, 100, 20 + TYPES.length * 14);
			g.setColor(Game.normalTone);
			g.drawRect(14, 24, 99, 19 + TYPES.length * 14);
			Game.glyphs.drawGlyph(g, 30, 64, 26, Graphics.TOP | Graphics.HCENTER, Game.dimTone);
			for (int i = 0; i < TYPES.length; i++) {
				int left = ammo[side][TYPES[i]][0];
				int tone = i == selection ? Game.selectedTone : (left == 0 ? Game.dimTone : Game.normalTone);
				Game.glyphs.drawGlyph(g, NAMES[i], 18, 42 + i * 14, Graphics.TOP | Graphics.LEFT, tone);
				if (left >= 0) {
					g.drawString(String.valueOf(left), 110, 42 + i * 14, Graphics.TOP | Graphics.RIGHT);
				}
			}
		}
	}
}
