package com.torvato.novusapp;

/**
 * Who plays each side, the match's scores and its clock.
 */
public final class MatchState {
	/** True where the computer plays the side (0 left, 1 right). */
	public boolean leftLocked, rightLocked;
	/** The scores of the left and the right side. */
	public int[] scores = new int[2];
	/** The match minute, as the HUD clock shows it. */
	public int matchTime;

	public void setLocked(int side, boolean cpu) {
		if (side == 0) {
			leftLocked = cpu;
		} else {
			rightLocked = cpu;
		}
	}

	/** The scores set from the menus hold in the match: it reads its score from this object. */
	public void applyScores() {
	}

	/** Options' Reset Records: clears the counters of the trophy room's Records page and their saved copy. */
	public void resetRecords(boolean unused) {
		for (int i = 0; i < GameCore.game.counters.length; i++) {
			GameCore.game.counters[i] = 0;
		}
		GameCore.refresh();
	}
}
