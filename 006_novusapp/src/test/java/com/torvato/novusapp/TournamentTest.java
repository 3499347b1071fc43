/*
 * Plays one whole tournament through key presses, from the team wheel to the rewards, reading
 * TournamentScreen's static state and the GameCore game data along the way. tournamentState polls
 * until the tournament screen (52) shows the given state. Each match is won through the pause
 * menu's cheat row, which Start.cheat enables on the main menu. The five-round loop depends on the
 * order of states: 3 standings, 5 bonus choice, 7 result, 8 the choice that follows. After the
 * last round it goes to 10 ranking and 11 rewards.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/**
 * A whole tournament: team wheel, confirmation (saved), continuing it, a bonus for each match, the
 * hand-over to the match and its result, simulated results, a practice drill, final ranking and
 * rewards.
 */
public class TournamentTest {

	private static void tournamentState(int state) throws Exception {
		Phone.waitFor("tournament state " + state,
				() -> TournamentScreen.state == state && GameCore.hud.screenState == 52);
	}

	/** The match played to its last minute, with the cheat's 7 points for the player's side. */
	private static void winMatch() throws Exception {
		Start.playing();
		// The cheat row is chosen by which side the player has: leftLocked means the CPU holds the
		// left team. The row index is score - 161, so row 4 or row 3.
		Start.lastMinute(GameCore.settings.leftLocked ? 165 : 164);
	}

	@Test
	public void aTournamentFromTeamWheelToRewards() throws Exception {
		Start.toMainMenu();
		// The cheat must be typed before the tournament starts, or the pause menu has no cheat row
		// for winMatch.
		Start.cheat();
		Start.choose(6, 1);
		Phone.waitFor("the tournament menu", () -> GameCore.hud.screenState == 5);
		Phone.press(Phone.FIRE);
		tournamentState(1);
		Phone.shows("the stat chart", 110, 100, 100, 100, 0x34A034);
		int first = GameCore.game.cursor;
		// LEFT turns the wheel to the next team, (first + 1) % 6.
		Phone.press(Phone.LEFT);
		Phone.waitFor("the wheel turned", () -> GameCore.game.cursor == (first + 1) % 6);
		Phone.press(Phone.FIRE);
		tournamentState(2);
		// The right soft key on the confirmation (2) goes back to the wheel (1); two fire presses
		// then confirm.
		Phone.press(Phone.RIGHT_SOFT);
		tournamentState(1);
		Phone.press(Phone.FIRE);
		tournamentState(2);
		Phone.press(Phone.FIRE);
		tournamentState(3);
		// Drawn after the tick that saved.
		Phone.shows("the standings' headings", 220, 109, 90, 14, Start.TEXT);
		int team = TournamentScreen.selectedTeam;
		assertEquals((first + 1) % 6, team);

		// Saved on confirming: what changed since is undone by loading.
		TournamentScreen.selectedTeam = -1;
		GameCore.game.unlocked[11] = true;
		GameCore.load();
		assertEquals(team, TournamentScreen.selectedTeam);
		assertFalse(GameCore.game.unlocked[11]);

		// Back in the tournament menu, the tournament continues at its standings.
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the tournament menu", () -> GameCore.hud.screenState == 5);
		Start.selected("continue", 3, 0);
		Phone.press(Phone.FIRE);
		tournamentState(3);
		assertEquals(team, TournamentScreen.selectedTeam);

		for (int round = 0; round < 5; round++) {
			Phone.press(Phone.FIRE);
			tournamentState(5);
			if (round == 0) {
				// Round 0 only: a locked bonus is not taken, and moving back to the first bonus
				// does not pick it without its own fire press.
				Phone.press(Phone.RIGHT);
				Phone.press(Phone.LEFT_SOFT);
				Thread.sleep(300);
				assertEquals("a locked bonus is not taken", 52, GameCore.hud.screenState);
				Phone.press(Phone.LEFT);
				Thread.sleep(300);
				assertEquals("nor the next without its own confirm", 52, GameCore.hud.screenState);
			}
			Phone.press(Phone.FIRE);
			Phone.waitFor("the loading screen", () -> GameCore.hud.screenState == 53);
			// 50 on stat 0 gives 80 + 50 = 130 for team 0.
			assertEquals("the first bonus: stat 0 + 50", 50, GameCore.game.modifiers[0]);
			assertEquals(130, GameCore.game.getStat(0, 0));
			Start.toHandOver();
			// The player's side is 1 when the left team is the CPU's.
			int human = GameCore.settings.leftLocked ? 1 : 0;
			assertEquals("the bonus is the player's side's", GameCore.game.teamStats[team][0] + 50, GameCore.match.stat(human, 0));
			assertEquals(GameCore.game.teamStats[GameCore.match.team[1 - human]][0], GameCore.match.stat(1 - human, 0));
			winMatch();
			tournamentState(7);
			int own = 0;
			// Finds the round's pair in which the player's team sits on the player's side.
			while (TournamentScreen.currentPairs[round][own][human] != team) {
				own++;
			}
			assertEquals("the match's score is the result", GameCore.settings.scores[0], TournamentScreen.results[round][own][0]);
			assertEquals(GameCore.settings.scores[1], TournamentScreen.results[round][own][1]);
			for (int pair = 0; pair < 3; pair++) {
				// The other pairs are simulated; a result of 0 or more means played.
				assertTrue("every match of the round has a result", TournamentScreen.results[round][pair][0] >= 0);
			}
			Phone.press(Phone.FIRE);
			// After round 4, fire leads on to the ranking, not state 8.
			if (round == 4) {
				break;
			}
			tournamentState(8);
			// After round 0, three LEFTs pick the practice drill; the kicking drill puts the
			// player's team on both sides.
			if (round == 0) {
				for (int i = 0; i < 3; i++) {
					Phone.press(Phone.LEFT);
				}
				Phone.press(Phone.FIRE);
				Start.toHandOver();
				assertEquals("the kicking drill", 1, GameCore.meter.drill);
				assertEquals(team, TournamentScreen.leftTeam);
				assertEquals(team, TournamentScreen.rightTeam);
				Start.playing();
				// The kick at goal: the power meter runs, select kicks; a goal is the player's
				// point, a miss the other side's.
				Phone.waitFor("the meter", () -> GameCore.match.charging);
				Phone.press(Phone.LEFT_SOFT);
				Phone.waitFor("the kick's point", () -> GameCore.settings.scores[0] + GameCore.settings.scores[1] == 1);
				// lastMinute(0) uses no cheat: continue is row 0 of three.
				Start.lastMinute(0);
				tournamentState(3);
				// One win so far, at two points.
				assertEquals(2, GameCore.game.scores[team]);
				continue;
			}
			if (round == 1) {
				Phone.press(Phone.RIGHT);
			}
			Phone.press(Phone.FIRE);
			tournamentState(3);
		}
		tournamentState(10);
		assertEquals(team, GameCore.game.rankOrder[0]);
		// Five wins at two points each makes 10.
		assertEquals(10, GameCore.game.scores[team]);
		Phone.press(Phone.FIRE);
		tournamentState(11);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the main menu", () -> GameCore.hud.screenState == 0);
		// Each team has two unlock slots, 2 * team and 2 * team + 1.
		assertTrue(GameCore.game.unlocked[2 * team]);
		assertTrue("five wins: the second bonus", GameCore.game.unlocked[2 * team + 1]);
		assertTrue(GameCore.game.won[team]);
		assertTrue(GameCore.game.visited[team]);
		assertTrue(GameCore.game.perfect[team]);

		// A finished tournament starts anew.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the tournament menu", () -> GameCore.hud.screenState == 5);
		Phone.press(Phone.FIRE);
		tournamentState(1);
		assertEquals(-1, TournamentScreen.selectedTeam);
	}
}
