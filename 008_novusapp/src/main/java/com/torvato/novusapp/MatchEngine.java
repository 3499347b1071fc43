package com.torvato.novusapp;

/** The match's set-up: the sides' teams, their grid sizes and the loader the loading screen polls. */
public final class MatchEngine {
	public int firstGridSize;
	public int secondGridSize;
	public int[] teams = new int[2];

	/** A new match: the scores and the clock start from 0. */
	public void prepare() {
		MainCanvas.players.reset(false);
	}

	public void resetLoader() {
	}

	/** Takes the side's team; true once it is loaded, which here is at the first call. */
	public boolean loadTeam(int side, int team) {
		teams[side] = team;
		return true;
	}
}
