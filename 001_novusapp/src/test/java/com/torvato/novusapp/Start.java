package com.torvato.novusapp;

import com.torvato.novusapp.testkit.Phone;

/** The way into the game that most tests take. */
final class Start {

	/** Language list, sound prompt, logos and loading: up to the first screen after loading. */
	static void toLoaded(int languageDowns, int soundKey) throws Exception {
		Phone.start(176, 220);
		Phone.waitFor("the language list", () -> GameEngine.screenState == 6);
		for (int i = 0; i < languageDowns; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		Phone.press(soundKey);
		Phone.waitFor("the end of loading", () -> GameEngine.screenState == 1);
	}
}
