/*
 * Checks that a demo started from the start menu ends after its fourth landing and returns to the
 * start menu titled Demo over.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** The demo game from the start menu ends after its fourth landing. */
public class DemoTest {

	@Test
	public void theDemoEndsAfterFourLandings() throws Exception {
		Start.toPlay();
		Start.quitToStartMenu();
		// DOWN moves the highlight from New game to Demo, row 1, one ROW lower.
		Phone.press(Phone.DOWN);
		Phone.shows("Demo selected", 32, Hud.MENU_TOP + Hud.ROW, 144, 18, Hud.SELECTED);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the demo game", () -> Engine.state == Engine.STATE_PLAY && Engine.level.demo);
		LevelScreen level = Engine.level;

		// Two landings made: the third and the fourth follow.
		LevelScreen.turnCount = 3;
		Start.land();
		Phone.waitFor("turn 4", () -> LevelScreen.turnCount == 4);
		assertFalse("the demo goes on after three landings", level.finished);
		Start.land();
		// With turnCount set to 3 and two more landings, it reaches 5, one past the fourth
		// landing, and the level is finished.
		Phone.waitFor("the end of the demo", () -> level.finished);
		assertEquals(5, LevelScreen.turnCount);
		Phone.shows("the result's soft-key bar", 0, 190, 208, 18, 0x303030);

		Phone.press(Phone.FIRE);
		Phone.waitFor("the start menu", () -> Engine.hud.open && Engine.hud.startMenu);
		assertEquals("Demo over", Resources.levelImages[Engine.hud.title]);
	}
}
