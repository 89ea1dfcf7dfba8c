package com.obbevel.common.dialogs;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * Sizes shared by the dialogs.
 */
public class DialogSettings {

    /**
     * A single dialog button: half the screen width wide, an eighth high, centred.
     */
    public static LinearLayout.LayoutParams setOneDialogParams(DisplayMetrics m) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                m.widthPixels / 2, m.widthPixels / 8);
        params.gravity = Gravity.CENTER;
        params.setMargins(0, m.widthPixels / 40, 0, m.widthPixels / 40);
        return params;
    }
}
