/*
 * Carves gaps into a 1024-column grid held by BattleScene, one 256-column band per call. The band
 * is split into blocks of 128 or 256 columns picked at random. Across each block the column index
 * sweeps cosTable indices 0..4095 once, and the absolute cosine, shifted down, sets how many cells
 * are carved in that column. Each column is scanned top to bottom, and carving starts wherever a
 * cell value changes to 0.
 */
package com.torvato.novusapp;

public final class BlockDecoder {
    static int rangeStart;
    static int fillIndex;
    static int column;
    static int magnitude;
    static int pos;

    int prevBit;
    int bitValue;
    int flag;
    int mode;
    int count;
    int shift;
    int rangeEnd;

    /**
     * Regions 0 to 3 pick columns [region*256, region*256+256). Any other value reuses the fields'
     * last values, and a finished call leaves rangeStart at or past rangeEnd, so nothing is
     * carved.
     */
    public final void decodeBlock(int region) {
        try {
            switch (region) {
            case 0:
                rangeStart = 0;
                rangeEnd = 256;
                mode = 0;
                break;
            case 1:
                rangeStart = 256;
                rangeEnd = 512;
                break;
            case 2:
                rangeStart = 512;
                rangeEnd = 768;
                break;
            case 3:
                rangeStart = 768;
                rangeEnd = 1024;
                break;
            }
            while (rangeStart < rangeEnd) {
                flag = GameCanvasView.randomInt(1);
                mode = GameCanvasView.randomInt(3);
                switch (mode) {
                case 0:
                case 1:
                    // Both 128 columns shifted by 5 and 256 columns shifted by 4 reach index 4096,
                    // so either block size traces exactly one cosine period; with shift 5, column
                    // 64 reads index 2048.
                    count = 128;
                    shift = 5;
                    break;
                case 2:
                    count = 256;
                    shift = 4;
                    break;
                }
                if (rangeStart + count > rangeEnd) {
                    count = 128;
                    shift = 5;
                }
                column = 0;
                while (column < count) {
                    magnitude = BattleScene.cosTable[column << shift & 0xFFF];
                    // A larger flag shifts one bit less, which doubles the carve depth; the sign
                    // is dropped so negative lobes carve too.
                    magnitude >>= 11 - flag;
                    if (magnitude < 0) {
                        magnitude = -magnitude;
                    }
                    if (magnitude != 0) {
                        prevBit = BattleScene.getCellValue(rangeStart + column, 0);
                        pos = 1;
                        // Rows 1 to 510 are scanned; after a carve, pos jumps past the carved run
                        // plus a gap so those rows are not scanned again.
                        while (pos < 511) {
                            if (pos < 511) {
                                bitValue = BattleScene.getCellValue(rangeStart + column, pos);
                                // Carving triggers only on a change into 0 from the previous row,
                                // not on every 0 cell.
                                if (bitValue != prevBit && bitValue == 0) {
                                    fillIndex = 0;
                                    while (fillIndex < magnitude) {
                                        BattleScene.carveVertical(rangeStart + column, pos, fillIndex + pos);
                                        fillIndex++;
                                    }
                                    pos += magnitude + 2;
                                }
                            }
                            prevBit = bitValue;
                            pos++;
                        }
                    }
                    column++;
                }
                // A 256-column pick that starts late was narrowed to 128, so blocks stay within rangeEnd.
                rangeStart += count;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
