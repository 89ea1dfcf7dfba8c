package com.obbevel.blocks.master;

import static org.junit.Assert.assertEquals;

import com.obbevel.blocks.master.hexa.levels.Generator;
import com.obbevel.blocks.master.util.GameData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameDataTest {

    /** The level number is the current mode's completed count and moves on as a level of that mode is completed. */
    @Test
    public void levelNumberFollowsTheCurrentModesCount() {
        SavesHandler saves = new SavesHandler(RuntimeEnvironment.getApplication(), "blocksmaster");
        GameData.initInstance(saves, RuntimeEnvironment.getApplication());
        GameData data = GameData.getInstance();
        saves.setSavedTOTALGames(6, Mode.HEXA.name());
        saves.setSavedTOTALGames(2, Mode.BLOCKS.name());
        data.setMode(Mode.HEXA.name());
        assertEquals(6, data.getLevelNumber());
        com.obbevel.blocks.master.hexa.levels.Level level = Generator.generateNewLevel(data.getLevelNumber());
        assertEquals("7", level.getUIName());

        // what Hexa.showEndLevelDialog and levelComplete do on a completed level
        saves.increaseGamesNum();
        saves.setGlobalSavedTOTALScore(-1, Mode.HEXA.name());
        saves.setSavedTOTALGames(saves.getSavedTOTALGames(Mode.HEXA.name()) + 1, Mode.HEXA.name());
        data.unlockLevel(level);

        assertEquals(7, data.getLevelNumber());
        assertEquals(1, data.getLevelsCompleted());
        assertEquals(level.getScore(), saves.getSavedTOTALScore(Mode.HEXA.name()));
        data.setMode(Mode.BLOCKS.name());
        assertEquals(2, data.getLevelNumber());
        assertEquals(0, saves.getSavedTOTALScore(Mode.BLOCKS.name()));
    }
}
