/*
 * Takes the app to effect 9, then waits for white and red sparks on screen and for the spark count
 * to drop and rise again. It ends by pressing fire to bring back the flag as effect 0.
 */
package com.torvato.novusapp;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** Bursts of sparks in the burst colours, again and again. */
public class FireworksTest {

	@Test
	public void burstsKeepComing() throws Exception {
		Start.to(9);
		Phone.waitFor("white sparks", () -> Phone.count(0, 0, 240, 320, 0xFFFFFF) > 20);
		Phone.waitFor("red sparks", () -> Phone.count(0, 0, 240, 320, 0xFF0000) > 20);
		// Waiting for the count to drop below 32 and then reach 128 shows a fresh burst, not the
		// first one still lasting.
		Phone.waitFor("the sky to clear", () -> Engine.effects.getBurstCount() < 32);
		Phone.waitFor("a new burst", () -> Engine.effects.getBurstCount() >= 128);

		Phone.press(Phone.FIRE);
		Phone.waitFor("the flag again after the fireworks", () -> Engine.effect == 0
				&& Start.count(60, 162, 40, 10, Start.RED) > 300);
	}
}
