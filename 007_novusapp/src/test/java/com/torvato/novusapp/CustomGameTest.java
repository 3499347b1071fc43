/*
 * Plays a custom game through the menus. The team-slider menu (12) will not move on while only one
 * slider has moved. The planet wheel (13) picks the battle's landscape. The briefing (17) then
 * starts a seeded battle that ends when the player's team surrenders. Start's helpers wait for
 * each menu to settle, so every key press lands on the screen just named.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** The custom game: four team sliders, at least two moved, the planet wheel, then the battle of those teams to its end. */
public class CustomGameTest {

	@Test
	public void twoMovedSlidersAndAPlanetStartACustomBattle() throws Exception {
		Start.toMainMenu();
		Start.choose(0);
		Start.at(3);
		Start.choose(3);
		Start.at(12);
		Phone.shows("the title", 40, 8, 100, 20, 0xFFFF00);
		Phone.shows("the teams", 30, 90, 120, 200, 0xFF80C0);

		Phone.press(Phone.RIGHT);
		Phone.press(Phone.RIGHT);
		Phone.waitFor("a slider stops at 2", () -> MenuScreen.optionValues[0] == 2);
		// With only slider 0 moved, neither fire nor the left soft key leaves menu 12.
		Phone.press(Phone.FIRE);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals("one moved slider is not enough", 12, Start.menu());
		Phone.press(Phone.DOWN);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.LEFT);
		Phone.waitFor("a slider stops at 0", () -> MenuScreen.optionValues[1] == 0);
		Phone.press(Phone.FIRE);
		Start.at(13);
		Phone.shows("the planet title", 30, 8, 120, 20, 0xFFFF00);

		Phone.press(Phone.RIGHT);
		Phone.waitFor("the next planet", () -> WorldData.wheelIndex == 1);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.LEFT);
		// Two left presses from index 1 pass 0 and wrap to 4, and 4 is the level the battle later
		// loads.
		Phone.waitFor("the wheel wraps", () -> WorldData.wheelIndex == 4);
		Phone.press(Phone.RIGHT_SOFT);
		Start.at(12);
		Phone.press(Phone.FIRE);
		Start.at(13);
		Phone.press(Phone.FIRE);
		Start.at(17);
		Phone.shows("the custom briefing text", 40, 148, 100, 14, 0x00C000);
		// A fixed seed set before the battle starts gives the same worm places and wind on every
		// run.
		Start.seed(1);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the battle", () -> GameCanvasView.gamePhase == 2);
		assertEquals("the landscape of the chosen planet", 4, BattleScene.lastLevel);
		Phone.shows("its ground", 0, 0, 180, 320, 0x8C3C8C);

		// The sliders' teams: the first is the CPU's, the second the player's. The CPU plays first.
		TurnManager t = GameCanvasView.turnManager;
		assertEquals(2, t.teamCount);
		assertTrue(t.cpu[0] && !t.cpu[1]);
		Start.turnOf(0);
		Start.turnOf(1);
		Start.surrender();
		assertEquals(0, t.winner);
		Start.at(0);
	}
}
