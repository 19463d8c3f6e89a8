/*
 * Lays a size-by-size grid over the square from -1 to 1 and tags each cell once, at construction,
 * as outside the unit disc, inner, or rim. brownAround stamps circular marks into browned and
 * keeps the inner and outer browned counters in step with them. reset clears the marks and
 * counters, restoreFrom reloads marks from a saved array, and browningRatio reports the browned
 * share of inner cells. The counters are public and mutable, so any code that writes browned
 * directly must adjust them itself.
 */
package app.pizza;

import arrays.ArrayUtils;

public final class PizzaGrid {
    public final byte[] browned;
    public int innerBrowned;
    public int innerCount;
    public int outerBrowned;
    public int outerCount;
    public final double radius;
    public final int size;
    public final byte[] zones;

    public PizzaGrid(int size, double radius) {
        this.size = size;
        this.radius = radius;
        // Both arrays are flat and row-major: cell (row, col) is at index row*size+col.
        this.browned = new byte[size * size];
        this.zones = new byte[size * size];
        // Each cell gets a zone: 0 outside the pizza, 1 within the inner radius, 2 on the rim.
        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                // Maps a cell centre into -1..1. For size 4, col 0 gives 1/4-1 = -0.75 and col 3
                // gives 7/4-1 = 0.75.
                double scaledCol = (((double) col) + 0.5d) * 2.0d;
                double cells = (double) size;
                double x = (scaledCol / cells) - 1.0d;
                double y = (((((double) row) + 0.5d) * 2.0d) / cells) - 1.0d;
                double sqrt = Math.sqrt((y * y) + (x * x));
                byte zone = 0;
                // A centre exactly at radius counts as inner. If radius is 1 or more, every
                // in-disc cell is inner and outerCount stays 0.
                if (sqrt <= radius) {
                    zone = 1;
                } else if (sqrt <= 1.0d) {
                    zone = 2;
                }
                this.zones[(row * size) + col] = zone;
                if (zone == 1) {
                    this.innerCount++;
                } else if (zone == 2) {
                    this.outerCount++;
                }
            }
        }
    }

    public final void reset() {
        ArrayUtils.fillZero(this.browned);
        this.innerBrowned = 0;
        this.outerBrowned = 0;
    }

    /**
     * With no inner cells this returns 0 instead of the NaN that 0/0 would give.
     */
    public final double browningRatio() {
        int count = this.innerCount;
        if (count != 0) {
            return ((double) this.innerBrowned) / ((double) count);
        }
        return 0.0d;
    }

    // Marks every unbrowned pizza cell whose centre lies within 0.13 of (x, y); returns how many were newly marked.
    public final int brownAround(double x, double y) {
        int size = this.size;
        double cell = 2.0d / ((double) size);
        // Bounding box of the 0.13 circle in cell indices: shift -1..1 to 0..2, divide by the cell
        // width and clamp to the grid. For size 20 (cell 0.1) and x = 0, columns run from
        // floor(8.7) = 8 to floor(11.3) = 11.
        double minCol = Math.max(0.0d, Math.floor(((x - 0.13d) + 1.0d) / cell));
        double lastIndex = (double) (size - 1);
        double maxCol = Math.min(lastIndex, Math.floor(((x + 0.13d) + 1.0d) / cell));
        double minRow = Math.max(0.0d, Math.floor(((y - 0.13d) + 1.0d) / cell));
        double maxRow = Math.min(lastIndex, Math.floor(((y + 0.13d) + 1.0d) / cell));
        int count = 0;
        // Math.max and Math.min pass NaN through, so a NaN x or y skips the loop and returns 0.
        if (!Double.isNaN(minCol) && !Double.isNaN(maxCol) && !Double.isNaN(minRow) && !Double.isNaN(maxRow)) {
            int lastRow = (int) maxRow;
            int firstCol = (int) minCol;
            int lastCol = (int) maxCol;
            for (int row = (int) minRow; row <= lastRow; row++) {
                double cellY = ((((double) row) + 0.5d) * cell) - 1.0d;
                for (int col = firstCol; col <= lastCol; col++) {
                    int index = (row * size) + col;
                    byte zone = this.zones[index];
                    if (zone != 0) {
                        byte[] marks = this.browned;
                        // Cells already marked are skipped, so each cell adds to a counter at most
                        // once across calls.
                        if (marks[index] == 0) {
                            double dx = ((((double) col) + 0.5d) * cell) - 1.0d - x;
                            double dy = cellY - y;
                            // 0.0169 is 0.13 squared, so squared distances are compared without
                            // taking a square root.
                            if ((dy * dy) + (dx * dx) <= 0.016900000000000002d) {
                                marks[index] = 1;
                                count++;
                                if (zone == 1) {
                                    this.innerBrowned++;
                                } else {
                                    this.outerBrowned++;
                                }
                            }
                        }
                    }
                }
            }
        }
        return count;
    }

    /**
     * Counters are rebuilt from the saved marks, not copied. Non-zero saved bytes on outside cells
     * are dropped, and each stored mark becomes 1.
     */
    public final void restoreFrom(byte[] saved) {
        reset();
        byte[] marks = this.browned;
        // A saved array of the wrong length leaves the grid fully cleared by the reset above.
        if (saved.length == marks.length) {
            int length = marks.length;
            for (int i = 0; i < length; i++) {
                if (saved[i] != 0 && this.zones[i] != 0) {
                    marks[i] = 1;
                    if (this.zones[i] == 1) {
                        this.innerBrowned++;
                    } else {
                        this.outerBrowned++;
                    }
                }
            }
        }
    }
}
