/*
 * Posts the ethnography mission notification with the given title and body, creating its channel
 * first on Android O and later. build attaches getPendingIntent's intent, so a tap opens
 * EthnographyQuestionActivity and auto-cancel removes the notification.
 */
package com.ixbevex.gipsi.activities.ethnography;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ixbevex.gipsi.R;

/**
 * Posts the ethnography mission notification; tapping it opens EthnographyQuestionActivity, which
 * reads the mission id from preferences.
 */
public class EthnographyNotification {

    /**
     * Serves as both the notification id and the PendingIntent request code, so each new post
     * replaces one still showing.
     */
    private static final int NOTIFICATION_ID = 4;
    private static final String CHANNEL_ID = "gipsi_missions";
    /**
     * Android reads this as: wait 500 ms, then vibrate for 1000 ms.
     */
    long[] vibratePattern = {500, 1000};
    private Context context;

    /**
     * The default notification sound; on O and later the channel's settings decide the sound
     * instead.
     */
    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    private final NotificationManager notificationManager;

    public EthnographyNotification(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void build(String title, String body) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists changes nothing, so this can run on every
            // build.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.drawable.gypsi_icon)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                        .setAutoCancel(true)
                        .setSound(soundUri)
                        .setVibrate(vibratePattern)
                        .setContentIntent(getPendingIntent());
        notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    public PendingIntent getPendingIntent() {
        Intent intent = new Intent(context, EthnographyQuestionActivity.class);
        // Built from the application context, so the activity needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists from API 23, hence the version check; it keeps the intent from
            // being filled in by whoever fires it.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getActivity(context, NOTIFICATION_ID, intent, flags);
    }
}
