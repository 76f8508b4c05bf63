/*
 * Supplies per-stage wave data as two matching tables: createWaveScenes gives one value per wave
 * and createWaveEnemies one row of five unit types per wave. Both have 5 waves for each stage,
 * except stage 4 with 4 in each, so a wave index valid in one is valid in the other. Stages 4 to 7
 * each use a single unit type not seen earlier (6, 7, 8, 9), and stages 5 and 6 mix it with type
 * 1.
 */
package unnamed;

/**
 * Wave tables built fresh on each call, so callers may change them. Unknown stages return null,
 * which callers must check.
 */
public final class LevelLayouts {
    /**
     * Scene kind per wave for stages 1 to 7. Stage 4 gives 4 zeros; the others give 5 entries, and
     * unset entries are 0.
     */
    public static int[] createWaveScenes(int stage) {
        // Declared final and assigned in every case, so the compiler checks that each stage sets
        // pattern before the shared return.
        final int[] pattern;
        switch (stage) {
            case 1:
                // Stage 1 gives {0, 1, 0, 0, 1}.
                pattern = new int[5];
                pattern[1] = 1;
                pattern[4] = 1;
                break;
            case 2:
                // Stage 2 gives {2, 2, 0, 0, 1}.
                pattern = new int[5];
                pattern[0] = 2;
                pattern[1] = 2;
                pattern[4] = 1;
                break;
            case 3:
                // Stage 3 gives {3, 3, 2, 0, 1}; stages 1 to 3 each end with 1 in the last wave.
                pattern = new int[5];
                pattern[0] = 3;
                pattern[1] = 3;
                pattern[2] = 2;
                pattern[4] = 1;
                break;
            case 4:
                // Four entries, matching the four rows of createWaveEnemies(4).
                pattern = new int[4];
                break;
            case 5:
                pattern = new int[]{1, 1, 1, 1, 1};
                break;
            case 6:
                pattern = new int[]{2, 2, 2, 2, 2};
                break;
            case 7:
                pattern = new int[]{3, 3, 3, 3, 3};
                break;
            default:
                return null;
        }

        return pattern;
    }

    /**
     * Unit types per wave (row) for stages 1 to 7: 5×5 grids, except stage 4, which has only 4 rows.
     * Rows filled by index keep 0 in their other cells. Other stages return null.
     */
    public static int[][] createWaveEnemies(int stage) {
        final int[][] grid;
        switch (stage) {
            case 1:
                // Stage 1 starts with an all-zero row, then {0, 0, 0, 1, 1}.
                grid = new int[5][];
                grid[0] = new int[5];
                int[] layout1Row1 = new int[5];
                layout1Row1[3] = 1;
                layout1Row1[4] = 1;
                grid[1] = layout1Row1;
                grid[2] = new int[]{2, 2, 2, 2, 2};
                grid[3] = new int[]{2, 2, 2, 2, 1};
                grid[4] = new int[]{2, 2, 1, 3, 1};
                break;
            case 2:
                // The last wave of stage 2 leads with type 10, the only 10 in either table.
                grid = new int[][]{{1, 1, 1, 1, 1}, {2, 2, 2, 2, 2}, {2, 2, 2, 4, 4}, {4, 4, 4, 4, 4}, {10, 2, 2, 2, 2}};
                break;
            case 3:
                // The last wave of stage 3 leads with type 5, the only 5 in either table.
                grid = new int[][]{{2, 2, 2, 2, 2}, {2, 2, 2, 4, 4}, {2, 2, 2, 2, 4}, {4, 4, 4, 4, 4}, {5, 4, 4, 4, 4}};
                break;
            case 4:
                // The four rows read {6, 6, 6, 0, 0}, {0, 6, 6, 0, 6}, {0, 6, 6, 6, 0} and {0, 6,
                // 0, 0, 0}.
                grid = new int[4][];
                int[] layout4Row0 = new int[5];
                layout4Row0[0] = 6;
                layout4Row0[1] = 6;
                layout4Row0[2] = 6;
                grid[0] = layout4Row0;
                int[] layout4Row1 = new int[5];
                layout4Row1[1] = 6;
                layout4Row1[2] = 6;
                layout4Row1[4] = 6;
                grid[1] = layout4Row1;
                int[] layout4Row2 = new int[5];
                layout4Row2[1] = 6;
                layout4Row2[2] = 6;
                layout4Row2[3] = 6;
                grid[2] = layout4Row2;
                int[] layout4Row3 = new int[5];
                layout4Row3[1] = 6;
                grid[3] = layout4Row3;
                break;
            case 5:
                // Rows 2 to 4 read {0, 7, 0, 7, 0}, {0, 0, 7, 0, 0} and {0, 0, 0, 7, 0}.
                grid = new int[5][];
                grid[0] = new int[]{7, 7, 7, 7, 1};
                grid[1] = new int[]{7, 1, 1, 7, 1};
                int[] layout5Row2 = new int[5];
                layout5Row2[1] = 7;
                layout5Row2[3] = 7;
                grid[2] = layout5Row2;
                int[] layout5Row3 = new int[5];
                layout5Row3[2] = 7;
                grid[3] = layout5Row3;
                int[] layout5Row4 = new int[5];
                layout5Row4[3] = 7;
                grid[4] = layout5Row4;
                break;
            case 6:
                // Rows 0, 1 and 4 read {8, 8, 8, 0, 0}, {8, 0, 0, 8, 8} and {0, 8, 8, 0, 0}.
                grid = new int[5][];
                int[] layout6Row0 = new int[5];
                layout6Row0[0] = 8;
                layout6Row0[1] = 8;
                layout6Row0[2] = 8;
                grid[0] = layout6Row0;
                int[] layout6Row1 = new int[5];
                layout6Row1[0] = 8;
                layout6Row1[3] = 8;
                layout6Row1[4] = 8;
                grid[1] = layout6Row1;
                grid[2] = new int[]{1, 1, 1, 8, 8};
                grid[3] = new int[]{1, 8, 8, 1, 1};
                int[] layout6Row4 = new int[5];
                layout6Row4[1] = 8;
                layout6Row4[2] = 8;
                grid[4] = layout6Row4;
                break;
            case 7:
                // Only 9 and 0 appear: {9, 0, 0, 9, 0}, {9, 9, 0, 9, 9}, all 9, {0, 9, 0, 0, 9}
                // and {9, 9, 0, 9, 0}.
                grid = new int[5][];
                int[] layout7Row0 = new int[5];
                layout7Row0[0] = 9;
                layout7Row0[3] = 9;
                grid[0] = layout7Row0;
                int[] layout7Row1 = new int[5];
                layout7Row1[0] = 9;
                layout7Row1[1] = 9;
                layout7Row1[3] = 9;
                layout7Row1[4] = 9;
                grid[1] = layout7Row1;
                grid[2] = new int[]{9, 9, 9, 9, 9};
                int[] layout7Row3 = new int[5];
                layout7Row3[1] = 9;
                layout7Row3[4] = 9;
                grid[3] = layout7Row3;
                int[] layout7Row4 = new int[5];
                layout7Row4[0] = 9;
                layout7Row4[1] = 9;
                layout7Row4[3] = 9;
                grid[4] = layout7Row4;
                break;
            default:
                return null;
        }

        return grid;
    }
}
