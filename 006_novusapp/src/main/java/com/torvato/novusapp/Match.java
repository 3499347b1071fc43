package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;

/**
 * The match core that quick matches, tournament matches, practice drills and challenges all run
 * through. Side 0 attacks towards x = +1280 (the right try line), side 1 towards -1280; rows run
 * from the touchline at 64 to the one at 864, the posts stand on rows 416 and 512.
 * The steered player runs by the arrows; with the ball FIRE passes and select starts the power
 * meter, a second select kicks. Back pauses. The score is GameCore.settings.scores and the
 * clock GameCore.settings.matchTime, which the HUD draws.
 */
public final class Match {
	/** Events as TournamentScreen.countEvent counts them (labels 146-155); MISS is a missed kick at goal. */
	static final int TRY = 0, CONVERSION = 1, PENALTY = 2, DROP_GOAL = 3, TACKLE = 4, PASS = 5, KICK = 6, RUCK = 7,
			LINE_OUT = 8, SCRUM = 9, MISS = 10;
	static final int[] POINTS = { 5, 2, 3, 3, 0, 0, 0, 0, 0, 0, 0 };
	/** Per drill (passing, kicking, tackling, running): the player's scoring event, and the event and side scoring against. */
	static final int[] DRILL_GOOD = { PASS, PENALTY, TACKLE, TRY }, DRILL_BAD = { SCRUM, MISS, TRY, TACKLE },
			DRILL_BAD_SIDE = { 1, 0, 1, 1 };
	static final int TOP = 64, BOTTOM = 864, TRY_LINE = 1280, DEAD_BALL = 1536, POSTS = 464, POST_GAP = 48, BEST = 48;
	static final int KICK_OFF = 0, PLAY = 1, RESTART = 2, PLACE_KICK = 3, HALF_TIME = 4, FULL_TIME = 5;
	static final int MATCH = 0, DRILL = 1, CHALLENGE = 2;

	/** Frames a match minute lasts. */
	int minuteFrames = 15;
	public int phase, mode, drill;
	int timer, frames;
	/** The minute the match ends at: 80, or 10 for a drill. */
	int endMinute;
	final int[] team = new int[2];
	final boolean[] cpu = new boolean[2];
	/** The side holding the ball (-1 while it flies or lies loose), and the shirt carrying it. */
	public int owner, carrier;
	/** The shirt each side's player steers. */
	final int[] steered = new int[2];
	final int[][] down = new int[2][15];
	/** The ball's flight: from, to, frame and length; its kind (PASS, KICK or a place kick's CONVERSION/PENALTY). */
	int fromX, fromY, toX, toY, flightT, flightLen, peak, kind = -1, kickSide, receiver;
	public int height;
	/** The power meter: running, its level in pixels and its step. */
	public boolean charging;
	int meter, meterStep;
	int restartSide, restartX, restartY, resume;
	boolean drillRestart;

	private static MatchState settings() {
		return GameCore.settings;
	}

	static int dir(int side) {
		return side == 0 ? 1 : -1;
	}

	static int clamp(int v, int lo, int hi) {
		return v < lo ? lo : v > hi ? hi : v;
	}

	/** A team stat (0 speed .. 5 stamina, 6 luck); the chosen bonus counts for the player's side of a tournament match. */
	int stat(int side, int i) {
		TournamentScreen t = GameCore.game;
		boolean bonus = t.matchActive && !cpu[side];
		if (i == 6) {
			return bonus ? t.modifiers[6] : 0;
		}
		return bonus ? t.getStat(team[side], i) : t.teamStats[team[side]][i];
	}

	/** Units a frame: speed, less what stamina fails to hold as the clock runs. */
	int speed(int side) {
		int s = 6 + stat(side, 0) / 10;
		return s - s * settings().matchTime * (100 - clamp(stat(side, 5), 0, 100)) / 24000;
	}

	/** Starts the match the menus set up: a drill, a challenge or a match, behind the kick-off bars. */
	public void start(int barFrames) {
		TournamentScreen t = GameCore.game;
		team[0] = TournamentScreen.leftTeam;
		team[1] = TournamentScreen.rightTeam;
		mode = t.hasLevel ? CHALLENGE : TournamentScreen.stateChanged ? DRILL : MATCH;
		if (mode == DRILL) {
			settings().setLocked(0, false);
			settings().setLocked(1, true);
			drill = GameCore.meter.drill;
		}
		cpu[0] = settings().leftLocked;
		cpu[1] = settings().rightLocked;
		settings().scores[0] = settings().scores[1] = settings().matchTime = 0;
		endMinute = mode == DRILL ? 10 : 80;
		if (mode == CHALLENGE) {
			settings().scores[0] = t.getLevelWidth();
			settings().scores[1] = t.getLevelHeight();
			settings().matchTime = t.getLevelCount();
		}
		frames = 0;
		if (mode == DRILL) {
			drillSetup();
		} else {
			formation(0, 0, POSTS);
		}
		resume = phase;
		phase = KICK_OFF;
		timer = barFrames;
	}

	/** Play restarts with the side given holding the ball at x, y, the others in their lines around it. */
	void formation(int side, int x, int y) {
		Players p = Game.players;
		int d = dir(side);
		for (int i = 0; i < 15; i++) {
			p.x[side][i] = clamp(x - d * (40 + Math.abs(i - 7) * 25), -DEAD_BALL, DEAD_BALL);
			p.y[side][i] = clamp(y + (i - 7) * 40, TOP, BOTTOM);
			p.x[1 - side][i] = clamp(x + d * (130 + (i & 1) * 60), -DEAD_BALL, DEAD_BALL);
			p.y[1 - side][i] = clamp(y + (i - 7) * 45, TOP, BOTTOM);
			down[0][i] = down[1][i] = 0;
		}
		p.x[side][7] = x;
		p.y[side][7] = clamp(y, TOP, BOTTOM);
		owner = side;
		carrier = steered[side] = 7;
		kind = -1;
		height = 0;
		charging = false;
		phase = PLAY;
		follow();
	}

	void follow() {
		Game.ball.x = Game.players.x[owner][carrier];
		Game.ball.y = Game.players.y[owner][carrier];
	}

	/** The drill's set piece: a passing move, a kick at goal, a runner to stop, or a defence to beat. */
	void drillSetup() {
		switch (drill) {
		case 0:
			formation(0, -800, POSTS);
			break;
		case 1:
			placeKick(0, PENALTY, TRY_LINE - 250 - GameCore.random(700), TOP + 100 + GameCore.random(600));
			break;
		case 2:
			formation(1, 600, POSTS);
			break;
		default:
			formation(0, -600, POSTS);
		}
	}

	/** Counts the event and scores it: match points, or a drill's point for or against the player. */
	void event(int side, int ev) {
		GameCore.game.countEvent(side, ev);
		int[] score = settings().scores;
		if (mode != DRILL) {
			score[side] += POINTS[ev];
		} else if (ev == DRILL_GOOD[drill] && side == 0) {
			score[0]++;
		} else if (ev == DRILL_BAD[drill] && side == DRILL_BAD_SIDE[drill]) {
			score[1]++;
		}
	}

	/** The ball is dead: after a short pause play restarts with the side given at x, y (a drill sets up again). */
	void restart(int side, int x, int y) {
		phase = RESTART;
		timer = 15;
		owner = -1;
		kind = -1;
		charging = false;
		drillRestart = mode == DRILL;
		restartSide = side;
		restartX = x;
		restartY = y;
	}

	/** A kick at goal from the spot: a conversion or a penalty; the player's meter starts at once. */
	void placeKick(int side, int type, int x, int y) {
		formation(side, x, y);
		phase = PLACE_KICK;
		kind = type;
		kickSide = side;
		timer = 20;
		charging = !cpu[side];
		meter = 0;
		meterStep = 3;
	}

	public void update() {
		if (GameCore.interrupted || GameCore.backPressed()) {
			GameCore.hud.showPauseMenu();
			GameCore.state = 1;
			return;
		}
		if (phase >= PLAY && phase <= PLACE_KICK && clock()) {
			return;
		}
		switch (phase) {
		case KICK_OFF:
			if (--timer <= 0) {
				phase = resume;
				timer = 20;
				GameCore.state = 2;
			}
			break;
		case RESTART:
			if (--timer <= 0) {
				if (drillRestart) {
					drillSetup();
				} else {
					formation(restartSide, restartX, restartY);
				}
			}
			break;
		case HALF_TIME:
			if (--timer <= 0) {
				formation(1, 0, POSTS);
			}
			break;
		case FULL_TIME:
			if (--timer <= 0 || (timer < 40 && (GameCore.fire() | GameCore.isSelectPressed()))) {
				finish();
			}
			break;
		case PLACE_KICK:
			if (kind >= 0 && owner >= 0) {
				if (cpu[kickSide] ? --timer <= 0 : meterKey()) {
					kick(cpu[kickSide] ? 36 + GameCore.random(16) : meter);
				}
			} else {
				fly();
			}
			break;
		default:
			play();
		}
		GameCore.resetInput();
		PowerMeter.level = charging ? meter << 16 : 0;
		PowerMeter.excess = charging && meter > BEST ? meter - BEST << 16 : 0;
	}

	/** Select (or, at a place kick, FIRE) starts the meter, then kicks at its level; true on the kick. */
	boolean meterKey() {
		if (charging) {
			meter += meterStep;
			if (meter >= 64 || meter <= 0) {
				meterStep = -meterStep;
			}
		}
		if (GameCore.isSelectPressed() || (phase == PLACE_KICK && GameCore.fire())) {
			if (charging) {
				return true;
			}
			charging = true;
			meter = 0;
			meterStep = 3;
		}
		return false;
	}

	/** The clock runs through play, restarts and kicks at goal; true when it calls half time or full time. */
	boolean clock() {
		if (++frames >= minuteFrames) {
			frames = 0;
			int minute = ++settings().matchTime;
			if (minute >= endMinute || minute == 40 && mode != DRILL) {
				phase = minute >= endMinute ? FULL_TIME : HALF_TIME;
				timer = 60;
				charging = false;
				return true;
			}
		}
		return false;
	}

	void play() {
		Players p = Game.players;
		for (int s = 0; s < 2; s++) {
			int tx = owner >= 0 ? p.x[owner][carrier] : toX, ty = owner >= 0 ? p.y[owner][carrier] : toY;
			int first = -1, second = -1;
			for (int i = 0; i < 15; i++) {
				if (down[s][i] == 0 && (owner != s || i != carrier)) {
					if (first < 0 || dist(s, i, tx, ty) < dist(s, first, tx, ty)) {
						second = first;
						first = i;
					} else if (second < 0 || dist(s, i, tx, ty) < dist(s, second, tx, ty)) {
						second = i;
					}
				}
			}
			steered[s] = owner == s ? carrier : first;
			for (int i = 0; i < 15; i++) {
				if (down[s][i] > 0) {
					down[s][i]--;
				} else if (!cpu[s] && i == steered[s]) {
					int keys = GameCore.held;
					int spd = speed(s);
					move(s, i, p.x[s][i] + ((keys >> 5 & 1) - (keys >> 2 & 1)) * spd, p.y[s][i] + ((keys >> 6 & 1) - (keys >> 1 & 1)) * spd);
				} else if (owner == s && i == carrier) {
					int dodge = 0;
					for (int j = 0; j < 15; j++) {
						if (dist(1 - s, j, tx, ty) < 150) {
							dodge = p.y[1 - s][j] > ty ? -8 : 8;
						}
					}
					move(s, i, tx + dir(s) * 100, ty + dodge);
				} else if (owner != s && (i == first || i == second)) {
					move(s, i, tx, ty);
				} else if (owner == s || owner < 0) {
					move(s, i, tx - dir(s) * (40 + Math.abs(i - 7) * 25), ty + (i - 7) * 40);
				} else {
					move(s, i, tx + dir(owner) * 80, ty + (i - 7) * 45);
				}
			}
		}
		if (owner >= 0) {
			carry();
		} else {
			fly();
		}
	}

	int dist(int side, int i, int x, int y) {
		return Math.abs(Game.players.x[side][i] - x) + Math.abs(Game.players.y[side][i] - y);
	}

	void move(int side, int i, int x, int y) {
		int spd = speed(side);
		Players p = Game.players;
		p.x[side][i] = clamp(p.x[side][i] + clamp(x - p.x[side][i], -spd, spd), -DEAD_BALL, DEAD_BALL);
		p.y[side][i] = clamp(p.y[side][i] + clamp(y - p.y[side][i], -spd, spd), TOP, BOTTOM);
	}

	/** The carrier's turn: a try, a tackle, or the carrier's pass or kick. */
	void carry() {
		Players p = Game.players;
		int a = owner, o = 1 - a, x = p.x[a][carrier], y = p.y[a][carrier];
		follow();
		if (dir(a) * x >= TRY_LINE) {
			event(a, TRY);
			if (mode == DRILL) {
				restart(a, 0, POSTS);
			} else {
				placeKick(a, CONVERSION, dir(a) * (TRY_LINE - 200), clamp(y, TOP + 100, BOTTOM - 100));
			}
			return;
		}
		for (int j = 0; j < 15; j++) {
			if (down[o][j] == 0 && dist(o, j, x, y) < 18 + stat(o, 4) / 8) {
				int luck = (stat(o, 6) - stat(a, 6)) / 4;
				if (GameCore.random(100) < clamp(55 + (stat(o, 4) - stat(a, 1)) / 2 + luck, 10, 95)) {
					tackled(x, y, luck);
					return;
				}
				down[o][j] = 15;
			}
		}
		if (cpu[a]) {
			boolean pressed = false;
			for (int j = 0; j < 15; j++) {
				pressed |= dist(o, j, x, y) < 60;
			}
			if (pressed && GameCore.random(8) == 0) {
				pass();
			} else if (dir(a) * x < -(TRY_LINE - 280) && GameCore.random(20) == 0
					|| dir(a) * x > 700 && Math.abs(y - POSTS) < 150 && GameCore.random(60) == 0) {
				kick(40 + GameCore.random(10));
			}
		} else if (GameCore.fire()) {
			pass();
		} else if (meterKey()) {
			kick(meter);
		}
	}

	/** The tackle made: then a ruck, won on strength and luck, from which the winner may get a penalty. */
	void tackled(int x, int y, int luck) {
		int a = owner, o = 1 - a;
		event(o, TACKLE);
		int keep = clamp(65 + (stat(a, 1) - stat(o, 1)) / 2 - luck, 5, 95);
		int winner = GameCore.random(100) < keep ? a : o;
		event(winner, RUCK);
		if (mode != DRILL && GameCore.random(100) < 10 + stat(winner, 6) / 10) {
			placeKick(winner, PENALTY, x, clamp(y, TOP + 100, BOTTOM - 100));
		} else {
			restart(winner, x, y);
		}
	}

	/** To the nearest team-mate; the catch rests on passing and luck, a forward pass is a scrum to the others. */
	void pass() {
		Players p = Game.players;
		int a = owner, x = p.x[a][carrier], y = p.y[a][carrier], best = -1;
		for (int i = 0; i < 15; i++) {
			if (i != carrier && (best < 0 || dist(a, i, x, y) < dist(a, best, x, y))) {
				best = i;
			}
		}
		receiver = best;
		launch(PASS, a, x, y, p.x[a][best], p.y[a][best], (dist(a, best, x, y) >> 5) + 2, 8);
	}

	/** A kick of the meter's level: distance from power and kicking, its aim off by the power past the best and by chance. */
	void kick(int level) {
		Players p = Game.players;
		int a = owner, x = p.x[a][carrier], y = p.y[a][carrier];
		int range = (level > BEST ? BEST : level) * (20 + stat(a, 3)) / 3;
		int spread = clamp(100 - stat(a, 3) / 2 - stat(a, 6) / 2, 8, 100);
		int error = GameCore.random(2 * spread + 1) - spread + (level > BEST ? (level - BEST) * 6 * (GameCore.random(2) * 2 - 1) : 0);
		int type = phase == PLACE_KICK ? kind : KICK;
		if (type == KICK) {
			event(a, KICK);
			launch(KICK, a, x, y, clamp(x + dir(a) * range, -DEAD_BALL, DEAD_BALL), y + error, range / 40 + 8, range / 20);
		} else {
			int aimX = dir(a) * TRY_LINE - x, aimY = POSTS + error - y;
			int d = Math.abs(aimX) + Math.abs(aimY) + 1;
			launch(type, a, x, y, x + aimX * range / d, y + aimY * range / d, range / 40 + 8, range / 20);
		}
	}

	void launch(int type, int side, int x, int y, int tx, int ty, int len, int top) {
		kind = type;
		kickSide = side;
		fromX = x;
		fromY = y;
		toX = tx;
		toY = ty;
		flightT = 0;
		flightLen = len;
		peak = top;
		owner = -1;
		charging = false;
	}

	/** The ball in flight or loose: goals as it crosses the try line above the bar, else where it lands. */
	void fly() {
		Ball b = Game.ball;
		if (kind < 0) {
			for (int s = 0; s < 2; s++) {
				for (int i = 0; i < 15; i++) {
					if (down[s][i] == 0 && dist(s, i, b.x, b.y) < 20) {
						owner = s;
						carrier = i;
						return;
					}
				}
			}
			return;
		}
		int a = kickSide, lastX = b.x;
		flightT++;
		b.x = fromX + (toX - fromX) * flightT / flightLen;
		b.y = fromY + (toY - fromY) * flightT / flightLen;
		height = 4 * peak * flightT * (flightLen - flightT) / (flightLen * flightLen);
		if (kind != PASS && dir(a) * lastX < TRY_LINE && dir(a) * b.x >= TRY_LINE && height > 24
				&& Math.abs(b.y - POSTS) < POST_GAP) {
			event(a, kind == KICK ? DROP_GOAL : kind);
			restart(1 - a, 0, POSTS);
			return;
		}
		if (flightT < flightLen) {
			return;
		}
		height = 0;
		if (kind == PASS) {
			Players p = Game.players;
			if (dir(a) * (p.x[a][receiver] - fromX) <= 0
					&& GameCore.random(100) < 70 + stat(a, 2) / 4 + stat(a, 6) / 4) {
				event(a, PASS);
				owner = a;
				carrier = receiver;
				kind = -1;
			} else {
				event(1 - a, SCRUM);
				restart(1 - a, b.x, b.y);
			}
		} else if (kind != KICK) {
			event(a, MISS);
			restart(1 - a, kind == CONVERSION ? 0 : dir(a) * (TRY_LINE - 280), POSTS);
		} else if (b.y < TOP || b.y > BOTTOM) {
			event(1 - a, LINE_OUT);
			restart(1 - a, b.x, clamp(b.y, TOP, BOTTOM));
		} else if (Math.abs(b.x) >= TRY_LINE) {
			restart(b.x > 0 ? 1 : 0, b.x > 0 ? TRY_LINE - 280 : 280 - TRY_LINE, b.y);
		} else {
			kind = -1;
		}
	}

	/** The result goes to the tournament; a tournament match or drill goes back to its screen (52), any other to the main menu. */
	void finish() {
		PowerMeter.level = PowerMeter.excess = 0;
		GameCore.game.submitResult(settings().scores[0], settings().scores[1]);
		if (GameCore.game.matchActive || mode == DRILL) {
			GameCore.hud.setScreen(52);
		} else {
			GameCore.hud.handleTitleEntry();
		}
		GameCore.state = GameCore.MENUS;
		GameCore.startMusic();
	}

	public void paint(Graphics g) {
		RoadRenderer r = Game.roadRenderer;
		Players p = Game.players;
		Ball b = Game.ball;
		r.setGraphics(g);
		r.setMode(0);
		int row = clamp(b.y, 0, 959);
		r.drawBackground(b.x * r.scaleTable[row] >> 16, b.y - 130);
		r.drawSideMarkers();
		for (int s = 0; s < 2; s++) {
			for (int i = 0; i < 15; i++) {
				int y = p.y[s][i], x = (p.x[s][i] * r.scaleTable[y] >> 16) + 160 - r.offsetX;
				y -= r.offsetY;
				if (x > -16 && x < 336 && y > -8 && y < 264) {
					if (!cpu[s] && i == steered[s] && phase != FULL_TIME) {
						p.drawSprite(2, 0, 0, x, y - 2, 0);
					}
					p.drawSprite(0, down[s][i] > 0 ? 1 : 0, 0, x, y - 24, 0);
					g.setColor(s == 0 ? r.leftColor : r.rightColor);
					g.fillRect(x - 5, y - 18, 10, 8);
				}
			}
		}
		int bx = (b.x * r.scaleTable[row] >> 16) + 160 - r.offsetX, by = b.y - r.offsetY;
		p.drawSprite(3, 0, 0, bx, by - 2, 0);
		p.drawSprite(1, 0, 0, bx, by - 8 - height, 0);
		r.drawPillars();
		GameCore.hud.drawScoreHud(g, settings().scores[0], settings().scores[1]);
		r.paintMinimap(g);
		if (phase == KICK_OFF || phase == HALF_TIME && timer <= 30) {
			GameCore.hud.slideIn(g);
		} else if (phase == FULL_TIME || phase == HALF_TIME) {
			GameCore.hud.slideOut(g);
		}
	}
}
