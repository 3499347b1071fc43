package com.torvato.novusapp;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class NovusMidlet extends MIDlet {

   static NovusMidlet midlet;
   static Engine engine;

   public void startApp() {
      // startApp runs again on every resume; only the first call builds the canvas and its loop.
      if (midlet == null) {
         midlet = this;
         engine = new Engine();
         Display.getDisplay(this).setCurrent(engine);
         engine.setFullScreenMode(true);
         try {
            engine.start();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   public void pauseApp() {
      // An interruption during play opens the in-game menu.
      if (Engine.state == Engine.STATE_PLAY && !Engine.hud.open && !Engine.level.finished) {
         Engine.hud.showMenu(false);
      }
   }

   public void destroyApp(boolean unconditional) {
      Engine.running = false;
      engine = null;
      midlet = null;
   }

   final void exit() {
      destroyApp(true);
      notifyDestroyed();
   }
}
