package com.obbevel.blocks.master.blocks.figures;

import com.obbevel.common.ui.Type;
import com.obbevel.common.util.Point;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * A piece of the tray: its cells as (row, col) offsets, all 0 or more, and its colour type. The
 * hexa and triga figures extend it with their grids' extras.
 */
public abstract class Figure {
    private Vector<Point> points = new Vector<Point>();
    private Type specType;
    private boolean setByHint;

    public Vector<Point> getPoints() {
        return points;
    }

    public void setPoints(Vector<Point> points) {
        this.points = points;
    }

    /** The cells as the tray draws them. */
    public Vector<Point> getMainPoints() {
        return points;
    }

    public int getVolume() {
        return points.size();
    }

    public Type getSpecType() {
        return specType;
    }

    public void setSpecType(Type specType) {
        this.specType = specType;
    }

    public boolean isSetByHint() {
        return setByHint;
    }

    public void setSetByHint(boolean setByHint) {
        this.setByHint = setByHint;
    }

    /**
     * Same shape as drawn, whatever the colour and the order of the cells: a restored level's
     * figures are matched with those of its regenerated hints.
     */
    public boolean equalsToFigure(Figure other) {
        return other != null && cells(getMainPoints()).equals(cells(other.getMainPoints()));
    }

    private static Set<String> cells(Vector<Point> points) {
        Set<String> set = new HashSet<String>();
        for (Point p : points) {
            set.add(p.getRow() + "." + p.getCol());
        }
        return set;
    }

    /**
     * "TYPE;row.col;row.col;..." with no ':' or '^', as Hint's save string needs. Example: an
     * L of BALL_1 gives "BALL_1;0.0;1.0;1.1".
     */
    public String toSaveString() {
        StringBuilder sb = new StringBuilder(String.valueOf(specType));
        for (Point p : points) {
            sb.append(';').append(p.getRow()).append('.').append(p.getCol());
        }
        return sb.toString();
    }

    public static Figure fromSaveString(String s) {
        return parse(new RandomFigure(), s);
    }

    /** Fills fig from toSaveString's text and returns it. */
    protected static <F extends Figure> F parse(F fig, String s) {
        String[] parts = s.split(";");
        Vector<Point> points = new Vector<Point>();
        for (int i = 1; i < parts.length; i++) {
            int dot = parts[i].indexOf('.');
            points.add(new Point(Integer.parseInt(parts[i].substring(0, dot)),
                    Integer.parseInt(parts[i].substring(dot + 1))));
        }
        fig.setSpecType(Type.getTypeByName(parts[0]));
        fig.setPoints(points);
        return fig;
    }
}
