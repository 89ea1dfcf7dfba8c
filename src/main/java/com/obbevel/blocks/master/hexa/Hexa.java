/*
 * Runs one puzzle mode on a hexagonal board where the player drags multi-cell figures from a
 * bottom row onto open cells. start(Level) resets state and builds a fresh Game and Board, then
 * initGameField lays out a score strip, the field of hex cell views and one slot per figure. A
 * drag creates a floating copy (startFigureMove), highlights the cells under it while moving
 * (moveFigureMove, drawFigureAt) and, on release, stopFigureMove places the figure only if every
 * cell matched, handing off to destroyCells and the activity's solution check. Placements are
 * recorded in three parallel vectors indexed together, so a tap, a failed level or a hint can undo
 * one by removing the same index from all three. Hex sizes are cached in fields and recomputed
 * only on reset, so padding must be settled before cells are positioned.
 */
package com.obbevel.blocks.master.hexa;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obbevel.blocks.master.MainActivity;
import com.obbevel.blocks.master.MastersMode;
import com.obbevel.blocks.master.Mode;
import com.obbevel.blocks.master.R;
import com.obbevel.blocks.master.SavesHandler;
import com.obbevel.blocks.master.hexa.figures.Figure;
import com.obbevel.blocks.master.hexa.figures.FigureLayout;
import com.obbevel.blocks.master.hexa.levels.Generator;
import com.obbevel.blocks.master.hexa.levels.Level;
import com.obbevel.blocks.master.hexa.levels.LevelsBuilder;
import com.obbevel.blocks.master.hexa.levels.LevelsUtil;
import com.obbevel.blocks.master.util.GameData;
import com.obbevel.common.Game;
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
 * Holds the view tree, the cached hex geometry and the placement history for the current level;
 * MainActivity drives it through the MastersMode methods.
 */
public class Hexa implements MastersMode {

    MainActivity mainActivity;
    HashMap<String, Type> typeHashMap = new HashMap<String, Type>();
    RelativeLayout fieldLayout = null;
    private Board board = null;
    private Game game;
    Mode mode;
    boolean started = false;
    LinearLayout figuresLayout;
    ArrayList<FigureLayout> figuresLayouts = new ArrayList<FigureLayout>();
    ArrayList<Figure> figuresSet = new ArrayList<Figure>();
    ArrayList<Figure> figuresHint = new ArrayList<Figure>();
    /**
     * Cached hex edge length in pixels; -1 or any non-positive value makes getGranSize compute it
     * again.
     */
    int gran = -1;
    /**
     * Cached half height of a hex (edge times cos 30), which is also the downward shift of odd
     * columns; non-positive means not yet computed.
     */
    int vertH = -1;
    /**
     * Set by setHints to the result of checkHints: a found flag, an index into the level's hint
     * list and an index into figuresHint.
     */
    public int[] hints;
    /**
     * Floating copy shown during a drag or a hint animation; while it is non-null a second
     * ACTION_DOWN on a slot is refused.
     */
    FigureLayout dragFigure = null;
    FigureLayout movingOrigialFigure = null;
    /**
     * These three vectors are kept in step: entry i in each describes the same placement (its
     * board points, its figure, its slot layout), so every undo removes the same index from all
     * three.
     */
    Vector<Vector<Point>> placedFiguresPoints = new Vector<>();
    Vector<Figure> placedFigures = new Vector<>();
    Vector<FigureLayout> placedLayouts = new Vector<>();
    Level level;
    SavesHandler saves;
    int paddingX = 0, paddingY = 0;
    Handler handler;
    /**
     * Cells currently highlighted for the dragged figure or a hint target; drawFigureAt fills it,
     * deselectCells and destroyCells read it, and the undo paths replace it with the removed
     * placement's points.
     */
    Vector<Point> figures = new Vector<>();
    Figure removed = null;
    DisplayMetrics displayMetrics;
    int scoreViewSize;
    int gapX, gapY;
    public RelativeLayout main;
    private LinearLayout scoreLayout;
    private ResourceHandler resHandler;
    /**
     * Started on a new thread by destroyCells so sound and vibration accompany every placement.
     */
    Runnable feedback = new Runnable() {
        @Override
        public void run() {
            SoundManager.getInstance().playSound(1);
            VibroManager.getInstance().vibrate();
        }
    };

    /**
     * Display metrics are read once here; every size in this class is derived from widthPixels and
     * heightPixels.
     */
    public Hexa(MainActivity mainActivity, SavesHandler saves) {
        this.mainActivity = mainActivity;
        this.saves = saves;
        game = new Game(mainActivity, 0.0);
        handler = new Handler();
        displayMetrics = new DisplayMetrics();
        this.mainActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        resHandler = new ResourceHandler(mainActivity);
        mode = Mode.HEXA;
    }

    /**
     * Starting is skipped while the activity is finishing, since the views it would build belong
     * to that activity.
     */
    public void start(Level level) {
        if (mainActivity.isFinishing()) {
            return;
        }
        // A failure to store the level is only logged, so the level still starts.
        try {
            LevelsBuilder.storeLevel(saves, level);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The saved score counter goes up by one on every start, including restarts of the same
        // level.
        saves.setSavedScore(saves.getSavedScore() + 1);
        main = (RelativeLayout) mainActivity.mainGameView;
        main.setGravity(Gravity.FILL_VERTICAL);
        main.setBackgroundResource(R.drawable.back);
        this.level = level;
        started = false;
        // A fresh Game per level replaces the one made in the constructor; initGameField clears
        // its busy flag once the field is built.
        game = new Game(mainActivity, 0.0);
        placedFiguresPoints = new Vector<>();
        placedFigures = new Vector<>();
        placedLayouts = new Vector<>();
        // The highlight vector is emptied in place so no cell of the previous board is referenced.
        figures.removeAllElements();
        removed = null;

        // The board must exist before initGameField, because every geometry getter reads
        // board.getCols().
        board = new Board(this.level.getRows(), this.level.getCols());
        game.initGame(board);
        initGameField(this.level);
        mainActivity.resetInactiveEvents();
        mainActivity.checkIfUserInactive();
        if (mainActivity.isInFront()) {
            MusicManager.getInstance().play();
        }
    }

    @Override
    public void start() {
        if (!saves.getBooleanParam("subscription_issued", true)) {
            saves.setStringParam("Selected.Mode", Mode.BLOCKS.name().toUpperCase());
            mainActivity.setSelectedMode();
            mainActivity.start(false);
        } else {
            start(LevelsBuilder.restoreLevel(saves));
        }
    }

    @Override
    public void setHints() {
        // The result is cached so showHint uses the same hint and figure indices that were checked
        // here.
        hints = checkHints();
    }

    @Override
    public int[] getHints() {
        return hints;
    }

    /**
     * Builds the screen in a fixed order: score strip, padding from setupGrid, cell views, then
     * the figure slots, because cell positions depend on the padding and the slots depend on the
     * cell size.
     */
    private void initGameField(Level level) {
        // Clears the previous level's views, since the same main layout is reused for every level.
        main.removeAllViews();
        scoreLayout = new LinearLayout(mainActivity);
        scoreLayout.setBackgroundDrawable(mainActivity.getResources().getDrawable(R.drawable.trans_back));
        scoreLayout.setHorizontalGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // This id is what the field's BELOW rule refers to, so it must be set before the field is
        // added.
        scoreLayout.setId(R.id.scoreLayout);
        main.addView(scoreLayout);

        // The field handles only taps that take a placed figure back; placing figures is driven by
        // the slots' touch listener.
        fieldLayout = new RelativeLayout(mainActivity) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Touches are ignored while the game is busy, which stopFigureMove and the hint
                // placement set.
                if (game.isBusy()) {
                    return false;
                }

                // The hex hit test returns null when the touch is above the padded area or right
                // of it; those touches are not consumed.
                Point point = getGridCell(event.getX(), event.getY(), fieldLayout, board);
                if (point == null) {
                    return false;
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A new touch cancels any pending hint callback in the activity.
                    mainActivity.hintHandler.removeCallbacks(mainActivity.hintThread);

                    // tapping a placed figure takes it back to the figures set
                    for (Vector<Point> points1 : placedFiguresPoints) {
                        // indexOf gives the position shared by all three placement vectors.
                        int index1 = placedFiguresPoints.indexOf(points1);
                        // Figures placed by a hint can never be taken back by tapping.
                        if (!placedFigures.get(index1).isSetByHint()) {
                            for (Point point1 : points1) {
                                if (point1.getCol() == point.getCol() && point1.getRow() == point.getRow()) {
                                    // The removed point list becomes figures so restoreCells turns
                                    // exactly those cells back into open cells; returning right
                                    // after the removal keeps the for-each loop from continuing
                                    // over a modified vector, which would throw
                                    // ConcurrentModificationException.
                                    figures = placedFiguresPoints.remove(index1);
                                    restoreCells(false);
                                    figuresSet.add(placedFigures.remove(index1));
                                    figures.clear();
                                    placedLayouts.remove(index1).setVisibility(View.VISIBLE);
                                    mainActivity.updateVideoButton();
                                    mainActivity.notifyBoardAdater();
                                    return true;
                                }
                            }
                        }
                    }
                }
                // Releasing the finger restarts the activity's inactivity check.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mainActivity.checkIfUserInactive();
                }
                return false;
            }
        };
        try {
            mainActivity.updateHeader();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The gaps add to the padding and to the width used for hex sizes; both are zero in this
        // mode.
        gapY = 0;
        gapX = 0;
        // Passing -1 makes setupGrid measure the score strip; it also resets paddingX and
        // paddingY.
        setupGrid(fieldLayout, scoreLayout, level.getFigures().size(), board, -1);

        int sz = displayMetrics.widthPixels;

        // reference field size the level is scaled against
        int lvlSize = 10;
        // Picks a reference field size from the level's larger side: 5x5 gives 7, 8x8 gives 8, 9x9
        // gives 9, 10x10 keeps 10 and more than 10 in either dimension gives 11.
        int base = level.getCols() <= 7 && level.getRows() <= 7 ? 7 : 8;
        if (level.getCols() > base || level.getRows() > base)
            base = 9;
        if (level.getCols() <= base && level.getRows() <= base)
            lvlSize = base;
        if (level.getCols() > lvlSize || level.getRows() > lvlSize)
            lvlSize = 11;
        // When rows exceed columns the row count minus one is compared, since the half-row shift
        // of odd columns adds height.
        int size = level.getRows() > level.getCols() ? level.getRows() - 1 : level.getCols();
        if (size < lvlSize) {
            // A smaller level gets extra padding so its cells keep the reference size; for width
            // 1080, no padding, reference 7 and a 5x5 level, extra is 2 * 1080 / 7 = 308.
            int extra = (lvlSize - size) * (sz - paddingX) / lvlSize;
            paddingX += extra;
            paddingY += extra;
        }
        // Half the padding goes to each side and the top, and only a quarter to the bottom.
        fieldLayout.setPadding(paddingX / 2 + gapX, paddingY / 2 + gapY, paddingX / 2 + gapX, paddingY / 4 + gapY);

        LevelsUtil.fillBoard(mainActivity, game, board, level);

        // Both caches are reset here because the padding just changed; without this cell views
        // would keep sizes from the old padding.
        cellSize = getCellSize(true);
        vertH = getVertH(true);
        for (int i = 0; i < board.getRows(); i++) {
            for (int j = 0; j < board.getCols(); j++) {
                // Every board cell gets its hex position inside the field.
                addViewToGrid(board.get(i, j));
            }
        }

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The field sits below the score strip and is centred horizontally.
        params2.addRule(RelativeLayout.BELOW, R.id.scoreLayout);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        fieldLayout.setId(R.id.fieldLayout);
        main.addView(fieldLayout, params2);

        figuresLayout = new LinearLayout(mainActivity);
        figuresLayout.setBackgroundDrawable(mainActivity.getResources().getDrawable(R.drawable.trans_back));
        figuresLayout.setGravity(Gravity.CENTER);

        final int holdElemShiftY = displayMetrics.widthPixels;
        figuresLayouts = new ArrayList<FigureLayout>();
        figuresSet = new ArrayList<>();
        figuresHint = new ArrayList<>();
        // Each slot is a square of width / slots, with at least 6 slots so a few figures don't get
        // oversized slots; 4 figures at width 1080 give 180 px each.
        int slots = level.getFigures().size() < 7 ? 6 : level.getFigures().size();
        for (final Figure fig : level.getFigures()) {
            // Each slot gets its own FigureLayout sized to one slot width; figuresLayouts and
            // figuresHint are filled in the same order, so one index addresses both.
            FigureLayout figLayout = new FigureLayout(mainActivity, displayMetrics.widthPixels / slots);
            figLayout.setGravity(Gravity.CENTER);
            figuresLayouts.add(figLayout);
            figuresSet.add(fig);
            figuresHint.add(fig);
            // The two-argument form draws a mini preview scaled to the slot, not to the board.
            addFigureCells(figLayout, fig);
            figuresLayout.addView(figLayout,
                    displayMetrics.widthPixels / slots, displayMetrics.widthPixels / slots);
            figLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (game.isBusy()) {
                        return false;
                    }
                    if (fig == null) return false;
                    // Moves only reposition the floating copy that ACTION_DOWN created; without
                    // one they are consumed and ignored.
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        if (dragFigure != null) {
                            // The offset turns the slot-relative finger x into a screen x: the
                            // slot's left edge minus half the floating copy's width minus a fifth
                            // of a cell.
                            moveFigureMove(figLayout, fig, event.getX(), event.getY(), holdElemShiftY, view.getLeft() - dragFigure.getWidth() / 2 - cellSize / 5);
                        }
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // An invisible slot holds a figure that is already placed, so it cannot be
                        // dragged again.
                        if (figLayout.getVisibility() == View.INVISIBLE) {
                            return false;
                        }
                        mainActivity.hintHandler.removeCallbacks(mainActivity.hintThread);
                        // Only one drag runs at a time; a second finger on another slot is
                        // refused.
                        if (dragFigure == null) {
                            startFigureMove(fig);
                        } else {
                            return false;
                        }
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        stopFigureMove(figLayout, fig, false, event.getX(), event.getY());
                        return true;
                    }
                    return false;
                }
            });
        }

        // The figure row spans the screen width, is a fifth of the width tall and sits just above
        // the banner.
        params2 = new RelativeLayout.LayoutParams(
                displayMetrics.widthPixels,
                displayMetrics.widthPixels / 5);
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params2.bottomMargin = mainActivity.getBannerHeight();
        figuresLayout.setId(R.id.figuresLayout);
        main.addView(figuresLayout, params2);

        main.invalidate();
        // The field accepts input only from here on.
        game.setBusy(false);
        mainActivity.updateVideoButton();
    }

    /**
     * Full width of one hex cell in pixels (twice the edge), -1 until getCellSize computes it.
     */
    int cellSize = -1;
    int heightField = 0;

    /**
     * Measures the score strip when scoreViewSize is -1, then decides whether the field is limited
     * by height or by width and turns the difference into paddingX or paddingY.
     */
    protected void setupGrid(View fieldLayout, LinearLayout scoreView, int figuresCount, Board board, int scoreViewSize) {
        this.scoreViewSize = scoreViewSize;

        final int pixelsWidth = displayMetrics.widthPixels;
        final int pixelsHeight = displayMetrics.heightPixels;
        int tmpWidthSpec = View.MeasureSpec.makeMeasureSpec(
                pixelsWidth,
                View.MeasureSpec.EXACTLY);
        int tmpHeightSpec = View.MeasureSpec.makeMeasureSpec(
                pixelsHeight,
                View.MeasureSpec.AT_MOST);
        if (scoreViewSize == -1) {
            scoreView.measure(tmpWidthSpec, tmpHeightSpec);
            this.scoreViewSize = scoreView.getMeasuredHeight();
        }

        // The height reserved for the figure row here is width / 6.
        int figuresHeight = pixelsWidth / 6;

        int maxHeight = displayMetrics.heightPixels - this.scoreViewSize - figuresHeight;
        int cellsAcross = pixelsWidth / getCellSize(false);

        int maxCols = board.getRows() > board.getCols() ? board.getRows() : board.getCols();

        maxCols = board.getRows();
        paddingY = paddingX = 0;
        // One row is a full hex height (2 * vertH); the extra half row covers odd columns shifted
        // down by vertH, e.g. vertH 50 and 8 rows give 850 px.
        int h = 2 * getVertH(true);
        int heightField = (int) (h * (board.getRows() + 0.5));
        // A field taller than the space shrinks the width in proportion: width 1080, field 1500,
        // space 1200 gives 1080 / 1.25 = 864, so paddingX is 216, and the cell size is recomputed
        // with it.
        if (heightField > maxHeight) {
            paddingX = (int) (displayMetrics.widthPixels - displayMetrics.widthPixels / ((float) heightField / maxHeight));
            getCellSize(true);
            paddingY = 0;
        } else {
            // Otherwise the spare vertical space becomes paddingY and the width stays full.
            paddingY = maxHeight - heightField;
            paddingX = 0;
        }
    }

    /**
     * Maps a touch to (row, column) by first finding the column band and row band, then using the
     * slanted left edges of the hexes to move to a neighbour.
     */
    protected Point getGridCell(float x, float y, View fieldLayout, Board board) {
        // Half of each padding is the field's leading offset, matching setPadding in
        // initGameField.
        int ty = (int) (y - (paddingY > 0 ? paddingY / 2 : 0));
        if (ty < 0) {
            return null;
        }
        int widthPixels = displayMetrics.widthPixels;
        if (x > widthPixels - paddingX / 2) {
            return null;
        }
        int tx = (int) (x - (paddingX > 0 ? paddingX / 2 : 0));

        // The local gran is half the cached edge, because getGranSize with reset false returns the
        // cached value regardless of its width argument; h3 = 3 * gran is then the column pitch of
        // 1.5 edges and h2 the row pitch.
        int gran = getGranSize(widthPixels - paddingX, board.getCols(), false) / 2;
        int h = getVertH(false);
        int h2 = 2 * h;
        int h3 = 3 * gran;
        int itx = tx / h3;
        int celly = ty / h2;
        tx %= h3;
        ty %= h2;
        // Odd columns sit vertVH lower, so their row bands start at h instead of 0.
        boolean evenCol = (itx & 1) == 0;
        // near the slanted edges the touch may belong to a neighbouring hexagon
        if (tx <= gran) {
            // The angle from the band's corner is compared with the hex edge slope; with half edge
            // 30, vertH 51 and remainder tx 20, ty 28 in an even column, atan(28 / 10) is about 70
            // degrees, not under 60, so the cell stays where the bands put it.
            if (evenCol) {
                if (ty < h) {
                    int alpha = (int) Math.toDegrees(Math.atan(ty / (gran - tx + 0.001)));
                    if (alpha < 60) {
                        celly--;
                        itx--;
                    }
                } else {
                    int alpha = (int) Math.toDegrees(Math.atan(tx / (ty - h + 0.001)));
                    if (alpha < 30) {
                        itx--;
                    }
                }
            } else {
                if (ty < h) {
                    int alpha = (int) Math.toDegrees(Math.atan(tx / (ty + 0.001)));
                    if (alpha >= 30) {
                        celly--;
                    } else {
                        itx--;
                    }
                } else {
                    int alpha = (int) Math.toDegrees(Math.atan((ty - h) / (gran - tx + 0.001)));
                    if (alpha < 60) {
                        itx--;
                    }
                }
            }
        } else if (!evenCol && ty <= h) {
            celly--;
        }
        // Negative results mean the touch was left of or above the first hex; no upper bound is
        // checked here.
        if (celly < 0 || itx < 0) {
            return null;
        }
        // Point takes the row first, then the column.
        return new Point(celly, itx);
    }

    /**
     * Removing the view first lets the same cell be re-added, since adding a view that still has a
     * parent throws IllegalStateException.
     */
    private void addViewToGrid(Cell v) {
        fieldLayout.removeView(v);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                getCellSize(false), getCellSize(false));

        // Columns step by three quarters of a cell and odd columns drop by vertH; with cell 120
        // and vertH 51, cell (2, 3) lands at left 270, top 255.
        params.leftMargin = v.getCol() * getCellSize(false) - v.getCol() * getCellSize(false) / 4;
        params.topMargin = (v.getCol() + 1) % 2 == 0 ?
                v.getRow() * getVertH(false) * 2 + getVertH(false) :
                v.getRow() * getVertH(false) * 2;
        fieldLayout.addView(v, params);
    }

    /**
     * A hex of edge e is e * (1 + 2 sin 30) = 2e wide; the cached value is returned unless reset
     * is passed.
     */
    private int getCellSize(boolean reset) {
        if (cellSize > 0 && !reset) return cellSize;
        return cellSize = (int) ((1 + 2 * Math.sin(toRadians(30))) * getGranSize(displayMetrics.widthPixels - paddingX - gapX, board.getCols(), reset));
    }

    private int getGranSize(int width, int cols, boolean reset) {
        if (gran > 0 && !reset) return gran;
        // n columns span n edges plus (n + 1) half edges; width 1080 and 8 columns give 1080 /
        // 12.5 = 86.
        return gran = (int) ((width / (cols + (cols + 1) * Math.sin(toRadians(30)))));
    }

    private int getVertH(boolean reset) {
        if (vertH > 0 && !reset) return vertH;
        // This always recomputes the edge with reset true, so it also refreshes the cached gran
        // with the current padding; edge 86 gives vertH 74.
        return vertH = (int) (getGranSize(displayMetrics.widthPixels - paddingX - gapX, board.getCols(), true) * Math.cos(toRadians(30)));
    }

    /**
     * The custom sizes are never cached and count only 1.5 edges per column; they size the mini
     * previews in the slots.
     */
    private int getCustomVertH(int width, int cols) {
        return (int) (getCustomGranSize(width, cols) * Math.cos(toRadians(30)));
    }

    private int getCustomGranSize(int width, int cols) {
        return (int) ((width / (cols + cols * Math.sin(toRadians(30)))));
    }

    private double toRadians(int angle) {
        return Math.toRadians(angle);
    }

    /**
     * Hides the slot, shows the floating copy once it has been laid out, converts the finger to a
     * board anchor, highlights the cells under it and finally moves the floating copy, clamped to
     * the screen.
     */
    private void moveFigureMove(View figLayout, Figure fig, float x, float y, int holdElemShiftY, float left) {
        figLayout.setVisibility(View.INVISIBLE);
        movingOrigialFigure = ((FigureLayout) figLayout);
        if (dragFigure.getHeight() != 0)
            dragFigure.setVisibility(View.VISIBLE);
        board.get(0, 0).invalidate();
        // The slot row sits under the field, so adding the score strip and field heights to the
        // slot-relative y gives an approximate screen y.
        float _x = x + left;
        float _y = scoreViewSize +
                fieldLayout.getHeight() + y;
        deselectCells();
        figures.clear();
        int px = paddingX / 2 + gapX;
        // py is the field-relative y of the anchor, placed three quarters of the floating copy's
        // height above the finger so the figure is not hidden under it.
        int py = (int) (_y - paddingY / 2 - gapY - scoreViewSize - dragFigure.getHeight() * 3 / 4);
        int VertS = getVertH(false);
        int HorS = cellSize * 3 / 4;
        // Rounds to the nearest column using the 3/4-cell pitch; with pitch 90 and x 200 inside
        // the field, (200 + 45) / 90 gives column 2.
        int cellx = (int) Math.floor((((int) (_x - px) + HorS / 2) / (HorS)));

        // Odd columns are lowered by one vertH, so that shift is removed before dividing by the
        // row pitch; in an even column with vertH 51 and py 300, (300 + 51) / 102 gives row 3.
        int celly = (cellx + 2) % 2 == 0 ? 0 : VertS;
        celly = (int) Math.floor(((py - celly + VertS) / (VertS * 2)));

        // Figures without a row-0 cell in an even column are anchored one row higher, unless they
        // are alternative figures.
        int cellYDx = fig.isAlterNative() ? 0 : -1;
        boolean hasEvenTopCell = false;
        for (Point p : fig.getPoints()) {
            if ((p.getCol() % 2 == 0) && (p.getRow() == 0)) {
                hasEvenTopCell = true;
                cellYDx = 0;
            }
        }
        final Point p = new Point(celly + cellYDx, cellx);

        // Row -1 is allowed as an anchor because the offset above can lift a figure by one row;
        // anything further off the board clears the highlight instead.
        if (p.getCol() < level.getCols() && p.getCol() >= 0 && p.getRow() < level.getRows() && p.getRow() >= -1) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Drawing errors are only logged so a bad anchor does not end the touch
                    // stream.
                    try {
                        drawFigureAt(fig, p);
                        mainActivity.notifyBoardAdater();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            deselectCells();
            figures.clear();
            mainActivity.notifyBoardAdater();
        }

        // Same vertical offset rule as addFigureCells, so the floating copy lines up with its
        // board-scale cells; the net result is 0 only for a non-alternative figure with a row-0
        // cell in an even column, otherwise minus vertH.
        int bias = getVertH(false) * -1;
        hasEvenTopCell = false;
        for (Point p1 : fig.getPoints()) {
            if ((p1.getCol() % 2 == 0) && (p1.getRow() == 0)) {
                hasEvenTopCell = true;
                bias = 0;
            }
        }

        if (bias == 0 && fig.isAlterNative()) {
            bias = getVertH(false) * -1;
            for (Point p1 : fig.getPoints()) {
                if (((p1.getCol() + 1) % 2 == 0) && (p1.getRow() == 0) && !hasEvenTopCell) {
                    bias += getVertH(false) * -1;
                    break;
                }
            }
        }

        _y += bias;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // The floating copy is kept fully on screen horizontally.
        if (_x <= 0) {
            _x = 0;
        }
        params.leftMargin = (int) ((_x + dragFigure.getWidth()) > displayMetrics.widthPixels ?
                displayMetrics.widthPixels - dragFigure.getWidth()
                : _x);
        // Vertically the copy is kept on screen too; its top is set three quarters of its height
        // above the adjusted finger position.
        _y = _y - dragFigure.getHeight() * 3 / 4 < 0 ? dragFigure.getHeight() * 3 / 4 : _y;
        _y = (_y - dragFigure.getHeight() * 3 / 4 + dragFigure.getHeight()) > displayMetrics.heightPixels
                ? displayMetrics.heightPixels - dragFigure.getHeight() + dragFigure.getHeight() * 3 / 4
                : _y;
        params.topMargin = (int) _y - (dragFigure.getHeight() * 3 / 4);
        dragFigure.setLayoutParams(params);
    }

    private void startFigureMove(Figure fig) {
        // The floating copy is drawn at board cell size and stays invisible until the first move,
        // when its measured height is known.
        dragFigure = new FigureLayout(mainActivity, (int) (displayMetrics.widthPixels / 2.5));
        if (fig != null) {
            try {
                addFigureCells(dragFigure, fig, getCellSize(false), true);
                dragFigure.setVisibility(View.INVISIBLE);
                main.addView(dragFigure);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * drawFigureAt adds points only when the whole figure fits, so a count equal to the volume
     * means a valid drop; any other count puts the figure back in its slot.
     */
    private void stopFigureMove(FigureLayout figLayout, Figure fig, boolean isRepeat, float x, float y) {
        if (figures.size() == fig.getVolume()) {
            figLayout.setVisibility(View.INVISIBLE);
            figuresSet.remove(fig);
            game.setBusy(true);
            // The points are copied because figures is the same vector destroyCells and the lines
            // below clear.
            Vector<Point> vector = new Vector<>();
            vector.addAll(figures);
            placedFiguresPoints.add(vector);
            placedFigures.add(fig);
            placedLayouts.add(figLayout);
            destroyCells(figures, fig);
        } else {
            figLayout.setVisibility(View.VISIBLE);
        }
        mainActivity.updateVideoButton();
        movingOrigialFigure = null;
        deselectCells();
        figures.clear();
        mainActivity.notifyBoardAdater();
        main.removeView(dragFigure);
        dragFigure = null;
    }

    /**
     * Highlights a figure anchored at sp, but only if every cell lands on an open cell.
     */
    private void drawFigureAt(Figure figure, Point sp) {
        // Neighbouring hexes differ by column parity, so a normal figure at an odd column, or an
        // alternative one at an even column, uses the alternate point set.
        boolean swap = false;
        if (
                ((((sp.getCol() + 1) % 2) == 0) && !figure.isAlterNative())
                        ||
                        (((sp.getCol() + 0) % 2) == 0) && (figure.isAlterNative()))
            swap = true;
        Vector<Point> points = swap ? figure.getAlterDrawPoints() : figure.getPoints();
        Point zeroPoint = new Point(0, 0);
        int size = 0;

        // Counts cells that are inside the board and still open (CellElem); with volume 4 and only
        // 3 such cells nothing is highlighted and the drop will be rejected.
        for (Point p : points) {
            int r = sp.getRow() + p.getRow() - zeroPoint.getRow();
            int c = sp.getCol() + p.getCol() - zeroPoint.getCol();
            if (r >= 0 && c >= 0 && r < board.getRows() && c < board.getCols() && board.get(r, c) instanceof CellElem) {
                size++;
            }
        }
        if (size <= 0) {
            size = 0;
            zeroPoint = null;
        }

        // Each highlighted cell gets the figure's image at alpha 130 and is recorded in figures
        // for deselectCells and stopFigureMove.
        if (size == figure.getVolume()) {
            for (Point p : points) {
                int r = sp.getRow() + p.getRow() - zeroPoint.getRow();
                int c = sp.getCol() + p.getCol() - zeroPoint.getCol();
                if (board.get(r, c) instanceof CellElem) {
                    if (board.get(r, c).getImage() != null) {
                        board.get(r, c).getImage().setCallback(null);
                    }
                    board.get(r, c).setBackgroundDrawable(
                            mainActivity.getResources().getDrawable(R.drawable.level1));
                    board.get(r, c).setImage(resHandler.getResource(figure.getSpecType()));
                    ((CellElem) board.get(r, c)).setCustomAlpha(130);
                    ((CellElem) board.get(r, c)).setCustomAlpha(130);
                    figures.add(new Point(r, c));
                }
            }
        }
        fieldLayout.invalidate();
    }

    /**
     * Finds the first level hint whose figure matches a hint figure that is still unplaced (the
     * same object is in figuresSet) and returns {1, hint index, figuresHint index}, or {0, -1, -1}
     * when none matches.
     */
    public int[] checkHints() {
        int[] res = new int[]{0, -1, -1};
        for (int i = 0; i < level.getHints().size(); i++) {
            for (int j = 0; j < figuresSet.size(); j++) {
                for (int k = 0; k < figuresHint.size(); k++) {
                    if (level.getHints().get(i).getFig().equalsToFigure(figuresHint.get(k))) {
                        if (figuresSet.get(j) == figuresHint.get(k)) {
                            res[0] = 1;
                            res[1] = i;
                            res[2] = k;
                            break;
                        }
                    }
                }
                // The inner break leaves only the k loop, so these checks end the outer loops once
                // a match is found.
                if (res[0] > 0) break;
            }
            if (res[0] > 0) break;
        }
        return res;
    }

    @Override
    public void showHint() {
        if (hints != null && hints[0] > 0) {
            mainActivity.getShowVideoButton().setOnClickListener(null);
            mainActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            // The hint's x is used as the row and y as the column.
            final Point sp = new Point(
                    level.getHints().get(hints[1]).getPos().x,
                    level.getHints().get(hints[1]).getPos().y);
            Set<Integer> rowSet = new HashSet<Integer>();

            int colx = Integer.MAX_VALUE;
            for (Point p : level.getHints().get(hints[1]).getFig().getPoints()) {
                int curRow = sp.getRow() + p.getRow();
                int c = sp.getCol() + p.getCol();
                rowSet.add(curRow);
                // The target points go into figures so destroyCells can later clear exactly these
                // cells.
                figures.add(new Point(curRow, c));
                if (c < colx) colx = c;
            }
            double rowSum = 0;
            for (Integer r : rowSet) {
                rowSum += r;
            }
            // The animation aims at the leftmost column and the mean row rounded up; rows 3 and 4
            // give 3.5, so row 4.
            int targetRow = (int) Math.ceil(rowSum / rowSet.size());
            float y = board.get(targetRow, colx).getY();
            float x = board.get(targetRow, colx).getX();
            // A single-row hint is aimed one cell height lower.
            if (rowSet.size() == 1) y += board.get(targetRow, colx).getHeight();

            // figures already lying where the hint goes are taken back first
            for (Point p : level.getHints().get(hints[1]).getFig().getPoints()) {
                int r = sp.getRow() + p.getRow();
                int c = sp.getCol() + p.getCol();

                int k = 0;
                for (Vector<Point> vector : placedFiguresPoints) {
                    int index1 = placedFiguresPoints.indexOf(vector);
                    for (Point point : vector) {
                        if (point.getCol() == c && point.getRow() == r) {
                            // This restores cells inline instead of calling restoreCells, because
                            // figures now holds the hint target, not the removed placement; the
                            // break and the k check stop both loops right after the removal.
                            Vector<Point> points = placedFiguresPoints.remove(index1);
                            for (Point point1 : points) {
                                fieldLayout.removeView(board.get(point1.getRow(), point1.getCol()));
                                board.insert(point1.getRow(), point1.getCol(),
                                        new CellElem(mainActivity, game, point1.getRow(), point1.getCol(), Type.LEVEL_0));
                                board.get(point1.getRow(), point1.getCol()).setBackgroundDrawable(
                                        mainActivity.getResources().getDrawable(R.drawable.level1));
                                board.get(point1.getRow(), point1.getCol()).setPadding(0.0);
                                addViewToGrid(board.get(point1.getRow(), point1.getCol()));
                            }
                            figuresSet.add(placedFigures.remove(index1));
                            placedLayouts.remove(index1).setVisibility(View.VISIBLE);

                            fieldLayout.invalidate();
                            mainActivity.notifyBoardAdater();
                            k = 1;
                            break;
                        }
                    }
                    if (k > 0) {
                        break;
                    }
                }

            }

            // The floating copy starts over the hinted slot at the figure row's height and glides
            // to the target.
            dragFigure = new FigureLayout(mainActivity, (int) (displayMetrics.widthPixels / 2.5));
            final FigureLayout elemView = figuresLayouts.get(hints[2]);
            final Figure fig = figuresHint.get(hints[2]);
            elemView.setVisibility(View.INVISIBLE);
            try {
                if (figuresHint.get(hints[2]) != null) {
                    addFigureCells(dragFigure, fig, getCellSize(false), true);
                    main.addView(dragFigure);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dragFigure.setX(elemView.getX());
            dragFigure.setY(main.findViewById(R.id.figuresLayout).getY());
            dragFigure.animate().translationX(x).translationY(y).setDuration(1000).start();

            // The delay matches the 1000 ms animation, so the figure is placed as the copy arrives
            // and only then are touches enabled again.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Marking it hint-placed protects it from the tap and failure undo paths.
                    fig.setSetByHint(true);
                    figuresSet.remove(fig);
                    game.setBusy(true);
                    Vector<Point> vector = new Vector<>();
                    vector.addAll(figures);
                    placedFiguresPoints.add(vector);
                    placedFigures.add(fig);
                    // The slot leaves figuresLayouts here while its figure left figuresHint at the
                    // end of showHint, so both lists lose the same index and stay aligned.
                    figuresLayouts.remove(elemView);
                    placedLayouts.add(elemView);

                    destroyCells(figures, fig);
                    mainActivity.updateVideoButton();
                    deselectCells();
                    figures.clear();
                    mainActivity.notifyBoardAdater();
                    main.removeView(dragFigure);
                    dragFigure = null;
                    mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    mainActivity.updateHintsButton();
                }
            }, 1000);

            // The hint counter, the hint figure and the level hint are all consumed immediately,
            // before the delayed placement runs.
            this.saves.setNumberOfHints(this.saves.getNumberOfHints() - 1);
            figuresHint.remove(hints[2]);
            level.getHints().remove(hints[1]);
        }
        mainActivity.updateVideoButton();
    }

    /**
     * Slot previews treat the figure as volume + 1 columns wide; slot width 180 and volume 4 give
     * an edge of 24 and a mini cell of 48.
     */
    private void addFigureCells(FigureLayout dragFigure, Figure fig) {
        int cellSize = getCustomCellSize(dragFigure.getFigureWidth(), fig.getVolume() + 1);
        addFigureCells(dragFigure, fig, cellSize, false);
    }

    private int getCustomCellSize(int figureWidth, int val) {
        return (int) ((1 + 2 * Math.sin(toRadians(30))) * getCustomGranSize(figureWidth, val));
    }

    /**
     * With main false, draws the figure's main points as a mini preview; with main true, draws
     * them at board cell size, shifted by the same bias as moveFigureMove so the drag copy matches
     * the board.
     */
    private void addFigureCells(FigureLayout dragFigure, Figure fig, int cellSize, boolean main) {
        int vh = getCustomVertH(dragFigure.getFigureWidth(), fig.getVolume() + 1);
        int miniCellSize = getCustomCellSize(dragFigure.getFigureWidth(), fig.getVolume() + 1);
        int rows = 0, cols = 0;

        for (Point p : fig.getMainPoints()) {
            if (p.getCol() + 1 > cols) {
                cols = p.getCol() + 1;
            }
            if (p.getRow() + 1 > rows) {
                rows = p.getRow() + 1;
            }
        }

        int bias = getVertH(false) * -1;
        boolean hasEvenTopCell = false;
        for (Point p : fig.getPoints()) {
            if ((p.getCol() % 2 == 0) && (p.getRow() == 0)) {
                hasEvenTopCell = true;
                bias = 0;
            }
        }

        if (bias == 0 && fig.isAlterNative()) {
            bias = getVertH(false) * -1;
            for (Point p : fig.getPoints()) {
                if ((((p.getCol() + 1) % 2) == 0) && (p.getRow() == 0) && !hasEvenTopCell) {
                    bias += getVertH(false) * -1;
                    break;
                }
            }
        }

        for (Point p : fig.getMainPoints()) {
            // Mini cells use the same hex layout as the board: 3/4-cell column pitch and odd
            // columns lowered by one vh.
            if (!main) {
                CellElem cell = new CellElem(mainActivity, game, 0, 0, fig.getSpecType());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        miniCellSize, miniCellSize);
                params.leftMargin = p.getCol() * miniCellSize - p.getCol() * miniCellSize / 4;
                params.topMargin = ((p.getCol() + 1) % 2) == 0 ?
                        p.getRow() * vh * 2 + vh :
                        p.getRow() * vh * 2;
                dragFigure.addView(cell, params);
            } else {
                Cell cell = new CellElem(mainActivity, game, p.getRow(), p.getCol(), fig.getSpecType());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        getCellSize(false), getCellSize(false));
                params.leftMargin = cell.getCol() * getCellSize(false) - cell.getCol() * getCellSize(false) / 4;
                params.topMargin = ((cell.getCol() + 1) % 2 == 0 ?
                        cell.getRow() * getVertH(false) * 2 + getVertH(false) :
                        cell.getRow() * getVertH(false) * 2) + bias;
                dragFigure.addView(cell, params);
            }
        }
    }

    @Override
    public boolean figureExist() {
        boolean fits = false;
        for (Figure fig : figuresSet) {
            if (fig != null) {
                fits = figureExist(fig.getPoints(), fig.getVolume());
                if (fits)
                    return true;
                fits = figureExist(fig.getAlterDrawPoints(), fig.getVolume());
                if (fits)
                    return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Tries every offset with rows from -1, matching the row -1 anchor that dragging accepts, and
     * reports a fit when all volume points land in bounds on element cells.
     */
    private boolean figureExist(Vector<Point> points, int volume) {
        for (int i = -1; i < board.getRows(); i++) {
            for (int j = 0; j < board.getCols(); j++) {
                int size = 0;
                for (Point p : points) {
                    if (((p.getRow() + i) >= 0) && ((p.getRow() + i) < board.getRows()) && (p.getCol() + j) < board.getCols()) {
                        if (board.isElemAt((p.getRow() + i), (p.getCol() + j))) {
                            size++;
                        }
                    }
                }
                if (volume == size) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Turns each target cell into an empty cell that shows the figure's image and type, then asks
     * the activity to check the board.
     */
    public boolean destroyCells(final Vector<Point> figures, Figure fig) {
        new Thread(feedback).start();
        for (int i = 0; i < figures.size(); i++) {
            fieldLayout.removeView(board.get(figures.get(i).getRow(), figures.get(i).getCol()));
            board.insert(figures.get(i).getRow(), (figures.get(i).getCol()),
                    new CellEmpty(mainActivity, game, figures.get(i).getRow(), figures.get(i).getCol()));
            board.get(figures.get(i).getRow(), (figures.get(i).getCol()))
                    .setBGImage(resHandler.getResource(Type.BALL_0));
            board.get(figures.get(i).getRow(), (figures.get(i).getCol())).setImage(resHandler.getResource(fig.getSpecType()));
            board.get(figures.get(i).getRow(), (figures.get(i).getCol())).setPadding(0.0);
            board.get(figures.get(i).getRow(), (figures.get(i).getCol())).setElementType(fig.getSpecType());
            addViewToGrid(board.get(figures.get(i).getRow(), (figures.get(i).getCol())));
        }
        mainActivity.notifyBoardAdater();
        // Callers pass this.figures itself, so this clear also empties the argument; that is why
        // placements copy the points first.
        this.figures.clear();
        mainActivity.checkSolutions(this);
        return true;
    }

    @Override
    public void showEndLevelDialog(final boolean complete) {
        if (complete) {
            SoundManager.getInstance().playSound(3);
            saves.increaseGamesNum();
            saves.setGlobalSavedTOTALScore(-1, Mode.HEXA.name().toUpperCase());
        } else {
            SoundManager.getInstance().playSound(4);
        }
        String message = "\n"+String.format(mainActivity.getResources().getString(R.string.level_done), level.getUIName());
        if (complete) {
            this.saves.setSavedTOTALGames(
                    this.saves.getSavedTOTALGames(Mode.HEXA.name().toUpperCase()) + 1,
                    Mode.HEXA.name().toUpperCase());
        }
        int howMuch = 1500;
        if (!complete) {
            message = "\n"+mainActivity.getResources().getString(R.string.level_failure)+"\n";
            howMuch = 1000;
        }
        mainActivity.showScreenText(message, howMuch);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The level can be gone by the time the delayed callback runs, in which case
                // nothing happens.
                if (level == null) {
                    return;
                }
                if (complete) {
                    levelComplete();
                } else {
                    restoreLastMove();
                }
            }
        }, howMuch);
    }

    /**
     * Unlocks the finished level, then generates and starts the next one by number.
     */
    public void levelComplete() {
        GameData.getInstance().unlockLevel(level);
        int levelNumber = GameData.getInstance().getLevelNumber();
        start(Generator.generateNewLevel(levelNumber));
    }

    @Override
    public void deselectCells() {
        for (Point p : figures) {
            board.get(p.getRow(), p.getCol()).setBackgroundDrawable(mainActivity.getResources().getDrawable(R.drawable.level1));
            {
                board.get(p.getRow(), p.getCol()).setImage(null);
                if (board.get(p.getRow(), p.getCol()) instanceof CellElem) {
                    ((CellElem) (board.get(p.getRow(), p.getCol()))).setCustomAlpha(255);
                }
            }
        }
    }

    /**
     * With main false, each cell in figures becomes a fresh open LEVEL_0 cell; with main true, the
     * third child of main is removed, the field is stretched and the figure cells are brought to
     * front. Both calls in this class pass false.
     */
    private void restoreCells(boolean main) {
        mainActivity.updateVideoButton();
        if (main) {
            this.main.removeView(this.main.getChildAt(2));
            fieldLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            fieldLayout.setPadding(
                    fieldLayout.getPaddingLeft(), fieldLayout.getPaddingTop(), fieldLayout.getPaddingRight(),
                    0);
            for (Point p : figures) {
                board.get(p.getRow(), p.getCol()).getParent().bringChildToFront(board.get(p.getRow(), p.getCol()));
            }
        } else {
            for (Point p : figures) {
                fieldLayout.removeView(board.get(p.getRow(), p.getCol()));
                board.insert(p.getRow(), p.getCol(), new CellElem(mainActivity, game, p.getRow(), p.getCol(), Type.LEVEL_0));
                board.get(p.getRow(), p.getCol()).setBackgroundDrawable(mainActivity.getResources().getDrawable(R.drawable.level1));
                board.get(p.getRow(), p.getCol()).setPadding(0.0);
                addViewToGrid(board.get(p.getRow(), p.getCol()));
            }
        }
        mainActivity.notifyBoardAdater();
    }

    /**
     * Undoes the newest placement unless a hint made it, and always clears the busy flag so play
     * can continue after a failed level.
     */
    private void restoreLastMove() {
        int i = placedFiguresPoints.size() - 1;
        if (i > -1) {
            if (!placedFigures.get(i).isSetByHint()) {
                figures = placedFiguresPoints.remove(i);
                restoreCells(false);
                if (i > -1 && i < placedFigures.size()) {
                    figuresSet.add(placedFigures.remove(i));
                }
                if (figures != null) {
                    figures.clear();
                }
                placedLayouts.remove(i).setVisibility(View.VISIBLE);
            }
        }
        game.setBusy(false);
        mainActivity.notifyBoardAdater();
    }

    @Override
    public Level getLevel() {
        return level;
    }

    @Override
    public ArrayList<Figure> getFiguresSet() {
        return figuresSet;
    }

    @Override
    public ArrayList<Figure> getFiguresHint() {
        return figuresHint;
    }

    @Override
    public RelativeLayout getFieldLayout() {
        return fieldLayout;
    }

    @Override
    public FigureLayout getDragFigure() {
        return dragFigure;
    }

    @Override
    public FigureLayout getMovingOrigialFigure() {
        return movingOrigialFigure;
    }

    @Override
    public Mode getMode() {
        return mode;
    }

    @Override
    public Vector<Point> getFigures() {
        return figures;
    }

    @Override
    public void setDragFigure(View fig) {
        dragFigure = (FigureLayout) fig;
    }

    @Override
    public LinearLayout getScoreLayout() {
        return scoreLayout;
    }

    @Override
    public Board getBoard() {
        return board;
    }

    @Override
    public Game getGame() {
        return game;
    }

    @Override
    public void showTutorial() {

    }

    @Override
    public Drawable getResource(Type type) {
        // The handler is created lazily in case it is needed before or without the constructor's
        // instance.
        if (resHandler == null) {
            resHandler = new ResourceHandler(this.mainActivity);
        }
        return resHandler.getResource(type);
    }

    @Override
    public boolean isShowTutorial() {
        return false;
    }
}
