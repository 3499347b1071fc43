/*
 * Drives one championship through the interface, from the main menu to a reset. It picks a team,
 * leaves and re-enters the championship, plays round 1 with a forced try and a shortened clock,
 * pages the standings and resets from the options. The game loop runs on its own thread, so each
 * key press is followed by a Phone.waitFor poll on the static state that GameCanvas, GameSettings
 * and the competition object share.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

public class ChampionshipTest {

	@Test
	public void pickATeamPlayRoundOneToItsResultStandingsAndReset() throws Exception {
		// Flag 1 is the second language, and the right soft key answers the sound prompt;
		// StartTest shows that this leaves the music off.
		Start.toMainMenu(1, Phone.RIGHT_SOFT);
		Start.choose(1);
		Phone.waitFor("the championship menu", () -> GameCanvas.menu.state == 5);
		// The competition state goes from -1 to 0 once round 1 is set up, to 1 after its result,
		// and back to -1 after the reset.
		assertEquals("none runs", -1, GameSettings.competitionState);
		Phone.shows("its first row selected", 0, 32, 128, 14, Start.RED);

		Start.choose(0);
		Phone.waitFor("the championship screen", () -> GameCanvas.menu.state == 52);
		assertEquals("the second flag's team first", 5, GameCanvas.competition.playerTeam);
		Phone.shows("the team's arrows", 2, 33, 12, 12, 0xFFFF00);
		// Team indexes run 0 to 5, so RIGHT from 5 wraps to 0 and the next RIGHT gives 1.
		Phone.press(Phone.RIGHT);
		Phone.waitFor("right wraps", () -> GameCanvas.competition.playerTeam == 0);
		Phone.press(Phone.RIGHT);
		Phone.waitFor("team 1", () -> GameCanvas.competition.playerTeam == 1);
		Phone.press(Phone.FIRE);
		// FIRE ends the picking and sets up round 1 for team 1.
		Phone.waitFor("round 1 of team 1", () -> !GameCanvas.competition.picking);
		Phone.shows("both teams' panels", 0, 72, 128, 14, 0x0000E0);

		// Back leaves the screen and the championship keeps running.
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the championship menu", () -> GameCanvas.menu.state == 5);
		assertEquals(0, GameSettings.competitionState);
		Start.choose(0);
		// Re-entering skips the picker because a team is already chosen.
		Phone.waitFor("round 1 again, with no team to pick", () -> GameCanvas.menu.state == 52 && !GameCanvas.competition.picking);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor("the hand-over to the match", () -> GameCanvas.gameState == GameCanvas.STATE_MATCH);
		assertEquals("round 1 pairs team 1 with team 4", 1, GameSettings.homeTeam);
		assertEquals(4, GameSettings.awayTeam);
		assertTrue("the player plays home", GameCanvas.session.human[0] && !GameCanvas.session.human[1]);

		// The player's carrier runs over the try line (the run shortened), then the clock runs out
		// (shortened too): the played score is round 1's result and round 2 comes next.
		Match m = GameCanvas.match;
		Session s = GameCanvas.session;
		// The set-up runs while the match loop stands, so the carrier cannot move between the two
		// assignments.
		Start.whilePaused(Phone.LEFT_SOFT, () -> {
			m.carrier = 1;
			m.x[1] = Match.RIGHT_LINE - 2;
		});
		Phone.waitFor("the kick-off", () -> m.phase == Match.PLAY);
		// One step right carries the ball over the line, which scores 7.
		Phone.press(Phone.RIGHT);
		Phone.waitFor("the try", () -> s.playerValues[0] == 7);
		// FULL is 50 << 16 = 3276800, so 3276799 leaves less than one clock unit and the next tick
		// ends the match.
		Start.whilePaused(Phone.LEFT_SOFT, () -> TimeTracker.elapsed = TimeTracker.FULL - 1);
		Phone.waitFor("full time", () -> m.phase == Match.OUTRO);
		Phone.press(Phone.FIRE);
		Start.mainMenu();
		// results[0] is round 1, with one home/away score pair per match; the player's match is
		// pair 1.
		int[][] round = GameCanvas.competition.results[0];
		assertArrayEquals(s.playerValues, round[1]);
		// A non-negative score is taken to mean the other two matches of the round were played as
		// well.
		assertTrue("the other matches played", round[0][0] >= 0 && round[2][1] >= 0);
		assertEquals(1, GameSettings.competitionState);

		// The standings page through the rounds.
		Start.choose(1);
		Phone.waitFor("the championship menu", () -> GameCanvas.menu.state == 5);
		assertEquals("round 2 next", 1, GameSettings.competitionState);
		Start.choose(1);
		Phone.waitFor("the standings", () -> GameCanvas.menu.state == 57);
		Phone.shows("the page number", 50, 112, 28, 16, 0xFFFF00);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the first round's results", () -> GameCanvas.competition.standingsPage == 1);
		// Pages cycle modulo 6: i = 2..6 gives 2, 3, 4, 5, 0, so the table is page 0 and is
		// followed by five round pages.
		for (int i = 2; i <= 6; i++) {
			Phone.press(Phone.LEFT_SOFT);
			final int page = i % 6;
			Phone.waitFor("page " + page, () -> GameCanvas.competition.standingsPage == page);
		}
		Phone.waitFor("the table again after the last round", () -> GameCanvas.competition.standingsPage == 0);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the championship menu", () -> GameCanvas.menu.state == 5);
		// The right soft key goes from the championship menu back to the main menu.
		Phone.press(Phone.RIGHT_SOFT);
		Start.mainMenu();

		// Options, reset championship: confirmed, no championship runs any more.
		Start.choose(1);
		Phone.waitFor("the options", () -> GameCanvas.menu.state == 1);
		// Row 3 of the options resets the championship, and FIRE confirms it.
		Start.choose(3);
		Phone.waitFor("the reset question", () -> GameCanvas.menu.state == 60);
		Phone.press(Phone.FIRE);
		Phone.waitFor("back in the options", () -> GameCanvas.menu.state == 1);
		assertEquals(-1, GameSettings.competitionState);
	}
}
