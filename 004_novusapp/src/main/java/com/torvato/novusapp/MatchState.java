package com.torvato.novusapp;

/**
 * Who controls each side of the match, its score and clock, and the unlock waiting to be shown.
 */
public final class MatchState {

	/** True where the CPU plays the side: 0 is the top (left) team, 1 the bottom (right) one. */
	public boolean leftCpu, rightCpu;
	public int[] scores = new int[2];
	public int clock;
	/** An unlock not yet shown to the player, or -1. */
	public int pendingUnlock = -1;
	public boolean unlockSeen;

	public final void setCpu(int side, boolean isCpu) {
		if (side == 0) {
			leftCpu = isCpu;
		} else {
			rightCpu = isCpu;
		}
	}

	/** A new match: no score, the clock at 0. */
	final void reset() {
		scores[0] = 0;
		scores[1] = 0;
		clock = 0;
	}

	/** Takes scores set from outside the play (the cheat rows): each is kept to the 0..99 the HUD shows. */
	public final void updateScores() {
		for (int i = 0; i < 2; i++) {
			scores[i] = Math.max(0, Math.min(99, scores[i]));
		}
	}

	/**
	 * The options' "reset records": clears the play records kept with the tournament (matches
	 * played, wins over the CPU, action counts) and, unless keepTrophies, the trophies, group
	 * flags and rewards won; then saves.
	 */
	public final void setPaused(boolean keepTrophies) {
		BattleScreen game = GameCore.game;
		game.moveCount = 0;
		game.successCount = 0;
		for (int i = 0; i < game.pressCounts.length; i++) {
			game.pressCounts[i] = 0;
		}
		if (!keepTrophies) {
			for (int i = 0; i < game.unlockedFlags.length; i++) {
				game.unlockedFlags[i] = i == 0;
			}
			for (int i = 0; i < 6; i++) {
				game.completed[i] = false;
				game.cleared[i] = false;
				game.perfectClear[i] = false;
			}
			clear(game.pathDoneN);
			clear(game.pathDoneO);
			clear(game.pathDoneP);
		}
		pendingUnlock = -1;
		GameCore.saveData();
	}

	private static void clear(boolean[] flags) {
		for (int i = 0; i < flags.length; i++) {
			flags[i] = false;
		}
	}
}
