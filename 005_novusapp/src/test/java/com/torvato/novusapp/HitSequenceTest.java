package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

public class HitSequenceTest {

	@Test
	public void theCameraVisitsAHitUnitWhichThenLosesItsDamageAndLives() throws Exception {
		Start.toBattle(1);
		UnitGrid grid = Game.grid;
		// A unit dropped at the start can fall through a crack into the water, so the hits go to units that stand.
		int[] still = {0};
		Phone.waitFor("every unit at rest or lost", () -> {
			for (int[][] side : grid.units) {
				for (int[] unit : side) {
					if (unit[4] >= 0 && (unit[5] != 0 || unit[6] > 2)) {
						still[0] = 0;
					}
				}
			}
			return ++still[0] > 20;
		});
		int hit = standing(grid, 1), other = standing(grid, 0), alive = 0;
		for (int unit = 0; unit < 3; unit++) {
			if (grid.units[1][unit][4] >= 0) {
				alive++;
			}
		}
		int x = grid.units[1][hit][0];
		// Damage queued as a blast leaves it, then the hit sequence that ends the turn.
		grid.units[1][hit][13] = -30;
		grid.phaseTimer = 16;
		Phone.waitFor("the camera at the unit", () -> Game.unitSprites.getCursorX() == x && Game.turnController.turnState == 3);
		Phone.waitFor("the damage shown", () -> grid.units[1][hit][12] > 0 && grid.units[1][hit][12] < 16);
		Phone.waitFor("the next turn", () -> grid.phaseTimer == 0 && grid.currentSide == 1);
		assertEquals("the unit lives with 70", 70, grid.units[1][hit][4]);
		assertEquals(alive, grid.getAliveCount(1));

		// A shot that comes to rest while the damage shows ends the camera's stay, as Player.finish does.
		grid.units[0][other][13] = -30;
		grid.phaseTimer = 16;
		Phone.waitFor("the damage shown again", () -> grid.units[0][other][12] > 4 && grid.units[0][other][12] < 16);
		Game.turnController.turnState = 1;
		Phone.waitFor("the turn after", () -> grid.phaseTimer == 0 && grid.currentSide == 0);
		assertEquals("that unit lives with 70 too", 70, grid.units[0][other][4]);
	}

	/** The last unit of the side that still has health. */
	private static int standing(UnitGrid grid, int side) {
		int unit = 2;
		while (grid.units[side][unit][4] < 0) {
			unit--;
		}
		return unit;
	}
}
