/*
 * Checks that an interruption pauses the game. pauseApp stops the tune, and after startApp a
 * screen waits until FIRE is pressed before the main menu and its music come back. It also checks
 * that a watchdog restarts a stopped tune on the main menu but leaves it stopped in the pause
 * menu.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.torvato.novusapp.testkit.Phone;

public class InterruptTest {

	@Test
	public void anInterruptionWaitsForFireAndTheWatchdogRestartsStalledMusic() throws Exception {
		// The left soft key answers the sound prompt with music on, so a player exists and is
		// started.
		Start.toMainMenu(0, Phone.LEFT_SOFT);
		assertEquals(Player.STARTED, GameCanvas.musicPlayer.getState());

		MIDletBridge.getMIDletAccess().pauseApp();
		// Under JSR-135, stopping a started player puts it back to PREFETCHED.
		assertEquals("the music stops", Player.PREFETCHED, GameCanvas.musicPlayer.getState());
		MIDletBridge.getMIDletAccess().startApp();
		// No red cursor stripe in the top area means the menu is no longer drawn.
		Phone.waitFor("the interruption screen", () -> Phone.count(0, 0, 128, 54, Start.RED) == 0);
		Phone.shows("its text", 0, 56, 128, 16, 0xFFFFFF);
		// The soft and arrow keys are ignored, so the interrupted flag stays set.
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.DOWN);
		assertTrue("only FIRE goes on", GameCanvas.interrupted);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the main menu again", () -> !GameCanvas.interrupted);
		Start.mainMenu();
		assertEquals("the music again", Player.STARTED, GameCanvas.musicPlayer.getState());

		// The host's player never moves its media time: the watchdog restarts a stopped tune.
		GameCanvas.musicPlayer.stop();
		Phone.waitFor("the watchdog's restart", () -> GameCanvas.musicPlayer.getState() == Player.STARTED);

		// Not in the pause menu.
		Start.toMatch();
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor("the pause menu", () -> GameCanvas.menu.state == 3);
		// The pause menu gets 2.5 s in which the watchdog would have acted, and the tune still has
		// not restarted.
		GameCanvas.musicPlayer.stop();
		Thread.sleep(2500);
		assertEquals(Player.PREFETCHED, GameCanvas.musicPlayer.getState());
	}
}
