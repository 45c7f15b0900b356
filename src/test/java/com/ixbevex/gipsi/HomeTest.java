/*
 * Checks the home screen of a registered user by editing the server's per-user state through
 * AppHost.SERVER before or after launch, then reading visible texts, view visibility and the
 * values the app stored in its shared preferences. AppHost drives everything asynchronous: launch
 * follows the activities started, runServices runs the services started, and settle and waitFor
 * run the main looper so network replies arrive. SERVER is static and shared by every test, so
 * each test signs in its own mobile number, and a test that changes the app version on the server
 * puts it back in a finally block.
 */
package com.ixbevex.gipsi;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixbevex.gipsi.activities.ApprovalPendingScreen;
import com.ixbevex.gipsi.activities.BaseActivitySurvey;
import com.ixbevex.gipsi.activities.HomeScreenActivity;
import com.ixbevex.gipsi.gcm.CustomGcmListenerService;
import com.ixbevex.gipsi.services.AlarmReceive;
import com.ixbevex.gipsi.stubserver.StubState;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.Constants;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen of a registered user (shared/gaps/B J1-J5). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static SavedSharedPreferences prefs() {
        // The app's preferences as the app itself reads them, filled from the server replies
        // handled during launch.
        return AppController.getInstance().getSharedPreferences();
    }

    /**
     * Returns whatever activity ends up in front after the launcher's chain; callers rely on it
     * being the home screen.
     */
    private static Activity home(String mobile) throws Exception {
        AppHost.signIn(mobile, true);
        return AppHost.launch();
    }

    private static void waitUntilShown(final Activity activity, final int id) throws Exception {
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Throws NullPointerException if the id is not in the current layout, rather than
                // waiting.
                return activity.findViewById(id).getVisibility() == View.VISIBLE;
            }
        });
        // The extra settle lets work that finishes alongside the view, such as list updates and
        // saved counts, complete before the caller asserts.
        AppHost.settle();
    }

    @Test
    public void homeListsTodaysAndPendingMissionsAndSavesTheFetchedProfile() throws Exception {
        AppHost.signIn("9876510001", true);
        StubState.User user = AppHost.SERVER.state().user("9876510001");
        // These values are changed after sign-in but before launch, so the profile fetched when
        // home starts carries them.
        user.points = 70;
        user.missionsTaken = 2;
        user.expiredPoints = 5;
        user.profile.put("connected_media", "facebook");

        Activity home = AppHost.launch();

        assertTrue(home instanceof HomeScreenActivity);
        // Today's (with the default mission after them), then pending ones newest first, each with its points.
        assertTrue(AppHost.visibleTexts(home), AppHost.visibleTexts(home).contains("Today's Missions\nMorning Routine\n50\n"
                + "Shopping Habits\n40\nAbout You\n20\nPending Missions\nEverything Counts\n100\nStore Feedback\n30\nShare Your Moments\n80\n"
                + "Brand Pictures\n60\n"));
        assertEquals("70", ((TextView) home.findViewById(R.id.score)).getText().toString());
        assertEquals("2", ((TextView) home.findViewById(R.id.numberSurveyTaken)).getText().toString());
        assertEquals("70", prefs().getUserScore());
        assertEquals(2, prefs().getNoOfMissionsTaken());
        assertEquals(5, prefs().getExpiredPoints());
        assertEquals("facebook", prefs().getMedia());
        // Four matches the four pending titles expected on screen above.
        assertEquals(4, prefs().getPendingMissionsCount());
    }

    @Test
    public void aListThatBecomesEmptyShowsItsMessageOnRefresh() throws Exception {
        Activity home = home("9876510002");
        RecyclerView pending = (RecyclerView) home.findViewById(R.id.recyclerViewPendingSurvey);
        // Four pending rows are shown before any mission is marked done.
        assertEquals(4, pending.getChildCount());
        assertEquals(View.GONE, home.findViewById(R.id.errorTvPendingMission).getVisibility());

        // Marking these four ids done on the server before the refresh is expected to leave the
        // pending list empty.
        AppHost.SERVER.state().user("9876510002").done.addAll(Arrays.asList("mission:103", "mission:104", "mission:105",
                "mission:107"));
        home.findViewById(R.id.refresh).performClick();
        waitUntilShown(home, R.id.errorTvPendingMission);

        assertEquals(0, pending.getChildCount());
        assertFalse(AppHost.visibleTexts(home).contains("Brand Pictures"));
        // The saved pending count follows the refreshed list down to 0.
        assertEquals(0, prefs().getPendingMissionsCount());
    }

    @Test
    public void aFailedMissionsCallShowsTheErrorViewAndRetryLoadsThem() throws Exception {
        AppHost.signIn("9876510003", true);
        StubState.User user = AppHost.SERVER.state().user("9876510003");
        // The stand-in answers missionTodayPending with a server error for a user id that is not a
        // number, while profile, appVersion and locationInsights succeed.
        String id = user.id();
        user.profile.put("id", "x");
        Activity home = AppHost.launch();
        assertEquals(View.VISIBLE, home.findViewById(R.id.layoutError).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.layoutMissions).getVisibility());

        user.profile.put("id", id);
        // The retry reloads with the restored id, so the missions layout comes back and the error
        // layout hides.
        home.findViewById(R.id.tap_to_retry).performClick();
        waitUntilShown(home, R.id.layoutMissions);
        assertEquals(View.GONE, home.findViewById(R.id.layoutError).getVisibility());

        // Offline, the refresh shows the error view again.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // No looper step runs between the click and the checks, so the switch to the error view is
        // expected to happen at once when there is no active network.
        home.findViewById(R.id.refresh).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.layoutError).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.layoutMissions).getVisibility());
    }

    @Test
    public void blockedAndPendingAccountsGoToTheApprovalScreen() throws Exception {
        AppHost.signIn("9876510004", true);
        // The server's active value for the user is set after sign-in; with 0 the launch ends at
        // the approval screen showing the block message.
        AppHost.SERVER.setActive("9876510004", "0");
        Activity screen = AppHost.launch();
        assertTrue(screen instanceof ApprovalPendingScreen);
        assertTrue(AppHost.visibleTexts(screen).contains(screen.getString(R.string.block_approval)));

        AppHost.signIn("9876510005", true);
        // With 2 the same screen shows the pending-approval message instead.
        AppHost.SERVER.setActive("9876510005", "2");
        screen = AppHost.launch();
        assertTrue(screen instanceof ApprovalPendingScreen);
        assertTrue(AppHost.visibleTexts(screen).contains(screen.getString(R.string.pending_approval)));
    }

    @Test
    public void aMissionOpenedFromHomeShowsItsFirstQuestion() throws Exception {
        Activity home = home("9876510006");
        RecyclerView today = (RecyclerView) home.findViewById(R.id.recyclerViewTodaysSurvey);
        // getChildAt(0) is the first row laid out, here the first of today's missions.
        today.getChildAt(0).findViewById(R.id.linearLayout).performClick();

        Activity survey = AppHost.follow(home);
        assertTrue(survey instanceof BaseActivitySurvey);
        // The survey screen gets the mission's id through its intent, and the first question must
        // already be visible.
        assertEquals("101", survey.getIntent().getStringExtra(Constants.surveyId));
        assertTrue(AppHost.visibleTexts(survey), AppHost.visibleTexts(survey).contains("Do you exercise in the morning?"));
    }

    @Test
    public void locationInsightsAreStoredAndSetTheScanAlarmThatTheStatusPushStops() throws Exception {
        Activity home = home("9876510007");

        assertEquals(1, prefs().getSavedLocationEnable());
        assertEquals(1, prefs().getSavedIsDnd());
        // The scan interval is saved in minutes; the alarm below repeats every hour, matching 60.
        assertEquals(60, prefs().getSavedScanInterval()); // minutes
        assertEquals(5, prefs().getSavedScanfor());
        assertEquals(30, prefs().getSavedPauseTime());
        assertEquals("22:00", prefs().getSavedDndFromTime());
        assertEquals("07:00", prefs().getSavedDndToTime());
        List<ShadowAlarmManager.ScheduledAlarm> scans = scanAlarms(home);
        assertEquals(1, scans.size());
        assertEquals(TimeUnit.HOURS.toMillis(1), scans.get(0).getIntervalMs());

        // The push arrives as a started GCM listener service, which runServices then runs through
        // startCommand because it is not an IntentService.
        home.startService(new Intent(home, CustomGcmListenerService.class).putExtra("from", "gcm")
                .putExtra("notification_type", "location_notification_status").putExtra("location_notification_status", "0"));
        AppHost.runServices();
        assertEquals("0", prefs().getNotifStatus("statusNotif"));
        // A status push with the value 0 is expected both to save that status and to cancel the
        // scan alarm.
        assertEquals(0, scanAlarms(home).size());
    }

    @Test
    public void aNewerAppVersionIsDownloadedAndOfferedAtTheNextStart() throws Exception {
        // The newer server version is restored in the finally block so later tests using the
        // shared SERVER see the default again.
        AppHost.SERVER.setAppVersion("1.0.1");
        try {
            home("9876510008");
            AppHost.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    // The download runs in a started service, so each poll runs the services as
                    // well as the looper; with server version 1.0.1 the cached value becomes 101.
                    AppHost.runServices();
                    return "101".equals(prefs().getCachedAppVersion());
                }
            });
            // On the start that downloads the update no dialog is offered; the downloaded file
            // must match the bytes the server serves for the apk url, and the downloading flag
            // must be cleared.
            assertFalse(updateDialogShown());
            File apk = new File(Environment.getExternalStorageDirectory(), ".gipsi/gipsi.apk");
            assertArrayEquals(AppHost.SERVER.state().fileAt(AppHost.SERVER.googleBaseUrl() + "/files/gipsi.apk"),
                    Files.readAllBytes(apk.toPath()));
            assertFalse(prefs().isDownloadingUpdate());

            AppHost.launch();
            // The next launch finds the cached version and offers the update dialog.
            assertTrue(updateDialogShown());
        } finally {
            AppHost.SERVER.setAppVersion("1.0");
        }
    }

    private static boolean updateDialogShown() {
        // getShownDialogs keeps every dialog shown so far, so only one that is still showing and
        // contains the update view counts.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.update) != null) {
                return true;
            }
        }
        return false;
    }

    private static List<ShadowAlarmManager.ScheduledAlarm> scanAlarms(Context context) {
        List<ShadowAlarmManager.ScheduledAlarm> scans = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Each alarm's PendingIntent is opened to its saved intent; intents with no component
            // are skipped, and only those aimed at AlarmReceive are kept.
            Intent target = shadowOf(alarm.operation).getSavedIntent();
            if (target.getComponent() != null && target.getComponent().getClassName().equals(AlarmReceive.class.getName())) {
                scans.add(alarm);
            }
        }
        return scans;
    }
}
