/*
 * Drives the demo gate after loading. The left soft key opens the buy message, and the right soft
 * key closes it and then starts the demo timer. Moving lastInputTime back pushes the demo clock
 * past its limit without a real wait, after which keys no longer reach the menu and the right soft
 * key ends the loop.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** The trial: the demo banner before play, four minutes of demo, then only the demo-over banner. */
public class DemoTest {

	@Test
	public void theDemoRunsFourMinutesThenOnlyOffersBuyingOrLeaving() throws Exception {
		Start.toLoaded(0, Phone.RIGHT_SOFT);
		assertEquals("http://localhost:8080/novusapp", GameCanvasView.lastMessage);

		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor("the buy message", () -> GameCanvasView.sfxMuted);
		Phone.shows("the message text", 4, 56, 172, 40, 0xFFFF00);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the message closes", () -> !GameCanvasView.sfxMuted);
		Phone.shows("the demo banner again", 40, 148, 100, 14, 0x00C000);
		assertFalse(GameCanvasView.demoTimerActive);

		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the demo starts", () -> GameCanvasView.demoTimerActive);
		// 230000 ms back is 3 min 50 s, still inside four minutes, so the menu must still answer
		// keys.
		GameCanvasView.lastInputTime = System.currentTimeMillis() - 230000;
		Phone.shows("the main menu inside the four minutes", 40, Start.rowY(0, 7) - 12, 100, 14, 0xFF0000);
		Phone.press(Phone.DOWN);
		Phone.shows("the menu still takes keys", 40, Start.rowY(1, 7) - 12, 100, 14, 0xFF0000);

		// Another 11000 ms puts the last input 241000 ms back, past the 240000 ms of four minutes.
		GameCanvasView.lastInputTime -= 11000;
		Phone.waitFor("the demo-over banner", () -> Phone.count(0, 60, 180, 160, 0xFF0000) == 0
				&& Phone.count(40, 188, 100, 14, 0x00C000) > 0);
		// The menu is read before the presses, so the check below shows that fire and down change
		// nothing under the banner.
		int menu = Start.menu();
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN);
		assertEquals("keys no longer reach the menu", menu, Start.menu());
		assertEquals(0, Phone.count(0, 60, 180, 160, 0xFF0000));

		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the game loop to end", () -> !GameCanvasView.gameThread.isAlive());
		assertFalse(GameCanvasView.running);
	}
}
