/*
 * Drives the app through the emulated phone from the main menu to the drill list and runs the
 * sprint drill, then a second drill, checking that each drill's end returns to the list. It then
 * backs out to open a new tournament from the tournament menu. Every step presses a key and polls
 * MainCanvas's static state, so the waits set the pace rather than fixed sleeps.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

public class DrillTest {

	@Test
	public void theSprintDrillFromTheDrillListScoresEachRunToTheLineAndGoesBackToTheList() throws Exception {
		Start.toMainMenu();
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the tournament menu", () -> MainCanvas.screens.state == 5);
		for (int i = 0; i < 3; i++) {
			Start.move(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		Phone.waitFor("the drill list", () -> MainCanvas.screens.state == 6);
		for (int i = 0; i < 3; i++) {
			Start.move(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		MatchEngine match = MainCanvas.matchEngine;
		// The wait also needs introTicks at 20, so the keys sent below reach a match whose intro
		// has run out.
		Phone.waitFor("the drill", () -> MainCanvas.gameState == MainCanvas.MATCH && match.introTicks == 20);
		assertEquals("the sprint drill", 3, match.drill);
		assertTrue(TournamentScreen.needsRepaint);

		// keyPressed and keyReleased are sent separately rather than through press, so RIGHT stays
		// held while the runner moves until scores[0] reaches 1.
		Phone.display().keyPressed(Phone.RIGHT);
		Phone.waitFor("a run to the line", () -> MainCanvas.players.scores[0] == 1);
		Phone.display().keyReleased(Phone.RIGHT);
		Phone.waitFor("the runner back on his line", () -> MainCanvas.actors.x[0][0] < -1000);

		// Setting the clock one below matchLength makes the drill end on its next minute instead
		// of playing out.
		MainCanvas.players.matchTime = MainCanvas.matchLength - 1;
		Phone.waitFor("the drill list again", () -> MainCanvas.screens.state == 6 && MainCanvas.gameState != MainCanvas.MATCH);
		Start.highlighted("its first row", 0, 4);

		// Every drill from the list comes back to it, and leaves the tournament not started.
		Phone.press(Phone.FIRE);
		Phone.waitFor("the kicking drill", () -> MainCanvas.gameState == MainCanvas.MATCH && match.drill == 1);
		MainCanvas.players.matchTime = MainCanvas.matchLength - 1;
		Phone.waitFor("the drill list again", () -> MainCanvas.screens.state == 6 && MainCanvas.gameState != MainCanvas.MATCH);
		// selectedItem of -1 is what this test reads as the tournament not having started.
		assertEquals(-1, TournamentScreen.selectedItem);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the tournament menu", () -> MainCanvas.screens.state == 5);
		for (int i = 0; i < 3; i++) {
			Start.move(Phone.UP);
		}
		Phone.press(Phone.FIRE);
		Phone.waitFor("a new tournament's team wheel", () -> MainCanvas.screens.state == 52 && TournamentScreen.stage == 1);
	}
}
