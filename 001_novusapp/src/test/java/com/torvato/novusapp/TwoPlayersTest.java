/*
 * Plays two teams on one phone through the weapon board. It checks the starting stocks and that
 * each team has its own stock. It also checks that a turn can be skipped, that a weapon with no
 * stock is refused, and that surrender ends the game.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** Two players on one phone: the weapon board, its stocks, skipping a turn, surrender and game over. */
public class TwoPlayersTest {

	/** Opens the board, moves its cursor right and down the times given and picks that weapon. */
	private static void pick(int rights, int downs) throws Exception {
		// The board takes keys only once it is in place, with menuState 2, and it counts as gone
		// at menuState 0.
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor("the board in place", () -> Controls.menuState == 2);
		for (int i = 0; i < rights; i++) {
			Phone.press(Phone.RIGHT);
		}
		for (int i = 0; i < downs; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		Phone.waitFor("the board gone", () -> Controls.menuState == 0);
	}

	@Test
	public void weaponBoardStocksSkipSurrenderAndGameOver() throws Exception {
		Start.toBattle(1);
		SquadManager squads = GameEngine.hudRenderer;
		// The expected stock of items 1 to 8 for both teams; index 0 is not checked.
		int[] stocks = {0, 1, -1, 2, 2, 1, -1, -1, -1};
		for (int team = 0; team < 2; team++) {
			for (int item = 1; item <= 8; item++) {
				assertEquals("team " + team + " item " + item, stocks[item], Controls.levelCounts[team][item][0]);
			}
		}

		Start.turnOf(0);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor("the board", () -> Controls.menuState == 2);
		Phone.shows("the board's cells", 40, 150, 96, 70, 0xFFFFFF);
		// The left soft key on the open board closes it without a pick.
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor("the board slides out", () -> Controls.menuState == 0);

		// One Down picks item 1, the grenade, and that team's only one is used by the shot.
		pick(0, 1);
		assertEquals("the grenade", 1, squads.getActiveType());
		Start.hold(Phone.UP, 300);
		Phone.display().keyPressed(Phone.FIRE);
		Phone.waitFor("the charge", () -> GameEngine.landscapeRenderer.getFillAmount() > 40);
		Phone.display().keyReleased(Phone.FIRE);
		Phone.waitFor("the last grenade used", () -> Controls.levelCounts[0][1][0] == 0);
		Start.turnOf(1);

		// Team 1's grenade is untouched, because each team has its own stock.
		pick(0, 1);
		assertEquals("team 1 still has its grenade", 1, squads.getActiveType());
		// The cell three to the right on the top row skips the turn, and the grenade is not used.
		pick(3, 0);
		Phone.waitFor("the skipped turn", () -> squads.activeTeam == 0);
		assertEquals(1, Controls.levelCounts[1][1][0]);

		Start.turnOf(0);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor("the board in place", () -> Controls.menuState == 2);
		Phone.press(Phone.DOWN);
		// With no grenade left, Fire on it keeps the board open.
		Phone.press(Phone.FIRE);
		Thread.sleep(300);
		assertEquals("no grenade left: the pick is refused", 2, Controls.menuState);
		// The cell right of the grenade is surrender: the game ends and skipTurn[0] is set.
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		Phone.waitFor("game over", () -> GameEngine.landscapeRenderer.mode == GameScene.MODE_AIMING);
		assertTrue(squads.skipTurn[0]);
		Phone.shows("the game-over headline", 40, 55, 96, 14, 0x00B000);
		// The left soft key on the game-over screen goes back to the main menu.
		Phone.press(Phone.LEFT_SOFT);
		Phone.shows("back in the main menu", 40, Start.rowY(0), 96, 14, 0xFF0000);
		assertEquals(1, GameEngine.screenState);
	}
}
