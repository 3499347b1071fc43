/*
 * Drives the running MIDlet from the main menu into the challenges list and the trophy room,
 * pressing keys through Phone and choosing rows through Start. Before navigating, it seeds the
 * game's unlocked, visited and counters arrays directly, so the padlocks, the open challenge and
 * the Records digits can be checked against known state. The challenge's match is played to full
 * time and checked through GameCore.settings. Then the trophy room's pages are stepped through
 * until the counters appear.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** The challenges behind their unlock gates, and the trophy room's pages with the counters. */
public class ChallengesTrophyTest {

	/**
	 * The colours that Phone.shows and Phone.count look for in a screen region: padlock grey and
	 * counter-digit yellow.
	 */
	private static final int PADLOCK = 0xC0C0C0, DIGITS = 0xFFFF00;

	/**
	 * Waits on the HUD's screen state, so each step follows the menu's actual change rather than a
	 * fixed delay.
	 */
	private static void screen(int id) throws Exception {
		Phone.waitFor("screen " + id, () -> GameCore.hud.screenState == id);
	}

	@Test
	public void challengesAndTrophyRoom() throws Exception {
		Start.toMainMenu();
		// What a won tournament of team 1 leaves.
		GameCore.game.unlocked[3] = true;
		GameCore.game.visited[1] = true;
		GameCore.game.counters[0] = 7;
		Start.choose(6, 1);
		screen(5);
		Start.choose(3, 1);
		screen(7);
		Phone.shows("a padlock on the second row", 154, Start.rowY(6, 1), 12, 14, PADLOCK);
		Phone.waitFor("none on the first", () -> Phone.count(154, Start.rowY(6, 0), 12, 14, PADLOCK) == 0);

		Phone.press(Phone.DOWN);
		Start.selected("the locked row", 6, 1);
		Phone.press(Phone.FIRE);
		// A wait cannot prove that nothing happened, so a fixed pause gives the loop time to act
		// before the screen is checked.
		Thread.sleep(300);
		assertEquals("a locked challenge does not start", 7, GameCore.hud.screenState);
		// Two rows down from the locked row 1 reaches row 3, the challenge unlocked above; that is
		// why levelIndex is 3 once it opens.
		Start.press(Phone.DOWN, () -> GameCore.hud.cursor);
		Start.press(Phone.DOWN, () -> GameCore.hud.cursor);
		Phone.press(Phone.FIRE);
		screen(56);
		Phone.shows("the challenge's text", 4, 64, 312, 20, Start.TEXT);
		assertEquals(3, GameCore.game.levelIndex);
		// Right soft backs out to the list, and fire on the same row reopens the challenge before
		// it is started.
		Phone.press(Phone.RIGHT_SOFT);
		screen(7);
		Phone.press(Phone.FIRE);
		screen(56);
		Phone.press(Phone.FIRE);
		Start.toHandOver();
		assertEquals(2, TournamentScreen.leftTeam);
		assertEquals(3, TournamentScreen.rightTeam);
		assertFalse(GameCore.settings.leftLocked);
		assertTrue(GameCore.settings.rightLocked);
		// The scenario: 20-14 at minute 40, played on to full time.
		assertEquals(20, GameCore.settings.scores[0]);
		assertEquals(14, GameCore.settings.scores[1]);
		assertEquals(40, GameCore.settings.matchTime);
		Start.playing();
		Start.lastMinute(0);
		screen(0);
		// The clock ran on from minute 40 to 80.
		assertEquals(80, GameCore.settings.matchTime);
		assertTrue(GameCore.settings.scores[0] >= 20 && GameCore.settings.scores[1] >= 14);

		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		screen(5);
		Start.choose(3, 2);
		screen(57);
		Phone.shows("team 0's disc under its padlock", 26, 153, 12, 14, PADLOCK);
		Phone.waitFor("team 1's without", () -> Phone.count(77, 153, 12, 14, PADLOCK) == 0);
		// Before any page turn, the counters' column holds no yellow.
		Phone.waitFor("no counters on the first page", () -> Phone.count(288, 15, 30, 160, DIGITS) == 0);
		// Four presses reach the counters page; the fifth press at 405 wraps back to the first
		// page.
		for (int i = 0; i < 4; i++) {
			// Each page has its own heading.
			Start.press(Phone.FIRE, () -> Phone.count(0, 0, 320, 40, Start.TEXT));
		}
		Phone.shows("the counters page", 288, 15, 30, 160, DIGITS);
		Phone.press(Phone.FIRE);
		Phone.waitFor("and the first page again", () -> Phone.count(288, 15, 30, 160, DIGITS) == 0);
		Phone.press(Phone.RIGHT_SOFT);
		screen(5);
	}
}
