/*
 * Lazily creates one shared instance that gives a 50 ms buzz. init must run first to get the
 * vibrator service and the saves, and every vibrate call rereads the vibration switch.
 */
package com.obbevel.common.vibro;

import android.content.Context;
import android.os.Vibrator;

import com.obbevel.common.saves.SavesHandler;

/**
 * A short buzz, given only while the vibration switch in the saves is on.
 */
public class VibroManager {
    private static VibroManager instance;
    private Vibrator vibrator;
    private SavesHandler saves;

    public static synchronized VibroManager getInstance() {
        if (instance == null) {
            instance = new VibroManager();
        }
        return instance;
    }

    public void init(Context ctx) {
        vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        saves = new SavesHandler(ctx, "blocksmaster");
    }

    public void vibrate() {
        // Before init the vibrator is null, so the check stops before the still-null saves is
        // read.
        if (vibrator != null && saves.isVibro()) {
            vibrator.vibrate(50);
        }
    }
}
