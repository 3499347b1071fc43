/*
 * Calls pauseApp twice through the emulator's MIDlet bridge. In the main menu this brings a resume
 * screen in place of the menu rows; in a battle play drops into the in-game menu with resume
 * selected.
 */
package com.torvato.novusapp;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.torvato.novusapp.testkit.Phone;

/** An interruption: the resume screen in the menus, the in-game menu during play. */
public class ResumeTest {

	@Test
	public void afterAPauseTheMenuAsksToContinueAndPlayStopsInTheInGameMenu() throws Exception {
		Start.toMainMenu();
		Phone.press(Phone.DOWN);
		MIDletBridge.getMIDletAccess().pauseApp();
		// The resume screen is recognised by a selected line at y 80 while no normal-coloured text
		// is left in the top 30 pixels of the menu rows.
		Phone.waitFor("the resume screen", () -> Phone.count(0, 80, 128, 14, Start.SELECTED) > 0
				&& Phone.count(0, Start.ROW_TOP, 128, 30, Start.NORMAL) == 0);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.shows("the main menu again", 0, Start.ROW_TOP, 128, Start.ROW, Start.SELECTED);

		Phone.press(Phone.FIRE);
		Phone.waitFor("the battle", () -> Game.state == Game.GS_GAME);
		MIDletBridge.getMIDletAccess().pauseApp();
		Phone.waitFor("the in-game menu", () -> Game.state == Game.GS_MENU);
		Phone.shows("resume selected", 0, 64, 128, 14, Start.SELECTED);
		Phone.press(Phone.FIRE);
		Phone.waitFor("play again", () -> Game.state == Game.GS_GAME);
	}
}
