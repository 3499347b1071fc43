package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The match engine as the menus reach it: before kick-off it takes the two teams' speeds and
 * loads the pitch and the teams step by step while the loading screen spins. It also holds the
 * pitch drawing and the shared match art, and plays the match: five players a side on the
 * RoadRenderer pitch, side 0 attacking the try line at x 1280, side 1 the one at -1280. The loop
 * state GameCore.state is the match's: 0 kick-off, 1 paused (the pause menu), 2 play, 3 the
 * conversion after a try, 4 full time.
 */
public final class Game {

	public static RoadRenderer roadRenderer;
	public static SpriteSheet spriteSheet;
	/** The grass texture the pitch is tiled with; mutable, its height a multiple of 4. */
	public static Image groundTexture;

	/** The two sides' speeds, one above the team table's value. */
	public int leftSpeed, rightSpeed;
	/** The kit colours of each side: shirt, then trim. */
	public final int[] kits = new int[4];
	private int loadStep;

	public static int random(int n) {
		return GameCore.random(n);
	}

	/** A new match: no score, the clock and the power meter at 0. */
	public final void prepare() {
		GameCore.match.reset();
		ScoreBoard.meter = 0;
		ScoreBoard.meterLoss = 0;
	}

	public final void resetLoader() {
		loadStep = 0;
	}

	/**
	 * One loading step for a side; true once the side is loaded. The pitch, its texture and the
	 * shared art are made once, on the first match; then the side takes its team's kit colours.
	 */
	public final boolean loadTeam(int side, int team) {
		switch (loadStep++) {
		case 0:
			if (roadRenderer == null) {
				roadRenderer = new RoadRenderer();
				roadRenderer.initTables();
			}
			return false;
		case 1:
			if (groundTexture == null) {
				groundTexture = Image.createImage(64, 32);
				roadRenderer.fillGrassTexture(groundTexture);
			}
			return false;
		case 2:
			if (spriteSheet == null) {
				spriteSheet = new SpriteSheet();
				spriteSheet.load(4, 8);
				spriteSheet.load(5, 4);
			}
			return false;
		default:
			kits[side << 1] = GameCore.game.colors[team];
			kits[(side << 1) + 1] = GameCore.game.highlightColors[team];
			return true;
		}
	}

	static final int KICK_OFF = 0, PAUSED = 1, PLAY = 2, CONVERSION = 3, FULL_TIME = 4;
	static final int PLAYERS = 5, TRY_X = 1280, DEAD_X = 1536, TOP = 64, BOTTOM = 864, POSTS_Z = 464, POSTS_HALF = 48;
	/** The height a kick must have over the try line to clear the bar drawn 30 pixels up. */
	static final int BAR = 70;
	/** Frames to a match minute; the clock shows minutes, half time at 40, full time at 80. */
	static final int MINUTE = 16, HALF = 40, FULL = 80;
	/** Meter pixels: below TAP a released FIRE passes, past OVER a kick goes off line. */
	static final int TAP = 15, OVER = 40;
	/*
	 * The actions counted by BattleScreen.countPress: 0 pass, 1 kick, 2 tackle, 3 try, 4
	 * conversion kick, 5 conversion scored, 6 drop goal scored.
	 */

	/** The ten players, 0-4 side 0 and 5-9 side 1: position and frames left on the ground. */
	final int[] px = new int[10], pz = new int[10], down = new int[10];
	/** The player holding the ball, or -1 while it is loose or in flight. */
	int carrier = -1;
	int ballX, ballZ, ballH, ballVX, ballVZ, ballVH;
	/** Points a kick in flight scores between the posts (3 drop goal, 2 conversion), else 0. */
	int kickPoints;
	int kickSide, lastSide;
	/** The player who just let the ball go may not take it back for noPick frames. */
	int noPickPlayer = -1, noPick;
	/** The team-mate a pass in flight is meant for, or -1. */
	int receiver = -1;
	int minuteFrames, charge, pausedFrom = PLAY, convTimer;
	boolean running, bars, barsFresh, kicked;
	int camX, camZ;
	private final int[] order = new int[10];

	static int dir(int side) {
		return side == 0 ? 1 : -1;
	}

	static int team(int side) {
		return side == 0 ? BattleScreen.leftIndex : BattleScreen.rightIndex;
	}

	/** The side the keys play, or -1 when the CPU plays both. */
	static int human() {
		return !GameCore.match.leftCpu ? 0 : !GameCore.match.rightCpu ? 1 : -1;
	}

	/** The kick-off of the match (GameCore.startTransition): side 0 starts with the ball. */
	final void begin() {
		running = true;
		minuteFrames = 0;
		charge = 0;
		pausedFrom = PLAY;
		kickOff(0, true);
		GameCore.state = KICK_OFF;
	}

	/** Both sides in their halves, the ball with the middle player of the side given. */
	final void kickOff(int side, boolean showBars) {
		for (int i = 0; i < 10; i++) {
			int s = i / PLAYERS, k = i % PLAYERS;
			pz[i] = TOP + 800 * (k + 1) / 6;
			px[i] = -dir(s) * (60 + 90 * Math.abs(k - 2) + (s == side ? 0 : 300));
			down[i] = 0;
		}
		carrier = side * PLAYERS + 2;
		px[carrier] = 0;
		lastSide = side;
		kickPoints = 0;
		kicked = false;
		noPick = 0;
		bars = showBars;
		barsFresh = showBars;
		GameCore.stateTimer = showBars ? 80 : 16;
		GameCore.state = KICK_OFF;
		holdBall();
		camX = 0;
		camZ = POSTS_Z;
	}

	/** One frame of the match. */
	final void update() {
		switch (GameCore.state) {
		case KICK_OFF:
			if (pauseKey()) {
				break;
			}
			if (--GameCore.stateTimer <= 0) {
				GameCore.state = PLAY;
			}
			break;
		case PLAY:
			if (pausedFrom != PLAY) {
				// Resume always sets play; the kick-off or conversion paused goes on instead.
				GameCore.state = pausedFrom;
				pausedFrom = PLAY;
				break;
			}
			if (pauseKey()) {
				break;
			}
			play();
			if (++minuteFrames >= MINUTE && GameCore.state == PLAY) {
				minuteFrames = 0;
				GameCore.match.clock++;
				if (GameCore.match.clock >= FULL) {
					fullTime();
				} else if (GameCore.match.clock == HALF) {
					kickOff(1, true);
				}
			}
			break;
		case CONVERSION:
			if (!pauseKey()) {
				conversion();
			}
			break;
		case FULL_TIME:
			if (GameCore.stateTimer > 0) {
				GameCore.stateTimer--;
				GameCore.clearKeys();
			} else if (GameCore.firePressed() || GameCore.selectPressed()) {
				end();
			}
			break;
		}
		if (charge == 0 && ScoreBoard.meter > 0) {
			// The last kick's power stays on the meter a moment, then drains.
			ScoreBoard.meter -= 1 << 16;
		}
	}

	/** Either soft key opens the pause menu. */
	private boolean pauseKey() {
		if (GameCore.selectPressed() | GameCore.backPressed()) {
			pause();
			return true;
		}
		return false;
	}

	/** The pause menu (screen 3) over the match, which waits until resume or quit. */
	final void pause() {
		pausedFrom = GameCore.state;
		charge = 0;
		GameCore.state = PAUSED;
		GameCore.clearKeys();
		GameCore.menu.enterHud();
	}

	private void fullTime() {
		GameCore.state = FULL_TIME;
		GameCore.stateTimer = 20;
		charge = 0;
		GameCore.clearKeys();
	}

	/**
	 * The result handed back: onMatchEnd records a tournament match on the player's fixture, and
	 * the round's results follow on screen 52; a quick match returns to the main menu.
	 */
	final void end() {
		running = false;
		GameCore.clearKeys();
		ScoreBoard.meter = 0;
		ScoreBoard.meterLoss = 0;
		GameCore.game.onMatchEnd(GameCore.match.scores[0], GameCore.match.scores[1]);
		MenuScreen.inMatch = false;
		if (GameCore.game.isPlayerTurn) {
			GameCore.menu.switchScreen(52);
		} else {
			GameCore.menu.enterMenu();
		}
		GameCore.state = GameCore.STATE_MENU;
		GameCore.resumeMusic();
	}

	private void play() {
		int hs = human();
		int ctrl = -1;
		if (hs >= 0) {
			ctrl = control(hs);
		}
		for (int i = 0; i < 10; i++) {
			if (down[i] > 0) {
				down[i]--;
			} else if (i == ctrl) {
				int held = GameCore.held;
				int dx = ((held & GameCore.HELD_RIGHT) != 0 ? 1 : 0) - ((held & GameCore.HELD_LEFT) != 0 ? 1 : 0);
				int dz = ((held & GameCore.HELD_DOWN) != 0 ? 1 : 0) - ((held & GameCore.HELD_UP) != 0 ? 1 : 0);
				move(i, px[i] + dx * 400, pz[i] + dz * 400);
			} else {
				think(i);
			}
		}
		if (carrier >= 0) {
			holdBall();
			if (carrier == ctrl) {
				kickKeys(carrier, false);
			} else {
				GameCore.firePressed = false;
			}
			if (carrier >= 0) {
				holdBall();
			}
			if (carrier >= 0) {
				tackles();
			}
			if (carrier >= 0 && px[carrier] * dir(carrier / PLAYERS) >= TRY_X) {
				tryScored(carrier / PLAYERS);
			}
		} else {
			charge = 0;
			GameCore.firePressed = false;
			fly();
			if (GameCore.state == PLAY) {
				pickUp();
			}
		}
	}

	/** The player the keys move: the side's carrier, the receiver of its pass, or the nearest to the ball. */
	private int control(int hs) {
		if (carrier >= 0 && carrier / PLAYERS == hs) {
			return carrier;
		}
		return receiver >= 0 && receiver / PLAYERS == hs ? receiver : nearest(hs, ballX, ballZ);
	}

	/** FIRE held charges the meter; let go, a short charge passes and a longer one kicks. */
	private void kickKeys(int p, boolean conversion) {
		boolean held = (GameCore.held & GameCore.HELD_FIRE) != 0;
		boolean tapped = GameCore.firePressed();
		if (held) {
			charge = Math.min(50, charge + 3);
		} else if (charge > 0 || tapped) {
			int power = charge;
			charge = 0;
			if (power < TAP && !conversion) {
				pass(p);
			} else if (power >= TAP) {
				kick(p, power, conversion);
			}
		}
		if (held || charge > 0) {
			ScoreBoard.meter = charge << 16;
			ScoreBoard.meterLoss = charge > OVER ? (charge - OVER) << 16 : 0;
		}
	}

	/** A CPU player: the carrier runs at the try line, the others chase, support or defend. */
	private void think(int i) {
		int s = i / PLAYERS, d = dir(s), k = i % PLAYERS;
		int homeZ = TOP + 800 * (k + 1) / 6;
		if (carrier == i) {
			int tz = pz[i];
			int j = nearest(1 - s, px[i], pz[i]);
			int dx = j < 0 ? 0 : (px[j] - px[i]) * d;
			if (dx > 0 && dx < 250 && Math.abs(pz[j] - pz[i]) < 120) {
				tz += pz[j] > pz[i] ? -300 : 300;
				if (dx < 70 && GameCore.random(4) == 0) {
					pass(i);
					return;
				}
			}
			if (Math.abs(d * TRY_X - px[i]) < 500 && Math.abs(pz[i] - POSTS_Z) < 160 && GameCore.random(40) == 0) {
				kick(i, 34 + GameCore.random(6), false);
				return;
			}
			move(i, d * DEAD_X, tz);
		} else if (carrier < 0) {
			if (i == receiver || i == nearest(s, ballX, ballZ)) {
				move(i, ballX, ballZ);
			} else {
				move(i, ballX - d * (150 + 60 * Math.abs(k - 2)), homeZ);
			}
		} else if (carrier / PLAYERS == s) {
			move(i, px[carrier] - d * (100 + 50 * Math.abs(k - carrier % PLAYERS)), homeZ);
		} else if (i == nearest(s, px[carrier], pz[carrier])) {
			move(i, px[carrier], pz[carrier]);
		} else {
			move(i, Math.max(-TRY_X, Math.min(TRY_X, px[carrier] - d * 200)), homeZ);
		}
	}

	/** One step of player i towards the point, at the side's speed; the carrier is a little slower. */
	private void move(int i, int x, int z) {
		int s = i / PLAYERS;
		int speed = (s == 0 ? leftSpeed : rightSpeed) * 2 - (i == carrier ? 2 : 0);
		int dx = x - px[i], dz = z - pz[i];
		int dist = Math.abs(dx) + Math.abs(dz);
		if (dist > speed) {
			dx = dx * speed / dist;
			dz = dz * speed / dist;
		}
		px[i] = Math.max(-DEAD_X, Math.min(DEAD_X, px[i] + dx));
		pz[i] = Math.max(TOP + 8, Math.min(BOTTOM - 8, pz[i] + dz));
	}

	/** The player of the side nearest the point, not on the ground; -1 if all are down. */
	final int nearest(int side, int x, int z) {
		int best = -1, bestDist = Integer.MAX_VALUE;
		for (int i = side * PLAYERS; i < side * PLAYERS + PLAYERS; i++) {
			int dist = Math.abs(px[i] - x) + Math.abs(pz[i] - z);
			if (down[i] == 0 && dist < bestDist) {
				best = i;
				bestDist = dist;
			}
		}
		return best;
	}

	private void holdBall() {
		receiver = -1;
		ballX = px[carrier] + dir(carrier / PLAYERS) * 8;
		ballZ = pz[carrier];
		ballH = 30;
		ballVX = ballVZ = ballVH = 0;
	}

	/**
	 * An opponent reaching the carrier tackles him unless he breaks it, which his side's attack
	 * (stat 0) against the tackler's defence (stat 1) decides. A tackle puts both down and the
	 * ball loose.
	 */
	private void tackles() {
		int s = carrier / PLAYERS;
		for (int j = (1 - s) * PLAYERS; j < (1 - s) * PLAYERS + PLAYERS; j++) {
			if (down[j] == 0 && Math.abs(px[j] - px[carrier]) + Math.abs(pz[j] - pz[carrier]) < 28) {
				int chance = 20 + GameCore.game.getStat(team(s), 0) - GameCore.game.getStat(team(1 - s), 1);
				if (GameCore.random(100) < Math.max(5, Math.min(50, chance))) {
					down[j] = 12;
				} else {
					GameCore.game.countPress(1 - s, 2);
					down[carrier] = 10;
					down[j] = 6;
					release(carrier, dir(s) * 4, 0, 6);
				}
				return;
			}
		}
	}

	/** The ball leaves player p with the speed given. */
	private void release(int p, int vx, int vz, int vh) {
		noPickPlayer = p;
		noPick = 6;
		receiver = -1;
		lastSide = p / PLAYERS;
		carrier = -1;
		ballVX = vx;
		ballVZ = vz;
		ballVH = vh;
	}

	/** A pass to the nearest team-mate not ahead of the carrier (any, if all are ahead). */
	final void pass(int p) {
		int s = p / PLAYERS, d = dir(s), to = -1, best = Integer.MAX_VALUE;
		for (int pass = 0; pass < 2 && to < 0; pass++) {
			for (int i = s * PLAYERS; i < s * PLAYERS + PLAYERS; i++) {
				int dist = Math.abs(px[i] - px[p]) + Math.abs(pz[i] - pz[p]);
				if (i != p && down[i] == 0 && (pass == 1 || (px[i] - px[p]) * d <= 0) && dist < best) {
					to = i;
					best = dist;
				}
			}
		}
		if (to >= 0) {
			GameCore.game.countPress(s, 0);
			kickPoints = 0;
			release(p, (px[to] - px[p]) / 8, (pz[to] - pz[p]) / 8, 8);
			receiver = to;
		}
	}

	/**
	 * A kick of power 0..50 (meter pixels) straight down the pitch, or at the posts for a
	 * conversion. Past OVER the kick goes off line by the excess, and a CPU kicker's line is as
	 * good as his side's kicking (stat 3).
	 */
	final void kick(int p, int power, boolean conversion) {
		int s = p / PLAYERS, d = dir(s);
		int vx = d * (8 + power * 2 / 3), vz = 0;
		if (conversion) {
			int frames = Math.max(1, Math.abs(d * TRY_X - ballX) / Math.abs(vx));
			vz = (POSTS_Z - ballZ) / frames;
		}
		int off = power > OVER ? (power - OVER) * 2 : 0;
		if (s != human()) {
			off = (100 - GameCore.game.getStat(team(s), 3)) / 6;
		}
		vz += GameCore.random(2 * off + 1) - off;
		GameCore.game.countPress(s, conversion ? 4 : 1);
		release(p, vx, vz, 8 + power / 2);
		kickPoints = conversion ? 2 : 3;
		kickSide = s;
	}

	/** The loose ball flies, bounces and rolls; a kick between the posts above the bar scores. */
	private void fly() {
		if (noPick > 0) {
			noPick--;
		}
		int lastX = ballX;
		ballX += ballVX;
		ballZ += ballVZ;
		ballH += ballVH;
		ballVH -= 3;
		if (kickPoints > 0) {
			int line = dir(kickSide) * TRY_X;
			if ((lastX - line) * (ballX - line) <= 0 && lastX != line) {
				if (Math.abs(ballZ - POSTS_Z) <= POSTS_HALF && ballH > BAR) {
					GameCore.match.scores[kickSide] += kickPoints;
					GameCore.game.countPress(kickSide, kickPoints == 2 ? 5 : 6);
					kickPoints = 0;
					kickOff(1 - kickSide, false);
					return;
				}
				kickPoints = 0;
			}
		}
		if (ballH <= 0) {
			ballH = 0;
			ballVH = ballVH < -6 ? -ballVH / 3 : 0;
			ballVX = ballVX * 2 / 3;
			ballVZ = ballVZ * 2 / 3;
			kickPoints = 0;
		}
		if (ballZ < TOP || ballZ > BOTTOM || ballX < -DEAD_X || ballX > DEAD_X) {
			out();
		}
	}

	/**
	 * The ball out of play: the other side than the one that last played it takes it, at the
	 * touch line where it went out, or at its own 22 (x -+900) past a dead-ball line.
	 */
	private void out() {
		int s = 1 - lastSide;
		int p = nearest(s, ballX, ballZ);
		if (p < 0) {
			p = s * PLAYERS + 2;
			down[p] = 0;
		}
		if (ballX < -DEAD_X || ballX > DEAD_X) {
			px[p] = -dir(s) * 900;
			pz[p] = POSTS_Z;
		} else {
			px[p] = Math.max(-TRY_X, Math.min(TRY_X, ballX));
			pz[p] = Math.max(TOP + 40, Math.min(BOTTOM - 40, ballZ));
		}
		carrier = p;
		lastSide = s;
		kickPoints = 0;
		holdBall();
	}

	/** A loose ball low enough is taken by the nearest player on his feet. */
	private void pickUp() {
		if (ballH > 40) {
			return;
		}
		int best = -1, bestDist = 30;
		for (int i = 0; i < 10; i++) {
			int dist = Math.abs(px[i] - ballX) + Math.abs(pz[i] - ballZ);
			if (down[i] == 0 && dist < bestDist && (i != noPickPlayer || noPick == 0)) {
				best = i;
				bestDist = dist;
			}
		}
		if (best >= 0) {
			carrier = best;
			lastSide = best / PLAYERS;
			kickPoints = 0;
			holdBall();
		}
	}

	/** A try (5): the side then kicks the conversion from 360 out, in line with where it scored. */
	private void tryScored(int s) {
		GameCore.match.scores[s] += 5;
		GameCore.game.countPress(s, 3);
		int z = pz[carrier];
		kickOff(1 - s, false);
		carrier = s * PLAYERS + 2;
		px[carrier] = dir(s) * (TRY_X - 360);
		pz[carrier] = Math.max(TOP + 40, Math.min(BOTTOM - 40, z));
		holdBall();
		convTimer = 24;
		charge = 0;
		GameCore.state = CONVERSION;
	}

	/** The conversion: the kicker's FIRE (or the CPU after a moment) kicks; then the kick-off. */
	private void conversion() {
		if (!kicked) {
			int s = carrier / PLAYERS;
			if (s == human()) {
				kickKeys(carrier, true);
			} else if (--convTimer <= 0) {
				kick(carrier, 32 + GameCore.random(8), true);
			}
			if (carrier < 0) {
				kicked = true;
			}
			return;
		}
		fly();
		if (GameCore.state == CONVERSION && (kickPoints == 0 || carrier >= 0)) {
			kickOff(1 - kickSide, false);
		}
	}

	/** The pitch, players and ball from a camera following the ball, then the HUD and the bars. */
	final void draw(Graphics g) {
		RoadRenderer r = roadRenderer;
		r.setGraphics(g);
		camX += (ballX - camX) >> 2;
		camZ += (ballZ - camZ) >> 2;
		int z = Math.max(TOP, Math.min(BOTTOM, camZ));
		r.setCameraPosition(camX * r.scaleTable[z] >> 16, (z - 231) * 65536 / 37138);
		r.drawRoadMarkers();
		for (int i = 0; i < 10; i++) {
			order[i] = i;
		}
		// Far players first, so nearer ones stand in front.
		for (int i = 1; i < 10; i++) {
			for (int j = i; j > 0 && pz[order[j - 1]] > pz[order[j]]; j--) {
				int t = order[j];
				order[j] = order[j - 1];
				order[j - 1] = t;
			}
		}
		int hs = human();
		int ctrl = hs < 0 ? -1 : control(hs);
		boolean ballDrawn = false;
		for (int n = 0; n < 10; n++) {
			int i = order[n];
			if (!ballDrawn && carrier < 0 && ballZ < pz[i]) {
				drawBall(r);
				ballDrawn = true;
			}
			int shirt = kits[(i / PLAYERS) << 1], trim = kits[((i / PLAYERS) << 1) + 1];
			if (down[i] > 0) {
				r.drawWorldStrip(px[i] - 20, pz[i], 8, 40, 4, shirt);
				continue;
			}
			if (i == ctrl && GameCore.state != FULL_TIME) {
				r.drawWorldDot(px[i], pz[i], 0, 36, 0xffff00);
			}
			r.drawWorldStrip(px[i] - 10, pz[i], 18, 20, 7, trim);
			r.drawWorldStrip(px[i] - 12, pz[i], 44, 24, 11, shirt);
			r.drawWorldDot(px[i], pz[i], 54, 14, 0xf0c090);
			if (i == carrier) {
				r.drawWorldDot(ballX, ballZ, ballH, 14, 0xfff0d0);
			}
		}
		if (!ballDrawn && carrier < 0) {
			drawBall(r);
		}
		r.drawLightPosts();
		GameCore.menu.drawScore(g, GameCore.match.scores[0], GameCore.match.scores[1]);
		if (GameCore.state == KICK_OFF && bars) {
			if (barsFresh) {
				// The bars start centred, as the loading screen left them, then slide away.
				barsFresh = false;
				GameCore.menu.drawTeamsCentered(g);
			}
			GameCore.menu.slideOut(g);
		} else if (GameCore.state == FULL_TIME) {
			GameCore.menu.slideIn(g);
		}
	}

	private void drawBall(RoadRenderer r) {
		if (ballH > 0) {
			r.drawWorldDot(ballX, ballZ, 0, 12, 0x224411);
		}
		r.drawWorldDot(ballX, ballZ, ballH, 14, 0xfff0d0);
	}
}
