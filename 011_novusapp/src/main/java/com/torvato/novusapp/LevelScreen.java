/*
 * Runs one lander-style level. A ship in 16.16 fixed point falls under gravity and wind, is
 * steered by three fuel-burning thrusters, and must touch down slowly inside a landing zone.
 * startLevel resets state and loads images, and step is polled until the landscape reports ready.
 * After that, update advances physics and the phase once per frame, and render draws the
 * camera-centred view, gauges, HUD and end fade. The static phase is shared by both: update
 * changes it and render chooses what to animate from it, while render writes viewX/viewY, which
 * update's landing test reads. A crash costs a shot; a landing scores the remaining fuel and
 * raises the turn and wind; the level finishes when shots reach zero or a demo passes turn four.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Positions and velocities are 16.16 fixed point: 256 << 16 is 256 pixels, and >> 16 recovers
 * whole pixels.
 */
public final class LevelScreen extends Scene {
   // Booster tuning
   private static final int ACCEL_SIDE = 0x00040000;
   /**
    * Full tank of 1024; drawPowerBar divides by it with >> 10, so changing this value means
    * changing that shift too.
    */
   private static final int MAX_FUEL = 0x00000400;
   /**
    * Each side thruster burns 4 per frame, so a full tank gives 256 frames of sideways thrust.
    */
   private static final int FUEL_LEFT_DRAIN = 0x00000004;
   private static final int FUEL_RIGHT_DRAIN = 0x00000004;
   /**
    * Upward thrust burns twice as fast, giving 128 frames from full.
    */
   private static final int FUEL_UP_DRAIN = 0x00000008;

   // Explosion blast parameter
   private static final int BLAST_RADIUS = 0x00000020;

   /**
    * Speed cap in whole pixels per frame on both axes. Under the gauge's >> 13 scaling, 8 px/frame
    * maps to 64 px, which equals GAUGE_R.
    */
   private static final int MAX_DRIFT = 8;

   /**
    * Static, so every instance shares it: 1 is flight, and STATE_BLAST and STATE_LAND are the
    * others.
    */
   static int phase = 1;
   /**
    * Ship pixel position written by render. The zone test in update reads it, so that test sees
    * the position from the last render.
    */
   static int viewX;
   static int viewY;

   private static final int STATE_BLAST = 2;
   private static final int STATE_LAND = 3;

   /**
    * Square viewport. The ship is drawn near CENTRE (104, 104) because the sprite camera follows
    * it.
    */
   private static final int VIEW_SIZE = 208;
   private static final int CENTRE = VIEW_SIZE >> 1;

   /**
    * Half-size of the velocity gauge. drawWindGauge uses steps >> 4 as its tick spacing, so this
    * must be at least 16 for the tick loop to advance.
    */
   private static final int GAUGE_R = 64;
   /**
    * Counts landings, starting from 1; shown in the turn banner.
    */
   static int turnCount;
   /**
    * Crashes left before the level finishes.
    */
   static int shotsLeft;
   boolean demo;
   int score;
   /**
    * Frames the turn banner blinks for after each landing.
    */
   int flashTimer = 24;
   boolean initialized = false;
   /**
    * Current fuel, from 0 to MAX_FUEL; refilled after every crash or landing.
    */
   int power = MAX_FUEL;
   /**
    * Overwritten with 8192 on every flight frame before it is used.
    */
   int gravity = 65536;
   int posX = 0;
   int posY = 0;
   int velX = 0;
   int velY = 0;
   /**
    * Position before this frame's move; the collision test sweeps from here to posX/posY.
    */
   int prevX = 0;
   int prevY = 0;
   /**
    * Blast countdown in frames: 100 after hitting the bottom, 64 otherwise.
    */
   int explodeTimer = 0;
   int endTimer = 0;
   /**
    * Signed value clamped to ±100, added to velX as wind << 9 on each flight frame.
    */
   int wind = 0;
   int windStrength = 0;
   /**
    * Kept after the loop in drawSpriteRow, where its final value places the right end piece.
    */
   int drawIndex;
   int step;
   int offset;
   /**
    * Long tick and arrow length; headWidth is the short tick length and the arrow half-width.
    */
   int headLength = 6;
   int headWidth = 3;
   int arrowDX;
   int arrowDY;
   /**
    * Each row is {x, y, width, height} in world pixels. Row 0 is the landing zone tested by inZone
    * and drawn with drawSpriteRow.
    */
   int zones[][] = {
         {
               225, 150, 63, 16
         }
   };
   /**
    * Indexes the frame arrays; the shown code never changes it from 0.
    */
   int spriteFrame = 0;
   int animTick = 0;

   boolean firePressed = false;

   // Explosion debris positions and velocities
   int puffX;
   /**
    * Debris coordinates are screen-space and start at CENTRE; render moves them during
    * STATE_BLAST.
    */
   int puffY;
   int sparkX;
   int sparkY;
   int sparkDX;
   int sparkDY;
   int puffDX;
   int puffDY;
   /**
    * Spark animation frame, wrapped to 0..15.
    */
   int frame = 0;
   boolean finished = false;
   /**
    * Counts frames after finishing; render uses it to grow a black fade.
    */
   int fadeTick;
   /**
    * A value of -1 means no hint is showing; drawHint sets it to 128 after a gap of more than one
    * second.
    */
   int hintTimer = -1;
   long lastFrameMillis = 0;

   /**
    * Resets score, shots, turn, wind, fuel and ship state for a new run, then loads the backdrop
    * images and starts the landscape loading. step must be polled afterwards.
    */
   public final void startLevel(boolean demo) {
      Engine.effects.clear();
      this.demo = demo;
      score = 0;
      Engine.landscape.reset();
      GameConfig.roundCounter = 0;
      turnCount = 1;
      shotsLeft = 3;
      windStrength = 0;
      wind = 0;
      power = MAX_FUEL;
      gravity = 65536;
      // Ship restarts at x = 256 px at the top of the world; every crash and landing resets to
      // this same spot.
      posX = 256 << 16;
      posY = 0;
      velX = 0;
      velY = 0;
      prevX = 0;
      prevY = 0;
      finished = false;
      phase = 1;
      GameConfig.levelMode = 1;
      Engine.landscape.stage = 4;

      // A failed image load is printed and play continues; backdrop stays null if its load throws.
      try {
         Engine.landscape.backdrop = null;
         Thread.sleep(250);
         Engine.landscape.backdrop = Image.createImage(
               "/landscape2_backdrop.png");
         new Sprite(Engine.landscape.backdrop, Engine.landscape.backdrop.getWidth(),
               Engine.landscape.backdrop.getHeight());
         Engine.landscape.cap = Image.createImage("/worms_landscape2cap.png");

      } catch (Exception ex) {
         ex.printStackTrace();
      }

      // Cleared after load(0) so the next step call runs prepare exactly once.
      initialized = false;
      Engine.landscape.load(0);
   }

   /**
    * Returns the landscape's readiness so a caller can keep calling until it is true; prepare runs
    * only on the first call after startLevel.
    */
   public final boolean step() {
      if (!initialized) {
         Engine.landscape.prepare();
         initialized = true;
      }

      return Engine.landscape.isReady();
   }

   /**
    * Colour follows the fuel fraction: green above 512, yellow above 256, dark red above 128, and
    * bright red at or below 128.
    */
   public final void drawPowerBar(Graphics m) {
      m.setColor(0xFF0000);

      if (power > (MAX_FUEL >> 3)) {
         m.setColor(0xA00000);
      }

      if (power > (MAX_FUEL >> 2)) {
         m.setColor(0xA0A000);
      }

      if (power > (MAX_FUEL >> 1)) {
         m.setColor(0x00A000);
      }

      // The bar fills 192 px from the bottom up. For example, power 512 gives a height of 512 *
      // 192 >> 10 = 96, with its top at 8 + 96 = 104.
      m.fillRect(4, 8 + ((MAX_FUEL - power) * (VIEW_SIZE - 16) >> 10),
            4, (power * (VIEW_SIZE - 16) >> 10));
      m.drawRect(4, 8, 4, (VIEW_SIZE - 17));
   }

   /**
    * Advances one frame. While finished it only waits for the engine and counts the fade;
    * otherwise it runs the current phase, then steps effects and landscape.
    */
   public final void update() {
      // Touch or skip during play opens the menu.
      if ((Engine.isTouched() || Engine.skipHeld) && !finished) {
         Engine.hud.showMenu(false);
      }

      if (finished) {
         if (Engine.isFinished()) {
            Engine.hud.showResult(demo);
         }

         fadeTick++;
      } else {
         switch (phase) {
            case 1:
               // 8192 is 1/8 px/frame per frame, added to velY below.
               gravity = 8192;

               // Saved before moving so the collision sweep covers the whole step.
               prevX = posX;
               prevY = posY;
               posX += velX;
               posY += velY;

               // x is kept within 0..1023 px; y is limited to 0 at the top.
               if ((posX >> 16) > 1023) {
                  posX = 1023 << 16;
               }

               if (posX < 0) {
                  posX = 0;
               }

               // Passing y = 511 px counts as a crash: a 32 px crater is carved and a 100-frame
               // blast starts. The checks below still run this frame, and a later crash or landing
               // overwrites phase, timers and debris.
               if ((posY >> 16) > 511) {
                  posY = 511 << 16;
                  Engine.landscape.carve(posX >> 16, posY >> 16, BLAST_RADIUS);
                  explodeTimer = 100;
                  phase = 2;
                  puffX = CENTRE;
                  puffY = CENTRE;
                  sparkX = CENTRE;
                  sparkY = CENTRE;
                  sparkDX = Engine.random(8) - 4;
                  puffDX = (Engine.random(8) - 4);
                  sparkDY = -10;
                  puffDY = -6;
               }

               if (posY < 0) {
                  posY = 0;
               }

               // Only downward speed is capped here; the upward cap sits in the up-thrust block.
               velY += gravity;

               if ((velY >> 16) > MAX_DRIFT) {
                  velY = (MAX_DRIFT << 16);
               }

               // For example, wind 100 adds 51200 per frame, about 0.78 px/frame².
               velX += (wind << 9);

               if ((velX >> 16) < -(MAX_DRIFT)) {
                  velX = -(MAX_DRIFT << 16);
               }

               if ((velX >> 16) > MAX_DRIFT) {
                  velX = (MAX_DRIFT << 16);
               }

               // Touching the zone lands only when vertical speed is under 1 px/frame down or 0.5
               // px/frame up (>> 15 counts half pixels) and horizontal speed is under 8 px/frame
               // right or 4 px/frame left (>> 18 counts 4-pixel steps). For example, velY =
               // 0x18000 (1.5 px/frame) gives 3 and crashes.
               if (inZone(0, viewX, viewY)) {
                  if (((Math.abs((velY >> 15)) <= 1) &&
                        (Math.abs((velX >> 18)) <= 1))) {
                     endTimer = 64;
                     phase = 3;
                  } else {
                     Engine.landscape.carve(posX >> 16, posY >> 16, BLAST_RADIUS);
                     explodeTimer = 64;
                     phase = 2;
                     puffX = CENTRE;
                     puffY = CENTRE;
                     sparkX = CENTRE;
                     sparkY = CENTRE;
                     sparkDX = Engine.random(8) - 4;
                     puffDX = (Engine.random(8) - 4);
                     sparkDY = -10;
                     puffDY = -6;
                  }
               }

               // On terrain contact the ship snaps to the reported hit point, keeps half its
               // velocity, carves a crater there and starts a 64-frame blast.
               if (Engine.collision.hit(prevX >> 16, prevY >> 16, posX >> 16,
                     posY >> 16)) {
                  posX = Engine.collision.hitX << 16;
                  posY = Engine.collision.hitY << 16;

                  prevX = Engine.collision.hitX << 16;
                  prevY = Engine.collision.hitY << 16;

                  velX >>= 1;
                  velY >>= 1;

                  Engine.landscape.carve(Engine.collision.hitX,
                        Engine.collision.hitY, BLAST_RADIUS);

                  explodeTimer = 64;
                  phase = 2;
                  puffX = CENTRE;
                  puffY = CENTRE;
                  sparkX = CENTRE;
                  sparkY = CENTRE;
                  sparkDX = Engine.random(8) - 4;
                  puffDX = (Engine.random(8) - 4);
                  sparkDY = -10;
                  puffDY = -6;
               }

               // Each thrust frame changes velocity by 16384, a quarter pixel per frame; particles
               // spawn on the opposite side and move away at ACCEL_SIDE.
               if (Engine.leftHeld && (power > 0)) {
                  power -= FUEL_LEFT_DRAIN;
                  velX -= (4096 << 2);

                  if ((velX >> 16) < -(MAX_DRIFT)) {
                     velX = -(MAX_DRIFT << 16);
                  }

                  Engine.effects.spawn(
                        GameConfig.thrustParticle,
                        (posX >> 16) + Engine.random(8),
                        (posY >> 16) + (Engine.random(8) - 4),
                        ACCEL_SIDE,
                        (Engine.random(4) - 2) << 15,
                        20, 0);

                  Engine.effects.spawn(
                        GameConfig.thrustParticle,
                        (posX >> 16) + Engine.random(8),
                        (posY >> 16) + (Engine.random(8) - 4),
                        ACCEL_SIDE,
                        (Engine.random(4) - 2) << 15,
                        20, 0);
               }

               // Mirror of the left thruster: pushes velX right and throws particles to the left.
               if (Engine.rightHeld && (power > 0)) {
                  power -= FUEL_RIGHT_DRAIN;
                  velX += (4096 << 2);

                  if ((velX >> 16) > MAX_DRIFT) {
                     velX = (MAX_DRIFT << 16);
                  }

                  Engine.effects.spawn(
                        GameConfig.thrustParticle,
                        (posX >> 16) - Engine.random(8),
                        (posY >> 16) + (Engine.random(8) - 4),
                        -ACCEL_SIDE,
                        (Engine.random(4) - 2) << 15,
                        20, 0);
                  Engine.effects.spawn(
                        GameConfig.thrustParticle,
                        (posX >> 16) - Engine.random(8),
                        (posY >> 16) + (Engine.random(8) - 4),
                        -ACCEL_SIDE,
                        (Engine.random(4) - 2) << 15,
                        20, 0);
               }

               // Up thrust is the only one that clamps fuel at 0, then pushes upward and spawns
               // four particles below the ship.
               if (Engine.upHeld && (power > 0)) {
                  power -= FUEL_UP_DRAIN;

                  if (power < 0) {
                     power = 0;
                  }

                  velY -= (4096 << 2);

                  if ((velY >> 16) < -(MAX_DRIFT)) {
                     velY = -(MAX_DRIFT << 16);
                  }

                  Engine.effects.spawn(
                        GameConfig.thrustParticle,
                        (posX >> 16) + (Engine.random(8) - 4),
                        (posY >> 16) + Engine.random(8),
                        (Engine.random(4) - 2) << 15,
                        ACCEL_SIDE,
                        20, 0);
                  Engine.effects.spawn(
                        GameConfig.thrustParticle,
                        (posX >> 16) + (Engine.random(8) - 4),
                        (posY >> 16) + Engine.random(8),
                        (Engine.random(4) - 2) << 15,
                        ACCEL_SIDE,
                        20, 0);
                  Engine.effects.spawn(
                        GameConfig.thrustParticle,
                        (posX >> 16) + (Engine.random(8) - 4),
                        (posY >> 16) + Engine.random(8),
                        (Engine.random(4) - 2) << 15,
                        ACCEL_SIDE,
                        20, 0);
                  Engine.effects.spawn(
                        GameConfig.thrustParticle,
                        (posX >> 16) + (Engine.random(8) - 4),
                        (posY >> 16) + Engine.random(8),
                        (Engine.random(4) - 2) << 15,
                        ACCEL_SIDE,
                        20, 0);
               }

               if (Engine.fireHeld) {
                  firePressed = true;
               }

               if (!Engine.fireHeld && firePressed) {
                  firePressed = false;
               }

               break;

            // Once the blast ends the ship respawns full and a shot is spent; reaching zero shots
            // finishes the level.
            case STATE_BLAST:
               explodeTimer--;

               if (explodeTimer <= 0) {
                  phase = 1;
                  posX = 256 << 16;
                  posY = 0;
                  velX = 0;
                  velY = 0;
                  prevX = 0;
                  prevY = 0;
                  power = MAX_FUEL;
                  shotsLeft--;

                  if (shotsLeft == 0) {
                     fadeTick = 0;
                     finished = true;
                  }
               }

               break;

            // After the landing pause, leftover fuel becomes score; for example, landing with 700
            // fuel adds 700. The ship then respawns and the turn advances.
            case STATE_LAND:
               endTimer--;

               if (endTimer <= 0) {
                  score += power;
                  phase = 1;
                  posX = 256 << 16;
                  posY = 0;
                  velX = 0;
                  velY = 0;
                  prevX = 0;
                  prevY = 0;
                  power = MAX_FUEL;
                  turnCount++;
                  flashTimer = 24;

                  // Wind strength grows by 3 per landing from turn 3 on; at turn 3 the range is
                  // random(6) - 3.
                  if (turnCount > 2) {
                     windStrength += 3;
                  }

                  // A demo ends once the turn count passes 4.
                  if (demo && (turnCount > 4)) {
                     finished = true;
                     fadeTick = 0;
                  }

                  wind = Engine.random(windStrength << 1) - windStrength;

                  if (wind > 100) {
                     wind = 100;
                  }

                  if (wind < -100) {
                     wind = -100;
                  }

                  Engine.landscape.setWind(wind);
               }

               break;
         }

         // Effects, landscape update and settle run after every phase while play is running.
         Engine.effects.step(512);
         Engine.landscape.update();
         Engine.landscape.settle();
      }
   }

   /**
    * Draws count - 1 middle tiles between a left and a right end piece, 32 px apart and 32 px
    * below y. For count 4, the tiles sit at x, x+32, x+64, x+96 and x+128.
    */
   public final void drawSpriteRow(int x, int y, int count) {
      Engine.sprites.drawFrame(Engine.spriteSheet, x, y + 32, 0, 0);

      for (drawIndex = 1; drawIndex < count; drawIndex++) {
         Engine.sprites.drawFrame(Engine.spriteSheet, x + (drawIndex << 5), y + 32, 1, 0);
      }

      Engine.sprites.drawFrame(Engine.spriteSheet, x + (drawIndex << 5), y + 32, 2, 0);
   }

   /**
    * Bounds are exclusive on every side; for zone 0 this means 225 < px < 288 and 150 < py < 166.
    */
   public final boolean inZone(int zone, int px, int py) {
      if ((px > zones[zone][0]) &&
            (px < (zones[zone][0] + zones[zone][2]))) {
         if ((py > zones[zone][1]) &&
               (py < (zones[zone][1] + zones[zone][3]))) {
            return true;
         }
      }

      return false;
   }

   /**
    * Draws velocity scales along the left and bottom edges of a square of half-size steps, with
    * markers showing vertical and horizontal speed. Each marker turns red when that speed fails
    * the landing test in update.
    */
   public final void drawWindGauge(
         Graphics m, int cx, int cy, int steps) {
      m.setColor(0x00A000);
      m.drawLine(cx - steps, cy + steps, cx - steps, cy - steps);
      m.drawLine(cx - steps, cy + steps, cx + steps, cy + steps);
      step = steps >> 4;
      offset = 0;

      // Each pass draws one long tick and three short ones, steps >> 4 apart. With steps 64, the
      // ticks are 4 px apart, the loop runs 8 times, and the closing long tick lands at offset
      // 128.
      while (offset < (steps << 1)) {
         m.drawLine(cx - steps - headLength, cy - steps + offset,
               cx - steps, cy - steps + offset);
         m.drawLine(cx - steps + offset, cy + steps + headLength, cx -
               steps + offset, cy + steps);

         offset += step;
         m.drawLine(cx - steps - headWidth, cy - steps + offset,
               cx - steps, cy - steps + offset);
         m.drawLine(cx - steps + offset, cy + steps + headWidth, cx -
               steps + offset, cy + steps);

         offset += step;
         m.drawLine(cx - steps - headWidth, cy - steps + offset,
               cx - steps, cy - steps + offset);
         m.drawLine(cx - steps + offset, cy + steps + headWidth, cx -
               steps + offset, cy + steps);

         offset += step;
         m.drawLine(cx - steps - headWidth, cy - steps + offset,
               cx - steps, cy - steps + offset);
         m.drawLine(cx - steps + offset, cy + steps + headWidth, cx -
               steps + offset, cy + steps);

         offset += step;
      }

      m.drawLine(cx - steps - headLength, cy - steps + offset,
            cx - steps, cy - steps + offset);
      m.drawLine(cx - steps + offset, cy + steps + headLength, cx - steps +
            offset, cy + steps);
      // Double-length marks at the centre show zero speed on each scale.
      m.drawLine(cx - steps - (headLength << 1), cy, cx - steps, cy);
      m.drawLine(cx, cy + steps + (headLength << 1), cx, cy + steps);

      if (velX == 0) {
         arrowDX = 0;
      } else {
         // velX >> 13 gives 8 px of marker travel per pixel per frame, so the ±8 px/frame cap
         // spans exactly ±64 px.
         arrowDX = velX >> 13;
      }

      if (velY == 0) {
         arrowDY = 0;
      } else {
         arrowDY = velY >> 13;
      }

      if (Math.abs((velX >> 18)) > 1) {
         m.setColor(0xFF0000);
      } else {
         m.setColor(0x00FF00);
      }

      m.fillTriangle(cx + arrowDX, cy + steps,
            cx + arrowDX + headWidth, cy + steps + headLength,
            cx + arrowDX - headWidth, cy + steps + headLength);

      if (Math.abs((velY >> 15)) > 1) {
         m.setColor(0xFF0000);
      } else {
         m.setColor(0x00FF00);
      }

      m.fillTriangle(cx - steps, cy + arrowDY, cx - steps - headLength,
            cy + arrowDY + headWidth, cx - steps - headLength,
            cy + arrowDY - headWidth);
   }

   /**
    * Draws one frame in order: sky and terrain layers, landing pad, effects, the ship or debris
    * for the current phase, the front landscape layers, HUD numbers, the turn banner, the end
    * fade, and the hint.
    */
   public final void render(Graphics m) {
      GameConfig.originX = 0;
      GameConfig.viewWidth = VIEW_SIZE;
      GameConfig.viewHeight = VIEW_SIZE;
      // These view coordinates are also what update's next landing-zone test reads.
      viewX = posX >> 16;
      viewY = posY >> 16;

      m.setClip(0, 0, VIEW_SIZE, VIEW_SIZE);
      Engine.sprites.setCamera(viewX, viewY);

      Engine.landscape.drawSky(m);
      Engine.landscape.drawFar(m);
      Engine.landscape.drawNear(m);

      drawSpriteRow(zones[0][0], zones[0][1], 4);

      Engine.effects.draw(m, Engine.sprites, 512, 0);

      switch (phase) {
         case 1:
            // animTick runs through 1, 2, 0, so animTick >> 1 shows frame 1 on one render in
            // three.
            animTick++;

            if (animTick > 2) {
               animTick = 0;
            }

            Engine.sprites.draw(m,
                  Engine.wormFrames[spriteFrame],
                  CENTRE - 5,
                  CENTRE - 10,
                  (animTick >> 1), 0);

            Engine.sprites.draw(m,
                  Engine.wormSprite,
                  CENTRE,
                  CENTRE, (animTick >> 1), 0);

            drawWindGauge(m, CENTRE, CENTRE, GAUGE_R);
            drawPowerBar(m);
            break;

         case STATE_BLAST:
            // Debris moves here, once per render: each piece is thrown upward and slowed by 1 per
            // frame until it falls.
            puffY += puffDY;
            sparkX += sparkDX;
            puffX += puffDX;
            sparkY += sparkDY;

            puffDY += 1;
            sparkDY += 1;

            frame++;
            frame &= 0xf;

            Engine.sprites.draw(m, Engine.explodeFrames[spriteFrame], sparkX,
                  sparkY, frame, 0);
            Engine.sprites.draw(m, Engine.wormSprite, puffX, puffY, 0, 0);

            break;

         case STATE_LAND:
            animTick++;

            if (animTick > 2) {
               animTick = 0;
            }

            Engine.sprites.draw(m,
                  Engine.deathFrames[spriteFrame],
                  CENTRE,
                  CENTRE - 10,
                  (animTick >> 1), 0);

            Engine.sprites.draw(m,
                  Engine.wormSprite,
                  CENTRE,
                  CENTRE, 0, 0);

            break;
      }

      // The back and overlay layers are drawn after the ship, so they cover it.
      Engine.landscape.scroll();
      Engine.landscape.cameraY = viewY - CENTRE;
      Engine.landscape.drawBackLayer(m);
      Engine.landscape.drawOverlay(m);

      Engine.fonts.drawImage(Resources.levelImages, 54, 2, 16, 20, Engine.fontId);
      Engine.sprites.drawNumber(score, 24, 40, Engine.fontId);

      Engine.fonts.drawImage(
            Resources.levelImages, 55, VIEW_SIZE, 16, 24, Engine.fontId);
      Engine.sprites.drawNumber(shotsLeft,
            VIEW_SIZE -
                  (Engine.fonts.widthOf(55) >> 1), 40, Engine.fontId);

      // (flashTimer & 2) is set for two of every four frames, so the banner blinks six times over
      // 24 frames.
      if (flashTimer > 0) {
         if ((flashTimer & 2) > 0) {
            Engine.fonts.drawImage(Resources.levelImages,
                  53, CENTRE, 46, 17, Engine.fontId);
            Engine.sprites.drawNumber(turnCount, CENTRE, 70, Engine.fontId);
         }

         flashTimer--;
      }

      if (finished) {
         // The black band grows 13 px per tick; 16 * 13 = 208, so at fadeTick 16 the full screen
         // turns black and the final score shows.
         if (fadeTick < 16) {
            m.setColor(0);
            m.fillRect(0, 0, VIEW_SIZE, fadeTick * 13);
         } else {
            m.setColor(0);
            m.fillRect(0, 0, VIEW_SIZE, VIEW_SIZE);

            Engine.fonts.drawImage(Resources.levelImages,
                  54, CENTRE, CENTRE, 17, Engine.fontId);
            Engine.sprites.drawNumber(score, CENTRE, 128, Engine.fontId);
            Engine.hud.drawBanner(m, -1, 0);
         }
      }

      drawHint(m);
   }

   /**
    * Shows a 16 px black square with two red bars in the lower right corner for 128 frames
    * whenever more than a second has passed since its previous call, including the very first
    * call.
    */
   public final void drawHint(Graphics m) {
      if (finished) {
         return;
      }

      if (System.currentTimeMillis() - lastFrameMillis > 1000L) {
         hintTimer = 128;
      }

      lastFrameMillis = System.currentTimeMillis();

      if (hintTimer < 0) {
         return;
      }

      hintTimer--;

      // Solid while more than 32 frames remain, then blinking every two frames until the counter
      // reaches -1.
      if ((hintTimer > 32) || ((hintTimer & 2) != 0)) {
         Engine.collision.draw(m, VIEW_SIZE - 36, VIEW_SIZE - 36,
               0, 0, 1);
         m.setColor(0);
         m.fillRect(VIEW_SIZE - 34, VIEW_SIZE - 34, 16, 16);
         m.setColor(255, 0, 0);
         m.fillRect(VIEW_SIZE - 31, VIEW_SIZE - 31, 3, 10);
         m.fillRect(VIEW_SIZE - 24, VIEW_SIZE - 31, 3, 10);
      }
   }
}
