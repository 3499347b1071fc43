/*
 * Scans Game.grid.units for the point nearest to (x, y) and leaves the result in fields:
 * findNearestPoint returns whether a point was found, and nearestX holds that point's x
 * coordinate. Entry skipIndex is ignored, and so are points whose slot 4 is negative.
 */
package com.torvato.novusapp;

public final class NearestPointFinder {
  int nearestX;
  boolean found;
  int entryIndex;
  int pointIndex;
  int dx;
  int dy;
  int distSq;
  int bestDistSq;

  public final boolean findNearestPoint(int x, int y, int skipIndex, int minDistSq) {
    // The start bound is 255*255 + 16129 = 81154. Only squared distances below it and strictly
    // above minDistSq can win, and on a tie the earlier point is kept.
    this.bestDistSq = 255 * 255 + 16129;
    this.found = false;
    try {
      for (this.entryIndex = 0; this.entryIndex < Game.grid.sideCount; this.entryIndex++) {
        if (this.entryIndex != skipIndex) {
          for (this.pointIndex = 0; this.pointIndex < Game.grid.unitsPerSide; this.pointIndex++) {
            if (Game.grid.units[this.entryIndex][this.pointIndex][4] >= 0) {
              this.dx = x - Game.grid.units[this.entryIndex][this.pointIndex][0];
              this.dy = y - Game.grid.units[this.entryIndex][this.pointIndex][1];
              this.distSq = this.dx * this.dx + this.dy * this.dy;
              if (this.distSq < this.bestDistSq) {
                if (this.distSq > minDistSq) {
                  this.bestDistSq = this.distSq;
                  this.found = true;
                  this.nearestX = Game.grid.units[this.entryIndex][this.pointIndex][0];
                }
              }
            }
          }
        }
      }
    } catch (Exception ex) {
      Exception err = ex;
      ex.printStackTrace();
    }
    return this.found;
  }
}
