/*
 * Posts the reminder notification from a WorkManager job. It reads the game name and activity
 * class name from the input data, then opens that game's saves. It stops quietly when pushing is
 * turned off. Otherwise it marks a pending reward in the saves, points the notification at the
 * named activity with a reward extra, and posts it under a per-game id.
 */
package com.obbevel.blocks.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.obbevel.common.R;
import com.obbevel.common.saves.SavesHandler;

/**
 * The daily reminder: posts the notification that opens the game, like NotificationService does
 * for the alarm chain.
 */
public class NotificationWorker extends Worker {

    private static final String CHANNEL_ID = "blocks_channel_01";

    public NotificationWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // These keys are the ones NotificationService defines, so the job's input has to be built
        // with the same constants.
        String gameName = getInputData().getString(NotificationService.gameParam);
        String className = getInputData().getString(NotificationService.classParam);
        if (gameName == null || className == null) {
            return Result.failure();
        }
        Context context = getApplicationContext();
        SavesHandler saves = new SavesHandler(context, gameName);
        // Nothing is shown while pushing is off; the schedule stays.
        if (!saves.canPushNotif()) {
            return Result.success();
        }
        Intent intent;
        try {
            // The class is resolved by name at run time; an unknown name cannot be fixed by
            // retrying, so the job fails.
            intent = new Intent(context, Class.forName(className));
        } catch (ClassNotFoundException e) {
            return Result.failure();
        }
        // The reward is recorded both in the saves and in the intent extra, so the opened activity
        // can learn of it either way.
        saves.setBooleanParam("hasReward", true);
        intent.putExtra(NotificationService.pushReward, true);
        // Clearing the task makes a tap start the activity afresh rather than return to an older
        // screen of the game.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras; recent Android releases require a mutability flag such as FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8.0, and creating one whose id already exists makes no
        // duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, gameName,
                    NotificationManager.IMPORTANCE_HIGH));
        }
        String text = context.getString(R.string.pushtext);
        // The id comes from the game name, so a new reminder replaces the previous one for the
        // same game instead of stacking.
        manager.notify(gameName.hashCode(), new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(com.obbevel.blocks.master.R.drawable.push_icon)
                .setContentTitle(context.getString(R.string.pushtitle))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build());
        return Result.success();
    }
}
