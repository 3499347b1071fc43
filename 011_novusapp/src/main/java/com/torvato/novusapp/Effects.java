package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;

/**
 * The particle pool. Positions and speeds are 16.16 world pixels; a particle's kind is its colour.
 */
public final class Effects {
   private static final int SIZE = 64;

   private final int[] x = new int[SIZE];
   private final int[] y = new int[SIZE];
   private final int[] vx = new int[SIZE];
   private final int[] vy = new int[SIZE];
   private final int[] life = new int[SIZE];
   private final int[] kind = new int[SIZE];
   private final int[] layer = new int[SIZE];
   private int next;

   public final void clear() {
      for (int i = 0; i < SIZE; i++) {
         life[i] = 0;
      }
   }

   /** A particle at world pixel px, py that lives for the given frames; a full pool reuses the oldest slot. */
   public final void spawn(int kind, int px, int py, int speedX, int speedY, int frames, int layer) {
      int i = next;
      next = (next + 1) % SIZE;
      this.kind[i] = kind;
      x[i] = px << 16;
      y[i] = py << 16;
      vx[i] = speedX;
      vy[i] = speedY;
      life[i] = frames;
      this.layer[i] = layer;
   }

   /** Moves the live particles one frame, adding gravity (16.16) to their fall. */
   public final void step(int gravity) {
      for (int i = 0; i < SIZE; i++) {
         if (life[i] > 0) {
            vy[i] += gravity;
            x[i] += vx[i];
            y[i] += vy[i];
            life[i]--;
         }
      }
   }

   /** Draws the live particles of a layer through the renderer's camera, size in 8.8 pixels. */
   public final void draw(Graphics m, SpriteRenderer view, int size, int layer) {
      int side = size >> 8;
      for (int i = 0; i < SIZE; i++) {
         if (life[i] > 0 && this.layer[i] == layer) {
            m.setColor(kind[i]);
            m.fillRect((x[i] >> 16) - view.camX, (y[i] >> 16) - view.camY, side, side);
         }
      }
   }
}
