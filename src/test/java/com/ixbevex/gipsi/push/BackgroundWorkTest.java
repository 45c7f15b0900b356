/*
 * Exercises the alarms that login and the home screen schedule, running them as the system would.
 * Each alarm is found in Robolectric's shadow AlarmManager by the receiver class its PendingIntent
 * targets, then sent, and the test checks the notifications or server posts that follow. fire
 * insists on exactly one matching alarm before sending it. posted narrows an endpoint's records to
 * one user's bodies, and notification and preference helpers come from PushMessagesTest. An alarm
 * must exist before fire runs, which is why several tests first wait on alarms.
 */
package com.ixbevex.gipsi.push;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.EditText;

import com.ixbevex.gipsi.AppHost;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.ActivityEnableGps;
import com.ixbevex.gipsi.activities.SplashScreen;
import com.ixbevex.gipsi.receivers.AppSyncReceiver;
import com.ixbevex.gipsi.receivers.CheckInNotification;
import com.ixbevex.gipsi.receivers.PendingNotification;
import com.ixbevex.gipsi.services.AlarmReceive;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static com.ixbevex.gipsi.push.PushMessagesTest.notifications;
import static com.ixbevex.gipsi.push.PushMessagesTest.prefs;
import static com.ixbevex.gipsi.push.PushMessagesTest.tapOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The alarms and services the home screen and login set, run as the host runs them. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkTest {

    /** The scheduled alarms whose broadcast goes to the given receiver. */
    static List<ScheduledAlarm> alarms(Class<?> receiver) {
        // An alarm with no operation, or whose saved intent has no explicit component, is skipped,
        // because only the component's class name ties an alarm to a receiver.
        List<ScheduledAlarm> found = new ArrayList<>();
        AlarmManager alarmManager = (AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(receiver.getName())) {
                found.add(alarm);
            }
        }
        return found;
    }

    /** The alarm goes off: its PendingIntent is sent and the broadcast delivered. */
    private static void fire(Class<?> receiver) throws Exception {
        List<ScheduledAlarm> alarms = alarms(receiver);
        // Requiring exactly one match makes a duplicate schedule fail the test instead of quietly
        // firing one of them; settling lets the receiver's work finish before assertions.
        assertEquals(1, alarms.size());
        alarms.get(0).operation.send();
        AppHost.settle();
    }

    private static JSONArray posted(String endpoint, String mobile) throws Exception {
        JSONArray bodies = new JSONArray();
        JSONArray records = AppHost.SERVER.records(endpoint);
        for (int i = 0; i < records.length(); i++) {
            // Keeps, in record order, the body of each record whose user_id equals the mobile's
            // id; the id is looked up again on every pass.
            if (records.getJSONObject(i).getString("user_id").equals(AppHost.SERVER.state().user(mobile).id())) {
                bodies.put(records.getJSONObject(i).getJSONObject("body"));
            }
        }
        return bodies;
    }

    @Test
    public void homeSetsEachAlarmOnceAndThePendingReminderCountsPendingMissions() throws Exception {
        AppHost.signIn("9876515011", true);
        // Launching twice must still leave one alarm per receiver, and the pending-missions
        // reminder must repeat once a day.
        AppHost.launch();
        AppHost.launch();
        AppHost.waitFor(() -> !alarms(AlarmReceive.class).isEmpty());
        assertEquals(1, alarms(AlarmReceive.class).size());
        assertEquals(1, alarms(CheckInNotification.class).size());
        assertEquals(AlarmManager.INTERVAL_DAY, alarms(PendingNotification.class).get(0).interval);

        fire(PendingNotification.class);
        // Firing the reminder stores a pending count, and the notification text is the plural
        // resource for it; a count of 3 selects the form for 3 with 3 filled in.
        int pending = prefs().getPendingMissionsCount();
        assertTrue(pending > 0);
        Notification notification = notifications().get(0);
        assertEquals(AppHost.app().getResources().getQuantityString(R.plurals.pending_missions_text, pending, pending),
                shadowOf(notification).getContentText().toString());
        assertEquals(SplashScreen.class.getName(), tapOf(notification).getComponent().getClassName());
    }

    @Test
    public void checkInReminderOnlyWhenTheLastCheckInIsOld() throws Exception {
        AppHost.signIn("9876515012", true);
        AppHost.launch();
        // Stored as the check-in screen stores it (Date.toString()).
        prefs().setCheckInDate(new Date().toString());
        // A check-in dated now is recent, so this firing must post no notification.
        fire(CheckInNotification.class);
        assertTrue(notifications().isEmpty());

        // A check-in two days back is old, so the same alarm now posts the reminder.
        prefs().setCheckInDate(new Date(System.currentTimeMillis() - 2 * AlarmManager.INTERVAL_DAY).toString());
        fire(CheckInNotification.class);
        assertEquals(AppHost.app().getString(R.string.check_in_reminder_text),
                shadowOf(notifications().get(0)).getContentText().toString());
    }

    @Test
    public void loginSetsTheDailyUsageAlarmWhichPostsAppUsage() throws Exception {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_SMS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity login = AppHost.launch();
        ((EditText) login.findViewById(R.id.editTextMobile)).setText("9876515013");
        login.findViewById(R.id.nextButton).performClick();
        AppHost.waitFor(() -> AppHost.SERVER.lastOtp("9876515013") != null);
        AppHost.settle();
        ((EditText) login.findViewById(R.id.edittextOTP)).setText(AppHost.SERVER.lastOtp("9876515013"));
        AppHost.waitFor(() -> !alarms(AppSyncReceiver.class).isEmpty());
        AppHost.settle();

        ScheduledAlarm alarm = alarms(AppSyncReceiver.class).get(0);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // The usage alarm is set for 13:00 local time and repeats daily.
        assertEquals(13, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        long now = System.currentTimeMillis();
        // One record for a package, from two hours ago to one hour ago with 600000 ms (ten
        // minutes) in the foreground, is what the receiver should report.
        shadowOf((UsageStatsManager) AppHost.app().getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_BEST, UsageStatsBuilder.newBuilder().setPackageName("com.example.maps")
                        .setFirstTimeStamp(now - 7200000).setLastTimeStamp(now - 3600000)
                        .setTotalTimeInForeground(600000).build());
        fire(AppSyncReceiver.class);
        AppHost.waitFor(() -> posted("apps/usage", "9876515013").length() == 1);
        // The post carries an apps array whose first entry holds the package and its usage_time in
        // milliseconds, unchanged.
        JSONObject app = posted("apps/usage", "9876515013").getJSONObject(0).getJSONArray("apps").getJSONObject(0);
        assertEquals("com.example.maps", app.getString("package"));
        assertEquals(600000, app.getLong("usage_time"));
    }

    @Test
    public void homePostsTheInstalledAppsOnce() throws Exception {
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.example.maps";
        maps.applicationInfo = new ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        // A non-localized label gives the installed package the fixed name Maps to report.
        maps.applicationInfo.nonLocalizedLabel = "Maps";
        shadowOf(AppHost.app().getPackageManager()).installPackage(maps);
        AppHost.signIn("9876515014", true);

        AppHost.launch();
        AppHost.waitFor(() -> posted("apps", "9876515014").length() == 1);
        AppHost.launch();
        // The second launch must not post the list again, so the count stays at one.
        assertEquals(1, posted("apps", "9876515014").length());
        assertTrue(posted("apps", "9876515014").getJSONObject(0).getJSONArray("apps").toString()
                .contains("{\"name\":\"Maps\",\"package\":\"com.example.maps\"}"));
    }

    @Test
    public void scanWithLocationOffNotifiesAndOpensTheLocationSettings() throws Exception {
        AppHost.signIn("9876515015", true);
        AppHost.launch();
        AppHost.waitFor(() -> !alarms(AlarmReceive.class).isEmpty());
        LocationManager locationManager = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(false);

        // The stand-in's do-not-disturb window is 22:00-07:00: the tick comes at midday local time.
        TimeZone zone = TimeZone.getDefault();
        // The offset moves local time to around midday: at 15 UTC the default zone becomes GMT-3,
        // making the local hour 12.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - utcHour)));
        try {
            fire(AlarmReceive.class);
        } finally {
            TimeZone.setDefault(zone);
        }

        Notification notification = notifications().get(0);
        assertEquals(AppHost.app().getString(R.string.enable_gps_message),
                shadowOf(notification).getContentText().toString());
        // The notification's tap intent starts ActivityEnableGps, and its button sends the user to
        // the location source settings.
        ActivityController<ActivityEnableGps> controller = Robolectric.buildActivity(ActivityEnableGps.class,
                tapOf(notification)).setup();
        controller.get().findViewById(R.id.enableGpsButton).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(controller.get()).getNextStartedActivity().getAction());
        shadowOf(locationManager).setLocationEnabled(true);
        // With location back on, pausing and resuming the screen, as returning from settings does,
        // must finish it.
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
    }
}
