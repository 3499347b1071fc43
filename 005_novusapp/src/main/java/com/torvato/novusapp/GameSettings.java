package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The battle scene, reached as Game.saveData (staged setup), Game.tileLoader (ground tiles) and
 * Game.turnController (input of the current unit, camera, wind, charge, result). Its statics
 * hold the game type, the landscape image, the tile images and the death line.
 */
public final class GameSettings {

	/** 2: one player against the computer (side 1); 6: two players. */
	public static int mode;
	public static Image image;
	public static Image[] tileImages = new Image[16];
	/** A unit whose next row lies below this line is lost; the water is drawn under it. */
	public static int deathLine = 115;

	static int blastX, blastY, blastR, blastTimer;

	/** A crater is cut here: the blast flash starts. */
	public static void markColumn(int x, int y, int r) {
		blastX = x;
		blastY = y;
		blastR = r;
		blastTimer = 6;
	}

	static final int TURN_SECONDS = 30;
	private static final int RESULT_TICKS = 100;

	public boolean aimUp, aimDown, moveLeft, moveRight, fire, jumpLeft, jumpRight;
	/** 0 the unit's own move, 1 an action, 2 a shot in flight, 3 the camera at a hit unit, 4 the result. */
	public int turnState;
	public boolean turnOver;
	int wind;
	private int charge;
	private boolean charging;
	private int impactX, impactY, impactTimer;
	private int ringX, ringY, ringHold;
	int resultTimer;
	private boolean draw;
	private int winner;
	/** Set after the weapon menu closes, so the select press that closed it fires nothing. */
	private boolean fireLock;

	public void loadTile(int slot, String name) {
		try {
			tileImages[slot] = Image.createImage("/" + name);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Rewinds the setup, the landscape builder's stages included. */
	public void resetProgress() {
		Game.terrain.stage = 0;
	}

	/** One setup step a call: the landscape stages, then the sides; true once the battle is ready. */
	public boolean isComplete() {
		if (!Game.terrain.advanceStage()) {
			return false;
		}
		Game.grid = new UnitGrid();
		Game.effects = Game.grid;
		UnitGrid.inputEnabled = true;
		UnitGrid.actionState = 0;
		Game.projectiles.reset();
		Game.grid.configureSides(2, 3, 0, 0, 0, 0);
		Game.grid.resetSide(0);
		Game.grid.resetSide(1);
		Game.grid.setPlayerControlled(0, false);
		Game.grid.setPlayerControlled(1, mode == 2);
		aimUp = aimDown = moveLeft = moveRight = fire = jumpLeft = jumpRight = false;
		turnState = 0;
		turnOver = false;
		resultTimer = 0;
		charge = 0;
		charging = false;
		impactTimer = 0;
		blastTimer = 0;
		setWind(Game.random(200) - 100);
		Game.unitSprites.focusX = Game.grid.getCurrentUnitX();
		Game.unitSprites.focusY = Game.grid.getCurrentUnitY();
		Game.grid.startTimer(TURN_SECONDS);
		return true;
	}

	/** Back from the in-game menu: no key held before it counts. */
	public void loadSlot(int slot) {
		fireLock = true;
	}

	public void showImpact(int x, int y, int frames) {
		impactX = x;
		impactY = y;
		impactTimer = frames;
	}

	/** The camera goes to a hit unit and stays hold ticks after it arrives, turnState 3 throughout. */
	public void showRing(int x, int y, int hold) {
		ringX = x;
		ringY = y;
		ringHold = hold;
		turnState = 3;
	}

	public void showBlast(int x, int y, int r) {
		markColumn(x, y, r);
	}

	public void setWind(int w) {
		wind = w;
	}

	/** The game is over: a draw, or the side given has won. */
	public void setTurnTarget(boolean noneAlive, int side, int unit) {
		draw = noneAlive;
		winner = side;
		resultTimer = RESULT_TICKS;
		turnState = 4;
	}

	public void startCharge() {
		charging = true;
		charge = 0;
	}

	public void stopCharge() {
		charging = false;
	}

	public void resetCharge() {
		charging = false;
		charge = 0;
	}

	public int getCharge() {
		return charge;
	}

	/** A shot leaves: no more input until it is over. */
	public void fireProjectile(int kind, int x, int y, int angle, int power) {
		turnState = 2;
		UnitGrid.inputEnabled = false;
		impactTimer = 0;
	}

	void tick() {
		if (Game.screenChangePending || Game.isBackPressed()) {
			Game.mainMenu.openOptions(true);
			return;
		}
		if (resultTimer > 0) {
			resultTimer--;
			if (resultTimer == 0 || (resultTimer < RESULT_TICKS - 20 && (Game.isOkPressed() || Game.selectPressed))) {
				Game.mainMenu.openMainMenu(false);
			}
			return;
		}
		UnitGrid grid = Game.grid;
		if (Game.projectiles.isActive()) {
			aimUp = aimDown = moveLeft = moveRight = fire = jumpLeft = jumpRight = false;
			Game.projectiles.steer();
			fireLock = true;
		} else if (!grid.playerControlled[grid.currentSide]) {
			// A player's side: the keys held now. The computer's side sets these itself.
			fireLock &= Game.fireHeld;
			aimUp = Game.upHeld;
			aimDown = Game.downHeld;
			moveLeft = Game.leftHeld;
			moveRight = Game.rightHeld;
			fire = Game.fireHeld && !fireLock;
			jumpLeft = Game.jumpLeftHeld;
			jumpRight = Game.jumpRightHeld;
		}
		int before = grid.phaseTimer;
		grid.updateUnits();
		Game.projectiles.update();
		if (charging && charge < 200) {
			charge += 4;
		}
		if (before > 0 && grid.phaseTimer == 0 && resultTimer == 0) {
			// The hit sequence has handed the turn on: the cursor marks the next unit again.
			turnState = 0;
			grid.flashTimer = 64;
			grid.startTimer(TURN_SECONDS);
		}
		grid.updateTimer();
		if (grid.getRemainingSeconds() <= 0 && grid.phaseTimer == 0 && turnState != 2 && resultTimer == 0) {
			// Time is up: the turn ends as after a shot.
			if (grid.units[grid.currentSide][grid.currentUnit][9] == 3) {
				grid.units[grid.currentSide][grid.currentUnit][9] = 0;
			}
			grid.phaseTimer = 16;
			turnState = 1;
		}
		moveCamera();
		if (blastTimer > 0) {
			blastTimer--;
		}
	}

	private void moveCamera() {
		Canvas camera = Game.unitSprites;
		if (turnState == 2 && Game.projectiles.flying) {
			camera.moveCamera(Game.projectiles.getX(), Game.projectiles.getY());
		} else if (turnState == 3) {
			camera.moveCamera(ringX, ringY);
			if (camera.focusX == ringX && camera.focusY == ringY && --ringHold <= 0) {
				turnState = 1;
			}
		} else if (impactTimer > 0) {
			impactTimer--;
			camera.moveCamera(impactX, impactY);
		} else {
			camera.moveCamera(Game.grid.getCurrentUnitX(), Game.grid.getCurrentUnitY());
		}
	}

	void paint(Graphics g) {
		Canvas camera = Game.unitSprites;
		g.setColor(0x000000);
		g.fillRect(0, 0, 128, 160);
		g.setClip(0, Canvas.VIEW_Y, 128, 128);
		g.drawImage(image, camera.screenX(0), camera.screenY(0), Graphics.TOP | Graphics.LEFT);
		g.setColor(0x2040C0);
		g.fillRect(0, camera.screenY(deathLine + 1), 128, 128 - deathLine);
		if (blastTimer > 0) {
			g.setColor(blastTimer > 3 ? 0xFFFFFF : 0xFF8000);
			g.fillArc(camera.screenX(blastX) - blastR, camera.screenY(blastY) - blastR, blastR * 2, blastR * 2, 0, 360);
		}
		g.setClip(0, 0, 128, 160);

		// Top bar: seconds left, wind, living units per side; the units and their labels are drawn over it.
		g.setColor(0x000000);
		g.fillRect(0, 0, 128, Canvas.VIEW_Y);
		g.fillRect(0, 144, 128, 16);
		if (resultTimer == 0) {
			g.setColor(Game.sideColor0);
			g.drawString(String.valueOf(Math.max(0, Game.grid.getRemainingSeconds())), 2, 1, Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(0x404040);
		g.fillRect(39, 5, 50, 5);
		g.setColor(0x00FFFF);
		if (wind < 0) {
			g.fillRect(64 + wind / 4, 5, -wind / 4, 5);
		} else {
			g.fillRect(64, 5, wind / 4, 5);
		}
		g.setColor(Game.sideColor0);
		g.drawString(String.valueOf(Game.grid.getAliveCount(0)), 108, 1, Graphics.TOP | Graphics.RIGHT);
		g.setColor(Game.sideColor1);
		g.drawString(String.valueOf(Game.grid.getAliveCount(1)), 124, 1, Graphics.TOP | Graphics.RIGHT);
		g.setClip(0, 0, 128, 144);
		Game.grid.draw();
		g.setClip(0, Canvas.VIEW_Y, 128, 128);
		Game.projectiles.draw(g);
		g.setClip(0, 0, 128, 160);

		// Bottom bar: the charge meter between the soft keys.
		if (charging || charge > 0) {
			g.setColor(0x404040);
			g.fillRect(14, 150, 100, 6);
			g.setColor(0xFF4000);
			g.fillRect(14, 150, charge >> 1, 6);
		}
		if (resultTimer > 0) {
			g.setColor(0x000000);
			g.fillRect(4, 56, 120, 40);
			Game.glyphs.drawGlyph(g, 23, 64, 60, Graphics.TOP | Graphics.HCENTER, Game.normalTone);
			Game.glyphs.drawGlyph(g, draw ? 29 : 24 + winner, 64, 78, Graphics.TOP | Graphics.HCENTER, Game.selectedTone);
			Game.mainMenu.paintSoftKeys(g, -1, 0);
		} else {
			// Left: the in-game menu; right: the weapons.
			Game.mainMenu.paintSoftKeys(g, 2, 3);
		}
	}
}
