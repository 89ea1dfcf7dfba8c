// Stand-in for AdMob's AdSize (the ads SDK is not served here): only the smart banner and its height.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {

    /**
     * A banner as wide as the screen whose height follows the screen height.
     */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }

    /**
     * The smart banner is 32dp high on screens up to 400dp high, 50dp up to 720dp and 90dp above.
     */
    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float screenDp = metrics.heightPixels / metrics.density;
        int heightDp = screenDp <= 400 ? 32 : screenDp <= 720 ? 50 : 90;
        return Math.round(heightDp * metrics.density);
    }
}
