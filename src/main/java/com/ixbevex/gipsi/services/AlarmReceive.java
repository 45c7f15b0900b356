package com.ixbevex.gipsi.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.GipsiNotification;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;

import java.util.Calendar;

/**
 * Tick of the repeating location-scan alarm the home screen sets. Cancels the alarm when tracking
 * was switched off by push ("statusNotif" = "0"); otherwise, when tracking is enabled, the time is
 * outside the do-not-disturb window and location is on, starts BookingTrackingService; with
 * location off it posts GipsiNotification's location-off notification.
 */
public class AlarmReceive extends BroadcastReceiver {

    private static final String TAG = "AlarmReceive";
    public static AlarmManager alarmManager;
    private static PendingIntent alarmIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Same PendingIntent as the one HomeScreenActivity schedules (request code 0, this class).
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceive.class), flags);

        SavedSharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences();
        if (sharedPreferences.getNotifStatus("statusNotif").equals("0")) {
            cancelAlarm();
            return;
        }
        if (sharedPreferences.getSavedLocationEnable() != 1) {
            return;
        }
        if (sharedPreferences.getSavedIsDnd() == 1) {
            sharedPreferences.setDND("true");
            if (isInWindow(sharedPreferences.getSavedDndFromTime(), sharedPreferences.getSavedDndToTime())) {
                Log.e(TAG, "onReceive: do not disturb");
                return;
            }
        }
        if (AppController.getInstance().getUtility().isLocationEnabledNew(context)) {
            try {
                context.startService(new Intent(context, BookingTrackingService.class));
            } catch (IllegalStateException e) {
                // Android 8+ refuses background service starts while the app is not in use.
                Log.e(TAG, "onReceive: service not started", e);
            }
        } else {
            // Location is off: GipsiNotification's notification opens ActivityEnableGps.
            new GipsiNotification(context).build(context.getString(R.string.app_name),
                    context.getString(R.string.enable_gps_message));
        }
    }

    /**
     * Whether now lies in the "HH:mm" window from..to; a window past midnight (22:00-07:00) wraps.
     */
    private static boolean isInWindow(String from, String to) {
        String[] start = from.split(":");
        String[] end = to.split(":");
        int startMinutes = Integer.parseInt(start[0].trim()) * 60 + Integer.parseInt(start[1].trim());
        int endMinutes = Integer.parseInt(end[0].trim()) * 60 + Integer.parseInt(end[1].trim());
        Calendar now = Calendar.getInstance();
        int nowMinutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        if (startMinutes <= endMinutes) {
            return nowMinutes >= startMinutes && nowMinutes < endMinutes;
        }
        return nowMinutes >= startMinutes || nowMinutes < endMinutes;
    }

    public static void cancelAlarm() {
        if (alarmManager != null && alarmIntent != null) {
            alarmManager.cancel(alarmIntent);
        }
    }
}
