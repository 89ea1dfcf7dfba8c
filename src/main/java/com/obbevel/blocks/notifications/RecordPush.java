/*
 * Schedules the daily reminder alarm that AlarmReceiver handles. onStart books the first alarm a
 * day ahead and then stops itself. repeat, which AlarmReceiver calls on each delivery, books the
 * next alarm. Both methods build the same AlarmReceiver intent with request code 0, so each new
 * schedule replaces the previous one. They also share the saved "currentTimeMillis" value.
 */
package com.obbevel.blocks.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.obbevel.common.saves.SavesHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RecordPush  extends Service {

    public RecordPush() {
        super();
    }


    @Override
    public void onCreate() {
        super.onCreate();

    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startid) {
        super.onStart(intent, startid);
        String gameName = null;
        String className = null;
        Bundle extras = intent.getExtras();
        // When extras are missing, both names stay null and the service only stops itself.
        if (extras==null){
            gameName = null;
            className = null;
        }else{
            gameName= (String) extras.get(NotificationService.gameParam);
            className= (String) extras.get(NotificationService.classParam);
        }
        if (gameName!=null && className!=null) {
            SavesHandler h = new SavesHandler(this, gameName);
            AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
            Intent intentAlarm = new Intent(this, AlarmReceiver.class);
            //try create pending intent
            Bundle b = new Bundle();
            b.putString(NotificationService.gameParam, gameName);
            b.putString(NotificationService.classParam, className);
            intentAlarm.putExtras(b);

            // PendingIntent matching ignores extras, so this finds an earlier alarm made by either
            // method. FLAG_UPDATE_CURRENT swaps in the current extras, and cancel clears the old
            // schedule.
            PendingIntent pending_intent = PendingIntent.getBroadcast(this, 0,
                    intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pending_intent);

            final Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

            h.setStringParam("reward_notif_time", sdf.format(calendar.getTime()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                Long storedTime = h.getLongParam("currentTimeMillis", 0L);
                // A stored 0 means no schedule yet. The base is then set to now plus 86400000 ms
                // (24 hours), close to the alarm time below, and repeat continues from it.
                if (storedTime ==0)
                    h.setLongParam("currentTimeMillis", System.currentTimeMillis() + 86400000);

                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 86400000, pending_intent);
            } else {
                // Before M the alarm repeats every 24 hours by itself, and AlarmReceiver does not
                // call repeat.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 86400000, 86400000, pending_intent);
            }

        }
        this.stopSelf();
    }

    public static void repeat(String gameName, String className, Context context){
        if (gameName==null || className==null) return;
        SavesHandler h = new SavesHandler(context, gameName);
        AlarmManager alarmManager=(AlarmManager)context.getSystemService(ALARM_SERVICE);
        Intent intent=new Intent(context, AlarmReceiver.class);
        //try create pending intent
        Bundle b = new Bundle();
        b.putString(NotificationService.gameParam, gameName);
        b.putString(NotificationService.classParam, className);
        intent.putExtras(b);

        PendingIntent pending_intent=PendingIntent.getBroadcast(context, 0,
                intent,PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pending_intent);
        // With no stored value, the base is now. For example, a stored T books an alarm at T +
        // 86400000 and saves that value, so the next call books T + 2 days. Fire times therefore
        // advance from the stored base, not from when the alarm was delivered.
        Long storedTime =h.getLongParam("currentTimeMillis", System.currentTimeMillis());
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,storedTime + 86400000, pending_intent);
        h.setLongParam("currentTimeMillis", storedTime + 86400000);

    }

}
