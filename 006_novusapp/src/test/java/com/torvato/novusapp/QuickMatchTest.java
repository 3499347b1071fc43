package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** Quick match: both teams chosen, the loading screen and the hand-over to the match. */
public class QuickMatchTest {

	@Test
	public void chooseBothTeamsLoadAndHandOver() throws Exception {
		Start.toMainMenu();
		Phone.press(Phone.FIRE);
		Phone.waitFor("the team choice", () -> GameCore.hud.screenState == 51);
		assertFalse("the left team is the player's", GameCore.settings.leftLocked);
		assertTrue("the right one the CPU's", GameCore.settings.rightLocked);
		int left = TournamentScreen.leftTeam;
		Phone.press(Phone.RIGHT);
		Phone.waitFor("the next left team, never the right one", () -> TournamentScreen.leftTeam == (left + 1) % 6
				&& TournamentScreen.leftTeam != TournamentScreen.rightTeam);

		Phone.press(Phone.DOWN);
		Phone.shows("the arrows at the right team", 0, 128, 320, 48, 0xFFFF80);
		int home = TournamentScreen.leftTeam, away = TournamentScreen.rightTeam;
		int expected = (away + 5) % 6 == home ? (away + 4) % 6 : (away + 5) % 6;
		Phone.press(Phone.LEFT);
		Phone.waitFor("the right team steps past the left one", () -> TournamentScreen.rightTeam == expected);
		assertEquals(home, TournamentScreen.leftTeam);

		Phone.press(Phone.FIRE);
		Phone.waitFor("the loading screen", () -> GameCore.hud.screenState == 53 || GameCore.state == 0);
		Start.toHandOver();
		assertEquals("the teams chosen play", home, TournamentScreen.leftTeam);
		assertEquals(expected, TournamentScreen.rightTeam);
	}
}
