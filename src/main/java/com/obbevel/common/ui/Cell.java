package com.obbevel.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.obbevel.common.Game;

/**
 * One board or figure cell: a background and an image drawn over it. Cells do not take
 * touches; each mode handles them on its field layout.
 */
public abstract class Cell extends View {
    protected final Game game;
    private final int row;
    private final int col;
    private Type elementType;
    private Drawable image;
    private double padding;
    private double paddingProc;

    protected Cell(Context ctx, Game game, int row, int col, Type type) {
        super(ctx);
        this.game = game;
        this.row = row;
        this.col = col;
        this.elementType = type;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    public Type getElementType() {
        return elementType;
    }

    public void setElementType(Type type) {
        elementType = type;
    }

    public Drawable getImage() {
        return image;
    }

    /**
     * The image drawn over the background; null clears it.
     */
    public void setImage(Drawable image) {
        this.image = image;
        invalidate();
    }

    public void setBGImage(Drawable d) {
        setBackgroundDrawable(d);
    }

    /**
     * Space in pixels left free around the image.
     */
    public void setPadding(double p) {
        padding = p;
        invalidate();
    }

    /**
     * Space around the image in percent of the cell's smaller side.
     */
    public void setPaddingProc(double p) {
        paddingProc = p;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image != null) {
            int inset = (int) (padding + paddingProc * Math.min(getWidth(), getHeight()) / 100);
            image.setBounds(inset, inset, getWidth() - inset, getHeight() - inset);
            image.draw(canvas);
        }
    }
}
