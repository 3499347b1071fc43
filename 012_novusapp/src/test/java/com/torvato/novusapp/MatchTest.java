package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

public class MatchTest {

	@Test
	public void teamPickerPlayPauseQuitAndTheNextMatchesToTheResult() throws Exception {
		Start.toMainMenu(0, Phone.RIGHT_SOFT);
		Start.choose(0);
		Phone.waitFor("the team picker", () -> GameCanvas.menu.state == 51);
		assertTrue("two different teams", GameSettings.homeTeam != GameSettings.awayTeam);
		assertTrue("the computer plays home, the player away", !GameCanvas.session.human[0] && GameCanvas.session.human[1]);
		Phone.shows("arrows round the home team", 0, 33, 128, 11, 0xFFFF00);

		int home = GameSettings.homeTeam;
		Phone.press(Phone.RIGHT);
		Phone.waitFor("right cycles the home team", () -> GameSettings.homeTeam == (home + 1) % 6);
		assertTrue("the away team re-rolled where they met", GameSettings.homeTeam != GameSettings.awayTeam);

		// Changing the away team steps over the home team.
		Phone.press(Phone.DOWN);
		Phone.shows("arrows round the away team", 0, 73, 128, 11, 0xFFFF00);
		GameSettings.homeTeam = 3;
		GameSettings.awayTeam = 2;
		Phone.press(Phone.RIGHT);
		Phone.waitFor("right steps over the home team", () -> GameSettings.awayTeam == 4);
		Phone.press(Phone.LEFT);
		Phone.waitFor("left steps back over it", () -> GameSettings.awayTeam == 2);
		GameSettings.awayTeam = 0;
		Phone.press(Phone.LEFT);
		Phone.waitFor("left wraps from 0 to 5", () -> GameSettings.awayTeam == 5);

		Phone.press(Phone.FIRE);
		Phone.waitFor("the match loading", () -> GameCanvas.menu.state == 53);
		Phone.shows("both teams' panels", 0, 72, 128, 14, 0x0000E0);
		Phone.waitFor("the hand-over to the match", () -> GameCanvas.gameState == GameCanvas.STATE_MATCH);
		assertTrue(GameSettings.matchStarted);
		Phone.shows("the HUD's home flag", 1, 110, 17, 15, 0x3060C0);

		// After the intro the home team kicks off; the arrows move the away player nearest the ball,
		// who else chases the carrier coming at him from the left and swerving down.
		Match m = GameCanvas.match;
		Phone.waitFor("the kick-off", () -> m.phase == Match.PLAY);
		assertEquals(4, m.controlled());
		Phone.press(Phone.UP);
		Phone.waitFor("up moves him", () -> m.y[4] < 59);
		int x = m.x[4];
		Phone.press(Phone.RIGHT);
		Phone.waitFor("right moves him", () -> m.x[4] > x);

		// A soft key pauses; quitting asks first, then returns to the main menu.
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor("the pause menu", () -> GameCanvas.gameState == GameCanvas.STATE_MENU && GameCanvas.menu.state == 3);
		Phone.shows("its first row selected", 0, 25, 128, 14, Start.RED);
		Start.choose(2);
		Phone.waitFor("are you sure", () -> GameCanvas.menu.state == 62);
		Phone.press(Phone.FIRE);
		Start.mainMenu();
		assertFalse(GameSettings.matchStarted);

		// The next match, paused by the right soft key, runs (its clock shortened) to full time: the
		// panels come back with the score, FIRE hands back to the main menu, and a third one starts.
		Start.toMatch();
		Start.whilePaused(Phone.RIGHT_SOFT, () -> TimeTracker.elapsed = TimeTracker.FULL - 1);
		Phone.waitFor("full time", () -> m.phase == Match.OUTRO);
		assertEquals("two halves", 2, GameCanvas.session.laps);
		Phone.shows("the panels back", 0, 72, 128, 14, 0x0000E0);
		Phone.press(Phone.FIRE);
		Start.mainMenu();
		assertFalse(GameSettings.matchStarted);
		Start.toMatch();
		Phone.waitFor("its kick-off", () -> m.phase == Match.PLAY && GameCanvas.session.laps == 1);
	}
}
