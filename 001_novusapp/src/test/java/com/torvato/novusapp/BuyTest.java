/*
 * Confirms the buy prompt from the first screen after loading: the game opens the link and the
 * MIDlet ends.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

public class BuyTest {

	@Test
	public void confirmingTheBuyPromptOpensTheLinkAndEndsTheGame() throws Exception {
		// One Down picks the second language, and Fire answers the sound prompt.
		Start.toLoaded(1, Phone.FIRE);
		assertFalse("fire answers no to sound", MainMenu.soundOn);
		// The first left soft press opens the buy prompt; the second confirms it.
		Phone.press(Phone.LEFT_SOFT);
		assertTrue(GameEngine.restartRequested);
		Phone.press(Phone.LEFT_SOFT);
		Phone.opened("http://localhost:8080/novusapp");
		Phone.waitFor("the MIDlet to end", () -> NovusMidlet.midlet == null);
	}
}
