package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;

/**
 * Message screen shown from the game link menu entry.
 */
public final class IntroScreen {
    
    private static int stage = 1;
    private static boolean active = false;
    private static int tick;
    
    /**
     * Show the message and handle confirm or cancel.
     */
    public static void dismiss() {
        // The strip is rebuilt on every call, which also puts its scroll back to 0.
        active = true;
        ItemStrip.setArea(2, 56, Game.screenWidth - 4, Game.screenHeight - 56);
        ItemStrip.addItem(72, 0);
        
        if (active) {
            if (Game.wasCancelPressed()) {
                MainMenu.messageActive = false;
                Game.screenManager.repaintNeeded = true;
            }
            
            if (Game.wasConfirmPressed()) {
                try {
                    NovusMidlet.midlet.platformRequest((String)null);
                    Game.running = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Paint the message screen.
     */
    public static void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        // The tick counter wraps within 0..511 through the mask.
        tick = ++tick & 511;
        
        if (active && stage == 4) {
            ItemStrip.paintItemsOnly(g);
        }
        
        try {
            if (stage != 4 && active) {
                ItemStrip.paintItemsOnly(g);
            }
        } catch (Exception e) {
        }
        
        // Same idle timeout check as in MainMenu. The next MainMenu.update then switches to state
        // 8.
        if (Game.lastFrameTime != 0L && System.currentTimeMillis() > Game.lastFrameTime + Game.idleTimeout) {
            Game.sound.stop();
            Game.timeoutFlag = true;
        }
        
        Game.lastFrameTime = System.currentTimeMillis();
        Game.screenManager.paintSoftKeys(g, 2, 0);
    }
}
