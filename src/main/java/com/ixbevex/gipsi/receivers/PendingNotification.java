package com.ixbevex.gipsi.receivers;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.SplashScreen;
import com.ixbevex.gipsi.utils.AppController;

import java.util.Calendar;

/**
 * Daily alarm that tells the user how many missions are pending, as last stored by the home and
 * missions screens.
 */
public class PendingNotification extends BroadcastReceiver {

    private static final int ALARM_REQUEST = 1501;
    private static final int NOTIFICATION_ID = 3;
    private static final int REMINDER_HOUR = 10;
    private static final String CHANNEL_ID = "gipsi_reminders";

    /**
     * Fires every day at REMINDER_HOUR. The PendingIntent and first time are the same on every
     * call, so calling it again keeps a single alarm.
     */
    public static void setAlarm(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, REMINDER_HOUR);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ALARM_REQUEST,
                new Intent(context, PendingNotification.class), immutable(PendingIntent.FLAG_UPDATE_CURRENT));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    private static int immutable(int flags) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int pendingCount = AppController.getInstance().getSharedPreferences().getPendingMissionsCount();
        if (pendingCount <= 0) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent splashIntent = new Intent(context, SplashScreen.class);
        splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String text = context.getResources().getQuantityString(R.plurals.pending_missions_text, pendingCount, pendingCount);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.gypsi_icon)
                .setContentTitle(context.getString(R.string.pending_missions_title))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID, splashIntent,
                        immutable(PendingIntent.FLAG_UPDATE_CURRENT)));
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
