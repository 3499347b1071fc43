/*
 * Plays the free game's craft with the left, right and up keys and checks that each jet moves it
 * that way and burns fuel in steps of its own size. It then drives the power field directly to
 * check the bar's colour below half power, that fuel never goes below zero, and that with no fuel
 * the up key no longer stops the fall.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** The three jets, their fuel and the velocity reticle. */
public class FlightTest {

	@Test
	public void theJetsPushTheCraftAndBurnFuel() throws Exception {
		WormsGameScreen s = Start.game(0);
		Phone.shows("a full power bar", 4, 190, 4, 4, 0x00A000);

		Phone.display().keyPressed(Phone.LEFT);
		Phone.waitFor("a push to the left", () -> s.velX < 0);
		Phone.shows("the marker left of the middle", 20, 166, 67, 8, 0x00FF00);
		Phone.display().keyReleased(Phone.LEFT);
		// Each tick of a side jet burns 4, so fuel that started full stays a multiple of 4.
		assertTrue(s.power < 1024);
		assertEquals("4 a tick", 0, s.power % 4);

		Phone.display().keyPressed(Phone.RIGHT);
		Phone.waitFor("a push to the right", () -> s.velX > 0);
		Phone.display().keyReleased(Phone.RIGHT);

		int power = s.power;
		Phone.display().keyPressed(Phone.UP);
		Phone.waitFor("a climb", () -> s.velY < 0);
		Phone.display().keyReleased(Phone.UP);
		// The up jet burns 8 a tick, so only the fuel spent while it was held is checked against
		// 8.
		assertEquals("8 a tick", 0, (power - s.power) % 8);

		s.power = 300;
		Phone.shows("the yellow bar under half power", 4, 190, 4, 4, 0xA0A000);
		// 4 is less than one tick of the up jet's 8, so this checks that power is clamped at 0
		// rather than reaching -4.
		s.power = 4;
		Phone.display().keyPressed(Phone.UP);
		Phone.waitFor("the last fuel burnt", () -> s.power <= 0);
		Phone.display().keyReleased(Phone.UP);
		assertEquals("no power below zero", 0, s.power);
		s.power = 0;
		int velY = s.velY;
		Phone.display().keyPressed(Phone.UP);
		// velY grows downward, so a larger value means the craft still falls while up is held.
		Phone.waitFor("the fall to go on", () -> s.velY > velY);
		Phone.display().keyReleased(Phone.UP);
		assertEquals("no thrust without fuel", 0, s.power);
	}
}
