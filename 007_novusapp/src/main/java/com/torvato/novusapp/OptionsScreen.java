package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;

/**
 * The mission set-up and briefing panel of campaign levels (ids 1..12) and the custom game (13).
 */
public final class OptionsScreen {

    /**
     * True when the last campaign battle was won; the map then lets the next planet be chosen.
     */
    public boolean isReady;
    /**
     * The level id of the battle being prepared (1..12 campaign, 13 custom); -1 for a quick or
     * mode battle (every new landscape clears it).
     */
    public int panelIndex = -1;

    /**
     * Called each tick while the level's landscape (the chosen planet's) is generated (loading
     * true) until it returns true, then once with false.
     */
    public boolean advanceAnim(int levelId, boolean loading) {
        BattleScene.lastLevel = WorldData.wheelIndex;
        if (loading) {
            return GameCanvasView.gameWorld.runGenerationStep();
        }
        panelIndex = levelId;
        return true;
    }

    /**
     * The briefing: a framed box with the planet's mission number.
     */
    public void drawPanel(Graphics g, int levelId, int zero) {
        g.setColor(0x000040);
        g.fillRect(20, 100, 140, 100);
        g.setColor(0x00C000);
        g.drawRect(20, 100, 139, 99);
        GameCanvasView.levelLoader.drawText(g, 37, 90, 130, 17, GameCanvasView.greenFontImageId);
        GameCanvasView.spriteLoader.drawTextRaw(levelId, 90, 170, GameCanvasView.yellowFontImageId);
    }

    /**
     * A battle starts: the result of the last one is cleared.
     */
    public void reset() {
        isReady = false;
    }

    /**
     * The battle is quit to the main menu.
     */
    public void clearPanel() {
        isReady = false;
        panelIndex = -1;
    }
}
