package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

public class MatchRulesTest {

	@Test
	public void triesTacklesBackwardPassesHalfTimeAndTheScoreCap() throws Exception {
		Start.toMainMenu(0, Phone.RIGHT_SOFT);
		Start.toMatch();
		Match m = GameCanvas.match;
		Session s = GameCanvas.session;
		Phone.waitFor("the kick-off", () -> m.phase == Match.PLAY);

		// The computer's carrier runs over the line: 7 for the home team, and the away team kicks off.
		Start.whilePaused(Phone.LEFT_SOFT, () -> {
			m.kickOff(0);
			m.x[1] = Match.RIGHT_LINE - 10;
		});
		Phone.waitFor("the try", () -> s.playerValues[0] == 7);
		assertEquals(0, s.playerValues[1]);

		// The player's carrier, standing still, is tackled: he goes down and the tackler has the ball.
		Phone.waitFor("the tackle", () -> m.carrier < 3);
		assertTrue(m.down[4] > 0);

		// A pass goes back to a teammate on his feet: not to the one ahead, nor the one down behind.
		Start.whilePaused(Phone.LEFT_SOFT, () -> {
			m.kickOff(1);
			m.x[3] = 10;
			m.down[5] = 1000;
			for (int i = 0; i < 3; i++) {
				m.x[i] = 120;
			}
		});
		Phone.press(Phone.FIRE);
		assertEquals(4, m.carrier);
		Phone.waitFor("the teammate runs behind", () -> m.x[3] > m.x[4] + 2);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the pass", () -> m.carrier == 3);

		// Half time: the ends change and the second half fills the bar in red.
		Start.whilePaused(Phone.LEFT_SOFT, () -> TimeTracker.elapsed = TimeTracker.FULL / 2 - 1);
		Phone.waitFor("half time", () -> s.laps == 2);
		assertEquals(-1, m.dir(0));
		Phone.shows("the red second half", 39, 3, 50, 5, 0xFF0000);

		// The home team now scores at the left, and a score stops at the HUD's two digits.
		Start.whilePaused(Phone.LEFT_SOFT, () -> {
			s.playerValues[0] = 95;
			m.kickOff(0);
			m.x[1] = Match.LEFT_LINE + 10;
		});
		Phone.waitFor("99", () -> s.playerValues[0] == 99);
	}
}
