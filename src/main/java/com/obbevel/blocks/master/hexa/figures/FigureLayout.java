package com.obbevel.blocks.master.hexa.figures;

import android.content.Context;

/**
 * The hexa mode's figure view; it is laid out like the blocks one.
 */
public class FigureLayout extends com.obbevel.blocks.master.blocks.figures.FigureLayout {

    public FigureLayout(Context ctx, int figureWidth) {
        super(ctx, figureWidth);
    }
}
