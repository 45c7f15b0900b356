/*
 * Tests the toolbar bell and the notifications inbox. Pushes sent through the GCM listener service
 * are stored, counted on the badge, listed newest first, and opened to a survey or the home
 * screen; the mute toggle is kept in preferences. The helpers deliver a push, tap a ripple view
 * and wait for the activity it starts, open the inbox from the bell, and read the stored rows
 * through a greenDAO session. The tests rely on the stored order: the first push is at index 0,
 * while the inbox shows it last.
 */
package com.ixbevex.gipsi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixbevex.gipsi.activities.BaseActivitySurvey;
import com.ixbevex.gipsi.activities.HomeScreenActivity;
import com.ixbevex.gipsi.activities.NotificationsActivity;
import com.ixbevex.gipsi.gcm.CustomGcmListenerService;
import com.ixbevex.gipsi.greendao.Notifications;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The toolbar bell and the notifications inbox (shared/gaps/B J9, J12). */
@RunWith(RobolectricTestRunner.class)
public class NotificationsInboxTest {

    /** Delivers a push as Play services does. */
    private static void push(Activity on, String message, String... data) throws Exception {
        // Extras come in key/value pairs after the message. The loop needs i + 1 to be in range,
        // so an odd trailing key is skipped.
        Intent intent = new Intent(on, CustomGcmListenerService.class).putExtra("from", "gcm").putExtra("message", message);
        for (int i = 0; i + 1 < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        on.startService(intent);
        // Runs the started service so the push is stored before the caller checks the screen.
        AppHost.runServices();
    }

    /** Taps a ripple view, which acts once its ripple ends and here always opens a screen. */
    private static Intent tap(View ripple, final Activity on) throws Exception {
        ripple.performClick();
        // Polls until the shadow records a started activity. Peeking leaves that intent queued, so
        // follow can still take it afterwards.
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(on).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(on).peekNextStartedActivity();
    }

    private static Activity openInbox(Activity from) throws Exception {
        tap(from.findViewById(R.id.notification), from);
        Activity inbox = AppHost.follow(from);
        assertTrue(inbox instanceof NotificationsActivity);
        return inbox;
    }

    private static View row(Activity inbox, int position) {
        return ((RecyclerView) inbox.findViewById(R.id.recyclerView)).getChildAt(position);
    }

    private static boolean bold(TextView text) {
        // Bold marks an unread row. It is true only when a typeface is set and its style includes
        // the bold bit.
        return text.getTypeface() != null && (text.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    private static List<Notifications> stored() {
        // A new session on each call reads the stored rows again instead of reusing an earlier
        // load.
        return AppController.getInstance().getDaoMaster().newSession().getNotificationsDao().loadAll();
    }

    @Test
    public void theBellCountsStoredPushesAndTheInboxOpensThemNewestFirst() throws Exception {
        AppHost.signIn("9876510031", true);
        Activity home = AppHost.launch();
        push(home, "A new mission for you", "type", "mission", "missionId", "[\"103\"]");
        push(home, "A quick question", "type", "mcq", "questionId", "[\"1011\"]");
        push(home, "Your points expire soon", "type", "points");
        TextView badge = (TextView) home.findViewById(R.id.notificationCount);
        // Settles after the three pushes so the badge has been updated.
        AppHost.settle();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());

        Activity inbox = openInbox(home);
        // Opening the inbox hides the badge and resets the stored count to zero.
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(0, AppController.getInstance().getSharedPreferences().getNotificationCount());
        String texts = AppHost.visibleTexts(inbox);
        assertTrue(texts, texts.indexOf("Your points expire soon") < texts.indexOf("A quick question"));
        assertTrue(texts, texts.indexOf("A quick question") < texts.indexOf("A new mission for you"));
        // Inbox row 1 is the middle push, the question, which is at index 1 of the stored list as
        // well.
        TextView question = (TextView) row(inbox, 1).findViewById(R.id.notifications);
        assertTrue(bold(question));

        tap(row(inbox, 1), inbox);
        Activity survey = AppHost.follow(inbox);
        assertTrue(survey instanceof BaseActivitySurvey);
        assertEquals("1011", survey.getIntent().getStringExtra(Constants.questionId));
        assertTrue(AppHost.visibleTexts(survey).contains("Which logo do you like most?"));
        // Opening the question marks it read in the database and drops the bold, and no row is
        // removed.
        assertFalse(bold(question));
        assertEquals("read", stored().get(1).getStatus());
        assertEquals(3, stored().size());

        // Row 2 is the oldest push, the mission, so the survey starts with its id taken from the
        // push's mission array.
        Intent opened = tap(row(inbox, 2), inbox);
        assertEquals(BaseActivitySurvey.class.getName(), opened.getComponent().getClassName());
        assertEquals("103", opened.getStringExtra(Constants.surveyId));

        // A push that names no mission or question opens the home screen.
        shadowOf(inbox).getNextStartedActivity();
        // The line above drops the intent that the previous tap left queued. Without it, the wait
        // would return at once with the old intent. Row 0 is the newest push, stored at index 2.
        assertEquals(HomeScreenActivity.class.getName(), tap(row(inbox, 0), inbox).getComponent().getClassName());
        assertEquals("read", stored().get(2).getStatus());

        // Back from the survey, the inbox shows the next push.
        AppHost.backTo(inbox);
        // A push that comes while the inbox is showing is added to it without reopening the
        // screen.
        push(inbox, "One more question", "type", "mcq", "questionId", "[\"1012\"]");
        AppHost.settle();
        assertTrue(AppHost.visibleTexts(inbox).contains("One more question"));
    }

    @Test
    public void anEmptyInboxShowsThePushThatArrives() throws Exception {
        AppHost.signIn("9876510032", true);
        Activity inbox = openInbox(AppHost.launch());
        // With nothing stored, the inbox shows its empty view until the first push arrives.
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.no_notification).getVisibility());

        push(inbox, "A new mission for you", "type", "mission", "missionId", "[\"103\"]");
        AppHost.settle();
        assertEquals(View.GONE, inbox.findViewById(R.id.no_notification).getVisibility());
        assertTrue(AppHost.visibleTexts(inbox).contains("A new mission for you"));
    }

    @Test
    public void theMuteToggleKeepsItsState() throws Exception {
        AppHost.signIn("9876510033", true);
        Activity home = AppHost.launch();
        Activity inbox = openInbox(home);
        // One tap writes the muted state to preferences at once.
        inbox.findViewById(R.id.toggleMute).performClick();
        assertTrue(AppController.getInstance().getSharedPreferences().isNotificationMuted());

        // The back button finishes the inbox, so the next open builds the screen again from
        // preferences.
        inbox.findViewById(R.id.backButton).performClick();
        assertTrue(inbox.isFinishing());
        // Reopened, the toggle stands on: a tap turns it off.
        inbox = openInbox(home);
        inbox.findViewById(R.id.toggleMute).performClick();
        // The reopened screen showed the toggle as on, so one more tap turns muting off.
        assertEquals(false, AppController.getInstance().getSharedPreferences().isNotificationMuted());
    }
}
