package com.torvato.novusapp;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class NovusMidlet extends MIDlet {

    public static NovusMidlet midlet;

    /**
     * Drawn at the bottom of About: the MIDlet-Version property, or "V?.??" when it is absent.
     */
    public static String title;

    private static Game canvas;

    public void startApp() {

        // startApp runs again on every resume, so only the first call builds the canvas and starts
        // its loop.
        if (midlet == null) {
            midlet = this;
            title = getAppProperty("MIDlet-Version");
            if (title == null) {
                title = "V?.??";
            }
            canvas = new Game();
            canvas.setFullScreenMode(true);
            Display.getDisplay(this).setCurrent(canvas);
            canvas.start();
        }
    }

    public void pauseApp() {
        Game.screenChangePending = true;
        Game.stopMusic();
    }

    public void destroyApp(boolean unconditional) {
        Game.linkActive = false;
        Game.stopMusic();
        canvas = null;
        midlet = null;
        notifyDestroyed();
    }
}
