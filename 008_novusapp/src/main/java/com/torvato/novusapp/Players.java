package com.torvato.novusapp;

/** The two sides of a match: who controls each, their score and the match clock in minutes. */
public final class Players {
	public boolean firstCpu;
	public boolean secondCpu;
	public int[] scores = new int[2];
	public int matchTime;

	public void setCpu(int side, boolean cpu) {
		if (side == 0) {
			firstCpu = cpu;
		} else {
			secondCpu = cpu;
		}
	}

	/** Scores back to 0, and the clock too unless it is kept. */
	public void reset(boolean keepClock) {
		scores[0] = 0;
		scores[1] = 0;
		if (!keepClock) {
			matchTime = 0;
		}
	}

	/** The scores set stand in the match, which goes on from a restart. */
	public void applyScores() {
		MainCanvas.matchEngine.restartPlay();
	}
}
