/*
 * Runs one play session of a side-scrolling shooter on a 352x416 screen, with update advancing one
 * tick and paint drawing it, both working on shared field arrays. Eight walking targets each pair
 * with the lane-0 enemy in the same slot. That enemy homes in, lifts its target to the top, then
 * turns to chase the player. The player walks a wrapping 1024-pixel world and fires horizontal
 * shots that score according to the enemy's state. Target and enemy positions are 16.16 fixed
 * point, while shots, explosions and playerX are whole pixels. start resets a session, and
 * resetRound refills the round whenever a life is lost or every lane-0 enemy is inactive.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;

public final class GameScreen extends BaseCanvas
{
	/**
	 * Acceleration for falling targets in 16.16, so 0x8000 is half a pixel per tick squared.
	 */
	static int gravity = 0x8000;

	/**
	 * Rows laid out like bullets, but drawn with different sprite frames, and a row is freed only
	 * once it passes the right edge.
	 */
	int popupTexts[][] = new int[10][4];
	/**
	 * One shot per row: [0] horizontal speed in pixels per tick, where 0 marks a free row, then
	 * [1] x and [2] y in pixels.
	 */
	int bullets[][] = new int[10][4];
	/**
	 * Indexed [lane][slot][field]. Fields 0 and 1 are x and y, and 2 and 3 their velocities, all
	 * in 16.16. Field 4 is the animation frame, 5 the state (0 seeking, 1 lifting, 2 chasing the
	 * player, 3 inactive) and 6 the mirror flag. Only lane 0 is moved and hit-tested, while
	 * paintTerrain plots every lane.
	 */
	int enemies[][][] = new int[5][8][10];
	/**
	 * Same field layout as an enemy slot, with states 0 walking, 1 carried, 2 falling and 3 gone;
	 * slot i is the target of lane-0 enemy slot i.
	 */
	int targets[][] = new int[8][10];

	/**
	 * Heights of eight 128-pixel columns spanning the 1024-pixel world; the radar draws each step
	 * as 64 pixels.
	 */
	int terrain[] = new int[8];
	int scrollX = 0;

	int groundFrame;
	int column;

	/**
	 * Radar dot colour for each of the five enemy lanes.
	 */
	int laneColors[] =
	{
		0xff0000, 0x00ff00, 0x0000ff, 0xffff00, 0x00ffff
	};

	// 16.16 fixed-point factors mapping world coordinates onto the radar strip
	int scaleX = 0x5800;
	/**
	 * 0x5800 is 0.34375, so 1024 world pixels fill the 352-pixel width; 0x1a00 is about 0.1, which
	 * squeezes ground height 408 down to radar y 41.
	 */
	int scaleY = 0x1a00;

	/**
	 * Loop counter shared by many methods, like column, rowIndex and particleIndex, so a method
	 * must not call another that reuses the same counter inside its own loop over it.
	 */
	int targetIndex;

	/**
	 * Player position in 16.16; update copies playerX into cameraX every tick, and cameraY moves
	 * with the up and down keys.
	 */
	int cameraX;
	int cameraY;

	/**
	 * Two-bit tick counter; frame >> 1 switches the player sprite frame every two ticks.
	 */
	int frame;
	/**
	 * Counts resetRound calls since start; in practice mode the fourth call ends the game.
	 */
	int attempts = 0;

	/**
	 * Lowered by 2 on each resetRound while above 2, so from start's 30 it steps 28, 26 and so on
	 * down to 2.
	 */
	int spawnDelay = 34;
	int score = 0;
	int rowIndex;

	boolean practice;

	int roundsCleared = 0;
	boolean allSettled = false;

	/**
	 * Shot speed in pixels per tick and sprite direction: 12 means right, -12 left.
	 */
	int facing = 8;
	/**
	 * Character sprite drawn on an enemy that is chasing the player.
	 */
	int enemyKind = 2;

	int skin = 0;
	/**
	 * Fire is allowed only while this is negative; it is set to 16 on each shot.
	 */
	int cooldown = -1;
	/**
	 * True while an enemy has thrown the player, who falls and ignores input until dropping off
	 * the bottom.
	 */
	boolean launched = false;
	int lives = 3;

	/**
	 * Falling player's velocity in pixels per tick; windX stays fixed while velocityY grows by 2
	 * each tick.
	 */
	int windX;
	int velocityY;
	int shotX;
	int shotY;

	int shotFrame = 0;

	boolean running = true;

	int playerX;
	/**
	 * Fixed y handed to the renderer as the camera's vertical position.
	 */
	int playerY = 208;

	boolean gameOver = false;
	/**
	 * Ticks since the game ended, used by paint for the fade.
	 */
	int overTimer;

	/**
	 * Whole-pixel distances for the 4-pixel catch tests.
	 */
	int deltaY;
	int deltaX;

	/**
	 * Explosion slots of [x, y, frame] in pixels, where frame -1 marks a free slot.
	 */
	int particles[][] = new int[16][4];
	int particleIndex;

	/**
	 * Paints left for the pause hint; a negative value hides it.
	 */
	int hintTimer = -1;
	long lastTickTime = 0L;

	public final void drawGround()
	{
		Engine.landscape.draw(MainCanvas.graphics, -20);

		// Offset of the player inside a 128-pixel tile. For example, playerX 600 gives -88, so
		// tiles are drawn at -88, 40, 168 and 296 before x reaches 352.
		scrollX = -(playerX & 0x7f);

		// The tile index is 3 * level + 1; any other level keeps the previous groundFrame.
		switch (Viewport.level)
		{
		case 0: groundFrame = 1; break;
		case 1: groundFrame = 4; break;
		case 2: groundFrame = 7; break;
		case 3: groundFrame = 10; break;
		case 4: groundFrame = 13; break;
		}

		while (scrollX < 352)
		{
			// A failing draw is swallowed so the remaining tiles still appear; anchor 20 is TOP |
			// LEFT.
			try
			{
				MainCanvas.graphics.drawImage(Engine.landscape.groundImages[groundFrame], scrollX, 384, 20);
			}
			catch (Exception exception)
			{
			}

			try
			{
				// Caps go every 64 pixels, two per ground tile, 8 pixels above it.
				MainCanvas.graphics.drawImage(Engine.landscape.capImage, scrollX, 376, 20);
				MainCanvas.graphics.drawImage(Engine.landscape.capImage, scrollX + 64, 376, 20);
			}
			catch (Exception exception1)
			{
			}

			scrollX += 128;
		}
	}

	public final void paintTerrain(Graphics graphics)
	{
		graphics.setColor(0xff00);

		graphics.drawLine(0, 52, 352, 52);

		// Marks the visible window. With playerX 512 the lines land at (336 * 0x5800) >> 16 = 115
		// and (688 * 0x5800) >> 16 = 236.
		graphics.drawLine((playerX - 176) * scaleX >> 16, 0, (playerX - 176) * scaleX >> 16, 52);
		graphics.drawLine((playerX + 176) * scaleX >> 16, 0, (playerX + 176) * scaleX >> 16, 52);

		graphics.setColor(0xffff00);

		column = 0;

		while (column < 7)
		{
			// Each segment spans one 128-pixel column, and its height rises 64 pixels per step
			// above y 408.
			graphics.drawLine((column << 7) * scaleX >> 16, (408 - (terrain[column] << 6)) * scaleY >> 16, (column + 1 << 7) * scaleX >> 16, (408 - (terrain[column + 1] << 6)) * scaleY >> 16);

			column++;
		}

		// The last segment returns to column 0's height because the world wraps.
		graphics.drawLine((column << 7) * scaleX >> 16, (408 - (terrain[column] << 6)) * scaleY >> 16, (column + 1 << 7) * scaleX >> 16, (408 - (terrain[0] << 6)) * scaleY >> 16);

		column = 0;

		while (column < 5)
		{
			graphics.setColor(laneColors[column]);

			targetIndex = 0;

			while (targetIndex < 8)
			{
				// Positions are shifted from 16.16 down to pixels before scaling, so the product
				// fits in an int.
				if (enemies[column][targetIndex][5] != 3)
					graphics.fillRect((enemies[column][targetIndex][0] >> 16) * scaleX >> 16, (enemies[column][targetIndex][1] >> 16) * scaleY >> 16, 2, 2);

				targetIndex++;
			}

			column++;
		}

		graphics.setColor(0xf08040);

		targetIndex = 0;

		while (targetIndex < 8)
		{
			if (targets[targetIndex][5] != 3)
				graphics.fillRect((targets[targetIndex][0] >> 16) * scaleX >> 16, (targets[targetIndex][1] >> 16) * scaleY >> 16, 2, 2);

			targetIndex++;
		}
	}

	public final void initTargets()
	{
		targetIndex = 0;

		while (targetIndex < 8)
		{
			// Each target starts at a random x on the ground line (0x1800000 is y 384), walking
			// right at 1 pixel per tick.
			targets[targetIndex][0] = Engine.random(1024) << 16;
			targets[targetIndex][1] = 0x1800000;
			targets[targetIndex][2] = 65536;
			targets[targetIndex][3] = -131072;
			targets[targetIndex][4] = 0;
			targets[targetIndex][5] = 0;
			targets[targetIndex][6] = 0;
			targets[targetIndex][7] = 0;
			targets[targetIndex][8] = 0;

			// Targets picked here walk left instead, with the mirror flag set to match.
			if (Engine.random(100) > 50)
			{
				targets[targetIndex][2] = -65536;
				targets[targetIndex][6] = 1;
			}

			targetIndex++;
		}

		return;
	}

	/**
	 * Fills only lane x 0. Each of its first y slots starts above the top edge at -64 -
	 * Engine.random(128) pixels, in state 0; other lanes are left as they are.
	 */
	public final void initEnemies(int x, int y)
	{
		targetIndex = 0;

		while (targetIndex < y)
		{
			switch (x)
			{
			case 0:
				enemies[x][targetIndex][0] = Engine.random(1024) << 16;
				enemies[x][targetIndex][1] = -64 - Engine.random(128) << 16;
				enemies[x][targetIndex][2] = 0;
				enemies[x][targetIndex][3] = -131072;
				enemies[x][targetIndex][4] = 0;
				enemies[x][targetIndex][5] = 0;
				enemies[x][targetIndex][6] = 0;
				enemies[x][targetIndex][7] = 0;
				enemies[x][targetIndex][8] = 0;
				enemies[x][targetIndex][9] = 0;

				break;
			}

			targetIndex++;
		}

		return;
	}

	public final void start(boolean practice)
	{
		this.practice = practice;

		gameOver = false;

		attempts = 0;
		spawnDelay = 30;

		score = 0;
		// Puts the player at x 512, y 208. resetRound then raises attempts to 1 and lowers
		// spawnDelay to 28.
		cameraX = 0x2000000;
		playerX = 512;
		cameraY = 0xd00000;
		lives = 3;
		running = true;

		resetRound();

		Engine.particles.clearAlive();
	}

	public final void resetRound()
	{
		// The landscape is regenerated unless Viewport.loaded is set.
		if (!Viewport.loaded)
		{
			Engine.landscape.generate();
		}

		column = 0;

		while (column < 5)
		{
			targetIndex = 0;

			while (targetIndex < 8)
			{
				// Every lane is marked inactive before lane 0 alone is refilled.
				enemies[column][targetIndex][5] = 3;
				targetIndex++;
			}

			column++;
		}

		targetIndex = 0;

		while (targetIndex < 8)
		{
			targets[targetIndex][5] = 3;

			terrain[targetIndex] = 0;

			if (targetIndex > 0 && terrain[targetIndex - 1] > 0 && terrain[targetIndex] > 0)
				terrain[targetIndex] = 0;

			targetIndex++;
		}

		initTargets();
		initEnemies(0, 8);

		// Rises on every reset, whether from a cleared round or a lost life.
		attempts++;

		if (practice && attempts > 3)
		{
			gameOver = true;
			overTimer = 0;
		}

		if (spawnDelay > 2)
			spawnDelay -= 2;

		clearParticles();
		clearPopups();
	}

	public final void clearPopups()
	{
		rowIndex = 0;

		while (rowIndex < 10)
		{
			popupTexts[rowIndex][0] = 0;
			popupTexts[rowIndex][1] = 0;
			popupTexts[rowIndex][2] = 0;

			bullets[rowIndex][0] = 0;
			bullets[rowIndex][1] = 0;
			bullets[rowIndex][2] = 0;

			rowIndex++;
		}
	}

	/**
	 * True when x lies within width of x2 on either side and y lies strictly between y2 - height
	 * and y2. For example, a bullet at (100, 200) against x2 95, y2 202 and height 24 passes,
	 * since 5 < 16 and 178 < 200 < 202.
	 */
	public final boolean overlaps(int x, int y, int x2, int y2, int width, int height)
	{
		if (Math.abs(x2 - x) < width && y < y2 && y > y2 - height)
			return true;

		return false;
	}

	public final void update()
	{
		// Back or an interruption opens the menu; during game over, the confirm key ends the
		// session instead.
		if ((Engine.backPressed() || Engine.interrupted) && !gameOver)
		{
			Engine.menu.open(false);
		}

		if (gameOver)
		{
			if (Engine.isConfirmPressed())
			{
				Engine.menu.finishGame(practice);
			}

			overTimer++;
		}
		else
		{
			frame = frame + 1 & 3;

			if (launched)
			{
				// Starting from velocityY -16, the player rises 16 + 14 + ... + 2 = 72 pixels over
				// eight ticks, then falls.
				shotX += windX;
				shotY += velocityY;
				velocityY += 2;

				shotFrame++;

				if (shotFrame > 15)
				{
					shotFrame = 0;
				}

				// Below y 704 the fall ends: the player returns to 512, loses a life and the round
				// restarts. resetRound runs even when this sets gameOver.
				if (shotY > 704)
				{
					cameraX = 0x2000000;
					playerX = 512;
					cameraY = 0xd00000;
					
					lives--;

					if (lives == 0)
					{
						overTimer = 0;
						gameOver = true;
					}

					resetRound();

					launched = false;
				}
			}

			allSettled = true;

			targetIndex = 0;

			while (targetIndex < 8)
			{
				if (enemies[0][targetIndex][5] != 3)
					allSettled = false;

				targetIndex++;
			}

			if (allSettled)
			{
				roundsCleared++;
				resetRound();
			}

			rowIndex = 0;

			while (rowIndex < 10)
			{
				if (bullets[rowIndex][0] != 0)
				{
					targetIndex = 0;

					while (targetIndex < 8)
					{
						// an unknown state leaves the enemy untouched
						hit:
						if (enemies[0][targetIndex][5] != 3 && overlaps(bullets[rowIndex][1], bullets[rowIndex][2], enemies[0][targetIndex][0] >> 16, (enemies[0][targetIndex][1] >> 16) + 12, 16, 24))
						{
							// Points depend on the enemy's state when hit: 200 while seeking, 125
							// while lifting and 55 while chasing.
							switch (enemies[0][targetIndex][5])
							{
							case 0: score += 200; break;
							case 1: score += 125; break;
							case 2: score += 55; break;
							}

							switch (enemies[0][targetIndex][5])
							{
							case 0:
							case 2: break;
							// Hitting a lifting enemy drops its target into the falling state.
							case 1: targets[targetIndex][5] = 2; break;
							default: break hit;
							}

							enemies[0][targetIndex][5] = 3;

							addParticle(enemies[0][targetIndex][0] >> 16, enemies[0][targetIndex][1] >> 16);
						}

						targetIndex++;
					}
				}

				rowIndex++;
			}

			Engine.particles.update(512);

			// Walking, aiming and firing happen only while the player stands.
			if (!launched)
			{
				if (Engine.keyLeft)
				{
					playerX -= 8;

					// The world wraps: moving past -176 reappears at 1199, and the reverse.
					if (playerX < -176)
						playerX = 1199;

					facing = -12;
				}

				if (Engine.keyRight)
				{
					playerX += 8;

					if (playerX > 1199)
						playerX = -176;

					facing = 12;
				}

				if (Engine.keyUp)
				{
					cameraY -= 0x40000;

					// cameraY stays between 32 and 416 pixels.
					if (cameraY < 0x200000)
						cameraY = 0x200000;
				}

				if (Engine.keyDown)
				{
					cameraY += 0x40000;

					if (cameraY > 0x1a00000)
						cameraY = 0x1a00000;
				}

				// The shot starts at the player's pixel position with facing as its speed. Because
				// cooldown counts 16 down to -1 and is decremented in the same tick, the next shot
				// comes 17 ticks later.
				if (Engine.keyFire && cooldown < 0)
				{
					addPopup(cameraX >> 16, cameraY >> 16, facing);
					cooldown = 16;
				}
			}

			if (cooldown >= 0)
				cooldown--;

			cameraX = playerX << 16;

			rowIndex = 0;

			while (rowIndex < 10)
			{
				if (bullets[rowIndex][0] != 0)
				{
					bullets[rowIndex][1] += bullets[rowIndex][0];

					// A shot is freed once it is more than 352 pixels from the player on either
					// side.
					if (bullets[rowIndex][1] < (cameraX >> 16) - 352)
						bullets[rowIndex][0] = 0;

					if (bullets[rowIndex][1] > (cameraX >> 16) + 352)
						bullets[rowIndex][0] = 0;
				}

				if (popupTexts[rowIndex][0] != 0)
				{
					popupTexts[rowIndex][1] += popupTexts[rowIndex][0];

					if (popupTexts[rowIndex][1] > (cameraX >> 16) + 352)
						popupTexts[rowIndex][0] = 0;
				}

				rowIndex++;
			}

			// Targets move first, so enemies steer toward this tick's target positions.
			updateTargets();
			updateEnemies();
		}
	}

	public final void paint(Graphics graphics)
	{
		Viewport.mode = 0;
		Viewport.width = 352;
		Viewport.height = 416;

		graphics.setClip(0, 0, 352, 416);

		Engine.renderer.setCamera(playerX, playerY);

		// Draw order sets layering: ground, targets, enemies, explosions and engine particles,
		// then shots, the player, the falling sprite, the radar and the HUD.
		drawGround();
		drawTargets();
		drawEnemies();
		drawParticles(graphics);

		Engine.particles.draw(graphics, Engine.renderer, 512, 0);

		rowIndex = 0;

		while (rowIndex < 10)
		{
			if (popupTexts[rowIndex][0] != 0)
			{
				if (popupTexts[rowIndex][0] > 0)
				{
					// Shots with positive speed use frame 0, the rest frame 15; the trail is
					// jittered vertically by Engine.random(4) - 2.
					Engine.renderer.drawSprite(Engine.trailSprite, popupTexts[rowIndex][1], popupTexts[rowIndex][2] - 8 + (Engine.random(4) - 2), 0, 0);
					Engine.renderer.drawSprite(Engine.bulletSprite, popupTexts[rowIndex][1], popupTexts[rowIndex][2], 0, 0);
				}
				else
				{
					Engine.renderer.drawSprite(Engine.trailSprite, popupTexts[rowIndex][1], popupTexts[rowIndex][2] - 8 + (Engine.random(4) - 2), 15, 0);
					Engine.renderer.drawSprite(Engine.bulletSprite, popupTexts[rowIndex][1], popupTexts[rowIndex][2], 15, 0);
				}

				Viewport.emitTrail(popupTexts[rowIndex][1], popupTexts[rowIndex][2]);
			}

			if (bullets[rowIndex][0] != 0)
			{
				if (bullets[rowIndex][0] > 0)
				{
					// Right-moving shots use frame 4 and left-moving ones frame 12, with the trail
					// 8 pixels behind.
					Engine.renderer.drawSprite(Engine.trailSprite, bullets[rowIndex][1] - 8 - (Engine.random(4) - 2), bullets[rowIndex][2] - 1, 4, 0);
					Engine.renderer.drawSprite(Engine.bulletSprite, bullets[rowIndex][1], bullets[rowIndex][2], 4, 0);
				}
				else
				{
					Engine.renderer.drawSprite(Engine.trailSprite, bullets[rowIndex][1] + 8 - (Engine.random(4) - 2), bullets[rowIndex][2] - 1, 12, 0);
					Engine.renderer.drawSprite(Engine.bulletSprite, bullets[rowIndex][1], bullets[rowIndex][2], 12, 0);
				}

				Viewport.emitTrail(bullets[rowIndex][1], bullets[rowIndex][2]);
			}

			rowIndex++;
		}

		if (!launched)
		{
			if (facing > 0)
			{
				// The character sits at offset (-5, -10) facing right, or (+4, -10) and flipped
				// facing left.
				Engine.renderer.drawSprite(Engine.characterSprites[skin], (cameraX >> 16) - 5, (cameraY >> 16) - 10, frame >> 1, 0);
			}
			else
			{
				Engine.renderer.drawSprite(Engine.characterSprites[skin], (cameraX >> 16) + 4, (cameraY >> 16) - 10, frame >> 1, 1);
			}
		}

		Engine.renderer.drawSprite(Engine.baseSprite, cameraX >> 16, cameraY >> 16, frame >> 1, 0);

		if (launched)
		{
			Engine.renderer.drawSprite(Engine.fallingSprites[skin], shotX, shotY, shotFrame, 0);
		}

		paintTerrain(graphics);

		Engine.strings.draw(MainCanvas.graphics, 54, 2, 64, 20, Engine.font);
		Engine.renderer.drawNumber(score, 24, 90, Engine.font);

		Engine.strings.draw(MainCanvas.graphics, 55, 352, 64, 24, Engine.font);
		// The lives count is placed left of the right edge by half the width of string 55.
		Engine.renderer.drawNumber(lives, 352 - (Engine.strings.getWidth(55) >> 1), 90, Engine.font);

		if (gameOver)
		{
			// The black curtain grows 26 pixels per tick, so after 16 ticks (16 * 26 = 416) it
			// covers the screen and the score and menu appear.
			if (overTimer < 16)
			{
				graphics.setColor(0);
				graphics.fillRect(0, 0, 352, overTimer * 26);
			}
			else
			{
				graphics.setColor(0);
				graphics.fillRect(0, 0, 352, 416);

				Engine.strings.draw(MainCanvas.graphics, 54, 176, 208, 17, Engine.font);
				Engine.renderer.drawNumber(score, 176, 232, Engine.font);

				Engine.menu.paint(graphics, -1, 0);
			}
		}

		drawHint(graphics);
	}

	public final void updateTargets()
	{
		targetIndex = 0;

		while (targetIndex < 8)
		{
			if (targets[targetIndex][5] != 3)
			{
				switch (targets[targetIndex][5])
				{
				// Walks at 1 pixel per tick and turns around at 0 and 1024, with the mirror flag
				// following direction. Carried targets are moved by updateEnemies.
				case 0:
					targets[targetIndex][0] += targets[targetIndex][2];

					if (targets[targetIndex][0] >> 16 < 0)
					{
						targets[targetIndex][0] = 0;
						targets[targetIndex][6] = 0;
						targets[targetIndex][2] = 65536;
					}

					if (targets[targetIndex][0] >> 16 > 1024)
					{
						targets[targetIndex][0] = 0x4000000;
						targets[targetIndex][6] = 1;
						targets[targetIndex][2] = -65536;
					}

					break;

				case 2:
					// Falls faster each tick until y passes 384, then lands and walks again.
					targets[targetIndex][3] += gravity;
					targets[targetIndex][1] += targets[targetIndex][3];

					if (targets[targetIndex][1] > 0x1800000)
					{
						targets[targetIndex][1] = 0x1800000;
						targets[targetIndex][3] = 0;
						targets[targetIndex][5] = 0;
					}

					break;
				}
			}

			targetIndex++;
		}

		return;
	}

	public final void updateEnemies()
	{
		targetIndex = 0;

		while (targetIndex < 8)
		{
			if (enemies[0][targetIndex][5] != 3)
			{
				switch (enemies[0][targetIndex][5])
				{
				case 0:
					// Velocity is nudged 0.5 pixel toward the target each tick.
					enemies[0][targetIndex][0] += enemies[0][targetIndex][2];
					enemies[0][targetIndex][1] += enemies[0][targetIndex][3];

					if (enemies[0][targetIndex][0] > targets[targetIndex][0])
					{
						enemies[0][targetIndex][2] -= 32768;

						// The cap tests the floored pixel part, so a speed of 8.5 stays, but -8.5
						// floors to -9 and is clamped to -8.
						if (enemies[0][targetIndex][2] >> 16 < -8)
						{
							enemies[0][targetIndex][2] = -524288;
						}
					}

					if (enemies[0][targetIndex][0] < targets[targetIndex][0])
					{
						enemies[0][targetIndex][2] += 32768;

						if (enemies[0][targetIndex][2] >> 16 > 8)
						{
							enemies[0][targetIndex][2] = 524288;
						}
					}

					if (enemies[0][targetIndex][1] < targets[targetIndex][1])
					{
						enemies[0][targetIndex][3] += 32768;

						if (enemies[0][targetIndex][3] >> 16 > 1)
						{
							enemies[0][targetIndex][3] = 65536;
						}
					}

					if (enemies[0][targetIndex][1] > targets[targetIndex][1])
					{
						enemies[0][targetIndex][3] -= 32768;

						if (enemies[0][targetIndex][3] >> 16 < -1)
						{
							enemies[0][targetIndex][3] = -65536;
						}
					}

					deltaY = enemies[0][targetIndex][1] - targets[targetIndex][1] >> 16;
					deltaX = enemies[0][targetIndex][0] - targets[targetIndex][0] >> 16;

					// Within 4 pixels (squared distance under 16, e.g. dx 3 and dy 2 give 13), the
					// enemy grabs the target and both enter state 1.
					if (deltaY * deltaY + deltaX * deltaX < 16)
					{
						enemies[0][targetIndex][5] = 1;
						targets[targetIndex][5] = 1;
					}

					break;

				case 1:
					// Enemy and target rise together at 0.5 pixel per tick. Above y 32 the target
					// is removed with an explosion and the enemy starts chasing the player.
					enemies[0][targetIndex][1] -= 0x8000;
					targets[targetIndex][1] -= 0x8000;

					if (enemies[0][targetIndex][1] >> 16 < 32)
					{
						addParticle(enemies[0][targetIndex][0] >> 16, enemies[0][targetIndex][1] >> 16);
						targets[targetIndex][5] = 3;
						enemies[0][targetIndex][5] = 2;
					}

					break;

				case 2:
					// Drifts up 0.5 pixel per tick on top of steering toward the player's 16.16
					// position.
					enemies[0][targetIndex][1] -= 0x8000;
					enemies[0][targetIndex][0] += enemies[0][targetIndex][2];
					enemies[0][targetIndex][1] += enemies[0][targetIndex][3];

					if (enemies[0][targetIndex][0] > cameraX)
					{
						enemies[0][targetIndex][2] -= 32768;

						if (enemies[0][targetIndex][2] >> 16 < -8)
						{
							enemies[0][targetIndex][2] = -524288;
						}
					}

					if (enemies[0][targetIndex][0] < cameraX)
					{
						enemies[0][targetIndex][2] += 32768;

						if (enemies[0][targetIndex][2] >> 16 > 8)
						{
							enemies[0][targetIndex][2] = 524288;
						}
					}

					if (enemies[0][targetIndex][1] < cameraY)
					{
						enemies[0][targetIndex][3] += 32768;

						if (enemies[0][targetIndex][3] >> 16 > 1)
						{
							enemies[0][targetIndex][3] = 65536;
						}
					}

					if (enemies[0][targetIndex][1] > cameraY)
					{
						enemies[0][targetIndex][3] -= 32768;

						if (enemies[0][targetIndex][3] >> 16 < -1)
						{
							enemies[0][targetIndex][3] = -65536;
						}
					}

					// A standing player within 4 pixels is thrown: the fall starts at the player's
					// pixel position with sideways speed Engine.random(8) - 4 and upward speed 16.
					if (!launched)
					{
						deltaY = enemies[0][targetIndex][1] - cameraY >> 16;
						deltaX = enemies[0][targetIndex][0] - cameraX >> 16;

						if (deltaY * deltaY + deltaX * deltaX < 16)
						{
							launched = true;
							shotX = cameraX >> 16;
							shotY = cameraY >> 16;
							windX = Engine.random(8) - 4;
							velocityY = -16;
							shotFrame = 0;

							addParticle(shotX, shotY);
						}
					}

					break;
				}
			}

			targetIndex++;
		}

		return;
	}

	public final void drawEnemies()
	{
		targetIndex = 0;

		while (targetIndex < 8)
		{
			if (enemies[0][targetIndex][5] != 3)
			{
				switch (enemies[0][targetIndex][5])
				{
				case 0:
					Engine.renderer.drawSprite(Engine.baseSprite, enemies[0][targetIndex][0] >> 16, enemies[0][targetIndex][1] >> 16, enemies[0][targetIndex][4], enemies[0][targetIndex][6]);

					// Field 4 cycles 0, 1, 2 once per paint, so animation speed follows the paint
					// rate.
					enemies[0][targetIndex][4]++;

					if (enemies[0][targetIndex][4] > 2)
						enemies[0][targetIndex][4] = 0;

					break;

				case 1:
					// A lifting enemy carries a character in the player's skin under it.
					Engine.renderer.drawSprite(Engine.characterSprites[skin], (enemies[0][targetIndex][0] >> 16) - 5, (enemies[0][targetIndex][1] >> 16) - 10, 0, enemies[0][targetIndex][6]);
					Engine.renderer.drawSprite(Engine.baseSprite, enemies[0][targetIndex][0] >> 16, enemies[0][targetIndex][1] >> 16, enemies[0][targetIndex][4], enemies[0][targetIndex][6]);

					enemies[0][targetIndex][4]++;

					if (enemies[0][targetIndex][4] > 2)
						enemies[0][targetIndex][4] = 0;

					break;

				case 2:
					Engine.renderer.drawSprite(Engine.characterSprites[enemyKind], (enemies[0][targetIndex][0] >> 16) - 5, (enemies[0][targetIndex][1] >> 16) - 10, 0, enemies[0][targetIndex][6]);
					Engine.renderer.drawSprite(Engine.baseSprite, enemies[0][targetIndex][0] >> 16, enemies[0][targetIndex][1] >> 16, enemies[0][targetIndex][4], enemies[0][targetIndex][6]);

					enemies[0][targetIndex][4]++;

					if (enemies[0][targetIndex][4] > 2)
						enemies[0][targetIndex][4] = 0;

					break;
				}
			}

			targetIndex++;
		}

		return;
	}

	public final void drawTargets()
	{
		targetIndex = 0;

		while (targetIndex < 8)
		{
			if (targets[targetIndex][5] != 3)
			{
				// Carried targets are not drawn here, since drawEnemies draws them with their
				// enemy.
				switch (targets[targetIndex][5])
				{
				case 0:
					Engine.renderer.drawSprite(Engine.characterSprites[skin], targets[targetIndex][0] >> 16, targets[targetIndex][1] >> 16, targets[targetIndex][4], targets[targetIndex][6]);

					targets[targetIndex][4]++;

					if (targets[targetIndex][4] > 2)
						targets[targetIndex][4] = 0;

					break;

				case 2:
					Engine.renderer.drawSprite(Engine.droppedSprites[skin], targets[targetIndex][0] >> 16, targets[targetIndex][1] >> 16, 0, targets[targetIndex][6]);
					break;
				}
			}

			targetIndex++;
		}

		return;
	}

	/**
	 * Stores a shot in the first free bullets row, and drops it if all 10 rows are busy. f must be
	 * nonzero, because zero marks a free row.
	 */
	public final void addPopup(int x, int y, int f)
	{
		rowIndex = 0;

		while (rowIndex < 10)
		{
			if (bullets[rowIndex][0] == 0)
			{
				bullets[rowIndex][0] = 0;
				bullets[rowIndex][0] = f;
				bullets[rowIndex][1] = x;
				bullets[rowIndex][2] = y;

				return;
			}

			rowIndex++;
		}

		return;
	}

	public final void clearParticles()
	{
		particleIndex = 0;

		while (particleIndex < this.particles.length)
		{
			particles[particleIndex][2] = -1;

			particleIndex++;
		}

		return;
	}

	/**
	 * Takes the first free slot, or drops the explosion if all 16 are busy.
	 */
	public final void addParticle(int x, int y)
	{
		particleIndex = 0;

		while (particleIndex < particles.length)
		{
			if (particles[particleIndex][2] < 0)
			{
				particles[particleIndex][0] = x;
				particles[particleIndex][1] = y;
				particles[particleIndex][2] = 0;

				return;
			}

			particleIndex++;
		}

		return;
	}

	public final void drawParticles(Graphics graphics)
	{
		try
		{
			particleIndex = 0;

			while (particleIndex < particles.length)
			{
				if (particles[particleIndex][2] >= 0)
				{
					if (particles[particleIndex][2] == 1)
					{
						Viewport.emitBlast(particles[particleIndex][0], particles[particleIndex][1], 32);
					}

					// Frames run 0, 1, 2, then 5 - 3 = 2, 1, 0 over six paints before the slot is
					// freed; the blast is emitted on the second paint.
					if (particles[particleIndex][2] < 3)
					{
						Engine.renderer.drawSprite(Engine.explosionSprite, particles[particleIndex][0], particles[particleIndex][1] + 32, particles[particleIndex][2], 0);
					}
					else
					{
						Engine.renderer.drawSprite(Engine.explosionSprite, particles[particleIndex][0], particles[particleIndex][1] + 32, 5 - particles[particleIndex][2], 0);
					}

					particles[particleIndex][2]++;

					if (particles[particleIndex][2] > 5)
						particles[particleIndex][2] = -1;
				}

				particleIndex++;
			}
		}
		catch (Exception exception)
		{
			// An exception ends this paint's pass and is printed.
			exception.printStackTrace();
		}

		return;
	}

	public final void drawHint(Graphics graphics)
	{
		if (gameOver)
		{
			return;
		}

		// A gap of more than a second between paints, such as after the app resumes, shows the
		// hint for the next 128 paints.
		if (System.currentTimeMillis() - lastTickTime > 1000L)
		{
			hintTimer = 128;
		}

		lastTickTime = System.currentTimeMillis();

		if (hintTimer < 0)
			return;

		hintTimer--;

		// During the last 32 paints it blinks, drawn only when bit 1 of hintTimer is set, which is
		// two paints in four.
		if (hintTimer <= 32 && (hintTimer & 2) == 0)
			return;

		Engine.collider.draw(graphics, 316, 380, 0, 0, 1);

		graphics.setColor(0);
		// A black square holding two red bars.
		graphics.fillRect(318, 382, 24, 24);

		graphics.setColor(0xff, 0, 0);
		graphics.fillRect(322, 386, 5, 16);
		graphics.fillRect(333, 386, 5, 16);
	}
}
