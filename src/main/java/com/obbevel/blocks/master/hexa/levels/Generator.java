/*
 * Builds puzzle levels. The first five come from LevelsBuilder. Later ones are made by growing
 * random figures cell by cell and packing them into one connected blob on a square int grid. That
 * grid is then trimmed into rows of cell types, with one hint per figure. generateNewLevel drives
 * genLevelByData2, which calls genFigures and generateField repeatedly with fewer figures until
 * every figure fits, then calls convertField. Shape sizes, placements and figure counts come from
 * a counter-based pseudo-random sequence kept in the static drawCounter, so each draw shifts every
 * draw after it; only each figure's ball or bonus type uses java.util.Random.
 */
package com.obbevel.blocks.master.hexa.levels;

import com.obbevel.blocks.master.hexa.figures.Figure;
import com.obbevel.blocks.master.hexa.figures.RandomFigure;
import com.obbevel.blocks.master.util.GameData;
import com.obbevel.common.ui.Type;
import com.obbevel.common.util.Point;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

public class Generator {
    /**
     * Pool of cell types handed out by genFigures, each figure in a call taking a distinct one;
     * with seven entries, asking for more than seven figures in one call would make
     * Random.nextInt(0) throw an IllegalArgumentException.
     */
    public static Set<Type> typesSupported = new HashSet<Type>();

    static {
        typesSupported.add(Type.BALL_1);
        typesSupported.add(Type.BALL_2);
        typesSupported.add(Type.BALL_3);
        typesSupported.add(Type.BALL_4);
        typesSupported.add(Type.BALL_5);

        typesSupported.add(Type.BONUS_0);
        typesSupported.add(Type.BONUS_1);
    }

    public static Level generateNewLevel(int number) {
        return generateNewLevel(number, false);
    }

    /**
     * Levels 0 to 4 come from fixed builders; later ones ignore number and read the level number
     * from GameData. Any exception, including the IllegalStateException thrown when no layout
     * fits, leads to another call with retry set. That call skips the drawCounter reset, so the
     * next attempt draws different values.
     */
    public static Level generateNewLevel(int number, boolean retry) {
        try {
            if (number == 0) {
                return LevelsBuilder.initLevel1();
            } else if (number == 1) {
                return LevelsBuilder.initLevel2();
            } else if (number == 2) {
                return LevelsBuilder.initLevel3();
            } else if (number == 3) {
                return LevelsBuilder.initLevel4();
            } else if (number == 4) {
                return LevelsBuilder.initLevel5();
            } else if (!retry) {
                return genLevelByData(GameData.getInstance().getLevelNumber());
            } else {
                return genLevelByData2(GameData.getInstance().getLevelNumber());
            }
        } catch (final Exception e) {
            return generateNewLevel(number, true);
        }
    }

    /**
     * Resetting drawCounter makes a first attempt start the pseudo-random sequence from the
     * beginning, so the same level number and completed-levels count give the same sequence of
     * draws.
     */
    private static Level genLevelByData(int levelNum) {
        drawCounter = 0;
        return genLevelByData2(levelNum);
    }

    /**
     * Tries up to 100 layouts with the default figure count on a field sized for it, then up to 10
     * with fewer figures on a 7x7 field, then one more with fewer still. generateField removes
     * each placed figure from figs, so an empty list means every figure fitted. initFigs is a
     * shallow copy taken first, so the Level keeps every figure. Example: 5 figures on 6x6, then 4
     * on 7x7, then 3 on 7x7.
     */
    private static Level genLevelByData2(int levelNum) {

        int figuresNum = getDefaultFiguresNum();

        int fieldSize = getMaxFieldSize(figuresNum);

        ArrayList<Figure> figs = null;
        ArrayList<ArrayList<Type>> fieldTypes = new ArrayList<ArrayList<Type>>();

        int maxIters = 100;

        for (int i = 0; i < 100; i++) {

            figs = genFigures(figuresNum, levelNum);
            ArrayList<Figure> initFigs = (ArrayList<Figure>) figs.clone();
                    
            final int[][] field = new int[fieldSize][fieldSize];

            ArrayList<Hint> hints = new ArrayList<Hint>();
            HashMap<Figure, Integer> figureXPosMap = Generator.generateField(field, figs, false, hints, levelNum);

            if (figs.size() == 0) {
                fieldTypes = convertField(field, figureXPosMap, hints);
                return new Level(fieldTypes, initFigs, hints);
            }

            if ((figs.size() == 0) || (i >= maxIters - 1)) {
                break;
            }
        }

        // Fewer figures make a complete fit more likely; above seven, three are dropped at once.
        if (figuresNum > 7) {
            figuresNum -= 3;
        } else {
            figuresNum--;
        }

        for (int i = 0; i < 10; i++) {

            figs = genFigures(figuresNum, levelNum);
            ArrayList<Figure> initFigs = (ArrayList<Figure>) figs.clone();
                    
            final int[][] field = new int[7][7];

            ArrayList<Hint> hints = new ArrayList<Hint>();
            HashMap<Figure, Integer> figureXPosMap = Generator.generateField(field, figs, false, hints, levelNum);

            if (figs.size() == 0) {
                fieldTypes = convertField(field, figureXPosMap, hints);
                return new Level(fieldTypes, initFigs, hints);
            }

            // if easy level cannot be generated - drop it!
            if ((figs.size() == 0) || (i >= 10 - 1)) {
                break;
            }
        }

        if (figs.size() <= 0) {
            throw new IllegalStateException("Can't gen level");
        }

        if (figuresNum > 6) {
            figuresNum -= 2;
        } else {
            figuresNum--;
        }

        // Single final attempt; if it too leaves a figure off the field, generateNewLevel retries.
        figs = genFigures(figuresNum, levelNum);

        ArrayList<Figure> initFigs = (ArrayList<Figure>) figs.clone();

        final int[][] field = new int[7][7];

        ArrayList<Hint> hints = new ArrayList<Hint>();
        HashMap<Figure, Integer> figureXPosMap = Generator.generateField(field, figs, false, hints, levelNum);
        if (figs.size() > 0) {
            throw new IllegalStateException("Can't gen level");
        }
        fieldTypes = convertField(field, figureXPosMap, hints);
        return new Level(fieldTypes, initFigs, hints);
    }

    /**
     * Places the first figure centred, then the rest from the last index down, so removing index i
     * never moves the figures still waiting. Each placed figure leaves the list and gets a Hint
     * that shares its Pos object, which convertField later rewrites. At the first figure with no
     * valid spot it returns early, leaving the unplaced ones in the list for the caller to detect.
     * The map keeps each figure's starting column for the parity check in convertField.
     */
    private static HashMap<Figure, Integer> generateField(final int field[][], final ArrayList<Figure> figures,
            boolean repeat, ArrayList<Hint> hints, int levelNum) {

        HashMap<Figure, Integer> figureXPosMap = new HashMap<Figure, Integer>();

        Pos initPos = getInitPos(field, figures.get(0));

        // A negative start places nothing and returns with the list still full, which the caller
        // treats as a failed layout.
        if ((initPos.x < 0) || (initPos.y < 0)) {
            return figureXPosMap;
        }

        addFigure(field, figures.get(0), initPos);
        hints.add(new Hint(figures.get(0), initPos));
        figureXPosMap.put(figures.get(0), initPos.x);
        figures.remove(0);

        for (int i = figures.size() - 1; i >= 0; i--) {
            Pos newPos = getBestPos(field, figures.get(i), repeat, levelNum);

            if ((newPos != null) && (newPos.x >= 0) && (newPos.y >= 0)) {
                addFigure(field, figures.get(i), newPos);
                hints.add(new Hint(figures.get(i), newPos));
                figureXPosMap.put(figures.get(i), newPos.x);
                figures.remove(i);
            } else {
                return figureXPosMap;
            }
        }

        return figureXPosMap;
    }

    /**
     * Scans every start cell, keeps those sharing the highest positive fit score, and picks one
     * with a pseudo-random draw. A score of 0, meaning the figure fits but touches nothing, is
     * never chosen, so each new figure borders what is already placed. Returns null when no start
     * scores above 0.
     */
    private static Pos getBestPos(final int field[][], final Figure figure, boolean repeat, int levelNum) {

        Vector<Pos> bestPositions = new Vector<Pos>();
        int best = -1;

        for (int x = 0; x < field.length; x++) {
            for (int y = 0; y < field[x].length; y++) {
                int score = getFitScore(field, x, y, figure, repeat);
                // A first positive score or a higher one restarts the tie list; equal scores fall
                // to the last branch and join it.
                if ((score > 0) && ((score > best) || (best == -1))) {
                    bestPositions.removeAllElements();
                    bestPositions.add(new Pos(x, y));
                    best = score;
                } else if ((score == -1) || (score != best)) {
                    // do nothing
                } else {
                    bestPositions.add(new Pos(x, y));
                }
            }
        }

        if (bestPositions.size() == 0) {
            return null;
        } else {
            return bestPositions.get(nextPseudoRandomFor(bestPositions.size(), levelNum));
        }
    }

    /**
     * Returns -1 if any cell would leave the field or land on a blocked cell; otherwise returns
     * the sum of occupied neighbours over all figure cells. Without repeat, any count above 0
     * blocks a cell; with repeat, only counts above 4 do, so stacks stay at 5 or below, the
     * highest count convertField maps to a level type. Indices are [column][row].
     */
    private static int getFitScore(final int field[][], final int startX, final int startY, final Figure figure, boolean repeat) {
        final int fieldSize = field.length;
        int score = 0;

        for (final Point point : figure.getPoints()) {
            if (point.getCol() + startX >= fieldSize) {
                return -1;
            } else if (point.getRow() + startY >= fieldSize) {
                return -1;
            } else if (repeat && (field[point.getCol() + startX][point.getRow() + startY] > 4)) {
                return -1;
            } else if (!repeat && (field[point.getCol() + startX][point.getRow() + startY] > 0)) {
                return -1;
            } else {
                score += getScoreFor(field, point.getCol() + startX, point.getRow() + startY);
            }
        }

        return score;
    }

    /**
     * Counts the occupied orthogonal neighbours of one cell, 0 to 4, so a placed cell touching two
     * figure cells adds 2 to the figure's score. Example: a cell with taken cells to its left and
     * above scores 2. The row bound uses field.length, which is correct only because the field is
     * square.
     */
    private static int getScoreFor(final int[][] field, final int col, final int row) {
        int score = 0;

        if (col - 1 >= 0) {
            score += field[col - 1][row] > 0 ? 1 : 0;
        }

        if (row - 1 >= 0) {
            score += field[col][row - 1] > 0 ? 1 : 0;
        }

        if (col + 1 < field.length) {
            score += field[col + 1][row] > 0 ? 1 : 0;
        }

        if (row + 1 < field.length) {
            score += field[col][row + 1] > 0 ? 1 : 0;
        }

        return score;
    }

    /**
     * Increments rather than sets, so overlapping placements in repeat mode build counts that
     * convertField turns into LEVEL_0 to LEVEL_4.
     */
    private static void addFigure(final int field[][], final Figure figure, final Pos startPos) {
        for (final Point point : figure.getPoints()) {
            field[startPos.x + point.getCol()][startPos.y + point.getRow()]++;
        }
    }

    /**
     * Centres the figure using its largest column and row offset. Example: on a 5-wide field, a
     * figure reaching column 2 starts at (5 - 2) / 2 = 1 and spans columns 1 to 3.
     */
    private static Pos getInitPos(final int field[][], final Figure figure) {
        final Pos figureMax = getFigureMax(figure);
        int initX = (field.length - figureMax.x) / 2;
        int initY = (field[0].length - figureMax.y) / 2;

        return new Pos(initX, initY);
    }

    /**
     * Offsets start at 0 because generate shifts every shape there, so these maxima are the extent
     * minus one.
     */
    private static Pos getFigureMax(final Figure figure) {

        int maxX = 0;
        int maxY = 0;

        for (final Point point : figure.getPoints()) {
            if (point.getCol() > maxX) {
                maxX = point.getCol();
            }
            if (point.getRow() > maxY) {
                maxY = point.getRow();
            }
        }

        return new Pos(maxX, maxY);
    }

    /**
     * Turns the [column][row] count grid into a list of rows; the outer loop walks rows by reading
     * field[y][x]. Empty rows are dropped, and only those above the first occupied row are counted
     * in startRowNum. Figures whose 1-based column in the trimmed grid is even are then marked
     * with setAlterNative. Finally, empty columns are removed, and every hint's Pos is swapped to
     * (row, column) and shifted by the removed leading rows and columns.
     */
    private static ArrayList<ArrayList<Type>> convertField(final int field[][], HashMap<Figure, Integer> figureXPosMap, ArrayList<Hint> hints) {
        final ArrayList<ArrayList<Type>> converted = new ArrayList<ArrayList<Type>>();
        int startColNum = 0;
        int startRowNum = 0;
        boolean firstLine = true;

        for (int x = 0; x < field.length; x++) {

            ArrayList<Type> rowList = new ArrayList<Type>();
            boolean shadowRow = true;

            for (int y = 0; y < field[x].length; y++) {
                // Counts 1 to 5 map to LEVEL_0 to LEVEL_4; 0 and any other value become SHADOW.
                int count = field[y][x];
                if (count == 1) {
                    rowList.add(Type.LEVEL_0);
                } else if (count == 2) {
                    rowList.add(Type.LEVEL_1);
                } else if (count == 3) {
                    rowList.add(Type.LEVEL_2);
                } else if (count == 4) {
                    rowList.add(Type.LEVEL_3);
                } else if (count == 5) {
                    rowList.add(Type.LEVEL_4);
                } else {
                    rowList.add(Type.SHADOW);
                }

                if (field[y][x] > 0) {
                    shadowRow = false;
                    firstLine = false;
                }
            }

            if (!shadowRow) {
                converted.add(rowList);
            } else if (firstLine) {
                startRowNum++;
            }
        }

        // count leading empty columns
        int startXNum = 0;
        boolean columnFound;
        // Reads converted.get(0), so at least one occupied row is required; this holds whenever
        // every figure was placed.
        for (int x = 0; x < converted.get(0).size(); x++) {
            columnFound = true;
            for (int y = 0; y < converted.size(); y++) {
                if (converted.get(y).get(x) != Type.SHADOW) {
                    columnFound = false;
                    break;
                }
            }

            if (columnFound) {
                startXNum++;
            } else {
                break;
            }
        }
        
        // Example: with one leading empty column, a figure starting at column 2 gets trimmedCol 2,
        // which is even, so it is marked; one starting at column 1 gets 1 and is not.
        for (Figure fig : figureXPosMap.keySet()) {
            int posX = figureXPosMap.get(fig);
            int trimmedCol = posX - startXNum + 1;
            if ((trimmedCol) % 2 == 0) {
                for (Hint hint : hints) {
                    if (hint.getFig().equals(fig)) {
                        hint.getFig().setAlterNative();
                    }
                }
                fig.setAlterNative();
            }
        }
        
        // remove empty columns, counting those left of the figures
        if (converted.size() > 0) {
            boolean emptyColumn;
            int lastCol = converted.get(0).size() - 1;
            firstLine = true;
            
            // Walks from the right so removing column j does not shift columns still to be
            // checked. firstLine turns false at the first occupied column, so only empty columns
            // to its left are counted in startColNum.
            for (int j = lastCol; j > -1; j--) {
                
                emptyColumn = true;
                for (int i = 0; i < converted.size(); i++) {
                    if (converted.get(i).get(j) != Type.SHADOW) {
                        emptyColumn = false;
                        firstLine = false;
                        break;
                    } 
                }
                if (emptyColumn) {
                    for (int i = 0; i < converted.size(); i++) {
                        converted.get(i).remove(j);
                    }
                    
                    if (!firstLine) {
                        startColNum++;
                    }
                }
            }
        }
        
        // correction after row/col removal
        for (Hint hint : hints) {
            // Pos came from generateField as (column, row); swapping makes x the row and y the
            // column.
            int tmp = hint.getPos().x;
            hint.getPos().setX(hint.getPos().y);
            hint.getPos().setY(tmp);
        }
        
        // Example: a hint at column 3, row 1, with one leading empty row and two leading empty
        // columns, becomes (1, 3) after the swap and (0, 1) here.
        for (Hint hint : hints) {
            hint.getPos().setX(hint.getPos().x - startRowNum);
            hint.getPos().setY(hint.getPos().y - startColNum);
        }
        
        return converted;
    }
    
    /**
     * Each figure gets a shape from genRandomFigure and a type drawn without replacement from a
     * copy of typesSupported, so no type repeats within one call.
     */
    private static ArrayList<Figure> genFigures(final int amount, int levelNum) {
        Vector<Type> randomTypeSet = new Vector<Type>();
        randomTypeSet.addAll(typesSupported);

        final ArrayList<Figure> figs = new ArrayList<Figure>(amount);
        int randomTypeIndex;
        Random random = new Random();

        for (int i = 0; i < amount; i++) {
            Figure figure = genRandomFigure(levelNum);
            randomTypeIndex = random.nextInt(randomTypeSet.size());
            figure.setSpecType(randomTypeSet.remove(randomTypeIndex));
            
            figs.add(figure);
        }

        return figs;
    }

    /**
     * Figure count grows with levels completed: 3, then 4, then 5, then 5 or 6 below 150, 5 to 7
     * below 300, and 6 or 7 after that. These draws use the completed count as their seed but
     * still advance drawCounter.
     */
    private static int getDefaultFiguresNum() {
        int levelsCount = GameData.getInstance().getLevelsCompleted();
        if (levelsCount < 5) {
            return 3;
        } else if (levelsCount < 15) {
            return 4;
        } else if (levelsCount < 30) {
            return 5;
        } else if (levelsCount < 150) {
            return 5 + nextPseudoRandomFor(2, levelsCount);
        } else if (levelsCount < 300) {
            return 5 + nextPseudoRandomFor(3, levelsCount);
        } else {
            return 6 + nextPseudoRandomFor(2, levelsCount);
        }
    }

    /**
     * Defines how often generated figures will be hard
     */
    public static Figure genRandomFigure(int levelNum) {
        // Picks the cell count for the next shape by bands of levels completed. From 150 on, sizes
        // above 5 become 5 when a further draw exceeds the band's cutoff. From 400 on, a drawn
        // size of 3 survives only if a second draw is within the band's cutoff; otherwise 4 is
        // used. Each branch makes a different number of draws, so changing a branch shifts every
        // later value for the level.
        if (GameData.getInstance().getLevelsCompleted() < 15) {
            return generate(4, levelNum);

        } else if (GameData.getInstance().getLevelsCompleted() < 150) {
            return generate(4 + nextPseudoRandomFor(2, levelNum), levelNum);

        } else if (GameData.getInstance().getLevelsCompleted() < 400) {
            final int size;
            size = 4 + nextPseudoRandomFor(3, levelNum);
            // Example: a size of 6 stays 6 only when the 0 to 9 draw is 0 or 1.
            if ((size > 5) && (nextPseudoRandomFor(10, levelNum) > 1)) {
                return generate(5, levelNum);
            } else {
                return generate(size, levelNum);
            }
            
        } else if (GameData.getInstance().getLevelsCompleted() < 1000) {
            final int size;
            // Sizes 3 to 6 here; a 3 is kept only when the 0 to 99 draw is at most 25, otherwise 4
            // is used.
            size = 3 + nextPseudoRandomFor(4, levelNum);
            if ((size != 3) || (nextPseudoRandomFor(100, levelNum) <= 25)) {
                if ((size > 5) && (nextPseudoRandomFor(100, levelNum) > 25)) {
                    return generate(5, levelNum);
                } else {
                    return generate(size, levelNum);
                }
            } else {
                return generate(4, levelNum);
            }

        } else if (GameData.getInstance().getLevelsCompleted() < 2000) {
            final int size;
            size = 3 + nextPseudoRandomFor(5, levelNum);
            
            if ((size != 3) || (nextPseudoRandomFor(100, levelNum) <= 25)) {
                if ((size > 5) && (nextPseudoRandomFor(10, levelNum) > 2)) {
                    return generate(5, levelNum);
                } else {
                    return generate(size, levelNum);
                }
            } else {
                return generate(4, levelNum);
            }

        } else if (GameData.getInstance().getLevelsCompleted() < 4000) {
            final int size;
            size = 3 + nextPseudoRandomFor(6, levelNum);
            
            if ((size != 3) || (nextPseudoRandomFor(100, levelNum) <= 30)) {
                if ((size > 5) && (nextPseudoRandomFor(100, levelNum) > 35)) {
                    return generate(5, levelNum);
                } else {
                    return generate(size, levelNum);
                }
            } else {
                return generate(4, levelNum);
            }

        } else if (GameData.getInstance().getLevelsCompleted() < 10000) {
            final int size;
            size = 3 + nextPseudoRandomFor(6, levelNum);
            
            if ((size != 3) || (nextPseudoRandomFor(100, levelNum) <= 35)) {
                if ((size > 5) && (nextPseudoRandomFor(10, levelNum) > 3)) {
                    return generate(5, levelNum);
                } else {
                    return generate(size, levelNum);
                }
            } else {
                return generate(4, levelNum);
            }

        } else if (GameData.getInstance().getLevelsCompleted() < 15000) {
            final int size;
            size = 3 + nextPseudoRandomFor(6, levelNum);
            if ((size != 3) || (nextPseudoRandomFor(100, levelNum) <= 40)) {
                if ((size > 5) && (nextPseudoRandomFor(100, levelNum) > 45)) {
                    return generate(5, levelNum);
                } else {
                    return generate(size, levelNum);
                }
            } else {
                return generate(4, levelNum);
            }

        } else {
            final int size;
            size = 3 + nextPseudoRandomFor(6, levelNum);
            if ((size != 3) || (nextPseudoRandomFor(100, levelNum) <= 40)) {
                if ((size > 5) && (nextPseudoRandomFor(100, levelNum) > 4)) {
                    return generate(5, levelNum);
                } else {
                    return generate(size, levelNum);
                }
            } else {
                return generate(4, levelNum);
            }

        }
    }

    /**
     * Grows a shape from cell (0, 0), drawing each new cell pseudo-randomly among the free
     * neighbours getPossiblePoints offers, then shifts all cells so the smallest row and column
     * are 0. Every Point built here takes the row first.
     */
    public static Figure generate(final int size, int levelNum) {
        int minX, minY;
        final Vector<Point> points = new Vector<Point>();
        Point initPoint = new Point(0, 0);

        points.add(initPoint);

        for (int i = 1; i < size; i++) {
            // generate all possible points
            Vector<Point> possibilities = getPossiblePoints(points);
            Point randomPoint = possibilities.get(nextPseudoRandomFor(possibilities.size(), levelNum));
            points.add(randomPoint);
        }

        Vector<Point> realPoints = new Vector<Point>();

        // calculate top left boundaries of our figure
        minX = minY = 0;
        for (final Point point : points) {
            if (point.getCol() < minX) {
                minX = point.getCol();
            }
            if (point.getRow() < minY) {
                minY = point.getRow();
            }
        }
        
        for (final Point point : points) {
            final int row = point.getRow() + minY * -1;
            final int col = point.getCol() + minX * -1;
            realPoints.add(new Point(row, col));
        }

        final RandomFigure figure = new RandomFigure();
        figure.setPoints(realPoints);

        return figure;
    }

    /**
     * Returns the free orthogonal neighbours of the existing cells that lie within bounds. Lower
     * bounds never pass the smallest existing row or column, so shapes only grow toward larger
     * indices from (0, 0). Each point's pass raises rowMax and colMax by one if below 4, so rows
     * and columns stay within 0 to 4 and any shape fits a 5x5 field. A free cell next to several
     * existing cells appears once per neighbour, weighting the draw toward it.
     */
    private static Vector<Point> getPossiblePoints(Vector<Point> points) {

        int rowMax, rowMin, colMin, colMax;
        rowMin = rowMax = colMin = colMax = 0;

        for (final Point point : points) {
            if (point.getRow() < rowMin) {
                rowMin = point.getRow();
            }
            if (point.getRow() > rowMax) {
                rowMax = point.getRow();
            }

            if (point.getCol() < colMin) {
                colMin = point.getCol();
            }
            if (point.getCol() > colMax) {
                colMax = point.getCol();
            }

            if (rowMax + rowMin + 1 < 5) {
                rowMax++;
            }
            if (colMax + colMin + 1 < 5) {
                colMax++;
            }
        }

        Vector<Point> possibilities = new Vector<Point>();
        for (final Point point : points) {
            if (point.getCol() - 1 >= colMin) {
                possibilities.add(new Point(point.getRow(), point.getCol() - 1));
            }
            if (point.getRow() - 1 >= rowMin) {
                possibilities.add(new Point(point.getRow() - 1, point.getCol()));
            }
            if (point.getCol() + 1 <= colMax) {
                possibilities.add(new Point(point.getRow(), point.getCol() + 1));
            }
            if (point.getRow() + 1 <= rowMax) {
                possibilities.add(new Point(point.getRow() + 1, point.getCol()));
            }
        }

        // Occupied candidates are collected first and removed afterwards, because removing inside
        // the for-each loop over possibilities would throw ConcurrentModificationException.
        Vector<Point> toRemove = new Vector<Point>();
        for (final Point pos : possibilities) {
            for (final Point p : points) {
                if ((pos.getCol() == p.getCol()) && (pos.getRow() == p.getRow())) {
                    toRemove.add(pos);
                }
            }
        }

        possibilities.removeAll(toRemove);

        return possibilities;
    }

    /**
     * Maps a draw of 0 to 999 into 0 to max - 1, so max must be positive. Example: 297 % 2 = 1.
     */
    private static int nextPseudoRandomFor(int max, int levelNum) {
        return getNextPseudoRandInt(levelNum) % max;
    }

    /**
     * Shared by every draw in the class and reset only by genLevelByData; calls from several
     * threads would interleave its draws.
     */
    private static int drawCounter = 0;

    /**
     * Each call advances drawCounter and reads a value from 0 to 999. Example: levelNum 6 and
     * counter 1 give sqrt(4e) = 3.29744..., so the result is 297. A decimal string with fewer than
     * three fractional digits makes substring throw, which generateNewLevel catches.
     */
    private static int getNextPseudoRandInt(int levelNum) {

        drawCounter++;

        // three digits after the decimal point of a square root
        String digits = "" + Math.sqrt((Math.sqrt(levelNum + 3) + drawCounter) * Math.E);

        return Integer.valueOf(digits.substring(digits.indexOf(".") + 1, digits.indexOf(".") + 4));
    }

    /**
     * Field side by figure count: 5 for up to 4 figures, 6 for 5, 7 for 6, and 8 for 7 or more.
     */
    private static int getMaxFieldSize(int figuresNum) {

        if (figuresNum <= 3) {
            return 5;
        } else if (figuresNum == 4) {
            return 5;
        } else if (figuresNum == 5) {
            return 6;
        } else if (figuresNum == 6) {
            return 7;
        } else {
            return 8;
        }
    }

    /**
     * Mutable start cell. generateField stores it as (column, row), and convertField changes it in
     * place to (row, column), so the Hint holding it sees the change.
     */
    public static class Pos {

        public int x, y;

        public Pos(int x, int y) {
            this.x = x;
            this.y = y;
        }

        void setX(int x) {
            this.x = x;
        }

        void setY(int y) {
            this.y = y;
        }

        @Override
        public String toString() {
            return "X=" + x + ",Y=" + y;
        }

        /**
         * Writes "x.y", so Pos(3, 1) gives "3.1". fromSaveString splits at the first dot and
         * parses both halves, throwing NumberFormatException if either half is not an integer.
         */
        public String toSaveString() {
            return x + "." + y;
        }

        public static Pos fromSaveString(String ser) {
            String xStr = ser.substring(0, ser.indexOf("."));
            String yStr = ser.substring(ser.indexOf(".") + 1);

            return new Pos(Integer.parseInt(xStr), Integer.parseInt(yStr));
        }
    }
}
