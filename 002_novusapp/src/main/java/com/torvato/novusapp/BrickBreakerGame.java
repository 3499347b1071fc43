/*
 * Runs a shooting mini-game on a 240 by 400 screen. A 6 by 5 grid of targets marches sideways one
 * cell per frame, steps down 8 pixels at each side wall and drops shots at a paddle that fires
 * upward on its own. startLevel resets score and lives and calls resetBoard, which lays out the
 * grid with every cell empty; update then switches the cells on one per frame through
 * spawnNextBrick before the march starts. update advances the state once per frame and paint draws
 * it, and paint itself counts down flashTimer, the effect frames and warningTimer. After the
 * paddle is hit, update only flies the crash sprite until it leaves the screen, and clearing the
 * grid starts the next board.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;

public final class BrickBreakerGame extends GameScreen
{
    /**
     * The one cell that moves on the current frame; update advances it to the next non-empty cell
     * in row order, wrapping from the last row back to the first.
     */
    int activeCol;
    int activeRow;
    // per cell: x, y, frame, state (0 empty, 1 moving left, 2 moving right, 5 falling), vx, vy
    int[][][] bricks;
    /**
     * Gravity: added each frame to the crash sprite's vertical speed and taken each frame from a
     * knocked-out cell's upward speed; the static block sets it to 4.
     */
    static int stepSize;
    /**
     * Frames until the paddle's next automatic shot; it fires when this drops below zero and
     * restarts at 16, which gives one shot every 17 frames.
     */
    int cooldown;
    // per shot: speed (0 = unused), x, y
    int[][] enemyShots;
    boolean gameOver;
    int gameOverTimer;
    /**
     * Frames spawnNextBrick waits before it starts switching cells on.
     */
    int startDelay;
    int paddleX;
    int paddleY;
    int score;
    int lives;
    /**
     * Frames until the next enemy shot; while negative, update tries to fire on every frame until
     * the chosen column has a cell.
     */
    int fireTimer;
    /**
     * Keeps life loss to one per frame when several enemy shots reach the paddle together.
     */
    boolean hitThisFrame;
    /**
     * True while the crash sprite flies after a hit; update moves nothing else until it falls past
     * the bottom.
     */
    boolean ballActive;
    int ballX;
    int ballY;
    int ballVx;
    int ballVy;
    int[][] playerShots;
    /**
     * Paint frames left for the blinking round number that follows each resetBoard.
     */
    int flashTimer;
    int roundCount;
    /**
     * Interval between enemy shots; resetBoard lowers it by 2 per board down to a floor of 2.
     */
    int spawnDelay;
    /**
     * While true the grid neither marches nor is checked for being empty, so a freshly reset board
     * is not taken for a cleared one.
     */
    boolean spawnPending;
    int spawnCol;
    int spawnRow;
    boolean spawning;
    /**
     * Cycles 0 to 3 in update; paint halves it to pick paddle frame 0 or 1.
     */
    int animFrame;
    int ballFrame;
    /**
     * Grid origin and spacing come from the static block; cellX and cellY are only scratch values
     * for resetBoard.
     */
    static int boardOriginX, boardOriginY, cellX, cellY, rowSpacing, colSpacing;
    /**
     * Column picked for the next enemy shot and the lowest occupied row found in it.
     */
    int targetCol;
    int targetRow;
    /**
     * Non-empty cells counted during the last march, falling ones included.
     */
    int activeCount;
    /**
     * Indexes into the shared sprite arrays: theme picks the grid's sprites and variant the
     * paddle's.
     */
    int variant;
    int theme;
    // per effect: x, y, frame (-1 = unused)
    int[][] effects;
    /**
     * Paint frames left for the corner icon that drawWarning shows; negative hides it.
     */
    int warningTimer;
    /**
     * Time of the previous drawWarning call, used to detect a long gap between frames.
     */
    long lastTime;

    boolean active;

    public BrickBreakerGame()
    {
        activeCol = 0;
        activeRow = 0;
        // Every cell starts in state 0 at position zero until resetBoard lays the grid out.
        bricks = new int[6][5][8];
        cooldown = -1;
        // Ten slots for each side; a new shot is dropped when all ten are in flight.
        enemyShots = new int[10][4];
        gameOver = false;
        gameOverTimer = 0;
        score = 0;
        lives = 3;
        fireTimer = -1;
        hitThisFrame = false;
        ballActive = false;
        ballFrame = 0;
        playerShots = new int[10][4];
        flashTimer = 0;
        roundCount = 0;
        spawnDelay = 34;
        spawnPending = true;
        spawnCol = 0;
        spawnRow = 0;
        activeCol = 0;
        activeRow = 0;
        spawning = true;
        startDelay = 30;
        animFrame = 0;
        ballFrame = 0;
        theme = 3;
        variant = 0;
        // Zero-filled rows would count as live effects at frame 0 until clearEffects marks them
        // free with -1, which resetBoard does.
        effects = new int[16][4];
        // -1 keeps the corner icon hidden until startLevel sets a count.
        warningTimer = -1;
        lastTime = 0;
    }

    /**
     * The flag is kept in active. Only in that mode does the fourth board end the game, and it is
     * handed back to Game.menu.finish.
     */
    public final void startLevel(boolean isPlayerMode) {
        active = isPlayerMode;
        roundCount = 0;
        // resetBoard below lowers this by 2 before any shot is fired, so the first board fires
        // every 28 frames.
        spawnDelay = 30;
        score = 0;
        // The paddle starts at the horizontal centre, 6 pixels above the bottom of the 400-pixel
        // screen.
        paddleX = 120;
        paddleY = 394;
        lives = 3;
        ballActive = false;
        spawning = true;
        startDelay = 30;
        gameOver = false;
        spawnPending = true;
        Game.particles.clear();
        // Raises roundCount from 0 to 1 and lays out a fresh, empty grid.
        this.resetBoard();
        // Set after resetBoard, so the icon shows steadily for about 160 paint frames and then
        // blinks until the count goes negative.
        warningTimer = 192;
    }

    public final void resetBoard() {
        // The shared background is reset unless a global flag asks to keep it.
        if (!Globals.keepBackground) {
            Game.world.reset();
        }
        ++this.roundCount;
        // Each new board blinks its round number for 24 paint frames.
        this.flashTimer = 24;
        if (this.active && this.roundCount > 3) {
            this.gameOver = true;
            this.gameOverTimer = 0;
        }
        // Enemy fire gets faster by 2 frames per board and stops at 2: for example 28, 26 and so
        // on down to 4, then 2, 2.
        if (this.spawnDelay > 2) {
            this.spawnDelay -= 2;
        }

        this.clearEffects();
        // Lays the cells out from (32, 24), 22 pixels apart across and 30 down, so column 5 sits
        // at x 142 and row 4 at y 144. All start empty for spawnNextBrick to fill.
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 6; col++) {
                bricks[col][row][3] = 0;
                cellX = boardOriginX + (col * colSpacing);
                cellY = boardOriginY + (row * rowSpacing);
                bricks[col][row][0] = cellX;
                bricks[col][row][1] = cellY;
                bricks[col][row][2] = 0;
            }
        }
        this.clearShots();
        Game.particles.clear();
        // Holds off the paddle's first shot for 17 frames.
        this.cooldown = 16;
    }

    public final void spawnNextBrick() {
        // The start delay is counted down first, and the spawn cursor stays on the top-left cell
        // meanwhile.
        if (this.startDelay > 0) {
            --this.startDelay;
            this.spawnCol = 0;
            this.spawnRow = 0;
            return;
        }
        try {
            // Switches on one cell per call in row order, each one moving left; once the 30th is
            // on, spawnPending clears and the grid may march.
            this.bricks[this.spawnCol][this.spawnRow][3] = 1;
            ++this.spawnCol;
            if (this.spawnCol >= 6) {
                this.spawnCol = 0;
                ++this.spawnRow;
                if (this.spawnRow >= 5) {
                    this.spawning = false;
                    this.spawnPending = false;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace(); 
        }
    }

    public final void clearShots() {
        // Speed 0 marks a slot free; the position is zeroed as well.
        for (int shot = 0; shot < 10; shot++) {
            enemyShots[shot][0] = 0;
            enemyShots[shot][1] = 0;
            enemyShots[shot][2] = 0;            
            playerShots[shot][0] = 0;
            playerShots[shot][1] = 0;
            playerShots[shot][2] = 0;
        }
    }

    int offset;
    boolean anyActive = false;
    public final void update() {        
        int row, col;
        // The pause menu opens only while the game is still running.
        if ((Game.isPausePressed() || Game.backPressed) && !gameOver) {
            Game.menu.pause(false);
        }
        // After game over, update only advances the curtain timer that paint reads and waits for
        // select to hand the mode flag on.
        if (gameOver) {
            if (Game.isSelectPressed())
                Game.menu.finish(active);            
            ++gameOverTimer;
            return;
        } else {
            animFrame = (animFrame + 1) & 3;
            if (spawning)
                this.spawnNextBrick();
            // Gravity acts on the crash sprite: from a speed of -25 it moves up 21, then 17, then
            // 13 pixels and so on, then falls. Past y 400 it ends and every shot is cleared.
            if (ballActive) {
                ballVy += stepSize;
                ballX += ballVx;
                ballY += ballVy;
                ++ballFrame;
                if (ballFrame > 17)
                    ballFrame = 0;
                if (ballY > 400) {
                    ballActive = false;
                    clearShots();
                }

                return;
            }

            // Only the cell at activeCol/activeRow moves on this frame, 4 pixels in its direction.
            if (spawnPending == false) {
                switch (bricks[activeCol][activeRow][3]) {
                    case 1:
                        bricks[activeCol][activeRow][0] -= 4;
                        // At the left wall the step is undone and every left-moving cell is set to
                        // x = 16 + (c - activeCol) * 22, turned right and moved down 8. With
                        // activeCol 0, columns 0 and 5 land at 16 and 126.
                        if (bricks[activeCol][activeRow][0] <= 16) {
                            bricks[activeCol][activeRow][0] += 4;
                            offset = activeCol * colSpacing;
                            for (row = 0; row < 5; ++row) {
                                for (col = 0; col < 6; ++col) {
                                    if (bricks[col][row][3] == 1) {
                                        bricks[col][row][3] = 2;
                                        bricks[col][row][0] = 16 - offset + (col * colSpacing);
                                        bricks[col][row][1] += 8;
                                        // A cell below y 376 means the grid has reached the
                                        // paddle's level, which ends the game.
                                        if (bricks[col][row][1] > 376) {
                                            gameOver = true;
                                            gameOverTimer = 0;
                                        }
                                    }
                                }
                            }
                        }
                        // Cycles the moving cell's frame through 0, 1 and 2.
                        bricks[activeCol][activeRow][2]++;
                        if (bricks[activeCol][activeRow][2] > 2)
                            bricks[activeCol][activeRow][2] = 0;
                        break;
                    case 2:
                        bricks[activeCol][activeRow][0] += 4;
                        // Mirror of the left wall: column c lands at 224 + (c - activeCol) * 22,
                        // so with activeCol 5 column 0 lands at 114.
                        if (bricks[activeCol][activeRow][0] >= 224) {
                            bricks[activeCol][activeRow][0] -= 4;
                            offset = (6 - activeCol) * colSpacing;
                            for (row = 0; row < 5; ++row) {
                                for (col = 0; col < 6; ++col) {
                                    if (bricks[col][row][3] == 2) {
                                        bricks[col][row][3] = 1;
                                        bricks[col][row][0] = 224 + offset - ((6 - col) * colSpacing);
                                        bricks[col][row][1] += 8;
                                        if (bricks[col][row][1] > 376) {
                                            gameOver = true;
                                            gameOverTimer = 0;
                                        }
                                    }
                                }
                            }
                        }
                        bricks[activeCol][activeRow][2]++;
                        if (bricks[activeCol][activeRow][2] > 2)
                            bricks[activeCol][activeRow][2] = 0;
                        break;
                    default:
                        break;
                }
                // Falling cells count too, so the board is reset only after the last one has
                // dropped off the screen.
                anyActive = false;
                activeCount = 0;
                for (row = 0; row < 5; ++row) {
                    for (col = 0; col < 6; ++col) {
                        if (bricks[col][row][3] != 0) {
                            anyActive = true;
                            activeCount++;
                        }
                    }
                }
                // The cursor moves at least one cell on and then skips empty cells; the loop ends
                // because anyActive has proved that a non-empty cell exists.
                if (anyActive) {
                    ++activeCol;
                    if (activeCol >= 6) {
                        activeCol = 0;
                        ++activeRow;
                        if (activeRow >= 5)
                            activeRow = 0;
                    }
                    while (bricks[activeCol][activeRow][3] == 0) {
                        ++activeCol;
                        if (activeCol >= 6) {
                            activeCol = 0;
                            ++activeRow;
                            if (activeRow >= 5)
                                activeRow = 0;
                        }
                    }
                } else {
                    // A cleared grid starts the next board and refills it after the 30-frame
                    // delay.
                    this.resetBoard();
                    spawning = true;
                    startDelay = 30;
                    spawnPending = true;
                }
            }
            // Knocked-out cells (state 5) rise and then fall: the speed starts at 20 and loses 4 a
            // frame, so y goes up 16, 12, 8, 4, then 0 and then drops. Below y 424 the cell is
            // emptied.
            for (row = 0; row < 5; ++row) {
                for (col = 0; col < 6; ++col) {
                    switch (bricks[col][row][3]) {
                        case 5:
                            bricks[col][row][5] -= stepSize;
                            bricks[col][row][0] -= bricks[col][row][4];
                            bricks[col][row][1] -= bricks[col][row][5];
                            bricks[col][row][2]++;
                            if (bricks[col][row][2] >= 17)
                                bricks[col][row][2] = 0;
                            if (bricks[col][row][1] > 424)
                                bricks[col][row][3] = 0;                            
                            break;
                    }
                }
            }

            // Player shots climb 8 pixels a frame and free their slot above y 0; enemy shots fall
            // 4 and free theirs below y 400.
            for (int shot = 0; shot < 10; ++shot) {
                if (playerShots[shot][0] != 0) {
                    playerShots[shot][2] += playerShots[shot][0];
                    if (playerShots[shot][2] < 0)
                        playerShots[shot][0] = 0;
                }
                if (enemyShots[shot][0] != 0) {
                    enemyShots[shot][2] += enemyShots[shot][0];
                    if (enemyShots[shot][2] > 400)
                        enemyShots[shot][0] = 0;
                }
            }

            hitThisFrame = false;
            for (int shot = 0; shot < 10; ++shot) {
                if (playerShots[shot][0] != 0) {
                    for (row = 0; row < 5; ++row) {
                        for (col = 0; col < 6; ++col) {
                            // A shot hits the first marching cell within 16 pixels on both axes
                            // and then stops, so one shot removes at most one cell; falling cells
                            // are passed over.
                            if (playerShots[shot][0] != 0 && (bricks[col][row][3] == 1 || bricks[col][row][3] == 2)) {
                                if (Math.abs(playerShots[shot][1] - bricks[col][row][0]) < 16 && Math.abs(playerShots[shot][2] - bricks[col][row][1]) < 16) {
                                    bricks[col][row][3] = 5;
                                    bricks[col][row][4] = Game.random(10) - 5;
                                    bricks[col][row][5] = 20;
                                    // Lower rows pay more: row 0 gives 15 points and row 4 gives
                                    // 75.
                                    score += (row + 1) * 15;
                                    addEffect(bricks[col][row][0], bricks[col][row][1]);
                                    playerShots[shot][0] = 0;
                                }
                            }
                        }
                    }
                }
                // An enemy shot within 16 pixels of the paddle on both axes is spent; only the
                // first hit in a frame costs a life and launches the crash sprite from 16 pixels
                // above the paddle.
                if (enemyShots[shot][0] != 0 && Math.abs(enemyShots[shot][1] - paddleX) < 16 && Math.abs(enemyShots[shot][2] - paddleY) < 16) {
                    addEffect(enemyShots[shot][1], enemyShots[shot][2]);
                    enemyShots[shot][0] = 0;
                    if (!hitThisFrame) {
                        ballActive = true;
                        hitThisFrame = true;
                        --lives;
                        ballVx = Game.random(16) - 8;
                        ballVy = -25;
                        ballX = paddleX;
                        ballY = paddleY - 16;
                        ballFrame = 0;
                        // The last life ends the game; from the next frame update stops before it
                        // would move the crash sprite.
                        if (lives < 1) {
                            gameOverTimer = 0;
                            gameOver = true;
                        }
                    }
                }
            }

            // When the timer has run out, a random column fires from 6 pixels below its lowest
            // occupied cell. An empty column leaves the timer negative so the next frame tries
            // again. A shot returns at once, so on that frame particles, paddle input and the
            // cooldown wait.
            if (fireTimer < 0) {
                targetCol = Game.random(5);
                for (targetRow = 4; targetRow >= 0; --targetRow) {
                    if (bricks[targetCol][targetRow][3] != 0) {
                        this.fireEnemyShot(bricks[targetCol][targetRow][0], bricks[targetCol][targetRow][1] + 6);
                        fireTimer = spawnDelay;
                        return;
                    }
                }
            } else {
                --fireTimer;
            }
            Game.particles.update(512);
            // The paddle moves only between hits, 4 pixels per frame a key is held and kept within
            // 0 to 240. It fires from y 384 whenever the cooldown has run out.
            if (!ballActive) {
                if (Game.leftPressed) {
                    paddleX -= 4;
                    if (paddleX < 0)
                        paddleX = 0;
                }
                if (Game.rightPressed) {
                    paddleX += 4;
                    if (paddleX > 240)
                        paddleX = 240;
                }
                if (cooldown < 0) {
                    this.firePlayerShot(paddleX, 384);
                    cooldown = 16;
                }
            }
            if (cooldown >= 0)
                --cooldown;
            return;
        }        
    }
    
    public final void paint(final Graphics g)
    {
        // Sets the shared view to the full 240 by 400 screen and centres the camera on it before
        // the background is drawn.
        Globals.viewX = 0;
        Globals.viewWidth = 240;
        Globals.viewHeight = 400;
        g.setClip(0, 0, 240, 400);
        Game.renderer.setCamera(120, 200);
        Game.world.paint(g, 0);
        // Effects go first, so cells, particles, shots and the paddle draw over them.
        this.drawEffects(g);
        for (int row = 0; row < 5; ++row) {
            for (int col = 0; col < 6; ++col) {
                // The cell state picks the sprite set and field 2 picks the frame; the two
                // marching directions differ only in the last argument.
                switch (bricks[col][row][3]) {
                    case 1:
                        Game.renderer.drawFrame(g, Game.idleSprites[theme], bricks[col][row][0], bricks[col][row][1], bricks[col][row][2], 1);
                        break;
                    case 2:
                        Game.renderer.drawFrame(g, Game.idleSprites[theme], bricks[col][row][0], bricks[col][row][1], bricks[col][row][2], 0);
                        break;
                    case 3:
                        Game.renderer.drawFrame(g, Game.creatureAltSprites[theme], bricks[col][row][0], bricks[col][row][1], bricks[col][row][2], 1);
                        break;
                    case 4:
                        Game.renderer.drawFrame(g, Game.creatureAltSprites[theme], bricks[col][row][0], bricks[col][row][1], bricks[col][row][2], 0);
                        break;
                    case 5:
                        Game.renderer.drawFrame(g, Game.crashSprites[theme], bricks[col][row][0], bricks[col][row][1], bricks[col][row][2], 0);
                        break;
                    default:
                        break;
                }
            }
        }

        Game.particles.draw(g, Game.renderer, 512, 0);
        for (int shot = 0; shot < 10; ++shot) {
            if (enemyShots[shot][0] != 0) {
                // Trails sit 8 pixels behind each shot, above a falling enemy shot and below a
                // rising player shot, with a small random jitter.
                Game.renderer.drawFrame(g, Game.trailSprite, enemyShots[shot][1], enemyShots[shot][2] - 8 + (Game.random(4) - 2), 8, 0);
                Game.renderer.drawFrame(g, Game.shotSprite, enemyShots[shot][1], enemyShots[shot][2], 8, 0);
                Globals.glow(enemyShots[shot][1], enemyShots[shot][2]);
            }
            if (playerShots[shot][0] != 0) {
                Game.renderer.drawFrame(g, Game.trailSprite, playerShots[shot][1] - 1, playerShots[shot][2] + 8 - (Game.random(4) - 2), 0, 0);
                Game.renderer.drawFrame(g, Game.shotSprite, playerShots[shot][1], playerShots[shot][2], 0, 0);
                Globals.glow(playerShots[shot][1], playerShots[shot][2]);
            }
        }
        // The paddle's upper sprite is hidden while the crash sprite flies in its place.
        if (!ballActive)
            Game.renderer.drawFrame(g, Game.idleSprites[variant], paddleX - 5, paddleY - 10, this.animFrame >> 1, 0);
        Game.renderer.drawFrame(g, Game.landerSprite, paddleX, paddleY, animFrame >> 1, 0);
        if (ballActive)
            Game.renderer.drawFrame(g, Game.crashSprites[variant], ballX, ballY, ballFrame, 0);
        Game.textRenderer.drawText(Screen.graphics, 54, 2, 16, 20, Game.font);
        Game.renderer.drawNumber(score, 24, 40, Game.font);
        Game.textRenderer.drawText(Screen.graphics, 55, 240, 16, 24, Game.font);
        // The lives count is placed at 240 minus half the width of text 55, the label drawn at x
        // 240.
        Game.renderer.drawNumber(lives, 240 - (Game.textRenderer.textWidth(55) >> 1), 40, Game.font);
        // The round number blinks two paint frames on and two off while flashTimer counts down
        // here in paint.
        if (flashTimer > 0) {
            if ((flashTimer & 0x2) > 0) {
                Game.textRenderer.drawText(Screen.graphics, 53, 120, 46, 17, Game.font);
                Game.renderer.drawNumber(roundCount, 120, 70, Game.font);
            }
            --flashTimer;
        }
        if (gameOver) {
            // A black curtain grows 12 pixels per step of gameOverTimer, which update advances.
            // From 32 on, the screen is black with the final score and a prompt.
            if (gameOverTimer < 32) {
                g.setColor(0);
                g.fillRect(0, 0, 240, gameOverTimer * 12);
            } else {
                g.setColor(0);
                g.fillRect(0, 0, 240, 400);
                Game.textRenderer.drawText(Screen.graphics, 54, 120, 200, 17, Game.font);
                Game.renderer.drawNumber(score, 120, 224, Game.font);
                Game.menu.drawPrompt(g, -1, 0);
            }
        }
        // Drawn last, so the corner icon and the arrow buttons sit above everything else.
        drawWarning(g);
        this.paintSideLayers(g);
    }
    
    public final void layoutLayers() {
        // The arrow zones reach 10 pixels past the arrow images that paintSideLayers draws at x 5
        // and at 235 minus the width, so the left zone starts at x -5. The two 36-pixel zones
        // cover the bottom corners, the right one where drawWarning draws its icon.
        Game.clearTouchZones();
        Game.resetKeys();
        Game.addTouchZone(52, 0, -5, 350 - Game.world.arrowButton.getWidth() - 10, Game.world.arrowButton.getWidth() + 20, Game.world.arrowButton.getHeight() + 20, 0);
        Game.addTouchZone(54, 0, 235 - Game.world.arrowButton.getWidth() - 10, 350 - Game.world.arrowButton.getWidth() - 10, Game.world.arrowButton.getWidth() + 20, Game.world.arrowButton.getHeight() + 20, 0);
        Game.addTouchZone(-6, 0, 0, 364, 36, 36, 0);
        Game.addTouchZone(-7, 0, 204, 364, 36, 36, 0);
    }
    
    private void paintSideLayers(final Graphics g) {
        // No buttons over the game-over screen.
        if (this.gameOver) {
            return;
        }
        // One image serves both sides, drawn with transform 3 on the left and 0 on the right; its
        // y is taken from the width, matching the touch zones.
        Game.world.arrowButton.setTransform(3);
        Game.world.arrowButton.setPosition(5, 350 - Game.world.arrowButton.getWidth());
        Game.world.arrowButton.paint(g);
        Game.world.arrowButton.setTransform(0);
        Game.world.arrowButton.setPosition(235 - Game.world.arrowButton.getWidth(), 350 - Game.world.arrowButton.getWidth());
        Game.world.arrowButton.paint(g);
    }
    
    public final void fireEnemyShot(final int x, final int y) {
        // Uses the first free slot at speed 4; when all ten are in flight the shot is dropped.
        for (int shot = 0; shot < 10; ++shot) {
            if (enemyShots[shot][0] == 0) {
                enemyShots[shot][0] = 4;
                enemyShots[shot][1] = x;
                enemyShots[shot][2] = y;
                break;
            }
        }
    }
    
    public final void firePlayerShot(final int x, final int y) {
        // Speed -8 makes the shot climb; when no slot is free the shot is dropped.
        for (int shot = 0; shot < 10; ++shot) {
            if (playerShots[shot][0] == 0) {
                playerShots[shot][0] = -8;
                playerShots[shot][1] = x;
                playerShots[shot][2] = y;
                break;
            }
        }
    }
    
    public final void clearEffects() {
        // Frame -1 marks a slot free.
        for (int slot = 0; slot < effects.length; ++slot)
            effects[slot][2] = -1;
    }
    
    public final void addEffect(final int x, final int y) {
        // Takes the first free slot and plays sound 1 only when one was found; with all 16 in use,
        // both the effect and the sound are skipped.
        for (int slot = 0; slot < effects.length; ++slot) {
            if (effects[slot][2] < 0) {
                effects[slot][0] = x;
                effects[slot][1] = y;
                effects[slot][2] = 0;
                Game.playSound(1);
                break;
            }
        }
    }
    
    public final void drawEffects(final Graphics g) {
        try {
            // Effects advance here, once per paint call: over six calls the frames are 0, 1, 2, 2,
            // 1, 0, with a flash on the second call. They are drawn 32 pixels below the hit point.
            for (int slot = 0; slot < effects.length; ++slot) {
                if (effects[slot][2] >= 0) {
                    if (effects[slot][2] == 1) {
                        Globals.flash(effects[slot][0], effects[slot][1], 32);
                    }
                    // frames run 0,1,2 and then back down
                    if (effects[slot][2] < 3) {
                        Game.renderer.drawFrame(g, Game.explosionSprite, effects[slot][0], effects[slot][1] + 32, effects[slot][2], 0);
                    } else {
                        Game.renderer.drawFrame(g, Game.explosionSprite, effects[slot][0], effects[slot][1] + 32, 5 - effects[slot][2], 0);
                    }
                    effects[slot][2]++;
                    if (effects[slot][2] > 5) {
                        effects[slot][2] = -1;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace(); 
        }
    }
    
    public final void drawWarning(final Graphics g) {
        // No icon over the game-over screen.
        if (gameOver) {
            return;
        }
        // a gap of more than a second between frames restarts the blinking
        if (System.currentTimeMillis() - lastTime > 1000L) {
            warningTimer = 128;
        }
        lastTime = System.currentTimeMillis();
        if (warningTimer < 0) {
            return;
        }
        --warningTimer;
        // The icon shows steadily while the count is above 32, then blinks two frames on and two
        // off.
        if (warningTimer > 32 || (warningTimer & 0x2) != 0x0) {
            // Draws a dark box with two red bars over the icon in the bottom-right corner.
            Game.terrain.drawIcon(g, 204, 364, 0, 0, 1);
            g.setColor(0);
            g.fillRect(206, 366, 24, 24);
            g.setColor(255, 0, 0);
            g.fillRect(210, 370, 5, 16);
            g.fillRect(221, 370, 5, 16);
        }
    }
    static {
        // Gravity 4, and a grid starting at (32, 24) with 22-pixel columns and 30-pixel rows.
        BrickBreakerGame.stepSize = 4;
        BrickBreakerGame.boardOriginX = 32;
        BrickBreakerGame.boardOriginY = 24;
        BrickBreakerGame.rowSpacing = 30;
        BrickBreakerGame.colSpacing = 22;
    }
}
