/*
 * A crater of radius 10 at x 250 reaches past column 255, the last one. The game must stay in
 * GS_GAME and that column must be cleared.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CraterEdgeTest {

	@Test
	public void aBlastAtTheRightEdgeCutsTheLastColumn() throws Exception {
		Start.toBattle(1);
		Game.grid.applyExplosion(250, 100, 10);
		assertEquals("no error", Game.GS_GAME, Game.state);
		assertEquals("the last column is sky now", 1, TerrainRenderer.getPixelBit(255, 100));
		assertEquals("and has no surface", 0, TerrainRenderer.columnHeights[255]);
	}
}
