package com.torvato.novusapp;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The one canvas: a 50 ms frame loop, the key events that set Engine's flags, and the paint that
 * loads step by step, then runs the menu, the link page or the current game.
 */
public final class MainCanvas extends Canvas implements Runnable {

    /** The Graphics of the frame being painted. */
    public static Graphics graphics;

    public final void start() {
        new Thread(this).start();
    }

    public final void run() {
        while (Engine.running) {
            long begin = System.currentTimeMillis();
            repaint();
            serviceRepaints();
            long rest = 50 - (System.currentTimeMillis() - begin);
            try {
                Thread.sleep(rest > 1 ? rest : 1);
            } catch (InterruptedException e) {
            }
        }
        if (NovusMidlet.midlet != null) {
            NovusMidlet.midlet.destroyApp(true);
        }
    }

    protected final void paint(Graphics g) {
        graphics = g;
        g.setClip(0, 0, 352, 416);
        if (Engine.state == Engine.LOADING) {
            if (Engine.load(Engine.loadStep)) {
                Engine.state = Engine.MENU;
            }
            Engine.loadStep++;
            g.setColor(0);
            g.fillRect(0, 0, 352, 416);
            g.setColor(0xFFFFFF);
            g.drawRect(75, 299, 201, 9);
            g.setColor(0xFFFF00);
            g.fillRect(76, 300, Engine.loadStep * 200 / Engine.LOAD_STEPS, 8);
            return;
        }
        Engine.renderer.setGraphics(g);
        if (Engine.state == Engine.MENU) {
            if (Overlay.visible) {
                // The link page takes only the soft keys; other keys must not reach the menu later.
                Engine.takeAction();
                SplashScreen.openUrl();
                SplashScreen.paint(g);
            } else {
                Engine.menu.update();
                Engine.menu.draw(g);
            }
        } else {
            // The game may leave for the menu in update; its last frame is still painted.
            BaseCanvas game = Engine.current;
            game.update();
            game.paint(g);
        }
    }

    protected final void keyPressed(int keyCode) {
        Engine.setKey(keyCode, action(keyCode), true);
    }

    protected final void keyReleased(int keyCode) {
        Engine.setKey(keyCode, action(keyCode), false);
    }

    private int action(int keyCode) {
        try {
            return getGameAction(keyCode);
        } catch (Exception e) {
            return 0;
        }
    }

    protected final void hideNotify() {
        Engine.interrupted = true;
    }
}
