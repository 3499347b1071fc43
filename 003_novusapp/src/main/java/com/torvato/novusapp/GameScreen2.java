/*
 * Runs one round of a missile-defence game on a 352 by 416 playfield: enemy missiles fall from the
 * top toward five ground structures, and the player steers a cursor and fires from three
 * launchers, setting off explosions that destroy them. Each update reads keys, turns a released
 * fire press into a pending target and a player missile, moves all missiles, ages explosions,
 * tests structure hits, spawns enemies and advances waves. paint draws the scene and the score,
 * wave and ammo figures. Objects live in fixed arrays whose rows count as free when a marker
 * column is zero or negative, and start must run before the first update to reset them. Loop
 * counters such as slot, missileIndex and targetIndex are fields shared by all methods, so the
 * value one method leaves behind can be read by the next.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;

public final class GameScreen2 extends BaseCanvas {

	/**
	 * Each enemy missile row holds x and y in 16.16 fixed point, x and y speeds per update in the
	 * same format, the target pixel x and y, and the target structure index. A y speed of zero
	 * marks the row free. These arrays are static, so every instance shares them, and start clears
	 * them.
	 */
	static int enemyMissiles[][]=new int[256][7];
	/**
	 * Player missile rows use the enemy row layout, but the last column holds the index of the
	 * targets row the shot was aimed at.
	 */
	static int playerMissiles[][]=new int[256][7];
	/**
	 * Each explosion row holds x, y and an age in updates; a negative age marks the row free.
	 */
	static int explosions[][]=new int[256][4];
	/**
	 * Each target row holds the cursor x and y a shot was aimed at and the launcher index, or -1
	 * when free; a filled row is drawn as a red square until its missile arrives.
	 */
	static int targets[][]=new int[256][4];
	static final int STATE_PLAYING=1;
	static int state=STATE_PLAYING;
	/* Player Cursor */
	static int cursorX;
	static int cursorY;
	static int missileIndex;
	/**
	 * Pixel bases of the three launchers; they match the first three structures, which enemies can
	 * also target.
	 */
	static final int launchers[][]={{16,384},{176,392},{336,368}};
	/**
	 * Ground points enemies aim at: the three launchers followed by two buildings.
	 */
	static final int structures[][]={{16,384},{176,392},{336,368},{88,404},{264,404}};
	/**
	 * Set by checkStructureHits and cleared only by start.
	 */
	static boolean structureHit[]=new boolean[structures.length];
	boolean demo;
	boolean gameOver=false;
	int fadeCounter;
	int ammo;
	int launcher=0;
	/**
	 * Frames left for the blinking wave number; paint counts it down.
	 */
	int waveBanner=24;
	/**
	 * Set while fire is held with ammo left; the shot launches on the update when fire is
	 * released.
	 */
	boolean fireHeld=false;
	int score=0;
	int slot;
	/**
	 * An explosion grows for explosionHalf updates, then shrinks until its age passes
	 * explosionLife.
	 */
	int explosionLife=128;
	int explosionHalf=64;
	int dx;
	int dy;
	int spawned=0;
	int wave=0;
	int spawnX;
	int spawnTarget;
	/**
	 * Countdown to game over in updates; -1 means no countdown is running.
	 */
	static int gameOverDelay=-1;
	/**
	 * Active counts from the last updateMissiles pass.
	 */
	static int enemyCount;
	static int playerCount;
	static int distSq;
	int missileFrame;
	int targetIndex;
	int structureIndex;
	int skin=0;
	int launcherFrame;
	/**
	 * Each effect row holds x, y and an animation step from 0 to 5, or -1 when free.
	 */
	int[][] effects=new int[16][4];
	int effectIndex;
	/**
	 * Frames left for the hint icon; -1 means hidden.
	 */
	int hintTimer=-1;
	long lastPaint=0;

	public GameScreen2 () {}

	public final void start(boolean demo) {
		this.demo=demo;
		score=0;
		spawned=0;
		wave=0;
		ammo=99;
		launcher=0;
		gameOver=false;
		clearEffects();
		gameOverDelay=-1;

        // Clearing column 3 frees a missile row, because only that column marks a missile active;
        // the other columns are rewritten on launch.
        for(missileIndex = 0; missileIndex < enemyMissiles.length; missileIndex++)
        {
            enemyMissiles[missileIndex][0]=0;
            enemyMissiles[missileIndex][1]=0;
            enemyMissiles[missileIndex][2]=0;
            enemyMissiles[missileIndex][3]=0;
            playerMissiles[missileIndex][0]=0;
            playerMissiles[missileIndex][1]=0;
            playerMissiles[missileIndex][2]=0;
            playerMissiles[missileIndex][3]=0;
        }

        // Frees every pending target so addPendingShot can reuse all 256 rows.
        for(targetIndex = 0; targetIndex < targets.length; targetIndex++)
        {
            targets[targetIndex][0] = -1;
            targets[targetIndex][1] = 0;
            targets[targetIndex][2] = -1;
        }

        for(slot = 0; slot < explosions.length; slot++)
        {
            explosions[slot][0] = 0;
            explosions[slot][1] = 0;
            explosions[slot][2] = -1;
        }

        for(structureIndex = 0; structureIndex < structures.length; structureIndex++)
            structureHit[structureIndex] = false;

        // The cursor starts at the centre of the playfield.
        cursorX = 176;
        cursorY = 208;
		Engine.particles.clearAlive();
	}

	public final void update() {
		// Back or an interruption opens the menu only during play; after game over the screen
		// waits for confirm and advances the fade.
		if((Engine.backPressed() || Engine.interrupted) && !gameOver)
			Engine.menu.open(false);

		if(gameOver) {
			if(Engine.isConfirmPressed()) Engine.menu.finishGame(demo);
			fadeCounter++;
			return;
		}

		switch(state) {
			case STATE_PLAYING:
			    // The cursor moves 8 pixels per update for each held key and is clamped to 0..352
			    // across and 0..416 down.
			    if(Engine.keyLeft) {
		            cursorX -= 8;
		            if(cursorX < 0)
		                cursorX = 0;
		        }
		        if(Engine.keyRight) {
		            cursorX += 8;
		            if(cursorX >= 352)
		                cursorX = 352;
		        }
		        if(Engine.keyUp) {
		            cursorY -= 8;
		            if(cursorY < 0)
		                cursorY = 0;
		        }
		        if(Engine.keyDown) {
		            cursorY += 8;
		            if(cursorY >= 416)
		                cursorY = 416;
		        }
		        // The launcher index advances on every update while fire is held, cycling 0, 1, 2,
		        // 0, so the launcher used depends on how long the key was down.
		        if(Engine.keyFire) {
		            launcher++;
		            if(launcher > 2)
		                launcher = 0;
		            if(ammo > 0) {
		                fireHeld = true;
		            }
		        }
		        // Fires on release. addPendingShot leaves targetIndex on the row it filled, so
		        // ammo is spent only when that row still holds a launcher. A rejected launch
		        // resets the row to -1, and when no row was free targetIndex equals
		        // targets.length.
		        if((!Engine.keyFire) && fireHeld) {
		            fireHeld = false;
		            addPendingShot(launcher, cursorX, cursorY);
		            if(targetIndex < targets.length && targets[targetIndex][2] >= 0)
		                ammo--;
		        }
		    	break;
		    default:
		    	break;
	    }

        // updateMissiles recounts enemyCount before the spawn test below reads it.
        updateMissiles();
        growExplosions();
        checkStructureHits();
        Engine.particles.update(512);
		// At most one enemy is added per update, and only while fewer than six are in flight.
		if(enemyCount < 6) spawnEnemy();

		// The first three waves end after more than 20 spawns each, showing the banner and adding
		// 20 ammo. Later waves need more than 50 spawns, add 10 ammo and show no banner. Example:
		// wave 0 turns into wave 1 on the same update as the 21st spawn.
		if(wave < 3)
            {
                if(spawned > 20)
                {
				    wave++;
                    waveBanner = 24;
                    ammo += 20;
                    spawned = 0;
                }
            } else if(spawned > 50) {
                wave++;
                ammo += 10;
                spawned = 0;
            }

		// A demo round ends once wave passes 3.
		if((demo) && (wave > 3)) {
        	gameOver = true;
            fadeCounter = 0;
		}

		// Each enemy arrival sets the delay to 32. It drops by one per update, this one included,
		// so the game ends on the 31st update after the last arrival.
		if(gameOverDelay > 0) gameOverDelay--;
        if(gameOverDelay == 0) {
        	fadeCounter = 0;
            gameOver = true;
        }
	}

    public final void paint(Graphics g)
    {
		// Particles are drawn only when Viewport.mode is 0.
		Viewport.mode=0;
        Viewport.width = 352;
        Viewport.height = 416;

        g.setClip(0,0,352,416);
        Engine.renderer.setCamera(176, 208);
        Engine.landscape.draw(g, -20);

		paintLaunchers(g); //Draw The Launchers

        Engine.particles.draw(g, Engine.renderer, 512, 0);

		paintMissiles(g);

		paintPendingShots(g);

		paintExplosions(g);

		paintEffects(g);

		paintCursor(g, cursorX, cursorY);

		Engine.strings.draw(SpriteRenderer.graphics,54,2,16,20,Engine.font);
        Engine.renderer.drawNumber(score,24,40,Engine.font);
        // The banner shows when bit 1 of the countdown is set, blinking two frames on and two off.
        // It counts down per paint, not per update.
        if(waveBanner > 0)
        {
            if((waveBanner & 2) > 0)
            {
            Engine.strings.draw(SpriteRenderer.graphics,53,176,46,17,Engine.font);
            Engine.renderer.drawNumber(wave,176,70,Engine.font);
            }
            waveBanner--;
        }
        Engine.collider.draw(g, 322, 0, 2, 0, 1);
        Engine.renderer.drawNumber(ammo,336,40,Engine.font);

		// The black curtain grows by 26 rows for each step of fadeCounter and covers all 416 rows
		// at 16; from then on the final score and the menu are drawn.
		if(gameOver) {
			if((fadeCounter < 16)) {
        		g.setColor(0,0,0);
        		g.fillRect(0,0,352,26 * fadeCounter);
            } else {
            	g.setColor(0,0,0);
        		g.fillRect(0,0,352,416);
        		Engine.strings.draw(SpriteRenderer.graphics,54,176,208,17,Engine.font);
        		Engine.renderer.drawNumber(score,176,232,Engine.font);
        		Engine.menu.paint(g,-1, 0);
            }
        }

		paintHint(g);
	}

	/**
	 * Takes the first free row; when all 256 are in use the explosion is dropped. It changes the
	 * shared slot counter, so it must not be called from inside a loop over slot.
	 */
	public final void addExplosion(int x, int y)
    {
        try
        {
            for (slot = 0; explosions.length > slot; slot++) if ((explosions[slot][2] < 0)) {
                explosions[slot][0] = x;
                explosions[slot][1] = y;
                explosions[slot][2] = 0;
                return;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Age advances by one per update; past explosionLife the row is set to -3, which every check
     * treats as free.
     */
    public final void growExplosions()
    {
        for(slot = 0; slot < explosions.length; slot++)
            if(explosions[slot][2] >= 0)
            {
                explosions[slot][2]++;
                if(explosions[slot][2] > explosionLife)
                    explosions[slot][2] = -3;
            }

    }

	/**
	 * Draws a red disk 6 pixels wider under a yellow core. Until explosionHalf the diameter equals
	 * the age; after that it is explosionLife minus the age. Example: at age 100 the core is 28
	 * wide and offset 64 - 50 = 14 from the centre.
	 */
	public final void paintExplosions(Graphics g)
    {
        for(slot = 0; slot < explosions.length; slot++)
            if(explosions[slot][2] >= 0)
                if(explosions[slot][2] < explosionHalf)
                {
                    g.setColor(255,0,0);
                    g.fillArc(explosions[slot][0] - (explosions[slot][2] >> 1) - 3, explosions[slot][1] - (explosions[slot][2] >> 1) - 3, explosions[slot][2] + 6, explosions[slot][2] + 6, 0, 360);
                } else
                {
                    g.setColor(255,0,0);
                    g.fillArc(explosions[slot][0] - (explosionHalf - (explosions[slot][2] >> 1)) - 3, explosions[slot][1] - (explosionHalf - (explosions[slot][2] >> 1)) - 3, explosionLife - explosions[slot][2] + 6, explosionLife - explosions[slot][2] + 6, 0, 360);
                }

        // The second pass draws every yellow core after all red rims, so no rim covers another
        // explosion's core.
        for(slot = 0; slot < explosions.length; slot++)
            if(explosions[slot][2] >= 0)
                if(explosions[slot][2] < explosionHalf)
                {
                    g.setColor(255,255,0);
                    g.fillArc(explosions[slot][0] - (explosions[slot][2] >> 1), explosions[slot][1] - (explosions[slot][2] >> 1), explosions[slot][2], explosions[slot][2], 0, 360);
                } else
                {
                    g.setColor(255,255,0);
                    g.fillArc(explosions[slot][0] - (explosionHalf - (explosions[slot][2] >> 1)), explosions[slot][1] - (explosionHalf - (explosions[slot][2] >> 1)), explosionLife - explosions[slot][2], explosionLife - explosions[slot][2], 0, 360);
                }

    }

    /**
     * Fills the first free target row and launches at it; a failed launch frees the row again. On
     * return targetIndex names the row used, or equals targets.length when none was free, which
     * update relies on.
     */
    public final void addPendingShot(int launcherIndex, int x, int y)
    {
        for(targetIndex = 0; targetIndex < targets.length; targetIndex++)
            if(targets[targetIndex][2] < 0)
            {
                targets[targetIndex][0] = x;
                targets[targetIndex][1] = y;
                targets[targetIndex][2] = launcherIndex;
                if(!launchShot(targetIndex))
                {
                    targets[targetIndex][0] = 0;
                    targets[targetIndex][1] = 0;
                    targets[targetIndex][2] = -1;
                }
                return;
            }

    }

    /**
     * Finds a free player missile row and aims it from the shot's launcher. Vertical speed is
     * fixed at -2 pixels per update, and a horizontal speed of 2*dx/dy in 16.16 makes x reach the
     * target as y does. Example: launcher 0 at (16,384) aiming at (176,208) gives dx 160 and dy
     * 176, an x speed of (160<<17)/176 = 119156, about 1.82 pixels, over 88 updates. Targets at or
     * below the launcher (dy <= 0) are refused, and so is a launch when all 256 rows are busy.
     */
    public final boolean launchShot(int shot)
    {
        try
        {
            for(missileIndex = 0; missileIndex < enemyMissiles.length; missileIndex++)
                if(playerMissiles[missileIndex][3] == 0)
                {
                    dx = targets[shot][0] - launchers[targets[shot][2]][0];
                    dy = -(targets[shot][1] - launchers[targets[shot][2]][1]);
                    if(dy <= 0)
                        return false;
                    playerMissiles[missileIndex][3] = 0xfffe0000;
                    playerMissiles[missileIndex][2] = (dx << 17) / dy;
                    playerMissiles[missileIndex][0] = launchers[targets[shot][2]][0] << 16;
                    playerMissiles[missileIndex][1] = launchers[targets[shot][2]][1] << 16;
                    playerMissiles[missileIndex][4] = targets[shot][0];
                    playerMissiles[missileIndex][5] = targets[shot][1];
                    playerMissiles[missileIndex][6] = shot;
                    return true;
                }

            return false;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Starts an enemy at y 0 above a random x, aimed at a random structure and falling 1 pixel per
     * update. Its x speed, dx/dy in 16.16, brings it over the target as it reaches the target's
     * height. Example: x 100 aimed at structure 3 (88,404) gives (-12<<16)/404 = -1946. Nothing
     * spawns when all rows are busy, and spawned counts only real spawns.
     */
    public final void spawnEnemy()
    {
        for(missileIndex = 0; missileIndex < enemyMissiles.length; missileIndex++)
            if(enemyMissiles[missileIndex][3] == 0)
            {
                spawnX = Engine.random(352);
                spawnTarget = Engine.random(5);
                dx = structures[spawnTarget][0] - spawnX;
                dy = structures[spawnTarget][1];
                enemyMissiles[missileIndex][3] = 0x10000;
                enemyMissiles[missileIndex][2] = (dx << 16) / dy;
                enemyMissiles[missileIndex][0] = spawnX << 16;
                enemyMissiles[missileIndex][1] = 0;
                enemyMissiles[missileIndex][4] = structures[spawnTarget][0];
                enemyMissiles[missileIndex][5] = structures[spawnTarget][1];
                enemyMissiles[missileIndex][6] = spawnTarget;
                spawned++;
                return;
            }

    }

    /**
     * Moves every active missile one step and resolves arrivals and interceptions, recounting
     * enemyCount and playerCount. Both missile kinds share one index, so row i of each array is
     * handled in the same iteration.
     */
    public final void updateMissiles()
    {
        try
        {
        	enemyCount = 0;
        	playerCount = 0;
            for(missileIndex = 0; missileIndex < enemyMissiles.length; missileIndex++)
            {
                if(enemyMissiles[missileIndex][3] != 0)
                {
                    enemyCount++;
                    enemyMissiles[missileIndex][0] += enemyMissiles[missileIndex][2];
                    enemyMissiles[missileIndex][1] += enemyMissiles[missileIndex][3];
                    dx = Math.abs(enemyMissiles[missileIndex][4] - (enemyMissiles[missileIndex][0] >> 16));
                    dy = Math.abs(enemyMissiles[missileIndex][5] - (enemyMissiles[missileIndex][1] >> 16));
                    // An enemy within 4 pixels of its target on both axes explodes there and
                    // starts the game-over countdown.
                    if(dx < 4 && dy < 4)
                    {
                        enemyMissiles[missileIndex][3] = 0;
                        addExplosion(enemyMissiles[missileIndex][4], enemyMissiles[missileIndex][5]);
                        addEffect(enemyMissiles[missileIndex][4], enemyMissiles[missileIndex][5]);
                        gameOverDelay = 32;
                    } else
                    if(Engine.random(10) > 6)
                   		Viewport.emitTrail(enemyMissiles[missileIndex][0] >> 16, enemyMissiles[missileIndex][1] >> 16);

                    // The loop stops as soon as the missile is destroyed, so one kill scores once.
                    for(slot = 0; slot < explosions.length && enemyMissiles[missileIndex][3] != 0; slot++)
                        if(explosions[slot][2] >= 0)
                        {
                            // Each axis gap is cut by 8 pixels, floored at 0. The missile is
                            // destroyed when it lies inside half the explosion's drawn diameter.
                            // Example: age 40 gives radius 20; gaps of 20 and 10 become 12 and 2,
                            // and 148 < 400 is a hit.
                            dx = Math.max(0, Math.abs(explosions[slot][0] - (enemyMissiles[missileIndex][0] >> 16)) - 8);
                            dy = Math.max(0, Math.abs(explosions[slot][1] - (enemyMissiles[missileIndex][1] >> 16)) - 8);
                            distSq = dx * dx + dy * dy;
                            if(explosions[slot][2] < explosionHalf)
                            {
                                if(distSq < (explosions[slot][2] >> 1) * (explosions[slot][2] >> 1))
                                {
                                    enemyMissiles[missileIndex][3] = 0;
                                    score += 73;
                                    addEffect(enemyMissiles[missileIndex][0] >> 16, enemyMissiles[missileIndex][1] >> 16);
                                }
                            } else
                            if(distSq < (explosionLife - explosions[slot][2] >> 1) * (explosionLife - explosions[slot][2] >> 1))
                            {
                                enemyMissiles[missileIndex][3] = 0;
                                score += 73;
                                addEffect(enemyMissiles[missileIndex][0] >> 16, enemyMissiles[missileIndex][1] >> 16);
                            }
                        }

                    if((enemyMissiles[missileIndex][0] >> 16 < 0 && enemyMissiles[missileIndex][0] >> 16 > 352))
                        enemyMissiles[missileIndex][3] = 0;
                    else
                    if((enemyMissiles[missileIndex][0] >> 16 < 0 && enemyMissiles[missileIndex][0] >> 16 > 352))
                        enemyMissiles[missileIndex][3] = 0;
                }
                if(playerMissiles[missileIndex][3] != 0)
                {
                    playerCount++;
                    playerMissiles[missileIndex][0] += playerMissiles[missileIndex][2];
                    playerMissiles[missileIndex][1] += playerMissiles[missileIndex][3];
                    dx = Math.abs(playerMissiles[missileIndex][4] - (playerMissiles[missileIndex][0] >> 16));
                    dy = Math.abs(playerMissiles[missileIndex][5] - (playerMissiles[missileIndex][1] >> 16));
                    // A player missile within 8 pixels of its aim point frees its target row,
                    // which removes the red marker. It explodes at the aim point rather than at
                    // its current position.
                    if(dx < 8 && dy < 8)
                    {
                        targets[playerMissiles[missileIndex][6]][2] = -1;
                        playerMissiles[missileIndex][3] = 0;
                        addExplosion(playerMissiles[missileIndex][4], playerMissiles[missileIndex][5]);
                        addEffect(playerMissiles[missileIndex][4], playerMissiles[missileIndex][5]);
                    } else
                    if(Engine.random(10) > 6)
                        Viewport.emitTrail(playerMissiles[missileIndex][0] >> 16, playerMissiles[missileIndex][1] >> 16);
                    if((playerMissiles[missileIndex][0] >> 16 < 0 && playerMissiles[missileIndex][0] >> 16 > 352))
                        playerMissiles[missileIndex][3] = 0;
                    else
                    if((playerMissiles[missileIndex][0] >> 16 < 0 && playerMissiles[missileIndex][0] >> 16 > 352))
                        playerMissiles[missileIndex][3] = 0;
                }
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The sprite frame comes from the heading: the angle plus 0x480 is wrapped to 0..4095 and
     * shifted down 8 bits, picking one of 16 frames. Sprites are drawn 6 pixels below the missile
     * position.
     */
    public final void paintMissiles(Graphics g)
    {
        for(missileIndex = 0; missileIndex < enemyMissiles.length; missileIndex++)
        {
            if(enemyMissiles[missileIndex][3] != 0)
            {
                missileFrame = (0x480 + SpriteRenderer.computeAngle(enemyMissiles[missileIndex][2], enemyMissiles[missileIndex][3])) & 0xfff;
                missileFrame = missileFrame >> 8;
                Engine.renderer.drawFrame(g, Engine.missileImage, enemyMissiles[missileIndex][0] >> 16, (enemyMissiles[missileIndex][1] >> 16) + 6, missileFrame,0);
            }
            if(playerMissiles[missileIndex][3] != 0)
            {
                missileFrame = (0x480 + SpriteRenderer.computeAngle(playerMissiles[missileIndex][2], playerMissiles[missileIndex][3])) & 0xfff;
                missileFrame = missileFrame >> 8;
                Engine.renderer.drawFrame(g, Engine.missileImage, playerMissiles[missileIndex][0] >> 16, (playerMissiles[missileIndex][1] >> 16) + 6, missileFrame,0);
            }
        }

    }

    public final void paintCursor(Graphics g, int x, int y){
    	Engine.renderer.drawFrame(g, Engine.cursorImage, x, y + 10, 0, 0);
    }

    /**
     * An 8 by 8 red square marks each aim point still waiting for its missile.
     */
    public final void paintPendingShots(Graphics g)
    {
        for(targetIndex = 0; targetIndex < targets.length; targetIndex++)
            if(targets[targetIndex][2] >= 0)
            {
                g.setColor(255,0,0);
                g.drawRect(targets[targetIndex][0] - 4, targets[targetIndex][1] - 4, 8, 8);
            }

    }

    /**
     * Marks a structure as hit when a live explosion centre lies within a distance equal to the
     * age while growing, or explosionLife minus the age while shrinking. That distance equals the
     * drawn diameter. The mark stays until start.
     */
    public final void checkStructureHits()
    {
        for(structureIndex = 0; structureIndex < structures.length; structureIndex++)
        {
            for(slot = 0; slot < explosions.length; slot++)
                if(explosions[slot][2] >= 0)
                {
                    dx = Math.abs(explosions[slot][0] - structures[structureIndex][0]);
                    dy = Math.abs(explosions[slot][1] - structures[structureIndex][1]);
                    distSq = dx * dx + dy * dy;
                    if(explosions[slot][2] < explosionHalf)
                    {
                        if(distSq < explosions[slot][2] * explosions[slot][2])
                            structureHit[structureIndex] = true;
                    } else
                    if(distSq < (explosionLife - explosions[slot][2]) * (explosionLife - explosions[slot][2]))
                        structureHit[structureIndex] = true;
                }

        }

    }

    public final void paintLaunchers(Graphics g)
    {
    	// Each launcher turns toward the cursor: the angle from its base to the cursor is
    	// subtracted from 0x480, wrapped to 0..4095 and divided by 228, giving frames 0 to 17. The
    	// two buildings use fixed frames.
    	launcherFrame = (0x480 - SpriteRenderer.computeAngle(cursorX - structures[0][0], cursorY - structures[0][1])) & 0xfff;
        launcherFrame = launcherFrame / 228;
        Engine.renderer.drawFrame(g, Engine.launcherImages[skin], structures[0][0], structures[0][1], launcherFrame, 0);

        launcherFrame = (0x480 - SpriteRenderer.computeAngle(cursorX - structures[1][0], cursorY - structures[1][1])) & 0xfff;
        launcherFrame = launcherFrame / 228;
        Engine.renderer.drawFrame(g, Engine.launcherImages[skin], structures[1][0], structures[1][1], launcherFrame, 0);

        launcherFrame = (0x480 - SpriteRenderer.computeAngle(cursorX - structures[2][0], cursorY - structures[2][1])) & 0xfff;
        launcherFrame = launcherFrame / 228;
        Engine.renderer.drawFrame(g, Engine.launcherImages[skin], structures[2][0], structures[2][1], launcherFrame, 0);

		Engine.renderer.drawFrame(g, Engine.buildingImages[skin], (structures[3][0] - 4), (structures[3][1]) - 11,0,0);
        Engine.renderer.drawFrame(g, Engine.baseImage, structures[3][0], structures[3][1], 1, 0);
        Engine.renderer.drawFrame(g, Engine.buildingImages[skin], (structures[4][0] + 2), (structures[4][1]) - 11,0,1);
        Engine.renderer.drawFrame(g, Engine.baseImage, structures[4][0], structures[4][1], 0, 0);
    }

    /**
     * Run by start so no animation carries into a new round.
     */
    public final void clearEffects()
    {
        for(slot = 0; slot < effects.length; slot++)
            effects[slot][2] = -1;

    }

    /**
     * Takes the first free effect row; when all 16 are busy the effect is dropped. It uses its own
     * counter, effectIndex, so updateMissiles can call it inside its loop over slot.
     */
    public final void addEffect(int x, int y)
    {
        try
        {
            for (effectIndex = 0; effects.length > effectIndex; effectIndex++) if ((effects[effectIndex][2] < 0)) {
                effects[effectIndex][0] = x;
                effects[effectIndex][1] = y;
                effects[effectIndex][2] = 0;
                return;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The animation advances once per paint: steps 0, 1 and 2 draw those frames, then 5 minus the
     * step gives 2, 1 and 0, after which the row is freed. A particle blast is emitted on step 1
     * only.
     */
    public final void paintEffects(Graphics g)
    {
        try
        {
            for(slot = 0; slot < effects.length; slot++)
            {
                if(effects[slot][2] < 0)
                    continue;
                if(effects[slot][2] == 1)
                    Viewport.emitBlast(effects[slot][0], effects[slot][1], 32);
                if(effects[slot][2] < 3)
            		Engine.renderer.drawFrame(g, Engine.explosionImage, effects[slot][0], effects[slot][1] + 32, effects[slot][2], 0);
                else
            		Engine.renderer.drawFrame(g, Engine.explosionImage, effects[slot][0], effects[slot][1] + 32, 5 - effects[slot][2], 0);

                effects[slot][2]++;
                if(effects[slot][2] > 5)
                    effects[slot][2] = -1;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A gap of more than a second between paints, including the first paint while lastPaint is 0,
     * restarts the hint at 128 frames. The hint shows steadily while above 32, then blinks on bit
     * 1 until it drops below 0.
     */
    public final void paintHint(Graphics g) {
    	if(gameOver) return;

    	if((System.currentTimeMillis() - lastPaint) > 1000) hintTimer = 4 * 32;
    	lastPaint = System.currentTimeMillis();
		if(hintTimer < 0) return;
		hintTimer--;
		if((hintTimer > 32) || ((hintTimer & 2) != 0)) {
        	Engine.collider.draw(g, 316, 380, 0, 0, 1);
        	g.setColor(0,0,0);
        	g.fillRect(318,382,24,24);
        	g.setColor(255,0,0);
        	g.fillRect(318 + 4, 382 + 4, 5, 16);
        	g.fillRect(318 + 4 + 11, 382 + 4, 5, 16);
        }
	}
}
