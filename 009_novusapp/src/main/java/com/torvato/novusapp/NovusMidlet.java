package com.torvato.novusapp;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class NovusMidlet extends MIDlet {

  public static NovusMidlet midlet;

  public void startApp() {
    // startApp runs again on every resume, so only the first call builds the canvas; it
    // is set going before it is shown, so its first paint finds the renderer.
    if (midlet == null) {
      midlet = this;
      Game game = new Game();
      game.start();
      Display.getDisplay(this).setCurrent(game);
    }
  }

  public void pauseApp() {
  }

  public void destroyApp(boolean unconditional) {
    Game.running = false;
    notifyDestroyed();
  }
}
