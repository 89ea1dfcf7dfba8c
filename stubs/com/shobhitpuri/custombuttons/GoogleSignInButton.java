// Stand-in for the custom-buttons library's GoogleSignInButton: a plain button with the layout's text.
package com.shobhitpuri.custombuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class GoogleSignInButton extends Button {

    public GoogleSignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
