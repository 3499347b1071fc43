/*
 * Runs the menu flow. handleInput and paintMenu cover a first language list and the prompt after
 * it (phase 0 and 1), and then update and paint2 run a state machine whose static state indexes
 * menuItems. update reads key flags, moves between screens through changeState and sets
 * repaintNeeded, which paint2 clears after redrawing. Unless state is 8, two overlays take
 * priority in both methods: messageActive hands control to IntroScreen, and GameEngine.demoEnabled
 * without demoMode shows the link screen. An idle timeout raises GameEngine.timeoutFlag, which
 * update turns into state 8, and a later confirm returns from it.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;

/**
 * Menu screens and their input. The static state selects a screen (0 to 8) and indexes menuItems.
 * paint2 only redraws when repaintNeeded or GameEngine.wasShown is set.
 */
public final class MainMenu {
   /**
    * While true, update and paint2 defer to IntroScreen in every state except 8. IntroScreen
    * clears it on cancel.
    */
   public static boolean messageActive = false;
   private static boolean gameLinkEnabled;
   /**
    * Current screen, also used as the row index into menuItems, so it must stay in 0 to 8.
    */
   private static int state;
   private int selection;
   /**
    * A first entry of -1 marks a screen with no selectable list. Row 0 stays null until
    * handleInput fills it, so any code that reads menuItems[0] relies on phase 0 having been
    * confirmed first.
    */
   private final int[][] menuItems = new int[][]{null, {18}, {-1}, {-1}, {21, 16, 14, 22}, {6}, {-1}, {-1}, {61}};
   private final int centerX;
   private int menuTop;
   private int drawIndex;
   public static int languageIndex = 0;
   /**
    * 0 while a language is chosen, 1 for the prompt that follows. Only handleInput and paintMenu
    * read it.
    */
   private int phase;
   private final String[] languageNames = new String[]{"English", "Français", "Italiano", "Deutsch", "Español"};
   /**
    * screenState saved by openOptions and restored when options are left by resume or by cancel.
    */
   private int savedMode;
   /**
    * State restored when the state 8 screen is confirmed.
    */
   private int returnState;
   /**
    * Counts update calls during loading. paint2 draws it as a bar loadProgress * 4 px wide.
    */
   private int loadProgress;
   boolean repaintNeeded;
   /**
    * Set by changeState only when entering states 1, 3 and 7; cancel in those states returns here.
    */
   private int previousState;
   private final int rightIconX;
   /**
    * Number of update calls left before the sound toggle accepts another press.
    */
   private int toggleCooldown;
   public static boolean soundOn;
   private static boolean vibrateOn;

   public MainMenu() {
      this.centerX = GameEngine.screenWidth >> 1;
      this.phase = 0;
      this.repaintNeeded = true;
      // Right icons start 12 px from the edge, so their 10 px width ends 2 px in, which mirrors
      // the left position x = 2.
      this.rightIconX = GameEngine.screenWidth - 12;
      state = 0;
      this.selection = 0;
   }

   /**
    * Returns true only when the phase 1 prompt is answered. Confirm sets messageActive and
    * soundOn, while cancel or fire clears both. Every other call returns false.
    */
   public final boolean handleInput() {
      switch (this.phase) {
         case 0:
            if (GameEngine.keyUpHeld) {
               // Clearing the held flag makes one press move one step; the index wraps over the
               // five names.
               GameEngine.keyUpHeld = false;
               if (--languageIndex < 0) {
                  languageIndex = 4;
               }
            } else if (GameEngine.keyDownHeld) {
               GameEngine.keyDownHeld = false;
               if (++languageIndex > 4) {
                  languageIndex = 0;
               }
            }

            if (GameEngine.keyFireHeld || GameEngine.wasConfirmPressed()) {
               GameEngine.keyFireHeld = false;
               this.phase = 1;
               // The main menu entries depend on the GameLinkEnabled property and are built once
               if (this.menuItems[0] == null) {
                  try {
                     // getAppProperty returns null for a missing property, so equals throws and
                     // the catch treats that case as disabled.
                     gameLinkEnabled = NovusMidlet.midlet.getAppProperty("GameLinkEnabled").equals("true");
                  } catch (Exception e) {
                     gameLinkEnabled = false;
                  }

                  if (gameLinkEnabled) {
                     // Item 71 sits at index 5 only when the link is enabled, and the selection
                     // cases in update depend on this order.
                     this.menuItems[0] = new int[]{12, 13, 14, 15, 16, 71, 17};
                  } else {
                     this.menuItems[0] = new int[]{12, 13, 14, 15, 16, 17};
                  }

                  // Centres the rows; the shift binds after the additions. With a 208 px screen
                  // and six entries, 42 + 208 - 90 = 160, halved to 80, plus 12 gives 92.
                  this.menuTop = 12 + (42 + GameEngine.screenHeight - this.menuItems[0].length * 15 >> 1);
               }
            }
            break;
         case 1:
            if (GameEngine.wasConfirmPressed()) {
               messageActive = true;
               soundOn = true;
               return true;
            }

            if (GameEngine.wasCancelPressed() || GameEngine.keyFireHeld) {
               GameEngine.keyFireHeld = false;
               messageActive = false;
               soundOn = false;
               return true;
            }
      }

      return false;
   }

   /**
    * Clears the screen and draws the current phase: the language names with the chosen one
    * highlighted, or a yellow line figure with soft key icons 1 and 0.
    */
   public final void paintMenu(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
      switch (this.phase) {
         case 0:
            for (int i = 0; i < 5; i++) {
               if (i == languageIndex) {
                  g.setColor(12303359);
               } else {
                  g.setColor(4473958);
               }

               if (i == languageIndex) {
                  g.setColor(12303359);
               } else {
                  g.setColor(4473958);
               }

               // Rows are 24 px apart on screens taller than 128 and 16 px apart otherwise; anchor
               // 17 is top plus horizontal centre.
               if (GameEngine.screenHeight > 128) {
                  g.drawString(this.languageNames[i], GameEngine.screenWidth >> 1, 48 + i * 24, 17);
               } else {
                  g.drawString(this.languageNames[i], GameEngine.screenWidth >> 1, 48 + (i << 4), 17);
               }
            }

            this.paintSoftKeys(g, -1, 0);
            break;
         case 1:
            g.setColor(16776960);
            g.drawLine((GameEngine.screenWidth >> 1) - 10, (GameEngine.screenHeight >> 1) - 10, (GameEngine.screenWidth >> 1) - 10, (GameEngine.screenHeight >> 1) + 10);
            g.drawLine((GameEngine.screenWidth >> 1) - 10, (GameEngine.screenHeight >> 1) - 10, (GameEngine.screenWidth >> 1) + 10, (GameEngine.screenHeight >> 1) - 10);
            g.drawLine((GameEngine.screenWidth >> 1) - 10, (GameEngine.screenHeight >> 1) + 10, (GameEngine.screenWidth >> 1) + 10, (GameEngine.screenHeight >> 1) + 10);
            g.drawLine((GameEngine.screenWidth >> 1) + 10, (GameEngine.screenHeight >> 1) - 10, (GameEngine.screenWidth >> 1) + 20, (GameEngine.screenHeight >> 1) - 20);
            g.drawLine((GameEngine.screenWidth >> 1) + 10, (GameEngine.screenHeight >> 1) + 10, (GameEngine.screenWidth >> 1) + 20, (GameEngine.screenHeight >> 1) + 20);
            g.drawLine((GameEngine.screenWidth >> 1) + 10, (GameEngine.screenHeight >> 1) - 10, (GameEngine.screenWidth >> 1) + 20, (GameEngine.screenHeight >> 1) - 20);
            g.drawLine((GameEngine.screenWidth >> 1) + 20, (GameEngine.screenHeight >> 1) - 20, (GameEngine.screenWidth >> 1) + 20, (GameEngine.screenHeight >> 1) + 20);
            this.paintSoftKeys(g, 1, 0);
      }
   }

   /**
    * Opens the state 4 options list over the running game. The current screenState is saved for
    * resume, and screenState 1 hands drawing to the menu. musicEnabled set here makes a later
    * showMainMenu skip its stopPlayers call.
    */
   public final void openOptions() {
      GameEngine.sound.stopPlayers();
      GameEngine.musicEnabled = true;
      this.repaintNeeded = true;
      this.savedMode = GameEngine.screenState;
      GameEngine.screenState = 1;
      state = 4;
      this.selection = 0;
      this.menuTop = 12 + (42 + GameEngine.screenHeight - this.menuItems[state].length * 15 >> 1);
      GameEngine.timeoutFlag = false;
      GameEngine.sound.playTheme(0);
   }

   /**
    * Returns to the state 0 list with the selection reset and theme 0 restarted. stopPlayers runs
    * unless openOptions set musicEnabled, and the flag is cleared either way.
    */
   public final void showMainMenu() {
      if (!GameEngine.musicEnabled) {
         GameEngine.sound.stopPlayers();
      }

      GameEngine.musicEnabled = false;
      this.repaintNeeded = true;
      GameEngine.screenState = 1;
      state = 0;
      this.selection = 0;
      this.menuTop = 12 + (42 + GameEngine.screenHeight - this.menuItems[state].length * 15 >> 1);
      GameEngine.sound.playTheme(0);
   }

   /**
    * Stores the Game-Link property in GameEngine.lastMessage. A null value, from a missing
    * property or an exception, hides the link soft key and the prompt in this class.
    */
   public static void readGameLinkUrl() {
      try {
         GameEngine.lastMessage = NovusMidlet.midlet.getAppProperty("Game-Link");
      } catch (Exception e) {
         GameEngine.lastMessage = null;
      }
   }

   /**
    * GameEngine.restartRequested means the link prompt is showing. Then confirm opens GameEngine.lastMessage
    * and cancel closes the prompt.
    */
   public final void handleGameLink(boolean showGameLink) {
      if (GameEngine.restartRequested) {
         if (GameEngine.wasConfirmPressed()) {
            // With no link stored, confirm is ignored and the prompt stays open.
            if (GameEngine.lastMessage != null) {
               try {
                  NovusMidlet.midlet.platformRequest(GameEngine.lastMessage);
               } catch (Exception e) {
               }

               // Stops the engine whether the platform request succeeded or threw.
               GameEngine.running = false;
               return;
            }
         } else if (GameEngine.wasCancelPressed()) {
            GameEngine.restartRequested = false;
            this.repaintNeeded = true;
         }
      } else if (showGameLink) {
         // When showGameLink is true, the left soft key starts demo mode and records its start
         // time.
         if (GameEngine.wasLeftSoftPressed()) {
            GameEngine.demoStartTime = System.currentTimeMillis();
            GameEngine.demoMode = true;
            this.repaintNeeded = true;
         } else if (GameEngine.wasRightSoftPressed() && GameEngine.lastMessage != null) {
            // Rebuilds the strip with item 72 and opens the prompt, so paintLinkScreen draws the
            // strip instead of the frames.
            ItemStrip.setArea(2, 56, GameEngine.screenWidth - 4, GameEngine.screenHeight - 56);
            ItemStrip.addItem(72, 0);
            GameEngine.restartRequested = true;
            this.repaintNeeded = true;
         }
      } else if (GameEngine.wasLeftSoftPressed()) {
         // When showGameLink is false, the left soft key stops the engine instead.
         GameEngine.running = false;
      } else if (GameEngine.wasRightSoftPressed() && GameEngine.lastMessage != null) {
         ItemStrip.setArea(2, 56, GameEngine.screenWidth - 4, GameEngine.screenHeight - 56);
         ItemStrip.addItem(72, 0);
         GameEngine.restartRequested = true;
         this.repaintNeeded = true;
      }
   }

   /**
    * With isGameTime false the method first clears the screen and draws the splash; paint2 passes
    * true after drawing the splash itself. isGameTime also picks frames 75 and 77 or 76 and 78.
    * Anchors used: 17 top-centre, 36 bottom-left, 40 bottom-right.
    */
   public final void paintLinkScreen(Graphics g, boolean isGameTime) {
      if (!isGameTime) {
         g.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
         g.setColor(0);
         g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
         g.drawImage(GameEngine.splashImage, GameEngine.screenWidth >> 1, 0, 17);
      }

      if (GameEngine.restartRequested) {
         ItemStrip.paintItems(g);
         this.paintSoftKeys(g, 2, 0);
      } else {
         GameEngine.levelLoader.drawFrame(g, 73, GameEngine.screenWidth >> 1, GameEngine.screenHeight >> 1, 17, GameEngine.trailColorBlue);
         if (GameEngine.lastMessage != null) {
            GameEngine.levelLoader.drawFrame(g, 74, 2, GameEngine.screenHeight - 2, 36, GameEngine.trailColorYellow);
         }

         if (isGameTime) {
            GameEngine.levelLoader.drawFrame(g, 75, GameEngine.screenWidth >> 1, (GameEngine.screenHeight >> 1) + 40, 17, GameEngine.trailColorBlue);
            GameEngine.levelLoader.drawFrame(g, 77, GameEngine.screenWidth - 2, GameEngine.screenHeight - 2, 40, GameEngine.trailColorYellow);
         } else {
            GameEngine.levelLoader.drawFrame(g, 76, GameEngine.screenWidth >> 1, (GameEngine.screenHeight >> 1) + 40, 17, GameEngine.trailColorBlue);
            GameEngine.levelLoader.drawFrame(g, 78, GameEngine.screenWidth - 2, GameEngine.screenHeight - 2, 40, GameEngine.trailColorYellow);
         }
      }
   }

   /**
    * Handles one input step in this order: timeout check, cooldown, then an overlay or the current
    * screen's navigation, and last of all confirm or cancel for that screen.
    */
   public final void update() {
      // A timeout in any state except 8 saves the current state and shows state 8; confirm there
      // restores it.
      if (GameEngine.timeoutFlag && state != 8) {
         this.returnState = state;
         this.changeState(8);
         GameEngine.timeoutFlag = false;
      }

      if (this.toggleCooldown > 0) {
         this.toggleCooldown--;
      }

      // Both overlays bypass the whole else block, so the confirm and cancel handling below never
      // runs while one of them is up.
      if (messageActive && state != 8) {
         IntroScreen.dismiss();
      } else if (GameEngine.demoEnabled && !GameEngine.demoMode && state != 8) {
         this.handleGameLink(true);
      } else {
         switch (state) {
            case 2:
            case 3:
               if (GameEngine.keyUpHeld || GameEngine.keyDownHeld) {
                  this.repaintNeeded = true;
               }

               ItemStrip.scrollItems();
               break;
            case 5:
               // When runIntro returns true, loading ends and screenState 2 goes to the game.
               // Until then each call adds one to loadProgress.
               if (GameEngine.landscapeRenderer.runIntro()) {
                  GameEngine.screenState = 2;
                  GameEngine.sound.stopPlayers();
               } else {
                  this.loadProgress++;
                  this.repaintNeeded = true;
               }

               // Idle check for the loading state. lastFrameTime is stamped afterwards, so the
               // next check measures from this call.
               if (GameEngine.lastFrameTime != 0L && System.currentTimeMillis() > GameEngine.lastFrameTime + GameEngine.idleTimeout) {
                  GameEngine.sound.stopPlayers();
                  GameEngine.timeoutFlag = true;
               }

               GameEngine.lastFrameTime = System.currentTimeMillis();
               break;
            case 6:
            case 7:
               if (GameEngine.keyUpHeld || GameEngine.keyDownHeld) {
                  this.repaintNeeded = true;
               }

               ItemStrip.scrollItems();
               break;
            default:
               // Only screens with a real list move the selection, and it wraps at both ends: with
               // six entries, up from 0 goes to 5.
               if (this.menuItems[state][0] != -1) {
                  if (GameEngine.keyUpHeld) {
                     GameEngine.keyUpHeld = false;
                     --this.selection;
                     if (this.selection < 0) {
                        this.selection = this.menuItems[state].length - 1;
                     }

                     this.repaintNeeded = true;
                  } else if (GameEngine.keyDownHeld) {
                     GameEngine.keyDownHeld = false;
                     ++this.selection;
                     if (this.selection >= this.menuItems[state].length) {
                        this.selection = 0;
                     }

                     this.repaintNeeded = true;
                  }
               }
         }

         if (GameEngine.wasConfirmPressed() || GameEngine.keyFireHeld) {
            GameEngine.keyFireHeld = false;
            switch (state) {
               case 0:
                  // Selections 0 and 1 both load through state 5, with levelType 2 or 6.
                  // loadProgress is zeroed after changeState has reset the landscape stage.
                  switch (this.selection) {
                     case 0:
                        this.changeState(5);
                        this.loadProgress = 0;
                        GameScene.levelType = 2;
                        break;
                     case 1:
                        this.changeState(5);
                        this.loadProgress = 0;
                        GameScene.levelType = 6;
                        break;
                     case 2:
                        this.changeState(1);
                        break;
                     case 3:
                        resetHelper();
                        ItemStrip.addItem(67, 0);
                        this.changeState(2);
                        break;
                     case 4:
                        resetHelper();
                        ItemStrip.addItem(64, 0);
                        this.changeState(3);
                        break;
                     case 5:
                        // Index 5 is the link entry only when the link exists; otherwise it falls
                        // through to case 6. Either way the last entry opens state 6: index 6 of 7
                        // entries or index 5 of 6.
                        if (gameLinkEnabled) {
                           messageActive = true;
                           break;
                        }
                     case 6:
                        this.changeState(6);
                  }
                  break;
               case 1:
                  this.repaintNeeded = true;
                  switch (this.selection) {
                     case 0:
                        // The toggle accepts a press only after 25 update calls have passed since
                        // the previous one.
                        if (this.toggleCooldown == 0) {
                           soundOn = !soundOn;
                           if (soundOn) {
                              GameEngine.sound.playTheme(0);
                           } else {
                              GameEngine.sound.stopPlayers();
                           }

                           this.toggleCooldown = 25;
                        }
                        break;
                     case 1:
                        vibrateOn = !vibrateOn;
                  }
                  break;
               case 4:
                  switch (this.selection) {
                     case 0:
                        // Resume restores the screenState saved by openOptions and stops the menu
                        // sound; cancel in state 4 does the same.
                        GameEngine.timeoutFlag = false;
                        GameEngine.screenState = this.savedMode;
                        GameEngine.sound.stopPlayers();
                        GameScene.resetEffects();
                        break;
                     case 1:
                        resetHelper();
                        ItemStrip.addItem(64, 0);
                        this.changeState(3);
                        break;
                     case 2:
                        this.changeState(1);
                        break;
                     case 3:
                        this.changeState(7);
                  }
                  break;
               case 6:
                  GameEngine.running = false;
                  break;
               case 7:
                  GameEngine.screenState = 1;
                  this.showMainMenu();
                  break;
               case 8:
                  GameEngine.sound.stopPlayers();
                  this.repaintNeeded = true;
                  // Goes back to the state saved on timeout and recomputes the list layout for it.
                  state = this.returnState;
                  GameEngine.sound.playTheme(0);
                  this.selection = 0;
                  this.menuTop = 12 + (42 + GameEngine.screenHeight - this.menuItems[state].length * 15 >> 1);
            }
         } else if (GameEngine.wasCancelPressed()) {
            // States 1, 3 and 7 return to previousState, and 2 and 6 go to the main list. Cancel
            // is ignored in 0, 5 and 8.
            switch (state) {
               case 1:
                  this.changeState(this.previousState);
                  break;
               case 2:
                  this.changeState(0);
                  break;
               case 3:
                  this.changeState(this.previousState);
                  break;
               case 4:
                  GameEngine.timeoutFlag = false;
                  GameEngine.screenState = this.savedMode;
                  GameEngine.sound.stopPlayers();
                  GameScene.resetEffects();
                  break;
               case 6:
                  this.changeState(0);
               case 5:
               default:
                  break;
               case 7:
                  this.changeState(this.previousState);
            }
         }

      }
   }

   /**
    * Empties the strip and sets its area from y 62 down to 24 px above the bottom edge, for the
    * text pages of states 2 and 3.
    */
   private static void resetHelper() {
      ItemStrip.setArea(0, 62, GameEngine.screenWidth, GameEngine.screenHeight - 86);
   }

   /**
    * States 1, 3 and 7 save the current state as previousState and then fall into the shared
    * branch; every other value only sets state. Each change also resets selection, menuTop and the
    * idle stamp, and entering state 5 resets the landscape stage.
    */
   private void changeState(int newState) {
      this.repaintNeeded = true;
      switch (newState) {
         case 1:
         case 3:
         case 7:
            this.previousState = state;
         case 2:
         case 4:
         case 5:
         case 6:
         default:
            state = newState;
            this.selection = 0;
            this.menuTop = 12 + (42 + GameEngine.screenHeight - this.menuItems[state].length * 15 >> 1);
            if (newState == 5) {
               GameEngine.landscapeRenderer.resetStage();
            }

            GameEngine.lastFrameTime = System.currentTimeMillis();
      }
   }

   /**
    * IntroScreen paints on every call while messageActive is set; other screens are drawn only
    * after a change. With screenState 2 nothing is drawn, but both flags are still cleared.
    */
   public final void paint2(Graphics g) {
      if (messageActive && state != 8) {
         IntroScreen.paint(g);
      } else if (this.repaintNeeded || GameEngine.wasShown) {
         this.repaintNeeded = false;
         GameEngine.wasShown = false;
         if (GameEngine.screenState != 2) {
            g.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
            g.drawImage(GameEngine.splashImage, GameEngine.screenWidth >> 1, 0, 17);
            if (GameEngine.demoEnabled && !GameEngine.demoMode && state != 8) {
               this.paintLinkScreen(g, true);
            } else {
               // Rows are placed 15 px apart from menuTop. The selected row is red, item 71 is
               // blue and the rest are yellow.
               if (this.menuItems[state][0] != -1) {
                  this.drawIndex = 0;

                  while (this.drawIndex < this.menuItems[state].length) {
                     // In state 1 the first two rows get bars at both edges, green when soundOn is
                     // set and red otherwise, starting 16 px above each row's anchor.
                     if (state == 1 && this.drawIndex < 2) {
                        if (soundOn) {
                           g.setColor(65280);
                        } else {
                           g.setColor(16711680);
                        }

                        g.fillRect(GameEngine.screenWidth - 8, this.menuTop + this.drawIndex * 15 - 16, 6, 16);
                        g.fillRect(2, this.menuTop + this.drawIndex * 15 - 16, 6, 16);
                     }

                     if (this.drawIndex == this.selection) {
                        GameEngine.levelLoader.drawFrame(g, this.menuItems[state][this.selection], this.centerX, this.menuTop + this.drawIndex * 15, 17, GameEngine.trailColorRed);
                     } else if (this.menuItems[state][this.drawIndex] == 71) {
                        GameEngine.levelLoader.drawFrame(g, this.menuItems[state][this.drawIndex], this.centerX, this.menuTop + this.drawIndex * 15, 17, GameEngine.trailColorBlue);
                     } else {
                        GameEngine.levelLoader.drawFrame(g, this.menuItems[state][this.drawIndex], this.centerX, this.menuTop + this.drawIndex * 15, 17, GameEngine.trailColorYellow);
                     }

                     this.drawIndex++;
                  }
               }

               switch (state) {
                  case 0:
                     this.paintSoftKeys(g, -1, 0);
                     break;
                  case 1:
                     this.paintSoftKeys(g, 2, 3);
                     break;
                  case 2:
                     ItemStrip.paintItems(g);
                     g.setColor(16776960);
                     // Anchor 33 puts the version string at bottom centre.
                     g.drawString(NovusMidlet.appVersion, GameEngine.screenWidth >> 1, GameEngine.screenHeight - 2, 33);
                     this.paintSoftKeys(g, 2, -1);
                     break;
                  case 3:
                     ItemStrip.paintItems(g);
                     this.paintSoftKeys(g, 2, -1);
                     break;
                  case 4:
                     this.paintSoftKeys(g, 2, 0);
                     break;
                  case 5:
                     g.setColor(8772);
                     // The outline is 102 px wide. The fill reaches its full 100 px once
                     // loadProgress is 25, since 25 << 2 is 100.
                     g.fillRect((GameEngine.screenWidth >> 1) - 51, GameEngine.screenHeight - 16, 102, 8);
                     g.setColor(16776960);
                     g.fillRect((GameEngine.screenWidth >> 1) - 50, GameEngine.screenHeight - 15, this.loadProgress << 2, 6);
                     // Stamped before the idle check below, so with a non-negative idleTimeout
                     // that check cannot fire while loading.
                     GameEngine.lastFrameTime = System.currentTimeMillis();
                     this.paintSoftKeys(g, -1, -1);
                     break;
                  case 6:
                  case 7:
                     GameEngine.levelLoader.drawFrame(g, 62, GameEngine.screenWidth >> 1, GameEngine.screenHeight >> 1, 17, GameEngine.trailColorBlue);
                     this.paintSoftKeys(g, 1, 0);
                     break;
                  case 8:
                     this.paintSoftKeys(g, -1, 0);
               }

               // Fires only when a stamp exists and more than idleTimeout ms have passed since it;
               // update then enters state 8.
               if (GameEngine.lastFrameTime != 0L && System.currentTimeMillis() > GameEngine.lastFrameTime + GameEngine.idleTimeout) {
                  GameEngine.sound.stopPlayers();
                  GameEngine.timeoutFlag = true;
               }

               GameEngine.lastFrameTime = System.currentTimeMillis();
            }
         }
      }
   }

   /**
    * A key value of -1 draws nothing. GameEngine.invertSoftKeys swaps which screen corner each icon
    * uses.
    */
   public final void paintSoftKeys(Graphics g, int leftKey, int rightKey) {
      // Resets the clip to the full screen so that an earlier clip does not cut off the corner
      // icons.
      g.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
      if (leftKey != -1) {
         if (GameEngine.invertSoftKeys) {
            drawSoftKey(g, leftKey, this.rightIconX);
         } else {
            drawSoftKey(g, leftKey, 2);
         }
      }

      if (rightKey != -1) {
         if (GameEngine.invertSoftKeys) {
            drawSoftKey(g, rightKey, 2);
         } else {
            drawSoftKey(g, rightKey, this.rightIconX);
         }
      }

   }

   /**
    * Each icon fits the 10 by 10 box from (xPos, H-12) to (xPos+10, H-2), with some arrow heads
    * reaching 2 px past it. Icon 0 is a green check mark, icon 1 a red cross, and icons 2 and 3
    * are line arrows.
    */
   private static void drawSoftKey(Graphics g, int iconType, int xPos) {
      switch (iconType) {
         case -1:
            return;
         case 0:
            g.setColor(65280);
            g.drawLine(xPos, GameEngine.screenHeight - 6, xPos + 4, GameEngine.screenHeight - 2);
            g.drawLine(xPos + 4, GameEngine.screenHeight - 2, xPos + 10, GameEngine.screenHeight - 12);
            return;
         case 1:
            g.setColor(16711680);
            g.drawLine(xPos, GameEngine.screenHeight - 12, xPos + 10, GameEngine.screenHeight - 2);
            g.drawLine(xPos, GameEngine.screenHeight - 2, xPos + 10, GameEngine.screenHeight - 12);
            return;
         case 2:
            g.setColor(17663);
            g.drawLine(xPos, GameEngine.screenHeight - 2, xPos + 10, GameEngine.screenHeight - 2);
            g.drawLine(xPos + 10, GameEngine.screenHeight - 2, xPos + 10, GameEngine.screenHeight - 12);
            g.drawLine(xPos, GameEngine.screenHeight - 12, xPos + 10, GameEngine.screenHeight - 12);
            g.drawLine(xPos, GameEngine.screenHeight - 12, xPos, GameEngine.screenHeight - 7);
            g.drawLine(xPos, GameEngine.screenHeight - 7, xPos - 2, GameEngine.screenHeight - 10);
            g.drawLine(xPos, GameEngine.screenHeight - 7, xPos + 2, GameEngine.screenHeight - 10);
            return;
         case 3:
            g.setColor(16776960);
            g.drawLine(xPos, GameEngine.screenHeight - 2, xPos + 10, GameEngine.screenHeight - 2);
            g.drawLine(xPos + 10, GameEngine.screenHeight - 2, xPos + 10, GameEngine.screenHeight - 7);
            g.drawLine(xPos + 10, GameEngine.screenHeight - 7, xPos + 8, GameEngine.screenHeight - 4);
            g.drawLine(xPos + 10, GameEngine.screenHeight - 7, xPos + 12, GameEngine.screenHeight - 4);
            g.setColor(16547843);
            g.drawLine(xPos, GameEngine.screenHeight - 12, xPos + 10, GameEngine.screenHeight - 12);
            g.drawLine(xPos, GameEngine.screenHeight - 12, xPos, GameEngine.screenHeight - 7);
            g.drawLine(xPos, GameEngine.screenHeight - 7, xPos - 2, GameEngine.screenHeight - 10);
            g.drawLine(xPos, GameEngine.screenHeight - 7, xPos + 2, GameEngine.screenHeight - 10);
      }
   }
}
