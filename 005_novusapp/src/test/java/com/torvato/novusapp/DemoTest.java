/*
 * Starts on the demo screen, checks that menu keys cannot get past it, and opens and closes the
 * buy question. Moving Game.lastClickTime back then takes the demo across its four-minute limit.
 * After that, only the demo-over screen's buy question and exit are left.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** The trial: the demo screen before the menu, four minutes of demo, then only the demo-over screen. */
public class DemoTest {

	@Test
	public void theDemoRunsFourMinutesThenOnlyOffersBuyingOrLeaving() throws Exception {
		Start.toDemoScreen();
		assertEquals("http://localhost:8080/novusapp", Game.gameLinkUrl);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN);
		// This passes only while the state is GS_MENU and row 0 shows no highlight, meaning the
		// demo screen still covers the menu.
		assertFalse("menu keys do not pass the demo screen", Start.row(0, Start.SELECTED) || Game.state != Game.GS_MENU);

		Start.press(Phone.LEFT_SOFT, "the buy question", () -> Game.linkOpening);
		Phone.shows("its text", 2, 56, 124, 60, Start.NORMAL);
		Start.press(Phone.LEFT_SOFT, "back closes it", () -> !Game.linkOpening);

		Phone.press(Phone.RIGHT_SOFT);
		Phone.shows("the main menu", 0, Start.ROW_TOP, 128, Start.ROW, Start.SELECTED);
		// 230000 ms puts the last click 3 min 50 s back, inside the 240000 ms limit.
		Game.lastClickTime = System.currentTimeMillis() - 230000;
		Phone.press(Phone.DOWN);
		Phone.shows("inside the four minutes the menu takes keys", 0, Start.ROW_TOP + Start.ROW, 128, Start.ROW, Start.SELECTED);

		// Another 11000 ms makes it 241000, past the limit, so the menu stops taking keys.
		Game.lastClickTime -= 11000;
		Phone.waitFor("the demo-over screen with its exit label", () -> Phone.count(0, Start.ROW_TOP, 128, 98, Start.SELECTED) == 0
				&& Phone.count(90, 146, 38, 14, Start.NORMAL) > 0);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN);
		Phone.waitFor("the menu is gone", () -> Phone.count(0, Start.ROW_TOP, 128, 98, Start.SELECTED) == 0);

		Start.press(Phone.LEFT_SOFT, "buying is still offered", () -> Game.linkOpening);
		Start.press(Phone.LEFT_SOFT, "back closes it", () -> !Game.linkOpening);
		// The link stays active until the exit below, when destroyApp clears linkActive.
		assertTrue(Game.linkActive);

		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the MIDlet to end", () -> NovusMidlet.midlet == null);
		assertFalse(Game.linkActive);
	}
}
