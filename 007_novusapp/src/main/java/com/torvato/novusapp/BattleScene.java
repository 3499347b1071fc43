package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The battle world as far as the menus and minigames use it: the 1024 x 512 terrain and its
 * stepwise generation, the backdrop, water and landscape objects, explosions and debris, the
 * trig tables, and the battle's frame (phase 2): TurnManager plays it, the right soft key pauses it.
 * Terrain cells: 0 is solid ground, 1 is air.
 */
public final class BattleScene {

    public static int orientation;
    public static int screenWidth = 180;
    public static int screenHeight = 320;
    /**
     * 4096 angle units a turn, amplitude 1 << 16; angle 0 points along +x, 1024 along +y.
     */
    public static int[] sinTable = new int[4096];
    public static int[] cosTable = new int[4096];
    public static boolean assetsLoaded;
    /**
     * Landscape theme 0..4.
     */
    public static int lastLevel;
    public static int levelIndex;
    public static int smokeImage;
    static int sparkImage;
    static int blastImage;
    static byte[] cells = new byte[1024 * 512];
    static final int[] groundColours = { 0x8C5A2B, 0x6E6E78, 0x3C8C3C, 0xB4A064, 0x8C3C8C };

    public Image capImage;
    public Sprite backdropSprite;
    public Image cannonImage;
    public Image skyImage;
    public Image spareImage;
    public Image overlayImage;
    public Sprite crosshairSprite;
    public Sprite arrowSprite;
    public Sprite markerSprite;
    public Image[] wormImages = new Image[16];
    public int levelNumber;
    public int cameraY;
    int generationStep;
    Image[] strips = new Image[16];
    int[][] objects = new int[4][3];
    int[][] explosions = new int[8][4];
    int[][] debris = new int[64][6];
    int wind;

    public BattleScene() {
        smokeImage = GameCanvasView.titleScreen.defineSprite(3, 0, 3, 8, 0xC0C0C0, 0x404040, 20);
        sparkImage = GameCanvasView.titleScreen.defineSprite(3, 1, 2, 1, 0xFFFF80, 0xFF4000, 8);
        blastImage = GameCanvasView.titleScreen.defineSprite(3, 0, 6, 2, 0xFFFF00, 0xFF0000, 10);
    }

    public static void buildTrigTables() {
        for (int a = 0; a < 4096; a++) {
            double r = a * Math.PI / 2048;
            sinTable[a] = (int) (Math.sin(r) * 65536);
            cosTable[a] = (int) (Math.cos(r) * 65536);
        }
    }

    public static int getCellValue(int x, int y) {
        if (x < 0 || x > 1023 || y < 0 || y > 511) {
            return 1;
        }
        return cells[(y << 10) + x];
    }

    /**
     * Opens the ground at (x, y), one cell of a carve that began at row yStart.
     */
    public static void carveVertical(int x, int yStart, int y) {
        if (x >= 0 && x < 1024 && y >= yStart && y < 512) {
            cells[(y << 10) + x] = 1;
        }
    }

    /**
     * A short spark at the point (minigame trails).
     */
    public static void drawSparkA(int x, int y) {
        GameCanvasView.titleScreen.spawn(sparkImage, x, y, 0, -(1 << 15), 8, 0);
    }

    public static void spawnExplosion(int x, int y, int r) {
        for (int a = 0; a < 4096; a += 512) {
            GameCanvasView.titleScreen.spawn(blastImage, x, y, cosTable[a] * r >> 4, sinTable[a] * r >> 4, 10, 0);
        }
    }

    public void loadWormSprite(int index, String file) {
        try {
            wormImages[index] = Image.createImage("/" + file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * What the minigames need beyond the loading steps: the backdrop, which LandscapeScreen may
     * have dropped.
     */
    public void loadAssets() {
        try {
            if (capImage == null) {
                capImage = Image.createImage("/landscape2_backdrop.png");
                backdropSprite = new Sprite(capImage, capImage.getWidth(), capImage.getHeight());
            }
            if (cannonImage == null) {
                cannonImage = Image.createImage("/worms_landscape2cap.png");
            }
            assetsLoaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOrientation(int o) {
        orientation = o;
    }

    /**
     * Restarts the stepwise generation.
     */
    public void pause() {
        generationStep = 0;
        GameCanvasView.optionsScreen.panelIndex = -1;
        GameCanvasView.turnManager.teamCount = 0;
    }

    /**
     * One generation step: 0 lays the ground, 1..4 carve the four column regions, 5..20 turn
     * the cells into 32-row images. Returns true once all are done (22 calls).
     */
    public boolean runGenerationStep() {
        int step = generationStep;
        if (step > 20) {
            return true;
        }
        generationStep++;
        if (step == 0) {
            int phase = GameCanvasView.randomInt(4096);
            for (int x = 0; x < 1024; x++) {
                int top = 400 + (sinTable[(x * 12 + phase) & 0xFFF] * 40 >> 16) + (sinTable[(x * 29) & 0xFFF] * 16 >> 16);
                for (int y = 0; y < 512; y++) {
                    cells[(y << 10) + x] = (byte) (y < top ? 1 : 0);
                }
            }
            for (int i = 0; i < objects.length; i++) {
                objects[i][0] = 64 + i * 256 + GameCanvasView.randomInt(128);
                objects[i][2] = 2 + (i & 1);
            }
        } else if (step < 5) {
            GameCanvasView.terrainCarver.decodeBlock(step - 1);
        } else {
            int strip = step - 5;
            renderStrip(strip);
            if (strip == 15) {
                for (int i = 0; i < objects.length; i++) {
                    int y = 0;
                    while (y < 511 && getCellValue(objects[i][0], y) != 0) {
                        y++;
                    }
                    objects[i][1] = y;
                }
            }
        }
        return false;
    }

    /**
     * Turns the cells of one 32-row strip into its image: ground in the theme's colour, grass on
     * top.
     */
    void renderStrip(int strip) {
        int colour = groundColours[lastLevel < 0 || lastLevel > 4 ? 0 : lastLevel];
        int[] rgb = new int[1024 * 32];
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 1024; x++) {
                if (cells[((strip * 32 + y) << 10) + x] == 0) {
                    rgb[(y << 10) + x] = 0xFF000000 | (getCellValue(x, strip * 32 + y - 2) != 0 ? 0x40C040 : colour);
                }
            }
        }
        strips[strip] = Image.createRGBImage(rgb, 1024, 32, true);
    }

    /**
     * Draws again the strips of the rows y0..y1 after the ground changed.
     */
    void redraw(int y0, int y1) {
        for (int s = Math.max(0, y0 - 2 >> 5); s <= Math.min(15, y1 >> 5); s++) {
            renderStrip(s);
        }
    }

    public void drawBackdrop(Graphics g, int yOffset) {
        g.setColor(0);
        g.fillRect(0, 0, 180, 320);
        if (capImage != null) {
            g.drawImage(capImage, 0, yOffset, 20);
        }
    }

    public void drawParallax(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 180, 320);
        if (capImage != null) {
            int w = capImage.getWidth();
            int x = -((GameCanvasView.spriteLoader.viewX >> 3) % w + w) % w;
            g.drawImage(capImage, x, 0, 20);
            g.drawImage(capImage, x + w, 0, 20);
        }
    }

    public void drawWorld(Graphics g) {
        int vx = GameCanvasView.spriteLoader.viewX;
        int vy = GameCanvasView.spriteLoader.getViewY();
        for (int s = 0; s < 16; s++) {
            int y = s * 32 - vy;
            if (strips[s] != null && y > -32 && y < 320) {
                g.drawImage(strips[s], -vx, y, 20);
            }
        }
    }

    /**
     * Water from world row 480 down, its top at cameraY (the view's top row).
     */
    public void drawWater(Graphics g) {
        int y = 480 - cameraY;
        if (y >= 320) {
            return;
        }
        int x = -(GameCanvasView.spriteLoader.viewX & 63);
        g.setColor(0x002080);
        g.fillRect(0, y + 16, 180, 320);
        for (int tx = x; tx < 180; tx += 64) {
            if (spareImage != null) {
                g.drawImage(spareImage, tx, y - 6, 20);
            }
            if (skyImage != null) {
                g.drawImage(skyImage, tx, y, 20);
            }
        }
    }

    /**
     * The landscape's objects on the ground.
     */
    public void drawCapsules(Graphics g) {
        int theme = lastLevel < 0 || lastLevel > 4 ? 0 : lastLevel;
        for (int i = 0; i < objects.length; i++) {
            Image image = wormImages[theme * 3 + objects[i][2]];
            if (image != null) {
                g.drawImage(image, objects[i][0] - GameCanvasView.spriteLoader.viewX,
                        objects[i][1] - GameCanvasView.spriteLoader.getViewY(), 33);
            }
        }
    }

    public void resetProjectiles() {
        for (int i = 0; i < explosions.length; i++) {
            explosions[i][3] = -1;
        }
        for (int i = 0; i < debris.length; i++) {
            debris[i][4] = 0;
        }
    }

    /**
     * An explosion of radius r at the world point, throwing ground debris.
     */
    public void addProjectile(int x, int y, int r) {
        for (int i = 0; i < explosions.length; i++) {
            if (explosions[i][3] < 0) {
                explosions[i][0] = x;
                explosions[i][1] = y;
                explosions[i][2] = r;
                explosions[i][3] = 0;
                break;
            }
        }
        for (int n = 0, i = 0; i < debris.length && n < 8; i++) {
            if (debris[i][4] <= 0) {
                debris[i][0] = x << 16;
                debris[i][1] = y << 16;
                debris[i][2] = (GameCanvasView.randomInt(r) - (r >> 1)) << 13;
                debris[i][3] = -(GameCanvasView.randomInt(r) + 8) << 13;
                debris[i][4] = 24 + GameCanvasView.randomInt(16);
                debris[i][5] = GameCanvasView.randomInt(4);
                n++;
            }
        }
    }

    public void tickProjectiles() {
        for (int i = 0; i < explosions.length; i++) {
            if (explosions[i][3] >= 0 && ++explosions[i][3] > 5) {
                explosions[i][3] = -1;
            }
        }
    }

    /**
     * Explosions run the frames 0, 1, 2, 2, 1, 0 of the large explosion.
     */
    public void drawProjectiles() {
        for (int i = 0; i < explosions.length; i++) {
            int age = explosions[i][3];
            if (age >= 0) {
                GameCanvasView.spriteLoader.drawSprite(GameCanvasView.explosionImageId, explosions[i][0],
                        explosions[i][1] + 32, age < 3 ? age : 5 - age, 0);
            }
        }
    }

    public void updateParticles() {
        for (int i = 0; i < debris.length; i++) {
            int[] d = debris[i];
            if (d[4] > 0) {
                d[4]--;
                d[0] += d[2] + (wind << 9);
                d[1] += d[3];
                d[3] += 16384;
            }
        }
    }

    public void drawParticles(Graphics g) {
        int theme = lastLevel < 0 || lastLevel > 4 ? 0 : lastLevel;
        for (int i = 0; i < debris.length; i++) {
            if (debris[i][4] > 0) {
                GameCanvasView.spriteLoader.drawSprite(GameCanvasView.particleImageIds[theme][debris[i][5]],
                        debris[i][0] >> 16, debris[i][1] >> 16, 0, 0);
            }
        }
    }

    /**
     * Wind -100..100.
     */
    public void setAim(int wind) {
        this.wind = wind;
    }

    /**
     * Phase 2's touch regions: the arrows (4/6 walk, 2/8 aim), the fire circle, the weapon button
     * (the left soft key) and the pause corner (the right soft key).
     */
    public void layoutHud() {
        GameCanvasView.clearTouchRegions();
        GameCanvasView.addTouchRegion(52, 0, 0, 190, 45, 45, 2);
        GameCanvasView.addTouchRegion(54, 0, 135, 190, 45, 45, 2);
        GameCanvasView.addTouchRegion(50, 0, 0, 145, 45, 45, 2);
        GameCanvasView.addTouchRegion(56, 0, 135, 145, 45, 45, 2);
        GameCanvasView.addTouchRegion(53, 0, 59, 258, 62, 62, 2);
        GameCanvasView.addTouchRegion(-6, 0, 4, 284, 28, 28, 3);
        GameCanvasView.addTouchRegion(-7, 0, 144, 284, 36, 36, 0);
    }

    /**
     * Touch handler 2 (the arrows and fire): taken while a player's worm has the turn.
     */
    public boolean shouldSkip(int data) {
        TurnManager turns = GameCanvasView.turnManager;
        return turns.teamCount > 0 && turns.state < 3 && !turns.cpu[turns.turnTeam];
    }

    /**
     * One battle tick; a new battle is set up on its first. The right soft key or hiding the app
     * opens the pause menu.
     */
    public void updateFrame() {
        if (GameCanvasView.consumeSoftKeyLeft() || GameCanvasView.hidden) {
            GameCanvasView.mainMenu.openMenu(true);
            return;
        }
        TurnManager turns = GameCanvasView.turnManager;
        if (turns.teamCount == 0) {
            turns.setup();
        }
        turns.update();
        tickProjectiles();
        updateParticles();
    }

    public void renderFrame(Graphics g) {
        TurnManager turns = GameCanvasView.turnManager;
        GameCanvasView.spriteLoader.updateCamera(Math.max(90, Math.min(934, turns.focusX())),
                Math.max(160, Math.min(420, turns.focusY())));
        drawParallax(g);
        drawWorld(g);
        cameraY = GameCanvasView.spriteLoader.getViewY();
        drawCapsules(g);
        turns.draw(g);
        drawProjectiles();
        drawParticles(g);
        drawWater(g);
        turns.drawHud(g);
    }
}
