/*
 * Plays a quick match from the team chooser to full time. Two fire presses start and stop the
 * kick-off's power bar, and the ball must then fly into the other half with the camera following
 * it. The clock is then forced to its last minute so the match ends and returns to the main menu.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

public class MatchPlayTest {

	@Test
	public void kickOffWithThePowerMeterThenTheClockRunsAndFullTimeEndsTheMatch() throws Exception {
		Start.toMainMenu();
		Phone.press(Phone.FIRE);
		Phone.waitFor("the team chooser", () -> MainCanvas.screens.state == 51);
		Phone.press(Phone.FIRE);
		MatchEngine match = MainCanvas.matchEngine;
		Phone.waitFor("the kick-off", () -> MainCanvas.gameState == MainCanvas.MATCH && match.introTicks == 20);
		assertEquals(MatchEngine.KICK_OFF, match.phase);
		assertEquals("the human side kicks off", 0, match.carrierSide);
		assertEquals(0, MainCanvas.ball.x);

		Phone.press(Phone.FIRE);
		Phone.shows("the power bar filling", 150, 8, 60, 8, 0x00FF00);
		// The second condition ends the wait if the ball has already left the carrier, so the fire
		// press below cannot hang the test.
		Phone.waitFor("some power", () -> PowerMeter.barWidth >= 20 << 16 || match.carrierSide < 0);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the ball in the air towards the other half", () -> match.carrierSide < 0 && MainCanvas.ball.x > 300);
		assertEquals(MatchEngine.PLAY, match.phase);
		Phone.waitFor("the camera on the ball", () -> MainCanvas.renderer.camX > 200);
		Phone.waitFor("the clock", () -> MainCanvas.players.matchTime >= 1);

		MainCanvas.players.matchTime = 79;
		// From 79 the clock only has to reach 80 to end the match.
		Phone.waitFor("full time", () -> match.phase == MatchEngine.FULL_TIME && MainCanvas.players.matchTime == 80);
		Phone.shows("its text", 100, 190, 152, 20, 0xFFFFFF);
		Phone.waitFor("the main menu", () -> MainCanvas.screens.state == 0);
		assertNotEquals(MainCanvas.MATCH, MainCanvas.gameState);
	}
}
