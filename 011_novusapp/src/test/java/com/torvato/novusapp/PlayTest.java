/*
 * Starts a full game and checks the HUD drawn over the first frames. It then drives each booster
 * and the fire key, and follows the fuel each one burns, down to an empty tank.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** A new game: loading, the HUD, the pause hint, the three boosters and the fire key. */
public class PlayTest {

	@Test
	public void aNewGameLoadsAndTheCraftFliesOnItsBoosters() throws Exception {
		Start.toPlay();
		LevelScreen level = Engine.level;
		assertFalse("the start begins a full game", level.demo);
		assertEquals(3, LevelScreen.shotsLeft);
		assertEquals(1, LevelScreen.turnCount);
		// Landscape 0 is flat at y 182 under the pad, and isReady sets the bit of the surface row
		// itself, so row 182 is solid and row 181 is open.
		assertTrue("the landscape is built", Engine.landscape.solid(256, 182) && !Engine.landscape.solid(256, 181));

		Phone.shows("the craft at the view centre", 100, 92, 8, 8, 0xE0E0E0);
		Phone.shows("the worm riding it", 94, 84, 8, 8, 0xFF80A0);
		Phone.shows("the full fuel bar", 4, 8, 5, 190, 0x00A000);
		Phone.shows("the turn banner", 60, 46, 88, 40, 0xFFFFFF);
		Phone.shows("the score and shots labels", 0, 16, 208, 14, 0xFFFFFF);
		Phone.shows("the pause hint", 177, 177, 10, 10, 0xFF0000);
		Phone.shows("the speed gauge", 40, 40, 1, 128, 0x00A000);

		Phone.display().keyPressed(Phone.UP);
		Phone.waitFor("the climb", () -> level.velY < 0);
		Phone.shows("the exhaust below", 80, 100, 48, 40, 0xFFC040);
		Phone.display().keyReleased(Phone.UP);
		// Only UP has burnt fuel since the full 1024, so the tank is still a multiple of 8.
		assertTrue("up burns 8 a frame", level.power < 1024 && level.power % 8 == 0);

		int fuel = level.power;
		Phone.display().keyPressed(Phone.LEFT);
		Phone.waitFor("the push to the left", () -> level.velX < 0);
		Phone.display().keyReleased(Phone.LEFT);
		Phone.display().keyPressed(Phone.RIGHT);
		Phone.waitFor("the push back to the right", () -> level.velX > 0);
		Phone.display().keyReleased(Phone.RIGHT);
		// Only the side boosters have burnt fuel since it was read, so the drop is a multiple of
		// 4.
		assertTrue("the side boosters burn 4 a frame", level.power < fuel && (fuel - level.power) % 4 == 0);
		// The expected bar colour follows the tank: green above half of 1024, yellow at 512 or
		// below.
		Phone.shows("the lower fuel bar is yellow or green", 4, 8, 5, 190, level.power > 512 ? 0x00A000 : 0xA0A000);

		fuel = level.power;
		int x = level.velX;
		Phone.display().keyPressed(Phone.FIRE);
		Phone.waitFor("the fire key is seen", () -> level.firePressed);
		Phone.display().keyReleased(Phone.FIRE);
		Phone.waitFor("and let go", () -> !level.firePressed);
		assertEquals("fire burns no fuel", fuel, level.power);
		assertEquals("fire pushes nothing", x, level.velX);

		// A tank of 4, less than one 8-unit UP burn, checks that the fuel stops at 0 rather than
		// going negative.
		level.power = 4;
		Phone.display().keyPressed(Phone.UP);
		Phone.waitFor("the last fuel burnt", () -> level.power <= 0);
		Phone.display().keyReleased(Phone.UP);
		assertEquals("no fuel below zero", 0, level.power);
	}
}
