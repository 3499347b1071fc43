package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The match's rules, one frame at a time without the loop: side 0 is the player's (Whites),
 * side 1 the CPU's (Blues).
 */
public class MatchRulesTest {

	private Game m;

	@Before
	public void setUp() {
		GameCore.random.setSeed(4);
		GameCore.match = new MatchState();
		GameCore.game = new BattleScreen();
		GameCore.menu = new MenuScreen();
		GameCore.engine = m = new Game();
		GameCore.match.setCpu(0, false);
		GameCore.match.setCpu(1, true);
		GameCore.game.startMatch(false, 0, 1, 0, 0);
		m.begin();
		GameCore.state = Game.PLAY;
	}

	/** Every player but those given is down for the whole test. */
	private void only(int... up) {
		for (int i = 0; i < 10; i++) {
			m.down[i] = 10000;
		}
		for (int i : up) {
			m.down[i] = 0;
		}
	}

	private void frames(int n) {
		for (int i = 0; i < n; i++) {
			m.update();
		}
	}

	private void runUntil(int state) {
		for (int i = 0; i < 400 && GameCore.state != state; i++) {
			m.update();
		}
		assertEquals(state, GameCore.state);
	}

	/** FIRE held for the frames given, then let go. */
	private void kick(int held) {
		GameCore.held = GameCore.HELD_FIRE;
		frames(held);
		assertEquals(Math.min(50, held * 3), ScoreBoard.meter >> 16);
		GameCore.held = 0;
		m.update();
	}

	@Test
	public void triesConversionsAndDropGoals() {
		only(2);
		m.px[2] = 1200;
		GameCore.held = GameCore.HELD_RIGHT;
		runUntil(Game.CONVERSION);
		assertEquals("a try", 5, GameCore.match.scores[0]);
		assertEquals("the kick 360 out", 920, m.px[m.carrier]);
		assertEquals(1, GameCore.game.pressCounts[3]);
		kick(11);
		runUntil(Game.KICK_OFF);
		assertEquals("converted", 7, GameCore.match.scores[0]);
		assertEquals("the side scored against kicks off", 7, m.carrier);

		// A conversion too weak to clear the bar, and an over-hit meter shown in red.
		GameCore.state = Game.PLAY;
		only(2);
		m.carrier = 2;
		m.px[2] = 1250;
		GameCore.held = GameCore.HELD_RIGHT;
		runUntil(Game.CONVERSION);
		kick(6);
		runUntil(Game.KICK_OFF);
		assertEquals(12, GameCore.match.scores[0]);
		GameCore.state = Game.PLAY;
		only(2);
		m.carrier = 2;
		m.px[2] = 700;
		m.pz[2] = Game.POSTS_Z;
		GameCore.held = GameCore.HELD_FIRE;
		frames(15);
		assertEquals((45 - Game.OVER) << 16, ScoreBoard.meterLoss);

		// A drop goal from 380 out, at a good power.
		GameCore.held = 0;
		m.update();
		m.px[2] = 900;
		m.carrier = 2;
		kick(12);
		runUntil(Game.KICK_OFF);
		assertEquals(15, GameCore.match.scores[0]);
		assertEquals(1, GameCore.game.pressCounts[6]);
	}

	@Test
	public void tacklesPassesAndTheBallOutOfPlay() {
		// The CPU's carrier runs into the player's tackler: down both, the ball loose, taken.
		only(7, 3);
		m.carrier = 7;
		m.px[7] = 300;
		m.pz[7] = 400;
		m.px[3] = 200;
		m.pz[3] = 400;
		for (int i = 0; i < 200 && GameCore.game.pressCounts[2] == 0; i++) {
			m.update();
		}
		assertEquals("a tackle by the player", 1, GameCore.game.pressCounts[2]);
		assertTrue(m.down[7] > 0 && m.down[3] > 0);
		assertEquals(-1, m.carrier);

		// A tap of FIRE passes back to the team-mate behind, who takes the ball.
		only(2, 1, 4);
		m.px[2] = 0;
		m.pz[2] = 400;
		m.px[1] = -100;
		m.pz[1] = 330;
		m.px[4] = 200;
		m.pz[4] = 400;
		m.carrier = 2;
		GameCore.firePressed = true;
		m.update();
		assertEquals(-1, m.carrier);
		assertEquals(1, GameCore.game.pressCounts[0]);
		for (int i = 0; i < 20 && m.carrier < 0; i++) {
			m.update();
		}
		assertEquals("the pass taken behind", 1, m.carrier);

		// Over the touch line the other side throws in there; over the dead-ball line it restarts
		// at its 22.
		m.carrier = -1;
		m.lastSide = 0;
		m.ballX = 500;
		m.ballZ = Game.TOP + 5;
		m.ballH = 0;
		m.ballVZ = -20;
		m.update();
		assertEquals(1, m.carrier / Game.PLAYERS);
		assertEquals(500, m.px[m.carrier]);
		assertEquals(Game.TOP + 40, m.pz[m.carrier]);
		m.carrier = -1;
		m.lastSide = 1;
		m.ballX = -1530;
		m.ballVX = -20;
		m.update();
		assertEquals(0, m.carrier / Game.PLAYERS);
		assertEquals(-900, m.px[m.carrier]);
	}

	@Test
	public void halvesFullTimePauseAndTheResultHandedBack() {
		GameCore.match.clock = 39;
		frames(Game.MINUTE);
		assertEquals("half time", 40, GameCore.match.clock);
		assertEquals("the Blues kick off", Game.KICK_OFF, GameCore.state);
		assertEquals(7, m.carrier);

		// Paused at the kick-off, resume (play) returns to it.
		GameCore.selectPressed = true;
		m.update();
		assertEquals(GameCore.STATE_PAUSED, GameCore.state);
		assertEquals(3, GameCore.menu.screenId);
		GameCore.state = Game.PLAY;
		m.update();
		assertEquals(Game.KICK_OFF, GameCore.state);

		runUntil(Game.PLAY);
		GameCore.match.clock = 79;
		GameCore.match.scores[1] = 3;
		runUntil(Game.FULL_TIME);
		GameCore.firePressed = true;
		m.update();
		assertEquals("the bars slide in first", Game.FULL_TIME, GameCore.state);
		frames(20);
		BattleScreen.currentRound = 1;
		GameCore.game.isPlayerTurn = true;
		GameCore.firePressed = true;
		m.update();
		assertEquals(GameCore.STATE_MENU, GameCore.state);
		assertTrue(!m.running && !MenuScreen.inMatch);
		assertEquals("the round's results next", 6, BattleScreen.state);
		assertEquals(0, BattleScreen.results[1][0][0]);
		assertEquals(3, BattleScreen.results[1][0][1]);
		assertEquals(1, GameCore.game.moveCount);
	}
}
