// Stand-in for Play services' SignInButton: a plain button that says "Sign in", dark or light.
package com.google.android.gms.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

public class SignInButton extends Button {

    public static final int SIZE_STANDARD = 0;
    public static final int COLOR_DARK = 0;

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Sign in");
    }

    /**
     * The dark scheme is white text on blue, the light one blue text on white; the size is kept
     * as the layout gives it.
     */
    public void setStyle(int buttonSize, int colorScheme) {
        int blue = Color.rgb(66, 133, 244);
        setBackgroundColor(colorScheme == COLOR_DARK ? blue : Color.WHITE);
        setTextColor(colorScheme == COLOR_DARK ? Color.WHITE : blue);
    }
}
