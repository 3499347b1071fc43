package com.torvato.novusapp;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class NovusMidlet extends MIDlet {

    public static NovusMidlet midlet;
    public static MainCanvas canvas;

    public void startApp() {
        // startApp runs again on every resume, so only the first call builds the canvas and
        // starts its loop.
        if (midlet == null) {
            midlet = this;
            canvas = new MainCanvas();
            Display.getDisplay(this).setCurrent(canvas);
            canvas.setFullScreenMode(true);
            canvas.start();
        }
    }

    public void pauseApp() {
        Engine.interrupted = true;
    }

    public void destroyApp(boolean unconditional) {
        Engine.running = false;
        canvas = null;
        midlet = null;
        notifyDestroyed();
    }
}
