/*
 * Creates a board cell for each Type in a Level's grid. fillBoard walks the rows and columns the
 * level reports and inserts at each position the cell that buildCell returns. buildCell gets the
 * right cell kind from createCell and then sets both paddings to zero.
 */
package com.obbevel.blocks.master.hexa.levels;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obbevel.common.Game;
import com.obbevel.common.ui.Board;
import com.obbevel.common.ui.Cell;
import com.obbevel.common.ui.CellElem;
import com.obbevel.common.ui.CellShadow;
import com.obbevel.common.ui.Type;

import java.util.ArrayList;

// Builds cells of the needed Type without padding and fills a board from a level
public class LevelsUtil {
    /**
     * No upper drawable is passed, so every shadow cell uses the constructor without one.
     */
    public static void fillBoard(Context c, Game listener, Board b, Level level) {
        ArrayList<ArrayList<Type>> types = level.getTypes();
        for (int i = 0; i < level.getRows(); i++) {
            ArrayList<Type> rowTypes = types.get(i);
            for (int j = 0; j < level.getCols(); j++) {
                b.insert(i, j, buildCell(rowTypes.get(j), c, listener, i, j, null));
            }

        }
    }

    public static Cell buildCell(Type t, Context c, Game listener, int i, int j,
                                 Drawable upper) {
        Cell toRet;

        toRet = createCell(t, c, listener, i, j, upper);
        toRet.setPadding(0.0);

        toRet.setPaddingProc(0.0);

        return toRet;
    }

    private static Cell createCell(Type t, Context c, Game listener, int i,
                                   int j, Drawable upper) {
        // SHADOW and EMPTY both give a CellShadow, passing upper only when it is non-null; every
        // other type gives a CellElem that carries that type. A null t throws NullPointerException
        // at the switch.
        switch (t) {
            case SHADOW:
                if (upper != null) {
                    return new CellShadow(c,
                            listener, i, j, upper);
                } else {
                    return new CellShadow(c,
                            listener, i, j);
                }

            case EMPTY:
                if (upper != null) {
                    return new CellShadow(c,
                            listener, i, j, upper);
                } else {
                    return new CellShadow(c,
                            listener, i, j);
                }

            default:
                return new CellElem(c,
                        listener, i, j, t);
        }
    }
}
