/*
 * Pairs a figure with the cell its offsets start from, given as (row, column) once convertField
 * has run, and saves both as one string.
 */
package com.obbevel.blocks.master.hexa.levels;

import com.obbevel.blocks.master.hexa.figures.Figure;

/**
 * Hint knows what position on field must be occupied by the figure
 *
 */
public class Hint {
    Figure fig;
    Generator.Pos pos;
    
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
    
    public String toSaveString() {
        return fig.toSaveString() + ":" + pos.toSaveString();
    }

    /**
     * Splits at the first colon, so the figure's save string must contain no colon for the round
     * trip to work.
     */
    public static Hint fromSaveString(String ser) {
        String figStr = ser.substring(0, ser.indexOf(":"));
        String posStr = ser.substring(ser.indexOf(":") + 1);
        
        return new Hint(Figure.fromSaveString(figStr), Generator.Pos.fromSaveString(posStr));
    }
}
