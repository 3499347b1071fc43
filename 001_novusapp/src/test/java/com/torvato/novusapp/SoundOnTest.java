/*
 * With sound on, the link message comes before the demo screen. The theme player exists even on a
 * host that cannot play it.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

public class SoundOnTest {

	@Test
	public void soundOnShowsTheLinkMessageFirstAndTheGameRunsWithoutASynthesizer() throws Exception {
		// Four Downs pick the fifth language, and the left soft key answers yes to sound.
		Start.toLoaded(4, Phone.LEFT_SOFT);
		assertTrue(MainMenu.soundOn);
		assertTrue("the theme player", MusicManager.instance.players[0] instanceof SoundPlayer);
		// String id 16 in the Spanish table.
		assertEquals("the Spanish strings", "Ayuda", GameEngine.levelLoader.get(16));
		Phone.shows("the link message", 2, 56, 172, 16, 0xFFFF00);
		// Closing the link message leads to the demo screen.
		Phone.press(Phone.RIGHT_SOFT);
		Phone.shows("then the demo screen", 40, 150, 96, 14, 0x00B000);
	}
}
