/*
 * Runs one mini-game on a 180×320 screen over a world 1024 pixels wide, mostly in 16.16 fixed
 * point. Each frame, update moves the player (keys or a touch glide), fires shots automatically,
 * and moves coins and type-0 targets. It tests shots against targets and starts a new round when
 * every target is dead or the flung player falls off the bottom. Each target dives for the coin
 * with the same index, carries it up, then chases the player and can fling them. render then draws
 * the frame from the same shared arrays. start must run before the first update so that startRound
 * has filled the arrays.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;

public final class GameScene extends BaseScreen {

	/**
	 * 8*4096 = 32768, which is 0.5 in 16.16 fixed point; it is added to a falling coin's vertical
	 * speed each frame.
	 */
	static int gravity = 8 * 4096;
	/**
	 * Each row holds [0] a signed horizontal speed (0 means a free slot), then [1] x and [2] y in
	 * whole pixels; update and render treat these rows like shots, but update frees them only past
	 * the right-hand edge.
	 */
	int[][] fadeTexts = new int[10][4];
	/**
	 * Each row holds [0] a signed speed of ±12 pixels per frame, which also serves as the active
	 * flag and the direction, then [1] x and [2] y in world pixels; writing 0 to [0] frees the
	 * slot.
	 */
	int[][] shots = new int[10][4];
	/**
	 * Indexed as [type][index][field]: [0],[1] x and y in 16.16, [2],[3] velocity in 16.16, [4]
	 * animation frame 0..2, [5] state (0 seeking its coin, 1 carrying it, 2 chasing the player, 3
	 * dead), [6] flip. Only type 0 is spawned, moved and hit-tested; drawGraph plots all five
	 * types.
	 */
	int[][][] targets = new int[5][8][10];
	/**
	 * Uses the same field layout as targets; the states are 0 walking at y 288, 1 carried (drawn
	 * by drawTargets), 2 falling and 3 gone. Coin i is paired with target i.
	 */
	int[][] coins = new int[8][10];
	/**
	 * Holds eight ground heights 128 pixels apart for the minimap profile; startRound resets them
	 * to zero.
	 */
	int[] heights = new int[8];

	int scrollX = 0;
	int imageIndex;
	int rowIndex;
	/**
	 * Gives the minimap dot colour for each of the five target types, built from RGB bytes: red,
	 * green, blue, red+green and green+blue.
	 */
	int[] typeColors = { 255 << 16, 255 << 8, 255, 255 << 16 | 255 << 8, 255 << 8 | 255 };

	/**
	 * This 16.16 factor of about 0.176 maps the 1024-pixel world onto the 180-pixel minimap:
	 * 1024*11520>>16 = 180.
	 */
	int scaleX = 11520;
	/**
	 * 10240/65536 = 0.15625, so the ground line at y 288 lands at minimap y 45.
	 */
	int scaleY = 40 << 8;
	int colIndex;
	/**
	 * Holds the player x in 16.16; update rebuilds it from angle every frame, so angle is what
	 * keeps the horizontal position.
	 */
	int cameraPos;
	/**
	 * Holds the player y in 16.16, kept between 32 and 320 pixels; start sets it to 160 (10485760
	 * = 160<<16).
	 */
	int cameraY;
	int frameTick;
	int roundCount = 0;
	int speed = 34;
	int score = 0;
	int slotIndex;
	boolean endless;
	int clearCount = 0;
	boolean allCleared = false;
	private int stepX;
	private int stepY;
	private int stepsLeft = 0;
	/**
	 * Set to ±12 by the last horizontal input; it becomes the speed of each new shot and chooses
	 * whether the player sprite is mirrored.
	 */
	int facing = 8;
	int typeIndex2 = 2;
	int imageSet = 0;
	/**
	 * Counts frames until the next automatic shot; a negative value means a shot is ready.
	 */
	int cooldown = -1;
	/**
	 * Set when a chasing target catches the player; the player then cannot steer or fire and
	 * follows shotX/shotY under shotVel.
	 */
	boolean launched = false;
	int lives = 3;
	int shotVelX;
	int shotVelY;
	int shotX;
	int shotY;
	int animFrame = 0;
	boolean running = true;
	/**
	 * Holds the player's world x in whole pixels; it wraps within -90..1113 and is also passed to
	 * updateCamera.
	 */
	int angle;
	int turretHeight = 160;
	boolean finished = false;
	int endTimer;
	int distY;
	int distX;
	/**
	 * Each row holds [0],[1] a pixel position and [2] an explosion frame 0..5, or -1 when the slot
	 * is free.
	 */
	int[][] hitMarks = new int[16][4];
	int markIndex;
	/**
	 * Counts down the frames of the icon drawn by drawToast; lastTickTime is when drawToast last
	 * ran.
	 */
	int toastTimer = -1;
	long lastTickTime = 0;

	public void drawGround() {
		GameCanvasView.gameWorld.drawBackdrop(SpriteRenderer.graphics, -20);
		// The tile offset follows the player x modulo 128: angle 600 gives 600&127 = 88, so tiles
		// start at -88, 40 and 168.
		this.scrollX = -(this.angle & 127);
		// Levels 0..4 pick images 1, 4, 7, 10 and 13; any other level keeps the previous
		// imageIndex.
		switch (BattleScene.lastLevel) {
		case 0:
			imageIndex = 1;
			break;
		case 1:
			imageIndex = 4;
			break;
		case 2:
			imageIndex = 7;
			break;
		case 3:
			imageIndex = 10;
			break;
		case 4:
			imageIndex = 13;
			break;
		}
		// Draws one 128-pixel tile per pass until the right edge at 180 is passed; anchor 20 is
		// TOP|LEFT.
		while (this.scrollX < 180) {
			// A failed draw is swallowed, so only that image is skipped and the tiling goes on.
			try {
				SpriteRenderer.graphics.drawImage(GameCanvasView.gameWorld.wormImages[imageIndex], scrollX, 288, 20);
			} catch (Exception e) {
			}

			try {
				SpriteRenderer.graphics.drawImage(GameCanvasView.gameWorld.cannonImage, scrollX, 280, 20);
				SpriteRenderer.graphics.drawImage(GameCanvasView.gameWorld.cannonImage, scrollX + 64, 280, 20);
			} catch (Exception e) {
			}

			this.scrollX += 128;
		}

	}

	/**
	 * Draws the minimap in the top 52 pixels, scaling world x by scaleX and world y by scaleY.
	 */
	public void drawGraph(Graphics graphics) {
		graphics.setColor(65280);
		graphics.drawLine(0, 52, 180, 52);
		// These two lines bound the 180-pixel view centred on angle; for angle 512 they fall at
		// 422*11520>>16 = 74 and 602*11520>>16 = 105.
		graphics.drawLine((this.angle - 90) * this.scaleX >> 16, 0, (this.angle - 90) * this.scaleX >> 16, 52);
		graphics.drawLine((this.angle + 90) * this.scaleX >> 16, 0, (this.angle + 90) * this.scaleX >> 16, 52);
		graphics.setColor(16776960);

		// Joins height i to height i+1 at 128-pixel spacing; each height unit raises the point 64
		// pixels above y 312.
		for (rowIndex = 0; rowIndex < 7; ++rowIndex) {
			graphics.drawLine((rowIndex << 7) * this.scaleX >> 16, (312 - (this.heights[rowIndex] << 6)) * this.scaleY >> 16,
					(rowIndex + 1 << 7) * this.scaleX >> 16,
					(312 - (this.heights[rowIndex + 1] << 6)) * this.scaleY >> 16);
		}

		// After the loop rowIndex is 7, so this closing segment runs to x 1024 and ends at
		// heights[0], joining the profile end to end.
		graphics.drawLine((rowIndex << 7) * this.scaleX >> 16, (312 - (this.heights[rowIndex] << 6)) * this.scaleY >> 16,
				(rowIndex + 1 << 7) * this.scaleX >> 16, (312 - (this.heights[0] << 6)) * this.scaleY >> 16);

		// Draws every target whose state is not 3 as a 2×2 dot, coloured by its type.
		for (rowIndex = 0; rowIndex < 5; ++rowIndex) {
			graphics.setColor(this.typeColors[rowIndex]);

			for (colIndex = 0; colIndex < 8; ++colIndex) {
				if (this.targets[rowIndex][colIndex][5] != 3) {
					graphics.fillRect((this.targets[rowIndex][colIndex][0] >> 16) * this.scaleX >> 16,
							(this.targets[rowIndex][colIndex][1] >> 16) * this.scaleY >> 16, 2, 2);
				}
			}
		}

		graphics.setColor(15761472);

		for (colIndex = 0; colIndex < 8; ++colIndex) {
			if (this.coins[colIndex][5] != 3) {
				graphics.fillRect((this.coins[colIndex][0] >> 16) * this.scaleX >> 16,
						(this.coins[colIndex][1] >> 16) * this.scaleY >> 16, 2, 2);
			}
		}

	}

	/**
	 * Puts all eight coins on the ground at y 288 (288<<16 = 18874368) at a random x, walking
	 * right at 1 pixel per frame; a random draw above 50 sends the coin left and sets its flip
	 * flag. [3] = -2.0 is only used if the coin is dropped before it has ever landed, which gives
	 * it a short upward hop.
	 */
	public void spawnCoins() {
		for (colIndex = 0; colIndex < 8; ++colIndex) {
			this.coins[colIndex][0] = GameCanvasView.randomInt(1024) << 16;
			this.coins[colIndex][1] = 18874368;
			this.coins[colIndex][2] = 65536;
			this.coins[colIndex][3] = -131072;
			this.coins[colIndex][4] = 0;
			this.coins[colIndex][5] = 0;
			this.coins[colIndex][6] = 0;
			this.coins[colIndex][7] = 0;
			this.coins[colIndex][8] = 0;
			if (GameCanvasView.randomInt(100) > 50) {
				this.coins[colIndex][2] = -65536;
				this.coins[colIndex][6] = 1;
			}
		}

	}

	/**
	 * Only type 0 is handled; for other types the loop runs but writes nothing. count must be no
	 * more than 8. Each target starts 64..191 pixels above the top edge, in state 0, with a
	 * vertical speed of -2.0.
	 */
	public void spawnTargets(int type, int count) {
		for (colIndex = 0; colIndex < count; ++colIndex) {
			switch (type) {
			case 0:
				this.targets[type][colIndex][0] = GameCanvasView.randomInt(1024) << 16;
				this.targets[type][colIndex][1] = (-64 - GameCanvasView.randomInt(128)) << 16;
				this.targets[type][colIndex][2] = 0;
				this.targets[type][colIndex][3] = -131072;
				this.targets[type][colIndex][4] = 0;
				this.targets[type][colIndex][5] = 0;
				this.targets[type][colIndex][6] = 0;
				this.targets[type][colIndex][7] = 0;
				this.targets[type][colIndex][8] = 0;
				this.targets[type][colIndex][9] = 0;
			}
		}

	}

	/**
	 * speed is set to 30 here but becomes 28, because startRound below lowers it by 2.
	 */
	public void start(boolean endless) {
		this.endless = endless;
		this.finished = false;
		this.roundCount = 0;
		this.speed = 30;
		this.score = 0;
		this.cameraPos = 512;
		this.angle = 512;
		this.cameraY = 10485760;
		this.lives = 3;
		this.running = true;
		this.startRound();
		GameCanvasView.titleScreen.reset();
	}

	public void startRound() {
		if (!BattleScene.assetsLoaded) {
			GameCanvasView.gameWorld.loadAssets();
		}

		// Every target slot of every type and every coin is marked dead first; the spawn calls
		// below then revive only type-0 targets and the coins.
		for (rowIndex = 0; rowIndex < 5; ++rowIndex) {
			for (colIndex = 0; colIndex < 8; ++colIndex) {
				this.targets[rowIndex][colIndex][5] = 3;
			}
		}

		for (colIndex = 0; colIndex < 8; ++colIndex) {
			this.coins[colIndex][5] = 3;
			this.heights[colIndex] = 0;
			if (colIndex > 0 && this.heights[colIndex - 1] > 0 && this.heights[colIndex] > 0) {
				this.heights[colIndex] = 0;
			}
		}

		this.spawnCoins();
		this.spawnTargets(0, 8);
		// roundCount includes the first round, so when endless is set the game ends as the fourth
		// round starts.
		++this.roundCount;
		if (this.endless && this.roundCount > 3) {
			this.finished = true;
			this.endTimer = 0;
		}

		// speed drops by 2 per round while it is above 2: 28, 26, … down to 2.
		if (this.speed > 2) {
			this.speed -= 2;
		}

		// Explosions, shots and fade slots are emptied so nothing carries over into the new round.
		this.clearMarks();
		this.clearHits();
	}

	/**
	 * Zeroing [0] is what frees each slot; the position fields are zeroed as well.
	 */
	public void clearHits() {
		for (slotIndex = 0; slotIndex < 10; ++slotIndex) {
			this.fadeTexts[slotIndex][0] = 0;
			this.fadeTexts[slotIndex][1] = 0;
			this.fadeTexts[slotIndex][2] = 0;
			this.shots[slotIndex][0] = 0;
			this.shots[slotIndex][1] = 0;
			this.shots[slotIndex][2] = 0;
		}

	}

	/**
	 * Returns true when x1 is within halfWidth of x2 and y1 lies strictly between y2-height and
	 * y2. The caller passes target y+12 and a height of 24, so for a target at (100,50) a shot at
	 * (110,45) hits and one at (116,45) misses.
	 */
	public boolean overlaps(int x1, int y1, int x2, int y2, int halfWidth, int height) {
		return (Math.abs(x2 - x1) < halfWidth && y1 < y2 && y1 > y2 - height);
	}

	public void update() {
		// The menu opens, but the rest of this update still runs in the same frame.
		if ((GameCanvasView.consumeSoftKeyLeft() || GameCanvasView.hidden) && !this.finished) {
			GameCanvasView.mainMenu.openMenu(false);
			GameCanvasView.clearFrameTouch();
		}

		// Once finished, only the back key is handled; endTimer drives the black curtain in
		// render.
		if (this.finished) {
			if (GameCanvasView.consumeBackKey()) {
				GameCanvasView.mainMenu.openOptionsMenu(this.endless);
			}
			++this.endTimer;
		} else {
			// frameTick cycles 0..3, and render shifts it right by one, giving sprite frames
			// 0,0,1,1.
			this.frameTick = this.frameTick + 1 & 3;
			// The flung player moves in whole pixels: the vertical speed starts at -16 and gains 2
			// per frame, so they rise 16+14+…+2 = 72 pixels before falling.
			if (this.launched) {
				this.shotX += this.shotVelX;
				this.shotY += this.shotVelY;
				this.shotVelY += 2;
				++this.animFrame;
				if (this.animFrame > 15) {
					this.animFrame = 0;
				}

				// 360 is below the 320-pixel screen; falling past it costs a life and restarts the
				// round with the player recentred.
				if (this.shotY > 360) {
					this.cameraPos = 512;
					this.angle = 512;
					this.cameraY = 10485760;
					--this.lives;
					// When lives reach zero, startRound still runs, resetting the field behind the
					// end screen.
					if (this.lives == 0) {
						this.endTimer = 0;
						this.finished = true;
					}

					this.startRound();
					this.launched = false;
				}
			}

			// The round is cleared when all eight type-0 targets are in state 3.
			this.allCleared = true;

			for (colIndex = 0; colIndex < 8; ++colIndex) {
				if (this.targets[0][colIndex][5] != 3) {
					this.allCleared = false;
				}
			}

			if (this.allCleared) {
				++this.clearCount;
				this.startRound();
			}

			// Tests every active shot against every live target; a shot is not freed when it hits,
			// so it can hit more targets.
			for (slotIndex = 0; slotIndex < 10; ++slotIndex) {
				if (this.shots[slotIndex][0] != 0) {
					for (colIndex = 0; colIndex < 8; ++colIndex) {
						if (this.targets[0][colIndex][5] != 3
								&& this.overlaps(this.shots[slotIndex][1], this.shots[slotIndex][2],
										this.targets[0][colIndex][0] >> 16,
										(this.targets[0][colIndex][1] >> 16) + 12, 16, 24)) {
							// Points depend on the target's state when hit: 200 while seeking, 125
							// while carrying, 55 while chasing the player.
							switch (this.targets[0][colIndex][5]) {
							case 0:
								this.score += 200;
								break;
							case 1:
								this.score += 125;
								break;
							case 2:
								this.score += 55;
							}

							switch (this.targets[0][colIndex][5]) {
							case 0:
							case 2:
								break;
							// Hitting a carrier puts its coin into the falling state, so moveCoins
							// drops it back to the ground.
							case 1:
								this.coins[colIndex][5] = 2;
								break;
							default:
								continue;
							}

							this.targets[0][colIndex][5] = 3;
							this.addMark(this.targets[0][colIndex][0] >> 16, this.targets[0][colIndex][1] >> 16);
						}
					}
				}
			}

			GameCanvasView.titleScreen.update(512);
			// The player can steer and fire only while not flung.
			if (!this.launched) {
				if (GameCanvasView.leftPressed) {
					this.angle -= 8;
					// Horizontal position wraps as a ring: stepping below -90 jumps to 1113, and
					// stepping above 1113 jumps to -90.
					if (this.angle < -90) {
						this.angle = 1113;
					}

					this.facing = -12;
				}

				if (GameCanvasView.rightPressed) {
					this.angle += 8;
					if (this.angle > 1113) {
						this.angle = -90;
					}

					this.facing = 12;
				}

				if (GameCanvasView.upPressed) {
					// 1*256*1024 = 262144, which is 4 pixels per frame; the limits 2097152 and
					// 20971520 are 32<<16 and 320<<16.
					this.cameraY -= 1 * 256 * 1024;
					if (this.cameraY < 2097152) {
						this.cameraY = 2097152;
					}
				}

				if (GameCanvasView.downPressed) {
					this.cameraY += 1 * 256 * 1024;
					if (this.cameraY > 20971520) {
						this.cameraY = 20971520;
					}
				}

				int touchX;
				int touchY;
				// A touch sets up a glide toward the touched world point: the direction comes from
				// atan2Angle into the BattleScene tables, each step is the table value times 8,
				// and stepsLeft = dx/stepX frames, or dy/stepY when stepX is 0.
				if (GameCanvasView.hasFrameTouch()) {
					touchX = ((GameCanvasView.getFrameTouchX()
							+ GameCanvasView.spriteLoader.viewX) << 16);
					touchY = ((GameCanvasView.getFrameTouchY() + GameCanvasView.spriteLoader.getViewY()) << 16);
					int dx = touchX - this.cameraPos;
					int dy = touchY - this.cameraY;
					if (dx > 0) {
						this.facing = 12;
					} else {
						this.facing = -12;
					}

					int direction = SpriteRenderer.atan2Angle(dx, dy);
					this.stepX = BattleScene.cosTable[direction] * 8;
					this.stepY = BattleScene.sinTable[direction] * 8;
					if (this.stepX != 0) {
						this.stepsLeft = dx / this.stepX;
					} else if (this.stepY != 0) {
						this.stepsLeft = dy / this.stepY;
					}

					GameCanvasView.clearFrameTouch();
				}

				// Pressing any direction key cancels the glide.
				if (GameCanvasView.leftPressed || GameCanvasView.rightPressed || GameCanvasView.upPressed
						|| GameCanvasView.downPressed) {
					this.stepsLeft = 0;
				}

				// Makes one glide step per frame, recomputing angle from cameraPos and applying
				// the same wrap and clamp as key movement.
				if (this.stepsLeft > 0) {
					this.cameraPos += this.stepX;
					this.cameraY += this.stepY;
					this.angle = this.cameraPos >> 16;
					if (this.angle < -90) {
						this.angle = 1113;
					}

					if (this.angle > 1113) {
						this.angle = -90;
					}

					if (this.cameraY < 2097152) {
						this.cameraY = 2097152;
					}

					if (this.cameraY > 20971520) {
						this.cameraY = 20971520;
					}

					--this.stepsLeft;
				}

				// With cooldown set to 16 and lowered again in this same frame, a shot fires every
				// 17 frames while the player is not flung.
				if (this.cooldown < 0) {
					this.addShot(this.cameraPos >> 16, this.cameraY >> 16, this.facing);
					this.cooldown = 16;
				}
			}

			if (this.cooldown >= 0) {
				--this.cooldown;
			}

			// cameraPos is rebuilt from the whole-pixel angle, so the fractional part of a glide
			// step does not carry over to the next frame.
			this.cameraPos = this.angle << 16;

			// Shots are freed once they are more than 180 pixels from the player on either side.
			for (slotIndex = 0; slotIndex < 10; ++slotIndex) {
				if (this.shots[slotIndex][0] != 0) {
					this.shots[slotIndex][1] += this.shots[slotIndex][0];
					if (this.shots[slotIndex][1] < (this.cameraPos >> 16) - 180) {
						this.shots[slotIndex][0] = 0;
					}

					if (this.shots[slotIndex][1] > (this.cameraPos >> 16) + 180) {
						this.shots[slotIndex][0] = 0;
					}
				}

				if (this.fadeTexts[slotIndex][0] != 0) {
					this.fadeTexts[slotIndex][1] += this.fadeTexts[slotIndex][0];
					if (this.fadeTexts[slotIndex][1] > (this.cameraPos >> 16) + 180) {
						this.fadeTexts[slotIndex][0] = 0;
					}
				}
			}

			// Coins move first, so targets steer toward this frame's coin positions.
			this.moveCoins();
			this.moveTargets();
		}
	}

	/**
	 * Draws back to front: ground, coins, targets, explosions, the title overlay, shots, player,
	 * flung sprite, minimap, HUD, end curtain and icon.
	 */
	public void render(Graphics graphics) {
		BattleScene.orientation = 0;
		BattleScene.screenWidth = 180;
		BattleScene.screenHeight = 320;
		graphics.setClip(0, 0, 180, 320);
		GameCanvasView.spriteLoader.updateCamera(this.angle, this.turretHeight);
		this.drawGround();
		this.drawCoins();
		this.drawTargets();
		this.drawMarks(graphics);
		GameCanvasView.titleScreen.draw(graphics, GameCanvasView.spriteLoader, 512, 0);

		for (slotIndex = 0; slotIndex < 10; ++slotIndex) {
			if (this.fadeTexts[slotIndex][0] != 0) {
				// The sign of [0] picks sprite frame 0 or 15.
				if (this.fadeTexts[slotIndex][0] > 0) {
					GameCanvasView.spriteLoader.drawSprite(GameCanvasView.rocketFlameImageId, this.fadeTexts[slotIndex][1],
							this.fadeTexts[slotIndex][2] - 8 + (GameCanvasView.randomInt(4) - 2), 0, 0);
					GameCanvasView.spriteLoader.drawSprite(GameCanvasView.impactFragImageId, this.fadeTexts[slotIndex][1],
							this.fadeTexts[slotIndex][2], 0, 0);
				} else {
					GameCanvasView.spriteLoader.drawSprite(GameCanvasView.rocketFlameImageId, this.fadeTexts[slotIndex][1],
							this.fadeTexts[slotIndex][2] - 8 + (GameCanvasView.randomInt(4) - 2), 15, 0);
					GameCanvasView.spriteLoader.drawSprite(GameCanvasView.impactFragImageId, this.fadeTexts[slotIndex][1],
							this.fadeTexts[slotIndex][2], 15, 0);
				}

				BattleScene.drawSparkA(this.fadeTexts[slotIndex][1], this.fadeTexts[slotIndex][2]);
			}

			if (this.shots[slotIndex][0] != 0) {
				// The flame is drawn 8 pixels behind the shot with up to 2 pixels of random
				// jitter, using frame 4 or 12 by direction.
				if (this.shots[slotIndex][0] > 0) {
					GameCanvasView.spriteLoader.drawSprite(GameCanvasView.rocketFlameImageId,
							this.shots[slotIndex][1] - 8 - (GameCanvasView.randomInt(4) - 2),
							this.shots[slotIndex][2] - 1, 4, 0);
					GameCanvasView.spriteLoader.drawSprite(GameCanvasView.impactFragImageId, this.shots[slotIndex][1],
							this.shots[slotIndex][2], 4, 0);
				} else {
					GameCanvasView.spriteLoader.drawSprite(GameCanvasView.rocketFlameImageId,
							this.shots[slotIndex][1] + 8 - (GameCanvasView.randomInt(4) - 2),
							this.shots[slotIndex][2] - 1, 12, 0);
					GameCanvasView.spriteLoader.drawSprite(GameCanvasView.impactFragImageId, this.shots[slotIndex][1],
							this.shots[slotIndex][2], 12, 0);
				}

				BattleScene.drawSparkA(this.shots[slotIndex][1], this.shots[slotIndex][2]);
			}
		}

		// The player sprite is mirrored by facing and offset by -5 or +4 so it sits on the saucer
		// drawn next.
		if (!this.launched) {
			if (this.facing > 0) {
				GameCanvasView.spriteLoader.drawSprite(GameCanvasView.moveFrames[this.imageSet], (this.cameraPos >> 16) - 5,
						(this.cameraY >> 16) - 10, this.frameTick >> 1, 0);
			} else {
				GameCanvasView.spriteLoader.drawSprite(GameCanvasView.moveFrames[this.imageSet], (this.cameraPos >> 16) + 4,
						(this.cameraY >> 16) - 10, this.frameTick >> 1, 1);
			}
		}

		GameCanvasView.spriteLoader.drawSprite(GameCanvasView.saucerImageId, this.cameraPos >> 16, this.cameraY >> 16,
				this.frameTick >> 1, 0);
		if (this.launched) {
			GameCanvasView.spriteLoader.drawSprite(GameCanvasView.bigHitFrames[this.imageSet], this.shotX, this.shotY, this.animFrame,
					0);
		}

		this.drawGraph(graphics);
		GameCanvasView.levelLoader.drawText(SpriteRenderer.graphics, 54, 2, 64, 20,
				GameCanvasView.greenFontImageId);
		GameCanvasView.spriteLoader.drawTextRaw(this.score, 24, 90, GameCanvasView.greenFontImageId);
		GameCanvasView.levelLoader.drawText(SpriteRenderer.graphics, 55, 180, 64, 24,
				GameCanvasView.greenFontImageId);
		GameCanvasView.spriteLoader.drawTextRaw(this.lives, 180 - (GameCanvasView.levelLoader.getTextWidth(55) >> 1), 90,
				GameCanvasView.greenFontImageId);
		// The curtain grows 20 pixels per frame; after 16 frames it covers all 320 pixels and the
		// score is drawn on black.
		if (this.finished) {
			if (this.endTimer < 16) {
				graphics.setColor(0);
				graphics.fillRect(0, 0, 180, this.endTimer * 20);
			} else {
				graphics.setColor(0);
				graphics.fillRect(0, 0, 180, 320);
				GameCanvasView.levelLoader.drawText(SpriteRenderer.graphics, 54, 90, 160, 17,
						GameCanvasView.greenFontImageId);
				GameCanvasView.spriteLoader.drawTextRaw(this.score, 90, 184, GameCanvasView.greenFontImageId);
				GameCanvasView.mainMenu.paintSoftKeys(graphics, -1, 0);
			}
		}

		this.drawToast(graphics);
	}

	/**
	 * Adds two 36×36 touch regions in the bottom-left and bottom-right corners; the right one is
	 * where drawToast draws its icon.
	 */
	@Override
	public void drawSoftKeys() {
		GameCanvasView.clearTouchRegions();
		GameCanvasView.clearInputState();
		GameCanvasView.addTouchRegion(-6, 0, 0, 284, 36, 36, 0);
		GameCanvasView.addTouchRegion(-7, 0, 144, 284, 36, 36, 0);
	}

	public void moveCoins() {
		for (colIndex = 0; colIndex < 8; ++colIndex) {
			if (this.coins[colIndex][5] != 3) {
				switch (this.coins[colIndex][5]) {
				case 0:
					this.coins[colIndex][0] += this.coins[colIndex][2];
					// A coin is pinned at the world edges 0 and 1024 (1024<<16 = 67108864), its
					// speed is reversed and its flip flag is set to match.
					if (this.coins[colIndex][0] >> 16 < 0) {
						this.coins[colIndex][0] = 0;
						this.coins[colIndex][6] = 0;
						this.coins[colIndex][2] = 65536;
					}

					if (this.coins[colIndex][0] >> 16 > 1024) {
						this.coins[colIndex][0] = 67108864;
						this.coins[colIndex][6] = 1;
						this.coins[colIndex][2] = -65536;
					}
					break;
				// The coin falls with gravity; on reaching y 288 it stops and walks on in its
				// previous direction.
				case 2:
					this.coins[colIndex][3] += gravity;
					this.coins[colIndex][1] += this.coins[colIndex][3];
					if (this.coins[colIndex][1] > 18874368) {
						this.coins[colIndex][1] = 18874368;
						this.coins[colIndex][3] = 0;
						this.coins[colIndex][5] = 0;
					}
					break;
				}
			}
		}

	}

	/**
	 * Steers type-0 targets; each one uses the coin with the same index and the player position.
	 */
	public void moveTargets() {
		for (colIndex = 0; colIndex < 8; ++colIndex) {
			if (this.targets[0][colIndex][5] != 3) {
				switch (this.targets[0][colIndex][5]) {
				case 0:
					this.targets[0][colIndex][0] += this.targets[0][colIndex][2];
					this.targets[0][colIndex][1] += this.targets[0][colIndex][3];
					// The horizontal speed moves 0.5 per frame toward the coin. Because >>16
					// rounds down, the speed tops out at 8.5 going right but stops at -8.0 going
					// left; the vertical speed ranges from -1.0 to 1.5 the same way.
					if (this.targets[0][colIndex][0] > this.coins[colIndex][0]) {
						this.targets[0][colIndex][2] -= 32768;
						if (this.targets[0][colIndex][2] >> 16 < -8) {
							this.targets[0][colIndex][2] = -8 * 65536;
						}
					}

					if (this.targets[0][colIndex][0] < this.coins[colIndex][0]) {
						this.targets[0][colIndex][2] += 32768;
						if (this.targets[0][colIndex][2] >> 16 > 8) {
							this.targets[0][colIndex][2] = 8 * 65536;
						}
					}

					if (this.targets[0][colIndex][1] < this.coins[colIndex][1]) {
						this.targets[0][colIndex][3] += 32768;
						if (this.targets[0][colIndex][3] >> 16 > 1) {
							this.targets[0][colIndex][3] = 65536;
						}
					}

					if (this.targets[0][colIndex][1] > this.coins[colIndex][1]) {
						this.targets[0][colIndex][3] -= 32768;
						if (this.targets[0][colIndex][3] >> 16 < -1) {
							this.targets[0][colIndex][3] = -1 * 65536;
						}
					}

					// Distances are in whole pixels, and a target grabs its coin when within 4
					// pixels: 3 right and 2 up gives 9+4 = 13 < 16.
					this.distY = this.targets[0][colIndex][1] - this.coins[colIndex][1] >> 16;
					this.distX = this.targets[0][colIndex][0] - this.coins[colIndex][0] >> 16;
					if (this.distY * this.distY + this.distX * this.distX < 16) {
						this.targets[0][colIndex][5] = 1;
						this.coins[colIndex][5] = 1;
					}
					break;
				// Target and coin rise 0.5 pixels per frame together; above y 32 the coin is
				// removed, an explosion is added, and the target switches to chasing the player.
				case 1:
					this.targets[0][colIndex][1] -= 32768;
					this.coins[colIndex][1] -= 32768;
					if (this.targets[0][colIndex][1] >> 16 < 32) {
						this.addMark(this.targets[0][colIndex][0] >> 16, this.targets[0][colIndex][1] >> 16);
						this.coins[colIndex][5] = 3;
						this.targets[0][colIndex][5] = 2;
					}
					break;
				// A chasing target uses the same steering aimed at the player, plus an extra
				// upward drift of 0.5 pixels per frame.
				case 2:
					this.targets[0][colIndex][1] -= 32768;
					this.targets[0][colIndex][0] += this.targets[0][colIndex][2];
					this.targets[0][colIndex][1] += this.targets[0][colIndex][3];
					if (this.targets[0][colIndex][0] > this.cameraPos) {
						this.targets[0][colIndex][2] -= 32768;
						if (this.targets[0][colIndex][2] >> 16 < -8) {
							this.targets[0][colIndex][2] = -8 * 65536;
						}
					}

					if (this.targets[0][colIndex][0] < this.cameraPos) {
						this.targets[0][colIndex][2] += 32768;
						if (this.targets[0][colIndex][2] >> 16 > 8) {
							this.targets[0][colIndex][2] = 8 * 65536;
						}
					}

					if (this.targets[0][colIndex][1] < this.cameraY) {
						this.targets[0][colIndex][3] += 32768;
						if (this.targets[0][colIndex][3] >> 16 > 1) {
							this.targets[0][colIndex][3] = 65536;
						}
					}

					if (this.targets[0][colIndex][1] > this.cameraY) {
						this.targets[0][colIndex][3] -= 32768;
						if (this.targets[0][colIndex][3] >> 16 < -1) {
							this.targets[0][colIndex][3] = -1 * 65536;
						}
					}

					// Catching the player within 4 pixels flings them from their current pixel
					// position with a random horizontal speed of randomInt(8)-4 and a vertical
					// speed of -16.
					if (!this.launched) {
						this.distY = this.targets[0][colIndex][1] - this.cameraY >> 16;
						this.distX = this.targets[0][colIndex][0] - this.cameraPos >> 16;
						if (this.distY * this.distY + this.distX * this.distX < 16) {
							this.launched = true;
							this.shotX = this.cameraPos >> 16;
							this.shotY = this.cameraY >> 16;
							this.shotVelX = GameCanvasView.randomInt(8) - 4;
							this.shotVelY = -16;
							this.animFrame = 0;
							this.addMark(this.shotX, this.shotY);
						}
					}
				}
			}
		}

	}

	/**
	 * Draws each live target and advances its frame counter 0..2 on every render; carriers also
	 * draw the coin figure offset by (-5,-10), and chasers draw a figure from typeIndex2.
	 */
	public void drawTargets() {
		for (colIndex = 0; colIndex < 8; ++colIndex) {
			if (this.targets[0][colIndex][5] != 3) {
				switch (this.targets[0][colIndex][5]) {
				case 0:
					GameCanvasView.spriteLoader.drawSprite(GameCanvasView.saucerImageId, this.targets[0][colIndex][0] >> 16,
							this.targets[0][colIndex][1] >> 16, this.targets[0][colIndex][4],
							this.targets[0][colIndex][6]);
					++this.targets[0][colIndex][4];
					if (this.targets[0][colIndex][4] > 2) {
						this.targets[0][colIndex][4] = 0;
					}
					break;
				case 1:
					GameCanvasView.spriteLoader.drawSprite(GameCanvasView.moveFrames[this.imageSet],
							(this.targets[0][colIndex][0] >> 16) - 5, (this.targets[0][colIndex][1] >> 16) - 10, 0,
							this.targets[0][colIndex][6]);
					GameCanvasView.spriteLoader.drawSprite(GameCanvasView.saucerImageId, this.targets[0][colIndex][0] >> 16,
							this.targets[0][colIndex][1] >> 16, this.targets[0][colIndex][4],
							this.targets[0][colIndex][6]);
					++this.targets[0][colIndex][4];
					if (this.targets[0][colIndex][4] > 2) {
						this.targets[0][colIndex][4] = 0;
					}
					break;
				case 2:
					GameCanvasView.spriteLoader.drawSprite(GameCanvasView.moveFrames[this.typeIndex2],
							(this.targets[0][colIndex][0] >> 16) - 5, (this.targets[0][colIndex][1] >> 16) - 10, 0,
							this.targets[0][colIndex][6]);
					GameCanvasView.spriteLoader.drawSprite(GameCanvasView.saucerImageId, this.targets[0][colIndex][0] >> 16,
							this.targets[0][colIndex][1] >> 16, this.targets[0][colIndex][4],
							this.targets[0][colIndex][6]);
					++this.targets[0][colIndex][4];
					if (this.targets[0][colIndex][4] > 2) {
						this.targets[0][colIndex][4] = 0;
					}
				}
			}
		}

	}

	/**
	 * Coins in state 1 are skipped here because drawTargets draws them with their carrier; walking
	 * coins cycle frames 0..2.
	 */
	public void drawCoins() {
		for (colIndex = 0; colIndex < 8; ++colIndex) {
			if (this.coins[colIndex][5] != 3) {
				switch (this.coins[colIndex][5]) {
				case 0:
					GameCanvasView.spriteLoader.drawSprite(GameCanvasView.moveFrames[this.imageSet],
							this.coins[colIndex][0] >> 16, this.coins[colIndex][1] >> 16, this.coins[colIndex][4],
							this.coins[colIndex][6]);
					++this.coins[colIndex][4];
					if (this.coins[colIndex][4] > 2) {
						this.coins[colIndex][4] = 0;
					}
					break;
				case 2:
					GameCanvasView.spriteLoader.drawSprite(GameCanvasView.jumpFrames[this.imageSet], this.coins[colIndex][0] >> 16,
							this.coins[colIndex][1] >> 16, 0, this.coins[colIndex][6]);
				}
			}
		}

	}

	/**
	 * Takes the first free slot; when all ten slots are active the shot is dropped.
	 */
	public void addShot(int x, int y, int direction) {
		for (this.slotIndex = 0; this.slotIndex < 10; ++this.slotIndex) {
			if (this.shots[this.slotIndex][0] == 0) {
				this.shots[this.slotIndex][0] = direction;
				this.shots[this.slotIndex][1] = x;
				this.shots[this.slotIndex][2] = y;
				return;
			}
		}
	}

	public void clearMarks() {
		for (this.markIndex = 0; this.markIndex < this.hitMarks.length; ++this.markIndex) {
			this.hitMarks[this.markIndex][2] = -1;
		}

	}

	/**
	 * The sound plays only when a free slot is found; with all 16 slots busy, both the mark and
	 * the sound are skipped.
	 */
	public void addMark(int x, int y) {
		for (this.markIndex = 0; this.markIndex < this.hitMarks.length; ++this.markIndex) {
			if (this.hitMarks[this.markIndex][2] < 0) {
				this.hitMarks[this.markIndex][0] = x;
				this.hitMarks[this.markIndex][1] = y;
				this.hitMarks[this.markIndex][2] = 0;
				GameCanvasView.playSound(1);
				return;
			}
		}

	}

	/**
	 * A mark lasts six frames, 0..5, drawn as sprite frames 0,1,2,2,1,0, 32 pixels below the mark.
	 * The explosion effect starts once, at frame 1. An exception ends the pass for the rest of
	 * that frame.
	 */
	public void drawMarks(Graphics graphics) {
		try {
			for (this.markIndex = 0; this.markIndex < this.hitMarks.length; ++this.markIndex) {
				if (this.hitMarks[this.markIndex][2] >= 0) {
					if (this.hitMarks[this.markIndex][2] == 1) {
						BattleScene.spawnExplosion(this.hitMarks[this.markIndex][0], this.hitMarks[this.markIndex][1], 32);
					}

					if (this.hitMarks[this.markIndex][2] < 3) {
						GameCanvasView.spriteLoader.drawSprite(GameCanvasView.explosionImageId, this.hitMarks[this.markIndex][0],
								this.hitMarks[this.markIndex][1] + 32, this.hitMarks[this.markIndex][2], 0);
					} else {
						GameCanvasView.spriteLoader.drawSprite(GameCanvasView.explosionImageId, this.hitMarks[this.markIndex][0],
								this.hitMarks[this.markIndex][1] + 32, 5 - this.hitMarks[this.markIndex][2], 0);
					}

					++this.hitMarks[this.markIndex][2];
					if (this.hitMarks[this.markIndex][2] > 5) {
						this.hitMarks[this.markIndex][2] = -1;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void drawToast(Graphics graphics) {
		if (this.finished) {
			return;
		}

		// A gap of more than 1000 ms between calls restarts the icon timer at 128 frames.
		if (System.currentTimeMillis() - this.lastTickTime > 1000L) {
			this.toastTimer = 4 * 32;
		}

		this.lastTickTime = System.currentTimeMillis();
		if (this.toastTimer < 0) {
			return;
		}

		--this.toastTimer;
		// The icon stays on while the timer is above 32, about 95 frames, then blinks by bit 2:
		// two frames on, two frames off.
		if (this.toastTimer > 32 || (this.toastTimer & 2) != 0) {
			GameCanvasView.turnManager.drawFrame(graphics, 180 - 36, 284, 0, 0, 1);
			graphics.setColor(0);
			graphics.fillRect(180 - 34, 286, 24, 24);
			graphics.setColor(255, 0, 0);
			graphics.fillRect(180 - 30, 290, 5, 16);
			graphics.fillRect(180 - 19, 290, 5, 16);
		}
	}
}
