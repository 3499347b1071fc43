/*
 * Calls TournamentScreen directly, with no screen or keys: stat lookup with its bounds and
 * modifiers, points from recorded results, and whether startTournament resumes. selectedTeam,
 * state and roundIndex are static, so each test sets the ones it reads before calling.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** The tournament's rules: team stats, points and the way in. */
public class RulesTest {

	@Test
	public void statsIncludeTeamZeroAndTheModifiers() {
		TournamentScreen t = new TournamentScreen();
		assertEquals(80, t.getStat(0, 0));
		t.setModifier(2, 30);
		assertEquals(120, t.getStat(2, 2));
		// Team indices outside 0..5 give -1 rather than an array error.
		assertEquals(-1, t.getStat(-1, 0));
		assertEquals(-1, t.getStat(6, 0));
	}

	@Test
	public void aWinGivesTwoPointsADrawOne() {
		TournamentScreen t = new TournamentScreen();
		TournamentScreen.selectedTeam = 0;
		t.selectBracket();
		// In this bracket, pair 0 of round 0 is teams 0 and 4 drawing 10-10, and pair 1 is teams 3
		// and 2, 5-12, a win for team 2.
		t.recordResult(0, 0, 10, 10);
		t.recordResult(0, 1, 5, 12);
		assertEquals(1, t.scores[0]);
		assertEquals(1, t.scores[4]);
		assertEquals(1, t.drawCounts[4]);
		assertEquals(2, t.scores[2]);
		assertEquals(1, t.winCounts[2]);
		assertEquals(0, t.scores[3]);
		assertEquals(1, t.lossCounts[3]);
	}

	@Test
	public void aTournamentContinuesOnlyWithATeamAndRoundsLeft() {
		TournamentScreen t = new TournamentScreen();
		// With no team chosen, startTournament resets state to 0, even from state 5.
		TournamentScreen.selectedTeam = -1;
		TournamentScreen.state = 5;
		t.startTournament();
		assertEquals(0, TournamentScreen.state);
		TournamentScreen.selectedTeam = 2;
		// Round 3 with a team chosen resumes at the standings, state 3, with bracketD as the
		// pairs.
		TournamentScreen.roundIndex = 3;
		t.startTournament();
		assertEquals(3, TournamentScreen.state);
		assertSame(TournamentScreen.bracketD, TournamentScreen.currentPairs);
		// roundIndex 5 means all five rounds are played, so the tournament does not resume.
		TournamentScreen.roundIndex = 5;
		t.startTournament();
		assertEquals(0, TournamentScreen.state);
	}
}
