/*
 * Runs a one-screen game on a 180x320 area. A 6x5 grid of bricks appears one cell per update, then
 * marches sideways and steps down at the edges. Meanwhile the player's paddle auto-fires upward
 * and dodges bombs dropped from the lowest brick of a random column. start resets a game and calls
 * nextWave, which lays out the grid. update advances spawning, the death drop, formation steps,
 * falling bricks, shots, collisions, bombs and input in that order, and render draws the frame
 * while also advancing the wave flash and sparks. All loops share the col, row, slot and
 * sparkIndex fields as counters.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;

public final class GameScreen2 extends BaseScreen 
{
	// [col][row]: x, y, frame, state (0 empty, 1 moving left, 2 moving right, 5 falling), fall velocity x, fall velocity y
	int[][][] bricks = new int[6][5][8];
	/**
	 * Added to the death-drop vertical velocity and subtracted from a falling brick's vertical
	 * velocity, which is upward-positive.
	 */
	static int gravity = 4;
	// [slot]: vertical velocity (0 = unused), x, y
	int[][] bombs = new int[10][4];
	/**
	 * Same layout as bombs; addBullet sets velocity -8 so bullets rise, and update frees a slot
	 * once y goes below 0.
	 */
	int[][] bullets = new int[10][4];
	/**
	 * Paddle x is clamped to 0..180 in update; y is fixed at 314 by start and is the bomb hit
	 * target.
	 */
	int paddleX;
	int paddleY;

	/**
	 * Counts 0..3 through a mask each update; render halves it to pick one of two paddle frames.
	 */
	int animFrame;

	/**
	 * Top-left of the brick grid; with colSpacing 22 and rowSpacing 30, nextWave places columns at
	 * x 32..142 and rows at y 24..144.
	 */
	static int gridX = 32;
	static int gridY = 24;
	                   
	/**
	 * Scratch values for the cell being laid out in nextWave.
	 */
	static int cellX;
	static int cellY;
	static int rowSpacing = 30;
	static int colSpacing = 22;
	
	int wave = 0;
	/**
	 * Updates between bombs; start sets 30 and each nextWave subtracts 2 while above 2, so wave 1
	 * uses 28 and the value bottoms out at 2.
	 */
	int shotDelay = 34;
	int score = 0;
	
	/**
	 * Shared loop counters; addBomb and addBullet reset slot, so neither may be called inside a
	 * slot loop that still needs it.
	 */
	int col;
	int row;
	int slot;
	
	boolean attractMode;
	/**
	 * Once set, update only counts overTimer and listens for the back key, and render wipes the
	 * screen down until overTimer reaches 32.
	 */
	boolean levelOver = false;
	int overTimer;
	
	/**
	 * Set to 24 by nextWave and counted down in render, which shows the wave number only on frames
	 * with bit 1 set, giving a blink.
	 */
	int flashTimer = 0;
	/**
	 * Row-major cursor for spawnBrick, held at 0,0 while spawnDelay counts down.
	 */
	int spawnCol = 0;
	int spawnRow = 0;
	
	/**
	 * The one brick stepped sideways per update. It moves round-robin over non-empty cells, so
	 * with 30 bricks each moves 4 px every 30 updates, while a lone brick moves every update.
	 */
	int aimCol = 0;
	int aimRow = 0;
	/**
	 * Scratch shift that keeps brick spacing when a row reverses at an edge.
	 */
	int offset = 0;

	/**
	 * Recount of non-empty cells each update once spawning ends; zero starts the next wave.
	 */
	boolean anyActive = false;
	int activeCount;
	
	/**
	 * Indexes into the sprite frame tables: colorSet for bricks, shipStyle for the paddle sprite
	 * and its death drop.
	 */
	int colorSet = 3;
	int shipStyle = 0;

	/**
	 * Auto-fire countdown: a bullet fires when it is below 0, then it is set to 16 and decremented
	 * in the same update, so fire repeats every 17 updates that reach that step.
	 */
	int fireTimer = -1;
	/**
	 * Bomb countdown; -1 means a bomb is tried on the first update that reaches the bomb step.
	 */
	int shotTimer = -1;
	/**
	 * Random column, and the row scanned upward from 4 to find its lowest non-empty brick.
	 */
	int randCol;
	int scanRow;
	
	/**
	 * While set, update plays the death drop and returns before bricks move, shots update or input
	 * is read.
	 */
	boolean lifeLost = false;
	int lives = 3;


	/**
	 * The death drop starts 16 px above the paddle moving up at 25. Adding gravity 4 each update
	 * makes it rise for six updates, after which it falls, and it ends once y passes 320.
	 */
	int dropVelX;
	int dropVelY;
	int dropX;
	int dropY;
	int dropFrame = 0;

	/**
	 * While spawning, wavePlaying stays true and the formation does not move; spawnBrick clears
	 * both once all 30 cells are filled.
	 */
	boolean spawning = true;
	int spawnDelay = 30;

	boolean wavePlaying = true;
	/**
	 * Limits bomb hits to one lost life per update when several bombs reach the paddle together.
	 */
	boolean hitThisFrame = false;
	// [index]: x, y, frame (-1 = free)
	int[][] sparks = new int[16][4];
	int sparkIndex;
	/**
	 * drawWarning shows its icon steadily while this is above 32, blinks it below that, and stops
	 * at -1; lastBlinkMs holds the time of the previous render.
	 */
	int blinkTimer = -1;
	long lastBlinkMs = 0;

	/**
	 * Resets score, lives, paddle and flags for a new game; attract marks a game that ends after
	 * three waves.
	 */
	public final void start(boolean attract)
	{
		attractMode = attract;
		this.wave = 0;
		this.shotDelay = 30;
		this.score = 0;
		this.paddleX = 90;
		this.paddleY = 314;
		this.lives = 3;
		this.lifeLost = false;
		this.spawning = true;
		this.spawnDelay = 30;
		levelOver = false;
		wavePlaying = true;
		GameCanvasView.titleScreen.reset();
		nextWave();
		// If the previous render was over a second ago, drawWarning replaces this with 128 on the
		// next frame.
		blinkTimer = 192;
	}

	/**
	 * Advances the wave, lays every cell out empty at its grid position, clears shots and sparks,
	 * and delays the first bullet through fireTimer; bricks only appear as spawnBrick activates
	 * them.
	 */
	public final void nextWave()
	{
		if (!BattleScene.assetsLoaded) GameCanvasView.gameWorld.loadAssets();
		wave++;
		flashTimer = 24;
		// In attract mode the fourth wave ends the game instead of playing.
		if (attractMode && wave > 3)
		{
			levelOver = true;
			overTimer = 0;
		}
		if (this.shotDelay > 2) this.shotDelay -= 2;
		clearSparks();
		row = 0;
		while (row < 5)
		{
			col = 0;
			while (col < 6)
			{
				// State 0 hides the cell until spawnBrick sets it to 1.
				this.bricks[col][row][3] = 0;
				cellX = gridX + col * colSpacing;
				cellY = gridY + row * rowSpacing;
				this.bricks[col][row][0] = cellX;
				this.bricks[col][row][1] = cellY;
				this.bricks[col][row][2] = 0;
				col++;
			} 
		row++;
		} 
		clearShots();
		GameCanvasView.titleScreen.reset();
		fireTimer = 16;
	}

	/**
	 * Activates one cell per call in row-major order after a 30-update delay; the delay branch
	 * holds the cursor at 0,0 so filling always starts at the top-left.
	 */
	public final void spawnBrick()
	{
		if (spawnDelay > 0)
		{
			spawnDelay--;
			spawnCol = 0;
			spawnRow = 0;
			return;
		}
		try
		{
			this.bricks[spawnCol][spawnRow][3] = 1;
			spawnCol++;
			if (spawnCol >= 6)
			{
				spawnCol = 0;
				spawnRow++;
				// After the 30th cell both flags clear, which lets update start moving the
				// formation.
				if (spawnRow >= 5)
				{
					wavePlaying = false;
					spawning = false;
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Frees every bomb and bullet slot; a zero velocity is the slot's free marker.
	 */
	public final void clearShots()
	{
		
		slot = 0;
		while (slot < 10)
		{
			this.bombs[slot][0] = 0;
			this.bombs[slot][1] = 0;
			this.bombs[slot][2] = 0;
			this.bullets[slot][0] = 0;
			this.bullets[slot][1] = 0;
			this.bullets[slot][2] = 0;
			slot++;
		}
	}

	/**
	 * Advances one game tick in a fixed order; game over and the death drop return early, freezing
	 * bricks, shots and input.
	 */
	public final void update()
	{
		// A soft-key press or a hidden canvas opens the main menu unless the game is already over.
		if ((GameCanvasView.consumeSoftKeyLeft() || GameCanvasView.hidden) && !levelOver)
		{
			GameCanvasView.mainMenu.openMenu(false);
		}
		
		if (levelOver)
		{
			if (GameCanvasView.consumeBackKey())
			{

				GameCanvasView.mainMenu.openOptionsMenu(attractMode);
			}
			overTimer++;
			return;
		}
		this.animFrame = this.animFrame + 1 & 3;
		// Spawning continues during the death drop, since it runs before that return.
		if (spawning)
		{
			spawnBrick();
		}
		if (this.lifeLost)
		{
			this.dropVelY += gravity;
			this.dropX += this.dropVelX;
			this.dropY += this.dropVelY;
			this.dropFrame++;
			if (this.dropFrame > 17) this.dropFrame = 0;
			if (this.dropY > 320)
			{
				this.lifeLost = false;
				clearShots();
			}
			return;
		}
		// Once spawning ends, only the aim cell steps per update; a falling brick there matches
		// neither case and just passes the turn.
		if (!wavePlaying)
		{
		switch (this.bricks[aimCol][aimRow][3])
		{
			case 1:
				this.bricks[aimCol][aimRow][0] -= 4;
				// At the left limit the step is undone and every left-moving brick turns right,
				// dropping 8 px. The bricks are placed so the aim brick sits at x 16 with 22 px
				// spacing kept. For example, aimCol 2 gives offset 44, so column 0 lands at -28
				// and column 2 at 16.
				if (this.bricks[aimCol][aimRow][0] <= 16)
				{
					this.bricks[aimCol][aimRow][0] += 4;
					offset = aimCol * colSpacing;
					row = 0;
					while (row < 5)
					{
						col = 0;
						while (col < 6)
						{
							if (this.bricks[col][row][3] == 1)
							{
								this.bricks[col][row][3] = 2;
								this.bricks[col][row][0] = 16 - offset + col * colSpacing;
								this.bricks[col][row][1] += 8;
								// A brick lower than y 296 ends the game.
								if (this.bricks[col][row][1] > 296)
								{
									levelOver = true;
									overTimer = 0;
								}
							}
						col++;
						} 
						row++;
					}
				}
				// Brick frame cycles 0, 1, 2 with each step it takes.
				this.bricks[aimCol][aimRow][2]++;
				if (this.bricks[aimCol][aimRow][2] > 2) this.bricks[aimCol][aimRow][2] = 0;
				break;

			case 2:
				this.bricks[aimCol][aimRow][0] += 4;
				// Mirror of the left edge: the aim brick is placed at x 164 and the others at 22
				// px steps to its left; aimCol 5 gives offset 22, putting column 0 at 54.
				if (this.bricks[aimCol][aimRow][0] >= 164)
				{
					this.bricks[aimCol][aimRow][0] -= 4;
					offset = (6 - aimCol) * colSpacing;
					row = 0;
					while (row < 5)
					{
						col = 0;
						while (col < 6)
						{
							if (this.bricks[col][row][3] == 2)
							{
								this.bricks[col][row][3] = 1;
								this.bricks[col][row][0] = 164 + offset - (6 - col) * colSpacing;
								this.bricks[col][row][1] += 8;
								if (this.bricks[col][row][1] > 296)
								{
									levelOver = true;
									overTimer = 0;
								}
							}
							col++;
						} 
						row++;
					}
				}
				this.bricks[aimCol][aimRow][2]++;
				if (this.bricks[aimCol][aimRow][2] > 2) this.bricks[aimCol][aimRow][2] = 0;
				break;
		}
		// Falling bricks count as active, so a wave ends only after the last one leaves below y
		// 344.
		this.anyActive = false;
		activeCount = 0;
		row = 0;
		while (row < 5)
		{
			col = 0;
			while (col < 6)
			{
				if (this.bricks[col][row][3] != 0)
				{
					anyActive = true;
					activeCount++;
				}
				col++;
			}
			row++;
		}
		if (anyActive)
		{
			aimCol++;
			if (aimCol >= 6)
			{
				aimCol = 0;
				aimRow++;
				if (aimRow >= 5) aimRow = 0;
			}
			// Skips empty cells, wrapping row 4 back to row 0; anyActive guarantees a cell is
			// found.
			while (this.bricks[aimCol][aimRow][3] == 0)
			{
				aimCol++;
				if (aimCol >= 6)
				{
					aimCol = 0;
					aimRow++;
					if (aimRow >= 5) aimRow = 0;
				}
			}
		}
		else
		{
			// No bricks left: lay out the next wave and restart the spawn sequence.
			nextWave();
			spawning = true;
			this.spawnDelay = 30;
			wavePlaying = true;
		}
		}
		row = 0;
		while (row < 5)
		{
			col = 0;
			while (col < 6)
			{
				// Falling bricks move every update, whatever the aim cell.
				switch (this.bricks[col][row][3])
				{
				case 5:
					// Velocity starts at 20 and loses 4 each update, so a hit brick rises for four
					// updates before falling, drifting sideways by its random x velocity.
					this.bricks[col][row][5] -= this.gravity;
					this.bricks[col][row][0] -= this.bricks[col][row][4];
					this.bricks[col][row][1] -= this.bricks[col][row][5];
					this.bricks[col][row][2]++;
					if (this.bricks[col][row][2] >= 17) this.bricks[col][row][2] = 0;
					// Past y 344 the brick is off screen and its cell is freed.
					if (this.bricks[col][row][1] > 344) this.bricks[col][row][3] = 0;
					break;
				}
				col++;
			} 
			row++;
		}
		
		slot = 0;
		while (slot < 10)
		{
			if (this.bullets[slot][0] != 0)
			{
				this.bullets[slot][2] += this.bullets[slot][0];
				// Bullets free their slot once above the top edge, bombs once below y 320.
				if (this.bullets[slot][2] < 0) this.bullets[slot][0] = 0;
			}
			if (this.bombs[slot][0] != 0)
			{
				this.bombs[slot][2] += this.bombs[slot][0];
				if (this.bombs[slot][2] > 320) this.bombs[slot][0] = 0;
			}
			slot++;
		} 
		this.hitThisFrame = false;
		slot = 0;
		while (slot < 10)
		{
			if (this.bullets[slot][0] != 0)
			{
				row = 0;
				while (row < 5)
				{
					col = 0;
					while (col < 6)
					{
						// Only moving bricks can be hit, inside 16 px on each axis. Clearing the
						// bullet's velocity stops it hitting a second brick in the same scan.
						// Score is 15 times row plus one, e.g. 75 for row 4.
						if (this.bullets[slot][0] != 0 && (this.bricks[col][row][3] == 1 || this.bricks[col][row][3] == 2) && Math.abs(this.bullets[slot][1] - this.bricks[col][row][0]) < 16 && Math.abs(this.bullets[slot][2] - this.bricks[col][row][1]) < 16)
						{
							this.bricks[col][row][3] = 5;
							this.bricks[col][row][4] = GameCanvasView.randomInt(10) - 5;
							this.bricks[col][row][5] = 20;
							this.score += (row + 1) * 15;
							addSpark(this.bricks[col][row][0], this.bricks[col][row][1]);
							this.bullets[slot][0] = 0;
						}
						col++;
					} 
					row++;
				}
			}
			// Every touching bomb is removed, but hitThisFrame lets only the first one cost a
			// life.
			if (this.bombs[slot][0] != 0 && Math.abs(this.bombs[slot][1] - this.paddleX) < 16 && Math.abs(this.bombs[slot][2] - this.paddleY) < 16)
			{
				addSpark(this.bombs[slot][1], this.bombs[slot][2]);
				this.bombs[slot][0] = 0;
				if (!this.hitThisFrame)
				{
					this.lifeLost = true;
					this.hitThisFrame = true;
					this.lives--;
					this.dropVelX = GameCanvasView.randomInt(16) - 8;
					this.dropVelY = -25;
					this.dropX = this.paddleX;
					this.dropY = this.paddleY - 16;
					this.dropFrame = 0;
					if (this.lives < 1)
					{
						overTimer = 0;
						levelOver = true;
					}
				}
			}
			slot++;
		}
		if (this.shotTimer < 0)
		{
			// If the chosen column is empty, shotTimer stays negative and another column is tried
			// next update.
			randCol = GameCanvasView.randomInt(6);
			scanRow = 4;
			while (scanRow >= 0)
			{
				if (bricks[randCol][scanRow][3] != 0)
				{

					addBomb(this.bricks[randCol][scanRow][0], this.bricks[randCol][scanRow][1] + 6);
					this.shotTimer = this.shotDelay;
					// Returning here skips paddle input and auto-fire on the update a bomb is
					// dropped.
					return;
				}
				scanRow--;
			}
		}
		else
		{
			this.shotTimer--;
		}
		
		GameCanvasView.titleScreen.update(512);
		if (!this.lifeLost)
		{
			if (GameCanvasView.leftPressed)
			{
				this.paddleX -= 4;
				if (this.paddleX < 0) this.paddleX = 0;
			}
			if (GameCanvasView.rightPressed)
			{
				this.paddleX += 4;
				if (this.paddleX > 180) this.paddleX = 180;
			}
			if (this.fireTimer < 0)
			{
				// Bullets start at y 304, 10 px above the paddle.
				addBullet(this.paddleX, 304);
				this.fireTimer = 16;
			}
		}
		if (this.fireTimer >= 0) this.fireTimer--;
	}

	/**
	 * Draws back to front: backdrop, sparks, bricks, shots, paddle, score and lives, wave flash,
	 * game-over wipe, then the corner icon and arrows. The wave flash and spark timers advance
	 * here, so they follow render calls rather than updates.
	 */
	public final void render(Graphics graphics)
	{
	
		BattleScene.orientation = 0;
		BattleScene.screenWidth = 180;
		BattleScene.screenHeight = 320;
		graphics.setClip(0, 0, 180, 320);
		
		// Camera centred on 90,160, the middle of the 180x320 area.
		GameCanvasView.spriteLoader.updateCamera(90, 160);
		
		
		
		GameCanvasView.gameWorld.drawBackdrop(graphics, 0);
		drawSparks(graphics);
		row = 0;
		while (row < 5)
		{
			col = 0;
			while (col < 6)
			{
				switch (this.bricks[col][row][3])
				{

					// Left- and right-moving bricks share frames and differ only in the last
					// argument.
					case 1:
						GameCanvasView.spriteLoader.drawSpriteAt(graphics, GameCanvasView.moveFrames[this.colorSet], this.bricks[col][row][0], this.bricks[col][row][1], this.bricks[col][row][2], 1);
						break;

					case 2:
						GameCanvasView.spriteLoader.drawSpriteAt(graphics, GameCanvasView.moveFrames[this.colorSet], this.bricks[col][row][0], this.bricks[col][row][1], this.bricks[col][row][2], 0);
						break;

					case 3:

						GameCanvasView.spriteLoader.drawSpriteAt(graphics, GameCanvasView.jumpFrames[this.colorSet], this.bricks[col][row][0], this.bricks[col][row][1], this.bricks[col][row][2], 1);
						break;

					case 4:

						GameCanvasView.spriteLoader.drawSpriteAt(graphics, GameCanvasView.jumpFrames[this.colorSet], this.bricks[col][row][0], this.bricks[col][row][1], this.bricks[col][row][2], 0);
						break;

					case 5:

						GameCanvasView.spriteLoader.drawSpriteAt(graphics, GameCanvasView.bigHitFrames[this.colorSet], this.bricks[col][row][0], this.bricks[col][row][1], this.bricks[col][row][2], 0);
						break;
				}
				col++;
			} 
			row++;
		} 
		GameCanvasView.titleScreen.draw(graphics, GameCanvasView.spriteLoader, 512, 0);
	
		slot = 0;
		while (slot < 10)
		{
			if (this.bombs[slot][0] != 0)
			{
				// Flame sits 8 px behind each shot with random jitter: above a falling bomb, below
				// a rising bullet.
				GameCanvasView.spriteLoader.drawSpriteAt(graphics, GameCanvasView.rocketFlameImageId, this.bombs[slot][1], this.bombs[slot][2] - 8 + (GameCanvasView.randomInt(4) - 2), 8, 0);
				GameCanvasView.spriteLoader.drawSpriteAt(graphics, GameCanvasView.impactFragImageId, this.bombs[slot][1], this.bombs[slot][2], 8, 0);
				BattleScene.drawSparkA(this.bombs[slot][1], this.bombs[slot][2]);
			}
			if (this.bullets[slot][0] != 0)
			{
				GameCanvasView.spriteLoader.drawSpriteAt(graphics, GameCanvasView.rocketFlameImageId, this.bullets[slot][1] - 1, this.bullets[slot][2] + 8 - (GameCanvasView.randomInt(4) - 2), 0, 0);
				GameCanvasView.spriteLoader.drawSpriteAt(graphics, GameCanvasView.impactFragImageId, this.bullets[slot][1], this.bullets[slot][2], 0, 0);
				BattleScene.drawSparkA(this.bullets[slot][1], this.bullets[slot][2]);
			}
		slot++;
		} 
		// While alive the moveFrames sprite is drawn over the saucer; after a hit only the saucer
		// stays and the drop sprite flies off.
		if (!this.lifeLost) GameCanvasView.spriteLoader.drawSpriteAt(graphics, GameCanvasView.moveFrames[this.shipStyle], this.paddleX - 5, this.paddleY - 10, this.animFrame >>1, 0);
		GameCanvasView.spriteLoader.drawSpriteAt(graphics, GameCanvasView.saucerImageId, this.paddleX, this.paddleY, this.animFrame >> 1, 0);
		if (this.lifeLost) GameCanvasView.spriteLoader.drawSpriteAt(graphics, GameCanvasView.bigHitFrames[this.shipStyle], this.dropX, this.dropY, this.dropFrame, 0);

		GameCanvasView.levelLoader.drawText(SpriteRenderer.graphics, 54, 2, 16, 20, GameCanvasView.greenFontImageId);
		GameCanvasView.spriteLoader.drawTextRaw(this.score, 24, 40, GameCanvasView.greenFontImageId);
		GameCanvasView.levelLoader.drawText(SpriteRenderer.graphics, 55, 180, 16, 24, GameCanvasView.greenFontImageId);
		// Lives x is 180 minus half the width of text item 55.
		GameCanvasView.spriteLoader.drawTextRaw(this.lives, 180 - (GameCanvasView.levelLoader.getTextWidth(55) >> 1), 40, GameCanvasView.greenFontImageId);
	
		if (flashTimer > 0)
		{
			if ((flashTimer & 2) > 0)
			{
				GameCanvasView.levelLoader.drawText(SpriteRenderer.graphics, 53, 90, 46, 17, GameCanvasView.greenFontImageId);
				GameCanvasView.spriteLoader.drawTextRaw(this.wave, 90, 70, GameCanvasView.greenFontImageId);
			}
			this.flashTimer--;
		}
		
		if (this.levelOver)
		{
			// The black wipe grows 10 px per frame, reaching 310 at overTimer 31, then the full
			// screen shows the final score and soft keys.
			if (this.overTimer < 32)
			{
				graphics.setColor(0);
				graphics.fillRect(0, 0, 180, this.overTimer * 10);
			}
			else
			{
				graphics.setColor(0);
				graphics.fillRect(0, 0, 180, 320);
				GameCanvasView.levelLoader.drawText(SpriteRenderer.graphics, 54, 90, 160, 17, GameCanvasView.greenFontImageId);
				GameCanvasView.spriteLoader.drawTextRaw(this.score, 90, 184, GameCanvasView.greenFontImageId);

				GameCanvasView.mainMenu.paintSoftKeys(graphics, -1, 0);
			}
		}
		drawWarning(graphics);
		drawSideLayers(graphics);
		
	}

	/**
	 * Rebuilds touch regions. Regions 52 and 54 cover the side arrows from drawSideLayers with a
	 * 10 px margin each side. Regions -6 and -7 are 36x36 squares in the bottom corners at y 284,
	 * and the right one matches drawWarning's icon.
	 */
	public final void drawSoftKeys()
	{
		GameCanvasView.clearTouchRegions();
		GameCanvasView.clearInputState();

		GameCanvasView.addTouchRegion(52, 0, -5, 270 - GameCanvasView.gameWorld.arrowSprite.getWidth() - 10, GameCanvasView.gameWorld.arrowSprite.getWidth() + 20, GameCanvasView.gameWorld.arrowSprite.getHeight() + 20, 0);
		GameCanvasView.addTouchRegion(54, 0, 175 - GameCanvasView.gameWorld.arrowSprite.getWidth() - 10, 270 - GameCanvasView.gameWorld.arrowSprite.getWidth() - 10, GameCanvasView.gameWorld.arrowSprite.getWidth() + 20, GameCanvasView.gameWorld.arrowSprite.getHeight() + 20, 0);
		GameCanvasView.addTouchRegion(-6, 0, 0, 284, 36, 36, 0);
		GameCanvasView.addTouchRegion(-7, 0, 144, 284, 36, 36, 0);
	}
	/**
	 * Paints the shared arrow sprite twice, 5 px in from each side with transform 3 on the left,
	 * and skips it after game over.
	 */
	private void drawSideLayers(Graphics g)
	{
	if (levelOver) return;
	GameCanvasView.gameWorld.arrowSprite.setTransform(3);
	GameCanvasView.gameWorld.arrowSprite.setPosition(5, 270 - GameCanvasView.gameWorld.arrowSprite.getWidth());
	GameCanvasView.gameWorld.arrowSprite.paint(g);
		GameCanvasView.gameWorld.arrowSprite.setTransform(0);
	GameCanvasView.gameWorld.arrowSprite.setPosition(175 - GameCanvasView.gameWorld.arrowSprite.getWidth(), 270 - GameCanvasView.gameWorld.arrowSprite.getWidth());
	GameCanvasView.gameWorld.arrowSprite.paint(g);
	
	
	}
	/**
	 * Takes the first free slot with downward velocity 4; with all 10 slots busy no bomb is added.
	 */
	public final void addBomb(int x, int y)
	{
		slot = 0;
		while (slot < 10)
		{
			if (this.bombs[slot][0] == 0)
			{
				this.bombs[slot][0] = 4;
				this.bombs[slot][1] = x;
				this.bombs[slot][2] = y;
				return;
			}
		slot++;
		} 
	}
	/**
	 * Like addBomb with upward velocity -8; no bullet is added when all slots are busy.
	 */
	public final void addBullet(int x, int y)
	{
		slot = 0;
		while (slot < 10)
		{
			if (this.bullets[slot][0] == 0)
			{
				this.bullets[slot][0] = -8;
				this.bullets[slot][1] = x;
				this.bullets[slot][2] = y;
				return;
			}
		slot++;
		} 
	}
	/**
	 * Marks every spark slot free by setting its frame to -1.
	 */
	public final void clearSparks()
	{
		sparkIndex = 0;
		while (sparkIndex < this.sparks.length)
		{
			this.sparks[sparkIndex][2] = -1;
		sparkIndex++;
		} 
	}

	/**
	 * Fills the first free spark slot and plays sound 1; with all 16 in use neither happens.
	 */
	public final void addSpark(int x, int y)
	{
		sparkIndex = 0;
		while (sparkIndex < this.sparks.length)
		{
			if (this.sparks[sparkIndex][2] < 0)
			{
				this.sparks[sparkIndex][0] = x;
				this.sparks[sparkIndex][1] = y;
				this.sparks[sparkIndex][2] = 0;
				GameCanvasView.playSound(1);
				return;
			}
			sparkIndex++;
		} 
	}

	/**
	 * Each spark shows frames 0, 1, 2, 2, 1, 0 over six renders and then frees itself. It spawns
	 * an explosion once, on its second render, and is drawn 32 px below its stored y.
	 */
	public final void drawSparks(Graphics graphics)
	{
		try
		{
			sparkIndex = 0;
			while (sparkIndex < this.sparks.length)
			{
				if (this.sparks[sparkIndex][2] >= 0)
				{
					if (this.sparks[sparkIndex][2] == 1) BattleScene.spawnExplosion(this.sparks[sparkIndex][0], this.sparks[sparkIndex][1], 32);
					if (this.sparks[sparkIndex][2] < 3) 
						GameCanvasView.spriteLoader.drawSpriteAt(graphics, GameCanvasView.explosionImageId, this.sparks[sparkIndex][0], this.sparks[sparkIndex][1] + 32, this.sparks[sparkIndex][2], 0);
					else 
						GameCanvasView.spriteLoader.drawSpriteAt(graphics, GameCanvasView.explosionImageId, this.sparks[sparkIndex][0], this.sparks[sparkIndex][1] + 32, 5 - this.sparks[sparkIndex][2], 0);
						this.sparks[sparkIndex][2]++;
						if (this.sparks[sparkIndex][2] > 5) this.sparks[sparkIndex][2] = -1;
				}
			sparkIndex++;
			 }
		}
			
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Shows a two-bar icon at the bottom right after start or after a gap of more than a second
	 * between renders; lastBlinkMs is refreshed on every call, so only a stall in rendering
	 * retriggers it.
	 */
	public final void drawWarning(Graphics graphics)
	{
		if (levelOver) return;
		if (System.currentTimeMillis() - lastBlinkMs > 1000) blinkTimer = 128;
		lastBlinkMs = System.currentTimeMillis();
		if (blinkTimer < 0) return;
		blinkTimer--;
		if (blinkTimer > 32 || (blinkTimer & 2) != 0)
		{

			GameCanvasView.turnManager.drawFrame(graphics, 144, 284, 0, 0, 1);
			graphics.setColor(0);
			graphics.fillRect(146, 286, 24, 24);
			graphics.setColor(255, 0, 0);
			graphics.fillRect(150, 290, 5, 16);
			graphics.fillRect(161, 290, 5, 16);
		}
	}

}
