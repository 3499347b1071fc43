package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** Quick and mode battles load to the battle; its pause menus; a campaign level does not leak. */
public class BattleMenusTest {

	@Test
	public void quickAndModeBattlesAfterACampaignLevelGetThePlainPauseMenu() throws Exception {
		Start.toMainMenu();
		Start.choose(0);
		Start.at(3);
		Start.choose(1);
		Start.at(11);
		Phone.press(Phone.FIRE);
		Start.at(17);
		Phone.press(Phone.FIRE);
		Start.battle("the campaign battle");
		Start.quitBattle(9, 4);

		Start.choose(0);
		Start.at(3);
		Start.choose(0);
		Phone.waitFor("the loading bar", () -> Start.menu() == 14 && Phone.count(40, 305, 100, 6, 0xFFFF00) > 0);
		Start.battle("the quick battle");
		assertEquals(2, GameLogic.mode);
		Phone.press(Phone.RIGHT_SOFT);
		Start.at(8);
		Start.choose(0);
		Start.battle("the battle resumes");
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

		Start.choose(1);
		Start.at(4);
		Start.choose(2);
		Start.battle("the mode battle");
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
