/*
 * Generates a 256×128 destructible landscape image over twenty calls to runStep, and later lets
 * gameplay carve holes in it. Step 0 paints a sky gradient. Steps 1–4 pick a tile texture and
 * reset the cell state so the whole map is open. Steps 5 and 6 stamp textured blobs marked solid,
 * and step 14 finds each column's surface and draws a grass strip there. Solidity lives in
 * cellFlags (one status per 32×32 cell) and cellBits (one bit per pixel): pixelState reads them,
 * fillSpan clears bits and drawSpan sets them. The circle and span routines keep their working
 * values in shared static fields, so calls into them must not be interleaved.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LandscapeRenderer {

    /**
     * Indexed [layer][x >> 5][y >> 5]. Bits 8–11 of a layer-1 entry hold the status read by
     * pixelState: 0 means the cell is wholly open, 2 wholly solid, and anything else means
     * per-pixel from cellBits. The low byte keeps the tile index written in step 2. Layer 0 is
     * only ever zeroed.
     */
    private static int[][][] cellFlags = new int[2][8][4];
    /**
     * Indexed [x >> 5][y >> 5][y & 31]; bit (x & 31) of each word is 1 for an open pixel and 0 for
     * a solid one.
     */
    private static int[][][] cellBits = new int[8][4][33];
    /**
     * Surface row found for each column in step 14, or 0 when the column has no open-to-solid
     * change; drawSpan resets an entry to 0 when it carves a row up to 19 rows below it.
     */
    public static int[] columnHeights = new int[256];
    private static int columnIndex;
    private static int tileRow;
    private static int tileGroup;
    private static int tileColumn;
    private static int tileBand;
    private static int scanColumn;
    private static int scanRow;
    private int clearIndex;
    /**
     * Slot in GameScene.images whose texture fillSpan paints; step 2 sets it to 13 before loading
     * the sprite there.
     */
    private static int tileSet = 1;
    /**
     * Next generation step runStep will perform; it only counts up, and values from 20 on do
     * nothing but keep counting.
     */
    int step;
    private static int landscapeType = 0;
    private int offsetX;
    private int offsetY;
    private int angle;
    private int angleStep;
    private int scanX;
    private int scanY;
    private long scanLimit;
    private int scanOffset;
    /**
     * Gradient start colour; with the delta fields it is set in step 0 and reused by drawSpan so
     * carved rows repaint the matching sky band.
     */
    static int baseRed;
    static int baseBlue;
    static int baseGreen;
    private static int endRed;
    private static int endBlue;
    private static int endGreen;
    private static int gradientIndex;
    private static int sample;
    private static int prevSample;
    private static int heightDelta;
    private static int tileCell;
    private static int tileStatus;
    private static int columnTop;
    private static int columnRaw;
    private static int alignHead;
    private static int alignTail;
    private static int alignLen;
    private static int tileX;
    private static int tileY;
    private static int errorTerm;
    private static int errorInc;
    private static int errorDec;
    private static int arcX;
    private static int arcY;
    private static int spanIndex;
    private static int spanStart;
    private static int spanEnd;
    private static Graphics canvasGraphics;
    private static int angleRaw;
    private static int tableIndex;
    private static int sineResult;
    private static int sineCounter;
    /**
     * Phase added per table entry in buildSineTable; phaseAccum is the running phase, in fixed
     * point with 24 fraction bits since each power product is shifted right by 24.
     */
    private static int angleIncrement = 25735;
    private static int phaseAccum = 0;
    /**
     * Number of series terms after x: exponents 3, 5, 7, 9 and 11.
     */
    private static int termCount = 5;
    private static int termIndex;
    private static int factorIndex = 0;
    /**
     * Quarter wave of sine with 16 fraction bits. It holds zeros until buildSineTable runs, and
     * until then sine and cosine return 0.
     */
    private static int[] sineTable = new int[1024];
    static int redDelta;
    static int blueDelta;
    static int greenDelta;
    private static long termSign;
    private static long oddIndex;
    private static long sineAccum;
    private static long factorBase = 0L;
    private static long powerValue = 0L;

    public LandscapeRenderer() {
        this.step = 0;
        this.scanLimit = 0L;
    }

    /**
     * Fills a central disc and a ring of smaller, randomly sized discs around it.
     * Coordinates and radius are given at four times the bitmap scale.
     */
    private void drawCloud(int x, int y, int radius, int layer) {
        this.offsetX = 0;
        this.offsetY = 0;
        // Shifting right by 2 maps inputs onto the bitmap, so drawCloud(400, 500, 128, …) becomes
        // a disc of radius 32 centred at (100, 125).
        int centerX = x >> 2;
        int centerY = y >> 2;
        int scaledRadius = radius >> 2;
        this.angleStep = 512;
        fillCircle(centerX, centerY, scaledRadius);

        // Angles wrap at 4096 in sine and cosine, so a step of 512 places eight satellite discs 45
        // degrees apart on the rim of the central disc.
        for(this.angle = 0; this.angle < 4096; this.angle += this.angleStep) {
            // sine and cosine carry 16 fraction bits, so shifting the product right by 16 gives a
            // pixel offset.
            this.offsetX = scaledRadius * cosine(this.angle) >> 16;
            this.offsetY = scaledRadius * sine(this.angle) >> 16;
            // Satellite radius is half the main radius plus a random offset; with scaledRadius 32
            // it is 16 + nextRandom(16) - 8.
            fillCircle(centerX + this.offsetX, centerY + this.offsetY, (scaledRadius >> 1) + GameEngine.nextRandom(scaledRadius >> 1) - (scaledRadius >> 2));
        }
    }

    // Midpoint circle fill, drawing each row with fillSpan.
    private static void fillCircle(int centerX, int centerY, int radius) {
        // Rejects circles lying wholly outside the 256×128 bitmap; circles that overlap are
        // clipped row by row in fillSpan.
        if (centerY < -radius) {
            return;
        } else if (centerX < -radius) {
            return;
        } else if (centerX > radius + 255) {
            return;
        } else if (centerY > radius + 127) {
            return;
        } else {
            // Integer midpoint state: errorTerm decides when arcY steps inward, and errorInc and
            // errorDec are its running increments. For radius 3 the loop runs twice, giving
            // half-widths 3 on rows 0 and ±1, 2 on rows ±2 and 1 on rows ±3.
            errorTerm = 1 - radius;
            errorInc = 0;
            errorDec = radius * -2;
            arcX = 0;

            arcY = radius;
            // The centre row is drawn before the loop because every row the loop draws has arcX of
            // at least 1.
            fillSpan(centerX - radius, centerX + radius, centerY);

            // Each pass fills the four rows of one symmetric step; rows may be filled more than
            // once, which only clears the same bits again.
            while(arcX < arcY) {
                if (errorTerm >= 0) {
                    --arcY;
                    errorDec += 2;
                    errorTerm += errorDec;
                }

                ++arcX;
                errorInc += 2;
                errorTerm += errorInc + 1;

                fillSpan(centerX - arcX, centerX + arcX, centerY + arcY);
                fillSpan(centerX - arcX, centerX + arcX, centerY - arcY);
                fillSpan(centerX - arcY, centerX + arcY, centerY + arcX);
                fillSpan(centerX - arcY, centerX + arcY, centerY - arcX);
            }
        }
    }

    /**
     * Executes one step of landscape generation.
     * @return true once the twentieth step has run, else false
     */
    public final boolean runStep() {
        // Watchdog: when more than idleTimeout ms have passed since the previous stamp, sound is
        // stopped and timeoutFlag raised. A zero stamp, as on the first call, skips the check.
        if (GameEngine.lastFrameTime != 0L && System.currentTimeMillis() > GameEngine.lastFrameTime + GameEngine.idleTimeout) {
            GameEngine.sound.stopPlayers();
            GameEngine.timeoutFlag = true;
        }

        GameEngine.lastFrameTime = System.currentTimeMillis();

        try {
            // Only steps 0, 1, 2, 4, 5, 6 and 14 do work, in that order. Step 4 relies on the
            // statuses step 2 writes, and step 14 relies on the blobs from steps 5 and 6.
            switch(this.step) {
            case 0:
                // The image and its Graphics are created once and reused for later landscapes.
                if (GameScene.bgImage == null) {
                    GameScene.bgImage = Image.createImage(256, 128);
                    canvasGraphics = GameScene.bgImage.getGraphics();
                }

                // Chooses which of the eight blob layouts steps 5 and 6 draw.
                landscapeType = GameEngine.nextRandom(8);
                baseRed = 240;
                baseGreen = 240;
                baseBlue = 32;
                endRed = 192;
                endGreen = 64;
                endBlue = 0;
                redDelta = endRed - baseRed;
                greenDelta = endGreen - baseGreen;
                blueDelta = 0 - baseBlue;

                // Sixteen 8-row bands interpolate from the base colour toward the end colour. Band
                // 15 gets red 240 + (-48·15 >> 4) = 195, green 75 and blue 2.
                for(gradientIndex = 0; gradientIndex < 16; ++gradientIndex) {
                    canvasGraphics.setColor(baseRed + (redDelta * gradientIndex >> 4), baseGreen + (greenDelta * gradientIndex >> 4), baseBlue + (blueDelta * gradientIndex >> 4));
                    canvasGraphics.fillRect(0, gradientIndex << 3, 256, 8);
                }

                // Heights reset to 0 so step 14 and drawSpan start from no recorded surface.
                for(this.clearIndex = 0; this.clearIndex < 256; ++this.clearIndex) {
                    columnHeights[this.clearIndex] = 0;
                }
                break;
            case 1:
                try {
                    // Zeroes both layers, so every cell reads as wholly open until step 2 sets a
                    // status.
                    for(tileGroup = 0; tileGroup < 4; ++tileGroup) {
                        for(tileRow = 0; tileRow < 8; ++tileRow) {
                            cellFlags[0][tileRow][tileGroup] = 0;
                            cellFlags[1][tileRow][tileGroup] = 0;
                        }
                    }
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case 2:
                tileSet = 13;
                // Dividing the draw by 20 maps it onto the five texture cases, each loaded into
                // slot tileSet.
                switch(GameEngine.nextRandom(100) / 20) {
                case 0:
                    GameEngine.landscapeRenderer.loadSprite(tileSet, "landscape1_tile.png");
                    break;
                case 1:
                    GameEngine.landscapeRenderer.loadSprite(tileSet, "landscape2_tile.png");
                    break;
                case 2:
                    GameEngine.landscapeRenderer.loadSprite(tileSet, "landscape3_tile.png");
                    break;
                case 3:
                    GameEngine.landscapeRenderer.loadSprite(tileSet, "landscape4_tile.png");
                    break;
                case 4:
                    GameEngine.landscapeRenderer.loadSprite(tileSet, "landscape5_tile.png");
                }

                for(tileBand = 0; tileBand < 4; ++tileBand) {
                    for(tileColumn = 0; tileColumn < 8; ++tileColumn) {
                        // The low nibble holds the cell's position in a 4×4 pattern and bits 4–7
                        // hold the texture slot. Adding 512 sets status 2, wholly solid. With
                        // tileSet 13 the low byte peaks at 223, so it never spills into the status
                        // bits.
                        cellFlags[1][tileColumn][tileBand] = (tileColumn & 3 | (tileBand & 3) << 2) + (tileSet << 4) + 512;
                    }
                }
                break;
            case 4:
                try {
                    // Visits each 32×32 cell once: columns 0–224 and rows 0–96 in steps of 32.
                    for(scanX = 0; scanX < 255; scanX += 128) {
                        for(scanOffset = 0; scanOffset < 128; scanOffset += 32) {
                            scanLimit = 127L;

                            for(this.scanY = 0; this.scanY < scanLimit; this.scanY += 32) {
                                int column = scanX + scanOffset;
                                int row = this.scanY;
                                if (row <= 127 && row >= 0 && column >= 0 && column <= 255) {
                                    try {
                                        // A cell with non-zero status gets every row word set to
                                        // all ones, meaning open, and status 1. After this step
                                        // the whole map is open sky awaiting the blobs of steps 5
                                        // and 6.
                                        if (cellFlags[1][column >> 5][row >> 5] >> 8 != 0) {
                                            for(tileCell = 0; tileCell < 32; ++tileCell) {
                                                cellBits[column >> 5][row >> 5][tileCell] = -1;
                                            }

                                            cellFlags[1][column >> 5][row >> 5] = cellFlags[1][column >> 5][row >> 5] & 255 | 256;
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        }
                    }
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case 5:
                try {
                    // Blob layouts per landscapeType, in the quarter-scale coordinates drawCloud
                    // expects; step 6 adds a second set for the same type.
                    switch(landscapeType) {
                    case 0:
                        this.drawCloud(400, 500, 128, 2);
                        this.drawCloud(256, 300, 128, 2);
                        break;
                    case 1:
                        this.drawCloud(100, 300, 50, 2);
                        this.drawCloud(300, 300, 50, 2);
                        this.drawCloud(500, 200, 50, 2);
                        this.drawCloud(700, 300, 50, 2);
                        this.drawCloud(900, 300, 50, 2);
                        break;
                    case 2:
                        this.drawCloud(300, 350, 128, 2);
                        this.drawCloud(800, 250, 128, 2);
                        break;
                    case 3:
                        this.drawCloud(300, 300, 128, 2);
                        this.drawCloud(600, 500, 128, 2);
                        break;
                    case 4:
                        this.drawCloud(100, 300, 30, 2);
                        this.drawCloud(300, 300, 30, 2);
                        this.drawCloud(500, 200, 30, 2);
                        this.drawCloud(700, 300, 30, 2);
                        this.drawCloud(900, 300, 30, 2);
                        break;
                    case 5:
                        this.drawCloud(220, 350, 50, 2);
                        this.drawCloud(300, 300, 50, 2);
                        this.drawCloud(500, 200, 50, 2);
                        this.drawCloud(700, 300, 50, 2);
                        this.drawCloud(830, 350, 50, 2);
                        break;
                    case 6:
                        this.drawCloud(200, 300, 100, 2);
                        this.drawCloud(700, 300, 25, 2);
                        this.drawCloud(500, 450, 50, 2);
                        break;
                    case 7:
                        this.drawCloud(100, 300, 25, 2);
                        this.drawCloud(300, 350, 25, 2);
                        this.drawCloud(500, 200, 25, 2);
                        this.drawCloud(700, 300, 25, 2);
                        this.drawCloud(900, 300, 25, 2);
                    }
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case 6:
                try {
                    switch(landscapeType) {
                    case 0:
                        this.drawCloud(600, 500, 128, 2);
                        this.drawCloud(768, 300, 128, 2);
                        break;
                    case 1:
                        this.drawCloud(200, 400, 100, 2);
                        this.drawCloud(400, 250, 50, 2);
                        this.drawCloud(600, 250, 50, 2);
                        this.drawCloud(800, 400, 100, 2);
                        break;
                    case 2:
                        this.drawCloud(700, 350, 128, 2);
                        break;
                    case 3:
                        this.drawCloud(300, 500, 128, 2);
                        this.drawCloud(750, 300, 128, 2);
                        break;
                    case 4:
                        this.drawCloud(200, 450, 50, 2);
                        this.drawCloud(400, 250, 30, 2);
                        this.drawCloud(600, 250, 30, 2);
                        this.drawCloud(800, 450, 50, 2);
                        this.drawCloud(500, 450, 50, 2);
                        break;
                    case 5:
                        this.drawCloud(200, 450, 50, 2);
                        this.drawCloud(400, 250, 50, 2);
                        this.drawCloud(600, 250, 50, 2);
                        this.drawCloud(800, 450, 50, 2);
                        this.drawCloud(500, 450, 50, 2);
                        break;
                    case 6:
                        this.drawCloud(600, 250, 25, 2);
                        this.drawCloud(800, 200, 100, 2);
                        break;
                    case 7:
                        this.drawCloud(200, 300, 25, 2);
                        this.drawCloud(400, 150, 25, 2);
                        this.drawCloud(600, 250, 25, 2);
                        this.drawCloud(800, 100, 25, 2);
                        this.drawCloud(500, 450, 50, 2);
                    }
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case 14:
                try {
                    // Each column is searched for the first row where the pixel turns from open to
                    // solid. A column that is solid at row 0 only records a later open-to-solid
                    // change, and one with no such change keeps height 0.
                    scanColumn = 0;

                    columns:
                    while(true) {
                        if (scanColumn < 256) {
                            prevSample = pixelState(scanColumn, 0);
                            scanRow = 1;

                            while(true) {
                                if (scanRow >= 128) {
                                    break;
                                }

                                if ((sample = pixelState(scanColumn, scanRow)) != prevSample && sample == 0) {
                                    columnHeights[scanColumn] = scanRow;
                                    break;
                                }

                                prevSample = sample;
                                ++scanRow;
                            }
                        } else {
                            // Runs once scanColumn reaches 256. It draws a three-shade grass strip
                            // from each surface row down six pixels, for columns 1 to 254 only;
                            // columns with height 0 get no strip.
                            prevSample = columnHeights[0];
                            columnIndex = 1;

                            while(true) {
                                if (columnIndex >= 255) {
                                    break columns;
                                }

                                heightDelta = (sample = columnHeights[columnIndex]) - prevSample;
                                if (sample != 0) {
                                    // Darkest shade goes lowest, and each later line overwrites
                                    // the shared end pixel of the one drawn before it.
                                    canvasGraphics.setColor(32, 64, 0);
                                    canvasGraphics.drawLine(columnIndex, sample + 4, columnIndex, sample + 6);
                                    canvasGraphics.setColor(96, 164, 16);
                                    canvasGraphics.drawLine(columnIndex, sample + 2, columnIndex, sample + 4);
                                    canvasGraphics.setColor(128, 192, 32);
                                    canvasGraphics.drawLine(columnIndex, sample, columnIndex, sample + 2);
                                }

                                columnHeights[columnIndex] = sample;
                                prevSample = sample;
                                ++columnIndex;
                            }
                        }

                        ++scanColumn;
                    }
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            default:
                break;
            }
        } catch (Exception e) {
        }

        // The counter advances even when a step throws, because the outer catch swallows errors.
        // Only the call that brings step to 20 returns true; later calls return false.
        ++this.step;
        if (this.step == 20) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * gets the state of a pixel in the landscape bitmap
     * @param x index of the pixel in the x co-ordinate
     * @param y index of the pixel in the y co-ordinate
     * @return int, 1 indicates the pixel is open, 0 indicates the pixel is solid landscape
     * or lies outside the bitmap
     */
    public static int pixelState(int x, int y) {
        if (y > 127) {
            return 0;
        } else if (y < 0) {
            return 0;
        } else if (x < 0) {
            return 0;
        } else if (x > 255) {
            return 0;
        } else {
            try {
                // Status 0 answers open and status 2 answers solid without touching cellBits.
                // Other statuses read one bit: for x 70, y 40 that is bit 6 of cellBits[2][1][8].
                if ((tileStatus = cellFlags[1][x >> 5][y >> 5] >> 8 & 15) == 0) {
                    return 1;
                } else if (tileStatus == 2) {
                    return 0;
                } else {
                    return cellBits[x >> 5][y >> 5][y & 31] >> (x & 31) & 1;
                }
            } catch (Exception e) {
                return 0;
            }
        }
    }

    /**
     * clears a pixel's bit, marking it as solid landscape
     * @param x index of the pixel in the x co-ordinate
     * @param y index of the pixel in the y co-ordinate
     */
    private static void clearPixel(int x, int y) {
        if (y > 127) {
            return;
        } else if (y < 0) {
            return;
        } else if (x < 0) {
            return;
        } else if (x > 255) {
            return;
        } else {
            try {
                // -1 - n equals ~n, so this clears bit (x & 31). The status is then forced to 1 so
                // pixelState consults the bitmap.
                cellBits[x >> 5][y >> 5][y & 31] = cellBits[x >> 5][y >> 5][y & 31] & -1 - (1 << (x & 31));
                cellFlags[1][x >> 5][y >> 5] = cellFlags[1][x >> 5][y >> 5] & 255 | 256;
            } catch (Exception e) {
            }

        }
    }

    // Paints a row in the sky colour and marks its pixels as open.
    private static void drawSpan(int fromX, int toX, int y) {
        // The range may come in either order and is clamped to 0..256. spanEnd is exclusive for
        // both the map and the painted line.
        if (fromX == toX) {
            return;
        } else if (y < 0) {
            return;
        } else if (y > 128) {
            return;
        } else {

            if (fromX < 0) {
                fromX = 0;
            }

            if (toX < 0) {
                toX = 0;
            }

            if (fromX > 256) {
                fromX = 256;
            }

            if (toX > 256) {
                toX = 256;
            }

            if (fromX > toX) {
                spanStart = toX;
                spanEnd = fromX;
            } else {
                spanStart = fromX;
                spanEnd = toX;
            }

            if (y >= 0 && y <= 127) {
                // The row takes the colour of the step 0 band containing y (y >> 3). y 128 passes
                // the guard, gets the base colour, and is skipped by the bitmap bounds check
                // below.
                canvasGraphics.setColor(baseRed + (redDelta * (y >> 3) >> 4), baseGreen + (greenDelta * (y >> 3) >> 4), baseBlue + (blueDelta * (y >> 3) >> 4));
            } else {
                canvasGraphics.setColor(baseRed, baseGreen, baseBlue);
            }

            if (spanEnd > spanStart) {
                canvasGraphics.drawLine(spanStart, y, spanEnd - 1, y);
            }

            for(spanIndex = spanStart; spanIndex < spanEnd; ++spanIndex) {
                int column = spanIndex;
                int row = y;
                if (row <= 127 && row >= 0 && column >= 0 && column <= 255) {
                    try {
                        // The bit is set to open only in cells with non-zero status, since a
                        // status 0 cell already reads as open.
                        if (cellFlags[1][column >> 5][row >> 5] >> 8 != 0) {
                            cellBits[column >> 5][row >> 5][row & 31] = cellBits[column >> 5][row >> 5][row & 31] | 1 << (column & 31);
                            cellFlags[1][column >> 5][row >> 5] = cellFlags[1][column >> 5][row >> 5] & 255 | 256;
                        }
                    } catch (Exception ignored) {
                    }
                }

                // Carving a row 0 to 19 rows below a column's recorded surface clears that height
                // to 0.
                columnTop = (columnRaw = columnHeights[spanIndex]) & 127;
                if (y - columnTop >= 0 && y - columnTop <= 19) {
                    columnHeights[spanIndex] = 0;
                }
            }
        }
    }

    // Paints a row with the tile texture and marks its pixels as solid.
    private static void fillSpan(int fromX, int toX, int y) {
        if (fromX == toX) {
            return;
        } else if (y < 0) {
            return;
        } else if (y >= 128) {
            return;
        } else {
            try {
                // Endpoints are clamped to 0..256 and ordered, and spanEnd is exclusive for both
                // the drawing and the bit clearing.
                if (fromX < 0) {
                    fromX = 0;
                }

                if (toX < 0) {
                    toX = 0;
                }

                if (fromX > 256) {
                    fromX = 256;
                }

                if (toX > 256) {
                    toX = 256;
                }

                if (fromX > toX) {
                    spanStart = toX;
                    spanEnd = fromX;
                } else {
                    spanStart = fromX;
                    spanEnd = toX;
                }

                // Texture origins snap to multiples of 128, so spans drawn separately line up.
                // Since y is below 128, tileY is always 0.
                tileX = spanStart >> 7 << 7;
                tileY = y >> 7 << 7;
                canvasGraphics.setClip(spanStart, y, spanEnd, y);
                // This clip limits drawImage to the span's single row.
                canvasGraphics.setClip(spanStart, y, spanEnd - spanStart, 1);
                canvasGraphics.drawImage(GameScene.images[tileSet], tileX, tileY, 20);
                // A span whose end falls in the next 128-pixel block also needs the texture copy
                // to the right.
                if (spanEnd >> 7 << 7 != tileX) {
                    canvasGraphics.drawImage(GameScene.images[tileSet], tileX + 128, tileY, 20);
                }

                // Short spans clear bit by bit. Longer ones clear a head up to the end of its
                // 32-pixel word, then whole words, then a tail.
                if (spanEnd - spanStart < 32) {
                    for(spanIndex = spanStart; spanIndex < spanEnd; ++spanIndex) {
                        clearPixel(spanIndex, y);
                    }
                } else {
                    // Example: spanStart 40 and spanEnd 200 give alignHead 23 (head 40–63),
                    // alignTail 8 (tail 192–199) and alignLen 129. The word loop then zeroes the
                    // words starting at 64, 96, 128 and 160, covering pixels 64–191.
                    alignHead = 31 - (spanStart & 31);
                    alignTail = spanEnd & 31;
                    alignLen = spanEnd - alignTail - (spanStart + alignHead) & 16777185;

                    spanIndex = spanStart;
                    while (spanIndex <= spanStart + alignHead) {
                        clearPixel(spanIndex, y);
                        spanIndex++;
                    }

                    // Whole 32-pixel words in the middle are cleared at once.
                    spanIndex = spanStart + alignHead + 1;
                    while (spanIndex < spanStart + alignHead + alignLen) {
                        int column = spanIndex;
                        int row = y;
                        if (row <= 127 && row >= 0 && column >= 0 && column <= 255) {
                            try {
                                // Zeroing the row word makes all 32 pixels of that cell row solid
                                // at once.
                                cellBits[column >> 5][row >> 5][row & 31] = 0;
                                cellFlags[1][column >> 5][row >> 5] = cellFlags[1][column >> 5][row >> 5] & 255 | 256;
                            } catch (Exception ignored) {
                            }
                        }

                        spanIndex += 32;
                    }

                    spanIndex = spanEnd - alignTail;
                    while (spanIndex < spanEnd) {
                        clearPixel(spanIndex, y);
                        spanIndex++;
                    }
                }

                // Restores the full-bitmap clip for later drawing on canvasGraphics.
                canvasGraphics.setClip(0, 0, 256, 128);
            } catch (Exception e) {
            }

        }
    }

    // Carves an open disc out of the landscape.
    public static void drawDisc(int centerX, int centerY, int radius) {
        if (centerY < -radius) {
            return;
        } else if (centerX < -radius) {
            return;
        } else if (centerX > radius + 255) {
            return;
        } else if (centerY > radius + 127) {
            return;
        } else {
            // Same midpoint walk as fillCircle but through drawSpan, so pixels are opened rather
            // than filled. An explosion is spawned only for discs that pass the bounds checks
            // above.
            GameScene.spawnExplosion(centerX, centerY, radius);
            errorTerm = 1 - radius;
            errorInc = 0;
            errorDec = radius * -2;
            arcX = 0;

            arcY = radius;
            drawSpan(centerX - radius, centerX + radius, centerY);

            while(arcX < arcY) {
                if (errorTerm >= 0) {
                    --arcY;
                    errorDec += 2;
                    errorTerm += errorDec;
                }

                ++arcX;
                errorInc += 2;
                errorTerm += errorInc + 1;

                drawSpan(centerX - arcX, centerX + arcX, centerY + arcY);
                drawSpan(centerX - arcX, centerX + arcX, centerY - arcY);
                drawSpan(centerX - arcY, centerX + arcY, centerY + arcX);
                drawSpan(centerX - arcY, centerX + arcY, centerY - arcX);
            }

        }
    }

    /**
     * Uses cos(a) = -sin(a - 1024): the angle is moved a quarter turn back and the sine quadrants
     * are negated. Angle 0 becomes 3072, the last quadrant, and returns sineTable[1023], the
     * table's last entry.
     */
    public static int cosine(int angle) {
        if ((angleRaw = angle - 1024 & 4095) < 1024) {
            sineResult = -sineTable[tableIndex = angleRaw & 1023];

        } else if (angleRaw < 2048) {
            sineResult = -sineTable[1023 - (tableIndex = angleRaw & 1023)];

        } else if (angleRaw < 3072) {
            sineResult = sineTable[tableIndex = angleRaw & 1023];

        } else if (angleRaw < 4096) {
            sineResult = sineTable[1023 - (tableIndex = angleRaw & 1023)];

        }

        return sineResult;
    }

    /**
     * Angles wrap at 4096. Quadrant 0 reads the table directly and quadrant 1 mirrors it with 1023
     * - i; quadrants 2 and 3 return the same values negated. For example, angle 2058 returns
     * -sineTable[10].
     */
    public static int sine(int angle) {
        if ((angleRaw = angle & 4095) < 1024) {
            sineResult = sineTable[tableIndex = angleRaw & 1023];

        } else if (angleRaw < 2048) {
            sineResult = sineTable[1023 - (tableIndex = angleRaw & 1023)];

        } else if (angleRaw < 3072) {
            sineResult = -sineTable[tableIndex = angleRaw & 1023];

        } else if (angleRaw < 4096) {
            sineResult = -sineTable[1023 - (tableIndex = angleRaw & 1023)];

        }

        return sineResult;
    }

    // Fills the quarter-wave table from a fixed-point Taylor series of sine.
    public static void buildSineTable() {
        for(sineCounter = 0; sineCounter < 1024; ++sineCounter) {
            int[] table = sineTable;
            int index = sineCounter;
            // phase is x for this entry. The series starts from x and adds alternating terms x^n /
            // n! for the odd exponents set by termCount.
            long phase = phaseAccum;
            oddIndex = 3L;
            termSign = -1L;
            sineAccum = phase;

            for(termIndex = 0; termIndex < termCount; ++termIndex) {
                long previousSum = sineAccum;
                long sign = termSign;
                long exponent = oddIndex;
                powerValue = phase;
                if (exponent > 1L) {
                    // Raises phase to the exponent, shifting right by 24 after each product to
                    // keep 24 fraction bits.
                    for(factorIndex = 1; factorIndex < exponent; ++factorIndex) {
                        powerValue = powerValue * phase >> 24;
                    }
                }

                long power = powerValue;
                long factorialLength;
                // Computes oddIndex! into powerValue; the largest, 11! = 39916800, fits easily in
                // a long.
                factorBase = factorialLength = oddIndex;
                powerValue = 1L;
                for(factorIndex = 0; factorIndex < factorialLength; ++factorIndex) {
                    powerValue *= factorBase;
                    factorBase -= 1L;
                }

                // Dividing the power by the factorial before adding keeps each term at the same
                // fixed-point scale as the sum.
                sineAccum = previousSum + sign * (power / powerValue);
                oddIndex += 2L;
                termSign = -termSign;
            }

            // Shifting right by 8 leaves 16 fraction bits, the scale that drawCloud removes with
            // >> 16.
            table[index] = (int)(sineAccum >> 8);
            phaseAccum += angleIncrement;
        }
    }

}
