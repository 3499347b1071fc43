package com.torvato.novusapp;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class NovusMidlet extends MIDlet {

    public static NovusMidlet midlet;

    /**
     * "v" and the MIDlet-Version property, or "v?" when the property is absent; the About page
     * shows it.
     */
    public static String footerText;

    public void startApp() {

        // startApp runs again on every resume; only the first call builds the canvas. After an
        // interruption the menu waits for FIRE.
        if (midlet == null) {
            midlet = this;
            String version = getAppProperty("MIDlet-Version");
            footerText = "v" + (version == null ? "?" : version);

            GameCanvas canvas = new GameCanvas();
            Display.getDisplay(this).setCurrent(canvas);
            canvas.start();
        }
    }

    public void pauseApp() {
        GameCanvas.interrupted = true;
        GameCanvas.stopMusic();
    }

    public void destroyApp(boolean unconditional) {
        GameCanvas.running = false;
        midlet = null;
        notifyDestroyed();
    }
}
