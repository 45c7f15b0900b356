package com.ixbevex.gipsi.location;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.gson.Gson;
import com.ixbevex.gipsi.AppHost;
import com.ixbevex.gipsi.activities.HomeScreenActivity;
import com.ixbevex.gipsi.geo_fence.GEOFenceIntentService;
import com.ixbevex.gipsi.geo_fence.GEO_Fence_Constants;
import com.ixbevex.gipsi.geo_fence.NamedGeofence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {

    @Test
    public void enteringAGeofencePostsANotificationThatOpensTheApp() throws Exception {
        AppHost.signIn("9876512031", true);
        NamedGeofence mall = new NamedGeofence();
        mall.id = "fence-1";
        mall.name = "Phoenix Mall";
        mall.date_to_save = "12 Dec";
        AppHost.app().getSharedPreferences(GEO_Fence_Constants.SharedPrefs.Geofences, Context.MODE_PRIVATE).edit()
                .putString(mall.id, new Gson().toJson(mall)).commit();

        fence(Geofence.GEOFENCE_TRANSITION_EXIT, mall.id);
        assertNull(Places.notification(12));
        fence(Geofence.GEOFENCE_TRANSITION_ENTER, mall.id);

        assertEquals("You are near Phoenix Mall on 12 Dec. Open gipsi to take your mission.",
                Places.notification(12).extras.getCharSequence("android.text").toString());
        assertTrue(AppHost.follow(AppHost.start(Places.contentIntent(Places.notification(12)))) instanceof HomeScreenActivity);
    }

    private static void fence(int transition, String id) throws Exception {
        AppHost.app().startService(new Intent(AppHost.app(), GEOFenceIntentService.class)
                .putExtra("gms.geofence.transition", transition)
                .putStringArrayListExtra("gms.geofence.request_ids", new ArrayList<>(Collections.singletonList(id))));
        AppHost.runServices();
    }
}
