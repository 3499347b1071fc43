package com.torvato.novusapp;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class NovusMidlet extends MIDlet {

	public static NovusMidlet midlet;

	/**
	 * Read from the MIDlet-Version property, or "V?.??" when the property is absent; the about
	 * page draws it.
	 */
	public static String versionText;

	public void startApp() {
		// startApp runs again on every resume, so only the first call builds the canvas and starts
		// its loop.
		if (midlet == null) {
			versionText = getAppProperty("MIDlet-Version");
			if (versionText == null) {
				versionText = "V?.??";
			}
			midlet = this;
			GameCore core = new GameCore();
			core.setFullScreenMode(true);
			Display.getDisplay(this).setCurrent(core);
			core.start();
		}
	}

	public void pauseApp() {
		GameCore.interrupt();
	}

	public void destroyApp(boolean unconditional) {
		GameCore.menuRunning = false;
		GameCore.stopMusic();
		GameCore.saveSettings();
		midlet = null;
		notifyDestroyed();
	}
}
