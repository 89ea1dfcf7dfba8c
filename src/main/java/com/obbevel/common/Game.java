package com.obbevel.common;

import android.graphics.drawable.Drawable;

import com.obbevel.common.ui.Board;
import com.obbevel.common.ui.Type;

/**
 * The state one level's cells share: its board, the busy flag that blocks touches while a move
 * runs, and the handler that gives each cell type its image.
 */
public class Game {
    private final ICommonHandler handler;
    private boolean busy;

    /**
     * The value is 0 at every caller and is not used.
     */
    public Game(ICommonHandler handler, double value) {
        this.handler = handler;
    }

    /**
     * Starts a level on the board: the game is no longer busy.
     */
    public void initGame(Board board) {
        busy = false;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    /**
     * The image of a cell type in the current mode; null without a handler.
     */
    public Drawable getResource(Type type) {
        return handler == null ? null : handler.getResource(type);
    }
}
