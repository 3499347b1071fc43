/*
 * Keeps a fixed pool of 512 particles, each a row of ints holding 16.16 fixed-point position, age
 * and velocity, beside a table of types that set size and colour over a lifetime. addType
 * registers a type, spawn claims the first free slot, update ages and moves live slots once per
 * tick, and render draws each one as a filled circle. The loop counter parts is a field shared by
 * clearAll, update and render.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;

public final class ParticleSystem {

    private static final int[][][] Random_Dust = {
            {{5, 5},
                    {-8, -5}, {5, -7}, {0, 4}},
            {{5, 0},
                    {-5, -1}, {-1, -8}, {3, 4}},
            {{10, 10},
                    {-15, -10}, {10, -15}, {0, 8}}};

    private int maxParticleEntries = 128 * 4;
    /**
     * Slot layout: 0/1 position and 16/17 previous position in 16.16, 2 type id, 3 lifetime in
     * ticks, 4 age, 6/7 velocity, 18 gravity, 19 a flag that hides the particle from render when
     * non-zero.
     */
    private int[][] particle = new int[maxParticleEntries][22];
    private boolean[] used = new boolean[maxParticleEntries];
    private int parts;
    private int[][] particleTypes = new int[256][16];
    /**
     * Starting at 127 means addType hands out ids 128 to 255, the range render draws.
     */
    private int numParticleTypes = 127;
    private int tempI;
    private int colourValue;
    private int cameraX;
    private int cameraY;

    public final void clearAll() {
        for (parts = 0; parts < maxParticleEntries; parts++) used[parts] = false;
    }

    public final int addType(int flags, int type, int size_from, int size_to,
                             int from_R, int from_G, int from_B,
                             int to_R, int to_G, int to_B, int life) {
        if (numParticleTypes < 255) {
            numParticleTypes++;
            particleTypes[numParticleTypes][0] = flags;					// Flags
            // For life 15 the delta is (-5 << 16) / 16 = -20480, so at age 15 the size is (524288
            // - 307200) >> 16 = 3 px.
            particleTypes[numParticleTypes][14] = (-5 << 16) / (life + 1);	// Size Delta
            particleTypes[numParticleTypes][15] = 0;					// Rotate Speed
            particleTypes[numParticleTypes][5] = 8 << 16;			// Initial Particle Size
            // Fading red from 255 to 0 over life 15 gives (-255 << 16) / 16 = -1044480 per tick,
            // leaving 15 at age 15.
            particleTypes[numParticleTypes][8] = ((to_R - from_R) << 16) / (life + 1);	// Colour Change (Fixed Point 16.16) (R)
            particleTypes[numParticleTypes][9] = ((to_G - from_G) << 16) / (life + 1);	// (G)
            particleTypes[numParticleTypes][10] = ((to_B - from_B) << 16) / (life + 1);	// (B)
            particleTypes[numParticleTypes][11] = from_R << 16;		// Colour (R)
            particleTypes[numParticleTypes][12] = from_G << 16;		// (G)
            particleTypes[numParticleTypes][13] = from_B << 16;		// (B)
            return numParticleTypes;
        } else return -1;
    }

    public final void spawn(int type, int x, int y, int x_vel, int y_vel, int life, int layer) {
        spawnParticle(type, x, y, x_vel, y_vel, life, 0, 0, 0, 0);
    }

    private void spawnParticle(int type, int x, int y, int x_vel, int y_vel, int life, int gravity, int updated, int flashRate, int dgn) {
        int index = 0;
        try {
            // Find the first free slot
            while (used[index] && index < maxParticleEntries) index++;

            if (index < maxParticleEntries) {
                used[index] = true;
                // x_vel and y_vel are added to these unchanged, so a velocity of 65536 moves one
                // pixel per tick.
                particle[index][0] = x << 16;
                particle[index][1] = y << 16;
                particle[index][16] = x << 16;
                particle[index][17] = y << 16;
                particle[index][2] = type;
                particle[index][3] = life;
                particle[index][4] = 0;

                particle[index][6] = x_vel;
                particle[index][7] = y_vel;

                particle[index][18] = gravity;
                particle[index][19] = updated;
                particle[index][20] = 0;
                particle[index][21] = 0;

            }
        } catch (Exception e) {
        }
    }

    public final void update(int ent) {
        for (parts = 0; parts < maxParticleEntries; parts++) {
            if (used[parts]) {
                particle[parts][16] = particle[parts][0];
                particle[parts][17] = particle[parts][1];
                particle[parts][4]++;
                // The slot is freed once age exceeds life, but the moves below still run in that
                // final update.
                if (particle[parts][4] > particle[parts][3]) used[parts] = false;
                // Type flag bit 1 moves x, bit 2 moves y, and bit 4 adds 1 << 15, half a pixel per
                // tick, to the y velocity.
                if ((particleTypes[particle[parts][2]][0] & 1) > 0) particle[parts][0] += particle[parts][6];
                if ((particleTypes[particle[parts][2]][0] & 2) > 0) particle[parts][1] += particle[parts][7];
                if ((particleTypes[particle[parts][2]][0] & 4) > 0) particle[parts][7] += 1 << 15;
            }
        }
    }

    public final void render(Graphics g, int camX, int camY) {
        cameraX = GameEngine.spriteLoader.originX;
        cameraY = GameEngine.spriteLoader.originY;
        g.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
        for (parts = 0; parts < maxParticleEntries; parts++) {
            // Only live, unflagged particles with a type id of 128 or more are drawn.
            if (used[parts] && particle[parts][19] == 0 && particle[parts][2] >= 128) {
                tempI = (particleTypes[particle[parts][2]][5] +
                        ((particleTypes[particle[parts][2]][14] * particle[parts][4]))) >> 16;
                // Each channel is start plus delta times age, taken back to an integer with >> 16
                // and packed as 0xRRGGBB.
                colourValue = ((particleTypes[particle[parts][2]][11] + ((particleTypes[particle[parts][2]][8] * particle[parts][4])) >> 16) << 16) +
                        (((particleTypes[particle[parts][2]][12] + ((particleTypes[particle[parts][2]][9] * particle[parts][4])) >> 16) << 8)) +
                        ((particleTypes[particle[parts][2]][13] + ((particleTypes[particle[parts][2]][10] * particle[parts][4])) >> 16));
                g.setColor(colourValue);
                // The camera origin comes from GameEngine.spriteLoader, and half the size is
                // subtracted to centre the circle.
                g.fillArc((particle[parts][0] >> 16) - this.cameraX - (tempI >> 1), (particle[parts][1] >> 16) - this.cameraY - (tempI >> 1), tempI, tempI, 0, 360);
            }
        }
    }
}
