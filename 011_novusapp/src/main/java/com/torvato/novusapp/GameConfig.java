package com.torvato.novusapp;

/**
 * Settings the level hands to the services that draw it.
 */
public final class GameConfig {
   /** Rounds played in the level; a new level starts at 0. */
   static int roundCounter;
   /** Kind of level; 1 is the lander level. */
   static int levelMode;

   /** Screen x of the view's left edge, and the view's size; the camera centres on its target. */
   static int originX;
   static int viewWidth;
   static int viewHeight;

   /** Particle kind of the craft's exhaust, which Effects draws in that colour. */
   static int thrustParticle = 0xFFC040;
}
