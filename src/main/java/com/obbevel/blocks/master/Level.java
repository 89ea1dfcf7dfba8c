package com.obbevel.blocks.master;

import java.util.ArrayList;

/**
 * What every mode's level offers to MainActivity and GameData.
 */
public interface Level {

    ArrayList<?> getHints();

    /** Points the level adds to its mode's score when completed. */
    int getScore();

    /** The level number shown in the header. */
    String getUIName();
}
