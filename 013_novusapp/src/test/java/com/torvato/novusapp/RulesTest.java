/*
 * Unit checks of SceneEffects without the screen. They cover the fixed-point sine table, angles,
 * roots and powers, a single particle step for rain and for snow, and the spark count over 5000
 * frames of bursts.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The maths, the particle steps and the spark count that the effects rest on. */
public class RulesTest {

	@BeforeClass
	public static void table() {
		// Every test here calls sin, cos or angleOf, so the table is filled once before any of
		// them.
		SceneEffects.initSineTable();
	}

	@Test
	public void sineAndCosineCoverTheFourQuarters() {
		assertEquals(0, SceneEffects.sin(0));
		// A full turn is 4096 and results are 16.16, so a quarter turn of 1024 gives about 65536.
		assertTrue(Math.abs(SceneEffects.sin(1024) - 65536) < 64);
		assertEquals(SceneEffects.sin(1024), SceneEffects.cos(0));
		assertEquals(-SceneEffects.sin(1024), SceneEffects.sin(3072));
		assertEquals(SceneEffects.sin(300), SceneEffects.sin(300 + 4096));
		// Within the half turn, angle a mirrors to 2048 - a - 1, not 2048 - a.
		assertEquals(SceneEffects.sin(300), SceneEffects.sin(2048 - 300 - 1));
		// 46341 is 65536 times the square root of one half, the sine of an eighth turn (512).
		assertTrue(Math.abs(SceneEffects.sin(512) - 46341) < 64);
		assertTrue(Math.abs(SceneEffects.cos(512) - 46341) < 100);
		assertEquals(-SceneEffects.cos(512), SceneEffects.cos(2048 + 512));
	}

	@Test
	public void anglesRootsAndPowers() {
		assertEquals(0, SceneEffects.angleOf(5, 0));
		assertEquals(2048, SceneEffects.angleOf(-5, 0));
		assertEquals(1024, SceneEffects.angleOf(0, 5));
		assertEquals(3072, SceneEffects.angleOf(0, -5));
		assertTrue(Math.abs(SceneEffects.angleOf(2, 1) - 302) < 8);
		assertTrue(Math.abs(SceneEffects.angleOf(-2, 1) - 1746) < 8);
		// The values are 8.24 fixed point: 2 << 24 cubed gives 8 << 24.
		assertEquals(8L << 24, SceneEffects.powFixed24(2L << 24, 3));
		SceneEffects fx = new SceneEffects();
		// The root rounds down, so 10 gives 3, and a negative input must throw
		// IllegalArgumentException.
		assertEquals(3, fx.squareRoot(10));
		assertEquals(10, fx.squareRoot(100));
		assertEquals(0, fx.squareRoot(0));
		try {
			fx.squareRoot(-1);
			throw new AssertionError("a negative root");
		} catch (IllegalArgumentException e) {
			// expected
		}
	}

	@Test
	public void rainTakesThreeStepsAFrameSnowOneAndSpentDropsComeBackAtAnEdge() {
		SceneEffects fx = new SceneEffects();
		for (int mode = 0; mode < 2; mode++) {
			fx.initParticles(128, mode);
			int[] drop = SceneEffects.particles[0];
			drop[0] = 100 << 16;
			drop[1] = 100 << 16;
			drop[6] = 0;
			drop[7] = 8 << 16;
			drop[9] = 10;
			int[] spent = SceneEffects.particles[1];
			spent[1] = 330 << 16;
			spent[9] = 5;
			fx.updateParticles(0, 0, 0);
			// With a vertical speed of 8, rain takes three steps (100 to 124) and snow one (100 to
			// 108). Slot 4 keeps the y from before the last step, 116 or 100.
			assertEquals("mode " + mode, mode == 0 ? 124 : 108, drop[1] >> 16);
			assertEquals("mode " + mode, (mode == 0 ? 116 : 100), drop[4] >> 16);
			assertEquals("mode " + mode + ": born again, then aged by the later steps", mode == 0 ? 30 : 32, spent[9]);
		}
		int x = SceneEffects.particles[1][0] >> 16, y = SceneEffects.particles[1][1] >> 16;
		// A reborn snow drop must start at the top or at a side edge.
		assertTrue("snow at " + x + "," + y, y <= 0 || x >= 240 || x <= 0);
	}

	@Test
	public void theSparkCountFollowsTheLiveSparksSoBurstsNeverStop() {
		SceneEffects fx = new SceneEffects();
		Engine.effects = fx;
		fx.spawnSparks(120, 160, 4, 128, 24, 0, 0xFFFFFF);
		fx.spawnSparks(60, 80, 4, 128, 24, 0, 0xFF0000);
		assertEquals("a slot refilled while alive counts once", 128, fx.getBurstCount());
		int lastBurst = 0;
		// In every frame the count must equal the live sparks. A rise in live sparks marks a
		// burst, and one after frame 4700 shows bursts never stop.
		for (int frame = 1; frame <= 5000; frame++) {
			int before = live(fx);
			fx.updateSparkBursts();
			assertEquals("frame " + frame, live(fx), fx.getBurstCount());
			if (live(fx) > before) {
				lastBurst = frame;
			}
		}
		assertTrue("a burst in the last 300 frames", lastBurst > 4700);
	}

	private static int live(SceneEffects fx) {
		int n = 0;
		for (int[] spark : fx.sparks) {
			// A spark counts as live while slot 6 is above zero.
			if (spark[6] > 0) {
				n++;
			}
		}
		return n;
	}
}
