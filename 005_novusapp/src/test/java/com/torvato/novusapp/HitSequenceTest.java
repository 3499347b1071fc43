package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

public class HitSequenceTest {

	@Test
	public void theCameraVisitsAHitUnitWhichThenLosesItsDamageAndLives() throws Exception {
		Start.toBattle(1);
		UnitGrid grid = Game.grid;
		int x = grid.units[1][2][0];
		// Damage queued as a blast leaves it, then the hit sequence that ends the turn.
		grid.units[1][2][13] = -30;
		grid.phaseTimer = 16;
		Phone.waitFor("the camera at the unit", () -> Game.unitSprites.getCursorX() == x && Game.turnController.turnState == 3);
		Phone.waitFor("the damage shown", () -> grid.units[1][2][12] > 0 && grid.units[1][2][12] < 16);
		Phone.waitFor("the next turn", () -> grid.phaseTimer == 0 && grid.currentSide == 1);
		assertEquals("the unit lives with 70", 70, grid.units[1][2][4]);
		assertEquals(3, grid.getAliveCount(1));

		// A shot that comes to rest while the damage shows ends the camera's stay, as Player.finish does.
		grid.units[0][1][13] = -30;
		grid.phaseTimer = 16;
		Phone.waitFor("the damage shown again", () -> grid.units[0][1][12] > 4 && grid.units[0][1][12] < 16);
		Game.turnController.turnState = 1;
		Phone.waitFor("the turn after", () -> grid.phaseTimer == 0 && grid.currentSide == 0);
		assertEquals("that unit lives with 70 too", 70, grid.units[0][1][4]);
	}
}
