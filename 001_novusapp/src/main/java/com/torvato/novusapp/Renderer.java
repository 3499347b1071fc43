package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * My Simple drawing class
 * Means I don't have to keep using Graphics g as an argument
 */
public final class Renderer {
    /**
     * Up to 26 image strips. frameInfo columns: 0 frame width, 1 height, 2 current frame, 3 x
     * offset of that frame in the strip, 5 frame count, 6 flags.
     */
    private Image[] images = new Image[26];
    private int centerX = 0;
    private int centerY = 0;
    int originX = 0;
    int originY = 0;
    // trying to layout infofor an image
    int[][] frameInfo = new int[26][7];
    // Utility Variables
    private int tempX, tempY;
    private int imageCount = 0;
    public static Graphics graphics;
    // used to subtly pulse the cursor
    private static int pulse;
    private static int pulseDir = 1;
    // used to mimick an unstable camera when there is an explosion
    private int shakeTime = 0;
    private int shakeX = 0;
    private int shakeY = 0;

    /* used for the arc tangent function */
    private static long ratioX;
    private static long ratioY;
    private static long ratioFixed;
    private static long seriesTerm;
    private static long reciprocal;
    private static long termIndex;
    private static long termSign;
    private static long seriesSum;
    private static long powerValue;

    private static int powerIndex = 0;
    private static long powerAccum = 0L;

    /**
     * Loads an image split into the given number of frames.
     */

    public final int addFramedImage(String imagePath, int frames) {
        return addImage(imagePath, frames, 0);
    }

    private static final String IMAGE_PATH_PREFIX = "/";

    /**
     * Frames are laid side by side, so a 64 px strip with 4 frames gives 16 px frames. Returns the
     * new index, or -1 once 26 images are loaded.
     */
    public final int addImage(String imagePath, int frames, int flags) {
        if (imageCount < 26) {
            try {
                images[imageCount] = Image.createImage(IMAGE_PATH_PREFIX + imagePath);
            } catch (Exception e) {
                e.printStackTrace();
            }

            frameInfo[imageCount][0] = images[imageCount].getWidth() / frames;        // Frame Width
            frameInfo[imageCount][1] = images[imageCount].getHeight();                // Frame Height
            frameInfo[imageCount][5] = frames;                                        // Number Of Frames
            frameInfo[imageCount][2] = 0;                                            // Current Frame
            frameInfo[imageCount][6] = flags;        // behaviour Bitfield
            imageCount++;

            return imageCount - 1;                 // Return the index position of the added image

        } else return -1; // Return an error if max images reached
    }

    private void setFrame(int uid, int f) {
        frameInfo[uid][2] = f;
        // Offset of the frame within the strip. For example, frame 2 at 16 px wide is 32.
        frameInfo[uid][3] = frameInfo[uid][2] * frameInfo[uid][0];
    }

    public final void drawNumberAt(int n, int x, int y, int c) {
        tempX = x - originX;
        tempY = y - originY;
        this.drawNumber(n, tempX, tempY, c);
    }

    public final int toScreenX(int x) {
        return x - originX;
    }

    public final int toScreenY(int y) {
        return y - originY;
    }

    public final void drawImage(int uid, int x, int y, int frame, int add_ammo) {
        // A positive add_ammo selects the second half of the frames. With 8 frames, frame 1
        // becomes 5.
        if (add_ammo > 0) setFrame(uid, frame + (frameInfo[uid][5] >> 1));
        else setFrame(uid, frame);
        // The sprite is centred on x and its bottom edge sits 3 px below y.
        tempX = x - originX - (frameInfo[uid][0] >> 1);
        tempY = y - originY - frameInfo[uid][1] + 3;
        try {
            // The clip exposes one frame, and the whole strip is drawn shifted left by the frame
            // offset. 20 is TOP | LEFT. The clip is reset afterwards because other drawing assumes
            // the full screen.
            graphics.setClip(tempX, tempY, frameInfo[uid][0], frameInfo[uid][1]);
            graphics.drawImage(images[uid], tempX - frameInfo[uid][3], tempY, 20);
            graphics.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void drawDot(int x, int y, int size, int color) {
        tempX = x - originX;
        tempY = y - originY;
        graphics.setColor(color);
        graphics.fillArc(tempX - (size >> 1),
                tempY - (size >> 1),
                size, size, 0, 360);
    }

    /**
     * Screen coordinates with no camera offset. Always draws frame 0 on the shared graphics
     * object.
     */
    public final void drawImageTo(Graphics g, int uid, int x, int y, int frame, int add_ammo) {
        try {
            setFrame(uid, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tempX = x - (frameInfo[uid][0] >> 1);
        tempY = y - frameInfo[uid][1] + 3;
        graphics.setClip(tempX, tempY, frameInfo[uid][0], frameInfo[uid][1]);
        graphics.drawImage(images[uid], tempX, tempY, 20);
        graphics.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
    }

    /**
     * Changes which graphics object we're using
     *
     * @param g the graphics object to use
     */
    public static void setGraphics(Graphics g) {
        graphics = g;
    }

    /**
     * Sets the "camera" based on the provided x,y values. This is used then in each
     * of the drawing functions.
     *
     * @param x the x to position the camera on
     * @param y the y to position the camera on
     */
    public final void setCamera(int x, int y) {

        // Clamps the camera centre to x in [-128, 1152] and y in [-128, 640].
        if (x < -128) x = -128;
        if (x > 1024 + 128) x = 1024 + 128;
        if (y < -128) y = -128;
        if (y > 384 + 256) y = 384 + 256;

        if (shakeTime > 0) {
            // Each offset is shakeTime minus a random value below 2*shakeTime, so the amplitude
            // shrinks as shakeTime counts down.
            shakeX = shakeTime - (GameEngine.nextRandom(shakeTime << 1));
            shakeY = shakeTime - (GameEngine.nextRandom(shakeTime << 1));
            shakeTime--;
        } else {
            shakeX = 0;
            shakeY = 0;
        }
        centerX = x + shakeX;
        centerY = y + shakeY;
        // The origin is the top-left of the view: the centre minus half the screen, plus the
        // shake.
        originX = x - (GameScene.SCREEN_W >> 1) + shakeX;
        originY = y - (GameScene.SCREEN_H >> 1) + shakeY;
    }

    /**
     * Determines if a point is within the bounds of the camera.
     *
     * @param x the x amount to check
     * @param y the y amount to check
     * @return true if the point is  within the bounds of the camera
     */
    public final boolean containsPoint(int x, int y) {
        // Both edges are inclusive, so a point exactly at origin + screen size counts as visible.
        if (x < originX) return false;
        if (y < originY) return false;
        if (x > originX + GameScene.SCREEN_W) return false;
        if (y > originY + GameScene.SCREEN_H) return false;
        if (x - originX > GameScene.SCREEN_W) return false;
        return y - originY <= GameScene.SCREEN_H;
    }

    public final boolean isNearImage(int x, int y, int uid) {
        // Left and top allow a 16 px margin. The last two checks keep right and bottom at the
        // screen edge.
        if (x < originX - 16) return false;
        if (y < originY - 16) return false;
        if (x > originX + GameScene.SCREEN_W + 16) return false;
        if (y > originY + GameScene.SCREEN_H + 16) return false;
        if (x - originX > GameScene.SCREEN_W) return false;
        return y - originY <= GameScene.SCREEN_H;
    }

    public final void drawPulse(int border_width, int border_offset, int color) {
        pulse += pulseDir;
        // The direction flips once pulse leaves 1..4, so pulse swings between 0 and 5.
        if (pulse < 1 || pulse > 4) pulseDir = -pulseDir;

        // A black 5 px pass under a coloured 3 px pass gives the bars a dark outline.
        drawBorder(16 + pulse, 8 + pulse, 0, 5);
        drawBorder(16 + pulse, 8 + pulse, color, 3);
    }

    // Draws corner-bars around the screen centre; width is the bar thickness
    private static void drawBorder(int origin, int length, int color, int width) {
        graphics.setColor(color);
        graphics.fillRect((GameEngine.screenWidth >> 1) - origin, (GameEngine.screenHeight >> 1) - origin, length + width, width);
        graphics.fillRect(((GameEngine.screenWidth >> 1) - origin), ((GameEngine.screenHeight >> 1) - origin), width, length + width);
        graphics.fillRect(((GameEngine.screenWidth >> 1) + (origin - length)), ((GameEngine.screenHeight >> 1) + origin), (length + width), width);
        graphics.fillRect(((GameEngine.screenWidth >> 1) + origin), ((GameEngine.screenHeight >> 1) + (origin - length)), width, (length + width));
        graphics.fillRect(((GameEngine.screenWidth >> 1) - origin), ((GameEngine.screenHeight >> 1) + origin), length + width, width);
        graphics.fillRect(((GameEngine.screenWidth >> 1) - origin), ((GameEngine.screenHeight >> 1) + (origin - length)), width, length);
        graphics.fillRect(((GameEngine.screenWidth >> 1) + (origin - length)), ((GameEngine.screenHeight >> 1) - origin), length, width);
        graphics.fillRect(((GameEngine.screenWidth >> 1) + origin), ((GameEngine.screenHeight >> 1) - origin), width, (length + width));
    }

    /* START shake animation effect */
    public final void triggerShake(int radius) {
        /* called by UnitManager for explosion effect */
        shakeTime = 16;
    }

    /* START getters */
    public final int getCenterX() {
        return centerX;
    }

    public final int getCenterY() {
        return centerY;
    }

    public final int getOriginX() {
        return originX;
    }

    public final int getOriginY() {
        return originY;
    }

    /**
     * Optimized angle calculation based on x,y.
     *
     * @param x num to convert
     * @param y num to convert
     * @return an angle where 4096 is a full turn
     */
    public static int angleFromVector(int x, int y) {
        // The axis cases are handled before the division, which would fail when y is 0. Quarter
        // turns are multiples of 1024.
        if (y == 0) {
            return x > 0 ? 0 : 1024 * 2;
        }
        if (x == 0) {
            return y > 0 ? 1024 : 1024 * 3;
        }
        ratioX = x;
        ratioY = y;
        // The ratio x/y is taken in 16.16 fixed point.
        ratioFixed = (ratioX << 16) / ratioY;

        return y > 0 ?
                1024 - arcTangentFixed(ratioFixed)
                : 1024 * 3 - arcTangentFixed(ratioFixed);
    }

    /* n-th term of the arc tangent series, (-1)^n * base^(2n+1) / (2n+1),
     * in 16.16 fixed point */

    private static long computeTerm(long base, long n) {
        termSign = ((n & 1L) == 1L) ? -1L : 1L;
        final long exponent = (n << 1) + 1;
        powerAccum = base;
        if (exponent > 1) {
            for (powerIndex = 1; powerIndex < exponent; powerIndex++) {
                powerAccum = (powerAccum * base) >> 16;
            }
        }
        powerValue = powerAccum;
        powerValue *= termSign;
        return seriesTerm = powerValue / ((n << 1) + 1);
    }

    /**
     * Arc Tangent
     */
    private static int arcTangentFixed(long val) {
        // Values outside about [-1, 1] converge too slowly, so the series runs on 1/val and the
        // result is taken from a fixed offset. For example, 0x20000 (2.0) gives a reciprocal of
        // 0x8000 (0.5).
        if (val < -0xffffL || val > 0x10000L) {
            // Invert the value before series expansion if it's outside the unit-circle.
            reciprocal = (1L << 32) / val;
            seriesSum = 0;
            // Ten terms of the series are summed in both branches.
            for (termIndex = 0; termIndex < 10; termIndex++) {
                seriesSum += computeTerm(reciprocal, termIndex);
            }
            if (seriesSum < 0) {
                seriesSum = -0x19220L - seriesSum;
            } else {
                seriesSum = 0x19220L - seriesSum;
            }
        } else {
            seriesSum = 0;
            for (termIndex = 0; termIndex < 10; termIndex++) {
                seriesSum += computeTerm(val, termIndex);
            }
        }
        seriesSum /= 101;
        return (int) seriesSum;
    }

    /**
     * Draws |n| right to left from x, 4 px per digit, in 3x5 line glyphs. The sign is dropped, and
     * the background box is sized for at most three digits.
     */
    public final void drawNumber(int n, int x, int y, int c) {
        Graphics g = Renderer.graphics;

        final long numberValue = Math.abs(n);
        long remainder = numberValue;
        long rem, nDigits;
        int digit;
        g.setColor(0);
        if (numberValue > 99) {
            g.fillRect(x - 10, y - 2, 15, 9);	// Draw background for digits
            g.setColor(c);
            g.drawRect(x - 10, y - 2, 15, 9);		// Draw a border
        } else if (numberValue > 9) {
            g.fillRect(x - 6, y - 2, 10, 9);
            g.setColor(c);
            g.drawRect(x - 6, y - 2, 10, 9);
        } else {
            g.fillRect(x - 2, y - 2, 6, 9);
            g.setColor(c);
            g.drawRect(x - 2, y - 2, 6, 9);
        }
        g.setColor(c);
        g.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);		// Reset the clip
        do {        // Do at least one loop (n=0)
            // Split off the lowest digit using a fixed-point division by 10
            long prod = remainder * 0x19999AL;
            rem = prod & ((1 << 24) - 1);
            prod = rem * 10l;
            nDigits = prod >> 24;
            prod = remainder * 0x19999AL;
            remainder = prod >> 24;
            digit = (int) nDigits;
            switch (digit) {
                case 0:
                    g.drawLine(x, y, x + 2, y);
                    g.drawLine(x, y, x, y + 4);
                    g.drawLine(x + 2, y, x + 2, y + 4);
                    g.drawLine(x, y + 4, x + 2, y + 4);
                    break;
                case 1:
                    g.drawLine(x + 1, y, x + 1, y + 4);
                    g.drawLine(x, y + 1, x + 1, y + 1);
                    g.drawLine(x, y + 4, x + 2, y + 4);
                    break;
                case 2:
                    g.drawLine(x, y, x + 2, y);
                    g.drawLine(x + 2, y, x + 2, y + 2);
                    g.drawLine(x + 2, y + 2, x, y + 2);
                    g.drawLine(x, y + 2, x, y + 4);
                    g.drawLine(x, y + 4, x + 2, y + 4);
                    break;
                case 3:
                    g.drawLine(x, y, x + 2, y);
                    g.drawLine(x, y + 2, x + 2, y + 2);
                    g.drawLine(x, y + 4, x + 2, y + 4);
                    g.drawLine(x + 2, y, x + 2, y + 4);
                    break;
                case 4:
                    g.drawLine(x, y, x, y + 2);
                    g.drawLine(x, y + 2, x + 2, y + 2);
                    g.drawLine(x + 2, y, x + 2, y + 4);
                    break;
                case 5:
                    g.drawLine(x, y, x + 2, y);
                    g.drawLine(x, y, x, y + 2);
                    g.drawLine(x, y + 2, x + 2, y + 2);
                    g.drawLine(x + 2, y + 2, x + 2, y + 4);
                    g.drawLine(x, y + 4, x + 2, y + 4);
                    break;
                case 6:
                    g.drawLine(x, y, x + 2, y);
                    g.drawLine(x, y + 2, x + 2, y + 2);
                    g.drawLine(x, y + 4, x + 2, y + 4);
                    g.drawLine(x, y, x, y + 4);
                    g.drawLine(x + 2, y + 2, x + 2, y + 4);
                    break;
                case 7:
                    g.drawLine(x, y, x + 2, y);
                    g.drawLine(x + 2, y, x + 2, y + 4);
                    break;
                case 8:
                    g.drawLine(x, y, x + 2, y);
                    g.drawLine(x, y + 4, x + 2, y + 4);
                    g.drawLine(x, y + 1, x + 2, y + 3);
                    g.drawLine(x, y + 3, x + 2, y + 1);
                    break;
                case 9:
                    g.drawLine(x, y, x + 2, y);
                    g.drawLine(x, y + 2, x + 2, y + 2);
                    g.drawLine(x, y + 4, x + 2, y + 4);
                    g.drawLine(x, y, x, y + 2);
                    g.drawLine(x + 2, y, x + 2, y + 4);
                    break;
            }
            x -= 4;    // Move left to the next digit position
        }
        while (remainder > 0);
    }
}
