/*
 * Posts two kinds of system notifications, both with the app icon, a big-text body, the default
 * notification sound and vibration. build opens the GPS-enable screen when tapped, and
 * connectNotification opens the connect screen. Each kind uses a fixed notification id (0 and 1),
 * so a new one replaces the last of the same kind while the two kinds can show together.
 */
package com.ixbevex.gipsi.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.ActivityConnect;
import com.ixbevex.gipsi.activities.ActivityEnableGps;

public class GipsiNotification {

    private final NotificationManager notificationManager;
    private Context context;
    /**
     * In Android vibration patterns the first value is a wait, so this waits 500 ms and then
     * vibrates for 1000 ms.
     */
    long[] vibratePattern = new long[]{500, 1000};
    Utility utility = AppController.getInstance().getUtility();
    /**
     * The default notification sound Uri, resolved once for each instance.
     */
    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    public GipsiNotification(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void build(String title, String text) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.gypsi_icon)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                        .setAutoCancel(true)
                        .setSound(soundUri)
                        .setVibrate(vibratePattern)
                        .setContentIntent(getPendingIntent());

        // Id 0 is shared by every build call, so only the latest GPS notification is visible.
        notificationManager.notify(0, mBuilder.build());
    }

    /**
     * Request code 0 with no flags: if a matching PendingIntent already exists, getActivity
     * returns it instead of creating a new one.
     */
    public PendingIntent getPendingIntent() {
        Intent gpsNotification = new Intent(context, ActivityEnableGps.class);
        return PendingIntent.getActivity(context, 0, gpsNotification, 0);
    }

    public void connectNotification(String title, String text) {
        Log.e("Connect", "connectFb: not connected");

        Intent intent = new Intent(context, ActivityConnect.class);
        // The extra "bundle" with the value "notification" is put on the launch intent for
        // ActivityConnect to read.
        intent.putExtra("bundle", "notification");
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once. It shares request code 0 with
        // getPendingIntent, but the target component differs, so the two do not match each other.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.gypsi_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setSound(soundUri)
                .setVibrate(vibratePattern)
                .setContentIntent(pendingIntent);

        // Id 1 keeps this notification separate from build's id 0.
        notificationManager.notify(1, builder.build());
    }
}
