/*
 * Runs the game's front-end menus as a state machine. update reads the key flags on MainCanvas and
 * acts on them, and paintScreen draws whatever state is current. States below 50 are option lists
 * whose title and option text ids come from stateImageIds and stateOptions; states from 50 up are
 * special screens such as language choice, team selection, text pages and loading. navigateTo,
 * setState and popState only queue a pending state, which the next update call applies without
 * doing anything else that call, and a ten-slot stack records where Back returns to. The class
 * also loads the shared menu images, plays the intro splash, draws the sliding team panel and
 * paints the in-match HUD.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Mixes per-instance menu state with public static fields (selectedIndex, musicOn, vibrationOn and
 * several sprites and images) that any class can read; loadAssets fills the static images and
 * sprites.
 */
public final class MenuScreen {
    /**
     * Becomes true the first time a language is confirmed, either in activateSelection or on the
     * language screen. From then on the language screen treats Back and confirm as a return to the
     * previous screen instead of the first-run flow.
     */
    private boolean confirmed = false;
    /**
     * Language choice from 0 to 4. It is passed to setLanguage, picks the sound bank, and marks
     * which of the five language balls gets the highlighted ring.
     */
    public static int selectedIndex = 0;
    private int baseX;
    private int baseY;
    /**
     * Ring colour parts for the language screen: flashRed feeds the red channel and flashAlpha the
     * blue channel, and they are stepped in opposite directions.
     */
    private int flashRed = 0;
    private int flashAlpha = 255;
    private boolean flashUp;
    public static boolean musicOn = false;
    public static boolean vibrationOn = false;
    /**
     * Title text id for each list state, indexed by state, so there is one entry per list state 0
     * to 9; paintScreen reads it only while state is below 50.
     */
    private int[] stateImageIds = new int[]{17, 20, 35, 27, 21, 19, 50, 32, 160, 20};
    /**
     * Option text ids per list state, indexed by state and then by row. The same ids decide what a
     * confirm does in update and which rows get a toggle in drawOptionRow, so moving an id changes
     * only its row position, while changing an id changes its action. Entry 3 is replaced after
     * the unlock sequence, and element [5][0] is rewritten by refreshOption.
     */
    private int[][] stateOptions = new int[][]{new int[]{18, 19, 20, 21, 22, 23}, new int[]{24, 41, 34, 0}, new int[]{35, 36}, new int[]{28, 20, 29}, new int[]{39, 40}, new int[]{30, 32, 33, 50}, new int[]{52, 51, 53, 54}, new int[]{134, 135, 136, 137, 138, 139}, new int[]{161, 162, 163, 164, 165}, new int[]{41, 0}};
    /**
     * Below 50 means a list menu indexed into the two arrays above; 50 and up are special screens
     * handled case by case in update and paintScreen. The start value 58 is the language screen.
     */
    public int state = 58;
    public int optionIndex = 0;
    /**
     * Target of the queued move and the row to select there; update copies both into state and
     * optionIndex on its next call.
     */
    private int pendingState = 0;
    private int pendingOption = 0;
    /**
     * Back stack of (state, optionIndex) pairs with room for ten entries; stackDepth counts the
     * used slots. The flows in update that return to the main menu empty it with clearStack.
     */
    private int[][] stateStack = new int[10][2];
    private int stackDepth = 0;
    private int pendingImageId;
    /**
     * Nonzero means a move is queued. Only 1 is ever set here; update applies the move for 1 or 2
     * and clears the flag.
     */
    private int pendingAction = 0;
    /**
     * True until activateSelection first runs; that first call picks the opening screen and every
     * later call goes straight to the main menu.
     */
    private boolean firstTick = true;
    /**
     * Position in the eight-key unlock sequence on the main menu; it reaches 8 once and stays
     * there, since no case handles 8.
     */
    private int unlockStep = 0;
    /**
     * Paints left to show the unlock hint text; set to 100 on unlock and counted down by
     * paintScreen.
     */
    private int hintTimer = 0;
    /**
     * Consecutive update calls during which the music player reported a media time of zero.
     */
    private int stallTicks;
    /**
     * Indicator sprite frames for the bottom-left and bottom-right corners, where -1 hides that
     * corner. paintScreen resets both to -1 on most paths before choosing new values.
     */
    private int topIndicator;
    private int bottomIndicator;
    /**
     * Paint countdown that throttles drawing on the loading screen (state 53); navigateTo(53) sets
     * it to zero.
     */
    private int exitCountdown;
    /**
     * Sway of over-wide option labels: bobOffset runs between -32 and 32 in steps of 4, and
     * bobDown gives the direction.
     */
    private boolean bobDown;
    private int bobOffset;
    /**
     * Row layout values recomputed on every paint of a list menu.
     */
    private int rowY;
    private int rowHeight;
    private int firstRow;
    private int lastRow;
    private int rowShift;
    private int rowStartY;
    /**
     * Set by loadAssets even when an image fails to load, so drawFadeIntro triggers loading only
     * once.
     */
    private boolean assetsLoaded = false;
    private Sprite ballSprite;
    private Image gameTimerBg;
    private Sprite playerCpuIcon;
    public static Image titleImage;
    private Image splashImage;
    private Image playerOneBanner;
    private Image barTile;
    private Image edgeLeftTile;
    private Image edgeLeftMaskTile;
    private Image barTileRed;
    private Image edgeRightTile;
    private Image edgeRightMaskTile;
    public static Sprite discSprite;
    private Sprite toggleSprite;
    private Image versusImage;
    public static Sprite indicatorSprite;
    public static Sprite discAllSprite;
    public static Image padlockImage;
    public static Sprite flagSprite;
    private Sprite timerDigitSprite;
    private long startTimeMillis = 0;
    /**
     * Frame counter shared by the loading disc in paintScreen and the selected row in
     * drawOptionRow; both wrap it at the disc sprite's frame count.
     */
    private int animFrame = 0;
    private int stripStart;
    private int stripEnd;
    /**
     * Maps team index 0 to 5 to the text id of that team's name; team 2, for example, shows text
     * 8.
     */
    private int[] teamIndexMap = new int[]{5, 6, 8, 7, 10, 9};
    /**
     * In the team selector, true while left and right change the first team and false while they
     * change the second.
     */
    private boolean selectingHome = true;
    /**
     * Arrow spacing in 16.16 fixed point: 786432 is 12 << 16 and 16384 is a quarter pixel, so the
     * arrows start 12 pixels out from the team name.
     */
    private int pulseScale = 786432;
    private int pulseStep = 16384;
    private int pulseRadius;
    /**
     * slideOffset is how far the team panel rows have moved apart and slideVelocity is its change
     * per call. panelOffset is the negated offset used for the lower row, so the two rows slide in
     * opposite directions.
     */
    private int slideOffset;
    private int panelOffset;
    private int slideVelocity;
    /**
     * introAlpha is the 0 to 255 counter and introStep the phase 0 to 4 in drawFadeIntro;
     * introStartMillis marks when the hold phase began.
     */
    private int introAlpha = 255;
    private int introStep = 0;
    long introStartMillis;
    /**
     * Set by drawBackground: true only when its latest call drew the logo. It gates the loading
     * bar in paintScreen.
     */
    private boolean backgroundVisible;
    /**
     * Width in pixels of the loading bar fill, drawn inside a black box 102 pixels wide that
     * leaves a 1-pixel border.
     */
    private int loadingProgress;
    private int gradientShade;
    /**
     * ARGB copies of the option-row tiles, read once in loadAssets so drawOptionRow can draw them
     * with drawRGB and per-pixel alpha. The width and height fields hold the size of the last
     * image loaded into each group, so all strip images are expected to share one size, and all
     * cap images another.
     */
    int[] stripPixelsNormal;
    int[] stripPixelsHighlight;
    int stripTileWidth;
    int stripTileHeight;
    int[] capLeftPixels;
    int[] capRightPixels;
    int[] capLeftHighlightPixels;
    int[] capRightHighlightPixels;
    int capWidth;
    int capHeight;
    /**
     * Power bar position on the HUD, recomputed on every drawHud call.
     */
    private int timerX;
    private int timerY;

    /**
     * Queues a move to stateId and usually first pushes the current state and row so Back can
     * return to them. The loading screen 53 is not pushed but resets exitCountdown so its drawing
     * starts on schedule, and 54, which starts the game, is not pushed either. The visible state
     * changes only on the next update call.
     */
    public final void navigateTo(int stateId) {
        if (stateId == 53) {
            this.exitCountdown = 0;
        } else if (stateId != 54) {
            this.stateStack[this.stackDepth][0] = this.state;
            this.stateStack[this.stackDepth][1] = this.optionIndex;
            ++this.stackDepth;
        }

        this.setState(stateId);
    }

    public final void setState(int newState) {
        // Row 0 of the new screen is always selected, unlike popState, which restores the saved
        // row.
        this.pendingState = newState;
        this.pendingOption = 0;
        this.pendingAction = 1;
    }

    /**
     * Queues a return to the last pushed screen with its saved row selected. With an empty stack
     * it does nothing, so Back on the main menu after clearStack has no effect.
     */
    public final void popState() {
        if (this.stackDepth > 0) {
            --this.stackDepth;
            this.pendingState = this.stateStack[this.stackDepth][0];
            this.pendingOption = this.stateStack[this.stackDepth][1];
            this.pendingAction = 1;
        }
    }

    /**
     * Pushes a return point without queueing a move; a later popState goes to it with the given
     * row selected.
     */
    public final void pushState(int stateId, int option) {
        this.stateStack[this.stackDepth][0] = stateId;
        this.stateStack[this.stackDepth][1] = option;
        ++this.stackDepth;
    }

    /**
     * Drops every return point; a move that is already queued stays queued.
     */
    public final void clearStack() {
        this.stackDepth = 0;
    }

    /**
     * Both ids lead to the same continue action in update. Only the label depends on whether
     * TournamentScreen.selectedItem is -1.
     */
    public final void refreshOption() {
        // refreshOption changes only row 0 of state 5. update calls it before entering state 5 and
        // after a confirmed reset.
        if (TournamentScreen.selectedItem == -1) {
            this.stateOptions[5][0] = 30;
        } else {
            this.stateOptions[5][0] = 31;
        }

    }

    // Picks the first screen: language choice, the stored language's confirmation, or the main menu.
    public final void activateSelection() {
        // Only the first call can open the language screen or jump to confirmation screen 59.
        // state is set to 59 directly as well as queued, so paintScreen shows 59 even before
        // update applies the move.
        if (this.firstTick) {
            this.firstTick = false;
            if (!this.confirmed && MainCanvas.languageChosen) {
                this.confirmed = true;
                this.state = 59;
                this.pendingState = 59;
                MainCanvas.texts.setLanguage(selectedIndex);

                // Same mapping as the language screen's confirm: language 0 uses bank 0, 1 uses 5,
                // 2 uses 4, and languages 3 and 4 share -1.
                switch(selectedIndex) {
                case 0:
                    MainCanvas.game.setSoundBank(0);
                    break;
                case 1:
                    MainCanvas.game.setSoundBank(5);
                    break;
                case 2:
                    MainCanvas.game.setSoundBank(4);
                    break;
                case 3:
                case 4:
                    MainCanvas.game.setSoundBank(-1);
                    break;
                default:
                    break;
                }
            } else {
                // No stored language choice, so the language screen (58) opens first.
                this.pendingState = 58;
            }
        } else {
            // Every later call goes straight to the main menu (state 0).
            this.pendingState = 0;
        }

        // Whichever screen is chosen opens at row 0 and takes effect on the next update.
        this.pendingOption = 0;
        this.pendingAction = 1;
    }

    /**
     * Enters the pause list (state 3) at once, without the pending step and without touching the
     * back stack. When promptOnPause is set, update waits for a confirm on the prompt before
     * handling the list.
     */
    public final void enterPauseMenu() {
        if (MainCanvas.promptOnPause) {
            MainCanvas.showPrompt = true;
        }

        this.state = 3;
        this.optionIndex = 0;
    }

    public final void update(int tick) {
        // While the prompt is up, all other update work waits. On confirm the prompt closes: from
        // the pause list (3), play returns straight to the match, and elsewhere music restarts.
        // The pause screens 3 and 9 never start music here.
        if (MainCanvas.showPrompt) {
            if (MainCanvas.isConfirmPressed()) {
                if (this.state != 3 && this.state != 9) {
                    MainCanvas.playMusic();
                }

                MainCanvas.showPrompt = false;
                if (this.state == 3) {
                    MainCanvas.stopMusic();
                    MainCanvas.gameState = MainCanvas.MATCH;
                }
            }
            return;
        }

        // restart the music if the player has stalled for a while
        if (this.state != 3 && this.state != 9 && MainCanvas.musicPlayer != null) {
            // After more than 30 consecutive calls with media time at 0, the music restarts. The
            // counter is not cleared after that, so playMusic is called again on each later call
            // until media time moves.
            if (MainCanvas.musicPlayer.getMediaTime() == 0L) {
                ++this.stallTicks;
                if (this.stallTicks > 30) {
                    MainCanvas.playMusic();
                }
            } else {
                this.stallTicks = 0;
            }
        }

        // A queued move is applied here and nothing else happens in this call, so key presses are
        // only handled from the following call on.
        if (this.pendingAction != 0) {
            switch(this.pendingAction) {
                case 1:
                case 2:
                    this.state = this.pendingState;
                    this.optionIndex = this.pendingOption;
                    this.pendingAction = 0;
                    break;
                default:
                    break;
            }
            return;
        }

        // State 54 hands control to the game on the first update after it is applied, with the
        // back stack emptied and music stopped.
        if (this.state == 54) {
            MainCanvas.beginGame(0, 0, 80);
            this.clearStack();
            MainCanvas.stopMusic();
            return;
        }

        if (this.state == 53) {
            // Waits for the game to report ready; the backgroundLoaded flag keeps this move from
            // being queued twice.
            if (MainCanvas.game.isReady() && !TournamentScreen.backgroundLoaded) {
                this.navigateTo(54);
                TournamentScreen.backgroundLoaded = true;
            }
            return;
        }

        // Language screen: up and down cycle selectedIndex through 0 to 4 with wrap, so up from 0
        // gives 4. Back works only when a language was confirmed earlier, so a first run cannot
        // leave without choosing.
        if (this.state == 58) {
            if (!MainCanvas.firePressed && !MainCanvas.isConfirmPressed()) {
                if (MainCanvas.isBackPressed()) {
                    if (this.confirmed) {
                        this.popState();
                        return;
                    }
                } else if (MainCanvas.upPressed) {
                    MainCanvas.upPressed = false;
                    --selectedIndex;
                    if (selectedIndex < 0) {
                        selectedIndex = 4;
                        return;
                    }
                } else if (MainCanvas.downPressed) {
                    MainCanvas.downPressed = false;
                    ++selectedIndex;
                    if (selectedIndex > 4) {
                        selectedIndex = 0;
                    }
                }
                return;
            }

            // On confirm, a language screen reached from the options list just pops back there; on
            // the first run it goes on to screen 59 and sets the sound bank. Both paths then apply
            // and load the language texts and save the settings.
            MainCanvas.firePressed = false;
            if (this.confirmed) {
                this.popState();
            } else {
                this.confirmed = true;
                this.navigateTo(59);

                switch(selectedIndex) {
                case 0:
                    MainCanvas.game.setSoundBank(0);
                    break;
                case 1:
                    MainCanvas.game.setSoundBank(5);
                    break;
                case 2:
                    MainCanvas.game.setSoundBank(4);
                    break;
                case 3:
                case 4:
                    MainCanvas.game.setSoundBank(-1);
                    break;
                default:
                    break;
                }
            }

            MainCanvas.texts.setLanguage(selectedIndex);
            MainCanvas.loadLanguageTexts();
            MainCanvas.saveSettings();
            return;
        }

        // Screen 59: confirm turns music on and starts it, while Back leaves it off. Both reach
        // the main menu with an empty stack, because clearStack runs after navigateTo has pushed
        // 59.
        if (this.state == 59) {
            if (!MainCanvas.firePressed && !MainCanvas.isConfirmPressed()) {
                if (MainCanvas.isBackPressed()) {
                    musicOn = false;
                    this.navigateTo(0);
                    this.clearStack();
                }
                return;
            }

            MainCanvas.firePressed = false;
            musicOn = true;
            this.navigateTo(0);
            this.clearStack();
            MainCanvas.playMusic();
            return;
        }

        // The continue screen's updates go wholly to game.tickContinue; no menu keys are read
        // here.
        if (this.state == 52) {
            MainCanvas.game.tickContinue();
            return;
        }

        // Stats pages: confirm turns the page and handling then falls through. paintScreen checks
        // fire in this state too, so whichever call sees the press first clears firePressed.
        if (this.state == 57 && (MainCanvas.firePressed || MainCanvas.isConfirmPressed())) {
            MainCanvas.firePressed = false;
            MainCanvas.game.nextPage();
        }

        // List menus: up and down move optionIndex with wrap over that list's length, so down from
        // row 3 of a four-row list goes to row 0.
        if (this.state < 50) {
            if (MainCanvas.upPressed) {
                MainCanvas.upPressed = false;
                --this.optionIndex;
                if (this.optionIndex < 0) {
                    this.optionIndex = this.stateOptions[this.state].length - 1;
                }
            } else if (MainCanvas.downPressed) {
                MainCanvas.downPressed = false;
                ++this.optionIndex;
                if (this.optionIndex > this.stateOptions[this.state].length - 1) {
                    this.optionIndex = 0;
                }
            }
        }

        // key sequence on the main menu that unlocks an extra pause menu option
        if (this.state == 0) {
            // Each step waits for one key flag and consumes it, in the order keys 1, 2, 3, 4, 5,
            // 6, 2, 1. A key that does not match the current step is not consumed here and does
            // not reset progress. The last step adds row 160 to the pause list and starts the hint
            // text.
            switch(this.unlockStep) {
                case 0:
                    if (MainCanvas.cheatKey1) {
                        MainCanvas.cheatKey1 = false;
                        ++this.unlockStep;
                    }
                    break;
                case 1:
                    if (MainCanvas.cheatKey2) {
                        MainCanvas.cheatKey2 = false;
                        ++this.unlockStep;
                    }
                    break;
                case 2:
                    if (MainCanvas.cheatKey3) {
                        MainCanvas.cheatKey3 = false;
                        ++this.unlockStep;
                    }
                    break;
                case 3:
                    if (MainCanvas.cheatKey4) {
                        MainCanvas.cheatKey4 = false;
                        ++this.unlockStep;
                    }
                    break;
                case 4:
                    if (MainCanvas.cheatKey5) {
                        MainCanvas.cheatKey5 = false;
                        ++this.unlockStep;
                    }
                    break;
                case 5:
                    if (MainCanvas.cheatKey6) {
                        MainCanvas.cheatKey6 = false;
                        ++this.unlockStep;
                    }
                    break;
                case 6:
                    if (MainCanvas.cheatKey2) {
                        MainCanvas.cheatKey2 = false;
                        ++this.unlockStep;
                    }
                    break;
                case 7:
                    if (MainCanvas.cheatKey1) {
                        MainCanvas.cheatKey1 = false;
                        ++this.unlockStep;
                        this.stateOptions[3] = new int[]{28, 20, 29, 160};
                        this.hintTimer = 100;
                    }
                    break;
                default:
                    break;
            }
        }

        // Past this point only a fire or confirm press continues; Back pops to the previous
        // screen, and any other key ends the call.
        if (!MainCanvas.firePressed && !MainCanvas.isConfirmPressed()) {
            if (MainCanvas.isBackPressed()) {
                this.popState();
            }
            return;
        }

        // Clearing the flag makes one press trigger one action.
        MainCanvas.firePressed = false;

        int homeTeam;
        int awayTeam;
        // Dispatches on the current screen and then on the id in the selected row, so actions
        // follow option ids rather than row positions.
        switch(this.state) {
        case 0:
            switch(this.stateOptions[this.state][this.optionIndex]) {
            // Quick match: player 0 is human and player 1 the CPU. Two distinct random teams from
            // 0 to 5 are drawn, with the away team redrawn until it differs, and the team selector
            // (51) opens.
            case 18:
                MainCanvas.players.setCpu(0, false);
                MainCanvas.players.setCpu(1, true);

                homeTeam = MainCanvas.randomInt(6);
                awayTeam = MainCanvas.randomInt(6);

                while(homeTeam == awayTeam) {
                    awayTeam = MainCanvas.randomInt(6);
                }

                MainCanvas.game.setupRound(false, homeTeam, awayTeam, MainCanvas.randomInt(3), MainCanvas.randomInt(5));
                this.navigateTo(51);
                break;
            case 19:
                this.refreshOption();
                this.navigateTo(5);
                break;
            case 20:
                this.navigateTo(1);
                break;
            case 21:
                this.navigateTo(4);
                break;
            case 22:
                // Each text screen sets the panel box and loads its page text id before the move,
                // and paintScreen then lays out and draws that page.
                this.clipToMenuArea();
                TextPanel.load(47, 0);
                this.navigateTo(64);
                break;
            case 23:
                this.clipToMenuArea();
                TextPanel.load(42, 0);
                this.navigateTo(61);
                break;
            default:
                break;
            }
            break;
        case 1:
        case 9:
            switch(this.stateOptions[this.state][this.optionIndex]) {
            // Row id 0 reopens the language screen; when confirmed is set, confirm or Back there
            // pops back to this list.
            case 0:
                this.navigateTo(58);
                break;
            case 24:
                // From the pause options (state 9), only the flag changes; the music player is
                // neither started nor stopped.
                musicOn = !musicOn;
                if (this.state != 9) {
                    if (musicOn) {
                        MainCanvas.playMusic();
                    } else {
                        MainCanvas.stopMusic();
                    }
                }
                break;
            case 26:
                // MainCanvas.vibrate(250) runs only when the flag turns on.
                vibrationOn = !vibrationOn;
                if (vibrationOn) {
                    MainCanvas.vibrate(250);
                }
                break;
            case 34:
                // reset runs only once screen 60 is confirmed.
                this.clipToMenuArea();
                TextPanel.load(43, 0);
                this.navigateTo(60);
                break;
            case 41:
                this.clipToMenuArea();
                TextPanel.load(194, 0);
                this.navigateTo(63);
                break;
            default:
                break;
            }
            break;
        case 2:
            switch(this.stateOptions[this.state][this.optionIndex]) {
            // Sets which players the CPU controls: 35 is human against CPU and 36 is CPU against
            // CPU. Either way the same distinct random teams and the team selector follow.
            case 35:
                MainCanvas.players.setCpu(0, false);
                MainCanvas.players.setCpu(1, true);
                break;
            case 36:
                MainCanvas.players.setCpu(0, true);
                MainCanvas.players.setCpu(1, true);
                break;
            default:
                break;
            }

            homeTeam = MainCanvas.randomInt(6);
            awayTeam = MainCanvas.randomInt(6);

            while(homeTeam == awayTeam) {
                awayTeam = MainCanvas.randomInt(6);
            }

            MainCanvas.game.setupRound(false, homeTeam, awayTeam, MainCanvas.randomInt(3), MainCanvas.randomInt(5));
            this.navigateTo(51);
            break;
        case 3:
            switch(this.stateOptions[this.state][this.optionIndex]) {
            // 20 opens the pause options (9), 28 resumes the match with music stopped, 29 asks to
            // quit (screen 62), and 160 exists only after the unlock and opens state 8.
            case 20:
                this.navigateTo(9);
                break;
            case 28:
                MainCanvas.stopMusic();
                MainCanvas.gameState = MainCanvas.MATCH;
                break;
            case 29:
                this.clipToMenuArea();
                TextPanel.load(194, 0);
                this.navigateTo(62);
                break;
            case 160:
                this.navigateTo(8);
                break;
            default:
                break;
            }
            break;
        case 4:
            switch(this.stateOptions[this.state][this.optionIndex]) {
            // Both entries show a text page on the same screen 55; they differ only in the text id
            // loaded.
            case 39:
                this.clipToMenuArea();
                TextPanel.load(44, 0);
                this.navigateTo(55);
                break;
            case 40:
                this.clipToMenuArea();
                TextPanel.load(45, 0);
                this.navigateTo(55);
                break;
            default:
                break;
            }
            break;
        case 5:
            switch(this.stateOptions[this.state][this.optionIndex]) {
            // Both label ids set by refreshOption continue the selection through the game and show
            // the continue screen 52.
            case 30:
            case 31:
                MainCanvas.game.resumeSelection();
                this.navigateTo(52);
                break;
            case 32:
                this.navigateTo(7);
                break;
            case 33:
                this.navigateTo(57);
                break;
            case 50:
                this.navigateTo(6);
                break;
            default:
                break;
            }
            break;
        case 6:
            // Runs on every confirm in this menu, before the level is set. The drill goes back to
            // this list and leaves the fixture the tournament waits for waiting.
            boolean awaiting = MainCanvas.game.awaitingResult;
            MainCanvas.game.startRound();
            MainCanvas.game.awaitingResult = awaiting;
            MainCanvas.drillFromList = true;

            // The level follows the option id, not the row. The list is {52, 51, 53, 54}, so row 0
            // (id 52) sets level 1 and row 1 (id 51) sets level 0.
            switch(this.stateOptions[this.state][this.optionIndex]) {
            case 51:
                MainCanvas.settings.setLevel(0);
                this.navigateTo(53);
                break;
            case 52:
                MainCanvas.settings.setLevel(1);
                this.navigateTo(53);
                break;
            case 53:
                MainCanvas.settings.setLevel(2);
                this.navigateTo(53);
                break;
            case 54:
                MainCanvas.settings.setLevel(3);
                this.navigateTo(53);
                break;
            default:
                break;
            }
            break;
        case 7:
            // Rows whose cleared flag is false ignore confirm. For a cleared row, text 140 + row
            // is loaded as the page and the row's own label id, 134 + row, becomes the title of
            // screen 56; row 2, for example, loads text 142 under title 136.
            if (MainCanvas.game.cleared[this.optionIndex]) {
                MainCanvas.game.selectBonus(this.optionIndex);
                this.clipToMenuArea();
                TextPanel.load(140 + this.optionIndex, 0);
                this.pendingImageId = 134 + this.optionIndex;
                this.navigateTo(56);
            }
            break;
        case 8:
            // Each choice sets the scores and returns to the pause list. 161 to 163 set both
            // scores and call applyScores, while 164 and 165 add 7 to one side without calling it.
            switch(this.stateOptions[this.state][this.optionIndex]) {
            case 161:
                MainCanvas.players.scores[0] = 14;
                MainCanvas.players.scores[1] = 7;
                MainCanvas.players.applyScores();
                this.popState();
                break;
            case 162:
                MainCanvas.players.scores[0] = 7;
                MainCanvas.players.scores[1] = 14;
                MainCanvas.players.applyScores();
                this.popState();
                break;
            case 163:
                MainCanvas.players.scores[0] = 14;
                MainCanvas.players.scores[1] = 14;
                MainCanvas.players.applyScores();
                this.popState();
                break;
            case 164:
                MainCanvas.players.scores[0] += 7;
                this.popState();
                break;
            case 165:
                MainCanvas.players.scores[1] += 7;
                this.popState();
                break;
            default:
                break;
            }
            break;
        case 51:
            // Confirm on the team selector starts the match with the chosen teams and shows the
            // loading screen.
            MainCanvas.game.startMatch(TournamentScreen.firstTeam, TournamentScreen.secondTeam);
            this.navigateTo(53);
            break;
        case 56:
            this.navigateTo(53);
            break;
        case 60:
            // Confirmed reset: clears player and game data, rewrites row 0 of state 5, and returns
            // to the options list.
            MainCanvas.players.reset(false);
            MainCanvas.game.reset();
            this.refreshOption();
            this.popState();
            break;
        case 61:
            // Confirmed exit: running is cleared and music stopped, and no screen change is
            // queued.
            MainCanvas.running = false;
            MainCanvas.stopMusic();
            break;
        case 62:
            // Confirmed quit from the pause list: leaves the match and returns to the main menu
            // with an empty stack and music playing.
            MainCanvas.game.quitMatch();
            this.navigateTo(0);
            this.clearStack();
            MainCanvas.playMusic();
            break;
        case 63:
            // Resets only the player data; unlike screen 60, the game data is not touched.
            MainCanvas.players.reset(false);
            this.popState();
            break;
        default:
            break;
        }
    }

    /**
     * Paints the current menu state to the graphics context.
     *
     * @param graphics the Graphics context to draw to
     * @param frame    not used
     */
    public final void paintScreen(Graphics graphics, int frame) {
        // State 54 draws nothing, since the game takes over the screen.
        if (state == 54) {
            return;
        }

        // Loading screen throttle. navigateTo(53) sets the counter to 0, so the first two paints
        // return early at -1 and -2 and the third draws. The counter then restarts at 4, which
        // gives a draw on every seventh paint.
        if (state == 53) {
            --exitCountdown;
            if (exitCountdown >= -2) {
                return;
            }

            exitCountdown = 4;
        }

        // Gradient only: -1 is outside 0 to 100, so no logo is drawn and backgroundVisible becomes
        // false.
        drawBackground(graphics, -1);
        // The prompt replaces all menu content for as long as update waits for a confirm.
        if (MainCanvas.showPrompt) {
            MainCanvas.texts.drawText(graphics, 28, 176, 208, 17, 0);
            setIndicators(graphics, 0, -1);
            return;
        }

        // During the match only the gradient is drawn here.
        if (MainCanvas.gameState == MainCanvas.MATCH) {
            return;
        }

        topIndicator = -1;
        bottomIndicator = -1;
        // List menus take their title from stateImageIds; special screens draw their own title or
        // none.
        if (state < 50) {
            drawTitle(graphics, stateImageIds[state]);
        }

        if (state >= 50) {
            switch(state) {
            case 50:
                // Redraws the background with the logo, which sets backgroundVisible and so allows
                // the loading bar further down.
                drawBackground(graphics, 100);
                break;
            case 51:
                // The arrow pulse and the team selector's arrow keys are handled here during
                // paint, not in update.
                drawTitle(graphics, 18);
                updateTeamSelector();
                drawPanel(graphics, true, false);
                topIndicator = 0;
                bottomIndicator = 2;
                break;
            case 52:
                // The continue screen draws itself and returns before any indicators are drawn.
                MainCanvas.game.paintContinue(graphics);
                return;
            default:
                break;
            case 55:
                MainCanvas.texts.layoutPage();
                MainCanvas.texts.drawPage(graphics);
                bottomIndicator = 2;
                break;
            case 56:
                drawTitle(graphics, pendingImageId);
                MainCanvas.texts.layoutPage();
                MainCanvas.texts.drawPage(graphics);
                topIndicator = 0;
                bottomIndicator = 2;
                break;
            case 57:
                // Same page turn as in update; whichever call sees the press first clears
                // firePressed.
                if (MainCanvas.firePressed || MainCanvas.isConfirmPressed()) {
                    MainCanvas.firePressed = false;
                    MainCanvas.game.nextPage();
                }

                MainCanvas.game.paintStatsHeader(graphics);
                MainCanvas.game.paintStatsBody(graphics);
                MainCanvas.game.paintStatsFooter(graphics);
                topIndicator = 3;
                bottomIndicator = 2;
                drawIndicators(graphics);
                return;
            case 58:
                // The language balls sit on a diagonal: ball i is centred at ((i+1)*58, (i+1)*69),
                // so ball 0 is at (58, 69) and ball 4 at (290, 345).
                baseX = 58;
                baseY = 69;
                // The ring ramps red up and blue down by 8 per paint and reverses at the ends: red
                // goes 0, 8, ..., 248, then 256 is clamped to 255 and the direction flips, so each
                // half cycle takes 32 paints.
                if (flashUp) {
                    flashRed += 8;
                    flashAlpha -= 8;
                    if (flashRed > 255) {
                        flashRed = 255;
                        flashAlpha = 0;
                        flashUp = false;
                    }
                } else {
                    flashRed -= 8;
                    flashAlpha += 8;
                    if (flashRed < 0) {
                        flashRed = 0;
                        flashAlpha = 255;
                        flashUp = true;
                    }
                }

                for(int i = 0; i < 5; ++i) {
                    if (i == selectedIndex) {
                        // A black disc 9 pixels larger than the ball, with the coloured disc 7
                        // pixels larger drawn 1 pixel inside it, leaves a 1-pixel black outline
                        // around the ring.
                        graphics.setColor(0);
                        graphics.fillArc(i * baseX + baseX - (ballSprite.getWidth() >> 1) - 5, i * baseY + baseY - (ballSprite.getHeight() >> 1) - 5, ballSprite.getWidth() + 9, ballSprite.getHeight() + 9, 0, 360);
                        graphics.setColor(flashRed << 16 | flashAlpha << 0);
                        graphics.fillArc(i * baseX + baseX - (ballSprite.getWidth() >> 1) - 4, i * baseY + baseY - (ballSprite.getHeight() >> 1) - 4, ballSprite.getWidth() + 7, ballSprite.getHeight() + 7, 0, 360);
                    }

                    ballSprite.setPosition(i * baseX + baseX - (ballSprite.getWidth() >> 1), i * baseY + baseY - (ballSprite.getHeight() >> 1));
                    ballSprite.setFrame(i);
                    ballSprite.paint(graphics);
                }

                // The back indicator appears only when a language was confirmed before, which
                // matches the rule in update that Back works only then.
                topIndicator = 0;
                if (confirmed) {
                    bottomIndicator = 2;
                } else {
                    bottomIndicator = -1;
                }

                drawIndicators(graphics);
                return;
            case 59:
                MainCanvas.texts.drawText(graphics, 25, 176, 208, 17, 0);
                topIndicator = 0;
                bottomIndicator = 1;
                drawIndicators(graphics);
                break;
            case 60:
            case 61:
            case 62:
            case 63:
                // Confirmation pages show frame 0 bottom-left and frame 1 bottom-right, unlike the
                // plain text pages, which show only frame 2.
                MainCanvas.texts.layoutPage();
                MainCanvas.texts.drawPage(graphics);
                topIndicator = 0;
                bottomIndicator = 1;
                break;
            case 64:
                MainCanvas.texts.layoutPage();
                MainCanvas.texts.drawPage(graphics);
                bottomIndicator = 2;
                // The footer string is anchored at the bottom-left corner (anchor 36 is BOTTOM |
                // LEFT).
                graphics.setColor(16776960);
                graphics.drawString(NovusMidlet.footerText, 2, 414, 36);
            }
        } else {
            // The label sway moves 4 pixels per paint between -32 and 32 and reverses at each end.
            if (this.bobDown) {
                this.bobOffset += 4;
                if (this.bobOffset > 32) {
                    this.bobDown = false;
                    this.bobOffset = 32;
                }
            } else {
                this.bobOffset -= 4;
                if (this.bobOffset < -32) {
                    this.bobDown = true;
                    this.bobOffset = -32;
                }
            }

            this.rowY = 0;
            this.rowHeight = 0;
            this.firstRow = 0;
            this.lastRow = 0;
            this.rowShift = 0;
            // With more than seven rows, rows are 46 pixels high in a seven-row window running
            // from three rows above the selection to three below. Otherwise the rows share 416
            // pixels as if there were two more rows: six options give 416 / 8 = 52, so rows start
            // at 52 + 24 = 76 and sit at 76, 128, 180 and so on.
            if (7 < this.stateOptions[this.state].length) {
                this.rowHeight = 46;
                this.firstRow = this.optionIndex - 3;
                this.lastRow = this.firstRow + 7;
            } else {
                this.rowHeight = 416 / (this.stateOptions[this.state].length + 2);
                this.firstRow = 0;
                this.lastRow = this.stateOptions[this.state].length;
            }

            this.rowStartY = this.rowHeight + 24;
            this.rowY = this.rowStartY;

            for(int row = this.firstRow; row < this.lastRow; ++row) {
                // Window slots outside the list draw no row but still take their height, so the
                // selection keeps its place in the window.
                if (row > -1 && row < this.stateOptions[this.state].length) {
                    this.drawRowBackground(graphics, this.rowY, row);
                    // Labels measured over 320 in font 0 are drawn in font 1 instead, and the sway
                    // offset applies only when font 1 is still over 352 wide.
                    if (MainCanvas.texts.measure(this.stateOptions[this.state][row], 0) > 320) {
                        // labels too wide for the screen sway from side to side
                        if (MainCanvas.texts.measure(this.stateOptions[this.state][row], 1) > 352) {
                            this.rowShift = this.bobOffset;
                        } else {
                            this.rowShift = 0;
                        }

                        MainCanvas.texts.drawText(graphics, this.stateOptions[this.state][row], 176 + this.rowShift, this.rowY + 13, 17, 1);
                    } else {
                        MainCanvas.texts.drawText(graphics, this.stateOptions[this.state][row], 176, this.rowY + 13, 17, 0);
                    }
                }

                // Locked bonus rows get the padlock image, top-centred at x 176 on the row.
                if (this.state == 7 && !MainCanvas.game.cleared[row]) {
                    graphics.drawImage(padlockImage, 176, this.rowY, 17);
                }

                this.rowY += this.rowHeight;
            }

            // On the bonus list the confirm indicator is hidden for locked rows, matching update,
            // which ignores confirm there. The options list uses frame 3 instead of 0.
            if (this.state == 7) {
                if (MainCanvas.game.cleared[this.optionIndex]) {
                    this.topIndicator = 0;
                } else {
                    this.topIndicator = -1;
                }
            } else if (this.state == 1) {
                this.topIndicator = 3;
            } else {
                this.topIndicator = 0;
            }

            // The back indicator shows whenever a return point exists, so none shows on the main
            // menu after clearStack.
            if (this.stackDepth > 0) {
                this.bottomIndicator = 2;
            }
        }

        // Loading screen: the team panel is drawn in place, with a disc below it that advances one
        // frame per drawn paint. The disc is centred at (176, 396) through the reference pixel set
        // in loadAssets.
        if (this.state == 53) {
            this.drawStaticPanel(graphics);
            discSprite.setFrame(this.animFrame);
            discSprite.setRefPixelPosition(176, 396);
            discSprite.paint(graphics);
            ++this.animFrame;
            if (this.animFrame >= discSprite.getRawFrameCount()) {
                this.animFrame = 0;
            }
        } else if (this.backgroundVisible) {
            // The loading bar appears only while the logo background is up and progress is
            // positive; its upper and lower 7-pixel halves use two colours.
            if (this.loadingProgress > 0) {
                graphics.setColor(0);
                graphics.fillRect(125, 392, 102, 16);
                graphics.setColor(16776960);
                graphics.fillRect(126, 393, this.loadingProgress, 7);
                graphics.setColor(11184640);
                graphics.fillRect(126, 400, this.loadingProgress, 7);
            }
        }

        drawIndicators(graphics);
        // Hint text 160 shows near the bottom for the 100 paints after the unlock.
        if (this.hintTimer > 0) {
            --this.hintTimer;
            MainCanvas.texts.drawText(graphics, 160, 176, 400, 17, 0);
        }

    }

    /**
     * Sets both corners and draws them at once; paintScreen's prompt view uses it, and the values
     * stay set for later drawIndicators calls.
     */
    public final void setIndicators(Graphics graphics, int top, int bottom) {
        topIndicator = top;
        bottomIndicator = bottom;
        drawIndicators(graphics);
    }

    /**
     * Both corner icons share one sprite that is moved just before each paint: its left edge at x
     * 2 for the first and its right edge at x 350 for the second, both with the bottom at y 414.
     */
    public final void drawIndicators(Graphics graphics) {
        if (this.topIndicator > -1) {
            indicatorSprite.setPosition(2, 414 - indicatorSprite.getHeight());
            indicatorSprite.setFrame(this.topIndicator);
            indicatorSprite.paint(graphics);
        }

        if (this.bottomIndicator > -1) {
            indicatorSprite.setPosition(350 - indicatorSprite.getWidth(), 414 - indicatorSprite.getHeight());
            indicatorSprite.setFrame(this.bottomIndicator);
            indicatorSprite.paint(graphics);
        }

    }

    /**
     * Sets the text panel box to 344 by 288 at (4, 64), spanning x 4 to 348 and y 64 to 352. Every
     * TextPanel.load in update comes right after this call.
     */
    private void clipToMenuArea() {
        TextPanel.setBounds(4, 64, 344, 288);
    }

    /**
     * activateSelection runs first, so the opening screen is queued even if an image fails to
     * load. The splash, banner and title images are each optional. Any other failure ends the
     * whole block early and leaves the assets after it null, while assetsLoaded is still set.
     */
    public final void loadAssets() {
        try {
            this.activateSelection();
            // Frame sizes are fixed here; the Sprite constructor requires each image's size to be
            // a whole multiple of its frame size.
            indicatorSprite = new Sprite(Image.createImage("/sk.png"), 16, 16);
            flagSprite = new Sprite(Image.createImage("/hud_flags.png"), 17, 15);
            timerDigitSprite = new Sprite(Image.createImage("/hud_timer.png"), 8, 14);

            try {
                splashImage = Image.createImage("/publisher_splash.png");
            } catch (Exception ignored) {
            }

            try {
                playerOneBanner = Image.createImage("/RBS_playeroneURL.png");
            } catch (Exception ignored) {
            }

            try {
                titleImage = Image.createImage("/title.png");
            } catch (Exception ignored) {
            }

            // Each tile image is read into an ARGB array right after it loads. The normal strip
            // must load before the highlight strip, because the highlight conversion loop is
            // bounded by the normal array's length.
            barTile = Image.createImage("/bar24.png");
            this.loadTransparentStrip(barTile);
            edgeLeftTile = Image.createImage("/edge24.png");
            this.loadLeftCap(edgeLeftTile);
            edgeLeftMaskTile = Image.createImage("/edge24M.png");
            this.loadRightCap(edgeLeftMaskTile);
            barTileRed = Image.createImage("/bar24R.png");
            this.loadHighlightStrip(barTileRed);
            edgeRightTile = Image.createImage("/edge24R.png");
            this.loadLeftCapHighlight(edgeRightTile);
            edgeRightMaskTile = Image.createImage("/edge24RM.png");
            this.loadRightCapHighlight(edgeRightMaskTile);
            padlockImage = Image.createImage("/padlock.png");
            gameTimerBg = Image.createImage("/RBS6_gametimer_bg.png");
            playerCpuIcon = new Sprite(Image.createImage("/playercpuicons.png"), 21, 34);
            toggleSprite = new Sprite(Image.createImage("/onoff.png"), 16, 15);
            versusImage = Image.createImage("/vs.png");
            ballSprite = new Sprite(Image.createImage("/langballs_X64Y36.png"), 64, 36);
            discSprite = new Sprite(Image.createImage("/disc_rbs.png"), 32, 32);
            // Reference pixel (16, 16) is the centre of a 32 by 32 frame, so setRefPixelPosition
            // centres the disc on the given point.
            discSprite.defineReferencePixel(16, 16);
            discAllSprite = new Sprite(Image.createImage("/disc_all.png"), 32, 32);
            discAllSprite.defineReferencePixel(16, 16);
        } catch (Exception ignored) {
        }

        this.assetsLoaded = true;
    }

    /**
     * List rows are drawn with no horizontal shift.
     */
    private void drawRowBackground(Graphics graphics, int y, int row) {
        this.drawOptionRow(graphics, 0, y, row);
    }

    /**
     * Draws one row as tiles from one tile width in from the left edge to one tile width short of
     * 352. The first position gets the left cap drawn 4 pixels further left, the last position
     * gets the right cap, and the rest get the strip. The selected row uses the highlight arrays,
     * while row -1 always uses the normal ones. With 24-pixel tiles, for example, positions run
     * 24, 48, ..., 304, with caps at 24 and 304.
     */
    private void drawOptionRow(Graphics graphics, int xOffset, int y, int row) {
        this.stripStart = this.stripTileWidth;
        this.stripEnd = 352 - this.stripTileWidth;

        for(int tile = this.stripStart; tile < this.stripEnd; tile += this.stripTileWidth) {
            if (row > -1 && row == this.optionIndex) {
                if (tile == this.stripStart) {
                    graphics.drawRGB(this.capLeftHighlightPixels, 0, this.capWidth, tile + xOffset - 4, y, this.capWidth, this.capHeight, true);
                } else if (tile == this.stripEnd - this.stripTileWidth) {
                    graphics.drawRGB(this.capRightHighlightPixels, 0, this.capWidth, tile + xOffset, y, this.capWidth, this.capHeight, true);
                } else {
                    graphics.drawRGB(this.stripPixelsHighlight, 0, this.stripTileWidth, tile + xOffset, y, this.stripTileWidth, this.stripTileHeight, true);
                }
            } else if (tile == this.stripStart) {
                graphics.drawRGB(this.capLeftPixels, 0, this.capWidth, tile + xOffset - 4, y, this.capWidth, this.capHeight, true);
            } else if (tile == this.stripEnd - this.stripTileWidth) {
                graphics.drawRGB(this.capRightPixels, 0, this.capWidth, tile + xOffset, y, this.capWidth, this.capHeight, true);
            } else {
                graphics.drawRGB(this.stripPixelsNormal, 0, this.stripTileWidth, tile + xOffset, y, this.stripTileWidth, this.stripTileHeight, true);
            }
        }

        // Rows 24 and 26 get an on/off toggle at x 312 plus the shift: frame 0 when the flag is on
        // and frame 1 when it is off.
        if (row > -1) {
            switch(this.stateOptions[this.state][row]) {
                case 24:
                    toggleSprite.setPosition(312 + xOffset, y + 5);
                    if (musicOn) {
                        toggleSprite.setFrame(0);
                    } else {
                        toggleSprite.setFrame(1);
                    }
                    toggleSprite.paint(graphics);
                    break;
                case 26:
                    toggleSprite.setPosition(312 + xOffset, y + 5);
                    if (vibrationOn) {
                        toggleSprite.setFrame(0);
                    } else {
                        toggleSprite.setFrame(1);
                    }
                    toggleSprite.paint(graphics);
                    break;
                default:
                    break;
            }

            // The selected row advances the same counter that the loading disc uses, once per
            // paint.
            if (row == this.optionIndex) {
                ++this.animFrame;
                if (this.animFrame >= discSprite.getRawFrameCount()) {
                    this.animFrame = 0;
                }
            }
        }

    }

    /**
     * Called once per paint of screen 51. The arrow distance grows by a rising step: the scale
     * goes 12.25, 12.625, 13.125, 13.75 and so on. Once its whole part passes 18 it snaps back to
     * 12, so the radius cycles from 12 to 18 pixels in about ten paints.
     */
    private void updateTeamSelector() {
        this.pulseScale += this.pulseStep;
        this.pulseStep += 8192;
        if (this.pulseScale >> 16 > 18) {
            this.pulseScale = 786432;
            this.pulseStep = 16384;
        }

        this.pulseRadius = this.pulseScale >> 16;
        // Down switches to the second team and up switches back. Changing the first team wraps
        // between 0 and 5; if it lands on the second team, the second team is redrawn at random
        // until the two differ.
        if (this.selectingHome) {
            if (MainCanvas.downPressed) {
                MainCanvas.downPressed = false;
                this.selectingHome = false;
            }

            if (MainCanvas.leftPressed) {
                MainCanvas.leftPressed = false;
                --TournamentScreen.firstTeam;
                if (TournamentScreen.firstTeam < 0) {
                    TournamentScreen.firstTeam = 5;
                }

                if (TournamentScreen.firstTeam == TournamentScreen.secondTeam) {
                    while(TournamentScreen.firstTeam == TournamentScreen.secondTeam) {
                        TournamentScreen.secondTeam = MainCanvas.randomInt(6);
                    }
                }
            }

            if (MainCanvas.rightPressed) {
                MainCanvas.rightPressed = false;
                ++TournamentScreen.firstTeam;
                if (TournamentScreen.firstTeam > 5) {
                    TournamentScreen.firstTeam = 0;
                }

                if (TournamentScreen.firstTeam == TournamentScreen.secondTeam) {
                    while(TournamentScreen.firstTeam == TournamentScreen.secondTeam) {
                        TournamentScreen.secondTeam = MainCanvas.randomInt(6);
                    }
                }
            }
        } else {
            if (MainCanvas.upPressed) {
                MainCanvas.upPressed = false;
                this.selectingHome = true;
            }

            // Changing the second team steps once more in the same direction past the first team:
            // with first team 2 and second team 3, left gives 2, which collides, so it moves on to
            // 1.
            if (MainCanvas.leftPressed) {
                MainCanvas.leftPressed = false;
                --TournamentScreen.secondTeam;
                if (TournamentScreen.secondTeam < 0) {
                    TournamentScreen.secondTeam = 5;
                }

                if (TournamentScreen.firstTeam == TournamentScreen.secondTeam) {
                    --TournamentScreen.secondTeam;
                    if (TournamentScreen.secondTeam < 0) {
                        TournamentScreen.secondTeam = 5;
                    }
                }
            }

            if (MainCanvas.rightPressed) {
                MainCanvas.rightPressed = false;
                ++TournamentScreen.secondTeam;
                if (TournamentScreen.secondTeam > 5) {
                    TournamentScreen.secondTeam = 0;
                }

                if (TournamentScreen.firstTeam == TournamentScreen.secondTeam) {
                    ++TournamentScreen.secondTeam;
                    if (TournamentScreen.secondTeam > 5) {
                        TournamentScreen.secondTeam = 0;
                    }
                }
            }
        }

    }

    /**
     * Each call moves the rows apart by slideVelocity and then raises it by 2. From
     * drawStaticPanel's zeros the offsets run 0, 2, 6, 12, 20 and so on, so the panel is drawn for
     * 19 calls (the last at 342) and stops once the offset reaches 380.
     */
    public final void slidePanelIn(Graphics graphics) {
        if (this.slideOffset < 352) {
            this.slideOffset += this.slideVelocity;
            this.slideVelocity += 2;
        }

        if (this.slideOffset < 352) {
            this.panelOffset = -1 * this.slideOffset;
            this.drawPanel(graphics, false, false);
        }

    }

    /**
     * Runs slidePanelIn backwards from the velocity it left: the offset shrinks by a falling step
     * and is clamped at 0, after which the rows stay in place. This panel shows scores instead of
     * the player and CPU icons.
     */
    public final void slidePanelOut(Graphics graphics) {
        if (this.slideOffset != 0) {
            this.slideOffset -= this.slideVelocity;
            this.slideVelocity -= 2;
            if (this.slideOffset < 0) {
                this.slideOffset = 0;
            }
        }

        if (this.slideOffset < 352) {
            this.panelOffset = -1 * this.slideOffset;
            this.drawPanel(graphics, false, true);
        }

    }

    /**
     * Zeroes the slide state, so the panel sits in place and a later slidePanelIn starts from
     * rest.
     */
    public final void drawStaticPanel(Graphics graphics) {
        this.slideOffset = 0;
        this.slideVelocity = 0;
        this.panelOffset = 0;
        this.drawPanel(graphics, false, false);
    }

    public final void drawPanel(Graphics graphics, boolean selecting, boolean showScores) {
        // Selecting draws both rows in place, whatever offset a match's slide left.
        if (selecting) {
            this.slideOffset = 0;
            this.slideVelocity = 0;
            this.panelOffset = 0;
        }
        // The upper row sits at y 96, shifted right by slideOffset; row -1 keeps it unhighlighted.
        drawOptionRow(graphics, this.slideOffset, 96, -1);

        // With TournamentScreen.needsRepaint set, only the home team and text 50 in the lower row are
        // drawn.
        if (!TournamentScreen.needsRepaint) {
            // showScores puts the first player's score at the right end of the upper row;
            // otherwise the icon shows frame 1 for a CPU player and frame 0 for a human.
            if (showScores) {
                MainCanvas.game.drawNumber(graphics, MainCanvas.players.scores[0], 2, 318 + this.slideOffset, 100);
            } else {
                if (MainCanvas.players.firstCpu) {
                    this.playerCpuIcon.setFrame(1);
                } else {
                    this.playerCpuIcon.setFrame(0);
                }

                this.playerCpuIcon.setPosition(322 + this.slideOffset, 91);
                this.playerCpuIcon.paint(graphics);
            }
        }

        // Team names wider than 272 in font 0 are drawn in font 1.
        if (MainCanvas.texts.measure(this.teamIndexMap[TournamentScreen.firstTeam], 0) > 272) {
            MainCanvas.texts.drawText(graphics, this.teamIndexMap[TournamentScreen.firstTeam], 176 + this.slideOffset, 109, 17, 1);
        } else {
            MainCanvas.texts.drawText(graphics, this.teamIndexMap[TournamentScreen.firstTeam], 176 + this.slideOffset, 109, 17, 0);
        }

        if (selecting) {
            // Three arrows surround the first team's name, each pulseRadius beyond it: one on each
            // side, placed half the text width from the centre, and one below at y 108 + radius +
            // 6.
            if (this.selectingHome) {
                MainCanvas.arrowSprite.setFrame(0);
                MainCanvas.arrowSprite.setRefPixelPosition(176 - this.pulseRadius - (MainCanvas.texts.measure(this.teamIndexMap[TournamentScreen.firstTeam], 0) >> 1), 108);
                MainCanvas.arrowSprite.setTransform(Sprite.TRANS_ROT90);
                MainCanvas.arrowSprite.paint(graphics);
                MainCanvas.arrowSprite.setRefPixelPosition(176 + this.pulseRadius + (MainCanvas.texts.measure(this.teamIndexMap[TournamentScreen.firstTeam], 0) >> 1), 108);
                MainCanvas.arrowSprite.setTransform(Sprite.TRANS_ROT270);
                MainCanvas.arrowSprite.paint(graphics);
                MainCanvas.arrowSprite.setRefPixelPosition(176, 108 + (this.pulseRadius + 6));
                MainCanvas.arrowSprite.setTransform(Sprite.TRANS_NONE);
                MainCanvas.arrowSprite.paint(graphics);
            }
        }

        if (TournamentScreen.needsRepaint) {
            drawOptionRow(graphics, this.panelOffset, 296, -1);
            MainCanvas.texts.drawText(graphics, 50, 176 + this.panelOffset, 309, 17, 0);
        } else {
            if (!showScores) {
                if (TextPanel.useTextLabels) {
                    // The versus mark is text 69 or the image, depending on useTextLabels, and
                    // moves down four pixels for each pixel of slide, starting from y 208.
                    MainCanvas.texts.drawText(graphics, 69, 176, 196 + (this.slideOffset << 2) + 12, 17, 0);
                } else {
                    graphics.drawImage(versusImage, 176, 196 + (this.slideOffset << 2) + 12, 3);
                }
            }

            // The lower row sits at y 296, shifted by panelOffset, so it moves left while the
            // upper row moves right.
            drawOptionRow(graphics, this.panelOffset, 296, -1);
            if (showScores) {
                MainCanvas.game.drawNumber(graphics, MainCanvas.players.scores[1], 2, 318 + this.panelOffset, 300);
            } else {
                if (MainCanvas.players.secondCpu) {
                    this.playerCpuIcon.setFrame(1);
                } else {
                    this.playerCpuIcon.setFrame(0);
                }

                // The lower row's icon sits on the left at x 14, mirroring the upper row's icon at
                // x 322.
                this.playerCpuIcon.setPosition(14 + this.panelOffset, 291);
                this.playerCpuIcon.paint(graphics);
            }

            if (MainCanvas.texts.measure(this.teamIndexMap[TournamentScreen.secondTeam], 0) > 272) {
                MainCanvas.texts.drawText(graphics, this.teamIndexMap[TournamentScreen.secondTeam], 176 + this.panelOffset, 309, 17, 1);
            } else {
                MainCanvas.texts.drawText(graphics, this.teamIndexMap[TournamentScreen.secondTeam], 176 + this.panelOffset, 309, 17, 0);
            }

            // The same arrows surround the second team's name, except that the vertical arrow sits
            // above it, rotated 180, at y 308 - radius - 6.
            if (selecting && !this.selectingHome) {
                MainCanvas.arrowSprite.setFrame(0);
                MainCanvas.arrowSprite.setRefPixelPosition(176 - this.pulseRadius - (MainCanvas.texts.measure(this.teamIndexMap[TournamentScreen.secondTeam], 0) >> 1), 308);
                MainCanvas.arrowSprite.setTransform(Sprite.TRANS_ROT90);
                MainCanvas.arrowSprite.paint(graphics);
                MainCanvas.arrowSprite.setRefPixelPosition(176 + this.pulseRadius + (MainCanvas.texts.measure(this.teamIndexMap[TournamentScreen.secondTeam], 0) >> 1), 308);
                MainCanvas.arrowSprite.setTransform(Sprite.TRANS_ROT270);
                MainCanvas.arrowSprite.paint(graphics);
                MainCanvas.arrowSprite.setRefPixelPosition(176, 308 - (this.pulseRadius + 6));
                MainCanvas.arrowSprite.setTransform(Sprite.TRANS_ROT180);
                MainCanvas.arrowSprite.paint(graphics);
            }
        }

    }

    /**
     * Advances the start-up splash by one step per call and returns true when it has finished;
     * assets load on the first call. introAlpha works as the timer: step 1 lowers it by 8 per call
     * (32 calls), step 2 holds for 1200 ms, and step 3 raises it back (32 calls). Step 4 draws the
     * logo background instead of the splash and lowers it again before returning true.
     */
    public final boolean drawFadeIntro(Graphics graphics) {
        if (!this.assetsLoaded) {
            this.loadAssets();
        }

        if (this.startTimeMillis == 0L) {
            this.startTimeMillis = System.currentTimeMillis();
        }

        if (this.introStep == 4) {
            this.drawBackground(graphics, 0);
        } else {
            // Fills the 352 by 416 screen with white, centres the splash on it (anchor 3 is
            // HCENTER | VCENTER), and puts the banner lower at y 312.
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 352, 416);
            if (splashImage != null && splashImage != null) {
                graphics.drawImage(splashImage, 176, 208, 3);
            }

            if (playerOneBanner != null) {
                graphics.drawImage(playerOneBanner, 176, 312, 3);
            }
        }

        switch(this.introStep) {
            case 0:
                this.introAlpha = 255;
                this.introStep = 1;
                break;
            case 1:
                this.introAlpha -= 8;
                if (this.introAlpha <= 0) {
                    this.introAlpha = 0;
                    this.introStep = 2;
                    this.introStartMillis = System.currentTimeMillis();
                }
                break;
            case 2:
                if (System.currentTimeMillis() - this.introStartMillis > 1200L) {
                    this.introStep = 3;
                }
                break;
            case 3:
                this.introAlpha += 8;
                if (this.introAlpha >= 255) {
                    this.introAlpha = 255;
                    this.introStep = 4;
                }
                break;
            case 4:
                this.introAlpha -= 8;
                if (this.introAlpha <= 0) {
                    this.introAlpha = 0;
                    return true;
                }
        }

        return false;
    }

    /**
     * Title text is top-centred (anchor 17 is TOP | HCENTER) at y 33 in font 0.
     */
    public final void drawTitle(Graphics graphics, int id) {
        MainCanvas.texts.drawText(graphics, id, 176, 33, 17, 0);
    }

    /**
     * Draws the background with a vertical black-to-red gradient and,
     * for steps from 0 to 100, the title logo.
     *
     * @param graphics   the Graphics context to draw to
     * @param fadeStep   the logo step; outside 0-100 no logo is drawn
     */
    public final void drawBackground(Graphics graphics, int fadeStep) {
        // 105 bands of 4 pixels cover 420 rows, past the 416-pixel screen. The shade rises by 4
        // every two bands and is halved for red, so band 10 gets red 10 and the last band, 104,
        // gets red 104; the cap at 255 is never reached here.
        for(int y = 0; y < 105; ++y) {
            gradientShade = 4 * (y >> 1);
            if (gradientShade > 255) {
                gradientShade = 255;
            }

            graphics.setColor(gradientShade >> 1, 0, 0);
            graphics.fillRect(0, y * 4, 352, 4);
        }

        // Without the title image the whole screen is cleared to black, covering the gradient, and
        // two lines of text are drawn in the image's place.
        if (fadeStep >= 0 && fadeStep <= 100) {
            if (titleImage == null) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 352, 416);
                graphics.setColor(255);
                graphics.drawString("RBS 6 NATIONS", 176, 204, 33);
                graphics.setColor(16776960);
                graphics.drawString("RUGBY  2009", 176, 212, 17);
            } else {
                graphics.drawImage(titleImage, 176, 208, 3);
            }

            backgroundVisible = true;
        } else {
            backgroundVisible = false;
        }

    }

    /**
     * Reads the normal strip and ANDs each pixel's alpha with 0xB0, so a fully opaque pixel
     * becomes partly see-through: 0xFF123456 turns into 0xB0123456, while fully transparent pixels
     * stay transparent.
     */
    private void loadTransparentStrip(Image image) {
        this.stripTileWidth = image.getWidth();
        this.stripTileHeight = image.getHeight();
        this.stripPixelsNormal = new int[stripTileWidth * stripTileHeight];
        image.getRGB(this.stripPixelsNormal, 0, this.stripTileWidth, 0, 0, this.stripTileWidth, this.stripTileHeight);

        for(int i = 0; i < this.stripPixelsNormal.length; ++i) {
            this.stripPixelsNormal[i] = this.stripPixelsNormal[i] & 0xb0ffffff;
        }

    }

    /**
     * The highlight strip keeps its pixels as loaded, since ANDing with 0xFFFFFFFF changes
     * nothing, so highlighted rows are drawn at the image's own alpha.
     */
    private void loadHighlightStrip(Image image) {
        this.stripTileWidth = image.getWidth();
        this.stripTileHeight = image.getHeight();
        this.stripPixelsHighlight = new int[stripTileWidth * stripTileHeight];
        image.getRGB(this.stripPixelsHighlight, 0, this.stripTileWidth, 0, 0, this.stripTileWidth, this.stripTileHeight);

        for(int i = 0; i < this.stripPixelsNormal.length; ++i) {
            this.stripPixelsHighlight[i] = this.stripPixelsHighlight[i] & 0xffffffff;
        }

    }

    /**
     * The left cap gets the same 0xB0 alpha mask as the normal strip, so the row ends blend like
     * its middle. capWidth and capHeight are overwritten by each of the four cap loaders.
     */
    private void loadLeftCap(Image image) {
        this.capWidth = image.getWidth();
        this.capHeight = image.getHeight();
        this.capLeftPixels = new int[capWidth * capHeight];
        image.getRGB(this.capLeftPixels, 0, this.capWidth, 0, 0, this.capWidth, this.capHeight);

        for(int i = 0; i < this.capLeftPixels.length; ++i) {
            if (this.capLeftPixels[i] == 16711935) {
                this.capLeftPixels[i] = this.capLeftPixels[i] & 0xb0ffffff;
            } else {
                this.capLeftPixels[i] = this.capLeftPixels[i] & 0xb0ffffff;
            }
        }

    }

    /**
     * Builds the right cap from whichever image loadAssets passes in, with the same 0xB0 alpha
     * mask.
     */
    private void loadRightCap(Image image) {
        this.capWidth = image.getWidth();
        this.capHeight = image.getHeight();
        this.capRightPixels = new int[capWidth * capHeight];
        image.getRGB(this.capRightPixels, 0, this.capWidth, 0, 0, this.capWidth, this.capHeight);

        for(int i = 0; i < this.capRightPixels.length; ++i) {
            if (this.capRightPixels[i] == 16711935) {
                this.capRightPixels[i] = this.capRightPixels[i] & 0xb0ffffff;
            } else {
                this.capRightPixels[i] = this.capRightPixels[i] & 0xb0ffffff;
            }
        }

    }

    /**
     * The highlight caps keep their loaded alpha, like the highlight strip.
     */
    private void loadLeftCapHighlight(Image image) {
        this.capWidth = image.getWidth();
        this.capHeight = image.getHeight();
        this.capLeftHighlightPixels = new int[capWidth * capHeight];
        image.getRGB(this.capLeftHighlightPixels, 0, this.capWidth, 0, 0, this.capWidth, this.capHeight);

        for(int i = 0; i < this.capLeftHighlightPixels.length; ++i) {
            if (this.capLeftHighlightPixels[i] == 16711935) {
                this.capLeftHighlightPixels[i] = this.capLeftHighlightPixels[i] & 0xffffffff;
            } else {
                this.capLeftHighlightPixels[i] = this.capLeftHighlightPixels[i] & 0xffffffff;
            }
        }

    }

    private void loadRightCapHighlight(Image image) {
        this.capWidth = image.getWidth();
        this.capHeight = image.getHeight();
        this.capRightHighlightPixels = new int[capWidth * capHeight];
        image.getRGB(this.capRightHighlightPixels, 0, this.capWidth, 0, 0, this.capWidth, this.capHeight);

        for(int i = 0; i < this.capRightHighlightPixels.length; ++i) {
            if (this.capRightHighlightPixels[i] == 16711935) {
                this.capRightHighlightPixels[i] = this.capRightHighlightPixels[i] & 0xffffffff;
            } else {
                this.capRightHighlightPixels[i] = this.capRightHighlightPixels[i] & 0xffffffff;
            }
        }

    }


    /**
     * Draws the heads-up display during gameplay. Shows team flags, scores, match time and power bar.
     *
     * @param graphics  the Graphics context
     * @param homeScore the score shown beside the first flag
     * @param awayScore the score shown beside the second flag
     */
    public final void drawHud(Graphics graphics, int homeScore, int awayScore) {
        // The HUD draws nothing until loadAssets has created the flag sprite.
        if (flagSprite == null) return;

        // Flags use the team index as their frame. Each score shows as two digit frames, tens then
        // units, so 27 shows frames 2 and 7; the home digits sit at the flag width plus 5 and plus
        // 14. The away digits are at fixed x 43 and 52, before the second flag at 62.
        this.flagSprite.setFrame(TournamentScreen.firstTeam);
        this.flagSprite.setPosition(3, 4);
        this.flagSprite.paint(graphics);
        this.timerDigitSprite.setFrame(homeScore / 10);
        this.timerDigitSprite.setPosition(4 + flagSprite.getWidth() + 1, 5);
        this.timerDigitSprite.paint(graphics);
        this.timerDigitSprite.setFrame(homeScore % 10);
        this.timerDigitSprite.setPosition(4 + flagSprite.getWidth() + 1 + 9, 5);
        this.timerDigitSprite.paint(graphics);
        this.flagSprite.setFrame(TournamentScreen.secondTeam);
        this.flagSprite.setPosition(62, 4);
        this.flagSprite.paint(graphics);
        this.timerDigitSprite.setFrame(awayScore / 10);
        this.timerDigitSprite.setPosition(43, 5);
        this.timerDigitSprite.paint(graphics);
        this.timerDigitSprite.setFrame(awayScore % 10);
        this.timerDigitSprite.setPosition(52, 5);
        this.timerDigitSprite.paint(graphics);
        // The match time is drawn with drawNumber over the timer background, which is anchored at
        // its top-left corner (anchor 20 is TOP | LEFT) near the top right of the screen.
        graphics.drawImage(this.gameTimerBg, 323, 2, 20);
        MainCanvas.game.drawNumber(graphics, MainCanvas.players.matchTime, 2, 327, 6);
        this.timerY = 8;
        // The power bar is centred with a 3-pixel shift right, and its frame sprite sits 4 pixels
        // up and left of it.
        this.timerX = 176 - (MainCanvas.powerBarSprite.getWidth() >> 1) + 3;
        MainCanvas.powerBarFrame.setPosition(this.timerX - 4, this.timerY - 4);
        MainCanvas.powerBarFrame.paint(graphics);
        // The clip width is the whole part of barWidth in 16.16 fixed point, so only that many
        // pixels of the bar sprite show. The frame is changed after painting, so each call shows
        // the frame picked by the previous call.
        graphics.setClip(this.timerX, this.timerY, PowerMeter.barWidth >> 16, 8);
        MainCanvas.powerBarSprite.setPosition(this.timerX, this.timerY);
        MainCanvas.powerBarSprite.paint(graphics);
        MainCanvas.powerBarSprite.setFrame(MainCanvas.randomInt(3));
        // The red part starts (barWidth - overshoot) >> 16 pixels along the bar, because the shift
        // applies after the subtraction, and the clip set above keeps it inside the bar area.
        if (PowerMeter.overshoot > 0) {
            graphics.setColor(16711680);
            graphics.fillRect(this.timerX + (PowerMeter.barWidth - PowerMeter.overshoot >> 16), this.timerY, PowerMeter.overshoot, MainCanvas.powerBarSprite.getHeight());
        }

        // Restores the full 352 by 416 clip so later drawing in the same frame is not cut to the
        // bar.
        graphics.setClip(0, 0, 352, 416);
    }
}
