/*
 * Plays a match started from the main menu and pauses it in three ways: right soft, left soft, and
 * an emulator pauseApp/startApp. It checks that the match stands still while paused and runs again
 * on resume, and it visits the pause menu's options. It ends with a confirmed quit, which must
 * record no match result.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.torvato.novusapp.testkit.Phone;

/** The pause menu in a match: resume, its options, an interruption, and quit match. */
public class PauseTest {

	/**
	 * The pause menu counts as showing only when the state is paused, the screen is 3, and a red
	 * row bar is drawn.
	 */
	private static void paused() throws Exception {
		Phone.waitFor("the pause menu", () -> GameCore.state == GameCore.STATE_PAUSED && GameCore.menu.screenId == 3);
		Phone.shows("its rows", 0, Start.rowY(0, 3), 208, 14, Start.RED);
	}

	@Test
	public void resumeOptionsInterruptionAndQuit() throws Exception {
		Start.toMainMenu(0, Phone.RIGHT_SOFT);
		Start.select(0);
		Phone.waitFor("the team choice", () -> GameCore.menu.screenId == 51);
		Phone.press(Phone.FIRE);
		Phone.waitFor("play", () -> GameCore.state == Game.PLAY);
		Phone.press(Phone.RIGHT_SOFT);
		paused();
		// minuteFrames being unchanged after 500 ms shows that the match does not advance while
		// paused.
		int clock = GameCore.match.clock, frames = GameCore.engine.minuteFrames;
		Thread.sleep(500);
		assertEquals("the match waits", frames, GameCore.engine.minuteFrames);
		Phone.press(Phone.FIRE);
		// Waiting for the clock to pass its old value proves the match runs again after resume.
		Phone.waitFor("play again, the clock running", () -> GameCore.state == Game.PLAY && GameCore.match.clock > clock);

		Phone.press(Phone.LEFT_SOFT);
		paused();
		Start.select(1);
		Phone.waitFor("the match's options", () -> GameCore.menu.screenId == 9);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the pause menu", () -> GameCore.menu.screenId == 3);
		Start.select(0);
		Phone.waitFor("play", () -> GameCore.state == Game.PLAY);

		// An interruption in play must land on the same pause menu as the soft keys.
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		paused();
		Start.select(2);
		Phone.waitFor("are you sure?", () -> GameCore.menu.screenId == 62);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the main menu", () -> GameCore.state == GameCore.STATE_MENU && GameCore.menu.screenId == 0);
		assertFalse(MenuScreen.inMatch || GameCore.engine.running);
		// Quitting leaves moveCount at 0, whereas finishing a match adds one.
		assertEquals("no result from a match left", 0, GameCore.game.moveCount);
	}
}
