/*
 * Plays two whole tournaments with the same team. The first browses teams by their stat bars and
 * backs out of the browser and the confirmation. It then confirms team 2 and wins all five rounds.
 * Last it checks the ranking, the reward boxes, the unlock flags and the trophy room pages. The
 * second loses every round and goes straight from the final result to the main menu, and the first
 * win's flags stay. playRound sets scores with the pause menu's cheat row, which the key sequence
 * typed on the main menu provides.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/**
 * The tournament: pick and confirm a team, fixtures and standings, the own match up to the
 * hand-over, the simulated results, the final result, the rewards and the trophy room.
 */
public class TournamentTest {

	/**
	 * Stat bars, fixture flags and reward boxes.
	 */
	private static final int YELLOW = 0xFFFF00, FLAG = 0x33CC99, BOX = 0x000040;

	/**
	 * Plays the round's own match: the score rows of the pause menu give the player 14-7 (win) or
	 * 7-14, and the match ends at full time.
	 */
	private static void playRound(boolean win) throws Exception {
		Phone.waitFor("the fixtures", () -> BattleScreen.state == 3 && GameCore.menu.screenId == 52);
		int round = BattleScreen.currentRound;
		Phone.press(Phone.FIRE);
		Phone.waitFor("the match of round " + round, () -> GameCore.state == Game.KICK_OFF && GameCore.engine.running);
		// The player is on the left unless the left side is the CPU's.
		int player = GameCore.match.leftCpu ? 1 : 0;
		// Row 0 gives the left side 14-7 and row 1 gives 7-14: a player on the right who should
		// win needs row 1.
		Start.cheatScore((player == 0) == win ? 0 : 1);
		Start.fullTime();
		Phone.waitFor("the round's results", () -> BattleScreen.state == 7);
		for (int i = 0; i < 3; i++) {
			// A negative score would mark an unplayed fixture, so the simulated ones must have
			// been played too.
			assertTrue("every fixture played", BattleScreen.results[round][i][0] >= 0);
		}
		Phone.press(Phone.FIRE);
	}

	private static int statBar(int row) throws Exception {
		// Bars are 10 pixels tall and 12 apart from y 69, so the count divided by 10 is the bar's
		// length: 400 means 40.
		return Phone.count(99, 69 + 12 * row, 50, 10, YELLOW);
	}

	@Test
	public void aWholeTournamentWonThenOneLost() throws Exception {
		Start.toMainMenu(0, Phone.RIGHT_SOFT);
		// Typed on the main menu, this adds the cheat row that cheatScore uses.
		Start.keys(1, 2, 3, 4, 5, 6, 2, 1);
		Start.toTeamPick();
		Phone.waitFor("the first language's team, its stat bars", () -> statBar(0) == 40 * 10);
		assertEquals("the getStat of team 0", 80, GameCore.game.getStat(0, 0));
		Phone.press(Phone.LEFT);
		// Left from team 0 wraps to 5; three rights then go 0, 1, 2.
		Phone.waitFor("left wraps to team 5", () -> GameCore.game.selection == 5 && statBar(1) == 42 * 10);
		for (int i = 0; i < 3; i++) {
			Start.press(Phone.RIGHT, () -> GameCore.game.selection);
		}
		Phone.waitFor("team 2", () -> GameCore.game.selection == 2 && statBar(0) == 40 * 10 && statBar(1) == 45 * 10);

		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("back to the tournament menu", () -> GameCore.menu.screenId == 5);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the browser again", () -> GameCore.menu.screenId == 52);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the confirmation", () -> BattleScreen.state == 2);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("back to browsing", () -> BattleScreen.state == 1);
		// Backing out of the confirmation leaves no team selected.
		assertEquals("nothing chosen yet", -1, BattleScreen.selectedIndex);
		Start.confirmTeam();
		assertEquals(2, BattleScreen.selectedIndex);
		Phone.shows("the fixtures' flags", 40, 30, 130, 50, FLAG);
		Phone.shows("the standings", 0, 100, 208, 20, 0x0080FF);

		playRound(true);
		// In round 0 the player's team is on the right of fixture 1, so its 14 sits in the second
		// score slot.
		assertEquals("the own result on the own fixture", 14, BattleScreen.results[0][1][1]);
		assertEquals(1, GameCore.game.successCount);
		for (int round = 1; round < 5; round++) {
			playRound(true);
		}

		Phone.waitFor("the final result", () -> BattleScreen.state == 10);
		Phone.shows("the cup", 72, 72, 64, 64, 0xFFD700);
		assertEquals("the player's team on top", 2, GameCore.game.rankOrder[0]);
		// Five wins give 10 points, two for each.
		assertEquals(10, GameCore.game.points[2]);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the rewards", () -> BattleScreen.state == 11);
		Phone.shows("the first reward", 4, 36, 200, 48, BOX);
		Phone.shows("the 10-point reward", 4, 86, 200, 48, BOX);
		Phone.shows("the completion", 4, 136, 200, 48, BOX);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the main menu", () -> GameCore.menu.screenId == 0);
		assertTrue(GameCore.game.unlockedFlags[4] && GameCore.game.unlockedFlags[5]);
		assertTrue(GameCore.game.completed[2] && GameCore.game.cleared[2] && GameCore.game.perfectClear[2]);
		assertTrue("its group beaten", GameCore.game.pathDoneO[2]);
		assertFalse(GameCore.game.pathDoneO[0]);
		// The selection is cleared once the rewards are left.
		assertEquals(-1, BattleScreen.selectedIndex);

		Start.select(1);
		Phone.waitFor("the tournament menu", () -> GameCore.menu.screenId == 5);
		Start.select(1);
		Phone.waitFor("the trophy room", () -> GameCore.menu.screenId == 57);
		Phone.shows("the first cup", 72, 72, 64, 64, 0xFFD700);
		// Six flags in 34-pixel columns from x 8; the third (team 2) is not crossed out.
		Phone.shows("a crossed-out flag", 8, 104, 18, 16, 0xFF0000);
		// Columns start at x 8 and are 34 wide, so team 2's column starts at 8 + 2 × 34 = 76 and
		// must hold no red.
		assertEquals(0, Phone.count(76, 104, 18, 16, 0xFF0000));
		Phone.press(Phone.FIRE);
		Phone.shows("the second cup", 72, 72, 64, 64, 0xC0A060);
		Phone.press(Phone.FIRE);
		Phone.shows("the third cup", 72, 72, 64, 64, 0xA0A0FF);
		Phone.press(Phone.FIRE);
		// The fourth page has no third cup; the next FIRE wraps to the first.
		Phone.waitFor("the last page", () -> Phone.count(72, 72, 64, 64, 0xA0A0FF) == 0);
		Phone.press(Phone.FIRE);
		Phone.shows("the first page again", 72, 72, 64, 64, 0xFFD700);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the tournament menu", () -> GameCore.menu.screenId == 5);

		// A second tournament with the same team, every match lost: no rewards screen.
		Phone.press(Phone.UP);
		// UP takes the cursor from the trophy-room row back to row 0 before starting again.
		Phone.press(Phone.FIRE);
		Phone.waitFor("the team browser", () -> GameCore.menu.screenId == 52 && BattleScreen.state == 1);
		Start.confirmTeam();
		for (int round = 0; round < 5; round++) {
			playRound(false);
		}
		Phone.waitFor("the final result", () -> BattleScreen.state == 10);
		assertFalse(GameCore.game.rankOrder[0] == 0);
		Phone.press(Phone.FIRE);
		// Without a win, no rewards screen comes, and the tournament state is back at 0.
		Phone.waitFor("straight to the main menu", () -> GameCore.menu.screenId == 0 && BattleScreen.state == 0);
		assertTrue("the first win stays", GameCore.game.cleared[2]);
	}
}
