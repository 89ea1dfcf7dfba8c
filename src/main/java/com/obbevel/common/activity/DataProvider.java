package com.obbevel.common.activity;

import com.obbevel.common.ICommonHandler;

/**
 * Gives the common dialogs the running game.
 */
public class DataProvider {

    private static DataProvider instance;

    private final ICommonHandler commonHandler;

    private DataProvider(ICommonHandler commonHandler) {
        this.commonHandler = commonHandler;
    }

    /**
     * Called from the activity's onCreate; a new activity replaces the old one.
     */
    public static void initInstance(ICommonHandler handler, String gameName) {
        instance = new DataProvider(handler);
    }

    public static DataProvider getInstance() {
        return instance;
    }

    public ICommonHandler getCommonHandler() {
        return commonHandler;
    }
}
