/*
 * Checks the level code of each Mode by turning every mode's own Level class into the shared view
 * L and comparing those views: built-in levels against generated ones, hints against the free
 * cells, and regeneration, string and save round trips. setUp rebuilds the SavesHandler and
 * GameData before every test. progress() must run before gen() or restore() so that the saved
 * level number and GameData's current mode match the level asked for. The three LevelsBuilder
 * classes share no type, so initLevelN, restoreLevel and storeLevel are reached by reflection
 * through levelsBuilder(), while the Generator and string calls are picked by a switch on the
 * mode.
 */
package com.obbevel.blocks.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obbevel.blocks.master.blocks.figures.Figure;
import com.obbevel.blocks.master.util.GameData;
import com.obbevel.common.ui.Type;
import com.obbevel.common.util.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The three modes' level code: built-in and generated levels, their hints, saving and restoring. */
@RunWith(RobolectricTestRunner.class)
public class LevelsTest {
    /**
     * Holds the played-games count, each mode's level number and the stored level; shared by the
     * helpers and rebuilt for every test.
     */
    private SavesHandler saves;

    /** What the checks read from any mode's level. */
    private static class L {
        /**
         * Rows of cell types, read as grid.get(row).get(col).
         */
        ArrayList<ArrayList<Type>> grid;
        /**
         * The tray figures in level order, compared pairwise by assertSameShapes.
         */
        List<? extends Figure> figs;
        /**
         * hintFigs, hintPos and hintCells are parallel lists: index i of each describes the same
         * hint.
         */
        List<Figure> hintFigs = new ArrayList<>();
        /**
         * Each entry is "row.col" of the hint's anchor, e.g. "1.2".
         */
        List<String> hintPos = new ArrayList<>();
        /**
         * Each entry is the sorted "row.col" cells the hint's figure covers, as built by cells().
         */
        List<List<String>> hintCells = new ArrayList<>();
        /**
         * The level's levelToString text, used for the round trips.
         */
        String str;
    }

    @Before
    public void setUp() {
        // The SavesHandler is built first because GameData.initInstance takes it, so progress()
        // can later change what the level code sees through both.
        saves = new SavesHandler(RuntimeEnvironment.getApplication(), "blocksmaster");
        GameData.initInstance(saves, RuntimeEnvironment.getApplication());
    }

    @Test
    public void numbersZeroToFourGiveTheBuiltInLevels() throws Exception {
        for (Mode m : Mode.values()) {
            for (int n = 0; n < 5; n++) {
                L gen = gen(m, n);
                L built = view(m, levelsBuilder(m).getMethod("initLevel" + (n + 1)).invoke(null));
                assertEquals(built.grid, gen.grid);
                assertSameShapes(built.figs, gen.figs);
            }
        }
    }

    /** Each hint's figure, placed by the mode's own rule, covers every free cell exactly once. */
    @Test
    public void builtInAndGeneratedLevelsAreSolvableByTheirHints() {
        // The while loop only ever raises the count, so these values must stay in ascending order;
        // each value reruns every mode and level number at a higher played-games count.
        for (int completed : new int[]{0, 20, 200, 1200}) {
            while (saves.getGamesNum() < completed) {
                saves.increaseGamesNum();
            }
            for (Mode m : Mode.values()) {
                // Numbers 0 to 4 are the built-in levels; 5, 12 and 40 come from the generator.
                for (int n : new int[]{0, 1, 2, 3, 4, 5, 12, 40}) {
                    progress(m, n);
                    L l = gen(m, n);
                    // One counter per board cell for how many hint cells land on it; the width is
                    // taken from row 0, so every row is expected to be as long.
                    int[][] count = new int[l.grid.size()][l.grid.get(0).size()];
                    for (List<String> cells : l.hintCells) {
                        for (String c : cells) {
                            // split takes a regular expression, so the dot is escaped; a bare "."
                            // would match every character and leave no parts.
                            String[] rc = c.split("\\.");
                            count[Integer.parseInt(rc[0])][Integer.parseInt(rc[1])]++;
                        }
                    }
                    for (int i = 0; i < count.length; i++) {
                        for (int j = 0; j < count[i].length; j++) {
                            Type t = l.grid.get(i).get(j);
                            // A free cell is any cell that is neither SHADOW nor EMPTY.
                            boolean free = t != Type.SHADOW && t != Type.EMPTY;
                            // BLOCKS boards may hold only BALL_0 and SHADOW cells, so no EMPTY
                            // cell ever occurs there.
                            assertTrue(m != Mode.BLOCKS || t == Type.BALL_0 || t == Type.SHADOW);
                            // Free cells must be covered exactly once and blocked ones never; the
                            // message names the case, e.g. "HEXA 12 200 at 3,4".
                            assertEquals(m + " " + n + " " + completed + " at " + i + "," + j, free ? 1 : 0, count[i][j]);
                        }
                    }
                }
            }
        }
    }

    @Test
    public void sameNumberAndCountRegenerateTheSameLevel() {
        // A nonzero played-games count, so the determinism check does not run only at count zero.
        for (int i = 0; i < 30; i++) {
            saves.increaseGamesNum();
        }
        for (Mode m : Mode.values()) {
            progress(m, 17);
            // Two generations with the same level number and count must give equal boards, tray
            // figures, hint figures and hint anchors.
            L a = gen(m, 17);
            L b = gen(m, 17);
            assertEquals(a.grid, b.grid);
            assertSameShapes(a.figs, b.figs);
            assertSameShapes(a.hintFigs, b.hintFigs);
            assertEquals(a.hintPos, b.hintPos);
        }
    }

    @Test
    public void levelStringRoundTrips() {
        for (Mode m : Mode.values()) {
            for (int n : new int[]{4, 9}) {
                progress(m, n);
                L l = gen(m, n);
                // The level text is parsed back and written out again; equal text and equal hint
                // anchors mean the parsed level carries its hints too.
                L back = fromString(m, l.str);
                assertEquals(l.str, back.str);
                assertEquals(l.hintPos, back.hintPos);
            }
        }
    }

    /** A stored level comes back with the hints of the regenerated one, nothing stored gives GameData's level, junk gives null. */
    @Test
    public void restoreLevel() throws Exception {
        for (Mode m : Mode.values()) {
            progress(m, 2);
            // Nothing has been stored yet, so the restored board must equal the generated board
            // for level 2.
            assertEquals(gen(m, 2).grid, restore(m).grid);

            progress(m, 9);
            L l = gen(m, 9);
            // Stored under the current mode through the builder's own storeLevel.
            store(m, l.str);
            L r = restore(m);
            assertEquals(l.grid, r.grid);
            assertSameShapes(l.figs, r.figs);
            // assertSameShapes compares shapes only, so each figure's spec type is checked on its
            // own.
            for (int i = 0; i < r.figs.size(); i++) {
                assertEquals(l.figs.get(i).getSpecType(), r.figs.get(i).getSpecType());
            }
            assertSameShapes(l.hintFigs, r.hintFigs);
            assertEquals(l.hintPos, r.hintPos);

            // The stored text names a cell type that Type does not have; restoreLevel must answer
            // null for it.
            store(m, "3,3,2,BALL_0,NO_SUCH_TYPE,");
            assertNull(levelsBuilder(m).getMethod("restoreLevel", SavesHandler.class).invoke(null, saves));
        }
    }

    /** A level never scores less than one with fewer figures. */
    @Test
    public void scoreRisesWithTheFigureCount() {
        // One running maximum per mode, starting at 0, so level 1's score only has to be
        // non-negative.
        int[] last = new int[3];
        for (int n = 1; n <= 12; n++) {
            // Board and hints are null and the figures are n nulls, so the score tested here can
            // depend only on the length of the figure list.
            int[] score = {
                    new com.obbevel.blocks.master.blocks.levels.Level(null, new ArrayList<>(Collections.nCopies(n, null)), null).getScore(),
                    new com.obbevel.blocks.master.hexa.levels.Level(null, new ArrayList<>(Collections.nCopies(n, null)), null).getScore(),
                    new com.obbevel.blocks.master.triga.levels.Level(null, new ArrayList<>(Collections.nCopies(n, null)), null).getScore()};
            for (int m = 0; m < 3; m++) {
                assertTrue(n + " figures", score[m] >= last[m]);
                last[m] = score[m];
            }
        }
    }

    private void progress(Mode m, int levelNumber) {
        // Records levelNumber as this mode's saved game count and makes the mode current in
        // GameData, for gen() and restore() to read.
        saves.setSavedTOTALGames(levelNumber, m.name());
        GameData.getInstance().setMode(m.name());
    }

    private static void assertSameShapes(List<? extends Figure> a, List<? extends Figure> b) {
        // Figures are matched by position, so equal shapes in a different order fail.
        assertEquals(a.size(), b.size());
        for (int i = 0; i < a.size(); i++) {
            assertTrue(a.get(i).equalsToFigure(b.get(i)));
        }
    }

    private static Class<?> levelsBuilder(Mode m) {
        switch (m) {
            case BLOCKS:
                return com.obbevel.blocks.master.blocks.levels.LevelsBuilder.class;
            case HEXA:
                return com.obbevel.blocks.master.hexa.levels.LevelsBuilder.class;
            // TRIGA, and any mode not named above, uses the TRIGA builder.
            default:
                return com.obbevel.blocks.master.triga.levels.LevelsBuilder.class;
        }
    }

    private L gen(Mode m, int n) {
        switch (m) {
            case BLOCKS:
                return view(m, com.obbevel.blocks.master.blocks.levels.Generator.generateNewLevel(n));
            case HEXA:
                return view(m, com.obbevel.blocks.master.hexa.levels.Generator.generateNewLevel(n));
            default:
                return view(m, com.obbevel.blocks.master.triga.levels.Generator.generateNewLevel(n));
        }
    }

    private L restore(Mode m) throws Exception {
        return view(m, levelsBuilder(m).getMethod("restoreLevel", SavesHandler.class).invoke(null, saves));
    }

    private L fromString(Mode m, String s) {
        switch (m) {
            case BLOCKS:
                return view(m, com.obbevel.blocks.master.blocks.levels.LevelsBuilder.restoreLevelFromString(s));
            case HEXA:
                return view(m, com.obbevel.blocks.master.hexa.levels.LevelsBuilder.restoreLevelFromString(s));
            default:
                return view(m, com.obbevel.blocks.master.triga.levels.LevelsBuilder.restoreLevelFromString(s));
        }
    }

    private void store(Mode m, String s) throws Exception {
        levelsBuilder(m).getMethod("storeLevel", SavesHandler.class, String.class).invoke(null, saves, s);
    }

    /**
     * Turns a figure's offsets into absolute "row.col" strings, e.g. anchor (2, 1) with point (0,
     * 1) gives "2.2".
     */
    private static List<String> cells(int row, int col, Vector<Point> points) {
        List<String> res = new ArrayList<>();
        for (Point p : points) {
            res.add((row + p.getRow()) + "." + (col + p.getCol()));
        }
        // A natural-order sort makes two lists equal whenever they hold the same cells, whatever
        // the order of the points.
        res.sort(null);
        return res;
    }

    /** Reads the level; each hint's cells are where the mode's drag would put its figure, which must equal where showHint puts it. */
    private static L view(Mode m, Object level) {
        // Every builder, generator and restore call checked through view() must return a level.
        assertNotNull(level);
        L l = new L();
        if (m == Mode.BLOCKS) {
            com.obbevel.blocks.master.blocks.levels.Level b = (com.obbevel.blocks.master.blocks.levels.Level) level;
            l.grid = b.getTypes();
            l.figs = b.getFigures();
            l.str = com.obbevel.blocks.master.blocks.levels.LevelsBuilder.levelToString(b);
            for (com.obbevel.blocks.master.blocks.levels.Hint h : b.getHints()) {
                l.hintFigs.add(h.getFig());
                // BLOCKS reads the hint position's x as the row and y as the column and places the
                // plain points there, with no parity rule.
                l.hintPos.add(h.getPos().x + "." + h.getPos().y);
                l.hintCells.add(cells(h.getPos().x, h.getPos().y, h.getFig().getPoints()));
            }
        } else if (m == Mode.HEXA) {
            com.obbevel.blocks.master.hexa.levels.Level x = (com.obbevel.blocks.master.hexa.levels.Level) level;
            l.grid = x.getTypes();
            l.figs = x.getFigures();
            l.str = com.obbevel.blocks.master.hexa.levels.LevelsBuilder.levelToString(x);
            for (com.obbevel.blocks.master.hexa.levels.Hint h : x.getHints()) {
                int r = h.getPos().x, c = h.getPos().y;
                com.obbevel.blocks.master.hexa.figures.Figure f = h.getFig();
                // Hexa.drawFigureAt: the alternate list where the column parity does not suit the figure
                boolean swap = (Math.floorMod(c, 2) == 1) != f.isAlterNative();
                List<String> drag = cells(r, c, swap ? f.getAlterDrawPoints() : f.getPoints());
                // Whatever list the drag takes, its cells must match the plain points at the same
                // anchor.
                assertEquals(cells(r, c, f.getPoints()), drag);
                l.hintFigs.add(f);
                l.hintPos.add(r + "." + c);
                l.hintCells.add(drag);
            }
        } else {
            com.obbevel.blocks.master.triga.levels.Level t = (com.obbevel.blocks.master.triga.levels.Level) level;
            l.grid = t.getTypes();
            l.figs = t.getFigures();
            l.str = com.obbevel.blocks.master.triga.levels.LevelsBuilder.levelToString(t);
            for (com.obbevel.blocks.master.triga.levels.Hint h : t.getHints()) {
                int r = h.getPos().x, c = h.getPos().y;
                com.obbevel.blocks.master.triga.figures.Figure f = h.getFig();
                // Triga's drag: the touch column is the figure's first drawn column; a shifted figure
                // anchors where row + col is odd and such anchors take the alternate points
                int dc = c + (f.hasColShift() ? 1 : 0);
                boolean odd = Math.floorMod(r + dc, 2) == 1;
                // A figure is shifted exactly when its drag anchor has an odd row + column, so
                // every generated shifted hint sits on an odd anchor.
                assertEquals(f.hasColShift(), odd);
                List<String> drag = cells(r, dc, odd ? f.getAlterColPoints() : f.getPoints());
                // The drag's cells from the moved anchor must match the plain points from the
                // hint's own anchor.
                assertEquals(cells(r, c, f.getPoints()), drag);
                l.hintFigs.add(f);
                l.hintPos.add(r + "." + c);
                l.hintCells.add(drag);
            }
        }
        return l;
    }
}
