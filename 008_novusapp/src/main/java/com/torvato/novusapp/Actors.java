package com.torvato.novusapp;

/** The 2 x 15 players on the pitch, in world units, and the pitch's fixed marker sprites. */
public final class Actors {
	public int[][] x = new int[2][15];
	public int[][] y = new int[2][15];

	public int getX(int team, int i) {
		return x[team][i];
	}

	public int getY(int team, int i) {
		return y[team][i];
	}

	/** Marker kind 4 is a post base, 5 a corner flag, standing on (px, py) of the renderer's target. */
	public void drawSprite(int kind, int frame, int row, int px, int py, int transform) {
		MainCanvas.renderer.canvas.setColor(kind == 4 ? 0xFFFFFF : 0xFF0000);
		MainCanvas.renderer.canvas.fillRect(px - 1, py - 8, 3, 8);
	}

	/** Players past each side's count are off the pitch, beyond every view. */
	void park(int[] active) {
		for (int s = 0; s < 2; s++) {
			for (int i = active[s]; i < 15; i++) {
				x[s][i] = 20000;
				y[s][i] = MatchEngine.MIDDLE;
			}
		}
	}

	/** Keeps the player between the dead-ball lines and the touchlines. */
	void keepIn(int side, int i) {
		x[side][i] = Math.max(-MatchEngine.DEAD, Math.min(MatchEngine.DEAD, x[side][i]));
		y[side][i] = Math.max(MatchEngine.TOP, Math.min(MatchEngine.BOTTOM, y[side][i]));
	}
}
