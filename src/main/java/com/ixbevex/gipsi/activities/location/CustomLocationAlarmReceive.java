/*
 * Runs on each alarm broadcast and decides whether to start BookingTrackingService for GPS
 * tracking. A notification status of "0" cancels the alarm held in AlarmReceive instead of
 * tracking. Otherwise, when location saving is enabled, the optional do-not-disturb window is
 * checked against the current time of day. Outside that window the service is started, but only
 * while device location is on. Every start catches IllegalStateException, so a refused start does
 * not crash the receiver.
 */
package com.ixbevex.gipsi.activities.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.ixbevex.gipsi.services.AlarmReceive;
import com.ixbevex.gipsi.services.BookingTrackingService;
import com.ixbevex.gipsi.utils.AppController;

import java.util.Calendar;

public class CustomLocationAlarmReceive extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        //setting service for gps
        int savedLocationEnable=AppController.getInstance().getSharedPreferences().getSavedLocationEnable();
        int savedIsDnd=AppController.getInstance().getSharedPreferences().getSavedIsDnd();
        int savedScanFor=AppController.getInstance().getSharedPreferences().getSavedScanfor();
        if(AppController.getInstance().getSharedPreferences().getNotifStatus("statusNotif").equals("0"))
        {
            if (AppController.getInstance().getSharedPreferences().getNotifStatus("statusNotif").equals("0")) {
                if (AlarmReceive.alarmManager != null) {
                    if(AlarmReceive.alarmManager != null)
                    {
                        AlarmReceive.cancelAlarm();
                    }
                }
            }
        }
        else
        {
            if(savedLocationEnable == 1)
            {
                // 1 for DND enable
                if(savedIsDnd== 1)
                {
                    // The DND flag is stored as "true" whenever the DND setting is 1, whether or
                    // not the current time is inside the window.
                    AppController.getInstance().getSharedPreferences().setDND("true");
                    // Both saved times must be "H:M" text with a colon. A value without one makes
                    // the [1] index throw, and non-digits make parseInt throw; either exception
                    // propagates out of onReceive.
                    String startTime = AppController.getInstance().getSharedPreferences().getSavedDndFromTime();
                    String endTime = AppController.getInstance().getSharedPreferences().getSavedDndToTime();
                    String[] splitStart = startTime.split(":");
                    String[] splitEnd = endTime.split(":");
                    Calendar now = Calendar.getInstance();
                    int hour = now.get(Calendar.HOUR_OF_DAY);
                    int minute = now.get(Calendar.MINUTE);
                    int startHour = Integer.parseInt(splitStart[0]);
                    int startMin = Integer.parseInt(splitStart[1]);
                    int endHour = Integer.parseInt(splitEnd[0]);

                    int endMin = Integer.parseInt(splitEnd[1]);
                    // All three values are minutes since midnight; for example, 07:30 becomes 7 *
                    // 60 + 30 = 450.
                    int time = hour * 60 + minute, start = startHour * 60 + startMin, end = endHour * 60 + endMin;
                    // Compared as times of day; a window past midnight (22:00-07:00) wraps.
                    if (hour >= startHour || hour <= endHour) {
                        // Tracking starts only outside the quiet window. A 09:00-17:00 window
                        // gives 540 and 1020; at 12:00 (720) neither test holds, so nothing
                        // starts. A 22:00-07:00 window gives 1320 and 420; at 07:30 (450), both
                        // 450 < 1320 and 450 > 420 hold, so tracking starts, while at 23:00 (1380)
                        // it does not.
                        if (start <= end ? time < start || time > end : time < start && time > end)
                        {
                            if(AppController.getInstance().getUtility().isLocationEnabledNew(context))
                            {
                                Log.e("Service_call_","You are in AlarmReceive class.");
                                Intent serviceIntent = new Intent(context, BookingTrackingService.class);
                                Log.e("CustomLoc", "" + Calendar.getInstance().getTime());
                                Log.e("AlarmReceive ","testing called broadcast called");
                                // Android 8+ refuses a background service start while the app is not in use.
                                try {
                                    context.startService(serviceIntent);
                                } catch (IllegalStateException e) {
                                    Log.e("CustomLoc", "service not started", e);
                                }
                            }
                        }
                    }
                    else
                    {
                        // Reached when the hour lies strictly between the end hour and the start
                        // hour, such as 12:xx for a 22:00-07:00 window. That time is outside the
                        // quiet period, so tracking starts directly.
                        if(AppController.getInstance().getUtility().isLocationEnabledNew(context))
                        {
                            Log.e("Service_call_","You are in AlarmReceive class.");
                            Intent serviceIntent = new Intent(context, BookingTrackingService.class);
                            Log.e("CustomLoc", "" + Calendar.getInstance().getTime());
                            Log.e("AlarmReceive ","testing called broadcast called");
                            try {
                                context.startService(serviceIntent);
                            } catch (IllegalStateException e) {
                                Log.e("CustomLoc", "service not started", e);
                            }
                        }
                    }
                }
                else
                {
                    // With DND off, tracking starts on every alarm as long as device location is
                    // on.
                    if(AppController.getInstance().getUtility().isLocationEnabledNew(context))
                    {
                        Log.e("Service_call_","You are in AlarmReceive class.");
                        Intent serviceIntent = new Intent(context, BookingTrackingService.class);
                        Log.e("CustomLoc", "" + Calendar.getInstance().getTime());
                        Log.e("AlarmReceive ","testing called broadcast called");
                        try {
                            context.startService(serviceIntent);
                        } catch (IllegalStateException e) {
                            Log.e("CustomLoc", "service not started", e);
                        }
                    }
                }
            }
        }

    }
}
