/*
 * Shows the game-link message as an ItemStrip item and waits for an answer. Cancel clears
 * MainMenu.messageActive so the menu takes over again, and confirm passes GameEngine.lastMessage
 * to the platform and stops the engine. MainMenu.update calls dismiss and MainMenu.paint2 calls
 * paint while messageActive is set.
 */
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
        active = true;
        // Each call empties the strip and re-adds item 72, so the message is rebuilt on every
        // update while it is shown.
        ItemStrip.setArea(2, 56, GameEngine.screenWidth - 4, GameEngine.screenHeight - 56);
        ItemStrip.addItem(72, 0);
        
        if (active) {
            if (GameEngine.wasCancelPressed()) {
                MainMenu.messageActive = false;
                GameEngine.screenManager.repaintNeeded = true;
            }
            
            if (GameEngine.wasConfirmPressed()) {
                try {
                    // If platformRequest throws, the stack trace is printed and the engine keeps
                    // running.
                    NovusMidlet.midlet.platformRequest(GameEngine.lastMessage);
                    GameEngine.running = false;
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
        g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
        // Frame counter kept in 0 to 511: from 511 the increment gives 512, and 512 & 511 is 0.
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
        
        // When more than idleTimeout ms have passed since the last stamp, sound stops and
        // timeoutFlag is raised. MainMenu.update then switches to state 8.
        if (GameEngine.lastFrameTime != 0L && System.currentTimeMillis() > GameEngine.lastFrameTime + GameEngine.idleTimeout) {
            GameEngine.sound.stopPlayers();
            GameEngine.timeoutFlag = true;
        }
        
        GameEngine.lastFrameTime = System.currentTimeMillis();
        GameEngine.screenManager.paintSoftKeys(g, 2, 0);
    }
}
