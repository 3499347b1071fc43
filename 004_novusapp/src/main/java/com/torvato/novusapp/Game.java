package com.torvato.novusapp;

import javax.microedition.lcdui.Image;

/**
 * The match engine as the menus reach it: before kick-off it takes the two teams' speeds and
 * loads the pitch and the teams step by step while the loading screen spins. It also holds the
 * pitch drawing and the shared match art.
 */
public final class Game {

	public static RoadRenderer roadRenderer;
	public static SpriteSheet spriteSheet;
	/** The grass texture the pitch is tiled with; mutable, its height a multiple of 4. */
	public static Image groundTexture;

	/** The two sides' speeds, one above the team table's value. */
	public int leftSpeed, rightSpeed;
	/** The kit colours of each side: shirt, then trim. */
	public final int[] kits = new int[4];
	private int loadStep;

	public static int random(int n) {
		return GameCore.random(n);
	}

	/** A new match: no score, the clock and the power meter at 0. */
	public final void prepare() {
		GameCore.match.reset();
		ScoreBoard.meter = 0;
		ScoreBoard.meterLoss = 0;
	}

	public final void resetLoader() {
		loadStep = 0;
	}

	/**
	 * One loading step for a side; true once the side is loaded. The pitch, its texture and the
	 * shared art are made once, on the first match; then the side takes its team's kit colours.
	 */
	public final boolean loadTeam(int side, int team) {
		switch (loadStep++) {
		case 0:
			if (roadRenderer == null) {
				roadRenderer = new RoadRenderer();
				roadRenderer.initTables();
			}
			return false;
		case 1:
			if (groundTexture == null) {
				groundTexture = Image.createImage(64, 32);
				roadRenderer.fillGrassTexture(groundTexture);
			}
			return false;
		case 2:
			if (spriteSheet == null) {
				spriteSheet = new SpriteSheet();
				spriteSheet.load(4, 8);
				spriteSheet.load(5, 4);
			}
			return false;
		default:
			kits[side << 1] = GameCore.game.colors[team];
			kits[(side << 1) + 1] = GameCore.game.highlightColors[team];
			return true;
		}
	}
}
