/*
 * Builds the hand-made opening levels and saves and restores a level through SavesHandler. Each
 * initLevelN assembles a grid of rows of cell types, a list of figures given as row and column
 * offsets, and one hint per figure, then wraps them in a Level. levelToString flattens a Level
 * into one comma-separated string kept under the key Triga.LevelString, and restoreLevelFromString
 * parses it back. restoreLevel prefers that key, falls back to an older one-key-per-field layout,
 * and otherwise asks Generator for a fresh level of the current number.
 */
package com.obbevel.blocks.master.triga.levels;

import com.obbevel.blocks.master.SavesHandler;
import com.obbevel.blocks.master.triga.figures.Figure;
import com.obbevel.blocks.master.triga.figures.RandomFigure;
import com.obbevel.blocks.master.triga.levels.Generator.Pos;
import com.obbevel.blocks.master.util.GameData;
import com.obbevel.common.ui.Type;
import com.obbevel.common.util.Point;

import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;

public class LevelsBuilder {
	
	/**
	 * Builds a 3-row by 4-column grid. The figure cell counts, 2 + 3 + 2, add up to the 7 LEVEL_0
	 * cells in the grid. Each row is a fresh list, because the grid keeps a reference to every row
	 * it is given.
	 */
	public static Level initLevel1() {
		ArrayList<ArrayList<Type>> types = new ArrayList<ArrayList<Type>>();
		
		// grid
		ArrayList<Type> row = new ArrayList<Type>();
		row.add(Type.SHADOW);
		row.add(Type.SHADOW);
		row.add(Type.LEVEL_0);
		row.add(Type.LEVEL_0);
		types.add(row);
		row = new ArrayList<Type>();
		row.add(Type.LEVEL_0);
		row.add(Type.LEVEL_0);
		row.add(Type.LEVEL_0);
		row.add(Type.LEVEL_0);
		types.add(row);
		row = new ArrayList<Type>();
		row.add(Type.SHADOW);
		row.add(Type.SHADOW);
		row.add(Type.SHADOW);
		row.add(Type.LEVEL_0);
		types.add(row);
		
		//figures
		ArrayList<Figure> figs = new ArrayList<Figure>();
		RandomFigure fig = new RandomFigure();
		Vector<Point> cells = new Vector<Point>();
		cells.add(new Point(0, 0));
		cells.add(new Point(1, 0));
		fig.setPoints(cells);
		figs.add(fig);
		
		 fig = new RandomFigure();
		 cells = new Vector<Point>();
		// Offsets need not start at column 0: this figure is three cells in row 0 at columns 1 to
		// 3.
		cells.add(new Point(0, 1));
		cells.add(new Point(0, 2));
		cells.add(new Point(0, 3));
		fig.setPoints(cells);
		figs.add(fig);
		
		 fig = new RandomFigure();
		 cells = new Vector<Point>();
		cells.add(new Point(0, 0));
		cells.add(new Point(0, 1));
		fig.setPoints(cells);
		figs.add(fig);
		
		// The supported types are copied so that the removals below leave Generator.typesSupported
		// untouched. Each remove takes out the element at a random index, so no two figures get
		// the same spec type. The list needs at least as many entries as there are figures,
		// otherwise nextInt(0) throws IllegalArgumentException.
		Vector<Type> specsTypes = new Vector<Type>();
		specsTypes.addAll(Generator.typesSupported);
		Random r = new Random();
		figs.get(0).setSpecType(specsTypes.remove(r.nextInt(specsTypes.size())));
		
		figs.get(1).setSpecType(specsTypes.remove(r.nextInt(specsTypes.size())));

		
		figs.get(2).setSpecType(specsTypes.remove(r.nextInt(specsTypes.size())));

		
		// hints
		ArrayList<Hint> hints = new ArrayList<Hint>();
		// Each hint is built from the figure at the same index and shares that object, so the spec
		// types set above also apply to the hinted figures. Hint positions may be negative, as in
		// Pos(1, -1).
		hints.add(new Hint(figs.get(0), new Pos(1, 3)));
		hints.add(new Hint(figs.get(1), new Pos(1, -1)));
		hints.add(new Hint(figs.get(2), new Pos(0, 2)));
		
		// The grid, the figures and the hints are handed over as built; the builder keeps no
		// reference to them.
		Level level = new Level(types, figs, hints);
		return level;
	}

	
	/**
	 * Builds a 3-by-5 grid. Its 8 LEVEL_0 cells match the figure cells, 3 + 2 + 3.
	 */
	public static Level initLevel2() {
		ArrayList<ArrayList<Type>> types = new ArrayList<ArrayList<Type>>();
		
		// grid
		ArrayList<Type> row = new ArrayList<>();
		row.add(Type.SHADOW);
		row.add(Type.SHADOW);
		row.add(Type.LEVEL_0);
		row.add(Type.SHADOW);
		row.add(Type.SHADOW);
		types.add(row);
		row = new ArrayList<Type>();
		row.add(Type.LEVEL_0);
		row.add(Type.LEVEL_0);
		row.add(Type.LEVEL_0);
		row.add(Type.LEVEL_0);
		row.add(Type.LEVEL_0);
		types.add(row);
		row = new ArrayList<Type>();
		row.add(Type.SHADOW);
		row.add(Type.LEVEL_0);
		row.add(Type.SHADOW);
		row.add(Type.LEVEL_0);
		row.add(Type.SHADOW);
		types.add(row);
		
		//figures
		ArrayList<Figure> figs = new ArrayList<Figure>();
		RandomFigure fig = new RandomFigure();
		Vector<Point> cells = new Vector<Point>();
		cells.add(new Point(0, 0));
		cells.add(new Point(0, 1));
		cells.add(new Point(1, 0));
		fig.setPoints(cells);
		figs.add(fig);
		
		 fig = new RandomFigure();
		 cells = new Vector<Point>();
		cells.add(new Point(0, 0));
		cells.add(new Point(1, 0));
		fig.setPoints(cells);
		figs.add(fig);
		
		 fig = new RandomFigure();
		 cells = new Vector<Point>();
		cells.add(new Point(0, 1));
		cells.add(new Point(0, 2));
		cells.add(new Point(1, 2));
		fig.setPoints(cells);
		figs.add(fig);
		
		// Works like the spec-type draw in initLevel1 and needs at least three supported types.
		Vector<Type> specsTypes = new Vector<Type>();
		specsTypes.addAll(Generator.typesSupported);
		Random r = new Random();
		figs.get(0).setSpecType(specsTypes.remove(r.nextInt(specsTypes.size())));
		
		figs.get(1).setSpecType(specsTypes.remove(r.nextInt(specsTypes.size())));

		
		figs.get(2).setSpecType(specsTypes.remove(r.nextInt(specsTypes.size())));

		
		// hints
		ArrayList<Hint> hints = new ArrayList<Hint>();
		hints.add(new Hint(figs.get(0), new Pos(1, 3)));
		hints.add(new Hint(figs.get(1), new Pos(0, 2)));
		hints.add(new Hint(figs.get(2), new Pos(1, -1)));
		
		Level level = new Level(types, figs, hints);
		return level;
	}

	/**
	 * Builds a 3-by-5 grid. Its 10 LEVEL_0 cells match the figure cells, 3 + 3 + 4.
	 */
	public static Level initLevel3() {
		ArrayList<ArrayList<Type>> types = new ArrayList<ArrayList<Type>>();
		
		// grid
		ArrayList<Type> row = new ArrayList<Type>();
		row.add(Type.SHADOW);
		row.add(Type.SHADOW);
		row.add(Type.LEVEL_0);
		row.add(Type.LEVEL_0);
		row.add(Type.LEVEL_0);
		types.add(row);
		row = new ArrayList<Type>();
		row.add(Type.SHADOW);
		row.add(Type.LEVEL_0);
		row.add(Type.LEVEL_0);
		row.add(Type.LEVEL_0);
		row.add(Type.LEVEL_0);
		types.add(row);
		row = new ArrayList<Type>();
		row.add(Type.SHADOW);
		row.add(Type.LEVEL_0);
		row.add(Type.LEVEL_0);
		row.add(Type.LEVEL_0);
		row.add(Type.SHADOW);
		types.add(row);
		
		//figures
		ArrayList<Figure> figs = new ArrayList<Figure>();
		RandomFigure fig = new RandomFigure();
		Vector<Point> cells = new Vector<Point>();
		cells.add(new Point(0, 0));
		cells.add(new Point(1, 0));
		cells.add(new Point(1, 1));
		fig.setPoints(cells);
		figs.add(fig);
		
		 fig = new RandomFigure();
		 cells = new Vector<Point>();
		cells.add(new Point(0, 2));
		cells.add(new Point(1, 2));
		cells.add(new Point(0, 1));
		fig.setPoints(cells);
		figs.add(fig);
		
		 fig = new RandomFigure();
		 cells = new Vector<Point>();
		cells.add(new Point(0, 0));
		cells.add(new Point(1, 0));
		cells.add(new Point(1, 1));
		cells.add(new Point(1, 2));
		fig.setPoints(cells);
		figs.add(fig);
		
		Vector<Type> specsTypes = new Vector<Type>();
		specsTypes.addAll(Generator.typesSupported);
		Random r = new Random();
		figs.get(0).setSpecType(specsTypes.remove(r.nextInt(specsTypes.size())));
		
		figs.get(1).setSpecType(specsTypes.remove(r.nextInt(specsTypes.size())));

		
		figs.get(2).setSpecType(specsTypes.remove(r.nextInt(specsTypes.size())));

		
		// hints
		ArrayList<Hint> hints = new ArrayList<Hint>();
		hints.add(new Hint(figs.get(0), new Pos(0, 2)));
		// Two hints may give the same Pos; each applies to its own figure.
		hints.add(new Hint(figs.get(1), new Pos(0, 2)));
		hints.add(new Hint(figs.get(2), new Pos(1, 1)));
		
		Level level = new Level(types, figs, hints);
		return level;
	}

	/**
	 * Builds a grid of three 7-cell rows. Those three rows hold 11 LEVEL_0 cells, which match the
	 * figure cells, 4 + 4 + 3.
	 */
	public static Level initLevel4() {
		ArrayList<ArrayList<Type>> types = new ArrayList<ArrayList<Type>>();
		
		// grid
		ArrayList<Type> row = new ArrayList<Type>();
		row.add(Type.SHADOW);
		row.add(Type.SHADOW);
		row.add(Type.SHADOW);
		row.add(Type.SHADOW);
		row.add(Type.LEVEL_0);
		row.add(Type.SHADOW);
		row.add(Type.SHADOW);
		types.add(row);
		row = new ArrayList<Type>();
		row.add(Type.LEVEL_0);
		row.add(Type.LEVEL_0);
		row.add(Type.LEVEL_0);
		row.add(Type.LEVEL_0);
		row.add(Type.LEVEL_0);
		row.add(Type.LEVEL_0);
		row.add(Type.LEVEL_0);
		types.add(row);
		row = new ArrayList<Type>();
		row.add(Type.SHADOW);
		row.add(Type.LEVEL_0);
		row.add(Type.LEVEL_0);
		row.add(Type.LEVEL_0);
		row.add(Type.SHADOW);
		row.add(Type.SHADOW);
		row.add(Type.SHADOW);
		types.add(row);
		// fourth row is built but not added to the grid
		row = new ArrayList<Type>();
		row.add(Type.SHADOW);
		row.add(Type.SHADOW);
		row.add(Type.SHADOW);
		row.add(Type.LEVEL_0);
		row.add(Type.SHADOW);
		row.add(Type.SHADOW);
		row.add(Type.SHADOW);
		
		//figures
		ArrayList<Figure> figs = new ArrayList<Figure>();
		RandomFigure fig = new RandomFigure();
		Vector<Point> cells = new Vector<Point>();
		// Points need not be listed in any order: this figure's cells start at its top right and
		// run down and left.
		cells.add(new Point(0, 2));
		cells.add(new Point(1, 2));
		cells.add(new Point(1, 1));
		cells.add(new Point(1, 0));
		fig.setPoints(cells);
		figs.add(fig);
		
		 fig = new RandomFigure();
		 cells = new Vector<Point>();
		cells.add(new Point(1, 1));
		cells.add(new Point(1, 0));
		cells.add(new Point(0, 0));
		cells.add(new Point(1, 2));
		fig.setPoints(cells);
		figs.add(fig);
		
		 fig = new RandomFigure();
		 cells = new Vector<Point>();
		cells.add(new Point(0, 2));
		cells.add(new Point(0, 3));
		cells.add(new Point(0, 1));
		fig.setPoints(cells);
		figs.add(fig);
		
		Vector<Type> specsTypes = new Vector<Type>();
		specsTypes.addAll(Generator.typesSupported);
		Random r = new Random();
		figs.get(0).setSpecType(specsTypes.remove(r.nextInt(specsTypes.size())));
		
		figs.get(1).setSpecType(specsTypes.remove(r.nextInt(specsTypes.size())));

		
		figs.get(2).setSpecType(specsTypes.remove(r.nextInt(specsTypes.size())));

		
		// hints
		ArrayList<Hint> hints = new ArrayList<Hint>();
		hints.add(new Hint(figs.get(0), new Pos(1, 1)));
		hints.add(new Hint(figs.get(1), new Pos(0, 4)));
		hints.add(new Hint(figs.get(2), new Pos(1, -1)));
		
		Level level = new Level(types, figs, hints);
		return level;
	}

	/**
	 * Builds a 3-by-6 grid with four figures. Its 15 LEVEL_0 cells match the figure cells, 4 + 3 +
	 * 4 + 4.
	 */
	public static Level initLevel5() {
		ArrayList<ArrayList<Type>> types = new ArrayList<ArrayList<Type>>();
		
		// grid
		ArrayList<Type> row = new ArrayList<Type>();
		row.add(Type.LEVEL_0);
		row.add(Type.LEVEL_0);
		row.add(Type.LEVEL_0);
		row.add(Type.SHADOW);
		row.add(Type.LEVEL_0);
		row.add(Type.SHADOW);
		types.add(row);
		row = new ArrayList<Type>();
		row.add(Type.SHADOW);
		row.add(Type.LEVEL_0);
		row.add(Type.LEVEL_0);
		row.add(Type.LEVEL_0);
		row.add(Type.LEVEL_0);
		row.add(Type.LEVEL_0);
		types.add(row);
		row = new ArrayList<Type>();
		row.add(Type.LEVEL_0);
		row.add(Type.LEVEL_0);
		row.add(Type.LEVEL_0);
		row.add(Type.LEVEL_0);
		row.add(Type.LEVEL_0);
		row.add(Type.LEVEL_0);
		types.add(row);
		
		//figures
		ArrayList<Figure> figs = new ArrayList<Figure>();
		RandomFigure fig = new RandomFigure();
		Vector<Point> cells = new Vector<Point>();
		cells.add(new Point(2, 0));
		cells.add(new Point(2, 1));
		cells.add(new Point(2, 2));
		cells.add(new Point(1, 1));
		fig.setPoints(cells);
		figs.add(fig);
		
		 fig = new RandomFigure();
		 cells = new Vector<Point>();
		cells.add(new Point(2, 0));
		cells.add(new Point(2, 1));
		cells.add(new Point(1, 1));
		fig.setPoints(cells);
		figs.add(fig);
		
		 fig = new RandomFigure();
		 cells = new Vector<Point>();
		cells.add(new Point(2, 0));
		cells.add(new Point(3, 0));
		cells.add(new Point(2, 1));
		cells.add(new Point(1, 1));
		fig.setPoints(cells);
		figs.add(fig);
		
		 fig = new RandomFigure();
		 cells = new Vector<Point>();
		cells.add(new Point(0, 2));
		cells.add(new Point(1, 2));
		cells.add(new Point(0, 1));
		cells.add(new Point(0, 0));
		fig.setPoints(cells);
		figs.add(fig);
		
		// With four figures, four distinct spec types are drawn, so Generator.typesSupported must
		// hold at least four entries.
		Vector<Type> specsTypes = new Vector<Type>();
		specsTypes.addAll(Generator.typesSupported);
		Random r = new Random();
		figs.get(0).setSpecType(specsTypes.remove(r.nextInt(specsTypes.size())));
		
		figs.get(1).setSpecType(specsTypes.remove(r.nextInt(specsTypes.size())));

		
		figs.get(2).setSpecType(specsTypes.remove(r.nextInt(specsTypes.size())));

		figs.get(3).setSpecType(specsTypes.remove(r.nextInt(specsTypes.size())));

		
		// hints
		ArrayList<Hint> hints = new ArrayList<Hint>();
		hints.add(new Hint(figs.get(0), new Pos(0, 0)));
		hints.add(new Hint(figs.get(1), new Pos(0, 4)));
		// Hint positions can be negative in either coordinate, as in Pos(-1, 3).
		hints.add(new Hint(figs.get(2), new Pos(-1, 3)));
		hints.add(new Hint(figs.get(3), new Pos(0, 0)));

		
		Level level = new Level(types, figs, hints);
		return level;
	}

	
	/**
	 * Serializes the level and overwrites any string already saved under the same key.
	 */
	public static void storeLevel(SavesHandler sh, Level level) {
		sh.setStringParam("Triga.LevelString", levelToString(level));
	}

	/**
	 * Stores an already serialized string as it is, with no check. If it does not parse,
	 * restoreLevel later returns null.
	 */
	public static void storeLevel(SavesHandler sh, String lvl) {
		sh.setStringParam("Triga.LevelString", lvl);
	}

	/**
	 * Returns null when no level string has been saved.
	 */
	public static String getStoredLevel(SavesHandler sh) {
		return sh.getStringParam("Triga.LevelString", null);
	}

	public static Level restoreLevel(SavesHandler sh) {
		Level level;
		// A saved single-string level takes priority over the older per-key layout below.
		if (sh.getStringParam("Triga.LevelString", null) != null) {
			level = restoreLevelFromString(sh.getStringParam("Triga.LevelString", null));
			// Hints are not taken from the saved string. A level is generated for the current
			// level number from GameData, and only its hints are kept; they replace any hints that
			// were parsed. This generation also runs when parsing fails, and in that case null is
			// returned.
			ArrayList<Hint> hints = Generator.generateNewLevel(GameData.getInstance().getLevelNumber()).getHints();
			if (level != null) {
				level.setHints(hints);
			}
			return level;
		}

		// The older layout stores the grid size and the figure count as separate int params, with
		// -1 meaning absent.
		int rows = sh.getIntParam("Triga.x", -1);
		int cols = sh.getIntParam("Triga.y", -1);
		int figuresCount = sh.getIntParam("Triga.c", -1);
		// Only rows is checked. If cols or figuresCount were never saved, they default to -1 and their loops add
		// nothing.
		if (rows == -1) {
			return Generator.generateNewLevel(GameData.getInstance().getLevelNumber());
		}
		ArrayList<ArrayList<Type>> types = new ArrayList<>();
		ArrayList<Figure> figures = new ArrayList<Figure>();
		ArrayList<Hint> hints = new ArrayList<>();
		for (int i = 0; i < rows; i++) {
			ArrayList<Type> row = new ArrayList<>();
			for (int j = 0; j < cols; j++) {
				// Each cell type has its own key, such as Triga.type.2.0 for row 2, column 0, and
				// is read back by name.
				row.add(Type.getTypeByName(sh.getStringParam("Triga.type." + i + "." + j, null)));
			}
			types.add(row);
		}
		for (int i = 0; i < figuresCount; i++) {
			RandomFigure fig = new RandomFigure();
			Vector<Point> points = new Vector<>();
			fig.setSpecType(Type.getTypeByName(sh.getStringParam("Triga.figure." + i + ".type", null)));
			// A missing point count or coordinate reads as 0. An absent figure entry therefore
			// yields a figure with no points rather than an error, while its spec type is looked
			// up from a null name.
			int pointsc = sh.getIntParam("Triga.figure." + i + ".pointssize", 0);
			for (int j = 0; j < pointsc; j++) {
				int row = sh.getIntParam("Triga.figure." + i + ".points." + j + ".row", 0);
				int col = sh.getIntParam("Triga.figure." + i + ".points." + j + ".col", 0);
				points.add(new Point(row, col));
			}
			fig.setPoints(points);
			figures.add(fig);
		}
		// This layout stores no hints, so the level gets an empty, non-null hint list.
		return new Level(types, figures, hints);
	}

	/**
	 * Every field ends with a comma. For initLevel1 the string begins "3,4,3," followed by 12 type
	 * names in row-major order. Each figure then adds its spec type name, its point count and its
	 * row,col pairs, so the first figure adds "<type>,2,0,0,1,0,".
	 */
	public static String levelToString(Level lvl) {
		ArrayList<ArrayList<Type>> types = lvl.getTypes();
		ArrayList<Figure> figures = lvl.getFigures();
		String s = "";
		int rows = types.size();
		// The column count comes from the first row only. The grid must therefore be non-empty,
		// and every row needs at least this many cells; cells beyond that width are not written.
		int cols = types.get(0).size();
		int figuresCount = figures.size();
		s += rows + ",";
		s += cols + ",";
		s += figuresCount + ",";
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				s += types.get(i).get(j).name() + ",";
			}
		}
		for (int i = 0; i < figuresCount; i++) {
			Figure fig = figures.get(i);
			Vector<Point> points = fig.getPoints();
			// Every figure must have a spec type, or name() fails on null.
			s += fig.getSpecType().name() + ",";
			s += points.size() + ",";
			for (int j = 0; j < points.size(); j++) {
				s += points.get(j).getRow() + ",";
				s += points.get(j).getCol() + ",";
			}
		}
		// The hint section is optional. A null hint list writes nothing, and
		// restoreLevelFromString detects that because no comma follows. An empty list writes "0,".
		// Each hint ends with '^' instead of a comma, so its save string may contain commas but
		// not '^'.
		if (lvl.getHints() != null) {
			s += lvl.getHints().size() + ",";
			for (int i = 0; i < lvl.getHints().size(); i++) {
				s += lvl.getHints().get(i).toSaveString() + "^";
			}
		}
		return s;
	}

	/**
	 * Reads the string from front to back: each field is the text before the next comma, and
	 * content is then cut just past that comma. A bad number, a missing comma or null input makes
	 * a call throw. The outer handler catches it, prints the trace and returns null. (For a
	 * missing comma, indexOf gives -1 and substring(0, -1) throws.)
	 */
	public static Level restoreLevelFromString(String content) {
		Level level = null;
		try {
			int indx = content.indexOf(",");
			int rows = Integer.parseInt(content.substring(0, indx));
			content = content.substring(indx + 1);
			indx = content.indexOf(",");
			int cols = Integer.parseInt(content.substring(0, indx));
			content = content.substring(indx + 1);
			indx = content.indexOf(",");
			int figuresCount = Integer.parseInt(content.substring(0, indx));
			content = content.substring(indx + 1);
			// A row count of -1 yields null. This check runs only after all three header fields
			// have been consumed.
			if (rows == -1) {
				return null;
			}
			ArrayList<ArrayList<Type>> types = new ArrayList<>();
			ArrayList<Figure> figures = new ArrayList<Figure>();
			for (int i = 0; i < rows; i++) {
				// cols only sizes the list up front; the loop still adds every cell.
				ArrayList<Type> row = new ArrayList<>(cols);
				for (int j = 0; j < cols; j++) {
					indx = content.indexOf(",");
					String typeS = content.substring(0, indx);
					content = content.substring(indx + 1);
					// Names are looked up with getTypeByName, the reverse of the name() calls in
					// levelToString.
					Type type = Type.getTypeByName(typeS);
					row.add(type);
				}
				types.add(row);
			}
			for (int i = 0; i < figuresCount; i++) {
				RandomFigure fig = new RandomFigure();
				Vector<Point> points = new Vector<>();
				indx = content.indexOf(",");
				String type = content.substring(0, indx);
				content = content.substring(indx + 1);
				Type t = Type.getTypeByName(type);
				fig.setSpecType(t);
				indx = content.indexOf(",");
				int pointsc = Integer.parseInt(content.substring(0, indx));
				content = content.substring(indx + 1);
				for (int j = 0; j < pointsc; j++) {

					indx = content.indexOf(",");
					int row = Integer.parseInt(content.substring(0, indx));
					content = content.substring(indx + 1);
					indx = content.indexOf(",");
					int col = Integer.parseInt(content.substring(0, indx));
					content = content.substring(indx + 1);
					points.add(new Point(row, col));
				}
				fig.setPoints(points);
				figures.add(fig);
			}
			// Hints stay null when no comma remains after the figures, meaning the string came
			// from a level without hints.
			ArrayList<Hint> hints = null;
			if (content.indexOf(",") != -1) {
				// The hint section has its own handler. A malformed section leaves hints null, but
				// the grid and figures are still returned.
				try {
					indx = content.indexOf(",");
					int hintsCount = Integer.parseInt(content.substring(0, indx));
					content = content.substring(indx + 1);
					hints = new ArrayList<>();
					for (int i = 0; i < hintsCount; i++) {
						// Each hint runs up to the next '^', which matches the terminator that
						// levelToString appends.
						indx = content.indexOf("^");
						Hint hint = Hint.fromSaveString(content.substring(0, indx));
						content = content.substring(indx + 1);
						hints.add(hint);
					}
				} catch (Exception e) {
					e.printStackTrace();
					hints = null;
				}
			}
			// Anything after the last parsed hint is ignored.
			level = new Level(types, figures, hints);
		} catch (Exception e) {
			e.printStackTrace();
			level = null;
		}
		return level;
	}



}
