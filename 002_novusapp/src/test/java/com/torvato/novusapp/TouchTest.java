/*
 * Presses, drags and releases the pointer over the lander screen, waiting each time for Game's
 * held-key flags. A zone's keys follow the pointer, so dragging out of a zone lets its key go
 * without a release.
 */
package com.torvato.novusapp;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** The touch zones of the lander hold their keys while touched and let go when released or left. */
public class TouchTest {

	@Test
	public void theTouchZonesHoldTheirKeysUntilReleasedOrLeft() throws Exception {
		Start.toMenu();
		Start.choose(0);
		Phone.waitFor("the level to load", () -> Game.state == Game.PLAYING);
		Phone.display().pointerPressed(20, 275);
		Phone.waitFor("left and thrust", () -> Game.leftPressed && Game.upPressed);
		Phone.display().pointerDragged(120, 275);
		Phone.waitFor("thrust alone", () -> Game.upPressed && !Game.leftPressed);
		Phone.display().pointerDragged(120, 100);
		Phone.waitFor("dragged off", () -> !Game.upPressed);
		Phone.display().pointerPressed(220, 200);
		Phone.waitFor("right", () -> Game.rightPressed);
		Phone.display().pointerReleased(220, 200);
		Phone.waitFor("released", () -> !Game.rightPressed);
		// A touch at the bottom right, x 220 y 380, opens the pause menu instead of steering.
		Phone.display().pointerPressed(220, 380);
		Phone.waitFor("the pause menu", () -> Game.state == Game.MENU && Phone.count(0, 80, 240, 20, 0xFF0000) > 0);
		Phone.display().pointerReleased(220, 380);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor("back in the game", () -> Game.state == Game.PLAYING);
	}
}
