package com.obbevel.blocks.master.blocks.figures;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Holds a figure's cells, placed by RelativeLayout margins, in a slot of the given width.
 */
public class FigureLayout extends RelativeLayout {
    private final int figureWidth;

    public FigureLayout(Context ctx, int figureWidth) {
        super(ctx);
        this.figureWidth = figureWidth;
    }

    public int getFigureWidth() {
        return figureWidth;
    }
}
