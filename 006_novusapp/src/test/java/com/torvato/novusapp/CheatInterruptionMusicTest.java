/*
 * Drives the MIDlet through the hidden cheat, a match's pause and cheat menus, Reset Records,
 * quitting, a MIDlet pause and resume, and the music watchdog. State is read straight from
 * GameCore's static fields while keys go through Phone. The last part replaces
 * GameCore.musicPlayer with a proxy, so the test decides what media time the player reports and
 * counts its start calls.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.torvato.novusapp.testkit.Phone;

/** The hidden cheat, Reset Records in a match, the interruption overlay and the music watchdog. */
public class CheatInterruptionMusicTest {

	@Test
	public void cheatOverlayAndWatchdog() throws Exception {
		Start.toMainMenu();
		// Text pixels in the bottom strip before the cheat are the baseline; the flash is seen as
		// more than 20 extra.
		int before = Phone.count(100, 224, 120, 16, Start.TEXT);
		Start.cheat();
		Phone.waitFor("the cheat's flash", () -> Phone.count(100, 224, 120, 16, Start.TEXT) > before + 20);
		// A quick match's pause menu now has a fourth row: the cheats, whose rows set the score.
		Phone.press(Phone.FIRE);
		Phone.waitFor("the team choice", () -> GameCore.hud.screenState == 51);
		Phone.press(Phone.FIRE);
		Start.toHandOver();
		Start.playing();
		Start.pause();
		// Up lands on the fourth row (index 3), the row the cheat added.
		Phone.press(Phone.UP);
		Start.selected("the cheat row", 4, 3);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the cheat menu", () -> GameCore.hud.screenState == 8);
		Start.selected("score 14-7", 5, 0);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the pause menu", () -> GameCore.hud.screenState == 3);
		assertEquals(14, GameCore.settings.scores[0]);
		assertEquals(7, GameCore.settings.scores[1]);
		// Options, Reset Records: the Records page's counters clear, the match's score and clock stay.
		GameCore.game.counters[0] = 3;
		int minute = GameCore.settings.matchTime;
		Start.press(Phone.DOWN, () -> GameCore.hud.cursor);
		Start.choose(4, 1);
		Phone.waitFor("the pause options", () -> GameCore.hud.screenState == 9);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the confirmation", () -> GameCore.hud.screenState == 63);
		// Left soft accepts on confirmation screen 63, as the cleared counter afterwards shows.
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor("the pause options", () -> GameCore.hud.screenState == 9);
		assertEquals(0, GameCore.game.counters[0]);
		assertEquals(14, GameCore.settings.scores[0]);
		assertEquals(minute, GameCore.settings.matchTime);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the pause menu", () -> GameCore.hud.screenState == 3);
		// Continue: the match plays on from 14-7; then it is quit.
		Start.press(Phone.UP, () -> GameCore.hud.cursor);
		Phone.press(Phone.FIRE);
		Start.playing();
		// PLAY with a left score of at least 14 shows the cheat's score carried into live play.
		Phone.waitFor("play on from 14-7", () -> GameCore.match.phase == Match.PLAY && GameCore.settings.scores[0] >= 14);
		Start.pause();
		Start.choose(4, 2);
		Phone.waitFor("the confirmation", () -> GameCore.hud.screenState == 62);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the main menu", () -> GameCore.hud.screenState == 0 && GameCore.state == GameCore.MENUS);

		// Calls the MIDlet's pauseApp, which sets GameCore.interrupted; the overlay is then looked
		// for as text mid-screen plus a green icon at the bottom left.
		MIDletBridge.getMIDletAccess().pauseApp();
		Phone.shows("the overlay", 100, 120, 120, 16, Start.TEXT);
		Phone.shows("its select icon", 2, 222, 16, 16, 0x00FF00);
		MIDletBridge.getMIDletAccess().startApp();
		// Fire is pressed while the overlay is still up; left soft then dismisses it.
		Phone.press(Phone.FIRE);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor("the menu again", () -> !GameCore.interrupted);
		Start.selected("the first row", 6, 0);
		Thread.sleep(300);
		assertEquals("the fire pressed under the overlay does nothing", 0, GameCore.hud.screenState);

		long[] mediaTime = { 0 };
		int[] starts = { 0 };
		// Every call returns null except getMediaTime, which reports mediaTime[0]; each start call
		// is counted.
		GameCore.musicPlayer = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(),
				new Class[] { Player.class }, (proxy, method, args) -> {
					if (method.getName().equals("start")) {
						starts[0]++;
					}
					return method.getName().equals("getMediaTime") ? Long.valueOf(mediaTime[0]) : null;
				});
		// With the media time stuck at 0, the watchdog must call start.
		MenuScreen.musicEnabled = true;
		Phone.waitFor("the stalled music restarted", () -> starts[0] > 0);
		mediaTime[0] = 5000;
		Thread.sleep(200);
		// After the 200 ms pause, the count is reset so that only starts made while the media time
		// reads 5000 are counted.
		starts[0] = 0;
		Thread.sleep(2500);
		assertEquals("playing music is left alone", 0, starts[0]);
	}
}
