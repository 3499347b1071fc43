package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Camera, sprite and number rendering helpers.
 */
public final class SpriteRenderer {
    /**
     * Slot 0 is never filled by addSprite, because IDs start at 1.
     */
    Sprite[] sprites = new Sprite[160];
    Image[] images = new Image[160];
    int viewX, viewY, originX, originY, endX, endY, relX, relY, spriteCount;

    public static Graphics graphics;
    static int pulseOffset, pulseDirection = 1;
    int shakeFrames, shakeX, shakeY;
    
    // Math
    static long atanNumerator, atanDenominator, atanRatio, seriesTerm, reciprocal, seriesIndex, seriesSign, seriesSum, powTerm;
    static int powIndex = 0;
    static long powResult = 0;

    // Text rendering
    int digit, digitValue, xOffset;
    int[] digits;
    int digitCount, totalWidth, yOffset;
    boolean isZero;

    // Lookup tables built at class load and never used
    static {
        short[][] points = {
            {48, -1026, 507}, {-480, 485, 315}, {72, -1434, -236}, {-312, 1181, -524}, {336, -666, -1172},
            {672, -162, 939}, {72, 1301, 723}, {32767, 32767, 32767}
        };
        short[][] faces = {
            {0, 1, 2, 0, 0}, {2, 1, 3, 0, 0}, {2, 3, 4, 0, 0}, {2, 5, 0, 0, 0}, {5, 6, 0, 0, 0},
            {1, 0, 6, 0, 0}, {5, 2, 4, 0, 0}, {4, 3, 5, 0, 0}, {3, 1, 6, 0, 0}, {5, 5, 6, 0, 0}, {6, 5, 3, 0, 0},
            {32767, 32767, 32767}
        };
        int[] colors = {
            16711680, 12615680, 12582912, 8404992, 16711680, 12615680, 12582912, 8404992, 16711680, 12615680,
            12582912, 8404992, 16711680, 12615680, 12582912, 8404992, 16711680, 12615680, 12582912, 8404992,
            16711680, 12615680, 12582912, 8404992, 16711680, 12615680, 16711680
        };
    }

    public SpriteRenderer() {
        new Config();
        this.viewX = 0;
        this.viewY = 0;
        this.originX = 0;
        this.originY = 0;
        this.spriteCount = 0;
        this.shakeFrames = 0;
        this.shakeX = 0;
        this.shakeY = 0;
        
        // Tile/text rendering setup
        this.digits = new int[10];
        this.digitCount = 0;
        this.yOffset = 10;
        this.isZero = false;
    }

    /**
     * Load and register a sprite.
     * @param path Resource path, "/" is prepended
     * @param cols Frame width
     * @param rows Frame height
     * @return Sprite ID (1-based), or -1 on failure
     */
    public final int addSprite(String path, int cols, int rows) {
        if (this.spriteCount < 159) {
            // The count goes up before the image loads, so a failed load still uses up that ID.
            this.spriteCount++;
            try {
                this.images[this.spriteCount] = Image.createImage(new StringBuffer().append("/").append(path).toString());
                this.sprites[this.spriteCount] = new Sprite(this.images[spriteCount], cols, rows);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
            return this.spriteCount;
        }
        return -1;
    }

    /**
     * Draw number at world position.
     * @param value Number to draw
     * @param worldX World X coordinate
     * @param worldY World Y coordinate
     * @param colorIndex Color index
     */
    public final void drawNumberAtRelative(int value, int worldX, int worldY, int colorIndex) {
    	this.relX = worldX - this.originX;
    	this.relY = worldY - this.originY;
        // Only mode 0 draws; every other mode makes this call do nothing.
        switch (Viewport.mode) {
		    case 0:
				this.drawNumberWithShadow(value, this.relX, this.relY, colorIndex);
				return;
			default:
				return;
         }
    }

    /**
     * Draw number at screen position.
     *
     * @param value Number to draw
     * @param screenX Screen X coordinate
     * @param screenY Screen Y coordinate
     * @param colorIndex Color index
     */
    public final void drawNumberAt(int value, int screenX, int screenY, int colorIndex) {
    	switch (Viewport.mode) {
		    case 0:
				this.drawNumberWithShadow(value, screenX, screenY, colorIndex);
				return;
			default:
				return;
         }
    }

    public final void drawNumber(int value, int widthOffset, int heightOffset, int colorIndex) {
    	switch (Viewport.mode) {
		    case 0:
				this.drawNumberWithShadow(value, widthOffset, heightOffset, colorIndex);
				return;
			default:
				return;
         }
    }

    /**
     * Convert world X to relative screen X.
     */
    public final int toRelativeX(int worldX) {
        return worldX - this.originX;
    }

    /**
     * Convert world Y to relative screen Y.
     */
    public final int toRelativeY(int worldY) {
        return worldY - this.originY;
    }

    /**
     * Draw sprite at world position.
     * @param spriteId Sprite ID
     * @param worldX World X coordinate
     * @param worldY World Y coordinate
     * @param frame Animation frame
     * @param flip Horizontal flip (>0 = flip)
     */
    public final void drawSprite(int spriteId, int worldX, int worldY, int frame, int flip) {
    switch (Viewport.mode) {
    case 0:
	  try
	  {
	    // An out-of-range frame makes setFrame throw, so the sprite falls back to frame 0.
	    sprites[spriteId].setFrame(frame);
	  }
	  catch(Exception ex)
	  {
		sprites[spriteId].setFrame(0);
	  }	  
	  // compute relative coordinates
	  this.relX = worldX - this.originX;
	  this.relY = worldY - this.originY;
	  
	  // set the position
	  sprites[spriteId].setPosition(this.relX - (sprites[spriteId].getWidth()>>1), this.relY - sprites[spriteId].getHeight()+3);
	  // Resets the clip to the full 352x416 screen before painting.
	  graphics.setClip(0, 0, 352, 416);
	   
	    if(flip > 0) 
	    {
	    	// set the reference pixel in the middle bottom of the sprite     	
	    	sprites[spriteId].defineReferencePixel(sprites[spriteId].getWidth()>>1, sprites[spriteId].getHeight());	
	    	sprites[spriteId].setTransform(Sprite.TRANS_MIRROR);	
	    }
	    else sprites[spriteId].setTransform(Sprite.TRANS_NONE);	    	    
	    sprites[spriteId].paint(graphics);		
	    
    return;
	default:
		return;
     }

    }

    /**
     * Draw line in world space.
     */
    public final void drawLine(int worldX1, int worldY1, int worldX2, int worldY2, int color) {
        this.relX = worldX1 - this.originX;
        this.relY = worldY1 - this.originY;
        this.endX = worldX2 - this.originX;
        this.endY = worldY2 - this.originY;
        graphics.setColor(color);
        graphics.drawLine(this.relX, this.relY, this.endX, this.endY);
    }

    /**
     * Draw sprite at screen position (direct coordinates).
     */
    public final void drawFrame(Graphics g, int spriteId, int screenX, int screenY, int frame, int flip) {
       drawSpriteFrame(g, spriteId, screenX, screenY, frame, flip, 0);
    }
    

/**
 * Draws a sprite frame at the given screen position on the given graphics context.
 *
 * @param g Graphics context
 * @param spriteId Sprite ID to draw
 * @param x Screen X coordinate (center)
 * @param y Screen Y coordinate (bottom)
 * @param frame Animation frame
 * @param flip Horizontal flip (>0 = flip)
 */
public final void drawSpriteFrame(Graphics g, int spriteId, int x, int y, int frame, int flip, int unused) {
    switch (Viewport.mode) {
        case 0:
            try {
                try {
                    sprites[spriteId].setFrame(frame);
                } catch (Exception e) {
                    sprites[spriteId].setFrame(0);
                }
                
                // Coordinates are used as given, without camera offset
                this.relX = x;
                this.relY = y;
                
                // Set position (center-bottom pivot)
                sprites[spriteId].setPosition(
                    this.relX - (sprites[spriteId].getWidth() >> 1),
                    this.relY - sprites[spriteId].getHeight() + 3
                );
                
                if (flip > 0) {
                    // Set reference pixel at bottom center
                    sprites[spriteId].defineReferencePixel(
                        sprites[spriteId].getWidth() >> 1,
                        sprites[spriteId].getHeight()
                    );
                    sprites[spriteId].setTransform(Sprite.TRANS_MIRROR);
                } else {
                    sprites[spriteId].setTransform(Sprite.TRANS_NONE);
                }
                
                sprites[spriteId].paint(g);
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        default:
            return;
    }
}

  /**
   * Set the graphics context used for drawing.
   * @param g Graphics context
   */
    public final void setGraphics(Graphics g) 
    {
        graphics = g;
    }
 
    /**
     * Update camera target position.
     */
    public final void setCamera(int targetX, int targetY) {
        // Clamp to map boundaries
        if (targetX < -128) {
            targetX = -128;
        }
        // The target is clamped to x in [-128, 1152] and y in [-128, 640] before shake is added,
        // so the shaken view can pass these bounds by the shake offset.
        if (targetX > 1152) {
            targetX = 1152;
        }
        if (targetY < -128) {
            targetY = -128;
        }
        if (targetY > 640) {
            targetY = 640;
        }

        // Apply shake if active
        this.shakeX = 0;
        this.shakeY = 0;
        if (this.shakeFrames > 0) {
            this.shakeX = this.shakeFrames - Engine.random(this.shakeFrames << 1);
            this.shakeY = this.shakeFrames - Engine.random(this.shakeFrames << 1);
            // Shake lasts one call per frame count.
            this.shakeFrames -= 1;
        } 

        // Apply camera position with shake offset
        this.viewX = targetX + this.shakeX;
        this.viewY = targetY + this.shakeY;
        // The origin is the view's top-left, with the target at the centre. For a 352-wide
        // viewport, target 500 gives origin 324.
        this.originX = targetX - (Viewport.width >> 1) + this.shakeX;
        this.originY = targetY - (Viewport.height >> 1) + this.shakeY;
    }
    
    /**
     * Check if point is within camera view.
     */
    public final boolean containsPoint(int worldX, int worldY) {
       // All four edges count as inside.
       if(worldX < this.originX) return false;
       if(worldY < this.originY) return false;
       if(worldX > this.originX + Viewport.width) return false;
       if(worldY > this.originY + Viewport.height) return false;
       return true;
    }

    /**
     * Check if point is near camera view (within margin).
     */
    public final boolean isNear(int worldX, int worldY, int margin) {
       if(worldX < this.originX - margin) return false;
       if(worldY < this.originY - margin) return false;
       if(worldX > this.originX + Viewport.width + margin) return false;
       if(worldY > this.originY + Viewport.height + margin) return false;
       return true;
    }

    /**
     * Draw pulsing border effect.
     */
    public final void drawPulse(int offset, int borderWeight, int color) {
        // Animate pulse
        pulseOffset += pulseDirection;
        // pulseOffset is static and shared by every instance. Starting from 0, it climbs to 5,
        // reverses, falls to 0 and reverses again, so it sweeps 0..5.
        if (pulseOffset < 1 || pulseOffset > 4) {
            pulseDirection = -pulseDirection;
        }
        
        // Outer glow
        drawFrame(offset + pulseOffset, borderWeight + pulseOffset, 0, 5);
        
        // Inner border
        drawFrame(offset + pulseOffset, borderWeight + pulseOffset, color, 3);
    }

    /**
     * Draw selection frame corners around the screen center.
     */
    public final void drawFrame(int offset, int thickness, int color, int lineWidth) {
        graphics.setColor(color);
        // 176 and 208 are half of the 352x416 screen.
        int centerX = 176;
        int centerY = 208;
        
        // Top-left corner
        graphics.fillRect(centerX - offset, centerY - offset, thickness + lineWidth, lineWidth);
        graphics.fillRect(centerX - offset, centerY - offset, lineWidth, thickness + lineWidth);
        // Bottom-right corner
        graphics.fillRect(centerX + (offset - thickness), centerY + offset, thickness + lineWidth, lineWidth);
        graphics.fillRect(centerX + offset, centerY + (offset - thickness), lineWidth, thickness + lineWidth);
        // Bottom-left corner
        graphics.fillRect(centerX - offset, centerY + offset, thickness + lineWidth, lineWidth);
        graphics.fillRect(centerX - offset, centerY + (offset - thickness), lineWidth, thickness);
        // Top-right corner
        graphics.fillRect(centerX + (offset - thickness), centerY - offset, thickness, lineWidth);
        graphics.fillRect(centerX + offset, centerY - offset, lineWidth, thickness + lineWidth);
    }

    /**
     * Apply screen shake effect.
     */
    public final void setShakeFrames(int frames) {
        this.shakeFrames = frames;
    }

    /**
     * Get camera X (after shake).
     */
    public final int getViewX() {
        return this.viewX;
    }

    /**
     * Get camera Y (after shake).
     */
    public final int getViewY() {
        return this.viewY;
    }

    /**
     * Get screen origin X.
     */
    public final int getOriginX() {
        return this.originX;
    }

    /**
     * Get screen origin Y.
     */
    public final int getOriginY() {
        return this.originY;
    }

    /**
     * Compute angle from vector using a Taylor series arctangent.
     * A quarter turn is 1024 units.
     */
       public static final int computeAngle(int x, int y)
       {
     // Handle special cases
     if (y == 0) {
       if (x > 0) return 0;
       else return 2048;
     }
     if (x == 0) {
       if (y > 0) return 1024;
       else return 4096-1024;
     }
     
     // Compute arctan(x/y)
     atanNumerator = ((long)x);
     atanDenominator = ((long)y);
     // x is widened to long before the shift so x<<16 cannot overflow. The result is x/y in 16.16
     // fixed point.
     atanRatio = (atanNumerator<<16) / atanDenominator;
     // atan2 equals a quarter turn minus atan(x/y) when y > 0, and three quarters of a turn minus
     // it when y < 0. For example, (1,-1) gives 3072 + 512 = 3584.
     if(y>0) return 1024 - arcTan(atanRatio);
     else return 4096-1024-arcTan(atanRatio);
       }
     
     /**
      * Compute the n-th term of the arctangent Taylor series.
      * Fixed-point math: scale by 2^16
      */
       public static final long arcTaylorTerm(long x, long n)
       {
      // The term is (-1)^n * x^(2n+1) / (2n+1).
      if((n&1)==1) seriesSign = ((long)-1);
      else seriesSign = ((long)1);
      // The exponent is always at least 1 here, which powFixed needs because exponent 0 returns
      // base rather than 1.
      powTerm = ((long)powFixed(x,(long)(n*2+1)));
      powTerm *= seriesSign;
      seriesTerm = ((long)(powTerm/(n*2+1)));
      return seriesTerm;
       }
     /* Arctangent of a 16.16 fixed point value */
       public static final int arcTan(long x)
       {
      /* outside [-1, 1]: use pi/2 minus the arctangent of the reciprocal */
      if (x<-65535 || x > 65536)
      {
        // 2^32 / x is 1/x in 16.16. For example, x = 131072 (2.0) gives 32768 (0.5).
        reciprocal = (4294967296L / x);
        seriesSum = ((long)0);
        seriesIndex = 0;
        while(seriesIndex < 10L)
        {
          seriesSum += ((long)arcTaylorTerm(reciprocal, seriesIndex));
          seriesIndex++;
        }
        // 102944 is pi/2 in 16.16. This uses atan(x) = ±pi/2 - atan(1/x), taking the sign from the
        // sum, which matches the sign of x.
        if(seriesSum<0) seriesSum = ((long)(-102944L-seriesSum));
        else seriesSum = (102944L-seriesSum);      
      }
      /* else calculate arc tangent */
      else
      {
        seriesSum = ((long)0);
        seriesIndex = 0;
        while(seriesIndex < 10L)
        {
          seriesSum += arcTaylorTerm(x, seriesIndex);
          seriesIndex++;
        }      
      }
      // Dividing radians in 16.16 by 101 maps pi/2 (102944) to 1019, close to the 1024-unit
      // quarter turn.
      seriesSum /= 101;
      return ((int)seriesSum);
       }
       
     /**
      * Calculate x^y in fixed point (16.16)
      */
       private static long powFixed(long base, long exponent)
       {
      // Exponent 0 or 1 returns base unchanged.
      powResult = base;
      if (exponent > 1L)
      {
        powIndex = 1;
        while( ((long)powIndex) < exponent)
        {
          // Each product is shifted right by 16 to stay in 16.16. Intermediate results live in
          // shared static fields, so overlapping calls would clobber each other.
          powResult = (powResult*base)>>16;
          powIndex++;
        }
      }
      return powResult;
       }
     
    /**
     * Draw a digit tile through the tile renderer.
     */
    public final void drawTile(int tile, int x, int y, int color, int unused) {
        try {
      Engine.strings.drawBlock(graphics, tile, x, y, color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draw a sprite frame with its top-left corner at the given screen position.
     */
    public final void drawSpriteById(int frame, int x, int y, int spriteId, int scale, int transform) {
        try {
            sprites[spriteId].setFrame(frame);
          	sprites[spriteId].setTransform(transform);
             	        	
            sprites[spriteId].setPosition(x, y);      
            sprites[spriteId].paint(graphics);         
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draw number with shadow effect.
     */
    public final void drawNumberWithShadow(int value, int x, int y, int colorIndex) {
    	this.drawDigits(value, x+2, y+2, Engine.shadowFont);
    	this.drawDigits(value, x, y, colorIndex);
    }

    public final void drawDigits(int value, int x, int y, int color) {
        try {
            xOffset = 0;
            this.digitValue = Math.abs(value);
            this.digitCount = 0;
            
            // At most 9 digits are stored, which leaves room in the 10-slot array for a minus
            // sign.
            while (this.digitValue > 0 && this.digitCount < 9) {
    			// Each step takes the last decimal digit as value % 10 and drops it with
    			// value / 10. For 123: 123 % 10 = 3, leaving 12.
    			this.digit = this.digitValue % 10;
                this.digits[this.digitCount] = this.digit;
                this.digitCount++;
                this.digitValue /= 10;
            }
            
            if (value == 0) {
                this.isZero = true;
            } else {
                this.isZero = false;
            }

            // Zero skips the loop, so one "0" digit is drawn at index 0. Otherwise the count is
            // stepped back to the index of the most significant digit.
            if (this.isZero) {
                this.digits[this.digitCount] = 0;
            } else {
            	this.digitCount--;
            }

            // 8 is width per digit in frame
            totalWidth = (8 * this.digitCount) >> 1;
            
            // Digits are stored least significant first, so drawing from the top index down writes
            // them left to right.
            while (this.digitCount >= 0) {
                drawTile(this.digits[this.digitCount], x + xOffset - totalWidth, y - this.yOffset, color, 0);
                xOffset += 8;
                this.digitCount--;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        graphics.setClip(0,0,352,416);
    }

    public final void drawNumberLayered(int value, int x, int y, int color1, int color2) {
    	// Above 12, only one pass is drawn, using Engine.shadowLarge at a +4 offset.
    	if(color2>12)
    	{
    		this.drawNumberScaled(value, x+4, y+4, Engine.shadowLarge, color2);
    	}
    	else
        {
    	this.drawNumberScaled(value, x+2, y+2, Engine.shadowSmall, color2);
    	this.drawNumberScaled(value, x, y, color1, color2);
        }
    }

    public final void drawNumberScaled(int value, int x, int y, int color, int scale) {
        try {
            xOffset = 0;
            this.digitValue = Math.abs(value);
            this.digitCount = 0;
            
            while (this.digitValue > 0 && this.digitCount < 9) {
    			this.digit = this.digitValue % 10;
                this.digits[this.digitCount] = this.digit;
                this.digitCount++;
                this.digitValue /= 10;
            }
            
            if (value == 0) {
                this.isZero = true;
            } else {
                this.isZero = false;
            }

            if (this.isZero) {
                this.digits[this.digitCount] = 0;
            } else {
            	this.digitCount--;
            }
            
            if(value<0)
            {
            	// 10 = '-' char
            	this.digitCount++;
            	this.digits[this.digitCount] = 10;
            }

            totalWidth = (scale * this.digitCount) >> 1;
            
            while (this.digitCount >= 0) {
            switch (Viewport.mode) {
            case 0:
            // The digit is the frame and color is passed as the sprite ID. A digit font is
            // therefore a sprite whose frames 0-9 are digits and whose frame 10 is the minus sign.
            this.drawSpriteById(this.digits[this.digitCount], x + xOffset - totalWidth, y - this.yOffset, color, scale, 0);
    				break;
    			default:
    				break;
             }
            
                // The advance is three quarters of scale; for example, scale 12 steps 9 pixels.
                xOffset += (scale >> 1) + (scale >> 2);
                this.digitCount--;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        graphics.setClip(0,0,352,416);
    }

}
