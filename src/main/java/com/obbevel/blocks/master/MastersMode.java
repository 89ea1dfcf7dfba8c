package com.obbevel.blocks.master;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obbevel.common.Game;
import com.obbevel.common.ui.Board;
import com.obbevel.common.ui.Type;
import com.obbevel.common.util.Point;

import java.util.ArrayList;
import java.util.Vector;

/**
 * A game mode (BLOCKS, HEXA, TRIGA) as MainActivity drives it.
 */
public interface MastersMode {

    /**
     * Restores the stored level and starts it.
     */
    void start();

    void setHints();

    /**
     * {1 if a hint applies, hint index, figuresHint index}.
     */
    int[] getHints();

    void showHint();

    /**
     * True while some tray figure still fits somewhere.
     */
    boolean figureExist();

    void showEndLevelDialog(boolean complete);

    void deselectCells();

    boolean isShowTutorial();

    void showTutorial();

    Level getLevel();

    ArrayList<?> getFiguresSet();

    ArrayList<?> getFiguresHint();

    RelativeLayout getFieldLayout();

    View getDragFigure();

    View getMovingOrigialFigure();

    Mode getMode();

    /**
     * The cells previewed under the dragged figure.
     */
    Vector<Point> getFigures();

    void setDragFigure(View dragView);

    LinearLayout getScoreLayout();

    Board getBoard();

    Game getGame();

    Drawable getResource(Type type);
}
