/*
 * Shows a start-up screen with a logo on a white top band and a scrolling text panel built with
 * SpriteRow, which can open a web address read from the application properties. loadAssets must
 * run first: it loads the logo, sets up a small text area and stores that address in storeUrl.
 * openStoreLink enlarges the panel and handles back and select, and paintSplash draws the band,
 * the logo, the panel and a prompt.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen
{
    static Image logo;
    static int stage;
    public static String storeUrl;
    static boolean exitRequested;
    static int frame;
    
    static {
        SplashScreen.stage = 1;
        SplashScreen.exitRequested = false;
    }
    
    public static final void loadAssets() {
        try {
            SplashScreen.logo = Image.createImage("/thq-logo_gmgw.png");
        }
        catch (Exception ex) {}
        SplashScreen.stage = 1;
        initBanner();
        try {
            NovusMidlet.instance.getAppProperty("GMG_Property_1");
        }
        catch (Exception ex3) {}
        try {
            NovusMidlet.instance.getAppProperty("GMG_Property_2");
        }
        catch (Exception ex2) {}
        try {
            NovusMidlet.instance.getAppProperty("GMG_Property_3");
        }
        catch (Exception ex4) {}
        try {
            // getAppProperty returns null for a missing key, which leaves storeUrl null.
            SplashScreen.storeUrl = NovusMidlet.instance.getAppProperty("GMG_Property_4");
        }
        catch (Exception ex5) {}
    }
    
    private static void initBanner() {
        // A 236 by 44 text area at y 232 that holds the single text block 143.
        SpriteRow.setArea(2, 232, 236, 44);
        SpriteRow.addPoint(143, 0);
    }
    
    public static final void openStoreLink() {
        SplashScreen.exitRequested = true;
        // Each call rebuilds the panel at the taller 344-pixel size below the header, which also
        // resets its scroll to 0.
        SpriteRow.setArea(2, 56, 236, 344);
        SpriteRow.addPoint(143, 0);
        if (SplashScreen.exitRequested) {
            if (Game.isBackPressed()) {
                Menu.storeOpen = false;
                Game.returnToMenu = true;
            }
            if (Game.isSelectPressed()) {
                try {
                    // The address is passed to the device, and the game loop stops only if that
                    // call returns normally.
                    NovusMidlet.instance.platformRequest(SplashScreen.storeUrl);
                    Game.running = false;
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    
    public static final void paintSplash(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 400);
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, 240, 32);
        // Anchor 20 is top-left, so the logo is centred by subtracting half its width, and it sits
        // at y 2.
        g.drawImage(SplashScreen.logo, 120 - (SplashScreen.logo.getWidth() >> 1), 2, 20);
        ++SplashScreen.frame;
        // The frame counter wraps at 512.
        SplashScreen.frame &= 0x1FF;
        // Taken together, the two checks paint the panel whenever exitRequested is set, whatever
        // the stage.
        if (SplashScreen.exitRequested && SplashScreen.stage == 4) {
            SpriteRow.paintSprites(g);
        }
        try {
            if (SplashScreen.stage != 4 && SplashScreen.exitRequested) {
                SpriteRow.paintSprites(g);
            }
        }
        catch (Exception ex) {}
        Game.menu.drawPrompt(g, 2, 0);
    }
}
