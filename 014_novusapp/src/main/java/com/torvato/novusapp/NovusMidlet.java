package com.torvato.novusapp;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class NovusMidlet extends MIDlet {

    public static NovusMidlet midlet;

    public void startApp() {

        // startApp runs again on every resume, so only the first call builds the canvas.
        if (midlet == null) {
            midlet = this;
            Game core = new Game();
            Display.getDisplay(this).setCurrent(core);
            core.setFullScreenMode(true);
            core.start();
        }
    }

    public void pauseApp() {
        Game.interrupted = true;
    }

    public void destroyApp(boolean unconditional) {
        Game.running = false;
        midlet = null;
        notifyDestroyed();
    }
}
