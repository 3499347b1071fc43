/*
 * Keeps up to four sides of units as rows of int fields and runs their per-frame behaviour:
 * terrain-following physics with gravity, aiming, charging and firing driven by controller flags
 * or by a scripted sequence, blast damage with knockback, a staged reveal of damage, turn rotation
 * and drawing. updateUnits is the per-frame entry point; it first calls updateHitSequence while
 * phaseTimer is positive, then walks every side and slot through physics and a switch on the state
 * field. Blasts do not change health directly: they write into a pending field, and
 * updateHitSequence later moves it into health one unit at a time before handing the turn on. Loop
 * counters and scratch values are instance fields shared between methods, so updateChargeAim
 * relies on sideLoop and unitLoop still pointing at the unit being updated.
 */
package com.torvato.novusapp;

/**
 * The static fields actionState, sideSlots, pendingDamage, inputEnabled and gravity are shared by
 * every instance, while the unit table and per-side arrays belong to one instance.
 */
public final class UnitGrid {

    /**
     * Bounds the first dimension of the unit table and the per-side arrays; the loops stop at
     * sideCount instead, which must stay within this.
     */
    public final static int MAX_SIDES = 4;
    /**
     * addUnit refuses a side that already holds this many units and returns -1; resetSide clears
     * exactly this many slots.
     */
    public final static int MAX_UNITS = 8;
    /**
     * Number of int fields per unit, with indices up to 19 in use. Layout as the code uses it: 0
     * x, 1 y, 2 facing (movement sets 1 for left and 0 for right), 3 animation frame, 4 health
     * with -100000 marking an empty or removed slot, 5 and 6 x and y speed, 7 sprite type, 8 frame
     * count, 9 state, 10 state counter, 11 selection passed first to spawnProjectile, 12 damage
     * popup timer, 13 pending damage, 14 and 15 label values read by draw.
     */
    public final static int UNIT_DATA_SIZE = 20;
    
    // Unit state constants
    public final static int UNIT_IDLE = 0;
    /**
     * Set by jumps; the moving state returns to idle once both speeds are zero. Other raw state
     * values in the update switch are 3 for aiming, 4 set by blasts, 7 for the countdown that ends
     * in an explosion, 14 and 16 that skip physics, and 15 that shows hit frames.
     */
    public final static int UNIT_MOVING = 1;
    /**
     * Entered on crossing the death line, at the end of the dying countdown, or whenever health is
     * negative; the dead sprite is then set each frame.
     */
    public final static int UNIT_DEAD = 8;
    /**
     * Set on every unit by randomizeUnits; the update switch shows idle frames for it.
     */
    public final static int UNIT_HIT = 10;
    
    // Unit data array - [side][unit][field]
    int[][][] units = new int[MAX_SIDES][16][UNIT_DATA_SIZE];
    /**
     * Slots filled by addUnit per side. draw iterates up to this count, while the update, damage
     * and scan loops use unitsPerSide; the unit table has 16 slots per side, and masking
     * currentUnit with 0x0F keeps indexes inside them.
     */
    int[] unitCounts = new int[MAX_SIDES];
    /**
     * Pushes and damages every other unit inside radius on one side of the impact point: direction
     * 0 picks units to the right (dx > 0), direction 1 those to the left, and a unit exactly at
     * impactX is untouched. With radius 12, as the fire path passes, a unit 5 right and 5 away in
     * y gives 25 + 25 = 50 <= 144 and is hit for 6 plus Game.random(5).
     */
    public final void applyRadialKnockback(int impactX, int impactY, int direction, int radius) {
        // Squared radius lets distances be compared without square roots.
        radiusSq = radius * radius;
        outerRadiusSq = (radius + (radius >> 1)) * (radius + (radius >> 1));

        // row, col and damageSum are instance fields that applyExplosion uses too. damageSum is
        // zeroed only here, so each side's pendingDamage addition carries the running total of
        // every side scanned so far.
        row = 0;
        damageSum = 0;
        while (row < sideCount) {
            col = 0;
            while (col < unitsPerSide) {
                // The acting unit (currentSide, currentUnit) is never hit by its own knockback.
                if (col != currentUnit || row != currentSide) {
                    distSq = (units[row][col][0] - impactX) * (units[row][col][0] - impactX)
                            + (units[row][col][1] - impactY) * (units[row][col][1] - impactY);
                    if (distSq <= radiusSq) {
                        dx = units[row][col][0] - impactX;
                        // direction is the acting unit's facing field as passed by the fire code.
                        if ((direction == 0 && dx > 0) || (direction == 1 && dx < 0)) {
                            // Given the direction test, units right of the impact get a positive x
                            // speed and those to the left a negative one, so the push always
                            // points away.
                            if (units[row][col][0] < impactX) {
                                units[row][col][5] = -1 - Game.random(2);
                            } else {
                                units[row][col][5] = 1 + Game.random(2);
                            }

                            units[row][col][6] = -4 - Game.random(4);
                            units[row][col][9] = 4;
                            // Units with negative health, including the -100000 sentinel, are
                            // still pushed but take no damage.
                            if (units[row][col][4] >= 0) {
                                damage = (radius >> 1) + Game.random(5);
                                // Damage goes into pending field 13 as a negative amount;
                                // updateHitSequence later adds it to health.
                                units[row][col][13] -= damage;

                                // Damage to other sides counts positive in the total, damage to
                                // the acting side's own units negative.
                                if (row != currentSide) {
                                    damageSum += damage;
                                } else {
                                    damageSum -= damage;
                                }
                            }

                            if (Game.random(100) > 50) {
                                Game.random(1);
                            }
                        }
                    }
                }

                col++;
            }

            // pendingDamage is static and shared by all instances; the total is scaled by a fixed
            // multiplier before it is added.
            pendingDamage[row] += (damageSum) * 94761;
            row++;
        }
    }

    /**
     * Stores the sprite type in field 7 and derives the frame count in field 8 from column 5 of
     * Game.unitSprites.stats, halved by a shift when column 6 is positive: stats of 6 and 1 give a
     * count of 3. Frame field 3 is set to 0 when column 5 is under 3 or when the frame is above
     * the new count, so switching types each frame leaves no frame beyond it.
     */
    public final void setUnitType(int sideIndex, int unitIndex, int unitType) {
        units[sideIndex][unitIndex][7] = unitType;
        if (Game.unitSprites.stats[unitType][6] > 0) {
            units[sideIndex][unitIndex][8] = Game.unitSprites.stats[unitType][5] >> 1;
        } else {
            units[sideIndex][unitIndex][8] = Game.unitSprites.stats[unitType][5];
        }

        if (Game.unitSprites.stats[unitType][5] < 3) {
            units[sideIndex][unitIndex][3] = 0;
        }

        if (units[sideIndex][unitIndex][3] > units[sideIndex][unitIndex][8]) {
            units[sideIndex][unitIndex][3] = 0;
        }
    }

    /**
     * Steps frame field 3 by one and wraps it to 0 when it reaches the count in field 8, so a
     * count of 3 gives 0, 1, 2, 0 and a count of 0 or 1 keeps it at 0. Nothing changes while
     * Game.paused is set.
     */
    public void advanceReload(int sideIndex, int unitIndex) {
        if (Game.paused) {
            return;
        }
        units[sideIndex][unitIndex][3]++;
        if (units[sideIndex][unitIndex][3] >= units[sideIndex][unitIndex][8]) {
            units[sideIndex][unitIndex][3] = 0;
        }
    }

    /**
     * Empties a side: no units, both flags cleared, pendingDamage zeroed and sideSlots pointing at
     * the side's own index. Each of the first MAX_UNITS slots gets the health sentinel and has its
     * popup timer and pending damage cleared; other fields stay until addUnit overwrites them.
     */
    public void resetSide(int newSide) {
        unitCounts[newSide] = 0;
        playerControlled[newSide] = false;
        sideDisabled[newSide] = false;
        pendingDamage[newSide] = 0;
        sideSlots[newSide] = newSide;
        slot = 0;
        while (slot < MAX_UNITS) {

            // Negative health makes the slot skipped by damage, hit tests, alive counts and turn
            // selection, and the update marks it dead.
            units[newSide][slot][4] = -100000;
            units[newSide][slot][12] = 0;
            units[newSide][slot][13] = 0;
            slot++;
        }
    }

    /**
     * Compares the squared distance from the current unit to the target with rangeSq, inclusive.
     * From (10,10) to (13,14) the sum is 9 + 16 = 25, so rangeSq 25 returns true and 24 returns
     * false; dxToTarget and dyToTarget keep the offsets.
     */
    public boolean isWithinRange(int targetX, int targetY, int rangeSq) {
        dxToTarget = targetX - units[currentSide][currentUnit][0];
        dyToTarget = targetY - units[currentSide][currentUnit][1];
        if (rangeSq >= dxToTarget * dxToTarget + dyToTarget * dyToTarget) {
            return true;
        }

        return false;
    }

    /**
     * Sets the flag, re-enables the side and asks placeUnit for unitsPerSide units. unitCounts is
     * not cleared here, so units are appended after any already present, and once the side holds
     * MAX_UNITS the further calls add nothing.
     */
    public void setPlayerControlled(int sideIndex, boolean isControlled) {
        playerControlled[sideIndex] = isControlled;
        sideDisabled[sideIndex] = false;
        attempt = 0;
        while (attempt < unitsPerSide) {
            placeUnit(sideIndex);
            attempt++;
        }
    }

    /**
     * Places one unit with health 100 at a random spawn position and returns its handle, or -1
     * when the side is full.
     */
    public int placeUnit(int sideIndex) {
        return findSpawnPosition(sideIndex, 100);
    }

    /**
     * Loop counter of setPlayerControlled.
     */
    int attempt = 0;
    int dx;
    /**
     * Loop counter of resetSide.
     */
    int slot;
    /**
     * When true, updateUnits and updateChargeAim clear and then set the controller flags
     * themselves for that side's acting unit; when false, an idle or aiming acting unit hands the
     * turn on once Game.canFire allows.
     */
    boolean[] playerControlled = new boolean[MAX_SIDES];
    /**
     * Disabled sides are left out of alive counting, are stepped over once by advanceTurn, and get
     * a shadow sprite drawn under their units.
     */
    boolean[] sideDisabled = new boolean[MAX_SIDES];
    /**
     * Step of the scripted aim-and-fire sequence: 0 start, 1 turning toward aimTarget, 2 holding
     * fire up to shotRange, 3 releasing, 4 firing at a near point, 5 left when no target point was
     * found.
     */
    static int actionState = 0;
    /**
     * Per side index into the Game frame tables (idle, walk, fall, charge and hit); resetSide sets
     * it to the side's own index.
     */
    static int[] sideSlots = new int[MAX_SIDES];
    int dxToTarget;
    int dyToTarget;

    int randomX;
    int spawnY;
    int scanY;
    int probe;
    boolean spawnFound = false;
    /**
     * Sized 8 though sides are bounded by MAX_SIDES; only indices below sideCount are written
     * here.
     */
    public static int[] pendingDamage = new int[8];
    /**
     * Retries random columns from Game.random(254) + 1 until one yields a spawn row, then adds the
     * unit there. A column qualifies only when TerrainRenderer.columnHeights is positive there;
     * the scan walks down from y 0 while x - 1, x and x + 1 all have a set pixel, stopping at the
     * first row where any is free or at 400. The row above that stop must lie strictly between 0
     * and 94. The loop has no attempt limit.
     */
    public int findSpawnPosition(int sideIndex, int health) {
        spawnFound = false;

        while (!spawnFound) {
            randomX = (Game.random(254) + 1);
            if (TerrainRenderer.columnHeights[randomX] > 0) {
                scanY = 0;
                // isFreeTile is false outside y 0..127, so a column set all the way down keeps
                // scanning to the 400 cap, and the result then fails the below-94 test.
                while (!isFreeTile(randomX + 1, scanY) && scanY < 400
                        && !isFreeTile(randomX - 1, scanY) && scanY < 400
                        && !isFreeTile(randomX, scanY) && scanY < 400) {
                    scanY++;
                }

                // Steps back to the last row where all three columns were set; a scan that stopped
                // at 0 becomes -1 and is rejected.
                scanY--;
                // probe is fixed at 65025 + 16129 = 81154, so the probe >= 256 test always passes.
                probe = (255 * 255) + 127 * 127;
                if (scanY > 0) {
                    if (scanY < 94) {
                        if (probe >= 256) {
                            spawnY = scanY;
                            spawnFound = true;
                        }
                    }
                }
            }
        }

        // health is passed through unchanged.
        return addUnit(randomX, spawnY, sideIndex, health + 0);
    }

    /**
     * Last handle built by addUnit.
     */
    int unitHandle;
    /**
     * End time in milliseconds that draw counts down to for units in state 14.
     */
    long deadline;

    /**
     * Fills the next free slot of the side and returns a handle with the slot index in the low
     * four bits and the side above them: side 2, slot 3 gives 3 | 32 = 35. Returns -1 with nothing
     * changed when the side holds MAX_UNITS. Speeds, popup timer and pending damage are not
     * written, so they keep what resetSide or earlier use left.
     */
    public int addUnit(int x, int y, int sideIndex, int health) {
        if (unitCounts[sideIndex] < MAX_UNITS) {
            unitHandle = unitCounts[sideIndex] | (sideIndex << 4);
            units[sideIndex][unitCounts[sideIndex]][0] = x; // X
            units[sideIndex][unitCounts[sideIndex]][1] = y; // Y
            // Game.random(1) chooses the starting facing.
            units[sideIndex][unitCounts[sideIndex]][2] = Game.random(1); // Facing direction
            units[sideIndex][unitCounts[sideIndex]][3] = 0; // Animation frame
            units[sideIndex][unitCounts[sideIndex]][9] = UNIT_IDLE;
            units[sideIndex][unitCounts[sideIndex]][4] = health;
            // Field 11 starts at 2, the same value advanceTurn and the scripted start restore.
            units[sideIndex][unitCounts[sideIndex]][11] = 2;
            units[sideIndex][unitCounts[sideIndex]][14] = -1;
            units[sideIndex][unitCounts[sideIndex]][15] = 0;
            // The sprite comes from the side's idle table through sideSlots, and this call also
            // fills frame count field 8.
            setUnitType(sideIndex, unitCounts[sideIndex], Game.idleFrames[sideSlots[sideIndex]]);

            // The count rises after the handle is built, so the handle carries the slot just
            // filled.
            unitCounts[sideIndex]++;
            return unitHandle;
        }

        return -1;
    }

    /**
     * Loop indexes of both blast methods; these and the fields below are shared scratch, so
     * neither blast method may run inside the other's loop.
     */
    int row = 0;
    int col = 0;
    int damageSum = 0;
    int damage = 0;
    /**
     * Squared inner radius and squared 1.5 times radius.
     */
    int radiusSq;
    int distSq;
    /**
     * Squared distance to a point 12 less in y than the unit's position.
     */
    int distSqLower;
    int outerRadiusSq;
    /**
     * Records whether the blast touched the acting unit; applyExplosion then starts the hit
     * sequence.
     */
    boolean targetHit;

    /**
     * Damages and pushes units in two rings, cuts the terrain, and starts the hit sequence if the
     * acting unit was touched. Each unit is measured from its position and from a point 12 less in
     * y, and the nearer test decides. Inside radius: x speed away from the centre, y speed -4
     * minus Game.random(4), damage radius * 2 plus Game.random(5). With radius 16 the squared
     * circles are 256 and 576, so a unit 20 away (400) lands in the outer ring and takes 8 plus
     * the random part.
     */
    public void applyExplosion(int centerX, int centerY, int radius) {
        radiusSq = radius * radius;
        // Radius plus half of it by shift: 16 gives 24, squared 576.
        outerRadiusSq = (radius + (radius >> 1)) * (radius + (radius >> 1));

        row = 0;
        damageSum = 0;
        targetHit = false;
        while (row < sideCount) {
            col = 0;
            while (col < unitsPerSide) {
                distSq = (units[row][col][0] - centerX) * (units[row][col][0] - centerX)
                        + (units[row][col][1] - centerY) * (units[row][col][1] - centerY);
                distSqLower = (units[row][col][0] - centerX) * (units[row][col][0] - centerX)
                        + (units[row][col][1] - 12 - centerY) * (units[row][col][1] - 12 - centerY);

                // Either measured point inside the inner circle counts as a direct hit.
                if (distSq <= radiusSq || distSqLower <= radiusSq) {
                    if (units[row][col][0] < centerX) {
                        units[row][col][5] = -1 - Game.random(2);
                    } else {
                        units[row][col][5] = 1 + Game.random(2);
                    }

                    units[row][col][6] = -4 - Game.random(4);
                    units[row][col][9] = 4;
                    // Unlike applyRadialKnockback, the acting unit is included here and flagged.
                    if (row == currentSide && col == currentUnit) {
                        targetHit = true;
                    }

                    if (units[row][col][4] >= 0) {
                        // Inner damage is the radius doubled, four times the outer ring's base of
                        // radius / 2.
                        damage = (radius << 1) + Game.random(5);
                        units[row][col][13] -= damage;
                        if (row != currentSide) {
                            damageSum += damage;
                        } else {
                            damageSum -= damage;
                        }
                    }

                    if (Game.random(100) > 50) {
                        Game.random(1);
                    }
                } else if (distSq > outerRadiusSq && distSqLower > outerRadiusSq) {
                } else {
                    // Between radius and 1.5 times radius on the nearer point: a weaker push (y
                    // speed -2 minus Game.random(2)) and radius / 2 plus Game.random(5) damage;
                    // beyond the outer circle on both points the unit is left alone.
                    if (units[row][col][0] < centerX) {
                        units[row][col][5] = -1 - Game.random(1);
                    } else {
                        units[row][col][5] = 1 + Game.random(1);
                    }

                    units[row][col][6] = -2 - Game.random(2);
                    units[row][col][9] = 4;
                    if (row == currentSide && col == currentUnit) {
                        targetHit = true;
                    }

                    if (units[row][col][4] >= 0) {
                        damage = Game.random(5) + (radius >> 1);
                        units[row][col][13] -= damage;
                        if (row != currentSide) {
                            damageSum += damage;
                        } else {
                            damageSum -= damage;
                        }
                    }
                }
                col++;
            }

            pendingDamage[row] += (damageSum) * 94761;
            row++;
        }

        // Terrain is cut only after every unit is handled, with the same centre and the inner
        // radius.
        Game.terrain.fillCircleSpans(centerX, centerY, radius);
        if (targetHit) {
            // turnState 1 and phaseTimer 16 hand control to updateHitSequence, which counts down
            // for 15 calls before revealing damage.
            Game.turnController.turnState = 1;
            phaseTimer = 16;
            // Masking both indices with 0x0F keeps them inside the 16-slot dimensions.
            Game.turnController.showImpact(units[currentSide & 0X0F][currentUnit & 0X0F][0], units[currentSide & 0X0F][currentUnit & 0X0F][1], 16);
        }
    }

    /**
     * anyHit and the fields below belong to updateHitSequence: hitX and hitY hold the position of
     * the unit whose damage is shown, hitRow and hitCol its slot.
     */
    boolean anyHit = false;
    int hitX;
    int hitY;
    int hitRow;
    int hitCol;
    /**
     * Zero means no hit sequence; above 1 it is a countdown; at 1 the phase switch runs on every
     * call.
     */
    public int phaseTimer;
    /**
     * 1 finds the next unit with pending damage, 2 waits for its popup and then applies it, 3
     * pauses after a unit reaches zero health.
     */
    int phase;
    /**
     * When phase 1 returns they still point at the found unit, and phase 2 indexes with them.
     */
    int scanRow;
    int scanCol;

    /**
     * Reveals pending damage one unit at a time after an attack. While phaseTimer is above 1 it
     * only counts down and forces phase 1. At 1, phase 1 finds the first unit with non-zero
     * pending damage, starts its 16-tick popup and shows a ring; when none remain it calls
     * Game.effects.advanceTurn and sets phaseTimer to 0. Phase 2 ticks the popup, then moves
     * pending damage into health clamped to 0..100; a unit left at exactly 0 enters state 7 and
     * phase 3 waits 20 calls before giving it the sentinel.
     */
    public void updateHitSequence() {

        if (phaseTimer == 0) {
            return;
        }

        // Input stays off for the whole sequence; advanceTurn and the aim reset in updateUnits
        // turn it back on.
        inputEnabled = false;

        if (phaseTimer > 1) {
            phaseTimer--;
            phase = 1;
            return;
        }

        switch (phase) {
            case 1:
                anyHit = false;
                for (scanRow = 0; scanRow < sideCount; scanRow++) {
                    for (scanCol = 0; scanCol < unitsPerSide; scanCol++) {
                        // Any non-zero pending value counts, scanned side first, then slot, so
                        // lower sides are revealed first.
                        if (units[scanRow][scanCol][13] != 0) {
                            anyHit = true;
                            // Popup timer of 16 ticks; draw lifts the shown number by 3 for each
                            // tick it falls.
                            units[scanRow][scanCol][12] = 16;
                            hitX = units[scanRow][scanCol][0];
                            hitY = units[scanRow][scanCol][1];
                            hitRow = scanRow;
                            hitCol = scanCol;
                            Game.turnController.showRing(hitX, hitY, 20);
                            phase = 2;
                            if (Game.random(100) > 50) {
                                Game.random(5);
                            }

                            // Returning from inside both loops leaves scanRow and scanCol on this
                            // unit for phase 2.
                            return;
                        }
                    }
                }

                // No unit has pending damage: the turn moves on and the sequence ends.
                if (!anyHit) {
                    Game.effects.advanceTurn();
                    Game.turnController.showImpact(getCurrentUnitX(), getCurrentUnitY(), 24);
                    phaseTimer = 0;
                    return;
                }
                break;

            case 2:
                // Any turnState other than 3 switches to phase 3 before the popup logic runs, and
                // the branches below may still overwrite phase in the same call.
                if (Game.turnController.turnState != 3) {
                    phase = 3;
                }

                // The popup only counts down while Game.unitSprites.getCursorX() is within 4 of
                // the unit's x.
                if (Math.abs(Game.unitSprites.getCursorX() - hitX) < 4) {
                    if (Math.abs(Game.unitSprites.getCursorX() - hitX) < 4) {
                        units[scanRow][scanCol][12]--;
                        if (units[scanRow][scanCol][12] == 0) {
                            // Pending damage is stored negative by the blast and fall code, so
                            // adding lowers health: health 60 with pending -45 gives 15, and
                            // pending -80 gives -20, clamped to 0.
                            units[scanRow][scanCol][4] += units[scanRow][scanCol][13];
                            units[scanRow][scanCol][13] = 0;
                            if (units[scanRow][scanCol][4] > 100) {
                                units[scanRow][scanCol][4] = 100;
                            }

                            if (units[scanRow][scanCol][4] < 0) {
                                units[scanRow][scanCol][4] = 0;
                            }

                            // Health of exactly 0 after clamping puts the hit unit into dying
                            // state 7, whose counter then runs in updateUnits until it explodes.
                            if (units[scanRow][scanCol][4] == 0) {
                                phase = 3;
                                units[hitRow][hitCol][10] = 0;
                                units[hitRow][hitCol][9] = 7;
                                Game.turnController.showRing(hitX, hitY, 20);
                                delayTimer = 20;
                                return;
                            }

                            // The unit survived, so the next call looks for another unit with
                            // pending damage.
                            phase = 1;
                            return;
                        }
                    }
                }
                break;
            case 3:
                // Counts down the 20-call pause set when a unit died, then resumes scanning and,
                // if that unit still has health 0, gives it the sentinel so later checks treat it
                // as gone.
                delayTimer--;
                if (delayTimer < 1) {
                    phase = 1;
                    if (units[hitRow][hitCol][4] == 0) {
                        units[hitRow][hitCol][4] = -100000;
                    }
                }
                break;
        }
    }

    int delayTimer = 0;

    public int getSideCount() {
        return sideCount;
    }

    /**
     * Count from the last refreshTargets, or unitsPerSide right after configureSides.
     */
    public int getAliveCount(int sideIndex) {
        return aliveCount[sideIndex];
    }

    /**
     * Returns true for every side, unit and direction, so in the fire-direction choices of
     * updateUnits the first branch of each pair is the one taken.
     */
    public boolean isAllowed(int sideIndex, int unitIndex, int direction) {
        return true;
    }

    /**
     * Offset of the aim marker drawn by draw, taken from the sine and cosine of angle shifted
     * right by 11.
     */
    int aimDx;
    int aimDy;
    /**
     * Set by aim input in state 3; while set and the acting unit is no longer in state 3,
     * updateUnits resets the controls and re-enables input.
     */
    boolean aiming = false;
    /**
     * Acting side and slot, chosen by advanceTurn.
     */
    int currentSide = 0;
    int currentUnit = 0;
    /**
     * Scratch positions of updateUnits; nextX and nextY also carry the post-physics position into
     * the walking code.
     */
    int curX;
    int curY;
    int nextX;
    int nextY;
    /**
     * One flag for all units, set by a jump and cleared at the end of a unit's update when its x
     * speed is 0 and fire is not held.
     */
    boolean jumping = false;
    /**
     * True from pressing fire in the aim state until the shot; meanwhile chargeLevel follows
     * Game.turnController.getCharge.
     */
    boolean charging = false;
    int chargeLevel;

    /**
     * Frames before another jump is accepted; shared by all units and decremented once per idle
     * unit per frame, so it drains faster with more idle units.
     */
    int cooldown = 0;

    /**
     * Per-frame step. Runs updateHitSequence while phaseTimer is positive, then for each side and
     * each of unitsPerSide slots applies physics (except in states 14 and 16) and a switch on
     * state field 9 for animation, input, aiming and firing. stage records progress for the error
     * report, and each unit ends with negative-health units forced into the dead state.
     */
    public void updateUnits() {
        try {
            if (phaseTimer > 0) {
                updateHitSequence();
            }
        } catch (Exception e) {
            // An exception from the hit sequence is printed and the unit loop still runs.
            e.printStackTrace();
        }

        for (sideLoop = 0; sideLoop < sideCount; sideLoop++) {
            unitLoop = 0;
            while (unitLoop < unitsPerSide) {
                // Runs inside the unit loop, but because it clears aiming it acts only once until
                // aiming is set again.
                if (aiming && units[currentSide][currentUnit][9] != 3) {
                    units[currentSide][currentUnit][9] = 0;
                    actionState = 0;
                    aiming = false;
                    inputEnabled = true;
                    Game.turnController.aimUp = false;
                    Game.turnController.aimDown = false;
                    Game.turnController.moveLeft = false;
                    Game.turnController.moveRight = false;
                    Game.turnController.fire = false;
                    Game.turnController.jumpLeft = false;
                    Game.turnController.jumpRight = false;
                }

                try {
                    stage = 0;
                    // States 14 and 16 are held in place: no gravity, motion or death-line check.
                    if (units[sideLoop][unitLoop][9] != 14 && units[sideLoop][unitLoop][9] != 16) {
                        curX = units[sideLoop][unitLoop][0];
                        curY = units[sideLoop][unitLoop][1];
                        // When the unit's own pixel is free it snaps onto a set pixel within 2
                        // rows, looking below while y speed is negative and above otherwise.
                        if (isFreeTile(curX, curY)) {
                            if (units[sideLoop][unitLoop][6] < 0) {
                                if (!isFreeTile(curX, curY + 1)) {
                                    curY++;
                                } else if (!isFreeTile(curX, curY + 2)) {
                                    curY += 2;
                                }
                            } else if (!isFreeTile(curX, curY - 1)) {
                                curY--;
                            } else if (!isFreeTile(curX, curY - 2)) {
                                curY -= 2;
                            }
                        }

                        // gravity adds 2 per frame; a result of exactly 1 becomes 2, so a speed of
                        // -1 turns into 2.
                        units[sideLoop][unitLoop][6] += UnitGrid.gravity;
                        if (units[sideLoop][unitLoop][6] == 1) {
                            units[sideLoop][unitLoop][6] = 2;
                        }

                        nextX = curX + units[sideLoop][unitLoop][5];
                        nextY = curY + units[sideLoop][unitLoop][6];
                        stage = 1;
                        // Crossing GameSettings.deathLine kills once, since state 8 blocks a
                        // repeat; for the acting unit it also starts a 16-frame impact in
                        // Game.effects.
                        if (nextY > GameSettings.deathLine && units[sideLoop][unitLoop][9] != 8) {
                            units[sideLoop][unitLoop][9] = 8;
                            units[sideLoop][unitLoop][3] = 0;
                            units[sideLoop][unitLoop][4] = -100000;
                            units[sideLoop][unitLoop][13] = 0;
                            units[sideLoop][unitLoop][12] = 0;
                            units[sideLoop][unitLoop][14] = -1;
                            units[sideLoop][unitLoop][15] = 0;
                            if (sideLoop == currentSide && unitLoop == currentUnit) {
                                Game.effects.phaseTimer = 16;
                                Game.turnController.showImpact(getCurrentUnitX(), getCurrentUnitY(), 16);
                            }
                        }

                        stage = 2;
                        // Game.projectiles.collides tests the step from the current to the next
                        // position and leaves the stop point in hitPointX and hitPointY.
                        if (Game.projectiles.collides(curX, curY, nextX, nextY)) {
                            // Fall damage: a downward speed above 24 on a unit with positive
                            // health is subtracted from pending damage, so a speed of 30 adds -30;
                            // the acting unit then starts the hit sequence.
                            if (units[sideLoop][unitLoop][6] > 24 && units[sideLoop][unitLoop][4] > 0) {
                                units[sideLoop][unitLoop][13] -= units[sideLoop][unitLoop][6];
                                if (sideLoop == currentSide && unitLoop == currentUnit) {
                                    Game.turnController.turnState = 1;
                                    phaseTimer = 16;
                                    Game.turnController.showImpact(getCurrentUnitX(), getCurrentUnitY(), 16);
                                }
                            }

                            // Landing stops the unit and places it at the collision point.
                            units[sideLoop][unitLoop][5] = 0;
                            units[sideLoop][unitLoop][6] = 0;
                            isFreeTile(Game.projectiles.hitPointX, Game.projectiles.hitPointY);
                            units[sideLoop][unitLoop][0] = Game.projectiles.hitPointX;
                            units[sideLoop][unitLoop][1] = Game.projectiles.hitPointY;
                            units[sideLoop][unitLoop][19] = 0;
                        } else if (units[sideLoop][unitLoop][6] > 0) {
                            units[sideLoop][unitLoop][0] = nextX;
                            units[sideLoop][unitLoop][1] = nextY;
                        } else {
                            units[sideLoop][unitLoop][0] = nextX;
                            units[sideLoop][unitLoop][1] = nextY;
                        }
                    }

                    // The state switch runs even for units in states 14 and 16.
                    stage = 3;
                    switch (units[sideLoop][unitLoop][9]) {
                        case 0:
                            if (cooldown > 0) {
                                cooldown--;
                            }

                            // Idle units take the side's idle sprite every frame.
                            setUnitType(sideLoop, unitLoop, Game.idleFrames[sideSlots[sideLoop]]);
                            if (sideLoop == currentSide && unitLoop == currentUnit) {
                                if (inputEnabled) {
                                    // With playerControlled set, the controller flags are cleared
                                    // first and then set by the scripted sequence.
                                    if (playerControlled[sideLoop]) {
                                        Game.turnController.aimUp = false;
                                        Game.turnController.aimDown = false;
                                        Game.turnController.moveLeft = false;
                                        Game.turnController.moveRight = false;
                                        Game.turnController.fire = false;
                                        Game.turnController.jumpLeft = false;
                                        Game.turnController.jumpRight = false;
                                        switch (actionState) {
                                            // Start of the scripted turn: wind zeroed, field 11
                                            // set to 2, and a point searched within squared
                                            // distance 1024. If none is found actionState stays 5,
                                            // which neither this switch nor updateChargeAim acts
                                            // on.
                                            case 0:
                                                Game.turnController.setWind(0);
                                                actionState = 5;
                                                Game.random(5);
                                                Game.turnController.aimUp = false;
                                                Game.turnController.aimDown = false;
                                                Game.turnController.moveLeft = false;
                                                Game.turnController.moveRight = false;
                                                Game.turnController.fire = false;
                                                Game.turnController.jumpLeft = false;
                                                Game.turnController.jumpRight = false;
                                                units[sideLoop][unitLoop][11] = 2;
                                                if (Game.targetFinder.findNearestPoint(units[sideLoop][unitLoop][0], units[sideLoop][unitLoop][1], sideLoop, 32 * 32)) {
                                                    // Charge the script holds before release: 75 plus
                                                    // Game.random(50).
                                                    shotRange = 75 + Game.random(50);
                                                    // A target to the right sets aimTarget to 3700 minus
                                                    // Game.random(400), to the left 2200 plus
                                                    // Game.random(400); below 3072 the unit faces 1 and
                                                    // starts at angle 2048, otherwise it faces 0 and
                                                    // starts at 4095.
                                                    if (Game.targetFinder.nearestX > units[sideLoop][unitLoop][0]) {
                                                        aimTarget = (3700 - Game.random(400));
                                                    } else {
                                                        aimTarget = (2200 + Game.random(400));
                                                    }

                                                    if (aimTarget < 3072) {
                                                        angle = 2048;
                                                        units[sideLoop][unitLoop][2] = 1;
                                                    } else {
                                                        angle = 4095;
                                                        units[sideLoop][unitLoop][2] = 0;
                                                    }

                                                    actionState = 1;
                                                    // Pressing aimUp makes the no-projectile branch
                                                    // below move the unit into aim state 3.
                                                    Game.turnController.aimUp = true;
                                                }
                                                break;
                                            // Fires facing a point found within squared distance
                                            // 10; with no point it fires facing 1.
                                            case 4:
                                                if (Game.targetFinder.findNearestPoint(units[sideLoop][unitLoop][0], units[sideLoop][unitLoop][1], sideLoop, 10)) {
                                                    if (units[sideLoop][unitLoop][0] - Game.targetFinder.nearestX < 0) {
                                                        if (isAllowed(sideLoop, unitLoop, 0)) {
                                                            units[sideLoop][unitLoop][2] = 0;
                                                            Game.turnController.fire = true;
                                                        } else if (isAllowed(sideLoop, unitLoop, 1)) {
                                                            units[sideLoop][unitLoop][2] = 1;
                                                            Game.turnController.fire = true;
                                                        }
                                                    } else if (isAllowed(sideLoop, unitLoop, 1)) {
                                                        units[sideLoop][unitLoop][2] = 1;
                                                        Game.turnController.fire = true;
                                                    } else if (isAllowed(sideLoop, unitLoop, 0)) {
                                                        units[sideLoop][unitLoop][2] = 0;
                                                        Game.turnController.fire = true;
                                                    }
                                                } else if (isAllowed(sideLoop, unitLoop, 1)) {
                                                    units[sideLoop][unitLoop][2] = 1;
                                                    Game.turnController.fire = true;
                                                } else if (isAllowed(sideLoop, unitLoop, 0)) {
                                                    units[sideLoop][unitLoop][2] = 0;
                                                    Game.turnController.fire = true;
                                                }

                                                actionState = 0;
                                        }

                                    }

                                    // Without playerControlled the turn is handed on once
                                    // Game.canFire allows.
                                    if (sideLoop == currentSide && unitLoop == currentUnit && inputEnabled && !playerControlled[sideLoop] && Game.canFire()) {
                                        Game.projectiles.clear();
                                        Game.turnController.turnState = 1;
                                        Player.state = 2;
                                    }

                                    // While projectiles are active only a changed type is copied
                                    // into field 11; movement and firing input are not read.
                                    if (Game.projectiles.isActive()) {
                                        if (Game.projectiles.hasChanged()) {
                                            units[sideLoop][unitLoop][11] = Game.projectiles.changedType();
                                        }
                                    } else {
                                        if (Game.turnController.aimUp || Game.turnController.aimDown) {
                                            units[sideLoop][unitLoop][9] = 3;
                                        }

                                        // Walking left sets angle 2048 and facing 1, moves one
                                        // column left, and climbs to the first set pixel from
                                        // nextY up to 4 rows less in y; with none set the unit
                                        // stays where it was.
                                        if (Game.turnController.moveLeft) {
                                            angle = 2048;
                                            advanceReload(sideLoop, unitLoop);
                                            units[sideLoop][unitLoop][2] = 1;
                                            nextX--;
                                            if (!isFreeTile(nextX, nextY)) {
                                                units[sideLoop][unitLoop][0] = nextX;
                                                units[sideLoop][unitLoop][1] = nextY;
                                            } else if (!isFreeTile(nextX, nextY - 1)) {
                                                units[sideLoop][unitLoop][0] = nextX;
                                                units[sideLoop][unitLoop][1] = nextY - 1;
                                            } else if (!isFreeTile(nextX, nextY - 2)) {
                                                units[sideLoop][unitLoop][0] = nextX;
                                                units[sideLoop][unitLoop][1] = nextY - 2;
                                            } else if (!isFreeTile(nextX, nextY - 3)) {
                                                units[sideLoop][unitLoop][0] = nextX;
                                                units[sideLoop][unitLoop][1] = nextY - 3;
                                            } else if (!isFreeTile(nextX, nextY - 4)) {
                                                units[sideLoop][unitLoop][0] = nextX;
                                                units[sideLoop][unitLoop][1] = nextY - 4;
                                            }
                                        }

                                        // Mirror of the left walk with angle 0 and facing 0.
                                        if (Game.turnController.moveRight) {
                                            angle = 0;
                                            advanceReload(sideLoop, unitLoop);
                                            nextX++;
                                            units[sideLoop][unitLoop][2] = 0;
                                            if (!isFreeTile(nextX, nextY)) {
                                                units[sideLoop][unitLoop][0] = nextX;
                                                units[sideLoop][unitLoop][1] = nextY;
                                            } else if (!isFreeTile(nextX, nextY - 1)) {
                                                units[sideLoop][unitLoop][0] = nextX;
                                                units[sideLoop][unitLoop][1] = nextY - 1;
                                            } else if (!isFreeTile(nextX, nextY - 2)) {
                                                units[sideLoop][unitLoop][0] = nextX;
                                                units[sideLoop][unitLoop][1] = nextY - 2;
                                            } else if (!isFreeTile(nextX, nextY - 3)) {
                                                units[sideLoop][unitLoop][0] = nextX;
                                                units[sideLoop][unitLoop][1] = nextY - 3;
                                            } else if (!isFreeTile(nextX, nextY - 4)) {
                                                units[sideLoop][unitLoop][0] = nextX;
                                                units[sideLoop][unitLoop][1] = nextY - 4;
                                            }
                                        }

                                        // Field 11 picks the immediate fire action: 26, 20 and 4
                                        // launch with spawnProjectile given angle 3072 and charge
                                        // 0, while 3 spends one Player.ammo entry, knocks back
                                        // units in the facing direction with radius 12 and starts
                                        // the hit sequence. Other values do nothing here.
                                        if (Game.turnController.fire) {
                                            if (units[sideLoop][unitLoop][11] == 26) {
                                                Game.turnController.fireProjectile(0, units[currentSide][currentUnit & 0X0F][0], units[currentSide][currentUnit & 0X0F][1], angle, chargeLevel >> 1);
                                                Game.projectiles.spawnProjectile(units[currentSide][currentUnit & 0X0F][11],
                                                        units[currentSide][currentUnit & 0X0F][0],
                                                        units[currentSide][currentUnit & 0X0F][1] - 16,
                                                        3072, 0);
                                            }

                                            if (units[sideLoop][unitLoop][11] == 3) {
                                                if (Player.ammo[currentSide][3][0] > 0) {
                                                    Player.ammo[currentSide][3][0]--;
                                                    applyRadialKnockback(units[currentSide][currentUnit & 0X0F][0],
                                                            units[currentSide][currentUnit & 0X0F][1],
                                                            units[sideLoop][unitLoop][2], 12);
                                                    Game.turnController.turnState = 1;
                                                    phaseTimer = 16;
                                                    Game.turnController.showImpact(units[currentSide & 0X0F][currentUnit & 0X0F][0],
                                                            units[currentSide & 0X0F][currentUnit & 0X0F][1], 16);
                                                }
                                            }

                                            if (units[sideLoop][unitLoop][11] == 20) {
                                                Game.turnController.fireProjectile(0, units[currentSide][currentUnit & 0X0F][0], units[currentSide][currentUnit & 0X0F][1], angle, chargeLevel >> 1);
                                                Game.projectiles.spawnProjectile(units[currentSide][currentUnit & 0X0F][11],
                                                        units[currentSide][currentUnit & 0X0F][0],
                                                        units[currentSide][currentUnit & 0X0F][1] - 16,
                                                        3072, 0);
                                                units[sideLoop][unitLoop][9] = UNIT_IDLE;
                                            }

                                            if (units[sideLoop][unitLoop][11] == 4) {
                                                Game.turnController.fireProjectile(0, units[currentSide][currentUnit & 0X0F][0], units[currentSide][currentUnit & 0X0F][1], angle, chargeLevel >> 1);
                                                Game.projectiles.spawnProjectile(units[currentSide][currentUnit & 0X0F][11],
                                                        units[currentSide][currentUnit & 0X0F][0],
                                                        units[currentSide][currentUnit & 0X0F][1] - 16,
                                                        3072, 0);
                                                units[sideLoop][unitLoop][9] = UNIT_IDLE;
                                            }
                                        }

                                        // jumpLeft leaps toward the facing side (x speed -4 when
                                        // facing 1) and jumpRight away from it; both set y speed
                                        // -12, state 1 and a 32-frame cooldown, and apply the -12
                                        // step at once, stopping at the collision point if the
                                        // path hits.
                                        if (Game.turnController.jumpLeft && cooldown == 0) {
                                            if (units[sideLoop][unitLoop][2] > 0) {
                                                units[sideLoop][unitLoop][5] = -4;
                                            } else {
                                                units[sideLoop][unitLoop][5] = 4;
                                            }

                                            units[sideLoop][unitLoop][6] = -12;
                                            jumping = true;
                                            units[sideLoop][unitLoop][9] = UNIT_MOVING;
                                            cooldown = 32;
                                            if (Game.projectiles.collides(units[sideLoop][unitLoop][0], units[sideLoop][unitLoop][1], units[sideLoop][unitLoop][0], units[sideLoop][unitLoop][1] + units[sideLoop][unitLoop][6])) {
                                                units[sideLoop][unitLoop][0] = Game.projectiles.hitPointX;
                                                units[sideLoop][unitLoop][1] = Game.projectiles.hitPointY;
                                            } else {
                                                units[sideLoop][unitLoop][1] += units[sideLoop][unitLoop][6];
                                            }
                                        }

                                        if (Game.turnController.jumpRight && cooldown == 0) {
                                            if (units[sideLoop][unitLoop][2] > 0) {
                                                units[sideLoop][unitLoop][5] = 4;
                                            } else {
                                                units[sideLoop][unitLoop][5] = -4;
                                            }

                                            units[sideLoop][unitLoop][6] = -12;
                                            jumping = true;
                                            units[sideLoop][unitLoop][9] = UNIT_MOVING;
                                            cooldown = 32;
                                            if (Game.projectiles.collides(units[sideLoop][unitLoop][0], units[sideLoop][unitLoop][1], units[sideLoop][unitLoop][0], units[sideLoop][unitLoop][1] + units[sideLoop][unitLoop][6])) {
                                                units[sideLoop][unitLoop][0] = Game.projectiles.hitPointX;
                                                units[sideLoop][unitLoop][1] = Game.projectiles.hitPointY;
                                            } else {
                                                units[sideLoop][unitLoop][1] += units[sideLoop][unitLoop][6];
                                            }
                                        }
                                    }
                                }

                            } else if (Game.random(10000) > 9995) {
                                Game.random(4);
                            }
                            break;
                        // Walk sprite until both speeds are zero, then idle with the state counter
                        // reset.
                        case 1:
                            setUnitType(sideLoop, unitLoop, Game.walkFrames[sideSlots[sideLoop]]);
                            if (units[sideLoop][unitLoop][5] == 0 && units[sideLoop][unitLoop][6] == 0) {
                                units[sideLoop][unitLoop][9] = UNIT_IDLE;
                                units[sideLoop][unitLoop][10] = 0;
                            }
                            break;
                        // Only the acting unit responds; facing is 1 when angle lies strictly
                        // between 1024 and 3072, else 0.
                        case 3:
                            if (sideLoop == currentSide && unitLoop == currentUnit) {
                                if (angle > 1024 && angle < 3072) {
                                    units[sideLoop][unitLoop][2] = 1;
                                } else {
                                    units[sideLoop][unitLoop][2] = 0;
                                }

                                // While charging, chargeLevel only tracks the controller;
                                // otherwise the charge is reset and aim input is read.
                                if (charging) {
                                    chargeLevel = Game.turnController.getCharge();
                                } else {
                                    charging = false;
                                    Game.turnController.resetCharge();
                                    chargeLevel = 0;
                                    if (sideLoop == currentSide && unitLoop == currentUnit && inputEnabled) {
                                        if (playerControlled[sideLoop]) {

                                            Game.turnController.aimUp = false;
                                            Game.turnController.aimDown = false;
                                            Game.turnController.moveLeft = false;
                                            Game.turnController.moveRight = false;
                                            Game.turnController.fire = false;
                                            Game.turnController.jumpLeft = false;
                                            Game.turnController.jumpRight = false;
                                            updateChargeAim();
                                        } else if (Game.canFire()) {
                                            // Without playerControlled the unit leaves aiming and
                                            // the turn is handed on once Game.canFire allows.
                                            units[sideLoop][unitLoop][9] = UNIT_IDLE;
                                            Game.projectiles.clear();
                                            Game.turnController.turnState = 1;
                                            Player.state = 2;
                                        }

                                        if (Game.projectiles.isActive()) {
                                            if (Game.projectiles.hasChanged()) {
                                                units[sideLoop][unitLoop][11] = Game.projectiles.changedType();
                                            }
                                        } else {
                                            // aimUp turns by 32 on a 4096-step angle masked to
                                            // 0..4095. Facing 1 keeps the angle at or below 3071
                                            // (3060 becomes 3092, clamped to 3071); for facing 0 a
                                            // result inside 1024..3072 jumps to 3073.
                                            if (Game.turnController.aimUp) {
                                                if (units[sideLoop][unitLoop][2] == 1) {
                                                    angle += 32;
                                                    angle &= 4095;
                                                    if (angle >= 3072) {
                                                        angle = 3071;
                                                    }
                                                } else {
                                                    angle -= 32;
                                                    angle &= 4095;
                                                    if (angle <= 3072 && angle >= 1024) {
                                                        angle = 3073;
                                                    }
                                                }

                                                angle &= 4095;
                                                aiming = true;
                                                units[sideLoop][unitLoop][3] = 0;
                                            }

                                            // aimDown turns the other way with matching clamps:
                                            // facing 0 landing in 1024..3072 becomes 1023, and
                                            // facing 1 at or below 1024 becomes 1025.
                                            if (Game.turnController.aimDown) {
                                                if (units[sideLoop][unitLoop][2] == 0) {
                                                    angle += 32;
                                                    angle &= 4095;
                                                    if (angle <= 3072 && angle >= 1024) {
                                                        angle = 1023;
                                                    }
                                                } else {
                                                    angle -= 32;
                                                    angle &= 4095;
                                                    if (angle <= 1024) {
                                                        angle = 1025;
                                                    }
                                                }

                                                angle &= 4095;
                                                aiming = true;
                                                units[sideLoop][unitLoop][3] = 0;
                                            }

                                            // Walking input leaves aiming and resets angle to
                                            // 3072.
                                            if (Game.turnController.moveLeft || Game.turnController.moveRight) {
                                                units[sideLoop][unitLoop][9] = UNIT_IDLE;
                                                aiming = false;
                                                angle = 3072;
                                            }
                                        }
                                    }

                                    // Marker offset from TerrainRenderer.sin and cos of angle,
                                    // each shifted right by 11.
                                    aimDx = TerrainRenderer.sin(angle) >> 11;
                                    aimDy = TerrainRenderer.cos(angle) >> 11;
                                }

                                if (inputEnabled) {
                                    if (playerControlled[sideLoop]) {
                                        // updateChargeAim can run twice in one frame: once above
                                        // when not charging and again here.
                                        updateChargeAim();
                                    }

                                    // Pressing fire starts a charge; selection 28 fires at once
                                    // with charge 0 and cancels the charge.
                                    if (Game.turnController.fire && !charging) {
                                        charging = true;
                                        Game.turnController.startCharge();
                                        chargeLevel = 0;
                                        if (units[sideLoop][unitLoop][11] == 28) {
                                            Game.turnController.fireProjectile(0, units[currentSide][currentUnit & 0X0F][0], units[currentSide][currentUnit & 0X0F][1], angle, chargeLevel >> 1);
                                            Game.projectiles.spawnProjectile(units[currentSide][currentUnit & 0X0F][11],
                                                    units[currentSide][currentUnit & 0X0F][0],
                                                    units[currentSide][currentUnit & 0X0F][1] - 16,
                                                    angle, chargeLevel);
                                            aiming = false;
                                            angle = 3072;
                                            chargeLevel = 0;
                                            charging = false;
                                            Game.turnController.stopCharge();
                                        }
                                    }

                                    // Reads as (!fire && charging) || chargeLevel == 200, so
                                    // releasing fire or reaching exactly 200 fires. fireProjectile
                                    // gets half the charge and spawnProjectile the full value: a
                                    // release at 150 passes 75 and 150. The unit then returns to
                                    // idle with angle 3072.
                                    if (!Game.turnController.fire && charging || chargeLevel == 200) {
                                        charging = false;
                                        Game.turnController.stopCharge();
                                        Game.turnController.fireProjectile(0, units[currentSide][currentUnit & 0X0F][0], units[currentSide][currentUnit & 0X0F][1], angle, chargeLevel >> 1);
                                        Game.projectiles.spawnProjectile(units[currentSide][currentUnit & 0X0F][11],
                                                units[currentSide][currentUnit & 0X0F][0],
                                                units[currentSide][currentUnit & 0X0F][1] - 16,
                                                angle, chargeLevel);
                                        units[sideLoop][unitLoop][9] = UNIT_IDLE;
                                        aiming = false;
                                        angle = 3072;
                                        chargeLevel = 0;
                                        setUnitType(sideLoop, unitLoop, Game.idleFrames[sideSlots[sideLoop]]);
                                    }
                                }
                            }
                            break;
                        // Blast-pushed state: fall sprite while animating, and idle once both
                        // speeds reach zero; the acting unit's scripted sequence restarts from 0.
                        case 4:
                            setUnitType(sideLoop, unitLoop, Game.fallFrames[sideSlots[sideLoop]]);
                            advanceReload(sideLoop, unitLoop);
                            if (sideLoop == currentSide && unitLoop == currentUnit) {
                                actionState = 0;
                            }
                            if (units[sideLoop][unitLoop][5] == 0 && units[sideLoop][unitLoop][6] == 0) {
                                units[sideLoop][unitLoop][9] = UNIT_IDLE;
                                if (sideLoop == currentSide && unitLoop == currentUnit) {
                                    actionState = 0;
                                }

                                units[sideLoop][unitLoop][10] = 0;
                            }
                            break;
                        // Dying: counter field 10 rises each frame and frame field 3 is it divided
                        // by 4, so at counter 12 the frame reaches 3 and the unit explodes at its
                        // own position with radius 16. It becomes dead and starts a 32-frame hit
                        // sequence, which can put other units into state 7 in turn.
                        case 7:
                            setUnitType(sideLoop, unitLoop, Game.chargeFrames[sideSlots[sideLoop]]);
                            units[sideLoop][unitLoop][10]++;
                            units[sideLoop][unitLoop][3] = units[sideLoop][unitLoop][10] >> 2;
                            if (units[sideLoop][unitLoop][3] > 2) {
                                units[sideLoop][unitLoop][9] = UNIT_DEAD;
                                units[sideLoop][unitLoop][3] = 0;
                                units[sideLoop][unitLoop][4] = -100000;
                                units[sideLoop][unitLoop][14] = -1;
                                units[sideLoop][unitLoop][15] = 0;
                                Game.turnController.showBlast(units[sideLoop][unitLoop][0], units[sideLoop][unitLoop][1], 16);
                                applyExplosion(units[sideLoop][unitLoop][0], units[sideLoop][unitLoop][1], 16);
                                Game.unitSprites.spawnEffect(16);
                                Game.turnController.turnState = 1;
                                phaseTimer = 32;
                                Game.turnController.showImpact(units[sideLoop][unitLoop][0], units[sideLoop][unitLoop][1], 32);
                            }
                            break;
                        case 8:
                            setUnitType(sideLoop, unitLoop, Game.deadFrame);

                            break;
                        case 10:
                            setUnitType(sideLoop, unitLoop, Game.idleFrames[sideSlots[sideLoop]]);

                            break;
                        case 15:
                            setUnitType(sideLoop, unitLoop, Game.hitFrames[sideSlots[sideLoop]]);
                    }

                    stage = 10;
                    // Any negative health, sentinel included, forces the dead state and sprite
                    // after the switch; health of exactly 0 is left to the hit sequence.
                    if (units[sideLoop][unitLoop][4] < 0) {
                        units[sideLoop][unitLoop][9] = UNIT_DEAD;
                        units[sideLoop][unitLoop][14] = -1;
                        units[sideLoop][unitLoop][15] = 0;
                        setUnitType(sideLoop, unitLoop, Game.deadFrame);
                    }

                    // cur and next end equal to the unit's final position.
                    curX = units[sideLoop][unitLoop][0];
                    curY = units[sideLoop][unitLoop][1];
                    nextX = curX;
                    nextY = curY;
                    // jumping is cleared once the x speed is zero and fire is not held, and the
                    // idle sprite is restored.
                    if (jumping && units[sideLoop][unitLoop][5] == 0 && !Game.turnController.fire) {
                        jumping = false;
                        setUnitType(sideLoop, unitLoop, Game.idleFrames[sideSlots[sideLoop]]);
                    }
                    unitLoop++;
                } catch (Exception e) {
                    // The report packs stage in the low byte, side in the next and slot above:
                    // stage 2, side 1, slot 3 gives 2 + 256 + 196608 = 196866. The return skips
                    // the remaining units for this frame.
                    Game.reportError(stage + (sideLoop << 8) + (unitLoop << 16), e);
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    /**
     * Static; off during the hit sequence, on again after advanceTurn or the aim reset.
     */
    static boolean inputEnabled = true;
    /**
     * Added to the y speed of each unit not in state 14 or 16 every frame.
     */
    static int gravity = 2;

    /**
     * Drives the scripted aim-and-fire for a playerControlled unit by setting controller flags for
     * the frame. It indexes units by sideLoop and unitLoop, so it is only valid while updateUnits
     * is on the acting unit. States 0 and 1 press aimUp and, once angle passes aimTarget or stops
     * changing, snap to it and go to 2; 2 holds fire; 3 releases every flag, which makes the aim
     * state fire the charged shot, and returns to 0.
     */
    public void updateChargeAim() {
        switch (actionState) {
            case 0:
                lastAngle = 0;
                break;
            case 1:
                break;
            case 2:
                Game.turnController.aimUp = false;
                Game.turnController.aimDown = false;
                Game.turnController.moveLeft = false;
                Game.turnController.moveRight = false;
                Game.turnController.fire = true;
                // With shotRange 100 the hold ends once chargeLevel reaches 98, and the stored
                // level is set to 100 before moving to release.
                if (chargeLevel >= shotRange - 2) {
                    chargeLevel = shotRange;
                    actionState = 3;
                    return;
                }
                return;
            case 3:
                Game.turnController.aimUp = false;
                Game.turnController.aimDown = false;
                Game.turnController.moveLeft = false;
                Game.turnController.moveRight = false;
                Game.turnController.fire = false;
                Game.turnController.jumpLeft = false;
                Game.turnController.jumpRight = false;
                actionState = 0;
                return;
            default:
                return;
        }

        Game.turnController.aimUp = true;
        Game.turnController.aimDown = false;
        Game.turnController.moveLeft = false;
        Game.turnController.moveRight = false;
        Game.turnController.fire = false;
        Game.turnController.jumpLeft = false;
        Game.turnController.jumpRight = false;
        // Facing from aimTarget, 1 for 1024..3072 inclusive, so a left target near 2200 faces 1
        // and a right target near 3700 faces 0.
        if (aimTarget >= 1024 && aimTarget <= 3072) {
            units[sideLoop][unitLoop][2] = 1;
        } else {
            units[sideLoop][unitLoop][2] = 0;
        }

        // Facing 0 turns angle down from 4095, so passing means below aimTarget; facing 1 turns it
        // up from 2048, so passing means above. An aimTarget of 2300 is passed after 8 steps of 32
        // at 2304, which snaps back to 2300.
        if (units[sideLoop][unitLoop][2] == 0) {
            if (angle < aimTarget) {
                actionState = 2;
                angle = aimTarget;
            }
        } else if (angle > aimTarget) {
            actionState = 2;
            angle = aimTarget;
        }

        // If the clamps kept the angle from moving since the last call it snaps to aimTarget
        // anyway, so the sequence cannot stall.
        if (lastAngle == angle) {
            actionState = 2;
            angle = aimTarget;
        }

        lastAngle = angle;
    }

    /**
     * Both are set by the scripted start in updateUnits; lastAngle holds the angle from the
     * previous updateChargeAim call and is cleared at step 0.
     */
    int shotRange;
    int aimTarget;
    int lastAngle = 0;
    /**
     * Countdown fields in milliseconds; startMillis is reused by updateTimer to hold the current
     * time.
     */
    long startMillis = 0L;
    long endMillis = 0L;
    long remainingMillis = 0L;
    long lastMillis = 0L;
    /**
     * A gap between updateTimer calls above this is treated as a pause and added to the end time.
     */
    long pauseThreshold = 1000L;

    /**
     * End time is now plus seconds * 1000, multiplied as int before widening; 30 seconds gives a
     * remaining span of 30000.
     */
    public void startTimer(int seconds) {
        startMillis = System.currentTimeMillis();
        lastMillis = startMillis;
        endMillis = startMillis + seconds * 1000;
        remainingMillis = endMillis - startMillis;
    }

    /**
     * If more than pauseThreshold passed since the last call, the whole gap pushes endMillis
     * later, so a 3000 ms gap leaves the remaining time as it was; gaps up to 1000 ms count
     * normally.
     */
    public void updateTimer() {
        startMillis = System.currentTimeMillis();
        if (startMillis - lastMillis > pauseThreshold) {
            endMillis += startMillis - lastMillis;
        }

        remainingMillis = endMillis - startMillis;
        lastMillis = startMillis;
    }

    /**
     * Integer division truncates toward zero: 2500 ms gives 2 and -500 gives 0.
     */
    public int getRemainingSeconds() {
        return (int) (remainingMillis / 1000L);
    }

    /**
     * True only inside x 0..255 and y 0..127 where TerrainRenderer.getPixelBit is zero; anything
     * outside counts as not free, which the physics and spawn scans treat like a set pixel.
     */
    public boolean isFreeTile(int x, int y) {
        if (x <= 255 && x >= 0) {
            if (y <= 127 && y >= 0) {
                return TerrainRenderer.getPixelBit(x, y) == 0;
            }

            return false;
        }

        return false;
    }

    public int getUnitX(int sideIndex, int unitIndex) {
        return units[sideIndex][unitIndex][0];
    }

    public int getUnitY(int sideIndex, int unitIndex) {
        return units[sideIndex][unitIndex][1];
    }

    /**
     * Reads the acting unit; the 0x0F mask keeps the slot index under 16.
     */
    public int getCurrentUnitX() {
        return units[currentSide][currentUnit & 0X0F][0];
    }

    public int getCurrentUnitY() {
        return units[currentSide][currentUnit & 0X0F][1];
    }

    /**
     * Field 11 of the acting unit, or 0 if the indexing throws.
     */
    public int getCurrentUnitType() {
        try {
            return units[currentSide][currentUnit][11];
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Loop counters of updateUnits, also read by updateChargeAim to find the unit it steers.
     */
    int sideLoop;

    int unitLoop;
    /**
     * Progress marker packed into the updateUnits error report.
     */
    int stage;
    
    // State variables for configureSides
    int[] aliveCount = new int[MAX_SIDES];
    /**
     * sideCount and unitsPerSide bound every side and slot loop except draw; aliveCount is filled
     * by configureSides and recounted by refreshTargets.
     */
    int sideCount;
    int unitsPerSide;
    int[] sideParams = new int[MAX_SIDES];
    /**
     * Per side, the slot advanceTurn last picked; configureSides resets them to 0.
     */
    int[] sideCursors = new int[MAX_SIDES];
    
    // Instance variables from findUnitAt
    int hitSide;
    /**
     * Scratch loop indexes and hit box edges of findUnitAt.
     */
    int hitUnit;
    int boxLeft;
    int boxTop;
    int boxRight;
    int boxBottom;
    
    /**
     * Sets the side and per-side unit counts and resets charging; all four aliveCount, params and
     * cursors are written whatever numSides is. With cursors at 0 and more than one unit per side,
     * the first unit advanceTurn picks on a side is slot 1, since the cursor advances before the
     * test.
     */
    public final void configureSides(int numSides, int unitsPerSideValue, int p0, int p1, int p2, int p3) {
        charging = false;
        sideCount = numSides;
        unitsPerSide = unitsPerSideValue;
        aliveCount[0] = unitsPerSideValue;
        aliveCount[1] = unitsPerSideValue;
        aliveCount[2] = unitsPerSideValue;
        aliveCount[3] = unitsPerSideValue;
        sideParams[0] = p0;
        sideCursors[0] = 0;
        sideParams[1] = p1;
        sideCursors[1] = 0;
        sideParams[2] = p2;
        sideCursors[2] = 0;
        sideParams[3] = p3;
        sideCursors[3] = 0;
    }

    /**
     * Returns the first unit, other than the excluded one and with non-negative health, whose box
     * strictly contains the point: x from ux - 2 to ux + 2 and y from uy - 13 to uy + 2. The
     * result is side shifted left by 8 plus slot, so side 1 slot 2 gives 258, unlike the
     * side-shifted-by-4 handle of addUnit; -1 when none.
     */
    public int findUnitAt(int excludeSide, int excludeUnit, int x, int y) {
        hitSide = 0;
        while (hitSide < sideCount) {
            hitUnit = 0;
            while (hitUnit < unitsPerSide) {
                if (excludeSide != hitSide || excludeUnit != hitUnit) {
                    if (units[hitSide][hitUnit][4] >= 0) {
                        boxLeft = units[hitSide][hitUnit][0] - 3;
                        boxTop = units[hitSide][hitUnit][1] - 14;
                        boxRight = units[hitSide][hitUnit][0] + 3;
                        boxBottom = units[hitSide][hitUnit][1] + 3;
                        if (x > boxLeft && x < boxRight) {
                            if (y > boxTop && y < boxBottom) {
                                return ((hitSide << 8) + hitUnit);
                            }
                        }
                    }
                }

                hitUnit++;
            }

            hitSide++;
        }

        return -1;
    }

    /**
     * While positive, draw shows the cursor over the acting unit and lowers this by one per draw,
     * starting from 64.
     */
    int flashTimer = 64;

    /**
     * Loop counters shared by randomizeUnits and refreshTargets.
     */
    int sideLoop2;
    int unitLoop2;
    
    /**
     * Puts every slot up to unitsPerSide into state 10 with a frame from Game.random(4);
     * advanceTurn calls it once the game is finished, and the update shows these units with idle
     * sprites.
     */
    public final void randomizeUnits() {
        sideLoop2 = 0;
        while (sideLoop2 < sideCount) {
            unitLoop2 = 0;
            while (unitLoop2 < unitsPerSide) {
                units[sideLoop2][unitLoop2][9] = UNIT_HIT;
                units[sideLoop2][unitLoop2][3] = Game.random(4);

                unitLoop2++;
            }

            sideLoop2++;
        }
    }

    /**
     * Clears projectiles and charge, re-enables input, ends any hit sequence, recounts alive
     * units, sets a new wind of Game.random(200) - 100 and recounts again. If not finished, moves
     * to the next side and advances its cursor to the next slot with non-negative health, making
     * that unit current with field 11 reset to 2. After 101 failed slot checks it tries the next
     * side, and after 11 such sides it declares the game finished with no one alive.
     */
    public final void advanceTurn() {
        if (Game.projectiles.isActive()) {
            Game.projectiles.clear();
        }

        Game.turnController.resetCharge();
        inputEnabled = true;
        phaseTimer = 0;
        charging = false;
        refreshTargets();
        Game.turnController.setWind(Game.random(200) - 100);
        refreshTargets();
        if (!finished) {
            stuckCount = 0;
            stuckSides = 0;

            // currentSide is wrapped below sideCount, so this loop ends only through a return.
            while (currentSide < sideCount) {
                currentSide++;
                if (currentSide >= sideCount) {
                    currentSide = 0;
                }

                // Only one disabled side is stepped over per move; a second disabled side right
                // after it becomes current.
                if (sideDisabled[currentSide]) {
                    currentSide++;
                    if (currentSide >= sideCount) {
                        currentSide = 0;
                    }
                }

                // Wrapping keeps the cursor below unitsPerSide, so this loop ends by finding a
                // unit or through the stuck counter.
                while (sideCursors[currentSide] < unitsPerSide) {
                    sideCursors[currentSide]++;
                    if (sideCursors[currentSide] >= unitsPerSide) {
                        sideCursors[currentSide] = 0;
                    }

                    if (units[currentSide][sideCursors[currentSide]][4] >= 0) {
                        currentUnit = sideCursors[currentSide];
                        units[currentSide][currentUnit][11] = 2;
                        return;
                    }

                    if (++stuckCount > 100) {
                        stuckSides++;
                        stuckCount = 0;
                        if (stuckSides > 10) {
                            finished = true;
                            noneAlive = true;
                            Game.turnController.setTurnTarget(noneAlive, targetSide, targetUnit);
                            return;
                        }
                        break;
                    }
                }
            }
        } else {
            randomizeUnits();
            Game.turnController.setTurnTarget(noneAlive, targetSide, targetUnit);
        }
    }

    int labelOffset;
    
    /**
     * Two passes over the added units. The first draws a shadow under units of disabled sides,
     * every unit sprite with its frame and facing, then the aim marker; the second draws the
     * bobbing cursor over the acting unit while flashTimer lasts, status labels, a countdown for
     * state 14, health for live units and the rising damage popup.
     */
    public final void draw() {
        for (drawSide = 0; drawSide < sideCount; drawSide++) {
            for (drawUnit = 0; drawUnit < unitCounts[drawSide]; drawUnit++) {
                if (sideDisabled[drawSide]) {
                    Game.unitSprites.drawSprite(Game.shadowSprite, units[drawSide][drawUnit][0],
                            units[drawSide][drawUnit][1] - 12, 0, 0);
                }

                Game.unitSprites.drawSprite(units[drawSide][drawUnit][7], units[drawSide][drawUnit][0],
                        units[drawSide][drawUnit][1], units[drawSide][drawUnit][3], units[drawSide][drawUnit][2]);
            }
        }

        if (aiming) {
            Game.unitSprites.drawSprite(Game.aimSprite, units[currentSide][currentUnit & 0X0F][0] + aimDx,
                    units[currentSide][currentUnit & 0X0F][1] + aimDy, 0, 0);
        }

        for (drawSide = 0; drawSide < sideCount; drawSide++) {
            for (drawUnit = 0; drawUnit < unitCounts[drawSide]; drawUnit++) {
                if (drawSide == currentSide) {
                    if (currentUnit == drawUnit) {
                        if (flashTimer > 0) {
                            // The cursor rises by (16 - flashTimer) & 7, cycling through 8
                            // offsets: at 64 the extra offset is 0, at 63 it is 1.
                            Game.unitSprites.drawSprite(Game.cursorSprite, units[drawSide][drawUnit][0],
                                    units[drawSide][drawUnit][1] + -24 - ((16 - flashTimer) & 7), 0, 0);
                            switch (drawSide) {
                                case 0:
                                    drawColor = Game.sideColor0;
                                    break;
                                case 1:
                                    drawColor = Game.sideColor1;
                                    break;
                                case 2:
                                    drawColor = Game.sideColor2;
                                    break;
                                case 3:
                                    drawColor = Game.sideColor3;
                            }

                            flashTimer--;
                        }
                    }
                }

                // Label field 14: values 1 to 15 draw status frame field 14 divided by 4 (0 to 3),
                // and 16 or more draw frame 3 plus a bar whose frame is the low 16 bits of field
                // 15; labelOffset is 26 when facing 0 and 16 when facing 1.
                if (units[drawSide][drawUnit][14] > 0) {
                    if (units[drawSide][drawUnit][2] == 0) {
                        labelOffset = 26;
                    } else {
                        labelOffset = 16;
                    }

                    if (units[drawSide][drawUnit][14] < 16) {
                        Game.unitSprites.drawSprite(Game.statusSprite, units[drawSide][drawUnit][0] + labelOffset,
                                units[drawSide][drawUnit][1] - 16, units[drawSide][drawUnit][14] >> 2, 0);
                    } else {
                        Game.unitSprites.drawSprite(Game.statusSprite, units[drawSide][drawUnit][0] + labelOffset,
                                units[drawSide][drawUnit][1] - 16, 3, 0);
                        Game.unitSprites.drawSprite(Game.statusBarSprite, units[drawSide][drawUnit][0] + labelOffset,
                                units[drawSide][drawUnit][1] - 25, units[drawSide][drawUnit][15] & 65535, 0);
                    }
                }

                switch (drawSide) {
                    case 0:
                        drawColor = Game.sideColor0;
                        break;
                    case 1:
                        drawColor = Game.sideColor1;
                        break;
                    case 2:
                        drawColor = Game.sideColor2;
                        break;
                    case 3:
                        drawColor = Game.sideColor3;
                }

                // State 14 shows the whole seconds left until deadline beside the unit.
                if (units[drawSide][drawUnit][9] == 14) {
                    Game.unitSprites.drawValue((int) ((deadline - System.currentTimeMillis()) / 1000L),
                            units[drawSide][drawUnit][0] + 16, units[drawSide][drawUnit][1] - 8, Game.sideColor0);
                }

                if (units[drawSide][drawUnit][4] >= 0) {
                    Game.unitSprites.drawValue(units[drawSide][drawUnit][4], units[drawSide][drawUnit][0],
                            units[drawSide][drawUnit][1] - 24, drawColor);
                }

                // The popup sits at y - (48 - t * 3): t 16 gives y and t 1 gives y - 45, so the
                // pending value moves as updateHitSequence counts t down.
                if (units[drawSide][drawUnit][12] > 0) {
                    Game.unitSprites.drawValue(units[drawSide][drawUnit][13], units[drawSide][drawUnit][0],
                            units[drawSide][drawUnit][1] - (48 - units[drawSide][drawUnit][12] * 3), Game.sideColor2);
                }
            }
        }
    }

    int drawSide;
    int drawUnit;

    int drawColor;

    int angle;

    /**
     * finished turns advanceTurn into the end-of-game path; noneAlive and the target fields below
     * are what it reports through setTurnTarget.
     */
    boolean noneAlive = false;
    boolean finished = false;
    int targetSide = -1;
    int targetUnit = -1;
    /**
     * Counters of advanceTurn's unit search: failed slot checks and sides given up on.
     */
    int stuckCount = 0;
    int stuckSides = 0;
    
    /**
     * Recounts units with non-negative health on each enabled side, noting how many sides have any
     * and the last such side. If the turn controller's turnOver is set, or exactly one side
     * remains, the game is finished with that side as target; with no side left it is finished
     * with noneAlive set. targetUnit is not cleared here, so if none of slots 0..3 has positive
     * health it keeps an earlier value.
     */
    public final void refreshTargets() {
        aliveCount[0] = 0;
        aliveCount[1] = 0;
        aliveCount[2] = 0;
        aliveCount[3] = 0;
        aliveSides = 0;
        unitLoop2 = 0;
        targetSide = -1;
        noneAlive = false;
        finished = false;
        sideLoop2 = 0;
        while (sideLoop2 < sideCount) {
            if (!sideDisabled[sideLoop2]) {
                unitLoop2 = 0;
                while (unitLoop2 < unitsPerSide) {
                    if (units[sideLoop2][unitLoop2][4] >= 0) {
                        aliveCount[sideLoop2]++;
                    }

                    unitLoop2++;
                }
            }

            // Disabled sides keep a count of 0 and never count as remaining.
            if (aliveCount[sideLoop2] > 0) {
                aliveSides++;
                lastAliveSide = sideLoop2;
            }

            sideLoop2++;
        }

        if (Game.turnController.turnOver) {
            finished = true;
            noneAlive = true;
            // The second assignment wins, so noneAlive ends false on this path.
            noneAlive = false;
            targetSide = lastAliveSide;
            // Each later check overrides the earlier ones, so the highest of slots 0..3 with
            // positive health wins; this needs health above 0, while alive counting accepts 0.
            if (units[targetSide][0][4] > 0) {
                targetUnit = 0;
            }

            if (units[targetSide][1][4] > 0) {
                targetUnit = 1;
            }

            if (units[targetSide][2][4] > 0) {
                targetUnit = 2;
            }

            if (units[targetSide][3][4] > 0) {
                targetUnit = 3;
            }

        } else {
            if (aliveSides == 0) {
                noneAlive = true;
                finished = true;
            }

            if (aliveSides == 1) {
                finished = true;
                targetSide = lastAliveSide;
                if (units[targetSide][0][4] > 0) {
                    targetUnit = 0;
                }

                if (units[targetSide][1][4] > 0) {
                    targetUnit = 1;
                }

                if (units[targetSide][2][4] > 0) {
                    targetUnit = 2;
                }

                if (units[targetSide][3][4] > 0) {
                    targetUnit = 3;
                }
            }
        }
    }

    /**
     * Last side, in index order, with a counted unit; aliveSides is the number of such sides.
     */
    int lastAliveSide;
    int aliveSides;
}
