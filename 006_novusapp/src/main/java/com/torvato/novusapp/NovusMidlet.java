package com.torvato.novusapp;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class NovusMidlet extends MIDlet {

	public static NovusMidlet midlet;
	public static Display display;

	/**
	 * Read from the MIDlet-Version property, or "V?.??" when the property is absent.
	 */
	public static String versionText;

	public void startApp() {
		// startApp runs again on every resume; only the first call builds the canvas.
		if (midlet != null) {
			return;
		}
		versionText = getAppProperty("MIDlet-Version");
		if (versionText == null) {
			versionText = "V?.??";
		}
		midlet = this;
		display = Display.getDisplay(this);
		GameCore core = new GameCore();
		core.setFullScreenMode(true);
		display.setCurrent(core);
		core.start();
	}

	public void pauseApp() {
		GameCore.interrupted = true;
		GameCore.stopMusic();
	}

	public void destroyApp(boolean unconditional) {
		GameCore.running = false;
		GameCore.refresh();
	}

	/** The end of the loop: the tournament and its rewards are saved, then the MIDlet ends. */
	void exit() {
		GameCore.refresh();
		midlet = null;
		notifyDestroyed();
	}
}
