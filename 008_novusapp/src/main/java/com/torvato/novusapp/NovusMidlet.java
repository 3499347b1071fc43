package com.torvato.novusapp;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class NovusMidlet extends MIDlet {

	public static NovusMidlet midlet;
	public static Display display;

	/**
	 * Read from the MIDlet-Version property, or "V?.??" when the property is absent; the About page
	 * shows it.
	 */
	public static String footerText;

	public void startApp() {
		// startApp runs again on every resume; only the first call builds the canvas.
		if (midlet != null) {
			return;
		}
		footerText = getAppProperty("MIDlet-Version");
		if (footerText == null) {
			footerText = "V?.??";
		}
		midlet = this;
		display = Display.getDisplay(this);
		MainCanvas canvas = new MainCanvas();
		canvas.setFullScreenMode(true);
		display.setCurrent(canvas);
		canvas.start();
	}

	public void pauseApp() {
		MainCanvas.promptOnPause = true;
	}

	public void destroyApp(boolean unconditional) {
		MainCanvas.running = false;
	}

	/** The end of the loop, after Exit: the MIDlet ends. */
	void exit() {
		midlet = null;
		notifyDestroyed();
	}
}
