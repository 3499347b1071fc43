/*
 * Pans the app's camera by key presses to each end of the pitch and checks, by the renderer's own
 * projection in Pitch, that the goal posts, their bases and the end lines are drawn there. It then
 * holds UP until the camera row reaches 1, checks the far touchline, and checks that LEFT stops at
 * the pitch's left limit.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

public class GoalsTest {

	private static void showsGoal(int goalX) throws Exception {
		HorizonRenderer pitch = Game.horizonRenderer;
		// These are both posts of a goal, 48 rows either side of the middle row.
		for (int row : new int[] {pitch.getMidY() - 48, pitch.getMidY() + 48}) {
			int x = Pitch.x(goalX, row) - 1;
			int y = Pitch.y(row, 0);
			Phone.waitFor("the post at row " + row, () -> Phone.count(x, y - 80, 1, 56, Pitch.WHITE) > 50);
			Phone.waitFor("its base marker", () -> Phone.count(x - 1, y - 24, 3, 24, Pitch.POST_BASE) > 60);
		}
		// No orange pixel may appear anywhere on the 176x220 screen.
		Phone.waitFor("corner markers stand only in the flat mode", () -> Phone.count(0, 0, 176, 220, 0xFF8000) == 0);
	}

	/** The ground line at x, checked at each row of it that falls well inside the screen. */
	private static void showsLine(int x) throws Exception {
		int rows = 0;
		for (int row = Game.horizonRenderer.getHorizonY() + 8; row < Game.horizonRenderer.getFarY(); row += 16) {
			int sx = Pitch.x(x, row);
			int sy = Pitch.y(row, 0);
			// Only points at least 5 pixels inside the 176x220 screen are checked, and more than
			// four such rows must be found.
			if (sx > 4 && sx < 170 && sy > 4 && sy < 214) {
				Phone.shows("the line at x " + x + ", row " + row, sx - 2, sy - 1, 5, 3, Pitch.LINE);
				rows++;
			}
		}
		assertTrue("the line at x " + x + " in view", rows > 4);
	}

	@Test
	public void bothGoalsAndTheLinesAtBothEndsComeIntoViewAndTheCameraStopsAtTheEnds() throws Exception {
		Phone.start(176, 220);
		HorizonRenderer pitch = Game.horizonRenderer;
		Pitch.panUntil(Phone.RIGHT, 640);
		showsLine(900);
		Phone.waitFor("the target marker", () -> Phone.count(0, 0, 176, 220, Pitch.RED) > 20);
		Pitch.panUntil(Phone.RIGHT, 1024);
		showsGoal(pitch.getRoadMaxX());
		showsLine(pitch.getRoadMaxX());

		Pitch.panUntil(Phone.LEFT, -640);
		showsLine(-900);
		Pitch.panUntil(Phone.LEFT, -1024);
		showsGoal(pitch.getRoadMinX());
		showsLine(pitch.getRoadMinX());

		// UP lowers cameraY by 16 from 370, clamped at 1: 23 presses reach 2 and the 24th reaches
		// 1, well under the limit of 60.
		for (int presses = 0; Game.cameraY > 1; presses++) {
			assertTrue("the camera reaches the far side", presses < 60);
			Phone.press(Phone.UP);
		}
		Phone.waitFor("the camera over the far touchline", () -> pitch.cameraHeight == 1);
		showsLine(pitch.getMinX());
		Phone.shows("the far touchline", 0, Pitch.y(pitch.getHorizonY(), 0), 176, 1, Pitch.LINE);
		Pitch.panUntil(Phone.LEFT, pitch.getMinX());
		// One more LEFT at the left limit must leave cameraX at getMinX, as Game.run clamps it
		// there.
		Phone.press(Phone.LEFT);
		assertEquals("the camera stops at the left end", pitch.getMinX(), Game.cameraX);
	}
}
