/*
 * Holds one level: the trimmed grid as rows of cell types, the full list of figures and one hint
 * per figure. Its number and display name come from GameData rather than the stored data, and its
 * score depends only on how many figures it has.
 */
package com.obbevel.blocks.master.hexa.levels;

import com.obbevel.blocks.master.hexa.figures.Figure;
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
     * Reads the first row, so an empty grid throws.
     */
    public int getCols() {
        return types.get(0).size();
    }

    public int getLevelNum() {
        return GameData.getInstance().getLevelNumber() + 1;
    }

    public void setHints(ArrayList<?> hints) {
        this.hints = ((ArrayList<Hint>) hints);
    }

    @Override
    public int getScore() {
        return getScoreByFiguresNum();
    }
    
    /**
     * Score rises steeply with the figure count: 1 for up to 3, 3 for 4, 7 for 5, 15 for 6, 35 for
     * 7, 80 for 8, 180 for 9, and 400 for 10 or more.
     */
    private int getScoreByFiguresNum() {
        if (figures.size() <= 3) {
            return 1;
        } else if (figures.size() < 5) {
            return 3;
        } else if (figures.size() < 6) {
            return 7;
        } else if (figures.size() < 7) {
            return 15;
        } else if (figures.size() < 8) {
            return 35;
        } else if (figures.size() < 9) {
            return 80;
        } else if (figures.size() < 10) {
            return 180;
        } else if (figures.size() < 11) {
            return 400;
        } else {
            return 400;
        }
    }
    
    @Override
    public String getUIName() {
       return "" + getLevelNum(); 
    }
}
