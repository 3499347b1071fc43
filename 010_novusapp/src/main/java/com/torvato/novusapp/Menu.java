package com.torvato.novusapp;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The pause menu (resume, quit), the menu after a game (new game, limited game, exit), the
 * loading screen and the soft-key icons. Up and down choose; fire or the right soft key selects.
 */
final class Menu {

    static final int PAUSE = 0;
    static final int END = 1;
    /** String ids of the rows: 0 resume, 1 quit; 2 new game, 3 limited game, 4 exit. */
    private static final int[][] ROWS = {{0, 1}, {2, 3, 4}};

    int mode;
    int selection;

    /** Leaves the game for the pause menu; the scene always passes false, which changes nothing here. */
    final void openPause(boolean unused) {
        Game.interrupted = false;
        open(PAUSE, 0);
    }

    /** After a game: the menu of the next game, on the mode that ended (limited or not). */
    final void exitGame(boolean limited) {
        open(END, limited ? 1 : 0);
    }

    private void open(int menuMode, int row) {
        mode = menuMode;
        selection = row;
        Game.state = Game.MENU;
    }

    final void update() {
        int rows = ROWS[mode].length;
        switch (Game.keyPress) {
        case Canvas.UP:
            selection = (selection + rows - 1) % rows;
            break;
        case Canvas.DOWN:
            selection = (selection + 1) % rows;
            break;
        case Canvas.FIRE:
            select(ROWS[mode][selection]);
            break;
        default:
            break;
        }
    }

    private void select(int row) {
        switch (row) {
        case 0:
            Game.interrupted = false;
            Game.state = Game.PLAYING;
            break;
        case 1:
            exitGame(Game.scene.demoMode);
            break;
        case 2:
        case 3:
            Game.scene.beginGame(row == 3);
            Game.state = Game.LOADING;
            break;
        default:
            Game.running = false;
            break;
        }
    }

    final void draw(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        if (mode == PAUSE) Game.text.drawString(g, 5, 88, 40, Graphics.TOP | Graphics.HCENTER, Game.hudFont);
        for (int i = 0; i < ROWS[mode].length; i++) {
            if (i == selection) {
                g.setColor(0xC00000);
                g.fillRect(28, 78 + i * 24, 120, 20);
            }
            Game.text.drawString(g, ROWS[mode][i], 88, 80 + i * 24, Graphics.TOP | Graphics.HCENTER, Game.hudFont);
        }
        drawPrompt(g, -1, 0);
    }

    final void drawLoading(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        Game.text.drawString(g, 6, 88, 96, Graphics.TOP | Graphics.HCENTER, Game.hudFont);
    }

    /** Soft-key icons in the bottom corners; -1 is none. */
    final void drawPrompt(Graphics g, int leftIcon, int rightIcon) {
        if (leftIcon >= 0) Game.view.drawSprite(g, Game.promptSprite, 10, 206, leftIcon, 0);
        if (rightIcon >= 0) Game.view.drawSprite(g, Game.promptSprite, 166, 206, rightIcon, 0);
    }
}
