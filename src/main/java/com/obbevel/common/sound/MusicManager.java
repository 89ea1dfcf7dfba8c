package com.obbevel.common.sound;

import android.content.Context;
import android.media.MediaPlayer;

import com.obbevel.common.saves.SavesHandler;

/**
 * The looping background music; it plays only while the music switch in the saves is on.
 */
public class MusicManager {
    private static MusicManager instance;
    private Context ctx;
    private int musicRes;
    private SavesHandler saves;
    private MediaPlayer player;

    public static synchronized MusicManager getInstance() {
        if (instance == null) {
            instance = new MusicManager();
        }
        return instance;
    }

    public void init(Context ctx, int rawMusicRes) {
        this.ctx = ctx;
        musicRes = rawMusicRes;
        saves = new SavesHandler(ctx, "blocksmaster");
    }

    /**
     * Starts the music unless it is off or already playing.
     */
    public void play() {
        if (ctx == null || player != null || !saves.isMusic()) {
            return;
        }
        player = MediaPlayer.create(ctx, musicRes);
        if (player != null) {
            player.setLooping(true);
            player.start();
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
