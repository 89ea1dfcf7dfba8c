/*
 * Builds puzzle levels on a triangle grid. Difficulties 0 to 4 return fixed levels from
 * LevelsBuilder, and later ones are generated from the stored level number. Generation grows
 * random figures cell by cell and places them one at a time on an integer count grid, so that each
 * one touches the figures already placed. It then trims the grid into rows of Type cells and
 * records each figure's placement as a Hint. Counts, shapes and placements come from a seeded draw
 * sequence that advances the shared static drawCounter, while the types given to figures use
 * java.util.Random. A cell whose row+col is even and one whose sum is odd differ in which vertical
 * neighbour shares an edge, so every shift here keeps that parity.
 */
package com.obbevel.blocks.master.triga.levels;

import com.obbevel.blocks.master.triga.figures.Figure;
import com.obbevel.blocks.master.triga.figures.RandomFigure;
import com.obbevel.blocks.master.util.GameData;
import com.obbevel.common.ui.Type;
import com.obbevel.common.util.Point;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

public class Generator {

	/**
	 * The types handed out to figures; genFigures gives each one out at most once per level, so
	 * these eight entries cap a level at eight figures.
	 */
	public static Set<Type> typesSupported = new HashSet<Type>();

	static {
		typesSupported.add(Type.BALL_1);
		typesSupported.add(Type.BALL_2);
		typesSupported.add(Type.BALL_3);
		typesSupported.add(Type.BALL_4);
		typesSupported.add(Type.BALL_5);
		typesSupported.add(Type.BONUS_0);
		typesSupported.add(Type.BONUS_1);
		typesSupported.add(Type.BONUS_2);
	}

	public static Level generateNewLevel(int gameDifficulty) {
		return generateNewLevel(gameDifficulty, false);
	}

	/**
	 * Any exception restarts the call with skipHardCounting true, which skips the drawCounter
	 * reset so the retry draws new numbers instead of repeating the failed sequence; this repeats
	 * for as long as attempts throw.
	 */
	public static Level generateNewLevel(int gameDifficulty,
			boolean skipHardCounting) {
		try {
			if (gameDifficulty == 0) {
				return LevelsBuilder.initLevel1();
			} else if (gameDifficulty == 1) {
				return LevelsBuilder.initLevel2();
			} else if (gameDifficulty == 2) {
				return LevelsBuilder.initLevel3();
			} else if (gameDifficulty == 3) {
				return LevelsBuilder.initLevel4();
			} else if (gameDifficulty == 4) {
				return LevelsBuilder.initLevel5();
			}

			if (!skipHardCounting) {
				return genLevelByData(GameData.getInstance().getLevelNumber());
			} else {
				return genLevelByData2(GameData.getInstance().getLevelNumber());
			}
		} catch (Exception e) {
			return generateNewLevel(gameDifficulty, true);
		}
	}

	/**
	 * Resetting drawCounter makes the first attempt for a given level number produce the same
	 * shapes and positions each time.
	 */
	private static Level genLevelByData(int seed) {
		drawCounter = 0;

		return genLevelByData2(seed);

	}

	/**
	 * Tries up to 50 full-size layouts (i rises by two per pass), then up to 20 on a 7 by 12 field
	 * with fewer figures, then one last try with fewer still. Each attempt gets new figures
	 * because drawCounter keeps advancing, and success shows as generateField emptying genedFigs.
	 */
	private static Level genLevelByData2(int seed) {
		int figuresNum = getDefaultFiguresNum();

		int fieldRows = getMaxFieldSize(figuresNum);
		// fieldRows becomes the row count and fieldCols the column count of tmpField; 5 gives 8 columns,
		// 7 gives 12.
		int fieldCols = (int) (fieldRows * Math.sqrt(3));

		ArrayList<Figure> genedFigs = new ArrayList<Figure>();
		ArrayList<ArrayList<Type>> field = new ArrayList<ArrayList<Type>>();

		int i = 0;

		do {
			genedFigs = genFigures(figuresNum, seed);

			// generateField removes figures from genedFigs as it places them, so this shallow copy
			// keeps the full set for the Level.
			ArrayList<Figure> originalFigures = (ArrayList<Figure>) genedFigs
					.clone();

			int[][] tmpField = new int[fieldRows][fieldCols];
			ArrayList<Hint> hints = generateField(tmpField, genedFigs, false,
					seed);
			if (genedFigs.size() == 0) {
				field = convertField(tmpField, hints);
				Level level = new Level(field, originalFigures, hints);
				return level;
			}
			i++;
			i++;
		} while (genedFigs.size() > 0 && i < 100);

		// Fall back to a smaller field with fewer figures
		fieldRows = 7;
		fieldCols = (int) (fieldRows * Math.sqrt(3));

		// For example, 8 figures drop to 5 here and 7 drop to 6.
		if (figuresNum > 7)
			figuresNum -= 3;
		else
			figuresNum -= 1;
		i = 0;

		do {
			genedFigs = genFigures(figuresNum, seed);

			ArrayList<Figure> originalFigures = (ArrayList<Figure>) genedFigs
					.clone();

			int[][] tmpField = new int[fieldRows][fieldCols];
			ArrayList<Hint> hints = generateField(tmpField, genedFigs, false,
					seed);
			if (genedFigs.size() == 0) {
				field = convertField(tmpField, hints);
				Level level = new Level(field, originalFigures, hints);
				return level;
			}

			i++;
		} while (genedFigs.size() > 0 && i < 20);

		if (genedFigs.size() > 0) {
			if (figuresNum > 6)
				figuresNum -= 2;
			else
				figuresNum -= 1;

			genedFigs = genFigures(figuresNum, seed);
			ArrayList<Figure> originalFigures = (ArrayList<Figure>) genedFigs
					.clone();

			int[][] tmpField = new int[fieldRows][fieldCols];
			ArrayList<Hint> hints = generateField(tmpField, genedFigs, false,
					seed);

			// This attempt is used without a success check; if a figure cannot be placed, hints is
			// null, convertField throws on it, and the catch in generateNewLevel retries.
			field = convertField(tmpField, hints);
			Level level = new Level(field, originalFigures, hints);

			return level;
		}

		throw new IllegalStateException("Can't gen level");
	}

	/**
	 * Each placement records a Hint with the row in x and the column in y and removes the placed
	 * figure from figsList. On failure it returns null, leaving the unplaced figures in figsList
	 * and the field partly filled; the caller treats an empty figsList as success.
	 */
	private static ArrayList<Hint> generateField(int[][] field,
			ArrayList<Figure> figsList, boolean allowOverlap, int seed) {

		ArrayList<Hint> hints = new ArrayList<Hint>();
		// The first figure goes near the centre and needs no contact, while every later one must
		// touch it or another placed figure.
		Pos initPose = getInitPos(field, figsList.get(0));
		if (initPose.x < 0 || initPose.y < 0)
			return null;
		addFigure(field, figsList.get(0), initPose);
		hints.add(new Hint(figsList.get(0), initPose));
		{
			figsList.remove(0);
		}

		// Walking from the end means remove(j) only shifts entries that were already handled.
		for (int j = figsList.size() - 1; j >= 0; j--) {
			Pos pos = getBestPos(field, figsList.get(j), allowOverlap, seed);
			if (pos == null || pos.x < 0 || pos.y < 0)
				return null;
			addFigure(field, figsList.get(j), pos);

			hints.add(new Hint(figsList.get(j), pos));

			figsList.remove(j);

		}
		return hints;
	}

	/**
	 * Only anchors with an even row+col are tried, so each figure cell keeps the orientation it
	 * was built with. It keeps the positions with the highest fit score and picks among ties with
	 * a seeded draw. A zero score joins only when it equals bestScore, which is never 0, so a
	 * figure that touches nothing is never chosen and the result is null.
	 */
	private static Pos getBestPos(int[][] field, Figure figure,
			boolean allowOverlap, int seed) {

		Vector<Pos> posCandidates = new Vector<Generator.Pos>();

		int bestScore = -1;
		for (int i = 0; i < field.length; i++) {
			for (int j = 0; j < field[i].length; j++) {

				if ((i + j + PARITY_OFFSET) % 2 != 0) {
					continue;
				}

				int res = getFitScore(field, i, j, figure, allowOverlap);
				if (res > 0) {

					if (res > bestScore || bestScore == -1) {
						posCandidates.removeAllElements();
						posCandidates.add(new Pos(i, j));
						bestScore = res;
					} else if (res == bestScore) {
						posCandidates.add(new Pos(i, j));
					}

				} else if (res != -1) {

					if (res == bestScore) {
						posCandidates.add(new Pos(i, j));
					}
				}
			}
		}
		if (posCandidates.size() == 0)
			return null;

		Pos bestPos = posCandidates.get(nextPseudoRandomFor(
				posCandidates.size(), seed));
		return bestPos;
	}

	/**
	 * Returns -1 if any cell falls outside the field, or lands on an occupied cell when
	 * allowOverlap is false. Otherwise it returns the occupied edge neighbours summed over all
	 * cells. Figure points must be non-negative.
	 */
	private static int getFitScore(int[][] field, int i, int j, Figure figure,
			boolean allowOverlap) {

		int rowsNum = field.length;

		int score = 0;
		for (Point p : figure.getPoints()) {
			if (p.getRow() + i >= rowsNum)
				return -1;
			if (p.getCol() + j >= field[0].length)
				return -1;

			// In overlap mode a cell is refused only when more than 4 figures already cover it.
			if (allowOverlap) {
				if (field[p.getRow() + i][p.getCol() + j] > 4) {
					return -1;
				}
			}
			if (!allowOverlap) {
				try {
					if (field[p.getRow() + i][p.getCol() + j] > 0) {
						return -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Cells of the same figure are not on the field yet, so only contact with placed
			// figures counts; for example, a cell with both horizontal neighbours filled adds 2.
			score += getScoreFor(field, p.getRow() + i, p.getCol() + j);
		}

		return score;
	}

	/**
	 * Counts the occupied edge neighbours: left, right, and one vertical neighbour, which is below
	 * when row+col is even and above when it is odd. For example, (2,4) checks (2,3), (2,5) and
	 * (3,4), while (2,3) checks (2,2), (2,4) and (1,3).
	 */
	private static int getScoreFor(int[][] field, int row, int col) {
		int score = 0;
		int cCNext = col - 1;
		if (cCNext >= 0) {
			if (field[row][cCNext] > 0) {
				score++;
			}
		}
		cCNext = col + 1;
		if (cCNext < field[row].length) {
			if (field[row][cCNext] > 0) {
				score++;
			}
		}

		if ((row + PARITY_OFFSET) % 2 == 0 && (col + PARITY_OFFSET) % 2 == 0 || (row + 1) % 2 == 0
				&& (col + 1) % 2 == 0) {
			cCNext = row + 1;
			if (cCNext < field.length) {
				if (field[cCNext][col] > 0) {
					score++;
				}
			}
		}
		if ((row + PARITY_OFFSET) % 2 == 0 && (col + 1) % 2 == 0 || (row + 1) % 2 == 0
				&& (col + PARITY_OFFSET) % 2 == 0) {
			cCNext = row - 1;
			if (cCNext >= 0) {
				if (field[cCNext][col] > 0) {
					score++;
				}
			}
		}
		return score;
	}

	/**
	 * Each cell holds how many figures cover it, so fit checks treat any value above 0 as
	 * occupied; pos.x is the row offset and pos.y the column offset, and no bounds check is made.
	 */
	private static void addFigure(int[][] field, Figure figure, Pos pos) {

		for (Point p : figure.getPoints()) {
			field[pos.x + p.getRow()][pos.y + p.getCol()]++;
		}
	}

	/**
	 * Adding 2 never changes parity, so (x + PARITY_OFFSET) % 2 tests whether x is even.
	 */
	private static final int PARITY_OFFSET = 2;

	/**
	 * Centres the figure's extent, then moves one column right if needed to make row+col even. For
	 * example, a 5 by 8 field and a figure reaching row 1, column 2 give (5-1)/2=2 and (8-2)/2=3;
	 * the sum 5 is odd, so the result is (2,4).
	 */
	private static Pos getInitPos(int[][] field, Figure figure) {
		Pos pos = getFigureMax(figure);
		int i = (field.length - pos.y) / 2;
		int j = (field[0].length - pos.x) / 2;
		if ((i + j + PARITY_OFFSET) % 2 != 0)
			j += 1;
		return new Pos(i, j);
	}

	/**
	 * Returns the largest column in x and the largest row in y, the reverse of the row-in-x order
	 * used for placements.
	 */
	private static Pos getFigureMax(Figure figure) {
		int x = 0;
		int y = 0;
		for (Point p : figure.getPoints()) {
			if (p.getCol() > x)
				x = p.getCol();
			if (p.getRow() > y)
				y = p.getRow();
		}

		return new Pos(x, y);
	}

	/**
	 * Cuts leading empty rows and columns, then writes LEVEL_0 where exactly one figure covers a
	 * cell and SHADOW everywhere else. Every hint is shifted in place by the same offsets, so its
	 * position indexes the trimmed field.
	 */
	private static ArrayList<ArrayList<Type>> convertField(int[][] intField,
			ArrayList<Hint> hints) {
		ArrayList<ArrayList<Type>> resultField = new ArrayList<ArrayList<Type>>();

		int moveRow = 0;
		int moveCol = 0;

		{

			int i = 0;
			breakTag: for (; i < intField.length; i++) {
				boolean isEmpty = true;
				for (int j = 0; j < intField[i].length; j++) {
					if (intField[i][j] > 0) {
						isEmpty = false;
						break;
					}
				}
				if (isEmpty)
					moveRow++;
				else
					break breakTag;

			}
		}

		{

			int i = 0;

			breakTag: for (; i < intField[0].length; i++) {
				boolean isEmpty = true;
				for (int j = 0; j < intField.length; j++) {
					if (intField[j][i] > 0) {
						isEmpty = false;
						break;
					}
				}
				if (isEmpty)
					moveCol++;
				else
					break breakTag;

			}
		}

		// The total cut must be even to keep each cell's row+col parity, so an odd total lowers
		// the larger count by one; for example, 2 rows and 1 column become 1 and 1. An odd total
		// always has unequal counts.
		if ((moveCol + moveRow + PARITY_OFFSET) % 2 != 0) {
			if (moveCol > moveRow) {
				moveCol--;
			} else if (moveCol < moveRow) {
				moveRow--;
			}
		}

		for (int i = moveRow; i < intField.length; i++) {
			ArrayList<Type> tmpRow = new ArrayList<Type>();
			boolean emptyLine = true;
			for (int j = moveCol; j < intField[i].length; j++) {

				if (intField[i][j] == 1) {
					tmpRow.add(Type.LEVEL_0);
				} else
					tmpRow.add(Type.SHADOW);
				if (intField[i][j] > 0) {
					emptyLine = false;
				}

			}

			// The first two kept rows stay even when empty; any later empty row is dropped.
			if (emptyLine && i >= moveRow + 2) {

			} else {
				resultField.add(tmpRow);
			}
		}

		// Removes all-SHADOW columns from the right, stopping at the first column that holds any
		// other type.
		if (resultField.size() > 0) {
			for (int i = resultField.get(0).size() - 1; i > -1; i--) {
				boolean isCellsEmpty = true;
				for (int j = 0; j < resultField.size(); j++) {
					if (resultField.get(j).get(i) != Type.SHADOW)
						isCellsEmpty = false;
				}
				if (isCellsEmpty) {
					for (int j = 0; j < resultField.size(); j++) {
						resultField.get(j).remove(i);
					}
				} else
					break;
			}
		}

		for (Hint hint : hints) {
			hint.getPos().setX(hint.getPos().x - moveRow);
			hint.getPos().setY(hint.getPos().y - moveCol);
		}

		return resultField;
	}

	/**
	 * Each figure takes a different type removed from a copy of typesSupported, so a num above 8
	 * makes nextInt(0) throw. Types come from an unseeded Random and differ between calls even for
	 * the same seed.
	 */
	private static ArrayList<Figure> genFigures(int num, int seed) {
		Vector<Type> availableTypes = new Vector<Type>();
		availableTypes.addAll(Generator.typesSupported);
		
		ArrayList<Figure> gen = new ArrayList<Figure>(num);
		Random rnd = new Random();
		for (int i = 0; i < num; i++) {
			Figure fig = genRandomFigure(seed);
			fig.setSpecType(availableTypes.remove(rnd
					.nextInt(availableTypes.size())));
			gen.add(fig);
		}
		return gen;
	}
	
	/**
	 * Gives 3 figures below 5 completed levels, 4 below 15 and 5 below 30, then 5 or 6 below 100,
	 * 5 to 7 below 300, and 6 to 8 after that, using the completed count as the draw seed.
	 */
	private static int getDefaultFiguresNum() {
		int completed = GameData.getInstance().getLevelsCompleted();

		if (completed < 5)
			return 3;
		if (completed < 15)
			return 4;

		if (completed < 30)
			return 5;

		if (completed < 100)
			return 5 + nextPseudoRandomFor(2, completed);
		if (completed < 300)
			return 5 + nextPseudoRandomFor(3, completed);
		return 6 + nextPseudoRandomFor(3, completed);
	}

	/**
	 * Later tiers widen the size range up to 3 to 8 but pull the rare sizes back with extra draws.
	 * For example, from 150 to 399 completed the size is 4, 5 or 6, and a 6 stays only when the
	 * next draw mod 10 is 0 or 1, otherwise it becomes 5.
	 */
	public static Figure genRandomFigure(int seed) {

		if (GameData.getInstance().getLevelsCompleted() < 15) {
			return generate(4, seed);
		}
		if (GameData.getInstance().getLevelsCompleted() < 150) {
			return generate(4 + nextPseudoRandomFor(2, seed), seed);
		}

		if (GameData.getInstance().getLevelsCompleted() < 400) {
			int size = (4 + nextPseudoRandomFor(3, seed));
			if (size > 5)
				if (nextPseudoRandomFor(10, seed) > 1)
					size = 5;
			return generate(size, seed);
		}
		if (GameData.getInstance().getLevelsCompleted() < 1000) {
			int size = 3 + nextPseudoRandomFor(4, seed);

			if (size == 3)
				if (nextPseudoRandomFor(100, seed) > 25)
					size = 4;

			if (size > 5)
				if (nextPseudoRandomFor(100, seed) > 25)
					size = 5;
			return generate(size, seed);
		}

		if (GameData.getInstance().getLevelsCompleted() < 2000) {
			int size = 3 + nextPseudoRandomFor(5, seed);

			if (size == 3)
				if (nextPseudoRandomFor(100, seed) > 25)
					size = 4;

			if (size > 5)
				if (nextPseudoRandomFor(10, seed) > 2)
					size = 5;

			return generate(size, seed);
		}

		if (GameData.getInstance().getLevelsCompleted() < 4000) {
			int size = 3 + nextPseudoRandomFor(6, seed);

			if (size == 3)
				if (nextPseudoRandomFor(100, seed) > 30)
					size = 4;

			if (size > 5)
				if (nextPseudoRandomFor(100, seed) > 35)
					size = 5;

			return generate(size, seed);
		}

		if (GameData.getInstance().getLevelsCompleted() < 10000) {
			int size = 3 + nextPseudoRandomFor(6, seed);

			if (size == 3)
				if (nextPseudoRandomFor(100, seed) > 35)
					size = 4;

			if (size > 5)
				if (nextPseudoRandomFor(10, seed) > 3)
					size = 5;

			return generate(size, seed);
		}

		if (GameData.getInstance().getLevelsCompleted() < 15000) {
			int size = 3 + nextPseudoRandomFor(6, seed);

			if (size == 3)
				if (nextPseudoRandomFor(100, seed) > 40)
					size = 4;

			if (size > 5)
				if (nextPseudoRandomFor(100, seed) > 45)
					size = 5;

			return generate(size, seed);
		}

		int size = 3 + nextPseudoRandomFor(6, seed);

		if (size == 3)
			if (nextPseudoRandomFor(100, seed) > 40)
				size = 4;

		if (size > 5)
			if (nextPseudoRandomFor(100, seed) > 4)
				size = 5;

		return generate(size, seed);
	}

	/**
	 * Grows a connected shape from (0,0), each step adding one candidate picked by a seeded draw.
	 * A cell reached from two shape cells appears twice in the candidates and is likelier to be
	 * picked. An empty candidate list makes the draw divide by zero. The shape is then moved to
	 * non-negative coordinates.
	 */
	public static Figure generate(int size, int seed) {
		Vector<Point> points = new Vector<Point>();
		Point p = new Point(0, 0);

		points.add(p);

		for (int j = 1; j < size; j++) {
			Vector<Point> candidates = getPossiblePoints(points);
			points.add(candidates.get(nextPseudoRandomFor(candidates.size(),
					seed)));
		}

		Vector<Point> resultPointsNormalize = new Vector<Point>();

		int colMinus = 0;
		int rowMinus = 0;

		for (Point _p : points) {
			if (_p.getCol() < colMinus)
				colMinus = _p.getCol();
			if (_p.getRow() < rowMinus)
				rowMinus = _p.getRow();
		}

		// col: remaining column shift to align, row: applied row shift
		int col = 0;
		int row;

		// Equal shifts on both axes keep parity, and the leftover on one axis is rounded to an
		// even amount. For example, with min column -3 and min row -1, both axes shift by 1 and
		// the leftover column shift of -2 is already even, so rows move +1 and columns +3. With
		// min column -3 and min row 0, the leftover of -3 becomes -4, so columns move +4.
		if (colMinus < 0 && rowMinus < 0) {
			if (colMinus < rowMinus) {
				col = colMinus - rowMinus;
				row = rowMinus;
				colMinus = row;
				rowMinus = 0;
			} else {
				rowMinus = rowMinus - colMinus;
				row = colMinus;
			}
		} else {
			col = colMinus;
			row = 0;
			colMinus = 0;
		}

		// keep the triangle grid parity when shifting
		if (col < 0) {
			colMinus += (-1 * col + PARITY_OFFSET) % 2 != 0 ? col - 1 : col;
		}
		if (rowMinus < 0) {
			row += (-1 * rowMinus + PARITY_OFFSET) % 2 != 0 ? rowMinus - 1 : rowMinus;
		}

		for (Point _p : points) {
			resultPointsNormalize.add(new Point(_p.getRow() + row * -1,
					_p.getCol() + colMinus * -1));
		}
		RandomFigure figure = new RandomFigure();
		figure.setPoints(resultPointsNormalize);

		return figure;
	}

	/**
	 * Lists the free edge neighbours inside a box that widens by one on each side, per point,
	 * while maRow-minRow+2 (or the column equivalent) is below 5. For example, for just (0,0) the
	 * box spans -1 to 1 both ways and the result is (0,-1), (0,1) and (1,0).
	 */
	private static Vector<Point> getPossiblePoints(Vector<Point> points) {
		int minRow = 0;
		int maRow = 0;
		int minCol = 0;
		int maCol = 0;

		for (Point p : points) {
			if (p.getRow() < minRow)
				minRow = p.getRow();
			if (p.getRow() > maRow)
				maRow = p.getRow();
			if (p.getCol() < minCol)
				minCol = p.getCol();
			if (p.getCol() > maCol)
				maCol = p.getCol();

			int cRow = -1 * minRow + 1 + maRow + 1;
			if (cRow < 5) {
				minRow--;
				maRow++;
			}

			int cCol = -1 * minCol + 1 + maCol + 1;
			if (cCol < 5) {
				minCol--;
				maCol++;
			}
		}

		Vector<Point> possible = new Vector<Point>();
		for (Point p : points) {
			int cCCol = p.getCol() - 1;
			if (cCCol >= minCol) {
				possible.add(new Point(p.getRow(), p.getCol() - 1));
			}

			cCCol = p.getCol() + 1;
			if (cCCol <= maCol) {
				possible.add(new Point(p.getRow(), p.getCol() + 1));
			}

			// Uses the same vertical rule as getScoreFor: below for an even row+col, above for an
			// odd one.
			if ((p.getRow() + PARITY_OFFSET) % 2 == 0
					&& (p.getCol() + PARITY_OFFSET) % 2 == 0
					|| (p.getRow() + 1) % 2 == 0
							&& (p.getCol() + 1) % 2 == 0) {
				int cCRow = p.getRow() + 1;
				if (cCRow <= maRow)
					possible.add(new Point(p.getRow() + 1, p.getCol()));
			} else {
				int cCRow = p.getRow() - 1;
				if (cCRow >= minRow)
					possible.add(new Point(p.getRow() - 1, p.getCol()));
			}
		}

		// Candidates already in the shape are dropped, but duplicates among free cells remain.
		Vector<Point> deletedPoints = new Vector<Point>();
		for (Point candidate : possible) {
			for (Point p : points) {
				if (candidate.getCol() == p.getCol()
						&& candidate.getRow() == p.getRow()) {
					deletedPoints.add(candidate);
				}
			}
		}
		possible.removeAll(deletedPoints);

		return possible;
	}

	/**
	 * Counts the draws since the last reset in genLevelByData; it is the only changing input to
	 * the draw formula, so a seed repeats a value only at the same count.
	 */
	private static int drawCounter = 0;

	/**
	 * Returns 0 to arrSize-1, and an arrSize of 0 throws ArithmeticException.
	 */
	private static int nextPseudoRandomFor(int arrSize, int seed) {
		return getNextPseudoRandInt(seed) % arrSize;
	}

	// Deterministic value taken from three decimal digits of a seed-based root
	private static int getNextPseudoRandInt(int seed) {
		drawCounter++;
		// The three digits after the decimal point give a value from 0 to 999; for example, 2.7183
		// yields 718. If the text has fewer than three decimals, substring throws, and
		// generateNewLevel catches that.
		String rootText = Math.sqrt((Math.sqrt(seed + 3) + drawCounter) * Math.E)
				+ "";
		String sub = rootText.substring(rootText.indexOf(".") + 1,
				rootText.indexOf(".") + 4);

		return Integer.valueOf(sub);
	}

	/**
	 * Gives the rows of the working field: 5 for up to 4 figures, 6 for 5, 7 for 6 and 8 for more.
	 */
	private static int getMaxFieldSize(int figuresNum) {
		if (figuresNum <= 3)
			return 5;
		if (figuresNum == 4)
			return 5;
		if (figuresNum == 5)
			return 6;
		if (figuresNum == 6)
			return 7;
		return 8;
	}

	/**
	 * Placements and hints keep the row in x and the column in y, while getFigureMax uses the
	 * reverse.
	 */
	public static class Pos {
		public int x;
		public int y;

		public Pos(int _x, int _y) {
			this.x = _x;
			this.y = _y;
		}

		void setX(int x) {
			this.x = x;
		}

		void setY(int y) {
			this.y = y;
		}

		@Override
		public String toString() {
			return "X=" + x + ",Y=" + y;
		}

		public String toSaveString() {
			return "" + x + "." + y;
		}

		/**
		 * Splits at the first dot to match toSaveString; for example, "3.5" gives x 3 and y 5.
		 */
		public static Pos fromSaveString(String saved) {
			String first = saved.substring(0, saved.indexOf("."));
			String second = saved.substring(saved.indexOf(".") + 1);
			return new Pos(Integer.parseInt(first), Integer.parseInt(second));
		}

	}
}
