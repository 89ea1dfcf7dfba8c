package com.obbevel.blocks.master.util;

import android.content.Context;

import com.obbevel.blocks.master.Level;
import com.obbevel.blocks.master.Mode;
import com.obbevel.blocks.master.SavesHandler;

/**
 * Progress of the current mode, read from the saves. The level number (0-based) is the mode's
 * completed-level count, so a count restored from the cloud resumes there.
 */
public class GameData {
    private static GameData instance;

    private final SavesHandler saves;
    private String mode = Mode.BLOCKS.name();

    private GameData(SavesHandler saves) {
        this.saves = saves;
    }

    public static void initInstance(SavesHandler saves, Context ctx) {
        instance = new GameData(saves);
    }

    public static GameData getInstance() {
        return instance;
    }

    /** Selects the mode by its upper-case name. */
    public void setMode(String mode) {
        this.mode = mode;
    }

    public int getLevelNumber() {
        return saves.getSavedTOTALGames(mode);
    }

    /** Levels completed in all modes; sets the generators' difficulty. */
    public int getLevelsCompleted() {
        return saves.getGamesNum();
    }

    /**
     * Adds the finished level's points to the mode's score. The mode has already counted the
     * level, so the level number is not raised here.
     */
    public void unlockLevel(Level level) {
        saves.setSavedTOTALScore(saves.getSavedTOTALScore(mode) + level.getScore(), mode);
    }
}
