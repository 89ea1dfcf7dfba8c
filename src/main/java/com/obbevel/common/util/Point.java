package com.obbevel.common.util;

/**
 * A cell position, or a figure cell's offset, as (row, col).
 */
public class Point {
    private final int row;
    private final int col;

    public Point(int row, int col) {
        this.row = row;
        this.col = col;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }
}
