package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The destructible world of 1024 x 512 pixels, its loose debris and its layers: sky, far
 * backdrop, terrain, the cap along the surface and the debris over all.
 */
public final class Landscape {
   static final int WIDTH = 1024;
   static final int HEIGHT = 512;
   private static final int SKY = 0x6080C0;
   private static final int EARTH = 0x8B5A2B;
   private static final int BEDROCK = 0x402818;
   private static final int COLUMNS_PER_STEP = 128;
   private static final int MAX_DEBRIS = 24;

   /**
    * Surface heights of each landscape every 64 px from x 0 to 1024. Landscape 0 is flat at y 182
    * from x 192 to 384, under the landing pad.
    */
   private static final int[][] HILLS = {
         {
               120, 96, 140, 182, 182, 182, 182, 240, 270, 210, 150, 230, 330, 290, 240, 190, 150
         }
   };

   Image backdrop;
   Image cap;
   int stage;
   /** World y of the view's top edge, for the cap and the debris. */
   int cameraY;

   /** Solid pixels: 16 ints (512 rows) a column, bit y & 31 of int y >> 5. */
   private int[] bits;
   /** The first solid row of each column, HEIGHT for none. */
   private int[] top;
   private int[] hills;
   private int column = WIDTH;
   private int wind;
   private int drift;
   /** x, y, vx, vy (16.16 world pixels) of each loose piece. */
   private final int[] debris = new int[MAX_DEBRIS << 2];
   private int debrisCount;

   public final void reset() {
      debrisCount = 0;
      wind = 0;
      drift = 0;
   }

   public final void load(int number) {
      hills = HILLS[number];
      column = 0;
   }

   public final void prepare() {
      if (bits == null) {
         bits = new int[WIDTH << 4];
         top = new int[WIDTH];
      }
   }

   /** Builds the next columns of the landscape being loaded; true once all are built. */
   public final boolean isReady() {
      for (int end = Math.min(column + COLUMNS_PER_STEP, WIDTH); column < end; column++) {
         int i = column >> 6;
         int surface = hills[i] + (hills[i + 1] - hills[i]) * (column & 63) / 64;
         for (int word = 0; word < 16; word++) {
            int y = word << 5;
            bits[(column << 4) + word] = surface <= y ? -1 : surface >= y + 32 ? 0 : -1 << (surface - y);
         }
         top[column] = surface;
      }
      return column >= WIDTH;
   }

   final boolean solid(int x, int y) {
      return x >= 0 && x < WIDTH && y >= 0 && y < HEIGHT
            && (bits[(x << 4) + (y >> 5)] & (1 << (y & 31))) != 0;
   }

   private void findTop(int x) {
      int y = 0;
      while (y < HEIGHT && !solid(x, y)) {
         y++;
      }
      top[x] = y;
   }

   /** Cuts a crater of radius r at world x, y and throws up loose pieces. */
   public final void carve(int cx, int cy, int r) {
      for (int x = Math.max(cx - r, 0); x <= cx + r && x < WIDTH; x++) {
         int dx = x - cx;
         int h = r;
         while (h * h > r * r - dx * dx) {
            h--;
         }
         for (int y = Math.max(cy - h, 0); y <= cy + h && y < HEIGHT; y++) {
            bits[(x << 4) + (y >> 5)] &= ~(1 << (y & 31));
         }
         findTop(x);
      }
      for (int i = 0; i < 6 && debrisCount < MAX_DEBRIS; i++, debrisCount++) {
         int d = debrisCount << 2;
         debris[d] = cx << 16;
         debris[d + 1] = cy << 16;
         debris[d + 2] = (Engine.random(9) - 4) << 15;
         debris[d + 3] = -(Engine.random(4) + 2) << 16;
      }
   }

   /** Moves the loose pieces: gravity and the wind; pieces that leave the world's sides are gone. */
   public final void update() {
      for (int i = debrisCount - 1; i >= 0; i--) {
         int d = i << 2;
         debris[d + 2] += wind << 6;
         debris[d + 3] += 1 << 14;
         debris[d] += debris[d + 2];
         debris[d + 1] += debris[d + 3];
         if ((debris[d] >> 16) < 0 || (debris[d] >> 16) >= WIDTH) {
            drop(i);
         }
      }
   }

   /** Falling pieces that meet solid ground or the floor join the terrain as 2 x 2 pixels. */
   public final void settle() {
      for (int i = debrisCount - 1; i >= 0; i--) {
         int d = i << 2;
         int x = debris[d] >> 16;
         int y = debris[d + 1] >> 16;
         if (debris[d + 3] > 0 && (y >= HEIGHT - 1 || solid(x, y + 1))) {
            for (int px = x; px < x + 2 && px < WIDTH; px++) {
               for (int py = Math.max(y - 1, 0); py <= y && py < HEIGHT; py++) {
                  bits[(px << 4) + (py >> 5)] |= 1 << (py & 31);
               }
               findTop(px);
            }
            drop(i);
         }
      }
   }

   private void drop(int i) {
      debrisCount--;
      System.arraycopy(debris, debrisCount << 2, debris, i << 2, 4);
   }

   public final void setWind(int wind) {
      this.wind = wind;
   }

   public final void drawSky(Graphics m) {
      m.setColor(SKY);
      m.fillRect(GameConfig.originX, 0, GameConfig.viewWidth, GameConfig.viewHeight);
   }

   /** The backdrop at half the camera's speed, tiled across, drifting with the wind. */
   public final void drawFar(Graphics m) {
      if (backdrop == null) {
         return;
      }
      int w = backdrop.getWidth();
      int x = -((((Engine.sprites.camX >> 1) + (drift >> 6)) % w + w) % w);
      int y = 150 - (Engine.sprites.camY >> 1);
      for (; x < GameConfig.viewWidth; x += w) {
         m.drawImage(backdrop, GameConfig.originX + x, y, Graphics.TOP | Graphics.LEFT);
      }
   }

   /** The terrain in the view, a run of solid pixels at a time, and the floor below the world. */
   public final void drawNear(Graphics m) {
      int camX = Engine.sprites.camX;
      int camY = Engine.sprites.camY;
      int end = Math.min(camY + GameConfig.viewHeight, HEIGHT);
      m.setColor(EARTH);
      for (int sx = 0; sx < GameConfig.viewWidth; sx++) {
         int x = camX + sx;
         if (x < 0 || x >= WIDTH) {
            continue;
         }
         int run = -1;
         for (int y = Math.max(camY, top[x]); y < end; y++) {
            if (solid(x, y)) {
               if (run < 0) {
                  run = y;
               }
            } else if (run >= 0) {
               m.fillRect(sx, run - camY, 1, y - run);
               run = -1;
            }
         }
         if (run >= 0) {
            m.fillRect(sx, run - camY, 1, end - run);
         }
      }
      if (end < camY + GameConfig.viewHeight) {
         m.setColor(BEDROCK);
         m.fillRect(0, HEIGHT - camY, GameConfig.viewWidth, camY + GameConfig.viewHeight - HEIGHT);
      }
   }

   /** Moves the backdrop's drift on by the wind. */
   public final void scroll() {
      drift += wind;
   }

   /** The cap image along the surface of each column. */
   public final void drawBackLayer(Graphics m) {
      if (cap == null) {
         return;
      }
      int w = cap.getWidth();
      for (int sx = 0; sx < GameConfig.viewWidth; sx++) {
         int x = Engine.sprites.camX + sx;
         if (x >= 0 && x < WIDTH && top[x] < HEIGHT) {
            m.drawRegion(cap, x % w, 0, 1, cap.getHeight(), Sprite.TRANS_NONE, sx, top[x] - cameraY,
                  Graphics.TOP | Graphics.LEFT);
         }
      }
   }

   /** The loose pieces over everything else. */
   public final void drawOverlay(Graphics m) {
      m.setColor(EARTH);
      for (int i = 0; i < debrisCount; i++) {
         m.fillRect((debris[i << 2] >> 16) - Engine.sprites.camX, (debris[(i << 2) + 1] >> 16) - cameraY, 2, 2);
      }
   }
}
