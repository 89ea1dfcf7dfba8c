package com.obbevel.common.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obbevel.common.Game;

/**
 * A hole in the board: nothing can be placed on it, and it shows only the upper drawable when
 * one is given.
 */
public class CellShadow extends Cell {

    public CellShadow(Context ctx, Game game, int row, int col) {
        super(ctx, game, row, col, Type.SHADOW);
    }

    public CellShadow(Context ctx, Game game, int row, int col, Drawable upper) {
        this(ctx, game, row, col);
        setImage(upper);
    }
}
