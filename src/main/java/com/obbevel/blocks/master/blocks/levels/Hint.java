package com.obbevel.blocks.master.blocks.levels;

import com.obbevel.blocks.master.blocks.figures.Figure;

/**
 * The position on the field that a figure must occupy.
 */
public class Hint {
    private final Figure fig;
    private final Generator.Pos pos;

    public Hint(Figure fig, Generator.Pos pos) {
        this.fig = fig;
        this.pos = pos;
    }

    public Figure getFig() {
        return fig;
    }

    public Generator.Pos getPos() {
        return pos;
    }

    /** "figure:position"; the figure part holds no ':'. */
    public String toSaveString() {
        return fig.toSaveString() + ":" + pos.toSaveString();
    }

    public static Hint fromSaveString(String s) {
        int colon = s.indexOf(':');
        return new Hint(Figure.fromSaveString(s.substring(0, colon)),
                Generator.Pos.fromSaveString(s.substring(colon + 1)));
    }
}
