/*
 * Checks the demo gate: the buy prompt can be cancelled, and the demo starts from the right soft
 * key. Once four minutes have passed, only buying or leaving is left.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** The trial: the demo screen before play, four minutes of demo, then only the demo-over screen. */
public class DemoTest {

	@Test
	public void theDemoRunsFourMinutesThenOnlyOffersBuyingOrLeaving() throws Exception {
		Start.toLoaded(0, Phone.RIGHT_SOFT);
		Phone.shows("the demo screen", 40, 150, 96, 14, 0x00B000);
		// The demo screen keeps the buy link in lastMessage.
		assertEquals("http://localhost:8080/novusapp", GameEngine.lastMessage);

		Phone.press(Phone.LEFT_SOFT);
		assertTrue("the buy prompt", GameEngine.restartRequested);
		Phone.shows("the prompt text", 2, 56, 172, 16, 0xFFFF00);
		Phone.press(Phone.RIGHT_SOFT);
		assertFalse("the prompt closes", GameEngine.restartRequested);
		// Cancelling the prompt returns to the demo screen without starting the demo.
		assertFalse(GameEngine.demoMode);

		Phone.press(Phone.RIGHT_SOFT);
		assertTrue(GameEngine.demoMode);
		// Moves the demo start 230 s back, 10 s before the 240 s limit, so the menu should still
		// work.
		GameEngine.demoStartTime = System.currentTimeMillis() - 230000;
		Phone.shows("the main menu inside the four minutes", 40, 90, 96, 14, 0xFF0000);
		Phone.press(Phone.DOWN);
		Phone.shows("the menu still takes keys", 40, 105, 96, 14, 0xFF0000);

		// 11 s more makes 241 s, one second past the limit.
		GameEngine.demoStartTime -= 11000;
		Phone.waitFor("the demo-over screen", () -> Phone.count(40, 90, 96, 40, 0xFF0000) == 0
				&& Phone.count(40, 150, 96, 14, 0x00B000) > 0);
		// Fire is ignored on the demo-over screen.
		Phone.press(Phone.FIRE);
		Phone.waitFor("the menu is gone", () -> Phone.count(40, 90, 96, 40, 0xFF0000) == 0);

		Phone.press(Phone.LEFT_SOFT);
		assertTrue("the buy prompt after the demo", GameEngine.restartRequested);
		Phone.press(Phone.RIGHT_SOFT);
		assertFalse(GameEngine.restartRequested);
		// Cancelling the prompt after the demo keeps the game running; only the right soft key
		// then ends it.
		assertTrue(GameEngine.running);

		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the MIDlet to end", () -> NovusMidlet.midlet == null);
		assertFalse(GameEngine.running);
	}
}
