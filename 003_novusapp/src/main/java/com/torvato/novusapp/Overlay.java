package com.torvato.novusapp;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The menus: the main menu (four games, more games, help, exit), the choice of a full or a short
 * game, the pause menu, the help text and the loading screen of a game; and the soft-key icons.
 */
public final class Overlay {

    static final int MAIN = 0, PLAY = 1, PAUSE = 2, HELP = 3, LOADING = 4;
    // String ids of the rows.
    static final int GAME_NAMES = 144, MORE = 148, HELP_ROW = 149, EXIT = 150, RESUME = 151, QUIT = 152,
            LOADING_TEXT = 153, HELP_TEXT = 154, FULL = 155, SHORT = 156;
    static final int SELECTED = 0x3050C0;

    /** Scroll arrow of the help and link texts. */
    static Sprite sprite;
    /** The link page is showing. */
    static boolean visible;

    int mode = MAIN;
    int selected;
    /** Index of the chosen game in Engine.games. */
    int game;
    private Sprite softKeys;

    public Overlay() {
        try {
            sprite = new Sprite(Image.createImage("/arrow_X12Y16.png"), 12, 16);
            softKeys = new Sprite(Image.createImage("/softkeys_XY18.png"), 18, 18);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** String ids of the rows the current mode lists. */
    final int[] rows() {
        switch (mode) {
            case MAIN:
                return SplashScreen.url != null
                        ? new int[] {GAME_NAMES, GAME_NAMES + 1, GAME_NAMES + 2, GAME_NAMES + 3, MORE, HELP_ROW, EXIT}
                        : new int[] {GAME_NAMES, GAME_NAMES + 1, GAME_NAMES + 2, GAME_NAMES + 3, HELP_ROW, EXIT};
            case PLAY: return new int[] {FULL, SHORT};
            case PAUSE: return new int[] {RESUME, QUIT};
            default: return new int[0];
        }
    }

    /** Opens the pause menu over the current game; the argument is not used. */
    public final void open(boolean unused) {
        Engine.interrupted = false;
        Engine.clearKeys();
        mode = PAUSE;
        selected = 0;
        Engine.state = Engine.MENU;
    }

    /** Leaves a finished game for the main menu; the flag says whether it was a short game. */
    public final void finishGame(boolean shortGame) {
        Engine.clearKeys();
        Engine.current = null;
        mode = MAIN;
        selected = game;
        Engine.state = Engine.MENU;
    }

    /** One menu tick. */
    public final void update() {
        if (mode == LOADING) {
            if (Engine.games[game].isReady()) {
                Engine.clearKeys();
                Engine.current = Engine.games[game];
                Engine.state = Engine.GAME;
            }
            return;
        }
        int action = Engine.takeAction();
        boolean ok = action == Canvas.FIRE || Engine.isConfirmPressed();
        boolean back = Engine.isCancelPressed();
        if (mode == HELP) {
            Ticker.scroll();
            if (ok || back) mode = MAIN;
            return;
        }
        int[] rows = rows();
        if (action == Canvas.UP) selected = (selected + rows.length - 1) % rows.length;
        if (action == Canvas.DOWN) selected = (selected + 1) % rows.length;
        if (mode == PAUSE && back) {
            ok = true;
            selected = 0;
        } else if (back && mode == PLAY) {
            mode = MAIN;
            selected = game;
            return;
        }
        if (!ok) return;
        switch (rows[selected]) {
            case RESUME:
                Engine.clearKeys();
                Engine.interrupted = false;
                Engine.state = Engine.GAME;
                break;
            case QUIT:
                Engine.current = null;
                mode = MAIN;
                selected = 0;
                break;
            case FULL:
            case SHORT:
                Engine.clearKeys();
                Engine.interrupted = false;
                Engine.games[game].start(rows[selected] == SHORT);
                mode = LOADING;
                break;
            case MORE:
                Engine.clearKeys();
                visible = true;
                break;
            case HELP_ROW:
                Ticker.setArea(2, 56, 348, 330);
                Ticker.addItem(HELP_TEXT, 0);
                mode = HELP;
                break;
            case EXIT:
                Engine.running = false;
                break;
            default:
                game = selected;
                mode = PLAY;
                selected = 0;
                break;
        }
    }

    public final void draw(Graphics g) {
        g.setClip(0, 0, 352, 416);
        g.setColor(0);
        g.fillRect(0, 0, 352, 416);
        if (mode == LOADING) {
            Engine.strings.draw(g, LOADING_TEXT, 176, 200, Graphics.TOP | Graphics.HCENTER, Engine.font);
            return;
        }
        if (mode == HELP) {
            Ticker.drawAll(g);
            paint(g, 2, -1);
            return;
        }
        if (mode == PLAY) {
            Engine.strings.draw(g, GAME_NAMES + game, 176, 60, Graphics.TOP | Graphics.HCENTER, Engine.paragraphFont);
        }
        int[] rows = rows();
        for (int i = 0; i < rows.length; i++) {
            int y = 110 + i * 36;
            if (i == selected) {
                g.setColor(SELECTED);
                g.fillRect(40, y - 6, 272, 30);
            }
            Engine.strings.draw(g, rows[i], 176, y, Graphics.TOP | Graphics.HCENTER, Engine.font);
        }
        paint(g, mode == MAIN ? -1 : 2, 0);
    }

    /** Soft-key icons of the strip at the bottom corners; -1 draws none. */
    public final void paint(Graphics g, int left, int right) {
        g.setClip(0, 0, 352, 416);
        if (softKeys == null) return;
        if (left >= 0) {
            softKeys.setFrame(left);
            softKeys.setPosition(4, 394);
            softKeys.paint(g);
        }
        if (right >= 0) {
            softKeys.setFrame(right);
            softKeys.setPosition(330, 394);
            softKeys.paint(g);
        }
    }
}
