/*
 * Fits text by shrinking it. After each layout it starts from the largest size, which comes from
 * setTextSize(float) or the constructor, and cuts the size by ten percent until the text fits the
 * inner width and height or the size reaches the floor. Multi-line views check the laid-out
 * height. Single-line views also need the whole text's width to fit on one line.
 */
package com.obbevel.common.ui;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose setTextSize(float) sets the largest size; the text shrinks until it fits the
 * view.
 */
public class AutoResizeTextViewNew extends TextView {
    /**
     * Floor in pixels. The loop stops once size is 8 or less, so the last step can land below it,
     * e.g. 8.5 becomes 7.65.
     */
    private static final float MIN_TEXT_SIZE = 8;
    private float maxTextSize;

    public AutoResizeTextViewNew(Context context) {
        this(context, (AttributeSet) null);
    }

    /**
     * The flag is false at every caller and changes nothing.
     */
    public AutoResizeTextViewNew(Context context, boolean flag) {
        this(context);
    }

    public AutoResizeTextViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(float size) {
        // Stored in pixels to match getTextSize, e.g. 20 sp at a scaledDensity of 3 gives 60 px.
        maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics());
        super.setTextSize(size);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int w = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int h = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (w <= 0 || h <= 0 || getText().length() == 0) {
            return;
        }
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        while (size > MIN_TEXT_SIZE) {
            paint.setTextSize(size);
            StaticLayout layout = new StaticLayout(getText(), paint, w, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), false);
            boolean fitsLines = getMaxLines() != 1 ? layout.getHeight() <= h
                    : paint.measureText(getText().toString()) <= w && layout.getLineBottom(0) <= h;
            if (fitsLines) {
                break;
            }
            size *= 0.9f;
        }
        // The size is set only when it changes, because setting it asks for a new layout, which
        // would run this method again.
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
