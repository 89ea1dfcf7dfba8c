package com.obbevel.blocks.master.blocks.levels;

import android.content.Context;

import com.obbevel.common.Game;
import com.obbevel.common.ui.Board;
import com.obbevel.common.ui.Type;

import java.util.ArrayList;

/**
 * Fills a board from a blocks level: holes (SHADOW, EMPTY) become shadow cells and every other
 * type a free cell, built as the hexa mode builds them.
 */
public class LevelsUtil {

    public static void fillBoard(Context c, Game l, Board b, Level level) {
        ArrayList<ArrayList<Type>> types = level.getTypes();
        for (int i = 0; i < level.getRows(); i++) {
            for (int j = 0; j < level.getCols(); j++) {
                b.insert(i, j, com.obbevel.blocks.master.hexa.levels.LevelsUtil.buildCell(
                        types.get(i).get(j), c, l, i, j, null));
            }
        }
    }
}
