package com.obbevel.common.performance;

import android.os.SystemClock;
import android.util.Log;

import com.obbevel.common.saves.SavesHandler;

/**
 * Logs how long the player takes per finished level.
 */
public class PerfTracker {

    private static PerfTracker instance;

    private long since = SystemClock.elapsedRealtime();

    public static synchronized PerfTracker getInstance() {
        if (instance == null) {
            instance = new PerfTracker();
        }
        return instance;
    }

    /**
     * Starts timing the first level of this game's run.
     */
    public void setSaves(SavesHandler saves) {
        since = SystemClock.elapsedRealtime();
    }

    public void registerLevelDone() {
        long now = SystemClock.elapsedRealtime();
        Log.i("PerfTracker", "level done in " + (now - since) + " ms");
        since = now;
    }
}
