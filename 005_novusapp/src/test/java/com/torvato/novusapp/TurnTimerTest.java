/*
 * Starts a two-player game and aims, then moves Game.grid.endMillis back 29 seconds. It checks
 * that the turn passes to side 1, the aim is dropped and the next count starts near thirty.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

public class TurnTimerTest {

	@Test
	public void aTurnEndsWhenItsThirtySecondsAreUp() throws Exception {
		Start.toBattle(1);
		assertTrue(Game.grid.getRemainingSeconds() > 20);
		Start.press(Phone.UP, "up aims", () -> Game.grid.aiming);
		Game.grid.endMillis -= 29000;
		Phone.waitFor("the next side's turn", () -> Game.grid.currentSide == 1 && Game.grid.phaseTimer == 0);
		assertTrue("the aim is dropped", Game.grid.units[0][0][9] != 3);
		assertTrue("a new count", Game.grid.getRemainingSeconds() >= 28);
	}
}
