/*
 * Checks that a check-in registers a geofence, and that only an entry transition posts
 * notification 12. The test checks in at Phoenix Mall, reads the fence id the app stored in the
 * Geofences shared preferences, and fires exit and then enter transitions at the PendingIntent
 * registered for that id. The entry notification must name the place and today's date, and its
 * content intent must lead to HomeScreenActivity.
 */
package com.ixbevex.gipsi.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.ixbevex.gipsi.AppHost;
import com.ixbevex.gipsi.activities.CheckInActivity;
import com.ixbevex.gipsi.activities.HomeScreenActivity;
import com.ixbevex.gipsi.geo_fence.GEO_Fence_Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {

    @Test
    public void checkInRegistersAFenceWhoseEntryPostsANotificationThatOpensTheApp() throws Exception {
        AppHost.signIn("9876512031", true);
        Places.deviceAt(Places.PHOENIX_MALL);
        CheckInTest.checkInAt((CheckInActivity) AppHost.start(new Intent(AppHost.app(), CheckInActivity.class)),
                "Phoenix Mall");
        // This check-in is the test's only one, so the first key stored is its fence id.
        String id = AppHost.app().getSharedPreferences(GEO_Fence_Constants.SharedPrefs.Geofences, Context.MODE_PRIVATE)
                .getAll().keySet().iterator().next();

        // An exit transition posts nothing under id 12.
        fence(Geofence.GEOFENCE_TRANSITION_EXIT, id);
        assertNull(Places.notification(12));
        fence(Geofence.GEOFENCE_TRANSITION_ENTER, id);

        // The date is formatted the same way as in the notification text, using the default
        // locale.
        String today = new SimpleDateFormat("dd MMM yyyy").format(new Date());
        assertEquals("You are near Phoenix Mall on " + today + ". Open gipsi to take your mission.",
                Places.notification(12).extras.getCharSequence("android.text").toString());
        // Following the notification's content intent ends on HomeScreenActivity.
        assertTrue(AppHost.follow(AppHost.start(Places.contentIntent(Places.notification(12)))) instanceof HomeScreenActivity);
    }

    /** The host reports the transition of the registered fence to the PendingIntent the app gave. */
    private static void fence(int transition, String id) throws Exception {
        // registered maps each fence id to the PendingIntent given when it was registered.
        PendingIntent target = GeofencingClient.registered.get(id);
        // The transition and the one fence id travel as extras under these keys.
        target.send(AppHost.app(), 0, new Intent().putExtra("gms.geofence.transition", transition)
                .putStringArrayListExtra("gms.geofence.request_ids", new ArrayList<>(Collections.singletonList(id))));
        // Runs the services that sending the PendingIntent started.
        AppHost.runServices();
    }
}
