/*
 * Pressing the left soft key on the loaded screen brings up the buy message; a second press opens
 * the game's page and the game loop stops.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

public class BuyTest {

	@Test
	public void theDemoBannersBuyKeyOpensTheGameLinkAndEndsTheGame() throws Exception {
		Start.toLoaded(0, Phone.RIGHT_SOFT);
		Phone.press(Phone.LEFT_SOFT);
		// The test takes sfxMuted turning true as the sign that the buy message is up.
		Phone.waitFor("the buy message", () -> GameCanvasView.sfxMuted);
		Phone.shows("the message text", 4, 56, 172, 40, 0xFFFF00);
		Phone.press(Phone.LEFT_SOFT);
		Phone.opened("http://localhost:8080/novusapp");
		Phone.waitFor("the game loop to end", () -> !GameCanvasView.gameThread.isAlive());
		assertFalse(GameCanvasView.running);
	}
}
