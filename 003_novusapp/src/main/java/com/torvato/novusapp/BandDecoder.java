/*
 * Perturbs a flag map column by column, handling one 256-column segment per call in blocks of 128
 * or 256 columns chosen at random. Each column takes a depth from Viewport.coefficients, sampled
 * at a stride that makes the block span the whole table, then scaled down by a random shift and
 * made non-negative. Where depth is nonzero and the column lies outside 421 to 609, the column's
 * rows are scanned for each point where the flag turns to zero, and Viewport.setFlag is called
 * depth times there. Any exception is caught and printed, which ends the segment early.
 */
package com.torvato.novusapp;

/**
 * Processes the map in 256-column segments, extending runs that start
 * where a column's flag changes to zero.
 */
public final class BandDecoder {
    int prevValue, curValue, blockShift, mode, bandSize, shiftBits, bandEnd;
    /**
     * Static, so all instances share these counters and each call overwrites them.
     */
    static int bandStart, fillIndex, column, depth, scanIndex;

    public BandDecoder() {
    }

    /**
     * Process one of four segments of 256 columns.
     * @param segment Segment index (0-3)
     */
    public final void decodeSegment(int segment) {
        try {
	        // Segment values outside 0 to 3 leave bandStart and bandEnd as the previous call left
	        // them.
	        switch (segment) 
	        {
	            case 0:
	            {	
	            bandStart = 0;
	            this.bandEnd = 256;
	            this.mode = 0;
	            break;
	            }
	            case 1:
	            {
	            bandStart = 256;
	            this.bandEnd = 512;
	            break;
	            }
	            case 2:
	            {
	            bandStart = 512;
	            this.bandEnd = 768;
	            break;
	            }
	            case 3:
	            {
	            bandStart = 768;
	            this.bandEnd = 1024;
	            break;
	            }
	            default:
	            break;
	        }
	        
	        // Process the band
	        while (bandStart < this.bandEnd) {
	                blockShift = Engine.random(1);
	                this.mode = Engine.random(3);
	
	                // Both sizes cover the whole coefficient table: 128 columns at a stride of 32,
	                // or 256 columns at a stride of 16, is 4096 entries. A mode outside 0 to 2
	                // keeps the previous size.
	                switch (this.mode) {
	                    case 0:
	                    case 1:
	                        this.bandSize = 128;
	                        this.shiftBits = 5;
	                        break;
	                    case 2:
	                        this.bandSize = 256;
	                        this.shiftBits = 4;
	                        break;
	                }
	                // A 256-column block that starts halfway would run into the next segment.
	                if (bandStart + this.bandSize > this.bandEnd) {
	                    this.bandSize = 128;
	                    this.shiftBits = 5;
	                }
	
	                column = 0;
	                while (column < this.bandSize) {
	                    // Read coefficient
	                    depth = Viewport.coefficients[(column << this.shiftBits) & 0xfff];
	                    // The coefficient read at column << shiftBits keeps only its high bits;
	                    // for example, column 3 at stride 32 reads index 96. A larger blockShift
	                    // shifts by less and so gives a larger depth.
	                    depth >>= (11 - blockShift);
	                    if (depth < 0) {
	                        depth = -depth;
	                    }
	
	                    // The columns under the lander's pad (421 to 609) keep their level ground.
	                    if (depth != 0 && (bandStart + column <= 420 || bandStart + column >= 610)) {
	                        this.prevValue = Viewport.getFlag(bandStart + column, 0);
	                        scanIndex = 1;
	                        
	                        // Row 0 seeds prevValue, so the scan begins at row 1 and stops before
	                        // row 511.
	                        while (scanIndex < 511) {
	                            if (scanIndex < 511) {
	                                this.curValue = Viewport.getFlag(bandStart + column, scanIndex);
	                                if (this.curValue != this.prevValue && this.curValue == 0) {
	                                    for (fillIndex = 0; fillIndex < depth; fillIndex++) {
	                                        Viewport.setFlag(bandStart + column, scanIndex, fillIndex + scanIndex);
	                                    }
	                                    // Together with the increment below, this moves depth
	                                    // + 3 rows past the run start.
	                                    scanIndex += depth + 2;
	                                }
	                            }
	                            this.prevValue = this.curValue;
	                            scanIndex++;
	                        }
	                    }
	                    column++;
	                }
	
	                bandStart += this.bandSize;
	            }
	    }catch (Exception e) {
            e.printStackTrace();
        }
    }

}
