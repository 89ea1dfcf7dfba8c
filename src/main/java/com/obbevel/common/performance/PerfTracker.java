package com.obbevel.common.performance;

import android.os.SystemClock;
import android.util.Log;

import com.obbevel.common.saves.SavesHandler;

/**
 * Measures how long the player takes per finished level and keeps the count in the saves.
 */
public class PerfTracker {

    private static PerfTracker instance;

    private SavesHandler saves;
    private long since = SystemClock.elapsedRealtime();

    public static synchronized PerfTracker getInstance() {
        if (instance == null) {
            instance = new PerfTracker();
        }
        return instance;
    }

    public void setSaves(SavesHandler saves) {
        this.saves = saves;
        since = SystemClock.elapsedRealtime();
    }

    public void registerLevelDone() {
        long now = SystemClock.elapsedRealtime();
        Log.i("PerfTracker", "level done in " + (now - since) + " ms");
        since = now;
        if (saves != null) {
            saves.setIntParam("LevelsDone", saves.getIntParam("LevelsDone", 0) + 1);
        }
    }
}
