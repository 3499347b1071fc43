/*
 * MIDlet entry point that builds the Game canvas once, shows it full screen and starts it; a pause
 * leaves back pressed only during play, and destroy clears running and the static references
 * before notifying the platform.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class NovusMidlet extends MIDlet {

    public static NovusMidlet instance;
    public static Game core;

    public void startApp() {
        // startApp runs again on every resume, so only the first call builds the engine.
        if (instance == null) {
            instance = this;
            core = new Game();
            core.setFullScreenMode(true);
            Display.getDisplay(this).setCurrent(core);
            core.start();
        }
    }

    public void pauseApp() {
        // Outside play this clears any back press left pending.
        Game.backPressed = Game.state == Game.PLAYING;
    }

    public void destroyApp(boolean unconditional) {
        Game.running = false;
        core = null;
        instance = null;
        notifyDestroyed();
    }
}
