package com.torvato.novusapp;

import javax.microedition.lcdui.Image;

/**
 * The match's pitch, players and ball, and its loader (GameCore.meter): before a kick-off the
 * loading screen fills each side's meter up to its maximum, one step a call.
 */
public final class Game {
	public static RoadRenderer roadRenderer;
	public static Players players;
	public static Ball ball;
	/** The grass tile under the pitch markings. */
	public static Image groundImage;

	/** The steps each side's meter takes to fill (the team's rank plus one). */
	public int leftMax, rightMax;
	/** The practice drill chosen between rounds (0..3). */
	public int drill;
	private int step;
	private final int[] filled = new int[2];

	public Game() {
		roadRenderer = new RoadRenderer();
		roadRenderer.buildLookupTables();
		groundImage = Image.createImage(32, 32);
		roadRenderer.paintGroundTexture(groundImage);
		roadRenderer.loadPillarImage("/posts.png");
		players = new Players();
		ball = new Ball();
	}

	public static int random(int n) {
		return GameCore.random(n);
	}

	/** A new match: both meters empty. */
	public void reset() {
		step = 0;
		filled[0] = 0;
		filled[1] = 0;
	}

	/** On to the next loading step: the left team, the right team, then the pitch. */
	public void advance() {
		step++;
	}

	/** Fills the side's meter by one step; true once it is full. */
	public boolean isFilled(int side, int team) {
		if (step > side && filled[side] < (side == 0 ? leftMax : rightMax)) {
			filled[side]++;
		}
		return filled[side] >= (side == 0 ? leftMax : rightMax);
	}

	public void setOption(int drill) {
		this.drill = drill;
	}
}
