/*
 * Plays the opening of a game against the computer. The test walks the first unit, aims with up,
 * charges a shot by holding fire, and then waits for side 1 to take its turn. Results are read
 * straight from Game.grid, Game.turnController and the static fields of GameSettings and UnitGrid.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** One player against the computer: loading, walking, aiming, charging, the shot and the turns. */
public class BattleTest {

	@Test
	public void aChargedShotEndsTheTurnAndTheComputerPlaysNext() throws Exception {
		Start.toMainMenu();
		// A fixed layout: on some random ones the first unit walks into the water and drowns.
		Field rnd = Game.class.getDeclaredField("rnd");
		rnd.setAccessible(true);
		((Random) rnd.get(null)).setSeed(1);
		Phone.press(Phone.FIRE);
		Phone.shows("the loading bar", 14, 145, 100, 6, 0xFFFF00);
		Start.awaitTurn();
		assertEquals(2, GameSettings.mode);
		UnitGrid grid = Game.grid;
		// playerControlled true marks the computer's side, as GameSettings sets it with mode == 2.
		assertTrue("side 1 is the computer's", grid.playerControlled[1] && !grid.playerControlled[0]);
		assertEquals("three units a side", 3, grid.getAliveCount(0));
		assertEquals(3, grid.getAliveCount(1));
		Phone.shows("the sky of the landscape", 0, 16, 128, 128, 0xF0F020);
		Phone.shows("the first side's units", 0, 16, 128, 128, 0xE04040);

		int x = grid.units[0][0][0];
		Phone.press(Phone.LEFT);
		// Field 2 of a unit is its facing: 1 left, 0 right.
		Phone.waitFor("left turns the unit left", () -> grid.units[0][0][2] == 1);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.RIGHT);
		Phone.waitFor("right turns it right", () -> grid.units[0][0][2] == 0);
		Phone.waitFor("it walked", () -> grid.units[0][0][0] != x);

		Start.awaitTurn();
		Phone.press(Phone.UP);
		Phone.waitFor("up aims", () -> grid.units[0][0][9] == 3 && grid.aiming);
		// Press and release are sent as separate calls so that fire stays held while
		// GameSettings.tick adds 4 to the charge each tick.
		Phone.display().keyPressed(Phone.FIRE);
		Phone.waitFor("the charge", () -> Game.turnController.getCharge() > 20);
		Phone.shows("the charge meter", 14, 150, 100, 6, 0xFF4000);
		Phone.display().keyReleased(Phone.FIRE);
		Phone.waitFor("the shot", () -> Game.turnController.turnState == 2 || grid.phaseTimer > 0);
		assertFalse("no second shot in the turn", UnitGrid.inputEnabled);

		Phone.waitFor("the computer's turn", () -> grid.currentSide == 1 && grid.phaseTimer == 0);
		int wind = Game.turnController.wind;
		// GameSettings sets the wind as Game.random(200) - 100, and this range rests on that.
		assertTrue(wind >= -100 && wind < 100);
		Phone.waitFor("the computer aims and fires, or finds nobody", () -> Game.turnController.turnState == 2
				|| UnitGrid.actionState == 5 || grid.currentSide == 0);
		// The bar width is wind / 4. A wind of 3 draws no pixels, so that case passes on the
		// second test.
		assertTrue("the wind bar", Phone.count(39, 5, 50, 5, 0x00FFFF) > 0 || Game.turnController.wind / 4 == 0);
	}
}
