/*
 * Puts a dynamic-proxy Player in place of the music, one that counts its start calls and never
 * advances past time 0. The test then checks that the watchdog restarts that music. It also checks
 * that an emulator pause and resume brings up an overlay that only the left soft key dismisses.
 * Last, it checks that the watchdog leaves the music alone on the pause menu.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.torvato.novusapp.testkit.Phone;

/** The interruption overlay in the menus, and the music watchdog. */
public class OverlayTest {

	/**
	 * This counter is shared by every stalled proxy, so the checks compare it with a reading taken
	 * earlier, not with a fixed number.
	 */
	private static final AtomicInteger starts = new AtomicInteger();

	/** A player that never gets past time 0, as on a handset whose music stalled. */
	private static Player stalled() {
		// getMediaTime always gives 0 and getState always gives PREFETCHED; start only counts, and
		// every other call does nothing.
		return (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[] {Player.class},
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getMediaTime":
						return 0L;
					case "getState":
						return Player.PREFETCHED;
					case "start":
						starts.incrementAndGet();
						return null;
					default:
						return null;
					}
				});
	}

	@Test
	public void overlayUntilSelectThenMusicAgainAndTheWatchdog() throws Exception {
		Start.toMainMenu(0, Phone.FIRE);
		GameCore.musicPlayer = stalled();
		Phone.waitFor("the watchdog restarts stalled music", () -> starts.get() > 0);

		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		// The overlay covers the whole menu, so no red highlight pixel is left on screen.
		Phone.waitFor("the overlay", () -> Phone.count(0, 0, 208, 208, Start.RED) == 0);
		Phone.shows("its text", 60, 104, 88, 16, Start.TEXT);
		Phone.shows("the select icon", 2, 194, 12, 12, 0xC0C0C0);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.RIGHT_SOFT);
		Thread.sleep(300);
		// FIRE and right soft were pressed under the overlay, yet it still shows.
		assertTrue("only select ends it", GameCore.helpShowing);
		int before = starts.get();
		Phone.press(Phone.LEFT_SOFT);
		Phone.shows("the main menu again", 0, Start.mainRowY(), 208, 14, Start.RED);
		Thread.sleep(300);
		assertEquals("the fire pressed under the overlay does nothing", 0, GameCore.menu.screenId);
		assertTrue("music again", starts.get() > before);

		// The pause menu is left out of the watchdog.
		GameCore.menu.enterHud();
		// enterHud opens the pause menu; after a 500 ms settle, the start count must not change
		// for 3 seconds.
		Phone.waitFor("the pause menu", () -> GameCore.menu.screenId == 3);
		Thread.sleep(500);
		int paused = starts.get();
		Thread.sleep(3000);
		assertEquals(paused, starts.get());
	}
}
