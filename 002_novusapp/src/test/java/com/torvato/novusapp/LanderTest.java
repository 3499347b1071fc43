/*
 * Follows one lander game from loading to the score screen, reading terrain, saucer and stage
 * fields between steps. Only the one landing is flown, by Start.land; every crash comes from
 * leaving the saucer alone.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** Lander from the menu: loading, a crash, a safe landing, game over and back to the menu. */
public class LanderTest {

	@Test
	public void crashLandAndLoseAllTriesThenSelectReturnsToTheMenu() throws Exception {
		Start.toMenu();
		Start.choose(0);
		LandscapeStage s = Game.lander;
		Phone.waitFor("the level to load", () -> Game.state == Game.PLAYING);
		// The pad's surface is at y 332 under x 512, the middle of the 508 to 516 band that
		// Start.land steers into.
		assertTrue("the pad ground is built", Game.terrain.isSolid(512, 332));
		assertFalse(Game.terrain.isSolid(512, 331));
		Phone.shows("the saucer at the screen centre", 108, 188, 24, 12, 0xA0A0A8);
		Phone.shows("the round banner", 100, 46, 40, 40, 0xFFFF00);

		// Left with 4 burns power and pushes the saucer left.
		Phone.display().keyPressed(52);
		Phone.waitFor("sideways thrust", () -> s.velX < 0 && s.power < 1024);
		Phone.display().keyReleased(52);
		Phone.waitFor("a crash", () -> LandscapeStage.phase == 2);
		// The hit point is read during the crash, so the crater check below looks 16 px under
		// where it hit.
		int hitX = Game.terrain.hitX, hitY = Game.terrain.hitY;
		Phone.waitFor("the next try", () -> LandscapeStage.phase == 1);
		assertEquals(2, LandscapeStage.shotsLeft);
		assertFalse("a crater where it hit", Game.terrain.isSolid(hitX, hitY + 16));
		assertEquals("full power again", 1024, s.power);
		// With only 4 power left, one thrust press must drain it to 0 and not below. Full power is
		// put back afterwards for the landing.
		s.power = 4;
		Phone.press(Phone.UP);
		assertEquals("thrust stops at empty", 0, s.power);
		s.power = 1024;

		Start.land();
		int left = s.power;
		Phone.shows("the worm cheering", 112, 174, 16, 16, 0xFFC0E0);
		Phone.waitFor("the next round", () -> LandscapeStage.round == 2);
		assertEquals("the power left is the score", left, s.distance);
		assertEquals("no wind in round 2", 0, Game.world.wind);
		// The landing leaves the tries at 2, the count after the earlier crash.
		assertEquals(2, LandscapeStage.shotsLeft);

		Phone.waitFor("game over after two more crashes", () -> s.gameOver);
		Phone.waitFor("the score screen", () -> Phone.count(0, 0, 240, 180, 0) == 240 * 180
				&& Phone.count(0, 200, 240, 40, 0xFFFF00) > 0);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the menu on the lander row", () -> Game.state == Game.MENU && Phone.count(0, 80, 240, 20, 0xFF0000) > 0);
	}
}
