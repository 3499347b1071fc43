/*
 * Holds up to eight text blocks, each a text id and an offset, drawn into one rectangle with a
 * shared vertical scroll. setArea must come before addPoint, since it empties the list and
 * restarts the scroll. paintEdges or paintSprites then draws every block. The result of the last
 * draw, kept in endShown, tells updateScroll whether it may go further down and tells paintEdges
 * whether to show the lower arrows.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;

public final class SpriteRow
{
    /**
     * Parallel arrays indexed by entry; only the first count entries are in use.
     */
    static int[] textIds;
    static int[] offsets;
    static int count;
    static int originX;
    static int originY;
    static int areaWidth;
    static int areaHeight;
    /**
     * Zero or negative; it moves by 8 on each frame the up or down key is held.
     */
    static int scroll;
    static boolean endShown;
    
    static {
        SpriteRow.textIds = new int[8];
        SpriteRow.offsets = new int[8];
        SpriteRow.count = 0;
        SpriteRow.scroll = 0;
        SpriteRow.endShown = false;
    }
    
    public static final void addPoint(final int textId, final int offset) {
        // Entries past the eighth are ignored.
        if (SpriteRow.count < SpriteRow.textIds.length) {
            SpriteRow.textIds[SpriteRow.count] = textId;
            SpriteRow.offsets[SpriteRow.count] = offset;
            ++SpriteRow.count;
        }
    }
    
    public static final void setArea(final int x, final int y, final int width, final int height) {
        SpriteRow.count = 0;
        SpriteRow.originX = x;
        SpriteRow.originY = y;
        SpriteRow.areaWidth = width;
        SpriteRow.areaHeight = height;
        SpriteRow.scroll = 0;
    }
    
    public static final void updateScroll() {
        if (Game.upPressed) {
            SpriteRow.scroll += 8;
            // The scroll never goes above 0, the top of the text.
            if (SpriteRow.scroll > 0) {
                SpriteRow.scroll = 0;
            }
        }
        // Down stays blocked once the last paint reported that the end of the text is shown, so
        // the limit lags the drawing by one frame.
        if (Game.downPressed && !SpriteRow.endShown) {
            SpriteRow.scroll -= 8;
        }
    }
    
    public static final void paintEdges(final Graphics g) {
        for (int entry = 0; entry < SpriteRow.count; ++entry) {
            // Each call overwrites endShown, so only the last entry's result counts.
            SpriteRow.endShown = Game.textRenderer.drawBlock(g, SpriteRow.textIds[entry], SpriteRow.originX, SpriteRow.originY, SpriteRow.areaWidth, SpriteRow.areaHeight, 16, Game.textFont, SpriteRow.offsets[entry], SpriteRow.scroll);
        }
        // Arrows appear above when scrolled away from the top, and below while more text remains.
        if (SpriteRow.scroll < 0) {
            paintTopMarks();
        }
        if (!SpriteRow.endShown) {
            paintBottomMarks();
        }
    }
    
    public static final void paintSprites(final Graphics g) {
        for (int entry = 0; entry < SpriteRow.count; ++entry) {
            // Draws the same way as paintEdges but without arrows; endShown is still updated for
            // updateScroll.
            SpriteRow.endShown = Game.textRenderer.drawBlock(g, SpriteRow.textIds[entry], SpriteRow.originX, SpriteRow.originY, SpriteRow.areaWidth, SpriteRow.areaHeight, 16, Game.textFont, SpriteRow.offsets[entry], SpriteRow.scroll);
        }
    }
    
    public static final void paintTopMarks() {
        // The reference pixel (6, 8) is set on every call because the sprite is shared; the arrows
        // sit at x 60 and 180, 7 pixels above the area.
        Menu.arrowSprite.defineReferencePixel(6, 8);
        Menu.arrowSprite.setTransform(6);
        Menu.arrowSprite.setRefPixelPosition(60, SpriteRow.originY - 7);
        Menu.arrowSprite.paint(Screen.graphics);
        Menu.arrowSprite.setRefPixelPosition(180, SpriteRow.originY - 7);
        Menu.arrowSprite.paint(Screen.graphics);
    }
    
    public static final void paintBottomMarks() {
        // The same pair with transform 5, placed 7 pixels below the bottom of the area.
        Menu.arrowSprite.defineReferencePixel(6, 8);
        Menu.arrowSprite.setTransform(5);
        Menu.arrowSprite.setRefPixelPosition(60, SpriteRow.originY + SpriteRow.areaHeight + 7);
        Menu.arrowSprite.paint(Screen.graphics);
        Menu.arrowSprite.setRefPixelPosition(180, SpriteRow.originY + SpriteRow.areaHeight + 7);
        Menu.arrowSprite.paint(Screen.graphics);
    }
}
