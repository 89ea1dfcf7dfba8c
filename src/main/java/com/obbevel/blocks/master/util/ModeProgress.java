package com.obbevel.blocks.master.util;

/**
 * The progress of one mode, as stored in the cloud under the mode's name.
 */
public class ModeProgress {

    private int gameLevel;
    private String level;
    private int gameScore;

    public ModeProgress() {
    }

    /**
     * @param gameLevel levels completed in the mode
     * @param level     the stored level string, may be null
     * @param gameScore the mode's score
     */
    public ModeProgress(int gameLevel, String level, int gameScore) {
        this.gameLevel = gameLevel;
        this.level = level;
        this.gameScore = gameScore;
    }

    public int getGameLevel() {
        return gameLevel;
    }

    public String getLevel() {
        return level;
    }

    public int getGameScore() {
        return gameScore;
    }
}
