/*
 * Tests the projectile code the weapons rely on: spawn state, cluster blasts, crater edges,
 * sideways traces, particle slots and unit hits. Every test shares one seeded two-player battle
 * set up once, so a test must not count on what another leaves behind.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** The projectile's rules that the weapons rest on, in a loaded two-player game. */
public class ProjectileTest {

	/**
	 * Opens a private field of Controls through reflection.
	 */
	private static Field field(String name) throws Exception {
		Field f = Controls.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	@BeforeClass
	public static void battle() throws Exception {
		Start.toBattle(1);
		Start.turnOf(0);
	}

	@Test
	public void aNewShotStartsWithoutTheLastShotsSplitOrSpeed() throws Exception {
		Controls shot = GameEngine.demoScreen;
		int x = GameEngine.hudRenderer.getActiveX(), y = GameEngine.hudRenderer.getActiveY();
		// Leaves a split flag and a speed from an earlier shot, which spawn must clear. Speeds are
		// pixels shifted left by 16.
		field("fragmented").setBoolean(shot, true);
		field("velX").setInt(shot, 5 << 16);
		field("velY").setInt(shot, -7 << 16);
		// Weapon 4 is spawned 16 px above the active unit and must start with no velocity.
		shot.spawn(4, x, y - 16, 0, 0);
		assertEquals("the planted bomb does not fly off", 0, field("velX").getInt(shot));
		assertEquals(0, field("velY").getInt(shot));
		// A new weapon 5 shot must clear the split flag, so it can split again.
		shot.spawn(5, x, y - 16, 0, 50);
		assertFalse("a new cluster bomb splits again", field("fragmented").getBoolean(shot));
	}

	@Test
	public void aClusterBombThatHitsAUnitBlastsOnce() throws Exception {
		int[] target = GameEngine.hudRenderer.cells[1][0];
		// Waits out any damage that an earlier test left pending in field 13.
		Phone.waitFor("no damage pending", () -> target[13] == 0);
		// The cluster bomb starts 5 px above the target's feet, so one move step meets the unit.
		GameEngine.demoScreen.spawn(5, target[0], target[1] - 5, 0, 0);
		GameEngine.demoScreen.move();
		int damage = -target[13];
		// One blast does 24 to 28 damage.
		assertTrue("one blast of 24 to 28: " + damage, damage >= 24 && damage <= 28);
	}

	@Test
	public void aCraterAtTheRightEdgeOfTheMapIsCarved() {
		// x 255 is the last column of the 256-wide map. The carved disc must still open the cell 5
		// px inside the edge.
		LandscapeRenderer.drawDisc(255, 60, 16);
		assertEquals("open", 1, LandscapeRenderer.pixelState(250, 60));
	}

	@Test
	public void aSidewaysTraceMeetsTheGroundInItsWay() {
		int x = 1, y = 120;
		// Scans row by row from the bottom, from x 1 to 240, for an open cell with ground 4 px to
		// its right.
		while (LandscapeRenderer.pixelState(x, y) == 0 || LandscapeRenderer.pixelState(x + 4, y) == 1) {
			if (++x > 240) {
				x = 1;
				y--;
			}
		}
		// The trace runs 8 px to the right, so it passes the ground 4 px away and must report it.
		assertTrue("open at " + x + "," + y + ", ground 4 px right", new Controls().findFreeCell(x, y, x + 8, y));
	}

	@Test
	public void everyParticleAgesAndItsSlotIsFreed() throws Exception {
		// Uses a fresh particle system, so the battle's own particles do not count.
		ParticleSystem particles = new ParticleSystem();
		for (int i = 0; i < 200; i++) {
			particles.spawn(0, 10, 10, 0, 0, 20, 0);
		}
		// 25 updates must end every particle's life and free its slot.
		for (int i = 0; i < 25; i++) {
			particles.update(0);
		}
		Field used = ParticleSystem.class.getDeclaredField("used");
		used.setAccessible(true);
		for (boolean slot : (boolean[]) used.get(particles)) {
			assertFalse("a slot still taken", slot);
		}
	}

	@Test
	public void aShotHitsEveryUnitTeamZerosFirstIncluded() throws Exception {
		// checkHit is private, so it is called through reflection with a pixel x and y.
		Method checkHit = Controls.class.getDeclaredMethod("checkHit", int.class, int.class);
		checkHit.setAccessible(true);
		int[] first = GameEngine.hudRenderer.cells[0][0];
		assertFalse("open sky", (Boolean) checkHit.invoke(GameEngine.demoScreen, first[0], first[1] - 60));
		// A point 5 px above team 0's first unit counts as a hit, so the unit search includes that
		// first unit.
		assertTrue("team 0's first unit", (Boolean) checkHit.invoke(GameEngine.demoScreen, first[0], first[1] - 5));
	}
}
