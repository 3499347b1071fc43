package com.torvato.novusapp;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

public class ErrorScreenTest {

	@Test
	public void aLastingFaultInTheUnitLoopShowsTheRedScreenUntilTheRightSoftKeyEndsTheGame() throws Exception {
		Start.toBattle(0);
		Start.turnOf(0);
		// A lasting fault: team 1's walk sprite id points past the sprite table on every update.
		GameEngine.walkFrames[1] = 99;
		Phone.waitFor("the red screen", () -> Phone.count(0, 100, 176, 100, 0xFF0000) > 10000);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor("other keys leave it", () -> Phone.count(0, 100, 176, 100, 0xFF0000) > 10000);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the MIDlet to end", () -> NovusMidlet.midlet == null);
	}
}
