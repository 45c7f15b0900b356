package com.ixbevex.gipsi.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.location.CustomLocationAlarmReceive;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.GipsiNotification;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;

/**
 * Tick of the repeating location-scan alarm the home screen sets. CustomLocationAlarmReceive does
 * the tick (cancelling this alarm when tracking was switched off by push, otherwise starting
 * BookingTrackingService); with tracking on and location off this posts GipsiNotification's
 * location-off notification.
 */
public class AlarmReceive extends BroadcastReceiver {

    public static AlarmManager alarmManager;
    private static PendingIntent alarmIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Same PendingIntent as the one HomeScreenActivity schedules (request code 0, this class).
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceive.class), flags);
        new CustomLocationAlarmReceive().onReceive(context, intent);

        SavedSharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences();
        if (!sharedPreferences.getNotifStatus("statusNotif").equals("0") && sharedPreferences.getSavedLocationEnable() == 1
                && !AppController.getInstance().getUtility().isLocationEnabledNew(context)) {
            // Location is off: GipsiNotification's notification opens ActivityEnableGps.
            new GipsiNotification(context).build(context.getString(R.string.app_name),
                    context.getString(R.string.enable_gps_message));
        }
    }

    public static void cancelAlarm() {
        if (alarmManager != null && alarmIntent != null) {
            alarmManager.cancel(alarmIntent);
        }
    }
}
