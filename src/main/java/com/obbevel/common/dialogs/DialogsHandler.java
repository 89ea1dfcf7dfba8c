package com.obbevel.common.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obbevel.common.R;
import com.obbevel.common.activity.DataProvider;

/**
 * Shows the common dialogs over the running game.
 */
public class DialogsHandler {

    /**
     * Shows the dialog in immersive mode, so opening it does not bring back the navigation bar.
     *
     * @param transparent true for dialogs whose layout draws its own panel
     */
    public static void showDialogWithoutNovigation(Dialog d, boolean transparent) {
        Window window = d.getWindow();
        if (window == null) {
            d.show();
            return;
        }
        if (transparent) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Not focusable while showing, so the system keeps the activity's immersive flags.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        d.show();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public static void showDuelInfoDialog() {
        showInfoDialog(R.string.duel_menu_item, R.string.duel_info, R.string.dialog_ok, true);
    }

    /**
     * A message with one button that closes it.
     *
     * @param cancelable whether back or a touch outside closes it too
     */
    public static void showInfoDialog(int titleRes, int textRes, int buttonRes, boolean cancelable) {
        Context context = DataProvider.getInstance().getCommonHandler().getContext();
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(textRes)
                .setPositiveButton(buttonRes, null)
                .setCancelable(cancelable)
                .create();
        showDialogWithoutNovigation(dialog, false);
    }
}
