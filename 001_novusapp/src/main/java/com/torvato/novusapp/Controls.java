/*
 * Simulates one weapon object on a 256 by 128 terrain mask and runs the sliding item board that
 * chooses it. spawn sets the type and a 16.16 fixed-point position and velocity. Each call to move
 * then advances the object under gravity and wind, using findFreeCell to trace the step against
 * the mask, and bounces, sticks or splits it. The flight ends in detonate or finish, which hand
 * control back through landscapeRenderer.mode, hudRenderer.actionTimer and startDragMove.
 * findFreeCell leaves its answer in targetX and targetY, which callers read right after a true
 * result. The board is a state machine in the static menuState, driven by startMenu, updateMenu
 * and drawMenu, and it reads the per-team item counts in levelCounts that spawn decrements.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;

public final class Controls {

	/**
	 * Stored as -65536, so subtracting it adds one pixel per call to velY in 16.16 fixed point,
	 * pulling toward larger y; fragments use it the same way.
	 */
	static int gravity = 0xffff0000;
	
	int type;
	private int posX;
	private int posY; 
	private int power;
	private int lifeTimer;
	private int velX;
	private int velY;
	/**
	 * fixedX and fixedY hold the 16.16 position; posX and posY are their integer parts.
	 */
	private int fixedX;
	private int fixedY;
	
	// cluster fragments: x, y, vx, vy, life, frame, previous x, previous y
	private boolean fragmented = false;
	/**
	 * Two fragments; their position and speed values use the same 16.16 scale as fixedX.
	 */
	private int[][] fragments = new int[2][8];
	/**
	 * Split point of a cluster object, where the object is pinned while its fragments fly.
	 */
	private int landX, landY;
	
	/**
	 * Set, together with nextScreen, when the board closes on items 21, 23, 25 or 27.
	 */
	public static boolean transitionPending = false;
	
	public static int pendingSound;

	public static int pendingEffect;

	public static int nextScreen;
	
	/**
	 * Indexed by item id minus one to choose the ItemStrip icon shown for the selected board cell.
	 */
	private static int[] iconIds = { 0x0023,	0x0021,	0x0035,	0x0031, 0x0032,	0x003f,	0x0038,	0x002b };
	
	private int prevX; 
	private int prevY; 	
	private int frame;
	private int hitFlag;
	private boolean bouncedX;
	private boolean bouncedY;
	private int dx;
	private int dy;
	/**
	 * Point where a type 4 object lodged; once launched is set, move keeps the object here.
	 */
	private int stickX;
	private int stickY;
	private boolean launched = false;
	private int fragIndex;
	private boolean anyFragmentAlive;
	private int effectRadius;
	
	/**
	 * Launch a new object.
	 * 
	 * @param objectType  object type code
	 * @param x    start x position
	 * @param y    start y position
	 * @param angle    shot angle
	 * @param power    affects xy velocity component
	 */
	public final void spawn(final int objectType, int x, int y, int angle, int power) {
		// Nothing happens while GameScene.timerActive is set, so neither the count nor the object
		// state changes.
		if (GameScene.timerActive)
			return;
		// Item 8 creates no object; it ends the action at the given point through finish.
		if (objectType == 8 // finish
		) {					
		    finish(x, y);
		    
		    return;
		}
		// Only nonzero counts go down. A positive count can reach 0, which greys the item out in
		// the board, while a negative (unlimited) count just moves further below zero and stays
		// usable.
		if(levelCounts[GameEngine.hudRenderer.activeTeam][objectType][0]!=0)
		    levelCounts[GameEngine.hudRenderer.activeTeam][objectType][0]--;
		
				
		this.type = objectType;
		
		this.type = objectType;
		this.frame = 0;
		this.fragmented = false;
		this.velX = this.velY = 0;
		// Position is kept in 16.16 fixed point, and posX and posY mirror its integer part for
		// drawing and collision.
		this.fixedX = x << 16;
		this.fixedY = y << 16;
		this.power = power;
		this.posX = x;
		this.posY = y;
		LandscapeRenderer.cosine(angle);
		// A fuse of 40 for types 1 and 5 shows as 5 at launch, since draw prints lifeTimer/10+1.
		this.lifeTimer = 40;
		switch (this.type) {
			case 19:
			case 5:
			case 2:
			case 1:
				// Velocity comes from the HUD aim angle; power*cosine is shifted right by 4
				// because * binds tighter than >>. Types not in this group start at rest.
				this.velX = this.power * LandscapeRenderer.cosine(GameEngine.hudRenderer.aimAngle) >> 4;
				this.velY = this.power * LandscapeRenderer.sine(GameEngine.hudRenderer.aimAngle) >> 4;
				break;				
			case 18:
				this.launched = false;
				break;
			case 29:
			case 20:
			case 4:
			case 24:
			case 28:
				// Types that stick (4, 20 and 29) must start unlaunched so that move runs their
				// flight branch.
				launched = false;
				break;
			case 21:
				break;
				
			case 25:
		}
	}

	/**
	 * Tell whether the current object type moves.
	 * 
	 * @return true for mobile object types, false otherwise.
	 */
	public final boolean isMobile() {
		// Any type not listed also returns false, so only the seven types in the first group count
		// as mobile.
		switch (type) {
			
		case 20:
		case 28:
		case 29:
		case 5:
		case 4:
		case 22:
		case 1:
			return true;

		case 21:
		case 19:
		case 2:
		case 25:
			return false;					
		}
		return false;
	}

	/**
	 * Handle object movements and collisions.
	 */
	public final void move () {
		
		// types 4, 20 and 29 stop moving once they have stuck
		if ( (type != 29) &&  (type != 20) && (type != 4)
			|| !launched
			)
		{	
		// prevX and prevY are the pixel position before this step; terrain traces run from here to
		// the new position, and bounces rewind to it.
		prevX = fixedX >> 16;
		prevY = fixedY >> 16;
		// Types 18 and 20 skip gravity and keep whatever velocity they have.
		if (type != 18 && type!=20)
			velY -= gravity;
		fixedX += velX;
		fixedY += velY;
		posX = fixedX >> 16;
		posY = fixedY >> 16;
		// Leaving the box x -127..511, y -127..119 hands control back: camera mode 1, a 16-tick
		// action timer and a camera move to the active unit.
		if (posX < -127 || posY < -127 || posX >= 512 || posY >= 120)
        {
		    GameEngine.landscapeRenderer.mode = 1;
		    GameEngine.hudRenderer.actionTimer = 16;	    
		    GameEngine.landscapeRenderer.startDragMove(GameEngine.hudRenderer.getActiveX(), GameEngine.hudRenderer.getActiveY(), 16);
        }
		hitFlag = 0;
	    

		switch (type)
		{
		
		case 4:
			if(launched){
				isExpired(targetX, targetY);
				break;
			}
			// frame cycles through 0 to 15 while a type 4 object flies.
			frame = (frame + 1) & 0xf;
			// On the first terrain contact, addUnit(10, ...) places a unit at the contact point
			// and the object sticks there; from the next call on, move takes the else branch at
			// the end.
			if (findFreeCell(prevX, prevY, posX, posY))
			{
				GameEngine.optionsScreen.addUnit(10, targetX, targetY, 100);
				launched = true;
				stickX = targetX;
				stickY = targetY;
			}
			break;
				
		case 5:
			// Holding fire pushes the fuse below zero so the cluster splits on this call.
			if(GameEngine.keyFireHeld)
				lifeTimer = -1;
			if (findFreeCell(prevX, prevY, posX, posY))
			{

				// Each axis is retried alone. If the x-only step also hits, velX reverses with
				// random jitter; if the y-only step hits, velY reverses. If neither single-axis
				// step hits, as at a corner, both reverse.
				dx = posX - prevX;
				dy = posY - prevY;
				bouncedX = false;
				bouncedY = false;
				if (findFreeCell(prevX, prevY, prevX+dx, prevY))
				{
					velX = -velX + ((16 - GameEngine.nextRandom(32)) << 10);
					bouncedX = true;
				}
				if(findFreeCell(prevX, prevY, prevX, prevY+dy))					
				{
					velY = -velY;
					// bouncedX records a bounce on either axis, which is what the corner test
					// below relies on.
					bouncedX = true;
					}
				if (!bouncedX)
				{
					velX = -velX + ((16 - GameEngine.nextRandom(32)) << 10);
					velY = -velY;
				}
				
				// Damping keeps three quarters of each component: 65536 (1 px per call) becomes
				// 32768 + 16384 = 49152.
				velX = (velX>>1)+(velX>>2);
				velY = (velY>>1)+(velY>>2);
				// Position rewinds to the previous pixel so the object does not stay inside
				// terrain.
				posX = prevX;
				posY = prevY;
				fixedX = prevX << 16;
				fixedY = prevY << 16;

			}
			// A unit at the current pixel detonates the cluster at once, and this call ends.
			if (checkHit(posX, posY))
			{
				return;
			}
			if (Math.abs(velY) > 65536) // faster than 1 pixel per frame
				frame = (frame + 1) & 3;
			// The fuse only counts down when renderPass is false.
			if(!GameEngine.renderPass)
			    lifeTimer--;
			if (lifeTimer < 0 && !fragmented)
			{
				
				spawnHitEffect(posX, posY);
				
				fragmented = true;
				// All fragments start 16 pixels above the split point and move at -6 px per call
				// in y, with an x speed of 6 minus nextRandom(12) pixels.
				int startX = posX, startY = posY;
				int px = startX;
				for (fragIndex = 0; fragIndex < fragments.length; ++fragIndex){				
					fragments[fragIndex][0] = px << 16;
					fragments[fragIndex][1] = (startY-16) << 16;
					fragments[fragIndex][2] = (6 << 16) - (GameEngine.nextRandom(12) << 16);
					fragments[fragIndex][3] = - (6<<16);
					fragments[fragIndex][4] = 60;
					fragments[fragIndex][5] = GameEngine.nextRandom(16);
					fragments[fragIndex][6] = px << 16;
					fragments[fragIndex][7] = (startY-16) << 16;					
					}
				// The split point is kept so the object can be held there while the fragments are
				// simulated.
				landX = posX;
				landY = posY;
			}
			if (fragmented)
			{
				anyFragmentAlive = false;
				// Fragments have no countdown. Each lives until its traced step hits terrain,
				// which adds a hit effect, or until it leaves x -256..511, y -256..383; either
				// case sets its life to -1.
				for (fragIndex = 0; fragIndex < fragments.length; ++fragIndex)
				{
					if (fragments[fragIndex][4] > 0)
					{
						anyFragmentAlive = true;
						fragments[fragIndex][5] = (fragments[fragIndex][5] + 1) & 0xf;
						fragments[fragIndex][6] = fragments[fragIndex][0];
						fragments[fragIndex][7] = fragments[fragIndex][1];
						fragments[fragIndex][0] += fragments[fragIndex][2];
						fragments[fragIndex][1] += fragments[fragIndex][3];
						fragments[fragIndex][3] -= gravity;
						if (findFreeCell(fragments[fragIndex][6] >> 16, fragments[fragIndex][7] >> 16, fragments[fragIndex][0] >> 16, fragments[fragIndex][1] >> 16))
						{
							fragments[fragIndex][4] = -1;
							spawnHitEffect(fragments[fragIndex][0] >> 16, fragments[fragIndex][1] >> 16);
						}
						if ((fragments[fragIndex][0] >> 16) < -256 || (fragments[fragIndex][1] >> 16) < -256 
								|| (fragments[fragIndex][0] >> 16) >= 512 || (fragments[fragIndex][1]>> 16) >= 384)
							fragments[fragIndex][4] = -1;
					}
				}
				// Once no fragment is alive, the turn ends with a camera move to the split point
				// and a 32-tick timer.
				if (!anyFragmentAlive)
				{
					
				    GameEngine.landscapeRenderer.mode = 1;
				    GameEngine.hudRenderer.actionTimer = 32;	    
				    GameEngine.landscapeRenderer.startDragMove(posX, posY, 32);
				}
				
				// The object is pinned at the split point with zero velocity, which undoes this
				// call's gravity step.
				posX = landX;
				posY = landY;
				fixedX = landX << 16;
				fixedY = landY << 16;
				velX = 0;
				velY = 0;
			}			
			break;
		case 2:
			// Wind: getPower() shifted left by 9 is added to velX on every call.
			velX += GameEngine.landscapeRenderer.getPower() << 9;
			// Picks one of four sprite frames from the heading, since masking to 12 bits and
			// shifting by 10 leaves 0..3; a heading of 0 gives (1152 & 4095) >> 10 = 1.
			frame = ((1152 + Renderer.angleFromVector(posX - prevX, posY - prevY)) & 0xfff) >> 10;					
			// Units are checked first, and checkHit detonates by itself, so terrain is traced only
			// when no unit was hit and a single impact never detonates twice.
			if (!checkHit(posX, posY)){
				if (findFreeCell(prevX, prevY, posX, posY))
				{
					detonate(targetX, targetY);
				}
			}					
			// Four smoke puffs per call trail from the previous position, each jittered by
			// nextRandom(8) - 4 on both axes and moving at -2 px per call in y for 20 ticks.
			GameEngine.particleSystem.spawn(GameScene.smokeParticle, prevX+GameEngine.nextRandom(8)-4, prevY+GameEngine.nextRandom(8)-4, 0, -2<<16, 20, 0);
			GameEngine.particleSystem.spawn(GameScene.smokeParticle, prevX+GameEngine.nextRandom(8)-4, prevY+GameEngine.nextRandom(8)-4, 0, -2<<16, 20, 0);
			GameEngine.particleSystem.spawn(GameScene.smokeParticle, prevX+GameEngine.nextRandom(8)-4, prevY+GameEngine.nextRandom(8)-4, 0, -2<<16, 20, 0);
			GameEngine.particleSystem.spawn(GameScene.smokeParticle, prevX+GameEngine.nextRandom(8)-4, prevY+GameEngine.nextRandom(8)-4, 0, -2<<16, 20, 0);
			break;
				
		case 1:
			if (findFreeCell(prevX, prevY, posX, posY))
			{
				dx = posX - prevX;
				dy = posY - prevY;
				bouncedX = false;
				bouncedY = false;
				if (findFreeCell(prevX, prevY, prevX+dx, prevY))
				{
					// Type 1 bounces lose half the speed: a velY of 131072 becomes -65536, and x
					// also gets random jitter.
					velX = -(velX>>1) + ((16 - GameEngine.nextRandom(32)) << 10);
					bouncedX = true;
				}
				if(findFreeCell(prevX, prevY, prevX, prevY+dy))
				{
					velY = -(velY>>1);
					bouncedX = true;
				}
				if (!bouncedX)
				{
					velX = -(velX>>1) + ((16 - GameEngine.nextRandom(32)) << 10);
					velY = -(velY>>1);					
				}
				posX = prevX;
				posY = prevY;
				fixedX = prevX << 16;
				fixedY = prevY << 16;
			}
			if (Math.abs(velY) > 65536) // faster than 1 pixel per frame
				frame = (frame + 1) & 3;
			if(!GameEngine.renderPass)
			    lifeTimer--;
			// Type 1 never checks for units; it goes off only when its fuse drops below zero.
			if (lifeTimer < 0)
			{
				detonate(posX, posY);
				return;
			}						
						break;
		}
		}
		else{
			// A stuck type 4, 20 or 29 object stays at stickX and stickY and only waits for
			// GameScene.deadline through isExpired.
			isExpired(stickX, stickY);
			posX = stickX;
			posY = stickY;
		}
	}
		

	/**
	 * Blast with a fixed radius of 24, used for the cluster split and for each fragment impact;
	 * unlike detonate, it leaves the camera and the action timer alone.
	 */
	private void spawnHitEffect(int x, int y) {
		GameEngine.landscapeRenderer.addEffect(x, y, 24);
		GameEngine.spriteLoader.triggerShake(16);
		GameEngine.hudRenderer.applyExplosion(x, y, 24);
	}

	/**
	 * Any unit found (team << 8 | unit, 0 for team 0's first unit) counts as a hit and detonates
	 * here, which ends the turn. Callers must not detonate again for the same impact.
	 */
	private boolean checkHit(int x, int y) {
		int psw = GameEngine.hudRenderer.findUnitAt(-1, -1, x, y);
		if (psw<0)
			return false;
		detonate(x, y);
		return true;		
	}

	/**
	 * Once System.currentTimeMillis() passes GameScene.deadline, it hands control back with a
	 * camera move to (x, y) and returns true; before that it changes nothing.
	 */
	private boolean isExpired(int x, int y) {
		if (GameScene.deadline<System.currentTimeMillis())
    	{
		    GameEngine.landscapeRenderer.mode = 1;
		    GameEngine.hudRenderer.actionTimer = 32;	    
		    GameEngine.landscapeRenderer.startDragMove(x, y, 32);
			return true;
    	}
		return false;
	}

	/**
	 * Ends the current action without a blast: camera mode 1, a 32-tick timer and a camera move to
	 * (x, y).
	 */
	public final void finish(int x, int y){
		GameEngine.landscapeRenderer.mode = 1;
	    GameEngine.hudRenderer.actionTimer = 32;	    
	    GameEngine.landscapeRenderer.startDragMove(x, y, 32);
	}
	
	/**
	 * The blast radius depends on type: 20 for type 4, 16 for types 1 and 2, and 12 for the rest.
	 * The same radius carves the terrain and damages units, and then control returns as in finish.
	 */
	private void detonate(int x, int y) {		
		switch(type) {
		case 5:
			effectRadius = 12;
			break;
		case 4:
			effectRadius = 20;
			break;
		case 2:
			effectRadius = 16;
			break;
		case 1:
			effectRadius = 16;
			break;
		default:
			effectRadius = 12;
		}
		
	    GameEngine.landscapeRenderer.addEffect(x, y, effectRadius);
		GameEngine.spriteLoader.triggerShake(16);
		GameEngine.hudRenderer.applyExplosion(x, y, effectRadius);
		GameEngine.landscapeRenderer.mode = 1;
	    GameEngine.hudRenderer.actionTimer = 32;
	    GameEngine.landscapeRenderer.startDragMove(x, y, 32);
		
	}

	/**
	 * Scratch state for findFreeCell, shared by every call on this object; only targetX and
	 * targetY carry its result out.
	 */
	private int iterations;
	private boolean startSolid;
	private int lastFreeX;
	private int lastFreeY;
	private int probeX;
	private int probeY;
	/**
	 * Range in pixels of each directional probe when looking for open ground next to a solid
	 * start.
	 */
	private int searchLimit = 48;
	private int distUp;
	private int distDown;
	private int distLeft;
	private int distRight;
	/**
	 * Bits recording which path the last trace took: 1 open start, 2 zero length, 4 vertical, 8
	 * horizontal, 0x10 steep, 0x20 shallow, plus exit bits set by the vertical and horizontal
	 * walks.
	 */
	private int searchFlags = 0;
	
	private int deltaX;
	private int deltaY;
	private int stepDirY;
	private int stepX;
	public int targetX;
	private int stepY;
	public int targetY;
	private int dirX;
	private int lineX;
	private int lineXPrev;
	private int lineY;
	private int lineYPrev;
	private int slope;
	private int steps;
	
	/**
	 * Trace the path between two points against the terrain; the point
	 * found is stored in targetX and targetY.
	 * 
	 * @param x0 starting x
	 * @param y0 starting y
	 * @param x1 ending x
	 * @param y1 ending y
	 * @return true if a point was stored
	 */
	public final boolean findFreeCell(int x0, int y0, int x1,
			int y1) {
		try{
		searchFlags = 0;
		
		startSolid = isSolid(x0, y0);
		// When starting in the open, the start itself is the fallback "last free" point, for
		// the case where the very first step changes state.
		if (!startSolid ) {
			lastFreeX = x0;
			lastFreeY = y0;
			searchFlags = 1;
		}
		// Row 127 acts as the floor: a start or an end at or below it reports that row at the same
		// x.
		if (y0 >= 128 - 1) {
			targetX = x0;
			targetY = 128 - 1;
			return true;
		}
		if (y1 >= 128 - 1) {
			targetX = x1;
			targetY = 128 - 1;
			return true;
		}

		// Any other point outside x 0..254, or with y below 0, reports nothing.
		if (x0 < 0 || x0 >= 256 - 1 || x1 < 0 || x1 >= 256 - 1 || y0 < 0
				|| y1 < 0)
			return false;
		deltaX = x1 - x0;
		deltaY = y1 - y0;
		// For a zero-length step from a solid cell, the 8 neighbours are checked first, in the
		// order right, left, down, up, then the diagonals. From an open cell, the start is
		// reported only if solid, which at that point is false.
		if (deltaX == 0 && deltaY == 0) {
			searchFlags |= 2;
			if (startSolid) {
				if (!isSolid(x0 + 1, y0)) {
					targetX = x0 + 1;
					targetY = y0;
					return true;
				}
				if (!isSolid(x0 - 1, y0)) {
					targetX = x0 - 1;
					targetY = y0;
					return true;
				}
				if (!isSolid(x0, y0 + 1)) {
					targetX = x0;
					targetY = y0 + 1;
					return true;
				}
				if (!isSolid(x0, y0 - 1)) {
					targetX = x0;
					targetY = y0 - 1;
					return true;
				}
				if (!isSolid(x0 + 1, y0 + 1)) {
					targetX = x0 + 1;
					targetY = y0 + 1;
					return true;
				}
				if (!isSolid(x0 + 1, y0 - 1)) {
					targetX = x0 + 1;
					targetY = y0 - 1;
					return true;
				}
				if (!isSolid(x0 - 1, y0 + 1)) {
					targetX = x0 - 1;
					targetY = y0 + 1;
					return true;
				}
				if (!isSolid(x0 - 1, y0 - 1)) {
					targetX = x0 - 1;
					targetY = y0 - 1;
					return true;
				}
				// No neighbour was open, so each direction is probed up to searchLimit pixels, and
				// a direction with no open pixel keeps 48. isSolid treats pixels outside the mask
				// as open, so a start at x0 = 2 gets a distLeft of at most 3.
				distUp = searchLimit;
				distDown = searchLimit;
				distLeft = searchLimit;
				distRight = searchLimit;
				for (probeY = 0; probeY < searchLimit; ++probeY) {
					if (!isSolid(x0, y0 - probeY)) {
						distUp = probeY;
						break;
					}
				}
				for (probeY = 0; probeY < searchLimit; ++probeY) {
					if (!isSolid(x0, y0 + probeY)) {
						distDown = probeY;
						break;
					}
				}
				for (probeX = 0; probeX < searchLimit; ++probeX) {
					if (!isSolid(x0 - probeX, y0 )) {
						distLeft = probeX;
						break;
					}
				}
				for (probeX = 0; probeX < searchLimit; ++probeX) {
					if (!isSolid(x0 + probeX, y0 )) {
						distRight = probeX;
						break;
					}
				}
				if (distUp == searchLimit && distDown == searchLimit
						&& distLeft == searchLimit && distRight == searchLimit) {
					// No open pixel was within searchLimit in any direction, so the column is
					// searched upward up to 127 pixels.
					for (probeY = 0; probeY < 128 - 1; ++probeY) {
						if (!isSolid(x0, y0 - probeY)) {
							targetX = x0;
							targetY = y0 - probeY;
							return true;
						}
					}
					return false;
				}
				// The smallest distance wins, with ties going to up, then down, left and right.
				// With up 5, down 3, left 3 and right 7, down is chosen because it is tested
				// before left.
				if (distUp <= distDown && distUp <= distLeft
						&& distUp <= distRight) {
					targetX = x0;
					targetY = y0 - distUp;
					return true;
				}
				if (distDown <= distUp && distDown <= distLeft
						&& distDown <= distRight) {
					targetX = x0;
					targetY = y0 + distDown;
					return true;
				}
				if (distLeft <= distDown && distLeft <= distUp
						&& distLeft <= distRight) {
					targetX = x0 - distLeft;
					targetY = y0;
					return true;
				}
				if (distRight <= distDown && distRight <= distLeft
						&& distRight <= distUp) {
					targetX = x0 + distRight;
					targetY = y0;
					return true;
				}
				return false;
			} else {
				if (isSolid(x0, y0)) {
					targetX = x0;
					targetY = y0;
					return true;
				} else {
					return false;
				}
			}
		}
		if (deltaX == 0) {
			searchFlags |= 4;
			if (deltaY > 0)
				stepDirY = 1;
			else
				stepDirY = -1;
			// The walk tests each cell from y0 toward y1, at most 200 of them; y1 itself is not
			// tested because the loop stops on reaching it.
			stepY = y0;
			for (iterations = 0; stepY != y1 && iterations < 200; ++iterations) {
				// The first tested cell is the start, which cannot differ from startSolid, so a
				// change is first seen one step in.
				if (isSolid(x0, stepY ) != startSolid) {
					// In this walk lastFree only ever holds the start point, so an open start
					// reports itself; a solid start reports the first open cell.
					if (!startSolid) {
						targetX = lastFreeX;
						targetY = lastFreeY;
						searchFlags |= 0x100;
						return true;
					} else {
						targetX = x0;
						targetY = stepY;
						searchFlags |= 0x200;
						return true;
					}

				}
				if (!startSolid) {
					lastFreeX = x0;
					lastFreeY = y0;
				}
				stepY += stepDirY;
			}
			// A solid start whose walk never reached open ground falls back to the same
			// nearest-open search used for zero-length steps.
			if (startSolid) {
				distUp = searchLimit;
				distDown = searchLimit;
				distLeft = searchLimit;
				distRight = searchLimit;
				for (probeY = 0; probeY < searchLimit; ++probeY) {
					if (!isSolid(x0, y0 - probeY)) {
						distUp = probeY;
						break;
					}
				}
				for (probeY = 0; probeY < searchLimit; ++probeY) {
					if (!isSolid(x0, y0 + probeY)) {
						distDown = probeY;
						break;
					}
				}
				for (probeX = 0; probeX < searchLimit; ++probeX) {
					if (!isSolid(x0 - probeX, y0)) {
						distLeft = probeX;
						break;
					}
				}
				for (probeX = 0; probeX < searchLimit; ++probeX) {
					if (!isSolid(x0 + probeX, y0)) {
						distRight = probeX;
						break;
					}
				}
				if (distUp == searchLimit && distDown == searchLimit
						&& distLeft == searchLimit && distRight == searchLimit) {
					for (probeY = 0; probeY < 128 - 1; ++probeY) {
						if (!isSolid(x0, y0 - probeY)) {
							targetX = x0;
							targetY = y0 - probeY;
							return true;
						}
					}
					return false;
				}
				if (distUp <= distDown && distUp <= distLeft
						&& distUp <= distRight) {
					targetX = x0;
					targetY = y0 - distUp;
					return true;
				}
				if (distDown <= distUp && distDown <= distLeft
						&& distDown <= distRight) {
					targetX = x0;
					targetY = y0 + distDown;
					return true;
				}
				if (distLeft <= distDown && distLeft <= distUp
						&& distLeft <= distRight) {
					targetX = x0 - distLeft;
					targetY = y0;
					return true;
				}
				if (distRight <= distDown && distRight <= distLeft
						&& distRight <= distUp) {
					targetX = x0 + distRight;
					targetY = y0;
					return true;
				}
				return false;
			}
			// An open start that met no terrain reports nothing.
			return false;
		}
		// Same walk as the vertical case, with x stepping instead of y.
		if (deltaY == 0) {
			searchFlags |= 8;
			if (deltaX > 0)
				dirX = 1;
			else
				dirX = -1;
			stepX = x0;
			for (iterations = 0; stepX != x1 && iterations < 200; ++iterations) {
				if (isSolid(stepX, y0) != startSolid) {
					if (!startSolid) {
						targetX = lastFreeX;
						targetY = lastFreeY;
						searchFlags |= 0x10000;
						return true;
					} else {
						targetX = stepX;
						targetY = y0;
						searchFlags |= 0x20000;
						return true;
					}

				}
				if (!startSolid) {
					lastFreeX = x0;
					lastFreeY = y0;
				}
				stepX += dirX;
			}
			if (startSolid) {
				distUp = searchLimit;
				distDown = searchLimit;
				distLeft = searchLimit;
				distRight = searchLimit;
				for (probeY = 0; probeY < searchLimit; ++probeY) {
					if (!isSolid(x0, y0 - probeY)) {
						distUp = probeY;
						break;
					}
				}
				for (probeY = 0; probeY < searchLimit; ++probeY) {
					if (!isSolid(x0, y0 + probeY)) {
						distDown = probeY;
						break;
					}
				}
				for (probeX = 0; probeX < searchLimit; ++probeX) {
					if (!isSolid(x0 - probeX, y0)) {
						distLeft = probeX;
						break;
					}
				}
				for (probeX = 0; probeX < searchLimit; ++probeX) {
					if (!isSolid(x0 + probeX, y0)) {
						distRight = probeX;
						break;
					}
				}
				if (distUp == searchLimit && distDown == searchLimit
						&& distLeft == searchLimit && distRight == searchLimit) {
					for (probeY = 0; probeY < 128 - 1; ++probeY) {
						if (!isSolid(x0, y0 - probeY)) {
							targetX = x0;
							targetY = y0 - probeY;
							return true;
						}
					}
					return false;
				}
				if (distUp <= distDown && distUp <= distLeft
						&& distUp <= distRight) {
					targetX = x0;
					targetY = y0 - distUp;
					return true;
				}
				if (distDown <= distUp && distDown <= distLeft
						&& distDown <= distRight) {
					targetX = x0;
					targetY = y0 + distDown;
					return true;
				}
				if (distLeft <= distDown && distLeft <= distUp
						&& distLeft <= distRight) {
					targetX = x0 - distLeft;
					targetY = y0;
					return true;
				}
				if (distRight <= distDown && distRight <= distLeft
						&& distRight <= distUp) {
					targetX = x0 + distRight;
					targetY = y0;
					return true;
				}
				return false;
			}
			return false;
		}

		// Steep line: y moves one pixel per step and x follows a 16.16 slope. For (10,10) to
		// (13,20), the slope is (3 << 16) / 10 = 19660, so x gains about 0.3 pixel per row.
		if (Math.abs(deltaY) > Math.abs(deltaX)) {
			searchFlags |= 0x10;
			slope = (deltaX << 16) / deltaY;
			if (deltaY > 0)
			{
				stepDirY = 1;
			}
			else
			{
				stepDirY = -1;
				// For upward lines the division already gave the opposite sign, so negating keeps
				// x moving toward x1: deltaX 3 and deltaY -10 give -19660, negated to +19660.
				slope = -slope;
			}
			lineX = x0 << 16;
			lineXPrev = x0 << 16;
			stepY = y0;
			steps = 0;
			// The inner loop runs while the integer x stays the same; the outer loop then records
			// the new x and counts up to 200 such runs. Both loops stop once stepY reaches y1.
			for (iterations = 0; stepY != y1 && steps < 200; steps += 1) {
				for (iterations = 0; (lineX >> 16) == (lineXPrev >> 16)
						&& iterations < 200 && stepY != y1; ++iterations) {
					if (isSolid(lineX >> 16, stepY) != startSolid) {
						// Here lastFree follows each open cell walked, so an open start reports
						// the last open pixel before the terrain.
						if (!startSolid) {
							targetX = lastFreeX;
							targetY = lastFreeY;
							return true;
						} else {
							targetX = lineX >> 16;
							targetY = stepY;
							return true;
						}
					}
					if (!startSolid) {
						lastFreeX = lineX >> 16;
						lastFreeY = stepY;
					}
					lineX += slope;
					stepY += stepDirY;
					if (x0 > x1) {
						if ((lineX >> 16) < x1 && deltaY < 0 && deltaX < 0) {
							continue;
						}
					} else {
						if ((lineX >> 16) > x1 && deltaY < 0 && deltaX < 0) {
							continue;
						}
					}
				}
				lineXPrev = lineX;
			}
		} else {
			// Shallow line: the same walk with the axes swapped, so x moves one pixel per step and
			// y follows the slope.
			searchFlags |= 0x20;
			slope = (deltaY << 16) / deltaX;
			if (deltaX > 0)
				dirX = 1;
			else {
				dirX = -1;
				slope = -slope;
			}
			lineY = y0 << 16;
			lineYPrev = y0 << 16;
			stepX = x0;
			steps = 0;
			for (iterations = 0; stepX != x1 && steps < 200; ++steps) {
				for (iterations = 0; (lineY >> 16) == (lineYPrev >> 16)
						&& iterations < 200 && stepX != x1; ++iterations) {
					if (isSolid(stepX, lineY >> 16 ) != startSolid) {
						if (!startSolid) {
							targetX = lastFreeX;
							targetY = lastFreeY;
							return true;
						} else {
							targetY = lineY >> 16;
							targetX = stepX;
							return true;
						}
					}
					if (!startSolid) {
						lastFreeY = lineY >> 16;
						lastFreeX = stepX;
					}
					lineY += slope;
					stepX += dirX;
				}
				lineYPrev = lineY;
			}
		}
		// The walk ended with no change of state; a solid start still looks for the nearest open
		// pixel.
		if (startSolid) {
			distUp = searchLimit;
			distDown = searchLimit;
			distLeft = searchLimit;
			distRight = searchLimit;
			for (probeY = 0; probeY < searchLimit; ++probeY) {
				if (!isSolid(x0, y0 - probeY)) {
					distUp = probeY;
					break;
				}
			}
			for (probeY = 0; probeY < searchLimit; ++probeY) {
				if (!isSolid(x0, y0 + probeY)) {
					distDown = probeY;
					break;
				}
			}
			for (probeX = 0; probeX < searchLimit; ++probeX) {
				if (!isSolid(x0 - probeX, y0 )) {
					distLeft = probeX;
					break;
				}
			}
			for (probeX = 0; probeX < searchLimit; ++probeX) {
				if (!isSolid(x0 + probeX, y0)) {
					distRight = probeX;
					break;
				}
			}
			if (distUp == searchLimit && distDown == searchLimit
					&& distLeft == searchLimit && distRight == searchLimit) {
				for (probeY = 0; probeY < 128 - 1; ++probeY) {
					if (!isSolid(x0, y0 - probeY)) {
						targetX = x0;
						targetY = y0 - probeY;
						return true;
					}
				}
				return false;
			}
			if (distUp <= distDown && distUp <= distLeft
					&& distUp <= distRight) {
				targetX = x0;
				targetY = y0 - distUp;
				return true;
			}
			if (distDown <= distUp && distDown <= distLeft
					&& distDown <= distRight) {
				targetX = x0;
				targetY = y0 + distDown;
				return true;
			}
			if (distLeft <= distDown && distLeft <= distUp
					&& distLeft <= distRight) {
				targetX = x0 - distLeft;
				targetY = y0;
				return true;
			}
			if (distRight <= distDown && distRight <= distLeft
					&& distRight <= distUp) {
				targetX = x0 + distRight;
				targetY = y0;
				return true;
			}
			return false;
		}
		return false;
		}
		catch(Exception e){
			// Any exception during the trace reports the start point with true, so callers treat
			// it as a contact there.
			e.printStackTrace();
			targetX = x0;
			targetY = y0;
			return true;
		}
		}

	/**
	 * Set the item count of a team and reset the unlimited items.
	 */
	public static void setCellCount(int level, int cell, int count){
		
		// Indices are team and item. Slots 8, 2, 6 and 7 are set back to -1 after every change, so
		// those items stay unlimited whatever count was written; a bad index is caught and
		// printed.
		try{
			levelCounts[ level][ cell][ 0] = count;
		
			levelCounts[level][8][0] = -1;
			levelCounts[level][2][0] = -1;
			levelCounts[level][6][0] = -1;
			levelCounts[level][7][0] = -1;
			
		} catch (Exception err){
			err.printStackTrace();
		}
	}
	
	
	/**
	 * Adds one to the slot and then marks slots 8, 2, 6 and 7 unlimited as above; here a bad index
	 * is not caught.
	 */
	public static void incrementCellCount(int worldId, int cellId, int count){
		levelCounts[worldId][cellId][0]++;
		
		levelCounts[worldId][8][0] = -1;
		levelCounts[worldId][2][0] = -1;
		levelCounts[worldId][6][0] = -1;
		levelCounts[worldId][7][0] = -1;
	}

	/**
	 * Draw the object sprite and aux objects
	 */
	public final void draw() {		
		GameEngine.landscapeRenderer.handleTouch( posX, posY);
		switch (type) {
		
		case 18:
			
			break;
			
		case 4:
			
			if(!launched){
				// Until the pack sticks, a number (lifeTimer/20+1) is drawn above it; after that
				// this case draws nothing.
				GameEngine.spriteLoader.drawNumberAt( lifeTimer/20+1, posX, posY-10, GameEngine.countdownColor);
				GameEngine.spriteLoader.drawImage(GameEngine.atomPackFrame, posX, posY, 0, 0);
			}
			break;
			
		case 5:
			// After the split, only the live fragments are drawn, as 4-pixel dots, and the cluster
			// sprite is hidden.
			if(fragmented)
			{
				for(fragIndex = 0; fragIndex < fragments.length; ++fragIndex)
				{
					if(fragments[fragIndex][4] > 0)
						GameEngine.spriteLoader.drawDot(fragments[fragIndex][0]>>16, fragments[fragIndex][1]>>16, 4, 0x000000ff);
				}
				break;
			}
			GameEngine.spriteLoader.drawImage(GameEngine.clusterFragFrame, posX, posY, frame, 0);
			// Countdown shown as lifeTimer/10+1: 40 shows 5, and 9 shows 1.
			GameEngine.spriteLoader.drawNumberAt( lifeTimer/10+1, posX, posY-10, GameEngine.countdownColor);
			break;
			
		case 2:
			GameEngine.spriteLoader.drawImage(GameEngine.impactFragFrame, posX, posY, frame, 0);
			break;
		
		
		case 1:
				
			GameEngine.spriteLoader.drawImage(GameEngine.timeFragFrame, posX, posY, 0, 0);
			GameEngine.spriteLoader.drawNumberAt( lifeTimer/10+1, posX, posY-10, GameEngine.countdownColor);
			
			break;
		}
	}

	/**
	 * @return current x coordinate
	 */
	public final int getX() {
		return posX;
	}

	/**
	 * @return current y coordinate
	 */
	public final int getY() {
		return posY;
	}
	
	
	

	/**
	 * Check a terrain pixel.
	 * @param x
	 * @param y
	 * @return true if inside margins, and pixel is indicated solid in mask
	 */
	private static boolean isSolid(int x, int y ) {
		// Nothing outside the 256 by 128 mask counts as solid.
		if (x > 255 || x < 0)
			return false;
		if (y > 128 - 1 || y < 0)
			return false;
		// A pixelState of 0 marks solid ground; any other value is open.
		if (LandscapeRenderer.pixelState(x, y ) != 0)
			return false;
		return true;
	}
	
	/**
	 * 0 hidden, 1 sliding in, 2 reading keys, 3 sliding out; static, so it is shared by all
	 * instances.
	 */
	static int menuState = 0;
	private static boolean confirmed = false;
	/**
	 * Each held flag latches while its key is down, and the matching tapped flag fires once on
	 * release. The names follow cursor moves on levelGrid, not the key: the up key sets leftHeld.
	 */
	private static boolean leftHeld=false;
	private static boolean rightHeld= false;
	private static boolean upHeld = false;
	private static boolean downHeld= false;
	private static boolean fireHeld = false;
	private static boolean  leftTapped= false;
	private static boolean rightTapped= false;
	private static boolean upTapped= false;
	private static boolean downTapped= false;
	private static boolean fireTapped= false;
	
	private int greyLevel = 128;
	private int cellCol;
	private int cellRow;
	private int boardX;
	private int boardY;
	private int cellX;
	private int cellY;
	private int slideSpeed;
	private int cellSize = 20;
	private int cursorRow;
	private int cursorCol;
	private int cellState;
	
	/**
	 * Four rows of two item ids, drawn transposed as four screen columns by two rows, so
	 * levelGrid[i][j] appears in screen column i, row j.
	 */
	private static int[][] levelGrid = { 
			{ 2, 1 }, 
			{ 3, 7 }, 
			{ 6, 5 }, 
			{ 8, 4 }
	};
	
	
	/**
	 * levelCounts[team][item][0]: 0 means none left (greyed out and not selectable), a positive
	 * value is a remaining count shown on the selection strip, and a negative value is unlimited.
	 */
	static int[][][] levelCounts = new int[4][25][1];

	private int selectedLevel = 0;
	private boolean hidden = false;
	
	/**
	 * 
	 * @return true if menu is current
	 */
	public static boolean isMenuActive() {
		if (menuState == 0)
			return false;
		return true;		
	}
	/**
	 * Call when menu gets active.
	 */
	public final  void startMenu() {
		if (menuState == 0) {
			menuState = 1;
			slideSpeed = 32;
			// Centres the board, four cells wide (cellSize << 2 = 80 pixels), and starts it 80
			// pixels below the screen.
			boardX = ((GameEngine.screenWidth - (cellSize << 2)) >> 1);
			
			boardY = (GameEngine.screenHeight + (cellSize << 2));
			cursorRow = 0;
			cursorCol = 0;
			// Reset on every open; 2 matches none of the close actions in updateMenu, so closing
			// without a pick does nothing there.
			selectedLevel = 2;
			
		} else if (menuState == 2) {
			menuState = 3;
			slideSpeed = 16;
		}
	}

	public final void updateMenu() {
		switch (menuState) {
		case 0:
			return;
		case 1:
			// Slides up, slowing from 32 by 1 per call but never below 4, until it is above
			// screenHeight - 60.
			boardY -= slideSpeed;
			
			slideSpeed--;
			if (slideSpeed < 4)
				slideSpeed = 4;
			
			if (boardY <(GameEngine.screenHeight - (cellSize*3)))
				menuState = 2;
			GameEngine.hudRenderer.menuRequested = false;
			confirmed = false;
		// There is no break above, so case 1 falls through and keys are read while the board is
		// still sliding in.
		case 2:		
			
			if(GameEngine.keyUpHeld)
				leftHeld=true;
			if(GameEngine.keyDownHeld)
				rightHeld=true;
			if(GameEngine.keyLeftHeld)
				upHeld=true;
			if(GameEngine.keyRightHeld)
				downHeld=true;
			if(GameEngine.keyFireHeld)
				fireHeld=true;

			if (!GameEngine.keyUpHeld && leftHeld)
				leftTapped = true;
			if (!GameEngine.keyDownHeld && rightHeld)
				rightTapped = true;
			if (!GameEngine.keyLeftHeld && upHeld)
				upTapped = true;
			if (!GameEngine.keyRightHeld && downHeld)
				downTapped = true;
			if (!GameEngine.keyFireHeld && fireHeld)
				fireTapped = true;

			// cursorCol (0..1) chooses the screen row and cursorRow (0..3) the screen column; both
			// wrap around at the ends.
			if (leftTapped) {
				leftHeld=false;
				leftTapped=false;
				cursorCol--;
				if (cursorCol < 0){
					cursorCol = 1;
				}}

			if (rightTapped) {
				rightTapped=false;
				rightHeld=false;
				cursorCol++;
				if (cursorCol > 1){
					cursorCol = 0;
				}}

			if (upTapped) {
				upTapped=false;
				upHeld=false;
				cursorRow--;
				if (cursorRow < 0){
					cursorRow = 3;
				}}

			if (downTapped) {
				downTapped=false;
				downHeld=false;
				cursorRow++;
				if (cursorRow > 3){
					cursorRow = 0;
				}}

			if (fireTapped) {
				fireTapped=false;
				fireHeld=false;
				// Only a cell with an item id and a nonzero count can be confirmed. The board then
				// slides out at speed 8, and confirmed stays true for isConfirmed and
				// consumeSelection.
				if (levelGrid[cursorRow][cursorCol] > 0
					&& levelCounts[GameEngine.hudRenderer.activeTeam][levelGrid[cursorRow][cursorCol]][0] != 0
				){
					confirmed = true;
					selectedLevel = levelGrid[cursorRow][cursorCol];
					menuState = 3;
					slideSpeed = 8;
				}}

			
			
			break;
		case 3:
			
				// Slides down, speeding up by 1 per call, until below screenHeight + 40; then it
				// hides and applies the chosen item.
				boardY += slideSpeed;
				slideSpeed++;
				
				if (boardY > (GameEngine.screenHeight + (cellSize << 1))) {				
					menuState = 0;
					
					// Item 8 ends the turn at the active unit.
					if (selectedLevel == 8)
					    finish(GameEngine.hudRenderer.getActiveX(), GameEngine.hudRenderer.getActiveY());
					
					// Items 23, 21, 25 and 27 set camera mode 0 and request a screen change
					// through transitionPending and nextScreen.
					if(selectedLevel == 23){
						GameEngine.landscapeRenderer.mode = 0;
						transitionPending = true;						
						nextScreen = 23;}
					
					if(selectedLevel == 21){
						GameEngine.landscapeRenderer.mode = 0;
						transitionPending = true;
						nextScreen = 21;}

					if(selectedLevel == 25){
						GameEngine.landscapeRenderer.mode = 0;
						transitionPending = true;
						nextScreen = 25;}
					
					if(selectedLevel == 27){
						GameEngine.landscapeRenderer.mode = 0;
						transitionPending = true;
						nextScreen = 27;}
					
					// Item 7 marks the active team to skip its turn and hands control back with a
					// 16-tick timer.
					if(selectedLevel == 7) {
					    GameEngine.hudRenderer.skipTurn[GameEngine.hudRenderer.activeTeam] = true;					
					    GameEngine.landscapeRenderer.mode = 1;
					    GameEngine.hudRenderer.actionTimer = 16;	    
					    GameEngine.landscapeRenderer.startDragMove(GameEngine.hudRenderer.getActiveX(), GameEngine.hudRenderer.getActiveY(), 16);
					}
					
					// Item 6 writes -500 into slot 13 of the active unit's record, then sets
					// camera mode 1 and a 32-tick timer without a camera move.
					if(selectedLevel == 6) {
					
					GameEngine.hudRenderer.cells[GameEngine.hudRenderer.activeTeam][GameEngine.hudRenderer.activeUnit][13] = -500;
					GameEngine.landscapeRenderer.mode = 1;
				    GameEngine.hudRenderer.actionTimer = 32;	 
				    
				}
			}
			
			
			
			break;
		}
	}

	/**
	 * @return true if user has confirmed a selection
	 */
	public static boolean isConfirmed() {
		return confirmed;
	}

	/**
	 * @return id of selected item
	 */
	public final int consumeSelection() {
		// Clearing confirmed makes each selection handled once; the item id stays readable.
		confirmed = false;
		return selectedLevel;
	}

	/**
	 * Draw sliding board UI element
	 * @param  g
	 */
	public final void drawMenu(Graphics g) {
		switch (menuState) {
		case 0:
			return;
		case 1:
		case 2:	
		case 3:
			int offsetX = boardX, offsetY = boardY;
			for (cellRow = 0; cellRow < 2; ++cellRow) {
				for (cellCol = 0; cellCol < 4; ++cellCol) {
					// Cells are spaced cellSize + 2 = 22 pixels apart, so the third cell of the
					// first row sits at boardX + 42, boardY.
					cellX = offsetX + (cellCol * (cellSize + 2)) - 2; // 2 is
					// gap
					cellY = offsetY + (cellRow * (cellSize + 2));
					try {							
						// disabled
						if (levelGrid[cellCol][cellRow] == 0) {
							cellState = 0;
						} else {
							cellState = 1;
						}

						// selected
						if (cursorRow == cellCol && cursorCol == cellRow) {
							cellState = 2;
							
							try {

								if (levelGrid[cellCol][cellRow] > 0 && 
									levelCounts[GameEngine.hudRenderer.activeTeam][levelGrid[cellCol][cellRow]][0] != 0){
									
									// For a positive count, a black strip 40 pixels above the
									// board shows the item icon and the count in yellow; an
									// unlimited (negative) count gets the icon in a wider area and
									// no number.
									if(levelCounts[GameEngine.hudRenderer.activeTeam][levelGrid[cellCol][cellRow]][0]>0)
									{
										g.setColor(0);
										g.fillRect((offsetX-20-2), offsetY-40, 124, 32+6);
	
										ItemStrip.setArea(offsetX - 8, offsetY-36, 113, 32);
										ItemStrip.addItem(iconIds[levelGrid[cellCol][cellRow] - 1], 0);
										ItemStrip.paintItemsOnly(g);
									
										g.setColor(0x00ffff00);
										g.drawString("" + (levelCounts[GameEngine.hudRenderer.activeTeam][levelGrid[cellCol][cellRow]][0]) ,
												(offsetX - 15- 2),
												offsetY-38, Graphics.LEFT | Graphics.TOP);
										}
									else{
										g.setColor(0);
										g.fillRect((offsetX-20-2), offsetY-40, 124, 32+6);
										
										ItemStrip.setArea(offsetX - 20, offsetY-36, 118, 32);
										ItemStrip.addItem(iconIds[levelGrid[cellCol][cellRow] - 1], 0);
										ItemStrip.paintItemsOnly(g);
										}
										
										
								}
							} catch (Exception e) {}
							
							
							}
						// unavailable cell
						if (levelCounts[GameEngine.hudRenderer.activeTeam][levelGrid[cellCol][cellRow]][0] == 0) {
							drawCell(g, cellX, cellY, 0, cellState);
						} else {
							drawCell(g, cellX, cellY, levelGrid[cellCol][cellRow], cellState);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		}
	}

	/**
	 * Draw a selected cell at the screen position of a world point.
	 * @param x
	 * @param y
	 * @param iconId
	 * @param palette
	 * @param state
	 */
	public final void drawIcon(int x, int y, int iconId, int palette, int state) {
		// Converts world coordinates to screen coordinates through spriteLoader and always draws
		// in the selected style, state 2.
		drawCell(Renderer.graphics, GameEngine.spriteLoader.toScreenX(x), GameEngine.spriteLoader.toScreenY(y), iconId, 2);
	}

	/**
	 * Draw one cell of the board.
	 * 
	 * @param g
	 * @param cellX
	 * @param cellY
	 * @param levelId
	 * @param state
	 */
	public final void drawCell(Graphics g, int cellX, int cellY, int levelId,
			int state) {
		try {

			// A normal cell whose item count is zero drops to the disabled style; a bad levelId
			// index is ignored here.
			if (state == 1
					&& levelCounts[GameEngine.hudRenderer.activeTeam][levelId][0] == 0) {
				// disabled
				state = 0;
			}
		} catch (Exception e) {
		}
		// Fill colours are dark red when selected, grey at greyLevel 128 when disabled, and teal
		// when normal; the border uses brighter shades.
		switch (state) {
		case 2:
			g.setColor(192, 0, 0);
			break;
		case 0:
			g.setColor(greyLevel,greyLevel,greyLevel);
			break;
		case 1:
			g.setColor(0,greyLevel,greyLevel);
			break;
		}
		g.fillRect(cellX, cellY, cellSize, cellSize);

		// draw border
		switch (state) {
		case 2:
			g.setColor(255, 0, 0);
			break;
		case 0:
			g.setColor(192, 192, 192);
			break;
		case 1:
			g.setColor(0,0xc0,0xc0);
			break;
		}
		
		// The top and left edges span the cell, while the right and bottom edges are inset by 2;
		// for cellSize 20, the right edge runs from cellY+2 to cellY+17.
		g.drawLine(cellX, cellY, cellX + cellSize - 2, cellY);
		g.drawLine(cellX, cellY, cellX, cellY + cellSize - 2);
		g.drawLine(cellX + cellSize - 2, cellY + 2, cellX + cellSize - 2, cellY
				+ cellSize - 3);
		g.drawLine(cellX + cellSize - 2, cellY + cellSize - 2, cellX + 2, cellY
				+ cellSize - 2);
		
		// The icon frame is chosen by levelId and drawn at (cellX+10, cellY+15) for a cellSize of
		// 20.
		GameEngine.spriteLoader.drawImageTo(g, GameEngine.wiiiIconFrames[levelId], cellX+(cellSize>>1), cellY+cellSize-5, 0, 0);		
		
	}
}
