package com.obbevel.common.ui;

import android.content.Context;

import com.obbevel.common.Game;

/**
 * A cell covered by a placed figure; the mode gives it the figure's images.
 */
public class CellEmpty extends Cell {

    public CellEmpty(Context ctx, Game game, int row, int col) {
        super(ctx, game, row, col, null);
    }
}
