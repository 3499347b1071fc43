/*
 * Checks that the in-game menu, opened by the right soft key or by a touch, freezes the level, and
 * that the red pause hint in the corner returns after a resume.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** The in-game menu by soft key or touch, and the pause hint after it. */
public class PauseTest {

	@Test
	public void theMenuFreezesTheLevelAndTheHintComesBackAfterIt() throws Exception {
		Start.toPlay();
		LevelScreen level = Engine.level;
		Phone.shows("the pause hint", 177, 177, 10, 10, 0xFF0000);
		Phone.waitFor("the hint to end", () -> level.hintTimer < 0);
		// The sleep gives the frame loop time to redraw without the hint before the pixels are
		// counted.
		Thread.sleep(100);
		Phone.waitFor("no hint", () -> Phone.count(177, 177, 10, 10, 0xFF0000) == 0);

		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the menu", () -> Engine.hud.open);
		assertFalse(Engine.hud.startMenu);
		assertEquals("Paused", Resources.levelImages[Engine.hud.title]);
		Phone.shows("Resume selected", 32, Hud.MENU_TOP, 144, 18, Hud.SELECTED);
		int y = level.posY;
		int timer = level.explodeTimer;
		Phone.press(Phone.DOWN);
		Phone.shows("Quit game selected", 32, Hud.MENU_TOP + Hud.ROW, 144, 18, Hud.SELECTED);
		Phone.press(Phone.UP);
		Phone.shows("Resume selected again", 32, Hud.MENU_TOP, 144, 18, Hud.SELECTED);
		Thread.sleep(800);
		// Neither the craft's y nor the blast timer moved during 800 ms of open menu.
		assertTrue("the level stands still", y == level.posY && timer == level.explodeTimer);

		Phone.press(Phone.FIRE);
		Phone.waitFor("the level again", () -> !Engine.hud.open);
		Phone.shows("the hint again after a pause of over a second", 177, 177, 10, 10, 0xFF0000);

		Phone.display().pointerPressed(50, 50);
		Phone.waitFor("the menu by touch", () -> Engine.hud.open);
		// The left soft key chooses the selected Resume, and choose clears skipHeld so that this
		// press does not open the menu again on the next frames.
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor("the level again", () -> !Engine.hud.open);
		Thread.sleep(200);
		assertFalse("the soft key resumes and does not open the menu again", Engine.hud.open);
	}
}
