/*
 * Supplies five fixed puzzle levels and turns levels into saved text and back again. Each
 * initLevelN builds a grid of Type rows and a list of RandomFigure point sets. It then gives each
 * figure a different spec type drawn at random from Generator.typesSupported and pairs each figure
 * with a Hint position before wrapping everything in a Level. Saving writes levelToString output
 * under the "Hexa.LevelString" key of a SavesHandler. restoreLevel reads that key back through
 * restoreLevelFromString, falls back to per-cell and per-figure keys, and otherwise asks Generator
 * for a new level.
 */
package com.obbevel.blocks.master.hexa.levels;

import com.obbevel.blocks.master.SavesHandler;
import com.obbevel.blocks.master.hexa.figures.Figure;
import com.obbevel.blocks.master.hexa.figures.RandomFigure;
import com.obbevel.blocks.master.util.GameData;
import com.obbevel.common.ui.Type;
import com.obbevel.common.util.Point;

import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;

public class LevelsBuilder {

    /**
     * Level 1 is a 3×4 grid of LEVEL_0 cells, 12 in all, which matches three figures of four
     * points each; the hints put figure 0 at Pos(0,0), figure 1 at Pos(1,2) and figure 2 at
     * Pos(1,0).
     */
    public static Level initLevel1() {

        ArrayList<Type> temp = new ArrayList<>();
        temp.add(Type.LEVEL_0);
        temp.add(Type.LEVEL_0);
        temp.add(Type.LEVEL_0);
        temp.add(Type.LEVEL_0);

        ArrayList<ArrayList<Type>> types = new ArrayList<>();
        types.add(temp);

        // Each row is cloned rather than added again, so the three rows are separate lists; adding
        // temp itself three times would make a change to one row show up in every row.
        temp = (ArrayList<Type>) temp.clone();
        types.add(temp);

        temp = (ArrayList<Type>) temp.clone();
        types.add(temp);

        ArrayList<Figure> figures = new ArrayList<>();

        RandomFigure figure = new RandomFigure();
        Vector<Point> l = new Vector<>();
        l.add(new Point(0, 0));
        l.add(new Point(0, 1));
        l.add(new Point(0, 2));
        l.add(new Point(0, 3));
        figure.setPoints(l);
        figures.add(figure);

        figure = new RandomFigure();
        l = new Vector<Point>();
        l.add(new Point(1, 0));
        l.add(new Point(0, 0));
        l.add(new Point(1, 1));
        l.add(new Point(0, 1));
        figure.setPoints(l);
        figures.add(figure);

        // This figure has the same four points as the previous one; only its randomly drawn spec
        // type tells the two apart.
        figure = new RandomFigure();
        l = new Vector<>();
        l.add(new Point(1, 0));
        l.add(new Point(0, 0));
        l.add(new Point(1, 1));
        l.add(new Point(0, 1));
        figure.setPoints(l);
        figures.add(figure);

        // Types are drawn without replacement: each remove takes a random index below the current
        // pool size and shrinks the pool, so the figures get different types. Random.nextInt
        // throws IllegalArgumentException once the pool is empty, so typesSupported must hold at
        // least as many entries as there are figures.
        Vector<Type> t = new Vector<>();
        t.addAll(Generator.typesSupported);
        Random r = new Random();
        figures.get(0).setSpecType(t.remove(r.nextInt(t.size())));
        figures.get(1).setSpecType(t.remove(r.nextInt(t.size())));
        figures.get(2).setSpecType(t.remove(r.nextInt(t.size())));

        ArrayList<Hint> hints = new ArrayList<>();
        hints.add(new Hint(figures.get(0), new Generator.Pos(0, 0)));
        hints.add(new Hint(figures.get(1), new Generator.Pos(1, 2)));
        hints.add(new Hint(figures.get(2), new Generator.Pos(1, 0)));

        return new Level(types, figures, hints);
    }

    /**
     * Level 2 is four rows of four with SHADOW cells cut out; its LEVEL_0 cells count 1 + 4 + 3 +
     * 4 = 12, again for three four-point figures.
     */
    public static Level initLevel2() {
        ArrayList<Type> temp = new ArrayList<>();
        temp.add(Type.SHADOW);
        temp.add(Type.SHADOW);
        temp.add(Type.LEVEL_0);
        temp.add(Type.SHADOW);

        ArrayList<ArrayList<Type>> types = new ArrayList<>();
        types.add(temp);

        temp = new ArrayList<>();
        temp.add(Type.LEVEL_0);
        temp.add(Type.LEVEL_0);
        temp.add(Type.LEVEL_0);
        temp.add(Type.LEVEL_0);
        types.add(temp);

        temp = new ArrayList<>();
        temp.add(Type.LEVEL_0);
        temp.add(Type.LEVEL_0);
        temp.add(Type.LEVEL_0);
        temp.add(Type.SHADOW);
        types.add(temp);

        // The fourth row is a clone of the all-LEVEL_0 second row, so the two rows stay
        // independent lists.
        types.add((ArrayList<Type>) types.get(1).clone());


        ArrayList<Figure> figures = new ArrayList<>();

        RandomFigure figure = new RandomFigure();
        Vector<Point> l = new Vector<>();
        l.add(new Point(0, 0));
        l.add(new Point(1, 0));
        l.add(new Point(0, 1));
        l.add(new Point(1, 1));
        figure.setPoints(l);
        figures.add(figure);

        figure = new RandomFigure();
        l = new Vector<Point>();
        l.add(new Point(0, 0));
        l.add(new Point(0, 1));
        l.add(new Point(0, 2));
        l.add(new Point(0, 3));
        figure.setPoints(l);
        figures.add(figure);

        figure = new RandomFigure();
        l = new Vector<>();
        l.add(new Point(0, 0));
        l.add(new Point(1, 0));
        l.add(new Point(1, 1));
        l.add(new Point(2, 0));
        figure.setPoints(l);
        figures.add(figure);

        Vector<Type> t = new Vector<>();
        t.addAll(Generator.typesSupported);
        Random r = new Random();
        figures.get(0).setSpecType(t.remove(r.nextInt(t.size())));
        figures.get(1).setSpecType(t.remove(r.nextInt(t.size())));
        figures.get(2).setSpecType(t.remove(r.nextInt(t.size())));

        ArrayList<Hint> hints = new ArrayList<>();
        hints.add(new Hint(figures.get(0), new Generator.Pos(1, 0)));
        hints.add(new Hint(figures.get(1), new Generator.Pos(3, 0)));
        hints.add(new Hint(figures.get(2), new Generator.Pos(0, 2)));


        return new Level(types, figures, hints);
    }


    /**
     * Level 3 has 1, 4, 4 and 3 LEVEL_0 cells per row, 12 in total, for three four-point figures.
     */
    public static Level initLevel3() {
        ArrayList<Type> temp = new ArrayList<>();
        temp.add(Type.SHADOW);
        temp.add(Type.SHADOW);
        temp.add(Type.SHADOW);
        temp.add(Type.LEVEL_0);

        ArrayList<ArrayList<Type>> types = new ArrayList<>();
        types.add(temp);

        temp = new ArrayList<>();
        temp.add(Type.LEVEL_0);
        temp.add(Type.LEVEL_0);
        temp.add(Type.LEVEL_0);
        temp.add(Type.LEVEL_0);
        types.add(temp);

        // The third row is a separate copy of the all-LEVEL_0 second row.
        types.add((ArrayList<Type>) temp.clone());

        temp = new ArrayList<>();
        temp.add(Type.LEVEL_0);
        temp.add(Type.LEVEL_0);
        temp.add(Type.LEVEL_0);
        temp.add(Type.SHADOW);
        types.add(temp);


        ArrayList<Figure> figures = new ArrayList<>();

        RandomFigure figure = new RandomFigure();
        Vector<Point> l = new Vector<>();
        l.add(new Point(1, 1));
        l.add(new Point(1, 2));
        l.add(new Point(0, 2));
        l.add(new Point(1, 0));
        figure.setPoints(l);
        figures.add(figure);

        figure = new RandomFigure();
        l = new Vector<Point>();
        l.add(new Point(0, 1));
        l.add(new Point(0, 0));
        l.add(new Point(1, 0));
        l.add(new Point(1, 1));
        figure.setPoints(l);
        figures.add(figure);

        figure = new RandomFigure();
        l = new Vector<>();
        l.add(new Point(1, 1));
        l.add(new Point(2, 1));
        l.add(new Point(0, 1));
        l.add(new Point(1, 0));
        figure.setPoints(l);
        figures.add(figure);

        Vector<Type> t = new Vector<>();
        t.addAll(Generator.typesSupported);
        Random r = new Random();
        figures.get(0).setSpecType(t.remove(r.nextInt(t.size())));
        figures.get(1).setSpecType(t.remove(r.nextInt(t.size())));
        figures.get(2).setSpecType(t.remove(r.nextInt(t.size())));


        ArrayList<Hint> hints = new ArrayList<>();
        hints.add(new Hint(figures.get(0), new Generator.Pos(2, 0)));
        hints.add(new Hint(figures.get(1), new Generator.Pos(1, 0)));
        hints.add(new Hint(figures.get(2), new Generator.Pos(0, 2)));


        return new Level(types, figures, hints);
    }

    /**
     * Level 4 has 4, 4, 3 and 1 LEVEL_0 cells per row, again 12 cells for three figures.
     */
    public static Level initLevel4() {

        ArrayList<Type> temp = new ArrayList<>();
        temp.add(Type.LEVEL_0);
        temp.add(Type.LEVEL_0);
        temp.add(Type.LEVEL_0);
        temp.add(Type.LEVEL_0);

        ArrayList<ArrayList<Type>> types = new ArrayList<>();
        types.add(temp);

        temp = (ArrayList<Type>) temp.clone();
        types.add(temp);

        temp = new ArrayList<>();
        temp.add(Type.SHADOW);
        temp.add(Type.LEVEL_0);
        temp.add(Type.LEVEL_0);
        temp.add(Type.LEVEL_0);
        types.add(temp);

        temp = new ArrayList<>();
        temp.add(Type.SHADOW);
        temp.add(Type.SHADOW);
        temp.add(Type.SHADOW);
        temp.add(Type.LEVEL_0);
        types.add(temp);


        ArrayList<Figure> figures = new ArrayList<>();

        RandomFigure figure = new RandomFigure();
        Vector<Point> l = new Vector<>();
        l.add(new Point(1, 1));
        l.add(new Point(0, 1));
        l.add(new Point(0, 0));
        l.add(new Point(0, 2));
        figure.setPoints(l);
        figures.add(figure);

        figure = new RandomFigure();
        l = new Vector<Point>();
        l.add(new Point(0, 0));
        l.add(new Point(0, 1));
        l.add(new Point(0, 2));
        l.add(new Point(0, 3));
        figure.setPoints(l);
        figures.add(figure);

        figure = new RandomFigure();
        l = new Vector<>();
        l.add(new Point(2, 1));

        l.add(new Point(1, 1));
        l.add(new Point(1, 0));

        l.add(new Point(0, 1));
        figure.setPoints(l);

        figures.add(figure);

        Vector<Type> t = new Vector<>();
        t.addAll(Generator.typesSupported);

        Random r = new Random();
        figures.get(0).setSpecType(t.remove(r.nextInt(t.size())));
        figures.get(1).setSpecType(t.remove(r.nextInt(t.size())));
        figures.get(2).setSpecType(t.remove(r.nextInt(t.size())));

        ArrayList<Hint> hints = new ArrayList<>();
        hints.add(new Hint(figures.get(0), new Generator.Pos(1, 0)));
        hints.add(new Hint(figures.get(1), new Generator.Pos(0, 0)));
        hints.add(new Hint(figures.get(2), new Generator.Pos(1, 2)));

        return new Level(types, figures, hints);
    }

    /**
     * Level 5 is a 5×5 grid with 5 + 3 + 4 + 3 + 1 = 16 LEVEL_0 cells and four figures of four
     * points, so four spec types are drawn below.
     */
    public static Level initLevel5() {

        ArrayList<Type> temp = new ArrayList<>();
        temp.add(Type.LEVEL_0);
        temp.add(Type.LEVEL_0);
        temp.add(Type.LEVEL_0);
        temp.add(Type.LEVEL_0);
        temp.add(Type.LEVEL_0);

        ArrayList<ArrayList<Type>> types = new ArrayList<>();
        types.add(temp);

        temp = new ArrayList<>();
        temp.add(Type.LEVEL_0);
        temp.add(Type.LEVEL_0);
        temp.add(Type.LEVEL_0);
        temp.add(Type.SHADOW);
        temp.add(Type.SHADOW);
        types.add(temp);

        temp = new ArrayList<>();
        temp.add(Type.LEVEL_0);
        temp.add(Type.LEVEL_0);
        temp.add(Type.LEVEL_0);
        temp.add(Type.LEVEL_0);
        temp.add(Type.SHADOW);
        types.add(temp);

        // The row is cloned before set(3, SHADOW) so that the third row keeps its LEVEL_0 at index
        // 3; the new row reads LEVEL_0 three times, then SHADOW twice.
        temp = (ArrayList<Type>) temp.clone();
        temp.set(3, Type.SHADOW);
        types.add(temp);


        temp = new ArrayList<>();
        temp.add(Type.SHADOW);
        temp.add(Type.SHADOW);
        temp.add(Type.LEVEL_0);
        temp.add(Type.SHADOW);
        temp.add(Type.SHADOW);
        types.add(temp);


        ArrayList<Figure> figures = new ArrayList<>();

        RandomFigure figure = new RandomFigure();
        Vector<Point> l = new Vector<>();
        l.add(new Point(0, 0));
        l.add(new Point(0, 1));
        l.add(new Point(0, 2));
        l.add(new Point(0, 3));
        figure.setPoints(l);
        // The first two figures are marked alternative and the last two are not; levelToString
        // writes this flag and both restore paths read it back.
        figure.setAlterNative();
        figures.add(figure);

        figure = new RandomFigure();
        l = new Vector<Point>();
        l.add(new Point(0, 0));
        l.add(new Point(1, 0));
        l.add(new Point(2, 0));
        l.add(new Point(0, 1));
        figure.setPoints(l);
        figure.setAlterNative();
        figures.add(figure);

        figure = new RandomFigure();
        l = new Vector<>();
        l.add(new Point(0, 0));

        l.add(new Point(1, 0));
        l.add(new Point(2, 0));

        l.add(new Point(3, 0));
        figure.setPoints(l);

        figures.add(figure);

        figure = new RandomFigure();
        l = new Vector<>();
        l.add(new Point(0, 0));

        l.add(new Point(1, 0));
        l.add(new Point(2, 0));

        l.add(new Point(0, 1));
        figure.setPoints(l);

        figures.add(figure);

        // Four different types are drawn here, so the pool must hold at least four.
        Vector<Type> t = new Vector<>();
        t.addAll(Generator.typesSupported);

        Random r = new Random();
        figures.get(0).setSpecType(t.remove(r.nextInt(t.size())));
        figures.get(1).setSpecType(t.remove(r.nextInt(t.size())));
        figures.get(2).setSpecType(t.remove(r.nextInt(t.size())));
        figures.get(3).setSpecType(t.remove(r.nextInt(t.size())));

        ArrayList<Hint> hints = new ArrayList<>();
        hints.add(new Hint(figures.get(0), new Generator.Pos(0, 1)));
        hints.add(new Hint(figures.get(1), new Generator.Pos(1, 1)));
        hints.add(new Hint(figures.get(2), new Generator.Pos(0, 0)));
        hints.add(new Hint(figures.get(3), new Generator.Pos(2, 2)));

        return new Level(types, figures, hints);
    }


    /**
     * Both overloads write under the same "Hexa.LevelString" key that getStoredLevel and
     * restoreLevel read, replacing any earlier value.
     */
    public static void storeLevel(SavesHandler prFs, Level level) {
        prFs.setStringParam("Hexa.LevelString", levelToString(level));
    }

    /**
     * The string is stored as given, for example one obtained from getStoredLevel or
     * levelToString.
     */
    public static void storeLevel(SavesHandler prFs, String level) {
        prFs.setStringParam("Hexa.LevelString", level);
    }

    /**
     * Returns null when nothing has been stored under the key.
     */
    public static String getStoredLevel(SavesHandler prFs) {
        return prFs.getStringParam("Hexa.LevelString", null);
    }

    /**
     * Tries three sources in order: the single serialized string, then the older per-key layout,
     * then a newly generated level for GameData's current level number.
     */
    public static Level restoreLevel(SavesHandler prFs) {
        String sLevel = prFs.getStringParam("Hexa.LevelString", null);
        if (sLevel != null) {
            // A string that fails to parse gives null, and that null is returned as is.
            Level level = restoreLevelFromString(prFs.getStringParam("Hexa.LevelString",
                    null));
            // Any hints in the stored string are dropped and replaced by those of a freshly
            // generated level for the current level number; Generator runs even when parsing
            // failed.
            ArrayList<Hint> hints = Generator.generateNewLevel(GameData.getInstance().getLevelNumber()).getHints();

            if (level != null) {
                level.setHints(hints);
            }
            return level;
        }
        int rows = prFs.getIntParam("Hexa.x", -1);
        int cols = prFs.getIntParam("Hexa.y", -1);
        int figureCount = prFs.getIntParam("Hexa.c", -1);


        // A missing row count (default -1) means no per-key save exists, so a new level is
        // generated; only the row count is tested, and a figureCount of -1 simply runs its loop
        // zero times.
        if (rows == -1) {
            return Generator.generateNewLevel(GameData.getInstance().getLevelNumber());
        }


        ArrayList<ArrayList<Type>> types = new ArrayList<ArrayList<Type>>();
        ArrayList<Figure> figures = new ArrayList<Figure>();


        // Each cell's type name is read from the key "Hexa.type.<row>.<col>".
        for (int i = 0; i < rows; i++) {
            ArrayList<Type> row = new ArrayList<Type>(cols);
            for (int j = 0; j < cols; j++) {
                row.add(Type.getTypeByName(prFs.getStringParam("Hexa.type." +
                        i + "." + j, null)));

            }
            types.add(row);
        }

        // Figure i reads its type, its point count "pointssize" (default 0, which gives an empty
        // point list), its row/col pairs and its alternative flag, all from keys prefixed
        // "Hexa.figure.<i>.".
        for (int i = 0; i < figureCount; i++) {
            RandomFigure figure = new RandomFigure();
            Vector<Point> points = new Vector<Point>();

            Type t = Type.getTypeByName(prFs.getStringParam("Hexa.figure." + i
                    + ".type", null));
            figure.setSpecType(t);

            int j;
            int size = prFs.getIntParam("Hexa.figure." + i + "." + "pointssize", 0);
            for (j = 0; j < size; j++) {
                int x = prFs.getIntParam("Hexa.figure." + i + "." + "points." + j + "" +
                        ".row", 0);
                int y = prFs.getIntParam("Hexa.figure." + i + "." + "points." + j + "" +
                        ".col", 0);
                points.add(new Point(x, y));
            }
            figure.setPoints(points);
            Boolean alternative = prFs.getBooleanParam("Hexa.figure." + i + "" +
                    ".alter", false);
            if (alternative) {
                figure.setAlterNative();
            }
            figures.add(figure);
        }
        // This layout stores no hints, so the level gets an empty hint list rather than null.
        return new Level(types, figures, new ArrayList<Hint>());
    }


    /**
     * Writes fields that each end in a comma: rows, columns, figure count, then the type names of
     * rows×columns cells in row order. Each figure then adds its spec type name, point count,
     * alternative flag and row/col pairs. When hints exist, the hint count follows, and each
     * hint's save string ends in '^'. For level 1 the text starts "3,4,3,", then twelve
     * "LEVEL_0,", then for figure 0 "<type>,4,false,0,0,0,1,0,2,0,3,".
     */
    public static String levelToString(Level level) {
        ArrayList<ArrayList<Type>> types = level.getTypes();
        ArrayList<Figure> figures = level.getFigures();
        int x = types.size();
        // The column count comes from row 0 alone, so every row is taken to have that width; an
        // empty grid throws at this get(0).
        int y = types.get(0).size();
        int c = figures.size();
        String out = "";
        out += x + ",";
        out += y + ",";
        out += c + ",";
        for (int i = 0; i < x; i++) {
            for (int j = 0; j < y; j++) {
                out += types.get(i).get(j).name() + ",";
            }
        }
        for (int i = 0; i < c; i++) {
            Figure f = figures.get(i);
            Vector<Point> points = f.getPoints();

            out += f.getSpecType().name() + ",";
            out += points.size() + ",";
            out += f.isAlterNative() + ",";

            for (int j = 0; j < points.size(); j++) {
                out += points.get(j).getRow() + ",";
                out += points.get(j).getCol() + ",";
            }
        }
        // Null hints write nothing after the figures, and restoreLevelFromString reads that back
        // as null hints because no comma remains.
        if (level.getHints() != null) {
            out += level.getHints().size() + ",";
            for (int i = 0; i < level.getHints().size(); i++) {
                // Reading cuts each hint at the next '^', so a save string that contains '^' would
                // not read back whole.
                out += level.getHints().get(i).toSaveString() + "^";
            }
        }

        return out;
    }

    /**
     * Reads the levelToString format by repeatedly taking the text before the next comma and then
     * dropping it along with the comma. Any malformed input returns null from the whole method: a
     * null string, a missing comma (indexOf gives -1 and substring throws) or a non-numeric or
     * negative count.
     */
    public static Level restoreLevelFromString(String level) {
        try {
            String temp = "";
            temp = level.substring(0, level.indexOf(","));
            int x = Integer.parseInt(temp);
            level = level.substring(level.indexOf(",") + 1);
            temp = level.substring(0, level.indexOf(","));
            int y = Integer.parseInt(temp);
            level = level.substring(level.indexOf(",") + 1);
            temp = level.substring(0, level.indexOf(","));
            int c = Integer.parseInt(temp);
            level = level.substring(level.indexOf(",") + 1);

            // A row count of -1 means no level is stored, so null is returned after the three
            // header fields are read.
            if (x == -1) {
                return null;
            }


            ArrayList<ArrayList<Type>> types = new ArrayList<ArrayList<Type>>();
            ArrayList<Figure> figures = new ArrayList<Figure>();


            for (int i = 0; i < x; i++) {
                ArrayList<Type> row = new ArrayList<Type>(y);
                for (int j = 0; j < y; j++) {
                    row.add(Type.getTypeByName(level.substring(0, level.indexOf(",")
                    )));
                    level = level.substring(level.indexOf(",") + 1);
                }
                types.add(row);
            }

            for (int i = 0; i < c; i++) {
                RandomFigure f = new RandomFigure();
                Vector<Point> points = new Vector<Point>();

                Type t = Type.getTypeByName(level.substring(0, level.indexOf(",")));
                level = level.substring(level.indexOf(",") + 1);

                f.setSpecType(t);

                temp = level.substring(0, level.indexOf(","));
                int size = Integer.parseInt(temp);
                level = level.substring(level.indexOf(",") + 1);

                // Boolean.parseBoolean gives true only for "true" in any letter case; every other
                // text reads as false.
                Boolean alternative = Boolean.parseBoolean(level.substring(0,
                        level.indexOf(",")));
                level = level.substring(level.indexOf(",") + 1);

                for (int j = 0; j < size; j++) {
                    temp = level.substring(0, level.indexOf(","));
                    int tempx = Integer.parseInt(temp);
                    level = level.substring(level.indexOf(",") + 1);
                    temp = level.substring(0, level.indexOf(","));
                    int tempy = Integer.parseInt(temp);
                    level = level.substring(level.indexOf(",") + 1);

                    points.add(new Point(tempx, tempy));
                }
                f.setPoints(points);
                if (alternative) {
                    f.setAlterNative();
                }

                figures.add(f);
            }

            // Hints stay null when nothing follows the figures; an error inside the hint section
            // is printed and leaves hints null while keeping the parsed grid and figures.
            ArrayList<Hint> hints = null;
            if (level.indexOf(",") != -1) {
                try {
                    int hintSize = Integer.parseInt(level.substring(0, level.indexOf(",")));
                    level = level.substring(level.indexOf(",") + 1);
                    hints = new ArrayList<>();
                    for (int i = 0; i < hintSize; i++) {
                        Hint hint = Hint.fromSaveString(level.substring(0, level.indexOf("^")));
                        level = level.substring(level.indexOf("^") + 1);

                        hints.add(hint);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hints = null;
                }
            }


            return new Level(types, figures, hints);
        } catch (Exception e) {
            return null;
        }
    }
}
