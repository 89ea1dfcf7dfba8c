/*
 * Runs one puzzle mode in which the player drags shapes from a tray at the bottom onto open cells
 * of a grid until the activity's solution check ends the level. start(Level) resets all per-level
 * state and calls initGameField, which builds three views: the score strip, the field of cell
 * views and the tray of figure tiles. A drag goes through three steps. The tile's touch listener
 * calls startFigureMove on down and moveFigureMove on move, which previews the figure into the
 * shared figures point list through drawFigureAt. On up it calls stopFigureMove, which places the
 * figure through destroyCells when the preview is complete. Each placement is recorded at one
 * shared index in three parallel vectors, which tapping the field, showHint and restoreLastMove
 * use to lift figures back into the tray.
 */
package com.obbevel.blocks.master.blocks;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obbevel.blocks.master.MainActivity;
import com.obbevel.blocks.master.MastersMode;
import com.obbevel.blocks.master.Mode;
import com.obbevel.blocks.master.R;
import com.obbevel.blocks.master.SavesHandler;
import com.obbevel.blocks.master.blocks.figures.Figure;
import com.obbevel.blocks.master.blocks.figures.FigureLayout;
import com.obbevel.blocks.master.blocks.levels.Generator;
import com.obbevel.blocks.master.blocks.levels.Level;
import com.obbevel.blocks.master.blocks.levels.LevelsBuilder;
import com.obbevel.blocks.master.blocks.levels.LevelsUtil;
import com.obbevel.blocks.master.util.GameData;
import com.obbevel.common.Game;
import com.obbevel.common.performance.PerfTracker;
import com.obbevel.common.sound.MusicManager;
import com.obbevel.common.sound.SoundManager;
import com.obbevel.common.ui.Board;
import com.obbevel.common.ui.Cell;
import com.obbevel.common.ui.CellElem;
import com.obbevel.common.ui.CellEmpty;
import com.obbevel.common.ui.Type;
import com.obbevel.common.util.Point;
import com.obbevel.common.vibro.VibroManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Holds all state for one level at a time and exposes it through the MastersMode methods;
 * destroyCells passes this instance to the activity's checkSolutions after each placement.
 */
public class Blocks implements MastersMode
{

    HashMap<String, Type> typeHashMap = new HashMap<String, Type>();
    public RelativeLayout main;
    /**
     * Grid of cell views for the current level; start replaces it with a new board sized to the
     * level's rows and columns.
     */
    private Board board = null;
    boolean started = false;
    LinearLayout figuresLayout;
    /**
     * Tray tiles in level order; this list and figuresHint shrink together when a hint places a
     * figure, so the same index selects a figure and its tile.
     */
    ArrayList<FigureLayout> figuresLayouts = new ArrayList<FigureLayout>();
    /**
     * Figures not currently on the board; placing removes an entry here and lifting or undoing
     * adds it back, so figureExist and checkHints only consider movable figures.
     */
    ArrayList<Figure> figuresSet = new ArrayList<Figure>();
    /**
     * Figures not yet placed by a hint; compared by identity in checkHints and indexed by hints[2]
     * in showHint.
     */
    ArrayList<Figure> figuresHint = new ArrayList<Figure>();
    RelativeLayout fieldLayout = null;
    /**
     * Entry i of this vector and of placedFigures and placedLayouts describe the same placed
     * figure; every add and remove below touches all three at one index to keep them aligned.
     */
    Vector<Vector<Point>> placedFiguresPoints = new Vector<Vector<Point>>();
    Vector<Figure> placedFigures = new Vector<Figure>();
    Vector<FigureLayout> placedLayouts = new Vector<FigureLayout>();
    Level level;
    /**
     * paddingX/paddingY come from setupGrid and gapX/gapY centre the grid in initGameField;
     * cellSize is the pixel size of one board cell and stays -1 until initGameField computes it.
     */
    int paddingX = 0, paddingY = 0, gapX = 0, gapY = 0, cellSize = -1, heightField = 0;
    /**
     * Floating copy of the figure under the finger, null when no drag is active; a non-null value
     * makes ACTION_DOWN on another tile refuse to start a second drag.
     */
    FigureLayout dragFigure = null;
    /**
     * Tray tile hidden while its figure is dragged; cleared again in stopFigureMove.
     */
    FigureLayout movingOrigialFigure = null;
    /**
     * Cells of the current preview or hint target, shared by drawFigureAt, deselectCells,
     * stopFigureMove and destroyCells; when a placed figure is lifted it briefly points at that
     * figure's own point vector before being cleared.
     */
    Vector<Point> figures = new Vector<Point>();
    Figure removed = null;
    /**
     * Result of checkHints as {found flag, index into level hints, index into figuresHint}; null
     * until setHints runs, and showHint then does nothing.
     */
    public int[] hints;
    MainActivity blocksmasterActivity;
    private Game game;
    SavesHandler saves;
    Handler handler;
    DisplayMetrics displayMetrics;
    private LinearLayout scoreLayout;
    Mode mode;
    int scoreViewSize;
    private ResourceHandler resHandler;

    /**
     * Captures display metrics once and builds a Game and resource handler; start later replaces
     * game with a fresh one for each level.
     */
    public Blocks(MainActivity blocksmasterActivity, SavesHandler saves)
    {
        this.blocksmasterActivity = blocksmasterActivity;
        this.saves = saves;
        game = new Game(this.blocksmasterActivity, 0);
        handler = new Handler();
        displayMetrics = new DisplayMetrics();
        this.blocksmasterActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        resHandler = new ResourceHandler(this.blocksmasterActivity);
        mode = Mode.BLOCKS;
    }

    /**
     * This initializes the new level.
     */
    public void start(Level level)
    {
        // Stops before touching any views when the activity is closing.
        if (blocksmasterActivity.isFinishing()) return;
        try
        {
            // Persists the level so the no-argument start can restore it; a failure is only
            // printed and the level still starts.
            LevelsBuilder.storeLevel(saves, level);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Adds one to the saved score on every level start, including restarts of the same level.
        saves.setSavedScore(saves.getSavedScore() + 1);
        main = (RelativeLayout) blocksmasterActivity.mainGameView;
        main.setGravity(Gravity.FILL_VERTICAL);
        main.setBackgroundResource(R.drawable.back);
        this.level = level;
        // Resets everything left from the previous level before the new board is built;
        // initGameField below reads board and level, so they must be set first.
        started = false;
        game = new Game(blocksmasterActivity, 0);
        placedFiguresPoints = new Vector<Vector<Point>>();
        placedFigures = new Vector<Figure>();
        placedLayouts = new Vector<FigureLayout>();
        figures.removeAllElements();
        removed = null;
        board = new Board(this.level.getRows(), this.level.getCols());
        game.initGame(board);
        initGameField(this.level);
        blocksmasterActivity.resetInactiveEvents();
        blocksmasterActivity.checkIfUserInactive();
        if (blocksmasterActivity.isInFront())
        {
            MusicManager.getInstance().play();
        }
    }

    /**
     * Restores the level and starts it.
     */
    @Override
    public void start()
    {
        // Reloads the level last stored by start(Level) and starts it again.
        start(LevelsBuilder.restoreLevel(saves));
    }

    private void initGameField(final Level level)
    {
        // Clears the previous level's score strip, field, tray and any tutorial hand before
        // rebuilding.
        main.removeAllViews();
        // Shows the mode-change popup only at level numbers 5, 50 and 200.
        if (GameData.getInstance().getLevelNumber() == 5 || GameData.getInstance().getLevelNumber() == 50 || GameData.getInstance().getLevelNumber() == 200)
        {
            blocksmasterActivity.showModeChangePopup();
        }
        scoreLayout = new LinearLayout(blocksmasterActivity);
        scoreLayout.setBackgroundDrawable(blocksmasterActivity.getResources().getDrawable(R.drawable.trans_back));
        scoreLayout.setHorizontalGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // This id is the anchor for the field's BELOW rule further down.
        scoreLayout.setId(R.id.scoreLayout);
        main.addView(scoreLayout);
        // Field layout whose touch handler lets the player tap a placed figure to return it to the
        // tray.
        fieldLayout = new RelativeLayout(blocksmasterActivity)
        {
            @Override
            public boolean onTouchEvent(MotionEvent ev)
            {
                // While the game is busy (set after each placement) taps are ignored.
                if (game.isBusy())
                {
                    return false;
                }

                // Converts the touch to a (row, col) cell; touches outside the padded grid give
                // null and are ignored.
                Point p = getGridCell(ev.getX(), ev.getY(), fieldLayout, board);
                if (p == null) return false;
                if (ev.getAction() == MotionEvent.ACTION_DOWN)
                {
                    // Searches the placed figures for one covering the tapped cell; the method
                    // returns right after removing from the vectors, so iteration never continues
                    // over a changed vector.
                    for (final Vector<Point> v : placedFiguresPoints)
                    {
                        blocksmasterActivity.hintHandler.removeCallbacks(blocksmasterActivity.hintThread);
                        int index = placedFiguresPoints.indexOf(v);
                        // Figures placed by a hint cannot be lifted by tapping.
                        if (placedFigures.get(index).isSetByHint()) continue;
                        for (final Point pv : v)
                        {
                            if (pv.getCol() == p.getCol() && pv.getRow() == p.getRow())
                            {
                                // The removed point vector becomes figures so restoreCells turns
                                // exactly those cells back into open CellElem cells; the figure
                                // then returns to figuresSet and its tray tile reappears.
                                figures = placedFiguresPoints.remove(index);
                                restoreCells(false);
                                figuresSet.add(placedFigures.remove(index));
                                figures.clear();
                                blocksmasterActivity.updateVideoButton();
                                placedLayouts.remove(index).setVisibility(View.VISIBLE);
                                blocksmasterActivity.notifyBoardAdater();
                                // Moves the tutorial back one step, so showTutorial points at the
                                // figure that has to be placed again.
                                step--;
                                removeHand();
                                showTutorial();
                                return true;
                            }
                        }
                    }
                }
                if (ev.getAction() == MotionEvent.ACTION_UP)
                {
                    blocksmasterActivity.checkIfUserInactive();
                }
                return false;
            }
        };
        try
        {
            blocksmasterActivity.updateHeader();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Zeroes the centring gaps so none from the previous level remain until they are
        // recomputed below.
        gapY = gapX = 0;
        // Passing -1 makes setupGrid measure the score strip for its height.
        setupGrid(fieldLayout, scoreLayout, level.getFigures().size(), board, -1);

        int maxColNum;
        int w = displayMetrics.widthPixels;
        int cols = level.getCols();
        int rows = level.getRows();
        // Picks how many cell widths the screen is divided into: 7 for small grids, 8 when there
        // are 8 columns or exactly 7 rows, 9 for more than 8 columns or exactly 8 rows. For
        // example 6x6 gives 7, 7 columns by 7 rows gives 8, and 5 columns by 8 rows gives 9.
        if ((cols <= 7 && rows != 7))
        {
            maxColNum = 7;
        }
        else
        {
            maxColNum = 8;
        }
        if (cols > 8 || rows == 8)
        {
            maxColNum = 9;
        }
        // Centres the grid inside a square of maxColNum cells. With width 1080 and maxColNum 8,
        // halfCell is 67, so 6 rows give a vertical gap of 134 and 5 columns a horizontal gap of
        // 201 on each side.
        int halfCell = w / maxColNum / 2;
        int py = (maxColNum - rows) * halfCell;
        gapY = py;
        int px = halfCell * (maxColNum - cols);
        gapX = px;
        fieldLayout.setPadding(px + paddingX, py + paddingY, px + paddingX, py + paddingY);
        // Fills the board's cells for this level before they are laid out below.
        LevelsUtil.fillBoard(blocksmasterActivity, game, board, level);
        // Board cell size in pixels, for example (1080 - 0) / 8 = 135; drag previews and grid
        // coordinates all use this value.
        cellSize = (displayMetrics.widthPixels - paddingX * 2) / (maxColNum);
        for (int i = 0; i < board.getRows(); i++)
        {
            for (int j = 0; j < board.getCols(); j++)
            {
                addViewToGrid(board.get(i, j));
            }
        }
        param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.BELOW, R.id.scoreLayout);
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        fieldLayout.setId(R.id.fieldLayout);
        main.addView(fieldLayout, param);
        figuresLayout = new LinearLayout(blocksmasterActivity);
        figuresLayout.setBackgroundDrawable(blocksmasterActivity.getResources().getDrawable(R.drawable.trans_back));
        figuresLayout.setGravity(Gravity.CENTER);
        //draw figures to start drag
        final int holdElemShiftY = displayMetrics.widthPixels;
        figuresLayouts = new ArrayList<FigureLayout>();
        figuresSet = new ArrayList<Figure>();
        figuresHint = new ArrayList<Figure>();
        // Tile width is the screen width divided by at least 6, so 4 figures get tiles of width/6
        // each while 8 figures get width/8.
        int max = level.getFigures().size();
        if (level.getFigures().size() < 7)
        {
            max = 6;
        }
        else
        {
            max = level.getFigures().size();
        }
        for (final Figure fig : level.getFigures())
        {
            final FigureLayout elemView = new FigureLayout(blocksmasterActivity, displayMetrics.widthPixels / max);
            elemView.setGravity(Gravity.CENTER);
            figuresLayouts.add(elemView);
            figuresSet.add(fig);
            figuresHint.add(fig);
            // Tile cells are sized from the tile width and the figure volume, not from the board
            // cell size.
            addFigureCells(elemView, fig);
            figuresLayout.addView(elemView, displayMetrics.widthPixels / max, displayMetrics.widthPixels / max);
            elemView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if (game.isBusy())
                    {
                        return false;
                    }
                    // Each tile's listener drives one drag: down starts it, move updates the
                    // preview, up or cancel ends it.
                    if (fig == null) return false;
                    if (event.getAction() == MotionEvent.ACTION_MOVE)
                    {
                        if (dragFigure != null)
                        {
                            // Horizontal offset that places the drag view relative to this tile's
                            // left edge, half the drag view's width and a fifth of a cell to the
                            // left.
                            int offsetX = v.getLeft() - dragFigure.getWidth() / 2 - cellSize / 5;
                            moveFigureMove(elemView, fig, event.getX(), event.getY(), holdElemShiftY, offsetX);
                        }
                        return true;
                    }
                    else if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        // During the tutorial only the first figure may be picked at step 0 and
                        // only the second at step 1.
                        if ((isShowTutorial()))
                        {
                            if (step == 0)
                            {
                                if (level.getFigures().indexOf(fig) != 0) return false;
                            }
                            else if (step == 1)
                            {
                                if (level.getFigures().indexOf(fig) != 1)
                                {
                                    return false;
                                }
                            }
                        }
                        // An invisible tile has already been placed, so it cannot be dragged
                        // again.
                        if (elemView.getVisibility() == View.INVISIBLE) return false;
                        blocksmasterActivity.hintHandler.removeCallbacks(blocksmasterActivity.hintThread);
                        if (dragFigure == null)
                        {
                            startFigureMove(fig);
                            return true;
                        }
                        else
                        {
                            return false;
                        }
                    }
                    else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                    {
                        // Called for every up or cancel; stopFigureMove places the figure only
                        // when the last preview covered all of its cells.
                        stopFigureMove(elemView, fig, false, event.getX(), event.getY());
                        return true;
                    }
                    return false;
                }
            });
        }
        // The tray is width/5 high, the same height setupGrid reserves for it, and sits above the
        // banner.
        param = new RelativeLayout.LayoutParams(displayMetrics.widthPixels, displayMetrics.widthPixels / 5);
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        param.bottomMargin = blocksmasterActivity.getBannerHeight();
        figuresLayout.setId(R.id.figuresLayout);
        main.addView(figuresLayout, param);
        main.invalidate();
        // Clears the busy state so taps and drags are accepted for the new level.
        game.setBusy(false);
        blocksmasterActivity.updateVideoButton();
    }

    /**
     * Computes paddingX or paddingY so the field fits between the score strip and the tray, and
     * stores the score strip height in scoreViewSize for later drag maths.
     */
    protected void setupGrid(View fieldLayout, LinearLayout scoreLayout, int figures_max, Board board, int scoreViewSize)
    {
        this.scoreViewSize = scoreViewSize;
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.AT_MOST);

        if (scoreViewSize == -1)
        {
            scoreLayout.measure(widthMeasureSpec, heightMeasureSpec);
            this.scoreViewSize = scoreLayout.getMeasuredHeight();
        }

        // Height reserved for the tray, matching its layout height in initGameField.
        int heightOfEndView = displayMetrics.widthPixels / 5;

        // Height left for the field. For example heightPixels 1920, score strip 200 and tray 216
        // (width 1080) leave 1504.
        int heightOfField = displayMetrics.heightPixels + 0 - this.scoreViewSize - heightOfEndView;

        paddingX = paddingY = 0;
        // If the field is shorter than the screen width, horizontal padding is added, scaled by
        // width/height. Width 1080, height 1200, score 100 leave 884, so paddingX = (int)(196 *
        // 0.9) / 2 = 88; otherwise the spare height is split, e.g. (1504 - 1080) / 2 = 212 for
        // paddingY.
        if (displayMetrics.widthPixels > heightOfField)
        {
            paddingX = (int) ((displayMetrics.widthPixels - heightOfField) * ((double) displayMetrics.widthPixels / (double) displayMetrics.heightPixels)) / 2;
        }
        else
        {
            paddingY = (heightOfField - displayMetrics.widthPixels) / 2;
        }

        // The field's usable height is the smaller of the width and the height left over.
        heightField = displayMetrics.widthPixels > heightOfField ? heightOfField : displayMetrics.widthPixels;

        if (displayMetrics.widthPixels > heightOfField)
        {
            fieldLayout.setPadding(paddingX, 0, paddingX, 0);
        }
        else
        {
            fieldLayout.setPadding(0, paddingY, 0, paddingY);
        }
    }

    /**
     * Maps a touch in field coordinates to Point(row, col) by removing the gap and padding and
     * dividing by cellSize. For example with gapX 201, paddingX 0 and cellSize 135, x = 500 gives
     * column 2. Null means the touch fell outside the left, right, top or bottom bounds.
     */
    protected Point getGridCell(float x, float y, View fieldLayout, Board board)
    {
        int refX = -1, refY = -1;
        if (!(x < gapX + paddingX || x > displayMetrics.widthPixels - (gapX + paddingX)))
        {
            refX = (int) ((x - (gapX + paddingX)) / cellSize);
        }
        if (!(y < gapY + paddingY || y > fieldLayout.getHeight() - (gapY)))
        {
            refY = (int) ((y - (gapY + paddingY)) / cellSize);
        }
        return refX < 0 || refY < 0 ? null : new Point(refY, refX);
    }

    /**
     * Removing the view first lets an existing cell be re-added; Android throws if a view that
     * already has a parent is added again.
     */
    private void addViewToGrid(Cell view)
    {
        fieldLayout.removeView(view);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cellSize, cellSize);
        // Cells are placed by margins of col and row times cellSize, inside the field's padding.
        params.leftMargin = cellSize * view.getCol();
        params.topMargin = cellSize * view.getRow();
        fieldLayout.addView(view, params);
    }

    /**
     * Builds the floating copy at board cell size so the preview matches the grid; it stays
     * invisible until the first move event shows it.
     */
    private void startFigureMove(Figure fig)
    {
        try
        {
            dragFigure = new FigureLayout(blocksmasterActivity, (int) (displayMetrics.widthPixels / 2.5));
            if (fig != null)
            {
                addFigureCells(dragFigure, fig, cellSize);
                dragFigure.setVisibility(View.INVISIBLE);
                main.addView(dragFigure);
                // Starting a drag dismisses the tutorial hand.
                removeHand();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Hides the tray tile, moves the floating copy with the finger and redraws the preview under
     * it; runs on every ACTION_MOVE.
     */
    private void moveFigureMove(final FigureLayout elemView, final Figure fig, float x, float y, final int holdElemShiftY, float offsetX)
    {
        elemView.setVisibility(View.INVISIBLE);
        movingOrigialFigure = elemView;
        dragFigure.setVisibility(View.VISIBLE);
        float dragX = x + offsetX;
        // Converts the tile-relative y to a position in the main layout by adding the score strip,
        // top padding and the grid's height with both gaps, then lifts the figure by half its
        // height and half a cell so it stays above the finger.
        float dragY = paddingY + scoreViewSize + (gapY * 2 + level.getRows() * cellSize + y - dragFigure.getHeight() / 2 - cellSize / 2);
        board.get(0, 0).invalidate();
        // Wipes the previous preview before working out the new one, so only one preview is shown
        // at a time.
        deselectCells();
        figures.clear();
        // Pixel origin of the first cell inside the main layout.
        int gridTop = paddingY + scoreViewSize + gapY;
        int gridLeft = gapX + paddingX;
        // Adding half a cell rounds to the nearest cell. For example cellSize 135, gridLeft 201
        // and dragX 480 give (67 + 480 - 201) / 135 = 2. Integer division truncates toward zero,
        // so a figure up to half a cell outside the grid's left or top edge still maps to 0.
        final Point point = new Point(((int) (cellSize / 2 + dragY) - gridTop) / cellSize, ((int) (cellSize / 2 + dragX) - gridLeft) / cellSize);
        // Anchors outside the grid show no preview, so releasing there returns the figure to the
        // tray.
        if (point.getCol() >= level.getCols() || point.getCol() < 0 || point.getRow() >= level.getRows() || point.getRow() < 0)
        {
            deselectCells();
            figures.clear();
            blocksmasterActivity.notifyBoardAdater();
        }
        else
        {
            // Any exception while drawing is swallowed, which simply leaves no preview for this
            // move.
            blocksmasterActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        drawFigureAt(fig, point);
                        blocksmasterActivity.notifyBoardAdater();
                    }
                    catch (Exception e)
                    {

                    }
                }
            });
        }
        // Clamps the drag view inside the screen. With width 1080 and a 432-pixel view, dragX 800
        // becomes 648.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (dragX <= 0) dragX = 0;
        param.leftMargin = (int) (dragX + dragFigure.getWidth() > displayMetrics.widthPixels ? displayMetrics.widthPixels - dragFigure.getWidth() : dragX);
        if (dragY < 0) dragY = 0;
        param.topMargin = (int) ((dragY + dragFigure.getHeight()) > displayMetrics.heightPixels ? displayMetrics.heightPixels - dragFigure.getHeight() : dragY);
        dragFigure.setLayoutParams(param);
    }

    @Override
    public void setHints()
    {
        // Computes and caches the hint; showHint reads only this cached array, so it must be
        // refreshed after the board changes.
        this.hints = checkHints();
    }

    @Override
    public int[] getHints()
    {
        return hints;
    }

    /**
     * Ends a drag. The figure is placed only when figures holds exactly its volume, which
     * drawFigureAt records only when every target cell is open; otherwise the tile returns to the
     * tray.
     */
    private void stopFigureMove(final FigureLayout elemView, final Figure fig, boolean isReset, float x, float y)
    {
        if (figures.size() == fig.getVolume())
        {
            elemView.setVisibility(View.INVISIBLE);
            figuresSet.remove(fig);
            // The game stays busy after a placement until restoreLastMove or the next level clears
            // it.
            game.setBusy(true);
            // Copies the points because figures is cleared later while the recorded placement must
            // keep them.
            Vector<Point> tmp = new Vector<>();
            tmp.addAll(figures);
            placedFiguresPoints.add(tmp);
            placedFigures.add(fig);
            placedLayouts.add(elemView);
            destroyCells(figures, fig);
            // Advances the tutorial so the hand moves to the next figure.
            step++;
        }
        else
        {
            elemView.setVisibility(View.VISIBLE);
        }
        showTutorial();
        blocksmasterActivity.updateVideoButton();
        movingOrigialFigure = null;
        // After a placement destroyCells has already cleared figures, so this only removes a
        // preview left by a failed drop.
        deselectCells();
        figures.clear();
        blocksmasterActivity.notifyBoardAdater();
        try
        {
            main.removeView(dragFigure);
            dragFigure = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Previews fig with its anchor at point. The first pass counts target cells inside the board
     * that are open CellElem cells. The second runs only when that count equals the volume, so a
     * partial fit draws nothing. For example points (0,0), (0,1), (1,0) at (2,3) need (2,3), (2,4)
     * and (3,3) all open.
     */
    private void drawFigureAt(final Figure fig, Point point)
    {

        int freeCells = 0;
        Point dp = new Point(0, 0);
        for (Point p : fig.getPoints())
        {
            int roffset = point.getRow() + p.getRow() - dp.getRow();
            int coffset = point.getCol() + p.getCol() - dp.getCol();

            // Cells outside the board are skipped, which leaves the count short so the figure is
            // not drawn.
            if (roffset < 0 || coffset < 0 || roffset >= board.getRows() || coffset >= board.getCols()) continue;
            if (board.get(roffset, coffset) instanceof CellElem)
            {
                freeCells++;
            }
        }
        if (freeCells <= 0)
        {
            dp = null;
        }
        if (freeCells == fig.getVolume())
        {
            for (Point p : fig.getPoints())
            {
                int roffset = point.getRow() + p.getRow() - dp.getRow();
                int coffset = point.getCol() + p.getCol() - dp.getCol();
                if ((board.get(roffset, coffset) instanceof CellElem))
                {
                    if (board.get(roffset, coffset).getImage() != null)
                    {
                        board.get(roffset, coffset).getImage().setCallback(null);
                    }
                    // Paints the preview cell with the figure's image at reduced opacity and
                    // records it for stopFigureMove and deselectCells.
                    board.get(roffset, coffset).setBackgroundDrawable(blocksmasterActivity.getResources().getDrawable(R.drawable.ball_0));
                    board.get(roffset, coffset).setImage(resHandler.getResource(fig.getSpecType()));
                    ((CellElem) board.get(roffset, coffset)).setCustomAlpha(130);
                    ((CellElem) board.get(roffset, coffset)).setCustomAlpha(130);
                    figures.add(new Point(roffset, coffset));
                }
            }
        }
        fieldLayout.invalidate();
    }

    /**
     * Finds the first level hint whose figure equals a figure still in figuresHint that is also,
     * by identity, still in figuresSet. Returns {1, hint index, figuresHint index}, or {0, -1, -1}
     * when none qualifies. For example if hint 0's figure is already placed and hint 1 matches
     * figuresHint[2], the result is {1, 1, 2}.
     */
    public int[] checkHints()
    {
        int[] hintRes = new int[3];
        hintRes[0] = 0;
        hintRes[1] = -1;
        hintRes[2] = -1;
        for (int k = 0; k < level.getHints().size(); k++)
        {
            for (int i = 0; i < figuresSet.size(); i++)
            {
                for (int j = 0; j < figuresHint.size(); j++)
                {
                    if (level.getHints().get(k).getFig().equalsToFigure(figuresHint.get(j)) && figuresSet.get(i) == figuresHint.get(j))
                    {
                        hintRes[0] = 1;
                        hintRes[1] = k;
                        hintRes[2] = j;
                        break;
                    }
                }
                // The flag check after each inner loop exits all three loops at the first match.
                if (hintRes[0] > 0) break;
            }
            if (hintRes[0] > 0) break;
        }
        return hintRes;
    }

    /**
     * Plays a hint: frees the target cells, animates the figure from its tray tile to the board
     * and places it after one second. The window ignores touches until then.
     */
    @Override
    public void showHint()
    {
        if (hints != null && hints[0] > 0)
        {
            this.blocksmasterActivity.getShowVideoButton().setOnClickListener(null);
            blocksmasterActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            // The hint position's x is used as the row and y as the column, matching Point(row,
            // col) elsewhere.
            Point beginPoint = new Point(level.getHints().get(hints[1]).getPos().x, level.getHints().get(hints[1]).getPos().y);
            Set<Integer> hintRows = new HashSet<Integer>();
            int targetCol = Integer.MAX_VALUE;
            for (Point p : level.getHints().get(hints[1]).getFig().getPoints())
            {
                int roffset = beginPoint.getRow() + p.getRow();
                int coffset = beginPoint.getCol() + p.getCol();
                hintRows.add(roffset);
                // Target cells are collected in figures so the delayed placement can pass them to
                // destroyCells.
                figures.add(new Point(roffset, coffset));
                if (coffset < targetCol) targetCol = coffset;
            }
            double rowSum = 0;
            for (int row : hintRows)
            {
                rowSum += row;
            }
            // The animation aims at the leftmost target column and the rounded-up mean target row,
            // for example rows {2, 3} give 3; for a one-row figure the target moves down one cell
            // height.
            int targetRow = (int) Math.ceil(rowSum / hintRows.size());
            float destY = board.get(targetRow, targetCol).getY();
            float destX = board.get(targetRow, targetCol).getX();
            if (hintRows.size() == 1)
            {
                destY += board.get(targetRow, targetCol).getHeight();
            }
            // Each target cell covered by a placed figure lifts that whole figure: its cells
            // become open CellElem cells, the figure returns to figuresSet and its tile reappears.
            // break mainloop stops iterating the vector that was just changed.
            for (Point p : level.getHints().get(hints[1]).getFig().getPoints())
            {
                int roffset = beginPoint.getRow() + p.getRow();
                int coffset = beginPoint.getCol() + p.getCol();
                // find and remove obstructing figure
                mainloop:
                for (Vector<Point> v : placedFiguresPoints)
                {
                    int index = placedFiguresPoints.indexOf(v);
                    for (Point pv : v)
                    {
                        if (pv.getCol() == coffset && pv.getRow() == roffset)
                        {
                            Vector<Point> liftedPoints = placedFiguresPoints.remove(index);
                            for (Point liftedPoint : liftedPoints)
                            {
                                fieldLayout.removeView(board.get(liftedPoint.getRow(), liftedPoint.getCol()));
                                board.insert(liftedPoint.getRow(), liftedPoint.getCol(), new CellElem(blocksmasterActivity, game, liftedPoint.getRow(), liftedPoint.getCol(), Type.BALL_0));
                                board.get(liftedPoint.getRow(), liftedPoint.getCol()).setBackgroundDrawable(blocksmasterActivity.getResources().getDrawable(R.drawable.ball_0));
                                board.get(liftedPoint.getRow(), liftedPoint.getCol()).setPadding(0);
                                addViewToGrid(board.get(liftedPoint.getRow(), liftedPoint.getCol()));
                            }
                            figuresSet.add(placedFigures.remove(index));
                            placedLayouts.remove(index).setVisibility(View.VISIBLE);
                            fieldLayout.invalidate();
                            blocksmasterActivity.notifyBoardAdater();
                            break mainloop;
                        }
                    }
                }
            }
            // A new floating copy starts at the hinted tile's x and the tray's y and moves over
            // the same 1000 ms the placement waits.
            dragFigure = new FigureLayout(blocksmasterActivity, (int) (displayMetrics.widthPixels / 2.5));
            final FigureLayout elemView = figuresLayouts.get(hints[2]);
            final Figure fig = figuresHint.get(hints[2]);
            elemView.setVisibility(View.INVISIBLE);
            try
            {
                if (figuresHint.get(hints[2]) != null)
                {
                    addFigureCells(dragFigure, fig, cellSize);
                    main.addView(dragFigure);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            dragFigure.setX(elemView.getX());
            dragFigure.setY(main.findViewById(R.id.figuresLayout).getY());
            dragFigure.animate().translationX(destX).translationY(destY).setDuration(1000).start();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // Marks the figure so tapping and restoreLastMove cannot lift it, then records
                    // the placement the same way stopFigureMove does.
                    fig.setSetByHint(true);
                    figuresSet.remove(fig);
                    game.setBusy(true);
                    Vector<Point> tmp = new Vector<>();
                    tmp.addAll(figures);
                    placedFiguresPoints.add(tmp);
                    placedFigures.add(fig);
                    // Removing the tile here matches the figuresHint removal below, keeping both
                    // lists on the same indices.
                    figuresLayouts.remove(elemView);
                    placedLayouts.add(elemView);
                    destroyCells(figures, fig);
                    blocksmasterActivity.updateVideoButton();
                    deselectCells();
                    figures.clear();
                    blocksmasterActivity.notifyBoardAdater();
                    main.removeView(dragFigure);
                    dragFigure = null;
                    // Touch input is enabled again only once the hinted figure is placed.
                    blocksmasterActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    blocksmasterActivity.updateHintsButton();
                }
            }, 1000);
            // These lines run at once, before the delayed placement; the runnable already holds
            // fig and elemView. Because hints holds ints, the remove calls drop entries by index.
            saves.setNumberOfHints(saves.getNumberOfHints() - 1);
            figuresHint.remove(hints[2]);
            level.getHints().remove(hints[1]);
        }
        blocksmasterActivity.updateVideoButton();
    }

    /**
     * Sizes tile cells so the figure's volume fits the tile width, giving larger figures smaller
     * cells.
     */
    private void addFigureCells(FigureLayout parent, Figure figure)
    {
        addFigureCells(parent, figure, parent.getFigureWidth() / figure.getVolume());
    }

    private void addFigureCells(FigureLayout parent, Figure figure, int cellSize)
    {
        int cols = 0, rows = 0;
        for (Point p : figure.getMainPoints())
        {
            if (p.getCol() + 1 > cols) cols = p.getCol() + 1;
            if (p.getRow() + 1 > rows) rows = p.getRow() + 1;
        }
        // Adds one cell view per point of the figure, offset by its row and column times cellSize.
        for (Point p : figure.getMainPoints())
        {
            CellElem viewB = new CellElem(blocksmasterActivity, game, 0, 0, figure.getSpecType());
            RelativeLayout.LayoutParams paramB = new RelativeLayout.LayoutParams(cellSize, cellSize);
            paramB.leftMargin = cellSize * p.getCol();
            paramB.topMargin = cellSize * p.getRow();
            parent.addView(viewB, paramB);
        }
    }

    /**
     * True if at least one figure still in the tray fits somewhere on the board.
     */
    @Override
    public boolean figureExist()
    {
        for (Figure f : figuresSet)
        {
            if (figureExist(f)) return true;
        }
        return false;
    }

    /**
     * Tries every board cell as the figure's top-left anchor and counts the points that land in
     * bounds on cells where isElemAt holds. The figure fits only when all of its points do.
     */
    private boolean figureExist(final Figure f)
    {
        if (f == null) return false;
        for (int boardRow = 0; boardRow < board.getRows(); ++boardRow)
        {
            for (int boardCol = 0; boardCol < board.getCols(); ++boardCol)
            {
                int c = 0;
                for (Point point : f.getPoints())
                {
                    if (point.getRow() + boardRow < board.getRows() && point.getCol() + boardCol < board.getCols() && board.isElemAt(point.getRow() + boardRow, point.getCol() + boardCol))
                    {
                        c++;
                    }
                }
                if (f.getVolume() == c) return true;
            }
        }
        return false;
    }

    /**
     * Turns each cell in indexes into a CellEmpty showing the figure's image, then clears figures
     * and asks the activity to check whether the level is solved. It always returns true.
     */
    public boolean destroyCells(final Vector<Point> indexes, final Figure fig)
    {
        // Sound and vibration run on a new thread for every placement.
        new Thread(feedbackRunnable).start();
        for (int i = 0; i < indexes.size(); ++i)
        {
            fieldLayout.removeView(board.get(indexes.get(i).getRow(), indexes.get(i).getCol()));
            Cell emptyCell = new CellEmpty(blocksmasterActivity, game, indexes.get(i).getRow(), indexes.get(i).getCol());
            emptyCell.setPadding(0);
            emptyCell.setPaddingProc(0);
            board.insert(indexes.get(i).getRow(), indexes.get(i).getCol(), emptyCell);
            board.get(indexes.get(i).getRow(), indexes.get(i).getCol()).setBGImage(resHandler.getResource(Type.BALL_0));
            board.get(indexes.get(i).getRow(), indexes.get(i).getCol()).setImage(resHandler.getResource(fig.getSpecType()));
            board.get(indexes.get(i).getRow(), indexes.get(i).getCol()).setPadding(0);
            // The cell view is swapped in the board and re-added to the field so the grid shows
            // the placed figure.
            addViewToGrid(board.get(indexes.get(i).getRow(), indexes.get(i).getCol()));
        }
        blocksmasterActivity.notifyBoardAdater();
        figures.clear();

        blocksmasterActivity.checkSolutions(this);
        return true;
    }

    /**
     * Plays sound 1 and vibrates; run on a background thread by destroyCells.
     */
    Runnable feedbackRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            SoundManager.getInstance().playSound(1);
            VibroManager.getInstance().vibrate();
        }
    };

    /**
     * On success plays sound 3, updates the saved counters and moves to the next level after 1500
     * ms. On failure plays sound 4 and undoes the last placement after 1000 ms.
     */
    @Override
    public void showEndLevelDialog(final boolean complete)
    {
        if (complete)
        {
            SoundManager.getInstance().playSound(3);
            saves.increaseGamesNum();
            saves.setGlobalSavedTOTALScore(-1, Mode.BLOCKS.name().toUpperCase());
            PerfTracker.getInstance().registerLevelDone();
        }
        else
        {
            SoundManager.getInstance().playSound(4);
        }
        String msg = "\n" + String.format(blocksmasterActivity.getResources().getString(R.string.level_done), level.getUIName());
        if (complete)
        {
            saves.setSavedTOTALGames(saves.getSavedTOTALGames(Mode.BLOCKS.name().toUpperCase()) + 1, Mode.BLOCKS.name().toUpperCase());
        }

        int showDialogDelay;
        if (!complete)
        {
            msg = "\n" + blocksmasterActivity.getResources().getString(R.string.level_failure) + "\n";
            showDialogDelay = 1000;
        }
        else
        {
            showDialogDelay = 1500;
        }
        blocksmasterActivity.showScreenText(msg, showDialogDelay);
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Skips the delayed action if no level is set when the delay ends.
                if (level == null)
                {
                    return;
                }
                if (complete)
                {
                    levelComplete();
                }
                else
                {
                    restoreLastMove();
                }
            }
        }, showDialogDelay);
    }

    /**
     * Unlocks the finished level, then starts a newly generated level for the current level
     * number.
     */
    public void levelComplete()
    {
        GameData.getInstance().unlockLevel(level);
        start(Generator.generateNewLevel(GameData.getInstance().getLevelNumber()));
    }

    /**
     * Restores every cell listed in figures to the plain ball background with no image and full
     * opacity, undoing a preview.
     */
    @Override
    public void deselectCells()
    {
        for (Point tmp : figures)
        {
            board.get(tmp.getRow(), tmp.getCol()).setBackgroundDrawable(blocksmasterActivity.getResources().getDrawable(R.drawable.ball_0));
            board.get(tmp.getRow(), tmp.getCol()).setImage(null);
            if ((board.get(tmp.getRow(), tmp.getCol()) instanceof CellElem))
            {
                ((CellElem) board.get(tmp.getRow(), tmp.getCol())).setCustomAlpha(255);
            }
        }
    }

    /**
     * Rebuilds the cells listed in figures; with false each one becomes a fresh open CellElem
     * cell, which is how lifted or undone figures free their cells.
     */
    private void restoreCells(boolean finishedMove)
    {
        blocksmasterActivity.updateVideoButton();
        if (finishedMove)
        {
            fieldLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            fieldLayout.setPadding(fieldLayout.getPaddingLeft(), fieldLayout.getPaddingTop(), fieldLayout.getPaddingRight(), 0);
            for (Point tmp : figures)
            {
                board.get(tmp.getRow(), tmp.getCol()).getParent().bringChildToFront(board.get(tmp.getRow(), tmp.getCol()));
            }
        }
        else
        {
            for (final Point tmp : figures)
            {
                fieldLayout.removeView(board.get(tmp.getRow(), tmp.getCol()));
                board.insert(tmp.getRow(), tmp.getCol(), new CellElem(blocksmasterActivity, game, tmp.getRow(), tmp.getCol(), Type.BALL_0));
                board.get(tmp.getRow(), tmp.getCol()).setBackgroundDrawable(blocksmasterActivity.getResources().getDrawable(R.drawable.ball_0));
                board.get(tmp.getRow(), tmp.getCol()).setPadding(0);
                addViewToGrid(board.get(tmp.getRow(), tmp.getCol()));
            }
        }
        blocksmasterActivity.notifyBoardAdater();
    }

    private void restoreLastMove()
    {
        // Acts only while the three placement vectors have equal length, so their shared indices
        // stay valid.
        if ((placedFiguresPoints.size() == placedFigures.size() && placedFiguresPoints.size() == placedLayouts.size()))
        {
            int i = placedFiguresPoints.size() - 1;
            // Undoes only the latest placement, and only if a hint did not place it; the busy
            // state is cleared either way.
            if (i > -1 && !placedFigures.get(i).isSetByHint())
            {
                // figures temporarily points at the stored vector, so clearing it below empties
                // that vector just before it is removed.
                figures = placedFiguresPoints.get(i);
                restoreCells(false);
                figuresSet.add(placedFigures.get(i));
                figures.clear();
                placedLayouts.get(i).setVisibility(View.VISIBLE);
                placedLayouts.remove(i);
                placedFiguresPoints.remove(i);
                placedFigures.remove(i);
            }
            game.setBusy(false);
            blocksmasterActivity.notifyBoardAdater();
        }
    }

    /**
     * Tutorial progress: incremented on each placement and decremented on each lift; the hand
     * points at the first figure at step 0 and the second at step 1.
     */
    int step = 0;
    ImageView hand = null;

    /**
     * The tutorial shows only on level number 0, only while TUTORIAL_DONE is false and only for
     * steps 0 and 1.
     */
    @Override
    public boolean isShowTutorial()
    {
        if (saves.getBooleanParam("TUTORIAL_DONE", false)) return false;
        if (GameData.getInstance().getLevelNumber() > 0) return false;
        if (step > 1)
        {
            saves.getBooleanParam("TUTORIAL_DONE", true);
            return false;
        }
        return true;
    }

    /**
     * Places an animated hand over the tray tile for the current step; it returns at once when the
     * tutorial does not apply.
     */
    @Override
    public void showTutorial()
    {
        if (!isShowTutorial()) return;

        removeHand();
        hand = new ImageView(blocksmasterActivity);
        hand.setImageDrawable(blocksmasterActivity.getResources().getDrawable(R.drawable.hand));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // With width 1080, l is 180, so the hand sits at 333 pixels for step 0 and one tile
        // further right, at 513, for step 1.
        int l = displayMetrics.widthPixels / 6;
        params.width = displayMetrics.widthPixels / 4;
        params.height = displayMetrics.widthPixels / 4;
        params.leftMargin = (int) (l * 1.85) + (step == 1 ? (displayMetrics.widthPixels / 6) : 0);
        params.topMargin = displayMetrics.heightPixels - (displayMetrics.widthPixels / 5);

        // The hand shrinks from double size over 500 ms, then rises by heightPixels/2.4 over 1300
        // ms, ending 1800 ms after it starts.
        final AnimationSet sa = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, (float) (displayMetrics.heightPixels * -1 / 2.4));
        translateAnimation.setDuration(1300);
        translateAnimation.setStartOffset(500);
        ScaleAnimation scaleAnimation = new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        sa.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // After each run the hand hides, restarts 400 ms later and switches to the circle
                // image 500 ms after that, looping until removeHand sets hand to null.
                if (hand != null)
                {
                    hand.setVisibility(View.INVISIBLE);
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (hand != null)
                            {
                                hand.setImageDrawable(blocksmasterActivity.getResources().getDrawable(R.drawable.hand));
                                hand.startAnimation(sa);
                                new Handler().postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if (hand != null)
                                            hand.setImageDrawable(blocksmasterActivity.getResources().getDrawable(R.drawable.hand_circle));
                                    }
                                }, 500);
                            }
                        }
                    }, 400);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });
        sa.addAnimation(scaleAnimation);
        sa.addAnimation(translateAnimation);
        hand.setAnimation(sa);
        sa.start();
        hand.setLayoutParams(params);
        main.addView(hand);
        // Switches to the circle image once the first shrink ends.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (hand != null)
                    hand.setImageDrawable(blocksmasterActivity.getResources().getDrawable(R.drawable.hand_circle));
            }
        }, 500);
    }

    /**
     * Setting hand to null also stops the animation loop, since each delayed step checks for null
     * first.
     */
    private void removeHand()
    {
        if (hand != null)
        {
            if (hand.getAnimation() != null)
            {
                hand.clearAnimation();
            }
            if (hand.getParent() != null)
            {
                ((ViewGroup) hand.getParent()).removeView(hand);
            }
            hand = null;
        }
    }

    @Override
    public Level getLevel()
    {
        return level;
    }

    @Override
    public ArrayList<Figure> getFiguresSet()
    {
        return figuresSet;
    }

    @Override
    public ArrayList<Figure> getFiguresHint()
    {
        return figuresHint;
    }

    @Override
    public RelativeLayout getFieldLayout()
    {
        return fieldLayout;
    }

    @Override
    public FigureLayout getDragFigure()
    {
        return dragFigure;
    }

    @Override
    public FigureLayout getMovingOrigialFigure()
    {
        return movingOrigialFigure;
    }

    @Override
    public Mode getMode()
    {
        return mode;
    }

    /**
     * Returns the live preview vector, not a copy.
     */
    @Override
    public Vector<Point> getFigures()
    {
        return figures;
    }

    @Override
    public void setDragFigure(View dragView)
    {
        this.dragFigure = (FigureLayout) dragView;
    }

    @Override
    public LinearLayout getScoreLayout()
    {
        return scoreLayout;
    }

    @Override
    public Board getBoard()
    {
        return board;
    }

    @Override
    public Game getGame()
    {
        return game;
    }

    /**
     * Recreates the resource handler on demand if it is null, then returns the drawable for the
     * type.
     */
    @Override
    public Drawable getResource(Type type)
    {
        if (resHandler == null)
        {
            resHandler = new ResourceHandler(blocksmasterActivity);
        }
        return resHandler.getResource(type);
    }

}
