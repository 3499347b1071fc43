/*
 * Fire is held and never released before the shot leaves. The charge must stop at its full 200 and
 * the aim must end, and by the next side's turn the meter must read 0 again.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

public class ChargeTest {

	@Test
	public void aChargeHeldToTheTopFiresByItself() throws Exception {
		Start.toBattle(1);
		Start.press(Phone.UP, "up aims", () -> Game.grid.aiming);
		Phone.display().keyPressed(Phone.FIRE);
		Phone.waitFor("the shot while fire is still held", () -> Game.turnController.turnState == 2 || Game.grid.phaseTimer > 0);
		assertEquals("the full charge", 200, Game.turnController.getCharge());
		assertFalse(Game.grid.aiming);
		Phone.display().keyReleased(Phone.FIRE);
		Phone.waitFor("the next side's turn", () -> Game.grid.currentSide == 1 && Game.grid.phaseTimer == 0);
		assertEquals("the meter is empty again", 0, Game.turnController.getCharge());
	}
}
