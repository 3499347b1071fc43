/*
 * Picks teams in the quick-match chooser and plays until the match is quit. RIGHT steps the home
 * team through the six teams, never landing on the away team, and LEFT steps the away team back
 * past the home team. Fire loads the chosen pair, pausing the MIDlet holds the match under the
 * prompt, and the pause menu's quit returns to the main menu. A second match must still start from
 * there.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

public class QuickMatchTest {

	@Test
	public void teamChoiceLoadingHandOverInterruptionAndQuit() throws Exception {
		Start.toMainMenu();
		Phone.press(Phone.FIRE);
		Phone.waitFor("the team chooser", () -> MainCanvas.screens.state == 51);
		assertFalse(MainCanvas.players.firstCpu);
		assertTrue(MainCanvas.players.secondCpu);
		// Seven presses wrap once around the six teams. Each press must land on the next index mod
		// 6 without matching the away team, and if home steps onto the away team, the away team
		// moves aside.
		for (int i = 0; i < 7; i++) {
			int before = TournamentScreen.firstTeam;
			int away = TournamentScreen.secondTeam;
			Phone.press(Phone.RIGHT);
			Phone.waitFor("the next home team, never the away team", () -> TournamentScreen.firstTeam == (before + 1) % 6
					&& TournamentScreen.firstTeam != TournamentScreen.secondTeam);
			assertTrue(TournamentScreen.secondTeam == away || TournamentScreen.firstTeam == away);
		}
		Phone.press(Phone.DOWN);
		// The arrows move to the away row.
		Phone.waitFor("the away row", () -> Phone.count(0, 280, 352, 60, 0xFFFF80) > 0);
		int home = TournamentScreen.firstTeam;
		int away = TournamentScreen.secondTeam;
		Phone.press(Phone.LEFT);
		// Worked example: away 3 and home 2 give (3 + 5) % 6 = 2, which is the home team, so away
		// skips to (3 + 4) % 6 = 1; with home 0 it would stop at 2.
		int expected = (away + 5) % 6 == home ? (away + 4) % 6 : (away + 5) % 6;
		Phone.waitFor("the away team steps past the home team", () -> TournamentScreen.secondTeam == expected);
		assertEquals(home, TournamentScreen.firstTeam);

		Phone.press(Phone.FIRE);
		// The loading screen may already be gone when the wait polls, so either state ends the
		// first wait.
		Phone.waitFor("the loading screen or the match", () -> MainCanvas.screens.state == 53
				|| MainCanvas.gameState == MainCanvas.MATCH);
		Phone.waitFor("the match", () -> MainCanvas.gameState == MainCanvas.MATCH);
		assertEquals("the chosen teams play", home, MainCanvas.matchEngine.teams[0]);
		assertEquals(expected, MainCanvas.matchEngine.teams[1]);
		assertEquals(80, MainCanvas.matchLength);
		Phone.shows("the HUD's flags", 3, 4, 17, 15, 0x2040C0);

		// An interruption pauses the match under the prompt; confirming it goes straight back.
		NovusMidlet.midlet.pauseApp();
		Phone.waitFor("the pause menu and the prompt", () -> MainCanvas.screens.state == 3 && MainCanvas.showPrompt
				&& MainCanvas.gameState != MainCanvas.MATCH);
		// LEFT_SOFT confirms the prompt and returns straight to play rather than leaving the pause
		// menu up.
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor("the match again", () -> MainCanvas.gameState == MainCanvas.MATCH);

		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the pause menu", () -> MainCanvas.screens.state == 3);
		// UP then fire picks the pause menu row that leads to the quit confirmation, state 62.
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.waitFor("are you sure?", () -> MainCanvas.screens.state == 62);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the main menu", () -> MainCanvas.screens.state == 0);
		assertNotEquals(MainCanvas.MATCH, MainCanvas.gameState);
		Start.highlighted("the first row", 0, 6);

		// After a quit match the team choice draws its panels in place again, and starts the next.
		Phone.press(Phone.FIRE);
		Phone.waitFor("the team chooser", () -> MainCanvas.screens.state == 51);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the next match", () -> MainCanvas.gameState == MainCanvas.MATCH);
	}
}
