package com.obbevel.common.ui;

import android.content.Context;

import com.obbevel.common.Game;

/**
 * A free board cell, or a cell of a figure, showing the image of its type.
 */
public class CellElem extends Cell {

    public CellElem(Context ctx, Game game, int row, int col, Type type) {
        super(ctx, game, row, col, type);
        setImage(game.getResource(type));
    }

    /**
     * 0 is invisible and 255 opaque; a placement preview uses 130.
     */
    public void setCustomAlpha(int alpha) {
        setAlpha(alpha / 255f);
    }
}
