package com.torvato.novusapp;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * The match's set-up (the sides' teams, their grid sizes and the loader the loading screen polls)
 * and the match itself: kick-off, open play (run, pass, tackle, kick with the power meter), tries,
 * conversions and drop goals, the clock with its two halves, and full time. A quick match, a
 * tournament fixture, a bonus match and the four training drills all run through it.
 * World units are the renderer's: x along the pitch (goal lines at +-1280, dead-ball lines at
 * +-1536), z across it (touchlines at 64 and 864).
 */
public final class MatchEngine {
	public int firstGridSize;
	public int secondGridSize;
	public int[] teams = new int[2];

	static final int KICK_OFF = 0, PLAY = 1, PLACE_KICK = 2, BREAK = 3, FULL_TIME = 4;
	static final int GOAL = 1280, DEAD = 1536, TOP = 64, BOTTOM = 864, MIDDLE = 464, POSTS = 48;
	/** Power meter, 16.16 pixels: the best power and the end of the bar. */
	static final int BEST = 48 << 16, FULL = 64 << 16;
	/** Ticks one minute of the match clock lasts. */
	static int ticksPerMinute = 30;

	int phase, phaseTicks, clockTicks, introTicks;
	/** The training drill played (MatchSettings level 0..3), or -1 in a match. */
	int drill = -1;
	/** The side the human plays, -1 when both are the CPU's. */
	int human;
	/** Each side's direction of attack along x, and how many of its players are on the pitch. */
	int[] dir = new int[2], active = new int[2];
	int carrierSide = -1, carrierIndex, controlled;
	/** The side kicking now, the place of a place kick, and what follows a break. */
	int kickSide, placeX, placeZ, nextPhase, nextSide;
	int message = -1;
	boolean metering;
	int cpuPower;
	int[][] stunned = new int[2][15];
	/** The ball's flight: velocity, ticks flown and to fly, peak height, its height now, the pass's catcher. */
	int vx, vz, flown, flight, peak, height, receiver = -1;

	public MatchEngine() {
		Renderer r = MainCanvas.renderer;
		r.loadGroundImage("/stand.png");
		r.loadEdgeImage("/stand_edge.png");
		r.loadBoxSprite("/stand_box.png");
		r.loadSignSprite("/stand_sign.png");
		r.loadPoleImage("/post.png");
	}

	/** A new match: the scores and the clock start from 0. */
	public void prepare() {
		MainCanvas.players.reset(false);
	}

	public void resetLoader() {
	}

	/** Takes the side's team; true once it is loaded, which here is at the first call. */
	public boolean loadTeam(int side, int team) {
		teams[side] = team;
		return true;
	}

	/**
	 * Kick-off of a match of the given length in clock minutes. A bonus match starts from its
	 * scenario's minute and scores (first stat the CPU side's, second the human side's, third the
	 * minute); a drill plays the last ten minutes with the human as the first side.
	 */
	public void start(int minutes) {
		Players p = MainCanvas.players;
		TournamentScreen game = MainCanvas.game;
		drill = TournamentScreen.needsRepaint ? MainCanvas.settings.level : -1;
		human = drill >= 0 || !p.firstCpu ? 0 : !p.secondCpu ? 1 : -1;
		p.reset(false);
		if (drill >= 0) {
			p.matchTime = minutes - 10;
		} else if (game.selectionMade && human >= 0) {
			p.matchTime = game.getSelectedThirdStat();
			p.scores[1 - human] = game.getSelectedFirstStat();
			p.scores[human] = game.getSelectedSecondStat();
		}
		int half = p.matchTime < minutes / 2 ? 0 : 1;
		dir[0] = half == 0 ? 1 : -1;
		dir[1] = -dir[0];
		clockTicks = 0;
		introTicks = 0;
		message = -1;
		active[0] = drill < 0 ? 15 : drill == 0 ? 5 : 1;
		active[1] = drill < 0 ? 15 : drill == 2 ? 1 : 0;
		MainCanvas.actors.park(active);
		if (drill >= 0) {
			restartDrill();
		} else {
			kickOff(half);
		}
	}

	/** Both sides in their halves, the side's kicker holding the ball on the halfway line. */
	void kickOff(int side) {
		Actors a = MainCanvas.actors;
		for (int s = 0; s < 2; s++) {
			for (int i = 0; i < active[s]; i++) {
				a.x[s][i] = -dir[s] * (120 + i / 5 * 200);
				a.y[s][i] = TOP + 80 + i % 5 * 160 + (i / 5 & 1) * 40;
				stunned[s][i] = 0;
			}
		}
		a.x[side][2] = 0;
		a.y[side][2] = MIDDLE;
		give(side, 2);
		toPhase(KICK_OFF, side);
		message = 70;
	}

	/** A place kick at the posts from (x, z): a conversion, or a kick of the kicking drill. */
	void placeKick(int side, int x, int z) {
		Actors a = MainCanvas.actors;
		placeX = x;
		placeZ = z;
		a.x[side][0] = x - dir[side] * 24;
		a.y[side][0] = z;
		give(side, 0);
		MainCanvas.ball.x = x;
		toPhase(PLACE_KICK, side);
	}

	void toPhase(int next, int side) {
		phase = next;
		kickSide = side;
		phaseTicks = 0;
		metering = false;
		PowerMeter.barWidth = PowerMeter.overshoot = 0;
		cpuPower = BEST - (MainCanvas.randomInt(14) << 16) + (MainCanvas.randomInt(3) == 0 ? 10 << 16 : 0);
	}

	/** Shows the text for a while, then goes on with the phase given for the side given. */
	void pause(int text, int after, int side) {
		message = text;
		phase = BREAK;
		phaseTicks = 0;
		nextPhase = after;
		nextSide = side;
		metering = false;
		PowerMeter.barWidth = PowerMeter.overshoot = 0;
	}

	/** Each drill's start: the runner, the kicker or the line of passers with the ball. */
	void restartDrill() {
		Actors a = MainCanvas.actors;
		dir[0] = 1;
		dir[1] = -1;
		if (drill == 1) {
			placeKick(0, GOAL - 200 - MainCanvas.randomInt(700), TOP + 100 + MainCanvas.randomInt(600));
			return;
		}
		for (int i = 0; i < active[0]; i++) {
			a.x[0][i] = -GOAL + 64 - i * 48;
			a.y[0][i] = MIDDLE - 200 + i * 100;
		}
		if (drill == 2) {
			a.x[0][0] = 160;
			a.x[1][0] = 400;
			a.y[1][0] = TOP + 100 + MainCanvas.randomInt(600);
			give(1, 0);
		} else {
			give(0, 0);
		}
		toPhase(PLAY, 0);
	}

	void give(int side, int i) {
		Ball b = MainCanvas.ball;
		carrierSide = side;
		carrierIndex = i;
		flight = 0;
		height = 0;
		receiver = -1;
		metering = false;
		PowerMeter.barWidth = PowerMeter.overshoot = 0;
		b.x = MainCanvas.actors.x[side][i];
		b.y = MainCanvas.actors.y[side][i];
	}

	/** Scores set from the pause menu stand; play goes on from a kick-off, or a drill's start. */
	void restartPlay() {
		if (drill >= 0) {
			restartDrill();
		} else {
			kickOff(MainCanvas.players.scores[0] < MainCanvas.players.scores[1] ? 0 : 1);
		}
	}

	/** One tick of the match; true once full time has been shown and the result is to go back. */
	public boolean tick() {
		MainCanvas.upPressed = MainCanvas.downPressed = MainCanvas.leftPressed = MainCanvas.rightPressed = false;
		if (introTicks < 20) {
			introTicks++;
			MainCanvas.firePressed = false;
			return false;
		}
		phaseTicks++;
		if (phase == FULL_TIME) {
			boolean fire;
			synchronized (MainCanvas.class) {
				fire = MainCanvas.firePressed;
				MainCanvas.firePressed = false;
			}
			return phaseTicks > 60 || fire && phaseTicks > 20;
		}
		if (phase == BREAK) {
			MainCanvas.firePressed = false;
			if (phaseTicks > 30) {
				message = -1;
				if (drill >= 0) {
					restartDrill();
				} else if (nextPhase == PLACE_KICK) {
					placeKick(nextSide, placeX, placeZ);
				} else {
					kickOff(nextSide);
				}
			}
			return false;
		}
		if (phaseTicks > 30) {
			message = -1;
		}
		runClock();
		if (phase == FULL_TIME || phase == BREAK) {
			return false;
		}
		moveHuman();
		moveCpu();
		moveBall();
		return false;
	}

	/** The clock runs in play; half time at half the length swaps ends, full time ends the match. */
	void runClock() {
		Players p = MainCanvas.players;
		if (++clockTicks < ticksPerMinute) {
			return;
		}
		clockTicks = 0;
		int length = MainCanvas.matchLength;
		p.matchTime++;
		if (p.matchTime >= length) {
			p.matchTime = length;
			message = 75;
			phase = FULL_TIME;
			phaseTicks = 0;
			PowerMeter.barWidth = PowerMeter.overshoot = 0;
		} else if (p.matchTime == length / 2 && drill < 0) {
			dir[0] = -dir[0];
			dir[1] = -dir[1];
			pause(74, KICK_OFF, 1);
		}
	}

	int stat(int side, int index) {
		TournamentScreen game = MainCanvas.game;
		return side == human ? game.getAdjustedStat(teams[side], index) : game.statTable[teams[side]][index];
	}

	/**
	 * Speed less tiredness: the minutes played times the team's stamina cost (the tournament
	 * team's in its fixture), over its stamina with a tactic's extra stamina.
	 */
	int speed(int side) {
		TournamentScreen game = MainCanvas.game;
		int cost = side == human && game.awaitingResult ? game.getStaminaCost() : game.staminaCosts[teams[side]];
		int stamina = stat(side, 5) + (side == human ? game.pendingDeltas[6] : 0);
		return 6 + stat(side, 4) / 10 - MainCanvas.players.matchTime * cost / (stamina > 10 ? stamina : 10) / 20;
	}

	/** The arrows move the human's player: the carrier, else the one nearest the ball. */
	void moveHuman() {
		if (human < 0 || active[human] == 0) {
			return;
		}
		Actors a = MainCanvas.actors;
		boolean fire;
		synchronized (MainCanvas.class) {
			fire = MainCanvas.firePressed;
			MainCanvas.firePressed = false;
		}
		boolean pass = MainCanvas.isConfirmPressed();
		controlled = carrierSide == human ? carrierIndex : nearest(human, MainCanvas.ball.x, MainCanvas.ball.y);
		int held = MainCanvas.heldKeys;
		boolean kicking = carrierSide == human && flight == 0 && kickSide == human;
		if (kicking && (fire || metering)) {
			if (fire && metering || PowerMeter.barWidth >= FULL) {
				kick(human);
			} else {
				metering = true;
				meter();
			}
		} else if (carrierSide == human && phase == PLAY && fire) {
			kickSide = human;
			metering = true;
		}
		if (phase != PLAY || stunned[human][controlled] > 0) {
			return;
		}
		if (pass && carrierSide == human) {
			pass(human);
		}
		int step = speed(human);
		int c = controlled;
		a.x[human][c] += ((held & 1 << Canvas.RIGHT) != 0 ? step : 0) - ((held & 1 << Canvas.LEFT) != 0 ? step : 0);
		a.y[human][c] += ((held & 1 << Canvas.DOWN) != 0 ? step : 0) - ((held & 1 << Canvas.UP) != 0 ? step : 0);
		a.keepIn(human, c);
	}

	void meter() {
		PowerMeter.barWidth += 2 << 16;
		PowerMeter.overshoot = PowerMeter.barWidth > BEST ? PowerMeter.barWidth - BEST : 0;
	}

	/**
	 * The kicker's kick at the meter's power: the best power flies furthest, power past it
	 * pulls the ball off line. A place kick aims at the posts; in play the held up or down key
	 * angles it.
	 */
	void kick(int side) {
		Ball b = MainCanvas.ball;
		int power = (PowerMeter.barWidth < BEST ? PowerMeter.barWidth : BEST) >> 16;
		int miss = PowerMeter.overshoot >> 16;
		flight = 24;
		int distance = 160 + power * (16 + stat(side, 2) / 10);
		vx = dir[side] * distance / flight;
		vz = 0;
		int toLine = (dir[side] * GOAL - b.x) * dir[side];
		if (phase == PLACE_KICK && toLine > 0) {
			vz = (MIDDLE - b.y) * distance / toLine / flight;
		} else if (side == human) {
			int held = MainCanvas.heldKeys;
			vz = ((held & 1 << Canvas.DOWN) != 0 ? 6 : 0) - ((held & 1 << Canvas.UP) != 0 ? 6 : 0);
		}
		vz += MainCanvas.randomInt(2) == 0 ? miss : -miss;
		peak = 40 + power * 2;
		flown = 0;
		carrierSide = -1;
		metering = false;
		PowerMeter.barWidth = PowerMeter.overshoot = 0;
		if (drill < 0) {
			MainCanvas.game.recordHit(side, 6);
		}
		if (phase == KICK_OFF) {
			phase = PLAY;
		}
	}

	/** A pass goes back or level, to the nearest team-mate not in front of the carrier. */
	void pass(int side) {
		Actors a = MainCanvas.actors;
		int best = -1, bestD = 400;
		for (int i = 0; i < active[side]; i++) {
			int dx = (a.x[side][i] - a.x[side][carrierIndex]) * dir[side];
			int d = Math.abs(dx) + Math.abs(a.y[side][i] - a.y[side][carrierIndex]);
			if (i != carrierIndex && dx <= 0 && d < bestD) {
				best = i;
				bestD = d;
			}
		}
		if (best < 0) {
			return;
		}
		flight = bestD / 28 + 2;
		vx = (a.x[side][best] - a.x[side][carrierIndex]) / flight;
		vz = (a.y[side][best] - a.y[side][carrierIndex]) / flight;
		peak = 12;
		flown = 0;
		receiver = best;
		kickSide = side;
		carrierSide = -1;
	}

	int nearest(int side, int x, int z) {
		return nearest(side, x, z, -1);
	}

	/** The side's player nearest the place, not down and not the one left out. */
	int nearest(int side, int x, int z, int except) {
		Actors a = MainCanvas.actors;
		int best = 0, bestD = Integer.MAX_VALUE;
		for (int i = 0; i < active[side]; i++) {
			int d = Math.abs(a.x[side][i] - x) + Math.abs(a.y[side][i] - z);
			if (d < bestD && stunned[side][i] == 0 && i != except) {
				best = i;
				bestD = d;
			}
		}
		return best;
	}

	/**
	 * The CPU's players: a CPU carrier runs at the line, sidesteps, passes when caught and tries a
	 * drop goal in range; team-mates follow behind the ball, the two nearest opponents chase it and
	 * the rest hold a line between it and their goal.
	 */
	void moveCpu() {
		Actors a = MainCanvas.actors;
		Ball b = MainCanvas.ball;
		for (int s = 0; s < 2; s++) {
			int chase1 = nearest(s, b.x, b.y, s == human ? controlled : -1);
			for (int i = 0; i < active[s]; i++) {
				if (stunned[s][i] > 0) {
					stunned[s][i]--;
					continue;
				}
				if (s == human && (i == controlled || phase != PLAY)) {
					continue;
				}
				int tx, tz = TOP + 80 + i % 5 * 160 + (i / 5 & 1) * 40;
				int step = speed(s);
				if (phase != PLAY) {
					continue;
				} else if (carrierSide == s && i == carrierIndex) {
					cpuCarrier(s);
					continue;
				} else if (carrierSide == s) {
					tx = b.x - dir[s] * (60 + i / 5 * 80);
				} else if (i == chase1 || carrierSide < 0 && i == nearest(s, b.x + vx * (flight - flown), b.y + vz * (flight - flown))) {
					tx = carrierSide < 0 ? b.x + vx * (flight - flown) : b.x;
					tz = carrierSide < 0 ? b.y + vz * (flight - flown) : b.y;
					step -= s == human ? 0 : 2;
				} else {
					tx = b.x - dir[s] * (100 + i / 5 * 120);
				}
				a.x[s][i] += clamp(tx - a.x[s][i], step);
				a.y[s][i] += clamp(tz - a.y[s][i], step);
				a.keepIn(s, i);
			}
		}
		if ((phase == KICK_OFF && kickSide != human || phase == PLACE_KICK && kickSide != human) && carrierSide == kickSide) {
			meter();
			if (PowerMeter.barWidth >= cpuPower) {
				kick(kickSide);
			}
		}
	}

	void cpuCarrier(int s) {
		Actors a = MainCanvas.actors;
		int c = carrierIndex;
		int o = 1 - s;
		int d = active[o] > 0 ? nearest(o, a.x[s][c], a.y[s][c]) : -1;
		int dz = 0;
		if (d >= 0 && (a.x[o][d] - a.x[s][c]) * dir[s] > 0 && Math.abs(a.x[o][d] - a.x[s][c]) < 160) {
			dz = a.y[o][d] > a.y[s][c] ? -speed(s) / 2 : speed(s) / 2;
			if (Math.abs(a.x[o][d] - a.x[s][c]) < 60 && MainCanvas.randomInt(6) == 0) {
				pass(s);
				return;
			}
		}
		int toLine = (dir[s] * GOAL - a.x[s][c]) * dir[s];
		if (metering || drill < 0 && toLine < 700 && Math.abs(a.y[s][c] - MIDDLE) < 120 && MainCanvas.randomInt(40) == 0) {
			kickSide = s;
			metering = true;
			meter();
			if (PowerMeter.barWidth >= cpuPower) {
				kick(s);
				return;
			}
		}
		a.x[s][c] += dir[s] * (speed(s) - 2);
		a.y[s][c] += dz;
		a.keepIn(s, c);
	}

	static int clamp(int d, int step) {
		return d > step ? step : d < -step ? -step : d;
	}

	/** The ball with its carrier or in flight; tries, goals, tackles, touch and pick-ups. */
	void moveBall() {
		Actors a = MainCanvas.actors;
		Ball b = MainCanvas.ball;
		if (carrierSide >= 0) {
			int s = carrierSide, c = carrierIndex;
			b.x = a.x[s][c];
			b.y = a.y[s][c];
			if (b.x * dir[s] > GOAL && phase == PLAY) {
				scoreTry(s);
			} else if (phase == PLAY) {
				tackle(s, c);
			}
			return;
		}
		if (flown < flight) {
			int before = b.x;
			b.x += vx;
			b.y += vz;
			flown++;
			height = 4 * peak * flown * (flight - flown) / (flight * flight);
			int line = dir[kickSide] * GOAL;
			if (receiver < 0 && (before - line) * dir[kickSide] < 0 && (b.x - line) * dir[kickSide] >= 0
					&& Math.abs(b.y - MIDDLE) < POSTS && height > 16) {
				scoreGoal(kickSide);
				return;
			}
			if (flown < flight) {
				return;
			}
			height = 0;
		}
		if (phase == PLACE_KICK) {
			// A place kick that missed: the next spot of the drill, else the kick-off after the try.
			pause(77, KICK_OFF, 1 - kickSide);
			return;
		}
		if (b.y < TOP || b.y > BOTTOM || b.x < -DEAD || b.x > DEAD) {
			int side = 1 - kickSide;
			b.x = b.x < -GOAL + 64 ? -GOAL + 64 : b.x > GOAL - 64 ? GOAL - 64 : b.x;
			b.y = b.y < TOP + 16 ? TOP + 16 : b.y > BOTTOM - 16 ? BOTTOM - 16 : b.y;
			if (drill >= 0) {
				pause(77, PLAY, 0);
				return;
			}
			int i = nearest(side, b.x, b.y);
			a.x[side][i] = b.x;
			a.y[side][i] = b.y;
			restart(side, i, b.y == TOP + 16 || b.y == BOTTOM - 16 ? 7 : 8);
			return;
		}
		if (receiver >= 0) {
			a.x[kickSide][receiver] = b.x;
			a.y[kickSide][receiver] = b.y;
			give(kickSide, receiver);
			if (drill == 0) {
				MainCanvas.players.scores[0]++;
			} else {
				MainCanvas.game.recordHit(kickSide, 5);
			}
			return;
		}
		for (int s = 0; s < 2; s++) {
			for (int i = 0; i < active[s]; i++) {
				if (stunned[s][i] == 0 && Math.abs(a.x[s][i] - b.x) < 24 && Math.abs(a.y[s][i] - b.y) < 24) {
					give(s, i);
					return;
				}
			}
		}
	}

	/** Play restarts with the side's player holding the ball and the other side back onside. */
	void restart(int side, int i, int event) {
		Actors a = MainCanvas.actors;
		give(side, i);
		int o = 1 - side;
		for (int j = 0; j < active[o]; j++) {
			if ((a.x[o][j] - a.x[side][i]) * dir[o] > -96) {
				a.x[o][j] = a.x[side][i] - dir[o] * 96;
			}
		}
		if (event >= 0) {
			MainCanvas.game.recordHit(side, event);
		}
	}

	/**
	 * An opponent who reaches the carrier tackles: he may miss (and lose a moment), else the
	 * carrier goes down and the ball is recycled by his side, or turned over.
	 */
	void tackle(int s, int c) {
		Actors a = MainCanvas.actors;
		int o = 1 - s;
		for (int i = 0; i < active[o]; i++) {
			if (stunned[o][i] > 0 || Math.abs(a.x[o][i] - a.x[s][c]) > 20 || Math.abs(a.y[o][i] - a.y[s][c]) > 20) {
				continue;
			}
			if (MainCanvas.randomInt(100) >= 55 + (stat(o, 1) - stat(s, 0)) / 2) {
				stunned[o][i] = 20;
				continue;
			}
			if (drill == 2) {
				MainCanvas.players.scores[0]++;
				pause(76, PLAY, 0);
				return;
			}
			if (drill < 0) {
				MainCanvas.game.recordHit(o, 4);
			}
			stunned[s][c] = 20;
			message = 76;
			phaseTicks = 0;
			if (MainCanvas.randomInt(100) < 25 + (stat(o, 3) - stat(s, 3)) / 2) {
				restart(o, i, 9);
			} else {
				int j = nearest(s, a.x[s][c], a.y[s][c]);
				a.x[s][j] = a.x[s][c] - dir[s] * 16;
				a.y[s][j] = a.y[s][c];
				restart(s, j, -1);
			}
			return;
		}
	}

	/** A try: 5 points and the conversion in line with where it was grounded; in a drill 1 point. */
	void scoreTry(int s) {
		Players p = MainCanvas.players;
		if (drill >= 0) {
			p.scores[s]++;
			pause(71, PLAY, 0);
			return;
		}
		p.scores[s] += 5;
		MainCanvas.game.recordHit(s, 0);
		int z = MainCanvas.ball.y;
		placeX = dir[s] * (GOAL - 300);
		placeZ = z < TOP + 100 ? TOP + 100 : z > BOTTOM - 100 ? BOTTOM - 100 : z;
		pause(71, PLACE_KICK, s);
	}

	/** Between the posts: a conversion 2, a drop goal 3, a drill kick 1; then the restart. */
	void scoreGoal(int s) {
		Players p = MainCanvas.players;
		if (drill >= 0) {
			p.scores[s]++;
		} else if (phase == PLACE_KICK) {
			p.scores[s] += 2;
			MainCanvas.game.recordHit(s, 1);
		} else {
			p.scores[s] += 3;
			MainCanvas.game.recordHit(s, 3);
		}
		pause(phase == PLACE_KICK ? 72 : 73, KICK_OFF, 1 - s);
	}

	/** The pitch from the camera over the ball, the players, the mini-map, HUD, panels and texts. */
	public void paint(Graphics g) {
		Renderer r = MainCanvas.renderer;
		Actors a = MainCanvas.actors;
		Ball b = MainCanvas.ball;
		MenuScreen screens = MainCanvas.screens;
		int bz = b.y < TOP ? TOP : b.y > BOTTOM ? BOTTOM : b.y;
		int camY = bz - 240 < -32 ? -32 : bz - 240;
		r.setGraphics(g);
		r.renderScene(b.x * r.scaleTable[bz] >> 16, camY);
		r.drawPosts();
		for (int s = 0; s < 2; s++) {
			for (int i = 0; i < active[s]; i++) {
				int z = a.y[s][i];
				int scale = r.scaleTable[z < TOP ? TOP : z > BOTTOM ? BOTTOM : z];
				int x = (a.x[s][i] * scale >> 16) + 176 - r.camX;
				int y = z - r.camY;
				int w = 10 * scale >> 16, h = 24 * scale >> 16;
				g.setColor(0);
				g.fillRect(x - w / 2 - 1, y - h - 1, w + 2, h + 2);
				g.setColor(s == 0 ? r.playerColor : r.opponentColor);
				g.fillRect(x - w / 2, y - h, w, h);
				g.setColor(0xF0C090);
				g.fillRect(x - w / 4, y - h - w / 2, w / 2, w / 2);
				if (s == human && i == controlled && phase != FULL_TIME) {
					MainCanvas.arrowSprite.setFrame(0);
					MainCanvas.arrowSprite.setTransform(Sprite.TRANS_NONE);
					MainCanvas.arrowSprite.setRefPixelPosition(x, y - h - 14);
					MainCanvas.arrowSprite.paint(g);
				}
			}
		}
		int scale = r.scaleTable[bz];
		g.setColor(0x804010);
		g.fillArc((b.x * scale >> 16) + 176 - r.camX - 4, b.y - r.camY - height - 6, 8, 6, 0, 360);
		r.drawWires();
		r.renderOverlay(g);
		screens.drawHud(g, MainCanvas.players.scores[0], MainCanvas.players.scores[1]);
		try {
			if (introTicks == 1) {
				screens.drawStaticPanel(g);
			} else if (introTicks < 20) {
				screens.slidePanelIn(g);
			} else if (phase == FULL_TIME) {
				screens.slidePanelOut(g);
			}
		} catch (ArrayIndexOutOfBoundsException offScreen) {
			// The emulator's drawRGB does not clip: a sliding panel is drawn up to the screen edge.
		}
		g.setClip(0, 0, 352, 416);
		if (message >= 0) {
			MainCanvas.texts.drawText(g, message, 176, 200, 3, 0);
		}
	}
}
