/*
 * Runs a landing game on a scrolling landscape. beginGame resets the state and loads images,
 * isLoadingDone is polled until the landscape is ready, and then updateFrame and render are called
 * once per frame. updateFrame moves the craft in 16.16 fixed point under gravity, wind and thrust
 * in phase 1, counts down a crash in phase 2 and a landing in phase 3. render draws the current
 * phase and also moves the crash debris. A soft touchdown on the pad banks the remaining fuel and
 * starts a windier round; each crash costs one of three lives.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Scene for the second landscape: the player steers a craft with limited
 * fuel onto the landing pad while the wind changes from round to round.
 */
public final class LandscapeScene extends Scene {
    /**
     * 1 while flying, 2 while a crash plays out, 3 after a landing; updateFrame and render both
     * switch on it.
     */
    static int phase = 1;
    /**
     * Pixel position of the craft, copied from posX/posY at the start of render, so the pad test
     * in updateFrame sees the position of the last drawn frame.
     */
    static int probeX;
    static int probeY;
    static int round;
    /**
     * Lives left; one is taken when each crash ends, and the game ends at 0.
     */
    static int shotsLeft;
    boolean demoMode;
    int score;
    int bannerTimer = 24;
    boolean loadingStarted = false;
    /**
     * Fuel starts at 1024 and drops by 4 or 8 with a clamp at 0, so it stays a multiple of 4 and
     * never goes negative; the fuel left at landing is added to the score.
     */
    int fuel = 1024;
    int gravity = 65536;
    /**
     * Position and velocity in 16.16 fixed point (pixel = value>>16); prevX/prevY hold the
     * position before the latest move, for the ground trace.
     */
    int posX = 0;
    int posY = 0;
    int velX = 0;
    int velY = 0;
    int prevX = 0;
    int prevY = 0;
    int explosionTimer = 0;
    int landingTimer = 0;
    int wind = 0;
    /**
     * Wind is added to velX as wind<<9 each flight frame, so the clamp value 100 gives 51200,
     * about 0.78 pixel per frame per frame.
     */
    int windRange = 0;
    int markerIndex;
    int tickSpacing;
    int tickOffset;
    int longTick = 6;
    int shortTick = 3;
    int speedMarkerX;
    int speedMarkerY;
    /**
     * Pads as {x, y, width, height} in world pixels; only entry 0 is used.
     */
    int[][] targets = {{450, 300, 128, 32}};
    int spriteIndex = 0;
    int frame = 0;
    boolean fireHeld = false;
    int craftX;
    int craftY;
    /**
     * Crash debris in screen pixels, set when phase 2 starts and advanced in render.
     */
    int wormX;
    int wormY;
    int wormVelX;
    int craftVelX;
    int craftVelY;
    int wormVelY;
    int tumbleFrame = 0;
    boolean gameOver = false;
    int fadeTimer;
    /**
     * -1 hides the pause hint; renderHint sets it to 128.
     */
    int hintTimer = -1;
    long lastFrameTime = 0L;

    /**
     * Resets score, round, lives, wind and craft, then reloads the backdrop and cap images after a
     * 250 ms sleep; a failed load is only printed and setup goes on. Clearing loadingStarted makes
     * the next isLoadingDone call start a fresh landscape load.
     */
    public final void beginGame(boolean demo) {
    	
        Game.particles.clear();
        
        this.demoMode = demo;
        score = 0;
        
		Game.landscape.reset();
		Globals.sceneStep = 0;
        
        round = 1;
        shotsLeft = 3;
        phase = 1;
        bannerTimer = 24;
        
	    windRange = 0;
	    wind = 0;
	    fuel = 1024;
	    gravity = 65536;
	    // 1024<<15 equals 512<<16, so the craft starts at pixel x 512, y 0.
	    posX = 1024 << 15;
	    posY = 0;
	    velX = 0;
	    velY = 0;
	    prevX = 0;
	    prevY = 0;
	    gameOver = false;
	    Game.interrupted = false;
        
		Globals.sceneMode = 1;
		Game.landscape.drawMode = 4;
		try {
			Game.landscape.backdropSprite = null;
			Game.landscape.backdropImage = null;
			Game.landscape.capImage = null;
			Thread.sleep(250L);
			Game.landscape.backdropImage = Image.createImage("/landscape2_backdrop.png");
            Game.landscape.backdropSprite = new Sprite(Game.landscape.backdropImage, Game.landscape.backdropImage.getWidth(), Game.landscape.backdropImage.getHeight());
			Game.landscape.capImage = Image.createImage("/worms_landscape2cap.png");
	    } catch (Exception ex) {
			ex.printStackTrace();
	    }
		
		loadingStarted = false;
		Game.landscape.prepare(0);
		
    }

    /**
     * Polled until true: the first call after beginGame starts the landscape load, and every call
     * runs one load step and returns its result.
     */
    public final boolean isLoadingDone() {
        if (!loadingStarted) {
            Game.landscape.startLoading();
            loadingStarted = true;
        }
        return Game.landscape.loadStep();
    }

    /**
     * The filled part is 192*fuel>>10 pixels tall and ends at y 200; fuel 512 fills y 104 to 200.
     * Green above 512, yellow above 256, dark red above 128, bright red below.
     */
    public final void drawPowerBar(Graphics g) {
        g.setColor(0xff0000);
        if (fuel > 128) g.setColor(0xa00000);
        if (fuel > 256) g.setColor(0xa0a000);
        if (fuel > 512) g.setColor(0x00a000);
        g.fillRect(4, 8 + (192 * (1024 - fuel) >> 10), 4, 192 * fuel >> 10);
        g.drawRect(4, 8, 4, 191);
    }

    public final void updateFrame() {
    	
        // Opening the pause menu does not stop the rest of this frame's update.
        if ((Game.backPressed() || Game.interrupted) && !gameOver) {
            Game.menu.openPause(false);
        }
        
        // After game over only the fade counter runs and confirm leaves; physics, particles and
        // debris stop.
        if (gameOver) {
            if (Game.confirmPressed()) {
                Game.menu.exitGame(demoMode);
            }
            ++fadeTimer;
        } else {
        	
        	switch (phase) {
        	
        	case 1:
        		
		        // 8192 is 0.125 pixel per frame per frame, set again on every flight frame.
		        gravity = 8192;
			
				prevX = posX;
				prevY = posY;
		    	posX += velX;
		    	posY += velY;
			
				// x is held in 0..1023; passing y 511 is a crash with a 100 frame explosion and no
				// sound.
				if (posX>>16 > 1023) posX = 1023 << 16;
				if (posX < 0) posX = 0;
				if (posY>>16 > 511) {
					posY = 511 << 16;
					Game.landscape.blast(posX>>16, posY>>16, 32);
					explosionTimer = 100;
					phase = 2;
					craftX = 88; craftY = 104; // Start position
					wormX = 88; wormY = 104; // Start position
					wormVelX = Game.random(8) - 4;
					craftVelX = Game.random(8) - 4;
					wormVelY = -10;
					craftVelY = -6;
				} // Got offscreen, triggers explosion
				if (posY < 0) posY = 0;
	
		    	// Velocity changes after the move, so they act next frame. Gravity caps downward
		    	// speed at 8 pixels per frame, and x stays within ±8.
		    	velY += gravity;
		    	if (velY>>16 > 8) velY = 8 << 16;
		    	velX += wind << 9;
		    	if (velX>>16 < -8) velX = -8 << 16;
		    	if (velX>>16 > 8) velX = 8 << 16;
		    	
			
				// velY>>15 in -1..1 means velY from -0.5 to just under 1.5 pixels per frame;
				// velX>>18 in -1..1 means -4 to just under 8. The speed gauge colours its markers
				// by the same tests.
				if (hitsTarget(0, probeX, probeY)) { // Reached the landing pad
					if (Math.abs(velY>>15) <= 1 && Math.abs(velX>>18) <= 1) { // Valid landing, light impact!
						landingTimer = 64;
						phase = 3;
						Game.playSound(5);
					} else { // Too hard, the craft explodes
						Game.landscape.blast(posX>>16, posY>>16, 32);
						Game.playSound(1);
						explosionTimer = 64;
						phase = 2;
						craftX = 88; craftY = 104; // Start position
						wormX = 88; wormY = 104; // Start position
						wormVelX = Game.random(8) - 4;
						craftVelX = Game.random(8) - 4;
						wormVelY = -10;
						craftVelY = -6;
					}
				}
	
				// Tracing from the previous to the new position stops a fast craft from skipping
				// thin ground. This runs after the pad test, so a ground contact in the same frame
				// leaves phase 2 even if the pad test chose 3.
				if (Game.world.traceGround(prevX>>16, prevY>>16, posX>>16, posY>>16)) { // Hit the ground!
					posX = Game.world.hitX << 16;
					posY = Game.world.hitY << 16;
					prevX = Game.world.hitX << 16;
					prevY = Game.world.hitY << 16;
					velX = velX >> 1; // Slow down on impact
					velY = velY >> 1; // Slow down on impact
					Game.landscape.blast(Game.world.hitX, Game.world.hitY, 32);
					explosionTimer = 64;
					phase = 2;
					Game.playSound(1);
					craftX = 88; craftY = 104; // Start position
					wormX = 88; wormY = 104; // Start position
					wormVelX = Game.random(8) - 4;
					craftVelX = Game.random(8) - 4;
					wormVelY = -10;
					craftVelY = -6;
				}
				
				// Each thrust frame changes velocity by 16384, a quarter pixel per frame, and
				// spawns exhaust on the side opposite the push; sideways costs 4 fuel, upward 8.
				if (Game.leftKey && fuel > 0) {
					fuel -= 4;
					velX -= 16384;
					if (velX>>16 < -8) velX = -8 << 16;
					Game.particles.spawn(Globals.thrustParticle, (posX>>16) + Game.random(8), (posY>>16) + (Game.random(8) - 4), 4 << 16, (Game.random(4) - 2) << 15, 20, 0);
					Game.particles.spawn(Globals.thrustParticle, (posX>>16) + Game.random(8), (posY>>16) + (Game.random(8) - 4), 4 << 16, (Game.random(4) - 2) << 15, 20, 0);
				} // Flies to left
				if (Game.rightKey && fuel > 0) {
					fuel -= 4;
					velX += 16384;
					if (velX>>16 > 8) velX = 8 << 16;
					Game.particles.spawn(Globals.thrustParticle, (posX>>16) - Game.random(8), (posY>>16) + (Game.random(8) - 4), -(4 << 16), (Game.random(4) - 2) << 15, 20, 0);
					Game.particles.spawn(Globals.thrustParticle, (posX>>16) - Game.random(8), (posY>>16) + (Game.random(8) - 4), -(4 << 16), (Game.random(4) - 2) << 15, 20, 0);
				} // Flies to right
				if (Game.upKey && fuel > 0) {
					fuel -= 8;
					if (fuel < 0) fuel = 0;
					velY -= 16384;
					if (velY>>16 < -8) velY = -8 << 16;
					Game.particles.spawn(Globals.thrustParticle, (posX>>16) + (Game.random(8) - 4), (posY>>16) + Game.random(8), (Game.random(4) - 2) << 15, 4 << 16, 20, 0);
					Game.particles.spawn(Globals.thrustParticle, (posX>>16) + (Game.random(8) - 4), (posY>>16) + Game.random(8), (Game.random(4) - 2) << 15, 4 << 16, 20, 0);
					Game.particles.spawn(Globals.thrustParticle, (posX>>16) + (Game.random(8) - 4), (posY>>16) + Game.random(8), (Game.random(4) - 2) << 15, 4 << 16, 20, 0);
					Game.particles.spawn(Globals.thrustParticle, (posX>>16) + (Game.random(8) - 4), (posY>>16) + Game.random(8), (Game.random(4) - 2) << 15, 4 << 16, 20, 0);
				} // flies up
				
				if (Game.fireKey) { // joypad fire pressed
					fireHeld = true;
				}
		
				if (!Game.fireKey && fireHeld) { // joypad fire released
					fireHeld = false;
				}
				
	        	break;
	        	
	        case 2: // Explosion
				// When the countdown ends the craft respawns with full fuel and a life is taken;
				// with 3 lives the third crash ends the game.
				explosionTimer--;
				if (explosionTimer <= 0) {
					phase = 1;
					posX = 1024 << 15;
					posY = 0;
					velX = 0;
					velY = 0;
					prevX = 0;
					prevY = 0;
					fuel = 1024;
					shotsLeft--;
					if (shotsLeft == 0) {
						fadeTimer = 0;
						gameOver = true;
					}
				}
				
				break;
				
	        case 3: // Landed
				// After 64 frames the fuel left is banked, e.g. landing with 600 adds 600, and the
				// next round starts at the top with full fuel.
				landingTimer--;
				if (landingTimer <= 0) {
					score = score + fuel;
					phase = 1;
					posX = 1024 << 15;
					posY = 0;
					velX = 0;
					velY = 0;
					prevX = 0;
					prevY = 0;
					fuel = 1024;
					round++;
					bannerTimer = 24;
		
					// Wind stays 0 in round 2; from round 3 windRange grows by 3 per round (3, 6,
					// 9...).
					if (round > 2) windRange = windRange + 3;
					// In demo mode the game ends once round passes 4.
					if (demoMode && round > 4) {
						gameOver = true;
						fadeTimer = 0;
					}
					
					// Subtracting windRange from a draw over twice the range centres the wind on
					// 0.
					wind = Game.random(windRange << 1) - windRange;
					if (wind > 100) wind = 100;
					if (wind < -100) wind = -100;
		
	        		Game.landscape.setWind(wind);
				}
	        	
	        	break;

	        default:
	        	break;
	
        	}
			
	        // These run on every frame that is not game over, in every phase.
	        Game.particles.update(512); 
		    Game.landscape.updateDebris();
			Game.landscape.settle();

        }

    }

    /**
     * With len 4 this places a start tile at left, middle tiles at +32, +64 and +96, and an end
     * tile at +128, 32 pixels below top. A len of 1 or less gives only the start and end tiles.
     */
    public final void drawGroundMarkers(int left, int top, int len) { 
        Game.view.addTile(Game.padTile, left, top + 32, 0, 0);
        markerIndex = 1;
        while (markerIndex < len) {
            Game.view.addTile(Game.padTile, left + (markerIndex << 5), top + 32, 1, 0);
            ++markerIndex;
        }
        Game.view.addTile(Game.padTile, left + (markerIndex << 5), top + 32, 2, 0);
    }

    /**
     * Bounds are strict, so an edge point misses; for pad 0, x must be 451..577 and y 301..331.
     */
    public final boolean hitsTarget(int target, int X, int Y) {
    	if (X > targets[target][0] && X < targets[target][0] + targets[target][2] && Y > targets[target][1] && Y < targets[target][1] + targets[target][3]) 
    		return true;
        return false;
    }

    /**
     * Draws axes with scale ticks and two speed markers: velX along the bottom axis and velY along
     * the left one, each offset by velocity>>13, one pixel per eighth pixel per frame, so the cap
     * of 8 reaches 64, the edge when size is 64.
     */
    public final void drawWindIndicator(Graphics g, int bX, int bY, int size) {
    	
    	g.setColor(0xa000);
    	g.drawLine(bX-size, bY+size, bX-size, bY-size);
    	g.drawLine(bX-size, bY+size, bX+size, bY+size);
    	
    	// Scale ticks, a long one every fourth
    	
    	tickSpacing = size>>4;
    	tickOffset = 0;
    	
    	while (tickOffset < size<<1) {
    		g.drawLine(bX-size-longTick, bY-size+tickOffset, bX-size, bY-size+tickOffset);
    		g.drawLine(bX-size+tickOffset, bY+size+longTick, bX-size+tickOffset, bY+size);
    		tickOffset = tickOffset + tickSpacing;
    		g.drawLine(bX-size-shortTick, bY-size+tickOffset, bX-size, bY-size+tickOffset);
    		g.drawLine(bX-size+tickOffset, bY+size+shortTick, bX-size+tickOffset, bY+size);
    		tickOffset = tickOffset + tickSpacing;
    		g.drawLine(bX-size-shortTick, bY-size+tickOffset, bX-size, bY-size+tickOffset);
    		g.drawLine(bX-size+tickOffset, bY+size+shortTick, bX-size+tickOffset, bY+size);
    		tickOffset = tickOffset + tickSpacing;
    		g.drawLine(bX-size-shortTick, bY-size+tickOffset, bX-size, bY-size+tickOffset);
    		g.drawLine(bX-size+tickOffset, bY+size+shortTick, bX-size+tickOffset, bY+size);
    		tickOffset = tickOffset + tickSpacing;
    	}
    	
    	// Last tick to corner
		g.drawLine(bX-size-longTick, bY-size+tickOffset, bX-size, bY-size+tickOffset);
		g.drawLine(bX-size+tickOffset, bY+size+longTick, bX-size+tickOffset, bY+size);
    	
		// Centre marks
		g.drawLine(bX-size-(longTick << 1), bY,                      bX-size, bY);
		g.drawLine(bX,                      bY+size+(longTick << 1), bX,      bY+size);
		
    	// Speed markers
    	
    	if (velX == 0) speedMarkerX = 0; else speedMarkerX = velX>>13;
    	if (velY == 0) speedMarkerY = 0; else speedMarkerY = velY>>13;
    	
    	// Red when the speed is outside the landing limits in updateFrame, green otherwise.
    	if (Math.abs(velX>>18) > 1) g.setColor(0xff0000); else g.setColor(0x00ff00); // Horizontal speed
    	g.fillTriangle( bX+speedMarkerX, bY+size, bX+speedMarkerX+shortTick, bY+size+longTick, bX+speedMarkerX-shortTick, bY+size+longTick );
    	if (Math.abs(velY>>15) > 1) g.setColor(0xff0000); else g.setColor(0x00ff00); // Vertical speed
    	g.fillTriangle( bX-size, bY+speedMarkerY, bX-size-longTick, bY+speedMarkerY+shortTick, bX-size-longTick, bY+speedMarkerY-shortTick );
    	
    }
    
    /**
     * Camera follows the craft, which stays at screen 88,104, the centre of the 176x208 screen;
     * world layers, pad and particles come first, then the phase sprites, HUD, banner, fade and
     * pause hint.
     */
    public final void render(Graphics g) {
        
    	Globals.viewTop = 0;
    	Globals.viewWidth = 176;
    	Globals.viewHeight = 208;
    	
        probeX = posX>>16;
        probeY = posY>>16;
        g.setClip(0, 0, 176, 208);
        Game.view.setCamera(probeX, probeY);
		Game.landscape.drawSky(g);
        Game.landscape.drawBackdrop(g);
        Game.landscape.drawTerrain(g);
        drawGroundMarkers(targets[0][0], targets[0][1], 4);
    	Game.particles.draw(g, Game.view, 512, 0);
        
    	switch(phase) {
    	
    	case 1:
    		
    		// frame cycles 0,1,2, so frame>>1 shows sprite frame 1 on one render in three.
    		frame++;
    		if (frame > 2) frame = 0;
        	Game.view.drawSprite(g, Game.wormSprites[spriteIndex], 88-5, 88+6, frame>>1, 0);
        	Game.view.drawSprite(g, Game.craftSprite, 88, 104, frame>>1, 0);
        	
        	drawWindIndicator(g, 88, 104, 64); // Draw indicator
        	drawPowerBar(g);
        	
    		break;
    		
    	case 2:
        	
        	// Debris moves here, once per render, falling at one pixel per frame per frame.
        	craftX += craftVelX;
        	wormX += wormVelX;
        	craftY += craftVelY;
        	wormY += wormVelY;
        	craftVelY += 1;
        	wormVelY += 1;
        	
        	// Tumble frames loop through 0..15.
        	tumbleFrame++; tumbleFrame &= 0xf;
        	Game.view.drawSprite(g, Game.tumbleSprites[spriteIndex], wormX, wormY, tumbleFrame, 0);
        	Game.view.drawSprite(g, Game.craftSprite, craftX, craftY, 0, 0);
    		
    		break;
    		
    	case 3: // Landed
    		
    		frame++;
    		if (frame > 2) frame = 0;
    		Game.view.drawSprite(g, Game.cheerSprites[spriteIndex], 88, 88+6, frame>>1, 0);
        	Game.view.drawSprite(g, Game.craftSprite, 88, 104, 0, 0);
    		
    		break;

    	default:
    		break;
    		
    	}
    	
        Game.landscape.updateScroll();
        // Keeps the craft's row at screen y 104 for the cap layer.
        Game.landscape.scrollY = probeY-104;
        Game.landscape.drawCap(g);
        Game.landscape.drawOverlay(g);
        
        Game.text.drawString(Texts.graphics, 54, 2, 16, 20, Game.hudFont); 
        Game.view.drawNumber(score, 24, 40, Game.hudFont);
        Game.text.drawString(Texts.graphics, 55, 176, 16, 24, Game.hudFont); 
        Game.view.drawNumber(shotsLeft, 176-(Game.text.stringWidth(55)>>1), 40, Game.hudFont);
        
        if (bannerTimer > 0) { // Only if bannered...
	        // Blinks on bit 1, two frames on and two off, over the 24 banner frames.
	        if ((bannerTimer & 2) > 0) {
				Game.text.drawString(Texts.graphics, 53, 88, 46, 17, Game.hudFont); 
				Game.view.drawNumber(round, 88, 70, Game.hudFont);
	        }
	        bannerTimer--;
        }
        
        if (gameOver) {
	        // The fade covers 13 more rows each frame, 195 of 208 at 15; from 16 the screen is
	        // black with the final score and prompt.
	        if (fadeTimer < 16) {
		      g.setColor(0);
		      g.fillRect(0, 0, 176, fadeTimer * 13);
	    	} else {
	    		g.setColor(0);
	    		g.fillRect(0, 0, 176, 208);
		    	Game.text.drawString(Texts.graphics, 54, 88, 104, 17, Game.hudFont); 
		        Game.view.drawNumber(score, 88, 128, Game.hudFont);
		        Game.menu.drawPrompt(g, -1, 0);
	    	}
        }
        
        renderHint(g);
    }
    
    /**
     * lastFrameTime starts at 0, so the first call shows the hint; any later gap over a second
     * restarts it at 128. It is steady while hintTimer is above 32, then blinks on bit 1 until the
     * timer goes negative.
     */
    public final void renderHint(Graphics g) {
    	// Pause hint, shown again after a stall of more than a second.
    	if (gameOver) return;
        if (System.currentTimeMillis() - lastFrameTime > 1000L) hintTimer = 128;
        lastFrameTime = System.currentTimeMillis(); // Update last-second thing, to show hint
        if (hintTimer < 0) return; // if hint removed.
    	hintTimer--;
    	if (hintTimer > 32 || (hintTimer & 2) != 0) {
    		Game.world.drawPanel(g, 140, 172, 0, 0, 1);
    		g.setColor(0);
            g.fillRect(142, 174, 24, 24);
            g.setColor(0xff0000);
            g.fillRect(146, 178, 5, 16);
            g.fillRect(157, 178, 5, 16);
    	}
    }
    
}
