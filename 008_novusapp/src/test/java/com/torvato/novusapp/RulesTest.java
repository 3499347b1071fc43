/*
 * Checks TournamentScreen's league rules without the display. Three results must give the right
 * points and win, loss and tie counts. Fire on the round's results must sort the table and advance
 * the round, and recordHit must count only the human side and only indices inside hitCounts.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RulesTest {

	@Test
	public void aWinGivesTwoPointsATieOneEachAndTheTableKeepsTiedTeamsInOrder() {
		TournamentScreen game = new TournamentScreen();
		// selectedItem 0 picks the pairings named in the comments beside each result, such as team
		// 0 against team 4.
		TournamentScreen.selectedItem = 0;
		game.selectPairings();
		game.reset();
		game.recordMatchResult(0, 0, 14, 7); // 0 beats 4
		game.recordMatchResult(0, 1, 3, 3); // 3 and 2 tie
		game.recordMatchResult(0, 2, 0, 10); // 5 beats 1
		assertArrayEquals(new int[] { 2, 0, 1, 1, 0, 2 }, game.points);
		assertArrayEquals(new int[] { 1, 0, 0, 0, 0, 1 }, game.winCount);
		assertArrayEquals(new int[] { 0, 1, 0, 0, 1, 0 }, game.lossCount);
		assertArrayEquals(new int[] { 0, 0, 1, 1, 0, 0 }, game.tieCount);

		// Fire on the round's results sorts the table and moves on to the next round.
		TournamentScreen.stage = 7;
		MainCanvas.firePressed = true;
		game.tickContinue();
		// Teams level on points stay in index order: 0 before 5, 2 before 3, and 1 before 4.
		assertArrayEquals(new int[] { 0, 5, 2, 3, 1, 4 }, game.rankOrder);
		assertEquals(1, TournamentScreen.roundIndex);
		assertEquals(8, TournamentScreen.stage);
	}

	@Test
	public void onlyTheHumanSidesEventsAreCounted() {
		TournamentScreen game = new TournamentScreen();
		MainCanvas.players = new Players();
		MainCanvas.players.setCpu(0, false);
		MainCanvas.players.setCpu(1, true);
		game.recordHit(0, 2);
		game.recordHit(1, 2);
		game.recordHit(0, 10);
		// Indices 10 and -1 fall outside the ten counters and are ignored, as is side 1's hit.
		game.recordHit(0, -1);
		assertArrayEquals(new int[] { 0, 0, 1, 0, 0, 0, 0, 0, 0, 0 }, game.hitCounts);
	}
}
