package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RandomTest {

	@Test
	public void randomStaysBelowItsBoundAndGivesZeroForZero() {
		// The first landing draws the wind with random(0).
		assertEquals(0, Game.random(0));
		for (int i = 0; i < 200; i++) {
			int r = Game.random(6);
			assertTrue(r >= 0 && r < 6);
		}
	}
}
