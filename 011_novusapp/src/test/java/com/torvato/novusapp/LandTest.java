package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** Soft landings on the pad: the score, the next turn, and the wind from turn 3. */
public class LandTest {

	@Test
	public void aSoftLandingScoresTheFuelLeftAndStartsTheNextTurn() throws Exception {
		Start.toPlay();
		LevelScreen level = Engine.level;
		Start.land();
		assertEquals("a landing", 3, LevelScreen.phase);
		int fuel = level.power;
		Phone.shows("the worm cheering", 98, 86, 12, 8, 0xFFE040);
		Phone.shows("the pad under the craft's foot at screen y 104", 20, 100, 60, 5, 0x909090);
		Phone.waitFor("the next turn", () -> LevelScreen.turnCount == 2);
		assertEquals("the fuel left is the score", fuel, level.score);
		assertEquals(1024, level.power);
		assertEquals("no shot lost", 3, LevelScreen.shotsLeft);
		assertEquals("no wind on turn 2: random(0) is 0", 0, level.wind);
		assertEquals(0, Engine.random(0));
		Phone.shows("the craft back at the top", 100, 92, 8, 8, 0xE0E0E0);
		Phone.shows("the turn banner", 60, 46, 88, 40, 0xFFFFFF);

		// A full game has no landing limit, and the wind grows from turn 3 on.
		LevelScreen.turnCount = 4;
		Start.land();
		Phone.waitFor("turn 5", () -> LevelScreen.turnCount == 5);
		assertFalse("a full game goes on past four landings", level.finished);
		assertEquals(3, level.windStrength);
		assertTrue("wind within the strength", level.wind >= -3 && level.wind < 3);
		assertTrue(level.score > fuel);
	}
}
