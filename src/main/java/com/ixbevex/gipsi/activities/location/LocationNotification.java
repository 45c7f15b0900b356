/*
 * Posts a notification whose tap opens LocationQuestionActivity, with the default notification
 * sound, a fixed vibration pattern and expanded body text. Construct it with a Context, then call
 * build() with the title and body.
 */
package com.ixbevex.gipsi.activities.location;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.Utility;

public class LocationNotification
{
    /**
     * Android reads this as wait 500 ms, then vibrate 1000 ms.
     */
    long[] vibratePattern={500,1000};
    private Context context;
    Utility utility = AppController.getInstance().getUtility();

    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    private final NotificationManager notificationManager;

    public LocationNotification(Context context)
    {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void build(String title, String body)
    {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.gypsi_icon)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                        .setAutoCancel(true)
                        .setSound(soundUri)
                        .setVibrate(vibratePattern)
                        .setContentIntent(getPendingIntent());
        // With the fixed id 0, each call replaces the previous notification with this id instead
        // of stacking.
        notificationManager.notify(0, mBuilder.build());
    }

    public PendingIntent getPendingIntent() {
        Intent intent = new Intent(context, LocationQuestionActivity.class);
        // Request code 0 with no flags, so repeated calls resolve to the same PendingIntent for
        // this activity.
        return PendingIntent.getActivity(context, 0, intent, 0);
    }
}
