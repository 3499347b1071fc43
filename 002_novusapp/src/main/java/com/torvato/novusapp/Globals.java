package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;

/** View settings and particle types shared by the mini-games. */
final class Globals {
    /** Render mode of the view: particles draw only in mode 0. */
    static int viewX = 0;
    static int viewWidth = 240;
    static int viewHeight = 400;
    static int levelState;
    static int levelNumber;
    static int thrustParticle;
    static int flashParticle;
    static int dirtParticle;
    /** While false the invaders' background is reset at each new board. */
    static boolean keepBackground;

    /** An explosion flash: a burst of bright particles around x, y, spread over radius. */
    static void flash(int x, int y, int radius) {
        for (int i = 0; i < 8; i++) {
            Game.particles.spawn(flashParticle, x, y, Game.random(radius) - (radius >> 1) << 13,
                    Game.random(radius) - (radius >> 1) << 13, 8, 0);
        }
    }

    /** A small glow over a shot whose bottom is at x, y. */
    static void glow(int x, int y) {
        Graphics g = Screen.graphics;
        g.setColor(0xFFFFC0);
        g.fillArc(x - 3, y - 7, 6, 6, 0, 360);
    }
}
