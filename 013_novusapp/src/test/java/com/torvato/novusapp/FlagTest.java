/*
 * Takes the app to effect 0 and checks each colour set of the flag in fixed screen boxes, pressing
 * fire once per set. Solid colours are checked with Start.fills, which waits until nine tenths of
 * a box matches. Set 2 is checked by its texture colour and by the absence of any plain grey. The
 * press after set 5 must reach effect 6 with no flag left.
 */
package com.torvato.novusapp;

import static com.torvato.novusapp.Start.BLUE;
import static com.torvato.novusapp.Start.GREEN;
import static com.torvato.novusapp.Start.ORANGE;
import static com.torvato.novusapp.Start.RED;
import static com.torvato.novusapp.Start.WHITE;
import static com.torvato.novusapp.Start.count;
import static com.torvato.novusapp.Start.fills;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** The waving flag in its six colour sets, one key press each; set 2 wears the texture. */
public class FlagTest {

	@Test
	public void eachKeyShowsTheNextColourSetOfTheWavingFlag() throws Exception {
		Start.to(0);
		fills("set 0: the white corner", 60, 118, 40, 30, WHITE);
		fills("set 0: the red upright", 118, 118, 12, 80, RED);
		fills("set 0: the red bar", 60, 162, 40, 10, RED);
		// The black count is taken once, so any later difference shows the flag has moved.
		final int black = Phone.count(0, 60, 240, 200, 0);
		Phone.waitFor("the flag to wave", () -> Phone.count(0, 60, 240, 200, 0) != black);

		Phone.press(Phone.FIRE);
		// Set 1 must be mostly blue with some white, and any red at all fails it.
		Phone.waitFor("set 1: blue with a white saltire", () -> count(30, 90, 180, 140, BLUE) > 8000
				&& count(30, 90, 180, 140, WHITE) > 500 && count(30, 90, 180, 140, RED) == 0);

		Phone.press(Phone.FIRE);
		Phone.waitFor("set 2: the texture's colour", () -> Phone.count(30, 90, 180, 140, 0xC08040) > 10000);
		// The colour rule matches every non-black grey or white, so a single untextured pixel in
		// the box fails the test.
		assertEquals("no untextured set-2 colour", 0, count(30, 90, 180, 140, (r, g, b) -> r == g && g == b && r > 0));

		Phone.press(Phone.FIRE);
		// The boxes sit inside their stripes so that waving edges still leave nine tenths of each
		// box in one colour.
		fills("set 3: green at the hoist", 58, 118, 34, 80, GREEN);
		fills("set 3: white in the middle", 110, 118, 30, 80, WHITE);
		fills("set 3: orange at the fly", 160, 118, 25, 80, ORANGE);

		Phone.press(Phone.FIRE);
		fills("set 4: green at the hoist", 58, 118, 34, 80, GREEN);
		fills("set 4: red at the fly", 160, 118, 25, 80, RED);

		Phone.press(Phone.FIRE);
		fills("set 5: blue at the hoist", 58, 118, 34, 80, BLUE);
		fills("set 5: white in the middle", 110, 118, 30, 80, WHITE);
		fills("set 5: red at the fly", 160, 118, 25, 80, RED);

		// Effect 6 alone is not enough: no blue may remain where set 5 had its hoist.
		Phone.press(Phone.FIRE);
		Phone.waitFor("the weather, without the flag, after the last set",
				() -> Engine.effect == 6 && count(58, 118, 34, 80, BLUE) == 0);
	}
}
