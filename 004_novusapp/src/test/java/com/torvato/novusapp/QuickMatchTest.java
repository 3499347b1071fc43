package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** Quick match: both teams chosen, loading, and the hand-over to the match. */
public class QuickMatchTest {

	private static final int YELLOW = 0xFFFF00;

	@Test
	public void chooseBothTeamsLoadAndHandOver() throws Exception {
		Start.toMainMenu(1, Phone.FIRE);
		Start.select(0);
		Phone.waitFor("the team choice", () -> GameCore.menu.screenId == 51);
		Phone.shows("the top bar", 0, 32, 208, 14, Start.BLUE);
		Phone.shows("the bottom bar", 0, 152, 208, 14, Start.BLUE);
		Phone.shows("the CPU and player icons", 173, 27, 21, 34, 0x9966FF);
		assertFalse("the top team is the player's", GameCore.match.leftCpu);
		assertTrue("the bottom one the CPU's", GameCore.match.rightCpu);
		assertNotEquals(BattleScreen.leftIndex, BattleScreen.rightIndex);
		Phone.shows("the arrows at the top team", 0, 30, 208, 20, YELLOW);
		assertEquals(0, Phone.count(0, 140, 208, 30, YELLOW));

		int left = BattleScreen.leftIndex;
		Phone.press(Phone.RIGHT);
		Phone.waitFor("the next top team, the bottom team moved away", () -> BattleScreen.leftIndex == (left + 1) % 6
				&& BattleScreen.leftIndex != BattleScreen.rightIndex);
		Start.press(Phone.LEFT, () -> BattleScreen.leftIndex);
		Start.press(Phone.LEFT, () -> BattleScreen.leftIndex);
		Phone.waitFor("two teams back", () -> BattleScreen.leftIndex == (left + 5) % 6
				&& BattleScreen.leftIndex != BattleScreen.rightIndex);

		Phone.press(Phone.DOWN);
		Phone.shows("the arrows at the bottom team", 0, 140, 208, 30, YELLOW);
		// Stepping the bottom team onto the top team's skips it.
		while ((BattleScreen.rightIndex + 1) % 6 != BattleScreen.leftIndex) {
			Start.press(Phone.RIGHT, () -> BattleScreen.rightIndex);
		}
		Phone.press(Phone.RIGHT);
		Phone.waitFor("the top team skipped", () -> BattleScreen.rightIndex == (BattleScreen.leftIndex + 1) % 6);
		Phone.press(Phone.LEFT);
		Phone.waitFor("and skipped back", () -> BattleScreen.rightIndex == (BattleScreen.leftIndex + 5) % 6);

		int home = BattleScreen.leftIndex, away = BattleScreen.rightIndex;
		Phone.press(Phone.FIRE);
		Phone.waitFor("the match started", () -> GameCore.state == 0);
		assertEquals(54, GameCore.menu.screenId);
		assertTrue(MenuScreen.inMatch);
		assertEquals("the teams chosen", home, BattleScreen.leftIndex);
		assertEquals(away, BattleScreen.rightIndex);
		assertEquals(GameCore.game.speeds[home] + 1, GameCore.engine.leftSpeed);
		assertEquals(GameCore.game.colors[away], GameCore.engine.kits[2]);
		assertFalse("not a tournament match", GameCore.game.isPlayerTurn);
		Phone.shows("the loading screen's team bars stay", 0, 152, 208, 14, Start.BLUE);
	}
}
