package com.torvato.novusapp;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class NovusMidlet extends MIDlet {

    public static NovusMidlet midlet;
    public static Game game;

    public void startApp() {

        // startApp runs again on every resume, so only the first call builds the canvas. The
        // pause that pauseApp asked for is opened by the scene through Game.interrupted; a resume on a
        // menu or the loading screen, with no game in play, drops it.
        if (midlet == null) {
            midlet = this;
            game = new Game();
            Display.getDisplay(this).setCurrent(game);
            game.setFullScreenMode(true);
            game.start();
        } else if (Game.state != Game.PLAYING) {
            Game.interrupted = false;
        }
    }

    public void pauseApp() {
        Game.interrupted = true;
    }

    public void destroyApp(boolean unconditional) {
        Game.running = false;
        game = null;
        midlet = null;
        notifyDestroyed();
    }
}
