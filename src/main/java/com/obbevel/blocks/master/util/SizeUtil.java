package com.obbevel.blocks.master.util;

import android.util.DisplayMetrics;

/**
 * Sizes derived from the screen: a header button is an eighth of the screen width square.
 */
public class SizeUtil {
    private static SizeUtil instance;
    private final int headerButSize;

    private SizeUtil(DisplayMetrics dm) {
        headerButSize = dm.widthPixels / 8;
    }

    public static void initInstance(DisplayMetrics dm) {
        instance = new SizeUtil(dm);
    }

    public static SizeUtil getInstance() {
        return instance;
    }

    public int getHeaderButWidthOnLevel() {
        return headerButSize;
    }

    public int getHeaderButHeightOnLevel() {
        return headerButSize;
    }
}
