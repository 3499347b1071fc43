/*
 * Runs the menus as a screen state machine that is stepped once per frame: update reads the
 * GameCore key flags and acts on screenState, and paint draws the same state. Screen changes are
 * deferred: navigateTo, setScreen and popScreen only record nextScreen, nextCursor and
 * pendingState, and the next update applies them and returns, so a change shows one frame after
 * the key press. navigateTo pushes the screen and cursor being left onto historyStack, so back and
 * popScreen can restore them. Screens below 50 are item lists built from menuItemIds, and screens
 * from 50 up are special screens. loadAssets, which drawIntro calls, fills the sprites and pixel
 * arrays that the painting code uses.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MenuScreen {
	/**
	 * Becomes true once a language has been chosen for the first time. After that, screen 58
	 * offers back and returns with popScreen instead of going on to 59.
	 */
	private boolean cancelled = false;
	/**
	 * Highlighted ball 0..4 on screen 58, wrapping on up and down. It is passed to
	 * textRenderer.setLanguage and also picks the home team.
	 */
	public static int menuIndex = 0;
	private int dotX, dotY;
	/**
	 * Colour of the ring behind the highlighted ball. Each frame red moves 8 toward one end and
	 * blue moves 8 the other way, so the two keep summing to 255 until a clamp at 0 or 255 flips
	 * pulseUp.
	 */
	private int pulseRed = 0, pulseBlue = 255;
	private boolean pulseUp;
	public static boolean musicEnabled = false;
	public static boolean effectsEnabled = false;
	/**
	 * Heading text id for each list screen, indexed by screenState 0..9 in paint.
	 */
	private int[] titleImageIds = { 17, 20, 35, 27, 21, 19, 50, 32, 160, 20 };
	/**
	 * Text ids of each list screen's items, indexed by screenState and then cursor. update
	 * switches on these ids, so an id also decides what selecting the item does. updateDiscItem
	 * rewrites row 5 entry 0, and row 3 is replaced when the key sequence on screen 0 completes.
	 */
	private int[][] menuItemIds = {
			{ 18, 19, 20, 21, 22, 23 }, { 24, 41, 34, 0 }, { 35, 36 },
			{ 28, 20, 29 }, { 39, 40 }, { 30, 32, 33 },
			{ 52, 51, 53, 54 }, { 134, 135, 136, 137, 138, 139 },
			{ 161, 162, 163, 164, 165 }, { 41, 0 } };
	/**
	 * Current screen. It starts at 58, the picker whose choice goes to setLanguage.
	 */
	public int screenState = 58;
	public int cursor = 0;
	private int nextScreen = 0;
	private int nextCursor = 0;
	/**
	 * Back stack of {screen, cursor} pairs with room for ten entries. navigateTo and set write at
	 * stackDepth without a bound check, so nesting must stay below ten.
	 */
	private int[][] historyStack = new int[10][2];
	private int stackDepth = 0;
	private int rowImageId;
	/**
	 * Non-zero while a change waits in nextScreen and nextCursor. update applies it on its next
	 * call and handles no input on that frame.
	 */
	private int pendingState = 0;
	/**
	 * Lets handleTitleEntry treat its first call differently from later ones.
	 */
	private boolean firstPress = true;
	/**
	 * Position in the key sequence on screen 0: star, hash, 1, 2, 3, 4, hash, star. At 8 no case
	 * matches, so the sequence stops advancing.
	 */
	private int tutorialStep = 0;
	/**
	 * Frames left to show text 160 at the bottom; it is set to 100 and counted down once per
	 * paint.
	 */
	private int flashTimer = 0;
	/**
	 * Consecutive updates in which the music player reported media time 0. Past 30, the music is
	 * restarted.
	 */
	private int stallCount;
	/**
	 * Selector sprite frames for the bottom-left and bottom-right corners; -1 hides that corner.
	 * paint resets both each frame and each screen sets its own.
	 */
	private int leftFrame, rightFrame;
	/**
	 * Countdown that thins out painting on screen 53 (see paint).
	 */
	private int transitionTimer;
	private boolean swayUp;
	/**
	 * Scratch values for the list layout in paint, recomputed on every frame.
	 */
	private int sway, rowY, rowSpacing, firstRow, lastRow, itemShift;
	private int listTop;
	/**
	 * Set after the first loadAssets call, whether or not it succeeded, so drawIntro loads only
	 * once.
	 */
	private boolean assetsLoaded = false;
	private Sprite ballsSprite;
	private Image timerBackground;
	private Sprite playerIcons;
	public static Image titleImage;
	private Image publisherSplash;
	private Image urlBanner;
	private Image barImage;
	private Image edgeImage;
	private Image edgeMaskImage;
	private Image barImageRight;
	private Image edgeImageRight;
	private Image edgeMaskImageRight;
	public static Sprite discSprite;
	private Sprite onOffSprite;
	private Image versusImage;
	public static Sprite selectorSprite, discAllSprite;
	public static Image padlockImage;
	public static Sprite flagsSprite;
	private Sprite timerSprite;
	private long startTime = 0;
	/**
	 * Time at which the intro's first fade reached 0; step 2 waits 1200 ms from it.
	 */
	long fadeStartTime;
	/**
	 * Frame counter for discSprite, shared by paint on screen 53 and by paintRow for the
	 * highlighted row. Both wrap it at the sprite's raw frame count.
	 */
	private int animFrame = 0;
	private int startX, endX;
	/**
	 * Text id of each team name, indexed by TournamentScreen.leftTeam and rightTeam, 0..5.
	 */
	private int[] teamImageIds = { 5, 6, 8, 7, 10, 9 };
	private boolean leftSelected = true; // selection side
	private int bounceState = 3 << 18;   // 12.0 pixels
	/**
	 * Velocity in the same 16.16 fixed point: 1 << 14 is 0.25 px per frame, and updateBounce adds
	 * 1 << 13 (0.125 px) to it each frame.
	 */
	private int bounceVelocity = 1 << 14;
	private int bounceOffset;
	/**
	 * Slide offsets for the team panels. scrollX shifts the upper bar right, panelX = -scrollX
	 * shifts the lower bar left, and scrollSpeed is the per-frame step.
	 */
	private int scrollX, panelX, scrollSpeed;
	/**
	 * Intro fade level 0..255, stepped by 8 per drawIntro call. Reaching 0 or 255 ends a step.
	 */
	private int fadeAlpha = 255;
	private int introState = 0;
	/**
	 * Progress bar state. drawBackground sets loadingVisible, and progress is the fill width in
	 * pixels. The black frame at x 109 is 102 wide, so a fill of up to 100 from x 110 stays inside
	 * it.
	 */
	private boolean loadingVisible;
	private int progress;
	private int shade;

	/**
	 * ARGB pixels of the row tiles, read once by loadAssets for drawRGB; the sel arrays are the
	 * highlighted-row versions. tileWidth and tileHeight serve both tile arrays, and edgeWidth and
	 * edgeHeight serve all four edge arrays, so paired images must be the same size.
	 */
	int[] tileRgb, selTileRgb;
	int tileWidth, tileHeight;
	int[] leftEdgeRgb, rightEdgeRgb, selLeftEdgeRgb, selRightEdgeRgb;
	int edgeWidth, edgeHeight;

	/**
	 * Top-left corner of the power bar, recomputed on each drawScoreHud call.
	 */
	private int hudX;
	private int hudY;

	public final void navigateTo(int screenId) {
		// Screens 53 and 54 are not pushed, so back never returns to them. 53 also restarts the
		// frame countdown that paint uses for that screen.
		if (screenId == 53) {
			transitionTimer = 0;
		} else if (screenId != 54) {
			// The push happens before the change, and screenState only changes on the next update,
			// so the pair stored is the screen the user is leaving.
			historyStack[stackDepth][0] = screenState;
			historyStack[stackDepth][1] = cursor;
			stackDepth++;
		}
		setScreen(screenId);
	}

	/**
	 * Queues screenId with the cursor on its first item and leaves the history alone.
	 */
	public final void setScreen(int screenId) {
		nextScreen = screenId;
		nextCursor = 0;
		pendingState = 1;
	}

	public final void popScreen() {
		// With an empty stack nothing is queued, so back on a root screen is ignored.
		if (stackDepth > 0) {
			stackDepth--;
			nextScreen = historyStack[stackDepth][0];
			nextCursor = historyStack[stackDepth][1];
			pendingState = 1;
		}
	}

	/**
	 * Pushes any pair, so a later popScreen lands there; the current screen stays as it is.
	 */
	public final void set(int screenId, int cursorPos) {
		historyStack[stackDepth][0] = screenId;
		historyStack[stackDepth][1] = cursorPos;
		stackDepth++;
	}

	public final void clearHistory() {
		// After this, back does nothing and list screens show no right-hand selector, because
		// paint draws it only when stackDepth > 0.
		stackDepth = 0;
	}

	/**
	 * Picks the text of screen 5's first item from whether TournamentScreen.selectedTeam is set;
	 * -1 means none. update starts the tournament for either id.
	 */
	public final void updateDiscItem() {
		if (TournamentScreen.selectedTeam == -1) {
			menuItemIds[5][0] = 30;
		} else {
			menuItemIds[5][0] = 31;
		}
	}

	/**
	 * The first call goes to 58 when the choice was already made or no language is saved. Otherwise
	 * it reuses the saved menuIndex and goes straight to 59. Any later call goes to screen 0.
	 */
	public final void handleTitleEntry() {
		if (firstPress) {
			firstPress = false;
			if (cancelled || !GameCore.languageSaved) {
				nextScreen = 58;
			} else {
				// Marks the choice as made, so a later visit to 58 can go back.
				cancelled = true;
				// screenState is set directly as well as queued, so this very frame already shows
				// screen 59.
				screenState = 59;
				nextScreen = 59;
				GameCore.textRenderer.setLanguage(menuIndex);
				// Same language-to-home-team mapping as screen 58 uses: 0 gives team 0, 1 gives 5,
				// 2 gives 4, and 3 or 4 give -1.
				switch (menuIndex) {
				case 0:
					GameCore.game.setHomeTeam(0);
					break;
				case 1:
					GameCore.game.setHomeTeam(5);
					break;
				case 2:
					GameCore.game.setHomeTeam(4);
					break;
				case 3:
				case 4:
					GameCore.game.setHomeTeam(-1);
					break;
				}
			}
		} else {
			nextScreen = 0;
		}

		nextCursor = 0;
		pendingState = 1;
	}

	/**
	 * Switches to list screen 3 at once, bypassing pendingState and the history stack.
	 */
	public final void showPauseMenu() {
		screenState = 3;
		cursor = 0;
	}

	/**
	 * Advances the menu by one frame, in a fixed order. An interruption swallows all input until
	 * select is pressed. Then a queued change is applied and ends the frame. Screens 54, 53, 58,
	 * 59 and 52 then return early, so only the other screens reach the cursor, key-sequence and
	 * selection code.
	 */
	public final void update(int keys) {
		if (GameCore.interrupted) {
			// While interrupted, only select is checked. Music restarts on it except on screens 3
			// and 9.
			if (GameCore.isSelectPressed()) {
				if (screenState != 3 && screenState != 9) {
					GameCore.startMusic();
				}
				GameCore.interrupted = false;
			}

			return;
		}

		if (screenState != 3 && screenState != 9
				&& GameCore.musicPlayer != null) {
			// A media time stuck at 0 for more than 30 updates counts as stalled playback, and
			// startMusic is called again. Screens 3 and 9 are left out here as well.
			if (GameCore.musicPlayer.getMediaTime() == 0) {
				if (++stallCount > 30) {
					GameCore.startMusic();
				}
			} else {
				stallCount = 0;
			}
		}

		// Applying a change uses up the frame, so the key press that caused it cannot also act on
		// the new screen.
		if (pendingState != 0) {
			switch (pendingState) {
			case 1:
			case 2:
				screenState = nextScreen;
				cursor = nextCursor;
				pendingState = 0;
				break;
			}

			return;
		}

		// Screen 54 hands control to GameCore.changeState, empties the history and stops the menu
		// music.
		if (screenState == 54) {
			GameCore.changeState(0, 0, 80);
			clearHistory();
			GameCore.stopMusic();

			return;
		} else if (screenState == 53) {
			// Waits for game.isLoaded. TournamentScreen.ready makes navigateTo(54) happen only
			// once.
			if (GameCore.game.isLoaded()) {
				if (!TournamentScreen.ready) {
					navigateTo(54);
					TournamentScreen.ready = true;
				}
			}

			return;
		} else if (screenState == 58) {
			if (GameCore.firePressed || GameCore.isSelectPressed()) {
				GameCore.firePressed = false;
				// The first confirm pushes 58 and goes to 59; later confirms pop back to where the
				// picker was opened from.
				if (cancelled) {
					popScreen();
				} else {
					cancelled = true;
					navigateTo(59);
					switch (menuIndex) {
					case 0:
						GameCore.game.setHomeTeam(0);
						break;
					case 1:
						GameCore.game.setHomeTeam(5);
						break;
					case 2:
						GameCore.game.setHomeTeam(4);
						break;
					case 3:
						GameCore.game.setHomeTeam(-1);
						break;
					case 4:
						GameCore.game.setHomeTeam(-1);
						break;
					}
				}

				// The chosen language is set before texts are reloaded and settings saved, on both
				// paths.
				GameCore.textRenderer.setLanguage(menuIndex);
				GameCore.reloadTexts();
				GameCore.saveSettings();
			} else if (GameCore.backPressed()) {
				// Before the first choice, back is ignored, so the picker cannot be left without
				// choosing.
				if (cancelled) {
					popScreen();
				}
			} else if (GameCore.upPressed) {
				GameCore.upPressed = false;
				// menuIndex wraps within 0..4, matching the five balls drawn in paint.
				menuIndex--;

				if (menuIndex < 0) {
					menuIndex = 4;
				}
			} else if (GameCore.downPressed) {
				GameCore.downPressed = false;
				menuIndex++;

				if (menuIndex > 4) {
					menuIndex = 0;
				}
			}

			return;
		} else if (screenState == 59) {
			if (GameCore.firePressed || GameCore.isSelectPressed()) {
				GameCore.firePressed = false;
				// Fire turns music on and starts it, and back turns it off. Both go to screen 0,
				// and clearHistory then drops the entry navigateTo just pushed.
				musicEnabled = true;
				navigateTo(0);
				clearHistory();
				GameCore.startMusic();
			} else if (GameCore.backPressed()) {
				musicEnabled = false;
				navigateTo(0);
				clearHistory();
			}

			return;
		}

		if (screenState == 52) {
			// Screen 52 hands every frame to the game's own update.
			GameCore.game.update();

			return;
		}

		if (screenState != 57) {
		} else if (GameCore.firePressed || GameCore.isSelectPressed()) {
			GameCore.firePressed = false;
			GameCore.game.nextResultsPage();
		}

		// List screens move the cursor with wraparound. For example, on screen 2 (two items) up
		// from 0 gives 1 and down from 1 gives 0.
		if (screenState < 50) {
			if (GameCore.upPressed) {
				GameCore.upPressed = false;
				--cursor;

				if (cursor < 0) {
					cursor = menuItemIds[screenState].length - 1;
				}
			} else if (GameCore.downPressed) {
				GameCore.downPressed = false;
				++cursor;

				if (cursor > menuItemIds[screenState].length - 1) {
					cursor = 0;
				}
			}
		}

		if (screenState != 0) {
		} else {
			switch (tutorialStep) {
			default:
				break;
			case 0:
				if (GameCore.starPressed) {
					GameCore.starPressed = false;
					++tutorialStep;
				}

				break;
			case 1:
				if (GameCore.hashPressed) {
					GameCore.hashPressed = false;
					++tutorialStep;
				}

				break;
			case 2:
				if (GameCore.key1Pressed) {
					GameCore.key1Pressed = false;
					++tutorialStep;
				}

				break;
			case 3:
				if (GameCore.key2Pressed) {
					GameCore.key2Pressed = false;
					++tutorialStep;
				}

				break;
			case 4:
				if (GameCore.key3Pressed) {
					GameCore.key3Pressed = false;
					++tutorialStep;
				}

				break;
			case 5:
				if (GameCore.key4Pressed) {
					GameCore.key4Pressed = false;
					++tutorialStep;
				}

				break;
			case 6:
				if (GameCore.hashPressed) {
					GameCore.hashPressed = false;
					++tutorialStep;
				}

				break;
			case 7:
				if (GameCore.starPressed) {
					GameCore.starPressed = false;
					++tutorialStep;
					// Adds item 160 to list screen 3; selecting it there opens screen 8.
					menuItemIds[3] = (new int[] { 28, 20, 29, 160 });
					flashTimer = 100;
				}

				break;
			}
		}

		if (GameCore.firePressed || GameCore.isSelectPressed()) {
			GameCore.firePressed = false;

			switch (screenState) {
			case 0:
				// The action is picked by item id, not by cursor, so reordering a row in
				// menuItemIds keeps each item's action.
				switch (menuItemIds[screenState][cursor]) {
				case 18:
					// Sets the lock flags, then draws two random teams, redrawing the second until
					// it differs from the first, and starts a round before going to 51.
					GameCore.settings.setLocked(0, false);
					GameCore.settings.setLocked(1, true);
					int first = GameCore.random(6);
					int second;

					for (second = GameCore.random(6); first == second; second = GameCore.random(6));

					GameCore.game.startRound(false, first, second, GameCore.random(3), GameCore.random(5));
					navigateTo(51);
					break ;

				case 19:
					updateDiscItem();
					navigateTo(5);
					break ;

				case 20:
					navigateTo(1);
					break ;

				case 21:
					navigateTo(4);
					break ;

				case 22:
					// The text area is set before the page text is loaded, and the page screen
					// then shows it through layoutPage and drawPage.
					clipMenuArea();
					SoundFx.loadText(47, 0);
					navigateTo(64);
					break ;

				case 23:
					clipMenuArea();
					SoundFx.loadText(42, 0);
					navigateTo(61);
				}

				break;

			case 1:
			case 9:
				// Screens 1 and 9 share one handler. On 9, toggling music only flips the flag and
				// leaves playback alone.
				switch (menuItemIds[screenState][cursor]) {
				case 0:
					navigateTo(58);
					break ;

				case 24:
					musicEnabled = !musicEnabled;

					if (screenState == 9) {
					} else if (musicEnabled) {
						GameCore.startMusic();
					} else {
						GameCore.stopMusic();
					}

					break ;

				case 26:
					effectsEnabled = !effectsEnabled;

					if (effectsEnabled) {
						// A 250 ms vibration confirms that effects were switched on.
						GameCore.vibrate(250);
					}

					break ;

				case 34:
					clipMenuArea();
					SoundFx.loadText(43, 0);
					navigateTo(60);
					break ;

				case 41:
					clipMenuArea();
					SoundFx.loadText(194, 0);
					navigateTo(63);
				}

				break;

			case 2:
				switch (menuItemIds[screenState][cursor]) {
				case 35:
					GameCore.settings.setLocked(0, false);
					GameCore.settings.setLocked(1, true);
					break ;

				case 36:
					GameCore.settings.setLocked(0, true);
					GameCore.settings.setLocked(1, true);
					break ;
				}

				// On screen 2 every item starts a quick round; the items differ only in the lock
				// flags set above.
				int first = GameCore.random(6);
				int second;

				for (second = GameCore.random(6); first == second; second = GameCore.random(6));

				GameCore.game.startRound(false, first, second, GameCore.random(3), GameCore.random(5));
				navigateTo(51);
				break ;

			case 3:
				switch (menuItemIds[screenState][cursor]) {
				case 28:
					GameCore.stopMusic();
					// Leaves the menu by setting GameCore.state directly, without touching the
					// history.
					GameCore.state = 2;
					break ;

				case 20:
					navigateTo(9);
					break ;

				case 160:
					navigateTo(8);
					break ;

				case 29:
					clipMenuArea();
					SoundFx.loadText(194, 0);
					navigateTo(62);
				}

				break;

			case 4:
				switch (menuItemIds[screenState][cursor]) {
				case 39:
					clipMenuArea();
					SoundFx.loadText(44, 0);
					navigateTo(55);
					break ;

				case 40:
					clipMenuArea();
					SoundFx.loadText(45, 0);
					navigateTo(55);
				}

				break;

			case 5:
				switch (menuItemIds[screenState][cursor]) {
				case 30:
				case 31:
					GameCore.game.startTournament();
					navigateTo(52);
					break ;

				case 32:
					navigateTo(7);
					break ;

				case 50:
					navigateTo(6);
					break ;

				case 33:
					navigateTo(57);
				}

				break;

			case 6:
				// confirmSelection runs before every option on this screen, whichever item is
				// chosen.
				GameCore.game.confirmSelection();

				switch (menuItemIds[screenState][cursor]) {
				case 51:
					GameCore.meter.setOption(0);
					navigateTo(53);
					break ;

				case 52:
					GameCore.meter.setOption(1);
					navigateTo(53);
					break ;

				case 53:
					GameCore.meter.setOption(2);
					navigateTo(53);
					break ;

				case 54:
					GameCore.meter.setOption(3);
					navigateTo(53);
				}

				break;

			case 7:
				// Fire is ignored on locked levels. An unlocked level uses text 140 + cursor and
				// heading 134 + cursor; for example, cursor 2 gives text 142 and heading 136,
				// which is menuItemIds[7][2].
				if (!GameCore.game.unlocked[cursor]) {
				} else {
					GameCore.game.selectLevel(cursor);
					clipMenuArea();
					SoundFx.loadText(140 + cursor, 0);
					rowImageId = 134 + cursor;
					navigateTo(56);
				}

				break;

			case 8:
				switch (menuItemIds[screenState][cursor]) {
				case 161:
					// Items 161 to 163 set both scores and apply them. Items 164 and 165 add 7 to
					// one side without calling applyScores.
					GameCore.settings.scores[0] = 14;
					GameCore.settings.scores[1] = 7;
					GameCore.settings.applyScores();
					popScreen();
					break ;

				case 162:
					GameCore.settings.scores[0] = 7;
					GameCore.settings.scores[1] = 14;
					GameCore.settings.applyScores();
					popScreen();
					break ;

				case 163:
					GameCore.settings.scores[0] = 14;
					GameCore.settings.scores[1] = 14;
					GameCore.settings.applyScores();
					popScreen();
					break ;

				case 164:
					GameCore.settings.scores[0] += 7;
					popScreen();
					break ;

				case 165:
					GameCore.settings.scores[1] += 7;
					popScreen();
				}

				break;

			case 51:
				// Starts a round with the two teams chosen on this screen, then waits on 53 for
				// loading.
				GameCore.game.startRound(false, TournamentScreen.leftTeam, TournamentScreen.rightTeam, GameCore.random(3), GameCore.random(5));
				navigateTo(53);
				break ;

			case 56:
				navigateTo(53);
				break ;

			case 60:
				// Clears the records, resets the game and refreshes screen 5's first item, which
				// depends on the selected team.
				GameCore.settings.resetRecords(false);
				GameCore.game.reset();
				updateDiscItem();
				popScreen();
				break ;

			case 61:
				GameCore.running = false;
				GameCore.stopMusic();
				break ;

			case 62:
				// Ends the match and returns to screen 0 with an empty history and the music
				// running.
				GameCore.quitMatch();
				navigateTo(0);
				clearHistory();
				GameCore.startMusic();
				break ;

			case 63:
				GameCore.settings.resetRecords(false);
				popScreen();
			}
		} else {
			// Without fire, back returns to the previous screen on any screen that reaches this
			// point.
			if (GameCore.backPressed()) {
				popScreen();
			}
		}
	}

	/**
	 * Draws the current screen. 54 draws nothing and 53 is throttled. Otherwise the background is
	 * drawn first, then the heading and the screen's body, and the corner selectors last.
	 */
	public final void paint(Graphics graphics, int tick) {
		if (screenState == 54) {
			return;
		} else if (screenState == 53) {
			// After navigateTo(53) sets 0, the countdown reaches -3 on the third frame and draws.
			// It then restarts at 4, and 3 down to -2 return, so only every seventh frame is
			// drawn.
			if (--transitionTimer >= -2) {
				return;
			}

			transitionTimer = 4;
		}

		drawBackground(graphics, -1);

		// While interrupted, only a message and the left selector (frame 0) are shown.
		if (GameCore.interrupted) {
			GameCore.textRenderer.drawText(graphics, 28, 160, 120, 17, 0);
			drawButtons(graphics, 0, -1);

			return;
		}

		// Each screen below picks its own selectors; a screen that picks none shows none.
		leftFrame = -1;
		rightFrame = -1;

		if (screenState < 50) {
			drawHeading(graphics, titleImageIds[screenState]);
		}

		if (screenState >= 50) {
			switch (screenState) {
			case 50:
				drawBackground(graphics, 100);
				break ;

			case 51:
				drawHeading(graphics, 18);
				updateBounce();
				drawPanels(graphics, true, false);
				leftFrame = 0;
				rightFrame = 2;
				break ;

			case 52:
				GameCore.game.paint(graphics);

				return;

			case 55:
				GameCore.textRenderer.layoutPage();
				GameCore.textRenderer.drawPage(graphics);
				rightFrame = 2;
				break ;

			case 56:
				drawHeading(graphics, rowImageId);
				GameCore.textRenderer.layoutPage();
				GameCore.textRenderer.drawPage(graphics);
				leftFrame = 0;
				rightFrame = 2;
				break ;

			case 57:
				if (GameCore.firePressed || GameCore.isSelectPressed()) {
					GameCore.firePressed = false;
					GameCore.game.nextResultsPage();
				}

				GameCore.game.paintHeader(graphics);
				GameCore.game.paintSlots(graphics);
				GameCore.game.paintCounters(graphics);
				leftFrame = 3;
				rightFrame = 2;
				paintSelectors(graphics);

				return;

			case 58:
				// Ball i is centred at (53 * (i + 1), 40 * (i + 1)), so the five balls run
				// diagonally from (53, 40) to (265, 200). The highlighted ball gets a black disc
				// and then a coloured disc behind it, each slightly larger than the ball.
				dotX = 53;
				dotY = 40;

				if (pulseUp) {
					pulseRed += 8;
					pulseBlue -= 8;

					if (pulseRed > 255) {
						pulseRed = 255;
						pulseBlue = 0;
						pulseUp = false;
					}
				} else {
					pulseRed -= 8;
					pulseBlue += 8;

					if (pulseRed < 0) {
						pulseRed = 0;
						pulseBlue = 255;
						pulseUp = true;
					}
				}

				for (int i = 0; i < 5; ++i) {
					int frame = i;

					if (frame == menuIndex) {
						graphics.setColor(0);
						graphics.fillArc(dotX + frame * dotX - (ballsSprite.getWidth() >> 1) - 5, dotY + frame * dotY - (ballsSprite.getHeight() >> 1) - 5,ballsSprite.getWidth() + 9, ballsSprite.getHeight() + 9, 0, 360);
						graphics.setColor((pulseRed << 16) | (pulseBlue<< 0));
						graphics.fillArc(dotX + frame * dotX - (ballsSprite.getWidth() >> 1) - 4, dotY + frame * dotY - (ballsSprite.getHeight() >> 1) - 4, ballsSprite.getWidth() + 7, ballsSprite.getHeight() + 7, 0, 360);
					}

					ballsSprite.setPosition(dotX + frame * dotX - (ballsSprite.getWidth() >> 1), dotY + frame * dotY - (ballsSprite.getHeight() >> 1));
					ballsSprite.setFrame(frame);
					ballsSprite.paint(graphics);
				}

				leftFrame = 0;

				// The right selector appears only after the first choice, matching when update
				// accepts back.
				if (cancelled) {
					rightFrame = 2;
				} else {
					rightFrame = -1;
				}

				paintSelectors(graphics);

				return;

			case 59:
				GameCore.textRenderer.drawText(graphics, 25, 160, 120, 17, 0);
				leftFrame = 0;
				rightFrame = 1;
				paintSelectors(graphics);
				break ;

			case 60:
			case 61:
			case 62:
			case 63:
				GameCore.textRenderer.layoutPage();
				GameCore.textRenderer.drawPage(graphics);
				leftFrame = 0;
				rightFrame = 1;
				break ;

			case 64:
				GameCore.textRenderer.layoutPage();
				GameCore.textRenderer.drawPage(graphics);
				rightFrame = 2;
				graphics.setColor(0xFFFF00);
				graphics.drawString(NovusMidlet.versionText, 2, 238, 36);
				break ;
			}
		} else {
			// Sway swings between -32 and 32 in steps of 4. Long item text is shifted by it so
			// both ends come into view.
			if (swayUp) {
				sway += 4;

				if (sway > 32) {
					swayUp = false;
					sway = 32;
				}
			} else {
				sway -= 4;

				if (sway < -32) {
					swayUp = true;
					sway = -32;
				}
			}

			rowY = 0;
			rowSpacing = 0;
			firstRow = 0;
			lastRow = 0;
			itemShift = 0;

			// With more than seven items, rows are 26 px apart in a seven-row window starting
			// three rows above the cursor, and rows outside the list are skipped below. Otherwise
			// the 240 px height is split into length + 2 slots; for example, 3 items give 48 px
			// spacing and a first row at y 72.
			if (7 < menuItemIds[screenState].length) {
				rowSpacing = 26;
				firstRow = cursor + 1 - 4;
				lastRow = firstRow + 7;
			} else {
				rowSpacing = 240 / (menuItemIds[screenState].length + 2);
				firstRow = 0;
				lastRow = menuItemIds[screenState].length;
			}

			listTop = rowSpacing + 24;
			rowY = listTop;

			for (int row = firstRow; row < lastRow; ++row) {
				if (row > -1 && row < menuItemIds[screenState].length) {
					drawRow(graphics, rowY, row);

					// Text wider than 288 in font 0 is drawn in font 1 instead. If it is still
					// wider than 320 in font 1, it also sways.
					if (GameCore.textRenderer.textWidth(menuItemIds[screenState][row], 0) > 288) {
						if (GameCore.textRenderer.textWidth(menuItemIds[screenState][row], 1) > 320) {
							itemShift = sway;
						} else {
							itemShift = 0;
						}

						GameCore.textRenderer.drawText(graphics, menuItemIds[screenState][row], 160 + itemShift, rowY + 13, 17, 1);
					} else {
						GameCore.textRenderer.drawText(graphics, menuItemIds[screenState][row], 160, rowY + 13, 17, 0);
					}
				}

				// Screen 7 marks locked levels with a padlock over the row.
				if (screenState == 7 && !GameCore.game.unlocked[row]) {
					graphics.drawImage(padlockImage, 160, rowY, 17);
				}

				rowY += rowSpacing;
			}

			// On the level list, the left selector is shown only when the highlighted level is
			// unlocked. Screen 1 uses frame 3 instead of 0.
			if (screenState == 7) {
				if (GameCore.game.unlocked[cursor]) {
					leftFrame = 0;
				} else {
					leftFrame = -1;
				}
			} else if (screenState == 1) {
				leftFrame = 3;
			} else {
				leftFrame = 0;
			}

			if (stackDepth > 0) {
				rightFrame = 2;
			}
		}

		// Screen 53 shows the still team panels with the disc animating at (160, 220); the disc
		// advances one frame per drawn frame.
		if (screenState == 53) {
			drawPanelsStill(graphics);
			discSprite.setFrame(animFrame);
			discSprite.setRefPixelPosition(160, 220);
			discSprite.paint(graphics);

			if (++animFrame >= discSprite.getRawFrameCount()) {
				animFrame = 0;
			}
		} else if (loadingVisible && progress > 0) {
			graphics.setColor(0);
			graphics.fillRect(109, 216, 102, 16);
			graphics.setColor(0xFFFF00);
			graphics.fillRect(110, 217, progress, 7);
			graphics.setColor(0xAAAA00);
			graphics.fillRect(110, 224, progress, 7);
		}
		paintSelectors(graphics);

		if (flashTimer > 0) {
			--flashTimer;
			GameCore.textRenderer.drawText(graphics, 160, 160, 224, 17, 0);
		}
	}

	/**
	 * Sets both corner frames and draws them at once; -1 hides a corner.
	 */
	public final void drawButtons(Graphics graphics, int leftFrame, int rightFrame) {
		this.leftFrame = leftFrame;
		this.rightFrame = rightFrame;
		paintSelectors(graphics);
	}

	/**
	 * The selectors are anchored 2 px in from the bottom-left and bottom-right of the 320×240
	 * screen.
	 */
	public final void paintSelectors(Graphics graphics) {
		if (leftFrame > -1) {
			selectorSprite.setPosition(2, 238 - selectorSprite.getHeight());
			selectorSprite.setFrame(leftFrame);
			selectorSprite.paint(graphics);
		}

		if (rightFrame > -1) {
			selectorSprite.setPosition(318 - selectorSprite.getWidth(), 238 - selectorSprite.getHeight());
			selectorSprite.setFrame(rightFrame);
			selectorSprite.paint(graphics);
		}
	}

	/**
	 * Text pages are laid out in a 312×128 box at (4, 64), which lies between the heading and the
	 * selectors.
	 */
	private void clipMenuArea() {
		SoundFx.setTextArea(4, 64, 312, 128);
	}

	/**
	 * Starts with handleTitleEntry, so the first screen is queued before any image loads. The
	 * three splash images are optional and stay null if missing. Any other failure ends loading at
	 * that point, with the later fields left null. assetsLoaded is set either way.
	 */
	public final void loadAssets() {
		try {
			handleTitleEntry();
			selectorSprite = new Sprite(Image.createImage("/sk.png"), 16, 16);
			flagsSprite = new Sprite(Image.createImage("/hud_flags.png"), 17, 15);
			timerSprite = new Sprite(Image.createImage("/hud_timer.png"), 8, 14);

			try {
				publisherSplash = Image.createImage("/publisher_splash.png");
			} catch (Exception ex) {
			}

			try {
				urlBanner = Image.createImage("/RBS_playeroneURL.png");
			} catch (Exception ex) {
			}

			try {
				titleImage = Image.createImage("/title.png");
			} catch (Exception ex) {
			}

			barImage = Image.createImage("/bar24.png");
			// Each row image is turned into a pixel array right after loading. Rows are drawn only
			// from these arrays.
			cacheTile(barImage);
			edgeImage = Image.createImage("/edge24.png");
			cacheLeftEdge(edgeImage);
			edgeMaskImage = Image.createImage("/edge24M.png");
			cacheRightEdge(edgeMaskImage);
			barImageRight = Image.createImage("/bar24R.png");
			cacheSelTile(barImageRight);
			edgeImageRight = Image.createImage("/edge24R.png");
			cacheSelLeftEdge(edgeImageRight);
			edgeMaskImageRight = Image.createImage("/edge24RM.png");
			cacheSelRightEdge(edgeMaskImageRight);
			padlockImage = Image.createImage("/padlock.png");
			timerBackground = Image.createImage("/RBS6_gametimer_bg.png");
			playerIcons = new Sprite(Image.createImage("/playercpuicons.png"), 21, 34);
			onOffSprite = new Sprite(Image.createImage("/onoff.png"), 16, 15);
			versusImage = Image.createImage("/vs.png");
			ballsSprite = new Sprite(Image.createImage("/langballs_X64Y36.png"), 64, 36);
			discSprite = new Sprite(Image.createImage("/disc_rbs.png"), 32, 32);
			// Reference pixel (16, 16) is the centre of the 32×32 frame, so setRefPixelPosition
			// centres the disc.
			discSprite.defineReferencePixel(16, 16);
			discAllSprite = new Sprite(Image.createImage("/disc_all.png"), 32, 32);
			discAllSprite.defineReferencePixel(16, 16);
		} catch (Exception ex) {
		}

		assetsLoaded = true;
	}

	private void drawRow(Graphics graphics, int y, int row) {
		paintRow(graphics, 0, y, row);
	}

	/**
	 * Draws the tile's part that lies on the 320-wide screen: the panels slide past its edges, and
	 * the emulator's drawRGB fails on pixels outside it.
	 */
	private void drawTile(Graphics graphics, int[] rgb, int width, int x, int y, int height) {
		// cut is the pixels left of x 0 and over the pixels past 320. For example, x = -10 and
		// width 24 give cut 10, so 14 columns are drawn at x 0 starting from column 10 of the
		// tile.
		int cut = x < 0 ? -x : 0, over = x + width > 320 ? x + width - 320 : 0;
		if (width - cut - over > 0) {
			graphics.drawRGB(rgb, cut, width, x + cut, y, width - cut - over, height, true);
		}
	}

	/**
	 * Draws one bar row as tiles stepping tileWidth from tileWidth up to 320 - tileWidth. The
	 * first tile is the left edge, shifted 4 px left, the tile at endX - tileWidth is the right
	 * edge, and the rest are bar tiles. The highlighted set is used when row equals the cursor.
	 * Row -1 draws a plain bar with no decorations, as drawPanels uses it.
	 */
	private void paintRow(Graphics graphics, int offsetX, int y, int row) {
		startX = tileWidth;
		endX = 320 - tileWidth;

		for (int px = startX; px < endX; px += tileWidth) {
			if (row > -1 && row == cursor) {
				if (px == startX) {
					drawTile(graphics, selLeftEdgeRgb, edgeWidth, px + offsetX - 4, y, edgeHeight);
				} else if (px == endX - tileWidth) {
					drawTile(graphics, selRightEdgeRgb, edgeWidth, px + offsetX, y, edgeHeight);
				} else {
					drawTile(graphics, selTileRgb, tileWidth, px + offsetX, y, tileHeight);
				}
			} else {
				if (px == startX) {
					drawTile(graphics, leftEdgeRgb, edgeWidth, px + offsetX - 4, y, edgeHeight);
				} else if (px == endX - tileWidth) {
					drawTile(graphics, rightEdgeRgb, edgeWidth, px + offsetX, y, edgeHeight);
				} else {
					drawTile(graphics, tileRgb, tileWidth, px + offsetX, y, tileHeight);
				}
			}
		}

		if (row <   0) {
		} else {
			switch (menuItemIds[screenState][row]) {
			default:
				break ;

			// Toggle items 24 and 26 show an on/off icon near the right end, with frame 0 when
			// enabled and frame 1 when disabled.
			case 24:
				onOffSprite.setPosition(280 + offsetX, y + 5);

				if (musicEnabled) {
					onOffSprite.setFrame(0);
				} else {
					onOffSprite.setFrame(1);
				}

				onOffSprite.paint(graphics);
				break ;

			case 26:
				onOffSprite.setPosition(280 + offsetX, y + 5);

				if (effectsEnabled) {
					onOffSprite.setFrame(0);
				} else {
					onOffSprite.setFrame(1);
				}

				onOffSprite.paint(graphics);
			}

			// The highlighted row also advances the shared disc frame counter, once per paint.
			if (row == cursor && ++animFrame >= discSprite.getRawFrameCount()) {
				animFrame = 0;
			}
		}
	}

	/**
	 * Steps the arrow bounce and handles team choice on screen 51. From 12.0 px the offset goes
	 * 12.25, 12.625, 13.125, and so on, as the velocity grows by 0.125. After 18.75 comes 19.875,
	 * whose integer part 19 exceeds 18, so position and velocity reset to 12.0 and 0.25.
	 */
	private void updateBounce() {
		bounceState  += bounceVelocity;
		bounceVelocity += 1 << 13;

		if ((bounceState >> 16) > 18) {
			bounceState  = 3 << 18;
			bounceVelocity = 1 << 14;
		}

		bounceOffset = bounceState >> 16;

		// Down and up switch between the panels; left and right cycle the selected side's team
		// within 0..5.
		if (leftSelected) {
			if (GameCore.downPressed) {
				GameCore.downPressed  = false;
				leftSelected = false;
			}

			if (GameCore.leftPressed) {
				GameCore.leftPressed = false;
				--TournamentScreen.leftTeam;

				if (TournamentScreen.leftTeam < 0) {
					TournamentScreen.leftTeam = 5;
				}

				// A clash caused by the left team is resolved by redrawing the right team at
				// random until the two differ.
				if (TournamentScreen.leftTeam == TournamentScreen.rightTeam) {
					while (TournamentScreen.leftTeam == TournamentScreen.rightTeam) {
						TournamentScreen.rightTeam = GameCore.random(6);
					}
				}
			}

			if (GameCore.rightPressed) {
				GameCore.rightPressed = false;
				++TournamentScreen.leftTeam;

				if (TournamentScreen.leftTeam > 5) {
					TournamentScreen.leftTeam = 0;
				}

				if (TournamentScreen.leftTeam == TournamentScreen.rightTeam) {
					while (TournamentScreen.leftTeam == TournamentScreen.rightTeam) {
						TournamentScreen.rightTeam = GameCore.random(6);
					}
				}
			}
		} else {
			if (GameCore.upPressed) {
				GameCore.upPressed  = false;
				leftSelected = true;
			}

			if (GameCore.leftPressed) {
				GameCore.leftPressed = false;
				--TournamentScreen.rightTeam;

				if (TournamentScreen.rightTeam < 0) {
					TournamentScreen.rightTeam = 5;
				}

				// A clash caused by the right team is resolved by stepping one more team in the
				// same direction. For example, with left 3 and right 2, pressing right gives 3 and
				// then 4.
				if (TournamentScreen.leftTeam == TournamentScreen.rightTeam) {
					--TournamentScreen.rightTeam;

					if (TournamentScreen.rightTeam < 0) {
						TournamentScreen.rightTeam = 5;
					}
				}
			}

			if (GameCore.rightPressed) {
				GameCore.rightPressed = false;
				++TournamentScreen.rightTeam;

				if (TournamentScreen.rightTeam > 5) {
					TournamentScreen.rightTeam = 0;
				}

				if (TournamentScreen.leftTeam == TournamentScreen.rightTeam) {
					++TournamentScreen.rightTeam;

					if (TournamentScreen.rightTeam > 5) {
						TournamentScreen.rightTeam = 0;
					}
				}
			}
		}
	}

	/**
	 * scrollX grows by scrollSpeed and the speed by 2 per frame, so the slide accelerates. Once
	 * scrollX reaches 320, the screen width, the panels are no longer drawn.
	 */
	public final void slideIn(Graphics graphics) {
		if (scrollX < 320) {
			scrollX += scrollSpeed;
			scrollSpeed += 2;
		}

		if (scrollX < 320) {
			panelX = -scrollX;
			drawPanels(graphics, false, false);
		}
	}

	/**
	 * The slide slows by 2 per frame and is clamped at 0, where the panels rest.
	 */
	public final void slideOut(Graphics graphics) {
		if (scrollX != 0) {
			scrollX -= scrollSpeed;
			scrollSpeed -= 2;

			if (scrollX < 0) {
				scrollX = 0;
			}
		}

		if (scrollX < 320) {
			panelX = -scrollX;
			drawPanels(graphics, false, true);
		}
	}

	/**
	 * Zeroes the slide state, then draws both panels in place without arrows or score numbers.
	 */
	public final void drawPanelsStill(Graphics graphics) {
		scrollX = 0;
		scrollSpeed = 0;
		panelX = 0;
		drawPanels(graphics, false, false);
	}

	/**
	 * The upper bar is at y 64 and moves with scrollX, and the lower bar is at y 152 and moves
	 * with panelX. reset comes from screen 51 and also shows the bouncing arrows. discMode shows
	 * each side's score number in place of its player icon.
	 */
	public final void drawPanels(Graphics graphics, boolean reset, boolean discMode) {
		paintRow(graphics, scrollX, 64, -1);

		if (reset) {
			scrollX = 0;
			scrollSpeed = 0;
			panelX = 0;
		}

		// When TournamentScreen.stateChanged is set, the icons, versus mark and right team are
		// left out, and the lower bar shows text 50 instead.
		if (!TournamentScreen.stateChanged) {
			if (discMode) {
				GameCore.game.drawNumber(graphics, GameCore.settings.scores[0], 2, 286 + scrollX, 68);
			} else {
				if (GameCore.settings.leftLocked) {
					playerIcons.setFrame(1);
				} else {
					playerIcons.setFrame(0);
				}

				playerIcons.setPosition(290 + scrollX, 59);
				playerIcons.paint(graphics);
			}
		}

		// Names wider than 240 in font 0 are drawn in font 1.
		if (GameCore.textRenderer.textWidth(teamImageIds[TournamentScreen.leftTeam], 0) > 240) {
			GameCore.textRenderer.drawText(graphics, teamImageIds[TournamentScreen.leftTeam], 160 + scrollX, 77, 17, 1);
		} else {
			GameCore.textRenderer.drawText(graphics, teamImageIds[TournamentScreen.leftTeam], 160 + scrollX, 77, 17, 0);
		}

		// Arrows sit half the name width plus bounceOffset to each side of centre, with a third
		// arrow below the name. Transforms 5 and 6 are Sprite.TRANS_ROT90 and TRANS_ROT270, and 0
		// is TRANS_NONE.
		if (reset && leftSelected) {
			GameCore.arrowSprite.setFrame(0);
			GameCore.arrowSprite.setRefPixelPosition(160 - bounceOffset - (GameCore.textRenderer.textWidth(teamImageIds[TournamentScreen.leftTeam], 0) >> 1), 76);
			GameCore.arrowSprite.setTransform(5);
			GameCore.arrowSprite.paint(graphics);
			GameCore.arrowSprite.setRefPixelPosition(160 + bounceOffset + (GameCore.textRenderer.textWidth(teamImageIds[TournamentScreen.leftTeam], 0) >> 1), 76);
			GameCore.arrowSprite.setTransform(6);
			GameCore.arrowSprite.paint(graphics);
			GameCore.arrowSprite.setRefPixelPosition(160, 76 + (bounceOffset + 6));
			GameCore.arrowSprite.setTransform(0);
			GameCore.arrowSprite.paint(graphics);
		}

		if (TournamentScreen.stateChanged) {
			paintRow(graphics, panelX, 152, -1);
			GameCore.textRenderer.drawText(graphics, 50, 160 + panelX, 165, 17, 0);

			return;
		}

		if (!discMode) {
			if (SoundFx.useTextVersus) {
				// The versus mark sits at y 120 and moves down four times as fast as the slide.
				GameCore.textRenderer.drawText(graphics, 69, 160, 108 + (scrollX << 2) + 12, 17, 0);
			} else {
				graphics.drawImage(versusImage, 160, 108 + (scrollX << 2) + 12, 3);
			}
		}

		paintRow(graphics, panelX, 152, -1);

		if (discMode) {
			GameCore.game.drawNumber(graphics, GameCore.settings.scores[1], 2, 286 + panelX, 156);
		} else {
			if (GameCore.settings.rightLocked) {
				playerIcons.setFrame(1);
			} else {
				playerIcons.setFrame(0);
			}

			playerIcons.setPosition(14 + panelX, 147);
			playerIcons.paint(graphics);
		}

		if (GameCore.textRenderer.textWidth(teamImageIds[TournamentScreen.rightTeam], 0) > 240) {
			GameCore.textRenderer.drawText(graphics, teamImageIds[TournamentScreen.rightTeam], 160 + panelX, 165, 17, 1);
		} else {
			GameCore.textRenderer.drawText(graphics, teamImageIds[TournamentScreen.rightTeam], 160 + panelX, 165, 17, 0);
		}

		if (reset && !leftSelected) {
			GameCore.arrowSprite.setFrame(0);
			GameCore.arrowSprite.setRefPixelPosition(160 - bounceOffset - (GameCore.textRenderer.textWidth(teamImageIds[TournamentScreen.rightTeam], 0) >> 1), 164);
			GameCore.arrowSprite.setTransform(5);
			GameCore.arrowSprite.paint(graphics);
			GameCore.arrowSprite.setRefPixelPosition(160 + bounceOffset + (GameCore.textRenderer.textWidth(teamImageIds[TournamentScreen.rightTeam], 0) >> 1), 164);
			GameCore.arrowSprite.setTransform(6);
			GameCore.arrowSprite.paint(graphics);
			// The third arrow goes above the lower name. Transform 3 is Sprite.TRANS_ROT180, so it
			// points the opposite way to the upper one.
			GameCore.arrowSprite.setRefPixelPosition(160, 164 - (bounceOffset + 6));
			GameCore.arrowSprite.setTransform(3);
			GameCore.arrowSprite.paint(graphics);
		}
	}

	/**
	 * Called once per frame until it returns true, loading assets on the first call. Steps 0 to 3
	 * draw the publisher splash on white, and step 4 draws the title background. At 8 per call, a
	 * fade from 255 to 0 or from 0 to 255 takes 32 calls, so the intro takes 32 calls, a 1200 ms
	 * hold, then 32 calls each for the next two fades.
	 */
	public final boolean drawIntro(Graphics graphics) {
		if (!assetsLoaded) {
			loadAssets();
		}

		if (startTime == 0) {
			startTime = System.currentTimeMillis();
		}

		if (introState == 4) {
			drawBackground(graphics, 0);
		} else {
			graphics.setColor(0xFFFFFF);
			graphics.fillRect(0, 0, 320, 240);

			if (publisherSplash != null && publisherSplash != null) {
				graphics.drawImage(publisherSplash, 160, 120, 3);
			}

			if (urlBanner != null) {
				graphics.drawImage(urlBanner, 160, 180, 3);
			}
		}

		// splash sequence; returns true once the last step has finished
		switch (introState) {
		case 0:
			fadeAlpha = 255;
			introState = 1;
			break ;

		case 1:
			fadeAlpha -= 8;

			if (fadeAlpha <= 0) {
				fadeAlpha = 0;
				introState = 2;
				fadeStartTime = System.currentTimeMillis();
			}

			break ;

		case 2:
			if (System.currentTimeMillis() - fadeStartTime > 1200) {
				introState = 3;
			}

			break ;

		case 3:
			fadeAlpha += 8;

			if (fadeAlpha >= 255) {
				fadeAlpha = 255;
				introState = 4;
			}

			break ;

		case 4:
			fadeAlpha -= 8;

			if (fadeAlpha <= 0) {
				fadeAlpha = 0;

				return true;
			}
		}

		return false;
	}

	/**
	 * Anchor 17 is Graphics.TOP | HCENTER, so headings are centred on x 160 with their top at y
	 * 16.
	 */
	public final void drawHeading(Graphics graphics, int imageId) {
		GameCore.textRenderer.drawText(graphics, imageId, 160, 16, 17, 0);
	}

	/**
	 * Fills 31 bands, 8 px high, in rising red: the shade is 31 * (i >> 1), capped at 255 and
	 * halved. For example, band 9 gives 124 and so red 62. A fade value in 0..100 also draws the
	 * title, or fallback text if the title failed to load, and enables the progress bar.
	 */
	public final void drawBackground(Graphics graphics, int fade) {
		for (int i = 0; i < 31; ++i) {
			shade = 31 * (i >> 1);

			if (shade > 255) {
				shade = 255;
			}

			graphics.setColor(shade >> 1, 0, 0);
			graphics.fillRect(0, i * 8, 320, 8);
		}

		if (fade >= 0 && fade <= 100) {
			if (titleImage == null) {
				graphics.setColor(0);
				graphics.fillRect(0, 0, 320, 240);
				graphics.setColor(0x0000FF);
				// Anchors 33 (BOTTOM | HCENTER) and 17 (TOP | HCENTER) put the two lines just
				// above and below y 120.
				graphics.drawString("PREMIER CUP", 160, 116, 33);
				graphics.setColor(0xFFFF00);
				graphics.drawString("RUGBY  2009", 160, 124, 17);
			} else {
				graphics.drawImage(titleImage, 160, 120, 3);
			}

			loadingVisible = true;
		} else {
			loadingVisible = false;
		}
	}

	// read pixels and apply alpha mask
	private void cacheTile(Image image) {
		// AND with 0xB0FFFFFF caps each pixel's alpha at 0xB0, so plain bar tiles draw partly
		// see-through when drawRGB processes alpha. Fully transparent pixels stay transparent.
		tileWidth = image.getWidth();
		tileHeight = image.getHeight();
		tileRgb = new int[tileWidth * tileHeight];
		image.getRGB(tileRgb, 0, tileWidth, 0, 0, tileWidth, tileHeight);

		for (int i = 0; i < tileRgb.length; ++i) {
			tileRgb[i]  = tileRgb[i] & 0xB0FFFFFF;
		}
	}

	/**
	 * Highlighted tiles keep their alpha, so the selected row draws with its own transparency and
	 * is not dimmed.
	 */
	private void cacheSelTile(Image image) {
		tileWidth = image.getWidth();
		tileHeight = image.getHeight();
		selTileRgb = new int[tileWidth * tileHeight];
		image.getRGB(selTileRgb, 0, tileWidth, 0, 0, tileWidth, tileHeight);

		for (int i = 0; i < tileRgb.length; ++i) {
			selTileRgb[i]  = selTileRgb[i] & 0xFFFFFFFF;
		}
	}

	/**
	 * Same alpha cap as the plain bar tiles, for the left end of unselected rows.
	 */
	private void cacheLeftEdge(Image image) {
		edgeWidth = image.getWidth();
		edgeHeight = image.getHeight();
		leftEdgeRgb = new int[edgeWidth * edgeHeight];
		image.getRGB(leftEdgeRgb, 0, edgeWidth, 0, 0, edgeWidth, edgeHeight);

		for (int i = 0; i < leftEdgeRgb.length; ++i) {
			if (leftEdgeRgb[i] == 0xFF00FF) {
				leftEdgeRgb[i]  = leftEdgeRgb[i] & 0xB0FFFFFF;
			} else {
				leftEdgeRgb[i]  = leftEdgeRgb[i] & 0xB0FFFFFF;
			}
		}
	}

	private void cacheRightEdge(Image image) {
		edgeWidth = image.getWidth();
		edgeHeight = image.getHeight();
		rightEdgeRgb = new int[edgeWidth * edgeHeight];
		image.getRGB(rightEdgeRgb, 0, edgeWidth, 0, 0, edgeWidth, edgeHeight);

		for (int i = 0; i < rightEdgeRgb.length; ++i) {
			if (rightEdgeRgb[i] == 0xFF00FF) {
				rightEdgeRgb[i]  = rightEdgeRgb[i] & 0xB0FFFFFF;
			} else {
				rightEdgeRgb[i]  = rightEdgeRgb[i] & 0xB0FFFFFF;
			}
		}
	}

	/**
	 * Highlighted edges keep their alpha, like the highlighted tiles.
	 */
	private void cacheSelLeftEdge(Image image) {
		edgeWidth = image.getWidth();
		edgeHeight = image.getHeight();
		selLeftEdgeRgb = new int[edgeWidth * edgeHeight];
		image.getRGB(selLeftEdgeRgb, 0, edgeWidth, 0, 0, edgeWidth, edgeHeight);

		for (int i = 0; i < selLeftEdgeRgb.length; ++i) {
			if (selLeftEdgeRgb[i] == 0xFF00FF) {
				selLeftEdgeRgb[i]  = (selLeftEdgeRgb[i] & 0xFFFFFFFF);
			} else {
				selLeftEdgeRgb[i]  = selLeftEdgeRgb[i] & 0xFFFFFFFF;
			}
		}
	}

	private void cacheSelRightEdge(Image image) {
		edgeWidth = image.getWidth();
		edgeHeight = image.getHeight();
		selRightEdgeRgb = new int[edgeWidth * edgeHeight];
		image.getRGB(selRightEdgeRgb, 0, edgeWidth, 0, 0, edgeWidth, edgeHeight);

		for (int i = 0; i < selRightEdgeRgb.length; ++i) {
			if (selRightEdgeRgb[i] == 0xFF00FF) {
				selRightEdgeRgb[i]  = (selRightEdgeRgb[i] & 0xFFFFFFFF);
			} else {
				selRightEdgeRgb[i]  = selRightEdgeRgb[i] & 0xFFFFFFFF;
			}
		}
	}

	/**
	 * Draws the match HUD: each team's flag and two-digit score, the match time and the power bar.
	 * A score is split into tens and units digit frames; for example, 17 gives frames 1 and 7.
	 */
	public final void drawScoreHud(Graphics graphics, int leftScore, int rightScore) {
		// Returns without drawing if the flag sprite never loaded.
		if (flagsSprite == null) {
			return;
		}

		flagsSprite.setFrame(TournamentScreen.leftTeam);
		flagsSprite.setPosition(3, 4);
		flagsSprite.paint(graphics);
		timerSprite.setFrame(leftScore / 10);
		timerSprite.setPosition(4 + flagsSprite.getWidth() + 1, 5);
		timerSprite.paint(graphics);
		timerSprite.setFrame(leftScore % 10);
		timerSprite.setPosition(4 + flagsSprite.getWidth() + 1 + 9, 5);
		timerSprite.paint(graphics);
		flagsSprite.setFrame(TournamentScreen.rightTeam);
		flagsSprite.setPosition(62, 4);
		flagsSprite.paint(graphics);
		timerSprite.setFrame(rightScore / 10);
		timerSprite.setPosition(43, 5);
		timerSprite.paint(graphics);
		timerSprite.setFrame(rightScore % 10);
		timerSprite.setPosition(52, 5);
		timerSprite.paint(graphics);
		graphics.drawImage(timerBackground, 291, 2, 20);

		GameCore.game.drawNumber(graphics, GameCore.settings.matchTime, 2, 295, 6);

		hudY = 8;
		// The bar is centred on x 160, moved 3 px right, with its frame drawn 4 px up and left of
		// it.
		hudX = 160 - (GameCore.powerBarSprite.getWidth() >> 1) + 3;
		GameCore.powerBarFrameSprite.setPosition(hudX - 4, hudY - 4);
		GameCore.powerBarFrameSprite.paint(graphics);
		// PowerMeter.level is 16.16 fixed point. Clipping to level >> 16 pixels shows that much of
		// the bar; for example, 40 << 16 shows 40 px.
		graphics.setClip(hudX, hudY, PowerMeter.level >> 16, 8);
		GameCore.powerBarSprite.setPosition(hudX, hudY);
		GameCore.powerBarSprite.paint(graphics);
		GameCore.powerBarSprite.setFrame(GameCore.random(3));

		// The red overlay starts (level - excess) >> 16 px into the bar and stays within the clip.
		if (PowerMeter.excess > 0) {
			graphics.setColor(0xFF0000);
			graphics.fillRect(hudX
					+ (PowerMeter.level - PowerMeter.excess >> 16),
					hudY, PowerMeter.excess, GameCore.powerBarSprite.getHeight());
		}

		// Restores the full-screen clip so later drawing is not cut to the bar.
		graphics.setClip(0, 0, 320, 240);
	}
}
