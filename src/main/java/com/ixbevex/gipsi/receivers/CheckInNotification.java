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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Daily alarm that reminds the user to check in when the last check-in is more than a day old.
 */
public class CheckInNotification extends BroadcastReceiver {

    private static final int ALARM_REQUEST = 1401;
    private static final int NOTIFICATION_ID = 2;
    private static final int REMINDER_HOUR = 18;
    private static final String CHANNEL_ID = "gipsi_reminders";
    /**
     * The check-in date is stored as Date.toString().
     */
    private static final String DATE_FORMAT = "EEE MMM dd HH:mm:ss zzz yyyy";

    /**
     * Fires every day at REMINDER_HOUR. The PendingIntent and first time are the same on every
     * call, so calling it again keeps a single alarm.
     */
    public static void setCheckInNotifications(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, REMINDER_HOUR);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ALARM_REQUEST,
                new Intent(context, CheckInNotification.class), immutable(PendingIntent.FLAG_UPDATE_CURRENT));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    private static int immutable(int flags) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String lastCheckIn = AppController.getInstance().getSharedPreferences().getLastCheckInDate();
        if (!lastCheckIn.isEmpty()) {
            try {
                Date date = new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(lastCheckIn);
                if (System.currentTimeMillis() - date.getTime() < AlarmManager.INTERVAL_DAY) {
                    return;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        notify(context);
    }

    private void notify(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent splashIntent = new Intent(context, SplashScreen.class);
        splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String text = context.getString(R.string.check_in_reminder_text);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.gypsi_icon)
                .setContentTitle(context.getString(R.string.check_in_reminder_title))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID, splashIntent,
                        immutable(PendingIntent.FLAG_UPDATE_CURRENT)));
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
