package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The match core's rules, on the match the MIDlet built, while the menus run (so the loop leaves
 * it alone): points and drill points, where the ball goes dead and who restarts, tries and tackles.
 */
public class MatchRulesTest {

	private static Match match;
	private static int[] score;

	@BeforeClass
	public static void aMatchBetweenTeamsZeroAndOne() throws Exception {
		Start.toPicker();
		GameCore.settings.setLocked(0, false);
		GameCore.settings.setLocked(1, true);
		GameCore.game.startRound(false, 0, 1, 0, 0);
		match = GameCore.match;
		match.start(0);
		score = GameCore.settings.scores;
	}

	/** The player plays the left side, or the right one. */
	private static void player(int side) {
		GameCore.settings.setLocked(0, side != 0);
		GameCore.settings.setLocked(1, side == 0);
		match.cpu[0] = side != 0;
		match.cpu[1] = side == 0;
	}

	@Test
	public void pointsAndDrillPoints() {
		int[] counters = GameCore.game.counters;
		int tries = counters[Match.TRY], conversions = counters[Match.CONVERSION];
		player(0);
		match.mode = Match.MATCH;
		score[0] = score[1] = 0;
		match.event(0, Match.TRY);
		match.event(1, Match.CONVERSION);
		match.event(0, Match.PENALTY);
		match.event(0, Match.DROP_GOAL);
		match.event(0, Match.TACKLE);
		assertEquals(11, score[0]);
		assertEquals(2, score[1]);
		assertEquals("the player's events count", tries + 1, counters[Match.TRY]);
		assertEquals("the computer's do not", conversions, counters[Match.CONVERSION]);

		// The tackling drill: a tackle by the player is a point, a try against one for the others.
		match.mode = Match.DRILL;
		match.drill = 2;
		score[0] = score[1] = 0;
		match.event(0, Match.TACKLE);
		match.event(1, Match.TRY);
		match.event(0, Match.TRY);
		match.event(1, Match.TACKLE);
		assertEquals(1, score[0]);
		assertEquals(1, score[1]);
		match.mode = Match.MATCH;
	}

	private static void fly(int kind, int x, int y, int toX, int toY, int frames, int peak) {
		Game.ball.x = x;
		match.launch(kind, 0, x, y, toX, toY, frames, peak);
		match.phase = Match.PLAY;
		for (int i = 0; i < frames && match.phase != Match.RESTART; i++) {
			match.fly();
		}
	}

	@Test
	public void whereTheBallGoesDead() {
		player(0);
		score[0] = score[1] = 0;
		// A pass to a team-mate ahead is forward: a scrum to the others where it lands.
		match.formation(0, 0, Match.POSTS);
		match.receiver = 3;
		Game.players.x[0][3] = 100;
		fly(Match.PASS, 0, Match.POSTS, 100, Match.POSTS, 1, 8);
		assertEquals(Match.RESTART, match.phase);
		assertEquals(1, match.restartSide);
		assertEquals(100, match.restartX);

		// Into touch: a line-out to the others on the touchline.
		fly(Match.KICK, 0, 300, 400, 20, 1, 8);
		assertEquals(1, match.restartSide);
		assertEquals(Match.TOP, match.restartY);

		// Dead beyond the try line: the defenders restart from their 22.
		fly(Match.KICK, 900, 300, 1400, 300, 1, 8);
		assertEquals(1, match.restartSide);
		assertEquals(1000, match.restartX);

		// Over the bar between the posts: a drop goal, then the others kick off from the centre.
		fly(Match.KICK, 1000, Match.POSTS, 1500, Match.POSTS, 10, 200);
		assertEquals(3, score[0]);
		assertEquals(0, match.restartX);

		// A conversion that falls short misses and scores nothing.
		fly(Match.CONVERSION, 0, Match.POSTS, 200, Match.POSTS, 4, 50);
		assertEquals(3, score[0]);
		assertEquals(1, match.restartSide);
	}

	@Test
	public void triesTacklesAndTiredLegs() {
		player(0);
		score[0] = score[1] = 0;
		match.formation(0, 1270, Match.POSTS);
		Game.players.x[0][7] = 1290;
		match.carry();
		assertEquals("a try", 5, score[0]);
		assertEquals("then its conversion", Match.PLACE_KICK, match.phase);
		assertEquals(Match.CONVERSION, match.kind);

		// Every defender on the carrier: one of them brings him down, and a ruck restarts play.
		int tackles = GameCore.game.counters[Match.TACKLE];
		match.formation(0, 0, Match.POSTS);
		for (int j = 0; j < 15; j++) {
			Game.players.x[1][j] = 0;
			Game.players.y[1][j] = Match.POSTS;
		}
		player(1);
		match.carry();
		assertTrue(match.phase == Match.RESTART || match.phase == Match.PLACE_KICK);
		assertEquals("the tackle is the player's", tackles + 1, GameCore.game.counters[Match.TACKLE]);

		// Stamina under 100 slows a side as the clock runs.
		GameCore.settings.matchTime = 0;
		int fresh = match.speed(1);
		GameCore.settings.matchTime = 80;
		assertTrue(match.speed(1) < fresh);
	}
}
