/*
 * Opens the options screen from main menu row 2 and toggles music with right soft and FIRE. Each
 * toggle is checked through MainMenu.musicOn and the red or green markers at the two ends of the
 * row at y 69.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

public class SoundOptionsTest {

	@Test
	public void theToggleSwitchesMusicAtMostOnceInTwentyFiveTicks() throws Exception {
		Start.toMainMenu();
		assertFalse("select answered no to sound", MainMenu.musicOn);
		Start.select(Phone.DOWN, 1);
		Start.select(Phone.DOWN, 2);
		Phone.press(Phone.FIRE);
		Phone.shows("red markers: music off", 2, 69, 6, 16, 0xFF0000);

		Start.press(Phone.RIGHT_SOFT, "music on", () -> MainMenu.musicOn);
		Phone.shows("green markers", 120, 69, 6, 16, 0x00FF00);
		Phone.press(Phone.RIGHT_SOFT);
		assertTrue("a second toggle right after is ignored", MainMenu.musicOn);
		// Two seconds outlast the 25 ticks in which a second toggle is ignored, so this FIRE is
		// taken.
		Thread.sleep(2000);
		Start.press(Phone.FIRE, "music off", () -> !MainMenu.musicOn);
		Phone.shows("red again", 2, 69, 6, 16, 0xFF0000);

		Phone.press(Phone.LEFT_SOFT);
		Phone.shows("back in the main menu", 0, Start.ROW_TOP, 128, Start.ROW, Start.SELECTED);
	}
}
