/*
 * Runs one round of a missile-defence game on a 180 by 320 play area: enemy missiles fall from the
 * top toward five fixed targets, and the player aims a cursor and fires interceptors from three
 * launch sites whose blasts grow, shrink and destroy enemy missiles inside them. Each update
 * applies input, then moves missiles, ages blasts, tests targets, spawns enemies and advances the
 * level, while render draws the same arrays and advances the flash, banner and hint timers.
 * Projectiles, blasts, shots and flashes live in fixed-size slot arrays where a sentinel value
 * marks a free slot, so adding takes the first free slot and does nothing when none is free. Loop
 * counters such as j, missileIndex and shotIndex are shared fields, so a method looping on one
 * must not call another that resets it. start resets every pool and must run before a round
 * begins.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;

public final class GameScreen extends BaseScreen {
	/**
	 * Pixels the cursor moves per update while a direction key is held.
	 */
	final int CURSOR_SPEED = 4;
	/**
	 * Interceptor start points, indexed by the launcher value 0 to 2 stored in shots[*][2].
	 */
	static final int[][] launchSites = {
    	{16 , 288},
    	{90 , 296},
    	{164,272}
    	};
    
	/**
	 * Points enemy missiles aim at; the first three match launchSites, so enemies also strike the
	 * launchers, and drawLaunchers draws from this table.
	 */
	static final int[][] targets = {
    	{16, 288},
    	{90 ,296},
    	{164,272},
    	{45, 308},
    	{135,308}
    	};
   
	
	/**
	 * Set by checkTargets when a live blast covers a target and cleared only by start.
	 */
	static boolean[] targetDestroyed = new boolean[targets.length];
	
	// positions and velocities are 16.16 fixed point
	static int[][] enemyMissiles=  new int [256][7];
	/**
	 * Same slot layout as enemyMissiles: [0],[1] position, [2],[3] velocity, with [3] zero marking
	 * a free slot, [4],[5] destination in pixels, [6] the shot slot for interceptors or the target
	 * index for enemies.
	 */
	static int[][] interceptors=   new int [256][7];
	/**
	 * [0],[1] blast centre in pixels, [2] age in ticks; a negative age marks a free slot.
	 */
	static int [][] explosions=    new int[256][4];
	/**
	 * [0],[1] aim point in pixels, [2] launch site index or -1 when free; the slot stays taken
	 * until its interceptor detonates or leaves the screen sideways.
	 */
	static int[][] shots = new int[256][4];
	boolean autoPlay;
	
	/**
	 * Input mode read by update; only mode 1, aiming, is handled.
	 */
	static int state=1;
	boolean gameOver=false;
	/**
	 * Counts updates since the game ended; render uses it to slide the black curtain down.
	 */
	int gameOverTimer;
	static int cursorX,cursorY,missileIndex;
	int ammo;
	/**
	 * Launch site for the next shot, cycled 0, 1, 2 on each tick fire is held and on each touch.
	 */
	int launcher=0;
	int startX;
	/**
	 * Ticks left for the blinking level banner; decremented in render.
	 */
	int bannerTimer=24;
	/**
	 * Set while fire is held with ammo left, so the shot fires on release.
	 */
	boolean shotArmed=false;
	int score=0;
	int j;
	/**
	 * Age at which a blast is removed; the radius grows until explosionPeak and shrinks back to
	 * zero at this age.
	 */
	int explosionMaxLife = 128;
	/**
	 * With explosionMaxLife 128, growth and shrinking each take 64 ticks.
	 */
	int explosionPeak = 64;
	int dx;
	int dy;
	/**
	 * Enemy missiles spawned since the last level change.
	 */
	int spawnCount = 0;
	int level = 0;
	int target;
	// counts down to game over once a target has been hit
	static int gameOverDelay = -1;
	/**
	 * Recounted by updateMissiles on every update before the spawn decision reads activeEnemies.
	 */
	static int activeEnemies,activeInterceptors;
	
	static int distSq;
	int heading;
	int shotIndex;
	int targetIndex;

	int skin = 0;
	int angle;
	int frame;
	
	/**
	 * Short impact animations: [0],[1] position, [2] frame 0 to 5 or -1 when free.
	 */
	int[][] flashes = new int[16][4];
	
	/**
	 * Renders left for the on-screen hint; negative hides it.
	 */
	int hintTimer = -1;
	
	/**
	 * Time of the previous render, used to detect a gap of more than one second.
	 */
	long lastDrawTime = 0;
	

	
	/**
	 * Resets score, level, ammo and every pool for a new round. Missile slots only have fields 0
	 * to 3 cleared, which is enough because field 3 being zero marks them free.
	 */
	public final void start(boolean autoPlay) {
		
		this.autoPlay=autoPlay;
		score=0;
		spawnCount=0;
		level=0;
		ammo=99;
		launcher=0;
		gameOver=false;
		clearFlashes();
		gameOverDelay = -1;
		missileIndex=0;
		while(missileIndex<enemyMissiles.length)
		{
			enemyMissiles[missileIndex][0]=0;
			enemyMissiles[missileIndex][1]=0;
			enemyMissiles[missileIndex][2]=0;
			enemyMissiles[missileIndex][3]=0;
			interceptors[missileIndex][0]=0;
			interceptors[missileIndex][1]=0;
			interceptors[missileIndex][2]=0;
			interceptors[missileIndex][3]=0;

			missileIndex++;
		}
		
		shotIndex=0;
		while(shotIndex<shots.length)
		{
			// -1 in field 2 frees the shot slot.
			shots[shotIndex][0]=-1;
			shots[shotIndex][1]=0;
			shots[shotIndex][2]=-1;
			shotIndex++;
		}
		
		j=0;
		while(j<explosions.length){
			explosions[j][0]=0;
			explosions[j][1]=0;
			// -1 frees every blast; an age of 0 would count as live.
			explosions[j][2]=-1;
			j++;
		}
		
		targetIndex=0;
		while(targetIndex<targets.length)
		{
			targetDestroyed[targetIndex]=false;
			targetIndex++;
		}
		
		// Centre of the 180 by 320 play area.
		cursorX=90;
		cursorY=160;
		GameCanvasView.titleScreen.reset();
		
	}
	/**
	 * Runs one game tick; an ended game does no simulation, otherwise input comes first so a shot
	 * fired this tick already moves in updateMissiles.
	 */
	public final void update() {
		// The left soft key or hiding the view opens the menu, except after game over.
		if((GameCanvasView.consumeSoftKeyLeft()|| GameCanvasView.hidden) && !gameOver){
			GameCanvasView.mainMenu.openMenu(false);
			GameCanvasView.clearFrameTouch();			
		}
		
		if(gameOver==true)
		{
			if(GameCanvasView.consumeBackKey())
			{
				GameCanvasView.mainMenu.openOptionsMenu(autoPlay);
			}
			// Keeps counting for the render curtain, and the return freezes the world.
			gameOverTimer++;
			return;
		}
		else
		{
			switch(state)
			{
			case 1:
				// Each held direction moves 4 px per tick, clamped to x 0 to 180 and y 0 to 320.
				if(GameCanvasView.leftPressed)
				{
					cursorX-=CURSOR_SPEED;
					if(cursorX<0){cursorX=0;}
				}
				if(GameCanvasView.rightPressed)
				{
					cursorX+=CURSOR_SPEED;
					if(cursorX>=180){cursorX=180;}
				}
				if(GameCanvasView.upPressed)
				{
					cursorY-=CURSOR_SPEED;
					if(cursorY<0){cursorY=0;}
				}
				if(GameCanvasView.downPressed)
				{
					cursorY+=CURSOR_SPEED;
					if(cursorY>=320){cursorY=320;}
				}
				// The launcher advances on every tick the key is held, so the site used depends on
				// how long fire is held; here ammo only arms the shot.
				if(GameCanvasView.firePressed)
				{
					launcher++;
					if(launcher>2){launcher=0;}
					if(ammo>0){
						shotArmed=true;
					}
					
				}
				
				// Release spends ammo and launches from the launcher reached.
				if(GameCanvasView.firePressed==false && shotArmed==true)
				{
					shotArmed=false;
					ammo--;
					fireShot(launcher, cursorX, cursorY);
				}
				
				// A touch aims and fires at once, without the press-release cycle.
				if (GameCanvasView.hasFrameTouch())
				{
					cursorX=GameCanvasView.getFrameTouchX();
					cursorY=GameCanvasView.getFrameTouchY();
					
					launcher++;
					if(launcher>2){launcher=0;}
					if(ammo>0){
						ammo--;
						fireShot(launcher, cursorX, cursorY);
						
					}
					GameCanvasView.clearFrameTouch();
				}
				
				break;
				
			}
			
		}
		
		updateMissiles();
		updateExplosions();
		checkTargets();
		GameCanvasView.titleScreen.update(512);
		// activeEnemies was just recounted, so one enemy is added per tick until six are in
		// flight.
		if(activeEnemies<6){
			spawnEnemyMissile();
		}
		// Levels 0 to 2 end after the 21st spawn with a banner and 20 more ammo; later levels need
		// 51 spawns, give 10 ammo and show no banner.
		if(level<3){
			if(spawnCount>20){
				level++;
				bannerTimer=24;
				ammo+=20;
				spawnCount=0;
			}
		}
		else
		{
			if(spawnCount>50){
				level++;
				ammo+=10;
				spawnCount=0;
			}
		}
		
		// Demo play stops on its own once level 4 is reached.
		if(autoPlay && level>3){
			gameOver = true;
			gameOverTimer = 0;
		}
		// Example: an impact sets 32 and this same tick drops it to 31, so the game ends on the
		// 32nd tick counting the impact tick, unless another impact restarts the count.
		if(gameOverDelay>0)
		{
			gameOverDelay--;
		}
		if(gameOverDelay==0)
		{
			gameOverTimer = 0;
			gameOver = true;
		}
		
	}
	
	
	
	/**
	 * Draws back to front: backdrop, launchers, missiles, shot markers, blasts, flashes and
	 * cursor, then the HUD, any game-over curtain and the hint on top.
	 */
	public final void render(Graphics graphics) {
		
		BattleScene.orientation = 0;
		
		BattleScene.screenWidth = 180;
		BattleScene.screenHeight = 320;
		
		graphics.setClip(0, 0, 180, 320);
		GameCanvasView.spriteLoader.updateCamera(90, 160);
		
		GameCanvasView.gameWorld.drawBackdrop(graphics, -20);
		
		
		
		
		drawLaunchers(graphics);
		
		GameCanvasView.titleScreen.draw(graphics, GameCanvasView.spriteLoader, 512, 0);
		
		drawMissiles(graphics);
		drawShots(graphics);
		drawExplosions(graphics);
		drawFlashes(graphics);
		
		
		drawCursor(graphics,cursorX,cursorY);
		GameCanvasView.levelLoader.drawText(SpriteRenderer.graphics,54,2,16,20,GameCanvasView.greenFontImageId);
		GameCanvasView.spriteLoader.drawTextRaw(score,24,40,GameCanvasView.greenFontImageId);
		
		if(bannerTimer>0)
		{
			// Bit 1 of the timer blinks the banner two frames on, two off.
			if((bannerTimer&2)>0){
				GameCanvasView.levelLoader.drawText(SpriteRenderer.graphics,53,90,46,17,GameCanvasView.greenFontImageId);
				GameCanvasView.spriteLoader.drawTextRaw(level,90,70,GameCanvasView.greenFontImageId);
			}
			bannerTimer--;
		}
		GameCanvasView.turnManager.drawFrame(graphics,150,0,2,0,1);
		GameCanvasView.spriteLoader.drawTextRaw(ammo,164,40,GameCanvasView.greenFontImageId);
		
		
		if(gameOver)
		{
			// The curtain grows 20 px per tick, covering 300 px at tick 15 before the full screen
			// with the final score.
			if(gameOverTimer<16)
			{
				
				graphics.setColor(0x000000);
				graphics.fillRect(0,0,180,gameOverTimer*20);
				
			}
			else
			{
				graphics.setColor(0x000000);
				graphics.fillRect(0,0,180,320);
				GameCanvasView.levelLoader.drawText(SpriteRenderer.graphics,54,90,160,17,GameCanvasView.greenFontImageId);
				GameCanvasView.spriteLoader.drawTextRaw(score,90,184,GameCanvasView.greenFontImageId);
				GameCanvasView.mainMenu.paintSoftKeys(graphics, -1, 0);
			}
		}
		
		drawHint(graphics);
		
	
	}
	
	/**
	 * Replaces all touch regions with two 36 by 36 areas in the bottom corners, ids -6 and -7, and
	 * clears pending input.
	 */
	public final void drawSoftKeys() {
		GameCanvasView.clearTouchRegions();
		GameCanvasView.clearInputState();
		GameCanvasView.addTouchRegion(-6,0,0,284,36,36,0);
		GameCanvasView.addTouchRegion(-7,0,144,284,36,36,0);
	}
	
	/**
	 * Starts a blast at age 0 in the first free slot; with all 256 slots busy the blast is
	 * dropped.
	 */
	public final void addExplosion(int x, int y) {
		
		try
		{
			j=0;
			while(j<explosions.length){
				if(explosions[j][2]<0)
				{
					explosions[j][0]=x;
					explosions[j][1]=y;
					explosions[j][2]=0;
					break;
				}
				j++;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Ages each live blast by one; past 128 it is set negative, freeing the slot, so ages run 0 to
	 * 128.
	 */
	public final void updateExplosions() {
		
		j=0;
		while(j<explosions.length)
		{
			if(explosions[j][2]>=0)
			{
				explosions[j][2]++;
				if(explosions[j][2]>explosionMaxLife)
				{
					explosions[j][2]=-3;
				}
			}
			j++;
		}
	}
	
	/**
	 * Two passes so every red ring is drawn before any yellow core, keeping cores on top where
	 * blasts overlap.
	 */
	public final void drawExplosions(Graphics graphics) {
	
		j=0;
		while(j<explosions.length)
		{
			if(explosions[j][2]>=0)
			{
				// Growing phase: the core diameter equals the age, so age 40 draws a 40 px core
				// offset by 20 to centre it; the red ring is 6 px wider.
				if(explosions[j][2]<explosionPeak)
				{
					graphics.setColor(0xFF0000);
					graphics.fillArc(explosions[j][0]-(explosions[j][2]>>1)-3,explosions[j][1]-(explosions[j][2]>>1)-3,explosions[j][2]+6,explosions[j][2]+6,0,360);
				}
				else
				{
					// Shrinking phase: diameter is 128 minus age, and the offset 64 minus age/2
					// keeps it centred; age 96 gives a 32 px core offset 16.
					graphics.setColor(0xFF0000);
					graphics.fillArc(explosions[j][0]-(explosionPeak-(explosions[j][2]>>1))-3,explosions[j][1]-(explosionPeak-(explosions[j][2]>>1))-3,explosionMaxLife-explosions[j][2]+6,explosionMaxLife-explosions[j][2]+6,0,360);
				}

			}
			j++;
		}
		j=0;
		while(j<explosions.length)
		{
			if(explosions[j][2]>=0)
			{
				if(explosions[j][2]<explosionPeak)
				{
					graphics.setColor(0xFFFF00);
					graphics.fillArc(explosions[j][0]-(explosions[j][2]>>1),explosions[j][1]-(explosions[j][2]>>1),explosions[j][2],explosions[j][2],0,360);
				}
				else
				{
					graphics.setColor(0xFFFF00);
					graphics.fillArc(explosions[j][0]-(explosionPeak-(explosions[j][2]>>1)),explosions[j][1]-(explosionPeak-(explosions[j][2]>>1)),explosionMaxLife-explosions[j][2],explosionMaxLife-explosions[j][2],0,360);
				}

			}
			j++;
		}
		
		
		
		
	}
	
	/**
	 * Claims the first free shot slot for the aim point and launches an interceptor for it; if the
	 * launch fails the slot is released again, and with no free slot nothing happens.
	 */
	public final void fireShot(int launcher, int cursorX, int cursorY) {
		
		shotIndex=0;
		while(shotIndex<shots.length)
		{
			if(shots[shotIndex][2]<0)
			{
				shots[shotIndex][0]=cursorX;
				shots[shotIndex][1]=cursorY;
				shots[shotIndex][2]=launcher;
				if(launchInterceptor(shotIndex)==false)
				{
					shots[shotIndex][0]=0;
					shots[shotIndex][1]=0;
					shots[shotIndex][2]=-1;
				}
				break;
			}
			shotIndex++;
		}
		
	}
	
	/**
	 * Fills the first free interceptor slot to fly from the shot's launch site to its aim point,
	 * returning false if the point is not above the site, no slot is free, or an exception occurs.
	 */
	public final boolean launchInterceptor(int j) {
		
		try
		{
			missileIndex=0;
			while(missileIndex<enemyMissiles.length)
			{
				if(interceptors[missileIndex][3]==0)
				{
					
					dx=shots[j][0]-launchSites[shots[j][2]][0];
					// Negated so dy is positive when the aim point lies above the site, since
					// screen y grows downward.
					dy=-(shots[j][1]-launchSites[shots[j][2]][1]);
					if(dy<=0){return false;}
					// Climbs 2 px per tick: -1<<17 is -2.0 in 16.16.
					interceptors[missileIndex][3]=(-1<<17);
					// Horizontal speed 2*dx/dy lets x reach the aim when y does; site 90,296
					// aiming at 130,196 gives dx 40, dy 100, vx 52428, about 0.8 px per tick over
					// 50 ticks.
					interceptors[missileIndex][2]=(dx<<17)/dy;
					interceptors[missileIndex][0]=launchSites[shots[j][2]][0]<<16;
					interceptors[missileIndex][1]=launchSites[shots[j][2]][1]<<16;
					interceptors[missileIndex][4]=shots[j][0];
					interceptors[missileIndex][5]=shots[j][1];
					// Lets updateMissiles free the shot marker when this interceptor ends.
					interceptors[missileIndex][6]=j;

					return true;
				}
				missileIndex++;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return false;
	}
	
	/**
	 * Launches one enemy in the first free slot from a random x on the top edge toward a random
	 * target; spawnCount grows only when a slot was found.
	 */
	public final void spawnEnemyMissile() {
		
		missileIndex=0;
		while(missileIndex<enemyMissiles.length)
		{
			if(enemyMissiles[missileIndex][3]==0)
			{
				startX=GameCanvasView.randomInt(180);
				target=GameCanvasView.randomInt(5);
				
				dx=targets[target][0]-startX;
				// The start y is 0, so the vertical distance is the target's y, at least 272 in
				// this table and never zero.
				dy=targets[target][1];
				
				
				// Falls 1 px per tick with vx = dx/dy in 16.16, so x lands on the target; start x
				// 0 toward 164,272 gives vx 39514, about 0.6 px per tick, arriving after 272
				// ticks.
				enemyMissiles[missileIndex][3]=(1<<16);
				enemyMissiles[missileIndex][2]=(dx<<16)/dy;
				enemyMissiles[missileIndex][0]=startX<<16;
				enemyMissiles[missileIndex][1]=0;
				enemyMissiles[missileIndex][4]=targets[target][0];
				enemyMissiles[missileIndex][5]=targets[target][1];
				enemyMissiles[missileIndex][6]=target;
				
				spawnCount++;
				break;
			}
			missileIndex++;
		}
	}
	
	/**
	 * Moves every enemy and interceptor one tick, counting active ones, and resolves arrivals,
	 * blast kills and sideways exits; one index walks both arrays since they share length 256.
	 */
	public final void updateMissiles() {
		
		try
		{
			activeEnemies=0;
			activeInterceptors=0;
			missileIndex=0;
			while(missileIndex<enemyMissiles.length)
			{
				if(enemyMissiles[missileIndex][3]!=0)
				{
					activeEnemies++;
					enemyMissiles[missileIndex][0]+=enemyMissiles[missileIndex][2];
					enemyMissiles[missileIndex][1]+=enemyMissiles[missileIndex][3];
					dx=Math.abs(enemyMissiles[missileIndex][4]-(enemyMissiles[missileIndex][0]>>16));
					dy=Math.abs(enemyMissiles[missileIndex][5]-(enemyMissiles[missileIndex][1]>>16));
					// Within 4 px on both axes counts as arrival: the target is hit and the
					// game-over countdown restarts.
					if(dx<4 && dy<4)
					{
						enemyMissiles[missileIndex][3]=0;
						
						addExplosion(enemyMissiles[missileIndex][4],enemyMissiles[missileIndex][5]);
						GameCanvasView.playSound(1);
						addFlash(enemyMissiles[missileIndex][4],enemyMissiles[missileIndex][5]);
						
						gameOverDelay = 32;
	
					}
					else
					{
						// Trail sparks are drawn only on ticks where the random roll exceeds 6,
						// thinning the trail.
						if(GameCanvasView.randomInt(10)>6)
						{
							BattleScene.drawSparkA(enemyMissiles[missileIndex][0]>>16,enemyMissiles[missileIndex][1]>>16);		
						}
					}
					j=0;
					// Stops at the first blast that kills, so a missile scores once; an arrived
					// missile already has field 3 zero and skips this.
					while(j<explosions.length && enemyMissiles[missileIndex][3]!=0)
					{
						if(explosions[j][2]>=0)
						{
							// Each axis gap is shortened by 8 before squaring, then compared with
							// the drawn core radius, age/2 while growing and (128-age)/2 while
							// shrinking.
							dx=Math.abs(explosions[j][0]-(enemyMissiles[missileIndex][0]>>16))-8;
							dy=Math.abs(explosions[j][1]-(enemyMissiles[missileIndex][1]>>16))-8;
							distSq=dx*dx+dy*dy;
							if(explosions[j][2]<explosionPeak)
							{
								if(distSq<((explosions[j][2]>>1)*(explosions[j][2]>>1)))
								{
									enemyMissiles[missileIndex][3]=0;
									score+=73;
									addFlash(enemyMissiles[missileIndex][0]>>16,enemyMissiles[missileIndex][1]>>16);
								}
							}
							else
							{
								if(distSq<(((explosionMaxLife-explosions[j][2])>>1)*((explosionMaxLife-explosions[j][2])>>1)))
								{
									enemyMissiles[missileIndex][3]=0;
									score+=73;
									addFlash(enemyMissiles[missileIndex][0]>>16,enemyMissiles[missileIndex][1]>>16);
								}

							}
						}
						j++;
					}
					// Leaving the play area sideways removes the enemy with no score or blast.
					if (enemyMissiles[missileIndex][0]>>16<0 || enemyMissiles[missileIndex][0]>>16>180) {
						enemyMissiles[missileIndex][3] = 0;
					}
					else if (enemyMissiles[missileIndex][0]>>16<0 && enemyMissiles[missileIndex][0]>>16>180) {
						enemyMissiles[missileIndex][3] = 0;
					}
					
				}
				
				if(interceptors[missileIndex][3]!=0)
				{
					activeInterceptors++;
					interceptors[missileIndex][0]+=interceptors[missileIndex][2];
					interceptors[missileIndex][1]+=interceptors[missileIndex][3];
					dx=Math.abs(interceptors[missileIndex][4]-(interceptors[missileIndex][0]>>16));
					dy=Math.abs(interceptors[missileIndex][5]-(interceptors[missileIndex][1]>>16));
					// Interceptors detonate within 6 px of the aim point; the shot marker is freed
					// through the index saved in field 6.
					if(dx<6 && dy<6)
					{
						shots[interceptors[missileIndex][6]][2]=-1;
						interceptors[missileIndex][3]=0;	
						addExplosion(interceptors[missileIndex][4],interceptors[missileIndex][5]);
						addFlash(interceptors[missileIndex][4],interceptors[missileIndex][5]);
					}
					else
					{
						if(GameCanvasView.randomInt(10)>6)
						{
							BattleScene.drawSparkA(interceptors[missileIndex][0]>>16,interceptors[missileIndex][1]>>16);		
						}
					}
					// An interceptor leaving sideways also frees its shot marker.
					if (interceptors[missileIndex][0]>>16<0 || interceptors[missileIndex][0]>>16>180) {
						shots[interceptors[missileIndex][6]][2]=-1;
						interceptors[missileIndex][3] = 0;
					}
					else if (interceptors[missileIndex][0]>>16<0 && interceptors[missileIndex][0]>>16>180) {
						interceptors[missileIndex][3] = 0;
					}
				}
				missileIndex++;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Draws each active missile with a rotated sprite chosen from its velocity, 6 px below its
	 * position.
	 */
	public final void drawMissiles(Graphics graphics) {
		
		missileIndex=0;
		while(missileIndex<enemyMissiles.length)
		{
			if(enemyMissiles[missileIndex][3]!=0)
			{
				// The angle is wrapped to 0..4095 and shifted right by 8 into one of 16 frames;
				// the extra 128, half a frame, rounds to the nearest frame instead of truncating.
				heading=(1024+128+SpriteRenderer.atan2Angle(enemyMissiles[missileIndex][2], enemyMissiles[missileIndex][3]))&4095;
				heading=heading>>8;
				GameCanvasView.spriteLoader.drawSpriteAt(graphics, GameCanvasView.impactFragImageId,enemyMissiles[missileIndex][0]>>16,(enemyMissiles[missileIndex][1]>>16)+6,heading,0);
			}
			if(interceptors[missileIndex][3]!=0)
			{
				heading=(1024+128+SpriteRenderer.atan2Angle(interceptors[missileIndex][2], interceptors[missileIndex][3]))&4095;
				heading=heading>>8;		
				GameCanvasView.spriteLoader.drawSpriteAt(graphics,GameCanvasView.impactFragImageId,interceptors[missileIndex][0]>>16,(interceptors[missileIndex][1]>>16)+6,heading,0);
			}
			missileIndex++;
		}
		
		
	}
	
	/**
	 * The crosshair is drawn 10 px below the aim point passed in.
	 */
	public final void drawCursor(Graphics graphics, int x, int y) {
		
		
		GameCanvasView.spriteLoader.drawSpriteAt(graphics, GameCanvasView.crosshairImageId, x, y+10, 0, 0);
		
	}
	
	/**
	 * Draws an 8 by 8 red square on each aim point still waiting for its interceptor.
	 */
	public final void drawShots(Graphics graphics) {
		
		shotIndex=0;
		while(shotIndex<shots.length)
		{
			if(shots[shotIndex][2]>=0)
			{
				graphics.setColor(0xFF0000);
				graphics.drawRect(shots[shotIndex][0]-4, shots[shotIndex][1]-4, 8, 8);
			}
			shotIndex++;
		}
		
		
		
	}
	
	/**
	 * Marks a target destroyed when any live blast covers it; the radius here is the age itself
	 * while growing and 128 minus age while shrinking, twice the radius used against missiles. An
	 * enemy blast at its own target is aged to 1 before this runs, so distance 0 is below 1 and
	 * the target is marked in the impact tick.
	 */
	public final void checkTargets() {
		
		targetIndex=0;
		while(targetIndex<targets.length)
		{
			j=0;
			while(j<explosions.length)
			{
				if(explosions[j][2]>=0)
				{
					dx=Math.abs(explosions[j][0]-targets[targetIndex][0]);
					dy=Math.abs(explosions[j][1]-targets[targetIndex][1]);
					distSq=dx*dx+dy*dy;
					if(explosions[j][2]<explosionPeak)
					{
						if(distSq<(explosions[j][2]*explosions[j][2]))
						{
							targetDestroyed[targetIndex]=true;
						}
					}
					else
					{
						if(distSq<((explosionMaxLife-explosions[j][2])*(explosionMaxLife-explosions[j][2])))
						{
							targetDestroyed[targetIndex]=true;
						}
					}
				}
				j++;
			}
			targetIndex++;
		}
		
		
	}
	
	/**
	 * Turns the three launcher sprites toward the cursor and draws the other two targets as fixed
	 * sprites on platforms.
	 */
	public final void drawLaunchers(Graphics graphics) {
		
		angle=(1024+128-SpriteRenderer.atan2Angle(cursorX-targets[0][0], cursorY-targets[0][1]))&4095;
		// Dividing the wrapped angle by 228 gives frame numbers 0 to 17.
		angle=angle/228;
		GameCanvasView.spriteLoader.drawSpriteAt(graphics, GameCanvasView.rocketAimFrames[skin],targets[0][0],targets[0][1],angle,0);
		
		angle=(1024+128-SpriteRenderer.atan2Angle(cursorX-targets[1][0], cursorY-targets[1][1]))&4095;
		angle=angle/228;
		GameCanvasView.spriteLoader.drawSpriteAt(graphics, GameCanvasView.rocketAimFrames[skin],targets[1][0],targets[1][1],angle,0);
	
		angle=(1024+128-SpriteRenderer.atan2Angle(cursorX-targets[2][0], cursorY-targets[2][1]))&4095;
		angle=angle/228;
		GameCanvasView.spriteLoader.drawSpriteAt(graphics, GameCanvasView.rocketAimFrames[skin],targets[2][0],targets[2][1],angle,0);
		
	
		GameCanvasView.spriteLoader.drawSpriteAt(graphics, GameCanvasView.moveFrames[skin],targets[3][0]-4,targets[3][1]-11,0,0);
		GameCanvasView.spriteLoader.drawSpriteAt(graphics, GameCanvasView.saucerPlatformImageId,targets[3][0],targets[3][1],1,0);
			

		GameCanvasView.spriteLoader.drawSpriteAt(graphics, GameCanvasView.moveFrames[skin],targets[4][0]+2,targets[4][1]-11,0,1);
		GameCanvasView.spriteLoader.drawSpriteAt(graphics, GameCanvasView.saucerPlatformImageId,targets[4][0],targets[4][1],0,0);
		

	}
	
	/**
	 * Frees all 16 flash slots.
	 */
	public final void clearFlashes() {

		for (j = 0; j < flashes.length; j++) {
			flashes[j][2] = -1;
		}
		
	}
	
	/**
	 * Claims the first free flash slot at frame 0, dropping the flash when all 16 are busy; it
	 * loops with frame, not j, so calls from inside the j loop of updateMissiles leave that loop's
	 * index intact.
	 */
	public final void addFlash(int x, int y) {
		try
		{
			for (frame = 0; frame < flashes.length; frame++) {
				if (flashes[frame][2] < 0) {
					flashes[frame][0] = x;
					flashes[frame][1] = y;
					flashes[frame][2] = 0;
					return;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Advances each flash one frame per render: sprite frames play 0, 1, 2, 2, 1, 0, the particle
	 * burst starts once at frame 1, and after frame 5 the slot is freed.
	 */
	public final void drawFlashes(Graphics graphics) {
		try
		{
			for (j = 0; j < flashes.length; j++) {
				if (flashes[j][2] >= 0) {
					if (flashes[j][2] == 1) {
						BattleScene.spawnExplosion(flashes[j][0],flashes[j][1],32);
					}
					if (flashes[j][2] < 3) {
						GameCanvasView.spriteLoader.drawSpriteAt(graphics, GameCanvasView.explosionImageId, flashes[j][0], flashes[j][1] + 32, flashes[j][2], 0);
					}
					else {
						GameCanvasView.spriteLoader.drawSpriteAt(graphics, GameCanvasView.explosionImageId, flashes[j][0], flashes[j][1] + 32, 5-flashes[j][2], 0);
					}
					flashes[j][2]++;
					if (flashes[j][2] > 5) {
						flashes[j][2] = -1;
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows a hint icon of two red bars for 128 renders after any gap of over a second between
	 * renders, including the very first render since lastDrawTime starts at 0.
	 */
	public final void drawHint(Graphics graphics) {
		if (gameOver) {
			return;
		}
		if (System.currentTimeMillis() - lastDrawTime > 1000) {
			hintTimer = 128;
		}
		lastDrawTime = System.currentTimeMillis();
		if (hintTimer < 0) {
			return;
		}
		hintTimer--;
		// Steady while above 32, then blinks two frames on, two off until the timer runs out.
		if (hintTimer > 32 || (hintTimer & 2) != 0) {
			// Drawn over the touch region set at 144,284 in drawSoftKeys.
			GameCanvasView.turnManager.drawFrame(graphics,144,284,0,0,1);
			graphics.setColor(0x000000);
			graphics.fillRect(146,286,24,24);
			graphics.setColor(0xFF0000);
			graphics.fillRect(150,290,5,16);
			graphics.fillRect(161,290,5,16);
		}
	}
}
