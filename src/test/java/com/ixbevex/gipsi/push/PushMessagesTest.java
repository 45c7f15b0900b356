/*
 * Robolectric tests of what each kind of push message does once CustomGcmListenerService has
 * handled it. deliver builds the service intent from key and value pairs and runs the started
 * service. Each test then inspects the effects: scheduled AlarmReceive alarms, shared preferences
 * read through prefs, notifications on the shadow NotificationManager, the Notifications rows in
 * the greenDAO store, and the activities that a tap or a restart starts. Tests that need an
 * account call AppHost.signIn first, and some launch the app so that an open screen is there to
 * update.
 */
package com.ixbevex.gipsi.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.ixbevex.gipsi.AppHost;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.ApprovalPendingScreen;
import com.ixbevex.gipsi.activities.BaseActivitySurvey;
import com.ixbevex.gipsi.activities.HomeScreenActivity;
import com.ixbevex.gipsi.activities.NotificationMissions;
import com.ixbevex.gipsi.activities.SplashScreen;
import com.ixbevex.gipsi.activities.loginmodule.ActivityLogin;
import com.ixbevex.gipsi.gcm.CustomGcmListenerService;
import com.ixbevex.gipsi.greendao.Notifications;
import com.ixbevex.gipsi.services.AlarmReceive;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.Constants;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.URLs;
import com.ixbevex.gipsi.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import static com.ixbevex.gipsi.push.BackgroundWorkTest.alarms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages as the Play services stand-in delivers them to CustomGcmListenerService. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    /**
     * Both flags in one mask, so a test can check that both are set while ignoring any other flag:
     * (flags & mask) == mask.
     */
    private static final int NEW_TASK_CLEAR_TASK = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    /** The service started with the message's data plus "from", as Play services delivers it. */
    static void deliver(String... data) throws Exception {
        // Every delivered intent carries a "from" extra besides the message data.
        Intent intent = new Intent(AppHost.app(), CustomGcmListenerService.class).putExtra("from", "1234567890");
        // data is read as key, value pairs: deliver("a", "1", "b", "2") puts a=1 and b=2. An odd
        // count makes data[i + 1] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        AppHost.app().startService(intent);
        // The started service is run right away, so the assertions after deliver already see its
        // effects.
        AppHost.runServices();
    }

    static SavedSharedPreferences prefs() {
        return AppController.getInstance().getSharedPreferences();
    }

    static List<Notification> notifications() {
        // The shadow of the system NotificationManager records what the app posts, and
        // getAllNotifications lists what is still posted.
        return shadowOf((NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    static Intent tapOf(Notification notification) {
        // contentIntent is a PendingIntent, and its shadow keeps the Intent it wraps, so a test
        // can start that Intent as a tap would.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static List<Notifications> rows() {
        // A new session is opened on each call, and loadAll returns every stored row.
        return AppController.getInstance().getDaoMaster().newSession().getNotificationsDao().loadAll();
    }

    @Test
    public void locationStatusZeroStopsTheScanAlarmAndOtherValuesRestartTheApp() throws Exception {
        AppHost.signIn("9876515001", true);
        AppHost.launch();
        // Precondition: the scan alarm exists before status "0" is expected to cancel it.
        AppHost.waitFor(() -> alarms(AlarmReceive.class).size() == 1);

        // Status "0" removes the AlarmReceive alarm and stores "0" under statusNotif.
        deliver("notification_type", "location_notification_status", "location_notification_status", "0");
        assertEquals(0, alarms(AlarmReceive.class).size());
        assertEquals("0", prefs().getNotifStatus("statusNotif"));

        // Status "1" restarts the app at SplashScreen in a new, cleared task, and following that
        // start leads to the home screen.
        deliver("notification_type", "location_notification_status", "location_notification_status", "1");
        Intent restart = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
        assertEquals(NEW_TASK_CLEAR_TASK, restart.getFlags() & NEW_TASK_CLEAR_TASK);
        assertTrue(AppHost.follow(AppHost.start(restart)) instanceof HomeScreenActivity);
        // Tracking is on again: the home screen sets the scan alarm anew.
        AppHost.waitFor(() -> alarms(AlarmReceive.class).size() == 1);

        // A value other than 0 or 1, here 7, stores "-1" but still restarts at SplashScreen.
        deliver("notification_type", "location_notification_status", "location_notification_status", "7");
        assertEquals("-1", prefs().getNotifStatus("statusNotif"));
        assertEquals(SplashScreen.class.getName(),
                shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void activateUserNotifiesAndOpensLoginWithTheNumber() throws Exception {
        // No sign-in is needed: activate_user posts the message text, and its tap opens the login
        // screen with the number already filled in.
        deliver("notification_type", "activate_user", "mobile_number", "9876515002",
                "message", "Your gipsi account is active");

        Notification notification = notifications().get(0);
        assertEquals("Your gipsi account is active", shadowOf(notification).getContentText().toString());
        Activity login = AppHost.follow(AppHost.start(tapOf(notification)));
        assertTrue(login instanceof ActivityLogin);
        assertEquals("9876515002", ((EditText) login.findViewById(R.id.editTextMobile)).getText().toString());
    }

    @Test
    public void deleteUserShowsTheDeletedScreenAtTheNextStart() throws Exception {
        AppHost.signIn("9876515003", true);
        // delete_user posts no notification; its effect shows only when the app is next launched.
        deliver("notification_type", "delete_user", "message", "Your account was deleted");
        assertTrue(notifications().isEmpty());

        // A new start: no account state left from another test's login in this JVM.
        Utility.accountFlag = -1;
        // With the account flag reset, launching lands on ApprovalPendingScreen showing the
        // user_deleted text.
        Activity screen = AppHost.launch();
        assertTrue(screen instanceof ApprovalPendingScreen);
        assertTrue(AppHost.visibleTexts(screen).contains(screen.getString(R.string.user_deleted)));
    }

    @Test
    public void missionMessageIsStoredCountedOnTheOpenScreenAndOpensTheMission() throws Exception {
        AppHost.signIn("9876515004", true);
        Activity home = AppHost.launch();
        TextView bell = (TextView) home.findViewById(R.id.notificationCount);
        // Before any message the bell count on the open home screen is hidden.
        assertEquals(View.GONE, bell.getVisibility());

        // A message of type default_type is stored unread, with the missionId 106 in the row's
        // question id. The open screen's bell then shows 1, and the tap opens BaseActivitySurvey
        // with the surveyId extra.
        deliver("message", "A new mission is waiting", "type", "default_type", "missionId", "106");

        Notifications row = rows().get(0);
        assertEquals("A new mission is waiting", row.getNotificationText());
        assertEquals("unread", row.getStatus());
        assertEquals("106", row.getQuestionId());
        assertEquals(View.VISIBLE, bell.getVisibility());
        assertEquals("1", bell.getText().toString());
        Intent tap = tapOf(notifications().get(0));
        assertEquals(BaseActivitySurvey.class.getName(), tap.getComponent().getClassName());
        assertEquals("106", tap.getStringExtra(Constants.surveyId));
    }

    @Test
    public void questionMessageOpensTheQuestionAndMutedOnesAreOnlyStored() throws Exception {
        AppHost.signIn("9876515005", true);
        // An earlier push, not tapped, is replaced by the question's: the tap opens the question.
        deliver("message", "A new mission is waiting", "type", "default_type", "missionId", "106");
        deliver("message", "One quick question", "type", "mcq", "questionId", "1022");

        // Only one notification is read: its tap carries questionId 1022 and no surveyId, so the
        // question's push replaced the mission's.
        Intent tap = tapOf(notifications().get(0));
        assertEquals("1022", tap.getStringExtra(Constants.questionId));
        assertFalse(tap.hasExtra(Constants.surveyId));
        final Activity survey = AppHost.start(tap);
        // waitFor polls until the survey page shows the text of question 1022.
        AppHost.waitFor(() -> AppHost.visibleTexts(survey).contains("Which city do you live in?"));

        ((NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Muted, the third push is still stored and counted, so there are 3 rows and a count of 3
        // across the three pushes, yet nothing is posted after the cancelAll.
        prefs().setNotificationsMuted(true);
        deliver("message", "Another question", "type", "mcq", "questionId", "1001");
        assertEquals(3, rows().size());
        assertEquals(3, prefs().getNotificationCount());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void notificationMissionsAsksForTheNamedQuestion() throws Exception {
        AppHost.signIn("9876515006", true);
        // A synchronized list, and question walks it inside synchronized (finished), as the JDK
        // requires when iterating such a list.
        final List<Request<?>> finished = Collections.synchronizedList(new ArrayList<Request<?>>());
        // Every request the shared Volley queue finishes is recorded here.
        AppController.getInstance().getRequestQueue().<Object>addRequestFinishedListener(finished::add);

        // NotificationMissions is opened directly with the question id, as a tap would open it.
        Activity screen = AppHost.start(new Intent(AppHost.app(), NotificationMissions.class)
                .putExtra(Constants.questionId, "1011"));
        AppHost.waitFor(() -> question(finished) != null);

        Request<?> request = question(finished);
        String today = new SimpleDateFormat("yyyy:MM:dd").format(new Date());
        // The URL must be the base, the id 1011, a slash, today's date with colons, an encoded
        // space and then any hh:mm:ss time. Pattern.quote makes the base and the date match
        // literally.
        assertTrue(request.getUrl(), request.getUrl().matches(Pattern.quote(URLs.GET_QUESTION_ON_NOTIFY + "1011/" + today)
                + "%20\\d\\d:\\d\\d:\\d\\d"));
        // The request also had its response delivered, and the back button then finishes the
        // screen.
        assertTrue(request.hasHadResponseDelivered());
        screen.findViewById(R.id.backButton).performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * Returns the first finished request whose URL starts with GET_QUESTION_ON_NOTIFY, or null,
     * which is what waitFor polls on.
     */
    private static Request<?> question(List<Request<?>> finished) {
        synchronized (finished) {
            for (Request<?> request : finished) {
                if (request.getUrl().startsWith(URLs.GET_QUESTION_ON_NOTIFY)) {
                    return request;
                }
            }
        }
        return null;
    }
}
