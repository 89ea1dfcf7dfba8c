package com.obbevel.blocks.master.blocks.levels;

import com.obbevel.blocks.master.blocks.figures.Figure;
import com.obbevel.blocks.master.blocks.figures.RandomFigure;
import com.obbevel.common.ui.Type;
import com.obbevel.common.util.Point;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

/**
 * Builds blocks levels. The hexa generator already grows its figures and lays them out on a
 * square grid of (row, col) offsets with orthogonal contact, so its levels are taken as they are
 * and read as squares: every playable cell becomes BALL_0, and figures lose their column-parity
 * flag.
 */
public class Generator {
    /** The figure colours; the same set as hexa's, whose generator picks them. */
    public static Set<Type> typesSupported = com.obbevel.blocks.master.hexa.levels.Generator.typesSupported;

    /**
     * Numbers 0 to 4 give the five built-in levels; a later number generates one from GameData's
     * level number and completed count, the same shapes and hints each time for the same pair.
     */
    public static Level generateNewLevel(int number) {
        switch (number) {
            case 0:
                return LevelsBuilder.initLevel1();
            case 1:
                return LevelsBuilder.initLevel2();
            case 2:
                return LevelsBuilder.initLevel3();
            case 3:
                return LevelsBuilder.initLevel4();
            case 4:
                return LevelsBuilder.initLevel5();
            default:
                return toSquares(com.obbevel.blocks.master.hexa.levels.Generator.generateNewLevel(number));
        }
    }

    private static Level toSquares(com.obbevel.blocks.master.hexa.levels.Level hexa) {
        ArrayList<ArrayList<Type>> types = new ArrayList<ArrayList<Type>>();
        for (ArrayList<Type> hexaRow : hexa.getTypes()) {
            ArrayList<Type> row = new ArrayList<Type>();
            for (Type t : hexaRow) {
                row.add(t == Type.SHADOW ? Type.SHADOW : Type.BALL_0);
            }
            types.add(row);
        }
        HashMap<Object, Figure> figs = new HashMap<Object, Figure>();
        ArrayList<Figure> figures = new ArrayList<Figure>();
        for (Figure hexaFig : hexa.getFigures()) {
            RandomFigure fig = new RandomFigure();
            fig.setPoints(new Vector<Point>(hexaFig.getPoints()));
            fig.setSpecType(hexaFig.getSpecType());
            figs.put(hexaFig, fig);
            figures.add(fig);
        }
        ArrayList<Hint> hints = new ArrayList<Hint>();
        for (com.obbevel.blocks.master.hexa.levels.Hint h : hexa.getHints()) {
            hints.add(new Hint(figs.get(h.getFig()), new Pos(h.getPos().x, h.getPos().y)));
        }
        return new Level(types, figures, hints);
    }

    /**
     * A hint's anchor: x is the row and y the column.
     */
    public static class Pos {
        public int x, y;

        public Pos(int x, int y) {
            this.x = x;
            this.y = y;
        }

        /** Pos(3, 1) saves as "3.1". */
        public String toSaveString() {
            return x + "." + y;
        }

        public static Pos fromSaveString(String s) {
            int dot = s.indexOf('.');
            return new Pos(Integer.parseInt(s.substring(0, dot)), Integer.parseInt(s.substring(dot + 1)));
        }
    }
}
