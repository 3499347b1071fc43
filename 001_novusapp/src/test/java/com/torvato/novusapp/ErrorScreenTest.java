package com.torvato.novusapp;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

public class ErrorScreenTest {

	@Test
	public void anErrorShowsTheRedScreenUntilTheRightSoftKeyEndsTheGame() throws Exception {
		Phone.start(176, 220);
		Phone.waitFor("the language list", () -> GameEngine.screenState == 6);
		GameEngine.setError(3, new Exception("broken"));
		Phone.waitFor("the red screen", () -> Phone.count(0, 100, 176, 100, 0xFF0000) > 10000);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor("other keys leave it", () -> Phone.count(0, 100, 176, 100, 0xFF0000) > 10000);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the MIDlet to end", () -> NovusMidlet.midlet == null);
	}
}
