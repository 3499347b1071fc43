/*
 * Manages up to 32 units, each a row of 13 ints, and finds spawn spots for them on the landscape.
 * spawnUnit tries random columns, walks down to ground using SquadManager.isSolid, rejects spots
 * near cells in GameEngine.hudRenderer or, for two types, near units of the same type, then hands
 * the spot to addUnit. The proximity checks share the scratch fields dX, dY, distance and
 * cacheDistance and record a hit in foundUnit.
 */
package com.torvato.novusapp;

public final class UnitManager {

    private static final int MAX_GAME_UNITS = 32;
    private static final int MAX_GAME_TEAMS = 16;
    /**
     * Row layout as set in addUnit: 0/1 position in 16.16, 2 active flag (0 free, 1 in use), 7
     * type, 8 life; other columns get random or fixed starting values.
     */
    int[][] units = new int[MAX_GAME_UNITS][13];
    /**
     * Indexed by unit type, so a type must be below 16; column 0 holds that type's active count.
     */
    int[][] countByType = new int[MAX_GAME_TEAMS][4];
    private int count;
    int unitIndex;
    int foundUnit;
    private boolean spawningUnit;
    private int placementX;
    private int foundY;
    private int placementY;
    private int dX, dY;
    private int distance;
    private int cacheDistance;
    int selectedUnit = 0;
    int cursorX;
    int cursorY;
    int moveX;
    int moveY;
    int aimAngle;
    int aimPower;
    int fallSpeed;
    int moveSpeed = 131072;

    public static void reset(int x, int y) {

        // A blast at the point: LandscapeRenderer.drawDisc with radius 16, camera shake, and the
        // same blast passed to the HUD.
        LandscapeRenderer.drawDisc(x, y, 16);


        GameEngine.spriteLoader.triggerShake(16);
        GameEngine.hudRenderer.applyExplosion(x, y, 16);


    }


    public final int countType(int team) {
        count = 0;
        for (int i = 0; i < units.length; i++) {
            if (units[i][7] == team
                    && units[i][2] == 1)
                count++;
        }
        return count;
    }


    public final boolean isNearUnit(int x, int y, int radius) {
        // Starts above any real hit: 255 * 255 + 127 * 127 = 81154.
        cacheDistance = (255 * 255) + (127 * 127);
        try {
            for (int i = 0; i < GameEngine.hudRenderer.teamCount; i++) {
                for (int j = 0; j < GameEngine.hudRenderer.unitsPerTeam; j++) {
                    // Cells with a negative column 4 are skipped.
                    if (GameEngine.hudRenderer.cells[i][j][4] >= 0) {
                        dX = x - GameEngine.hudRenderer.cells[i][j][0];
                        dY = y - GameEngine.hudRenderer.cells[i][j][1];
                        distance = (dX * dX) + (dY * dY);
                        if (distance < cacheDistance) {
                            cacheDistance = distance;
                        }
                        // radius is compared against the squared distance
                        if (cacheDistance < radius) {
                            // Packed as team << 8 plus unit slot, so team 2, unit 3 gives 515.
                            foundUnit = i << 8;
                            foundUnit += j;
                            return true;
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public final boolean isNearUnitQuick(int x, int y, int team, int radius) {
        cacheDistance = (255 * 255) + (127 * 127);
        try {
            // Only team 0's cells are scanned, and a hit needs a squared distance under 256,
            // closer than 16 px.
            int i = 0;
            for (int j = 0; j < GameEngine.hudRenderer.unitsPerTeam; j++) {
                if (GameEngine.hudRenderer.cells[i][j][4] >= 0) {
                    dX = x - GameEngine.hudRenderer.cells[i][j][0];
                    dY = y - GameEngine.hudRenderer.cells[i][j][1];
                    distance = (dX * dX) + (dY * dY);
                    if (distance < cacheDistance) {
                        cacheDistance = distance;
                    }
                    if (cacheDistance < 256) {
                        foundUnit = i << 8;
                        foundUnit += j;
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean hasNearbyType(int type, int x, int y, int radius) {
        cacheDistance = (255 * 255) + (127 * 127);
        try {
            for (unitIndex = 0; unitIndex < units.length; unitIndex++) {
                // Only active units of the given type count, with positions shifted out of 16.16
                // first.
                if (units[unitIndex][2] != 0 && type == units[unitIndex][7]) {
                    dX = x - (units[unitIndex][0] >> 16);
                    dY = y - (units[unitIndex][1] >> 16);
                    distance = (dX * dX) + (dY * dY);
                    if (distance < cacheDistance) {
                        cacheDistance = distance;
                    }
                    // A squared distance under 1024 means closer than 32 px; unitIndex is left at
                    // the matching slot.
                    if (cacheDistance < 1024) {
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public final int spawnUnit(int type) {
        spawningUnit = false;

        // The loop exits only once a spot passes every check.
        while (!spawningUnit) {
            placementX = GameEngine.nextRandom(255);

            if (LandscapeRenderer.columnHeights[placementX] <= 0) continue;

            placementY = LandscapeRenderer.columnHeights[placementX];


            // Walks down from the column top to the first row where isSolid is true, then backs
            // up one row. The result must fall strictly between 0 and 400.
            while (!SquadManager.isSolid(placementX, placementY)
                    && placementY < 400) {
                placementY++;
            }
            placementY--;

            // A walk that reaches 400 without solid ground ends at 399 after the step back and
            // still passes here.
            if (placementY <= 0 || placementY >= 400) continue;

            if (type == 7 || type == 9) {
                // 768 is a squared distance, about 27.7 px from any HUD cell; types 7 and 9 also
                // need no same-type unit within 32 px.
                if (!this.isNearUnit(placementX, placementY, 24 * 32)
                        && !this.hasNearbyType(type, placementX, placementY, 32 * 32)) {
                    foundY = placementY;
                    spawningUnit = true;
                }
            } else {
                if (!this.isNearUnit(placementX, placementY, 24 * 32)) {
                    foundY = placementY;
                    spawningUnit = true;
                }
            }


        }

        return addUnit(type,
                placementX,
                foundY,
                100
        );
    }

    public final int addUnit(int type, int x, int y_coord, int life) {

        /* find an open slot in units array */
        for (unitIndex = 0; unitIndex < units.length; unitIndex++)
            if (units[unitIndex][2] == 0) {
                units[unitIndex][0] = (x) << 16;
                units[unitIndex][1] = (y_coord) << 16;
                units[unitIndex][2] = 1;
                units[unitIndex][3] = 0 + GameEngine.nextRandom(5);
                units[unitIndex][4] = 0;
                units[unitIndex][5] = 0;
                units[unitIndex][12] = 100;
                units[unitIndex][6] = 50 - GameEngine.nextRandom(100);
                units[unitIndex][7] = type;
                units[unitIndex][8] = life;
                units[unitIndex][9] = 1 + GameEngine.nextRandom(5);


                // Recounted after the flag is set, so the new unit is included.
                countByType[type][0] = countType(type);
                return unitIndex;
            }
        return -1;
    }


}
