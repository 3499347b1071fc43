/*
 * Keeps a pool of up to 512 particles and up to 128 particle types, moving them in update and
 * drawing them in draw. defineSprite registers a type whose size and colour change linearly with
 * age and returns its id. emit and spawnAt create particles of a type at a position with a
 * velocity, lifetime and layer. Positions and speeds are 16.16 fixed point, and update must run
 * each frame for particles to age and die.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;

public final class ParticleSystem
{
    /**
     * Marks every slot free; the stale row values are overwritten when spawnParticle reuses a
     * slot.
     */
    public final void clearAlive(){
    	for(index=0;index<capacity;index++) alive[index]=false;
    }
    int size;
    int color;
    int capacity = 512;
    /**
     * Each particle row holds x and y at 0 and 1, the type id at 2, lifetime at 3, age at 4, x and
     * y speed at 6 and 7, previous x and y at 16 and 17, extra values at 18, 20 and 21, and the
     * layer at 19; positions are 16.16.
     */
    int particles[][] = new int[capacity][22];
    boolean alive[]=new boolean[capacity];
    int index=0;
    int ox;
    int oy;
    /**
     * Type rows hold motion flags at 0, start size at 5, colour channel steps at 8 to 10, start
     * channels at 11 to 13, the size step at 14 and the shape id at 15.
     */
    int types[][] = new int[256][16];
    /**
     * Ids start at 128, the lowest id draw renders, and stop at 255.
     */
    int typeCount=127;

    static {
        // offset table that is built here but never kept
        int[][][] offsets = {{{5, 5}, {-8, -5}, {5, -7}, {0, 4}}, {{5, 0}, {-5, -1}, {-1, -8}, {3, 4}}, {{10, 10}, {-15, -10}, {10, -15}, {0, 8}}};
    }

    /**
     * Each step is the change divided by lifetime + 1, so at the last drawn age a particle is one
     * step short of the end values. Example: size 2 to 10 with lifetime 7 gives a step of
     * (8<<16)/8 = 65536, so size 6 at age 4. Returns -1 once id 255 is used.
     */
    public final int defineSprite(int flags, int id, int size1, int size2, int color1a, int color1b, int color1c, int color2a, int color2b, int color2c, int lifetime)
    {
        if(typeCount < 255)
        {
            typeCount++;
            types[typeCount][0] = flags;
            types[typeCount][14] = ((size2 - size1 << 16) / (lifetime+1));
            types[typeCount][15] = id;
            types[typeCount][5] = size1 << 16;
            types[typeCount][8] = ((color2a - color1a << 16) / (lifetime+1));
            types[typeCount][9] = ((color2b - color1b << 16) / (lifetime+1));
            types[typeCount][10] = ((color2c - color1c << 16) / (lifetime+1));
            types[typeCount][11] = color1a << 16;
            types[typeCount][12] = color1b << 16;
            types[typeCount][13] = color1c << 16;
            return typeCount;
        } else {
            return -1;
        }
    }

    /**
     * Same as spawnAt with the extra value set to 0.
     */
    public final void emit(int id, int x, int y, int vX, int vY, int lifetime, int layer)
    {
        spawnAt(id, x, y, vX, vY, lifetime, 0, layer);
    }

    public final void spawnAt(int id, int x, int y, int vX, int vY, int lifetime, int aux, int layer)
    {
        spawnParticle(id, x, y, vX, vY, lifetime, aux, layer, 0, 0);
    }

    /**
     * Takes the lowest free slot; when all 512 are alive the particle is dropped. The previous
     * position starts equal to the current one, so a line shape has zero length until the first
     * update.
     */
    private void spawnParticle(int id, int x, int y, int vX, int vY, int lifetime, int aux, int layer, int aux2, int aux3)
    {
        try {
        	index=0;
        	while(alive[index] && index < capacity) index++;
            if(index < capacity)
            {
                alive[index] = true;
                particles[index][0] = x << 16;
                particles[index][1] = y << 16;
                particles[index][16] = x << 16;
                particles[index][17] = y << 16;
                particles[index][2] = id;
                particles[index][3] = lifetime;
                particles[index][4] = 0;
                particles[index][6] = vX;
                particles[index][7] = vY;
                particles[index][18] = aux;
                particles[index][19] = layer;
                particles[index][20] = aux2;
                particles[index][21] = aux3;
            }
        } catch(Exception _ex) { }
    }

    /**
     * Only slots below max are processed. The previous position is saved before moving, so line
     * shapes span the last step. A particle that passes its lifetime is marked dead but still
     * moves this once. Flag 1 applies x speed, flag 2 applies y speed, and flag 4 adds 32768, half
     * a pixel, to y speed each update.
     */
    public final void update(int max)
    {
        index = 0;
        do
        {
            if(index >= max)
                break;
            if(alive[index])
            {
                particles[index][16] = particles[index][0];
                particles[index][17] = particles[index][1];
                particles[index][4]++;
                if(particles[index][4] > particles[index][3])
                    alive[index] = false;
                if((types[particles[index][2]][0] & 1) > 0)
                    particles[index][0] += particles[index][6];
                if((types[particles[index][2]][0] & 2) > 0)
                    particles[index][1] += particles[index][7];
                if((types[particles[index][2]][0] & 4) > 0)
                    particles[index][7] += 32768;
            }
            index++;
        } while(true);
    }

	/**
	 * Draws alive particles on the given layer with a type id of 128 or more, offset by the
	 * renderer origin and only when Viewport.mode is 0. Size and each colour channel are the start
	 * value plus step times age, shifted out of 16.16, and the channels are packed as red, green,
	 * blue.
	 */
	public final void draw(Graphics g, SpriteRenderer r, int max, int layer)
    {            
        ox = Engine.renderer.originX;
        oy = Engine.renderer.originY;        
        g.setClip(0,0,352,416);
        index = 0;
        do
        {
            if(index >= max)
                break;
            if(alive[index] && particles[index][19] == layer && particles[index][2] >= 128)
            {
                size = types[particles[index][2]][5] + (types[particles[index][2]][14] * particles[index][4]) >> 16;
                color = (types[particles[index][2]][11] + (types[particles[index][2]][8] * particles[index][4]) >> 16 << 16) + (types[particles[index][2]][12] + (types[particles[index][2]][9] * particles[index][4]) >> 16 << 8) + (types[particles[index][2]][13] + (types[particles[index][2]][10] * particles[index][4]) >> 16);
                switch(Viewport.mode)
                {
                case 0: // '\0'
                    // Shape 0 is a disk, 1 a square, 2 and 3 a line from the previous to the
                    // current position, and 4 a plus on even x or a diagonal cross on odd x.
                    switch(types[particles[index][2]][15])
                    {
                    case 0: // '\0'
                        g.setColor(color);
                        g.fillArc((particles[index][0] >> 16) - ox - (size >> 1), (particles[index][1] >> 16) - oy - (size >> 1), size, size, 0, 360);
                        break;
                    case 1: // '\001'
                        g.setColor(color);
                        g.fillRect((particles[index][0] >> 16) - ox - (size >> 1), (particles[index][1] >> 16) - oy - (size >> 1), size, size);
                        break;
                    case 2: // '\002'
                        g.setColor(color);
                        g.drawLine((particles[index][0] >> 16) - ox, (particles[index][1] >> 16) - oy, (particles[index][16] >> 16) - ox, (particles[index][17] >> 16) - oy);
                        break;
                    case 3: // '\003'
                        g.setColor(color);
                        g.drawLine((particles[index][0] >> 16) - ox, (particles[index][1] >> 16) - oy, (particles[index][16] >> 16) - ox, (particles[index][17] >> 16) - oy);
                        break;
                    case 4: // '\004'
                        g.setColor(color);
                        if(((particles[index][0] >> 16) & 1) == 0)
                        {
                            g.drawLine((particles[index][0] >> 16) - ox - (size >> 1), (particles[index][1] >> 16) - oy, (particles[index][0] >> 16) - ox + (size >> 1), (particles[index][1] >> 16) - oy);
                            g.drawLine((particles[index][0] >> 16) - ox, (particles[index][1] >> 16) - oy - (size >> 1), (particles[index][0] >> 16) - ox, (particles[index][1] >> 16) - oy + (size >> 1));
                        } else
                        {
                            g.drawLine((particles[index][0] >> 16) - ox - (size >> 1), (particles[index][1] >> 16) - oy - (size >> 1), (particles[index][0] >> 16) - ox + (size >> 1), (particles[index][1] >> 16) - oy + (size >> 1));
                            g.drawLine((particles[index][0] >> 16) - ox + (size >> 1), (particles[index][1] >> 16) - oy - (size >> 1), (particles[index][0] >> 16) - ox - (size >> 1), (particles[index][1] >> 16) - oy + (size >> 1));
                        }
                        break;
                    default:
                        break;
                    }
                    break;
                default:
                    break;
                }
            }
            index++;
        } while(true);
    }
}
