/*
 * Drives a six-team tournament as a state machine on the static stage field: tickContinue advances
 * it on input and paintContinue draws the screen for the same stage. The player picks a team on a
 * spinning wheel of discs, and that choice fixes one of six round-robin pairing sets. In each
 * round the player's fixture is set up through setupRound and loaded a step per call by isReady,
 * while simulateOdds plays the other fixtures. Results arrive through onMatchResult and feed the
 * points, win, tie and loss tallies and the rankOrder sort. A first place unlocks per-team slots,
 * group bonuses depend on head-to-head wins, and a separate stats screen pages through those flags
 * with nextPage and the paintStats methods.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TournamentScreen {
    /**
     * Set by startRound only after setupRound has cleared it, so onMatchResult can send a drill's
     * result to stage 9 and not treat it as a fixture.
     */
    public static boolean needsRepaint = false;
    public static Sprite digitSprite;
    /**
     * Two preset slots per team: team t owns slots 2t and 2t+1. A first place opens 2t, and a
     * first place with 10 points also opens 2t+1. Only slot 0 starts open.
     */
    public boolean[] slotUnlocked = new boolean[]{true, false, false, false, false, false, false, false, false, false, false, false};
    /**
     * Per-team flags indexed by team; stage 11 sets cleared and visited together, and sets perfect
     * only for a 10-point finish.
     */
    public boolean[] cleared = new boolean[]{false, false, false, false, false, false};
    public boolean[] visited = new boolean[]{false, false, false, false, false, false};
    public boolean[] perfect = new boolean[]{false, false, false, false, false, false};
    /**
     * One flag per member of firstPairIndices, firstQuadIndices and lastPairIndices, indexed by
     * position in that list, so lastPairBonus[0] belongs to team 4.
     */
    public boolean[] firstPairBonus = new boolean[]{false, false};
    public boolean[] firstQuadBonus = new boolean[]{false, false, false, false};
    public boolean[] lastPairBonus = new boolean[]{false, false};
    private final int[] allIndices = new int[]{0, 1, 2, 3, 4, 5};
    private final int[] firstPairIndices = new int[]{0, 1};
    private final int[] firstQuadIndices = new int[]{0, 1, 2, 3};
    private final int[] lastPairIndices = new int[]{4, 5};
    /**
     * Raised by recordHit only for human-controlled sides, and listed on stats page 0 next to the
     * matching labelIds text.
     */
    public int[] hitCounts = new int[10];
    public int[] labelIds = new int[]{146, 147, 148, 149, 150, 151, 152, 153, 154, 155};
    /**
     * Stats page 0..4, stepped by nextPage. Page 0 shows hit counts and pages 1..4 show a row of
     * discs with their unlock flags.
     */
    private int phase = 0;
    private int titleId = 188;
    /**
     * The flag array and team list that the current stats page shows; both are null on page 0,
     * which paintStatsBody takes as nothing to draw.
     */
    private boolean[] activeFlags = null;
    private int[] activeIndices = null;
    private int baselineOffset = 80;
    /**
     * Indexed by the selected team and returned by getStaminaCost.
     */
    public int[] staminaCosts = new int[]{24, 16, 32, 20, 16, 24};
    /**
     * Grid size per team; setupRound hands the match engine one more than this value.
     */
    public int[] gridSizes = new int[]{8, 8, 9, 8, 7, 8};
    public int[] colors = new int[]{0xffffff, 255, 0xff0000, '\uff00', 6324479, 255};
    public int[] accentColors = new int[]{0xff0000, 0xffffff, 0xffffff, 16677426, 255, 0xffffff};
    /**
     * Text ids of the team names, looked up by team index wherever a team is named.
     */
    private final int[] itemIcons = new int[]{5, 6, 8, 7, 10, 9};
    /**
     * Text ids of the five choices offered after a round. Choices 0..3 start a drill at that
     * level, while choice 4 starts none; secondaryIndex starts on 4.
     */
    private final int[] secondaryIcons = new int[]{51, 52, 53, 54, 55};
    private int secondaryIndex = 4;
    /**
     * slotIconIds gives the slot's heading in the preset chooser; slotAltIconIds gives the panel
     * text of an unlocked slot, and locked slots show text 102 instead.
     */
    private final int[] slotIconIds = new int[]{103, 105, 107, 109, 111, 113, 115, 117, 119, 121, 123, 125};
    private final int[] slotAltIconIds = new int[]{104, 106, 108, 110, 112, 114, 116, 118, 120, 122, 124, 126};
    private int slotIndex = 0;
    /**
     * Adjustments that getAdjustedStat adds on top of statTable. They are cleared by every
     * setupRound and again when the slot chooser opens, then filled by applyPreset.
     */
    public int[] pendingDeltas = new int[7];
    /**
     * One preset per slot, each a flat list of (index, delta) pairs; slot 3, for example, sets
     * entry 4 to 50 and entry 5 to -50.
     */
    public final int[][] presetDeltas = new int[][]{{0, 50}, {6, 50}, {4, 20, 3, 30}, {4, 50, 5, -50}, {3, 50, 5, -50}, {4, 30, 5, 30}, {5, 50}, {6, 75}, {1, 50}, {2, 75}, {4, 50}, {3, 50}};
    /**
     * Six stats for each of the six teams, one row per team. Column 3 also decides which scoring
     * row of dieWeights simulateOdds uses, and the radar chart draws one row.
     */
    public final int[][] statTable = new int[][]{{80, 80, 90, 80, 75, 65}, {70, 60, 70, 70, 40, 50}, {80, 90, 90, 90, 90, 80}, {70, 60, 60, 70, 60, 60}, {70, 50, 50, 60, 50, 50}, {75, 85, 85, 85, 85, 75}};
    public static final int[] axisLabelIds = new int[]{60, 61, 62, 63, 64, 65};
    /**
     * Chosen by selectPairings from selectedItem. Every set holds 5 rounds of 3 matches, each
     * round uses all six teams once, and over the five rounds each pair of teams meets exactly
     * once.
     */
    public static int[][][] activePairings;
    public static final int[][][] pairingSetA = new int[][][]{{{0, 4}, {3, 2}, {1, 5}}, {{3, 5}, {1, 0}, {4, 2}}, {{1, 4}, {5, 2}, {0, 3}}, {{3, 4}, {5, 0}, {1, 2}}, {{0, 2}, {3, 1}, {5, 4}}};
    public static final int[][][] pairingSetB = new int[][][]{{{0, 2}, {3, 4}, {1, 5}}, {{3, 1}, {5, 0}, {4, 2}}, {{1, 4}, {5, 2}, {0, 3}}, {{0, 4}, {5, 3}, {1, 2}}, {{3, 2}, {0, 1}, {5, 4}}};
    public static final int[][][] pairingSetC = new int[][][]{{{0, 2}, {1, 4}, {3, 5}}, {{3, 1}, {5, 0}, {4, 2}}, {{3, 4}, {5, 2}, {0, 1}}, {{0, 4}, {5, 1}, {3, 2}}, {{1, 2}, {0, 3}, {5, 4}}};
    public static final int[][][] pairingSetD = new int[][][]{{{0, 5}, {2, 4}, {3, 1}}, {{0, 3}, {1, 2}, {5, 4}}, {{0, 4}, {2, 3}, {5, 1}}, {{0, 1}, {5, 2}, {4, 3}}, {{3, 5}, {2, 0}, {4, 1}}};
    public static final int[][][] pairingSetE = new int[][][]{{{0, 2}, {5, 4}, {3, 1}}, {{3, 5}, {1, 0}, {4, 2}}, {{3, 4}, {1, 2}, {0, 5}}, {{0, 4}, {5, 1}, {3, 2}}, {{5, 2}, {0, 3}, {1, 4}}};
    public static final int[][][] pairingSetF = new int[][][]{{{0, 2}, {4, 3}, {5, 1}}, {{0, 3}, {1, 4}, {5, 2}}, {{3, 5}, {4, 0}, {2, 1}}, {{0, 5}, {2, 4}, {3, 1}}, {{0, 1}, {4, 5}, {2, 3}}};
    /**
     * Scores by round and match, with [0] for the first team listed in the pairing. reset fills
     * them with -1 for unplayed: drawNumber leaves such values blank, and beats never counts them
     * as a win.
     */
    public static int[][][] matchResults = new int[5][3][2];
    /**
     * Current round, 0..4; once it reaches activePairings.length, stage 7 moves to the winner
     * screen.
     */
    public static int roundIndex = 0;
    public static int matchCursor = 0;
    /**
     * The player's team 0..5, or -1 before the wheel has been confirmed.
     */
    public static int selectedItem = -1;
    /**
     * 0 resets, 1 team wheel, 2 confirm, 3 standings, 4 and 5 preset chooser, 6 simulate the rest,
     * 7 round results, 8 drill choice, 9 back to standings, 10 winner, 11 unlock notices.
     */
    public static int stage = 0;
    public int leftTeam;
    public int rightTeam;
    private int loopIndex;
    /**
     * Arrays indexed by team, sized in the constructor; rankOrder holds team indices ordered by
     * points, highest first.
     */
    public int[] points;
    public int[] winCount;
    public int[] tieCount;
    public int[] lossCount;
    public int[] rankOrder;
    /**
     * Both counters are raised only by onMatchResult, which counts every reported match, fixtures
     * and drills alike.
     */
    public int matchesPlayed;
    public int upsetCount;
    /**
     * True while the player's fixture is pending. onMatchResult then stores its score, and
     * resumeSelection returns to the standings.
     */
    public boolean awaitingResult;
    /**
     * isReady's progress 0..4; setupRound sets it back to 0 so the next match loads from scratch.
     */
    private int loadStep;
    public static int firstTeam;
    public static int secondTeam;
    /**
     * Cycles 1, 2, 3, 0 on each setupRound and picks which grass image isReady loads.
     */
    public static int backgroundVariant;
    public static boolean backgroundLoaded = false;
    /**
     * Team colour handed to the renderer for each side in setupRound.
     */
    private int[] paletteColors = new int[]{13421772, 204, 13369344, 52224, 3364283, 8947848};
    public boolean selectionMade;
    public int selectedIndex;
    /**
     * Rows of {first team, second team, then the three values returned by the getSelected...Stat
     * methods}.
     */
    private int[][] selectionTable;
    private int centerX;
    private int centerY;
    private int pointX;
	  private int pointY;
    // Angles are in 1/4096ths of a full turn
    private int angle;
    private int drawAngle;
    /**
     * Base wheel radius in pixels; radiusBoost is added to it when the discs fly out.
     */
    private int radius;
    /**
     * Angle units the wheel turns per tick while moving.
     */
    private int rotationSpeed;
    /**
     * The wheel is at rest only while angle equals this value; updateSpin recomputes it every
     * tick.
     */
    private int targetAngle;
    /**
     * Team under the wheel's marker; it is also the row the radar chart draws.
     */
    public int highlightIndex;
    boolean spinForward;
    /**
     * Ticks left in the current turn before angle is snapped onto targetAngle.
     */
    int spinSteps;
    /**
     * radiusVelocity grows by 5 on each stage 2 paint and radiusBoost by the velocity, so the
     * discs fly outward faster and faster.
     */
    private int radiusBoost;
    private int radiusVelocity;
    /**
     * targetStats holds the chart's goal values, currentStats the values drawn now, and
     * vertexXs/vertexYs the resulting polygon corners.
     */
    private int[] targetStats;
    private int[] currentStats;
    private int[] vertexXs;
    private int[] vertexYs;
    private int vertexIndex;
    private int radialDistance;
    private int dotX;
    private int dotY;
    private int nextVertex;
    public int scoreA;
    public int scoreB;
    /**
     * Points that a scoring roll adds, drawn uniformly from a row. Row 0 (mean 5.5) serves teams
     * whose stat 3 is 75 or more, row 1 (mean 29/7, about 4.1) the rest.
     */
    private int[][] dieWeights = new int[][]{{3, 5, 7, 7}, {3, 3, 3, 3, 5, 5, 7}};
    private int randomTeam;
    private int pendingPairIndex;
    /**
     * Digits of the value drawNumber is painting.
     */
    private int hundredsDigit;
    private int tensDigit;
    private int onesDigit;
    /**
     * Last colour given to paintBand; resetFillCache sets it back to -1.
     */
    private int lastFillColor;

    public final void recordHit(int side, int index) {
        // Counts only human sides: side 0 is checked against firstCpu and side 1 against
        // secondCpu. Any other side and any out-of-range index are ignored.
        if (index >= 0 && index < hitCounts.length && (side == 0 && !MainCanvas.players.firstCpu || side == 1 && !MainCanvas.players.secondCpu)) {
            hitCounts[index]++;
        }
    }

    public final void nextPage() {
        // Wraps from 4 back to 0, so five presses return to the hit-count page.
        ++phase;
        if (phase > 4) {
            phase = 0;
        }
        switch (phase) {
            case 0:
                titleId = 188;
                activeFlags = null;
                activeIndices = null;
                return;
            case 1:
                titleId = 189;
                activeFlags = visited;
                activeIndices = allIndices;
                return;
            case 2:
                titleId = 190;
                activeFlags = firstQuadBonus;
                activeIndices = firstQuadIndices;
                return;
            case 3:
                titleId = 191;
                activeFlags = firstPairBonus;
                activeIndices = firstPairIndices;
                return;
            case 4:
                titleId = 192;
                activeFlags = lastPairBonus;
                activeIndices = lastPairIndices;
            default:
        }
    }

    public final void paintStatsHeader(Graphics graphics) {
        MainCanvas.screens.drawTitle(graphics, titleId);
    }

    public final void paintStatsBody(Graphics graphics) {
        // Page 0 leaves both arrays null, so only pages 1..4 draw discs here.
        if (activeFlags != null && activeIndices != null) {
            for (int i = 0; i < activeIndices.length; ++i) {
                MenuScreen.discAllSprite.setFrame(activeIndices[i]);
                // Spreads the entries evenly from x 32 with integer division: six entries step 57
                // (32, 89 ... 317), four step 96 and two step 288. The list needs at least two
                // entries, and the row sits 80 px above y 416, at y 336.
                MenuScreen.discAllSprite.setRefPixelPosition(32 + 288 / (activeIndices.length - 1) * i, 416 - baselineOffset);
                MenuScreen.discAllSprite.paint(graphics);
                // The flag is read by list position and not by team index. A missing flag puts the
                // padlock centred on the disc (MIDP anchor 3 is HCENTER|VCENTER).
                if (!activeFlags[i]) {
                    graphics.drawImage(MenuScreen.padlockImage, 32 + 288 / (activeIndices.length - 1) * i, 416 - baselineOffset, 3);
                }
            }
        }
    }

    public final void paintStatsFooter(Graphics graphics) {
        if (phase == 0) {
            for (int i = 0; i < hitCounts.length; ++i) {
                // Ten rows 15 px apart from y 70, each count drawn with three digits starting at x
                // 320 and raised 7 px to line up with its label.
                MainCanvas.texts.drawText(graphics, labelIds[i], 2, 70 + 15 * i, 20, 1);
                drawNumber(graphics, hitCounts[i], 3, 320, 70 + 15 * i - 7);
            }
        }
    }

    public final int getStaminaCost() {
        // Any other value, including -1 before a team is picked, gives 32.
        return selectedItem >= 0 && selectedItem <= 5 ? staminaCosts[selectedItem] : 32;
    }

    public final int getAdjustedStat(int team, int stat) {
        // Only the team is range-checked; stat must be valid for both the team's row (0..5) and
        // pendingDeltas. For example, team 2, stat 4 with a delta of 50 gives 90 + 50 = 140.
        if (team < statTable.length && team >= 0) {
            return statTable[team][stat] + pendingDeltas[stat];
        } else {
            return -1;
        }
    }

    public final void clearDeltas() {
        for (int i = 0; i < pendingDeltas.length; ++i) {
            pendingDeltas[i] = 0;
        }
    }

    public final void setDelta(int index, int value) {
        // Overwrites and does not add, so a later preset entry for the same index replaces an
        // earlier one.
        pendingDeltas[index] = value;
    }

    // Each preset is a list of (stat index, delta) pairs
    private void applyPreset(int preset) {
        // Steps two at a time through the pairs; preset 2 sets entry 4 to 20 and entry 3 to 30 and
        // leaves every other entry as it was.
        for (int i = 0; i < presetDeltas[preset].length; i += 2) {
            setDelta(presetDeltas[preset][i], presetDeltas[preset][i + 1]);
        }
    }

    public final void selectPairings() {
        // Maps the player's team to a fixed pairing set that doesn't follow letter order (team 1
        // uses C, team 3 uses B); any other value falls back to set A.
        switch (selectedItem) {
            case 0:
                activePairings = pairingSetA;
                return;
            case 1:
                activePairings = pairingSetC;
                return;
            case 2:
                activePairings = pairingSetD;
                return;
            case 3:
                activePairings = pairingSetB;
                return;
            case 4:
                activePairings = pairingSetF;
                return;
            case 5:
                activePairings = pairingSetE;
                return;
            default:
                activePairings = pairingSetA;
        }
    }

    public TournamentScreen() {
        this.points = new int[6];
        this.winCount = new int[6];
        this.tieCount = new int[6];
        this.lossCount = new int[6];
        this.rankOrder = new int[6];
        this.matchesPlayed = 0;
        this.upsetCount = 0;
        this.paletteColors = new int[]{13421772, 204, 13369344, 52224, 3364283, 8947848};
        this.selectionMade = false;
        this.selectionTable = new int[][]{{1, 0, 13, 7, 62}, {5, 0, 13, 17, 60}, {4, 1, 20, 20, 40}, {2, 3, 20, 14, 40}, {0, 5, 21, 19, 75}, {5, 1, 21, 16, 60}};
        // Wheel geometry: centre (176, 144), radius 88 and 64 units per tick, so turning one team
        // (682 units) takes 10 ticks and then a final snap.
        this.centerX = 176;
        this.centerY = 144;
        this.angle = 0;
        this.drawAngle = 0;
        this.radius = 88;
        this.rotationSpeed = 64;
        this.highlightIndex = -1;
        this.targetAngle = 0;
        this.spinForward = false;
        this.targetStats = new int[6];
        this.currentStats = new int[6];
        this.vertexXs = new int[6];
        this.vertexYs = new int[6];
        this.dieWeights = new int[][]{{3, 5, 7, 7}, {3, 3, 3, 3, 5, 5, 7}};
        this.lastFillColor = -1;
    }

    public final void reset() {
        // Stage 1 makes the next tick show the team wheel; stage 0 calls this method on its way
        // in.
        selectedItem = -1;
        stage = 1;
        awaitingResult = false;
        radiusBoost = 0;
        radiusVelocity = 0;
        roundIndex = 0;
        matchCursor = 0;

        int i;
        int side;
        for (int round = 0; round < matchResults.length; ++round) {
            i = 0;

            while (i < matchResults[round].length) {
                side = 0;
                while (side < matchResults[round][i].length) {
                    // -1 marks a match as unplayed.
                    matchResults[round][i][side] = -1;
                    ++side;
                }
                ++i;
            }
        }

        i = 0;
        while (i < 6) {
            points[i] = 0;
            winCount[i] = 0;
            lossCount[i] = 0;
            tieCount[i] = 0;
            ++i;
        }

        // With every team on zero points the sort keeps the identity order 0..5.
        sortRanking();
    }

    public final void recordMatchResult(int round, int match, int left, int right) {
        matchResults[round][match][0] = left;
        matchResults[round][match][1] = right;
        // A draw gives each team 1 point and a win gives the winner 2, so five wins make the 10
        // points that stages 10 and 11 treat as a perfect run. Team indices come from the pairing,
        // and the scores are stored by pairing slot.
        if (left == right) {
            ++points[activePairings[round][match][0]];
            ++points[activePairings[round][match][1]];
            ++tieCount[activePairings[round][match][0]];
            ++tieCount[activePairings[round][match][1]];
        } else if (left > right) {
            points[activePairings[round][match][0]] += 2;
            ++winCount[activePairings[round][match][0]];
            ++lossCount[activePairings[round][match][1]];
        } else {
            points[activePairings[round][match][1]] += 2;
            ++winCount[activePairings[round][match][1]];
            ++lossCount[activePairings[round][match][0]];
        }

    }

    // Bubble sort of team indices by points, highest first
    private void sortRanking() {
        // Starts again from identity order, and swaps happen only when the upper team has strictly
        // fewer points, so tied teams keep the lower index first: if teams 1 and 3 both have 8
        // points, team 1 ranks first.
        for (loopIndex = 0; loopIndex < 6; ++loopIndex) {
            rankOrder[loopIndex] = loopIndex;
        }

        boolean sorted = false;

        // Repeats passes until one makes no swap.
        while (!sorted) {
            sorted = true;

            for (int i = 0; i < 5; ++i) {
                if (points[rankOrder[i]] < points[rankOrder[i + 1]]) {
                    int swap = rankOrder[i + 1];
                    rankOrder[i + 1] = rankOrder[i];
                    rankOrder[i] = swap;
                    sorted = false;
                }
            }
        }

    }

    public final void tickContinue() {
        // Called once per tick. Each case reads input and sets the next stage, and paintContinue
        // draws whatever stage is current.
        switch (stage) {
            case 0:
                reset();
                return;
            case 1:
                // Returns true once confirm sets selectedItem. The pairing set is chosen before
                // the standings can show fixtures, and the boost is zeroed so stage 2's fly-out
                // starts from rest.
                if (updateSpin(false)) {
                    MainCanvas.game.selectPairings();
                    stage = 2;
                    radiusBoost = 0;
                    radiusVelocity = 0;
                    return;
                }

                // Back rebuilds the menu stack (clear, push two states, pop one) to leave the
                // tournament.
                if (MainCanvas.isBackPressed()) {
                    MainCanvas.screens.refreshOption();
                    MainCanvas.screens.clearStack();
                    MainCanvas.screens.pushState(0, 1);
                    MainCanvas.screens.pushState(5, 0);
                    MainCanvas.screens.popState();
                    return;
                }
                break;
            case 2:
                // Stage 2 only waits for confirm; a back press inside updateSpin returns to stage
                // 1.
                if (updateSpin(true)) {
                    stage = 3;
                    // Held keys are cleared so the confirm that ended stage 2 doesn't also act in
                    // stage 3.
                    MainCanvas.clearKeys();
                    MainCanvas.clearKeyRepeat();

                    return;
                }
                break;
            case 3:
                if (MainCanvas.isConfirmPressed() || MainCanvas.firePressed) {
                    MainCanvas.firePressed = false;
                    // Sets up the player's fixture and returns 4, since every round includes all
                    // six teams; it returns 7 only when selectedItem matches no team.
                    stage = processPairings(roundIndex, true, false);

                    return;
                }

                if (MainCanvas.isBackPressed()) {
                    MainCanvas.screens.refreshOption();
                    MainCanvas.screens.clearStack();
                    MainCanvas.screens.pushState(0, 1);
                    MainCanvas.screens.pushState(5, 0);
                    MainCanvas.screens.popState();
                    return;
                }
                break;
            case 4:
                // Stage 4 lasts a single tick: it sizes the panel, clears the deltas, loads the
                // current slot's text, then hands over to stage 5.
                stage = 5;
                clearDeltas();
                showInfoPanel();
                if (slotUnlocked[slotIndex]) {
                    TextPanel.load(slotAltIconIds[slotIndex], 0);
                } else {
                    TextPanel.load(102, 0);
                }

                return;
            case 5:
                // Left and right wrap slotIndex over all 12 slots, locked ones included, and
                // reload the panel text each time.
                if (MainCanvas.leftPressed) {
                    MainCanvas.leftPressed = false;
                    --slotIndex;
                    if (slotIndex < 0) {
                        slotIndex = slotUnlocked.length - 1;
                    }

                    this.showInfoPanel();
                    if (slotUnlocked[slotIndex]) {
                        TextPanel.load(slotAltIconIds[slotIndex], 0);
                    } else {
                        TextPanel.load(102, 0);
                    }
                } else if (MainCanvas.rightPressed) {
                    MainCanvas.rightPressed = false;
                    ++slotIndex;
                    if (slotIndex >= slotUnlocked.length) {
                        slotIndex = 0;
                    }

                    this.showInfoPanel();
                    if (slotUnlocked[slotIndex]) {
                        TextPanel.load(slotAltIconIds[slotIndex], 0);
                    } else {
                        TextPanel.load(102, 0);
                    }
                }

                if (MainCanvas.firePressed || MainCanvas.isConfirmPressed()) {
                    // Only an unlocked slot applies its preset and navigates to screen 53;
                    // confirming a locked slot is consumed with no effect. The stage stays at 5
                    // until onMatchResult moves it to 6.
                    if (slotUnlocked[slotIndex]) {
                        applyPreset(slotIndex);
						            MainCanvas.firePressed = false;
                        MainCanvas.screens.navigateTo(53);

                        return;
                    }
                    MainCanvas.firePressed = false;
                    break;
                }
                

                if (MainCanvas.isBackPressed()) {
                    stage = 3;

                    return;
                }
                break;
            case 6:
                // Simulates and stores every fixture of the round that doesn't involve the
                // player's team; the returned stage is not used.
                processPairings(roundIndex, false, true);
                stage = 7;
                return;
            case 7:
                if (MainCanvas.firePressed || MainCanvas.isConfirmPressed()) {
                    MainCanvas.firePressed = false;
                    // The table is re-sorted only here, once a round's results are complete; after
                    // the fifth round (activePairings.length is 5) play moves to the winner
                    // screen.
                    sortRanking();
                    ++roundIndex;
                    if (roundIndex >= activePairings.length) {
                        stage = 10;
                        return;
                    }

                    // Otherwise offers the post-round choice, whose panel text is 56 plus
                    // secondaryIndex.
                    showInfoPanel();
                    TextPanel.load(56 + secondaryIndex, 0);
                    stage = 8;
                    MainCanvas.clearKeys();
                    MainCanvas.clearKeyRepeat();
                    return;
                }
                break;
            case 8:
                if (MainCanvas.leftPressed) {
                    MainCanvas.leftPressed = false;
                    --secondaryIndex;
                    if (secondaryIndex < 0) {
                        secondaryIndex = secondaryIcons.length - 1;
                    }

                    showInfoPanel();
                    TextPanel.load(56 + secondaryIndex, 0);
                } else if (MainCanvas.rightPressed) {
                    MainCanvas.rightPressed = false;
                    ++secondaryIndex;
                    if (secondaryIndex >= secondaryIcons.length) {
                        secondaryIndex = 0;
                    }

                    showInfoPanel();
                    TextPanel.load(56 + secondaryIndex, 0);
                }

                if (MainCanvas.firePressed || MainCanvas.isConfirmPressed()) {
                    MainCanvas.firePressed = false;
                    // Choices 0..3 start a drill through startRound with the level equal to the
                    // choice, while choice 4 goes straight on. Either way the stage becomes 9, and
                    // a drill's own result sets 9 again through onMatchResult.
                    if (secondaryIndex < 4) {
                        startRound();
                        switch (secondaryIndex) {
                            case 0:
                                MainCanvas.settings.setLevel(0);
                                break;
                            case 1:
                                MainCanvas.settings.setLevel(1);
                                break;
                            case 2:
                                MainCanvas.settings.setLevel(2);
                                break;
                            case 3:
                                MainCanvas.settings.setLevel(3);
                        }

                        MainCanvas.screens.navigateTo(53);
                    }

                    stage = 9;
                    return;
                }

                if (MainCanvas.isBackPressed()) {
                    MainCanvas.screens.refreshOption();
                    MainCanvas.screens.clearStack();
                    MainCanvas.screens.pushState(0, 1);
                    MainCanvas.screens.pushState(5, 0);
                    MainCanvas.screens.popState();
                    return;
                }
                break;
            case 9:
                // Returns to the standings for the next round with the keys cleared.
                stage = 3;
                MainCanvas.clearKeys();
                MainCanvas.clearKeyRepeat();
                return;
            case 10:
                if (!MainCanvas.firePressed && !MainCanvas.isConfirmPressed()) {
                    break;
                }

                MainCanvas.firePressed = false;
                // Rewards need the player's team in first place. If both its slots are already
                // open and it was cleared before, nothing is new, so bonuses are updated and the
                // screen closes; otherwise stage 11 lists what unlocks. A finish below first still
                // runs updateBonuses.
                if (rankOrder[0] == selectedItem) {
                    if (slotUnlocked[selectedItem << 1] && slotUnlocked[(selectedItem << 1) + 1] && cleared[selectedItem]) {
                        updateBonuses();
                        stage = 0;
                        MainCanvas.screens.setState(0);
                        MainCanvas.screens.clearStack();
                    } else {
                        stage = 11;
                    }
                } else {
                    updateBonuses();
                    stage = 0;
                    MainCanvas.screens.setState(0);
                    MainCanvas.screens.clearStack();
                }

                return;
            case 11:
                if (MainCanvas.firePressed || MainCanvas.isConfirmPressed()) {
                    MainCanvas.firePressed = false;
                    stage = 0;
                    MainCanvas.screens.setState(0);
                    MainCanvas.screens.clearStack();
                    // A first place always opens slot 2t; slot 2t+1 and the perfect flag need 10
                    // points, meaning five wins. For example, team 2 with 10 points opens slots 4
                    // and 5.
                    slotUnlocked[selectedItem << 1] = true;
                    if (points[selectedItem] == 10) {
                        slotUnlocked[(selectedItem << 1) + 1] = true;
                    }

                    cleared[selectedItem] = true;
                    visited[selectedItem] = true;
                    if (points[selectedItem] == 10) {
                        perfect[selectedItem] = true;
                    }

                    updateBonuses();
                }
        }

    }

    // Grants a group bonus when the selected team beat every other team of its group
    private void updateBonuses() {
        int i;
        int beatsAll;
        // The same check runs for each of the three groups that hold the team; teams 0 and 1 are
        // in both firstQuad and firstPair, so they can earn two bonuses from one tournament.
        if (contains(selectedItem, firstQuadIndices)) {
            beatsAll = 1;

            for (i = 0; i < firstQuadIndices.length; ++i) {
                // beats is true for the team itself, so only the other members of the group have
                // to be beaten.
                if (!beats(selectedItem, firstQuadIndices[i])) {
                    beatsAll = 0;
                    break;
                }
            }

            if (beatsAll != 0) {
                for (i = 0; i < firstQuadIndices.length; ++i) {
                    // The flag index is the team's position in the group list, so team 5 sets
                    // lastPairBonus[1].
                    if (firstQuadIndices[i] == selectedItem) {
                        firstQuadBonus[i] = true;
                        break;
                    }
                }
            }
        }

        if (contains(selectedItem, lastPairIndices)) {
            beatsAll = 1;

            for (i = 0; i < lastPairIndices.length; ++i) {
                if (!beats(selectedItem, lastPairIndices[i])) {
                    beatsAll = 0;
                    break;
                }
            }

            if (beatsAll != 0) {
                for (i = 0; i < lastPairIndices.length; ++i) {
                    if (lastPairIndices[i] == selectedItem) {
                        lastPairBonus[i] = true;
                        break;
                    }
                }
            }
        }

        if (contains(selectedItem, firstPairIndices)) {
            beatsAll = 1;

            for (i = 0; i < firstPairIndices.length; ++i) {
                if (!beats(selectedItem, firstPairIndices[i])) {
                    beatsAll = 0;
                    break;
                }
            }

            if (beatsAll != 0) {
                for (i = 0; i < firstPairIndices.length; ++i) {
                    if (firstPairIndices[i] == selectedItem) {
                        firstPairBonus[i] = true;
                        break;
                    }
                }
            }
        }
    }

    private boolean contains(int value, int[] values) {
        for (int i = 0; i < values.length; ++i) {
            if (values[i] == value) {
                return true;
            }
        }

        return false;
    }

    private boolean beats(int team, int other) {
        // Finds the single meeting of the two teams in any round and is true only when team scored
        // more, on whichever side it was listed. A draw, a loss or an unplayed meeting (-1 against
        // -1) gives false, and activePairings must already be set.
        if (team == other) {
            return true;
        }

        for (int round = 0; round < matchResults.length; ++round) {
            for (int match = 0; match < matchResults[round].length; ++match) {
                if (activePairings[round][match][0] == team && activePairings[round][match][1] == other) {
                    if (matchResults[round][match][0] > matchResults[round][match][1]) {
                        return true;
                    }
                } else if (activePairings[round][match][0] == other && activePairings[round][match][1] == team && matchResults[round][match][1] > matchResults[round][match][0]) {
                    return true;
                }
            }
        }

        return false;
    }

    public final void paintContinue(Graphics graphics) {
        // Draws the screen for the current stage; stages 0, 4, 6 and 9 draw nothing.
        switch (stage) {
            case 0:
                return;
            case 1:
                MainCanvas.screens.drawTitle(graphics, 48);
                // The wheel stands still here, and the radar chart below it eases toward the
                // highlighted team's stats on each paint.
                paintWheel(graphics, false);
                paintBand(graphics, -1610579713, 247, 381);
                paintRadarChart(graphics, highlightIndex, 176, 312);
                MainCanvas.screens.setIndicators(graphics, 0, 2);
                return;
            case 2:
                MainCanvas.screens.drawTitle(graphics, 49);
                // With spin set the radius grows on each paint, so the discs fly outward while the
                // highlighted team's name shows.
                paintWheel(graphics, true);
                MainCanvas.texts.drawText(graphics, itemIcons[highlightIndex], 176, 208, 3, 0);
                MainCanvas.screens.setIndicators(graphics, 0, 2);
                return;
            case 3:
                MainCanvas.screens.drawTitle(graphics, 66);
                // The current round's fixtures: the left flag at x 88, the right flag
                // right-aligned near x 266, rows 16 px apart from y 96.
                paintBand(graphics, -2147467136, 92, 146);

                for (int i = 0; i < activePairings[roundIndex].length; ++i) {
                    leftTeam = activePairings[roundIndex][i][0];
                    rightTeam = activePairings[roundIndex][i][1];

                    MenuScreen.flagSprite.setFrame(leftTeam);
                    MenuScreen.flagSprite.setPosition(88, 96 + i * 16);
                    MenuScreen.flagSprite.paint(graphics);
                    MainCanvas.texts.drawText(graphics, 69, 176, 96 + i * 16 + 8, 17, 1);
                    MenuScreen.flagSprite.setFrame(rightTeam);
                    MenuScreen.flagSprite.setPosition(264 - MenuScreen.flagSprite.getWidth() + 2, 96 + i * 16);
                    MenuScreen.flagSprite.paint(graphics);
                }

                paintBand(graphics, -1610579713, 149, 256);
                // Each heading sits just right of its number column: 156 over wins at 194, 158
                // over ties at 218, 157 over losses at 242, 159 over points at 264.
                MainCanvas.texts.drawText(graphics, 159, 268, 157, 17, 1);
                MainCanvas.texts.drawText(graphics, 157, 244, 157, 17, 1);
                MainCanvas.texts.drawText(graphics, 158, 220, 157, 17, 1);
                MainCanvas.texts.drawText(graphics, 156, 196, 157, 17, 1);

                // Rows follow rankOrder, 16 px apart from y 170; points get two digits and the
                // tallies one.
                for (loopIndex = 0; loopIndex < 6; ++loopIndex) {
                    MainCanvas.texts.drawText(graphics, itemIcons[rankOrder[loopIndex]], 64, 170 + 16 * loopIndex, 20, 1);
                    drawNumber(graphics, points[rankOrder[loopIndex]], 2, 264, 170 + 16 * loopIndex - 9);
                    drawNumber(graphics, lossCount[rankOrder[loopIndex]], 1, 242, 170 + 16 * loopIndex - 9);
                    drawNumber(graphics, tieCount[rankOrder[loopIndex]], 1, 218, 170 + 16 * loopIndex - 9);
                    drawNumber(graphics, winCount[rankOrder[loopIndex]], 1, 194, 170 + 16 * loopIndex - 9);
                }

                MainCanvas.screens.setIndicators(graphics, 0, 2);
                return;
            case 4:
            case 6:
                return;
            case 5:
                // The clip is reset to the full 352 by 416 area before the slot chooser draws.
                graphics.setClip(0, 0, 352, 416);
                MainCanvas.screens.drawTitle(graphics, 101);
                paintBand(graphics, -2147483520, 77, 95);
                MainCanvas.texts.drawText(graphics, slotIconIds[slotIndex], 176, 88, 17, 1);
                MainCanvas.arrowSprite.setFrame(0);
                MainCanvas.arrowSprite.setRefPixelPosition(6, 86);
                // Transforms 5 and 6 are MIDP Sprite TRANS_ROT90 and TRANS_ROT270, so one arrow
                // frame points both ways.
                MainCanvas.arrowSprite.setTransform(5);
                MainCanvas.arrowSprite.paint(graphics);
                MainCanvas.arrowSprite.setRefPixelPosition(346, 86);
                MainCanvas.arrowSprite.setTransform(6);
                MainCanvas.arrowSprite.paint(graphics);
				MainCanvas.texts.layoutPage();
                MainCanvas.texts.drawPage(graphics);
                // A locked slot drops the confirm indicator, matching the tick, which ignores
                // confirm there.
                if (slotUnlocked[slotIndex]) {
                    MainCanvas.screens.setIndicators(graphics, 0, 2);
                } else {
                    MainCanvas.screens.setIndicators(graphics, -1, 2);
                }

                return;
            case 7:
                MainCanvas.screens.drawTitle(graphics, 67);
                // The band's bottom follows the fixture count: three matches give 96 + 96 + 32 - 9
                // = 215.
                paintBand(graphics, -2147467136, 120, 96 + activePairings[roundIndex].length * 32 + 32 - 9);

                for (int i = 0; i < activePairings[roundIndex].length; ++i) {
                    leftTeam = activePairings[roundIndex][i][0];
                    rightTeam = activePairings[roundIndex][i][1];
                    MenuScreen.flagSprite.setFrame(leftTeam);
                    MenuScreen.flagSprite.setPosition(166 - MenuScreen.flagSprite.getWidth(), 128 + i * 32);
                    MenuScreen.flagSprite.paint(graphics);
                    // The left team's score is drawn at x 76 and the right team's at x 264, on the
                    // same row as the flags.
                    drawNumber(graphics, matchResults[roundIndex][i][0], 2, 76, 128 + i * 32);
                    MenuScreen.flagSprite.setFrame(rightTeam);
                    MenuScreen.flagSprite.setPosition(186, 128 + i * 32);
                    MenuScreen.flagSprite.paint(graphics);
                    drawNumber(graphics, matchResults[roundIndex][i][1], 2, 264, 128 + i * 32);
                }

                MainCanvas.screens.setIndicators(graphics, 0, -1);
                return;
            case 8:
                MainCanvas.screens.drawTitle(graphics, 50);
                paintBand(graphics, -2147483520, 77, 95);
                MainCanvas.texts.drawText(graphics, secondaryIcons[secondaryIndex], 176, 88, 17, 1);
                MainCanvas.arrowSprite.setFrame(0);
                MainCanvas.arrowSprite.setRefPixelPosition(24, 86);
                MainCanvas.arrowSprite.setTransform(5);
                MainCanvas.arrowSprite.paint(graphics);
                MainCanvas.arrowSprite.setRefPixelPosition(328, 86);
                MainCanvas.arrowSprite.setTransform(6);
                MainCanvas.arrowSprite.paint(graphics);
                // Panel text shows only for the drill choices 0..3.
                if (secondaryIndex < 4) {
					MainCanvas.texts.layoutPage();
                    MainCanvas.texts.drawPage(graphics, -2147483393);
                }

                MainCanvas.screens.setIndicators(graphics, 0, 2);
                return;
            case 9:
            default:
                return;
            case 10:
                MainCanvas.screens.drawTitle(graphics, 193);
                MainCanvas.texts.drawText(graphics, itemIcons[rankOrder[0]], 176, 208, 17, 0);
                MainCanvas.screens.setIndicators(graphics, 0, -1);
                return;
            case 11:
                MainCanvas.screens.drawTitle(graphics, 166);
                int top = 88;
                // Each notice shows only while its reward is still pending, using the same
                // conditions as the stage 11 tick, and notices stack 50 px apart from y 88.
                if (!slotUnlocked[selectedItem << 1]) {
                    TextPanel.setBounds(4, top, 344, 48);
                    TextPanel.load(167, 0);
                    MainCanvas.texts.drawPage(graphics);
                    top += 50;
                }

                if (points[selectedItem] == 10 && !slotUnlocked[(selectedItem << 1) + 1]) {
                    TextPanel.setBounds(4, top, 344, 48);
                    TextPanel.load(168, 0);
                    MainCanvas.texts.drawPage(graphics);
                    top += 50;
                }

                if (!cleared[selectedItem]) {
                    TextPanel.setBounds(4, top, 344, 48);
                    TextPanel.load(169, 0);
                    MainCanvas.texts.drawPage(graphics);
                }

                MainCanvas.screens.setIndicators(graphics, 0, -1);
        }
    }

    /** A training drill for the tournament's team, or the first team before a tournament. */
    public final void startRound() {
        int team = selectedItem < 0 ? 0 : selectedItem;
        setupRound(false, team, team, MainCanvas.randomInt(3), MainCanvas.randomInt(5));
        // Must follow setupRound, which clears the flag; onMatchResult reads it to send a drill
        // back through stage 9.
        needsRepaint = true;
    }

    public final void setupRound(boolean awaiting, int indexA, int indexB, int randomA, int randomB) {
        needsRepaint = false;
        selectionMade = false;
        awaitingResult = awaiting;
        // A tactic is chosen after this, for the fixture only.
        clearDeltas();
        // The engine gets one more than the table value for each side.
        MainCanvas.matchEngine.firstGridSize = gridSizes[indexA] + 1;
        MainCanvas.matchEngine.secondGridSize = gridSizes[indexB] + 1;
		    loadStep = 0;
        // The loader in isReady reads these teams after setupRound returns.
        firstTeam = indexA;
        secondTeam = indexB;
        // The grass image changes from one match setup to the next.
        ++backgroundVariant;
        if (backgroundVariant > 3) {
            backgroundVariant = 0;
        }

        MainCanvas.matchEngine.prepare();
        MainCanvas.renderer.setTeamColor(0, paletteColors[indexA]);
        MainCanvas.renderer.setTeamColor(1, paletteColors[indexB]);
        backgroundLoaded = false;
    }

    public final boolean isReady() {
        // Called repeatedly, doing one step per call. It resets the loader, retries loadTeam for
        // side 0 until it succeeds, resets, does the same for side 1, then loads the grass tiles.
        // It returns true from step 4 until setupRound sets the step back to 0.
        switch (loadStep) {
            case 0:
                MainCanvas.matchEngine.resetLoader();
                loadStep = 1;
                break;
            case 1:
                if (MainCanvas.matchEngine.loadTeam(0, firstTeam)) {
                    MainCanvas.matchEngine.resetLoader();
                    loadStep = 2;
				}
                break;
            case 2:
                if (MainCanvas.matchEngine.loadTeam(1, secondTeam)) {
					MainCanvas.matchEngine.resetLoader();
                    loadStep = 3;
				}
                break;
            case 3:
                // Variants 1..3 pick named tiles and 0 picks the neutral set. If createImage
                // throws, the exception is printed and grassTiles keeps its earlier image, which
                // still goes to loadTexture.
                switch (backgroundVariant) {
                    case 1:
                        try {
                            MainCanvas.grassTiles = Image.createImage("/RBS6_grasstiles_lusciousgreen.png");
                        } catch (Exception ex) {
                            Exception err = ex;
                            err.printStackTrace();
                        }
                        break;
                    case 2:
                        try {
                            MainCanvas.grassTiles = Image.createImage("/RBS6_grasstiles_sunbleached.png");
                        } catch (Exception ex) {
                            Exception err = ex;
                            err.printStackTrace();
                        }
                        break;
                    case 3:
                        try {
                            MainCanvas.grassTiles = Image.createImage("/RBS6_grasstiles_snow.png");
                        } catch (Exception ex) {
                            Exception err = ex;
                            err.printStackTrace();
                        }
                        break;
                    default:
                        try {
                            MainCanvas.grassTiles = Image.createImage("/RBS6_grasstiles_neutral.png");
                        } catch (Exception ex) {
                            Exception err = ex;
                            err.printStackTrace();
                        }
                }

                MainCanvas.renderer.loadTexture(MainCanvas.grassTiles);
                loadStep = 4;
                break;
            case 4:
                return true;
        }

        return false;
    }

    public final void selectBonus(int index) {
        // Only the upper bound is checked, and the switch tests the raw index. An index of 6 or
        // more therefore sets no match up but still marks a selection, so the getters then read
        // row 0.
        if (index >= selectionTable.length) {
            selectedIndex = 0;
        } else {
            selectedIndex = index;
        }

        switch (index) {
            case 0:
                // Cases 1 and 5 give side 0 to the CPU and side 1 to the player, and the other
                // cases do the reverse; each then sets up the row's two teams.
                MainCanvas.players.setCpu(0, false);
                MainCanvas.players.setCpu(1, true);
                MainCanvas.game.setupRound(false, selectionTable[selectedIndex][0], selectionTable[selectedIndex][1], MainCanvas.randomInt(3), MainCanvas.randomInt(5));
                break;
            case 1:
                MainCanvas.players.setCpu(0, true);
                MainCanvas.players.setCpu(1, false);
                MainCanvas.game.setupRound(false, selectionTable[selectedIndex][0], selectionTable[selectedIndex][1], MainCanvas.randomInt(3), MainCanvas.randomInt(5));
                break;
            case 2:
                MainCanvas.players.setCpu(0, false);
                MainCanvas.players.setCpu(1, true);
                MainCanvas.game.setupRound(false, selectionTable[selectedIndex][0], selectionTable[selectedIndex][1], MainCanvas.randomInt(3), MainCanvas.randomInt(5));
                break;
            case 3:
                MainCanvas.players.setCpu(0, false);
                MainCanvas.players.setCpu(1, true);
                MainCanvas.game.setupRound(false, selectionTable[selectedIndex][0], selectionTable[selectedIndex][1], MainCanvas.randomInt(3), MainCanvas.randomInt(5));
                break;
            case 4:
                MainCanvas.players.setCpu(0, false);
                MainCanvas.players.setCpu(1, true);
                MainCanvas.game.setupRound(false, selectionTable[selectedIndex][0], selectionTable[selectedIndex][1], MainCanvas.randomInt(3), MainCanvas.randomInt(5));
                break;
            case 5:
                MainCanvas.players.setCpu(0, true);
                MainCanvas.players.setCpu(1, false);
                MainCanvas.game.setupRound(false, selectionTable[selectedIndex][0], selectionTable[selectedIndex][1], MainCanvas.randomInt(3), MainCanvas.randomInt(5));
        }

        selectionMade = true;
    }

    public final int getSelectedFirstStat() {
        // Zero until selectBonus has run, since every setupRound clears selectionMade.
        return selectionMade ? selectionTable[selectedIndex][2] : 0;
    }

    public final int getSelectedSecondStat() {
        return selectionMade ? selectionTable[selectedIndex][3] : 0;
    }

    public final int getSelectedThirdStat() {
        return selectionMade ? selectionTable[selectedIndex][4] : 0;
    }

    public final void setSoundBank(int index) {
        switch (index) {
            case 0:
                // Indexes 0, 4 and 5 keep their own team and any other value picks a random one in
                // 0..5.
                highlightIndex = 0;
                break;
            case 4:
                highlightIndex = 4;
                break;
            case 5:
                highlightIndex = 5;
                break;
            default:
                highlightIndex = MainCanvas.randomInt(6);
        }

        // Places the highlighted disc at 2048 in paintWheel. Teams 4 and 5 give more than a full
        // turn (team 5 gives 5458), and updateSpin snaps that to the wrapped target 1362 once
        // spinSteps has run out.
        angle = 2048 + highlightIndex * 682;
    }

    private boolean updateSpin(boolean confirming) {
        // In confirm mode the wheel doesn't turn; only confirm or back is read.
        if (confirming) {
            if (MainCanvas.firePressed || MainCanvas.isConfirmPressed()) {
                MainCanvas.firePressed = false;
                return true;
            }

            if (MainCanvas.isBackPressed()) {
                stage = 1;
                radiusBoost = 0;
                radiusVelocity = 0;
            }
        } else {
            // Input is taken only while the wheel is at rest. Left turns forward to the next team
            // and right turns back, with the team wrapping in 0..5.
            if (targetAngle == angle) {
                if (MainCanvas.leftPressed) {
                    MainCanvas.leftPressed = false;
                    spinForward = true;
                    // 682 / 64 gives 10 steps of 64 units, that is 640, and the snap covers the
                    // remaining 42.
                    spinSteps = 682 / rotationSpeed;
                    ++highlightIndex;
                    if (highlightIndex > 5) {
                        highlightIndex = 0;
                    }
                } else if (MainCanvas.rightPressed) {
                    MainCanvas.rightPressed = false;
                    spinForward = false;
                    spinSteps = 682 / rotationSpeed;
                    --highlightIndex;
                    if (highlightIndex < 0) {
                        highlightIndex = 5;
                    }
                } else {
                    if (MainCanvas.firePressed || MainCanvas.isConfirmPressed()) {
                        MainCanvas.firePressed = false;
                        selectedItem = highlightIndex;
                        return true;
                    }

                    if (MainCanvas.isBackPressed()) {
                        MainCanvas.screens.popState();
                    }
                }
            }

            // Recomputed from highlightIndex every tick and wrapped into 0..4095: team 3 gives
            // 4094, and team 4 gives 4776 - 4096 = 680.
            targetAngle = 2048 + highlightIndex * 682;
            if (targetAngle > 4095) {
                targetAngle -= 4096;
            }

            // Tests and then decrements, so after 10 moving ticks the count runs out and angle
            // lands exactly on the target, whatever rounding 682 / 64 left.
            if (spinSteps-- <= 0) {
                spinSteps = 0;
                angle = targetAngle;
            }

            if (angle != targetAngle) {
                if (spinForward) {
                    angle += rotationSpeed;
                    if (angle > targetAngle) {

                    }
                } else {
                    angle -= rotationSpeed;
                }
            }

            // Keeps angle in 0..4095 after a step in either direction.
            if (angle > 4095) {
                angle -= 4096;
            }

            if (angle < 0) {
                angle += 4096;
            }
        }

        return false;
    }

    // Paints the discs on a flattened ellipse: back half first, then front half
    private void paintWheel(Graphics graphics, boolean spin) {
        // Works on a copy, so painting never changes the wheel's resting angle.
        drawAngle = angle;
        if (spin) {
            // The velocity grows by 5 per paint and the boost by the velocity (5, 15, 30, 50 ...),
            // capped at 1664; it is tied to paint calls, not ticks.
            radiusVelocity += 5;
            radiusBoost += radiusVelocity;
            if (radiusBoost > 1664) {
                radiusBoost = 1664;
            }
        }

        for (int pass = 0; pass < 2; ++pass) {
            for (int frame = 0; frame < MenuScreen.discAllSprite.getRawFrameCount(); ++frame) {
                // Disc k is drawn at angle - 682k, so with angle 2048 + 682h the highlighted disc
                // h always lands at 2048.
                pointX = centerX + ((radius + radiusBoost) * TrigTable.cos(drawAngle) >> 16);
                pointY = centerY - ((radius + radiusBoost) * TrigTable.sin(drawAngle) >> 16);
				// Quarters the vertical offset to flatten the circle into an ellipse: a disc 88 px
				// above the centre is drawn 22 px above it.
				pointY = centerY + (pointY - centerY >> 2);
                // Pass 0 paints discs on or above the centre line and pass 1 those on or below it,
                // so lower discs overlap upper ones; a disc exactly on the line is painted in both
                // passes.
                if (pass == 0 && pointY <= centerY || pass == 1 && pointY >= centerY) {
                    MenuScreen.discAllSprite.setFrame(frame);
                    MenuScreen.discAllSprite.setRefPixelPosition(pointX, pointY);
                    MenuScreen.discAllSprite.paint(graphics);
                }

                drawAngle -= 682;
                if (drawAngle < 0) {
                    drawAngle += 4096;
                }
            }
        }

    }

    private void paintRadarChart(Graphics graphics, int row, int originX, int originY) {
        // 4096 / 6 = 682 units between the six axes.
        int step = 4096 / currentStats.length;
        for (vertexIndex = 0; vertexIndex < 6; ++vertexIndex) {
            targetStats[vertexIndex] = statTable[row][vertexIndex];
            // Each paint moves a drawn value 5 toward its target and then clamps, so changing
            // teams morphs the polygon; going from 60 to 80 takes 4 paints.
            if (currentStats[vertexIndex] < targetStats[vertexIndex]) {
                currentStats[vertexIndex] += 5;
                if (currentStats[vertexIndex] > targetStats[vertexIndex]) {
                    currentStats[vertexIndex] = targetStats[vertexIndex];
                }
            } else if (currentStats[vertexIndex] > targetStats[vertexIndex]) {
                currentStats[vertexIndex] -= 5;
                if (currentStats[vertexIndex] < targetStats[vertexIndex]) {
                    currentStats[vertexIndex] = targetStats[vertexIndex];
                }
            }

            // The extra shift halves every radius on the chart (vertices, grid and labels alike),
            // so stats, the grid's 100 and the labels' 120 share one scale.
            vertexXs[vertexIndex] = originX + (scaledCos(vertexIndex * step, currentStats[vertexIndex]) >> 1);
            vertexYs[vertexIndex] = originY - (scaledSin(vertexIndex * step, currentStats[vertexIndex]) >> 1);
        }

        for (vertexIndex = 0; vertexIndex < 6; ++vertexIndex) {
            if (vertexIndex == 5) {
                nextVertex = 0;
            } else {
                nextVertex = vertexIndex + 1;
            }
			
			// Each pair of neighbouring axes gets a filled wedge out to 100, then dots every 10
			// units from 0 to 90 along the axis.
			radialDistance = 100;
			graphics.setColor(3448884);
            graphics.fillTriangle(originX, originY, originX + (radialDistance * TrigTable.cos(vertexIndex * step) >> 16 >> 1), originY - (radialDistance * TrigTable.sin(vertexIndex * step) >> 16 >> 1), originX + (radialDistance * TrigTable.cos(nextVertex * step) >> 16 >> 1), originY - (radialDistance * TrigTable.sin(nextVertex * step) >> 16 >> 1));
			radialDistance = 0;
            for (; radialDistance < 100; radialDistance += 10) {
                dotX = originX + (radialDistance * TrigTable.cos(vertexIndex * step) >> 16 >> 1);
                dotY = originY - (radialDistance * TrigTable.sin(vertexIndex * step) >> 16 >> 1);
                graphics.setColor(1392405);
                graphics.drawLine(dotX, dotY, dotX, dotY);
            }
        }

        for (vertexIndex = 0; vertexIndex < 6; ++vertexIndex) {
            // Labels sit at 120, beyond the grid's edge at 100, lifted 4 px.
            dotX = originX + (120 * TrigTable.cos(vertexIndex * step) >> 16 >> 1);
            dotY = originY - (120 * TrigTable.sin(vertexIndex * step) >> 16 >> 1);
            MainCanvas.texts.drawText(graphics, axisLabelIds[vertexIndex], dotX, dotY - 4, 3, 1);
        }

        for (vertexIndex = 0; vertexIndex < 6; ++vertexIndex) {
            if (vertexIndex == 5) {
                nextVertex = 0;
            } else {
                nextVertex = vertexIndex + 1;
            }

            graphics.setColor(16774941);
            // The outline is drawn last, over the grid, with vertex 5 joined back to 0.
            graphics.drawLine(vertexXs[vertexIndex], vertexYs[vertexIndex], vertexXs[nextVertex], vertexYs[nextVertex]);
        }

    }

    private int scaledCos(int angle, int value) {
        return value * TrigTable.cos(angle) >> 16;
    }

    private int scaledSin(int angle, int value) {
        return value * TrigTable.sin(angle) >> 16;
    }

    // Simulates a match between two computer teams and stores the averaged scores
    public final void simulateOdds(int teamA, int teamB) {
        // 25 trials of 8 rolls make 200 rolls; each roll picks one stat at random and lets one
        // team score.
        int trials = 25;
        int rollsPerTrial = 8;
        scoreA = 0;
        scoreB = 0;
        for (int iterIndex = 0; iterIndex < trials; ++iterIndex) {
            for (int dieIndex = 0; dieIndex < rollsPerTrial; ++dieIndex) {
                randomTeam = MainCanvas.randomInt(statTable[0].length);
                int chance;
                // Chance that team A wins the roll: A's value when it is higher; 50 when it isn't
                // higher but within 10; otherwise 100 minus B's value. So 80 against 70 gives 80,
                // 60 against 65 gives 50, and 50 against 90 gives 10.
                if (statTable[teamA][randomTeam] > statTable[teamB][randomTeam]) {
                    chance = statTable[teamA][randomTeam];
                } else if (Math.abs(statTable[teamA][randomTeam] - statTable[teamB][randomTeam]) < 10) {
                    chance = 50;
                } else {
                    chance = 100 - statTable[teamB][randomTeam];
                }

                // About 30% of rolls invert the chance, so 80 becomes 20 and the weaker team can
                // still score.
                if (MainCanvas.randomInt(100) < 30) {
                    chance = 100 - chance;
                }

                // The roll's winner scores from a dieWeights row chosen by that team's stat 3.
                if (MainCanvas.randomInt(100) < chance) {
                    if (statTable[teamA][3] >= 75) {
                        scoreA += dieWeights[0][MainCanvas.randomInt(dieWeights[0].length)];
                    } else {
                        scoreA += dieWeights[1][MainCanvas.randomInt(dieWeights[1].length)];
                    }
                } else if (statTable[teamB][3] >= 75) {
                    scoreB += dieWeights[0][MainCanvas.randomInt(dieWeights[0].length)];
                } else {
                    scoreB += dieWeights[1][MainCanvas.randomInt(dieWeights[1].length)];
                }
            }
        }

        // For non-negative totals, (s << 8) / 25 >> 8 equals s / 25 rounded down, giving the
        // average per trial: 131 becomes 5.
        scoreA = (scoreA << 8) / trials >> 8;
        scoreB = (scoreB << 8) / trials >> 8;
        Math.abs(scoreA - scoreB);
    }

    private int processPairings(int set, boolean select, boolean compute) {
        boolean found = false;

        // Walks the round's three matches. When compute is set, matches without the player's team
        // are simulated and recorded; when select is set, the player's match is set up with the
        // player's side human and the other side CPU.
        for (int match = 0; match < activePairings[set].length; ++match) {
            if (activePairings[set][match][0] != selectedItem && activePairings[set][match][1] != selectedItem) {
                if (compute) {
                    this.simulateOdds(activePairings[set][match][0], activePairings[set][match][1]);
                    recordMatchResult(set, match, scoreA, scoreB);
                }
            } else if (select) {
                found = true;
                // Kept so onMatchResult stores the score in the right match slot.
                pendingPairIndex = match;
                this.setupRound(true, activePairings[set][match][0], activePairings[set][match][1], MainCanvas.randomInt(3), MainCanvas.randomInt(5));
                if (activePairings[set][match][0] == selectedItem) {
                    MainCanvas.players.setCpu(0, false);
                } else {
                    MainCanvas.players.setCpu(0, true);
                }

                if (activePairings[set][match][1] == selectedItem) {
                    MainCanvas.players.setCpu(1, false);
                } else {
                    MainCanvas.players.setCpu(1, true);
                }
            }
        }

        // 4 opens the preset chooser and 7 shows the round results.
        return found ? 4 : 7;
    }

    public final void onMatchResult(int left, int right) {
        ++matchesPlayed;
        // Counts wins over a CPU side: side 0 winning while side 1 is CPU, or the reverse. Draws
        // are never counted.
        if (left > right && MainCanvas.players.secondCpu || right > left && MainCanvas.players.firstCpu) {
            ++upsetCount;
        }

        // A fixture's score goes into the current round and stage 6 simulates the rest; otherwise
        // a drill started by startRound goes to stage 9, and any other result leaves the stage
        // alone.
        if (awaitingResult) {
            recordMatchResult(roundIndex, pendingPairIndex, left, right);
            stage = 6;
        } else if (needsRepaint) {
            stage = 9;
        }

    }

    public final void resumeSelection() {
        // Only a pending fixture returns to the standings; otherwise the stage is left as it is.
        if (awaitingResult) {
            stage = 3;
        }

    }

    public final void drawNumber(Graphics graphics, int value, int digits, int x, int y) {
        // Negative values draw nothing, so unplayed -1 scores stay blank.
        y += 2;
        if (value < 0) {
            return;
        }

        // The hundreds digit is not reduced mod 10, so 1234 asks for frame 12. MIDP
        // Sprite.setFrame throws IndexOutOfBoundsException for a frame the sprite lacks, and the
        // catch then stops with the earlier digits already painted.
        hundredsDigit = value / 100;
        tensDigit = value / 10 % 10;
        onesDigit = value % 10;
        int spacing = 1;

        try {
            // digits sets how many low digits are drawn: 7 with 2 digits shows 0 and 7, while 123
            // with 2 digits shows 2 and 3. Each digit sits its width plus 1 px right of the one
            // before.
            if (digits > 2) {
                digitSprite.setFrame(hundredsDigit);
                digitSprite.setPosition(x, y);
                digitSprite.paint(graphics);
                x += spacing + digitSprite.getWidth();
            }

            if (digits > 1) {
                digitSprite.setFrame(tensDigit);
                digitSprite.setPosition(x, y);
                digitSprite.paint(graphics);
                x += spacing + digitSprite.getWidth();
            }

            digitSprite.setFrame(onesDigit);
            digitSprite.setPosition(x, y);
            digitSprite.paint(graphics);
        } catch (Exception ignored) {
        }

    }

    private void showInfoPanel() {
        // The panel area below the title and heading band, used by the slot and drill choosers.
        TextPanel.setBounds(4, 106, 344, 240);
    }

    /**
     * The quick match's teams as the team chooser left them, set up again for the loader.
     */
    public final void startMatch(int first, int second) {
        setupRound(false, first, second, MainCanvas.randomInt(3), MainCanvas.randomInt(5));
    }

    /**
     * Leaves the match without a result. A tournament fixture stays awaiting its result, so
     * resumeSelection returns it to the standings.
     */
    public final void quitMatch() {
        MainCanvas.gameState = MainCanvas.MENUS;
        MainCanvas.drillFromList = false;
    }

    public final void resetFillCache() {
        lastFillColor = -1;
    }

    public final void paintBand(Graphics graphics, int color, int top, int bottom) {
        if (lastFillColor != color) {
            lastFillColor = color;
        }

        // MIDP setColor ignores the high byte of its argument, so the top byte in the callers'
        // colour values has no effect on the fill.
        graphics.setColor(color);
        graphics.fillRect(0, top, 352, bottom - top);
        graphics.setColor(0);
        graphics.drawLine(0, top, 352, top);
        graphics.drawLine(0, bottom, 352, bottom);
    }
}
