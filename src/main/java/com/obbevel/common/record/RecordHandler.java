/*
 * Builds a settings dialog with one switch per stored setting. Each switch writes its setting to
 * the saves; the sound and music switches also update their players. Only the saves instance is
 * kept; the context comes from DataProvider each time the dialog opens.
 */
package com.obbevel.common.record;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.obbevel.common.R;
import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.dialogs.DialogsHandler;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.sound.MusicManager;
import com.obbevel.common.sound.SoundManager;

/**
 * The player's settings: sound, music, vibration and reminders.
 */
public class RecordHandler {

    private final SavesHandler saves;

    public RecordHandler(SavesHandler saves) {
        this.saves = saves;
    }

    /**
     * One switch per setting; each change is stored and takes effect at once.
     */
    public void showSettingsDialog() {
        Context context = DataProvider.getInstance().getCommonHandler().getContext();
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // A twentieth of the screen width, e.g. 54 px on a 1080 px wide screen.
        int pad = context.getResources().getDisplayMetrics().widthPixels / 20;
        list.setPadding(pad, pad, pad, pad);

        // SoundManager reads its on/off state from the saves only in init, so without this call a
        // change would wait for the next init.
        addSwitch(list, R.string.settings_sound, saves.isSound(), on -> {
            saves.setSound(on);
            SoundManager.getInstance().setSoundOnOff(on);
        });
        addSwitch(list, R.string.settings_music, saves.isMusic(), on -> {
            saves.setMusic(on);
            // Turning music off stops and releases the player; turning it on calls play, which
            // does nothing if music is already playing.
            if (on) {
                MusicManager.getInstance().play();
            } else {
                MusicManager.getInstance().stop();
            }
        });
        addSwitch(list, R.string.settings_vibration, saves.isVibro(), saves::setVibro);
        // The reminder worker shows nothing while pushing is off.
        addSwitch(list, R.string.settings_notifications, saves.canPushNotif(), saves::setPushNotif);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.settings)
                .setView(list)
                .setPositiveButton(R.string.dialog_ok, null)
                .create();
        DialogsHandler.showDialogWithoutNovigation(dialog, false);
    }

    /**
     * Lets setters and lambdas be passed as a switch's change action.
     */
    private interface Setting {
        void set(boolean on);
    }

    private void addSwitch(LinearLayout list, int text, boolean on, Setting setting) {
        Switch s = new Switch(list.getContext());
        s.setText(text);
        // The box is checked before the listener is attached, so showing the stored value does not
        // write it back to the saves.
        s.setChecked(on);
        s.setOnCheckedChangeListener((button, checked) -> setting.set(checked));
        list.addView(s);
    }
}
