/*
 * Runs one lander level. The player steers a craft through a fixed-point world under gravity and a
 * per-round wind, trying to touch down slowly on a single pad. startLevel resets state and starts
 * asset loading, which loadStep then drives; after that, update and paint run each frame. update
 * moves the craft and switches phase between flying (1), crashed (2) and landed (3); paint copies
 * the position into the static camera fields, draws the world, craft, HUD and on-screen buttons,
 * and advances the crash debris. A crash costs one of three shots, and a landing adds the leftover
 * fuel to the distance score and starts a harder round; the level ends when the shots run out or,
 * in demo mode, after the fourth landing.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/*=======================
============LEVEL 2SCREEN
========================*/
public final class LandscapeStage extends GameScreen {

    /**
     * Current phase: 1 while the player flies, 2 during the pause after a crash, 3 during the
     * pause after a landing. It is static, so every instance shares it.
     */
    static int phase = 1;
    /**
     * Counts paints left for the blinking round banner.
     */
    int roundFlashTimer;
    boolean loaded;
    static int round;
    static int shotsLeft;
    /**
     * Starts at 0 and grows by 3 on each landing from round 3 on; it bounds how far the random
     * wind can stray from zero.
     */
    int difficulty;
    /**
     * Ranges from -100 to 100. Each flying frame adds wind << 9 to velX, so a wind of 100 adds
     * 51200, about 0.78 px per frame.
     */
    int wind;
    boolean demoMode;
    int distance;
    /**
     * Fuel from 0 to 1024. Sideways thrust costs 4 per frame and upward thrust costs 8, so it
     * stays a multiple of 4 and lands exactly on 0.
     */
    int power;
    int accel;
    /**
     * Craft position in 16.16 fixed point, clamped to 0..1023 px horizontally and 0..511 px
     * vertically.
     */
    int xFixed;
    int yFixed;
    /**
     * Velocity in 16.16 px per update, kept to about ±8 px per frame (0x80000) on each axis.
     */
    int velX;
    int velY;
    /**
     * Position before this frame's move; it is the start of the segment tested against the
     * terrain.
     */
    int prevX;
    int prevY;
    int pauseTimer;
    /**
     * Whole-pixel craft position, written only by paint and startLevel.
     */
    static int cameraX;
    static int cameraY;
    int landTimer;
    int step;
    int counter;
    /**
     * Length of the long aimer ticks and size of the marker triangles; offsetB is the short-tick
     * length.
     */
    int offsetA;
    int offsetB;
    int aimDx;
    int aimDy;
    /**
     * Each row is {x, y, width, height} of a landing pad. Only row 0 exists, and its 128 px width
     * equals four 32 px ground tiles.
     */
    int zones[][];
    int frameIndex;
    int frame;
    boolean fireHeld;
    /**
     * enemyX/enemyY track the lander sprite and targetX/targetY the crash sprite while phase 2
     * plays. Their velocities start random and their vertical steps start negative, growing by one
     * each paint, so both pieces arc up and then fall.
     */
    int enemyX;
    int enemyY;
    int targetX;
    int targetY;
    int targetVelX;
    int targetVelY;
    int targetAccelX;
    int targetAccelY;
    int animFrame;
    int index;
    boolean gameOver;
    int fadeCounter;
    /**
     * Paints left for the corner icon; -1 keeps it hidden.
     */
    int messageTimer;
    long lastTime;


    /**
     * These defaults matter only until startLevel, which resets nearly all of them.
     */
    public LandscapeStage() {
        roundFlashTimer = 24;
        loaded = false;
        power = 1024;
        accel = 65536;
        xFixed = 0;
        yFixed = 0;
        velX = 0;
        velY = 0;
        prevX = 0;
        prevY = 0;
        pauseTimer = 0;
        landTimer = 0;
        wind = 0;
        difficulty = 0;
        offsetA = 6;
        offsetB = 3;
        zones = (new int[][]{
            {
                450, 300, 128, 32
            }
        });
        fireHeld = false;
        animFrame = 0;
        gameOver = false;
        messageTimer = -1;
        lastTime = 0L;
    }

    /**
     * The flag becomes demoMode. The method resets score, shots, wind and craft state, reloads
     * this level's backdrop images, then starts world loading, which loadStep continues.
     */
    public final void startLevel(boolean flag)
    {
        Game.particles.clear();
        demoMode = flag;
        distance = 0;
        Game.world.reset();
        Globals.levelState = 0;
        round = 1;
        shotsLeft = 3;
        difficulty = 0;
        wind = 0;
        power = 1024;
        accel = 65536;
        // 0x2000000 is 512 << 16, so each flight starts at x 512 px at the top of the world.
        xFixed = 0x2000000;
        yFixed = 0;
        velX = 0;
        velY = 0;
        prevX = 0;
        prevY = 0;
        gameOver = false;
        phase = 1;
        pauseTimer = 0;
        landTimer = 0;
        roundFlashTimer = 24;
        cameraX = xFixed >> 16;
        cameraY = 0;
        Globals.levelNumber = 1;
        Game.world.layerMode = 4;
        try
        {
            // release the previous images before loading this level's ones
            Game.world.backdropSprite = null;
            Game.world.backdropImage = null;
            Game.world.capImage = null;
            Thread.sleep(250L);
            Game.world.backdropImage = Image.createImage("/landscape2_backdrop.png");
            Game.world.backdropSprite = new Sprite(Game.world.backdropImage, Game.world.backdropImage.getWidth(), Game.world.backdropImage.getHeight());
            Game.world.capImage = Image.createImage("/worms_landscape2cap.png");
        }
        catch(Exception ex)
        {
            // A failed load is only printed, and any image not yet created stays null.
            ex.printStackTrace();
        }
        // Clearing the flag makes the next loadStep call prepareLoading once before streaming.
        loaded = false;
        Game.world.startLoading(0);
    }

    /**
     * Call repeatedly after startLevel. The first call prepares loading, and each call returns
     * what Game.world.loadNext reports.
     */
    public final boolean loadStep()
    {
        if(!loaded)
        {
            Game.world.prepareLoading();
            loaded = true;
        }
        return Game.world.loadNext();
    }

    /**
     * Vertical fuel gauge anchored at y 392 that shrinks upward. Power 512 gives a 192 px bar
     * starting at y 200. It is green above 512, yellow above 256, dark red above 128 and bright
     * red below that.
     */
    public final void drawPowerMeter(Graphics g)
    {
        g.setColor(0xff0000);
        if(power > 128)
            g.setColor(0xa00000);
        if(power > 256)
            g.setColor(0xa0a000);
        if(power > 512)
            g.setColor(40960);
        g.fillRect(4, 8 + (384 * ( 1024 - power) >> 10) , 4, (384 * power) >> 10);
        g.drawRect(4, 8, 4, 383);
    }

    /**
     * One game tick. Outside game over, it runs the current phase and then advances particles, the
     * world and scrolling.
     */
    public final void update()
    {
        // Pausing opens the menu, but the rest of this tick still runs.
        if((Game.isPausePressed() || Game.backPressed) && !gameOver)
            Game.menu.pause(false);
        // After game over the world stops updating. fadeCounter only counts up to drive the black
        // fade in paint, and select ends the level.
        if(gameOver)
        {
            if(Game.isSelectPressed())
                Game.menu.finish(demoMode);
            fadeCounter++;
            return;
        } else
        {
            //Game Loop here
            switch(phase)
            {
            default:
                break;

            case 1:
                // Gravity of 8192, or 1/8 px per frame², is set every tick, so the constructor
                // value never applies while flying.
                accel = 8192;
                prevX = xFixed;
                prevY = yFixed;
                xFixed += velX;
                yFixed += velY;
                if(xFixed >> 16 > 1023)
                    xFixed = 0x3ff0000;
                if(xFixed < 0)
                    xFixed = 0;
                // Falling below 511 px counts as a crash at the bottom edge, with a 100-tick pause
                // instead of 64.
                if(yFixed >> 16 > 511)
                {
                    yFixed = 0x1ff0000;
                    Game.world.explode(xFixed >> 16, yFixed >> 16, 32);
                    pauseTimer = 100;
                    phase = 2;
                    enemyX = 120;
                    enemyY = 200;
                    targetX = 120;
                    targetY = 200;
                    // Launches the debris animation that paint plays during phase 2.
                    targetVelX = Game.random(8) - 4;
                    targetVelY = Game.random(8) - 4;
                    targetAccelY = -10;
                    targetAccelX = -6;
                }
                if(yFixed < 0)
                    yFixed = 0;
                velY += accel;
                // Gravity can only push velY down, so this clamps only the falling speed.
                if(velY >> 16 > 8)
                    velY = 0x80000;
                velX += wind << 9;
                if(velX >> 16 < -8)
                    velX = 0xfff80000;
                if(velX >> 16 > 8)
                    velX = 0x80000;
                // cameraX and cameraY are set in paint and by startLevel, so this pad test uses the position
                // from the last painted frame, one step behind xFixed/yFixed. The pad's edges are
                // exclusive.
                if(isInsideZone(0, cameraX, cameraY))
                {
                    // These are the safe-landing limits. velY >> 15 stays within 1 for
                    // -0x8000..0xFFFF, so 0.5 px per frame downward lands but 1 px crashes. velX
                    // >> 18 counts 4 px steps, so sideways speed up to just under 8 px per frame
                    // passes.
                    if(Math.abs(velY >> 15) <= 1 && Math.abs(velX >> 18) <= 1)
                    {
                        landTimer = 64;
                        phase = 3;
                        Game.playSound(5);
                    } else
                    {
                        Game.world.explode(xFixed >> 16, yFixed >> 16, 32);
                        Game.playSound(1);
                        pauseTimer = 64;
                        phase = 2;
                        enemyX = 120;
                        enemyY = 200;
                        targetX = 120;
                        targetY = 200;
                        targetVelX = Game.random(8) - 4;
                        targetVelY = Game.random(8) - 4;
                        targetAccelY = -10;
                        targetAccelX = -6;
                    }
                }
                // Tests the segment from the previous to the new pixel position. On a hit, both
                // points snap to the reported contact pixel so the craft stops there.
                if(Game.terrain.intersects(prevX >> 16, prevY >> 16, xFixed >> 16, yFixed >> 16))
                {
                    // Velocities are halved here, but the crash pause resets them anyway.
                    xFixed = Game.terrain.hitX << 16;
                    yFixed = Game.terrain.hitY << 16;
                    prevX = Game.terrain.hitX << 16;
                    prevY = Game.terrain.hitY << 16;
                    velX >>= 1;
                    velY >>= 1;
                    Game.world.explode(Game.terrain.hitX, Game.terrain.hitY, 32);
                    pauseTimer = 64;
                    phase = 2;
                    Game.playSound(1);
                    enemyX = 120;
                    enemyY = 200;
                    targetX = 120;
                    targetY = 200;
                    targetVelX = Game.random(8) - 4;
                    targetVelY = Game.random(8) - 4;
                    targetAccelY = -10;
                    targetAccelX = -6;
                }
                // Left thrust subtracts 16384, a quarter pixel per frame. Two exhaust particles
                // spawn to the right of the craft and move right at 4 px per frame (0x40000).
                if(Game.leftPressed && power > 0)
                {
                    power -= 4;
                    velX -= 16384;
                    if(velX >> 16 < -8)
                        velX = 0xfff80000;
                    Game.particles.spawn(Globals.thrustParticle, (xFixed >> 16) + Game.random(8), (yFixed >> 16) + (Game.random(8) - 4), 0x40000, Game.random(4) - 2 << 15, 20, 0);
                    Game.particles.spawn(Globals.thrustParticle, (xFixed >> 16) + Game.random(8), (yFixed >> 16) + (Game.random(8) - 4), 0x40000, Game.random(4) - 2 << 15, 20, 0);
                }
                if(Game.rightPressed && power > 0)
                {
                    power -= 4;
                    velX += 16384;
                    if(velX >> 16 > 8)
                        velX = 0x80000;
                    Game.particles.spawn(Globals.thrustParticle, (xFixed >> 16) - Game.random(8), (yFixed >> 16) + (Game.random(8) - 4), 0xfffc0000, Game.random(4) - 2 << 15, 20, 0);
                    Game.particles.spawn(Globals.thrustParticle, (xFixed >> 16) - Game.random(8), (yFixed >> 16) + (Game.random(8) - 4), 0xfffc0000, Game.random(4) - 2 << 15, 20, 0);
                }
                // Upward thrust of 16384 against gravity of 8192 gives a net climb of 1/8 px per
                // frame² and burns fuel twice as fast as sideways thrust.
                if(Game.upPressed && power > 0)
                {
                    power -= 8;
                    if(power < 0)
                        power = 0;
                    velY -= 16384;
                    if(velY >> 16 < -8)
                        velY = 0xfff80000;
                    Game.particles.spawn(Globals.thrustParticle, (xFixed >> 16) + (Game.random(8) - 4), (yFixed >> 16) + Game.random(8), Game.random(4) - 2 << 15, 0x40000, 20, 0);
                    Game.particles.spawn(Globals.thrustParticle, (xFixed >> 16) + (Game.random(8) - 4), (yFixed >> 16) + Game.random(8), Game.random(4) - 2 << 15, 0x40000, 20, 0);
                    Game.particles.spawn(Globals.thrustParticle, (xFixed >> 16) + (Game.random(8) - 4), (yFixed >> 16) + Game.random(8), Game.random(4) - 2 << 15, 0x40000, 20, 0);
                    Game.particles.spawn(Globals.thrustParticle, (xFixed >> 16) + (Game.random(8) - 4), (yFixed >> 16) + Game.random(8), Game.random(4) - 2 << 15, 0x40000, 20, 0);
                }
                // Only follows the fire key's held state.
                if(Game.firePressed)
                    fireHeld = true;
                if(!Game.firePressed && fireHeld)
                    fireHeld = false;
                break;

            case 2:
                // When the crash pause ends, the craft respawns at the start with full fuel and
                // one shot is spent. The third crash sets gameOver.
                if(--pauseTimer <= 0)
                {
                    phase = 1;
                    xFixed = 0x2000000;
                    yFixed = 0;
                    velX = 0;
                    velY = 0;
                    prevX = 0;
                    prevY = 0;
                    power = 1024;
                    if(--shotsLeft == 0)
                    {
                        fadeCounter = 0;
                        gameOver = true;
                    }
                }
                break;

            case 3:
                // When the landing pause ends, leftover fuel is added to the score (landing with
                // 600 adds 600), the craft respawns, and the next round begins with its banner.
                if(--landTimer <= 0)
                {
                    distance += power;
                    phase = 1;
                    xFixed = 0x2000000;
                    yFixed = 0;
                    velX = 0;
                    velY = 0;
                    prevX = 0;
                    prevY = 0;
                    power = 1024;
                    round++;
                    roundFlashTimer = 24;
                    // Rounds 1 and 2 stay windless; each later landing adds 3 to difficulty.
                    if(round > 2)
                        difficulty += 3;
                    if(demoMode && round > 4)
                    {
                        gameOver = true;
                        fadeCounter = 0;
                    }
                    // The draw is shifted down by difficulty so that the wind can blow either way,
                    // then clamped to ±100 and passed to the world.
                    wind = Game.random(difficulty << 1) - difficulty;
                    if(wind > 100)
                        wind = 100;
                    if(wind < -100)
                        wind = -100;
                    Game.world.setWind(wind);
                }
                break;
            }
        }
        // Particle and world updates run in all three phases, so exhaust and scrolling continue
        // during the pauses.
        Game.particles.update(512);
        Game.world.update();
        Game.world.scroll();
    }

    /**
     * Draws a pad of w tiles plus caps 32 px below (x, y): a left cap, w-1 middle tiles and a
     * right cap at x + w*32. With w 4 that is five pieces. It uses the field index as its counter,
     * which is left equal to w.
     */
    public final void drawGround(int x, int y, int w)
    {
        Game.renderer.queueFrame(Game.groundSprite, x, y + 32, 0, 0);
        for(index = 1; index < w; index++)
            Game.renderer.queueFrame(Game.groundSprite, x + (index << 5), y + 32, 1, 0);

        Game.renderer.queueFrame(Game.groundSprite, x + (index << 5), y + 32, 2, 0);
    }

    /**
     * Strict comparisons make the pad edges count as outside. With the pad {450,300,128,32}, x
     * must be 451..577 and y 301..331.
     */
    public final boolean isInsideZone(int i, int x, int y)
    {
        return x > zones[i][0] && x < zones[i][0] + zones[i][2] && y > zones[i][1] && y < zones[i][1] + zones[i][3];
    }

    /**
     * Draws an L-shaped speed gauge: a left vertical axis and a bottom horizontal axis around (x,
     * y), with a sliding triangle on each for the current velocity.
     */
    public final void drawAimer(Graphics g, int x, int y, int size)
    {
        g.setColor(40960);
        g.drawLine(x - size, y + size, x - size, y - size);
        g.drawLine(x - size, y + size, x + size, y + size);
        // With size 64 the step is 4, so each loop pass draws one long tick and three short ones,
        // covering 16 px.
        step = size >> 4;
        // The counter visits 0, 16, ... 112 at the start of each pass and leaves the loop at 128.
        for(counter = 0; counter < size << 1; counter += step)
        {
            g.drawLine(x - size - offsetA, y - size + counter, x - size, y - size + counter);
            g.drawLine(x - size + counter, y + size + offsetA, x - size + counter, y + size);
            counter += step;
            g.drawLine(x - size - offsetB, y - size + counter, x - size, y - size + counter);
            g.drawLine(x - size + counter, y + size + offsetB, x - size + counter, y + size);
            counter += step;
            g.drawLine(x - size - offsetB, y - size + counter, x - size, y - size + counter);
            g.drawLine(x - size + counter, y + size + offsetB, x - size + counter, y + size);
            counter += step;
            g.drawLine(x - size - offsetB, y - size + counter, x - size, y - size + counter);
            g.drawLine(x - size + counter, y + size + offsetB, x - size + counter, y + size);
        }

        // Closes the scale with long ticks at the far ends, then draws double-length centre ticks
        // at x and y.
        g.drawLine(x - size - offsetA, y - size + counter, x - size, y - size + counter);
        g.drawLine(x - size + counter, y + size + offsetA, x - size + counter, y + size);
        g.drawLine(x - size - (offsetA << 1), y, x - size, y);
        g.drawLine(x, y + size + (offsetA << 1), x, y + size);
        // velX >> 13 moves the marker 8 px per 1 px/frame, so 0x20000 (2 px per frame) puts it 16
        // px from the centre.
        if(velX == 0)
            aimDx = 0;
        else
            aimDx = velX >> 13;
        if(velY == 0)
            aimDy = 0;
        else
            aimDy = velY >> 13;
        // The markers turn red using the same limits as the landing test in update, so red means
        // touching down now would crash.
        if(Math.abs(velX >> 18) > 1)
            g.setColor(0xff0000);
        else
            g.setColor(65280);
        g.fillTriangle(x + aimDx, y + size, x + aimDx + offsetB, y + size + offsetA, x + aimDx - offsetB, y + size + offsetA);
        if(Math.abs(velY >> 15) > 1)
            g.setColor(0xff0000);
        else
            g.setColor(65280);
        g.fillTriangle(x - size, y + aimDy, x - size - offsetA, y + aimDy + offsetB, x - size - offsetA, y + aimDy - offsetB);
    }

    /**
     * Draws one frame. It also advances frame, the debris motion, the round banner and the icon
     * timers, so these effects run at the paint rate.
     */
    public final void paint(final Graphics g)
    {
        Globals.viewX = 0;
        Globals.viewWidth = 240;
        Globals.viewHeight = 400;
        // The camera follows the craft, so the craft always draws at a fixed screen spot (about
        // 120, 200) while the world scrolls.
        cameraX = xFixed >> 16;
        cameraY = yFixed >> 16;
        g.setClip(0, 0, 240, 400);
        Game.renderer.setCamera(cameraX, cameraY);
        Game.world.drawBackdrop(g);
        Game.world.drawTerrain(g);
        Game.world.drawObjects(g);
        this.drawGround(this.zones[0][0], this.zones[0][1], 4);
        Game.particles.draw(g, Game.renderer, 512, 0);
        switch(phase){
            case 1://under player control
                // frame cycles 0, 1, 2, and frame >> 1 shows sprite frame 1 on one paint in three.
                frame++;
                if(frame> 2) frame = 0;
                Game.renderer.drawFrame(g, Game.idleSprites[frameIndex], 115, 190, (frame >> 1), 0);
                Game.renderer.drawFrame(g, Game.landerSprite, 120, 200, (frame >> 1), 0);
                drawAimer(g, 120, 200, 64);
                drawPowerMeter(g);
            break;
            case 2://crashed
                // Horizontal motion is constant. The vertical steps grow by one each paint, giving
                // arcs, and the crash sprite cycles through 16 frames.
                enemyX+=targetVelY;
                targetX+=targetVelX;
                enemyY+=targetAccelX;
                targetY+=targetAccelY;
                targetAccelX++;
                targetAccelY++;
                animFrame++;
                animFrame &= 0xf;
                Game.renderer.drawFrame(g, Game.crashSprites[frameIndex], targetX, targetY, animFrame, 0);
                Game.renderer.drawFrame(g, Game.landerSprite, enemyX, enemyY, 0, 0);
            break;
            case 3://landed safely
                frame++;
                if(frame> 2) frame = 0;
                Game.renderer.drawFrame(g, Game.landedSprites[frameIndex], 120, 190, (frame >> 1), 0);
                Game.renderer.drawFrame(g, Game.landerSprite, 120, 200, 0, 0);
            break;
        }
        Game.world.updateCamera();
        // Offsets the foreground so that the craft's world y lines up with screen row 200.
        Game.world.cameraOffsetY = cameraY - 200;
        Game.world.drawForeground(g);
        Game.world.drawEffects(g);
        // HUD: the distance score at the top left, and the shots left centred under its label at
        // the top right.
        Game.textRenderer.drawText(Screen.graphics, 54, 2, 16, 20, Game.font);
        Game.renderer.drawNumber(distance, 24, 40, Game.font);
        Game.textRenderer.drawText(Screen.graphics, 55, 240, 16, 24, Game.font);
        Game.renderer.drawNumber(shotsLeft, 240 - (Game.textRenderer.textWidth(55) >> 1), 40, Game.font);
        // The banner shows while bit 1 of the timer is set, so it is on for two paints and off for
        // two, over 24 paints.
        if(roundFlashTimer > 0){
            if((roundFlashTimer & 2) > 0){
                Game.textRenderer.drawText(Screen.graphics, 53, 120, 46, 17, Game.font);
                Game.renderer.drawNumber(round, 120, 70, Game.font);
            }
            roundFlashTimer--;
        }
        // fadeCounter * 25 grows a black band from the top that covers all 400 rows at 16. After
        // that the final score and the menu prompt show.
        if(gameOver){
            if(fadeCounter < 16){
                g.setColor(0);
                g.fillRect(0, 0, 240, fadeCounter * 25);
            }else{
                g.setColor(0);
                g.fillRect(0, 0, 240, 400);
                Game.textRenderer.drawText(Screen.graphics, 54, 120, 200, 17, Game.font);
                Game.renderer.drawNumber(distance, 120, 224, Game.font);
                Game.menu.drawPrompt(g, -1, 0);
            }
        }
        paintTimer(g);
        paintLayers(g);
    }


    /**
     * Clears previous touch zones and key state, then registers zones around the on-screen buttons
     * drawn by paintLayers, each padded by about 10 px on every side. Two 36 px zones sit in the
     * bottom corners.
     */
    public final void layoutLayers()
    {
        Game.clearTouchZones();
        Game.resetKeys();
        Game.addTouchZone(52, 0, -5, (400 - Game.world.arrowButton.getWidth() >> 1) - 10, Game.world.arrowButton.getWidth() + 20, Game.world.arrowButton.getHeight() + 20, 0);
        Game.addTouchZone(54, 0, 240 - Game.world.arrowButton.getWidth() - 5 - 10, (400 - Game.world.arrowButton.getWidth() >> 1) - 10, Game.world.arrowButton.getWidth() + 20, Game.world.arrowButton.getHeight() + 20, 0);
        Game.addTouchZone(52, 50, -5, 250, Game.world.arrowButton.getWidth() - 20 + Game.world.thrustButton.getWidth() + 20, Game.world.arrowButton.getHeight() + 20, 0);
        Game.addTouchZone(54, 50, 240 - Game.world.arrowButton.getWidth() + 20 - Game.world.thrustButton.getWidth() - 5 - 10, 250, Game.world.arrowButton.getWidth() - 20 + Game.world.thrustButton.getWidth() + 20, Game.world.arrowButton.getHeight() + 20, 0);
        Game.addTouchZone(50, 0, (240 - Game.world.thrustButton.getWidth() >> 1) - 10, 250, Game.world.thrustButton.getWidth() + 20, Game.world.thrustButton.getHeight() + 20, 0);
        Game.addTouchZone(-6, 0, 0, 364, 36, 36, 0);
        Game.addTouchZone(-7, 0, 204, 364, 36, 36, 0);
    }

    /**
     * Draws the touch buttons over the play area except after game over.
     */
    private void paintLayers(Graphics g)
    {
        if(gameOver)
            return;
        // Transform 3 is Sprite's 180-degree rotation, so the arrows on the left point the
        // opposite way to those on the right, which use transform 0.
        Game.world.arrowButton.setTransform(3);
        // The subtraction binds before the shift, giving (400 - width) / 2, which centres the
        // arrow vertically.
        Game.world.arrowButton.setPosition(5, 400 - Game.world.arrowButton.getWidth() >> 1);
        Game.world.arrowButton.paint(g);
        Game.world.arrowButton.setPosition(5, 260);
        Game.world.arrowButton.paint(g);
        Game.world.arrowButton.setTransform(0);
        Game.world.arrowButton.setPosition(235 - Game.world.arrowButton.getWidth(), 400 - Game.world.arrowButton.getWidth() >> 1);
        Game.world.arrowButton.paint(g);
        Game.world.arrowButton.setPosition(235 - Game.world.arrowButton.getWidth(), 260);
        Game.world.arrowButton.paint(g);
        Game.world.thrustButton.setPosition(25, 260);
        Game.world.thrustButton.paint(g);
        Game.world.thrustButton.setPosition(240 - Game.world.thrustButton.getWidth() >> 1, 260);
        Game.world.thrustButton.paint(g);
        Game.world.thrustButton.setPosition(215 - Game.world.thrustButton.getWidth(), 260);
        Game.world.thrustButton.paint(g);
    }

    /**
     * A gap of over a second between paints, including the very first paint since lastTime starts
     * at 0, shows the corner icon for 128 paints. The icon is a black square with two red bars
     * over the bottom-right touch zone; it is steady until the count drops to 32, then blinks
     * until it passes below zero.
     */
    public final void paintTimer(Graphics g)
    {
        if(gameOver)
            return;
        if(System.currentTimeMillis() - lastTime > 1000L)
            messageTimer = 128;
        lastTime = System.currentTimeMillis();
        if(messageTimer < 0)
        {
            return;
        } else
        {
            messageTimer--;
            if(messageTimer > 32 || (messageTimer & 2) != 0)
            {
                Game.terrain.drawIcon(g, 204, 364, 0, 0, 1);
                g.setColor(0);
                g.fillRect(206, 366, 24, 24);
                g.setColor(255, 0, 0);
                g.fillRect(210, 370, 5, 16);
                g.fillRect(221, 370, 5, 16);
            }
            return;
        }
    }

}
