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
     * The briefing: a framed box with the planet's mission number and the level's teams as the
     * battle sets them up, the player's three worms against the CPU's 1 + levelId / 5.
     */
    public void drawPanel(Graphics g, int levelId, int zero) {
        g.setColor(0x000040);
        g.fillRect(20, 100, 140, 100);
        g.setColor(0x00C000);
        g.drawRect(20, 100, 139, 99);
        GameCanvasView.levelLoader.drawText(g, 37, 90, 118, 17, GameCanvasView.greenFontImageId);
        GameCanvasView.spriteLoader.drawTextRaw(levelId, 90, 132, GameCanvasView.yellowFontImageId);
        GameCanvasView.levelLoader.drawText(g, 68, 55, 162, 17, GameCanvasView.yellowFontImageId);
        GameCanvasView.levelLoader.drawText(g, 69, 125, 162, 17, GameCanvasView.yellowFontImageId);
        for (int n = 0; n < 3; n++) {
            GameCanvasView.spriteLoader.drawSpriteAt(g, GameCanvasView.moveFrames[0], 35 + n * 20, 192, 0, 0);
        }
        for (int n = 0; n < 1 + levelId / 5; n++) {
            GameCanvasView.spriteLoader.drawSpriteAt(g, GameCanvasView.moveFrames[1], 105 + n * 20, 192, 0, 1);
        }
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
