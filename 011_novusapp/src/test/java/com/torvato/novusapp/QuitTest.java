/*
 * Quits a game in mid-crash and checks that the next game starts clean, then leaves the MIDlet
 * through Exit.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** Quitting a game during a crash for a new one, and leaving from the start menu. */
public class QuitTest {

	@Test
	public void aGameQuitDuringACrashLeavesNothingToTheNext() throws Exception {
		Start.toPlay();
		Phone.waitFor("a crash", () -> LevelScreen.phase == 2);
		Start.quitToStartMenu();
		assertEquals("Menu", Resources.levelImages[Engine.hud.title]);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the new game's craft on its way down", () -> Engine.state == Engine.STATE_PLAY
				&& (Engine.level.posY >> 16) > 10);
		assertEquals("flying, not crashing", 1, LevelScreen.phase);
		assertEquals("all shots", 3, LevelScreen.shotsLeft);

		Start.quitToStartMenu();
		// UP from New game wraps round to Exit, row 2: (0 + 3 - 1) % 3 is 2.
		Phone.press(Phone.UP);
		Phone.shows("Exit selected", 32, Hud.MENU_TOP + 2 * Hud.ROW, 144, 18, Hud.SELECTED);
		Phone.press(Phone.FIRE);
		// Exit runs destroyApp, which sets running to false and clears midlet.
		Phone.waitFor("the MIDlet to end", () -> NovusMidlet.midlet == null);
		assertFalse(Engine.running);
	}
}
