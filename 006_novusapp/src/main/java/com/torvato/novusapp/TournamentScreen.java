/*
 * Runs a six-team tournament mode: a rotating wheel picks the player's team, a fixed five-round
 * schedule is chosen for it, and each round the player's match is started while the other matches
 * are simulated from the team stat table. update advances the static state field one frame at a
 * time (0 reset, 1 and 2 wheel, 3 standings, 4 and 5 modifier choice, 6 and 7 round results, 8 and
 * 9 tab choice, 10 and 11 final result and rewards), and paint draws whichever of those states has
 * a view. Results flow from submitResult into recordResult, which feeds the points, win, draw and
 * loss tallies that sortRanks orders for the standings table. Progress flags (unlocked, won,
 * visited, perfect and the group flags) are granted after a tournament and shown page by page
 * through nextResultsPage, paintHeader, paintSlots and paintCounters. A separate path, selectLevel
 * and its getters, starts single rounds from the levelData table.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * The tournament position (state, roundIndex, selectedTeam, results, currentPairs) is held in
 * static fields, so it is shared by every instance of this class, while tallies and flags are per
 * instance.
 */
public final class TournamentScreen {
    /**
     * Set by confirmSelection after startRound has cleared it; submitResult then moves to state 9
     * for that non-tournament round.
     */
    public static boolean stateChanged = false;
    /**
     * Digit strip read by drawNumber, which selects frame n to show digit n; it is not assigned in
     * this class.
     */
    public static Sprite digitSprite;
    /**
     * unlocked holds two entries per team: index 2t is granted for finishing first with team t and
     * 2t+1 for doing so with 10 points, and the same twelve indices select modifier sets in state
     * 5. won, visited and perfect are indexed by team, while the three group arrays are indexed by
     * position within quadSlots, pairSlots and tailSlots.
     */
    public boolean[] unlocked = { true, false, false, false, false, false, false, false, false, false, false, false },
            won = { false, false, false, false, false, false },
            visited = { false, false, false, false, false, false }, perfect = { false, false, false, false, false, false },
            smallGroupDone = { false, false }, largeGroupDone = { false, false, false, false },
            finalGroupDone = { false, false };

    /**
     * Team index groups for the results pages and for the group checks in state 11; pairSlots and
     * quadSlots share teams 0 and 1, so those teams can complete two groups.
     */
    private final int[] allSlots = { 0, 1, 2, 3, 4, 5 },
            pairSlots = { 0, 1 },
            quadSlots = { 0, 1, 2, 3 },
            tailSlots = { 4, 5 };
    /**
     * Event counters raised by countEvent and listed on results page 0, each beside the text whose
     * id sits at the same index in labelIds.
     */
    public int[] counters = new int[10], labelIds = { 146, 147, 148, 149, 150, 151, 152, 153, 154, 155 };
    /**
     * phase selects the results page (0 for counters, 1 to 4 for slot categories) and headerId the
     * heading text drawn for it.
     */
    private int phase = 0, headerId = 188;
    /**
     * Makes the jump from page 0 to page 1 in paintHeader happen once per instance.
     */
    private boolean headerShown;
    private boolean[] currentFlags = null;
    private int[] currentSlots = null;
    /**
     * Slots are drawn on the row 240 - baseY, that is y = 160.
     */
    private int baseY = 80;
    /**
     * Per-team tables indexed like teamStats: getLevelSize returns levelSizes[selectedTeam], and
     * startRound sets each meter maximum to levelRanks[team] + 1.
     */
    public int[] levelSizes = { 24, 16, 32, 20, 16, 24 }, levelRanks = { 8, 8, 9, 8, 7, 8 }, colors = { 0xffffff, 0x0000ff, 0xff0000, 0x00ff00, 0x6080ff, 0x0000ff },
            accentColors = { 0xff0000, 0xffffff, 0xffffff, 0xfe7a32, 0x0000ff, 0xffffff };
    /**
     * Text ids: teamIcons gives the name drawn for each team, tabIcons the title of each of the
     * five tabs in state 8.
     */
    private final int[] teamIcons = { 5, 6, 8, 7, 10, 9 }, tabIcons = { 51, 52, 53, 54, 55 };
    /**
     * Starts on tab 4, the one tab whose confirm goes to state 9 without starting a round.
     */
    private int tabIndex = 4;
    /**
     * Title and hint text ids for the twelve entries browsed in state 5, indexed like unlocked and
     * modifierTable.
     */
    private final int[] titleIds = { 0x67, 0x69, 0x6B, 0x6D, 0x6F, 0x71, 0x73, 0x75, 0x77, 0x79, 0x7B, 0x7D }, hintIds = { 0x68, 0x6A, 0x6C, 0x6E, 0x70, 0x72, 0x74, 0x76, 0x78, 0x7A, 0x7C, 0x7E };
    private int selectedIndex = 0;
    /**
     * Per-stat bonuses added by getStat; there are seven slots because modifierTable also targets
     * index 6.
     */
    public int[] modifiers = new int[7];
    /**
     * Each row is a flat list of (stat index, value) pairs applied by applyModifiers; row 2, for
     * example, sets modifiers[4] to 20 and modifiers[3] to 30.
     */
    public final int[][] modifierTable = { { 0, 50 }, { 6, 50 }, { 4, 20, 3, 30 }, { 4, 50, 5, -50 }, { 3, 50, 5, -50 }, { 4, 30, 5, 30 }, { 5, 50 }, { 6, 75 }, { 1, 50 },
            { 2, 75 }, { 4, 50 }, { 3, 50 } };
    /**
     * Rows are teams and columns the six stats labelled by statIds; column 3 also picks the roll
     * table in simulateMatch, where 75 or more uses the first row.
     */
    public final int[][] teamStats = { { 80, 80, 90, 80, 75, 65 }, { 70, 60, 70, 70, 40, 50 }, { 80, 90, 90, 90, 90, 80 }, { 70, 60, 60, 70, 60, 60 }, { 70, 50, 50, 60, 50, 50 },
            { 75, 85, 85, 85, 85, 75 } };
    public static final int statIds[] = { 60, 61, 62, 63, 64, 65 };
    /**
     * Schedule of the running tournament as [round][match][side] to team index, set by
     * selectBracket.
     */
    public static int[][][] currentPairs;
    /**
     * Each bracket holds five rounds of three matches, and each pairs every team with every other
     * exactly once across its fifteen matches, so a team plays five matches and can earn at most
     * 10 points.
     */
    public static final int[][][] bracketA = { { { 0, 4 }, { 3, 2 }, { 1, 5 } }, { { 3, 5 }, { 1, 0 }, { 4, 2 } }, { { 1, 4 }, { 5, 2 }, { 0, 3 } },
            { { 3, 4 }, { 5, 0 }, { 1, 2 } }, { { 0, 2 }, { 3, 1 }, { 5, 4 } } },
            bracketB = { { { 0, 2 }, { 3, 4 }, { 1, 5 } }, { { 3, 1 }, { 5, 0 }, { 4, 2 } }, { { 1, 4 }, { 5, 2 }, { 0, 3 } },
                    { { 0, 4 }, { 5, 3 }, { 1, 2 } }, { { 3, 2 }, { 0, 1 }, { 5, 4 } } },
            bracketC = { { { 0, 2 }, { 1, 4 }, { 3, 5 } }, { { 3, 1 }, { 5, 0 }, { 4, 2 } }, { { 3, 4 }, { 5, 2 }, { 0, 1 } },
                    { { 0, 4 }, { 5, 1 }, { 3, 2 } }, { { 1, 2 }, { 0, 3 }, { 5, 4 } } },
            bracketD = { { { 0, 5 }, { 2, 4 }, { 3, 1 } }, { { 0, 3 }, { 1, 2 }, { 5, 4 } }, { { 0, 4 }, { 2, 3 }, { 5, 1 } },
                    { { 0, 1 }, { 5, 2 }, { 4, 3 } }, { { 3, 5 }, { 2, 0 }, { 4, 1 } } },
            bracketE = { { { 0, 2 }, { 5, 4 }, { 3, 1 } }, { { 3, 5 }, { 1, 0 }, { 4, 2 } }, { { 3, 4 }, { 1, 2 }, { 0, 5 } },
                    { { 0, 4 }, { 5, 1 }, { 3, 2 } }, { { 5, 2 }, { 0, 3 }, { 1, 4 } } },
            bracketF = { { { 0, 2 }, { 4, 3 }, { 5, 1 } }, { { 0, 3 }, { 1, 4 }, { 5, 2 } }, { { 3, 5 }, { 4, 0 }, { 2, 1 } },
                    { { 0, 5 }, { 2, 4 }, { 3, 1 } }, { { 0, 1 }, { 4, 5 }, { 2, 3 } } };
    /**
     * Scores per [round][match][side]; reset fills them with -1, which beats never counts as a win
     * and drawNumber does not draw.
     */
    public static int[][][] results = new int[5][3][2];
    /**
     * roundIndex counts finished rounds, and 5 ends the tournament; selectedTeam stays -1 until
     * the wheel confirms a team.
     */
    public static int roundIndex = 0, pickCount = 0, selectedTeam = -1;
    /**
     * Scratch frame indices for the flag sprites while fixture rows are drawn.
     */
    public int leftFrame, rightFrame;
    /**
     * Current step of the state machine driven by update and drawn by paint.
     */
    public static int state = 0;
    /**
     * Standings tallies indexed by team; rankOrder lists team indices from most to fewest points
     * and is rebuilt by sortRanks.
     */
    public int[] scores = new int[6], winCounts = new int[6], drawCounts = new int[6], lossCounts = new int[6], rankOrder = new int[6];
    /**
     * Raised by submitResult for each submitted result.
     */
    public int moveCount, upsetCount;
    /**
     * Shared loop counter used by reset, sortRanks and the standings loop in paint, so none of
     * these loops may run inside another of them.
     */
    private int loopIndex;
    /**
     * True while the running round is a tournament match, so submitResult records it into results.
     */
    public boolean matchActive;
    /**
     * Step of the loading sequence polled by isLoaded; startRound puts it back to 0.
     */
    private int subStage;
    /**
     * Teams of the running round, plus a counter that startRound cycles through 0 to 3.
     */
    public static int leftTeam, rightTeam, animPhase;
    public static boolean ready = false;
    /**
     * Colours written into palette entries 0 and 1 by startRound, indexed by team.
     */
    private int[] teamColors = { 0xcccccc, 0x0000cc, 0xcc0000, 0x00cc00, 0x3355bb, 0x888888 };
    /**
     * Set by selectLevel; the level getters return 0 while it is false.
     */
    public boolean hasLevel = false;
    public int levelIndex;
    /**
     * One row per level: columns 0 and 1 are the two teams passed to startRound, and columns 2, 3
     * and 4 are returned by getLevelWidth, getLevelHeight and getLevelCount.
     */
    private int[][] levelData = { { 1, 0, 13, 7, 62 }, { 5, 0, 13, 17, 60 }, { 4, 1, 20, 20, 40 }, { 2, 3, 20, 14, 40 },
            { 0, 5, 21, 19, 75 }, { 5, 1, 21, 16, 60 } };
    /**
     * Wheel geometry: angles use 4096 units per turn, so the six teams sit 4096/6 = 682 units
     * apart; angle is the wheel's current angle and most of the rest are scratch values for
     * drawing.
     */
    private int centerX = 160, centerY = 56, angle = 0, drawAngle = 0, spriteX, spriteY, radius = 80, velocity, angleStep = 64, hexIndex, sampleRadius, vertexX, vertexY, nextVertex;
    private int extent, randomTeam, matchSlot, hundredsDigit, tensDigit, onesDigit, lastColor;
    /**
     * Team under the wheel pointer, -1 until setHomeTeam runs.
     */
    public int cursor = -1;
    /**
     * Angle the wheel is turning towards; when angle equals it the wheel is at rest and accepts
     * input.
     */
    private int targetAngle = 0;
    /**
     * Turn direction of the running wheel animation.
     */
    boolean spinForward = false;
    /**
     * Animated frames left before updateWheel snaps angle onto targetAngle.
     */
    int spinDelay;
    /**
     * Stat polygon values: currentStats moves 5 per frame towards targetStats in paintHexagon.
     */
    private int[] targetStats = new int[6], currentStats = new int[6];
    private int[] vertexXs = new int[6], vertexYs = new int[6];
    /**
     * Outputs of simulateMatch: average points per run for each side.
     */
    public int scoreA, scoreB;
    /**
     * Points added for each won duel; row 0 (column 3 stat of 75 or more) averages 22/4 = 5.5, row
     * 1 about 29/7 = 4.1.
     */
    private int[][] rollTable = { { 3, 5, 7, 7 }, { 3, 3, 3, 3, 5, 5, 7 } };

    public TournamentScreen() {
        // -1 marks that no background colour has been recorded yet; resetColor restores the same
        // value.
        lastColor = -1;
    }

    public final void countEvent(int side, int index) {
        // Counts only for a side that is not locked: side 0 needs the left unlocked, side 1 the
        // right; any other side value, or an index outside 0 to 9, is ignored.
        if (index >= 0 && index < counters.length && ((side == 0 && !GameCore.settings.leftLocked) || (side == 1 && !GameCore.settings.rightLocked))) {
            counters[index]++;
        }
    }

    public final void nextResultsPage() { // cycle to the next unlock category
        // Pages run 1, 2, 3, 4, 0 and then repeat; page 0 clears the flag and slot arrays so
        // paintSlots draws nothing and paintCounters takes over.
        phase++;
        if (phase > 4) {
            phase = 0;
        }
        // Each category pairs a flag array with a slot list of the same length, because paintSlots
        // reads currentFlags[i] for each slot position i.
        switch (phase) {
        case 0: {
            headerId = 188;
            currentFlags = null;
            currentSlots = null;
            break;
        }
        case 1: {
            headerId = 189;
            currentFlags = visited;
            currentSlots = allSlots;
            break;
        }
        case 2: {
            headerId = 190;
            currentFlags = largeGroupDone;
            currentSlots = quadSlots;
            break;
        }
        case 3: {
            headerId = 191;
            currentFlags = smallGroupDone;
            currentSlots = pairSlots;
            break;
        }
        case 4: {
            headerId = 192;
            currentFlags = finalGroupDone;
            currentSlots = tailSlots;
            break;
        }
        default:
            break;
        }
    }

    public final void paintHeader(Graphics g) { // draw the header; on the first call switch to the first category
        GameCore.hud.drawHeading(g, headerId);
        // The phase 0 header is painted once, after which the screen moves on to the first
        // category; later rounds of the pages show phase 0 with its counters.
        if (phase == 0 && !headerShown) {
            headerShown = true;
            phase = 1;
            headerId = 189;
            currentFlags = visited;
            currentSlots = allSlots;
        }
    }

    public final void paintSlots(Graphics g) { // draw the slots of the current category, with a padlock over locked ones
        // On page 0 both arrays are null and nothing is drawn.
        if (currentFlags != null && currentSlots != null) {
            for (int i = 0; i < currentSlots.length; i++) {
                MenuScreen.discAllSprite.setFrame(currentSlots[i]);
                // Slots spread from x 32 with spacing 256/(n-1): six slots give 32, 83, 134, 185,
                // 236, 287 and two give 32 and 288; every list here has at least two entries, as
                // one would divide by zero.
                MenuScreen.discAllSprite.setRefPixelPosition(32 + (256 / (currentSlots.length - 1)) * i, 240 - baseY);
                MenuScreen.discAllSprite.paint(g);
                // The padlock goes over the disc when the flag at that position is false.
                if (!currentFlags[i]) {
                    g.drawImage(MenuScreen.padlockImage, 32 + (256 / (currentSlots.length - 1)) * i, 240 - baseY, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
    }

    public final void paintCounters(Graphics g) { // show the event counters
        // Only page 0 shows counters; rows start at y 22 and step 15, with the three-digit value
        // starting at x 288 and raised 7 pixels.
        if (phase == 0) {
            for (int i = 0; i < counters.length; i++) {
                GameCore.textRenderer.drawText(g, labelIds[i], 2, 22 + i * 15, 0x14, 0x1);
                drawNumber(g, counters[i], 3, 288, (22 + i * 15) - 7);
            }
        }
    }

    public final int getLevelSize() {
        // Teams 0 to 5 return their own size; with no team chosen (-1) or any other value the
        // default is 0x20, that is 32.
        if (selectedTeam >= 0 && selectedTeam <= 5) {
            return levelSizes[selectedTeam];
        } else {
            return 0x20;
        }
    }

    public final int getStat(int teamIndex, int statIndex) {
        // Returns the base stat plus its modifier, or -1 for a team outside the table; statIndex
        // must be 0 to 5 to read teamStats.
        if (teamIndex < teamStats.length && teamIndex >= 0) {
            return (teamStats[teamIndex][statIndex] + modifiers[statIndex]);
        }
        return -1;
    }

    /**
     * Called in state 4 so each new choice starts from no bonuses.
     */
    public final void clearModifiers() {
        for (int i = 0; i < modifiers.length; i++) {
            modifiers[i] = 0;
        }
    }

    public final void setModifier(int statIndex, int value) {
        modifiers[statIndex] = value;
    }

    private void applyModifiers(int index) {
        // Reads the row as pairs, hence the step of 2: row 3 {4, 50, 5, -50} sets modifiers[4] =
        // 50 and modifiers[5] = -50. Other modifiers are kept, which is why state 4 clears them
        // first.
        for (int i = 0; i < modifierTable[index].length; i += 2) {
            setModifier(modifierTable[index][i], modifierTable[index][i + 1]);
        }
    }

    /**
     * A tournament with a chosen team and rounds left continues at the standings; otherwise state
     * 0 starts a new one.
     */
    public final void startTournament() {
        if (selectedTeam >= 0 && roundIndex < 5) {
            // currentPairs is static, so the schedule is chosen again from selectedTeam before the
            // standings are shown.
            selectBracket();
            state = 3;
        } else {
            state = 0;
        }
    }

    public final void selectBracket() {
        // The team-to-bracket mapping is not in letter order: team 1 uses C, 2 uses D, 3 uses B, 4
        // uses F and 5 uses E; any other value, including -1, falls back to bracketA.
        switch (selectedTeam) {
        case 0:
            currentPairs = bracketA;
            break;
        case 1:
            currentPairs = bracketC;
            break;
        case 2:
            currentPairs = bracketD;
            break;
        case 3:
            currentPairs = bracketB;
            break;
        case 4:
            currentPairs = bracketF;
            break;
        case 5:
            currentPairs = bracketE;
            break;
        default:
            currentPairs = bracketA;
            break;
        }
    }

    public final void reset() {
        // Returns to the wheel (state 1) with no team chosen and the orbit expansion reset.
        selectedTeam = -1;
        state = 1;
        extent = 0;
        velocity = 0;
        roundIndex = 0;
        pickCount = 0;
        // Every result becomes -1, the unplayed marker that drawNumber skips.
        for (int i = 0; i < results.length; i++) {
            for (int j = 0; j < results[i].length; j++) {
                for (int k = 0; k < results[i][j].length; k++) {
                    results[i][j][k] = -1;
                }
            }
        }
        loopIndex = 0;
        while (loopIndex < scores.length) {
            scores[loopIndex] = 0;
            winCounts[loopIndex] = 0;
            lossCounts[loopIndex] = 0;
            drawCounts[loopIndex] = 0;
            loopIndex++;
        }
        // With every score zero the sort makes no swaps, leaving rankOrder as 0 to 5.
        sortRanks();
    }

    public final void recordResult(int roundIndex, int pairIndex, int score1, int score2) { // save the score of a match
        // The raw scores are stored first; points are then credited through currentPairs, which
        // must already hold this tournament's schedule.
        results[roundIndex][pairIndex][0] = score1;
        results[roundIndex][pairIndex][1] = score2;
        // A draw gives each team 1 point, a win 2 and a loss 0: 3-3 adds 1 point and one draw to
        // each side, while 5-2 adds 2 points and a win to the first team and a loss to the second.
        if (score1 == score2) {
            scores[currentPairs[roundIndex][pairIndex][0]]++;
            scores[currentPairs[roundIndex][pairIndex][1]]++;
            drawCounts[currentPairs[roundIndex][pairIndex][0]]++;
            drawCounts[currentPairs[roundIndex][pairIndex][1]]++;
        } else if (score1 > score2) {
            scores[currentPairs[roundIndex][pairIndex][0]] += 2;
            winCounts[currentPairs[roundIndex][pairIndex][0]]++;
            lossCounts[currentPairs[roundIndex][pairIndex][1]]++;
        } else {
            scores[currentPairs[roundIndex][pairIndex][1]] += 2;
            winCounts[currentPairs[roundIndex][pairIndex][1]]++;
            lossCounts[currentPairs[roundIndex][pairIndex][0]]++;
        }
    }

    private void sortRanks() {
        // rankOrder is refilled with 0 to 5 on every call, so the result depends only on the
        // current scores.
        loopIndex = 0;
        while (loopIndex < rankOrder.length) {
            rankOrder[loopIndex] = loopIndex;
            loopIndex++;
        }
        int temp;
        boolean sorted = false;
        // Bubble sort, descending by points, repeated until a pass makes no swap. The strict <
        // keeps tied teams in index order: scores {4, 6, 4} give 1, 0, 2 after the first pass and
        // no swap after that.
        while (!sorted) {
            sorted = true;
            loopIndex = 0;
            while (loopIndex < rankOrder.length - 1) {
                if (scores[rankOrder[loopIndex]] < scores[rankOrder[loopIndex + 1]]) {
                    temp = rankOrder[loopIndex + 1];
                    rankOrder[loopIndex + 1] = rankOrder[loopIndex];
                    rankOrder[loopIndex] = temp;
                    sorted = false;
                }
                loopIndex++;
            }
        }
    }

    public final void update() {
        switch (state) {
        // tournament state machine
        case 0:
            // State 0 resets the tournament, and reset itself sets state 1.
            reset();
            break;
        case 1:
            // Wheel confirmed: updateWheel has stored cursor in selectedTeam. extent and velocity
            // return to 0 so the orbit expansion in state 2 starts from the wheel's own radius.
            if (updateWheel(false)) {
                GameCore.game.selectBracket();
                state = 2;
                extent = 0;
                velocity = 0;
            } else if (GameCore.backPressed()) {
                GameCore.hud.clearHistory();
                GameCore.hud.set(0, 1);
                GameCore.hud.set(5, 0);
                GameCore.hud.popScreen();
            }
            break;
        case 2:
            // State 2 only waits for a confirm; updateWheel itself sends a back press to state 1.
            if (updateWheel(true)) {
                state = 3;
                GameCore.resetInput();
                GameCore.refresh();
            }
            break;
        case 3:
            // processBracket starts the chosen team's match and returns 4, or returns 7 when that
            // team has no match this round.
            if (GameCore.fire() || GameCore.confirmed) {
                GameCore.confirmed = false;
                state = processBracket(TournamentScreen.roundIndex, true, false);
            } else if (GameCore.backPressed()) {
                GameCore.hud.clearHistory();
                GameCore.hud.set(0, 1);
                GameCore.hud.set(5, 0);
                GameCore.hud.popScreen();
            }
            break;
        case 4:
            // State 4 runs once: it clears bonuses and prepares the text area and the hint for the
            // current entry, then hands over to state 5. Locked entries show text 102 instead of
            // their hint.
            state = 5;
            clearModifiers();
            drawPanel();
            if (unlocked[selectedIndex]) {
                SoundFx.loadText(hintIds[selectedIndex], 0);
            } else {
                SoundFx.loadText(102, 0);
            }
            break;
        case 5:
            // Left and right wrap over all twelve entries and reload the hint each time.
            if (GameCore.leftPressed) {
                GameCore.leftPressed = false;
                selectedIndex--;
                if (selectedIndex < 0) {
                    selectedIndex = unlocked.length - 1;
                }
                drawPanel();
                if (unlocked[selectedIndex]) {
                    SoundFx.loadText(hintIds[selectedIndex], 0);
                } else {
                    SoundFx.loadText(102, 0);
                }
            } else if (GameCore.rightPressed) {
                GameCore.rightPressed = false;
                selectedIndex++;
                if (selectedIndex >= unlocked.length) {
                    selectedIndex = 0;
                }
                drawPanel();
                if (unlocked[selectedIndex]) {
                    SoundFx.loadText(hintIds[selectedIndex], 0);
                } else {
                    SoundFx.loadText(102, 0);
                }
            }
            // Confirming a locked entry does nothing; an unlocked one applies its bonuses and
            // navigates the hud to 53, and state stays 5 until submitResult moves it on.
            if (GameCore.confirmed || GameCore.fire()) {
                GameCore.confirmed = false;
                if (unlocked[selectedIndex]) {
                    applyModifiers(selectedIndex);
                    GameCore.hud.navigateTo(53);
                }
            } else if (GameCore.backPressed()) {
                // Back returns to the standings without applying any bonus.
                state = 3;
            }
            break;
        case 6:
            // Simulates and records every match that does not include the chosen team; that team's
            // own result was already recorded by submitResult.
            processBracket(TournamentScreen.roundIndex, false, true);
            state = 7;
            break;
        case 7:
            // Ranks are sorted only here, after the whole round is in, and roundIndex advances;
            // once all five rounds of currentPairs are done the final state 10 follows.
            if (GameCore.confirmed || GameCore.fire()) {
                GameCore.confirmed = false;
                sortRanks();
                TournamentScreen.roundIndex += 1;
                if (TournamentScreen.roundIndex >= currentPairs.length) {
                    state = 10;
                } else {
                    drawPanel();
                    // Text 56 + tabIndex is the description of the current tab.
                    SoundFx.loadText(56 + tabIndex, 0);
                    state = 8;
                    GameCore.resetInput();
                    GameCore.refresh();
                }
            }
            break;
        case 8:
            // Tabs wrap over the five entries of tabIcons.
            if (GameCore.leftPressed) {
                GameCore.leftPressed = false;
                tabIndex--;
                if (tabIndex < 0) {
                    tabIndex = tabIcons.length - 1;
                }
                drawPanel();
                SoundFx.loadText(56 + tabIndex, 0);
            } else if (GameCore.rightPressed) {
                GameCore.rightPressed = false;
                tabIndex++;
                if (tabIndex >= tabIcons.length) {
                    tabIndex = 0;
                }
                drawPanel();
                SoundFx.loadText(56 + tabIndex, 0);
            }
            if (GameCore.confirmed || GameCore.fire()) {
                GameCore.confirmed = false;
                // Tabs 0 to 3 start a non-tournament round through confirmSelection with meter
                // option equal to the tab; tab 4 skips it. Either way state 9 follows, which
                // returns to the standings on the next update.
                if (tabIndex < 4) {
                    confirmSelection();
                    switch (tabIndex) {
                    case 0: {
                        GameCore.meter.setOption(0);
                        break;
                    }
                    case 1: {
                        GameCore.meter.setOption(1);
                        break;
                    }
                    case 2: {
                        GameCore.meter.setOption(2);
                        break;
                    }
                    case 3: {
                        GameCore.meter.setOption(3);
                        break;
                    }
                    }
                    GameCore.hud.navigateTo(53);
                }
                state = 9;
            } else if (GameCore.backPressed()) {
                GameCore.hud.clearHistory();
                GameCore.hud.set(0, 1);
                GameCore.hud.set(5, 0);
                GameCore.hud.popScreen();
            }
            break;
        case 9:
            // Returns to the standings with input reset.
            state = 3;
            GameCore.resetInput();
            GameCore.refresh();
            break;
        case 10:
            if (GameCore.confirmed || GameCore.fire()) {
                GameCore.confirmed = false;
                // Only a first-place finish can earn rewards. If the team already holds both
                // unlock entries and its win flag, for example unlocked[4], unlocked[5] and won[2]
                // for team 2, nothing is left to grant and the tournament ends; otherwise state 11
                // shows and grants the rewards.
                if (rankOrder[0] == selectedTeam) {
                    if ((unlocked[selectedTeam << 1] && unlocked[(selectedTeam << 1) + 1] && won[selectedTeam])) {
                        state = 0;
                        GameCore.hud.setScreen(0);
                        GameCore.hud.clearHistory();
                    } else {
                        state = 11;
                    }
                } else {
                    state = 0;
                    GameCore.hud.setScreen(0);
                    GameCore.hud.clearHistory();
                }
            }
            break;
        case 11:
            // Waits for a confirm; rewards are granted only then, after paint has shown messages
            // for the ones still missing.
            if (!GameCore.confirmed && !GameCore.fire()) {
                return;
            }
            GameCore.confirmed = false;
            state = 0;
            GameCore.hud.setScreen(0);
            GameCore.hud.clearHistory();
            unlocked[selectedTeam << 1] = true;
            // A score of 10 means five wins from five matches at 2 points each, which also earns
            // the second unlock entry and the perfect flag.
            if (scores[selectedTeam] == 10) {
                unlocked[(selectedTeam << 1) + 1] = true;
            }
            won[selectedTeam] = true;
            visited[selectedTeam] = true;
            if (scores[selectedTeam] == 10) {
                perfect[selectedTeam] = true;
            }
            boolean all = false;
            // For each group that holds the team, the group flag at the team's position is set
            // only if beats is true against every member. beats counts the team as beating itself,
            // so only the other members matter: team 1 in pairSlots needs a recorded win over team
            // 0.
            if (containsSlot(TournamentScreen.selectedTeam, quadSlots)) {
                all = true;
                for (int i = 0; i < quadSlots.length; i++) {
                    if (!beats(TournamentScreen.selectedTeam, quadSlots[i])) {
                        all = false;
                    }
                }
                if (all) {
                    for (int i = 0; i < quadSlots.length; i++) {
                        if (quadSlots[i] == TournamentScreen.selectedTeam) {
                            largeGroupDone[i] = true;
                        }
                    }
                }
            }
            if (containsSlot(TournamentScreen.selectedTeam, tailSlots)) {
                all = true;
                for (int i = 0; i < tailSlots.length; i++) {
                    if (!beats(TournamentScreen.selectedTeam, tailSlots[i])) {
                        all = false;
                    }
                }
                if (all) {
                    for (int i = 0; i < tailSlots.length; i++) {
                        if (tailSlots[i] == TournamentScreen.selectedTeam) {
                            finalGroupDone[i] = true;
                        }
                    }
                }
            }
            if (containsSlot(TournamentScreen.selectedTeam, pairSlots)) {
                all = true;
                for (int i = 0; i < pairSlots.length; i++) {
                    if (!beats(TournamentScreen.selectedTeam, pairSlots[i])) {
                        all = false;
                    }
                }
                if (all) {
                    for (int i = 0; i < pairSlots.length; i++) {
                        if (pairSlots[i] == TournamentScreen.selectedTeam) {
                            smallGroupDone[i] = true;
                        }
                    }
                }
            }
            break;
        default:
            break;
        }
    }

    private boolean containsSlot(int team, int[] slots) {
        // Linear search; true once team appears in slots.
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == team) {
                return true;
            }
        }
        return false;
    }

    private boolean beats(int teamA, int teamB) { // check whether teamA won a recorded match against teamB
        // A team counts as beating itself so group checks can include it. Otherwise every match of
        // currentPairs is scanned for the two teams in either order, and true comes on the first
        // strictly higher score for teamA; draws and unplayed -1 results never count.
        if (teamA == teamB) {
            return true;
        }
        for (int i = 0; i < results.length; i++) {
            for (int j = 0; j < results[i].length; j++) {
                if (currentPairs[i][j][0] == teamA && currentPairs[i][j][1] == teamB) {
                    if (results[i][j][0] > results[i][j][1]) {
                        return true;
                    }
                } else if (currentPairs[i][j][0] == teamB && currentPairs[i][j][1] == teamA) {
                    if (results[i][j][1] > results[i][j][0]) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public final void paint(Graphics g) { // draw the current tournament stage
        // Only states 1, 2, 3, 5, 7, 8, 10 and 11 draw anything; the default sits before case 7
        // but catches only the remaining states.
        switch (state) {
        case 1: {
            // State 1: the wheel at rest and a band behind the stat hexagon of the team under the
            // pointer, centred at (160, 150).
            GameCore.hud.drawHeading(g, 48);
            paintOrbit(g, false);
            drawBackground(g, 0xA00080FF, 85, 219);
            paintHexagon(g, cursor, 160, 150);
            GameCore.hud.drawButtons(g, 0, 2);
            break;
        }
        case 2: {
            GameCore.hud.drawHeading(g, 49);
            // State 2: the orbit grows outward each frame while the chosen team's name is drawn in
            // the centre.
            paintOrbit(g, true);
            GameCore.textRenderer.drawText(g, teamIcons[cursor], 160, 120, Graphics.HCENTER | Graphics.VCENTER, 0);
            GameCore.hud.drawButtons(g, 0, 2);
            break;
        }
        case 3: {
            GameCore.hud.drawHeading(g, 66);
            drawBackground(g, 0x80004080, 44, 98);
            int y;
            // Fixtures of the current round, one row every 16 pixels from y 48: left flag at x 80,
            // text 0x45 between the flags, and the right flag ending 2 pixels past x 240.
            for (int i = 0; i < currentPairs[roundIndex].length; i++) {
                leftFrame = currentPairs[roundIndex][i][0];
                rightFrame = currentPairs[roundIndex][i][1];
                MenuScreen.flagsSprite.setFrame(leftFrame);
                MenuScreen.flagsSprite.setPosition(80, (48 + i * 16));
                MenuScreen.flagsSprite.paint(g);
                y = 48 + (i * 0x10) + 0x8;
                GameCore.textRenderer.drawText(g, 0x45, 160, y, 0x11, 0x1);
                MenuScreen.flagsSprite.setFrame(rightFrame);
                MenuScreen.flagsSprite.setPosition(240 - MenuScreen.flagsSprite.getWidth() + 2, 48 + (i * 0x10));
                MenuScreen.flagsSprite.paint(g);
            }
            drawBackground(g, 0xA00080FF, 101, 208);
            // Standings header row at y 0x6D = 109, with column texts over the number columns at x
            // 300, 276, 252 and 228.
            y = 0x6D;
            GameCore.textRenderer.drawText(g, 159, 300, y, 0x11, 0x1);
            GameCore.textRenderer.drawText(g, 157, 276, y, 0x11, 0x1);
            GameCore.textRenderer.drawText(g, 158, 252, y, 0x11, 0x1);
            GameCore.textRenderer.drawText(g, 156, 228, y, 0x11, 0x1);
            loopIndex = 0;
            // One row per team in rankOrder from y 122, 16 pixels apart: team name at x 8, then
            // points (two digits) at 296, losses at 274, draws at 250 and wins at 226, each number
            // raised 9 pixels.
            while (loopIndex < scores.length) {
                GameCore.textRenderer.drawText(g, teamIcons[rankOrder[loopIndex]], 8, 122 + (loopIndex * 16), 0x14, 0x1);
                drawNumber(g, scores[rankOrder[loopIndex]], 2, 296, (122 + (loopIndex * 16)) - 9);
                drawNumber(g, lossCounts[rankOrder[loopIndex]], 1, 274, (122 + (loopIndex * 16)) - 9);
                drawNumber(g, drawCounts[rankOrder[loopIndex]], 1, 250, (122 + (loopIndex * 16)) - 9);
                drawNumber(g, winCounts[rankOrder[loopIndex]], 1, 226, (122 + (loopIndex * 16)) - 9);
                loopIndex++;
            }
            GameCore.hud.drawButtons(g, 0, 2);
            break;
        }
        case 5: {
            // Opens the clip to the full 320 by 240 area before drawing this page.
            g.setClip(0, 0, 0x140, 0xf0);
            GameCore.hud.drawHeading(g, 101);
            drawBackground(g, 0x80000080, 29, 47);
            // Title of the current entry, with arrows on both sides: the left one rotated 90
            // degrees at x 6 and the right one 270 degrees at x 0x13a = 314.
            GameCore.textRenderer.drawText(g, titleIds[selectedIndex], 160, 40, 0x11, 0x1);
            GameCore.arrowSprite.setFrame(0);
            GameCore.arrowSprite.setRefPixelPosition(6, 38);
            GameCore.arrowSprite.setTransform(Sprite.TRANS_ROT90);
            GameCore.arrowSprite.paint(g);
            GameCore.arrowSprite.setRefPixelPosition(0x13a, 38);
            GameCore.arrowSprite.setTransform(Sprite.TRANS_ROT270);
            GameCore.arrowSprite.paint(g);
            GameCore.textRenderer.layoutPage();
            GameCore.textRenderer.drawPage(g);
            // A locked entry passes -1 instead of 0 as the first button.
            if (unlocked[selectedIndex]) {
                GameCore.hud.drawButtons(g, 0, 2);
            } else {
                GameCore.hud.drawButtons(g, -1, 2);
            }
            break;
        }
        case 0xa: {
            GameCore.hud.drawHeading(g, 193);
            // The champion is the first team in rankOrder, which state 7 sorted after the last
            // round.
            GameCore.textRenderer.drawText(g, teamIcons[rankOrder[0]], 160, 120, 0x11, 0x0);
            GameCore.hud.drawButtons(g, 0, -1);
            break;
        }
        case 0xb: {
            GameCore.hud.drawHeading(g, 166);
            // Lists only rewards not yet held, in rows 50 pixels apart from y 44; these are the
            // ones state 11 grants on confirm, so both places test the same conditions.
            int y = 44;
            if (!unlocked[selectedTeam << 1]) {
                SoundFx.setTextArea(4, y, 312, 48);
                SoundFx.loadText(167, 0);
                GameCore.textRenderer.drawPage(g);
                y += 50;
            }
            if (scores[selectedTeam] == 10 && !unlocked[(selectedTeam << 1) + 1]) {
                SoundFx.setTextArea(4, y, 312, 48);
                SoundFx.loadText(168, 0);
                GameCore.textRenderer.drawPage(g);
                y += 50;
            }
            if (!won[selectedTeam]) {
                SoundFx.setTextArea(4, y, 312, 48);
                SoundFx.loadText(169, 0);
                GameCore.textRenderer.drawPage(g);
            }
            GameCore.hud.drawButtons(g, 0, -1);
            break;
        }
        default:
            break;
        case 7: {
            GameCore.hud.drawHeading(g, 67);
            // For three matches the band ends at 48 + 3 * 32 + 32 - 9 = 167.
            drawBackground(g, 0x80004080, 72, 48 + currentPairs[roundIndex].length * 32 + 32 - 9);
            int y;
            // Result rows every 32 pixels from y 80: left score at x 68, left flag ending at x
            // 150, right flag from x 170 and right score at x 240.
            for (int i = 0; i < currentPairs[roundIndex].length; i++) {
                leftFrame = currentPairs[roundIndex][i][0];
                rightFrame = currentPairs[roundIndex][i][1];
                MenuScreen.flagsSprite.setFrame(leftFrame);
                MenuScreen.flagsSprite.setPosition(150 - MenuScreen.flagsSprite.getWidth(), 80 + (i * 32));
                MenuScreen.flagsSprite.paint(g);
                y = (80 + (i * 32));
                drawNumber(g, results[roundIndex][i][0], 2, 68, y);
                MenuScreen.flagsSprite.setFrame(rightFrame);
                MenuScreen.flagsSprite.setPosition(170, 80 + (i * 32));
                MenuScreen.flagsSprite.paint(g);
                y = (80 + (i * 32));
                drawNumber(g, results[roundIndex][i][1], 2, 240, y);
            }
            GameCore.hud.drawButtons(g, 0, -1);
            break;
        }
        case 8: {
            GameCore.hud.drawHeading(g, 50);
            drawBackground(g, 0x80000080, 29, 47);
            // Tab title between arrows at x 24 and 296; tabs 0 to 3 also show their description in
            // a frame, tab 4 shows none.
            GameCore.textRenderer.drawText(g, tabIcons[tabIndex], 160, 40, 0x11, 0x1);
            GameCore.arrowSprite.setFrame(0);
            GameCore.arrowSprite.setRefPixelPosition(24, 38);
            GameCore.arrowSprite.setTransform(Sprite.TRANS_ROT90);
            GameCore.arrowSprite.paint(g);
            GameCore.arrowSprite.setRefPixelPosition(296, 38);
            GameCore.arrowSprite.setTransform(Sprite.TRANS_ROT270);
            GameCore.arrowSprite.paint(g);
            if (tabIndex < 4) {
                GameCore.textRenderer.layoutPage();
                GameCore.textRenderer.drawFrame(g, 0x800000ff);
            }
            GameCore.hud.drawButtons(g, 0, 2);
            break;
        }
        }
    }

    public final void confirmSelection() {
        // With no team chosen, team 0 is used, and the round puts that same team on both sides.
        if (selectedTeam < 0) {
            selectedTeam = 0;
        }
        startRound(false, selectedTeam, selectedTeam, GameCore.random(3), GameCore.random(5));
        // Must come after startRound, which clears stateChanged; submitResult then goes to state
        // 9.
        stateChanged = true;
    }

    public final void startRound(boolean stateChange, int teamA, int teamB, int animA, int animB) {
        // Clears the per-round flags stateChanged, hasLevel and ready; matchActive takes the
        // caller's value, which is true only when processBracket starts a tournament match.
        stateChanged = false;
        hasLevel = false;
        matchActive = stateChange;
        // Meter maxima are one above each team's levelRanks entry, so team 2 gives 9 + 1 = 10.
        GameCore.meter.leftMax = levelRanks[teamA] + 1;
        GameCore.meter.rightMax = levelRanks[teamB] + 1;
        // Restarts the isLoaded sequence.
        subStage = 0;
        leftTeam = teamA;
        rightTeam = teamB;
        // animPhase cycles 0, 1, 2, 3, 0 across rounds.
        animPhase++;
        if (animPhase > 3) {
            animPhase = 0;
        }
        GameCore.meter.reset();
        GameCore.palette.setColor(0, teamColors[teamA]);
        GameCore.palette.setColor(1, teamColors[teamB]);
        ready = false;
    }

    public final boolean isLoaded() {
        // Advances one step per call and returns true only from step 4: step 0 advances the meter,
        // steps 1 and 2 wait for the left and then the right meter to fill for their team, and
        // step 3 passes straight on, so the earliest true comes on the fifth call after
        // startRound.
        switch (subStage) {
        case 0:
            GameCore.meter.advance();
            subStage = 1;
            break;
        case 1:
            if (GameCore.meter.isFilled(0, leftTeam)) {
                GameCore.meter.advance();
                subStage = 2;
                break;
            }
            break;
        case 2:
            if (GameCore.meter.isFilled(1, rightTeam)) {
                GameCore.meter.advance();
                subStage = 3;
                break;
            }
            break;
        case 3:
            subStage = 4;
            break;
        case 4:
            return true;
        default:
            break;
        }
        return false;
    }

    public final void selectLevel(int index) {
        // An index past the table makes the getters read level 0, but the switch below matches
        // only 0 to 5, so no round starts for it.
        if (index >= levelData.length) {
            levelIndex = 0;
        } else {
            levelIndex = index;
        }
        switch (index) {
        // Each level locks one side and leaves the other free: levels 1 and 5 lock side 0, and
        // levels 0, 2, 3 and 4 lock side 1.
        case 0: {
            GameCore.settings.setLocked(0, false);
            GameCore.settings.setLocked(1, true);
            GameCore.game.startRound(false, levelData[levelIndex][0], levelData[levelIndex][1], GameCore.random(3), GameCore.random(5));
            break;
        }
        case 1: {
            GameCore.settings.setLocked(0, true);
            GameCore.settings.setLocked(1, false);
            GameCore.game.startRound(false, levelData[levelIndex][0], levelData[levelIndex][1], GameCore.random(3), GameCore.random(5));
            break;
        }
        case 2: {
            GameCore.settings.setLocked(0, false);
            GameCore.settings.setLocked(1, true);
            GameCore.game.startRound(false, levelData[levelIndex][0], levelData[levelIndex][1], GameCore.random(3), GameCore.random(5));
            break;
        }
        case 3: {
            GameCore.settings.setLocked(0, false);
            GameCore.settings.setLocked(1, true);
            GameCore.game.startRound(false, levelData[levelIndex][0], levelData[levelIndex][1], GameCore.random(3), GameCore.random(5));
            break;
        }
        case 4: {
            GameCore.settings.setLocked(0, false);
            GameCore.settings.setLocked(1, true);
            GameCore.game.startRound(false, levelData[levelIndex][0], levelData[levelIndex][1], GameCore.random(3), GameCore.random(5));
            break;
        }
        case 5: {
            GameCore.settings.setLocked(0, true);
            GameCore.settings.setLocked(1, false);
            GameCore.game.startRound(false, levelData[levelIndex][0], levelData[levelIndex][1], GameCore.random(3), GameCore.random(5));
            break;
        }
        }
        // Set after the round starts, because startRound in this class clears hasLevel.
        hasLevel = true;
    }

    public final int getLevelWidth() {
        // Column 2 of the chosen level, or 0 when no level is selected; the next two getters read
        // columns 3 and 4 the same way.
        if (hasLevel) {
            return levelData[levelIndex][2];
        } else {
            return 0;
        }
    }

    public final int getLevelHeight() {
        if (hasLevel) {
            return levelData[levelIndex][3];
        } else {
            return 0;
        }
    }

    public final int getLevelCount() {
        if (hasLevel) {
            return levelData[levelIndex][4];
        } else {
            return 0;
        }
    }

    public final void setHomeTeam(int index) {
        // Teams 0, 4 and 5 keep their index; any other value puts a random team under the pointer.
        switch (index) {
        case 0:
            cursor = 0;
            break;
        case 4:
            cursor = 4;
            break;
        case 5:
            cursor = 5;
            break;
        default:
            cursor = GameCore.random(6);
            break;
        }
        // Pointer angle for a team is 0x800 + team * 682: team 2 gives 2048 + 1364 = 3412. Values
        // above 4095, such as team 4's 4776, are brought into range by updateWheel.
        angle = 0x800 + cursor * (4096 / 6);
    }

    /**
     * Handles input on the team wheel; returns true once a choice is confirmed.
     */
    private boolean updateWheel(boolean isConfirmed) {
        // State 2 path: a confirm ends the wheel, and back returns to state 1 with the expansion
        // reset.
        if (isConfirmed) {
            if (GameCore.confirmed || GameCore.fire()) {
                GameCore.confirmed = false;
                return true;
            } else if (GameCore.backPressed()) {
                state = 1;
                extent = 0;
                velocity = 0;
            }
        } else {
            // Input is taken only while the wheel is at rest. Left moves to the next team and
            // turns forward, right to the previous team and turns back, both wrapping over 0 to 5.
            if (targetAngle == angle) {
                if (GameCore.leftPressed) {
                    GameCore.leftPressed = false;
                    spinForward = true;
                    // (4096 / 6) / 64 = 10 animated frames: ten steps of 64 turn 640 units, and
                    // the snap below covers the last 42 of the 682.
                    spinDelay = (4096 / 6) / angleStep;
                    cursor++;
                    if (cursor > 5) {
                        cursor = 0;
                    }
                } else if (GameCore.rightPressed) {
                    GameCore.rightPressed = false;
                    spinForward = false;
                    spinDelay = (4096 / 6) / angleStep;
                    cursor--;
                    if (cursor < 0) {
                        cursor = 5;
                    }
                } else {
                    // Confirming stores the team under the pointer as the chosen team.
                    if (GameCore.confirmed || GameCore.fire()) {
                        GameCore.confirmed = false;
                        selectedTeam = cursor;
                        return true;
                    } else if (GameCore.backPressed()) {
                        // Back at rest leaves the screen through the hud.
                        GameCore.hud.popScreen();
                    }
                }
            }
            targetAngle = 0x800 + cursor * (4096 / 6);
            if (targetAngle > 4095) {
                targetAngle -= 4096; // wrap around
            }
            // Counts the delay down; once it reaches 0 the angle snaps to the target and keeps
            // snapping on later frames.
            if (spinDelay-- <= 0) {
                spinDelay = 0;
                angle = targetAngle;
            }
            // Steps 64 units towards the target in the chosen direction; the wraps below keep
            // angle within 0 to 4095.
            if (angle != targetAngle) {
                if (spinForward) {
                    angle += angleStep;
                    if (angle > targetAngle) {
                    }
                } else {
                    angle -= angleStep;
                }
            }
            if (angle > 4095) {
                angle -= 4096; // wrap around
            }
            if (angle < 0) {
                angle += 4096; // wrap around
            }
        }
        return false;
    }

    private void paintOrbit(Graphics g, boolean animate) {
        // Drawing starts at the wheel angle and moves 682 units back per sprite, so six sprites
        // span one turn.
        drawAngle = angle;
        if (animate) {
            // With animate set the ring grows by a speed that rises 5 per frame: extent runs 5,
            // 15, 30, 50 and on, reaching only 950 after 19 frames and capped at 960 on the 20th.
            velocity += 5;
            extent += velocity;
            if (extent > 960) {
                extent = 960;
            }
        }
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < MenuScreen.discAllSprite.getRawFrameCount(); i++) {
                // Horizontal radius is 80 plus extent and vertical 24 plus extent; the vertical
                // offset is then cut to a quarter so the ring looks tilted, turning an offset of
                // -24 into -6.
                spriteX = centerX + (((radius + extent) * Trig.cos(drawAngle)) >> 16);
                spriteY = centerY - ((24 + extent) * Trig.sin(drawAngle) >> 16);
                spriteY = centerY + ((spriteY - centerY) >> 2);
                // draw the back half in the first pass and the front half in the second so nearer sprites overlap farther ones
                if ((pass == 0 && spriteY <= centerY) || (pass == 1 && spriteY >= centerY)) {
                    MenuScreen.discAllSprite.setFrame(i);
                    MenuScreen.discAllSprite.setRefPixelPosition(spriteX, spriteY);
                    MenuScreen.discAllSprite.paint(g);
                }
                drawAngle -= (4096 / 6);
                if (drawAngle < 0) {
                    drawAngle += 4096;
                }
            }
        }
    }

    private void paintHexagon(Graphics g, int teamIndex, int centerX, int centerY) {
        // 4096 / 6 = 682, the angle between the six stat axes.
        int sectorSize = (4096 / currentStats.length);
        hexIndex = 0;
        while (hexIndex < 6) {
            // Each stat moves 5 per frame toward the team's base value and stops exactly on it, so
            // 60 towards 72 goes 65, 70, 72. Base stats are drawn without modifiers.
            targetStats[hexIndex] = teamStats[teamIndex][hexIndex];
            if (currentStats[hexIndex] < targetStats[hexIndex]) {
                currentStats[hexIndex] += 5;
                if (currentStats[hexIndex] > targetStats[hexIndex]) {
                    currentStats[hexIndex] = targetStats[hexIndex];
                }
            } else if (currentStats[hexIndex] > targetStats[hexIndex]) {
                currentStats[hexIndex] -= 5;
                if (currentStats[hexIndex] < targetStats[hexIndex]) {
                    currentStats[hexIndex] = targetStats[hexIndex];
                }
            }
            // Vertex distance is the current stat times the trig value, shifted right 16 bits and
            // halved.
            vertexXs[hexIndex] = centerX + (offsetX(hexIndex * sectorSize, currentStats[hexIndex]) >> 1);
            vertexYs[hexIndex] = centerY - (offsetY(hexIndex * sectorSize, currentStats[hexIndex]) >> 1);
            hexIndex++;
        }
        hexIndex = 0;
        while (hexIndex < 6) {
            if (hexIndex == 5) {
                nextVertex = 0;
            } else {
                nextVertex = hexIndex + 1;
            }
            // Background: six filled triangles out to radius 100 halved, then a dotted spoke along
            // each axis with a dot every 10 units.
            sampleRadius = 100;
            g.setColor(0x34A034);
            g.fillTriangle(centerX, centerY, centerX + (sampleRadius * Trig.cos(hexIndex * sectorSize) >> 16 >> 1), centerY - (sampleRadius * Trig.sin(hexIndex * sectorSize) >> 16 >> 1),
                    centerX + (sampleRadius * Trig.cos(nextVertex * sectorSize) >> 16 >> 1), centerY - (sampleRadius * Trig.sin(nextVertex * sectorSize) >> 16 >> 1));
            sampleRadius = 0;
            while (sampleRadius < 100) {
                vertexX = centerX + (sampleRadius * Trig.cos(hexIndex * sectorSize) >> 16 >> 1);
                vertexY = centerY - (sampleRadius * Trig.sin(hexIndex * sectorSize) >> 16 >> 1);
                g.setColor(0x153F15);
                g.drawLine(vertexX, vertexY, vertexX, vertexY);
                sampleRadius += 10;
            }
            hexIndex++;
        }

        hexIndex = 0;
        while (hexIndex < 6) {
            // Stat labels sit on each axis at radius 120 halved, beyond the background's 100.
            vertexX = centerX + (120 * Trig.cos(hexIndex * sectorSize) >> 16 >> 1);
            vertexY = centerY - (120 * Trig.sin(hexIndex * sectorSize) >> 16 >> 1);
            GameCore.textRenderer.drawText(g, statIds[hexIndex], vertexX, vertexY - 4, 0x3, 0x1);
            hexIndex++;
        }
        hexIndex = 0;
        // Draws the stat outline, joining vertex 5 back to vertex 0.
        while (hexIndex < 6) {
            if (hexIndex == 5) {
                nextVertex = 0;
            } else {
                nextVertex = hexIndex + 1;
            }
            g.setColor(0xFFF71D);
            g.drawLine(vertexXs[hexIndex], vertexYs[hexIndex], vertexXs[nextVertex], vertexYs[nextVertex]);
            hexIndex++;
        }
    }

    private int offsetX(int angle, int value) {
        // Scales value by the cosine of angle and shifts right 16 bits; offsetY does the same with
        // sine.
        return (value * Trig.cos(angle) >> 16);
    }

    private int offsetY(int angle, int value) {
        return (value * Trig.sin(angle) >> 16);
    }

    public final void simulateMatch(int teamA, int teamB) { // simulate a match between two computer-controlled teams
        scoreA = 0;
        scoreB = 0;
        int winChance = 0;
        // 25 runs of 8 duels, 200 in all, added into the same two totals.
        for (int i = 0; i < 25; i++) {
            for (int j = 0; j < 8; j++) {
                // Each duel compares one stat column picked at random.
                randomTeam = GameCore.random(teamStats[0].length);
                // Odds for teamA: its own stat when strictly higher; 50 when teamB is equal or
                // higher by less than 10; otherwise 100 minus teamB's stat. So 90 vs 80 gives 90,
                // 85 vs 90 gives 50 and 80 vs 90 gives 10.
                if (teamStats[teamA][randomTeam] > teamStats[teamB][randomTeam]) {
                    winChance = teamStats[teamA][randomTeam];
                } else {
                    if (Math.abs(teamStats[teamA][randomTeam] - teamStats[teamB][randomTeam]) < 10) {
                        winChance = 50;
                    } else {
                        winChance = 100 - teamStats[teamB][randomTeam];
                    }
                }
                // 30% chance of inverting the odds
                if (GameCore.random(100) < 30) {
                    winChance = 100 - winChance;
                }
                // The duel winner adds points from the roll table chosen by its own column 3 stat.
                if (GameCore.random(100) < winChance) {
                    if (teamStats[teamA][3] >= 75) {
                        scoreA += rollTable[0][GameCore.random(rollTable[0].length)];
                    } else {
                        scoreA += rollTable[1][GameCore.random(rollTable[1].length)];
                    }
                } else {
                    if (teamStats[teamB][3] >= 75) {
                        scoreB += rollTable[0][GameCore.random(rollTable[0].length)];
                    } else {
                        scoreB += rollTable[1][GameCore.random(rollTable[1].length)];
                    }
                }
            }
        }
        // average over the 25 runs in 8-bit fixed point
        scoreA = (scoreA << 8) / 25;
        // The shifts cancel, leaving integer division by 25: a total of 412 gives 105472 / 25 =
        // 4218, then 4218 >> 8 = 16.
        scoreA = (scoreA >> 8);
        scoreB = (scoreB << 8) / 25;
        scoreB = (scoreB >> 8);
        int scoreDelta = Math.abs(scoreA - scoreB);
    }

    /**
     * Called twice per round: state 3 sets simulationFlag to start the chosen team's match, and
     * state 6 sets animateFlag to simulate and record every other match. Returns 4 when the chosen
     * team's match was started, otherwise 7.
     */
    private int processBracket(int roundIndex, boolean simulationFlag, boolean animateFlag) {
        int result = 7;
        for (int i = 0; i < currentPairs[roundIndex].length; i++) {
            if (currentPairs[roundIndex][i][0] == selectedTeam || currentPairs[roundIndex][i][1] == selectedTeam) {
                if (simulationFlag) {
                    result = 4;
                    // Remembers which match submitResult must record into.
                    matchSlot = i;
                    startRound(true, currentPairs[roundIndex][i][0], currentPairs[roundIndex][i][1], GameCore.random(3), GameCore.random(5));
                    // The chosen team's side stays unlocked for the player, and the opponent's
                    // side is locked.
                    if (currentPairs[roundIndex][i][0] == selectedTeam) {
                        GameCore.settings.setLocked(0, false);
                    } else {
                        GameCore.settings.setLocked(0, true);
                    }
                    if (currentPairs[roundIndex][i][1] == selectedTeam) {
                        GameCore.settings.setLocked(1, false);
                    } else {
                        GameCore.settings.setLocked(1, true);
                    }
                }
            } else if (animateFlag) {
                simulateMatch(currentPairs[roundIndex][i][0], currentPairs[roundIndex][i][1]);
                recordResult(roundIndex, i, scoreA, scoreB);
            }
        }
        return result;
    }

    public final void submitResult(int leftPoints, int rightPoints) {
        moveCount++;
        // upsetCount rises when the left side wins while the right is locked, or the right side
        // wins while the left is locked; a draw counts for neither.
        if ((leftPoints > rightPoints && GameCore.settings.rightLocked) || (rightPoints > leftPoints && GameCore.settings.leftLocked)) {
            upsetCount++;
        }
        // A tournament match is recorded into its slot and state 6 simulates the rest of the
        // round; a round from confirmSelection goes to state 9; any other round leaves state
        // unchanged.
        if (matchActive) {
            recordResult(roundIndex, matchSlot, leftPoints, rightPoints);
            state = 6;
        } else if (stateChanged) {
            state = 9;
        }
    }

    public final void returnToStandings() {
        // Only tournament matches return to the standings; other rounds leave state as it is.
        if (matchActive) {
            state = 3;
        }
    }

    // draws a number with up to three digit sprites
    public final void drawNumber(Graphics g, int number, int digitCount, int x, int y) {
        y += 2;
        if (number < 0) { // negative values (such as unplayed results) are not drawn
            return;
        }
        // Leading zeros are drawn: 7 with two digits shows 0 then 7, 137 with three shows 1, 3, 7,
        // and digitCount below 2 shows only the ones digit.
        hundredsDigit = number / 100;
        tensDigit = number / 10 % 10;
        onesDigit = number % 10;
        // Each digit starts one pixel past the previous sprite's width. An exception from the
        // sprite calls, such as a frame index the sprite lacks, is caught and ends the drawing
        // without a trace.
        try {
            if (digitCount > 2) {
                digitSprite.setFrame(hundredsDigit);
                digitSprite.setPosition(x, y);
                digitSprite.paint(g);
                x += digitSprite.getWidth() + 1;
            }
            if (digitCount > 1) {
                digitSprite.setFrame(tensDigit);
                digitSprite.setPosition(x, y);
                digitSprite.paint(g);
                x += digitSprite.getWidth() + 1;
            }
            digitSprite.setFrame(onesDigit);
            digitSprite.setPosition(x, y);
            digitSprite.paint(g);
        } catch (Exception e) {
        }
    }

    private void drawPanel() {
        // Sets the area used by text loaded next through SoundFx.loadText, as states 4, 5, 7 and 8
        // do right after calling this.
        SoundFx.setTextArea(4, 58, 312, 88);
    }

    public final void resetColor() {
        lastColor = -1;
    }

    public final void drawBackground(Graphics g, int color, int startY, int endY) {
        if (lastColor != color) {
            lastColor = color;
        }
        // MIDP setColor ignores the top byte, so only the low 24 bits of colours such as
        // 0xA00080FF affect the fill. The band spans the 320-pixel width from startY to endY, with
        // a black line on each edge.
        g.setColor(color);
        g.fillRect(0, startY, 320, endY - startY);
        g.setColor(0x00);
        g.drawLine(0, startY, 320, startY);
        g.drawLine(0, endY, 320, endY);
    }
}
