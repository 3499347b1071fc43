/*
 * Holds up to eight item ids with flags and draws them through GameEngine.levelLoader.drawItem
 * inside the rectangle set by setArea, shifted by a vertical scroll offset. Callers call setArea
 * first because it empties the list, then addItem, then scrollItems on input and paintItems or
 * paintItemsOnly when drawing. The result of the last drawItem call in a paint pass decides
 * whether scrolling down is still allowed.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;

/**
 * Scrollable strip of text items drawn inside a rectangular area.
 */
public final class ItemStrip {
    
    /**
     * Fixed capacity of eight; addItem drops further items without an error.
     */
    private static int[] itemIds = new int[8];
    private static int[] itemFlags = new int[8];
    private static int itemCount = 0;
    private static int originX;
    private static int originY;
    private static int areaWidth;
    private static int areaHeight;
    /**
     * Always 0 or negative. Moving up adds 8 and is clamped at 0, and moving down subtracts 8.
     */
    private static int scrollOffset = 0;
    
    private static int index;
    /**
     * Written by the last drawItem call of each paint pass and read by scrollItems. Scrolling down
     * stops only after a paint has reported that everything is visible.
     */
    private static boolean allItemsVisible = false;
    
    /**
     * Add item to the strip.
     */
    public static void addItem(int itemId, int flags) {
        if (itemCount < itemIds.length) {
            itemIds[itemCount] = itemId;
            itemFlags[itemCount] = flags;
            itemCount++;
        }
    }
    
    /**
     * Clear the strip and set the area for item display.
     */
    public static void setArea(int x, int y, int width, int height) {
        itemCount = 0;
        originX = x;
        originY = y;
        areaWidth = width;
        areaHeight = height;
        scrollOffset = 0;
    }
    
    /**
     * Scroll items based on input.
     */
    public static void scrollItems() {
        if (GameEngine.keyUpHeld) {
            // On a screen 16 px into the scroll, up gives -8 and then 0, and further presses stay
            // at 0.
            scrollOffset += 8;
            if (scrollOffset > 0) {
                scrollOffset = 0;
            }
        }
        if (GameEngine.keyDownHeld && !allItemsVisible) {
            scrollOffset -= 8;
        }
    }
    
    /**
     * Paint items and scroll arrows.
     */
    public static void paintItems(Graphics g) {
        for (index = 0; index < itemCount; index++) {
            // Each call overwrites allItemsVisible, so only the last item's result counts.
            allItemsVisible = GameEngine.levelLoader.drawItem(g, itemIds[index], originX, originY, areaWidth, areaHeight, 
                    16, GameEngine.trailColorYellow, itemFlags[index], scrollOffset);
        }
        
        // Up arrow at a quarter of the width, shown once scrolled. On a 176 px wide screen both
        // lines meet at x 44, 10 px above the bottom edge.
        if (scrollOffset < 0) {
            Renderer.graphics.drawLine((GameEngine.screenWidth >> 2) - 8, GameEngine.screenHeight - 2, GameEngine.screenWidth >> 2, GameEngine.screenHeight - 10);
            Renderer.graphics.drawLine((GameEngine.screenWidth >> 2) + 8, GameEngine.screenHeight - 2, GameEngine.screenWidth >> 2, GameEngine.screenHeight - 10);
        }
        
        // Down arrow at three quarters of the width, pointing at the bottom edge, shown while
        // items remain below the area.
        if (!allItemsVisible) {
            Renderer.graphics.drawLine(GameEngine.screenWidth - (GameEngine.screenWidth >> 2) - 8, GameEngine.screenHeight - 10, GameEngine.screenWidth - (GameEngine.screenWidth >> 2), GameEngine.screenHeight - 2);
            Renderer.graphics.drawLine(GameEngine.screenWidth - (GameEngine.screenWidth >> 2) + 8, GameEngine.screenHeight - 10, GameEngine.screenWidth - (GameEngine.screenWidth >> 2), GameEngine.screenHeight - 2);
        }
    }
    
    /**
     * Paint items without arrows.
     */
    public static void paintItemsOnly(Graphics g) {
        for (index = 0; index < itemCount; index++) {
            allItemsVisible = GameEngine.levelLoader.drawItem(g, itemIds[index], originX, originY, areaWidth, areaHeight, 
                    16, GameEngine.trailColorYellow, itemFlags[index], scrollOffset);
        }
    }
}
