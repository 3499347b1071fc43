/*
 * Takes the app to effect 8 and watches the first picture slide in, then hold at the foot with
 * yellow on the left and blue on the right. The second picture then holds lower with the colours
 * swapped.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** The two run-length pictures slide in with their two gradients, hold, and make way for the next. */
public class ScrollerTest {

	@Test
	public void bothPicturesSlideInAndHoldAtTheFoot() throws Exception {
		Start.to(8);
		Phone.waitFor("picture 0 seen while it slides in from the lower left", () -> SceneEffects.state == 0
				&& Phone.count(0, 241, 240, 79, 0x0000FF) > 0);
		Phone.waitFor("picture 0 held at the foot: top gradient left, bottom gradient right", () -> Phone.count(1,
				240, 118, 1, 0xFFFF00) == 118 && Phone.count(122, 240, 118, 1, 0x0000FF) == 118);
		// Column 120 falls between the halves; averaging 0xFFFF00 and 0x0000FF per channel gives
		// 0x7F7F7F.
		Phone.waitFor("the edge pixel is the average of both", () -> Phone.count(120, 240, 1, 1, 0x7F7F7F) == 1);
		Phone.waitFor("the bottom colour's gradient runs toward cyan", () -> Phone.count(122, 241, 118, 79, 0x0000FF) == 0);

		Phone.waitFor("picture 1 held at the foot, the other way round", () -> Phone.count(0, 256, 118, 1,
				0x0000FF) == 118 && Phone.count(122, 256, 118, 1, 0xFFFF00) == 118);
		assertEquals(2, SceneEffects.mode);
	}
}
