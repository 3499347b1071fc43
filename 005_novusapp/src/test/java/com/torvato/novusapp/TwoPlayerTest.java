package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

		Phone.press(Phone.RIGHT_SOFT);
		assertTrue("the weapon menu", Game.projectiles.isActive());
		Phone.shows("its rows", 14, 40, 100, 84, Start.SELECTED);
		int x = grid.units[0][0][0];
		Phone.press(Phone.LEFT);
		assertEquals("the unit stands still meanwhile", x, grid.units[0][0][0]);
		for (int i = 0; i < 3; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		assertFalse("the menu closes", Game.projectiles.isActive());
		assertEquals("dynamite", 4, grid.units[0][0][11]);
		assertFalse("the select that chose it placed nothing", Game.projectiles.flying);

		Phone.press(Phone.FIRE);
		assertTrue("placed", Game.projectiles.flying);
		assertEquals("one of two left", 1, Player.ammo[0][4][0]);
		Phone.waitFor("the blast", () -> !Game.projectiles.flying);
		Phone.waitFor("the second player's turn", () -> grid.currentSide == 1 && grid.phaseTimer == 0);
		assertEquals("the new unit has the default shot", 2, grid.units[1][grid.currentUnit][11]);
		Phone.press(Phone.DOWN);
		assertEquals("the second player aims by keys", 3, grid.units[1][grid.currentUnit][9]);
	}
}
