/*
 * Scans every unit in GameEngine.hudRenderer.cells for the one with the smallest squared distance
 * to (x, y) that is still above minDistSq. It skips team excludedRow and entries whose index 4 is
 * negative. It returns whether such a unit was found and stores that unit's x in nearestX, which
 * keeps its old value when none qualifies.
 */
package com.torvato.novusapp;

public final class NearestPointFinder {
    private boolean found;
    int nearestX;
    private int row;
    private int col;
    private int dx;
    private int distSq;
    private int dy;
    private int bestDist;

    public final boolean findNearest(int x, int y, int excludedRow, int minDistSq) {
        // The starting bound is 255² + 127², so candidates must be strictly closer than that.
        this.bestDist = 255 * 255 + 16129;
        this.found = false;

        try {
            for(this.row = 0; this.row < GameEngine.hudRenderer.teamCount; ++this.row) {
                if (this.row != excludedRow) {
                    for(this.col = 0; this.col < GameEngine.hudRenderer.unitsPerTeam; ++this.col) {
                        if (GameEngine.hudRenderer.cells[this.row][this.col][4] >= 0) {
                            this.dx = x - GameEngine.hudRenderer.cells[this.row][this.col][0];
                            this.dy = y - GameEngine.hudRenderer.cells[this.row][this.col][1];
                            this.distSq = this.dx * this.dx + this.dy * this.dy;
                            if (this.distSq < this.bestDist && this.distSq > minDistSq) {
                                this.bestDist = this.distSq;
                                this.found = true;
                                this.nearestX = GameEngine.hudRenderer.cells[this.row][this.col][0];
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this.found;
    }
}
