package com.obbevel.blocks.notifications;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.obbevel.common.R;
import com.obbevel.common.saves.SavesHandler;

/**
 * Started by AlarmReceiver. It marks a pending reward and shows the reminder notification.
 */
public class NotificationService  extends IntentService {

    /**
     * Extra keys shared with AlarmReceiver and RecordPush. Senders and readers must use the same
     * strings.
     */
    public static final String gameParam = "gamename";
    public static final String classParam = "classname";
    public static final String timeParam = "starttime";
    /**
     * Added to the launch intent so the activity can tell it was opened from the notification.
     */
    public static final String pushReward = "PushReward";

    String gameName = null;
    Class activityClass = null;

    /**
     * A constructor is required, and must call the super IntentService(String)
     * constructor with a name for the worker thread.
     */
    public NotificationService() {
        super("NotificationService");
    }

    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public NotificationService(String name) {
        super(name);
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        try {
            if (extras != null) {
                gameName = (String) extras.get(gameParam);
                String className = (String) extras.get(classParam);
                // The name must be a loadable class. ClassNotFoundException is caught below and
                // nothing is shown.
                activityClass = Class.forName(className);
            }
            SavesHandler h = new SavesHandler(this, gameName);
            // gameName and activityClass are fields, so with null extras they keep the values from
            // an earlier intent. Nothing is shown when canPushNotif is false.
            if (gameName == null || activityClass == null || !h.canPushNotif()){
                return;
            }
            processNotification();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private void sendNotification(String msg) {
        // Truncating the millisecond clock to int gives a different request code per call. That
        // keeps each PendingIntent distinct instead of updating the previous one.
        int notificationId = (int)System.currentTimeMillis();
        Intent launchIntent = new Intent(getApplicationContext(), activityClass);
        launchIntent.putExtra(pushReward, true);
        // CLEAR_TASK together with NEW_TASK opens the activity in a fresh task.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification n = null;
        String CHANNEL_ID = "blocks_channel_01";// The id of the channel.
        CharSequence name = gameName;// The user-visible name of the channel.
        NotificationManager notificationManager = (NotificationManager)getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // From O onward a channel is required. This notification also serves startForeground,
        // which startForegroundService in AlarmReceiver obliges.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLUE);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            if(notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }else{
                stopForeground(true);
                stopSelf();
            }
            n = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                    .setSmallIcon(com.obbevel.blocks.master.R.drawable.push_icon)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setOngoing(true)
                    .setCategory(Notification.CATEGORY_PROGRESS)
                    .setContentTitle(getApplicationContext().getResources().getString(R.string.pushtitle))
                    .setStyle( new NotificationCompat.BigTextStyle().bigText(getResources().getString(R.string.pushtext)))
                    .setContentText(getResources().getString(R.string.pushtext))
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .build();
            // Must run shortly after startForegroundService, or the system stops the app.
            startForeground(notificationId, n);
        }else {
            // Only this branch uses msg. The O branch reads pushtext directly.
            n = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                    .setSmallIcon(com.obbevel.blocks.master.R.drawable.push_icon)
                    .setContentTitle(getApplicationContext().getResources().getString(R.string.pushtitle))
                    .setStyle( new NotificationCompat.BigTextStyle().bigText(msg))
                    .setContentText(msg)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .build();
        }
        // The id is the game name's hash, so a newer reminder replaces the older one for the same
        // game. gameName is non-null here because onHandleIntent checks it.
        notificationManager.notify(gameName.hashCode(), n);
    }


    public void processNotification(){

        SavesHandler h = new SavesHandler(this, gameName);
        // The reward flag is stored before the notification is built, so it stays set even if
        // showing fails.
        h.setBooleanParam("hasReward", true);
        sendNotification(getResources().getString(R.string.pushtext));
    }
}
