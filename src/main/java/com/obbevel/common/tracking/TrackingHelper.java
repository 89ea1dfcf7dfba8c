package com.obbevel.common.tracking;

import android.util.Log;

import com.obbevel.common.saves.SavesHandler;

/**
 * Records the player's milestones in the log; no analytics service is attached.
 */
public class TrackingHelper {

    private static final String TAG = "Tracking";

    public static void firstStartGame(SavesHandler saves) {
        if (saves.getBooleanParam("firstStart", true)) {
            Log.i(TAG, "first start");
        }
    }

    public static void startTutorial(SavesHandler saves) {
        Log.i(TAG, "tutorial started");
    }
}
