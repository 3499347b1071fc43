package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The main menu, the text pages, the pause menu and the soft-key icons; while storeOpen is set
 * the store page runs in the menu's place. Up/down or 2/8 move, select, fire or a tap on a row
 * chooses, the left soft key goes back.
 */
final class Menu {
    static final int MAIN = 0, HELP = 1, ABOUT = 2, PAUSE = 3;
    /** Text ids of the rows and the title of each page. */
    static final int[][] ROWS = {{1, 2, 3, 4, 5, 6, 7, 8}, {}, {}, {10, 11}};
    static final int[] TITLES = {0, 6, 7, 9};
    static final int ROW_TOP = 80, ROW_HEIGHT = 32;

    static boolean storeOpen;
    static Sprite arrowSprite;
    Sprite softkeyIcons;
    int page;
    int selected;

    Menu() {
        try {
            arrowSprite = new Sprite(Image.createImage("/scroll_arrow_X12Y16.png"));
            softkeyIcons = new Sprite(Image.createImage("/softkeys_X24Y24.png"), 24, 24);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Shows the page, with the soft keys (and the scroll arrows of a text page) as touch zones. */
    final void open(int newPage) {
        page = newPage;
        selected = 0;
        storeOpen = false;
        Game.state = Game.MENU;
        Game.clearTouchZones();
        Game.resetKeys();
        Game.addTouchZone(-6, 0, 0, 364, 36, 36, 0);
        Game.addTouchZone(-7, 0, 204, 364, 36, 36, 0);
        if (page == HELP) {
            SpriteRow.setArea(2, 56, 236, 288);
            SpriteRow.addPoint(13, 0);
            SpriteRow.addPoint(14, 96);
            SpriteRow.addPoint(16, 192);
            SpriteRow.addPoint(17, 272);
        } else if (page == ABOUT) {
            SpriteRow.setArea(2, 56, 236, 288);
            SpriteRow.addPoint(15, 0);
        }
        if (page == HELP || page == ABOUT) {
            Game.addTouchZone(-1, 0, 40, 30, 160, 26, 0);
            Game.addTouchZone(-2, 0, 40, 344, 160, 20, 0);
        }
    }

    final void update() {
        if (storeOpen) {
            SplashScreen.openStoreLink();
            return;
        }
        if (page == HELP || page == ABOUT) {
            SpriteRow.updateScroll();
            if (Game.isBackPressed())
                open(MAIN);
            return;
        }
        int rows = ROWS[page].length;
        if (Game.consume(Game.UP_HIT))
            selected = (selected + rows - 1) % rows;
        if (Game.consume(Game.DOWN_HIT))
            selected = (selected + 1) % rows;
        if (page == PAUSE && Game.isBackPressed())
            Game.resume();
        else if (Game.isSelectPressed())
            choose();
    }

    private void choose() {
        if (page == PAUSE) {
            if (selected == 0)
                Game.resume();
            else
                open(MAIN);
            return;
        }
        switch (selected) {
        case 0: Game.play(Game.lander, false); break;
        case 1: Game.play(Game.invaders, false); break;
        case 2: Game.play(Game.lander, true); break;
        case 3: Game.play(Game.invaders, true); break;
        case 4: storeOpen = true; break;
        case 5: open(HELP); break;
        case 6: open(ABOUT); break;
        default: Game.running = false; break;
        }
    }

    /** A tap on a row chooses it. */
    final void tap(int x, int y) {
        int row = (y - ROW_TOP + 8) / ROW_HEIGHT;
        if (!storeOpen && y >= ROW_TOP - 8 && row < ROWS[page].length) {
            selected = row;
            choose();
        }
    }

    final void paint(Graphics g) {
        if (storeOpen) {
            SplashScreen.paintSplash(g);
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, 240, 400);
        Game.textRenderer.drawText(g, TITLES[page], 120, 20, Graphics.TOP | Graphics.HCENTER, Game.font);
        if (page == HELP || page == ABOUT) {
            SpriteRow.paintEdges(g);
            drawPrompt(g, 2, -1);
            return;
        }
        for (int i = 0; i < ROWS[page].length; i++) {
            Game.textRenderer.drawText(g, ROWS[page][i], 120, ROW_TOP + i * ROW_HEIGHT, Graphics.TOP | Graphics.HCENTER, i == selected ? 2 : Game.font);
        }
        drawPrompt(g, page == PAUSE ? 2 : -1, 0);
    }

    /** Opens the pause menu over the game; resume goes back into it. */
    final void pause(boolean flag) {
        Game.backPressed = false;
        open(PAUSE);
    }

    /** Leaves a finished mini-game for the main menu, on the row of the game and mode played. */
    final void finish(boolean limited) {
        open(MAIN);
        selected = (Game.screen == Game.lander ? 0 : 1) + (limited ? 2 : 0);
    }

    /** Soft-key icons in the bottom corners (0 select, 2 back); -1 draws none. */
    final void drawPrompt(Graphics g, int left, int right) {
        g.setClip(0, 0, 240, 400);
        if (left != -1) {
            softkeyIcons.setFrame(left);
            softkeyIcons.setPosition(2, 398 - softkeyIcons.getHeight());
            softkeyIcons.paint(g);
        }
        if (right != -1) {
            softkeyIcons.setFrame(right);
            softkeyIcons.setPosition(238 - softkeyIcons.getWidth(), 398 - softkeyIcons.getHeight());
            softkeyIcons.paint(g);
        }
    }
}
