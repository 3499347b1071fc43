/*
 * Drives the running game by key presses from the main menu through the campaign map, a briefing,
 * a battle lost and then won, the bonus minigame and the continue and restart choices. Screens are
 * checked by menu number, by fields read directly or by reflection, and by painted colours.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/**
 * The campaign: the map, a level up to its briefing, its battle lost and won in play, the pause
 * menu with mission info, the flight with its bonus minigame, continue and restart.
 */
public class CampaignTest {

	/**
	 * Indexed by the rolled minigame number: the field each minigame screen uses to mark its end,
	 * set true by reflection to skip its play.
	 */
	static final String[] OVER = { "levelOver", "gameOver", "gameOver", "finished" };

	@Test
	public void theMapLevelsFlightBonusGameAndRestart() throws Exception {
		Start.toMainMenu();
		Start.choose(0);
		Start.at(3);
		Start.choose(1);
		Start.at(11);
		Phone.shows("the planets", 0, 40, 180, 240, 0x4080C0);
		Phone.shows("the paths", 0, 40, 180, 240, 0xEEEE00);

		// The key is pressed and released by hand so it stays held long enough for scrollX to pass
		// 20; once released, the map scrolls back to 0.
		Phone.display().keyPressed(Phone.RIGHT);
		Phone.waitFor("the map scrolls", () -> (Integer) Start.menuField("scrollX") > 20);
		Phone.display().keyReleased(Phone.RIGHT);
		Phone.waitFor("the map scrolls back to the level", () -> (Integer) Start.menuField("scrollX") == 0);

		Phone.press(Phone.FIRE);
		Start.at(17);
		Phone.shows("the briefing panel", 20, 100, 140, 1, 0x00C000);
		Phone.press(Phone.RIGHT_SOFT);
		Start.at(11);
		Phone.press(Phone.LEFT_SOFT);
		Start.at(17);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the battle", () -> GameCanvasView.gamePhase == 2);
		Phone.shows("the ground of the first planet", 0, 0, 180, 320, 0x8C5A2B);

		// Lost: the player's team gives up; the map comes back on the same level, no next planet.
		Start.turnOf(0);
		Start.surrender();
		Start.at(11);
		// isReady false after a loss means the map offers no next planet.
		assertFalse(GameCanvasView.optionsScreen.isReady);
		assertEquals(0, MenuScreen.currentLevel);
		Phone.press(Phone.FIRE);
		Start.at(17);
		Start.seed(2);
		Phone.press(Phone.FIRE);
		Start.battle("the battle again");

		// The right soft key in battle opens the pause menu, screen 9; its row 1 opens the mission
		// panel, screen 16.
		Phone.press(Phone.RIGHT_SOFT);
		Start.at(9);
		Start.choose(1);
		Start.at(16);
		Phone.shows("the mission panel", 20, 100, 140, 1, 0x00C000);
		Phone.press(Phone.RIGHT_SOFT);
		Start.at(9);
		Start.choose(0);
		Start.battle("the battle again");

		// Won in play: the map lets the next planet be chosen.
		Start.winByAirstrikes();
		assertEquals(0, GameCanvasView.turnManager.winner);
		Start.at(11);
		assertTrue(GameCanvasView.optionsScreen.isReady);
		Phone.press(Phone.UP);
		// selectedPath 1 is the upper path and 0 the lower, so fire is pressed with the lower path
		// chosen.
		Phone.waitFor("the upper path", () -> (Integer) Start.menuField("selectedPath") == 1);
		Phone.press(Phone.DOWN);
		Phone.waitFor("the lower path", () -> (Integer) Start.menuField("selectedPath") == 0);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the half-way prompt", () -> GameCanvasView.mainMenu.choosing);
		Phone.shows("its text", 4, 16, 172, 100, 0xFFFF00);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor("a minigame rolled", () -> GameCanvasView.mainMenu.choiceMade);
		// Read once choiceMade is set, activeScreen is the rolled minigame's index into
		// phaseScreens and OVER.
		int game = GameCanvasView.activeScreen;
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor("the bonus minigame", () -> GameCanvasView.gamePhase == 3);
		BaseScreen screen = GameCanvasView.phaseScreens[game];
		java.lang.reflect.Field over = screen.getClass().getDeclaredField(OVER[game]);
		over.setAccessible(true);
		over.set(screen, true);
		// 18000 is 180 by 100, so the whole top band must be black and a green row must show.
		Phone.waitFor("the score screen", () -> Phone.count(0, 0, 180, 100, 0x000000) == 18000
				&& Phone.count(40, 148, 100, 14, 0x00C000) > 0);
		Phone.press(Phone.LEFT_SOFT);
		Start.at(11);
		Phone.waitFor("the flight goes on to planet 2", () -> MenuScreen.currentLevel == 1);

		Phone.press(Phone.RIGHT_SOFT);
		Start.at(3);
		// Row 1 of the main menu opens screen 10, whose row 0 continues the campaign.
		Start.choose(1);
		Start.at(10);
		Start.choose(0);
		Start.at(11);
		assertEquals("continue keeps the level", 1, MenuScreen.currentLevel);
		Phone.press(Phone.RIGHT_SOFT);
		Start.at(3);
		Start.choose(1);
		Start.at(10);
		// Row 1 asks the restart question on screen 18; fire confirms it and currentLevel goes
		// back to 0.
		Start.choose(1);
		Start.at(18);
		Phone.shows("the restart question", 4, 16, 172, 60, 0xFFFF00);
		Phone.press(Phone.FIRE);
		Start.at(11);
		assertEquals("a new campaign", 0, MenuScreen.currentLevel);
	}
}
