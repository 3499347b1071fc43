/*
 * Lets the saucer fall untouched until it crashes, then quits through the second pause-menu row.
 * It then starts the lander again from the first main-menu row.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** A new lander after quitting during a crash starts in flight with three tries and the round banner. */
public class LanderNewGameTest {

	@Test
	public void aNewGameAfterQuittingDuringACrashStartsInFlightWithThreeTries() throws Exception {
		Start.toMenu();
		Start.choose(0);
		Phone.waitFor("a crash", () -> LandscapeStage.phase == 2);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("paused", () -> Game.state == Game.MENU);
		Start.move(Phone.DOWN, 1);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the main menu", () -> Phone.count(0, 80, 240, 20, 0xFF0000) > 0);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the new game", () -> Game.state == Game.PLAYING);
		// The fresh game must be in flight at once. At its first crash the tries are still 3 and
		// distance is 0, so nothing from the quit game carries over.
		assertEquals(1, LandscapeStage.phase);
		Phone.shows("the round 1 banner", 100, 46, 40, 40, 0xFFFF00);
		Phone.waitFor("the first crash of the new game", () -> LandscapeStage.phase == 2);
		assertEquals(3, LandscapeStage.shotsLeft);
		assertEquals(0, Game.lander.distance);
	}
}
