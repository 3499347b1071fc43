package com.torvato.novusapp;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. The first startApp builds the canvas, shows it full screen and starts its frame
 * loop; later calls (after a pause) change nothing, since pauseApp parks the game as hideNotify
 * does.
 */
public class NovusMidlet extends MIDlet {

    public static NovusMidlet instance;
    public static NovusMidlet midlet;
    public static NovusMidlet soundPlayer;
    public static GameCanvasView canvas;

    /**
     * Drawn at the bottom of the about screen: "v" and MIDlet-Version.
     */
    public static String statusText;

    public void startApp() {
        if (canvas == null) {
            instance = midlet = soundPlayer = this;
            statusText = "v" + getAppProperty("MIDlet-Version");
            canvas = new GameCanvasView();
            canvas.setFullScreenMode(true);
            Display.getDisplay(this).setCurrent(canvas);
            canvas.startGameThread();
        }
    }

    public void pauseApp() {
        if (canvas != null) {
            canvas.hideNotify();
        }
    }

    public void destroyApp(boolean unconditional) {
        GameCanvasView.running = false;
        GameCanvasView.stopMusic();
    }

    /**
     * Called from the game thread once its loop has ended.
     */
    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
