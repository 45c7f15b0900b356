/*
 * Tests checking in from the home screen's drawer. The user is signed in and the device placed at
 * Phoenix Mall. The drawer's Check In row starts CheckInActivity for result, and checkInAt picks a
 * place and checks in. The activity's result is then handed back to home, which shows a badge
 * dialog. checkInAt is also used by GeofenceTest; it waits for the place list to load and for the
 * screen to finish.
 */
package com.ixbevex.gipsi.location;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.ixbevex.gipsi.AppHost;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.CheckInActivity;
import com.ixbevex.gipsi.activities.HomeScreenActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

    @Test
    public void drawerCheckInAtAPickedPlaceShowsTheEarnedBadgeBackHome() throws Exception {
        String mobile = "9876512021";
        AppHost.signIn(mobile, true);
        AppHost.SERVER.state().user(mobile).earned = 95; // the check-in's 10 points reach "Cinema Junkie"
        Places.deviceAt(Places.PHOENIX_MALL);
        HomeScreenActivity home = (HomeScreenActivity) AppHost.launch();
        home.findViewById(R.id.drawerIconImageView).performClick();
        AppHost.settle();
        // The host draws no frames, so the drawer's slide never runs: its laid-out rows stay hidden.
        ((View) Places.text(home.findViewById(R.id.nav_view), "Check In", false).getParent()).performClick();
        AppHost.settle();

        // The drawer's row starts CheckInActivity for result. AppHost.start launches it from that
        // recorded intent so the test can drive it.
        ShadowActivity.IntentForResult open = shadowOf(home).getNextStartedActivityForResult();
        final CheckInActivity checkIn = (CheckInActivity) AppHost.start(open.intent);
        checkInAt(checkIn, "Blue Cafe");
        assertNotNull(Places.text(checkIn, "Phoenix Mall"));

        JSONArray checkIns = AppHost.SERVER.records("checkin");
        // The newest check-in record on the server names the picked place, not the nearest one.
        assertEquals("Blue Cafe", checkIns.getJSONObject(checkIns.length() - 1).getJSONObject("body").getString("name"));
        // Home only gets the check-in's result when it is handed over explicitly; the badge dialog
        // appears after that.
        shadowOf(home).receiveResult(open.intent, shadowOf(checkIn).getResultCode(), shadowOf(checkIn).getResultIntent());
        AppHost.settle();
        Dialog badge = ShadowDialog.getLatestDialog();
        assertEquals("Cinema Junkie", ((TextView) badge.findViewById(R.id.badgePoints)).getText().toString());
    }

    /** Picks the listed place on the check-in screen and checks in there. */
    static void checkInAt(final CheckInActivity checkIn, final String place) throws Exception {
        // The place list fills in asynchronously, so the test waits until the place's text is
        // shown.
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Places.text(checkIn, place) != null;
            }
        });
        ((View) Places.text(checkIn, place).getParent()).performClick();
        checkIn.findViewById(R.id.checkInButton).performClick();
        // Returns once the screen is finishing after the check-in.
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return checkIn.isFinishing();
            }
        });
    }
}
