package com.obbevel.common.saves;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value store of one game, kept in the SharedPreferences named by the game name. Getters
 * take the value to return when the key was never written.
 */
public class SavesHandler {
    protected final SharedPreferences prefs;

    public SavesHandler(Context ctx, String gameName) {
        prefs = ctx.getSharedPreferences(gameName, Context.MODE_PRIVATE);
    }

    public boolean getBooleanParam(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void setBooleanParam(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getIntParam(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void setIntParam(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLongParam(String key, long def) {
        return prefs.getLong(key, def);
    }

    public void setLongParam(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public String getStringParam(String key, String def) {
        return prefs.getString(key, def);
    }

    public void setStringParam(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /** Whether reminders may be posted; on until switched off. */
    public boolean canPushNotif() {
        return getBooleanParam("PushNotif", true);
    }

    public void setPushNotif(boolean on) {
        setBooleanParam("PushNotif", on);
    }

    public boolean isSound() {
        return getBooleanParam("Sound", true);
    }

    public void setSound(boolean on) {
        setBooleanParam("Sound", on);
    }

    public boolean isMusic() {
        return getBooleanParam("Music", true);
    }

    public void setMusic(boolean on) {
        setBooleanParam("Music", on);
    }

    public boolean isVibro() {
        return getBooleanParam("Vibro", true);
    }

    public void setVibro(boolean on) {
        setBooleanParam("Vibro", on);
    }

    /** Hints left; a new player starts with three. */
    public int getNumberOfHints() {
        return getIntParam("NumberOfHints", 3);
    }

    public void setNumberOfHints(int hints) {
        setIntParam("NumberOfHints", hints);
    }

    /** True once the welcome dialog has been shown. */
    public boolean isBonusOpen3() {
        return getBooleanParam("BonusOpen3", false);
    }

    public void setBonusOpen3(boolean shown) {
        setBooleanParam("BonusOpen3", shown);
    }

    public void setOwnedCheckDone(boolean done) {
        setBooleanParam("OwnedCheckDone", done);
    }

    public void setShowHint(boolean show) {
        setBooleanParam("ShowHint", show);
    }

    /** The games count of versions that had no modes; MainActivity moves it to BLOCKS. */
    public int getSavedTOTALGames() {
        return getIntParam("TOTALGames", 0);
    }

    public void setSavedTOTALGames(int games) {
        setIntParam("TOTALGames", games);
    }
}
