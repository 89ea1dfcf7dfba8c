package com.obbevel.common.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.obbevel.common.ICommonHandler;
import com.obbevel.common.saves.SavesHandler;

/**
 * Short game sounds. The game's handler names the raw file of each SoundType; the sound switch
 * starts as the saves have it.
 */
public class SoundManager {
    private static SoundManager instance;
    private SoundPool pool;
    private final SparseIntArray sounds = new SparseIntArray();
    private boolean soundOn;

    public static synchronized SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    /**
     * ctx is the game's activity, which implements ICommonHandler.
     */
    public void init(Context ctx) {
        if (pool != null) {
            pool.release();
        }
        pool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        for (SoundType type : SoundType.values()) {
            sounds.put(type.id, pool.load(ctx, ((ICommonHandler) ctx).getSoundResource(type), 1));
        }
        soundOn = new SavesHandler(ctx, "blocksmaster").isSound();
    }

    public void setSoundOnOff(boolean on) {
        soundOn = on;
    }

    /**
     * Plays the sound of the SoundType with this id, when sound is on.
     */
    public void playSound(int soundId) {
        int sample = sounds.get(soundId);
        if (soundOn && sample != 0) {
            pool.play(sample, 1f, 1f, 1, 0, 1f);
        }
    }
}
