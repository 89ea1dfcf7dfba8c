package com.obbevel.blocks.master.triga.figures;

import com.obbevel.common.util.Point;

import java.util.Vector;

/**
 * A triga figure. Its points keep the triangle parity of an anchor where row + col is even, so
 * a figure whose cells start at column 1 or row 1 is shifted there rather than moved across.
 */
public abstract class Figure extends com.obbevel.blocks.master.blocks.figures.Figure {

    /** No cell in row 0: the tray lifts the figure one row. */
    public boolean hasRowShift() {
        return minOf(true) > 0;
    }

    /** No cell in column 0: the figure anchors where row + col is odd. */
    public boolean hasColShift() {
        return minOf(false) > 0;
    }

    /**
     * The same cells for an anchor where row + col is odd: one column to the left for a
     * column-shifted figure, otherwise one to the right.
     */
    public Vector<Point> getAlterColPoints() {
        int d = hasColShift() ? -1 : 1;
        Vector<Point> res = new Vector<Point>();
        for (Point p : getPoints()) {
            res.add(new Point(p.getRow(), p.getCol() + d));
        }
        return res;
    }

    private int minOf(boolean rows) {
        int min = Integer.MAX_VALUE;
        for (Point p : getPoints()) {
            min = Math.min(min, rows ? p.getRow() : p.getCol());
        }
        return min;
    }

    public static Figure fromSaveString(String s) {
        return parse(new RandomFigure(), s);
    }
}
