/*
 * MIDlet lifecycle entry point. The first startApp reads the version property, creates the
 * GameEngine, makes it the full-screen current display and starts the game. pauseApp only sets
 * GameEngine.timeoutFlag. destroyApp clears the static references before calling notifyDestroyed.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class NovusMidlet extends MIDlet {

    public static NovusMidlet midlet;
    public static GameEngine core;

    public static Display NovusDisplay;

    public static boolean systemInterrupt;

    public static String appVersion;	// System info

    public void startApp() {

        // midlet is null only before the first start, so a resume after a pause skips building the
        // engine again and just clears systemInterrupt.
        if (midlet == null) {

            appVersion = this.getAppProperty("MIDlet-Version");
            if (appVersion == null) {
                appVersion = "V?.??";
            }

            // Create the GameEngine & start the game.
            midlet = this;
            core = new GameEngine();
            NovusDisplay = Display.getDisplay(this);
            NovusDisplay.setCurrent(core);
            core.setFullScreenMode(true);
            core.startGame();

            return;
        }

        systemInterrupt = false;
    }

    public void pauseApp() {
        GameEngine.timeoutFlag = true;
    }

    public void destroyApp(boolean unconditional) {
        try {
            NovusDisplay = null;
            GameEngine.gameThread = null;

            core = null;
            midlet = null;

            System.gc();

        } catch (Exception e) {
        }

        notifyDestroyed();
    }

    public void kill_midlet() {
        destroyApp(true);
    }
}
