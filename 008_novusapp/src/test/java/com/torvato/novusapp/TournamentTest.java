/*
 * Drives the whole app by simulated key presses through one tournament. It goes from the main menu
 * with the cheat on into the tournament menu, then chooses and confirms the second team. It passes
 * through the fixtures and tactics to a match whose score it forces, then the round's results, a
 * training drill and round 2's fixtures. It then quits a fixture through the pause menu, runs a
 * drill from the drill list in between, and checks that the tournament resumes at the same
 * standings. Each step waits on the screen state and the tournament stage the app publishes in
 * static fields, so the presses must keep this order.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

public class TournamentTest {

	@Test
	public void teamFixturesTacticsResultTrainingQuitAndContinue() throws Exception {
		Start.toMainMenu();
		Start.cheat();
		Phone.shows("the cheat hint", 100, 400, 152, 14, 0xFFFFFF);

		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the tournament menu", () -> MainCanvas.screens.state == 5);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the team wheel", () -> TournamentScreen.stage == 1 && MainCanvas.screens.state == 52);
		assertEquals("the first language presets the first team", 0, MainCanvas.game.highlightIndex);
		// LEFT moves the wheel's highlight on from team 0 to team 1, and the confirm stage must
		// carry that team as selectedItem.
		Phone.press(Phone.LEFT);
		Phone.waitFor("the next team", () -> MainCanvas.game.highlightIndex == 1);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the team to confirm", () -> TournamentScreen.stage == 2);
		assertEquals(1, TournamentScreen.selectedItem);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the fixtures", () -> TournamentScreen.stage == 3);
		Phone.shows("the standings' numbers", 194, 161, 90, 100, 0xFFFF00);

		// Fire on a locked tactic is used up: it does not start the match once an open one is chosen.
		Phone.press(Phone.FIRE);
		Phone.waitFor("the tactics", () -> TournamentScreen.stage == 5);
		// RIGHT lands on a locked tactic; after its FIRE and the LEFT back, the screen must still
		// be the tactics half a second later, so the next FIRE is the one that starts the match.
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.LEFT);
		Thread.sleep(500);
		assertEquals(5, TournamentScreen.stage);
		assertEquals(52, MainCanvas.screens.state);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the match", () -> MainCanvas.gameState == MainCanvas.MATCH);

		// The player's team is 1: Start.score gets 0 when team 1 is listed first and 1 otherwise,
		// and the 2 points asserted for team 1 below show the result as the player's win.
		boolean home = TournamentScreen.firstTeam == 1;
		Start.score(home ? 0 : 1);
		Phone.waitFor("the round's results", () -> TournamentScreen.stage == 7 && MainCanvas.screens.state == 52);
		assertEquals("the player's win", 2, MainCanvas.game.points[1]);
		boolean handedBack = false;
		// Any of round 0's fixtures may be the player's, so the loop ORs together a full-time
		// score match over all of them.
		for (int[] result : TournamentScreen.matchResults[0]) {
			handedBack |= result[0] == MainCanvas.players.scores[0] && result[1] == MainCanvas.players.scores[1];
		}
		assertTrue("the full-time score is the fixture's result", handedBack);
		for (int i = 0; i < 3; i++) {
			assertTrue("every match of the round has a result", TournamentScreen.matchResults[0][i][0] >= 0);
		}

		Phone.press(Phone.FIRE);
		Phone.waitFor("the training choice", () -> TournamentScreen.stage == 8);
		// RIGHT then FIRE choose the training that starts a drill; it runs at settings.level 0
		// with needsRepaint set, and Start.score(2) ends it, moving roundIndex from 0 to 1.
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the drill", () -> MainCanvas.gameState == MainCanvas.MATCH);
		assertTrue(TournamentScreen.needsRepaint);
		assertEquals(0, MainCanvas.settings.level);
		Start.score(2);
		Phone.waitFor("the fixtures of round 2", () -> TournamentScreen.stage == 3 && MainCanvas.screens.state == 52);
		assertEquals(1, TournamentScreen.roundIndex);

		// Quitting a fixture leaves the tournament waiting at its standings.
		Phone.press(Phone.FIRE);
		Phone.waitFor("the tactics", () -> TournamentScreen.stage == 5);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the match", () -> MainCanvas.gameState == MainCanvas.MATCH);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the pause menu", () -> MainCanvas.screens.state == 3);
		// Two steps down the pause menu and FIRE reach the are-you-sure screen, whose FIRE leads
		// back to the main menu.
		Start.move(Phone.DOWN);
		Start.move(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor("are you sure?", () -> MainCanvas.screens.state == 62);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the main menu", () -> MainCanvas.screens.state == 0);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the tournament menu", () -> MainCanvas.screens.state == 5);
		// A drill from the list in between leaves the fixture waiting.
		Start.move(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the drill list", () -> MainCanvas.screens.state == 6);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the drill", () -> MainCanvas.gameState == MainCanvas.MATCH);
		// Setting matchTime one short of matchLength ends the drill on its next tick without
		// playing it.
		MainCanvas.players.matchTime = MainCanvas.matchLength - 1;
		Phone.waitFor("the drill list again", () -> MainCanvas.screens.state == 6 && MainCanvas.gameState != MainCanvas.MATCH);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the tournament menu", () -> MainCanvas.screens.state == 5);
		// Back in the tournament menu, DOWN and FIRE resume the tournament; roundIndex still 1
		// shows that neither the quit nor the drill moved it.
		Start.move(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the standings again", () -> MainCanvas.screens.state == 52 && TournamentScreen.stage == 3);
		assertEquals(1, TournamentScreen.roundIndex);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the tournament menu", () -> MainCanvas.screens.state == 5);
		Start.highlighted("its first row", 0, 4);
	}
}
