/*
 * Handles the reminder alarm by starting NotificationService with the game and activity class
 * names. On boot it only records a flag in saved preferences.
 */
package com.obbevel.blocks.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.obbevel.common.saves.SavesHandler;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Alarms do not survive a reboot, and this branch sets "pushstopped" rather than booking a
        // new one.
        if("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())){
            SavesHandler saves=new SavesHandler(context, "blocksmaster");
            saves.setBooleanParam("pushstopped", true);
            return;
        }

        Intent serviceIntent = new Intent(context, NotificationService.class);
        Bundle extras = intent.getExtras();
        if (extras==null) return;
        String gameName = (String) extras.get(NotificationService.gameParam);
        String className = (String) extras.get(NotificationService.classParam);
        if (gameName==null || className==null) return;
        Bundle b = new Bundle();
        b.putString(NotificationService.gameParam, gameName);
        b.putString(NotificationService.classParam, className);
        serviceIntent.putExtras(b);

        try{
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            // From Android O, a start from the background has to be a foreground service;
            // NotificationService calls startForeground on that path.
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
            //have effect from Marshmallow
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                // On M and later the alarm is a one-shot setExactAndAllowWhileIdle, so each
                // delivery books the next one. Earlier versions use setRepeating and need no
                // rebooking.
                RecordPush.repeat(gameName, className, context);
            }
        }catch (Exception e){
            //can't start service
        }

    }
}
