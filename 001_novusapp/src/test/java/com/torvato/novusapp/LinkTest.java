/*
 * Opens the game link from the main menu row that GameLinkEnabled adds. The message can be
 * cancelled, or confirmed to open the link and end the MIDlet.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

public class LinkTest {

	@Test
	public void theMoreGamesRowOpensTheGameLinkUrl() throws Exception {
		Start.toMainMenu();
		// Up from the first row wraps to the exit row 6 and then to the link row 5.
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.shows("the link row selected", 40, Start.rowY(5), 96, 14, 0xFF0000);
		Phone.press(Phone.FIRE);
		assertTrue(MainMenu.messageActive);
		Phone.shows("the link message", 2, 56, 172, 16, 0xFFFF00);
		Phone.press(Phone.RIGHT_SOFT);
		assertFalse("cancel closes it", MainMenu.messageActive);
		Phone.shows("the main menu again", 40, Start.rowY(5), 96, 14, 0xFF0000);

		// Fire on the same row shows the message again, and the left soft key confirms it.
		Phone.press(Phone.FIRE);
		Phone.shows("the link message", 2, 56, 172, 16, 0xFFFF00);
		Phone.press(Phone.LEFT_SOFT);
		Phone.opened("http://localhost:8080/novusapp");
		Phone.waitFor("the MIDlet to end", () -> NovusMidlet.midlet == null);
	}
}
