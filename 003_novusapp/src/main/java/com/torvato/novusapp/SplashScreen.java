/*
 * Shows a logo screen and, once openUrl has run, a scrolling text block that can pass a link to
 * the platform. loadAssets runs first: it loads the logo, sets up the ticker and keeps the link
 * from an application property. openUrl enlarges the text area and acts on the keys, and paint
 * draws the result.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen {
  static Image logo;
  static int screen = 1;
  public static String url;
  static boolean showLink = false;
  static int frame;

  public static final void loadAssets() {
      try { logo = Image.createImage("/thq-logo_gmgw.png"); } catch (Exception ex) {}
      screen = 1;
      initScreen();
      try { NovusMidlet.midlet.getAppProperty("GMG_Property_1"); } catch (Exception ex) {}
      try { NovusMidlet.midlet.getAppProperty("GMG_Property_2"); } catch (Exception ex) {}
      try { NovusMidlet.midlet.getAppProperty("GMG_Property_3"); } catch (Exception ex) {}
      // Only the fourth property is kept; it is the address that openUrl passes to
      // platformRequest.
      try { url = NovusMidlet.midlet.getAppProperty("GMG_Property_4"); } catch (Exception ex) {}
  }

  private static void initScreen() {
      Ticker.setArea(2, 232, 348, 44);
      Ticker.addItem(143, 0);
  }

  /**
   * Each call resets the ticker, so the scroll offset returns to 0. Confirm asks the platform to
   * open url and sets Engine.running false, while cancel hides the overlay.
   */
  public static final void openUrl() {
      showLink = true;
      Ticker.setArea(2, 56, 348, 360);
      Ticker.addItem(143, 0);
      if (showLink) {
          if (Engine.isCancelPressed()) Overlay.visible = false;
          if (Engine.isConfirmPressed()) {
              try { NovusMidlet.midlet.platformRequest(url); Engine.running = false; } catch (Exception e) { e.printStackTrace(); }
          }
      }
  }

  public static final void paint(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 352, 416);
      graphics.setColor(255, 255, 255);
      graphics.fillRect(0, 0, 352, 32);
      // Anchor 20 is Graphics.TOP | Graphics.LEFT, so this centres the logo horizontally, 2 pixels
      // from the top, on the white band.
      graphics.drawImage(logo, 176 - (logo.getWidth() >> 1), 2, 20);
      frame++;
      frame &= 511;
      if (showLink && screen == 4) Ticker.drawLoop(graphics);
      try { if (screen != 4 && showLink) Ticker.drawLoop(graphics); } catch (Exception ex) {}
      Engine.menu.paint(graphics, 2, 0);
  }
}
