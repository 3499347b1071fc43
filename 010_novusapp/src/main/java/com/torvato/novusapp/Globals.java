package com.torvato.novusapp;

/**
 * Values the scene sets for the renderer and the landscape.
 */
final class Globals {

    /** Screen row where the view starts, and the view's size; written by each render. */
    static int viewTop;
    static int viewWidth;
    static int viewHeight;

    static int sceneStep;
    static int sceneMode;

    /** Particle type of the thrust smoke. */
    static int thrustParticle;
}
