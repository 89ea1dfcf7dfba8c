/*
 * Declares the callbacks the shared code makes into the running game. ObbevelActivity implements
 * it, and DataProvider hands the instance to dialogs, which get their context through getContext.
 */
package com.obbevel.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obbevel.common.level.Level;
import com.obbevel.common.sound.SoundType;
import com.obbevel.common.ui.Cell;
import com.obbevel.common.ui.Type;

/**
 * What the common library asks of the game that runs on it. DataProvider hands it out.
 */
public interface ICommonHandler {

    Context getContext();

    Level getCurrentLevel();

    boolean processSingleClickDown(Cell cell);

    boolean processSingleClickUp();

    boolean processSingleClickCancel();

    boolean performTwoSelectAction(Cell cell1, Cell cell2);

    void skipTurn();

    void start(boolean showStartedAd);

    void updateProgress(int progress);

    /**
     * Game.getResource forwards here, and CellElem draws the result as its image; a null result
     * leaves the cell with no image.
     */
    Drawable getResource(Type type);

    void activateBonusDone(int bonusNum);

    boolean checkSolutions(boolean isActivateBonus);

    /**
     * SoundManager.init calls this once per SoundType and loads the returned raw resource into its
     * pool.
     */
    int getSoundResource(SoundType soundType);

    void showMenuDialogNew();

    boolean isPopupWithStatisticsSupported();

    boolean isRecordPushSupported();
}
