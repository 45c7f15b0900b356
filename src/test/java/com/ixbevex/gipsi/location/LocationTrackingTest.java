/*
 * Exercises location tracking under Robolectric. A signed-in user whose server state holds
 * location insights opens the home screen, which sets an hourly repeating alarm aimed at
 * AlarmReceive. Firing that alarm leads to a scan that, at a seeded place, stores the mission in
 * shared preferences and posts a survey notification. The tests drive the receiver by hand-fired
 * alarms or direct broadcasts. They read results back through the shared SavedSharedPreferences,
 * the shadow alarm manager and the shadow application's queue of started services. Places.deviceAt
 * sets the position and permissions, so it is called before anything reads the location.
 */
package com.ixbevex.gipsi.location;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.ixbevex.gipsi.AppHost;
import com.ixbevex.gipsi.activities.HomeScreenActivity;
import com.ixbevex.gipsi.activities.location.LocationQuestionActivity;
import com.ixbevex.gipsi.services.AlarmReceive;
import com.ixbevex.gipsi.services.BookingTrackingService;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackingTest {

    /**
     * Shared with the app through AppController: the tests read what the scan stored and write the
     * tracking settings that the receiver then acts on.
     */
    private final SavedSharedPreferences prefs = AppController.getInstance().getSharedPreferences();

    @Test
    public void homeArmsTheScanWhoseTickFindsATrackedPlaceAndPostsItsSurvey() throws Exception {
        String mobile = "9876512001";
        AppHost.signIn(mobile, true);
        // Tracking on (1), with a do-not-disturb window two to three hours ahead so that now lies
        // outside it; at 14:xx, for example, the window is 16:00-17:00.
        AppHost.SERVER.state().user(mobile).locationInsights = Places.insights(1, Places.hourFromNow(2), Places.hourFromNow(3));
        Places.deviceAt(Places.PHOENIX_MALL);
        assertTrue(AppHost.launch() instanceof HomeScreenActivity);
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE));
        // The alarm may not be set yet when launch returns, so this polls until an alarm aimed at
        // AlarmReceive exists instead of reading it once.
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return scanAlarm(alarms) != null;
            }
        });
        // One hour is 3,600,000 ms, the repeat interval the scan alarm must carry.
        assertEquals(TimeUnit.HOURS.toMillis(1), scanAlarm(alarms).interval);

        // Firing runs the receiver; settle and runServices then let the started work run before
        // the notification is polled for.
        alarms.fireAlarm(scanAlarm(alarms));
        AppHost.settle();
        AppHost.runServices();
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Places.notification(0) != null;
            }
        });

        // These are the values the scan stores for the place matching PHOENIX_MALL's coordinates.
        assertTrue(prefs.getLocationBoolean());
        assertEquals("201", prefs.getLocationMissionID());
        assertEquals("Phoenix Mall", prefs.getLocation());
        assertEquals("Lower Parel", prefs.getLocationAddress());
        Notification notification = Places.notification(0);
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Phoenix Mall"));
        // The notification's content intent must open the location question screen.
        assertEquals(LocationQuestionActivity.class.getName(), Places.contentIntent(notification).getComponent().getClassName());

        // Tracking switched off by push: the next tick cancels the scan instead of scanning.
        prefs.setNotifStatus("statusNotif", "0");
        alarms.fireAlarm(scanAlarm(alarms));
        AppHost.settle();
        // A null alarm means the tick cancelled the scan, and the next assert shows that no
        // service was started either.
        assertNull(scanAlarm(alarms));
        assertNull(shadowOf(AppHost.app()).getNextStartedService());
    }

    @Test
    public void tickScansOnlyWhenTrackingIsOnAndOutsideDoNotDisturb() throws Exception {
        // Each settings call overwrites the four keys the receiver reads, so the three cases below
        // run in order on the same prefs.
        Places.deviceAt(Places.PHOENIX_MALL);
        // With tracking off, no service starts even though now is outside the window.
        settings(0, Places.hourFromNow(2), Places.hourFromNow(3));
        assertFalse(ticksStartTracking(AlarmReceive.class));

        // A window across midnight that holds now, e.g. 13:00-12:00 at 14:xx.
        settings(1, Places.hourFromNow(-1), Places.hourFromNow(-2));
        assertFalse(ticksStartTracking(AlarmReceive.class));

        // Tracking is on and now is outside the window, so only this case starts the service.
        settings(1, Places.hourFromNow(2), Places.hourFromNow(3));
        assertTrue(ticksStartTracking(AlarmReceive.class));
    }

    @Test
    public void scanAtAPlaceOfAnUntrackedTypePostsNothing() throws Exception {
        // The gym's coordinates are a seeded place whose type is not tracked, so the scan must
        // store and notify nothing.
        AppHost.signIn("9876512002", true);
        Places.deviceAt(Places.FIT_GYM);

        // Starts the service directly, without the alarm or the receiver.
        AppHost.app().startService(new Intent(AppHost.app(), BookingTrackingService.class));
        AppHost.runServices();

        assertNull(Places.notification(0));
        assertFalse(prefs.getLocationBoolean());
    }

    /**
     * Writes the tracking keys the way Places.insights lays them out, without the server;
     * do-not-disturb is always switched on, so only enable and the window vary.
     */
    private void settings(int enable, String dndFrom, String dndTo) {
        prefs.saveLocationTrackingDataInteger("locationEnable", enable);
        prefs.saveLocationTrackingDataInteger("isDnd", 1);
        prefs.saveLocationTrackingDataString("isDndFrom", dndFrom);
        prefs.saveLocationTrackingDataString("isDndTO", dndTo);
    }

    /**
     * Sends one broadcast to the receiver and reports whether the next started service is
     * BookingTrackingService; getNextStartedService consumes that entry, so a later call sees only
     * newer starts.
     */
    private static boolean ticksStartTracking(Class<?> receiver) throws Exception {
        AppHost.app().sendBroadcast(new Intent(AppHost.app(), receiver));
        AppHost.settle();
        Intent started = shadowOf(AppHost.app()).getNextStartedService();
        return started != null && started.getComponent().getClassName().equals(BookingTrackingService.class.getName());
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent targets AlarmReceive, or null; alarms
     * with no operation or no component are skipped, so other alarms never match.
     */
    private static ShadowAlarmManager.ScheduledAlarm scanAlarm(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(AlarmReceive.class.getName())) {
                return alarm;
            }
        }
        return null;
    }
}
