/*
 * Builds block-puzzle levels and saves and restores them through a SavesHandler. Each Level
 * combines three things: a grid of cell Types (rows of BALL_0 and SHADOW), a list of RandomFigure
 * shapes given as (row, col) points, and hints that pair each figure with a Generator.Pos.
 * storeLevel writes levelToString's comma-separated text under "Blocks.LevelString", and
 * restoreLevelFromString parses that text back, so the two must change together. restoreLevel
 * first tries that string, then older per-field keys, and finally a freshly generated level.
 */
package com.obbevel.blocks.master.blocks.levels;

import com.obbevel.blocks.master.SavesHandler;
import com.obbevel.blocks.master.blocks.figures.Figure;
import com.obbevel.blocks.master.blocks.figures.RandomFigure;
import com.obbevel.blocks.master.util.GameData;
import com.obbevel.common.ui.Type;
import com.obbevel.common.util.Point;

import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;

public class LevelsBuilder {

    /**
     * Builds a 3x3 grid with eight BALL_0 cells and one SHADOW at (1,1), plus two four-point
     * figures. Adding each hint position to its figure's points gives exactly those eight cells:
     * fig1 at (0,0) covers (0,0),(1,0),(2,0),(2,1), and fig0 at (0,1) covers
     * (0,1),(0,2),(1,2),(2,2).
     */
    public static Level initLevel1() {
        ArrayList<Type> level = new ArrayList<Type>();
        level.add(Type.BALL_0);
        level.add(Type.BALL_0);
        level.add(Type.BALL_0);

        ArrayList<Type> level2 = new ArrayList<Type>();
        level2.add(Type.BALL_0);
        level2.add(Type.SHADOW);
        level2.add(Type.BALL_0);

        ArrayList<ArrayList<Type>> matrix = new ArrayList<ArrayList<Type>>();
        matrix.add(level);
        matrix.add(level2);
        // ArrayList.clone is a shallow copy, so the third row is a separate list with the same
        // contents as the first, and editing one row does not alter the other.
        matrix.add((ArrayList<Type>) level.clone());

        ArrayList<Figure> figures = new ArrayList<Figure>();
        RandomFigure fig0 = new RandomFigure();
        Vector<Point> points0 = new Vector<Point>();
        points0.add(new Point(0, 0));
        points0.add(new Point(0, 1));
        points0.add(new Point(1, 1));
        points0.add(new Point(2, 1));
        fig0.setPoints(points0);
        RandomFigure fig1 = new RandomFigure();
        Vector<Point> points1 = new Vector<Point>();
        points1.add(new Point(0, 0));
        points1.add(new Point(1, 0));
        points1.add(new Point(2, 0));
        points1.add(new Point(2, 1));
        fig1.setPoints(points1);
        // The figures list holds fig1 before fig0, which differs from the order of the hints below
        // and of the spec-type draws.
        figures.add(fig1);
        figures.add(fig0);

        ArrayList<Hint> hints = new ArrayList<Hint>();
        hints.add(new Hint(fig1, new Generator.Pos(0, 0)));
        hints.add(new Hint(fig0, new Generator.Pos(0, 1)));

        // Copies Generator.typesSupported and removes each pick, so every figure draws a different
        // element of the copy and the shared list stays untouched. With five entries, the first
        // pick is nextInt(5) and the second nextInt(4). The copy must hold at least as many
        // entries as there are figures, or nextInt(0) throws IllegalArgumentException.
        Vector<Type> specsCopy = new Vector<Type>();
        specsCopy.addAll(Generator.typesSupported);
        Random rand = new Random();
        fig0.setSpecType(specsCopy.remove(rand.nextInt(specsCopy.size())));
        fig1.setSpecType(specsCopy.remove(rand.nextInt(specsCopy.size())));
        return new Level(matrix, figures, hints);
    }

    /**
     * Builds a 3x3 grid whose only SHADOW is at (0,2). fig0 at (0,0) covers
     * (0,0),(0,1),(1,0),(2,0), and fig1 at (1,1) covers (2,1),(1,1),(2,2),(1,2), which together
     * are all eight BALL_0 cells.
     */
    public static Level initLevel2() {
        ArrayList<Type> level = new ArrayList<Type>();
        level.add(Type.BALL_0);
        level.add(Type.BALL_0);
        level.add(Type.SHADOW);

        ArrayList<Type> level2 = new ArrayList<Type>();
        level2.add(Type.BALL_0);
        level2.add(Type.BALL_0);
        level2.add(Type.BALL_0);

        ArrayList<ArrayList<Type>> matrix = new ArrayList<ArrayList<Type>>();
        matrix.add(level);
        matrix.add(level2);
        matrix.add((ArrayList<Type>) level2.clone());

        ArrayList<Figure> figures = new ArrayList<Figure>();
        RandomFigure fig0 = new RandomFigure();
        Vector<Point> points0 = new Vector<Point>();
        points0.add(new Point(0, 0));
        points0.add(new Point(0, 1));
        points0.add(new Point(1, 0));
        points0.add(new Point(2, 0));
        fig0.setPoints(points0);
        figures.add(fig0);
        RandomFigure fig1 = new RandomFigure();
        Vector<Point> points1 = new Vector<Point>();
        points1.add(new Point(1, 0));
        points1.add(new Point(0, 0));
        points1.add(new Point(1, 1));
        points1.add(new Point(0, 1));
        fig1.setPoints(points1);
        figures.add(fig1);

        // Spec types are drawn here after both figures are in the list, and hints are built
        // afterwards; the draw rules match those in initLevel1.
        Vector<Type> specsCopy = new Vector<Type>();
        specsCopy.addAll(Generator.typesSupported);
        Random rand = new Random();
        fig0.setSpecType(specsCopy.remove(rand.nextInt(specsCopy.size())));
        fig1.setSpecType(specsCopy.remove(rand.nextInt(specsCopy.size())));

        ArrayList<Hint> hints = new ArrayList<Hint>();
        hints.add(new Hint(fig0, new Generator.Pos(0, 0)));
        hints.add(new Hint(fig1, new Generator.Pos(1, 1)));
        return new Level(matrix, figures, hints);
    }

    /**
     * Builds a 4x5 grid with twelve BALL_0 cells and three four-point figures, twelve points in
     * all. For example, fig1 shifted by (1,3) lands on (1,3),(2,3),(3,3),(3,4), and fig2 shifted
     * by (2,0) lands on (3,0),(2,1),(3,1),(2,2).
     */
    public static Level initLevel3() {
        ArrayList<Type> level = new ArrayList<Type>();
        level.add(Type.SHADOW);
        level.add(Type.BALL_0);
        level.add(Type.BALL_0);
        level.add(Type.BALL_0);
        level.add(Type.SHADOW);

        ArrayList<Type> level1 = new ArrayList<Type>();
        level1.add(Type.SHADOW);
        level1.add(Type.BALL_0);
        level1.add(Type.SHADOW);
        level1.add(Type.BALL_0);
        level1.add(Type.SHADOW);

        ArrayList<Type> level2 = new ArrayList<Type>();
        level2.add(Type.BALL_0);
        level2.add(Type.BALL_0);
        level2.add(Type.SHADOW);
        level2.add(Type.BALL_0);
        level2.add(Type.BALL_0);

        ArrayList<ArrayList<Type>> matrix = new ArrayList<ArrayList<Type>>();
        matrix.add(level);
        matrix.add(level1);
        // The third row is a shallow copy of the first, giving the pattern SHADOW, BALL_0 x3,
        // SHADOW.
        matrix.add((ArrayList<Type>) level.clone());
        matrix.add(level2);

        ArrayList<Figure> figures = new ArrayList<Figure>();
        RandomFigure fig0 = new RandomFigure();
        Vector<Point> points0 = new Vector<Point>();
        points0.add(new Point(0, 0));
        points0.add(new Point(0, 1));
        points0.add(new Point(0, 2));
        points0.add(new Point(1, 0));
        fig0.setPoints(points0);
        figures.add(fig0);
        RandomFigure fig1 = new RandomFigure();
        Vector<Point> points1 = new Vector<Point>();
        points1.add(new Point(0, 0));
        points1.add(new Point(1, 0));
        points1.add(new Point(2, 0));
        points1.add(new Point(2, 1));
        fig1.setPoints(points1);
        figures.add(fig1);
        RandomFigure fig2 = new RandomFigure();
        Vector<Point> points2 = new Vector<Point>();
        points2.add(new Point(1, 0));
        points2.add(new Point(0, 1));
        points2.add(new Point(1, 1));
        points2.add(new Point(0, 2));
        fig2.setPoints(points2);
        figures.add(fig2);

        Vector<Type> specsCopy = new Vector<Type>();
        specsCopy.addAll(Generator.typesSupported);
        Random rand = new Random();
        fig0.setSpecType(specsCopy.remove(rand.nextInt(specsCopy.size())));
        fig1.setSpecType(specsCopy.remove(rand.nextInt(specsCopy.size())));
        // A third draw needs at least three entries in Generator.typesSupported.
        fig2.setSpecType(specsCopy.remove(rand.nextInt(specsCopy.size())));

        ArrayList<Hint> hints = new ArrayList<Hint>();
        hints.add(new Hint(fig2, new Generator.Pos(2, 0)));
        hints.add(new Hint(fig1, new Generator.Pos(1, 3)));
        hints.add(new Hint(fig0, new Generator.Pos(0, 1)));
        return new Level(matrix, figures, hints);
    }

    /**
     * Builds a 5x4 grid with fourteen BALL_0 cells, mirrored top to bottom by cloning rows, and
     * figures of 5, 5 and 4 points. For example, fig0 at (1,0) covers
     * (1,0),(1,1),(2,0),(3,0),(3,1).
     */
    public static Level initLevel4() {
        ArrayList<Type> level = new ArrayList<Type>();
        level.add(Type.SHADOW);
        level.add(Type.BALL_0);
        level.add(Type.BALL_0);
        level.add(Type.SHADOW);

        ArrayList<Type> level1 = new ArrayList<Type>();
        level1.add(Type.BALL_0);
        level1.add(Type.BALL_0);
        level1.add(Type.BALL_0);
        level1.add(Type.BALL_0);

        ArrayList<Type> level2 = new ArrayList<Type>();
        level2.add(Type.BALL_0);
        level2.add(Type.SHADOW);
        level2.add(Type.SHADOW);
        level2.add(Type.BALL_0);

        ArrayList<ArrayList<Type>> matrix = new ArrayList<ArrayList<Type>>();
        matrix.add(level);
        matrix.add(level1);
        matrix.add(level2);
        matrix.add((ArrayList<Type>) level1.clone());
        matrix.add((ArrayList<Type>) level.clone());

        ArrayList<Figure> figures = new ArrayList<Figure>();
        RandomFigure fig0 = new RandomFigure();
        Vector<Point> points0 = new Vector<Point>();
        points0.add(new Point(0, 0));
        points0.add(new Point(0, 1));
        points0.add(new Point(1, 0));
        points0.add(new Point(2, 0));
        points0.add(new Point(2, 1));
        fig0.setPoints(points0);
        figures.add(fig0);
        RandomFigure fig1 = new RandomFigure();
        Vector<Point> points1 = new Vector<Point>();
        points1.add(new Point(0, 0));
        points1.add(new Point(0, 1));
        points1.add(new Point(1, 1));
        points1.add(new Point(1, 2));
        points1.add(new Point(2, 2));
        fig1.setPoints(points1);
        figures.add(fig1);
        RandomFigure fig2 = new RandomFigure();
        Vector<Point> points2 = new Vector<Point>();
        points2.add(new Point(1, 0));
        points2.add(new Point(0, 1));
        points2.add(new Point(1, 1));
        points2.add(new Point(0, 2));
        fig2.setPoints(points2);
        figures.add(fig2);

        Vector<Type> specsCopy = new Vector<Type>();
        specsCopy.addAll(Generator.typesSupported);
        Random rand = new Random();
        fig0.setSpecType(specsCopy.remove(rand.nextInt(specsCopy.size())));
        fig1.setSpecType(specsCopy.remove(rand.nextInt(specsCopy.size())));
        fig2.setSpecType(specsCopy.remove(rand.nextInt(specsCopy.size())));

        ArrayList<Hint> hints = new ArrayList<Hint>();
        hints.add(new Hint(fig2, new Generator.Pos(3, 1)));
        hints.add(new Hint(fig1, new Generator.Pos(0, 1)));
        hints.add(new Hint(fig0, new Generator.Pos(1, 0)));
        return new Level(matrix, figures, hints);
    }

    /**
     * Builds a 4x5 grid with thirteen BALL_0 cells and figures of 4, 4 and 5 points. The hints
     * tile the cells: fig0 at (1,3) covers (1,3),(2,3),(3,3),(2,4), and fig2 at (0,1) covers
     * (0,1),(0,2),(0,3),(1,2),(2,2).
     */
    public static Level initLevel5() {
        ArrayList<Type> level = new ArrayList<Type>();
        level.add(Type.SHADOW);
        level.add(Type.BALL_0);
        level.add(Type.BALL_0);
        level.add(Type.BALL_0);
        level.add(Type.SHADOW);

        ArrayList<Type> level1 = new ArrayList<Type>();
        level1.add(Type.BALL_0);
        level1.add(Type.BALL_0);
        level1.add(Type.BALL_0);
        level1.add(Type.BALL_0);
        level1.add(Type.BALL_0);

        ArrayList<Type> level2 = new ArrayList<Type>();
        level2.add(Type.SHADOW);
        level2.add(Type.BALL_0);
        level2.add(Type.SHADOW);
        level2.add(Type.BALL_0);
        level2.add(Type.SHADOW);

        ArrayList<ArrayList<Type>> matrix = new ArrayList<ArrayList<Type>>();
        matrix.add(level);
        matrix.add((ArrayList<Type>) level.clone());
        matrix.add(level1);
        matrix.add(level2);

        ArrayList<Figure> figures = new ArrayList<Figure>();
        RandomFigure fig0 = new RandomFigure();
        Vector<Point> points0 = new Vector<Point>();
        points0.add(new Point(0, 0));
        points0.add(new Point(1, 0));
        points0.add(new Point(2, 0));
        points0.add(new Point(1, 1));
        fig0.setPoints(points0);
        figures.add(fig0);
        RandomFigure fig1 = new RandomFigure();
        Vector<Point> points1 = new Vector<Point>();
        points1.add(new Point(0, 1));
        points1.add(new Point(1, 0));
        points1.add(new Point(1, 1));
        points1.add(new Point(2, 1));
        fig1.setPoints(points1);
        figures.add(fig1);
        RandomFigure fig2 = new RandomFigure();
        Vector<Point> points2 = new Vector<Point>();
        points2.add(new Point(0, 0));
        points2.add(new Point(0, 1));
        points2.add(new Point(0, 2));
        points2.add(new Point(1, 1));
        points2.add(new Point(2, 1));
        fig2.setPoints(points2);
        figures.add(fig2);

        Vector<Type> specsCopy = new Vector<Type>();
        specsCopy.addAll(Generator.typesSupported);
        Random rand = new Random();
        fig0.setSpecType(specsCopy.remove(rand.nextInt(specsCopy.size())));
        fig1.setSpecType(specsCopy.remove(rand.nextInt(specsCopy.size())));
        fig2.setSpecType(specsCopy.remove(rand.nextInt(specsCopy.size())));

        ArrayList<Hint> hints = new ArrayList<Hint>();
        hints.add(new Hint(fig0, new Generator.Pos(1, 3)));
        hints.add(new Hint(fig1, new Generator.Pos(1, 0)));
        hints.add(new Hint(fig2, new Generator.Pos(0, 1)));
        return new Level(matrix, figures, hints);
    }

    /**
     * Serialises the level with levelToString and stores it under the same key that restoreLevel
     * and getStoredLevel read.
     */
    public static void storeLevel(SavesHandler savesHandler, Level level) {
        savesHandler.setStringParam("Blocks.LevelString", levelToString(level));
    }

    /**
     * Stores text that is already serialised, such as the output of getStoredLevel, without
     * checking its format.
     */
    public static void storeLevel(SavesHandler savesHandler, String level) {
        savesHandler.setStringParam("Blocks.LevelString", level);
    }

    /**
     * Passes null as the fallback argument when reading the saved level string.
     */
    public static String getStoredLevel(SavesHandler savesHandler) {
        return savesHandler.getStringParam("Blocks.LevelString", null);
    }

    /**
     * Restores in three tiers: the saved level string, then the older per-field keys, then a new
     * level from Generator for the current level number. On the string path, hints always come
     * from a freshly generated level, replacing any hints stored in the string. Those hints are
     * generated even when parsing fails, in which case null is returned.
     */
    public static Level restoreLevel(SavesHandler savesHandler) {
        if (savesHandler.getStringParam("Blocks.LevelString", null) != null) {
            Level level = restoreLevelFromString(savesHandler.getStringParam("Blocks.LevelString", null));
            ArrayList<Hint> hints = Generator.generateNewLevel(GameData.getInstance().getLevelNumber()).getHints();
            if (level != null) {
                level.setHints(hints);
            }
            return level;
        }
        // Older format: "Blocks.x" is the row count, "Blocks.y" the column count and "Blocks.c"
        // the figure count. Only a missing x triggers generation. If y or c is missing, their -1
        // default makes the matching loop run zero times, giving empty rows or no figures.
        int x = savesHandler.getIntParam("Blocks.x", -1);
        int y = savesHandler.getIntParam("Blocks.y", -1);
        int c = savesHandler.getIntParam("Blocks.c", -1);
        if (x == -1) {
            return Generator.generateNewLevel(GameData.getInstance().getLevelNumber());
        }
        ArrayList<ArrayList<Type>> matrix = new ArrayList<ArrayList<Type>>();
        ArrayList<Figure> figures = new ArrayList<Figure>();
        for (int i = 0; i < x; i++) {
            ArrayList<Type> row = new ArrayList<Type>(y);
            for (int j = 0; j < y; j++) {
                // Cell keys follow the pattern "Blocks.type.<row>.<col>", with the type stored by
                // name.
                String savedType = savesHandler.getStringParam("Blocks.type." + i + "." + j, null);
                Type type = Type.getTypeByName(savedType);
                row.add(type);
            }
            matrix.add(row);
        }

        for (int i = 0; i < c; i++) {
            RandomFigure figure = new RandomFigure();
            Vector<Point> points = new Vector<Point>();
            String ftype = savesHandler.getStringParam("Blocks.figure." + i + ".type", null);
            Type fType = Type.getTypeByName(ftype);
            figure.setSpecType(fType);
            // Each figure stores its point count, then "row" and "col" per point. A missing count
            // of 0 gives a figure with no points.
            int pointsSize = savesHandler.getIntParam("Blocks.figure." + i + ".pointssize", 0);
            for (int j = 0; j < pointsSize; j++) {
                int px = savesHandler.getIntParam("Blocks.figure." + i + ".points." + j + ".row", 0);
                int py = savesHandler.getIntParam("Blocks.figure." + i + ".points." + j + ".col", 0);
                points.add(new Point(px, py));
            }
            figure.setPoints(points);
            figures.add(figure);
        }
        // The older format stores no hints, so an empty list is attached.
        return new Level(matrix, figures, new ArrayList<Hint>());
    }

    /**
     * Produces "rows,cols,figureCount," followed by rows*cols type names in row-major order, then
     * "TYPE,pointCount,r,c,..." for each figure. When hints exist, it appends their count and each
     * hint's save string followed by "^". Example start for level 1:
     * "3,3,2,BALL_0,BALL_0,BALL_0,BALL_0,SHADOW,...". String concatenation in loops rebuilds the
     * string on every append.
     */
    public static String levelToString(Level level) {
        ArrayList<ArrayList<Type>> matr = level.getTypes();
        ArrayList<Figure> figlist = level.getFigures();
        int rows = matr.size();
        // The column count comes from the first row, so the grid must be rectangular and
        // non-empty. An empty matrix throws IndexOutOfBoundsException here.
        int cols = matr.get(0).size();
        int figureCount = figlist.size();
        String levelRep = rows + ",";
        levelRep += cols + ",";
        levelRep += figureCount + ",";
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                levelRep += matr.get(i).get(j).name() + ",";
            }
        }
        for (int i = 0; i < figureCount; i++) {
            Figure figure = figlist.get(i);
            Vector<Point> points = figure.getPoints();
            levelRep += figure.getSpecType().name() + ",";
            levelRep += points.size() + ",";
            for (int j = 0; j < points.size(); j++) {
                levelRep += points.get(j).getRow() + ",";
                levelRep += points.get(j).getCol() + ",";
            }
        }
        // Null hints add nothing, so the text ends after the last figure's points.
        // restoreLevelFromString then finds no further comma and also yields null hints.
        if (level.getHints() != null) {
            levelRep += level.getHints().size() + ",";
            for (int i = 0; i < level.getHints().size(); i++) {
                // The parser cuts each hint at the first "^", so a hint's save string must not
                // contain that character.
                levelRep += level.getHints().get(i).toSaveString() + "^";
            }
        }
        return levelRep;
    }

    /**
     * Parses levelToString's format by repeatedly cutting the text at the next comma and keeping
     * the rest. Any failure returns null instead of throwing: null input, a missing comma (indexOf
     * gives -1, so substring throws), or a non-numeric count.
     */
    public static Level restoreLevelFromString(String level) {
        try {
            int x = Integer.parseInt(level.substring(0, level.indexOf(",")));
            level = level.substring(level.indexOf(",") + 1);
            int y = Integer.parseInt(level.substring(0, level.indexOf(",")));
            level = level.substring(level.indexOf(",") + 1);
            int c = Integer.parseInt(level.substring(0, level.indexOf(",")));
            level = level.substring(level.indexOf(",") + 1);

            // A row count of -1 means no level, but this is checked only after all three leading
            // numbers have parsed.
            if (x == -1) {
                return null;
            }
            ArrayList<ArrayList<Type>> matrix = new ArrayList<ArrayList<Type>>();
            ArrayList<Figure> figures = new ArrayList<Figure>();
            for (int i = 0; i < x; i++) {
                ArrayList<Type> ln = new ArrayList<Type>(y);
                for (int j = 0; j < y; j++) {
                    String savedType = level.substring(0, level.indexOf(","));
                    level = level.substring(level.indexOf(",") + 1);
                    Type type = Type.getTypeByName(savedType);
                    ln.add(type);
                }
                matrix.add(ln);
            }

            for (int i = 0; i < c; i++) {
                RandomFigure figure = new RandomFigure();
                Vector<Point> points = new Vector<Point>();
                String ftype = level.substring(0, level.indexOf(","));
                level = level.substring(level.indexOf(",") + 1);
                Type fType = Type.getTypeByName(ftype);
                figure.setSpecType(fType);
                int pointsSize = Integer.parseInt(level.substring(0, level.indexOf(",")));
                level = level.substring(level.indexOf(",") + 1);
                for (int j = 0; j < pointsSize; j++) {
                    int px = Integer.parseInt(level.substring(0, level.indexOf(",")));
                    level = level.substring(level.indexOf(",") + 1);
                    int py = Integer.parseInt(level.substring(0, level.indexOf(",")));
                    level = level.substring(level.indexOf(",") + 1);
                    points.add(new Point(px, py));
                }
                figure.setPoints(points);
                figures.add(figure);
            }
            ArrayList<Hint> hints = null;
            // The hint section is optional. When no comma remains after the figures, hints stay
            // null.
            if (level.indexOf(",") != -1) {
                // A malformed hint section is handled separately from the rest: it prints the
                // error and drops the hints, while the grid and figures are still returned.
                try {
                    int size = Integer.parseInt(level.substring(0, level.indexOf(",")));
                    level = level.substring(level.indexOf(",") + 1);
                    hints = new ArrayList<Hint>();
                    for (int i = 0; i < size; i++) {
                        // Each hint runs up to the next "^". Asking for more hints than the text
                        // holds makes indexOf return -1 and lands in the catch below.
                        String hintStr = level.substring(0, level.indexOf("^"));
                        level = level.substring(level.indexOf("^") + 1);
                        Hint hint = Hint.fromSaveString(hintStr);
                        hints.add(hint);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    hints = null;
                }
            }
            return new Level(matrix, figures, hints);
        } catch (Exception ex) {
            return null;
        }
    }
}
