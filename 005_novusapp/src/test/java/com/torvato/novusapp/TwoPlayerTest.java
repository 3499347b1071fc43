/*
 * Starts a game from main menu row 1, opens the weapon menu with right soft and moves it down to
 * its fourth row. It then checks that the shot is armed, that one of its two charges is placed and
 * used, and that side 1's unit takes the next turn.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** The second game type: two players; the weapon menu, and a placed charge. */
public class TwoPlayerTest {

	@Test
	public void theWeaponMenuArmsDynamiteThatBlowsAfterItsFuse() throws Exception {
		Start.toBattle(1);
		assertEquals(6, GameSettings.mode);
		UnitGrid grid = Game.grid;
		assertFalse("both sides are players'", grid.playerControlled[0] || grid.playerControlled[1]);

		Start.press(Phone.RIGHT_SOFT, "the weapon menu", () -> Game.projectiles.isActive());
		Phone.shows("its rows", 14, 40, 100, 84, Start.SELECTED);
		int x = grid.units[0][0][0];
		Phone.press(Phone.LEFT);
		assertEquals("the unit stands still meanwhile", x, grid.units[0][0][0]);
		// Three DOWN presses move from row 0 to row 3. Each waits for its row, at y 42 + row * 14,
		// so that no press falls inside one tick with the one before.
		for (int i = 0; i < 3; i++) {
			int row = i + 1;
			Start.press(Phone.DOWN, "weapon row " + row, () -> Phone.count(14, 42 + row * 14, 100, 14, Start.SELECTED) > 0);
		}
		Start.press(Phone.FIRE, "the menu closes", () -> !Game.projectiles.isActive());
		assertEquals("dynamite", 4, grid.units[0][0][11]);
		// The FIRE that closes the menu must not also place the charge; only the next FIRE does.
		assertFalse("the select that chose it placed nothing", Game.projectiles.flying);

		Start.press(Phone.FIRE, "placed", () -> Game.projectiles.flying);
		assertEquals("one of two left", 1, Player.ammo[0][4][0]);
		Phone.waitFor("the blast", () -> !Game.projectiles.flying);
		Phone.waitFor("the second player's turn", () -> grid.currentSide == 1 && grid.phaseTimer == 0);
		assertEquals("the new unit has the default shot", 2, grid.units[1][grid.currentUnit][11]);
		Start.press(Phone.DOWN, "the second player aims by keys", () -> grid.units[1][grid.currentUnit][9] == 3);
	}
}
