/*
 * Checks the board each mode fills from its generated levels against that level's type grid. Each
 * cell must be a shadow exactly where the grid has a hole, and must hold an element everywhere
 * else. Also checks that each mode's resource handler returns a drawable for every type its levels
 * and figures use, and that every sound type's resource opens. The lambdas passed to checkBoard
 * and assertDrawn let one check run against the three modes' separate classes.
 */
package com.obbevel.blocks.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.obbevel.blocks.master.util.GameData;
import com.obbevel.common.Game;
import com.obbevel.common.sound.SoundType;
import com.obbevel.common.ui.Board;
import com.obbevel.common.ui.Cell;
import com.obbevel.common.ui.CellElem;
import com.obbevel.common.ui.CellShadow;
import com.obbevel.common.ui.Type;
import com.obbevel.common.ui.TypeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/**
 * Boards filled from each mode's levels, and the art and sounds the modes ask for.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardAndArtTest {
    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Sets up the game data before each test, ahead of any board fill or resource lookup.
        GameData.initInstance(new SavesHandler(ctx, "blocksmaster"), ctx);
    }

    /** Fills a board as the mode does and checks each cell against the level's type grid. */
    private void checkBoard(List<ArrayList<Type>> types, Function<Board, Void> fill) {
        // The row count is the grid's length and the column count is its first row's length, so
        // the grid must be non-empty and rectangular.
        Board board = new Board(types.size(), types.get(0).size());
        fill.apply(board);
        int free = 0;
        for (int i = 0; i < board.getRows(); i++) {
            for (int j = 0; j < board.getCols(); j++) {
                Type t = types.get(i).get(j);
                // SHADOW and EMPTY both count as holes. For example, a grid cell of SHADOW must be
                // a CellShadow with no element, and any other type must be a non-shadow cell
                // holding one.
                boolean hole = t == Type.SHADOW || t == Type.EMPTY;
                Cell cell = board.get(i, j);
                assertEquals(i + "," + j, hole, cell instanceof CellShadow);
                assertEquals(i + "," + j, !hole, board.isElemAt(i, j));
                free += hole ? 0 : 1;
                long now = SystemClock.uptimeMillis();
                // A down touch at (1, 1) must not be consumed by any cell, whether it is a hole or
                // playable.
                assertFalse(cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0)));
            }
        }
        // Each generated level must leave at least one playable cell.
        assertTrue(free > 0);
    }

    @Test
    public void fillBoardGivesAFreeCellForEachPlayableCellAndAShadowForEachHole() {
        // One Game is shared by every fill across all three modes.
        Game game = new Game(null, 0);
        // Levels 0 to 4 of each mode are filled in turn.
        for (int n = 0; n < 5; n++) {
            com.obbevel.blocks.master.blocks.levels.Level b = com.obbevel.blocks.master.blocks.levels.Generator.generateNewLevel(n);
            checkBoard(b.getTypes(), board -> {
                com.obbevel.blocks.master.blocks.levels.LevelsUtil.fillBoard(ctx, game, board, b);
                return null;
            });
            com.obbevel.blocks.master.hexa.levels.Level h = com.obbevel.blocks.master.hexa.levels.Generator.generateNewLevel(n);
            checkBoard(h.getTypes(), board -> {
                com.obbevel.blocks.master.hexa.levels.LevelsUtil.fillBoard(ctx, game, board, h);
                return null;
            });
            com.obbevel.blocks.master.triga.levels.Level t = com.obbevel.blocks.master.triga.levels.Generator.generateNewLevel(n);
            checkBoard(t.getTypes(), board -> {
                com.obbevel.blocks.master.triga.levels.LevelsUtil.fillBoard(ctx, game, board, t);
                return null;
            });
        }
    }

    /** The types of a level's free cells and figures, besides the backgrounds given. */
    private static Set<Type> typesOf(List<ArrayList<Type>> grid, Iterable<Type> specs, Type... backgrounds) {
        Set<Type> types = EnumSet.noneOf(Type.class);
        for (ArrayList<Type> row : grid) {
            types.addAll(row);
        }
        // Holes are never drawn, so they are dropped from the set.
        types.remove(Type.SHADOW);
        types.remove(Type.EMPTY);
        for (Type t : specs) {
            types.add(t);
        }
        // Background types are added even when no level cell uses them.
        types.addAll(List.of(backgrounds));
        return types;
    }

    private static void assertDrawn(Set<Type> types, Function<Type, Drawable> handler) {
        for (Type t : types) {
            assertNotNull(t.name(), handler.apply(t));
        }
    }

    @Test
    public void eachResourceHandlerDrawsEveryTypeItsLevelsHold() throws Exception {
        com.obbevel.blocks.master.blocks.ResourceHandler blocks = new com.obbevel.blocks.master.blocks.ResourceHandler(ctx);
        com.obbevel.blocks.master.hexa.ResourceHandler hexa = new com.obbevel.blocks.master.hexa.ResourceHandler(ctx);
        com.obbevel.blocks.master.triga.ResourceHandler triga = new com.obbevel.blocks.master.triga.ResourceHandler(ctx);
        for (int n = 0; n < 8; n++) {
            assertDrawn(typesOf(com.obbevel.blocks.master.blocks.levels.Generator.generateNewLevel(n).getTypes(),
                    com.obbevel.blocks.master.blocks.levels.Generator.typesSupported, Type.BALL_0), blocks::getResource);
            assertDrawn(typesOf(com.obbevel.blocks.master.hexa.levels.Generator.generateNewLevel(n).getTypes(),
                    com.obbevel.blocks.master.hexa.levels.Generator.typesSupported, Type.BALL_0), hexa::getResource);
            Set<Type> trigaTypes = typesOf(com.obbevel.blocks.master.triga.levels.Generator.generateNewLevel(n).getTypes(),
                    com.obbevel.blocks.master.triga.levels.Generator.typesSupported, Type.BALL_0, Type.LEVEL_0);
            // The loop runs over a copy, because adding to the set while iterating it would throw
            // ConcurrentModificationException.
            for (Type t : new ArrayList<>(trigaTypes)) {
                // A triga type's alternate form must be drawable as well.
                trigaTypes.add(TypeUtil.getAlterType(t));
            }
            assertDrawn(trigaTypes, triga::getResource);
        }
        for (SoundType s : SoundType.values()) {
            // Each sound's resource id must open as a raw resource; an invalid id would throw
            // here. The stream is closed again at once.
            ctx.getResources().openRawResource(blocks.getSoundResource(s)).close();
        }
    }
}
