/*
 * Runs a turn-based artillery battle on BattleScene's 1024 x 512 cell terrain, in which a cell
 * value of 0 is solid ground. setup builds the teams, the mode objects and the worm positions from
 * the chosen level or mode. After it, each update tick moves worms, shots and objects, then steps
 * the state machine held in state: move and aim, weapon at work, settling, banner, handed back.
 * Human turns read GameCanvasView's key flags, while the CPU plans a shot by simulating flights
 * with the same launch and gravity as real shots. Blasts carve the terrain, hurt and throw worms
 * and damage objects; deaths apply only once a turn settles, and then checkOver chooses between
 * the next turn and the banner. draw and drawHud render the world and the overlay, and
 * checkCollision leaves its hit in tileX, tileY for the caller to read right after.
 */
package com.torvato.novusapp;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * The battle's turn side: the teams of worms, their turns, the weapons and their shots, the
 * mode objects (forts, shield generators, crystals, mines), the CPU, the HUD buttons and the
 * terrain ray test. Positions and speeds of worms and shots are in 1/256 px; a worm's point is
 * its foot, in the last air cell above the ground.
 */
public final class TurnManager {

    /**
     * The first solid cell the last checkCollision found.
     */
    public int tileX;
    public int tileY;

    /**
     * The battle's own random numbers (layout, wind).
     */
    static Random random = new Random();

    /**
     * Weapon ids 0..15 are the ones playHuman cycles through with the right soft key, and they
     * index the HUD's weapon names at text 158 + id; FRAGMENT and MISSILE are only shot types,
     * made by cluster bombs, bananas and the air strike.
     */
    static final int BAZOOKA = 0, GRENADE = 1, CLUSTER = 2, BANANA = 3, MINE = 4, SHEEP = 5, TELEPORT = 6,
            BACKFLIP = 7, LASER = 8, JETPACK = 9, PUNCH = 10, EXCAVATOR = 11, AIRSTRIKE = 12, GIRDER = 13,
            ATOM = 14, SURRENDER = 15, FRAGMENT = 16, MISSILE = 17;
    /**
     * Object types stored in objects[k][3]; crystals and armed mines belong to no team (-1).
     */
    static final int FORT = 0, SHIELD = 1, CRYSTAL = 2, ARMED_MINE = 3;
    /**
     * Gravity added to a vertical speed each tick, in 1/256 px per tick, so a quarter pixel per
     * tick per tick; worms and shots both use it, and simulate copies it for the CPU.
     */
    static final int G = 64;
    /**
     * Health bar colours by team, in the same order as font(t) picks red, cyan, green and yellow
     * text.
     */
    static final int[] teamColours = { 0xFF0000, 0x00FFFF, 0x00C000, 0xFFFF00 };

    /**
     * teamCount teams (at most 4, the size of the per-team arrays) own the first wormCount of the
     * 16 worm slots; out marks a surrendered team, and nextWorm is the slot from which that team's
     * next worm is searched.
     */
    int teamCount;
    boolean[] cpu = new boolean[4];
    boolean[] out = new boolean[4];
    int[] crystals = new int[4];
    int[] nextWorm = new int[4];
    int[] weapon = new int[4];
    int wormCount;
    /**
     * Per-worm state in parallel arrays: position and speed in 1/256 px; hp may fall below 0 until
     * the turn settles; dir is 1 facing right, -1 facing left.
     */
    int[] wx = new int[16], wy = new int[16], vx = new int[16], vy = new int[16], hp = new int[16],
            team = new int[16], dir = new int[16];
    boolean[] dead = new boolean[16];
    /** x, y, vx, vy, weapon (-1 = free), fuse, radius, damage, age. */
    int[][] shots = new int[16][9];
    /** x, y, hp (0 = gone), type, team, arming time. */
    int[][] objects = new int[16][6];
    /** 0 move and aim, 1 weapon at work, 2 settling, 3 over (banner), 4 handed back. */
    int state;
    /**
     * timer counts the turn down; aim indexes BattleScene's angle tables and is clamped to
     * -1024..1024 for the player; charge runs 0..64 in steps of 2; actionTicks drives the jetpack
     * and the excavator; settleTicks serves both the settle wait and the banner.
     */
    int level, mode, current, turnTeam, timer, aim, charge, cursorX, cursorY, actionTicks, settleTicks;
    int cpuTicks, cpuCharge, winner, laserTicks, laserX, laserY;
    boolean lastFire;

    /**
     * One-time set-up at start: no collision found yet.
     */
    public void start() {
        // -1 means no hit yet; tileX and tileY change only when checkCollision finds a solid cell.
        tileX = -1;
        tileY = -1;
    }

    static boolean solid(int x, int y) {
        // A cell value of 0 is solid. The girder writes 0 to lay ground, and every terrain test in
        // this class goes through here or through checkCollision.
        return BattleScene.getCellValue(x, y) == 0;
    }

    static int ground(int x) {
        // Scans the column from the top and returns the first solid y, or 512 when the column has
        // none; callers place things at ground(x) - 1, the air cell on top of it.
        int y = 0;
        while (y < 512 && !solid(x, y)) {
            y++;
        }
        return y;
    }

    /**
     * A new battle from the chosen set-up: a campaign level (panelIndex 1..12: the player's three
     * worms against the CPU), the custom game (13: the sliders, 0 player, 2 CPU, 1 no team) or the
     * battle type of GameLogic.mode (quick, survival, forts, shields, crystals).
     */
    void setup() {
        level = GameCanvasView.optionsScreen.panelIndex;
        // Only a quick or mode battle uses GameLogic's battle type; campaign and custom games play
        // with mode 0, so they get no forts, shields or crystals.
        mode = level > 0 ? 0 : GameLogic.mode;
        teamCount = 0;
        wormCount = 0;
        // Every shot slot is freed (weapon -1) and every object slot emptied (hp 0) before teams
        // and objects are added.
        for (int i = 0; i < 16; i++) {
            shots[i][4] = -1;
            objects[i][2] = 0;
        }
        // Each custom slot holds 0 for player, 1 for no team or 2 for CPU; every used slot gets
        // two worms, so four slots give at most 8 worms.
        if (level == 13) {
            for (int i = 0; i < 4; i++) {
                if (MenuScreen.optionValues[i] != 1) {
                    addTeam(MenuScreen.optionValues[i] == 2, 2);
                }
            }
        } else if (level > 0) {
            addTeam(false, 3);
            // The CPU team grows with the level: 1 + level / 5 gives 1 worm for levels 1..4, 2 for
            // 5..9 and 3 for 10..12.
            addTeam(true, 1 + level / 5);
        } else {
            addTeam(false, 2);
            // Survival (mode 1) sets four CPU worms against the player's two; every other quick or
            // mode battle is two against two.
            addTeam(true, mode == 1 ? 4 : 2);
        }
        // Forts (mode 7, 150 hp) or shield generators (mode 6, 80 hp): team 0's stands at x 96,
        // every other team's at x 928.
        for (int t = 0; t < teamCount && (mode == 7 || mode == 6); t++) {
            addObject(t == 0 ? 96 : 928, mode == 7 ? FORT : SHIELD, t, mode == 7 ? 150 : 80);
        }
        // Crystal mode (5) places three neutral crystals at x 384, 512 and 640; the first team to
        // pick up two wins in checkOver.
        for (int i = 0; mode == 5 && i < 3; i++) {
            addObject(384 + i * 128, CRYSTAL, -1, 1);
        }
        for (int i = 0; i < wormCount; i++) {
            int x = 0;
            // Up to 60 random tries for a column whose ground lies above y 470, at least 40 px
            // from every worm already placed and 32 px from every live object; when all fail, the
            // last try is used anyway. In fort and shield modes team 0 starts in x 40..279 and the
            // others in 744..983, near their own objects.
            for (int tries = 0; tries < 60; tries++) {
                x = (mode == 7 || mode == 6) ? (team[i] == 0 ? 40 : 744) + random.nextInt(240) : 32 + random.nextInt(960);
                boolean free = ground(x) < 470;
                for (int j = 0; j < i; j++) {
                    free &= Math.abs((wx[j] >> 8) - x) >= 40;
                }
                for (int j = 0; j < 16; j++) {
                    free &= objects[j][2] <= 0 || Math.abs(objects[j][0] - x) >= 32;
                }
                if (free) {
                    break;
                }
            }
            wx[i] = x << 8;
            // The foot goes in the air cell just above the ground, and each worm starts facing the
            // middle of the 1024 px wide map.
            wy[i] = ground(x) - 1 << 8;
            dir[i] = x < 512 ? 1 : -1;
        }
        state = 0;
        // nextTurn searches from turnTeam + 1, so starting at teamCount - 1 makes team 0 play
        // first.
        turnTeam = teamCount - 1;
        nextTurn();
    }

    void addTeam(boolean isCpu, int worms) {
        // A team's worms take consecutive slots; each team starts with the bazooka, no crystals
        // and its first worm as the next to play.
        int t = teamCount++;
        cpu[t] = isCpu;
        out[t] = false;
        crystals[t] = 0;
        nextWorm[t] = 0;
        weapon[t] = BAZOOKA;
        for (int n = 0; n < worms; n++) {
            int i = wormCount++;
            team[i] = t;
            hp[i] = 100;
            dead[i] = false;
            vx[i] = 0;
            vy[i] = 0;
        }
    }

    void addObject(int x, int type, int t, int health) {
        // Takes the first slot whose hp is 0 or less; when all 16 are taken, nothing is added. The
        // object sits on the ground of its column and gets an arming time of 40 ticks, which only
        // armed mines count down.
        for (int i = 0; i < 16; i++) {
            int[] o = objects[i];
            if (o[2] <= 0) {
                o[0] = x;
                o[1] = ground(x) - 1;
                o[2] = health;
                o[3] = type;
                o[4] = t;
                o[5] = 40;
                return;
            }
        }
    }

    boolean teamAlive(int t) {
        if (out[t]) {
            return false;
        }
        // Outside forts mode every team counts as having a fort; inside it, a team without a
        // standing fort of its own is out even with living worms.
        boolean fort = mode != 7;
        for (int i = 0; i < 16; i++) {
            fort |= objects[i][2] > 0 && objects[i][3] == FORT && objects[i][4] == t;
        }
        if (!fort) {
            return false;
        }
        for (int i = 0; i < wormCount; i++) {
            if (team[i] == t && !dead[i]) {
                return true;
            }
        }
        return false;
    }

    boolean shielded(int t) {
        // hurt halves a team's damage while any of its shield generators stands.
        for (int i = 0; i < 16; i++) {
            if (objects[i][2] > 0 && objects[i][3] == SHIELD && objects[i][4] == t) {
                return true;
            }
        }
        return false;
    }

    /**
     * The next team still in the battle, its next living worm, a new wind and the 30-second clock.
     */
    void nextTurn() {
        // k runs up to teamCount, so the team that just played is tried last; when no team is
        // alive, turnTeam stays as it is.
        for (int k = 1; k <= teamCount; k++) {
            int t = (turnTeam + k) % teamCount;
            if (teamAlive(t)) {
                turnTeam = t;
                break;
            }
        }
        // Scans all worm slots cyclically from the team's nextWorm, so a team's worms take turns
        // in slot order; nextWorm may become wormCount, which the modulo wraps to 0.
        for (int k = 0; k < wormCount; k++) {
            int i = (nextWorm[turnTeam] + k) % wormCount;
            if (team[i] == turnTeam && !dead[i]) {
                current = i;
                nextWorm[turnTeam] = i + 1;
                break;
            }
        }
        // 600 ticks; the HUD shows timer / 20, so the clock starts at 30.
        timer = 600;
        GameCanvasView.gameWorld.setAim(random.nextInt(201) - 100);
        // A random value in -100..100 goes to the world's setAim each turn. The aim then starts at
        // 256, the cursor 60 px above the worm, and cpuTicks gives the CPU 20 ticks of thinking.
        aim = 256;
        charge = 0;
        cursorX = wx[current] >> 8;
        cursorY = (wy[current] >> 8) - 60;
        cpuTicks = 20;
        state = 0;
    }

    /**
     * Ends the battle when at most one team is left or a team holds two crystals.
     */
    boolean checkOver() {
        // Two crystals win at once, before any team is counted. Otherwise the last living team
        // found becomes the winner; when none is left, winner stays -1 and the battle ends as a
        // draw.
        int alive = 0;
        winner = -1;
        for (int t = 0; t < teamCount; t++) {
            if (crystals[t] >= 2) {
                winner = t;
                return true;
            }
            if (teamAlive(t)) {
                alive++;
                winner = t;
            }
        }
        if (alive > 1) {
            winner = -1;
            return false;
        }
        return true;
    }

    /**
     * One battle tick.
     */
    void update() {
        // Once the result has been handed to the menus, the battle no longer ticks.
        if (state == 4) {
            return;
        }
        // The soft key and the fire press are read every tick, also during CPU turns and the
        // banner, so a press made then is used up; fireEdge is true only on the tick fire goes
        // from released to held.
        boolean weaponKey = GameCanvasView.consumeSoftKeyRight();
        boolean fire = GameCanvasView.firePressed;
        boolean fireEdge = fire && !lastFire;
        lastFire = fire;
        if (laserTicks > 0) {
            laserTicks--;
        }
        boolean moving = false;
        // Everything moves before the turn logic runs. moving is true while any living worm falls
        // or flies or any shot is in play, and it holds back the step from weapon at work to
        // settling.
        for (int i = 0; i < wormCount; i++) {
            if (!dead[i]) {
                moving |= moveWorm(i);
            }
        }
        for (int i = 0; i < 16; i++) {
            if (shots[i][4] >= 0) {
                // Only a human turn's fire press reaches the shots, where it sets off a walking
                // sheep.
                moveShot(shots[i], fireEdge && !cpu[turnTeam]);
                moving = true;
            }
        }
        updateObjects();
        // The banner stays 60 ticks. A campaign battle won by team 0, the player, then marks the
        // next planet as open before the start menu is opened.
        if (state == 3) {
            if (--settleTicks <= 0) {
                state = 4;
                boolean campaign = level >= 1 && level <= 12;
                if (campaign && winner == 0) {
                    GameCanvasView.optionsScreen.isReady = true;
                }
                GameCanvasView.mainMenu.openStartMenu(campaign);
            }
            return;
        }
        if (state == 0) {
            // The turn ends when the current worm has died or its 600 ticks run out; timer counts
            // down only while the worm lives.
            if (dead[current] || --timer <= 0) {
                state = 2;
            } else if (cpu[turnTeam]) {
                playCpu();
            } else {
                playHuman(weaponKey, fire, fireEdge);
            }
        } else if (state == 1) {
            // The jetpack or the excavator acts each tick until actionTicks is 0; every other
            // weapon sets it to 0, and the turn waits only for shots and worms to come to rest.
            if (actionTicks > 0) {
                act(fireEdge);
            } else if (!moving) {
                state = 2;
            }
        }
        if (state == 2) {
            // Any motion resets the wait to 10 still ticks. settleTicks is 0 or below whenever
            // state 2 is entered, so a turn that ends with nothing moving resolves on the same
            // tick.
            if (moving) {
                settleTicks = 10;
            } else if (--settleTicks <= 0) {
                for (int i = 0; i < wormCount; i++) {
                    // Deaths are applied only here, after everything has settled: each worm at 0
                    // hp or below is marked dead and gets a blast effect of size 16 at its body;
                    // drowned worms were already marked in moveWorm.
                    if (!dead[i] && hp[i] <= 0) {
                        dead[i] = true;
                        GameCanvasView.gameWorld.addProjectile(wx[i] >> 8, (wy[i] >> 8) - 8, 16);
                    }
                }
                if (checkOver()) {
                    state = 3;
                    settleTicks = 60;
                } else {
                    nextTurn();
                }
            }
        }
    }

    static boolean charged(int w) {
        // Charged weapons fire on release or at full charge; all others fire on the press edge.
        return w <= MINE || w == ATOM;
    }

    /**
     * Cursor weapons are aimed with a cursor moved by the arrows, not with the aim angle.
     */
    static boolean cursorWeapon(int w) {
        return w == TELEPORT || w == AIRSTRIKE || w == GIRDER;
    }

    void playHuman(boolean weaponKey, boolean fire, boolean fireEdge) {
        int t = turnTeam;
        if (weaponKey) {
            // Only ids 0..15 can be reached; changing weapon also drops any charge under way.
            weapon[t] = (weapon[t] + 1) % 16;
            charge = 0;
        }
        int w = weapon[t];
        if (cursorWeapon(w)) {
            cursorX += GameCanvasView.leftPressed ? -8 : GameCanvasView.rightPressed ? 8 : 0;
            cursorY += GameCanvasView.upPressed ? -8 : GameCanvasView.downPressed ? 8 : 0;
            // The cursor moves 8 px per tick and stays on the map, no lower than y 470.
            cursorX = Math.max(0, Math.min(1023, cursorX));
            cursorY = Math.max(0, Math.min(470, cursorY));
        } else if (charge == 0) {
            if (GameCanvasView.leftPressed) {
                walk(current, -1);
            } else if (GameCanvasView.rightPressed) {
                walk(current, 1);
            }
            // Up and down turn the aim by 32 per tick, so crossing the whole span of -1024..1024
            // takes 64 ticks.
            aim += GameCanvasView.upPressed ? 32 : GameCanvasView.downPressed ? -32 : 0;
            aim = Math.max(-1024, Math.min(1024, aim));
            // Key 1 jumps only from rest on solid ground: 1.5 px per tick forward and 4 px per
            // tick up, which G brings to zero after 16 ticks.
            if (GameCanvasView.keyOnePressed && vy[current] == 0 && solid(wx[current] >> 8, (wy[current] >> 8) + 1)) {
                vx[current] = dir[current] * 384;
                vy[current] = -1024;
                GameCanvasView.playSound(0);
            }
        }
        if (charged(w)) {
            if (fire) {
                // Charge grows by 2 per tick, so holding fire for 32 ticks fires by itself at the
                // full charge of 64.
                charge += 2;
                if (charge >= 64) {
                    fireWeapon();
                }
            } else if (charge > 0) {
                fireWeapon();
            }
        } else if (fireEdge) {
            fireWeapon();
        }
    }

    /**
     * The CPU aims at the nearest worm of a team still in the battle: it thinks for a second,
     * searches the angle and power whose flight lands nearest, then charges and fires.
     */
    void playCpu() {
        // cpuTicks starts at 20 in nextTurn and the plan is made on the tick it reaches 0. Charge
        // then rises by 2 per tick to the planned even value, so it meets cpuCharge exactly.
        if (cpuTicks > 0) {
            if (--cpuTicks == 0) {
                plan();
            }
        } else if (charge < cpuCharge) {
            charge += 2;
        } else {
            fireWeapon();
        }
    }

    void plan() {
        int x = wx[current] >> 8, y = wy[current] >> 8;
        int target = -1;
        // Nearest by horizontal distance only, and ties keep the lower slot. With no target left,
        // the CPU passes its turn.
        for (int i = 0; i < wormCount; i++) {
            if (!dead[i] && team[i] != turnTeam && teamAlive(team[i])
                    && (target < 0 || Math.abs((wx[i] >> 8) - x) < Math.abs((wx[target] >> 8) - x))) {
                target = i;
            }
        }
        if (target < 0) {
            state = 2;
            return;
        }
        // The aim point is 6 px above the target's foot, inside the hit box that simulate checks.
        int tx = wx[target] >> 8, ty = (wy[target] >> 8) - 6;
        dir[current] = tx >= x ? 1 : -1;
        int wind = GameCanvasView.gameWorld.wind;
        // With a wind beyond ±60 the CPU takes the grenade, which the wind does not push;
        // otherwise it takes the bazooka.
        weapon[turnTeam] = wind > 60 || wind < -60 ? GRENADE : BAZOOKA;
        int best = Integer.MAX_VALUE;
        // A grid search over 20 angles, -256 to 960 in steps of 64, and 29 charges, 8 to 64 in
        // steps of 2: 580 flights of up to 300 ticks each. Ties keep the first best, and a score
        // of 0 is a direct hit.
        for (int a = -256; a <= 960; a += 64) {
            for (int c = 8; c <= 64; c += 2) {
                int d = simulate(a, c, tx, ty);
                if (d < best) {
                    best = d;
                    aim = a;
                    cpuCharge = c;
                }
            }
        }
        charge = 0;
    }

    /**
     * Flies a shot of the current worm at the angle and charge given to its first contact (a
     * grenade's bounces are not followed); returns how far from the target point it ends (far
     * when it lands next to the thrower).
     */
    int simulate(int a, int c, int tx, int ty) {
        int[] s = new int[9];
        launch(s, a, c);
        // Only the bazooka drifts with the wind, as in moveShot.
        boolean wind = weapon[turnTeam] == BAZOOKA;
        for (int n = 0; n < 300; n++) {
            int x0 = s[0] >> 8, y0 = s[1] >> 8;
            s[3] += G;
            s[2] += wind ? GameCanvasView.gameWorld.wind / 4 : 0;
            s[0] += s[2];
            s[1] += s[3];
            int x1 = s[0] >> 8, y1 = s[1] >> 8;
            // Passing within 8 px across and 10 px up or down of the target point counts as a hit
            // and scores 0.
            if (Math.abs(x1 - tx) < 8 && Math.abs(y1 - ty) < 10) {
                return 0;
            }
            if (checkCollision(x0, y0, x1, y1) || y1 > 480) {
                // On terrain or below y 480, the score is the Manhattan distance to the target.
                // 1000 is added when the impact lies within 40 px (Manhattan) of the thrower's
                // foot, so a self-hit loses to any nearby landing.
                int self = Math.abs(x1 - (wx[current] >> 8)) + Math.abs(y1 - (wy[current] >> 8));
                return Math.abs(x1 - tx) + Math.abs(y1 - ty) + (self < 40 ? 1000 : 0);
            }
        }
        // A flight still going after 300 ticks scores 100000, worse than any landing.
        return 100000;
    }

    void launch(int[] s, int a, int c) {
        // dir mirrors the angle to the side the worm faces; the minus makes a positive sine point
        // up the screen.
        int dx = BattleScene.cosTable[a & 0xFFF] * dir[current] >> 8;
        int dy = -BattleScene.sinTable[a & 0xFFF] >> 8;
        // The shot starts 10 unit-vector steps out along the aim, from a point 10 px above the
        // foot.
        s[0] = wx[current] + dx * 10;
        s[1] = wy[current] - (10 << 8) + dy * 10;
        // Speed is the direction times charge * 11 / 64: full charge 64 gives 11 times the unit
        // vector per tick, and charge 8 gives 1.375 times.
        s[2] = dx * c * 11 >> 6;
        s[3] = dy * c * 11 >> 6;
    }

    int addShot(int x, int y, int sx, int sy, int w, int fuse, int r, int damage) {
        // Takes the first free slot (weapon -1) and returns its index, or returns -1 and adds no
        // shot when all 16 are in use. A fuse of 0 means no fuse, r is the blast radius, and the
        // age starts at 0.
        for (int i = 0; i < 16; i++) {
            int[] s = shots[i];
            if (s[4] < 0) {
                s[0] = x;
                s[1] = y;
                s[2] = sx;
                s[3] = sy;
                s[4] = w;
                s[5] = fuse;
                s[6] = r;
                s[7] = damage;
                s[8] = 0;
                return i;
            }
        }
        return -1;
    }

    /**
     * Uses the team's weapon; the turn then waits for it to finish and everything to settle.
     */
    void fireWeapon() {
        int w = weapon[turnTeam];
        int i = current;
        int x = wx[i] >> 8, y = wy[i] >> 8;
        int[] s = new int[9];
        // Every weapon computes the launch from the current aim and charge, even when it does not
        // use it.
        launch(s, aim, charge);
        // state 1 is set before the switch. A weapon with no shot and no action ticks, such as
        // teleport or surrender, lets the next tick move straight on to settling.
        state = 1;
        actionTicks = 0;
        switch (w) {
        case BAZOOKA:
            // The ballistic weapons differ in fuse, radius and damage: the bazooka (24, 45) has no
            // fuse and bursts on contact, the grenade's 60-tick fuse lets it bounce, and the atom
            // (48, 70) is the largest.
            addShot(s[0], s[1], s[2], s[3], BAZOOKA, 0, 24, 45);
            GameCanvasView.playSound(6);
            break;
        case GRENADE:
            addShot(s[0], s[1], s[2], s[3], GRENADE, 60, 24, 45);
            break;
        case CLUSTER:
            addShot(s[0], s[1], s[2], s[3], CLUSTER, 60, 16, 25);
            break;
        case BANANA:
            addShot(s[0], s[1], s[2], s[3], BANANA, 60, 28, 40);
            break;
        case MINE:
            addShot(s[0], s[1], s[2], s[3], MINE, 0, 20, 35);
            break;
        case ATOM:
            addShot(s[0], s[1], s[2], s[3], ATOM, 80, 48, 70);
            GameCanvasView.playSound(11);
            break;
        case SHEEP:
            // The sheep starts 8 px ahead at the worm's own height. Its x speed holds the walking
            // direction ±1, which moveShot reads as one step per tick.
            addShot(wx[i] + dir[i] * (8 << 8), wy[i], dir[i], 0, SHEEP, 160, 28, 50);
            GameCanvasView.playSound(3);
            break;
        case AIRSTRIKE:
            for (int k = -1; k <= 1; k++) {
                // Three missiles 20 px apart fall from 160 px above the cursor, or from the top of
                // the map, starting at 2 px per tick.
                addShot(cursorX + k * 20 << 8, Math.max(0, cursorY - 160) << 8, 0, 512, MISSILE, 0, 24, 40);
            }
            GameCanvasView.playSound(6);
            break;
        case TELEPORT:
            // A teleport to a solid cell does nothing; vy 1 makes moveWorm treat the worm as
            // airborne, so it drops onto the ground below.
            if (!solid(cursorX, cursorY)) {
                wx[i] = cursorX << 8;
                wy[i] = cursorY << 8;
                vy[i] = 1;
                GameCanvasView.playSound(7);
            }
            break;
        case GIRDER:
            // Fills a 32 x 8 block of cells around the cursor with 0, solid ground, skipping cells
            // off the 1024 x 512 grid, and then redraws those rows.
            for (int gy = cursorY - 4; gy < cursorY + 4; gy++) {
                for (int gx = cursorX - 16; gx < cursorX + 16; gx++) {
                    if (gx >= 0 && gx < 1024 && gy >= 0 && gy < 512) {
                        BattleScene.cells[(gy << 10) + gx] = 0;
                    }
                }
            }
            GameCanvasView.gameWorld.redraw(cursorY - 4, cursorY + 4);
            break;
        case BACKFLIP:
            // Thrown backwards at 1 px per tick and upwards at 5 px per tick.
            vx[i] = -dir[i] * 256;
            vy[i] = -1280;
            GameCanvasView.playSound(0);
            break;
        case LASER:
            int ex = x, ey = y - 10;
            // The beam's end lies 400 * table value >> 16 away along the aim; it is cut short at
            // the first solid cell checkCollision finds.
            int tx = ex + (BattleScene.cosTable[aim & 0xFFF] * dir[i] * 400 >> 16);
            int ty = ey - (BattleScene.sinTable[aim & 0xFFF] * 400 >> 16);
            if (checkCollision(ex, ey, tx, ty)) {
                tx = tileX;
                ty = tileY;
            }
            laserX = tx;
            laserY = ty;
            int steps = Math.max(Math.abs(tx - ex), Math.abs(ty - ey));
            // The beam is sampled at every second point. The first worm other than the shooter
            // within reach takes 30 damage and is thrown, and the beam ends there. The end point
            // loses a disc of radius 4, and the beam is drawn for 6 ticks.
            for (int n = 0; n <= steps; n += 2) {
                int px = ex + (steps == 0 ? 0 : (tx - ex) * n / steps), py = ey + (steps == 0 ? 0 : (ty - ey) * n / steps);
                int hit = wormAt(px, py, 8, i);
                if (hit >= 0) {
                    hurt(hit, 30, dir[i] * 512, -512);
                    laserX = px;
                    laserY = py;
                    break;
                }
            }
            carve(laserX, laserY, 4);
            laserTicks = 6;
            GameCanvasView.playSound(2);
            break;
        case JETPACK:
            actionTicks = 100;
            GameCanvasView.playSound(11);
            break;
        case PUNCH:
            // The punch hits every living worm 0..20 px in front and within 16 px up or down, for
            // 30 damage and a throw forward and up.
            for (int k = 0; k < wormCount; k++) {
                int dx = ((wx[k] - wx[i]) >> 8) * dir[i];
                if (k != i && !dead[k] && dx >= 0 && dx <= 20 && Math.abs((wy[k] - wy[i]) >> 8) <= 16) {
                    hurt(k, 30, dir[i] * 768, -1024);
                }
            }
            GameCanvasView.playSound(8);
            break;
        case EXCAVATOR:
            actionTicks = 40;
            break;
        case SURRENDER:
            // Surrender takes the team out at once: teamAlive then ignores its worms, and if only
            // one team remains, checkOver ends the battle at the settle.
            out[turnTeam] = true;
            break;
        }
        charge = 0;
    }

    /**
     * A tick of the jetpack (up thrusts, left and right steer, fire stops it) or the excavator
     * (digs a tunnel ahead of the worm).
     */
    void act(boolean fireEdge) {
        int i = current;
        actionTicks--;
        if (weapon[turnTeam] == JETPACK) {
            // Fire stops the jetpack at once. Up adds 112 of lift per tick against G's 64, up to a
            // rise of 3 px per tick, and left or right sets a sideways speed of 1 px per tick.
            if (fireEdge) {
                actionTicks = 0;
            }
            if (GameCanvasView.upPressed) {
                vy[i] = Math.max(-768, vy[i] - 112);
            }
            if (GameCanvasView.leftPressed || GameCanvasView.rightPressed) {
                dir[i] = GameCanvasView.leftPressed ? -1 : 1;
                vx[i] = dir[i] * 256;
            }
            // A vertical speed of zero is made 1, so moveWorm keeps moving the worm even while it
            // stands on ground.
            if (vy[i] == 0) {
                vy[i] = 1;
            }
        } else {
            // Each tick the excavator clears a disc of radius 9 centred 6 px ahead of and 8 px
            // above the foot, then walks one pixel in, so 40 ticks dig about 40 px of tunnel.
            carve((wx[i] >> 8) + dir[i] * 6, (wy[i] >> 8) - 8, 9);
            walk(i, dir[i]);
        }
    }

    /**
     * One pixel along the ground, climbing steps of up to 4 px.
     */
    void walk(int i, int d) {
        dir[i] = d;
        // Tries the next column at the same height and up to 4 px higher. Against a taller wall
        // the worm stays but still turns. A step off a ledge leaves air under the foot, and
        // moveWorm then makes the worm fall.
        int x = (wx[i] >> 8) + d, y = wy[i] >> 8;
        for (int up = 0; up <= 4; up++) {
            if (!solid(x, y - up)) {
                wx[i] = x << 8;
                wy[i] = y - up << 8;
                return;
            }
        }
    }

    /**
     * Gravity and flight of a worm; returns true while it moves. A worm in the water drowns, in
     * flight or landed on the ground under the water line.
     */
    boolean moveWorm(int i) {
        int x = wx[i] >> 8, y = wy[i] >> 8;
        // A worm at rest on ground is left alone and does not count as moving.
        if (vx[i] == 0 && vy[i] == 0 && solid(x, y + 1)) {
            return false;
        }
        // Falling speed is capped at 2560, 10 px per tick.
        vy[i] = Math.min(vy[i] + G, 2560);
        int tx = wx[i] + vx[i], ty = wy[i] + vy[i];
        // The move is walked one cell at a time (n is the larger of the x and y distances in px),
        // so a fast worm cannot pass through thin ground. A move under 1 px has n 0, skips the
        // walk and keeps its fraction.
        int n = Math.max(Math.abs((tx >> 8) - x), Math.abs((ty >> 8) - y));
        int px = x, py = y;
        for (int s = 1; s <= n; s++) {
            int nx = x + ((tx >> 8) - x) * s / n, ny = y + ((ty >> 8) - y) * s / n;
            // On hitting ground the worm stops at the last free cell and loses its fraction. On
            // ground it comes to rest; against a wall or ceiling it loses its x speed and any
            // upward speed, and falls on.
            if (solid(nx, ny)) {
                tx = px << 8;
                ty = py << 8;
                if (solid(px, py + 1)) {
                    vx[i] = 0;
                    vy[i] = 0;
                } else {
                    vx[i] = 0;
                    vy[i] = Math.max(vy[i], 0);
                }
                break;
            }
            px = nx;
            py = ny;
        }
        wx[i] = tx;
        wy[i] = ty;
        // A foot at y 478 or below is in the water: the worm is dead at once with 0 hp.
        if ((ty >> 8) >= 478) {
            dead[i] = true;
            hp[i] = 0;
            GameCanvasView.playSound(4);
        }
        // The tick on which a worm lands still counts as moving.
        return true;
    }

    /**
     * Finds the first living worm, by slot, whose body point 8 px above its foot lies within range
     * across and range + 4 up or down; except skips one slot, and -1 skips none.
     */
    int wormAt(int x, int y, int range, int except) {
        for (int k = 0; k < wormCount; k++) {
            if (k != except && !dead[k] && Math.abs((wx[k] >> 8) - x) < range
                    && Math.abs((wy[k] >> 8) - 8 - y) < range + 4) {
                return k;
            }
        }
        return -1;
    }

    void moveShot(int[] s, boolean fireEdge) {
        int w = s[4];
        // Any shot older than 400 ticks goes off where it is.
        if (++s[8] > 400) {
            explode(s);
            return;
        }
        if (w == SHEEP) {
            int x = s[0] >> 8, y = s[1] >> 8;
            // A sheep falls 2 px per tick without ground under it. On ground it steps one pixel in
            // its direction, climbing up to 6 px, and turns back at a taller wall.
            if (!solid(x, y + 1)) {
                s[1] += 2 << 8;
            } else {
                int d = s[2];
                boolean moved = false;
                for (int up = 0; up <= 6 && !moved; up++) {
                    if (!solid(x + d, y - up)) {
                        s[0] = x + d << 8;
                        s[1] = y - up << 8;
                        moved = true;
                    }
                }
                if (!moved) {
                    s[2] = -d;
                }
            }
            // It goes off on the human's fire press, at the end of its 160-tick fuse, next to a
            // worm other than the current one, or in the water.
            if (fireEdge || --s[5] <= 0 || wormAt(s[0] >> 8, (s[1] >> 8) - 4, 10, current) >= 0 || (s[1] >> 8) > 478) {
                explode(s);
            }
            return;
        }
        int x0 = s[0] >> 8, y0 = s[1] >> 8;
        s[3] += G;
        if (w == BAZOOKA) {
            s[2] += GameCanvasView.gameWorld.wind / 4;
        }
        s[0] += s[2];
        s[1] += s[3];
        int x1 = s[0] >> 8, y1 = s[1] >> 8;
        // Bazooka, fragment and missile burst on touching a worm or the ground. For a shot's first
        // 10 ticks the current worm is ignored, so the shot does not burst at its own thrower.
        boolean contact = w == BAZOOKA || w == FRAGMENT || w == MISSILE;
        if (contact && wormAt(x1, y1, 6, s[8] < 10 ? current : -1) >= 0) {
            explode(s);
            return;
        }
        if (checkCollision(x0, y0, x1, y1)) {
            if (contact) {
                // A contact shot bursts at the solid cell it hit, which checkCollision left in
                // tileX, tileY.
                s[0] = tileX << 8;
                s[1] = tileY << 8;
                explode(s);
                return;
            }
            // The other shots bounce: back to the last free pixel, with the x speed reversed and
            // halved when the side cell is solid; the y speed is reversed and halved, and x cut to
            // 3/4, when the cell above or below is solid or the side one is free. Example: vx 512
            // and vy 1024 into flat ground give vx 384 and vy -512.
            s[0] = x0 << 8;
            s[1] = y0 << 8;
            if (solid(x1, y0)) {
                s[2] = -s[2] / 2;
            }
            if (solid(x0, y1) || !solid(x1, y0)) {
                s[3] = -s[3] / 2;
                s[2] = s[2] * 3 / 4;
            }
            // A slow bounce on ground ends the flight, that is, a vertical speed under 128 after
            // the bounce. A resting mine frees its slot and becomes an armed mine object; a
            // resting grenade waits for its fuse.
            if (Math.abs(s[3]) < 128 && solid(x0, y0 + 1)) {
                s[2] = 0;
                s[3] = 0;
                if (w == MINE) {
                    s[4] = -1;
                    addObject(x0, ARMED_MINE, -1, 1);
                    return;
                }
            }
        }
        // Shots more than 64 px off either side, or in the water, vanish with a sound and no
        // blast.
        if (x1 < -64 || x1 > 1088 || y1 > 478) {
            s[4] = -1;
            GameCanvasView.playSound(4);
            return;
        }
        // A fuse above 0 counts down one per tick and fires at 0; a fuse of 0 never fires.
        if (s[5] > 0 && --s[5] == 0) {
            explode(s);
        }
    }

    /**
     * A blast: the ground in the radius goes, worms near it lose health (halved by their team's
     * shield generator) and are thrown, forts and shield generators are hurt, mines go off, and a
     * cluster bomb or banana throws its fragments.
     */
    void explode(int[] s) {
        int x = s[0] >> 8, y = s[1] >> 8, r = s[6], damage = s[7], w = s[4];
        // The slot is freed first, so the fragments can reuse it.
        s[4] = -1;
        blast(x, y, r, damage);
        // Cluster bombs throw 4 fragments with x speeds -384, -192, 0 and 192; bananas throw 5,
        // from -384 to 384 in steps of 192. Each goes up at 2.5 to about 3.5 px per tick.
        for (int k = 0; (w == CLUSTER || w == BANANA) && k < (w == CLUSTER ? 4 : 5); k++) {
            addShot(x << 8, y - 4 << 8, (k * 2 - 4) * 96, -(640 + random.nextInt(256)), FRAGMENT, 0,
                    w == CLUSTER ? 12 : 20, w == CLUSTER ? 15 : 25);
        }
    }

    /**
     * Shared by shots and armed mines.
     */
    void blast(int x, int y, int r, int damage) {
        carve(x, y, r);
        GameCanvasView.gameWorld.addProjectile(x, y, r);
        GameCanvasView.playSound(1);
        GameCanvasView.spriteLoader.shakeTime = 6;
        // Worms are measured from a point 8 px above the foot and are hurt up to r + 8 away, with
        // damage falling off linearly. Example: bazooka r 24 and damage 45 give reach 32, so a
        // worm 16 px away takes 45 * 16 / 32 = 22 and is thrown up at 768 + 384 = 1152, 4.5 px per
        // tick. The thrower counts like any other worm.
        int reach = r + 8;
        for (int k = 0; k < wormCount; k++) {
            int dx = (wx[k] >> 8) - x, dy = (wy[k] >> 8) - 8 - y;
            int d = (int) Math.sqrt(dx * dx + dy * dy);
            if (!dead[k] && d < reach) {
                // The x throw is dx * 768 / (d + 1), up to 3 px per tick away from the blast.
                hurt(k, damage * (reach - d) / reach, dx * 768 / (d + 1), -768 - 256 * (reach - d) / reach * 3);
            }
        }
        for (int k = 0; k < 16; k++) {
            int[] o = objects[k];
            // Objects use a Manhattan distance to a point 12 px above their base and take the full
            // damage within r + 16. Crystals are untouched, and an armed mine is flagged -1 so
            // that updateObjects sets it off.
            int d = Math.abs(o[0] - x) + Math.abs(o[1] - 12 - y);
            if (o[2] > 0 && o[3] != CRYSTAL && d < r + 16) {
                if (o[3] == ARMED_MINE) {
                    o[5] = -1;
                } else {
                    o[2] -= damage;
                }
            }
        }
    }

    void hurt(int k, int damage, int kx, int ky) {
        // A shielded team takes half, rounded down, so 45 becomes 22. The throw replaces the
        // worm's speed; hp may go below 0, and death waits for the settle in update.
        hp[k] -= shielded(team[k]) ? damage / 2 : damage;
        vx[k] = kx;
        vy[k] = ky;
        GameCanvasView.playSound(9);
    }

    void carve(int x, int y, int r) {
        // Each cell of the disc is cleared on its own through carveVertical with equal top and
        // bottom, so r 24 tests 49 x 49 cells. Only the rows y - r..y + r are redrawn.
        for (int dy = -r; dy <= r; dy++) {
            for (int dx = -r; dx <= r; dx++) {
                if (dx * dx + dy * dy <= r * r) {
                    BattleScene.carveVertical(x + dx, y + dy, y + dy);
                }
            }
        }
        GameCanvasView.gameWorld.redraw(y - r, y + r);
    }

    /**
     * Objects fall when their ground is gone; an armed mine goes off when a worm comes near (or a
     * blast reached it); a worm picks up a crystal it touches.
     */
    void updateObjects() {
        for (int k = 0; k < 16; k++) {
            int[] o = objects[k];
            if (o[2] <= 0) {
                continue;
            }
            // An object without ground below falls 1 px per tick and is gone once it is below y
            // 478.
            if (!solid(o[0], o[1] + 1)) {
                if (++o[1] > 478) {
                    o[2] = 0;
                }
            }
            if (o[3] == ARMED_MINE) {
                // An armed mine waits 40 ticks, then goes off when a worm comes within 16 px of a
                // point 4 px above it; a blast's -1 sets it off even before it is armed. Its hp is
                // cleared first, so its own blast skips it.
                if (o[5] > 0) {
                    o[5]--;
                } else if (o[5] < 0 || wormAt(o[0], o[1] - 4, 16, -1) >= 0) {
                    o[2] = 0;
                    blast(o[0], o[1], 20, 35);
                }
            } else if (o[3] == CRYSTAL) {
                // Any worm, of any team, that touches a crystal scores it for its team, and the
                // crystal is gone.
                int k2 = wormAt(o[0], o[1] - 6, 12, -1);
                if (k2 >= 0) {
                    o[2] = 0;
                    crystals[team[k2]]++;
                    GameCanvasView.playSound(5);
                }
            }
        }
    }

    static int font(int t) {
        // Same order as teamColours; team 3 gets yellow.
        switch (t) {
        case 0:
            return GameCanvasView.redFontImageId;
        case 1:
            return GameCanvasView.cyanFontImageId;
        case 2:
            return GameCanvasView.greenFontImageId;
        default:
            return GameCanvasView.yellowFontImageId;
        }
    }

    /**
     * Where the camera looks: the flying shot, the cursor of a cursor weapon, or the worm.
     */
    int focusX() {
        // Slot order decides which of several live shots the camera follows.
        for (int i = 0; i < 16; i++) {
            if (shots[i][4] >= 0) {
                return shots[i][0] >> 8;
            }
        }
        // The cursor is followed only on a human turn while a cursor weapon is being aimed.
        return state == 0 && cursorWeapon(weapon[turnTeam]) && !cpu[turnTeam] ? cursorX : wx[current] >> 8;
    }

    int focusY() {
        for (int i = 0; i < 16; i++) {
            if (shots[i][4] >= 0) {
                return shots[i][1] >> 8;
            }
        }
        // The y point sits below the thing followed: 60 px below the cursor, or 20 px below the
        // worm's foot.
        return state == 0 && cursorWeapon(weapon[turnTeam]) && !cpu[turnTeam] ? cursorY + 60 : (wy[current] >> 8) + 20;
    }

    /**
     * The world's part of the battle: objects, worms with their health, shots, the aim.
     */
    void draw(Graphics g) {
        SpriteRenderer r = GameCanvasView.spriteLoader;
        for (int k = 0; k < 16; k++) {
            int[] o = objects[k];
            if (o[2] > 0) {
                // Forts and shield generators show their hp 44 px above them, in their team's
                // colour.
                int id = o[3] == FORT ? GameCanvasView.fortressImageId : o[3] == SHIELD ? GameCanvasView.shieldGenImageId
                        : o[3] == CRYSTAL ? GameCanvasView.annelCrystalImageId : GameCanvasView.proxMineOnImageId;
                r.drawSprite(id, o[0], o[1], 0, 0);
                if (o[3] == FORT || o[3] == SHIELD) {
                    r.drawTextAt(o[2], o[0], o[1] - 44, font(o[4]));
                }
            }
        }
        for (int i = 0; i < wormCount; i++) {
            int x = wx[i] >> 8, y = wy[i] >> 8;
            if (dead[i]) {
                r.drawSprite(GameCanvasView.gravestoneImageId, x, y, 0, 0);
                continue;
            }
            // The last argument 1 mirrors the sprite of a worm facing left. A surrendered team's
            // worms carry a flag 24 px up, and each living worm shows its hp 22 px up.
            r.drawSprite(GameCanvasView.moveFrames[team[i]], x, y, 0, dir[i] < 0 ? 1 : 0);
            if (out[team[i]]) {
                r.drawSprite(GameCanvasView.surrenderFlagImageId, x, y - 24, 0, 0);
            }
            r.drawTextAt(hp[i], x, y - 22, font(team[i]));
        }
        for (int i = 0; i < 16; i++) {
            int[] s = shots[i];
            if (s[4] >= 0) {
                int w = s[4];
                int id = w == GRENADE ? GameCanvasView.timeFragImageId : w == CLUSTER || w == FRAGMENT ? GameCanvasView.clusterFragImageId
                        : w == BANANA ? GameCanvasView.bananaImageId : w == MINE ? GameCanvasView.proxMineOffImageId
                        : w == SHEEP ? GameCanvasView.robosheepImageId : w == ATOM ? GameCanvasView.atomPackImageId
                        : w == MISSILE ? GameCanvasView.airstrikeMissileImageId : GameCanvasView.impactFragImageId;
                // Only the bazooka's sprite turns with its flight: the angle plus 1024, divided by
                // 256 and taken modulo 16, picks one of 16 frames.
                int heading = (SpriteRenderer.atan2Angle(s[2], s[3]) + 1024 >> 8) & 15;
                r.drawSprite(id, s[0] >> 8, (s[1] >> 8) + 6, id == GameCanvasView.impactFragImageId ? heading : 0, 0);
            }
        }
        if (laserTicks > 0) {
            r.drawLine(wx[current] >> 8, (wy[current] >> 8) - 10, laserX, laserY, 0xFF2020);
        }
        // Markers show only while the turn is being played or a weapon is at work, and never for a
        // dead worm.
        if (state != 0 && state != 1 || dead[current]) {
            return;
        }
        int x = wx[current] >> 8, y = wy[current] >> 8;
        // The arrow bobs 0..7 px with the clock, one pixel every 2 ticks.
        r.drawSprite(GameCanvasView.arrowImageId, x, y - 30 - (timer >> 1 & 7), 0, 0);
        if (state == 0 && cpu[turnTeam] && cpuTicks > 0) {
            r.drawSprite(GameCanvasView.thoughtBalloonImageId, x + 16, y - 24, 0, 0);
        } else if (state == 0 && cursorWeapon(weapon[turnTeam])) {
            r.drawSprite(GameCanvasView.crosshairImageId, cursorX, cursorY + 12, 0, 0);
        } else if (state == 0) {
            // The aim crosshair sits 32 steps out along the aim from 10 px above the foot, scaled
            // like the laser's 400.
            int cx = x + (BattleScene.cosTable[aim & 0xFFF] * dir[current] * 32 >> 16);
            int cy = y - 10 - (BattleScene.sinTable[aim & 0xFFF] * 32 >> 16);
            r.drawSprite(GameCanvasView.crosshairImageId, cx, cy + 12, 0, 0);
        }
    }

    /**
     * The HUD: team health bars, the clock and the wind at the top; the weapon button and name,
     * the charge bar, the touch controls and the pause button at the bottom; the result banner.
     */
    void drawHud(Graphics g) {
        // Each team's bar is its living worms' hp / 4, capped at 100 px, so three full worms give
        // 75.
        for (int t = 0; t < teamCount; t++) {
            int total = 0;
            for (int i = 0; i < wormCount; i++) {
                total += team[i] == t && !dead[i] && hp[i] > 0 ? hp[i] : 0;
            }
            g.setColor(teamColours[t]);
            g.fillRect(4, 4 + t * 6, Math.min(total / 4, 100), 4);
        }
        GameCanvasView.spriteLoader.drawTextRaw(Math.max(0, timer / 20), 160, 16, font(turnTeam));
        int wind = GameCanvasView.gameWorld.wind;
        GameCanvasView.levelLoader.drawText(g, 179, 90, 44, 17, GameCanvasView.cyanFontImageId);
        g.setColor(0x404040);
        g.fillRect(40, 48, 100, 5);
        g.setColor(0x00FFFF);
        // The wind bar is centred at x 90 and is half as long as the wind: -100 fills x 40..89.
        g.fillRect(wind < 0 ? 90 + wind / 2 : 90, 48, Math.abs(wind) / 2, 5);
        BattleScene world = GameCanvasView.gameWorld;
        if (world.arrowSprite != null && world.crosshairSprite != null) {
            // Four arrow sprites as x, y and Sprite transform triples: rotated 180 at the lower
            // left, plain at the lower right, and rotated 270 and 90 above them.
            int[] arrows = { 0, 190, 3, 135, 190, 0, 0, 145, 6, 135, 145, 5 };
            for (int k = 0; k < arrows.length; k += 3) {
                world.arrowSprite.setTransform(arrows[k + 2]);
                world.arrowSprite.setPosition(arrows[k], arrows[k + 1]);
                world.arrowSprite.paint(g);
            }
            world.crosshairSprite.setRefPixelPosition(90, 289);
            world.crosshairSprite.paint(g);
        }
        drawFrame(g, 4, 284, 1, 0, 1);
        // Weapon names are texts 158..173, one per selectable weapon id, drawn in the team's
        // colour.
        GameCanvasView.levelLoader.drawText(g, 158 + weapon[turnTeam], 90, 276, 17, font(turnTeam));
        if (charge > 0) {
            g.setColor(0xFF8000);
            // Charge bar: a charge of 32 out of 64 draws 50 px.
            g.fillRect(40, 262, charge * 100 / 64, 4);
        }
        // The pause button: icon frame 0 is covered by a black box with two red bars.
        drawFrame(g, 144, 284, 0, 0, 1);
        g.setColor(0);
        g.fillRect(146, 286, 24, 24);
        g.setColor(0xFF0000);
        g.fillRect(151, 290, 5, 16);
        g.fillRect(160, 290, 5, 16);
        if (state >= 3) {
            g.setColor(0);
            g.fillRect(10, 140, 160, 30);
            // Texts 174..177 name the winning team; 178 is shown when no team won.
            GameCanvasView.levelLoader.drawText(g, winner < 0 ? 178 : 174 + winner, 90, 160, 17,
                    winner < 0 ? GameCanvasView.yellowFontImageId : font(winner));
        }
    }

    /**
     * Touch handler 3 (the weapon button): taken while a player's worm moves and aims.
     */
    public boolean isReady(int data) {
        // Only the move phase of a human team's turn, in a battle that has been set up, takes the
        // touch.
        return state == 0 && teamCount > 0 && !cpu[turnTeam];
    }

    /**
     * A HUD button: a 28 x 28 framed box with its top-left at x, y and the icon strip's frame in
     * it.
     */
    public void drawFrame(Graphics g, int x, int y, int frame, int a, int b) {
        g.setColor(0x404040);
        g.fillRect(x, y, 28, 28);
        g.setColor(0xC0C0C0);
        g.drawRect(x, y, 27, 27);
        GameCanvasView.spriteLoader.drawFrameAt(frame, x + 2, y + 2, GameCanvasView.iconStripImageId, a, 0);
    }

    /**
     * Walks the segment one cell at a time; on the first solid cell stores it in tileX, tileY and
     * returns true.
     */
    public boolean checkCollision(int x0, int y0, int x1, int y1) {
        // Samples the line at the larger of its x and y spans, so each step moves at most one cell
        // per axis. The start point itself is tested, and a segment of zero length tests its one
        // cell.
        int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
        for (int i = 0; i <= steps; i++) {
            int x = steps == 0 ? x0 : x0 + (x1 - x0) * i / steps;
            int y = steps == 0 ? y0 : y0 + (y1 - y0) * i / steps;
            if (BattleScene.getCellValue(x, y) == 0) {
                tileX = x;
                tileY = y;
                return true;
            }
        }
        return false;
    }
}
