package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** Units that fall off the map are lost; the last side standing wins. */
public class ResultTest {

	@Test
	public void whenTheFirstSideFallsOffTheMapTheSecondWinsAndTheMenuFollows() throws Exception {
		Start.toBattle(0);
		UnitGrid grid = Game.grid;
		// The first side's units, the current one included, go over the edge into the water.
		for (int u = 0; u < 3; u++) {
			grid.units[0][u][1] = 126;
		}
		long soon = System.currentTimeMillis() + 5000;
		while (grid.currentSide == 0 && Game.turnController.resultTimer == 0) {
			assertTrue("the lost unit's turn ends by itself, long before its time is up", System.currentTimeMillis() < soon);
			Thread.sleep(20);
		}
		Phone.waitFor("the result", () -> Game.turnController.resultTimer > 0);
		assertEquals(0, grid.getAliveCount(0));
		Phone.shows("the second side wins", 0, 78, 128, 14, Start.SELECTED);
		Phone.waitFor("the result to stand a second", () -> Game.turnController.resultTimer < 70);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the main menu", () -> Game.state == Game.GS_MENU);
		Phone.shows("its first row", 0, Start.ROW_TOP, 128, Start.ROW, Start.SELECTED);
	}
}
