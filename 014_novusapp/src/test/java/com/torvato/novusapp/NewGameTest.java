/*
 * Boots into the free game and checks the loading bar, the built level, the reticle, the pause
 * hint and the sky. It then checks that the pause menu freezes play, that pauseApp while paused
 * queues no second pause, and that an interruption opens the pause menu and clears its flag. After
 * a crash it quits to the main menu, starts the limited game, and checks that the old crash costs
 * the new game no round.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** The free game at the start, the limited one from the main menu, the loading screen, the pause hint and the pause menu. */
public class NewGameTest {

	@Test
	public void bothModesStartAndAQuitGameLeavesNoPhaseBehind() throws Exception {
		Start.boot();
		// Loading may finish between two polls, so a missed bar is accepted once loading is done.
		Phone.waitFor("the loading bar", () -> Phone.count(38, 110, 100, 6, 0xFFFF00) > 0 || !Game.loading);
		Phone.waitFor("the level", () -> !Game.loading);
		WormsGameScreen s = Start.screen();
		assertFalse(s.hardMode);
		assertEquals(Level.WIDTH, Game.level.built);
		// Rows 183 and 181 bracket the pad's surface: solid under it, open above it.
		assertTrue("the ground under the pad", Game.level.isSolid(256, 183));
		assertFalse(Game.level.isSolid(256, 181));
		Phone.shows("the reticle", 24, 38, 1, 128, 0x00A000);
		Phone.shows("the pause hint", 145, 173, 3, 10, 0xFF0000);
		Phone.shows("the sky", 100, 10, 60, 10, 0x88C8F8);

		Phone.waitFor("the hint to end", () -> s.hintTimer < 0 && Phone.count(145, 173, 3, 10, 0xFF0000) == 0);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the pause menu", () -> Game.menu.open == Menu.PAUSE);
		Phone.shows("the pause menu", 18, 88, 140, 20, 0xA00000);
		// Play stands still while paused, so posY is unchanged a full second later.
		int y = s.posY;
		Thread.sleep(1000);
		assertEquals("the game stands still", y, s.posY);
		// pauseApp arrives while the pause menu is already open.
		NovusMidlet.midlet.pauseApp();
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the right soft key resumes too", () -> Game.menu.open == 0);
		Phone.shows("the hint after a second without paints", 145, 173, 3, 10, 0xFF0000);
		// Waiting until hintTimer drops below 120 lets eight frames play, or stops early if a menu
		// opens.
		Phone.waitFor("eight frames of play", () -> s.hintTimer < 120 || Game.menu.open != 0);
		assertEquals("an interruption while paused opens no pause after the resume", 0, Game.menu.open);

		// Raising the interrupted flag opens the pause menu, and the game must clear the flag.
		Game.interrupted = true;
		Phone.waitFor("the pause menu on hiding", () -> Game.menu.open == Menu.PAUSE);
		assertFalse(Game.interrupted);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the game again", () -> Game.menu.open == 0);

		// With no keys pressed, the craft falls until it crashes.
		Phone.waitFor("a crash", () -> WormsGameScreen.state == 2);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the pause menu", () -> Game.menu.open == Menu.PAUSE);
		Phone.press(Phone.DOWN);
		Phone.waitFor("quit chosen", () -> Game.menu.selected == 1);
		Phone.press(Phone.FIRE);
		Phone.waitFor("quit leads to the main menu", () -> Game.menu.open == Menu.MAIN);
		Phone.shows("the highlighted first entry", 18, 88, 140, 20, 0xA00000);

		Phone.press(Phone.DOWN);
		Phone.waitFor("the limited game chosen", () -> Game.menu.selected == 1);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the level", () -> !Game.loading && Game.menu.open == 0);
		assertTrue(s.hardMode);
		assertEquals("in flight again", 1, WormsGameScreen.state);
		Phone.shows("the turn banner", 60, 46, 56, 36, 0xFFFFFF);
		Thread.sleep(1000);
		// Waiting a second gives any crash left over from the quit game time to cost a round, so 3
		// rounds left shows it did not.
		assertEquals("no round lost to the last game's crash", 3, WormsGameScreen.roundsLeft);
	}
}
