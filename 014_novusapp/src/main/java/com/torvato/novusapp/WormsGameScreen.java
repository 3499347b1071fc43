/*
 * Runs a lander-style minigame in which the player steers a jet craft with left, right and up
 * thrust over a destructible landscape and tries to settle gently on a fixed pad. tick advances a
 * three-phase state machine (flying, crashed, landed) using 16.16 fixed-point position and
 * velocity. paint follows the craft with the camera and draws the scene, HUD and speed gauge, and
 * animates crash debris. initLevel must run first, then isLoaded is polled until loading finishes.
 * Fuel left on each landing is added to the score; crashes use up rounds, and the game ends when
 * none remain or, in hard mode, after the fourth landing.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final public class WormsGameScreen extends Screen {

	/**
	 * Phase of play: 1 is flying, 2 is the crash sequence, 3 is the pause after a good landing.
	 * Being static, it keeps its value across instances until initLevel resets it.
	 */
	static int state = 1;
	
	/**
	 * Craft position in whole pixels, copied from posX and posY in paint; the landing-pad test in
	 * tick reads these, so it sees the position as of the last painted frame.
	 */
	static int scrollX, scrollY;
	static int turn;
	static int roundsLeft;
    boolean hardMode;
	int score;
	
	
	int messageTimer = 24;
	
	
	boolean loaded = false;
	
	/**
	 * Fuel from 0 to 1024; each thrust costs 4 or 8, and what remains on landing is added to
	 * score.
	 */
	int power = 1024;
	
	int gravity = 256*256;
	/**
	 * Position and velocity are 16.16 fixed point: posX = 256<<16 is pixel 256, and a velocity of
	 * 1<<16 moves one pixel per tick.
	 */
	int posX = 0;
	int posY = 0;
	int velX = 0;
	int velY = 0;
	int lastX = 0;
	int lastY = 0;
	
	int explodeTimer = 0;
	int landTimer = 0;
	
	int wind = 0;
	int windLevel = 0;
	
	int segmentIndex;
	int segmentStep;
	int segmentOffset;

	/**
	 * Tick lengths for the gauge: smallTick (6) marks every fourth step and largeTick (3) marks
	 * the rest; both also size the speed markers.
	 */
	int smallTick = 3<<1;
	int largeTick = 3;

	int aimOffsetX;
	int aimOffsetY;

	/**
	 * Landing pad rectangles as {x, y, width, height} in world pixels; only entry 0 is read.
	 */
	int[][] hitBoxes = {
		
		{225, 150 ,   63, 16}
			
	};

	int frameIndex = 0;
	
	int animFrame = 0;
	
	boolean fireLatched = false;

	/**
	 * Screen positions and per-frame steps of the two debris pieces thrown up in a crash; paint
	 * moves them, so their motion runs per drawn frame, not per tick.
	 */
	int projectileX;
	int projectileY;
	
	int targetX;
	int targetY;
	
	int targetVelX;
	int targetVelY;
	
	int targetDropX;
	int targetDropY;

	int spriteFrame = 0;
	
	boolean gameOver = false;
	int endTimer;
	
	/**
	 * Frames left for the hint icon; a negative value means hidden.
	 */
	int hintTimer = -1;
	
	long lastTickMillis = 0;
	
	public final void initLevel(boolean hardMode) {

		Game.particles.clear();
		
		this.hardMode = hardMode;
		
		score = 0;

		Game.level.reset();
		
		Globals.progress = 0;

		turn = 1;
		roundsLeft = 3;
		
		// A new game starts in flight with its first banner, whatever phase the last one ended in.
		state = 1;
		messageTimer = 24;
		
		windLevel = 0;
		wind = 0;
		
		power = 1024;
		
		gravity = 256 * 256;
		posX = 256<<16;
		posY = 0;
		velX = 0;
		velY = 0;
		lastX = 0;
		lastY = 0;

		gameOver = false;
		
		Globals.gameMode = 1;
		
		Game.level.landscapeType = 4;

		// The old backdrop reference is dropped before the pause and the reload; if any image
		// fails to load, the trace is printed and setup carries on.
		try {
			
			Game.level.backdrop = null;
			
			Thread.sleep(250);
			
			Game.level.backdrop = Image.createImage("/landscape2_backdrop.png");
			Game.level.backdropSprite = new Sprite(Game.level.backdrop, Game.level.backdrop.getWidth(), Game.level.backdrop.getHeight());
			Game.level.capImage = Image.createImage("/worms_landscape2cap.png");
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
		}
		
		// Forces the next isLoaded call to restart loading from its first step.
		loaded = false;
		
		Game.level.load(0);

	}
	
	/**
	 * Starts loading on its first call after initLevel, then runs one loading step per call and
	 * returns that step's result, so the caller polls it until it reports done.
	 */
	public final boolean isLoaded() {

		if (!loaded) {
			
			Game.level.beginLoading();
			loaded = true;
			
		}
		
		return Game.level.loadStep();
	}
	
	public final void drawPowerBar(Graphics g) {
		
		// Colour by fuel: bright red at 128 or below, dark red above 128, yellow above 256, green
		// above 512.
		g.setColor(0xff0000);
		
		if (power > (1024>>3)) {
			
			g.setColor(0xa00000);
			
		}
		
		if (power > (1024>>2)) {
			
			g.setColor(0xa0a000);
			
		}
		
		if (power > (1024>>1)) {
			
			g.setColor(0x00a000);
			
		}
		
		// The bar grows upward from the bottom of a 188-pixel track: with power 512 it is 94
		// pixels high, starting at y 102.
		g.fillRect(4, 8 + ((188 * (1024 - power)) >> 10), 4, (188 * power) >> 10);
		
		g.drawRect(4, 8, 4, 187);
		
	}
	
	public final void tick() {
		
		if (Game.pausePressed() || Game.interrupted) {
			
			if (!gameOver) {
				
				Game.menu.openPause(false);
				
			}
			
		}
		
		// After game over, only the select key and the fade-out counter advance; physics and
		// effects stop.
		if (gameOver) {
			
			if (Game.selectPressed()) {
				
				Game.menu.endGame(hardMode);
			}
			
			endTimer++;
			
			return;
		}
		
		switch (state) {
		
			case 1:
			
				// Each flight tick adds 8192 to velY, an eighth of a pixel per tick; speeds are
				// clamped to 8 pixels per tick on each axis.
				gravity = 256 * 32;
			
				// The previous position is kept so the terrain test can trace the whole segment
				// moved this tick.
				lastX = posX;
				lastY = posY;
				
				posX += velX;
				posY += velY;
				
				if ((posX>>16) > 1023) {
					
					posX = 1023<<16;
					
				}
				
				if (posX < 0) {
					
					posX = 0;
					
				}
				
				// Reaching the bottom of the 512-pixel world counts as a crash, with a longer
				// 100-tick crash sequence.
				if ((posY>>16) > 511) {

					posY = 511<<16;
					
					Game.level.explode(posX >> 16, posY >> 16, 32);

					explodeTimer = 100;
					
					state = 2;
					
					projectileX = 88;
					projectileY = 102;
					
					targetX = 88;
					targetY = 102;
					
					targetVelX = Game.random(8) - 4;
					targetVelY = Game.random(8) - 4;
					
					targetDropX = -6;
					targetDropY = -10;
					
				}
				
				if (posY < 0) {

					posY = 0;
					
				}
				
				velY += gravity;
				
				if ((velY>>16) > 8) {
					
					velY = 8<<16;
					
				}
				
				// Wind is held within ±100, so each tick it adds at most 51200, about 0.78 pixel
				// per tick, to horizontal speed.
				velX += wind << 9;

				if ((velX>>16) < -8) {
					
					velX = -8<<16;
					
				}
				
				if ((velX>>16) > 8) {
					
					velX = 8<<16;
					
				}
				
				//landing pad: slow enough lands, too fast crashes
				
				if (isInsideHitBox(0, scrollX, scrollY)) {
					
					// Shifts round toward minus infinity, so the limits are uneven. Landing needs
					// velY below 1 pixel per tick downward and no faster than half a pixel upward,
					// and velX below 8 rightward and at most 4 leftward. Example: velY of 0.75
					// pixel (49152>>15 = 1) lands, while 1 pixel (65536>>15 = 2) crashes.
					if (Math.abs(velY>>15) <= (1) && Math.abs(velX>>18) <= (1)) {
						
						landTimer = 32*2;
						state = 3;
						
					} else {
				
						Game.level.explode(posX >> 16, posY >> 16, 32);
				
						explodeTimer = 32*2;
						state = 2;
						
						projectileX = 88;
						projectileY = 102;
						
						targetX = 88;
						targetY = 102;
						
						targetVelX = Game.random(8) - 4;
						targetVelY = Game.random(8) - 4;
						
						targetDropX = -6;
						targetDropY = -10;

					}
					
				}
				
				//collide against terrain
				
				if (Game.world.traceLine(lastX >> 16, lastY >> 16, posX >> 16, posY >> 16)) {
					
					// The craft snaps to the contact point reported in hitX and hitY, and the
					// terrain is blasted there before the crash sequence starts.
					posX = Game.world.hitX << 16;
					posY = Game.world.hitY << 16;
					
					lastX = Game.world.hitX << 16;
					lastY = Game.world.hitY << 16;
					
					velX = velX>>1;
					velY = velY>>1;
					
					Game.level.explode(Game.world.hitX, Game.world.hitY, 32);

					explodeTimer = 32*2;
					state = 2;
					
					projectileX = 88;
					projectileY = 102;
					
					targetX = 88;
					targetY = 102;
					
					targetVelX = Game.random(8) - 4;
					targetVelY = Game.random(8) - 4;

					targetDropX = -6;
					targetDropY = -10;
					
				}
				
				// The guard on power, with steps of 4 and 8 down from 1024, keeps fuel at zero or
				// above; only the main jet can overshoot, from 4, and it clamps.
				if (Game.leftHeld && power > 0) {
					
					//left jet

					power-=4;
					
					velX -= 1024<<4;

					if ((velX>>16) < -8) {
						
						velX = -8<<16;
						
					}
						
					Game.particles.spawn(Globals.smokeParticle, (posX>>16) + Game.random(8), (posY>>16) + (Game.random(8)-4), 1024<<8, Game.random(4)-2 << 15, 20, 0);
					Game.particles.spawn(Globals.smokeParticle, (posX>>16) + Game.random(8), (posY>>16) + (Game.random(8)-4), 1024<<8, Game.random(4)-2 << 15, 20, 0);

				}
				
				if (Game.rightHeld && power > 0) {
					
					//right jet

					power-=4;
					
					velX += 1024<<4;

					if ((velX>>16) > 8) {
						
						velX = 8<<16;
						
					}
						
					Game.particles.spawn(Globals.smokeParticle, (posX>>16) - Game.random(8), (posY>>16) + (Game.random(8)-4), -(1024<<8), Game.random(4)-2 << 15, 20, 0);
					Game.particles.spawn(Globals.smokeParticle, (posX>>16) - Game.random(8), (posY>>16) + (Game.random(8)-4), -(1024<<8), Game.random(4)-2 << 15, 20, 0);

				}
				
				if (Game.upHeld && power > 0) {
					
					//main jet

					power-=8;
					
					if (power < 0) {
						
						power = 0;
						
					}
					
					velY -= 1024<<4;

					if ((velY>>16) < -8) {
						
						velY = -8<<16;
						
					}
						
					Game.particles.spawn(Globals.smokeParticle, (posX>>16) + (Game.random(8)-4), (posY>>16) + (Game.random(8)), Game.random(4)-2<<15, 1024<<8, 20, 0);
					Game.particles.spawn(Globals.smokeParticle, (posX>>16) + (Game.random(8)-4), (posY>>16) + (Game.random(8)), Game.random(4)-2<<15, 1024<<8, 20, 0);
					Game.particles.spawn(Globals.smokeParticle, (posX>>16) + (Game.random(8)-4), (posY>>16) + (Game.random(8)), Game.random(4)-2<<15, 1024<<8, 20, 0);
					Game.particles.spawn(Globals.smokeParticle, (posX>>16) + (Game.random(8)-4), (posY>>16) + (Game.random(8)), Game.random(4)-2<<15, 1024<<8, 20, 0);

				}
				
				if (Game.fireHeld) {
					
					fireLatched = true;
					
				}
				
				if (!Game.fireHeld && fireLatched) {
					
					fireLatched = false;
					
				}
				
				break;
				
			case 2:
				
				// Counts down the crash, then respawns the craft at x 256 at the top with full
				// fuel and costs one round; reaching zero rounds ends the game.
				explodeTimer--;
				
				if (explodeTimer <= 0) {
					
					state = 1;
					posX = 256<<16;
					posY = 0;
					velX = 0;
					velY = 0;
					lastX = 0;
					lastY = 0;
					
					power = 1024;
					
					roundsLeft--;
					
					if (roundsLeft == 0) {
						
						endTimer = 0;
						gameOver = true;
						
					}

				}
				
				break;
				
			case 3:
				
				// After 64 ticks on the pad, the fuel left becomes score, the craft respawns, the
				// turn banner restarts and wind is rerolled. windLevel rises by 3 once turn passes
				// 2, that is from the second landing on, and the rolled wind is clamped to ±100
				// before the level gets it.
				landTimer--;
				
				if (landTimer <= 0) {
					
					score += power;
					
					state = 1;
					posX = 256<<16;
					posY = 0;
					velX = 0;
					velY = 0;
					lastX = 0;
					lastY = 0;

					power = 1024;

					turn++;
					messageTimer = 24;
					
					if (turn > 2) {
						windLevel += 3;
					}

					if (hardMode) {
		
						if (turn > 4) {
							
							gameOver = true;
							endTimer = 0;
							
						}
						
					}
					
					wind = Game.random(windLevel<<1) - windLevel;
					
					if (wind > 100) {
						wind = 100;
					}

					if (wind < -100) {
						wind = -100;
					}
					
					Game.level.setWind(wind);
					
				}
				
				break;
		
		}
		
		
		
		// Particles, level effects and the scene advance on every tick in every phase until game
		// over.
		Game.particles.update(1<<9);

		Game.level.updateEffects();
		Game.level.updateScene();
		
		
	}
	
	/**
	 * Draws a left cap, segments - 1 middle tiles and a right cap, each 32 pixels wide and 32
	 * below y; with 4 segments the caps sit at x and x + 128.
	 */
	public final void drawGroundRow(int x, int y, int segments) {
		
		Game.renderer.drawTile(Game.groundTiles, x, y + 32, 0, 0); // left
		
		segmentIndex = 1;
		
		while (segmentIndex < segments) {
			
			Game.renderer.drawTile(Game.groundTiles, x + (segmentIndex << 5), y + 32, 1, 0); // mid
			
			segmentIndex++;
			
		}
		
		Game.renderer.drawTile(Game.groundTiles, x + (segmentIndex << 5), y + 32, 2, 0); // right
		
	}

	
	
	/**
	 * Bounds are strict: for the pad {225, 150, 63, 16}, x 226 to 287 and y 151 to 165 count as
	 * inside, and the edges don't.
	 */
	public final boolean isInsideHitBox(int hitBoxID, int x, int y) {
		
		if (	x > hitBoxes[hitBoxID][0] && 
				x < 	hitBoxes[hitBoxID][0] + 
						hitBoxes[hitBoxID][2] &&
				y > hitBoxes[hitBoxID][1] &&
				y < 	hitBoxes[hitBoxID][1] + 
						hitBoxes[hitBoxID][3]) {
			
			return true;
			
		}
		
		return false;
	}
	
	/**
	 * Draws an L-shaped speed gauge along the left and bottom edges of a square of half-width w
	 * around (x, y), with a tick every w/16 pixels, then a marker on each edge showing velocity.
	 */
	public final void drawAimReticle(Graphics g, int x, int y, int w) {
		
		g.setColor(0x00a000);
		
		g.drawLine(x - w, y + w, x - w, y - w); //main
		
		g.drawLine(x - w, y + w, x + w, y + w);
		
		segmentStep = w>>4;
		
		segmentOffset = 0;
		
		// Each pass draws four ticks, one long then three short, and advances four steps; with w
		// 64 the step is 4, so 8 passes reach offset 128 and the closing tick lands on the far
		// corner.
		while (segmentOffset < w<<1) {
			
			g.drawLine(x - w - smallTick, y - w + segmentOffset, x - w, y - w + segmentOffset); //left

			g.drawLine(x - w + segmentOffset, y + w + smallTick, x - w + segmentOffset, y + w); //bottom
			
			segmentOffset += segmentStep;
			
			g.drawLine(x - w - largeTick, y - w + segmentOffset, x - w, y - w + segmentOffset); //left

			g.drawLine(x - w + segmentOffset, y + w + largeTick, x - w + segmentOffset, y + w); //bottom
			
			segmentOffset += segmentStep;

			g.drawLine(x - w - largeTick, y - w + segmentOffset, x - w, y - w + segmentOffset); //left

			g.drawLine(x - w + segmentOffset, y + w + largeTick, x - w + segmentOffset, y + w); //bottom
			
			segmentOffset += segmentStep;
			
			g.drawLine(x - w - largeTick, y - w + segmentOffset, x - w, y - w + segmentOffset); //left

			g.drawLine(x - w + segmentOffset, y + w + largeTick, x - w + segmentOffset, y + w); //bottom
			
			segmentOffset += segmentStep;
			
		}
		
		
		g.drawLine(x - w - smallTick, y - w + segmentOffset, x - w, y - w + segmentOffset); //left
		
		g.drawLine(x - w + segmentOffset, y + w + smallTick, x - w + segmentOffset, y + w); //bottom

		g.drawLine(x - w - (smallTick<<1), y, x - w, y); //point arrow
		
		g.drawLine(x, y + w + (smallTick<<1), x, y + w); //point arrow
		
		// velX>>13 maps the top speed of 8 pixels per tick to 64, so with w 64 a full-speed marker
		// reaches the end of the gauge.
		if (velX == 0) {
			
			aimOffsetX = 0;
			
		} else {
			
			aimOffsetX = velX>>13;
			
		}
		
		if (velY == 0) {
			
			aimOffsetY = 0;
			
		} else {
			
			aimOffsetY = velY>>13;
			
		}
		
		// The markers turn red under the same shift tests as the landing check in tick, so red
		// means too fast to land on that axis.
		if (Math.abs(velX>>18) > 1) {

			g.setColor(0xff0000);
			
		} else {
		
			g.setColor(0x00ff00);
			
		}
		
		g.fillTriangle(x + aimOffsetX, y + w, x + aimOffsetX + largeTick, y + w + smallTick, x + aimOffsetX - largeTick, y + w + smallTick);
		
		if (Math.abs(velY>>15) > 1) {

			g.setColor(0xff0000);
			
		} else {
		
			g.setColor(0x00ff00);
			
		}
		
		g.fillTriangle(x - w, y + aimOffsetY, x - w - smallTick, y + aimOffsetY + largeTick, x - w - smallTick, y + aimOffsetY - largeTick);
		
	}
	
	/**
	 * The camera centres on the craft, which phases 1 and 3 draw at (88, 102), the middle of the
	 * 176 by 204 view.
	 */
	public final void paint(Graphics g) {

		Globals.viewOffset = 0;
		Globals.viewWidth = 176;
		Globals.viewHeight = 204;
		
		scrollX = posX >> 16;
		scrollY = posY >> 16;
		
		g.setClip(0, 0, 176, 204);
		
		Game.renderer.setCamera(scrollX, scrollY);
		
		Game.level.drawSky(g);
		Game.level.drawBackdrop(g);
		Game.level.drawTerrain(g);
		
		drawGroundRow(hitBoxes[0][0], hitBoxes[0][1], 4);

		//jet smoke particles
		Game.particles.draw(g, Game.renderer, 512, 0);

		switch (state) {
			case 1:
				
				// animFrame cycles 0, 1, 2, so animFrame>>1 shows frame 0 for two frames and frame
				// 1 for one.
				animFrame++;
				
				if (animFrame > 2) {
					animFrame = 0;
				}
				
				Game.renderer.drawSprite(g, Game.flySprites[frameIndex], 83, 92, animFrame>>1, 0);
				Game.renderer.drawSprite(g, Game.craftSprite, 88, 102, animFrame>>1, 0);
				
				drawAimReticle(g, 88, 102, 64);
				
				drawPowerBar(g);
				
				break;
				
			case 2:
				
				// Debris starts at the craft's screen spot, and its upward steps of -6 and -10
				// grow by one each frame, so the second piece rises 55 pixels over 10 frames
				// before falling.
				projectileX += targetVelX;
				targetX += targetVelY;
				
				projectileY += targetDropX;
				targetY += targetDropY;
				
				targetDropX++;
				targetDropY++;
				
				spriteFrame++;
				// Wraps the tumbling frame to 0..15.
				spriteFrame &= 0xf;
				
				Game.renderer.drawSprite(g, Game.tumbleSprites[frameIndex], targetX, targetY, spriteFrame, 0);
				Game.renderer.drawSprite(g, Game.craftSprite, projectileX, projectileY, 0, 0);
				
				break;
				
			case 3:
				
				animFrame++;
				
				if (animFrame > 2) {
					animFrame = 0;
				}
				
				Game.renderer.drawSprite(g, Game.landSprites[frameIndex], 88, 92, animFrame>>1, 0);
				Game.renderer.drawSprite(g, Game.craftSprite, 88, 102, 0, 0);
				
				break;
		}
		
		

		
		Game.level.updateCamera();
		
		Game.level.cameraOffsetY = scrollY - 102;
		
		Game.level.drawForeground(g);
		Game.level.drawOverlay(g);
		
		Game.font.drawText(Text.graphics, 54, 2, 32, 20, Game.hudFont);
		Game.renderer.drawNumber(score, 24, 56, Game.hudFont);
		
		Game.font.drawText(Text.graphics, 55, 176, 32, 24, Game.hudFont);
		Game.renderer.drawNumber(roundsLeft, 176 - (Game.font.textWidth(55)>>1), 56, Game.hudFont);
		
		if (messageTimer > 0) {
			
			// Blinks the turn banner: it is drawn while bit 1 of the countdown is set, two frames
			// on and two off.
			if ((messageTimer & 2) > 0) {
		
				Game.font.drawText(Text.graphics, 53, 88, 64 - 18, 17, Game.hudFont);
				Game.renderer.drawNumber(turn, 88, 70, Game.hudFont);
				
			}
			
			messageTimer--;
			
		}
				
		if (gameOver) {
	
			// Fade to black: a band 12 pixels taller each tick, reaching 180 at tick 15, then the
			// full screen with the final score.
			if (endTimer < 16) {
				
				g.setColor(0);
				g.fillRect(0, 0, 176, endTimer*12);
				
			} else {
				
				g.setColor(0);
				g.fillRect(0, 0, 176, 204);

				Game.font.drawText(Text.graphics, 54, 88, 102, 17, Game.hudFont);
				Game.renderer.drawNumber(score, 88, 126, Game.hudFont);

				Game.menu.drawSoftKeys(g, -1, 0);

			}
			
		}

		drawHintIcon(g);
		
	}
	
	public final void drawHintIcon(Graphics g) {
		
		if (gameOver) {
			
			return;
			
		}
		
		// A gap of over a second since the last paint, the first paint included, shows the icon
		// for 128 frames: steady while the timer is above 32, blinking after that.
		if (System.currentTimeMillis() - lastTickMillis > 1000) {
			
			hintTimer = 128;
			
		}
		
		lastTickMillis = System.currentTimeMillis(); 
		
		if (hintTimer < 0) {
			
			return;
			
		}
		
		hintTimer--;
		
		if (hintTimer > 32 || (hintTimer & 2) != 0) {
			
			Game.world.drawIcon(g, 140, 168, 0, 0, 1);
			
			g.setColor(0);
			g.fillRect(142, 168 + 2, 16, 16);
			
			g.setColor(255, 0, 0);
			g.fillRect(142 + 3, 168 + 5, 3, 10);
			
			g.fillRect(142 + 10, 168 + 5, 3, 10);
			
		}
		
	}


	
}
