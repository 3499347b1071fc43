package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** Quick and mode battles: a turn each side, pause and resume, each mode's set-up; a campaign level does not leak. */
public class BattleMenusTest {

	@Test
	public void quickAndModeBattlesAfterACampaignLevelGetThePlainPauseMenu() throws Exception {
		Start.toBriefing();
		Phone.press(Phone.FIRE);
		Start.battle("the campaign battle");
		Start.quitBattle(9, 4);

		Start.choose(0);
		Start.at(3);
		Start.seed(3);
		Start.choose(0);
		Phone.waitFor("the loading bar", () -> Start.menu() == 14 && Phone.count(40, 305, 100, 6, 0xFFFF00) > 0);
		Start.battle("the quick battle");
		assertEquals(2, GameLogic.mode);
		TurnManager t = GameCanvasView.turnManager;
		assertEquals("the player against the CPU", 2, t.teamCount);
		assertTrue(t.cpu[1] && !t.cpu[0]);

		// A turn: walk, aim, charge and fire; then the CPU's turn, then ours again.
		Start.turnOf(0);
		int x = t.wx[t.current];
		Start.holdUntil(Phone.LEFT, "a walk", () -> t.wx[t.current] != x);
		int aim = t.aim;
		Start.holdUntil(Phone.UP, "the aim rises", () -> t.aim > aim);
		Start.holdUntil(Phone.FIRE, "the charge", () -> t.charge > 20);
		Phone.waitFor("the shot", () -> t.state != 0);
		Start.turnOf(1);
		Phone.waitFor("the CPU fires", () -> t.state != 0);
		Start.turnOf(0);

		Phone.press(Phone.RIGHT_SOFT);
		Start.at(8);
		int hp = t.hp[t.current];
		int timer = t.timer;
		Start.choose(0);
		Start.battle("the battle resumes");
		assertEquals("the same turn goes on", 0, t.turnTeam);
		assertEquals(hp, t.hp[t.current]);
		assertTrue(t.timer <= timer && t.timer > timer - 100);
		Phone.press(Phone.RIGHT_SOFT);
		Start.at(8);
		Start.choose(3);
		Start.at(23);
		Phone.press(Phone.RIGHT_SOFT);
		Start.at(8);
		Start.choose(3);
		Start.at(23);
		Phone.press(Phone.FIRE);
		Start.at(0);

		// The modes: survival against four CPU worms, forts, shield generators, crystals.
		int[] type = { -1, TurnManager.FORT, TurnManager.SHIELD, TurnManager.CRYSTAL };
		int[] count = { 0, 2, 2, 3 };
		for (int row : new int[] { 0, 1, 3, 2 }) {
			Start.choose(1);
			Start.at(4);
			Start.choose(row);
			Start.battle("the mode battle");
			int objects = 0;
			for (int[] o : t.objects) {
				objects += o[2] > 0 && o[3] == type[row] ? 1 : 0;
			}
			assertEquals(count[row], objects);
			assertEquals(row == 0 ? 6 : 4, t.wormCount);
			if (row == 2) {
				break;
			}
			Start.quitBattle(8, 3);
		}
		assertEquals(6, GameLogic.mode);
		Phone.press(Phone.RIGHT_SOFT);
		Start.at(8);

		// Leaving the battle through pauseAnim must not stop the painting.
		Start.choose(0);
		Start.battle("the battle again");
		GameCanvasView.mainMenu.pauseAnim = true;
		Start.at(8);
		Phone.press(Phone.DOWN);
		Phone.shows("the menu still paints", 40, Start.rowY(1, 4) - 12, 100, 14, 0xFF0000);
	}
}
