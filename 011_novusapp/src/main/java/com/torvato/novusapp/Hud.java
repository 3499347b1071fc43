package com.torvato.novusapp;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The menus that leave or pause the level, and the soft-key bar. Menu rows are string ids.
 */
public final class Hud {
   private static final int NEW_GAME = 1;
   private static final int DEMO = 2;
   private static final int EXIT = 3;
   private static final int RESUME = 4;
   private static final int QUIT = 5;
   private static final int PAUSED = 6;
   private static final int GAME_OVER = 7;
   private static final int DEMO_OVER = 8;
   private static final int MENU = 11;

   private static final int[] START_ITEMS = {NEW_GAME, DEMO, EXIT};
   private static final int[] PAUSE_ITEMS = {RESUME, QUIT};
   /** Soft-key labels: 0 Continue, 1 Select. */
   private static final int[] LABELS = {9, 10};

   static final int MENU_TOP = 80;
   static final int ROW = 20;
   static final int SELECTED = 0xA00000;

   boolean open;
   boolean startMenu;
   int title;
   int selected;
   private int[] items;

   /** Opens the start menu (new game, demo, exit), or with false the in-game menu (resume, quit). */
   public final void showMenu(boolean start) {
      startMenu = start;
      items = start ? START_ITEMS : PAUSE_ITEMS;
      title = start ? MENU : PAUSED;
      selected = 0;
      open = true;
   }

   /** Leaves the finished level for the start menu, titled by how the game ended. */
   public final void showResult(boolean demo) {
      showMenu(true);
      title = demo ? DEMO_OVER : GAME_OVER;
   }

   final void update() {
      switch (Engine.keyAction) {
         case Canvas.UP:
            selected = (selected + items.length - 1) % items.length;
            break;
         case Canvas.DOWN:
            selected = (selected + 1) % items.length;
            break;
         case Canvas.FIRE:
         case Engine.SOFT_LEFT:
            choose(items[selected]);
            break;
      }
   }

   private void choose(int item) {
      switch (item) {
         case NEW_GAME:
         case DEMO:
            open = false;
            Engine.newGame(item == DEMO);
            break;
         case EXIT:
            NovusMidlet.midlet.exit();
            break;
         case RESUME:
            open = false;
            // The soft key that chose Resume must not open the menu again.
            Engine.skipHeld = false;
            break;
         case QUIT:
            showMenu(true);
            break;
      }
   }

   final void render(Graphics m) {
      int w = Engine.screenWidth;
      m.setClip(0, 0, w, Engine.screenHeight);
      m.setColor(0);
      if (startMenu) {
         m.fillRect(0, 0, w, Engine.screenHeight);
      } else {
         // The in-game menu stands over the last frame of the level.
         m.fillRect(16, MENU_TOP - 48, w - 32, 48 + items.length * ROW + 8);
      }
      Engine.fonts.drawImage(Resources.levelImages, title, w >> 1, MENU_TOP - 40,
            Graphics.TOP | Graphics.HCENTER, 1);
      for (int i = 0; i < items.length; i++) {
         if (i == selected) {
            m.setColor(SELECTED);
            m.fillRect(32, MENU_TOP + i * ROW, w - 64, ROW - 2);
         }
         Engine.fonts.drawImage(Resources.levelImages, items[i], w >> 1, MENU_TOP + i * ROW + 3,
               Graphics.TOP | Graphics.HCENTER, Engine.fontId);
      }
      drawBanner(m, 1, -1);
   }

   /** The soft-key bar at the foot of the screen: label indices for the left and right keys, -1 for none. */
   public final void drawBanner(Graphics m, int left, int right) {
      int h = Engine.screenHeight;
      m.setColor(0x303030);
      m.fillRect(0, h - 18, Engine.screenWidth, 18);
      if (left >= 0) {
         Engine.fonts.drawImage(Resources.levelImages, LABELS[left], 2, h - 16,
               Graphics.TOP | Graphics.LEFT, Engine.fontId);
      }
      if (right >= 0) {
         Engine.fonts.drawImage(Resources.levelImages, LABELS[right], Engine.screenWidth - 2, h - 16,
               Graphics.TOP | Graphics.RIGHT, Engine.fontId);
      }
   }
}
