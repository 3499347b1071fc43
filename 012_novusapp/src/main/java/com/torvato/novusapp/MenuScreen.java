/*
 * Runs the front-end menus of a game drawn on a 128-pixel-square screen. The menus are an integer
 * state machine with a back-stack. Each tick, update reads key flags from GameCanvas and acts on
 * them, and paint draws the screen that matches the current state. pushState, setState and
 * popState only record a pending state, row and transition mode; the next update applies them and
 * does nothing else that tick. States below 50 are list menus driven by headerIds and menuItems,
 * and states 50 and above are special screens handled case by case. updateFade plays the splash
 * fade before the menus, loading assets on its first call, and drawHud paints the in-game flags,
 * counters and bar.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

public final class MenuScreen {
  /**
   * State codes below STATE_CHARACTER_SELECT (50) also index headerIds and menuItems, so every
   * list state must stay within 0..9. Codes 50 and above are screens that update and paint handle
   * one by one.
   */
  private static final int STATE_MAIN_MENU = 0;
  private static final int STATE_OPTIONS_MENU = 1;
  private static final int STATE_GAME_MODE_MENU = 2;
  private static final int STATE_PAUSE_MENU = 3;
  private static final int STATE_HELP_MENU = 4;
  private static final int STATE_MATCH_OPTIONS = 9;
  private static final int STATE_CHEAT_MENU = 8;
  private static final int STATE_CHAMPIONSHIP_MENU = 5;
  private static final int STATE_STANDINGS = 57;
  private static final int STATE_LANGUAGE_PICKER = 58;
  private static final int STATE_MUSIC_PROMPT = 59;
  private static final int STATE_ABOUT = 64;
  private static final int STATE_EXIT = 61;
  private static final int STATE_QUIT_MATCH = 62;
  private static final int STATE_RESET_SCORES = 63;
  private static final int STATE_RESET_CHAMPIONSHIP = 60;
  private static final int STATE_HELP_PAGE = 55;
  /**
   * Has the same value as STATE_MAIN_MENU, so pushing it lands on the main list.
   */
  private static final int STATE_PLAY_SCREEN = 0;
  private static final int STATE_LOADING = 53;
  private static final int STATE_CHAMPIONSHIP = 52;
  private static final int STATE_PIT_STALL_LIFT = 56;
  private static final int STATE_START_MATCH = 54;
  private static final int STATE_TEAM_PICKER = 51;
  private static final int STATE_CHARACTER_SELECT = 50;
  /**
   * update applies both non-zero modes the same way; this class itself only ever sets
   * TRANSITION_SLIDE.
   */
  private static final int TRANSITION_NONE = 0;
  private static final int TRANSITION_SLIDE = 1;
  private static final int TRANSITION_POP = 2;
  /**
   * Step numbers of the main-menu key sequence held in sequenceStep. Once step 7 completes, the
   * value 8 matches no case, so the sequence can fire only once per MenuScreen.
   */
  private static final int PLAY_LOGIN = 0;
  private static final int PLAY_MENU_INTRO = 1;
  private static final int PLAY_DOWN = 2;
  private static final int PLAY_UP = 3;
  private static final int PLAY_RIGHT = 4;
  private static final int PLAY_LEFT = 5;
  private static final int PLAY_LOOP_RETURN = 6;
  private static final int PLAY_ENTER = 7;
  /**
   * musicOn is set by the music prompt and toggled in the options lists. sfxOn is toggled in the
   * options lists and triggers a short vibration when switched on.
   */
  public static boolean musicOn = false;
  public static boolean sfxOn = true;
  /**
   * Starts on STATE_LANGUAGE_PICKER; enterScreen may move straight to the music prompt instead.
   */
  public int state = 58;
  /**
   * Highlighted row of the current list. It is saved with the state on the history stack so that
   * back returns to the same row.
   */
  public int itemIndex = 0;
  /**
   * False until a language has been chosen once. It lets back leave the picker and makes confirm
   * pop back instead of continuing to the music prompt.
   */
  private boolean activated = false;
  /**
   * Language slot 0..4 chosen in the picker. It wraps at both ends and selects both the text
   * language and the competition region.
   */
  public static int selection = 0;
  private int flagOriginX;
  private int flagOriginY;
  /**
   * Header text id for each list state 0..9, drawn by paint through drawHeader.
   */
  private int[] headerIds = {17, 20, 35, 27, 21, 19, -1, 32, 84, 20};
  /**
   * Row text ids for each list state. update switches on these ids, not on row numbers, to pick an
   * action. States 6 and 7 have no rows. Row 3 gains id 84 when the key sequence completes, and
   * refreshOptionLabel rewrites the first id of row 5.
   */
  private int[][] menuItems = {{18, 19, 20, 21, 22, 23}, {24, 26, 41, 34, 0}, {35, 36}, {28, 20, 29}, {39, 40}, {30, 33}, new int[0], new int[0], {85, 86, 87, 88, 89}, {24, 26, 41, 0}};
  /**
   * Target of the pending transition, applied at the start of the next update.
   */
  private int nextState = 0;
  private int nextItemIndex = 0;
  /**
   * Back-stack of (state, itemIndex) pairs, ten deep. historyDepth counts the valid entries, and
   * popState reads from the top.
   */
  private int[][] history = new int[10][2];
  private int historyDepth = 0;
  /**
   * Header text id drawn by paint on STATE_PIT_STALL_LIFT.
   */
  private int pendingHeader;
  private int transitionMode = 0;
  /**
   * Makes enterScreen choose the startup screen only on its first call; every later call goes to
   * the main list.
   */
  private boolean firstEntry = true;
  private int sequenceStep = 0;
  /**
   * Number of paint frames left to show text 84 after the key sequence completes; it is set to
   * 100.
   */
  private int overlayTimer = 0;
  /**
   * Counts consecutive update ticks in which the music player reports media time 0.
   */
  private int stallCounter;
  /**
   * cursorSprite frames for the bottom-left and bottom-right indicators; -1 hides one. paint
   * resets both to -1 each frame before a branch sets them.
   */
  private int leftFrame;
  private int rightFrame;
  /**
   * Frame counter that throttles painting on STATE_LOADING. pushState sets it to 0, and paint
   * draws only when it drops below -2, then sets it to 4. Trace: 0, then -1 and -2 return, -3
   * draws. After that, 3, 2, 1, 0, -1, -2 return and -3 draws again, so a draw comes every seventh
   * frame.
   */
  private int splashCountdown;
  /**
   * Drive the back-and-forth horizontal shift, within ±32 pixels, of list rows whose text is wider
   * than the screen.
   */
  private boolean swayReverse;
  private int swayOffset;
  /**
   * Scratch layout values that paint recomputes for each list frame.
   */
  private int rowY;
  private int rowHeight;
  private int firstVisible;
  private int lastVisible;
  private int itemShift;
  private int rowStep;
  private boolean assetsLoaded = false;
  /**
   * Shared with other classes. Each image may be null if loading failed, and the drawing code here
   * checks before use.
   */
  public static Image menuBackground;
  public static Image headerBar;
  public static Image titleImage;
  private Image splashImage;
  /**
   * cursorSprite uses 12x12 frames for the soft-key indicators. flagSprite uses 17x15 frames for
   * the language flags and, indexed by team number, the HUD flags.
   */
  public static Sprite cursorSprite;
  public static Sprite flagSprite;
  /**
   * Uses 8x14 frames that drawHud selects with a single decimal digit.
   */
  private Sprite timerSprite;
  private long startTime = 0L;
  private int gradientValue;
  /**
   * Indexed by team number 0..5. Each entry is passed to the text renderer as a text id for the
   * team row.
   */
  private int[] characterFrames = {5, 6, 8, 7, 10, 9};
  /**
   * Tells which of the two team rows the picker keys change: the home team when true, the away
   * team when false.
   */
  private boolean topSelected = true;
  private int bobPhase = 786432;
  private int bobSpeed = 16384;
  private int bobOffset;
  /**
   * Horizontal offset of the top panel. slideOffsetOther mirrors it negated for the bottom panel,
   * and slideSpeed changes by 2 per frame in slideIn and slideOut.
   */
  private int slideOffset;
  private int slideOffsetOther;
  private int slideSpeed;
  /**
   * Moves 255→0→255→0 in steps of 8 as updateFade walks through the FADE_* states.
   */
  private int fadeAlpha = 255;
  private int fadeState = 0;
  private static final int FADE_IDLE = 0;
  private static final int FADE_IN = 1;
  private static final int FADE_HOLD = 2;
  private static final int FADE_OUT = 3;
  private static final int FADE_BG = 4;
  /**
   * Time at which the FADE_HOLD stage began, compared against a 1200 ms hold.
   */
  long fadeStartTime;
  /**
   * Set by drawBackground when it gets a progress value in 0..100. paint then draws a bar
   * progressValue pixels wide if the value is above 0.
   */
  private boolean hasProgress;
  private int progressValue;
  private int barHeight;

  /**
   * Saves the current state and row, then schedules newState. STATE_LOADING is not saved and only
   * rewinds splashCountdown so the loading screen draws after three frames; STATE_START_MATCH is
   * not saved either. Example: pushing options from main-menu row 2 stores (0, 2), so a later
   * popState reopens the main list on row 2.
   */
  public final void pushState(int newState) {
    if(newState == STATE_LOADING) {
      this.splashCountdown = 0;
    } else if(newState != STATE_START_MATCH) {
      this.history[this.historyDepth][0] = this.state;
      this.history[this.historyDepth][1] = this.itemIndex;
      this.historyDepth++;
    }

    this.setState(newState);
  }

  /**
   * Schedules a state without touching history. The new list opens on row 0, and the switch
   * happens on the next update tick.
   */
  public final void setState(int state) {
    this.nextState = state;
    this.nextItemIndex = 0;
    this.transitionMode = TRANSITION_SLIDE;
  }

  /**
   * On an empty stack this does nothing, so back on a root screen is ignored. Otherwise it
   * schedules the saved state and restores its saved row.
   */
  public final void popState() {
    if(this.historyDepth > 0) {
      --this.historyDepth;
      this.nextState = this.history[this.historyDepth][0];
      this.nextItemIndex = this.history[this.historyDepth][1];
      this.transitionMode = TRANSITION_SLIDE;
    }
  }

  /**
   * Pushes any pair without changing the current state, so a later popState goes to that pair.
   */
  public final void saveEntry(int stateValue, int itemValue) {
    this.history[this.historyDepth][0] = stateValue;
    this.history[this.historyDepth][1] = itemValue;
    this.historyDepth++;
  }

  /**
   * Only resets the count; old entries are overwritten by later pushes. With depth 0, list screens
   * also stop showing the back indicator.
   */
  public final void clearHistory() {
    this.historyDepth = 0;
  }

  /**
   * Picks text 30 or 31 for the first row of menu 5. Both ids start the championship in update, so
   * only the label changes.
   */
  public final void refreshOptionLabel() {
    if(GameSettings.competitionState == -1) {
      this.menuItems[5][0] = 30;
    } else {
      this.menuItems[5][0] = 31;
    }

  }

  /**
   * On the first call, a saved language skips the picker. The method applies the stored language
   * and region and goes straight to the music prompt, setting state as well as nextState so the
   * picker is never shown. With no saved language it targets the picker; every later call targets
   * the main list.
   */
  public final void enterScreen() {
    if(this.firstEntry) {
      this.firstEntry = false;
      if(!this.activated && GameCanvas.languageSaved) {
        this.activated = true;
        this.state = 59;
        this.nextState = 59;
        GameCanvas.textRenderer.setLanguage(selection);
        // Maps language slot to region: 0→0, 1→5, 2→4, 3→-1. Any other slot makes no region call
        // here.
        switch(selection) {
          case 0:
            GameCanvas.competition.setRegion(0);
            break;
          case 1:
            GameCanvas.competition.setRegion(5);
            break;
          case 2:
            GameCanvas.competition.setRegion(4);
            break;
          case 3:
            GameCanvas.competition.setRegion(-1);
        }
      } else {
        this.nextState = 58;
      }
    } else {
      this.nextState = 0;
    }

    this.nextItemIndex = 0;
    this.transitionMode = TRANSITION_SLIDE;
  }

  /**
   * Sets STATE_PAUSE_MENU (3) on row 0 at once, with no transition and no history entry.
   */
  public final void resetToMain() {
    this.state = 3;
    this.itemIndex = 0;
  }

  /**
   * Runs once per tick, in this order: resume from an interruption, the music watchdog, any
   * pending transition, then special states, list navigation, the key sequence and finally confirm
   * or back. Each stage that returns keeps the later stages from seeing this tick's keys.
   */
  public final void update(int tick) {
    if(GameCanvas.interrupted) {
      if(GameCanvas.firePressed()) {
        // The keys pressed under this screen do not act on the menu after it.
        GameCanvas.clearKeys();
        GameCanvas.playMusic();
        GameCanvas.interrupted = false;
      }

    } else {
      // Skipped on the pause menu. When media time stays at 0 for more than 30 consecutive ticks,
      // playMusic is called on every tick until the time advances and the counter resets.
      if(this.state != STATE_PAUSE_MENU && GameCanvas.musicPlayer != null) {
        if(GameCanvas.musicPlayer.getMediaTime() == 0L) {
          ++this.stallCounter;
          if(this.stallCounter > 30) {
            GameCanvas.playMusic();
          }
        } else {
          this.stallCounter = 0;
        }
      }

      // Applying a transition uses up the whole tick, so keys still set are handled next tick
      // against the new state.
      if(this.transitionMode != TRANSITION_NONE) {
        switch(this.transitionMode) {
          case TRANSITION_SLIDE:
          case TRANSITION_POP:
            this.state = this.nextState;
            this.itemIndex = this.nextItemIndex;
            this.transitionMode = TRANSITION_NONE;
          default:
        }
      } else {
        // Reached one tick after pushState(STATE_START_MATCH). History is cleared so no back entry
        // survives into the game.
        if(this.state == STATE_START_MATCH) {
          GameCanvas.startGame(0, 0, 80);
          this.clearHistory();
          GameCanvas.stopMusic();
          return;
        }

        // Waits until the competition is ready. The matchStarted flag makes sure STATE_START_MATCH
        // is pushed only once. Returning here ignores all keys on the loading screen.
        if(this.state == STATE_LOADING) {
          if(GameCanvas.competition.isReady() && !GameSettings.matchStarted) {
            this.pushState(STATE_START_MATCH);
            GameSettings.matchStarted = true;
          }

          return;
        }

        // Fire or left soft confirms the choice, and back works only once activated. Up and down
        // wrap over the five slots; for example, up from 0 gives 4.
        if(this.state == STATE_LANGUAGE_PICKER) {
          if(!GameCanvas.leftSoftPressed && !GameCanvas.firePressed()) {
            if(GameCanvas.backPressed()) {
              if(this.activated) {
                this.popState();
                return;
              }
            } else if(GameCanvas.upPressed) {
              GameCanvas.upPressed = false;
              --selection;
              if(selection < 0) {
                selection = 4;
                return;
              }
            } else if(GameCanvas.downPressed) {
              GameCanvas.downPressed = false;
              ++selection;
              if(selection > 4) {
                selection = 0;
              }
            }

            return;
          }

          // On first run, confirm continues to the music prompt and sets the region. When editing
          // from the options, confirm simply returns. Both paths then apply the language and save
          // the settings.
          GameCanvas.leftSoftPressed = false;
          if(this.activated) {
            this.popState();
          } else {
            this.activated = true;
            this.pushState(STATE_MUSIC_PROMPT);
            switch(selection) {
              case 0:
                GameCanvas.competition.setRegion(0);
                break;
              case 1:
                GameCanvas.competition.setRegion(5);
                break;
              case 2:
                GameCanvas.competition.setRegion(4);
                break;
              case 3:
              case 4:
                GameCanvas.competition.setRegion(-1);
            }
          }

          GameCanvas.textRenderer.setLanguage(selection);
          GameCanvas.applyLanguage();
          GameCanvas.saveSettings();
          return;
        }

        // Confirm turns music on and starts it, and back turns it off. Either way the history is
        // cleared, so back from the main list cannot return to this prompt.
        if(this.state == STATE_MUSIC_PROMPT) {
          if(!GameCanvas.leftSoftPressed && !GameCanvas.firePressed()) {
            if(GameCanvas.backPressed()) {
              musicOn = false;
              this.pushState(STATE_PLAY_SCREEN);
              this.clearHistory();
            }

            return;
          }

          GameCanvas.leftSoftPressed = false;
          musicOn = true;
          this.pushState(STATE_PLAY_SCREEN);
          this.clearHistory();
          GameCanvas.playMusic();
          return;
        }

        // The competition object handles its own keys and flow while in this state.
        if(this.state == STATE_CHAMPIONSHIP) {
          GameCanvas.competition.update();
          return;
        }

        // After advancing, control falls through to the shared back handling below; row navigation
        // is skipped because the code is 50 or above.
        if(this.state == STATE_STANDINGS && (GameCanvas.leftSoftPressed || GameCanvas.firePressed())) {
          GameCanvas.leftSoftPressed = false;
          GameCanvas.competition.advance();
        }

        // Wraps in both directions; for example, up on row 0 of the six-row main menu moves to row
        // 5.
        if(this.state < STATE_CHARACTER_SELECT) {
          if(GameCanvas.upPressed) {
            GameCanvas.upPressed = false;
            --this.itemIndex;
            if(this.itemIndex < 0) {
              this.itemIndex = this.menuItems[this.state].length - 1;
            }
          } else if(GameCanvas.downPressed) {
            GameCanvas.downPressed = false;
            ++this.itemIndex;
            if(this.itemIndex > this.menuItems[this.state].length - 1) {
              this.itemIndex = 0;
            }
          }
        }

        // Key sequence on the main menu that adds entry 84 to menu 3.
        if(this.state == STATE_MAIN_MENU) {
          // Each step waits only for its own GameCanvas flag and clears it. A flag meant for
          // another step stays set and does not reset progress. The final step adds id 84 to menu
          // 3, which opens STATE_CHEAT_MENU from the pause menu, and shows text 84 for 100 frames.
          switch(this.sequenceStep) {
            case PLAY_LOGIN:
              if(GameCanvas.codeKeyOuter) {
                GameCanvas.codeKeyOuter = false;
                ++this.sequenceStep;
              }
              break;
            case PLAY_MENU_INTRO:
              if(GameCanvas.codeKeyInner) {
                GameCanvas.codeKeyInner = false;
                ++this.sequenceStep;
              }
              break;
            case PLAY_DOWN:
              if(GameCanvas.codeKeyThird) {
                GameCanvas.codeKeyThird = false;
                ++this.sequenceStep;
              }
              break;
            case PLAY_UP:
              if(GameCanvas.codeKeyFourth) {
                GameCanvas.codeKeyFourth = false;
                ++this.sequenceStep;
              }
              break;
            case PLAY_RIGHT:
              if(GameCanvas.codeKeyFifth) {
                GameCanvas.codeKeyFifth = false;
                ++this.sequenceStep;
              }
              break;
            case PLAY_LEFT:
              if(GameCanvas.codeKeySixth) {
                GameCanvas.codeKeySixth = false;
                ++this.sequenceStep;
              }
              break;
            case PLAY_LOOP_RETURN:
              if(GameCanvas.codeKeyInner) {
                GameCanvas.codeKeyInner = false;
                ++this.sequenceStep;
              }
              break;
            case PLAY_ENTER:
              if(GameCanvas.codeKeyOuter) {
                GameCanvas.codeKeyOuter = false;
                ++this.sequenceStep;
                this.menuItems[3] = new int[]{28, 20, 29, 84};
                this.overlayTimer = 100;
              }
          }
        }

        // Back pops the history, which does nothing on a root screen. Confirm consumes the
        // left-soft flag and then acts on the current state.
        if(!GameCanvas.leftSoftPressed && !GameCanvas.firePressed()) {
          if(GameCanvas.backPressed()) {
            this.popState();
          }

        } else {
          GameCanvas.leftSoftPressed = false;
          switch(this.state) {
            case STATE_MAIN_MENU:
              switch(this.menuItems[this.state][this.itemIndex]) {
                // Sets player 0 to computer and player 1 to human. It then draws two distinct
                // teams in 0..5 and random values in 0..2 and 0..4 for setupMatch before opening
                // the team picker.
                case 18:
                  GameCanvas.session.setHuman(0, false);
                  GameCanvas.session.setHuman(1, true);
                  int first = GameCanvas.random(6);

                  int second;
                  // Redraws the second team until it differs from the first.
                  for(second = GameCanvas.random(6); first == second; second = GameCanvas.random(6)) {
                    ;
                  }

                  GameCanvas.competition.setupMatch(false, first, second, GameCanvas.random(3), GameCanvas.random(5));
                  this.pushState(STATE_TEAM_PICKER);
                  break;
                case 19:
                  this.refreshOptionLabel();
                  this.pushState(STATE_CHAMPIONSHIP_MENU);
                  break;
                case 20:
                  this.pushState(STATE_OPTIONS_MENU);
                  break;
                case 21:
                  this.pushState(STATE_HELP_MENU);
                  break;
                case 22:
                  // Sets the page rectangle before loadPage so the text page is laid out inside
                  // the menu area.
                  this.clipToMenu();
                  ScreenManager.loadPage(47, 0);
                  this.pushState(STATE_ABOUT);
                  break;
                case 23:
                  this.clipToMenu();
                  ScreenManager.loadPage(42, 0);
                  this.pushState(STATE_EXIT);
              }
              break;
            case STATE_OPTIONS_MENU:
            // Shared by the main options list and the list reached from the pause menu. From the
            // pause list, the music toggle only flips the flag and does not start or stop
            // playback.
            case STATE_MATCH_OPTIONS:
              switch(this.menuItems[this.state][this.itemIndex]) {
                case 0:
                  this.pushState(STATE_LANGUAGE_PICKER);
                  break;
                case 24:
                  musicOn = !musicOn;
                  if(this.state != STATE_MATCH_OPTIONS) {
                    if(musicOn) {
                      GameCanvas.playMusic();
                    } else {
                      GameCanvas.stopMusic();
                    }
                  }
                  break;
                case 26:
                  // Vibrates for 250 ms as feedback only when switching effects on.
                  sfxOn = !sfxOn;
                  if(sfxOn) {
                    GameCanvas.vibrate(250);
                  }
                  break;
                case 34:
                  this.clipToMenu();
                  ScreenManager.loadPage(43, 0);
                  this.pushState(STATE_RESET_CHAMPIONSHIP);
                  break;
                case 41:
                  this.clipToMenu();
                  ScreenManager.loadPage(118, 0);
                  this.pushState(STATE_RESET_SCORES);
              }
              break;
            // Either row sets up a random match with distinct teams. 35 makes player 1 the only
            // human, and 36 makes both players human.
            case STATE_GAME_MODE_MENU:
              switch(this.menuItems[this.state][this.itemIndex]) {
                case 35:
                  GameCanvas.session.setHuman(0, false);
                  GameCanvas.session.setHuman(1, true);
                  break;
                case 36:
                  GameCanvas.session.setHuman(0, true);
                  GameCanvas.session.setHuman(1, true);
              }

              int i = GameCanvas.random(6);

              int j;
              for(j = GameCanvas.random(6); i == j; j = GameCanvas.random(6)) {
                ;
              }

              GameCanvas.competition.setupMatch(false, i, j, GameCanvas.random(3), GameCanvas.random(5));
              this.pushState(STATE_TEAM_PICKER);
              break;
            case STATE_PAUSE_MENU:
              switch(this.menuItems[this.state][this.itemIndex]) {
                case 20:
                  this.pushState(STATE_MATCH_OPTIONS);
                  break;
                // Stops the music and sets GameCanvas.gameState to 2 directly; no menu state is
                // pushed.
                case 28:
                  GameCanvas.stopMusic();
                  GameCanvas.gameState = 2;
                  break;
                case 29:
                  this.clipToMenu();
                  ScreenManager.loadPage(118, 0);
                  this.pushState(STATE_QUIT_MATCH);
                  break;
                case 84:
                  this.pushState(STATE_CHEAT_MENU);
              }
              break;
            case STATE_HELP_MENU:
              switch(this.menuItems[this.state][this.itemIndex]) {
                case 39:
                  this.clipToMenu();
                  ScreenManager.loadPage(44, 0);
                  this.pushState(STATE_HELP_PAGE);
                  break;
                case 40:
                  this.clipToMenu();
                  ScreenManager.loadPage(45, 0);
                  this.pushState(STATE_HELP_PAGE);
              }
              break;
            case STATE_CHAMPIONSHIP_MENU:
              switch(this.menuItems[this.state][this.itemIndex]) {
                case 30:
                case 31:
                  GameCanvas.competition.prepare();
                  this.pushState(STATE_CHAMPIONSHIP);
                  break;
                case 33:
                  this.pushState(STATE_STANDINGS);
              }
              break;
            // Rows 85–87 set both player values and call applyPlayerValues. Rows 88 and 89 add 7
            // to one value without calling it. Every row then returns to the pause menu.
            case STATE_CHEAT_MENU:
              switch(this.menuItems[this.state][this.itemIndex]) {
                case 85:
                  GameCanvas.session.playerValues[0] = 14;
                  GameCanvas.session.playerValues[1] = 7;
                  GameCanvas.session.applyPlayerValues();
                  this.popState();
                  break;
                case 86:
                  GameCanvas.session.playerValues[0] = 7;
                  GameCanvas.session.playerValues[1] = 14;
                  GameCanvas.session.applyPlayerValues();
                  this.popState();
                  break;
                case 87:
                  GameCanvas.session.playerValues[0] = 14;
                  GameCanvas.session.playerValues[1] = 14;
                  GameCanvas.session.applyPlayerValues();
                  this.popState();
                  break;
                case 88:
                  GameCanvas.session.playerValues[0] += 7;
                  this.popState();
                  break;
                case 89:
                  GameCanvas.session.playerValues[1] += 7;
                  this.popState();
              }
              break;
            // Starts with the teams chosen in updateBob, which reads the arrow keys while paint
            // draws this screen.
            case STATE_TEAM_PICKER:
              GameCanvas.competition.startMatch(GameSettings.homeTeam, GameSettings.awayTeam);
              this.pushState(STATE_LOADING);
              break;
            case STATE_PIT_STALL_LIFT:
              this.pushState(STATE_LOADING);
              break;
            // Calls refreshOptionLabel so the championship list shows the correct first row when
            // it is opened again.
            case STATE_RESET_CHAMPIONSHIP:
              GameCanvas.session.updateSettings(false);
              GameCanvas.competition.reset();
              this.refreshOptionLabel();
              this.popState();
              break;
            case STATE_EXIT:
              GameCanvas.running = false;
              GameCanvas.stopMusic();
              break;
            // Ends the match and returns to the main list with history cleared and music
            // restarted.
            case STATE_QUIT_MATCH:
              GameCanvas.competition.endMatch();
              this.pushState(STATE_PLAY_SCREEN);
              this.clearHistory();
              GameCanvas.playMusic();
              break;
            case STATE_RESET_SCORES:
              GameCanvas.session.updateSettings(false);
              this.popState();
          }

        }
      }
    }
  }

  /**
   * Draws nothing on STATE_START_MATCH and throttles STATE_LOADING through splashCountdown. While
   * interrupted, it shows text 28 and the left indicator only.
   */
  public final void paint(Graphics graphics, int g) {
    if(this.state != STATE_START_MATCH) {
      if(this.state == STATE_LOADING) {
        --this.splashCountdown;
        if(this.splashCountdown >= -2) {
          return;
        }

        this.splashCountdown = 4;
      }

      // Passing -1 clears hasProgress, so the progress bar appears only when a later
      // drawBackground call this frame passes 0..100.
      this.drawBackground(graphics, -1);
      if(GameCanvas.interrupted) {
        GameCanvas.textRenderer.drawText(graphics, 28, 64, 64, 17, 0);
        this.setIndicatorFrames(graphics, 0, -1);
      } else {
        this.leftFrame = -1;
        this.rightFrame = -1;
        if(this.state < STATE_CHARACTER_SELECT) {
          this.drawHeader(graphics, this.headerIds[this.state]);
        }

        if(this.state >= STATE_CHARACTER_SELECT) {
          switch(this.state) {
            case STATE_CHARACTER_SELECT:
              // Progress 100 draws the bar full width: 100 of the 102 pixels inside the black box
              // at x 13.
              this.drawBackground(graphics, 100);
              break;
            case STATE_TEAM_PICKER:
              this.drawHeader(graphics, 18);
              // updateBob both animates the arrows and reads the team keys, so team choice
              // responds only while this screen is painted.
              this.updateBob();
              this.drawPanels(graphics, true, false);
              this.leftFrame = 0;
              this.rightFrame = 2;
              break;
            case STATE_CHAMPIONSHIP:
              // The competition paints the whole screen, and returning skips the indicators.
              GameCanvas.competition.paint(graphics);
              return;
            case STATE_HELP_PAGE:
              GameCanvas.textRenderer.layoutPage();
              GameCanvas.textRenderer.drawPage(graphics);
              this.rightFrame = 2;
              break;
            case STATE_PIT_STALL_LIFT:
              this.drawHeader(graphics, this.pendingHeader);
              GameCanvas.textRenderer.layoutPage();
              GameCanvas.textRenderer.drawPage(graphics);
              this.leftFrame = 0;
              this.rightFrame = 2;
              break;
            case STATE_STANDINGS:
              if(GameCanvas.leftSoftPressed || GameCanvas.firePressed()) {
                GameCanvas.leftSoftPressed = false;
                GameCanvas.competition.advance();
              }

              GameCanvas.competition.paintStandings(graphics);
              GameCanvas.competition.paintStandingsOverlay(graphics);
              this.leftFrame = 3;
              this.rightFrame = 2;
              this.paintIndicators(graphics);
              return;
            case STATE_LANGUAGE_PICKER:
              // Places the five flags on a diagonal: slot k is centred at (21 + 21k, 21 + 21k), so
              // slot 0 sits at 21 and slot 4 at 105. The selected slot gets a red box 2 pixels
              // larger on every side.
              this.flagOriginX = 21;
              this.flagOriginY = 21;

              for(int slot = 0; slot < 5; ++slot) {
                if(slot == selection) {
                  graphics.setColor(16711680);
                  graphics.fillRect(this.flagOriginX + slot * this.flagOriginX - (flagSprite.getWidth() >> 1) - 2, this.flagOriginY + slot * this.flagOriginY - (flagSprite.getHeight() >> 1) - 2, flagSprite.getWidth() + 4, flagSprite.getHeight() + 4);
                }

                ((Layer)flagSprite).setPosition(this.flagOriginX + slot * this.flagOriginX - (flagSprite.getWidth() >> 1), this.flagOriginY + slot * this.flagOriginY - (flagSprite.getHeight() >> 1));
                switch(slot) {
                  case 0:
                    flagSprite.setFrame(7);
                    break;
                  case 1:
                    flagSprite.setFrame(5);
                    break;
                  case 2:
                    flagSprite.setFrame(4);
                    break;
                  case 3:
                    flagSprite.setFrame(8);
                    break;
                  case 4:
                    flagSprite.setFrame(6);
                }

                flagSprite.paint(graphics);
              }

              this.leftFrame = 0;
              // The back indicator appears only when update would let back leave the picker.
              if(this.activated) {
                this.rightFrame = 2;
              } else {
                this.rightFrame = -1;
              }

              this.paintIndicators(graphics);
              return;
            case STATE_MUSIC_PROMPT:
              GameCanvas.textRenderer.drawText(graphics, 25, 64, 64, 17, 0);
              this.leftFrame = 0;
              this.rightFrame = 1;
              this.paintIndicators(graphics);
              break;
            case STATE_RESET_CHAMPIONSHIP:
            case STATE_EXIT:
            case STATE_QUIT_MATCH:
            case STATE_RESET_SCORES:
              GameCanvas.textRenderer.layoutPage();
              GameCanvas.textRenderer.drawPage(graphics);
              this.leftFrame = 0;
              this.rightFrame = 1;
              break;
            case STATE_ABOUT:
              GameCanvas.textRenderer.layoutPage();
              GameCanvas.textRenderer.drawPage(graphics);
              this.rightFrame = 2;
              graphics.setColor(16776960);
              graphics.drawString(NovusMidlet.footerText, 2, 126, 36);
          }
        } else {
          // Moves 4 pixels per frame and reverses at ±32, so a wide row sweeps 64 pixels each way.
          if(this.swayReverse) {
            this.swayOffset += 4;
            if(this.swayOffset > 32) {
              this.swayReverse = false;
              this.swayOffset = 32;
            }
          } else {
            this.swayOffset -= 4;
            if(this.swayOffset < -32) {
              this.swayReverse = true;
              this.swayOffset = -32;
            }
          }

          this.rowY = 0;
          this.rowHeight = 0;
          this.firstVisible = 0;
          this.lastVisible = 0;
          this.itemShift = 0;
          // Lists with more than five rows use 18-pixel rows in a five-row window from
          // itemIndex-2, so the selection stays third. Rows outside the list are skipped but still
          // take up space. Shorter lists use 128/(n+2); for example, 3 rows gives 25-pixel rows at
          // y 25, 50 and 75.
          if(5 < this.menuItems[this.state].length) {
            this.rowHeight = 18;
            this.firstVisible = this.itemIndex - 2;
            this.lastVisible = this.firstVisible + 5;
          } else {
            this.rowHeight = 128 / (this.menuItems[this.state].length + 2);
            this.firstVisible = 0;
            this.lastVisible = this.menuItems[this.state].length;
          }

          this.rowStep = this.rowHeight;
          this.rowY = this.rowStep;

          for(int row = this.firstVisible; row < this.lastVisible; ++row) {
            if(row > -1 && row < this.menuItems[this.state].length) {
              this.paintRowBackground(graphics, this.rowY, row);
              // Text wider than 128 pixels takes the sway offset. Text from 117 to 128 pixels wide
              // stays centred with no shift.
              if(GameCanvas.textRenderer.textWidth(this.menuItems[this.state][row], 0) > 116) {
                if(GameCanvas.textRenderer.textWidth(this.menuItems[this.state][row], 0) > 128) {
                  this.itemShift = this.swayOffset;
                } else {
                  this.itemShift = 0;
                }

                GameCanvas.textRenderer.drawText(graphics, this.menuItems[this.state][row], 64 + this.itemShift, this.rowY + 7, 17, 0);
              } else {
                GameCanvas.textRenderer.drawText(graphics, this.menuItems[this.state][row], 64, this.rowY + 7, 17, 0);
              }
            }

            this.rowY += this.rowHeight;
          }

          // On state 7, the left indicator shows only if the competition marks the highlighted
          // entry as unlocked. The options list uses frame 3.
          if(this.state == 7) {
            if(GameCanvas.competition.unlocked[this.itemIndex]) {
              this.leftFrame = 0;
            } else {
              this.leftFrame = -1;
            }
          } else if(this.state == STATE_OPTIONS_MENU) {
            this.leftFrame = 3;
          } else {
            this.leftFrame = 0;
          }

          // The back indicator is shown only when the history has somewhere to return to.
          if(this.historyDepth > 0) {
            this.rightFrame = 2;
          }
        }

        // Draws a black 102x16 box, then two 7-pixel bands of width progressValue: a bright band
        // on top of a darker one.
        if(this.state == STATE_LOADING) {
          this.drawSettled(graphics);
        } else if(this.hasProgress && this.progressValue > 0) {
          graphics.setColor(0);
          graphics.fillRect(13, 104, 102, 16);
          graphics.setColor(16776960);
          graphics.fillRect(14, 105, this.progressValue, 7);
          graphics.setColor(11184640);
          graphics.fillRect(14, 112, this.progressValue, 7);
        }

        this.paintIndicators(graphics);
        // Counts down once per painted frame, so the text lasts 100 frames.
        if(this.overlayTimer > 0) {
          --this.overlayTimer;
          GameCanvas.textRenderer.drawText(graphics, 84, 64, 112, 17, 0);
        }

      }
    }
  }

  public final void setIndicatorFrames(Graphics graphics, int left, int right) {
    this.leftFrame = left;
    this.rightFrame = right;
    this.paintIndicators(graphics);
  }

  /**
   * Both indicators share cursorSprite and sit 2 pixels in from the bottom corners. A frame of -1
   * leaves that corner empty.
   */
  public final void paintIndicators(Graphics graphics) {
    if(this.leftFrame > -1) {
      ((Layer)cursorSprite).setPosition(2, 126 - cursorSprite.getHeight());
      cursorSprite.setFrame(this.leftFrame);
      cursorSprite.paint(graphics);
    }

    if(this.rightFrame > -1) {
      ((Layer)cursorSprite).setPosition(126 - cursorSprite.getWidth(), 126 - cursorSprite.getHeight());
      cursorSprite.setFrame(this.rightFrame);
      cursorSprite.paint(graphics);
    }

  }

  /**
   * Page rectangle used for text pages: 120x104 at (4, 6).
   */
  private void clipToMenu() {
    ScreenManager.setPageArea(4, 6, 120, 104);
  }

  /**
   * Each optional image has its own try, so a missing one does not stop the rest. A failure on a
   * required image skips the later ones. assetsLoaded is set even after a failure, so loading is
   * never retried.
   */
  public final void loadAssets() {
    try {
      this.enterScreen();
      cursorSprite = new Sprite(Image.createImage("/sk.png"), 12, 12);
      flagSprite = new Sprite(Image.createImage("/hud_flags.png"), 17, 15);
      this.timerSprite = new Sprite(Image.createImage("/hud_timer.png"), 8, 14);

      try {
        this.splashImage = Image.createImage("/publisher_splash.png");
      } catch (Exception ignored) {
        ;
      }

      try {
        Image.createImage("/RBS_playeroneURL.png");
      } catch (Exception ignored) {
        ;
      }

      try {
        titleImage = Image.createImage("/title.png");
      } catch (Exception ignored) {
        ;
      }

      menuBackground = Image.createImage("/menu_bg.png");
      headerBar = Image.createImage("/RBS6_headerbar.png");
    } catch (Exception ignored) {
      ;
    }

    this.assetsLoaded = true;
  }

  private void paintRowBackground(Graphics graphics, int top, int index) {
    // Draws the row across the full width, starting at x 0.
    this.paintRow(graphics, 0, top, index);
  }

  /**
   * Draws a 14-pixel bar as seven 2-pixel stripes whose channel rises by 16 per stripe, from 128
   * to 224. The bar is red for the highlighted row and blue otherwise; index -1 forces blue and
   * skips the toggle box. Rows 24 and 26 get a 6x10 box at x 120 + left, green when on and red
   * when off, outlined in black.
   */
  private void paintRow(Graphics graphics, int left, int top, int index) {
    if(index > -1 && index == this.itemIndex) {
      this.gradientValue = 128;

      for(int step = 0; step < 14; step += 2) {
        graphics.setColor(this.gradientValue, 0, 0);
        this.gradientValue += 16;
        graphics.fillRect(left, top + step, 128, 2);
      }
    } else {
      this.gradientValue = 128;

      for(int step = 0; step < 14; step += 2) {
        graphics.setColor(0, 0, this.gradientValue);
        this.gradientValue += 16;
        graphics.fillRect(left, top + step, 128, 2);
      }
    }

    if(index > -1) {
      switch(this.menuItems[this.state][index]) {
        case 24:
          if(musicOn) {
            graphics.setColor(65280);
          } else {
            graphics.setColor(16711680);
          }

          graphics.fillRect(120 + left, top + 1, 6, 10);
          graphics.setColor(0);
          graphics.drawRect(120 + left, top + 1, 6, 10);
          break;
        case 26:
          if(sfxOn) {
            graphics.setColor(65280);
          } else {
            graphics.setColor(16711680);
          }

          graphics.fillRect(120 + left, top + 1, 6, 10);
          graphics.setColor(0);
          graphics.drawRect(120 + left, top + 1, 6, 10);
      }
    }

  }

  /**
   * The bounce runs in 16.16 fixed point. The phase starts at 12.0 (786432) and the speed at 0.25
   * (16384), and the speed grows by 0.125 each tick. Once the whole part passes 18 both reset, so
   * bobOffset cycles through 12 to 18. This method also reads the team-selection keys and is
   * called from paint for STATE_TEAM_PICKER.
   */
  private void updateBob() {
    // 16.16 fixed-point bounce of the selection arrows
    this.bobPhase += this.bobSpeed;
    this.bobSpeed += 8192;
    if(this.bobPhase >> 16 > 18) {
      this.bobPhase = 786432;
      this.bobSpeed = 16384;
    }

    this.bobOffset = this.bobPhase >> 16;
    // A home change that hits the away team redraws the away team at random until they differ. An
    // away change that hits the home team steps one further the same way; for example, home 3 and
    // away 2, pressing right gives away 3, then 4.
    if(this.topSelected) {
      if(GameCanvas.downPressed) {
        GameCanvas.downPressed = false;
        this.topSelected = false;
      }

      if(GameCanvas.leftPressed) {
        GameCanvas.leftPressed = false;
        --GameSettings.homeTeam;
        if(GameSettings.homeTeam < 0) {
          GameSettings.homeTeam = 5;
        }

        if(GameSettings.homeTeam == GameSettings.awayTeam) {
          while(GameSettings.homeTeam == GameSettings.awayTeam) {
            GameSettings.awayTeam = GameCanvas.random(6);
          }
        }
      }

      if(GameCanvas.rightPressed) {
        GameCanvas.rightPressed = false;
        ++GameSettings.homeTeam;
        if(GameSettings.homeTeam > 5) {
          GameSettings.homeTeam = 0;
        }

        if(GameSettings.homeTeam == GameSettings.awayTeam) {
          while(GameSettings.homeTeam == GameSettings.awayTeam) {
            GameSettings.awayTeam = GameCanvas.random(6);
          }
        }
      }

    } else {
      if(GameCanvas.upPressed) {
        GameCanvas.upPressed = false;
        this.topSelected = true;
      }

      if(GameCanvas.leftPressed) {
        GameCanvas.leftPressed = false;
        --GameSettings.awayTeam;
        if(GameSettings.awayTeam < 0) {
          GameSettings.awayTeam = 5;
        }

        if(GameSettings.homeTeam == GameSettings.awayTeam) {
          --GameSettings.awayTeam;
          if(GameSettings.awayTeam < 0) {
            GameSettings.awayTeam = 5;
          }
        }
      }

      if(GameCanvas.rightPressed) {
        GameCanvas.rightPressed = false;
        ++GameSettings.awayTeam;
        if(GameSettings.awayTeam > 5) {
          GameSettings.awayTeam = 0;
        }

        if(GameSettings.homeTeam == GameSettings.awayTeam) {
          ++GameSettings.awayTeam;
          if(GameSettings.awayTeam > 5) {
            GameSettings.awayTeam = 0;
          }
        }
      }

    }
  }

  /**
   * Accelerates the panels apart, with slideSpeed starting at whatever drawSettled left (0).
   * Trace: offset goes 0, 2, 6, 12, 20 … 110, 132, and drawing stops once it reaches 128.
   */
  public final void slideIn(Graphics graphics) {
    if(this.slideOffset < 128) {
      this.slideOffset += this.slideSpeed;
      this.slideSpeed += 2;
    }

    if(this.slideOffset < 128) {
      this.slideOffsetOther = -this.slideOffset;
      this.drawPanels(graphics, false, false);
    }

  }

  /**
   * Runs the slide backwards, slowing by 2 per frame and clamping the offset at 0. It draws with
   * showIcons, so the player values appear beside the panels.
   */
  public final void slideOut(Graphics graphics) {
    if(this.slideOffset != 0) {
      this.slideOffset -= this.slideSpeed;
      this.slideSpeed -= 2;
      if(this.slideOffset < 0) {
        this.slideOffset = 0;
      }
    }

    if(this.slideOffset < 128) {
      this.slideOffsetOther = -this.slideOffset;
      this.drawPanels(graphics, false, true);
    }

  }

  /**
   * Zeroes the slide state so the panels draw in their rest position.
   */
  public final void drawSettled(Graphics graphics) {
    this.slideOffset = 0;
    this.slideSpeed = 0;
    this.slideOffsetOther = 0;
    this.drawPanels(graphics, false, false);
  }

  /**
   * Draws the top panel at y 32 and the bottom panel at y 72, each with a team name text below it.
   * The top bar is drawn with the old offset before reset zeroes it. With reset, arrows surround
   * the name of the selected row, pushed out by bobOffset plus half the text width. singleTeam
   * stops after the top row.
   */
  public final void drawPanels(Graphics graphics, boolean reset, boolean showIcons) {
    this.paintRow(graphics, this.slideOffset, 32, -1);
    if(reset) {
      this.slideOffset = 0;
      this.slideSpeed = 0;
      this.slideOffsetOther = 0;
    }

    if(showIcons) {
      GameCanvas.competition.drawNumber(graphics, GameCanvas.session.playerValues[0], 2, 104 + this.slideOffset, 31);
    }

    if(GameCanvas.textRenderer.textWidth(this.characterFrames[GameSettings.homeTeam], 0) > 48) {
      GameCanvas.textRenderer.drawText(graphics, this.characterFrames[GameSettings.homeTeam], 64 + this.slideOffset, 39, 17, 0);
    } else {
      GameCanvas.textRenderer.drawText(graphics, this.characterFrames[GameSettings.homeTeam], 64 + this.slideOffset, 39, 17, 0);
    }

    if(reset && this.topSelected) {
      this.drawArrow(graphics, 64 - this.bobOffset - (GameCanvas.textRenderer.textWidth(this.characterFrames[GameSettings.homeTeam], 0) >> 1), 38, 5, 2, 16776960);
      this.drawArrow(graphics, 64 + this.bobOffset + (GameCanvas.textRenderer.textWidth(this.characterFrames[GameSettings.homeTeam], 0) >> 1), 38, 5, 0, 16776960);
      this.drawArrow(graphics, 64, 38 + (this.bobOffset + 2), 5, 1, 16776960);
    }

    if(GameSettings.singleTeam) {
      return;
    }

    if(!showIcons && !reset) {
      // Text 63 sits between the panels at y 58 + 4 × slideOffset. It is drawn only when neither
      // flag is set.
      GameCanvas.textRenderer.drawText(graphics, 63, 64, 52 + (this.slideOffset << 2) + 6, 17, 0);
    }

    this.paintRow(graphics, this.slideOffsetOther, 72, -1);
    if(showIcons) {
      GameCanvas.competition.drawNumber(graphics, GameCanvas.session.playerValues[1], 2, 104 + this.slideOffsetOther, 71);
    }

    if(GameCanvas.textRenderer.textWidth(this.characterFrames[GameSettings.awayTeam], 0) > 48) {
      GameCanvas.textRenderer.drawText(graphics, this.characterFrames[GameSettings.awayTeam], 64 + this.slideOffsetOther, 79, 17, 0);
    } else {
      GameCanvas.textRenderer.drawText(graphics, this.characterFrames[GameSettings.awayTeam], 64 + this.slideOffsetOther, 79, 17, 0);
    }

    if(reset && !this.topSelected) {
      this.drawArrow(graphics, 64 - this.bobOffset - (GameCanvas.textRenderer.textWidth(this.characterFrames[GameSettings.awayTeam], 0) >> 1), 78, 5, 2, 16776960);
      this.drawArrow(graphics, 64 + this.bobOffset + (GameCanvas.textRenderer.textWidth(this.characterFrames[GameSettings.awayTeam], 0) >> 1), 78, 5, 0, 16776960);
      this.drawArrow(graphics, 64, 78 - (this.bobOffset + 2), 5, 3, 16776960);
    }

  }

  /**
   * Call once per frame; returns true once the sequence is done. Stage 0 sets alpha to 255, and
   * stage 1 lowers it by 8 per frame for 32 frames. Stage 2 holds for 1200 ms, and stage 3 raises
   * alpha back over 32 frames. Stage 4 then switches to the menu background and lowers alpha again
   * until 0. The first four stages draw a white screen with the splash image centred.
   */
  public final boolean updateFade(Graphics graphics) {
    if(!this.assetsLoaded) {
      this.loadAssets();
    }

    if(this.startTime == 0L) {
      this.startTime = System.currentTimeMillis();
    }

    if(this.fadeState == FADE_BG) {
      // Progress 0 sets hasProgress, but paint draws the bar only for values above 0.
      this.drawBackground(graphics, 0);
    } else {
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, 128, 128);
      if(this.splashImage != null) {
        if(this.splashImage != null) {
          graphics.drawImage(this.splashImage, 64, 64, 3);
        }
      }
    }

    switch(this.fadeState) {
      case FADE_IDLE:
        this.fadeAlpha = 255;
        this.fadeState = FADE_IN;
        break;
      case FADE_IN:
        this.fadeAlpha -= 8;
        if(this.fadeAlpha <= 0) {
          this.fadeAlpha = 0;
          this.fadeState = FADE_HOLD;
          this.fadeStartTime = System.currentTimeMillis();
        }
        break;
      case FADE_HOLD:
        if(System.currentTimeMillis() - this.fadeStartTime > 1200L) {
          this.fadeState = FADE_OUT;
        }
        break;
      case FADE_OUT:
        this.fadeAlpha += 8;
        if(this.fadeAlpha >= 255) {
          this.fadeAlpha = 255;
          this.fadeState = FADE_BG;
        }
        break;
      case FADE_BG:
        this.fadeAlpha -= 8;
        if(this.fadeAlpha <= 0) {
          this.fadeAlpha = 0;
          return true;
        }
    }

    return false;
  }

  /**
   * Draws the header image top-centred (anchor TOP|HCENTER), then the text at y 10.
   */
  public final void drawHeader(Graphics graphics, int headerId) {
    if(headerBar != null) {
      graphics.drawImage(headerBar, 64, 0, 17);
    }

    GameCanvas.textRenderer.drawText(graphics, headerId, 64, 10, 17, 0);
  }

  /**
   * Clears to black and centres the background. A progress value in 0..100 also draws the title
   * image and is recorded for paint's bar; any other value clears hasProgress.
   */
  public final void drawBackground(Graphics graphics, int progress) {
    graphics.setColor(0);
    graphics.fillRect(0, 0, 128, 128);
    if(menuBackground != null) {
      graphics.drawImage(menuBackground, 64, 64, 3);
    }

    if(progress >= 0 && progress <= 100) {
      if(titleImage != null) {
        graphics.drawImage(titleImage, 64, 64, 3);
      }

      this.hasProgress = true;
      this.progressValue = progress;
    } else {
      this.hasProgress = false;
    }

  }

  /**
   * Draws each team's flag with the frame equal to its team number. The two values are split into
   * tens and units digit frames; for example, 37 gives frames 3 and 7. The left value's digits
   * start just right of the home flag, and the right value's digits go at x 41 and 50.
   */
  public final void drawHud(Graphics graphics, int leftValue, int rightValue) {
    if(flagSprite == null) {
      return;
    }

    flagSprite.setFrame(GameSettings.homeTeam);
    ((Layer)flagSprite).setPosition(1, 110);
    flagSprite.paint(graphics);
    int unitsDigit = 2 + flagSprite.getWidth() + 1;
    this.timerSprite.setFrame(leftValue / 10);
    ((Layer)this.timerSprite).setPosition(unitsDigit, 111);
    this.timerSprite.paint(graphics);
    this.timerSprite.setFrame(leftValue % 10);
    ((Layer)this.timerSprite).setPosition(unitsDigit + 9, 111);
    this.timerSprite.paint(graphics);
    flagSprite.setFrame(GameSettings.awayTeam);
    ((Layer)flagSprite).setPosition(60, 110);
    flagSprite.paint(graphics);
    this.timerSprite.setFrame(rightValue / 10);
    ((Layer)this.timerSprite).setPosition(41, 111);
    this.timerSprite.paint(graphics);
    this.timerSprite.setFrame(rightValue % 10);
    ((Layer)this.timerSprite).setPosition(50, 111);
    this.timerSprite.paint(graphics);
    int laps = GameCanvas.session.laps;
    GameCanvas.competition.drawNumber(graphics, laps, 2, 95, 110);
    this.barHeight = 6;
    // Clips to the bar area. The orange fill is elapsed>>16 pixels wide, reading elapsed as 16.16
    // fixed point. A positive delta paints its last stretch red, starting at (elapsed -
    // delta)>>16. The clip is then restored to the full screen.
    graphics.setClip(39, 2, 51, this.barHeight + 1);
    graphics.setColor(0);
    graphics.fillRect(39, 2, 50, this.barHeight);
    graphics.setColor(16755200);
    graphics.fillRect(39, 3, TimeTracker.elapsed >> 16, this.barHeight - 1);
    if(TimeTracker.delta > 0) {
      graphics.setColor(16711680);
      graphics.fillRect(39 + (TimeTracker.elapsed - TimeTracker.delta >> 16), 3, (TimeTracker.delta >> 16) + 1, this.barHeight - 1);
    }

    graphics.setColor(5592405);
    graphics.drawRect(39, 2, 50, this.barHeight);
    graphics.setClip(0, 0, 128, 128);
    graphics.setClip(0, 0, 128, 128);
  }

  /**
   * Fills a triangle inside a box of 2×halfSize around the centre. Direction 0 points right, 1
   * down, 2 left and 3 up; any other value draws nothing.
   */
  public final void drawArrow(Graphics graphics, int centerX, int centerY, int halfSize, int direction, int color) {
    graphics.setColor(color);
    switch(direction) {
      case 0:
        graphics.fillTriangle(centerX - halfSize, centerY - halfSize, centerX - halfSize, centerY + halfSize, centerX + halfSize, centerY);
        return;
      case 1:
        graphics.fillTriangle(centerX - halfSize, centerY - halfSize, centerX + halfSize, centerY - halfSize, centerX, centerY + halfSize);
        return;
      case 2:
        graphics.fillTriangle(centerX + halfSize, centerY - halfSize, centerX + halfSize, centerY + halfSize, centerX - halfSize, centerY);
        return;
      case 3:
        graphics.fillTriangle(centerX - halfSize, centerY + halfSize, centerX + halfSize, centerY + halfSize, centerX, centerY - halfSize);
      default:
    }
  }
}
