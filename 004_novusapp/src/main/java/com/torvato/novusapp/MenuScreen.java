/*
 * Drives a fixed 208×208 game menu as a state machine over numbered screens. Ids below 50 are list
 * screens whose rows come from items and whose titles come from bg; ids of 50 and up are special
 * screens such as the flag picker, music prompt, team setup, match loading and dialogs.
 * openScreen, switchScreen and goBack only queue a target in nextScreen/nextItem; update applies
 * the target on its next call and returns, then handles input for the current screen on later
 * calls. render draws the gradient background, title, rows and the soft-key markers chosen per
 * screen, and drawSplash runs the start-up splash and loads images on first use. Most state is
 * shared through statics on GameCore, BattleScreen and this class.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MenuScreen {

	/**
	 * Becomes true once the flag screen has been passed; afterwards fire on that screen returns
	 * through the history instead of moving on to the music prompt.
	 */
	public boolean confirmed = false;
	/**
	 * Highlighted row on the flag screen, 0..4 with wrap-around; it picks both the text language
	 * and the favourite team.
	 */
	public static int menuIndex = 0;
	/**
	 * Copy of menuIndex taken when the flag screen is opened from options, so that back can undo a
	 * changed highlight.
	 */
	private int savedIndex = 0;
	/**
	 * Set to 34 in render and used both as origin and as step, so flag i is centred at (34 + 34i,
	 * 34 + 34i); for example flag 4 sits at (170, 170), on a diagonal.
	 */
	private int flagStartX;
	private int flagStartY;
	/**
	 * Set when the match screen runs; while it is true, closing the help overlay does not resume
	 * music.
	 */
	public static boolean inMatch = false;
	public static boolean musicOn = false, soundOn = true;
	/**
	 * Mirrors soundOn as 1 or 0; drawRowBar reads this value, not soundOn, for the sound row
	 * indicator.
	 */
	public static int soundState = 1;
	/**
	 * Text id drawn as the title of each list screen, indexed by screenId.
	 */
	private int[] bg = {
		17, 20, 35, 27, 21, 19, -1, 32, 84, 20
	};
	/**
	 * Rows of each list screen, indexed by screenId; each entry is a text id that is drawn and
	 * that also picks the action taken in update. The arrays at indexes 6 and 7 are empty.
	 */
	private int[][] items = {
		{
			18, 19, 20, 21, 22, 23
		}, {
			24, 26, 41, 34, 0
		}, {
			35, 36
		}, {
			28, 20, 29
		}, {
			39, 40
		}, {
			30, 33
		}, {

		}, {

		}, {
			85, 86, 87, 88, 89
		}, {
			26, 41, 0
		}
	};
	/**
	 * Starts on the flag screen; enterMenu then queues the real first screen.
	 */
	public int screenId = 58;
	public int itemIndex = 0;
	private static final int kMSIntro = 50;
	private static final int kMSOneOrTwoPlayers = 51;
	private static final int kMSTeamSelect = 52;
	private static final int kMSMatchIntro = 53;
	private static final int kMSMatch = 54;
	private static final int kMSTournPractise = 56;
	private static final int kMSSixNations = 58;
	private static final int kMSMusicPrompt = 59;
	private static final int kMSExitConfirm = 61;
	/**
	 * Queued target; update copies it into screenId/itemIndex on its next call.
	 */
	private int nextScreen = 0, nextItem = 0;
	/**
	 * History of (screen, highlighted item) pairs, with stackDepth as the count in use; goBack
	 * pops from it.
	 */
	private int[][] stack = new int[10][2];
	private int stackDepth = 0;
	/**
	 * Both fade states are applied the same way in update: the queued screen replaces the current
	 * one within a single tick.
	 */
	private static final int kMenuNoTransition = 0;
	private static final int kMenuFadeOut = 1;
	private static final int kMenuFadeIn = 2;
	/**
	 * Position, 0..8, in the secret key sequence on the main menu.
	 */
	private int titleIndex, transitionState = 0, cornerStep;
	private boolean firstEntry = true;
	/**
	 * flashTimer counts down the frames for which the notice text stays visible; mediaWaitTicks
	 * counts consecutive ticks with the music player stuck at media time 0.
	 */
	private int flashTimer = 0, mediaWaitTicks;
	/**
	 * Marker sprite frames for the left and right soft-key corners; -1 hides that corner.
	 */
	private int topFrame, bottomFrame;
	private boolean scrollUp;
	/**
	 * scrollOffset sways between -32 and 32 in steps of 4 so that labels wider than the screen can
	 * be read; the other fields hold row layout for the current frame.
	 */
	private int scrollOffset, rowY, rowHeight, firstRow, lastRow, highlightShift, rowStart;
	public static Image titleImage;
	private Image splashImage;
	public static Sprite discSprite, markerSprite, flagSprite;
	public static Image sixNationsImage, tripleCrownImage, calcuttaImage;
	private Sprite timerSprite;
	private long splashStart = 0L;
	/**
	 * discFrame is the loading-disc animation frame; stripeColor is the running channel value used
	 * while drawRowBar paints its stripes.
	 */
	private int discFrame = 0, stripeColor;

	/**
	 * Screen 53 only resets closeTimer and screen 54 pushes nothing, so neither loading nor the
	 * match is ever a goBack target. Every other target pushes the current screen and item before
	 * the change is queued.
	 */
	public final void openScreen(int screen) {
		if (screen == MenuScreen.kMSMatchIntro) {
			closeTimer = 0;
		} else if (screen != MenuScreen.kMSMatch) {
			stack[stackDepth][0] = screenId;
			stack[stackDepth][1] = itemIndex;
			stackDepth++;
		}
		
		switchScreen(screen);
	}

	/**
	 * Queues a screen change without touching history; the new screen always starts with item 0
	 * highlighted.
	 */
	public final void switchScreen(int screen) {
		nextScreen = screen;
		nextItem = 0;
		transitionState = MenuScreen.kMenuFadeOut;
	}

	/**
	 * Pops one history entry and restores its highlighted item; with an empty history nothing
	 * happens.
	 */
	public final void goBack() {
		if (stackDepth > 0) {
			stackDepth--;
			nextScreen = stack[stackDepth][0];
			nextItem = stack[stackDepth][1];
			transitionState = MenuScreen.kMenuFadeOut;
		}
	}
	
	/**
	 * Pushes a given pair without changing screen, so the next goBack lands on it.
	 */
	public final void setItem(int screen, int item) {
		stack[stackDepth][0] = screen;
		stack[stackDepth][1] = item;
		stackDepth++;
	}

	public final void clearHistory() {
		stackDepth = 0;
	}

	/** Drops a screen change still queued, so the calls that follow decide the next screen. */
	public final void close() {
		transitionState = kMenuNoTransition;
	}

	/**
	 * Chooses between two labels for the first tournament row, depending on whether
	 * BattleScreen.selectedIndex is -1.
	 */
	public final void updateTournamentItem() {
		if (BattleScreen.selectedIndex == -1)
			items[5][0] = 30;
		else
			items[5][0] = 31;
	}

	/**
	 * On the first call, a saved language skips the flag picker: the music prompt is shown
	 * straight away, and the language and favourite team are applied from menuIndex. Rows 0, 1 and
	 * 2 map to teams 0, 5 and 4, and rows 3 and 4 map to -1. Without a saved language the flag
	 * screen is queued instead. Any later call queues main menu 0.
	 */
	public final void enterMenu() {
		if (firstEntry) {
			firstEntry = false;
			if (!confirmed && GameCore.languageSaved) {
				confirmed = true;
				// Setting both fields keeps the transition that update applies from moving away
				// from the prompt.
				screenId = MenuScreen.kMSMusicPrompt;
				nextScreen = MenuScreen.kMSMusicPrompt;
				
				GameCore.text.setLanguage(menuIndex);
				switch (menuIndex) {
				case 0:
					GameCore.game.setFavouriteTeam(0);
					break;
				case 1:
					GameCore.game.setFavouriteTeam(5);
					break;
				case 2:
					GameCore.game.setFavouriteTeam(4);
					break;
				case 3:
				case 4:
					GameCore.game.setFavouriteTeam(-1);
					break;
				}
			} else
				nextScreen = MenuScreen.kMSSixNations;
		} else
			nextScreen = 0;
		nextItem = 0;
		transitionState = MenuScreen.kMenuFadeOut;
	}

	/**
	 * The splash steps Show → FadeOut → Wait → FadeIn → Complete, moving once per drawSplash call
	 * except Wait, which is timed.
	 */
	private static final byte kSplashStateShow = 0;
	private static final byte kSplashStateFadeOut = 1;
	private static final byte kSplashStateWait = 2;
	private static final byte kSplashStateFadeIn = 3;
	private static final byte kSplashStateComplete = 4;
	/**
	 * Milliseconds spent in the Wait state.
	 */
	private static final int kSplashDuration = 1200;
	private int fadeAlpha = 255, splashState = kSplashStateShow;
	long splashTime;

	/**
	 * Jumps straight to screen 3 with item 0, bypassing the queue and the history.
	 */
	public final void enterHud() {
		screenId = 3;
		itemIndex = 0;
	}

	/**
	 * The order matters. The help overlay swallows all input, the music watchdog runs next, and a
	 * pending transition uses up the whole tick. Only after these is input handled for the current
	 * screen.
	 */
	public final void update(int delta) {
		if (GameCore.helpShowing) {
			if (GameCore.selectPressed()) {
				if (!inMatch)
					GameCore.resumeMusic();
				GameCore.helpShowing = false;
			}

			return;
		}

		// The watchdog is skipped on screens 3 and 9. After 30 stalled ticks the counter is not
		// reset, so resumeMusic is called on every tick until the media time moves again.
		if (screenId != 3 && screenId != 9 && GameCore.musicPlayer != null) {
			if (GameCore.musicPlayer.getMediaTime() == 0L) {
				// restart the music if it has stalled for a while
				if (++mediaWaitTicks > 30) {
					GameCore.resumeMusic();
				}
			} else
				mediaWaitTicks = 0;
		}

		// Returning here means a key pressed in the same tick is never applied to the screen just
		// entered.
		if (transitionState != kMenuNoTransition) {
			switch (transitionState) {
			case kMenuFadeOut:
			case kMenuFadeIn:
				screenId = nextScreen;
				itemIndex = nextItem;
				transitionState = kMenuNoTransition;
				break;
			}

			return;
		}

		// The match takes over through GameCore.startTransition; history is cleared so the menu
		// restarts fresh afterwards.
		if (screenId == MenuScreen.kMSMatch) {
			inMatch = true;
			GameCore.startTransition(0, 0, 80);
			clearHistory();
			GameCore.stopMusic();
			return;
		} else if (screenId == MenuScreen.kMSMatchIntro) {
			GameCore.stopMusic();
			// The match is opened only once loading reports done and no battle is pending; setting
			// pending stops this branch from reopening it on later ticks.
			if (GameCore.game.updateLoading() && !BattleScreen.pending) {
				openScreen(MenuScreen.kMSMatch);
				BattleScreen.pending = true;
				BattleScreen.pending = true;
				if (GameCore.showHelpOnStart) {
					GameCore.helpShowing = true;
				}
			}

			return;
		} else if (screenId == kMSSixNations) {
			// Fire from options (confirmed) returns to the caller; the first time, it moves on to
			// the music prompt. In both cases the language and team are applied and the settings
			// saved.
			if (GameCore.firePressed || GameCore.selectPressed()) {
				GameCore.firePressed = false;
				if (confirmed)
					goBack();
				else {
					confirmed = true;
					openScreen(MenuScreen.kMSMusicPrompt);
					switch (menuIndex) {
					case 0:
						GameCore.game.setFavouriteTeam(0);
						break;
					case 1:
						GameCore.game.setFavouriteTeam(5);
						break;
					case 2:
						GameCore.game.setFavouriteTeam(4);
						break;
					case 3:
					case 4:
						GameCore.game.setFavouriteTeam(-1);
						break;
					}
				}
				GameCore.text.setLanguage(menuIndex);
				switch (menuIndex) {
				case 0:
					GameCore.game.setFavouriteTeam(0);
					break;
				case 1:
					GameCore.game.setFavouriteTeam(5);
					break;
				case 2:
					GameCore.game.setFavouriteTeam(4);
					break;
				case 3:
				case 4:
					GameCore.game.setFavouriteTeam(-1);
					break;
				}
				GameCore.saveSettings();
				GameCore.applySettings();
			} else if (GameCore.backPressed()) {
				// Back works only after the first confirmation, and it restores the row that was
				// highlighted on entry; the first time round, back does nothing.
				if (confirmed) {
					menuIndex = savedIndex;
					goBack();
				}
			} else if (GameCore.upPressed) {
				GameCore.upPressed = false;
				// Wraps around the five flags, for example up from 0 goes to 4.
				if (--menuIndex < 0)
					menuIndex = 4;
			} else if (GameCore.downPressed) {
				GameCore.downPressed = false;
				if (++menuIndex > 4)
					menuIndex = 0;
			}

			return;
		} else if (screenId == MenuScreen.kMSMusicPrompt) {
			// Both answers open main menu 0 and then clear the history, which drops the prompt
			// entry just pushed, so the main menu has no back target.
			if (GameCore.firePressed || GameCore.selectPressed()) {
				GameCore.firePressed = false;
				// Fire and back both lead to the main menu. The choice is kept in musicOn, and
				// fire also starts music.
				musicOn = true;
				openScreen(0);
				clearHistory();
				GameCore.resumeMusic();
			} else if (GameCore.backPressed()) {
				musicOn = false;
				openScreen(0);
				clearHistory();
			}

			return;
		} else if (screenId == kMSTeamSelect) {
			GameCore.game.update();
			return;
		} else if (screenId == 57) {
			if (GameCore.firePressed || GameCore.selectPressed()) {
				GameCore.firePressed = false;
				GameCore.game.advanceTable();
			}
		}

		// move between items
		if (screenId < 50) {
			if (GameCore.upPressed) {
				GameCore.upPressed = false;
				if (--itemIndex < 0)
					itemIndex = items[screenId].length - 1;
			} else if (GameCore.downPressed) {
				GameCore.downPressed = false;
				if (++itemIndex > items[screenId].length - 1)
					itemIndex = 0;
			}
		}

		// secret key sequence on the main menu
		if (screenId == 0) {
			switch (cornerStep) {
			case 0:
				if (GameCore.cheatKey1) {
					GameCore.cheatKey1 = false;
					cornerStep++;
				}
				break;
			case 1:
				if (GameCore.cheatKey2) {
					GameCore.cheatKey2 = false;
					cornerStep++;
				}
				break;
			case 2:
				if (GameCore.cheatKey3) {
					GameCore.cheatKey3 = false;
					cornerStep++;
				}
				break;
			case 3:
				if (GameCore.cheatKey4) {
					GameCore.cheatKey4 = false;
					cornerStep++;
				}
				break;
			case 4:
				if (GameCore.cheatKey5) {
					GameCore.cheatKey5 = false;
					cornerStep++;
				}
				break;
			case 5:
				if (GameCore.cheatKey6) {
					GameCore.cheatKey6 = false;
					cornerStep++;
				}
				break;
			case 6:
				if (GameCore.cheatKey2) {
					GameCore.cheatKey2 = false;
					cornerStep++;
				}
				break;
			case 7:
				if (GameCore.cheatKey1) {
					GameCore.cheatKey1 = false;
					cornerStep++;
					items[3] = new int[] {
						28, 20, 29, 84
					};
					flashTimer = 100;
				}
				break;
			}
		}

		// Fire is dispatched by screen, then by the text id of the highlighted row, not by its
		// position.
		if (GameCore.firePressed || GameCore.selectPressed()) {
			GameCore.firePressed = false;

			switch (screenId) {
			case 0:
				switch (items[screenId][itemIndex]) {
					case 18: {
						// Player 1 is human and player 2 is CPU. The away team is re-rolled until
						// it differs from the home team, both drawn from 0..5, and two further
						// random values go to startMatch.
						GameCore.match.setCpu(kPlayer1, false);
						GameCore.match.setCpu(kPlayer2, true);
			            int home = GameCore.random(6);
			            int away;
			            for(away = GameCore.random(6); home == away; away = GameCore.random(6));
			            GameCore.game.startMatch(false, home, away, GameCore.random(3), GameCore.random(5));
			            openScreen(kMSOneOrTwoPlayers);
					}
					break;
					case 19: {
						updateTournamentItem();
						openScreen(5);
					}
					break;
					case 20: {
						openScreen(1);
					}
					break;
					case 21: {
						openScreen(4);
					}
					break;
					case 22: {
						// Dialog screens need the shared text box bounds set before their text.
						setDialogBounds();
						Dialog.setText(47, 0);
						openScreen(64);
					}
					break;
					case 23: {
						setDialogBounds();
						Dialog.setText(118, 0);
						openScreen(MenuScreen.kMSExitConfirm);
					}
					break;
				}
				break;
			// Screens 1 and 9 share the option rows. On screen 9 the music toggle only flips
			// musicOn and does not start or stop playback.
			case 1:
			case 9:
				switch (items[screenId][itemIndex]) {
					case 0: {
						// savedIndex lets back on the flag screen restore the current flag.
						savedIndex = menuIndex;
						openScreen(MenuScreen.kMSSixNations);
					}
					break;
					case 24: {
						musicOn = !musicOn;
						if (screenId != 9)
							if (musicOn)
								GameCore.resumeMusic();
							else
								GameCore.stopMusic();
					}
					break;
					case 26: {
						// soundState follows soundOn; turning sound on also gives a 250 vibration
						// as feedback, and the choice is saved at once.
						soundOn = !soundOn;
						if (soundOn)
							soundState = 1;
						if (!soundOn)
							soundState = 0;
						if (soundState == 1)
							GameCore.vibrate(250);
						GameCore.saveSettings();
						GameCore.applySettings();
					}
					break;
					case 34: {
						setDialogBounds();
						Dialog.setText(43, 0);
						openScreen(60);
					}
					break;
					case 41: {
						setDialogBounds();
						Dialog.setText(118, 0);
						openScreen(63);
				        // Opening the confirm dialog marks a pending unlock as seen.
				        if(GameCore.match != null && GameCore.match.pendingUnlock != -1 && !GameCore.match.unlockSeen)
				            GameCore.match.unlockSeen = true;
					}
					break;
				}
				break;
			case 2:
				// The row only sets who is CPU; both rows then share the random distinct teams and
				// go to team setup, screen 51.
				switch (items[screenId][itemIndex]) {
				    case 35: {
				    	GameCore.match.setCpu(kPlayer1, false);
				    	GameCore.match.setCpu(kPlayer2, true);
				    }
				    break;
				    case 36: {
				    	GameCore.match.setCpu(kPlayer1, true);
				    	GameCore.match.setCpu(kPlayer2, true);
				    }
				    break;
				}	
	            int i = GameCore.random(6);
	            int j;
	            for(j = GameCore.random(6); i == j; j = GameCore.random(6));
	            GameCore.game.startMatch(false, i, j, GameCore.random(3), GameCore.random(5));
	            openScreen(kMSOneOrTwoPlayers);
				break;
			case 3:
				switch (items[screenId][itemIndex]) {
				// Row 84 exists only after the secret sequence; row 28 stops music and hands
				// control back by setting GameCore.state to 2.
				case 20:
					openScreen(9);
					break;
				case 28:
					GameCore.stopMusic();
					GameCore.state = 2;
					break;
				case 29:
					setDialogBounds();
					Dialog.setText(118, 0);
					openScreen(62);
			        if(GameCore.match != null && GameCore.match.pendingUnlock != -1 && !GameCore.match.unlockSeen)
			            GameCore.match.unlockSeen = true;
					break;
				case 84:
					openScreen(8);
					break;
				}
				break;
			case 4:
				switch (items[screenId][itemIndex]) {
					case 39: {
						setDialogBounds();
						Dialog.setText(44, 0);
						openScreen(55);
					}
					break;
					case 40: {
						setDialogBounds();
						Dialog.setText(45, 0);
						openScreen(55);
					}
					break;
				}
				break;
			case 5:
				switch (items[screenId][itemIndex]) {
				case 30:
				case 31:
					openScreen(MenuScreen.kMSTeamSelect);
					break;
				case 33:
					openScreen(57);
					break;
				}
				break;
			case 8:
				// The first three rows set fixed scores and refresh the scoreboard; the last two
				// add 7 to one side without calling updateScores.
				switch (items[screenId][itemIndex]) {
					case 85: {
						GameCore.match.scores[0] = 14;
						GameCore.match.scores[1] = 7;
						GameCore.match.updateScores();
						goBack();
					}
					break;
					case 86: {
					    GameCore.match.scores[0] = 7;    
					    GameCore.match.scores[1] = 14;
						GameCore.match.updateScores();
						goBack();
					}
					break;
					case 87: {
					    GameCore.match.scores[0] = 14; 
					    GameCore.match.scores[1] = 14;
						GameCore.match.updateScores();
						goBack();
					}
					break;
					case 88: {
					    GameCore.match.scores[0] += 7;
						goBack();
					}
					break;
					case 89: {
					    GameCore.match.scores[1] += 7;
						goBack();
					}
					break;
				}
				break;
			case kMSOneOrTwoPlayers:
				// Uses the teams chosen in updateTeamSelect, then shows loading.
				GameCore.game.startMatch(BattleScreen.leftIndex,
						BattleScreen.rightIndex);
				openScreen(MenuScreen.kMSMatchIntro);
				break;

			case kMSTournPractise:
				openScreen(MenuScreen.kMSMatchIntro);
				break;

			case 60:
				// The tournament label is refreshed after reset because the selection it depends
				// on may have changed.
				GameCore.game.reset();
				updateTournamentItem();
				goBack();
				GameCore.saveSettings();
				GameCore.applySettings();
				break;

			// Clearing menuRunning lets GameCore end the menu loop after settings are saved.
			case kMSExitConfirm: {
					GameCore.saveSettings();
					GameCore.applySettings();
					GameCore.menuRunning = false;
					GameCore.stopMusic();
				}
				break;
			// Leaves the match back to a fresh main menu: history is cleared, menu music resumes
			// and inMatch is reset.
			case 62: {
					GameCore.game.resumeTable();
					openScreen(0);
					clearHistory();
					GameCore.resumeMusic();
					inMatch = false;
				}
				break;

			case 63: {
					GameCore.match.setPaused(false);
					goBack();
				}
				break;
			}
		} else if (GameCore.backPressed())
			goBack();
	}

	/**
	 * Draws the current screen; some screens also consume input here, so a key press may be
	 * handled by whichever of update and render runs first.
	 */
	public final void render(Graphics g, int delta) {
		if (screenId == MenuScreen.kMSMatch)
			return;

		if (screenId == MenuScreen.kMSMatchIntro) {
			// closeTimer starts at 0 from openScreen, so the first draw comes on the third call (0
			// → -1 → -2 → -3, reset to 4). After that it comes once every eight calls (4 → 3 … -2
			// return, -3 draws).
			if (--closeTimer < -2)
				closeTimer = 4;
			else
				return;
		}

		// -1 draws only the gradient and clears titleShown.
		drawBackground(g, -1); // draw background

		if (GameCore.helpShowing) {
			GameCore.text.drawString(g, 28, 104, 104, 17, 0);
			drawSoftKeys(g, 0, -1);
			return;
		}

		// Each branch below chooses its own markers; both start hidden.
		topFrame = -1;
		bottomFrame = -1;

		if (screenId < 50)
			drawTitle(g, bg[screenId]);

		if (screenId >= 50) {
			switch (screenId) {
			case kMSIntro:
				drawBackground(g, 100);
				break;

			case MenuScreen.kMSOneOrTwoPlayers:
				drawTitle(g, 18);
				// Team setup input is read during drawing, not in update.
				updateTeamSelect();
				drawTeams(g, true, false);
				topFrame = 0;
				bottomFrame = 2;
				break;

			// The game draws the whole screen, with no markers.
			case kMSTeamSelect:
				GameCore.game.draw(g);
				return;

			case 55:
				GameCore.text.layoutPage();
				GameCore.text.drawPage(g);
				bottomFrame = 2;
				break;

			case kMSTournPractise:
				drawTitle(g, titleIndex);
				GameCore.text.layoutPage();
				GameCore.text.drawPage(g);
				topFrame = 0;
				bottomFrame = 2;
				break;

			case 57:
				// Screen 57 also advances the table on fire here, as update does.
				if (GameCore.firePressed || GameCore.selectPressed()) {
					GameCore.firePressed = false;
					GameCore.game.advanceTable();
				}
				GameCore.game.drawPage(g);
				GameCore.game.drawPageFlags(g);
				topFrame = 3;
				bottomFrame = 2;

				paintMarkers(g);
				return;

			case kMSSixNations:
				flagStartX = 34;
				flagStartY = 34;

				for (int i = 0; i < 5; i++) {
					// A red rectangle 2 px larger on every side marks the chosen flag.
					if (i == menuIndex) {
						g.setColor(0xff0000);
						g.fillRect(flagStartX + i * flagStartX
								- (flagSprite.getWidth() >> 1) - 2,
								flagStartY + i * flagStartY
										- (flagSprite.getHeight() >> 1) - 2,
								flagSprite.getWidth() + 4,
								flagSprite.getHeight() + 4);
					}
					flagSprite.setPosition(flagStartX + i * flagStartX
							- (flagSprite.getWidth() >> 1),
							flagStartY + i * flagStartY
									- (flagSprite.getHeight() >> 1));
					// Maps each row to its frame in the flag sprite sheet.
					switch (i) {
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
						break;
					}
					flagSprite.paint(g);
				}
				topFrame = 0;
				// The right marker appears only when back would work on this screen.
				if (confirmed)
					bottomFrame = 2;
				else
					bottomFrame = -1;

				paintMarkers(g);
				return;

			case kMSMusicPrompt:
				GameCore.text.drawString(g, 25, 104, 104, 17, 0);
				topFrame = 0;
				bottomFrame = 1;

				paintMarkers(g);
				break;

			case 60:
			case 61:
			case 62:
			case 63: 
			    GameCore.text.layoutPage();
				GameCore.text.drawPage(g);
				topFrame = 0;
				bottomFrame = 1;
				break;

			case 64:
				GameCore.text.layoutPage();
				GameCore.text.drawPage(g);
				bottomFrame = 2;

				g.setColor(0xffff00);
				g.drawString(NovusMidlet.versionText, 2, 206, Graphics.BOTTOM
						| Graphics.LEFT);

				break;
			}
		} else {
			// Bounces the sway offset between -32 and 32, 4 px per frame.
			if (scrollUp) {
				scrollOffset += 4;
				if (scrollOffset > 32) {
					scrollUp = false;
					scrollOffset = 32;
				}
			} else {
				scrollOffset -= 4;
				if (scrollOffset < -32) {
					scrollUp = true;
					scrollOffset = -32;
				}
			}

			rowY = 0;
			rowHeight = 0;
			firstRow = 0;
			lastRow = 0;
			highlightShift = 0;

			// get first and last rows
			if (5 < items[screenId].length) {
				rowHeight = 29;
				firstRow = itemIndex - 2;
				lastRow = firstRow + 5;
			} else {
				rowHeight = 208
						/ (items[screenId].length + 2);
				firstRow = 0;
				lastRow = items[screenId].length;
			}

			rowStart = rowHeight;
			rowY = rowStart;
			for (int r = firstRow; r < lastRow; r++) {
				if (r > -1 && r < items[screenId].length) {
					drawRow(g, rowY, r);

					// Labels wider than 208 px sway by scrollOffset; labels between 196 and 208 px
					// are drawn centred with no shift.
					if (GameCore.text.stringWidth(
							items[screenId][r], 0) > 208 - 12) {
						if (GameCore.text.stringWidth(
								items[screenId][r], 0) > 208) {
							highlightShift = scrollOffset;
						} else {
							highlightShift = 0;
						}
						GameCore.text.drawString(g,
								items[screenId][r], 104 + highlightShift,
								rowY + 7, 17, 0);
					} else {
						GameCore.text.drawString(g,
								items[screenId][r], 104, rowY + 7, 17,
								0);
					}
				}

				rowY += rowHeight;
			}

			// On screen 7 the left marker shows only for unlocked entries.
			if (screenId == 7) {
				if (GameCore.game.unlockedFlags[itemIndex]) {
					topFrame = 0;
				} else {
					topFrame = -1;
				}
			} else if (screenId == 1) {
				topFrame = 3;
			} else {
				topFrame = 0;
			}

			// The back marker shows only when the history has an entry.
			if (stackDepth > 0) {
				bottomFrame = 2;
			}
		}

		// draw footer
		if (screenId == MenuScreen.kMSMatchIntro) {
			drawTeamsCentered(g);
	        discSprite.setFrame(discFrame);
	        discSprite.setRefPixelPosition(104, 188);
	        discSprite.paint(g);
	        if(++discFrame >= discSprite.getRawFrameCount())
	            discFrame = 0;
		} else if (titleShown && progressWidth > 0) {
			g.setColor(0);
			g.fillRect(53, 184, 102, 16);
			g.setColor(0xffff00);
			g.fillRect(54, 185, progressWidth, 7);
			g.setColor(0xaaaa00);
			g.fillRect(54, 192, progressWidth, 7);
		}
		paintMarkers(g);

		// The notice from the secret sequence is shown for flashTimer frames.
		if (flashTimer > 0) {
			flashTimer--;
			GameCore.text.drawString(g, 84, 104, 192,
					17, 0);
		}
	}

	/**
	 * Lets callers outside render set and draw both markers in one call.
	 */
	public final void drawSoftKeys(Graphics g, int top, int bottom) {
		topFrame = top;
		bottomFrame = bottom;
		paintMarkers(g);
	}

	/**
	 * Markers sit bottom-aligned at 206; the left one at x = 2, the right one flush against x =
	 * 206.
	 */
	public final void paintMarkers(Graphics g) {
		// draw markers
		if (topFrame > -1) {
			markerSprite.setPosition(2, 206 - markerSprite.getHeight());
			markerSprite.setFrame(topFrame);
			markerSprite.paint(g);
		}
		if (bottomFrame > -1) {
			markerSprite.setPosition(
					206 - markerSprite.getWidth(),
					206 - markerSprite.getHeight());
			markerSprite.setFrame(bottomFrame);
			markerSprite.paint(g);
		}
	}

	private void setDialogBounds() {
		Dialog.setBounds(4, 6, 200, 184);
	}

	/**
	 * enterMenu runs first to queue the starting screen. Optional images each have their own
	 * catch, so a missing one is left null; drawBackground falls back to text when titleImage is
	 * null. Any other failure ends loading silently and leaves later sprites null, but loaded is
	 * still set, so load never runs twice.
	 */
	public final void load() {
		try {
			enterMenu();

			markerSprite = new Sprite(Image.createImage("/sk.png"), 12, 12);
			flagSprite = new Sprite(Image.createImage("/hud_flags.png"), 17, 15);
			timerSprite = new Sprite(Image.createImage("/hud_timer.png"), 8, 14);

			try {
				splashImage = Image.createImage("/publisher_splash.png");
			} catch (Exception e) {
			}
			
			try {
				Image.createImage("/RBS_playeroneURL.png");
			} catch (Exception e) {
			}
			try {
				titleImage = Image.createImage("/title.png");
			} catch (Exception e) {
			}

			cpuIcon = new Sprite(Image.createImage("/playercpuicons.png"), CPU_ICON_WIDTH, CPU_ICON_HEIGHT);

			sixNationsImage = Image.createImage("/RBS6_trophyroom_sixnations.png");
			tripleCrownImage = Image.createImage("/RBS6_trophyroom_triplecrown.png");
			calcuttaImage = Image.createImage("/RBS6_trophyroom_calcuttacup.png");

			discSprite = new Sprite(Image.createImage("/disc_rbs.png"), 32, 32);
			discSprite.defineReferencePixel(16, 16);

		} catch (Exception e) {
		}

		loaded = true;
	}

	// menu row bars
	private void drawRow(Graphics g, int y, int i) {
		drawRowBar(g, 0, y, i);
	}

	/**
	 * Paints a 14 px bar of seven 2 px stripes whose channel rises from 128 by 16 to 224: red for
	 * the highlighted row, blue otherwise. An index of -1 draws a blue bar with no indicator.
	 */
	private void drawRowBar(Graphics g, int x, int y, int i) {
		if (i > -1 && i == itemIndex) {
			stripeColor = 128;
			for (int c = 0; c < 14; c += 2) {
				g.setColor(stripeColor, 0, 0);
				stripeColor += 16;
				g.fillRect(x, y + c, 208, 2);
			}
		}
		else {
			stripeColor = 128;
			for (int c = 0; c < 14; c += 2) {
				g.setColor(0, 0, stripeColor);
				stripeColor += 16;
				g.fillRect(x, y + c, 208, 2);
			}
		}

		if (i > -1) {
			// Music and sound rows get a 6×10 box at x + 200 that is green when on and red when
			// off.
			switch (items[screenId][i]) {
				case 24:
					if (musicOn) {
						g.setColor(0x00ff00);
					} else {
						g.setColor(0xff0000);
					}
					g.fillRect(x + 200, y + 1, 6, 10);
					g.setColor(0x000000);
					g.drawRect(x + 200, y + 1, 6, 10);
	
					break;
	
				case 26:
					if (soundState == 1) {
						g.setColor(0x00ff00);
					} else {
						g.setColor(0xff0000);
					}
					g.fillRect(x + 200, y + 1, 6, 10);
					g.setColor(0x000000);
					g.drawRect(x + 200, y + 1, 6, 10);
	
					break;
			}
		}
	}

	// one or two players
	private void updateTeamSelect() {
		bouncePhase += bounceStep;
		bounceStep += 8192;
		if (bouncePhase >> 16 > 18) {
			bouncePhase = 786432;
			bounceStep = 16384;
		}
		bounceOffset = bouncePhase >> 16;

		// With focus on the top team, left and right cycle it through 0..5, and a clash with the
		// bottom team re-rolls that team at random. With focus on the bottom team, stepping skips
		// over the top team's index instead.
		if (leftSide) {
			if (GameCore.downPressed) {
				// selecting P2's team
				GameCore.downPressed = false;
				leftSide = false;
			}
			if (GameCore.leftPressed) {
				// sel leftIndex down
				GameCore.leftPressed = false;
				if (--BattleScreen.leftIndex < 0)
					BattleScreen.leftIndex = 5;
				// re-pick rightIndex if same
				if (BattleScreen.leftIndex == BattleScreen.rightIndex) {
					while (BattleScreen.leftIndex == BattleScreen.rightIndex) {
						BattleScreen.rightIndex = GameCore.random(
								6);
					}
				}
			}
			if (GameCore.rightPressed) {
				// sel leftIndex up
				GameCore.rightPressed = false;
				if (++BattleScreen.leftIndex > 5)
					BattleScreen.leftIndex = 0;
				// re-pick rightIndex if same
				if (BattleScreen.leftIndex == BattleScreen.rightIndex) {
					while (BattleScreen.leftIndex == BattleScreen.rightIndex) {
						BattleScreen.rightIndex = GameCore.random(
								6);
					}
				}
			}
		} else {
			if (GameCore.upPressed) {
				// selecting P1's team
				GameCore.upPressed = false;
				leftSide = true;
			}
			if (GameCore.leftPressed) {
				// sel rightIndex down
				GameCore.leftPressed = false;
				if (--BattleScreen.rightIndex < 0)
					BattleScreen.rightIndex = 5;
				// push down rightIndex if same
				if (BattleScreen.leftIndex == BattleScreen.rightIndex) {
					if (--BattleScreen.rightIndex < 0)
						BattleScreen.rightIndex = 5;
				}
			}
			if (GameCore.rightPressed) {
				// sel rightIndex up
				GameCore.rightPressed = false;
				if (++BattleScreen.rightIndex > 5)
					BattleScreen.rightIndex = 0;
				// push up rightIndex if same
				if (BattleScreen.leftIndex == BattleScreen.rightIndex) {
					if (++BattleScreen.rightIndex > 5)
						BattleScreen.rightIndex = 0;
				}
			}
		}
	}

	/**
	 * Accelerates the bars apart by adding velocity, which grows by 2 each frame, until slideX
	 * reaches 208; the bottom bar moves the opposite way through rightSlide.
	 */
	public final void slideOut(Graphics g) {
		if (slideX < 208) {
			slideX += slideVelocity;
			slideVelocity += 2;
		}

		if (slideX < 208) {
			rightSlide = -slideX;
			drawTeams(g, false, false);
		}
	}

	/**
	 * Brings the bars back, slowing by 2 each frame and clamped at 0, with scores drawn in place
	 * of CPU icons.
	 */
	public final void slideIn(Graphics g) {
		if (slideX != 0) {
			slideX -= slideVelocity;
			slideVelocity -= 2;
			if (slideX < 0)
				slideX = 0;
		}

		if (slideX < 208) {
			rightSlide = -slideX;
			drawTeams(g, false, true);
		}
	}

	/**
	 * Resets all slide state so both bars are drawn at rest.
	 */
	public final void drawTeamsCentered(Graphics g) {
		slideX = 0;
		slideVelocity = 0;
		rightSlide = 0;

		drawTeams(g, false, false);
	}

	/**
	 * The top bar at y 32 holds the left team and the bottom bar at y 152 the right team.
	 * zeroSlide resets the slide only after the top bar is drawn. The last flag draws scores
	 * instead of CPU icons, and BattleScreen.finished stops drawing before the bottom bar.
	 */
	public final void drawTeams(Graphics g, boolean zeroSlide, boolean showTeamNames) {
		drawRowBar(g, slideX, 32, -1);

		if (zeroSlide) {
			slideX = 0;
			slideVelocity = 0;
			rightSlide = 0;
		}

		if (showTeamNames) {
			GameCore.game.drawNumber(g, GameCore.match.scores[0], 2, 184 + slideX, 31);
		}

		if (!BattleScreen.finished && !showTeamNames) {
			if (GameCore.match.leftCpu)
				cpuIcon.setFrame(1);
			else
				cpuIcon.setFrame(0);
			cpuIcon.setPosition(173 + slideX, 27);
			cpuIcon.paint(g);
		}

		if (GameCore.text.stringWidth(teamIcons[BattleScreen.leftIndex], 0) > 128) {
			GameCore.text.drawString(
					g, teamIcons[BattleScreen.leftIndex],
					104 + slideX, 39, 17, 0);
		} else {
			GameCore.text.drawString(
					g, teamIcons[BattleScreen.leftIndex],
					104 + slideX, 39, 17, 0);
		}

		// The focused team gets left and right arrows outside half its name width plus the bounce,
		// and an arrow pointing toward the other team.
		if (zeroSlide && leftSide) {
			drawArrow(g, 104
					- bounceOffset
					- (GameCore.text.stringWidth(teamIcons[BattleScreen.leftIndex],
							0) >> 1),
					38, 5, 2, 0xffff00);
			drawArrow(g, 104
					+ bounceOffset
					+ (GameCore.text.stringWidth(teamIcons[BattleScreen.leftIndex],
							0) >> 1),
					38, 5, 0, 0xffff00);
			drawArrow(g, 104, 38 + (bounceOffset + 2), 5, 1, 0xffff00);
		}

		if (BattleScreen.finished)
			return;
		
		// The text between the bars moves at four times the slide speed, starting at y 98.
		if(!showTeamNames && !zeroSlide)
			GameCore.text.drawString(g, 63,
					104, 92 + (slideX << 2) + 6, 17, 0);

		drawRowBar(g, rightSlide, 152, -1);

		if (showTeamNames) {
			GameCore.game.drawNumber(g, GameCore.match.scores[1], 2, 184 + rightSlide, 151);
		}

		if (!showTeamNames) {
			if (GameCore.match.rightCpu)
				cpuIcon.setFrame(1);
			else
				cpuIcon.setFrame(0);
			cpuIcon.setPosition(14 + rightSlide, 147);
			cpuIcon.paint(g);
		}

		if (GameCore.text.stringWidth(teamIcons[BattleScreen.rightIndex], 0) > 128) {
			GameCore.text.drawString(
					g, teamIcons[BattleScreen.rightIndex],
					104 + rightSlide, 159, 17, 0);
		} else {
			GameCore.text.drawString(
					g, teamIcons[BattleScreen.rightIndex],
					104 + rightSlide, 159, 17, 0);
		}

		if (zeroSlide && !leftSide) {
			drawArrow(g, 104
					- bounceOffset
					- (GameCore.text.stringWidth(teamIcons[BattleScreen.rightIndex],
							0) >> 1),
					158, 5, 2, 0xffff00);
			drawArrow(g, 104
					+ bounceOffset
					+ (GameCore.text.stringWidth(teamIcons[BattleScreen.rightIndex],
							0) >> 1),
					158, 5, 0, 0xffff00);
			drawArrow(g, 104, 158 - (bounceOffset + 2), 5, 3, 0xffff00);
		}
	}

	/**
	 * Call once per frame until it returns true. Each fade lasts 32 calls, for example 255 down by
	 * 8 passes 0 on the 32nd step. The splash shows on white until FadeIn ends, then the title
	 * shows for a last 32-call countdown.
	 */
	public final boolean drawSplash(Graphics g) {
		if (!loaded) {
			load();
		}

		if (splashStart == 0L)
			splashStart = System.currentTimeMillis();

		if (splashState == kSplashStateComplete) {
			drawBackground(g, 0);
		} else {
			g.setColor(0xffffff);
			g.fillRect(0, 0, 208, 208);

			if (splashImage != null) {
				if (splashImage != null) {
					g.drawImage(splashImage, 104, 104, Graphics.HCENTER
							| Graphics.VCENTER);
				}
			}
		}

		switch (splashState) {
		case kSplashStateShow:
			fadeAlpha = 0xff;
			splashState = kSplashStateFadeOut;
			break;

		case kSplashStateFadeOut:
			fadeAlpha -= 8;
			if (fadeAlpha <= 0) {
				fadeAlpha = 0;
				splashState = kSplashStateWait;
				splashTime = System.currentTimeMillis();
			}
			break;

		case kSplashStateWait:
			if ((System.currentTimeMillis() - splashTime) > kSplashDuration) {
				splashState = kSplashStateFadeIn;
			}
			break;

		case kSplashStateFadeIn:
			fadeAlpha += 8;
			if (fadeAlpha >= 0xff) {
				fadeAlpha = 0xff;
				splashState = kSplashStateComplete;
			}
			break;
		case kSplashStateComplete:
			fadeAlpha -= 8;
			if (fadeAlpha <= 0) {
				fadeAlpha = 0;
				return true;
			}
			break;
		}

		return false;
	}

	public final void drawTitle(Graphics g, int index) {
		GameCore.text.drawString(g, index,
				104, 10, 17, 0);
	}

	private static final int kBorderCellWidth = 8;
	private static final int kBorderRows = 27;
	private static final int kBorderColourScale = 0x1f;
	private int gradientShade;
	private int meterHeight;

	/**
	 * Draws 27 bands of 8 px, 216 px in total so the 208 px screen is covered, where each pair of
	 * bands shares a red shade. For example band 26 gives 31 × 13 = 403, capped at 255, then
	 * halved to 127. A progress value of 0..100 adds the title, or a text fallback, and sets
	 * titleShown.
	 */
	public final void drawBackground(Graphics g, int progress) {
		for (int c = 0; c < kBorderRows; c++) {
			gradientShade = kBorderColourScale * (c >> 1);
			if (gradientShade > 0xff)
				gradientShade = 0xff;
			g.setColor(gradientShade >> 1, 0, 0);
			g.fillRect(0, c * kBorderCellWidth, 208, 8);
		}

		if (progress >= 0 && progress <= 100) {
			if (titleImage == null) {
				g.setColor(0);
				g.fillRect(0, 0, 208, 208);

				g.setColor(0xff);
				g.drawString("RBS 6 NATIONS", 104, 100,
						Graphics.BOTTOM | Graphics.HCENTER);
				g.setColor(0xffff00);
				g.drawString("RUGBY  2009", 104, 108, Graphics.TOP
						| Graphics.HCENTER);
			} else {
				g.drawImage(titleImage, 104, 104, Graphics.HCENTER
						| Graphics.VCENTER);
			}
			titleShown = true;
		} else {
			titleShown = false;
		}
	}

	/**
	 * Two-digit scores use the tens and units frames of the timer sprite, for example 27 gives
	 * frames 2 and 7. The left digits follow the left flag; the right digits sit at x 41 and 50
	 * with the right flag at 60. The clock is drawn at x 175.
	 */
	public final void drawScore(Graphics g, int leftScore, int rightScore) {
		if (flagSprite == null)
			return;

		// score
		flagSprite.setFrame(BattleScreen.leftIndex);
		flagSprite.setPosition(1, 190);
		flagSprite.paint(g);
		timerSprite.setFrame(leftScore / 10);
		timerSprite.setPosition(2 + flagSprite.getWidth() + 1, 191);
		timerSprite.paint(g);
		timerSprite.setFrame(leftScore % 10);
		timerSprite.setPosition(2 + flagSprite.getWidth() + 1 + 9, 191);
		timerSprite.paint(g);
		flagSprite.setFrame(BattleScreen.rightIndex);
		flagSprite.setPosition(60, 190);
		flagSprite.paint(g);
		timerSprite.setFrame(rightScore / 10);
		timerSprite.setPosition(41, 191);
		timerSprite.paint(g);
		timerSprite.setFrame(rightScore % 10);
		timerSprite.setPosition(50, 191);
		timerSprite.paint(g);
		GameCore.game.drawNumber(g, GameCore.match.clock, 2,
				175, 190);

		// meter
        meterHeight = 6;
        int offset = 0;
        // ScoreBoard.meter is 16.16 fixed point, so its integer part is the fill width in px
        // within the 50 px bar; any loss is drawn in red over the end of the fill. The clip is
        // then reset to the full screen.
        g.setClip(79, 2, 51, meterHeight + 1);
        g.setColor(0);
        g.fillRect(79, 2, 50, meterHeight);
        g.setColor(0xffaa00);
        g.fillRect(79, 3, ScoreBoard.meter >> 16, meterHeight - 1);
        if(ScoreBoard.meterLoss > 0)
        {
            g.setColor(0xff0000);
            g.fillRect(79 + (ScoreBoard.meter - ScoreBoard.meterLoss >> 16), 3, (ScoreBoard.meterLoss >> 16) + 1, meterHeight - 1);
        }
        g.setColor(0x555555);
        g.drawRect(79, 2, 50, meterHeight);
        g.setClip(0, 0, 208, 208);
        g.setClip(0, 0, 208, 208);

	}

	/**
	 * dir 0 points right, 1 down, 2 left and 3 up; the triangle spans 2 × size. Any other value
	 * sets the colour but draws nothing.
	 */
	public final void drawArrow(Graphics g, int x, int y, int size, int dir, int colour) {
		g.setColor(colour);

		switch (dir) {
		case 0:
			g.fillTriangle(x - size, y - size, x - size, y + size, x + size, y);
			break;
		case 1:
			g.fillTriangle(x - size, y - size, x + size, y - size, x, y + size);
			break;
		case 2:
			g.fillTriangle(x + size, y - size, x + size, y + size, x - size, y);
			break;
		case 3:
			g.fillTriangle(x - size, y + size, x + size, y + size, x, y - size);
			break;
		}
	}
	/**
	 * Set at the end of load; drawSplash checks it so loading happens once.
	 */
	private boolean loaded = false;
	private Sprite cpuIcon;
	private static final int kPlayer1 = 0;
	private static final int kPlayer2 = 1;

	private boolean leftSide = true;
	/**
	 * Text ids drawn as team names, indexed by the BattleScreen team index 0..5.
	 */
	private int[] teamIcons = {5, 6, 8, 7, 10, 9};
	private int slideX, rightSlide, slideVelocity, bounceOffset;
	/**
	 * 12 in 16.16 fixed point, the start of the bounce range.
	 */
	private int bouncePhase = 786432;
	private int bounceStep = 16384;

	private static final int CPU_ICON_WIDTH = 21;
	private static final int CPU_ICON_HEIGHT = 34;

	/**
	 * Set by drawBackground each frame; it gates the progress bar in render.
	 */
	private boolean titleShown;
	private int closeTimer, progressWidth;

}
