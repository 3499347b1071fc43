package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

public class ErrorScreenTest {

	@Test
	public void aLastingFaultInTheUnitLoopShowsTheRedScreenUntilOkEndsTheGame() throws Exception {
		Start.toBattle(0);
		// A lasting fault: side 1's idle sprite id points past the sprite table on every tick.
		Game.idleFrames[1] = 99;
		Phone.waitFor("the red screen", () -> Phone.count(0, 40, 128, 100, 0xFF0000) > 10000);
		assertEquals("stage 3 of side 1, slot 0", 3 + (1 << 8), Game.errorCode);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor("other keys leave it", () -> Phone.count(0, 40, 128, 100, 0xFF0000) > 10000);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the MIDlet to end", () -> NovusMidlet.midlet == null);
	}
}
