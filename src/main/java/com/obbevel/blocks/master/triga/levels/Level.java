/*
 * Holds a level's cell rows, figures and hints exactly as passed in, without copying them. The
 * level number is read from GameData on each call, and the score grows with the figure count.
 */
package com.obbevel.blocks.master.triga.levels;

import com.obbevel.blocks.master.triga.figures.Figure;
import com.obbevel.blocks.master.util.GameData;
import com.obbevel.common.ui.Type;

import java.util.ArrayList;

public class Level implements com.obbevel.blocks.master.Level {

	ArrayList<ArrayList<Type>> types;
	ArrayList<Figure> figures;
	ArrayList<Hint> hints;

	public Level(ArrayList<ArrayList<Type>> types, ArrayList<Figure> figures, ArrayList<Hint> hints) {
		this.types = types;
		this.figures = figures;
		this.hints = hints;
	}

	public ArrayList<ArrayList<Type>> getTypes() {
		return types;
	}

	public ArrayList<Figure> getFigures() {
		return figures;
	}

	@Override
	public ArrayList<Hint> getHints() {
		return hints;
	}

	public int getRows() {
		return types.size();
	}

	/**
	 * Needs at least one row; all rows built by the generator have the same length.
	 */
	public int getCols() {
		return types.get(0).size();
	}

	public int getLevelNum() {
		return GameData.getInstance().getLevelNumber()+1;
	}

	public void setHints(ArrayList<?> hints) {
		this.hints = (ArrayList<Hint>) hints;
	}

	@Override
	public int getScore() {
		return getScoreByFiguresNum();
	}

	/**
	 * For example, 4 figures score 3, 6 score 15 and 8 score 80, while 10 or more all score 400.
	 */
	private int getScoreByFiguresNum() {
		if (figures.size() <= 3)
			return 1;
		if (figures.size() < 5)
			return 3;
		if (figures.size() < 6)
			return 7;
		if (figures.size() < 7)
			return 15;
		if (figures.size() < 8)
			return 35;
		if (figures.size() < 9)
			return 80;
		if (figures.size() < 10)
			return 180;
		if (figures.size() < 11)
			return 400;
		return 400;

	}

	@Override
	public String getUIName() {
		return "" + getLevelNum();
	}
}
