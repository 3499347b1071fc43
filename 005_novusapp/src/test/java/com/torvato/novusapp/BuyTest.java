/*
 * From the demo screen, left soft asks the buy question and right soft confirms it. The MIDlet has
 * ended once destroyApp leaves NovusMidlet.midlet null.
 */
package com.torvato.novusapp;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

public class BuyTest {

	@Test
	public void confirmingTheBuyQuestionOpensTheLinkAndEndsTheGame() throws Exception {
		Start.toDemoScreen();
		Phone.shows("the link label", 0, 146, 60, 14, Start.NORMAL);
		Phone.press(Phone.LEFT_SOFT);
		Phone.shows("the buy question", 2, 56, 124, 60, Start.NORMAL);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the MIDlet to end", () -> NovusMidlet.midlet == null);
	}
}
