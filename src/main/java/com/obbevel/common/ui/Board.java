package com.obbevel.common.ui;

/**
 * The cells of a level by row and column.
 */
public class Board {
    private final Cell[][] cells;
    private final int rows;
    private final int cols;

    public Board(int rows, int cols) {
        this.rows = rows;
        this.cols = cols;
        cells = new Cell[rows][cols];
    }

    public Cell get(int row, int col) {
        return cells[row][col];
    }

    public void insert(int row, int col, Cell cell) {
        cells[row][col] = cell;
    }

    public int getRows() {
        return rows;
    }

    public int getCols() {
        return cols;
    }

    /**
     * True for a free cell, one a figure can still be placed on.
     */
    public boolean isElemAt(int row, int col) {
        return cells[row][col] instanceof CellElem;
    }
}
