/*
 * Runs the match engine directly, tick by tick and ball move by ball move, with no display or key
 * thread. The @Before fixture rebuilds the shared MainCanvas statics and starts an 80-minute
 * match. Helpers put the ball in a player's hands, kick at a set power and sit out a break. Each
 * test then places players by hand and checks scores, phases, carriers and the hitCounts that
 * TournamentScreen keeps.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The match core's rules, run tick by tick outside the MIDlet: side 0 (team 0) is the human's. */
public class MatchRulesTest {

	MatchEngine match;
	Actors a;

	@Before
	public void match() {
		// A fixed seed makes the engine's random choices repeat from run to run, such as whether
		// the tackle below succeeds.
		MainCanvas.random.setSeed(8);
		MainCanvas.players = new Players();
		MainCanvas.settings = new MatchSettings();
		MainCanvas.actors = a = new Actors();
		MainCanvas.ball = new Ball();
		// The engine and renderer are built once and kept across tests; every other static is
		// created fresh for each test.
		if (MainCanvas.matchEngine == null) {
			// Outside the MIDlet the renderer's images do not load: their drawing is not tested here.
			MainCanvas.renderer = new Renderer();
			MainCanvas.matchEngine = new MatchEngine();
		}
		match = MainCanvas.matchEngine;
		MainCanvas.game = new TournamentScreen();
		MainCanvas.matchLength = 80;
		MainCanvas.heldKeys = 0;
		TournamentScreen.needsRepaint = false;
		// The round is set up first, then side 0 is made human and side 1 CPU, so side 0's events
		// are the ones counted in hitCounts.
		MainCanvas.game.setupRound(false, 0, 1, 0, 0);
		MainCanvas.players.setCpu(0, false);
		MainCanvas.players.setCpu(1, true);
		match.loadTeam(0, 0);
		match.loadTeam(1, 1);
		match.start(80);
		// Setting introTicks to 20 puts the engine in the same state the UI tests wait for before
		// they play.
		match.introTicks = 20;
	}

	/** Side 0's player i holds the ball at (x, z) in open play. */
	void carry(int i, int x, int z) {
		carry(0, i, x, z);
	}

	void carry(int side, int i, int x, int z) {
		// The helper's z is stored in the actors' y array, the pitch depth.
		a.x[side][i] = x;
		a.y[side][i] = z;
		match.give(side, i);
		match.phase = MatchEngine.PLAY;
		match.kickSide = side;
	}

	/** Kicks at the power given and lets the ball fly until it lands or scores. */
	void kick(int power) {
		PowerMeter.barWidth = power;
		// overshoot is the part of the power above BEST, or zero at or below it; FULL gives FULL
		// minus BEST.
		PowerMeter.overshoot = power > MatchEngine.BEST ? power - MatchEngine.BEST : 0;
		match.kick(0);
		// Moves continue while nobody holds the ball and no break has begun, up to 30 moves.
		for (int i = 0; i < 30 && match.phase != MatchEngine.BREAK && match.carrierSide < 0; i++) {
			match.moveBall();
		}
	}

	void breakOver() {
		// In these tests, 31 ticks are enough to leave the break after a score or at half time.
		for (int i = 0; i < 31; i++) {
			match.tick();
		}
	}

	@Test
	public void aTryIsFivePointsAndItsConversionTwoOnlyAtTheRightPower() {
		// A carrier at x 1290 scores the try on the next ball move.
		carry(3, 1290, 300);
		match.moveBall();
		assertEquals(5, MainCanvas.players.scores[0]);
		breakOver();
		assertEquals("the conversion in line with the try", MatchEngine.PLACE_KICK, match.phase);
		assertEquals(300, MainCanvas.ball.y);
		// The conversion is set at the try's depth, y 300, with x at 980.
		assertEquals(980, MainCanvas.ball.x);
		kick(MatchEngine.BEST);
		assertEquals(7, MainCanvas.players.scores[0]);
		breakOver();
		assertEquals("the side scored on kicks off", 1, match.carrierSide);
		assertEquals(MatchEngine.KICK_OFF, match.phase);

		// FULL is past BEST and 4 << 16 is short of it, so each of these two tries adds only its 5
		// points.
		for (int power : new int[] { MatchEngine.FULL, 4 << 16 }) {
			int before = MainCanvas.players.scores[0];
			carry(3, 1290, 600);
			match.moveBall();
			breakOver();
			kick(power);
			assertEquals("past the best power goes wide, too little falls short", before + 5, MainCanvas.players.scores[0]);
			breakOver();
		}
		// hitCounts holds side 0's events from all three tries and their conversion kicks in this
		// test.
		assertArrayEquals(new int[] { 3, 1, 0, 0, 0, 0, 3, 0, 0, 0 }, MainCanvas.game.hitCounts);
	}

	@Test
	public void theCpuKicksItsConversionOnlyOnce() {
		// Side 1 scores this time, so the conversion after the break is the CPU's.
		carry(1, 3, -1290, 300);
		match.moveBall();
		breakOver();
		assertEquals(MatchEngine.PLACE_KICK, match.phase);
		match.cpuPower = 10 << 16;
		for (int i = 0; i < 40 && match.phase == MatchEngine.PLACE_KICK; i++) {
			match.tick();
			// Once the CPU no longer holds the ball, the bar must stay at 0 on every tick for as
			// long as the place kick lasts.
			assertTrue("no second kick at the ball in the air", match.carrierSide == 1 || PowerMeter.barWidth == 0);
		}
		assertEquals(MatchEngine.BREAK, match.phase);
	}

	@Test
	public void aKickInPlayIsADropGoalBetweenThePostsElseTheBallIsLooseOrGoesToTheOtherSide() {
		carry(3, 600, MatchEngine.MIDDLE);
		kick(MatchEngine.BEST);
		assertEquals(3, MainCanvas.players.scores[0]);

		carry(3, -600, MatchEngine.MIDDLE);
		// 20 << 16 is short of BEST, so the ball from x -600 lands without scoring and is left
		// loose.
		kick(20 << 16);
		assertEquals("short of the posts: no score", 3, MainCanvas.players.scores[0]);
		match.moveBall();
		assertEquals(-1, match.carrierSide);
		// Standing side 1's player 4 on the ball's spot lets the next move hand the ball to that
		// side.
		a.x[1][4] = MainCanvas.ball.x;
		a.y[1][4] = MainCanvas.ball.y;
		match.moveBall();
		assertEquals("the loose ball is picked up", 1, match.carrierSide);

		carry(3, 0, 100);
		// Holding UP while kicking sends the ball over the top touchline. The ball is then set at
		// TOP + 16 for side 1.
		MainCanvas.heldKeys = 1 << javax.microedition.lcdui.Canvas.UP;
		kick(MatchEngine.BEST);
		assertEquals("into touch: the other side's ball", 1, match.carrierSide);
		assertEquals(MatchEngine.TOP + 16, MainCanvas.ball.y);
		assertEquals(1, MainCanvas.game.hitCounts[3]);
	}

	@Test
	public void aPassGoesOnlyBackToTheNearestTeamMate() {
		carry(3, 0, 400);
		// Player 5 at x -20 stands behind the carrier at x 0, and player 6 at x 20 stands in
		// front, so only player 5 can take the pass.
		a.x[0][5] = -20;
		a.y[0][5] = 410;
		a.x[0][6] = 20;
		a.y[0][6] = 400;
		match.pass(0);
		for (int i = 0; i < 10 && match.carrierSide < 0; i++) {
			match.moveBall();
		}
		assertEquals(0, match.carrierSide);
		assertEquals(5, match.carrierIndex);
		assertEquals(1, MainCanvas.game.hitCounts[5]);

		// At x -1500 no team mate stands behind the carrier, so pass leaves the ball with player
		// 3.
		carry(3, -1500, 400);
		match.pass(0);
		assertEquals("nobody behind: no pass", 3, match.carrierIndex);
		assertEquals(0, match.carrierSide);
	}

	@Test
	public void aTackleStopsTheCarrierAndPutsTheOtherSideOnside() {
		int tackles = 0, missed = 0;
		// A tackle can succeed or fail, so 20 attempts are made and both outcomes must occur; a
		// stunned tackler marks a miss.
		for (int n = 0; n < 20; n++) {
			carry(1, 5, 0, 400);
			a.x[0][7] = 10;
			a.y[0][7] = 405;
			match.stunned[0][7] = 0;
			match.stunned[1][5] = 0;
			match.moveBall();
			if (match.stunned[0][7] > 0) {
				missed++;
				continue;
			}
			tackles++;
			assertEquals("the carrier is down", 20, match.stunned[1][5]);
			int s = match.carrierSide, o = 1 - s;
			assertTrue("another player has the ball", s == 0 || match.carrierIndex != 5);
			for (int j = 0; j < 15; j++) {
				// Each player on the side without the ball must end at least 96 units behind it,
				// measured along that side's direction.
				assertTrue("onside", (a.x[o][j] - MainCanvas.ball.x) * match.dir[o] <= -96);
			}
		}
		assertTrue(tackles > 0 && missed > 0);
		assertEquals(tackles, MainCanvas.game.hitCounts[4]);
	}

	@Test
	public void playersTireLessWithAStaminaTacticWhichLastsOnlyItsFixture() {
		// speed falls as matchTime rises: at minute 79 it is below its value at kick-off.
		int fresh = match.speed(0);
		MainCanvas.players.matchTime = 79;
		int tired = match.speed(0);
		assertTrue(tired < fresh);
		// With selectedItem 0, setupRound(true, ...) makes a tournament fixture, so the tactic's
		// deltas apply; the later setupRound(false, ...) drops them again.
		TournamentScreen.selectedItem = 0;
		for (int tactic : new int[] { 1, 6, 7 }) {
			MainCanvas.game.setupRound(true, 0, 1, 0, 0);
			MainCanvas.game.setDelta(MainCanvas.game.presetDeltas[tactic][0], MainCanvas.game.presetDeltas[tactic][1]);
			MainCanvas.players.matchTime = 79;
			assertTrue("tactic " + tactic, match.speed(0) > tired);
		}
		MainCanvas.game.setupRound(false, 0, 1, 0, 0);
		MainCanvas.players.matchTime = 79;
		assertEquals("a match after the fixture", tired, match.speed(0));
	}

	@Test
	public void halfTimeSwapsEndsAndFullTimeEndsTheMatch() {
		// From 39 the clock reaches 40 within 30 ticks. That brings the half-time break and flips
		// side 0's direction to -1.
		MainCanvas.players.matchTime = 39;
		for (int i = 0; i < 30; i++) {
			match.tick();
		}
		assertEquals(40, MainCanvas.players.matchTime);
		assertEquals(MatchEngine.BREAK, match.phase);
		assertEquals(-1, match.dir[0]);
		breakOver();
		assertEquals("the second half's kick-off", 1, match.carrierSide);
		MainCanvas.players.matchTime = 79;
		int ticks = 0;
		// The loop stops when tick returns true, which the asserts below tie to full time at 80;
		// 200 ticks is the limit.
		while (!match.tick()) {
			assertTrue(++ticks < 200);
		}
		assertEquals(80, MainCanvas.players.matchTime);
		assertEquals(MatchEngine.FULL_TIME, match.phase);
	}

	@Test
	public void eachBonusMatchStartsFromItsScenarioAndEachDrillWithItsPlayers() {
		// Each row describes one bonus match: the human's side, the human's score, the other
		// side's score and the starting minute.
		int[][] start = { { 0, 7, 13, 62 }, { 1, 17, 13, 60 }, { 0, 20, 20, 40 }, { 0, 14, 20, 40 }, { 0, 19, 21, 75 }, { 1, 16, 21, 60 } };
		for (int i = 0; i < 6; i++) {
			MainCanvas.game.selectBonus(i);
			match.start(80);
			int human = start[i][0];
			assertEquals(human, match.human);
			assertEquals(start[i][1], MainCanvas.players.scores[human]);
			assertEquals(start[i][2], MainCanvas.players.scores[1 - human]);
			assertEquals(start[i][3], MainCanvas.players.matchTime);
			assertEquals("the second half plays the other way", start[i][3] < 40 ? 1 : -1, match.dir[0]);
		}
		// For each level the drill is started through startRound, and the test checks its active
		// pair, the clock at 70 and side 1's player 14 set at x 20000.
		int[][] players = { { 5, 0 }, { 1, 0 }, { 1, 1 }, { 1, 0 } };
		for (int level = 0; level < 4; level++) {
			MainCanvas.game.startRound();
			MainCanvas.settings.setLevel(level);
			match.start(80);
			assertArrayEquals(players[level], match.active);
			assertEquals(70, MainCanvas.players.matchTime);
			assertEquals(20000, a.x[1][14]);
			assertEquals("the kicking drill kicks at the posts", level == 1, match.phase == MatchEngine.PLACE_KICK);
		}
	}
}
