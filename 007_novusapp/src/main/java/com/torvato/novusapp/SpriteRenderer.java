/*
 * Draws sprites, numbers, lines and a pulsing corner frame for a camera that follows a world
 * point, turning world coordinates into screen coordinates by subtracting viewX and viewY.
 * setGraphics must supply the shared static Graphics before the methods that paint through it run.
 * updateCamera should run each frame so the view and any shake offset are current. Sprites are
 * loaded once into numbered slots and later drawn by slot index, and the text and sprite entry
 * points draw nothing unless BattleScene.orientation is 0. Static fixed-point helpers turn a dx,dy
 * pair into a direction in units of 4096 per turn.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteRenderer {

    /**
     * Slot 0 is never filled because loadSprite pre-increments spriteCount; valid handles run 1 to
     * 159, and images holds the Image behind each Sprite.
     */
    Sprite[] sprites;
    Image[] images;

    /**
     * focusX/focusY are the clamped target plus shake; viewX/viewY are the screen's top-left
     * corner in world coordinates, both recomputed by updateCamera.
     */
    public int focusX;
    int focusY;
    public int viewX;
    int viewY;

    int lineEndX;
    int lineEndY;
    int drawX;
    int drawY;
    /**
     * Last slot handed out rather than a count of successful loads, since a failed load still
     * advances it.
     */
    int spriteCount;

    /**
     * Shared by every instance; set it through setGraphics before calling any method that paints
     * through it.
     */
    public static Graphics graphics;
    /**
     * pulseStep bounces between 0 and 5 as drawPulse adds pulseDir and flips the direction
     * whenever it leaves 1..4.
     */
    static int pulseStep;
    static int pulseDir = 1;

    /**
     * Frames of camera shake still to play; updateCamera lowers it by one per call and derives the
     * offsets from it.
     */
    public int shakeTime;
    int shakeX;
    int shakeY;

    // Fixed-point math scratch variables
    static long angleNum;
    /**
     * These scratch fields are static and overwritten by every call, so the angle helpers must not
     * run concurrently.
     */
    static long angleDen;
    static long angleRatio;
    static long termResult;
    static long scaledArg;
    static long loopIndex;
    static long termSign;
    static long sumAccum;
    static long termValue;
    static int powIndex;
    static long powResult;

    // Digit rendering scratch variables
    int digit;
    int remainder;
    int charOffset;
    /**
     * Holds decimal digits least significant first; the value 10 marks the minus frame in
     * drawNumberScaled.
     */
    int[] digits;
    int digitCount;
    int textWidthHalf;
    int textYOffset;
    boolean isZero;

    static {
        powIndex = 0;
        powResult = 0L;

        short[][] kDefaultPatternIndicesA = {
            { 48, -1026, 507 }, { -480, 485, 315 }, { 72, -1434, -236 },
            { -312, 1181, -524 }, { 336, -666, -1172 }, { 672, -162, 939 },
            { 72, 1301, 723 }, { 32767, 32767, 32767 }
        };

        short[][] kLevelPatternDataA = {
            { 0, 1, 2, 0, 0 }, { 2, 1, 3, 0, 0 }, { 2, 3, 4, 0, 0 },
            { 2, 5, 0, 0, 0 }, { 5, 6, 0, 0, 0 }, { 1, 0, 6, 0, 0 },
            { 5, 2, 4, 0, 0 }, { 4, 3, 5, 0, 0 }, { 3, 1, 6, 0, 0 },
            { 5, 5, 6, 0, 0 }, { 6, 5, 3, 0, 0 }, { 32767, 32767, 32767 }
        };

        int[] kDamageNumberColorTable = new int[] {
            0xFF0000, 0xC08000, 0xC00000, 0x804000,
            0xFF0000, 0xC08000, 0xC00000, 0x804000,
            0xFF0000, 0xC08000, 0xC00000, 0x804000,
            0xFF0000, 0xC08000, 0xC00000, 0x804000,
            0xFF0000, 0xC08000, 0xC00000, 0x804000,
            0xFF0000, 0xC08000, 0xC00000, 0x804000,
            0xFF0000, 0xC08000, 0xFF0000
        };
    }

    public SpriteRenderer() {
        sprites = new Sprite[160];
        images = new Image[160];
        focusX = 0;
        focusY = 0;
        viewX = 0;
        viewY = 0;
        spriteCount = 0;
        shakeTime = 0;
        shakeX = 0;
        shakeY = 0;
        digits = new int[10];
        digitCount = 0;
        textYOffset = 10;
        isZero = false;
    }

    /**
     * The leading slash makes Image.createImage resolve the path from the resource root. Returns
     * the new slot index, or -1 when all 159 usable slots are taken or loading fails; a failure
     * still uses up the slot.
     */
    public final int loadSprite(String path, int frameWidth, int frameHeight) {
        if (spriteCount < 159) {
            spriteCount++;
            try {
                images[spriteCount] = Image.createImage(new StringBuffer().append("/").append(path).toString());
                sprites[spriteCount] = new Sprite(images[spriteCount], frameWidth, frameHeight);
                return spriteCount;
            } catch (Exception ex) {
                ex.printStackTrace();
                return -1;
            }
        }
        return -1;
    }

    /**
     * Takes world coordinates and subtracts the view first; drawText and drawTextRaw take screen
     * coordinates as given.
     */
    public final void drawTextAt(int value, int worldX, int worldY, int font) {
        drawX = worldX - viewX;
        drawY = worldY - viewY;
        // Orientations other than 0 draw nothing.
        switch (BattleScene.orientation) {
        case 0:
            drawNumberShadowed(value, drawX, drawY, font);
            break;
        case 1:
        case 2:
        default:
            break;
        }
    }

    public final void drawText(int value, int x, int y, int font) {
        switch (BattleScene.orientation) {
        case 0:
            drawNumberShadowed(value, x, y, font);
            break;
        case 1:
        case 2:
        default:
            break;
        }
    }

    public final void drawTextRaw(int value, int x, int y, int font) {
        switch (BattleScene.orientation) {
        case 0:
            drawNumberShadowed(value, x, y, font);
            break;
        case 1:
        case 2:
        default:
            break;
        }
    }

    public final int toScreenX(int x) {
        return x - viewX;
    }

    public final int toScreenY(int y) {
        return y - viewY;
    }

    /**
     * Anchors the sprite at its bottom centre, 3 px lower, so worldX,worldY is the foot point: a
     * 32x48 frame at screen (100,200) gets top-left (84,155).
     */
    public final void drawSprite(int spriteIndex, int worldX, int worldY, int frame, int flip) {
        switch (BattleScene.orientation) {
        case 0:
            try {
                // An out-of-range frame makes setFrame throw, and the sprite falls back to frame
                // 0.
                sprites[spriteIndex].setFrame(frame);
            } catch (Exception ex) {
                sprites[spriteIndex].setFrame(0);
            }
            drawX = worldX - viewX;
            drawY = worldY - viewY;
            ((Layer) (sprites[spriteIndex])).setPosition(drawX - (((Layer) (sprites[spriteIndex])).getWidth() >> 1), drawY - ((Layer) (sprites[spriteIndex])).getHeight() + 3);
            // The clip is reset to the full 180x320 area so a clip narrowed elsewhere does not cut
            // the sprite.
            graphics.setClip(0, 0, 180, 320);
            // With the reference pixel at the bottom centre, the mirror transform 2 keeps that
            // point fixed, so a flipped sprite stands in the same place.
            if (flip > 0) {
                sprites[spriteIndex].defineReferencePixel(((Layer) (sprites[spriteIndex])).getWidth() >> 1, ((Layer) (sprites[spriteIndex])).getHeight());
                sprites[spriteIndex].setTransform(2);
            } else {
                sprites[spriteIndex].setTransform(0);
            }
            sprites[spriteIndex].paint(graphics);
            break;
        case 1:
        case 2:
        default:
            break;
        }
    }

    public final void drawLine(int x1, int y1, int x2, int y2, int color) {
        drawX = x1 - viewX;
        drawY = y1 - viewY;
        lineEndX = x2 - viewX;
        lineEndY = y2 - viewY;
        graphics.setColor(color);
        graphics.drawLine(drawX, drawY, lineEndX, lineEndY);
    }

    public final void drawSpriteAt(Graphics g, int spriteIndex, int x, int y, int frame, int flip) {
        paintSprite(g, spriteIndex, x, y, frame, flip, 0);
    }

    /**
     * Same anchoring and flipping as drawSprite, but x,y are screen coordinates used as given, the
     * caller's Graphics is used, the clip is left alone, any exception is only printed, and the
     * last argument is ignored.
     */
    public final void paintSprite(Graphics g, int spriteIndex, int x, int y, int frame, int flip, int unused) {
        switch (BattleScene.orientation) {
        case 0:
            try {
                try {
                    sprites[spriteIndex].setFrame(frame);
                } catch (Exception ex) {
                    sprites[spriteIndex].setFrame(0);
                }

                this.drawX = x;
                this.drawY = y;
                ((Layer) (sprites[spriteIndex])).setPosition(this.drawX - (((Layer) (sprites[spriteIndex])).getWidth() >> 1), this.drawY - ((Layer) (sprites[spriteIndex])).getHeight() + 3);
                if (flip > 0) {
                    sprites[spriteIndex].defineReferencePixel(((Layer) (sprites[spriteIndex])).getWidth() >> 1, ((Layer) (sprites[spriteIndex])).getHeight());
                    sprites[spriteIndex].setTransform(2);
                } else {
                    sprites[spriteIndex].setTransform(0);
                }
                sprites[spriteIndex].paint(g);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            break;
        case 1:
        case 2:
        default:
            break;
        }
    }

    public final void setGraphics(Graphics g) {
        graphics = g;
    }

    /**
     * Clamps the target to -128..1152 horizontally and -128..640 vertically (targetX 1300 becomes
     * 1152), then centres the view on it so the target sits mid-screen.
     */
    public final void updateCamera(int targetX, int targetY) {
        if (targetX < -128) {
            targetX = -128;
        }
        if (targetX > 1152) {
            targetX = 1152;
        }
        if (targetY < -128) {
            targetY = -128;
        }
        if (targetY > 640) {
            targetY = 640;
        }
        // Each call uses up one shake frame and derives both offsets from shakeTime, so the jitter
        // follows it down; with no shake left both offsets are zero.
        if (shakeTime > 0) {
            shakeX = shakeTime - GameCanvasView.randomInt(shakeTime << 1);
            shakeY = shakeTime - GameCanvasView.randomInt(shakeTime << 1);
            shakeTime--;
        } else {
            shakeX = 0;
            shakeY = 0;
        }
        // Shake is added to both focus and view so the whole camera moves together.
        focusX = targetX + shakeX;
        focusY = targetY + shakeY;
        viewX = targetX - (BattleScene.screenWidth >> 1) + shakeX;
        viewY = targetY - (BattleScene.screenHeight >> 1) + shakeY;
    }

    /**
     * Edges count as visible: a point exactly at viewX + screenWidth passes.
     */
    public final boolean isPointVisible(int x, int y) {
        if (x < viewX) {
            return false;
        }
        if (y < viewY) {
            return false;
        }
        if (x > viewX + BattleScene.screenWidth) {
            return false;
        }
        if (y > viewY + BattleScene.screenHeight) {
            return false;
        }
        return true;
    }

    /**
     * The margin widens all four sides, so objects partly off screen still count as visible.
     */
    public final boolean isPointVisibleWithMargin(int x, int y, int margin) {
        if (x < viewX - margin) {
            return false;
        }
        if (y < viewY - margin) {
            return false;
        }
        if (x > viewX + BattleScene.screenWidth + margin) {
            return false;
        }
        if (y > viewY + BattleScene.screenHeight + margin) {
            return false;
        }
        return true;
    }

    /**
     * Advances the shared pulseStep once per call: from 0 it goes 1,2,3,4,5, reverses, then 4 down
     * to 0 and repeats. A black frame of thickness 5 is drawn first and the coloured one of
     * thickness 3 over it, giving an outline. x and y arrive in drawSquareFrame as inset and arm
     * length, so the frame stays at its fixed centre.
     */
    public final void drawPulse(int x, int y, int color) {
        pulseStep += pulseDir;
        if (pulseStep < 1 || pulseStep > 4) {
            pulseDir = -pulseDir;
        }
        drawSquareFrame(x + pulseStep, y + pulseStep, 0, 5);
        drawSquareFrame(x + pulseStep, y + pulseStep, color, 3);
    }

    /**
     * Draws eight bars forming an L-shaped bracket at each corner of a square of half-side inset
     * around the fixed point (90,160). Example: inset 20, size 6, thickness 3 puts the top-left
     * bracket at (70,140), with a 9x3 horizontal bar and a 3x9 vertical bar.
     */
    public final void drawSquareFrame(int inset, int size, int color, int thickness) {
        final int centerX = 90;
        final int centerY = 160;
        graphics.setColor(color);
        graphics.fillRect(centerX - inset, centerY - inset, size + thickness, thickness);
        graphics.fillRect(centerX - inset, centerY - inset, thickness, size + thickness);
        graphics.fillRect(centerX + (inset - size), centerY + inset, size + thickness, thickness);
        graphics.fillRect(centerX + inset, centerY + (inset - size), thickness, size + thickness);
        graphics.fillRect(centerX - inset, centerY + inset, size + thickness, thickness);
        graphics.fillRect(centerX - inset, centerY + (inset - size), thickness, size);
        graphics.fillRect(centerX + (inset - size), centerY - inset, size, thickness);
        graphics.fillRect(centerX + inset, centerY - inset, thickness, size + thickness);
    }

    public final int getFocusY() {
        return focusY + 0;
    }

    public final int getViewY() {
        return viewY + 0;
    }

    /**
     * Returns a direction in units of 4096 per turn: 0 along +x, 1024 along +y, 2048 along -x,
     * 3072 along -y, and 2048 for a zero vector. The axis cases return early, which also avoids
     * dividing by zero. Otherwise dx/dy is formed in 16.16 and its arctangent is subtracted from
     * the quarter-turn matching dy's sign. Example: dx=dy=5 gives ratio 65536, arctan returns 493,
     * and the result is 531 against an exact 512, because ten series terms converge slowly at 1.
     */
    public static final int atan2Angle(int dx, int dy) {
        if (dy == 0) {
            if (dx > 0) {
                return 0;
            }
            return 2048;
        }
        if (dx == 0) {
            if (dy > 0) {
                return 1024;
            }
            return 3072;
        }
        angleNum = dx;
        angleDen = dy;
        angleRatio = (angleNum << 16) / angleDen;
        if (dy > 0) {
            return 1024 - arctan(angleRatio);
        }
        return 3072 - arctan(angleRatio);
    }

    // One term of the arctangent power series in 16.16 fixed point
    public static final long arctanTerm(long x, long i) {
        // Computes (-1)^i x^(2i+1)/(2i+1); the division truncates toward zero, so each term loses
        // its fraction.
        if ((i & 1L) == 1L) {
            termSign = -1L;
        } else {
            termSign = 1L;
        }
        termValue = powFixed(x, 2L * i + 1L);
        termValue *= termSign;
        termResult = termValue / (2L * i + 1L);
        return termResult;
    }

    /**
     * Input and sum are radians in 16.16 fixed point. Near the range -1..1, ten series terms are
     * summed directly. Beyond it, atan(x) = ±π/2 - atan(1/x) is used, where 2^32/x is 1/x in 16.16
     * and 102944 is π/2 in 16.16. Dividing by 101 turns 65536 per radian into about 649 units per
     * radian, close to 4096 per turn.
     */
    public static final int arctan(long x) {
        if (x >= -65535L && x <= 65536L) {
            sumAccum = 0L;
            loopIndex = 0L;
            while (loopIndex < 10L) {
                sumAccum += arctanTerm(x, loopIndex);
                loopIndex = loopIndex + 1L;
            }
        } else {
            scaledArg = 4294967296L / x;
            sumAccum = 0L;
            loopIndex = 0L;
            while (loopIndex < 10L) {
                sumAccum += arctanTerm(scaledArg, loopIndex);
                loopIndex = loopIndex + 1L;
            }
            if (sumAccum < 0L) {
                sumAccum = -102944L - sumAccum;
            } else {
                sumAccum = 102944L - sumAccum;
            }
        }
        sumAccum /= 101L;
        return (int) sumAccum;
    }

    /**
     * Multiplies exp-1 times, shifting right 16 after each product to stay in 16.16; an exp of 1
     * or less returns the base unchanged.
     */
    private static long powFixed(long baseValue, long exp) {
        powResult = baseValue;
        if (exp > 1L) {
            powIndex = 1;
            while (powIndex < exp) {
                powResult = powResult * baseValue >> 16;
                powIndex++;
            }
        }
        return powResult;
    }

    /**
     * Glyph drawing is handed to levelLoader; exceptions are printed and that glyph is skipped,
     * and the last argument is ignored.
     */
    public final void drawViaRenderer(int digit, int x, int y, int font, int unused) {
        try {
            GameCanvasView.levelLoader.drawGlyph(graphics, digit, x, y, font);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Places the frame's top-left corner at x,y, unlike drawSprite's foot anchoring, and applies
     * the given transform; a bad frame or slot is printed and skipped.
     */
    public final void drawFrameAt(int frame, int x, int y, int spriteIndex, int unused, int transform) {
        try {
            sprites[spriteIndex].setFrame(frame);
            sprites[spriteIndex].setTransform(transform);
            ((Layer) (sprites[spriteIndex])).setPosition(x, y);
            sprites[spriteIndex].paint(graphics);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The shadow copy in the base font is drawn first, 2 px down-right, so the main digits paint
     * over it.
     */
    public final void drawNumberShadowed(int value, int x, int y, int font) {
        drawDigits(value, x + 2, y + 2, GameCanvasView.baseFontImageId);
        drawDigits(value, x, y, font);
    }

    /**
     * The sign is dropped and at most nine low-order digits are kept. Digits are drawn from the
     * highest index, the most significant, 8 px apart and centred on x. Example: 305 gives digits
     * {5,0,3}, last index 2 and half-width 8, so 3, 0 and 5 land at x-8, x and x+8.
     */
    public final void drawDigits(int value, int x, int y, int font) {
        try {
            charOffset = 0;
            remainder = Math.abs(value);
            digitCount = 0;
            // Each pass takes the lowest decimal digit and then divides by 10
            while (remainder > 0 && digitCount < 9) {
                digit = remainder % 10;
                digits[digitCount] = digit;
                digitCount++;
                remainder /= 10;
            }
            // Zero makes no loop pass, so a single 0 is stored at index 0; otherwise digitCount
            // steps back to the last filled index.
            if (value == 0) {
                isZero = true;
            } else {
                isZero = false;
            }

            if (isZero) {
                digits[digitCount] = 0;
            } else {
                digitCount--;
            }

            textWidthHalf = 8 * digitCount >> 1;
            while (digitCount >= 0) {
                drawViaRenderer(digits[digitCount], x + charOffset - textWidthHalf, y - textYOffset, font, 0);
                charOffset += 8;
                digitCount--;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The clip is reset whether or not drawing threw.
        graphics.setClip(0, 0, 180, 320);
    }

    /**
     * Sizes above 12 draw one copy with the number strip image, 4 px down-right. Smaller sizes
     * draw the given font first and then the spare image 2 px down-right, which paints over it.
     */
    public final void drawNumberWithShadow(int value, int x, int y, int font, int size) {
        if (size > 12) {
            drawNumberScaled(value, x + 4, y + 4, GameCanvasView.numberStripImageId, size);
        } else {
            drawNumberScaled(value, x, y, font, size);
            drawNumberScaled(value, x + 2, y + 2, GameCanvasView.spareImageId4, size);
        }
    }

    public final void drawNumberScaled(int value, int x, int y, int font, int size) {
        try {
            charOffset = 0;
            remainder = Math.abs(value);
            digitCount = 0;
            while (remainder > 0 && digitCount < 9) {
                digit = remainder % 10;
                digits[digitCount] = digit;
                digitCount++;
                remainder /= 10;
            }
            if (value == 0) {
                isZero = true;
            } else {
                isZero = false;
            }
            if (isZero) {
                digits[digitCount] = 0;
            } else {
                digitCount--;
            }

            // Frame 10 is the minus sign
            if (value < 0) {
                // The minus frame is stored above the most significant digit, so it is drawn first
                // and ends up leftmost.
                digitCount++;
                digits[digitCount] = 10;
            }

            // Glyphs advance three quarters of size, while the centring offset uses the full size:
            // for size 16 and three glyphs the step is 12 and the offset is 16.
            textWidthHalf = size * digitCount >> 1;
            while (digitCount >= 0) {
                switch (BattleScene.orientation) {
                case 0:
                    // font is passed as the sprite slot, and size lands in drawFrameAt's ignored
                    // argument.
                    drawFrameAt(digits[digitCount], x + charOffset - textWidthHalf, y - textYOffset, font, size, 0);
                default:
                    break;
                }
                charOffset += (size >> 1) + (size >> 2);
                digitCount--;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        graphics.setClip(0, 0, 180, 320);
    }
}
