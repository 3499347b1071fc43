/*
 * Runs a lander round: the craft's position and velocity are kept in 16.16 fixed point, update
 * moves them under gravity, wind and fuel-burning thrust, and paint centres the camera on the
 * craft while drawing terrain, the pad fence, the HUD and overlays. update switches between three
 * phases held in the static phase field: flying (1), crashed (2) and landed (3), and both end
 * phases count down and then respawn the craft at the top centre of the world. A landing scores
 * the fuel left and starts the next round with wider random wind, while each crash spends a life
 * until the game-over fade. start resets the run and loads the level images, after which isReady
 * is polled until the landscape reports everything loaded. The pad test in update reads camX and
 * camY, which paint sets from the craft, so it sees the position drawn on the last frame.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class RoundScreen extends BaseCanvas {

    /**
     * Phase shared by update and paint: 1 flying, 2 crashed with the wreck tumbling, 3 landed;
     * other values do nothing in either switch.
     */
    static int phase = 1;
    /**
     * Camera in world pixels, copied from the craft position on each paint; update's pad test
     * reads it, so it lags the physics by one frame.
     */
    static int camX;
    static int camY;
    static int currentRound;
    /**
     * Decremented once per crash when the craft respawns; reaching zero sets the game-over state.
     */
    static int livesRemaining;
    /**
     * When true the game also ends after the fourth landing, not only when lives run out.
     */
    boolean survival;
    int score;
    /**
     * Frames left in the blinking round banner; paint counts it down and a landing resets it to
     * 24.
     */
    int roundBannerTimer = 24;
    /**
     * Makes isReady call loadAssets once per start.
     */
    boolean bool_assetsLoaded = false;
    /**
     * Thrust fuel, full at 1024; it scales the gauge, and whatever is left at landing is added to
     * the score.
     */
    int fuel = 1024;
    /**
     * Overwritten with 512 << 4 (8192, that is 0.125 pixels per tick squared) on every flying tick
     * before use.
     */
    int gravity = 65536;
    // bullet state, 16.16 fixed point
    int bullet_x = 0;
    int bullet_y = 0;
    int bullet_vX = 0;
    int bullet_vY = 0;
    int bullet_prevX = 0;
    int bullet_prevY = 0;
    /**
     * Ticks the wreck stays on screen before respawn: 100 after hitting the world bottom, 64 after
     * a pad or terrain crash.
     */
    int bullet_pause = 0;
    /**
     * Ticks of the landed phase before the score is added and the next round begins.
     */
    int bullet_timer = 0;
    /**
     * Horizontal wind, clamped to -100..100 and added to vX as wind << 9 per flying tick; wind 3
     * adds 1536, about 0.023 pixels per tick squared.
     */
    int bullet_wind = 0;
    /**
     * Spread of the random wind, raised by 3 at each landing from round 3 on.
     */
    int bullet_wind_power = 0;
    /**
     * Loop counters and marker offsets kept as fields; the long and short tick marks are 6 and 3
     * pixels.
     */
    int fenceIndex, tickSpacing, tickOffset, longTick = 6, shortTick = 3, velMarkX, velMarkY;
    /**
     * Pad rectangles as {x, y, width, height} in world pixels; zone needs the point strictly
     * inside, so pad 0 covers x 451 to 577 and y 301 to 331.
     */
    int[][] zones = {{450, 300, 128, 32}};
    int animIndex = 0;
    int animFrame = 0;
    boolean bool_fireHeld = false;
    /**
     * Screen-space positions and velocities of the two wreck pieces, launched from the screen
     * centre on a crash and moved by paint.
     */
    int sprite1X, sprite1Y, sprite2X, sprite2Y,
            sprite2VelX, sprite1VelX, sprite1VelY, sprite2VelY;
    int animTick = 0;
    boolean bool_gameOver = false;
    /**
     * Frames since the game ended; paint grows the black cover 26 pixels per frame, so 16 frames
     * reach the full 416 height.
     */
    int fadeTimer;
    /**
     * Frames left for the pause icon; a negative value hides it.
     */
    int hintTimer = -1;
    /**
     * Time of the previous drawHint call in milliseconds; starting at 0 makes the first paint show
     * the hint.
     */
    long ticks = 0L;

    /**
     * Resets score, lives, wind, the phase, the camera and the craft for a new run.
     */
    public final void start(boolean survival) {
        // Clears leftover particles and puts the camera on the spawn point, x 512 in a world the
        // flight code clamps to 1024 by 512.
        Engine.particles.clearAlive();
        phase = 1;
        camX = 512;
        camY = 0;
        this.survival = survival;
        this.score = 0;
        Engine.landscape.reset();
        Viewport.scrollMode = 0;
        currentRound = 1;
        livesRemaining = 3;
        bullet_wind_power = 0;
        bullet_wind = 0;
        fuel = 1024;
        gravity = 65536;
        // Spawn point: pixel 512 on the top row, in 16.16 fixed point.
        bullet_x = 512 << 16;
        bullet_y = 0;
        bullet_vX = 0;
        bullet_vY = 0;
        bullet_prevX = 0;
        bullet_prevY = 0;
        bool_gameOver = false;
        Viewport.level = 1;

        Engine.landscape.waves = 4;
        try {
            Engine.landscape.backdrop = null;
            Engine.landscape.capImage = null;
            Thread.sleep(250);
            Engine.landscape.backdrop = Image.createImage("/landscape2_backdrop.png");
            new Sprite(
                    Engine.landscape.backdrop,
                    Engine.landscape.backdrop.getWidth(), Engine.landscape.backdrop.getHeight());
            Engine.landscape.capImage = Image.createImage("/worms_landscape2cap.png");
        } catch (Exception e) {
            // A failed image load is only printed; the image stays null and the level load below
            // still runs.
            e.printStackTrace();
        }
        // Clearing the flag makes the next isReady call start the asset load.
        bool_assetsLoaded = false;
        Engine.landscape.loadLevel(0);

    }

    /**
     * Starts landscape.loadAssets on the first call after start and reports whether everything has
     * loaded, so callers poll it until it returns true.
     */
    public final boolean isReady() {
        if (!bool_assetsLoaded) {
            Engine.landscape.loadAssets();
            bool_assetsLoaded = true;
        }
        return Engine.landscape.bool_allLoaded();

    }

    /**
     * Draws a bar 4 pixels wide whose bottom stays at y 408 and whose height is 400 * fuel / 1024;
     * fuel 512 gives a 200 pixel bar from y 208. Colour goes from green above 512, yellow above
     * 256 and dark red above 128 to bright red, each later check overriding the earlier one.
     */
    public final void drawFuelGauge(Graphics graphics) {
        graphics.setColor(0xFF0000);
        if (fuel > 128) {
            graphics.setColor(160 << 16);
        }
        if (fuel > 256) {
            graphics.setColor(160 << 16 | 160 << 8);
        }
        if (fuel > 512) {
            graphics.setColor(160 << 8);
        }
        graphics.fillRect(4, 8 + (400 * (1024 - fuel) >> 10), 4, 400 * fuel >> 10);

        graphics.drawRect(4, 8, 4, 399);
    }

    /**
     * One game tick. Effects and terrain are updated once, after the switch, in every phase.
     */
    public final void update() {
        // Back or an interruption opens the pause menu, except on the game-over screen.
        if (Engine.backPressed() || Engine.interrupted) {
            if (!bool_gameOver) {
                Engine.menu.open(false);
            }
        }
        // After game over only the confirm key matters, passing the mode to the menu; fadeTimer
        // drives the fade drawn by paint.
        if (bool_gameOver) {
            if (Engine.isConfirmPressed()) {
                Engine.menu.finishGame(survival);
            }
            this.fadeTimer++;
        } else {
            switch (phase) {
                case 1: // flying
                    gravity = 512 << 4;
                    // Keeping the previous position lets the collider test the whole segment
                    // travelled this tick.
                    bullet_prevX = bullet_x;
                    bullet_prevY = bullet_y;
                    bullet_x += bullet_vX;
                    bullet_y += bullet_vY;

                    // The craft is clamped to the 1024 by 512 world; touching the bottom counts as
                    // a crash.
                    if (bullet_x >> 16 > 1023) {
                        bullet_x = 1023 << 16; //hit world edge.
                    }
                    if (bullet_x < 0) {
                        bullet_x = 0; //worldedge.
                    }
                    if (bullet_y >> 16 > 511) {
                        //world bottom edge.
                        bullet_y = 511 << 16;
                        // Blasts a crater of size 32 at the impact and launches the two wreck
                        // pieces from the screen centre, where the flying craft is drawn.
                        Engine.landscape.explode(bullet_x >> 16, bullet_y >> 16, 32);
                        bullet_pause = 100;
                        phase = 2;

                        sprite1X = 176;
                        sprite1Y = 208;
                        sprite2X = 176;
                        sprite2Y = 208;

                        sprite2VelX = (Engine.random(8) - 4);
                        sprite1VelX = (Engine.random(8) - 4);
                        sprite2VelY = -10;
                        sprite1VelY = -6;
                    }
                    if (bullet_y < 0) {
                        bullet_y = 0;
                    }

                    // After gravity, vertical speed is capped at 8 pixels per tick downward;
                    // upward it is limited only by the thrust cap.
                    bullet_vY += gravity;
                    if (bullet_vY >> 16 > 8) {
                        bullet_vY = 8 << 16;
                    }

                    // Wind accelerates vX, which is then clamped to plus or minus 8 pixels per
                    // tick.
                    bullet_vX += bullet_wind << 9;
                    if (bullet_vX >> 16 < -8) {
                        bullet_vX = -8 << 16;
                    }
                    if (bullet_vX >> 16 > 8) {
                        bullet_vX = 8 << 16;
                    }

                    // Landing tolerance: vY >> 15 counts half pixels, so vertical speed must lie
                    // from -0.5 to just under 1 pixel per tick; vX >> 18 counts 4-pixel steps, so
                    // horizontal speed must be at least -4 and under 8. For example vY 49152 (0.75
                    // px) gives 1 and lands, while 65536 gives 2 and crashes.
                    if (zone(0, camX, camY)) {
                        // slow enough on the pad counts as a landing
                        if (Math.abs(bullet_vY >> 15) <= 1
                                && Math.abs(bullet_vX >> 18) <= 1) {
                            bullet_timer = 64;
                            phase = 3;
                        } else {
                            Engine.landscape.explode(bullet_x >> 16, bullet_y >> 16, 32);

                            bullet_pause = 64;
                            phase = 2;

                            sprite1X = 176;
                            sprite1Y = 208;
                            sprite2X = 176;
                            sprite2Y = 208;

                            sprite2VelX = (Engine.random(8) - 4);
                            sprite1VelX = (Engine.random(8) - 4);
                            sprite2VelY = -10;
                            sprite1VelY = -6;
                        }
                    }
                    // On terrain contact the craft snaps to the collider's hit point, halves its
                    // velocity and crashes.
                    if (Engine.collider.hitTest(bullet_prevX >> 16, bullet_prevY >> 16, bullet_x >> 16, bullet_y >> 16)) {
                        bullet_x = Engine.collider.hitX << 16;
                        bullet_y = Engine.collider.hitY << 16;
                        bullet_prevX = Engine.collider.hitX << 16;
                        bullet_prevY = Engine.collider.hitY << 16;
                        bullet_vX >>= 1;
                        bullet_vY >>= 1;
                        Engine.landscape.explode(Engine.collider.hitX, Engine.collider.hitY, 32);

                        bullet_pause = 64;
                        phase = 2;
                        sprite1X = 176;
                        sprite1Y = 208;
                        sprite2X = 176;
                        sprite2Y = 208;
                        sprite2VelX = (Engine.random(8) - 4);
                        sprite1VelX = (Engine.random(8) - 4);
                        sprite2VelY = -10;
                        sprite1VelY = -6;
                    }
                    // Each side thrust burns 4 fuel and changes vX by 16384, a quarter pixel per
                    // tick, with smoke thrown out from the opposite side. Fuel starts at 1024 and
                    // drops in steps of 4 or 8, so the fuel > 0 check keeps these steps from going
                    // negative.
                    if (Engine.keyLeft && fuel > 0) { //left
                        fuel -= 4;
                        bullet_vX -= 16384;
                        if (bullet_vX >> 16 < -8) {
                            bullet_vX = -8 << 16;
                        }
                        Engine.particles.emit(Viewport.smokeParticle,
                                (bullet_x >> 16) + Engine.random(8), (bullet_y >> 16) + Engine.random(8) - 4, 0x40000, (Engine.random(4) - 2) << 15, 20, 0);
                        Engine.particles.emit(Viewport.smokeParticle,
                                (bullet_x >> 16) + Engine.random(8), (bullet_y >> 16) + Engine.random(8) - 4, 0x40000, (Engine.random(4) - 2) << 15, 20, 0);
                    }
                    if (Engine.keyRight && fuel > 0) {//right
                        fuel -= 4;
                        bullet_vX += 16384;
                        if (bullet_vX >> 16 > 8) {
                            bullet_vX = 8 << 16;
                        }
                        Engine.particles.emit(Viewport.smokeParticle,
                                //THIS IS JUST THE PARTICLES TO EMIT AND DOES NOT AFFECT THE ACTUAL BULLET PHYSICS..
                                (bullet_x >> 16) - Engine.random(8), (bullet_y >> 16) + Engine.random(8) - 4, -0x40000, (Engine.random(4) - 2) << 15, 20, 0);
                        Engine.particles.emit(Viewport.smokeParticle,
                                (bullet_x >> 16) - Engine.random(8), (bullet_y >> 16) + Engine.random(8) - 4, -0x40000, (Engine.random(4) - 2) << 15, 20, 0);
                    }
                    // Upward thrust burns 8 fuel, clamped at 0 when only 4 remained, and subtracts
                    // a quarter pixel per tick, twice gravity's 0.125, so holding it gives a net
                    // climb of 0.125 per tick squared.
                    if (Engine.keyUp && fuel > 0) {// thrust up
                        fuel -= 8;
                        if (fuel < 0) {
                            fuel = 0;
                        }
                        bullet_vY -= 16384;
                        if (bullet_vY >> 16 < -8) {
                            bullet_vY = -8 << 16;
                        }
                        Engine.particles.emit(Viewport.smokeParticle, (bullet_x >> 16) + Engine.random(8) - 4, (bullet_y >> 16) + Engine.random(8),
                                (Engine.random(4) - 2) << 15, 0x40000, 20, 0);
                        Engine.particles.emit(Viewport.smokeParticle, (bullet_x >> 16) + Engine.random(8) - 4, (bullet_y >> 16) + Engine.random(8),
                                (Engine.random(4) - 2) << 15, 0x40000, 20, 0);
                        Engine.particles.emit(Viewport.smokeParticle, (bullet_x >> 16) + Engine.random(8) - 4, (bullet_y >> 16) + Engine.random(8),
                                (Engine.random(4) - 2) << 15, 0x40000, 20, 0);
                        Engine.particles.emit(Viewport.smokeParticle, (bullet_x >> 16) + Engine.random(8) - 4, (bullet_y >> 16) + Engine.random(8),
                                (Engine.random(4) - 2) << 15, 0x40000, 20, 0);
                    }
                    // Fire only sets and clears bool_fireHeld; it does not change the craft's
                    // motion.
                    if (Engine.keyFire) {
                        bool_fireHeld = true;
                    }
                    if (!Engine.keyFire && bool_fireHeld) {
                        bool_fireHeld = false;
                    }
                    break;

                case 2: // crashed
                    // The wreck shows until bullet_pause runs out, then the craft respawns with
                    // full fuel and a life is taken; the last life sets game over and restarts the
                    // fade.
                    bullet_pause--;
                    if (bullet_pause <= 0) {
                        phase = 1;
                        bullet_x = 512 << 16;
                        bullet_y = 0;
                        bullet_vX = 0;
                        bullet_vY = 0;
                        bullet_prevX = 0;
                        bullet_prevY = 0;
                        fuel = 1024;

                        livesRemaining--;
                        if (livesRemaining == 0) {
                            this.fadeTimer = 0;
                            bool_gameOver = true;
                        }
                    }
                    break;
                case 3: // landed on the pad
                    // After the landing pause the remaining fuel is scored, the craft respawns and
                    // the round counter advances.
                    bullet_timer--;
                    if (bullet_timer <= 0) {
                        score += fuel;
                        phase = 1;
                        bullet_x = 512 << 16;
                        bullet_y = 0;
                        bullet_vX = 0;
                        bullet_vY = 0;
                        bullet_prevX = 0;
                        bullet_prevY = 0;
                        fuel = 1024;

                        currentRound++;
                        roundBannerTimer = 24;
                        // Wind spread grows from round 3: landing on round 2 makes currentRound 3
                        // and power 3, so the wind is drawn from Engine.random(6) - 3.
                        if (currentRound > 2) {
                            bullet_wind_power += 3;
                        }
                        if (survival && currentRound > 4) {
                            bool_gameOver = true;
                            fadeTimer = 0;
                        }
                        // The drawn wind is clamped to plus or minus 100 and passed to the
                        // landscape.
                        bullet_wind = Engine.random(bullet_wind_power << 1) - bullet_wind_power;
                        if (bullet_wind > 100) {
                            bullet_wind = 100;
                        }
                        if (bullet_wind < -100) {
                            bullet_wind = -100;
                        }
                        Engine.landscape.setWind(bullet_wind);
                    }
                    break;
                default:
                    break;
            }

            // Runs in every phase, including the crash and landing pauses, but not after game
            // over.
            Engine.particles.update(512);
            Engine.landscape.updateTerrain();
            Engine.landscape.updateObjects();

        }
    }

    /**
     * Draws a left cap, length - 1 middle pieces and a right cap 32 pixels apart and 32 pixels
     * below y; length 4 places them at x, x+32, ..., x+128. With length 1 or less the loop is
     * skipped and the right cap sits at x + 32.
     */
    public final void drawFence(int x, int y, int length) {
        Engine.renderer.drawSprite(Engine.fenceSprite, x, y + 32, 0, 0);
        for (fenceIndex = 1; fenceIndex < length;) {
            Engine.renderer.drawSprite(Engine.fenceSprite, x + (fenceIndex << 5), y + 32, 1, 0);
            fenceIndex++;
        }
        Engine.renderer.drawSprite(Engine.fenceSprite, x + (fenceIndex << 5), y + 32, 2, 0);
    }

    // true if the point lies strictly inside the given zone rectangle
    public final boolean zone(int index, int X, int Y) {
        // Bounds are exclusive, so a point on an edge is outside.
        if (X > zones[index][0] && X < zones[index][0] + zones[index][2]) {
            if (Y > zones[index][1] && Y < zones[index][1] + zones[index][3]) {
                return true;
            }
        }
        return false;
    }

    //aim
    public final void drawAimIndicator(Graphics graphics, int x, int y, int length) {
        // Draws axes along the left and bottom sides of a square of half-size length around x, y.
        graphics.setColor(160 << 8); //draw 'aim'
        graphics.drawLine(x - length, y + length, x - length, y - length);
        graphics.drawLine(x - length, y + length, x + length, y + length);

        // tick marks along both axes
        tickSpacing = length >> 4;
        // The spacing is length / 16, so length 64 gives 4 pixels and 32 ticks in 8 passes, every
        // fourth one long; a length under 16 gives spacing 0 and the loop never ends.
        for (tickOffset = 0; tickOffset < length << 1;) {
            graphics.drawLine(x - length - longTick, y - length + tickOffset, x - length, y - length + tickOffset);
            graphics.drawLine(x - length + tickOffset, y + length + longTick, x - length + tickOffset, y + length);
            tickOffset += tickSpacing;
            graphics.drawLine(x - length - shortTick, y - length + tickOffset, x - length, y - length + tickOffset);
            graphics.drawLine(x - length + tickOffset, y + length + shortTick, x - length + tickOffset, y + length);
            tickOffset += tickSpacing;
            graphics.drawLine(x - length - shortTick, y - length + tickOffset, x - length, y - length + tickOffset);
            graphics.drawLine(x - length + tickOffset, y + length + shortTick, x - length + tickOffset, y + length);
            tickOffset += tickSpacing;
            graphics.drawLine(x - length - shortTick, y - length + tickOffset, x - length, y - length + tickOffset);
            graphics.drawLine(x - length + tickOffset, y + length + shortTick, x - length + tickOffset, y + length);

            tickOffset += tickSpacing;
        }
        // Closing long tick at the far end, then double-length marks at the centre of each axis.
        graphics.drawLine(x - length - longTick, y - length + tickOffset, x - length, y - length + tickOffset);
        graphics.drawLine(x - length + tickOffset, y + length + longTick, x - length + tickOffset, y + length);
        graphics.drawLine(x - length - 2 * longTick, y, x - length, y);
        graphics.drawLine(x, y + length + 2 * longTick, x, y + length);

        // Markers show speed as v >> 13, eight pixels per pixel-per-tick, so the 8 pixel cap
        // reaches the axis end at length 64.
        if (bullet_vX == 0) {
            velMarkX = 0;
        } else {
            velMarkX = bullet_vX >> 13;
        }
        if (bullet_vY == 0) {
            velMarkY = 0;
        } else {
            velMarkY = bullet_vY >> 13;
        }
        // Each marker turns red when its speed fails the same landing test as update, and green
        // when it passes.
        if (Math.abs(bullet_vX >> 18) > 1) {
            graphics.setColor(0xFF0000);
        } else {
            graphics.setColor(0x00FF00);
        }
        graphics.fillTriangle(x + velMarkX, y + length, x + velMarkX + shortTick, y + length + longTick, x + velMarkX - shortTick, y + length + longTick);

        if (Math.abs(bullet_vY >> 15) > 1) {
            graphics.setColor(0xFF0000);
        } else {
            graphics.setColor(0x00FF00);
        }
        graphics.fillTriangle(x - length, y + velMarkY, x - length - longTick, y + velMarkY + shortTick, x - length - longTick, y + velMarkY - shortTick);
    }

    public final void paint(Graphics graphics) {
        // Sets a 352 by 416 view and centres the camera on the craft, so the flying craft is
        // always drawn at the screen centre 176, 208.
        Viewport.mode = 0;
        Viewport.width = 352;
        Viewport.height = 416;

        camX = bullet_x >> 16;
        camY = bullet_y >> 16;
        graphics.setClip(0, 0, 352, 416);

        Engine.renderer.setCamera(camX, camY);

        //load background env layer with camera positioning
        Engine.landscape.drawBackdrop(graphics);
        Engine.landscape.drawFarLayer(graphics);

        Engine.landscape.drawTerrain(graphics);

        // The pad fence is 4 pieces long, placed at zone 0's corner.
        drawFence(zones[0][0], zones[0][1], 4);
        Engine.particles.draw(graphics, Engine.renderer, 512, 0);
        switch (phase) {
            case 1: // flying

                // animFrame cycles 0, 1, 2 and >> 1 maps that to frames 0, 0, 1, so frame 1 shows
                // one paint in three.
                animFrame++;
                if (animFrame > 2) {
                    animFrame = 0;
                }
                Engine.renderer.drawFrame(graphics, Engine.wormAimFrames[animIndex],
                        171,
                        198, animFrame >> 1, 0);

                Engine.renderer.drawFrame(graphics, Engine.craftSprite, 176, 208, animFrame >> 1, 0);

                drawAimIndicator(graphics, 176, 208, 64);
                drawFuelGauge(graphics);
                break;
            case 2: // wreck tumbling
                // The wreck moves in screen space here in paint, gaining 1 pixel per frame of
                // downward speed, so its motion follows the paint rate rather than update ticks.
                sprite1X += sprite1VelX;
                sprite2X += sprite2VelX;
                sprite1Y += sprite1VelY;
                sprite2Y += sprite2VelY;
                sprite1VelY += 1;
                sprite2VelY += 1;
                animTick++;
                // The mask wraps animTick at 16.
                animTick &= 15;
                Engine.renderer.drawFrame(graphics, Engine.wormFlyFrames[animIndex], sprite2X, sprite2Y, animTick, 0);
                Engine.renderer.drawFrame(graphics, Engine.craftSprite, sprite1X, sprite1Y, 0, 0);
                break;
            case 3: // landed
                animFrame++;
                if (animFrame > 2) {
                    animFrame = 0;
                }
                Engine.renderer.drawFrame(graphics, Engine.wormCheerFrames[animIndex],
                        176,
                        198,
                        animFrame >> 1, 0);
                Engine.renderer.drawFrame(graphics, Engine.craftSprite, 176,
                        208,
                        0, 0);
                break;
            default:
                break;
        }
        Engine.landscape.updateFront();
        // Offsets the front layer so its rows line up with the screen's centre row.
        Engine.landscape.offsetY = camY - 208;
        Engine.landscape.drawFront(graphics);
        Engine.landscape.drawOverlay(graphics);

        // HUD: string 54 and the score at top left, string 55 right-aligned at top right with
        // lives under the middle of that label.
        Engine.strings.draw(SpriteRenderer.graphics, 54, 2, 16, 20, Engine.font);
        Engine.renderer.drawNumber(score, 24, 40, Engine.font);
        Engine.strings.draw(SpriteRenderer.graphics, 55, 352, 16, 24, Engine.font);
        Engine.renderer.drawNumber(livesRemaining, 352 - (Engine.strings.getWidth(55) >> 1), 40, Engine.font);

        if (roundBannerTimer > 0) {
            // Bit 2 of the timer is set on two frames in every four, so the round banner blinks
            // for 24 frames.
            if ((roundBannerTimer & 2) > 0) {
                Engine.strings.draw(SpriteRenderer.graphics, 53, 176, 46, 17, Engine.font);
                Engine.renderer.drawNumber(currentRound, 176, 70, Engine.font);
            }
            roundBannerTimer--;
        }

        if (bool_gameOver) {
            // For 16 frames after game over a black band grows down from the top; then the screen
            // is black with the final score and the menu on top.
            if (fadeTimer < 16) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 352, fadeTimer * 26);
            } else {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 352, 416);
                Engine.strings.draw(SpriteRenderer.graphics, 54, 176, 208, 17, Engine.font);
                Engine.renderer.drawNumber(score, 176, 232, Engine.font);
                Engine.menu.paint(graphics, -1, 0);
            }
        }
        drawHint(graphics);
    }

    /**
     * Shows a pause icon at the lower right after any gap of more than a second between calls,
     * such as the first paint.
     */
    public final void drawHint(Graphics graphics) {
        if (bool_gameOver) {
            return;
        }
        // show the pause icon again after a gap of more than a second between frames
        if (System.currentTimeMillis() - ticks > 1000L) {
            // 128 frames of hint: steady while above 32, then blinking on the timer's bit 2 until
            // it drops below zero.
            hintTimer = 64 << 1;
        }
        ticks = System.currentTimeMillis();
        if (hintTimer < 0) {
            return;
        }
        hintTimer--;
        if (hintTimer > 32 || (hintTimer & 2) != 0) {
            Engine.collider.draw(graphics, 316, 380, 0, 0, 1);
            graphics.setColor(0);
            graphics.fillRect(318, 382, 24, 24);
            graphics.setColor(255, 0, 0);
            graphics.fillRect(322, 386, 5, 16);
            graphics.fillRect(333, 386, 5, 16);
        }
    }
}
