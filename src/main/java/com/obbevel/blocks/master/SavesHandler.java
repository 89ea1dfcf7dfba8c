package com.obbevel.blocks.master;

import android.content.Context;

/**
 * The game's saves with the per-mode counters. Each mode argument is an upper-case mode name,
 * e.g. "HEXA".
 */
public class SavesHandler extends com.obbevel.common.saves.SavesHandler {

    public SavesHandler(Context ctx, String gameName) {
        super(ctx, gameName);
    }

    /** Counts level starts in all modes. */
    public int getSavedScore() {
        return getIntParam("SavedScore", 0);
    }

    public void setSavedScore(int score) {
        setIntParam("SavedScore", score);
    }

    /** Levels completed in the mode: its current level number. */
    public int getSavedTOTALGames(String mode) {
        return getIntParam("TOTALGames." + mode, 0);
    }

    public void setSavedTOTALGames(int count, String mode) {
        setIntParam("TOTALGames." + mode, count);
    }

    /** Sum of the points of the levels completed in the mode. */
    public int getSavedTOTALScore(String mode) {
        return getIntParam("TOTALScore." + mode, 0);
    }

    public void setSavedTOTALScore(int score, String mode) {
        setIntParam("TOTALScore." + mode, score);
    }

    /** Levels completed in all modes together. */
    public int getGamesNum() {
        return getIntParam("GamesNum", 0);
    }

    public void increaseGamesNum() {
        setIntParam("GamesNum", getGamesNum() + 1);
    }

    /**
     * The mode's score as last handed to a leaderboard; the modes write -1 on each completed level,
     * marking it out of date.
     */
    public void setGlobalSavedTOTALScore(int score, String mode) {
        setIntParam("GlobalTOTALScore." + mode, score);
    }
}
