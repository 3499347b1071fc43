/*
 * Runs a six-team round-robin tournament screen, and a separate page that shows group flags.
 * update() advances a state machine once per input frame and draw() renders whatever the current
 * state shows. The player picks a team, then for each of five rounds starts the player's own
 * fixture in the match engine and simulates the other two with simulateMatch. Results go into the
 * static results table, and points feed the standings and the reward and group flags. onMatchEnd,
 * runRound and update share the static state, currentRound, selectedIndex and pairSlot, so match
 * results come back into the correct round and fixture.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

public final class BattleScreen {

	/**
	 * startMatch clears this; onMatchEnd moves a non-tournament match to state 9 only when it is
	 * true.
	 */
	public static boolean finished = false;

	/**
	 * drawNumber picks frames by digit value, so frame n must show the digit n for 0 to 9.
	 */
	public static Sprite digitSprite;
	
	/**
	 * Two entries per team: index team*2 is granted for topping the table, and team*2+1 for
	 * topping it with 10 points. Only entry 0 starts set.
	 */
	public boolean[] unlockedFlags = new boolean[] { true, false, false, false, false, false, false, false, false, false, false, false };
	/**
	 * Per-team, six entries; set in state 11 when a reward screen has been shown.
	 */
	public boolean[] completed = new boolean[] { false, false, false, false, false, false };
	/**
	 * Set when the chosen team finishes first; page 1 of drawPageFlags crosses out the teams still
	 * false.
	 */
	public boolean[] cleared = new boolean[] { false, false, false, false, false, false };
	public boolean[] perfectClear = new boolean[] { false, false, false, false, false, false };	
	/**
	 * Each pathDone array runs parallel to the group list of the same letter; checkTrophies sets
	 * entry i when team indicesX[i] beat every other member of that group.
	 */
	public boolean[] pathDoneN = new boolean[] { false, false };
	public boolean[] pathDoneO = new boolean[] { false, false, false, false };
	public boolean[] pathDoneP = new boolean[] { false, false };
	
	private final int[] allIndices = new int[] { 0, 1, 2, 3, 4, 5 };
	private final int[] indicesN = new int[] { 0, 1 };
	private final int[] indicesO = new int[] { 0, 1, 2, 3 };
	private final int[] indicesP = new int[] { 4, 5 };
	
	/**
	 * One counter per key index, raised by countPress only for sides a human controls.
	 */
	public int[] pressCounts = new int[10];

	/**
	 * 0 only before the first drawPage; afterwards it cycles 1 to 4, one page per value.
	 */
	private int phase;
	private int imageId = 112;
	private boolean[] activeFlags;
	private int[] activeIndices;
	private int layerX;
	private int layerY;

	/**
	 * Indexed by team; getSelectedCost falls back to 32 while no team is chosen.
	 */
	public int[] costs = new int[] { 24, 16, 32, 20, 16, 24 };
	/**
	 * startMatch hands speed + 1 to the engine, so team 4 runs at 8.
	 */
	public int[] speeds = new int[] { 8, 8, 9, 8, 7, 8 };
	public int[] colors = new int[] { 0xffffff, 0xff, 0xff0000, 0xff00, 0x6080ff, 0xff };
	public int[] highlightColors = new int[] { 0xff0000, 0xffffff, 0xffffff, 0xfe7a32, 0xff, 0xffffff };
	private boolean blinkOn = true;
	private int blinkTimer;

	/**
	 * Text ids per team passed to text.drawString; the Alt set is used in the standings rows.
	 */
	private final int[] iconFrames = new int[] { 5, 6, 8, 7, 10, 9 };
	private final int[] iconFramesAlt = new int[] { 11, 12, 14, 13, 16, 15 };

	/**
	 * Added per stat column by getStat, so one bonus lifts that column for every team.
	 */
	public int[] bonuses = new int[7];

	public static final int[] rowFrames = new int[] { 54, 55, 56, 57, 58, 59 };
	/**
	 * stats[team][column]. Column 3 picks the score-weight row in simulateMatch (75 or more uses
	 * row 0), and drawStats draws each value as a bar half its size.
	 */
	public final int[][] stats = new int[][] { { 80, 80, 90, 80, 75, 65 }, { 70, 60, 70, 70, 40, 50 }, { 80, 90, 90, 90, 90, 80 }, { 70, 60, 60, 70, 60, 60 }, { 70, 50, 50, 60, 50, 50 },
			{ 75, 85, 85, 85, 85, 75 } };
	// Each round pairs the six teams into three matches
	public static final int[][][] matchups = new int[][][] { 
		    { { 3, 4 }, { 0, 2 }, { 1, 5 } }, 
		    { { 2, 1 }, { 5, 3 }, { 4, 0 } }, 
		    { { 2, 4 }, { 3, 1 }, { 5, 0 } }, 
		    { { 3, 2 }, { 1, 0 }, { 5, 4 } }, 
		    { { 4, 1 }, { 0, 3 }, { 2, 5 } } };
	/**
	 * results[round][fixture][side], with side 0 the left team of matchups. reset fills it with -1
	 * for unplayed, and drawNumber draws nothing for negative values.
	 */
	public static int[][][] results = new int[5][3][2];
	public static int currentRound = 0;
	public static int subStep = 0;	
	public static int selectedIndex = -1;
	public int leftFrame;
	public int rightFrame;
	/**
	 * Screen state: 0 resets, 1 choose team, 2 confirm, 3 fixtures and standings, 4 open the match
	 * screen, 6 simulate the rest of the round, 7 round results, 10 final table, 11 rewards.
	 * onMatchEnd can also set 9.
	 */
	public static int state = 0;
	/**
	 * A win gives 2 points and a draw 1. Each round every team plays once, so five rounds give at
	 * most 10, and 10 means every match was won.
	 */
	public int[] points = new int[6];
	public int[] wins = new int[6];
	public int[] draws = new int[6];
	public int[] losses = new int[6];
	/**
	 * Team indices ordered by points, highest first; rankOrder[0] is the tournament winner.
	 */
	public int[] rankOrder = new int[6];
	public int moveCount = 0;
	/**
	 * Counts ended matches where the winning side's opponent was CPU-controlled.
	 */
	public int successCount = 0;
	/**
	 * A field reused as the loop counter by reset, sortStandings and draw, so none of these may
	 * run inside another's loop.
	 */
	private int loopIndex;
	public boolean isPlayerTurn;
	/**
	 * Loading progress for updateLoading, 0 to 4; startMatch rewinds it to 0.
	 */
	private int animStep;
	public static int leftIndex;
	public static int rightIndex;
	/**
	 * Cycles 0 to 3, one step per startMatch call.
	 */
	public static int variant;
	public static boolean pending = false;
	private int angle;
	public int selection;
	/**
	 * updateScroll adds 5 to the velocity and then the velocity to the offset on each call. Three
	 * calls give offsets 5, 15, 30, and the offset is clamped at 832.
	 */
	private int scrollOffset;
	private int scrollVelocity;
	private int rowIndex;
	public int leftScore;
	public int rightScore;
	/**
	 * Points scored per won phase. Row 0 averages 5.5 (22 over 4 entries) and row 1 about 4.1 (29
	 * over 7).
	 */
	private int[][] scoreWeights = new int[][] { { 3, 5, 7, 7 }, { 3, 3, 3, 3, 5, 5, 7 } };
	private int randomIndex;
	/**
	 * Fixture slot of the player's match in the current round, set by runRound and read by
	 * onMatchEnd.
	 */
	private int pairSlot;
	private int hundreds;
	private int tens;
	private int ones;
	/**
	 * Holds the color last passed to fillBand; resetColor sets it back to -1.
	 */
	private int lastColor = -1;
	
	/**
	 * n is the side (0 left, 1 right); an index outside pressCounts is ignored.
	 */
	public final void countPress(int n, int i) {
		if (i >= 0 && i < pressCounts.length) {
			if ((n == 0 && !GameCore.match.leftCpu) || (n == 1 && !GameCore.match.rightCpu)) {
				pressCounts[i]++;
			}
		}
	}
	
	/**
	 * Wraps 4 back to 1, so case 0 is never reached from here. Pages: 1 shows all six teams
	 * against cleared, then groups O, N and P.
	 */
	public final void advanceTable() {
		phase++;
		if (phase > 4) phase = 1;
		switch (phase) {
		case 0:
			imageId = 112;
			activeFlags = null;
			activeIndices = null;
			break;
		case 1:
			imageId = 113;
			activeFlags = cleared;
			activeIndices = allIndices;
			break;
		case 2:
			imageId = 114;
			activeFlags = pathDoneO;
			activeIndices = indicesO;
			break;
		case 3:
			imageId = 115;
			activeFlags = pathDoneN;
			activeIndices = indicesN;
			break;
		case 4:
			imageId = 116;
			activeFlags = pathDoneP;
			activeIndices = indicesP;
			break;
		}
	}
	
	/**
	 * On the very first call the title is drawn with imageId 112, before phase 0 is turned into
	 * page 1. Page 4 draws no image beyond the title.
	 */
	public final void drawPage(Graphics graphics) {
		GameCore.menu.drawTitle(graphics, imageId);
		// Phase 0 is only the starting value. The first draw moves it to the first page, and
		// advanceTable cycles through 1 to 4 afterwards.
		if (phase == 0) {
			phase = 1;
			imageId = 113;
			activeFlags = cleared;
			activeIndices = allIndices;
		}
		switch (phase) {
		case 0:
			break;
		case 1:
			graphics.drawImage(MenuScreen.sixNationsImage, 104, 104, Graphics.VCENTER | Graphics.HCENTER);
			break;
		case 2:
			graphics.drawImage(MenuScreen.tripleCrownImage, 104, 104, Graphics.VCENTER | Graphics.HCENTER);
			break;
		case 3:
			graphics.drawImage(MenuScreen.calcuttaImage, 104, 104, Graphics.VCENTER | Graphics.HCENTER);
			break;
		}
	}
	
	public final void drawPageFlags(Graphics graphics) {
		if (activeFlags != null && activeIndices != null) {
			for (int i = 0; i < activeIndices.length; i++) {
				// Divides the 208-pixel width into equal slots and centres the flag in slot i.
				// With 4 flags 20 pixels wide, the slot is 52 and x is 16, 68, 120, 172.
				layerX = ((208 / activeIndices.length) - ((Layer) MenuScreen.flagSprite).getWidth()) / 2 + ((208 / activeIndices.length) * i);
				layerY = 104;
				// Flag frames are numbered by team index.
				MenuScreen.flagSprite.setFrame(activeIndices[i]);
				MenuScreen.flagSprite.setRefPixelPosition(layerX, layerY);
				MenuScreen.flagSprite.paint(graphics);
				// activeFlags is indexed by position in activeIndices, not by team.
				if (!activeFlags[i]) {
					// cross out flags not yet achieved
					graphics.setColor(0xff0000);
					graphics.drawLine(layerX, layerY, layerX + ((Layer) MenuScreen.flagSprite).getWidth(), layerY + ((Layer) MenuScreen.flagSprite).getHeight());
					graphics.drawLine(layerX, layerY + ((Layer) MenuScreen.flagSprite).getHeight(), layerX + ((Layer) MenuScreen.flagSprite).getWidth(), layerY);
				}
			}
		}
	}

	public final int getSelectedCost() {
		return ((selectedIndex >= 0 && selectedIndex <= 5) ? costs[selectedIndex] : 32);
	}
	
	/**
	 * Only the team index is range-checked; j must be a valid stat column.
	 */
	public final int getStat(int i, int j) {
		return ((i < stats.length && i >= 0) ? (stats[i][j] + bonuses[j]) : -1);
	}
	
	/**
	 * selection starts at -1, so setFavouriteTeam must run before state 1 is drawn, because draw
	 * indexes iconFrames with it.
	 */
	public BattleScreen() {
		points = new int[6];
		wins = new int[6];
		draws = new int[6];
		losses = new int[6];

		moveCount = 0;
		successCount = 0;

		angle = 0;
		selection = -1;
	}

	public final void reset() {
		selectedIndex = -1;
		state = 1;
		scrollOffset = 0;
		scrollVelocity = 0;
		currentRound = 0;
		subStep = 0;
		// -1 marks every fixture unplayed; beats sees no win in -1 against -1.
		for (int i = 0; i < results.length; i++) {
			for (int j = 0; j < results[i].length; j++) {
				for (int k = 0; k < results[i][j].length; k++) {
					results[i][j][k] = -1;
				}
			}
		}
		for (loopIndex = 0; loopIndex < 6; loopIndex++) {
			points[loopIndex] = 0;
			wins[loopIndex] = 0;
			losses[loopIndex] = 0;
			draws[loopIndex] = 0;
		}
		// With all points zero no swap happens, so rankOrder becomes 0 to 5.
		sortStandings();
	}

	/**
	 * returnCode is stored as the left team's score and flags as the right's. For 21 against 14
	 * the left team gains 2 points and a win and the right team a loss.
	 */
	public final void recordResult(int i, int j, int returnCode, int flags) {
		results[i][j][0] = returnCode;
		results[i][j][1] = flags;

		if (returnCode == flags) {
			points[matchups[i][j][0]]++;
			points[matchups[i][j][1]]++;
			draws[matchups[i][j][0]]++;
			draws[matchups[i][j][1]]++;
			return;
		} else if (returnCode > flags) {
			points[matchups[i][j][0]] += 2;
			wins[matchups[i][j][0]]++;
			losses[matchups[i][j][1]]++;
		} else {
			points[matchups[i][j][1]] += 2;
			wins[matchups[i][j][1]]++;
			losses[matchups[i][j][0]]++;
		}
	}

	// Bubble sort of team indices by points, highest first
	private void sortStandings() {
		for (loopIndex = 0; loopIndex < 6; loopIndex++) {
			rankOrder[loopIndex] = loopIndex;
		}
		int loopCount = 0;
		while (loopCount == 0) {
			loopCount = 1;
			for (loopIndex = 0; loopIndex < 5; loopIndex++) {
				if (points[rankOrder[loopIndex]] < points[rankOrder[loopIndex + 1]]) {
					int i = rankOrder[loopIndex + 1];
					rankOrder[loopIndex + 1] = rankOrder[loopIndex];
					rankOrder[loopIndex] = i;
					loopCount = 0;
				}
			}
		}
	}

	/**
	 * Advances the tournament one step per call, according to state.
	 */
	public final void update() {
		switch (state) {
		case 0:
			reset();
			break;
		case 1:
			if (handleInput(false)) {
				state = 2;
				scrollOffset = 0;
				scrollVelocity = 0;
				break;
			} else if (GameCore.backPressed()) {
				GameCore.menu.close();
				GameCore.menu.clearHistory();
				GameCore.menu.setItem(0, 1);
				GameCore.menu.setItem(5, 0);
				GameCore.menu.goBack();
				break;
			}
			break;
		case 2:
			if (handleInput(true)) {
				state = 3;
				GameCore.clearKeys();
				GameCore.saveData();
				break;
			}
			break;
		case 3:
			// runRound returns 4 whenever the chosen team plays in the round. Every round lists
			// all six teams, so with a chosen team this always opens the match.
			if (GameCore.firePressed() || GameCore.selectPressed) {
				GameCore.selectPressed = false;
				state = runRound(currentRound, true, false);
			} else if (GameCore.backPressed()) {
				GameCore.menu.close();
				GameCore.menu.clearHistory();
				GameCore.menu.setItem(0, 1);
				GameCore.menu.setItem(5, 0);
				GameCore.menu.goBack();
			}
			break;
		// Repeats every update until onMatchEnd moves the state on.
		case 4:
			GameCore.menu.openScreen(53);
			break;
		case 6:
			// The player's fixture is skipped here because resolve is false; only the other two
			// are simulated and recorded.
			runRound(currentRound, false, true);
			state = 7;
			GameCore.clearKeys();
			GameCore.saveData();
			break;
		case 7:
			if (GameCore.selectPressed || GameCore.firePressed()) {
				GameCore.selectPressed = false;
				// Standings are re-sorted only as a round's results are confirmed, after all three
				// fixtures are recorded.
				sortStandings();
				currentRound++;
				if (currentRound >= matchups.length) {
					state = 10;
				} else {
					state = 3;
				}
			}
			break;
		case 10:
			if (GameCore.selectPressed || GameCore.firePressed()) {
				GameCore.selectPressed = false;
				// The player's team won and still lacks a reward: the rewards screen comes first.
				if (rankOrder[0] == selectedIndex && (!unlockedFlags[selectedIndex << 1] || !completed[selectedIndex]
						|| (points[selectedIndex] == 10 && !unlockedFlags[(selectedIndex << 1) + 1]))) {
					state = 11;
					break;
				}
				state = 0;
				GameCore.menu.switchScreen(0);
				GameCore.menu.clearHistory();
				if (rankOrder[0] == selectedIndex) {
					cleared[selectedIndex] = true;
					if (points[selectedIndex] == 10) {
						perfectClear[selectedIndex] = true;
					}
                }
				checkTrophies();
				selectedIndex = -1;
				// Menu entries 0, 1 and 2 preselect teams 0, 5 and 4; entries 3 and 4 pick a
				// random team. Other values keep the current selection.
				switch (MenuScreen.menuIndex) {
				case 0:
					setFavouriteTeam(0);
					break;
				case 1:
					setFavouriteTeam(5);
					break;
				case 2:
					setFavouriteTeam(4);
					break;
				case 3:
				case 4:
					setFavouriteTeam(-1);
					break;
				}
			}
			break;
		case 11:
			if (GameCore.selectPressed || GameCore.firePressed()) {
				GameCore.selectPressed = false;
				state = 0;
				GameCore.menu.switchScreen(0);
				GameCore.menu.clearHistory();
				// Reached only after the first-place check in state 10, so cleared is correct to
				// set here.
				unlockedFlags[(selectedIndex << 1)] = true;
				if (points[selectedIndex] == 10) {
                    unlockedFlags[(selectedIndex << 1) + 1] = true;
                }
				completed[selectedIndex] = true;
				cleared[selectedIndex] = true;
				if (points[selectedIndex] == 10) {
                    perfectClear[selectedIndex] = true;
                }
				checkTrophies();
				selectedIndex = -1;
			}
			break;
		}
	}

	// A group trophy is won when the selected team beat every other team of its group
	private void checkTrophies() {
		if (contains(selectedIndex, indicesO)) {
			boolean beatsAll = true;
			for (int i = 0; i < indicesO.length; i++) {
				if (!beats(selectedIndex, indicesO[i])) {
					beatsAll = false;
				}
			}
			if (beatsAll) {
				for (int i = 0; i < indicesO.length; i++) {
					if (indicesO[i] == selectedIndex) {
						pathDoneO[i] = true;
					}
				}
			}
		}
		if (contains(selectedIndex, indicesP)) {
			boolean beatsAll = true;
			for (int i = 0; i < indicesP.length; i++) {
				if (!beats(selectedIndex, indicesP[i])) {
					beatsAll = false;
				}
			}
			if (beatsAll) {
				for (int i = 0; i < indicesP.length; i++) {
					if (indicesP[i] == selectedIndex) {
						pathDoneP[i] = true;
					}
				}
			}
		}
		if (contains(selectedIndex, indicesN)) {
			boolean beatsAll = true;
			for (int i = 0; i < indicesN.length; i++) {
				if (!beats(selectedIndex, indicesN[i])) {
					beatsAll = false;
				}
			}
			if (beatsAll) {
				for (int i = 0; i < indicesN.length; i++) {
					if (indicesN[i] == selectedIndex) {
						pathDoneN[i] = true;
					}
				}
			}
		}
		GameCore.clearKeys();
		GameCore.saveData();
	}

	private boolean contains(int value, int[] array) {
		for (int i = 0; i < array.length; i++) {
			if (array[i] == value) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Scans every fixture in either orientation and returns on the first win. The fifteen fixtures
	 * cover each pair of teams exactly once, so a draw, a loss or an unplayed match gives false.
	 */
	private boolean beats(int player, int opponent) {
		if (player == opponent) {
			return true;
		}
		for (int i = 0; i < results.length; i++) {
			for (int j = 0; j < results[i].length; j++) {
				if (matchups[i][j][0] == player && matchups[i][j][1] == opponent) {
					if (results[i][j][0] > results[i][j][1]) {
						return true;
					}
				} else if (matchups[i][j][0] == opponent && matchups[i][j][1] == player) {
					if (results[i][j][1] > results[i][j][0]) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public final void draw(Graphics graphics) {
		switch (state) {
		case 0:
			break;
		case 1:
			MenuScreen.inMatch = false;
			GameCore.menu.drawTitle(graphics, 48);
			GameCore.text.drawString(graphics, iconFrames[selection], 104, 19, Graphics.VCENTER | Graphics.HCENTER, 0);
			GameCore.menu.drawArrow(graphics, 8, 25, 5, 2, 0xffff00);
			GameCore.menu.drawArrow(graphics, 200, 25, 5, 0, 0xffff00);
			drawStats(graphics, selection, 59, 69);
			GameCore.menu.drawSoftKeys(graphics, 0, 2);
			break;
		case 2:
			MenuScreen.inMatch = false;
			GameCore.menu.drawTitle(graphics, 49);
			updateScroll(graphics, true);
			GameCore.text.drawString(graphics, iconFrames[selection], 104, 104, Graphics.VCENTER | Graphics.HCENTER, 0);
			GameCore.menu.drawSoftKeys(graphics, 0, 2);
			break;
		case 3:
			MenuScreen.inMatch = false;
			GameCore.menu.drawTitle(graphics, 60);
			// fillBand takes a top and a bottom row, so this fills rows 30 to 83. setColor ignores
			// the top byte, so the value acts as a plain RGB color.
			fillBand(graphics, 0x80004080, 30, 84);
			int i;
			// alternates between the round's fixtures and the standings table
			if (!blinkOn) {
                for (i = 0; i < matchups[currentRound].length; i++) {
                    leftFrame = matchups[currentRound][i][0];
                    rightFrame = matchups[currentRound][i][1];
                    MenuScreen.flagSprite.setFrame(leftFrame);
                    // Fixture rows are 16 pixels apart.
                    MenuScreen.flagSprite.setPosition(52, 34 + (i << 4));
                    MenuScreen.flagSprite.paint(graphics);
                    GameCore.text.drawString(graphics, 63, 104, 34 + (i << 4) + 8, Graphics.TOP | Graphics.HCENTER, 0);
                    MenuScreen.flagSprite.setFrame(rightFrame);
                    MenuScreen.flagSprite.setPosition(156 - MenuScreen.flagSprite.getWidth() + 2, 34 + (i << 4));
                    MenuScreen.flagSprite.paint(graphics);
                }
			}
			if (blinkOn) {
				fillBand(graphics, 0xa00080ff, 19, 126);
                GameCore.text.drawString(graphics, 83, 192, 27, Graphics.TOP | Graphics.HCENTER, 0);
                GameCore.text.drawString(graphics, 81, 168, 27, Graphics.TOP | Graphics.HCENTER, 0);
                GameCore.text.drawString(graphics, 82, 150, 27, Graphics.TOP | Graphics.HCENTER, 0);
                GameCore.text.drawString(graphics, 80, 132, 27, Graphics.TOP | Graphics.HCENTER, 0);
				// Rows are 12 pixels apart, with columns for wins at 132, draws at 150, losses at
				// 168 and two-digit points at 188.
				for (loopIndex = 0; loopIndex < 6; loopIndex++) {
					GameCore.text.drawString(graphics, iconFramesAlt[rankOrder[loopIndex]], 2, 40 + (12 * loopIndex), Graphics.TOP | Graphics.LEFT, 0);
                    drawNumber(graphics, points[rankOrder[loopIndex]], 2, 188, (40 + (12 * loopIndex)) - 9);
                    drawNumber(graphics, losses[rankOrder[loopIndex]], 1, 168, (40 + (12 * loopIndex)) - 9);
                    drawNumber(graphics, draws[rankOrder[loopIndex]], 1, 150, (40 + (12 * loopIndex)) - 9);
                    drawNumber(graphics, wins[rankOrder[loopIndex]], 1, 132, (40 + (12 * loopIndex)) - 9);
				}
			}
			if (++blinkTimer > 25) {
				blinkTimer = 0;
				blinkOn = !blinkOn;
			}
			GameCore.menu.drawSoftKeys(graphics, 0, 2);
			break;
		case 7:
			MenuScreen.inMatch = false;
			GameCore.menu.drawTitle(graphics, 61);
			// Bottom row is 34 + 3*32 - 9 = 121 for three fixtures.
			fillBand(graphics, 0x80004080, 26, 34 + (matchups[currentRound].length << 5) - 9);
			for (i = 0; i < matchups[currentRound].length; i++) {
                leftFrame = matchups[currentRound][i][0];
                rightFrame = matchups[currentRound][i][1];
                MenuScreen.flagSprite.setFrame(leftFrame);
                MenuScreen.flagSprite.setPosition(52 - MenuScreen.flagSprite.getWidth(), 34 + (i << 5));
                MenuScreen.flagSprite.paint(graphics);
                // An unplayed result of -1 draws no digits.
                drawNumber(graphics, results[currentRound][i][0], 2, 60, 34 + (i << 5));
                MenuScreen.flagSprite.setFrame(rightFrame);
                MenuScreen.flagSprite.setPosition(156, 34 + (i << 5));
                MenuScreen.flagSprite.paint(graphics);
                drawNumber(graphics, results[currentRound][i][1], 2, 132, 34 + (i << 5));
			}
			GameCore.menu.drawSoftKeys(graphics, 0, -1);
			break;
		case 10:
			MenuScreen.inMatch = false;
			GameCore.menu.drawTitle(graphics, 117);
			graphics.drawImage(MenuScreen.sixNationsImage, 104, 104, Graphics.VCENTER | Graphics.HCENTER);
			GameCore.text.drawString(graphics, iconFrames[rankOrder[0]], 104, 104, Graphics.TOP | Graphics.HCENTER, 0);
			GameCore.menu.drawSoftKeys(graphics, 0, -1);
			break;
		case 11:
			MenuScreen.inMatch = false;
			GameCore.menu.drawTitle(graphics, 90);
			int boxY = 36;
			// Boxes stack 50 pixels apart from row 36, one per pending reward, using the same
			// tests state 11 uses to grant them.
			if (!unlockedFlags[selectedIndex << 1]) {
                Dialog.setBounds(4, 36, 200, 48);
                Dialog.setText(91, 0);
                GameCore.text.drawBox(graphics);
                boxY += 50;
			}
            if (points[selectedIndex] == 10 && !unlockedFlags[(selectedIndex << 1) + 1]) {
                Dialog.setBounds(4, boxY, 200, 48);
                Dialog.setText(92, 0);
                GameCore.text.drawBox(graphics);
                boxY += 50;
            }
            if (!completed[selectedIndex]) {
                Dialog.setBounds(4, boxY, 200, 48);
                Dialog.setText(93, 0);
                GameCore.text.drawBox(graphics);
            }
            GameCore.menu.drawSoftKeys(graphics, 0, -1);
			break;
		}
	}

	public final void startMatch(boolean playerTurn, int leftIdx, int rightIdx, int diffLeft, int diffRight) {
		finished = false;
		isPlayerTurn = playerTurn;
		// The engine receives each team's speed plus one; leftIdx and rightIdx must be 0 to 5.
		GameCore.engine.leftSpeed = speeds[leftIdx] + 1;
		GameCore.engine.rightSpeed = speeds[rightIdx] + 1;
		animStep = 0;
		leftIndex = leftIdx;
		rightIndex = rightIdx;
		variant = variant + 1;
		if (variant > 3) {
			variant = 0;
		}
		GameCore.engine.prepare();
		pending = false;
	}

	/** A match between the two teams chosen, not part of the tournament. */
	public final void startMatch(int leftIdx, int rightIdx) {
		startMatch(false, leftIdx, rightIdx, GameCore.random(3), GameCore.random(5));
	}

	/**
	 * Call once per frame after startMatch; it returns true once both teams have loaded. Each
	 * loadTeam call is polled until it reports done, and the loader is reset between teams.
	 */
	public final boolean updateLoading() {
		switch (animStep) {
		case 0:
			GameCore.engine.resetLoader();
			animStep = 1;
			break;
		case 1:
			if (GameCore.engine.loadTeam(0, leftIndex)) {
				GameCore.engine.resetLoader();
				animStep = 2;
			}
			break;
		case 2:
			if (GameCore.engine.loadTeam(1, rightIndex)) {
				GameCore.engine.resetLoader();
				animStep = 3;
			}
			break;
		case 3:
			animStep = 4;
			break;
		case 4:
			return true;
		}
		return false;
	}
	
	public final int getScoreBonus() {
		return 0;		
	}
	
	public final int getTimeBonus() {
		return 0;		
	}
	
	public final int getSpeedBonus() {
		return 0;
	}

	/**
	 * Teams 0, 4 and 5 are kept; any other value picks a random team from 0 to 5.
	 */
	public final void setFavouriteTeam(int i) {
		switch (i) {
		case 0:
		case 4:
		case 5:
            selection = i;
            break;
		default:
			selection = GameCore.random(6);
			break;
		}
		// Spaces teams 682 apart from 2048; selection 3 gives 4094.
		angle = 2048 + (selection * 682);
	}

	/**
	 * Without confirming, left and right wrap the selection through 0 to 5 and select returns
	 * true. When confirming, select stores the team in selectedIndex, and back returns to state 1
	 * itself while returning false.
	 */
	private boolean handleInput(boolean confirming) {
		if (confirming) {
			if (GameCore.selectPressed || GameCore.firePressed()) {
				GameCore.selectPressed = false;
				selectedIndex = selection;
				return true;
			}
			if (GameCore.backPressed()) {
				state = 1;
				scrollOffset = 0;
				scrollVelocity = 0;
			}
		} else {
			if (GameCore.rightPressed) {
				GameCore.rightPressed = false;
				selection++;
				if (selection > 5) {
					selection = 0;
				}
			} else if (GameCore.leftPressed) {
				GameCore.leftPressed = false;
				selection--;
				if (selection < 0) {
					selection = 5;
				}
			} else if (GameCore.selectPressed || GameCore.firePressed()) {
				GameCore.selectPressed = false;
				return true;
			}
		}
		return false;
	}

	private void updateScroll(Graphics graphics, boolean advance) {
		if (advance) {
			scrollVelocity += 5;
			scrollOffset += scrollVelocity;
			if (scrollOffset > 832) {
			    scrollOffset = 832;
            }
		}
	}

	private void drawStats(Graphics g, int i, int x, int y) {
		for (rowIndex = 0; rowIndex < 6; rowIndex++) {
            GameCore.text.drawString(g, rowFrames[rowIndex], x, y + (rowIndex * 12), Graphics.VCENTER | Graphics.LEFT, 0);
            g.setColor(0);
            g.fillRect(x + 40, y + (rowIndex * 12), 50, 10);
            g.setColor(0xffff00);
            g.fillRect(x + 40, y + (rowIndex * 12), stats[i][rowIndex] >> 1, 10);
		}
	}

	// Simulates 25 games of 8 contested phases each and averages the scores
	public final void simulateMatch(int player, int ai) {
		leftScore = 0;
		rightScore = 0;
		int bias = 0;
		for (int i = 0; i < 25; i++) {
			for (int j = 0; j < 8; j++) {				
				randomIndex = GameCore.random(stats[0].length);
				if (stats[player][randomIndex] > stats[ai][randomIndex]) {
					bias = stats[player][randomIndex];					
				} else if (Math.abs(stats[player][randomIndex] - stats[ai][randomIndex]) < 10) {
					bias = 50;					
				} else {
					bias = 100 - stats[ai][randomIndex];					
				}
				bias = (GameCore.random(100) < 30) ? 100 - bias : bias;
				if (GameCore.random(100) < bias) {
					leftScore += (stats[player][3] >= 75) ? scoreWeights[0][GameCore.random(scoreWeights[0].length)] : scoreWeights[1][GameCore.random(scoreWeights[1].length)];
				} else {
					rightScore += (stats[ai][3] >= 75) ? scoreWeights[0][GameCore.random(scoreWeights[0].length)] : scoreWeights[1][GameCore.random(scoreWeights[1].length)];
				}
			}
		}
		// For these non-negative totals this equals an integer divide by 25; a total of 1100 gives
		// 44.
		leftScore = (leftScore << 8) / 25 >> 8;
		rightScore = (rightScore << 8) / 25 >> 8;
		bias = Math.abs(leftScore - rightScore);
	}

	/**
	 * Starts the player's fixture with the chosen team's side human and the other CPU, then
	 * returns 4. Otherwise it simulates and records each other fixture and returns 7.
	 */
	private int runRound(int round, boolean resolve, boolean simulate) {
		int second = 0;
		for (int i = 0; i < matchups[round].length; i++) {
			if (matchups[round][i][0] == selectedIndex || matchups[round][i][1] == selectedIndex) {
				if (resolve) {
					second = 1;
					pairSlot = i;
					startMatch(true, matchups[round][i][0], matchups[round][i][1], GameCore.random(3), GameCore.random(5));
					if (matchups[round][i][0] == selectedIndex) {
						GameCore.match.setCpu(0, false);
                    } else {
						GameCore.match.setCpu(0, true);
                    }
					if (matchups[round][i][1] == selectedIndex) {
						GameCore.match.setCpu(1, false);
                    } else {
						GameCore.match.setCpu(1, true);
                    }
				}
			} else if (simulate) {
				simulateMatch(matchups[round][i][0], matchups[round][i][1]);
				recordResult(round, i, leftScore, rightScore);
			}
		}
		if (second != 0) {
			return 4;
		}
		return 7;
	}

	public final void onMatchEnd(int scoreLeft, int scoreRight) {
		moveCount++;
		if ((scoreLeft > scoreRight && GameCore.match.rightCpu) || (scoreRight > scoreLeft && GameCore.match.leftCpu)) {
			successCount++;
		}
		// A tournament match is recorded into pairSlot of the current round before state 6
		// simulates the rest.
		if (isPlayerTurn) {
			recordResult(currentRound, pairSlot, scoreLeft, scoreRight);
			state = 6;
		} else {
			if (finished) {
				state = 9;
			}
		}
	}
	
	public final void resumeTable() {
		if (isPlayerTurn) {
			state = 3;
		}
	}

	/**
	 * length is the digit count, and y is shifted down 2 first. With length 2, scores 0 to 99 draw
	 * as two digits, so 7 draws 0 then 7. Negative scores draw nothing, and any exception from the
	 * sprite ends drawing silently.
	 */
	public final void drawNumber(Graphics graphics, int score, int length, int x, int y) {
		y += 2;
		if (score < 0) {
            return;
        }
		hundreds = score / 100;
		tens = score / 10;
		ones = score % 10;
		try {
			if (length > 2) {
                digitSprite.setFrame(hundreds);
                digitSprite.setPosition(x, y);
                digitSprite.paint(graphics);
                x = x + digitSprite.getWidth() + 1;
			}
			if (length > 1) {
                digitSprite.setFrame(tens);
                digitSprite.setPosition(x, y);
                digitSprite.paint(graphics);
                x = x + digitSprite.getWidth() + 1;
			}
			digitSprite.setFrame(ones);
			digitSprite.setPosition(x, y);
			digitSprite.paint(graphics);
		} catch (Exception e) {
		}
	}

	public final void resetColor() {
		lastColor = -1;
	}

	/**
	 * x and y act as the top and bottom rows of a full-width band 208 pixels wide.
	 */
	public final void fillBand(Graphics graphics, int color, int x, int y) {		
		if (lastColor != color) {
			lastColor = color;
		}
		graphics.setColor(color);
		graphics.fillRect(0, x, 208, y - x);
	}

}
