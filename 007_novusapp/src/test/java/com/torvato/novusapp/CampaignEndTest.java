package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** The last level of the campaign won in play: the campaign-complete text, and progress starts over. */
public class CampaignEndTest {

	@Test
	public void theLastLevelWonEndsTheCampaign() throws Exception {
		Start.toBriefing();
		Start.seed(2);
		Phone.press(Phone.FIRE);
		Start.battle("the battle");
		MenuScreen.currentLevel = 11;
		Start.winByAirstrikes();
		Start.at(26);
		Phone.shows("the campaign-complete text", 4, 16, 172, 60, 0xFFFF00);
		assertEquals("progress starts over", 0, MenuScreen.currentLevel);
		Phone.press(Phone.FIRE);
		Start.at(0);
	}
}
