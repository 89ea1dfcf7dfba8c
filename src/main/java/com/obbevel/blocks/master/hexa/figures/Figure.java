package com.obbevel.blocks.master.hexa.figures;

import com.obbevel.common.util.Point;

import java.util.Vector;

/**
 * A hexa figure. Odd board columns sit half a cell lower, so a list of cells keeps its shape only
 * at anchors of one column parity: even columns, or odd ones for an alternative figure. The
 * alternate draw points give the same shape at the other parity.
 */
public abstract class Figure extends com.obbevel.blocks.master.blocks.figures.Figure {
    private boolean alterNative;

    public boolean isAlterNative() {
        return alterNative;
    }

    public void setAlterNative() {
        alterNative = true;
    }

    /**
     * Moving the anchor to the other parity moves every cell's half-cell offset, so the cells of
     * the columns that then sit higher (odd offsets for a plain figure, even ones for an
     * alternative) go one row down; the result starts at row 0 again.
     */
    public Vector<Point> getAlterDrawPoints() {
        Vector<Point> moved = new Vector<Point>();
        int minRow = Integer.MAX_VALUE;
        for (Point p : getPoints()) {
            int row = p.getRow() + ((p.getCol() % 2 == 1) != alterNative ? 1 : 0);
            moved.add(new Point(row, p.getCol()));
            minRow = Math.min(minRow, row);
        }
        Vector<Point> res = new Vector<Point>();
        for (Point p : moved) {
            res.add(new Point(p.getRow() - minRow, p.getCol()));
        }
        return res;
    }

    /** The tray draws with odd columns lower, i.e. as anchored at an even column. */
    @Override
    public Vector<Point> getMainPoints() {
        return alterNative ? getAlterDrawPoints() : getPoints();
    }

    /** The base text, with "A;" in front for an alternative figure. */
    @Override
    public String toSaveString() {
        return (alterNative ? "A;" : "") + super.toSaveString();
    }

    public static Figure fromSaveString(String s) {
        boolean alter = s.startsWith("A;");
        Figure fig = parse(new RandomFigure(), alter ? s.substring(2) : s);
        if (alter) {
            fig.setAlterNative();
        }
        return fig;
    }
}
