package com.torvato.novusapp;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The full-screen canvas and frame loop around the pitch renderer: it builds the renderer's tables
 * and ground texture once, then each frame moves the camera by the arrow keys and draws the pitch,
 * the goals and a ball with its shadow, aim line and target marker.
 */
public final class Game extends GameCanvas implements Runnable {
  public static HorizonRenderer horizonRenderer;
  public static SpriteSheet sprites;
  public static Image groundTexture;
  public static int cameraX;
  public static int cameraY = 370;
  public static boolean running;
  static Random rnd = new Random();

  public Game() {
    super(false);
    setFullScreenMode(true);
  }

  /** A value in 0..n-1; 0 when n is 0 or less, as for an image shorter than four rows. */
  public static int random(int n) {
    if (n <= 0) {
      return 0;
    }

    return rnd.nextInt(n);
  }

  public final void start() {
    horizonRenderer = new HorizonRenderer();
    horizonRenderer.enablePerspective(1);
    horizonRenderer.buildDepthTables();
    groundTexture = Image.createImage(32, 32);
    horizonRenderer.paintTerrain(groundTexture);
    sprites = new SpriteSheet();
    running = true;
    new Thread(this).start();
  }

  public final void run() {
    while (running) {
      long frameStart = System.currentTimeMillis();
      int keys = getKeyStates();

      // The camera pans over the pitch's whole length, and its row over the renderer's 1..740.
      if ((keys & LEFT_PRESSED) != 0) {
        cameraX = Math.max(horizonRenderer.getMinX(), cameraX - 32);
      }

      if ((keys & RIGHT_PRESSED) != 0) {
        cameraX = Math.min(horizonRenderer.getMaxX(), cameraX + 32);
      }

      if ((keys & UP_PRESSED) != 0) {
        cameraY = Math.max(1, cameraY - 16);
      }

      if ((keys & DOWN_PRESSED) != 0) {
        cameraY = Math.min(740, cameraY + 16);
      }

      repaint();
      serviceRepaints();
      long elapsed = System.currentTimeMillis() - frameStart;

      try {
        Thread.sleep(Math.max(10L, 50L - elapsed));
      } catch (InterruptedException e) {
      }
    }
  }

  public final void paint(Graphics g) {
    HorizonRenderer pitch = horizonRenderer;
    pitch.setGraphics(g);
    pitch.setScroll(cameraX, cameraY);
    pitch.drawPoles();
    pitch.drawRails();
    int x = pitch.getCenterX();
    int row = pitch.getMidY();
    // The ball floats above the centre spot over its shadow, aimed at the right-hand goal's bar,
    // with a ground marker where it is to land.
    pitch.drawScaledLine(x - 16, row, 0, 32, 8, 0x114411);
    pitch.fillCircle(x, row, 40, 32, 0xFFFFFF);
    pitch.drawSlantedLine(x, row, 40, pitch.getRoadMaxX(), row, 64, 0xFFFF00);
    pitch.drawWireTriangle(900, row - 64, 0, 1000, row + 64, 0, 800, row + 64, 0, 0xFF0000);
  }
}
