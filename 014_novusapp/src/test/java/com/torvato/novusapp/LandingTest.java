/*
 * Lands the free game's craft on the pad, then checks that the fuel left becomes the score, that
 * fuel and rounds are restored, and that the first turns have no wind. It then lets the craft fall
 * untouched to a crash and checks the crater, the blast, the lost round and the craft's return to
 * the top.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** A gentle landing on the pad scores the fuel left; a fast one crashes, cuts a crater and costs a round. */
public class LandingTest {

	@Test
	public void aSlowLandingScoresAndAFastOneCrashes() throws Exception {
		WormsGameScreen s = Start.game(0);
		Start.land();
		// The fuel left at touchdown is read now, because the next turn refills it to 1024.
		int left = s.power;
		assertTrue(left > 0 && left < 1024);
		Phone.shows("the landed pilot", 80, 70, 16, 22, 0xFF9090);
		Phone.waitFor("the next turn", () -> WormsGameScreen.turn == 2);
		assertEquals("the fuel left is the score", left, s.score);
		assertEquals(1024, s.power);
		assertEquals(3, WormsGameScreen.roundsLeft);
		assertEquals("no wind before the third turn", 0, s.wind);
		Phone.shows("the turn banner", 60, 46, 56, 36, 0xFFFFFF);

		// The crash lands on the pad, so this ground pixel must be removed by the crater.
		assertTrue(Game.level.isSolid(256, 183));
		Phone.waitFor("a crash in free fall", () -> WormsGameScreen.state == 2);
		assertFalse("the crater", Game.level.isSolid(256, 183));
		Phone.shows("the blast", 0, 0, 176, 204, 0xFFA000);
		Phone.waitFor("the next round", () -> WormsGameScreen.state == 1);
		assertEquals(2, WormsGameScreen.roundsLeft);
		assertEquals(left, s.score);
		assertEquals(2, WormsGameScreen.turn);
		// posY holds 16 fraction bits, so shifting by 16 gives the row in pixels, 0 at the top.
		assertEquals(0, s.posY >> 16);
	}
}
