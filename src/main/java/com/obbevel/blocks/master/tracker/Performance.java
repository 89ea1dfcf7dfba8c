package com.obbevel.blocks.master.tracker;

import android.content.Context;

import com.obbevel.common.performance.PerfTracker;
import com.obbevel.common.saves.SavesHandler;

/**
 * Connects the level timing to this game's saves.
 */
public class Performance {

    public static void initInstance(Context ctx, SavesHandler saves) {
        PerfTracker.getInstance().setSaves(saves);
    }
}
