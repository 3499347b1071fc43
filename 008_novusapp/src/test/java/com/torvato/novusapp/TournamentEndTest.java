/*
 * Wins a five-round tournament using the pause menu's cheat scores, then checks the rewards. These
 * are the champions and unlock pages and the unlocked slots and trophy flags. The first bonus
 * match must open only once unlocked and start from its scenario. On the trophies screen, the
 * hit-count page must stay until fire turns it.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

public class TournamentEndTest {

	@Test
	public void fiveWinsUnlockTacticsBonusMatchAndTrophies() throws Exception {
		Start.toMainMenu();
		// The hidden key sequence on the main menu adds the cheat row that Start.score uses in
		// each match.
		Start.cheat();
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the tournament menu", () -> MainCanvas.screens.state == 5);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the team wheel", () -> TournamentScreen.stage == 1);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the team to confirm", () -> TournamentScreen.stage == 2);
		Phone.press(Phone.FIRE);
		TournamentScreen game = MainCanvas.game;
		for (int round = 0; round < 5; round++) {
			Phone.waitFor("the fixtures", () -> TournamentScreen.stage == 3 && MainCanvas.screens.state == 52);
			Phone.press(Phone.FIRE);
			Phone.waitFor("the tactics", () -> TournamentScreen.stage == 5);
			Phone.press(Phone.FIRE);
			Phone.waitFor("the match", () -> MainCanvas.gameState == MainCanvas.MATCH);
			// Row 0 is used when team 0 is the first team and row 1 otherwise, so the score goes
			// to team 0; five wins give the 10 points checked below.
			Start.score(TournamentScreen.firstTeam == 0 ? 0 : 1);
			Phone.waitFor("the round's results", () -> TournamentScreen.stage == 7 && MainCanvas.screens.state == 52);
			Phone.press(Phone.FIRE);
			// The fifth round's results lead to the champions page instead of a training choice.
			if (round < 4) {
				Phone.waitFor("the training choice", () -> TournamentScreen.stage == 8);
				Phone.press(Phone.FIRE);
			}
		}
		Phone.waitFor("the champions", () -> TournamentScreen.stage == 10);
		assertEquals(0, game.rankOrder[0]);
		assertEquals(10, game.points[0]);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the unlocks", () -> TournamentScreen.stage == 11);
		Phone.shows("their messages", 4, 88, 344, 150, 0xFFFFFF);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the main menu", () -> MainCanvas.screens.state == 0);
		assertTrue(game.slotUnlocked[0] && game.slotUnlocked[1]);
		assertFalse(game.slotUnlocked[2]);
		assertTrue(game.cleared[0] && game.visited[0] && game.perfect[0]);
		assertTrue("beat the rest of the first four", game.firstQuadBonus[0]);
		assertTrue(game.firstPairBonus[0]);

		// The first bonus match is open now: its page, then the match; its end leads back to the list.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the tournament menu", () -> MainCanvas.screens.state == 5);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the bonus list", () -> MainCanvas.screens.state == 7);
		// The bonus list's second row is still locked, so fire must leave the list in place.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Thread.sleep(300);
		assertEquals("a locked bonus match does not open", 7, MainCanvas.screens.state);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the bonus page", () -> MainCanvas.screens.state == 56);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the bonus match", () -> MainCanvas.gameState == MainCanvas.MATCH);
		// The first bonus match sets team 1 against team 0, with the human side first, trailing 7
		// to 13 from minute 62 or later.
		assertEquals(1, TournamentScreen.firstTeam);
		assertEquals(0, TournamentScreen.secondTeam);
		assertFalse(MainCanvas.players.firstCpu);
		assertEquals(13, game.getSelectedFirstStat());
		assertArrayEquals("the comeback starts behind", new int[] { 7, 13 }, MainCanvas.players.scores);
		assertTrue("late in the match", MainCanvas.players.matchTime >= 62);
		// Its end must lead back to the bonus list with the first row highlighted.
		Start.score(0);
		Phone.waitFor("the bonus list again", () -> MainCanvas.screens.state == 7);
		Start.highlighted("its first row", 0, 6);

		// Trophies: the hit counts stay on their page until fire turns it.
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the tournament menu", () -> MainCanvas.screens.state == 5);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the trophies", () -> MainCanvas.screens.state == 57);
		Phone.shows("the hit counts", 320, 63, 30, 150, 0xFFFF00);
		// The sleep checks that the hit-count page does not turn on its own.
		Thread.sleep(300);
		Phone.waitFor("still the hit counts", () -> Phone.count(320, 63, 30, 150, 0xFFFF00) > 0);
		Phone.press(Phone.FIRE);
		// Five 16 by 16 padlocks in this colour fill 5 * 256 pixels, and the hit counts must be
		// gone from their column.
		Phone.waitFor("five padlocks on the won-tournament page", () -> Phone.count(0, 300, 352, 72, 0xA08040) == 5 * 16 * 16
				&& Phone.count(320, 63, 30, 150, 0xFFFF00) == 0);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the tournament menu", () -> MainCanvas.screens.state == 5);
	}
}
