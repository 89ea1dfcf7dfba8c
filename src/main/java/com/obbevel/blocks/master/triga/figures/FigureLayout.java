package com.obbevel.blocks.master.triga.figures;

import android.content.Context;

/**
 * The triga mode's figure view; it is laid out like the blocks one.
 */
public class FigureLayout extends com.obbevel.blocks.master.blocks.figures.FigureLayout {

    public FigureLayout(Context ctx, int figureWidth) {
        super(ctx, figureWidth);
    }
}
