/*
 * Checks that the language, the sound setting and a tournament in progress come back after a
 * restart. restart() stops the match loop and puts the static fields back to their first-start
 * values. It then builds a new BattleScreen and MenuScreen and calls GameCore.load, so anything
 * that survives must come from the saved data. The test restarts three times: after a team is
 * confirmed, after saveSettings during a match, and after a round's results. Each restart is
 * compared with values captured before it.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** Settings and the tournament saved, and loaded at the next start. */
public class SaveTest {

	/** The game as a new start finds it before loading: then loading and the splash as at start. */
	private static void restart() throws Exception {
		// Stopping the engine and sleeping gives the old match time to stop before its statics are
		// reset.
		GameCore.engine.running = false;
		GameCore.state = 0;
		Thread.sleep(200);
		// Defaults differ from what the test sets up, so the checks after loading pass only on
		// loaded values.
		MenuScreen.menuIndex = 0;
		MenuScreen.soundOn = true;
		GameCore.languageSaved = false;
		BattleScreen.state = 0;
		BattleScreen.selectedIndex = -1;
		BattleScreen.currentRound = 0;
		// Empty results: five rounds, three fixtures, two scores each.
		BattleScreen.results = new int[5][3][2];
		GameCore.game = new BattleScreen();
		GameCore.menu = new MenuScreen();
		// Loading follows the new objects so it fills them, and the strings then follow the loaded
		// menuIndex.
		GameCore.load();
		GameCore.text.setLanguage(MenuScreen.menuIndex);
		GameCore.state = GameCore.STATE_SPLASH;
	}

	private static void continueTournament(int team) throws Exception {
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the main menu", () -> GameCore.menu.screenId == 0);
		Start.select(1);
		Phone.waitFor("the tournament menu", () -> GameCore.menu.screenId == 5);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the tournament continues", () -> GameCore.menu.screenId == 52);
		// The pause gives a reset on entering the screen time to happen before the two asserts.
		Thread.sleep(300);
		assertEquals("not wiped on entry", 3, BattleScreen.state);
		assertEquals(team, BattleScreen.selectedIndex);
	}

	@Test
	public void languageSoundAndATournamentComeBack() throws Exception {
		// Three downs pick the fourth language (checked later by its German string), and
		// RIGHT_SOFT turns the music off; options row 1 then turns sound off.
		Start.toMainMenu(3, Phone.RIGHT_SOFT);
		Start.select(2);
		Phone.waitFor("the options", () -> GameCore.menu.screenId == 1);
		Start.select(1);
		Phone.waitFor("sound off", () -> !MenuScreen.soundOn);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the main menu", () -> GameCore.menu.screenId == 0);
		Start.toTeamPick();
		Phone.press(Phone.RIGHT);
		Start.confirmTeam();
		// Kept so that each restart can be checked against the team confirmed here.
		int team = BattleScreen.selectedIndex;

		restart();
		Phone.waitFor("the music prompt, the picker skipped",
				() -> GameCore.state == GameCore.STATE_MENU && GameCore.menu.screenId == 59);
		assertTrue(GameCore.languageSaved);
		assertEquals(3, MenuScreen.menuIndex);
		assertEquals("the German strings", "Musik an?", GameCore.text.get(25));
		assertFalse(MenuScreen.soundOn);
		assertEquals(0, MenuScreen.soundState);
		continueTournament(team);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the match", () -> GameCore.state == Game.KICK_OFF && GameCore.engine.running);

		// Closed in the match (destroyApp saves), the next start continues at the fixtures.
		GameCore.saveSettings();
		restart();
		Phone.waitFor("the music prompt", () -> GameCore.state == GameCore.STATE_MENU && GameCore.menu.screenId == 59);
		continueTournament(team);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the match", () -> GameCore.state == Game.KICK_OFF && GameCore.engine.running);
		Start.fullTime();
		Phone.waitFor("the round's results", () -> BattleScreen.state == 7);
		// Copies, so the comparison after the restart is against the values as they stood before
		// it.
		int[][] round = {BattleScreen.results[0][0].clone(), BattleScreen.results[0][1].clone(),
				BattleScreen.results[0][2].clone()};
		int[] points = GameCore.game.points.clone();

		restart();
		Phone.waitFor("the music prompt", () -> GameCore.state == GameCore.STATE_MENU && GameCore.menu.screenId == 59);
		for (int i = 0; i < 3; i++) {
			assertEquals(round[i][0], BattleScreen.results[0][i][0]);
			assertEquals(round[i][1], BattleScreen.results[0][i][1]);
		}
		for (int i = 0; i < 6; i++) {
			assertEquals(points[i], GameCore.game.points[i]);
		}
		// The results screen is restored too, with the one played match counted.
		assertEquals("the results screen again", 7, BattleScreen.state);
		assertEquals(1, GameCore.game.moveCount);
	}
}
