/*
 * Drives a quick match through the emulated phone, from the main menu to the team choice, the
 * match and back to the main menu. State is read straight from the static GameCore, BattleScreen,
 * MenuScreen and ScoreBoard fields, and pixels from the screen. So each check that follows a key
 * press waits with Phone.waitFor instead of asserting at once. Start.fullTime ends the match, so
 * the kick-off is the only play the keys produce.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/**
 * Quick match: both teams chosen, loading, the match played by the keys with its HUD, the
 * full-time bars and the result back to the main menu.
 */
public class QuickMatchTest {

	/**
	 * Colours counted on screen: the selection arrows and controlled-player marker, and the kick
	 * power meter.
	 */
	private static final int YELLOW = 0xFFFF00, METER = 0xFFAA00;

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
		// While the top team has focus, no arrow may appear in the bottom band.
		assertEquals(0, Phone.count(0, 140, 208, 30, YELLOW));

		int left = BattleScreen.leftIndex;
		Phone.press(Phone.RIGHT);
		// Indices wrap over six teams, e.g. left 5 steps to 0; the bottom team must also have
		// stepped aside if the top one landed on it.
		Phone.waitFor("the next top team, the bottom team moved away", () -> BattleScreen.leftIndex == (left + 1) % 6
				&& BattleScreen.leftIndex != BattleScreen.rightIndex);
		// Start.press waits for the index to change, so two LEFT presses count as two steps rather
		// than one latched press.
		Start.press(Phone.LEFT, () -> BattleScreen.leftIndex);
		Start.press(Phone.LEFT, () -> BattleScreen.leftIndex);
		// One right and two lefts give left - 1, written (left + 5) % 6 to stay non-negative: left
		// 0 ends at 5.
		Phone.waitFor("two teams back", () -> BattleScreen.leftIndex == (left + 5) % 6
				&& BattleScreen.leftIndex != BattleScreen.rightIndex);

		Phone.press(Phone.DOWN);
		Phone.shows("the arrows at the bottom team", 0, 140, 208, 30, YELLOW);
		// Stepping the bottom team onto the top team's skips it.
		while ((BattleScreen.rightIndex + 1) % 6 != BattleScreen.leftIndex) {
			// Steps the bottom team until its next step would land on the top team, so the RIGHT
			// below meets the skip.
			Start.press(Phone.RIGHT, () -> BattleScreen.rightIndex);
		}
		Phone.press(Phone.RIGHT);
		// With left 3 and right 2, RIGHT jumps over 3 to 4; LEFT then jumps back over it to 2,
		// which is (3 + 5) % 6.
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
		// The engine takes the home team's speed stat plus one and puts the away colour in kit
		// slot 2.
		assertEquals(GameCore.game.speeds[home] + 1, GameCore.engine.leftSpeed);
		assertEquals(GameCore.game.colors[away], GameCore.engine.kits[2]);
		assertFalse("not a tournament match", GameCore.game.isPlayerTurn);
		// Both the bottom bar and the pitch green must be present, so the bars are checked over a
		// painted pitch.
		Phone.waitFor("the kick-off bars over the pitch",
				() -> Phone.count(0, 152, 208, 14, Start.BLUE) > 0 && Phone.count(0, 100, 208, 40, 0x008833) > 0);

		// The player's side kicks off: its middle player runs up by the keys, then kicks.
		Game m = GameCore.engine;
		Phone.waitFor("play", () -> GameCore.state == Game.PLAY);
		assertEquals(2, m.carrier);
		Phone.shows("the player under control", 80, 60, 48, 80, YELLOW);
		Phone.shows("the score strip's flags", 1, 190, 17, 15, 0x33CC99);
		// keyPressed and keyReleased hold UP across ticks, unlike Phone.press; the carrier must
		// get more than 30 past Game.POSTS_Z.
		Phone.display().keyPressed(Phone.UP);
		Phone.waitFor("the carrier moved", () -> m.pz[2] < Game.POSTS_Z - 30);
		Phone.display().keyReleased(Phone.UP);
		Phone.display().keyPressed(Phone.FIRE);
		// FIRE is held until the meter's value shifted right by 16 reaches 18.
		Phone.waitFor("the power meter", () -> ScoreBoard.meter >> 16 >= 18);
		Phone.shows("drawn on the strip", 79, 3, 50, 5, METER);
		Phone.display().keyReleased(Phone.FIRE);
		// The kick takes the ball off player 2 and past x 150.
		Phone.waitFor("the ball kicked downfield", () -> m.carrier != 2 && m.ballX > 150);

		Start.fullTime();
		Phone.waitFor("the main menu", () -> GameCore.menu.screenId == 0);
		Phone.shows("", 0, Start.mainRowY(), 208, 14, Start.RED);
		assertFalse(MenuScreen.inMatch);
		// One finished quick match gives a moveCount of 1, and that is not a tournament match.
		assertEquals("the match counted", 1, GameCore.game.moveCount);
	}
}
