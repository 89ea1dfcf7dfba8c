package com.obbevel.blocks.master.blocks.levels;

import com.obbevel.blocks.master.blocks.figures.Figure;
import com.obbevel.blocks.master.util.GameData;
import com.obbevel.common.ui.Type;

import java.util.ArrayList;

/**
 * A blocks level: the row-major grid (BALL_0 playable, SHADOW hole), its figures and hints.
 */
public class Level implements com.obbevel.blocks.master.Level {
    private final ArrayList<ArrayList<Type>> types;
    private final ArrayList<Figure> figures;
    private ArrayList<Hint> hints;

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

    public void setHints(ArrayList<Hint> hints) {
        this.hints = hints;
    }

    public int getRows() {
        return types.size();
    }

    public int getCols() {
        return types.get(0).size();
    }

    /**
     * Points by figure count, as in the other modes: 3 or fewer give 1, 4 give 3, 5 give 7, 6
     * give 15, 7 give 35, 8 give 80, 9 give 180, 10 or more give 400.
     */
    @Override
    public int getScore() {
        int[] byCount = {1, 1, 1, 1, 3, 7, 15, 35, 80, 180, 400};
        return figures.size() < byCount.length ? byCount[figures.size()] : 400;
    }

    /** One-based, from GameData's level number at call time. */
    @Override
    public String getUIName() {
        return "" + (GameData.getInstance().getLevelNumber() + 1);
    }
}
