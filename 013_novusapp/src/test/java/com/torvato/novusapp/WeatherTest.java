/*
 * Takes the app to effect 6, waits for white and silver rain and for it to move, then presses fire
 * for effect 7. Snow must show white with no silver left.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** Rain streaks of white and silver, then white snow squares. */
public class WeatherTest {

	@Test
	public void rainThenSnowFallOverTheScreen() throws Exception {
		Start.to(6);
		Phone.waitFor("white and silver rain streaks", () -> Phone.count(0, 0, 240, 320, 0xC0C0C0) > 50
				&& Phone.count(0, 0, 240, 320, 0xFFFFFF) > 50);
		// The silver count in the top half is taken once, so any later difference shows the rain
		// falling.
		final int silver = Phone.count(0, 0, 240, 160, 0xC0C0C0);
		Phone.waitFor("the rain to move", () -> Phone.count(0, 0, 240, 160, 0xC0C0C0) != silver);

		Phone.press(Phone.FIRE);
		Phone.waitFor("white snow and no silver", () -> Engine.effect == 7
				&& Phone.count(0, 0, 240, 320, 0xC0C0C0) == 0 && Phone.count(0, 0, 240, 320, 0xFFFFFF) > 100);
		// Mode 1 is the one that RulesTest moves a single step per frame.
		assertEquals(1, SceneEffects.particleMode);
	}
}
