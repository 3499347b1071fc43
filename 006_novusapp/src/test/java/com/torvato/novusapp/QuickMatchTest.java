package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** Quick match: both teams chosen, the loading screen, the match played from kick-off to full time. */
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

		// The kick-off bars slide away; the HUD (flags, clock, power-bar frame) and the minimap show.
		Start.playing();
		Phone.shows("the left flag", 3, 4, 17, 15, 0x0000FF);
		Phone.shows("the clock", 295, 8, 18, 14, 0xFFFF00);
		Phone.shows("the power bar's frame", 120, 4, 80, 16, 0x202020);
		Phone.shows("the minimap's edge", 239, 182, 1, 50, 0xFFFFFF);
		// The player's carrier runs up by the key held.
		Phone.display().keyPressed(Phone.UP);
		Phone.waitFor("the carrier up the pitch", () -> Game.ball.y < Match.POSTS - 20);
		Phone.display().keyReleased(Phone.UP);

		// A shorter minute: half time, the second half's kick-off to the right side, full time.
		GameCore.match.minuteFrames = 1;
		Phone.waitFor("half time", () -> GameCore.match.phase == Match.HALF_TIME);
		Phone.waitFor("the second half", () -> GameCore.match.phase == Match.PLAY && GameCore.match.owner == 1);
		Phone.waitFor("full time", () -> GameCore.match.phase == Match.FULL_TIME);
		Phone.waitFor("the main menu", () -> GameCore.state == GameCore.MENUS && GameCore.hud.screenState == 0);
		assertEquals(80, GameCore.settings.matchTime);
		assertEquals("the result was handed on", 1, GameCore.game.moveCount);
	}
}
