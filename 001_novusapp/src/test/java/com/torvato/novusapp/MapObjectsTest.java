/*
 * Checks the map objects of a seeded two-player game by moving them under units: a crate is picked
 * up, a mine goes off beside an enemy, and an oil drum explodes when a blast is set off at its
 * spot.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** Crates, mines and oil drums on the map of a two-player game. */
public class MapObjectsTest {

	/**
	 * Returns the first object with 1 in field 2 and the type given in field 7. It fails the test
	 * when there is none.
	 */
	private static int find(int type) {
		int[][] units = GameEngine.optionsScreen.units;
		for (int i = 0; i < units.length; i++) {
			if (units[i][2] == 1 && units[i][7] == type) {
				return i;
			}
		}
		throw new AssertionError("no object of type " + type);
	}

	/** Puts an object at a unit's feet. */
	private static void moveTo(int[] object, int team, int unit) {
		// Object positions are pixels shifted left by 16, and unit cells hold plain pixels, so the
		// unit's x is shifted. The object is placed 2 px above the unit's y.
		object[0] = GameEngine.hudRenderer.cells[team][unit][0] << 16;
		object[1] = (GameEngine.hudRenderer.cells[team][unit][1] - 2) << 16;
	}

	@Test
	public void aCrateGivesItsWeaponAMineBlowsUpAndADrumExplodesWhenHit() throws Exception {
		Start.toBattle(1);
		Start.turnOf(0);
		int[][] objects = GameEngine.optionsScreen.units;

		int[] crate = objects[find(1)];
		// Field 9 sets the crate's contents to weapon 5, the cluster bomb that the next wait
		// counts.
		crate[9] = 5;
		int team = GameEngine.hudRenderer.activeTeam;
		int clusters = Controls.levelCounts[team][5][0];
		moveTo(crate, team, GameEngine.hudRenderer.activeUnit);
		Phone.waitFor("one cluster bomb more", () -> Controls.levelCounts[team][5][0] == clusters + 1);
		assertTrue("the crate is taken", crate[2] != 1);

		int[] mine = objects[find(0)];
		int enemy = 1 - team;
		moveTo(mine, enemy, 0);
		// A mine that has gone off has 0 in field 2.
		Phone.waitFor("the mine goes off", () -> mine[2] == 0);
		int[] hit = GameEngine.hudRenderer.cells[enemy][0];
		// The hurt unit shows either lower health in field 4 or damage still pending as a negative
		// value in field 13.
		Phone.waitFor("the unit beside it is hurt", () -> hit[4] < 100 || hit[13] < 0);

		int drumIndex = find(4);
		int[] drum = objects[drumIndex];
		int blown = GameEngine.optionsScreen.countByType[4][1];
		// Calls UnitManager.reset at the drum's pixel position, and the drum must have exploded
		// when it returns.
		UnitManager.reset(drum[0] >> 16, drum[1] >> 16);
		assertEquals("the drum explodes", 0, drum[2]);
		// countByType[4][1] may grow by more than one, because the blast can set off other drums.
		assertTrue("counted, with any drum it set off", GameEngine.optionsScreen.countByType[4][1] > blown);
	}
}
