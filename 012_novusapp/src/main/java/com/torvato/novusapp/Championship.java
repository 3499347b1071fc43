package com.torvato.novusapp;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The match set-up and the championship (GameCanvas.competition): six teams play each other once
 * over five rounds of three matches. Its screen (menu state 52) picks the player's team for a new
 * championship, then shows the player's next match and starts it; the standings (57) page from
 * the table to each round's results. GameSettings.competitionState holds the current round.
 */
public final class Championship {
    private static final int TEXT_PICK_TEAM = 11;
    private static final int TEXT_ROUND = 12;
    private static final int TEXT_STANDINGS = 33;
    private static final int TEXT_POINTS = 13;
    /** The name's text id of each team, as in MenuScreen.characterFrames. */
    private static final int[] TEAM_TEXT = {5, 6, 8, 7, 10, 9};
    /** Loading steps, one a tick, before a match can start. */
    private static final int LOAD_STEPS = 30;
    /** Five rounds of three {home, away} pairs: every team meets every other once. */
    static final int[][][] FIXTURES = {
            {{0, 5}, {1, 4}, {2, 3}}, {{5, 3}, {4, 2}, {0, 1}}, {{1, 5}, {2, 0}, {3, 4}},
            {{5, 4}, {0, 3}, {1, 2}}, {{2, 5}, {3, 1}, {4, 0}}};

    /** Read by the menu's list 7, which nothing in this folder opens. */
    public boolean[] unlocked = new boolean[1];
    /** Each match's home and away score; -1 while unplayed. */
    final int[][][] results = new int[5][3][2];
    /** The team of the language's country, or -1: a new championship starts with it. */
    int regionTeam = -1;
    int playerTeam;
    /** A new championship waits for the player's team. */
    boolean picking;
    boolean championshipMatch;
    final int[] matchOptions = new int[2];
    private int loadStep;
    /** 0 the table, 1 to 5 the rounds' results. */
    int standingsPage;
    private final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

    public Championship() {
        reset();
    }

    public void setRegion(int team) {
        regionTeam = team;
    }

    /**
     * The teams of the next match; a and b are the match's own choices. championship marks a
     * championship fixture.
     */
    public void setupMatch(boolean championship, int home, int away, int a, int b) {
        championshipMatch = championship;
        GameSettings.homeTeam = home;
        GameSettings.awayTeam = away;
        matchOptions[0] = a;
        matchOptions[1] = b;
        GameSettings.matchStarted = false;
    }

    /** Begins loading the match: a fresh score and clock. */
    public void startMatch(int home, int away) {
        GameSettings.homeTeam = home;
        GameSettings.awayTeam = away;
        GameSettings.matchStarted = false;
        GameCanvas.session.updateSettings(false);
        loadStep = 0;
    }

    /** One loading step a call; true once the match can start. */
    public boolean isReady() {
        if (loadStep < LOAD_STEPS) {
            loadStep++;
        }
        return loadStep >= LOAD_STEPS;
    }

    /** Starts a championship when none runs, then the screen shows the player's next match. */
    public void prepare() {
        if (GameSettings.competitionState == -1) {
            reset();
            GameSettings.competitionState = 0;
            playerTeam = regionTeam >= 0 ? regionTeam : 0;
            picking = true;
        }
    }

    /** The championship screen: left and right pick the team, Confirm goes on, back leaves. */
    public void update() {
        if (GameCanvas.leftSoftPressed || GameCanvas.firePressed()) {
            GameCanvas.leftSoftPressed = false;
            if (picking) {
                picking = false;
                return;
            }
            int[] pair = playerPair();
            GameCanvas.session.setHuman(0, pair[0] == playerTeam);
            GameCanvas.session.setHuman(1, pair[1] == playerTeam);
            setupMatch(true, pair[0], pair[1], GameCanvas.random(3), GameCanvas.random(5));
            startMatch(pair[0], pair[1]);
            GameCanvas.menu.pushState(53);
        } else if (GameCanvas.backPressed()) {
            GameCanvas.menu.popState();
        } else if (picking && GameCanvas.leftPressed) {
            GameCanvas.leftPressed = false;
            playerTeam = playerTeam == 0 ? 5 : playerTeam - 1;
        } else if (picking && GameCanvas.rightPressed) {
            GameCanvas.rightPressed = false;
            playerTeam = playerTeam == 5 ? 0 : playerTeam + 1;
        }
    }

    /** The player's pair of the current round. */
    int[] playerPair() {
        int[][] round = FIXTURES[GameSettings.competitionState];
        for (int i = 0; i < round.length; i++) {
            if (round[i][0] == playerTeam || round[i][1] == playerTeam) {
                return round[i];
            }
        }
        return round[0];
    }

    public void paint(Graphics g) {
        MenuScreen menu = GameCanvas.menu;
        menu.drawHeader(g, 19);
        if (picking) {
            GameSettings.homeTeam = playerTeam;
            GameSettings.singleTeam = true;
            menu.drawSettled(g);
            GameSettings.singleTeam = false;
            menu.drawArrow(g, 8, 39, 5, 2, 0xFFFF00);
            menu.drawArrow(g, 120, 39, 5, 0, 0xFFFF00);
            GameCanvas.textRenderer.drawText(g, TEXT_PICK_TEAM, 64, 100, 17, 0);
        } else {
            int[] pair = playerPair();
            GameSettings.homeTeam = pair[0];
            GameSettings.awayTeam = pair[1];
            menu.drawSettled(g);
            drawLine(g, GameCanvas.textRenderer.get(TEXT_ROUND) + " " + (GameSettings.competitionState + 1), 64, 94, Graphics.TOP | Graphics.HCENTER);
        }
        menu.setIndicatorFrames(g, 0, 2);
    }

    /** Page 0: the teams by points (2 a win, 1 a draw), with their points. Pages 1 to 5: a round. */
    public void paintStandings(Graphics g) {
        if (standingsPage == 0) {
            int[] points = new int[6];
            for (int r = 0; r < results.length; r++) {
                for (int m = 0; m < results[r].length; m++) {
                    int home = results[r][m][0], away = results[r][m][1];
                    if (home >= 0 && away >= 0) {
                        points[FIXTURES[r][m][0]] += home > away ? 2 : home == away ? 1 : 0;
                        points[FIXTURES[r][m][1]] += away > home ? 2 : home == away ? 1 : 0;
                    }
                }
            }
            int[] order = {0, 1, 2, 3, 4, 5};
            for (int i = 1; i < 6; i++) {
                for (int j = i; j > 0 && points[order[j]] > points[order[j - 1]]; j--) {
                    int t = order[j];
                    order[j] = order[j - 1];
                    order[j - 1] = t;
                }
            }
            GameCanvas.textRenderer.drawText(g, TEXT_POINTS, 110, 26, 17, 0);
            for (int i = 0; i < 6; i++) {
                int y = 34 + i * 13;
                drawNumber(g, i + 1, 1, 4, y);
                drawLine(g, teamName(order[i]), 14, y, Graphics.TOP | Graphics.LEFT);
                drawNumber(g, points[order[i]], 2, 104, y);
            }
        } else {
            int r = standingsPage - 1;
            drawLine(g, GameCanvas.textRenderer.get(TEXT_ROUND) + " " + standingsPage, 64, 22, Graphics.TOP | Graphics.HCENTER);
            for (int m = 0; m < 3; m++) {
                int y = 40 + m * 24;
                drawLine(g, teamName(FIXTURES[r][m][0]), 2, y, Graphics.TOP | Graphics.LEFT);
                drawLine(g, teamName(FIXTURES[r][m][1]), 126, y + 10, Graphics.TOP | Graphics.RIGHT);
                if (results[r][m][0] >= 0) {
                    drawNumber(g, results[r][m][0], 2, 104, y);
                    drawNumber(g, results[r][m][1], 2, 4, y + 10);
                }
            }
        }
    }

    /** The header, and the page number over the page count at the foot. */
    public void paintStandingsOverlay(Graphics g) {
        GameCanvas.menu.drawHeader(g, TEXT_STANDINGS);
        g.setFont(font);
        g.setColor(0xFFFF00);
        g.drawString((standingsPage + 1) + "/6", 64, 126, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /** The next standings page, after the last the table again. */
    public void advance() {
        standingsPage = (standingsPage + 1) % 6;
    }

    /** No championship runs and every result is cleared. */
    public void reset() {
        GameSettings.competitionState = -1;
        picking = false;
        standingsPage = 0;
        for (int r = 0; r < results.length; r++) {
            for (int m = 0; m < results[r].length; m++) {
                results[r][m][0] = -1;
                results[r][m][1] = -1;
            }
        }
    }

    /** Abandons the current match: its score and clock are dropped. */
    public void endMatch() {
        GameSettings.matchStarted = false;
        GameCanvas.session.updateSettings(false);
    }

    /**
     * Takes a played match's score. A championship match's result goes into its round, the
     * round's other matches are played out at random tries of 7, and the next round comes; after
     * the last round no championship runs and the results stay for the standings.
     */
    public void recordResult(int homeScore, int awayScore) {
        if (!championshipMatch) {
            return;
        }
        championshipMatch = false;
        int r = GameSettings.competitionState;
        int[] pair = playerPair();
        for (int m = 0; m < 3; m++) {
            boolean played = FIXTURES[r][m] == pair;
            results[r][m][0] = played ? homeScore : Match.TRY * GameCanvas.random(5);
            results[r][m][1] = played ? awayScore : Match.TRY * GameCanvas.random(5);
        }
        GameSettings.competitionState = r < FIXTURES.length - 1 ? r + 1 : -1;
        GameCanvas.menu.refreshOptionLabel();
    }

    /** value with at least digits digits, in white, its top left at x, y. */
    public void drawNumber(Graphics g, int value, int digits, int x, int y) {
        String text = String.valueOf(value);
        while (text.length() < digits) {
            text = "0" + text;
        }
        drawLine(g, text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    private String teamName(int team) {
        return GameCanvas.textRenderer.get(TEAM_TEXT[team]);
    }

    private void drawLine(Graphics g, String text, int x, int y, int anchor) {
        g.setFont(font);
        g.setColor(0xFFFFFF);
        g.drawString(text, x, y, anchor);
    }
}
