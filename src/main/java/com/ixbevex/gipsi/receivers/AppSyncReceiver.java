package com.ixbevex.gipsi.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.ixbevex.gipsi.interfaces.VolleyServerCallback;
import com.ixbevex.gipsi.networkcalls.VolleyServerCall;
import com.ixbevex.gipsi.utils.URLs;

import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Daily alarm that sends the last day's app usage (package and foreground time) to the server.
 */
public class AppSyncReceiver extends BroadcastReceiver implements VolleyServerCallback {

    private static final String TAG = "AppSyncReceiver";
    private static final int ALARM_REQUEST = 1301;
    private static final int SAVE_APP_USAGE = 1302;

    /**
     * Schedules the daily alarm at hourOfDay:minute (tomorrow if that time has passed). The same
     * PendingIntent is reused, so calling this again replaces the alarm instead of adding one.
     */
    public void setAlarm(Context context, int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ALARM_REQUEST,
                new Intent(context, AppSyncReceiver.class), flags);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Usage stats need API 22 and the usage access the home screen asks for.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            return;
        }
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long end = System.currentTimeMillis();
        long begin = end - AlarmManager.INTERVAL_DAY;
        Map<String, UsageStats> stats = usageStatsManager.queryAndAggregateUsageStats(begin, end);
        JSONArray apps = new JSONArray();
        try {
            for (UsageStats usageStats : stats.values()) {
                if (usageStats.getTotalTimeInForeground() > 0) {
                    JSONObject app = new JSONObject();
                    app.put("package", usageStats.getPackageName());
                    app.put("usage_time", usageStats.getTotalTimeInForeground());
                    apps.put(app);
                }
            }
            if (apps.length() == 0) {
                return;
            }
            JSONObject body = new JSONObject();
            body.put("from", begin);
            body.put("to", end);
            body.put("apps", apps);
            new VolleyServerCall(this).postWithJSON(URLs.SAVE_APP_USAGE, body, SAVE_APP_USAGE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(JSONObject jsonObject, int REQUEST_CODE) {
        Log.e(TAG, "onSuccess: " + jsonObject);
    }

    @Override
    public void onFailure(JSONObject jsonObject, int REQUEST_CODE) {
        Log.e(TAG, "onFailure: " + jsonObject);
    }

    @Override
    public void onJsonException(String message, int REQUEST_CODE) {
        Log.e(TAG, "onJsonException: " + message);
    }

    @Override
    public void onInvalidAccessToken(String message, int REQUEST_CODE) {
        Log.e(TAG, "onInvalidAccessToken: " + message);
    }
}
