/*
 * Runs one puzzle mode on a board of alternating cells. start(Level) must run first: it builds a
 * new Game and Board and calls initGameField, which lays out a score strip, the field and a tray
 * of figure slots. A drag goes through three steps. startFigureMove creates dragFigure. On each
 * move, moveFigureMove maps the finger to an anchor cell and drawFigureAt previews the figure into
 * the shared figures vector. stopFigureMove places the figure only if that preview covers its
 * whole volume, and destroyCells then turns the cells into filled ones and asks the activity to
 * check the board. Each placed piece is kept at one index across three parallel vectors, so a tap
 * on the field, showHint and restoreLastMove can undo it. checkHints and showHint pick an unplaced
 * figure matching a level hint, animate it onto its target and place it so it cannot be undone.
 */
package com.obbevel.blocks.master.triga;

import android.animation.ValueAnimator;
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
import com.obbevel.blocks.master.triga.figures.Figure;
import com.obbevel.blocks.master.triga.figures.FigureLayout;
import com.obbevel.blocks.master.triga.levels.Generator;
import com.obbevel.blocks.master.triga.levels.Level;
import com.obbevel.blocks.master.triga.levels.LevelsBuilder;
import com.obbevel.blocks.master.triga.levels.LevelsUtil;
import com.obbevel.blocks.master.util.GameData;
import com.obbevel.common.Game;
import com.obbevel.common.sound.MusicManager;
import com.obbevel.common.sound.SoundManager;
import com.obbevel.common.ui.Board;
import com.obbevel.common.ui.Cell;
import com.obbevel.common.ui.CellElem;
import com.obbevel.common.ui.CellEmpty;
import com.obbevel.common.ui.Type;
import com.obbevel.common.ui.TypeUtil;
import com.obbevel.common.util.Point;
import com.obbevel.common.vibro.VibroManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Implements MastersMode; the activity drives it through start(), setHints/showHint and the
 * checkSolutions callback fired from destroyCells.
 */
public class Triga implements MastersMode {

	MainActivity blocksmasterActivity;

	SavesHandler saves;

	private Game game;
	Handler handler;

	HashMap<String, Type> typeHashMap = new HashMap<>();

	DisplayMetrics displayMetrics;

	public RelativeLayout main;

	private LinearLayout scoreLayout;
	LinearLayout figuresLayout;

	private ResourceHandler resHandler;

	private Board board = null;

	/**
	 * Level being played; showHint removes entries from its hint list as they are used.
	 */
	Level level;
	/**
	 * Cached result of checkHints as {found flag, index into level.getHints(), index into
	 * figuresHint}; showHint reads this cache without recomputing it.
	 */
	public int[] hints;

	boolean started = false;

	Mode mode;

	/**
	 * figuresLayouts and figuresHint are filled together in tray order, and showHint removes from
	 * both, so an index into figuresHint also picks the matching slot. figuresSet holds only the
	 * figures not yet placed, and they are the same objects, so checkHints can compare them by
	 * identity.
	 */
	ArrayList<FigureLayout> figuresLayouts = new ArrayList<>();
	ArrayList<Figure> figuresSet = new ArrayList<>();
	ArrayList<Figure> figuresHint = new ArrayList<>();

	RelativeLayout fieldLayout = null;


	int scoreViewSize;

	/**
	 * Values of -1 mean "not computed"; getCellWidth and getCellHeight recompute while the value
	 * is not positive.
	 */
	int cellWidth = -1, cellHeight = -1, cellSize = 0;


	/**
	 * Floating copy of the figure being dragged, or being flown in by showHint; null when idle,
	 * which is what lets an ACTION_DOWN on a slot start a new drag.
	 */
	FigureLayout dragFigure = null;
	/**
	 * Tray slot hidden by the current drag, exposed through its getter; stopFigureMove resets it
	 * to null.
	 */
	FigureLayout movingOrigialFigure = null;

	/**
	 * These three vectors stay index-aligned: entry i of each is the cells, the figure and the
	 * tray slot of the same placed piece. Every add and remove in this class touches all three at
	 * the same index.
	 */
	Vector<Vector<Point>> placedFiguresPoints = new Vector<>();
	Vector<Figure> placedFigures = new Vector<>();
	Vector<FigureLayout> placedLayouts = new Vector<>();

	/**
	 * paddingX/paddingY come from setupGrid and gapX/gapY from initGameField; their sums are the
	 * field's left and top offsets used by every touch-to-cell mapping.
	 */
	int paddingX = 0, paddingY = 0, gapX, gapY;

	HashMap<String, ValueAnimator> valueAnimators = new HashMap<>();

	/**
	 * Cells of the current preview from drawFigureAt, or of a hint target; destroyCells and the
	 * drop path clear it after each placement.
	 */
	Vector<Point> figures = new Vector<>();

	Figure removed = null;

	/**
	 * Started on a new thread by destroyCells for each placement, playing sound 1 and a vibration.
	 */
	Runnable feedback = new Runnable() {
		@Override
		public void run() {
			SoundManager.getInstance().playSound(1);
			VibroManager.getInstance().vibrate();
		}
	};


	/**
	 * Sets up defaults from the activity; the Game made here is replaced by start(Level). The
	 * no-argument Handler binds to the looper of the thread that builds this object, and
	 * showEndLevelDialog and showHint post their delayed work to it.
	 */
	public Triga(MainActivity blocksmasterActivity, SavesHandler savesHandler) {

		this.blocksmasterActivity = blocksmasterActivity;
		this.saves = savesHandler;

		this.game = new Game(blocksmasterActivity, 0);

		this.handler = new Handler();

		displayMetrics = new DisplayMetrics();
		blocksmasterActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		this.resHandler = new ResourceHandler(blocksmasterActivity);

		this.mode = Mode.TRIGA;


	}


	/**
	 * Does nothing if the activity is finishing. It saves the level first and only prints a
	 * failure to save, so play still starts. Every placement list and the preview are reset, and a
	 * new Game and Board are built before initGameField, because the field views are taken from
	 * the new board.
	 */
	public void start(Level level) {
		if (blocksmasterActivity.isFinishing()) {
			return;
		}
		try {
			LevelsBuilder.storeLevel(saves, level);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The saved score goes up by one on every start, including the restart that levelComplete
		// triggers.
		saves.setSavedScore(saves.getSavedScore() + 1);
		main = (RelativeLayout) blocksmasterActivity.mainGameView;
		main.setGravity(Gravity.FILL_VERTICAL);
		main.setBackgroundResource(R.drawable.back);

		this.level = level;

		started = false;

		game = new Game(blocksmasterActivity, 0);

		placedFiguresPoints = new Vector<>();
		placedFigures = new Vector<>();
		placedLayouts = new Vector<>();
		figures.removeAllElements();
		removed = null;

		board = new Board(level.getRows(), level.getCols());

		game.initGame(board);

		initGameField(level);

		blocksmasterActivity.resetInactiveEvents();
		blocksmasterActivity.checkIfUserInactive();

		if (blocksmasterActivity.isInFront()) {
			MusicManager.getInstance().play();
		}


	}

	/**
	 * When "subscription_issued" is false (it defaults to true when absent), the selected mode is
	 * switched to BLOCKS and the activity restarts; otherwise the saved level is restored and
	 * started.
	 */
	@Override
	public void start() {
		if (!saves.getBooleanParam("subscription_issued", true)) {
			saves.setStringParam("Selected.Mode", Mode.BLOCKS.name().toUpperCase());
			blocksmasterActivity.setSelectedMode();
			blocksmasterActivity.start(false);
		} else {
			start(LevelsBuilder.restoreLevel(saves));
		}
	}

	/**
	 * Must be called again after figures change, since showHint acts on the cached triple and not
	 * on a fresh search.
	 */
	@Override
	public void setHints() {
		//check hints for the level
		hints = checkHints();

	}

	@Override
	public int[] getHints() {
		return hints;
	}


	/**
	 * Order matters here. The score strip is added first so setupGrid can measure it. Cell sizes
	 * depend on the paddings setupGrid writes. Cell views can only be positioned after fillBoard
	 * has filled the board.
	 */
	private void initGameField(Level level) {

		main.removeAllViews();

		scoreLayout = new LinearLayout(blocksmasterActivity);
		scoreLayout.setBackgroundDrawable(blocksmasterActivity.getResources().getDrawable(R.drawable.trans_back));
		scoreLayout.setHorizontalGravity(Gravity.CENTER);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		scoreLayout.setId(R.id.scoreLayout);

		main.addView(scoreLayout);

		// Touching the field only undoes pieces. An ACTION_DOWN on any cell of a placed piece not
		// set by hint returns that piece to the tray. The event is consumed only in that case.
		fieldLayout = new RelativeLayout(blocksmasterActivity) {
			public boolean onTouchEvent(MotionEvent motionEvent) {
				if (game.isBusy()) {
					return false;
				}
				int row = getGridRow(motionEvent, this, board);
				int col = getGridCol(motionEvent, this, board);

				if (col == -1) {
					return false;
				}

				if (row == -1) {
					return false;
				}

				Point touchPoint = new Point(row, col);


				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

					blocksmasterActivity.hintHandler.removeCallbacks(blocksmasterActivity.hintThread);

					// The index from indexOf addresses all three parallel vectors; returning right
					// after the removals keeps the for-each from going on over the vector it just
					// shrank.
					for (Vector<Point> points : placedFiguresPoints) {

						int index = placedFiguresPoints.indexOf(points);

						if (!placedFigures.get(index).isSetByHint())
							for (Point point : points) {
								if (point.getCol() == touchPoint.getCol() && point.getRow() == touchPoint.getRow()) {

									// figures is pointed at the removed cell list so
									// restoreCells(false) reopens exactly those cells; clearing it
									// afterwards touches no other list.
									figures = placedFiguresPoints.remove(index);
									restoreCells(false);

									figuresSet.add(placedFigures.remove(index));

									figures.clear();

									placedLayouts.remove(index).setVisibility(View.VISIBLE);

									blocksmasterActivity.updateVideoButton();

									blocksmasterActivity.notifyBoardAdater();

									return true;
								}
							}
					}
				}

				// Lifting a finger anywhere on the field restarts the activity's inactivity check.
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					blocksmasterActivity.checkIfUserInactive();
				}


				return false;
			}
		};

		try {
			blocksmasterActivity.updateHeader();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// setupGrid sets paddingX/paddingY and returns the side of the square area for the field,
		// which becomes the field's height.
		int gridHeight = setupGrid(fieldLayout, scoreLayout, board);

		int maxW = displayMetrics.widthPixels;

		// At least 7 columns and 2 rows are assumed when sizing. Neighbouring cells overlap by
		// half, so n columns span (n-1)/2+1 cell widths, and height = width·√3/2. With width 1080,
		// no padding and 7 columns: clW = 1080/4 = 270, clH = 233.
		int maxCols = level.getCols() > 7 ? level.getCols() : 7;

		final int maxRows = level.getRows() > 2 ? level.getRows() : 2;

		int clW = (int) ((maxW - paddingX * 2) / ((maxCols - 1) / 2.0 + 1));

		int clH = (int) (clW * Math.sqrt(3.0) / 2);

		gapX = 0;

		// If the rows at that height would not fit in the square, cells are sized from the height
		// instead. With 5 rows, 233·5 = 1165 > 1080, so cellHeight = 216, cellWidth = 249 and gapX
		// = (1080−249·4)/2 = 42. gapY is 0 because 5 rows is not below maxRows.
		if (clH * maxRows > maxW - (paddingX * 2)) {
			cellHeight = (maxW - (paddingX * 2)) / maxRows;

			cellWidth = (int) (cellHeight * 2 / Math.sqrt(3.0));

			if (level.getCols() < maxCols) {
				gapX = (int) ((maxW - (paddingX * 2) - cellWidth * ((level.getCols() - 1) / 2.0 + 1)) / 2);
			} else {
				gapX = (int) ((maxW - (paddingX * 2) - cellWidth * ((maxCols - 1) / 2.0 + 1)) / 2);
			}

			if (level.getRows() < maxRows) {
				gapY = (maxW - (paddingX * 2) - level.getRows() * cellHeight) / 2;
			} else {
				gapY = 0;
			}

		} else {
			// Width-limited case: gapX centres levels narrower than 7 columns, and gapY centres
			// maxRows rows vertically inside the square.
			cellWidth = clW;
			cellHeight = (int) (clW * Math.sqrt(3.0) / 2);
			if (level.getCols() < maxCols) {
				gapX = (int) ((maxW - (paddingX * 2) - clW * ((level.getCols() - 1) / 2.0 + 1)) / 2);
			}
			gapY = (maxW - (paddingX * 2) - maxRows * cellHeight) / 2;
		}

		// The gaps were computed before this 0.93 shrink and keep their values. The compound
		// assignment truncates: 270·0.93 = 251.1 gives 251, and the height is then rederived as
		// 217.
		cellWidth *= 0.93;

		cellHeight = (int) (cellWidth * Math.sqrt(3.0) / 2);

		fieldLayout.setPadding(gapX + paddingX, gapY + paddingY, gapX + paddingX, 0);

		// fillBoard must populate the board before its cells are positioned one by one below.
		LevelsUtil.fillBoard(blocksmasterActivity, game, board, level);

		for (int r = 0; r < board.getRows(); r++) {
			for (int c = 0; c < board.getCols(); c++) {

				addViewToGrid(board.get(r, c), "create");

			}
		}

		RelativeLayout.LayoutParams fieldParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, gridHeight + paddingY);
		fieldParams.addRule(RelativeLayout.BELOW, R.id.scoreLayout);
		fieldParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		fieldLayout.setId(R.id.fieldLayout);

		main.addView(fieldLayout, fieldParams);

		figuresLayout = new LinearLayout(blocksmasterActivity);
		figuresLayout.setBackgroundDrawable(blocksmasterActivity.getResources().getDrawable(R.drawable.trans_back));
		figuresLayout.setGravity(Gravity.CENTER);


		final int screenWidth = displayMetrics.widthPixels;

		// Column step for mapping a drag's x to a column: half the cell width, since adjacent
		// cells overlap by half.
		cellSize = getCellWidth(false) / 2;

		figuresLayouts = new ArrayList<>();
		figuresSet = new ArrayList<>();
		figuresHint = new ArrayList<>();

		// The screen width is split into at least 6 slot widths, so a few figures do not get huge
		// slots: 1080 px with 3 figures gives 180 px slots, and with 8 figures 135 px.
		int num = level.getFigures().size() < 7 ? 6 : level.getFigures().size();

		for (final Figure fig : level.getFigures()) {

			final FigureLayout figureLayout = new FigureLayout(blocksmasterActivity, displayMetrics.widthPixels / num);
			figureLayout.setGravity(Gravity.CENTER);

			figuresLayouts.add(figureLayout);
			figuresSet.add(fig);
			figuresHint.add(fig);

			addFigureCells(figureLayout, fig);

			figuresLayout.addView(figureLayout, displayMetrics.widthPixels / num, displayMetrics.widthPixels / num);

			// MOVE only moves an active drag. DOWN is refused on a hidden slot (its figure is
			// placed) or while another drag exists. UP and CANCEL always end the drag through
			// stopFigureMove.
			figureLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {

					if (game.isBusy()) {
						return false;
					}

					if (fig == null) {
						return false;
					}

					if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
						if (dragFigure != null) {
							// The touch x is relative to the slot. The last argument turns it into
							// main's coordinates: the slot's left, less half the drag view and a
							// fifth of the column step.
							moveFigureMove(figureLayout, fig, motionEvent.getX(), motionEvent.getY(), screenWidth, view.getLeft() - dragFigure.getWidth() / 2 - cellSize / 5);
						}
						return true;
					} else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

						if (figureLayout.getVisibility() == View.INVISIBLE) {
							return false;
						}

						blocksmasterActivity.hintHandler.removeCallbacks(blocksmasterActivity.hintThread);
						if (dragFigure == null) {
							startFigureMove(fig);
							return true;
						}

						return false;

					} else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {

						stopFigureMove(figureLayout, fig,
								false, motionEvent.getX(), motionEvent.getY());
						return true;
					}
					return false;
				}
			});

		}

		// The tray is a full-width strip one fifth of the screen width high, sitting just above
		// the banner.
		RelativeLayout.LayoutParams figuresParams = new RelativeLayout.LayoutParams(
				displayMetrics.widthPixels, displayMetrics.widthPixels / 5);
		figuresParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		figuresParams.bottomMargin = blocksmasterActivity.getBannerHeight();

		figuresLayout.setId(R.id.figuresLayout);

		main.addView(figuresLayout, figuresParams);

		main.invalidate();

		// The touch handlers on the field and on the slots ignore input while the game is busy;
		// this enables them.
		game.setBusy(false);

		blocksmasterActivity.updateVideoButton();
	}


	/**
	 * Returns the cached height unless forced; otherwise derives it from the width by the √3/2
	 * ratio.
	 */
	private int getCellHeight(boolean forceUpdate) {
		if (cellHeight > 0 && !forceUpdate) {
			return cellHeight;
		}

		return cellHeight = (int) (getCellWidth(false) * Math.sqrt(3.0) / 2);
	}

	/**
	 * Fallback width when none is cached. The divisor is the column span times 0.93, or rows·√3 if
	 * that is larger. With 7 columns and 3 rows: 3.72 against 5.196, so the width is the available
	 * width / 5.196.
	 */
	private int getCellWidth(boolean forceUpdate) {
		if (cellWidth > 0 && !forceUpdate) {
			return cellWidth;
		}
		double divider = ((board.getCols() - 1) / 2.0 + 1.0) * 0.93;

		if (level.getRows() * Math.sqrt(3.0) > divider) {
			divider = level.getRows() * Math.sqrt(3.0);
		}

		return cellWidth = (int) ((displayMetrics.widthPixels - (paddingX * 2) - gapX * 2) / divider);
	}


	/**
	 * Short form: no tray view, and -1 makes the score strip be measured.
	 */
	protected int setupGrid(View fieldLayout, LinearLayout scoreLayout, Board board) {
		return setupGrid(fieldLayout, scoreLayout, null, board, -1);
	}

	/**
	 * Measures with exactly the screen width and at most its height. The space left between the
	 * score strip and the tray decides the padding. With 1080×1920, a 200 px score strip and a 270
	 * px tray: 1450 is taller than 1080, so paddingY = (1450−1080)/2 = 185 and the grid is 1080.
	 */
	protected int setupGrid(View fieldLayout, LinearLayout scoreLayout, View figuresLayout, Board board, int scoreViewSize) {

		this.scoreViewSize = scoreViewSize;

		int wSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.EXACTLY);
		int hSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels,
				View.MeasureSpec.AT_MOST);

		if (scoreViewSize == -1) {
			scoreLayout.measure(wSpec, hSpec);
			this.scoreViewSize = scoreLayout.getMeasuredHeight();
		}

		int figuresViewSize;

		if (figuresLayout != null) {
			figuresLayout.measure(wSpec, hSpec);
			figuresViewSize = figuresLayout.getMeasuredHeight();
		} else {
			// Without a tray view, the tray's height is taken as a quarter of the screen width.
			int size = level.getFigures().size();
			figuresViewSize = displayMetrics.widthPixels / 4;
		}

		int availHeight = displayMetrics.heightPixels - this.scoreViewSize - figuresViewSize;

		int screenWidth = displayMetrics.widthPixels;

		paddingY = paddingX = 0;


		if (screenWidth > availHeight) {
			// When the area is wider than tall, the excess width is scaled by width/height and
			// halved for each side.
			paddingX = (int) ((screenWidth - availHeight) * ((double) screenWidth / (double) displayMetrics.heightPixels)) / 2;
		} else {
			paddingY = (availHeight - screenWidth) / 2;
		}

		int gridSize = screenWidth > availHeight ? availHeight : screenWidth;


		if (screenWidth > availHeight) {
			fieldLayout.setPadding(paddingX, 0, paddingX, 0);
		} else {
			fieldLayout.setPadding(0, paddingY, 0, 0);

		}

		return gridSize;
	}

	/**
	 * Returns -1 outside the left/right offsets; otherwise it splits the inner width evenly by
	 * integer division. Width 1080, offset 42, 7 columns: step 996/7 = 142, so x = 300 gives
	 * 258/142 = column 1.
	 */
	protected int getGridCol(MotionEvent motionEvent, RelativeLayout layout, Board board) {

		if (motionEvent.getX() < gapX + paddingX
				|| motionEvent.getX() > displayMetrics.widthPixels - (gapX + paddingX)) {
			return -1;
		}

		int col;

		col = (int) ((motionEvent.getX() - (gapX + paddingX)) / ((layout
				.getWidth() - (gapX + paddingX) * 2) / board.getCols()));

		return col;
	}

	/**
	 * The top and bottom bounds are only checked when there is a top offset; rows split the
	 * remaining height evenly.
	 */
	protected int getGridRow(MotionEvent motionEvent, RelativeLayout layout, Board board) {

		if (gapY + paddingY > 0) {
			if (motionEvent.getY() < gapY + paddingY
					|| motionEvent.getY() > layout.getHeight() - gapY) {
				return -1;
			}
		}

		int row;

		row = (int) ((motionEvent.getY() - (gapY + paddingY)) / ((layout
				.getHeight() - gapY * 2 - paddingY) / board.getRows()));

		return row;
	}

	/**
	 * The view is removed first because a view can be added to only one parent, and this is called
	 * again for cells already in the field. Cells with row+col odd are pulled up by
	 * (width−height)·1.08, except background-type cells when the direction is not "restore". Width
	 * 251, height 217, col 3, row 0: the gap is 36 (36.72 truncated) and leftMargin =
	 * (int)(805.71)/2 = 402.
	 */
	private void addViewToGrid(Cell view, String direction) {

		fieldLayout.removeView(view);

		int cellTopGap = 0;

		if (view.getElementType() == Type.LEVEL_0
				|| view.getElementType() == Type.BALL_0
				|| view.getElementType() == Type.BALL_0_ALTER) {
			if (!direction.equals("restore")) {
				cellTopGap = 0;
			} else {
				cellTopGap = 0;
				if ((view.getCol() + 2) % 2 == 0 && (view.getRow() + 1) % 2 == 0) {
					cellTopGap = getCellWidth(false) - getCellHeight(false);

				}
				if ((view.getCol() + 1) % 2 == 0 && (view.getRow() + 2) % 2 == 0) {
					cellTopGap = getCellWidth(false) - getCellHeight(false);

				}
				cellTopGap *= 1.08;
			}
		} else {
			cellTopGap = 0;
			if ((view.getCol() + 2) % 2 == 0 && (view.getRow() + 1) % 2 == 0) {
				cellTopGap = getCellWidth(false) - getCellHeight(false);

			}
			if ((view.getCol() + 1) % 2 == 0 && (view.getRow() + 2) % 2 == 0) {
				cellTopGap = getCellWidth(false) - getCellHeight(false);

			}
			cellTopGap *= 1.08;

		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				getCellWidth(false), getCellHeight(false));

		params.leftMargin = (int) (view.getCol() * getCellWidth(false) * 1.07) / 2;
		params.topMargin = view.getRow() * getCellHeight(false) - cellTopGap;

		fieldLayout.addView(view, params);

	}


	/**
	 * The drag copy uses the field's cell width so it matches the preview size. It stays hidden
	 * until the first MOVE. A layout failure is only printed, and dragFigure remains set.
	 */
	private void startFigureMove(Figure figure) {
		dragFigure = new FigureLayout(blocksmasterActivity, (int) (displayMetrics.widthPixels / 2.5));

		if (figure != null) {
			try {
				addFigureCells(dragFigure, figure, getCellWidth(false));

				dragFigure.setVisibility(View.INVISIBLE);

				main.addView(dragFigure);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Called for every MOVE: the slot is hidden, the drag view is shown and the preview is rebuilt
	 * from scratch.
	 */
	private void moveFigureMove(FigureLayout figureLayout, final Figure figure,
							   float x, float y, int screenWidth, float figureFirstCellX) {
		figureLayout.setVisibility(View.INVISIBLE);

		movingOrigialFigure = figureLayout;

		dragFigure.setVisibility(View.VISIBLE);

		board.get(0, 0).invalidate();

		x += figureFirstCellX;
		// The slot-relative y is shifted by the field's top offsets and its row span, less half
		// the drag view and half a cell; this adjusted y picks both the row and the drag view's
		// top.
		y += gapY + paddingY + scoreViewSize + gapY + level.getRows() * getCellHeight(false) - dragFigure.getHeight() / 2 - getCellHeight(false) / 2;

		deselectCells();

		figures.clear();

		// Adding a quarter step before dividing moves each column boundary a quarter step left:
		// cellSize 125, offset 42, x = 300 gives (258+31)/125 = column 2. The row adds half a cell
		// height, so it rounds to the nearest row.
		int col = ((int) x - (gapX + paddingX) + cellSize / 4) / cellSize;
		int row = ((int) y - (gapY + paddingY + scoreViewSize + gapY) + getCellHeight(false) / 2) / getCellHeight(false);

		// Figures with a row shift are anchored one row higher, and row -1 is allowed as an
		// anchor.
		if (figure.hasRowShift()) {
			row--;
		}

		final Point touchPoint = new Point(row, col);

		// The anchor is rejected if it is off the board, or if its parity does not match the
		// figure: without a column shift row+col must be even, with one it must be odd. A rejected
		// anchor leaves an empty preview.
		if (touchPoint.getCol() >= level.getCols() || touchPoint.getCol() < 0
				|| touchPoint.getRow() >= level.getRows() || touchPoint.getRow() < -1
				|| ((touchPoint.getCol() + touchPoint.getRow() + 2) % 2 != 0 && !figure.hasColShift())
				|| ((touchPoint.getCol() + touchPoint.getRow() + 1) % 2 != 0 && figure.hasColShift())) {

			deselectCells();
			figures.clear();
			blocksmasterActivity.notifyBoardAdater();

		} else {
			// The preview is drawn on the UI thread, and any exception while drawing is swallowed,
			// leaving that frame without a preview.
			blocksmasterActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						drawFigureAt(figure, touchPoint);
						blocksmasterActivity.notifyBoardAdater();
					} catch (Exception ignored) {

					}
				}
			});
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// The drag view's position is clamped: negative coordinates become 0, and a view that
		// would run past the right or bottom edge is pulled back to fit.
		params.leftMargin = (x > 0 ? x : 0) + dragFigure.getWidth() > displayMetrics.widthPixels ? displayMetrics.widthPixels - dragFigure.getWidth() : (int) (x > 0 ? x : 0);
		params.topMargin = (y > 0 ? y : 0) + dragFigure.getHeight() > displayMetrics.heightPixels ? displayMetrics.heightPixels - dragFigure.getHeight() : (int) (y > 0 ? y : 0);

		dragFigure.setLayoutParams(params);
	}

	/**
	 * The drop succeeds only if the preview holds as many cells as the figure's volume, because
	 * drawFigureAt adds cells only when all of them fit. The cells are copied because figures is
	 * cleared right after. The busy flag set here is cleared in this class by restoreLastMove and
	 * initGameField.
	 */
	private void stopFigureMove(FigureLayout figureLayout, Figure figure, boolean animate, float x, float y) {

		if (figures.size() == figure.getVolume()) {

			figureLayout.setVisibility(View.INVISIBLE);
			figuresSet.remove(figure);

			game.setBusy(true);

			Vector<Point> copy = new Vector<>();
			copy.addAll(figures);

			placedFiguresPoints.add(copy);

			placedFigures.add(figure);

			placedLayouts.add(figureLayout);

			destroyCells(figures, figure);

		} else {
			// A failed drop shows the tray slot again, so the figure can be tried again.
			figureLayout.setVisibility(View.VISIBLE);
		}

		blocksmasterActivity.updateVideoButton();

		movingOrigialFigure = null;

		deselectCells();
		figures.clear();
		blocksmasterActivity.notifyBoardAdater();

		main.removeView(dragFigure);
		dragFigure = null;
	}

	/**
	 * The alternate point set is used when the anchor's row+col is odd. bestPoint stays at (0,0),
	 * so every offset is taken from the anchor. A cell counts as free only if it is a CellElem,
	 * and destroyCells turns filled cells into CellEmpty. Only when every point is free is each
	 * cell tinted to alpha 130 with the figure's type, re-laid out and added to figures. With a
	 * volume of 3 and 2 free cells nothing is drawn and the drop fails.
	 */
	private void drawFigureAt(Figure fig, Point touchPoint) {

		Vector<Point> figurePoints = fig.getPoints();

		if ((touchPoint.getCol() + touchPoint.getRow() + 2) % 2 != 0) {
			figurePoints = fig.getAlterColPoints();
		}

		int bestRaiting = 0;

		Point bestPoint = new Point(0, 0);

		for (Point point : figurePoints) {
			int row = touchPoint.getRow() + point.getRow() - bestPoint.getRow();
			int col = touchPoint.getCol() + point.getCol() - bestPoint.getCol();

			if (row < 0 || col < 0 || row >= board.getRows() || col >= board.getCols()) {
				continue;
			}
			if (board.get(row, col) instanceof CellElem) {
				bestRaiting++;
			} else {
				continue;
			}
		}


		if (bestRaiting <= 0) {
			bestPoint = null;
		}

		int curRaiting = bestRaiting;

		if (curRaiting == fig.getVolume()) {
			for (Point point : figurePoints) {
				int row = touchPoint.getRow() + point.getRow() - bestPoint.getRow();
				int col = touchPoint.getCol() + point.getCol() - bestPoint.getCol();
				if (board.get(row, col) instanceof CellElem) {
					if (board.get(row, col).getImage() != null) {
						board.get(row, col).getImage().setCallback(null);
					}

					if (curRaiting == fig.getVolume()) {
						Type type = fig.getSpecType();
						// Odd-parity cells (row+col odd) get the alternate image type and the
						// BALL_0 background; the two tests never both hold, so the type is
						// switched at most once.
						if ((col + 2) % 2 == 0 && (row + 1) % 2 == 0) {
							type = TypeUtil.getAlterType(type);
						}
						if ((col + 1) % 2 == 0 && (row + 2) % 2 == 0) {
							type = TypeUtil.getAlterType(type);
						}
						Type bgType = Type.LEVEL_0;
						if ((col + 2) % 2 == 0 && (row + 1) % 2 == 0) {
							bgType = Type.BALL_0;
						}
						if ((col + 1) % 2 == 0 && (row + 2) % 2 == 0) {
							bgType = Type.BALL_0;
						}
						board.get(row, col).setBackgroundDrawable(resHandler.getResource(bgType));
						board.get(row, col).setImage(resHandler.getResource(type));
						((CellElem) board.get(row, col)).setCustomAlpha(130);

						int cellTopGap = 0;
						if ((col + 2) % 2 == 0 && (row + 1) % 2 == 0) {
							cellTopGap = getCellWidth(false) - getCellHeight(false);

						}
						if ((col + 1) % 2 == 0 && (row + 2) % 2 == 0) {
							cellTopGap = getCellWidth(false) - getCellHeight(false);

						}
						cellTopGap *= 1.08;

						((CellElem) board.get(row, col)).setCustomAlpha(130);

						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getCellWidth(false), getCellHeight(false));
						params.leftMargin = (int) (getCellWidth(false) * col * 1.07) / 2;
						params.topMargin = getCellHeight(false) * row - cellTopGap;

						board.get(row, col).setLayoutParams(params);

						board.get(row, col).invalidate();
					}
					fieldLayout.invalidate();

					figures.add(new Point(row, col));
				}
			}
		}

		fieldLayout.invalidate();
	}


	/**
	 * Hints are searched in level order, taking the first whose figure equals a figuresHint entry
	 * that is also still in figuresSet by identity. With hints [A, B], if A matches only placed
	 * figures and B matches unplaced figuresHint[2], the result is {1, 1, 2}.
	 */
	public int[] checkHints() {
		//0 - is hint,  1 - place in level.getHints(), 2 - figure in figuresHint
		int[] result = {0, -1, -1};

		if (level.getHints() == null) {
			return result;
		}

		for (int i = 0; i < level.getHints().size(); i++) {
			for (int j = 0; j < figuresSet.size(); j++) {
				for (int k = 0; k < figuresHint.size(); k++) {
					if (level.getHints().get(i).getFig().equalsToFigure(figuresHint.get(k))) {
						if (figuresSet.get(j) == figuresHint.get(k)) {
							result[0] = 1;
							result[1] = i;
							result[2] = k;
							break;
						}
					}
				}
				if (result[0] > 0) {
					break;
				}
			}
			if (result[0] > 0) {
				break;
			}
		}

		return result;
	}

	/**
	 * Acts only when the cached triple says a hint exists. The window is made untouchable and
	 * target cells are computed from the hint position, with pos.x as row and pos.y as col. Placed
	 * pieces on those cells are undone, and a drag copy flies from the tray slot to the target
	 * over 1000 ms. At the same delay the figure is placed and marked as set by hint, so taps and
	 * restoreLastMove no longer undo it.
	 */
	@Override
	public void showHint() {
		if (hints != null)
			if (hints[0] > 0) {
				blocksmasterActivity.getShowVideoButton().setOnClickListener(null);

				blocksmasterActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);


				int minCol = Integer.MAX_VALUE;
				Set<Integer> rowsSet = new HashSet<>();

				Point hintStartPoint = new Point(level.getHints().get(hints[1]).getPos().x, level.getHints().get(hints[1]).getPos().y);

				for (Point point : level.getHints().get(hints[1]).getFig().getPoints()) {

					int resRow = hintStartPoint.getRow() + point.getRow();
					int resCol = hintStartPoint.getCol() + point.getCol();

					// rowsSet gathers the distinct rows of the target cells. Their mean rounded
					// up, with the leftmost column, picks the cell the drag view flies to; rows 2
					// and 3 give ceil(2.5) = 3.
					rowsSet.add(resRow);

					figures.add(new Point(resRow, resCol));

					if (resCol < minCol) {
						minCol = resCol;
					}
				}

				int rowsSum = 0;

				for (int row : rowsSet) {
					rowsSum += row;
				}

				int targetRow = (int) Math.ceil(rowsSum / (double) rowsSet.size());

				// The chosen cell's view position is where the flying copy ends; a single-row hint
				// is lowered by one cell height.
				float finalBottomOffset = board.get(targetRow, minCol).getY();
				float finalLeftOffset = board.get(targetRow, minCol).getX();

				if (rowsSet.size() == 1) {
					finalBottomOffset += board.get(targetRow, minCol).getHeight();
				}

				for (Point point : level.getHints().get(hints[1]).getFig().getPoints()) {

					int resRow = hintStartPoint.getRow() + point.getRow();
					int resCol = hintStartPoint.getCol() + point.getCol();

					boolean removed = false;

					// At most one placed piece is undone per target cell. Unlike the tap handler,
					// this does not skip pieces set by hint. The breaks leave both loops right
					// after the removal, so iteration never continues over the shrunk vector.
					for (Vector<Point> points : placedFiguresPoints) {

						int index = placedFiguresPoints.indexOf(points);

						for (Point point1 : points) {
							if (point1.getCol() == resCol && point1.getRow() == resRow) {

								Vector<Point> figurePoints = placedFiguresPoints.remove(index);

								for (Point p : figurePoints) {

									fieldLayout.removeView(board.get(p.getRow(), p.getCol()));

									Type type = Type.LEVEL_0;
									if ((p.getCol() + 2) % 2 == 0 && (p.getRow() + 1) % 2 == 0) {
										type = Type.BALL_0;
									}
									if ((p.getCol() + 1) % 2 == 0 && (p.getRow() + 2) % 2 == 0) {
										type = Type.BALL_0;
									}
									// Undone cells are rebuilt as open CellElem views with their
									// parity background and re-added with "restore" positioning.
									board.insert(p.getRow(), p.getCol(), new CellElem(blocksmasterActivity, game, p.getRow(), p.getCol(), type));

									board.get(p.getRow(), p.getCol()).setBackgroundDrawable(resHandler.getResource(type));

									addViewToGrid(board.get(p.getRow(), p.getCol()), "restore");
								}

								figuresSet.add(placedFigures.remove(index));

								FigureLayout figureLayout = placedLayouts.remove(index);
								figureLayout.setVisibility(View.VISIBLE);

								removed = true;

								fieldLayout.invalidate();

								blocksmasterActivity.notifyBoardAdater();

								break;
							}
						}

						if (removed) {
							break;
						}
					}
				}

				int screenWidth = displayMetrics.widthPixels;

				dragFigure = new FigureLayout(blocksmasterActivity, (int) (screenWidth / 2.5));

				// The slot and figure come from the cached index; both stay valid until the
				// removals at the end of this method.
				final FigureLayout elemView = figuresLayouts.get(hints[2]);

				final Figure fig = figuresHint.get(hints[2]);

				elemView.setVisibility(View.INVISIBLE);

				try {
					if (figuresHint.get(hints[2]) != null) {
						addFigureCells(dragFigure, fig, getCellWidth(false));

						main.addView(dragFigure);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The copy starts over the tray slot and animates to the target cell's offsets for
				// 1000 ms, the same delay as the placement posted below.
				dragFigure.setX(elemView.getX());
				dragFigure.setY(main.findViewById(R.id.figuresLayout).getY());
				dragFigure.animate().translationX(finalLeftOffset).translationY(finalBottomOffset).setDuration(1000).start();

				// Records the piece the way stopFigureMove does, and also drops its slot from
				// figuresLayouts. figures still holds the target cells here, since touches stay
				// blocked until this clears the window flag.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						fig.setSetByHint(true);

						figuresSet.remove(fig);

						game.setBusy(true);

						Vector<Point> copy = new Vector<>();
						copy.addAll(figures);

						placedFiguresPoints.add(copy);

						placedFigures.add(fig);

						figuresLayouts.remove(elemView);

						placedLayouts.add(elemView);

						destroyCells(figures, fig);

						blocksmasterActivity.updateVideoButton();

						deselectCells();

						figures.clear();

						blocksmasterActivity.notifyBoardAdater();

						main.removeView(dragFigure);
						dragFigure = null;


						blocksmasterActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
						blocksmasterActivity.updateHintsButton();
					}
				}, 1000);


				// The hint is spent immediately, before the delayed placement. The hint count goes
				// down, and the used figuresHint entry (by index) and level hint are removed, so
				// hints is stale until setHints runs again.
				saves.setNumberOfHints(saves.getNumberOfHints() - 1);

				figuresHint.remove(hints[2]);
				level.getHints().remove(hints[1]);
			}

		blocksmasterActivity.updateVideoButton();
	}


	/**
	 * Slot cell width: slot width divided by the span of a figure of that volume, times 0.93. A
	 * 180 px slot and volume 3: 180/2 = 90, then 83.
	 */
	private void addFigureCells(FigureLayout figureLayout, Figure fig) {

		addFigureCells(figureLayout, fig, (int) ((int) (figureLayout.getFigureWidth()
				/ ((fig.getVolume() - 1) / 2.0 + 1)) * 0.93));

	}

	/**
	 * Lays out a figure's main points inside fl. Parity picks the alternate type and the upward
	 * gap (width − height, not scaled as in the field). Rows are spaced at 0.96 of the triangle
	 * height. A row shift lifts the whole figure by about one row, and a column shift moves it
	 * left by half a column step.
	 */
	private void addFigureCells(FigureLayout fl, Figure fig, int cellW) {
		int rowsShift = fig.hasRowShift() ? (int) (Math.sqrt(3.0) * cellW * 0.96 / 2) : 0;

		int w = 0, h = 0;
		for (Point point : fig.getMainPoints()) {
			if (point.getCol() + 1 > w) {
				w = point.getCol() + 1;
			}
			if (point.getRow() + 1 > h) {
				h = point.getRow() + 1;
			}
		}

		int colsOffset = 0;
		if (fig.hasColShift()) {
			colsOffset = (int) (cellW * -1 * (1.07) / 2);
		}

		for (Point point : fig.getMainPoints()) {
			Type type = fig.getSpecType();

			if ((point.getCol() + 2) % 2 == 0 && (point.getRow() + 1) % 2 == 0) {
				type = TypeUtil.getAlterType(type);
			}
			if ((point.getCol() + 1) % 2 == 0 && (point.getRow() + 2) % 2 == 0) {
				type = TypeUtil.getAlterType(type);
			}

			CellElem cell = new CellElem(blocksmasterActivity, game, 0, 0, type);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cellW,
					(int) (Math.sqrt(3.0) * cellW / 2));

			params.leftMargin = colsOffset + (int) (point.getCol() * cellW * 1.07) / 2;

			int cellTopGap = 0;

			if ((point.getCol() + 2) % 2 == 0 && (point.getRow() + 1) % 2 == 0) {
				cellTopGap = (int) (cellW - Math.sqrt(3.0) * cellW / 2);

			}
			if ((point.getCol() + 1) % 2 == 0 && (point.getRow() + 2) % 2 == 0) {
				cellTopGap = (int) (cellW - Math.sqrt(3.0) * cellW / 2);

			}

			params.topMargin = (int) (point.getRow() * (0.96 * cellW * Math.sqrt(3.0) / 2)) - cellTopGap - rowsShift;
			fl.addView(cell, params);
		}
	}


	/**
	 * True as soon as any unplaced figure could fit somewhere on the board.
	 */
	public boolean figureExist() {
		for (Figure fig : figuresSet) {
			if (figureExist(fig.getPoints())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Tries every anchor from (-1,-1) up with even row+col, using only the figure's base points.
	 * Points off the board are skipped, points on free cells (isElemAt) are counted, and a fit
	 * needs every point counted.
	 */
	private boolean figureExist(Vector<Point> points) {
		if (points == null) {
			return false;
		}

		for (int row = -1; row < board.getRows(); row++) {
			for (int col = -1; col < board.getCols(); col++) {

				if ((col + row + 2) % 2 != 0) {
					continue;
				}

				int volume = 0;

				for (Point point : points) {

					if ((row + point.getRow()) < 0 || (point.getCol() + col < 0)) {
						continue;
					}

					if ((point.getRow() + row) >= board.getRows()
							|| point.getCol() + col >= board.getCols()) {
						continue;
					}

					if (board.isElemAt(point.getRow() + row, point.getCol() + col)) {
						volume++;
					}
				}

				if (points.size() == volume) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Fills the given cells. Each becomes a CellEmpty showing the figure's image and parity
	 * background, which is how drawFigureAt later sees it as taken. Callers pass the shared
	 * figures vector; the loop ends before it is cleared. The activity's checkSolutions then runs,
	 * and the result is always true.
	 */
	public boolean destroyCells(Vector<Point> positions, Figure figure) {

		new Thread(feedback).start();

		int i;

		for (i = 0; i < positions.size(); i++) {

			fieldLayout.removeView(board.get(positions.get(i).getRow(), positions.get(i).getCol()));

			Type type = figure.getSpecType();
			Type typeBG = Type.LEVEL_0;

			board.insert(positions.get(i).getRow(), positions.get(i).getCol(), new CellEmpty(blocksmasterActivity, game, positions.get(i).getRow(), positions.get(i).getCol()));

			if ((positions.get(i).getCol() + 2) % 2 == 0 && (positions.get(i).getRow() + 1) % 2 == 0) {
				type = TypeUtil.getAlterType(type);
				typeBG = Type.BALL_0;
			}
			if ((positions.get(i).getCol() + 1) % 2 == 0 && (positions.get(i).getRow() + 2) % 2 == 0) {
				type = TypeUtil.getAlterType(type);
				typeBG = Type.BALL_0;
			}

			board.get(positions.get(i).getRow(), positions.get(i).getCol()).setBGImage(resHandler.getResource(typeBG));
			board.get(positions.get(i).getRow(), positions.get(i).getCol()).setImage(resHandler.getResource(type));

			addViewToGrid(board.get(positions.get(i).getRow(), positions.get(i).getCol()), "destroy");
		}

		blocksmasterActivity.notifyBoardAdater();

		figures.clear();

		blocksmasterActivity.checkSolutions(this);

		return true;
	}

	/**
	 * Success plays sound 3, bumps the game counters and waits 1500 ms; failure plays sound 4 and
	 * waits 1000 ms. After the delay, success starts the next level and failure undoes the last
	 * move. Nothing runs after the delay if level has become null.
	 */
	public void showEndLevelDialog(final boolean success) {

		if (success) {
			SoundManager.getInstance().playSound(3);
			saves.increaseGamesNum();
			saves.setGlobalSavedTOTALScore(-1, Mode.TRIGA.name().toUpperCase());

		} else {
			SoundManager.getInstance().playSound(4);
		}
		String message = "\n" + String.format(blocksmasterActivity.getResources().getString(R.string.level_done), level.getUIName());

		if (success) {
			saves.setSavedTOTALGames(
					saves.getSavedTOTALGames(Mode.TRIGA.name().toUpperCase()) + 1, Mode.TRIGA.name().toUpperCase());

		}
		int delayMillis = 1500;

		if (!success) {
			delayMillis = 1000;
			message = "\n" + blocksmasterActivity.getResources().getString(R.string.level_failure) + "\n";
		}

		blocksmasterActivity.showScreenText(message, delayMillis);

		handler.postDelayed(() -> {

			if (level == null) {
				return;
			}

			if (success) {
				levelComplete();
			} else {
				restoreLastMove();
			}
		}, delayMillis);

	}

	/**
	 * Unlocks the finished level, then starts a freshly generated one for the level number
	 * GameData reports.
	 */
	public void levelComplete() {
		GameData.getInstance().unlockLevel(level);
		start(Generator.generateNewLevel(GameData.getInstance().getLevelNumber()));
	}

	/**
	 * Reverts preview cells to open cells. The image is cleared, and the parity background set
	 * first is replaced by ball_0_triga for even row+col and ball_1_triga for odd. Alpha returns
	 * to 255. For non-background cells the parity gap is scaled by 1.08 twice: 34 becomes 36, then
	 * 38.
	 */
	public void deselectCells() {

		for (Point point : figures) {

			Type typeBG = Type.LEVEL_0;

			if ((point.getCol() + 2) % 2 == 0 && (point.getRow() + 1) % 2 == 0) {
				typeBG = Type.BALL_0;
			}
			if ((point.getCol() + 1) % 2 == 0 && (point.getRow() + 2) % 2 == 0) {
				typeBG = Type.BALL_0;
			}
			board.get(point.getRow(), point.getCol()).setBackgroundDrawable(resHandler.getResource(typeBG));

			board.get(point.getRow(), point.getCol()).setImage(null);

			if ((point.getRow() + point.getCol() + 2) % 2 == 0) {
				board.get(point.getRow(), point.getCol()).setBackgroundDrawable(blocksmasterActivity.getResources().getDrawable(R.drawable.ball_0_triga));
			} else {

				board.get(point.getRow(), point.getCol()).setBackgroundDrawable(blocksmasterActivity.getResources().getDrawable(R.drawable.ball_1_triga));
			}

			int cellTopGap = 0;

			if (board.get(point.getRow(), point.getCol()).getElementType() == Type.LEVEL_0
					|| board.get(point.getRow(), point.getCol()).getElementType() == Type.BALL_0
					|| board.get(point.getRow(), point.getCol()).getElementType() == Type.BALL_0_ALTER
					) {

				cellTopGap = 0;
			} else {

				cellTopGap = 0;
				if ((point.getCol() + 2) % 2 == 0 && (point.getRow() + 1) % 2 == 0) {
					cellTopGap = getCellWidth(false) - getCellHeight(false);

				}
				if ((point.getCol() + 1) % 2 == 0 && (point.getRow() + 2) % 2 == 0) {
					cellTopGap = getCellWidth(false) - getCellHeight(false);

				}
				cellTopGap *= 1.08;

			}

			cellTopGap *= 1.08;

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getCellWidth(false), getCellHeight(false));

			params.leftMargin = (int) (point.getCol() * getCellWidth(false) * 1.07) / 2;
			params.topMargin = point.getRow() * getCellHeight(false) - cellTopGap;

			board.get(point.getRow(), point.getCol()).setLayoutParams(params);

			if (board.get(point.getRow(), point.getCol()) instanceof CellElem) {
				((CellElem) board.get(point.getRow(), point.getCol())).setCustomAlpha(255);
			}

			((CellElem) board.get(point.getRow(), point.getCol())).invalidate();
		}
	}

	/**
	 * The non-forced path reopens each cell in figures as a new CellElem with its parity
	 * background and "restore" layout, so drawFigureAt counts it as free again. The forced path
	 * instead removes main's child at index 2, stretches the field and brings those cells to the
	 * front.
	 */
	private void restoreCells(boolean force) {

		blocksmasterActivity.updateVideoButton();

		if (force) {

			main.removeView(main.getChildAt(2));
			fieldLayout.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			fieldLayout.setPadding(
					fieldLayout.getPaddingLeft(),
					fieldLayout.getPaddingTop(),
					fieldLayout.getPaddingRight(),
					0
			);

			for (Point point : figures) {

				if (point.getRow() % 2 != 0) {
					if (point.getCol() % 2 != 0) ;
				} else {
				}

				board.get(point.getRow(), point.getCol()).getParent().bringChildToFront(board.get(point.getRow(), point.getCol()));

			}

		} else {
			for (Point point : figures) {
				fieldLayout.removeView(board.get(point.getRow(), point.getCol()));

				board.get(point.getRow(), point.getCol()).getTop();

				Type type = Type.LEVEL_0;
				if ((point.getCol() + 2) % 2 == 0 && (point.getRow() + 1) % 2 == 0) {
					type = Type.BALL_0;
				}
				if ((point.getCol() + 1) % 2 == 0 && (point.getRow() + 2) % 2 == 0) {
					type = Type.BALL_0;
				}

				board.insert(point.getRow(), point.getCol(), new CellElem(blocksmasterActivity, game, point.getRow(), point.getCol(), type));

				board.get(point.getRow(), point.getCol()).setBackgroundDrawable(resHandler.getResource(type));

				Type typeBG = Type.LEVEL_0;

				if ((point.getCol() + 2) % 2 == 0) {
					if ((point.getRow() + 1) % 2 == 0) {
						typeBG = Type.BALL_0;
					} else {
					}
				}

				if ((point.getCol() + 1) % 2 == 0) {
					if ((point.getRow() + 2) % 2 == 0) {
						typeBG = Type.BALL_0;
					} else {
					}
				}

				addViewToGrid(board.get(point.getRow(), point.getCol()), "restore");
			}
		}

		blocksmasterActivity.notifyBoardAdater();
	}

	/**
	 * Undoes the most recent placement unless it was set by hint. A hint-set last piece stays, and
	 * nothing earlier is undone. The busy flag is always cleared so input works again. After
	 * placing A then B, a failure returns B to the tray.
	 */
	private void restoreLastMove() {

		int index = placedFiguresPoints.size() - 1;

		if (index > -1) {
			if (!placedFigures.get(index).isSetByHint()) {

				figures = placedFiguresPoints.remove(index);
				restoreCells(false);

				if (index < placedFigures.size()) {
					figuresSet.add(placedFigures.remove(index));
				}

				if (figures != null) {
					figures.clear();
				}

				FigureLayout figureLayout = placedLayouts.remove(index);

				figureLayout.setVisibility(View.VISIBLE);

			}
		}

		game.setBusy(false);

		blocksmasterActivity.notifyBoardAdater();
	}

	public Level getLevel() {
		return level;
	}

	public ArrayList<Figure> getFiguresSet() {
		return figuresSet;
	}

	public ArrayList<Figure> getFiguresHint() {
		return figuresHint;
	}

	@Override
	public RelativeLayout getFieldLayout() {
		return fieldLayout;
	}

	public FigureLayout getDragFigure() {
		return dragFigure;
	}

	public FigureLayout getMovingOrigialFigure() {
		return movingOrigialFigure;
	}

	public Mode getMode() {
		return mode;
	}

	/**
	 * Returns the live preview vector, not a copy.
	 */
	public Vector<Point> getFigures() {
		return figures;
	}

	public void setDragFigure(View view) {
		this.dragFigure = (FigureLayout) view;
	}

	public LinearLayout getScoreLayout() {
		return scoreLayout;
	}

	public Board getBoard() {
		return board;
	}

	@Override
	public Game getGame() {
		return game;
	}

	@Override
	public boolean isShowTutorial() {
		return false;
	}

	@Override
	public void showTutorial() {

	}

	/**
	 * Creates the resource handler lazily if it is missing, then returns the drawable for the
	 * type.
	 */
	public Drawable getResource(Type type) {

		if (resHandler == null) {
			resHandler = new ResourceHandler(blocksmasterActivity);
		}

		return resHandler.getResource(type);
	}

}
