package com.torvato.novusapp;

/** The training drill the next match plays: 0 to 3, texts 51 to 54. */
public final class MatchSettings {
	public int level;

	public void setLevel(int drill) {
		level = drill;
	}
}
