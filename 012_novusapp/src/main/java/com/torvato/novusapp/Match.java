package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;

/**
 * The match (GameCanvas.match): three players a side on a pitch seen from above, between two try
 * lines. In the first half the home team (players 0 to 2) runs to the right and the away team
 * (3 to 5) to the left; the ends change at half time. Carrying the ball over the other try line
 * scores a try of 7 (with its conversion, the step the cheat menu uses), and the other team then
 * kicks off. A tackle, an opponent touching the carrier, gives the ball to the tackler; a pass only
 * goes backward; the carrier runs slower than the others. The human team's carrier, or its player
 * nearest the ball, follows the arrows (that player chases the ball by himself while no arrow is
 * held), and FIRE passes. The clock runs the HUD bar over the match
 * length in two halves (session.laps); at full time the team panels slide back with the score and
 * FIRE hands the result to the menus.
 */
final class Match {
    static final int INTRO = 0, PLAY = 1, OUTRO = 2;
    static final int TRY = 7;
    /** Ticks of 50 ms a minute of the match's length. */
    static final int TICKS_PER_MINUTE = 15;
    /** The try lines and the pitch's top and bottom edge, for the players' centres. */
    static final int LEFT_LINE = 8, RIGHT_LINE = 119, TOP = 13, BOTTOM = 105;
    /**
     * Ticks a tackled player stays down; ticks after a kick-off or a tackle with no tackle, and
     * before the computer's carrier passes.
     */
    static final int DOWN_TICKS = 20, SAFE_TICKS = 5;
    /** The teams' shirts, by team index (Reds, Blues, Greens, Golds, Whites, Blacks). */
    private static final int[] SHIRTS = {0xE02020, 0x2040E0, 0x60FF60, 0xE0C020, 0xF0F0F0, 0x202020};

    int phase;
    private int phaseTicks;
    private int ticks;
    /** How much one tick adds to TimeTracker.elapsed. */
    private int clockStep;
    final int[] x = new int[6], y = new int[6], down = new int[6];
    /** The player with the ball. */
    int carrier;
    /** Ticks left with no tackle; ticks the carrier has held the ball. */
    private int safe, held;

    /** Kicks off the loaded match: the home team starts with the ball in the given period. */
    void start(int period, int length) {
        phase = INTRO;
        phaseTicks = 0;
        GameCanvas.session.laps = period + 1;
        clockStep = (TimeTracker.FULL + length * TICKS_PER_MINUTE - 1) / (length * TICKS_PER_MINUTE);
        kickOff(0);
    }

    /** 1 when the team runs to the right, -1 to the left. */
    int dir(int team) {
        return (team == 0) == (GameCanvas.session.laps < 2) ? 1 : -1;
    }

    /** The team lines up in its half with its middle player on the ball; the other team 20 px off. */
    void kickOff(int team) {
        for (int i = 0; i < 6; i++) {
            int d = dir(i / 3), k = i % 3;
            x[i] = 64 - d * ((i / 3 == team ? 4 : 20) + (k == 1 ? 0 : 10));
            y[i] = 30 + 29 * k;
            down[i] = 0;
        }
        carrier = team * 3 + 1;
        safe = SAFE_TICKS;
        held = 0;
    }

    /** The player the keys move: the human team's carrier, else its one nearest the ball; -1 if none. */
    int controlled() {
        int team = GameCanvas.session.human[1] ? 1 : GameCanvas.session.human[0] ? 0 : -1;
        if (team < 0 || carrier / 3 == team) {
            return team < 0 ? -1 : carrier;
        }
        int best = -1;
        for (int i = team * 3; i < team * 3 + 3; i++) {
            if (down[i] == 0 && (best < 0 || distance(i, carrier) < distance(best, carrier))) {
                best = i;
            }
        }
        return best;
    }

    private int distance(int a, int b) {
        return Math.max(Math.abs(x[a] - x[b]), Math.abs(y[a] - y[b]));
    }

    void update() {
        if (GameCanvas.interrupted || GameCanvas.leftSoftPressed || GameCanvas.backPressed()) {
            GameCanvas.clearKeys();
            GameCanvas.menu.resetToMain();
            GameCanvas.gameState = GameCanvas.STATE_MENU;
            return;
        }
        phaseTicks++;
        if (phase == INTRO) {
            // slideIn clears the panels off the screen on its 12th paint.
            if (phaseTicks >= 12) {
                phase = PLAY;
            }
        } else if (phase == OUTRO) {
            if (GameCanvas.firePressed()) {
                handBack();
            }
        } else if (TimeTracker.elapsed >= TimeTracker.FULL) {
            TimeTracker.elapsed = TimeTracker.FULL;
            phase = OUTRO;
        } else {
            TimeTracker.elapsed = Math.min(TimeTracker.elapsed + clockStep, TimeTracker.FULL);
            if (GameCanvas.session.laps < 2 && TimeTracker.elapsed >= TimeTracker.FULL / 2) {
                GameCanvas.session.laps = 2;
                kickOff(1);
            }
            // The red part of the bar is the second half played.
            TimeTracker.delta = GameCanvas.session.laps < 2 ? 0 : TimeTracker.elapsed - TimeTracker.FULL / 2;
            play();
        }
    }

    private void play() {
        ticks++;
        int me = controlled();
        int team = carrier / 3, d = dir(team);
        if (safe > 0) {
            safe--;
        }
        held++;
        // A FIRE pressed without the ball is dropped too, so it passes nothing once he has it.
        if (GameCanvas.firePressed() && me == carrier) {
            pass(false);
        }
        boolean goLeft = GameCanvas.isHeld(GameCanvas.LEFT), goRight = GameCanvas.isHeld(GameCanvas.RIGHT);
        boolean goUp = GameCanvas.isHeld(GameCanvas.UP), goDown = GameCanvas.isHeld(GameCanvas.DOWN);
        for (int i = 0; i < 6; i++) {
            if (down[i] > 0) {
                down[i]--;
            } else if (i == me && (i == carrier || goLeft || goRight || goUp || goDown)) {
                int s = i == carrier ? 1 : step();
                x[i] += goLeft ? -s : goRight ? s : 0;
                y[i] += goUp ? -s : goDown ? s : 0;
            } else if (i == carrier) {
                // The computer's carrier runs for the line, away from the nearest opponent ahead,
                // and passes when one comes close.
                int near = nearestOpponent(i);
                if (near >= 0 && (x[near] - x[i]) * d > -4 && distance(near, i) < 24) {
                    if (distance(near, i) < 10 && held > SAFE_TICKS && pass(true)) {
                        continue;
                    }
                    y[i] += y[near] <= y[i] ? 1 : -1;
                }
                x[i] += d;
            } else if (i / 3 == team) {
                moveTo(i, x[carrier] - d * 14, y[carrier] + (i % 3 - 1) * 22);
            } else {
                moveTo(i, x[carrier], y[carrier]);
            }
            x[i] = Math.max(2, Math.min(125, x[i]));
            y[i] = Math.max(TOP, Math.min(BOTTOM, y[i]));
        }
        if (d > 0 ? x[carrier] > RIGHT_LINE : x[carrier] < LEFT_LINE) {
            // The HUD has two digits a score.
            GameCanvas.session.playerValues[team] = Math.min(99, GameCanvas.session.playerValues[team] + TRY);
            kickOff(1 - team);
            return;
        }
        for (int j = (1 - team) * 3; j < (1 - team) * 3 + 3 && safe == 0; j++) {
            if (down[j] == 0 && distance(j, carrier) <= 4) {
                down[carrier] = DOWN_TICKS;
                carrier = j;
                safe = SAFE_TICKS;
                held = 0;
            }
        }
    }

    /** 1 and 2 px on alternate ticks: the players' pace, faster than the carrier's 1. */
    private int step() {
        return 1 + (ticks & 1);
    }

    private void moveTo(int i, int tx, int ty) {
        int s = step();
        x[i] += Math.max(-s, Math.min(s, tx - x[i]));
        y[i] += Math.max(-s, Math.min(s, ty - y[i]));
    }

    private int nearestOpponent(int i) {
        int best = -1;
        for (int j = (1 - i / 3) * 3; j < (1 - i / 3) * 3 + 3; j++) {
            if (down[j] == 0 && (best < 0 || distance(j, i) < distance(best, i))) {
                best = j;
            }
        }
        return best;
    }

    /**
     * Passes to a teammate behind the carrier who is on his feet: the nearest one, or for the
     * computer the one farthest from the opponents. False when there is none.
     */
    private boolean pass(boolean farthest) {
        int team = carrier / 3, best = -1, bestValue = 0;
        for (int i = team * 3; i < team * 3 + 3; i++) {
            if (i != carrier && down[i] == 0 && (x[i] - x[carrier]) * dir(team) < 0) {
                int value = farthest ? -distance(nearestOpponent(i), i) : distance(i, carrier);
                if (best < 0 || value < bestValue) {
                    best = i;
                    bestValue = value;
                }
            }
        }
        if (best < 0) {
            return false;
        }
        carrier = best;
        held = 0;
        return true;
    }

    /** The result goes to the championship, and the menus take over at the main menu. */
    private void handBack() {
        // The arrows pressed in the match move no menu cursor.
        GameCanvas.clearKeys();
        GameSettings.matchStarted = false;
        GameCanvas.competition.recordResult(GameCanvas.session.playerValues[0], GameCanvas.session.playerValues[1]);
        GameCanvas.gameState = GameCanvas.STATE_MENU;
        GameCanvas.menu.enterScreen();
        GameCanvas.playMusic();
    }

    void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        g.setColor(0x1E6E1E);
        g.fillRect(0, TOP - 3, 128, BOTTOM - TOP + 6);
        g.setColor(0xFFFFFF);
        g.drawLine(LEFT_LINE, TOP - 3, LEFT_LINE, BOTTOM + 2);
        g.drawLine(RIGHT_LINE, TOP - 3, RIGHT_LINE, BOTTOM + 2);
        g.drawLine(64, TOP - 3, 64, BOTTOM + 2);
        int me = controlled();
        for (int i = 0; i < 6; i++) {
            g.setColor(0);
            g.fillRect(x[i] - 3, y[i] - 3, 7, down[i] > 0 ? 4 : 7);
            g.setColor(SHIRTS[i < 3 ? GameSettings.homeTeam : GameSettings.awayTeam]);
            g.fillRect(x[i] - 2, y[i] - 2, 5, down[i] > 0 ? 2 : 5);
            if (i == me) {
                g.setColor(0xFFFF00);
                g.drawRect(x[i] - 4, y[i] - 4, 8, 8);
            }
        }
        g.setColor(0x8B4513);
        g.fillArc(x[carrier] + 1, y[carrier] - 1, 5, 3, 0, 360);
        GameCanvas.menu.drawHud(g, GameCanvas.session.playerValues[0], GameCanvas.session.playerValues[1]);
        if (phase == INTRO) {
            GameCanvas.menu.slideIn(g);
        } else if (phase == OUTRO) {
            GameCanvas.menu.slideOut(g);
        }
    }
}
