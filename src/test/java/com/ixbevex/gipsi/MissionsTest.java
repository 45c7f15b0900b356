/*
 * Tests the missions list opened from the drawer: which pending missions it shows, what tapping
 * one opens, and how the error layout follows the network state and an empty list. The helper
 * opens the drawer through DrawerTest, taps Missions and follows to the started activity.
 */
package com.ixbevex.gipsi;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixbevex.gipsi.activities.BaseActivitySurvey;
import com.ixbevex.gipsi.activities.HomeScreenActivity;
import com.ixbevex.gipsi.activities.MissionsActivity;
import com.ixbevex.gipsi.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The missions list, opened from the drawer (shared/gaps/B J11). */
@RunWith(RobolectricTestRunner.class)
public class MissionsTest {

    /**
     * Signs in as the given mobile, opens the drawer, taps Missions and returns the missions
     * screen it started.
     */
    private static Activity missions(String mobile) throws Exception {
        Activity home = DrawerTest.openDrawer(mobile);
        DrawerTest.tap(home, "Missions");
        Activity missions = AppHost.follow(home);
        assertTrue(missions instanceof MissionsActivity);
        return missions;
    }

    @Test
    public void theListShowsPendingMissionsAndOpensTheTappedOne() throws Exception {
        Activity missions = missions("9876510021");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Each mission shows yesterday's date in dd-MMM-yyyy form, so the expected text is built
        // from the current clock and not fixed.
        String date = new SimpleDateFormat("dd-MMM-yyyy").format(yesterday.getTime());
        String texts = AppHost.visibleTexts(missions);
        // visibleTexts joins screen texts with newlines in order. These checks fix the order of
        // rows and of each row's fields: number, title, points, date, then Start.
        assertTrue(texts, texts.contains("1\nBrand Pictures\n60\n points\n" + date + "\nStart\n2\nShare Your Moments\n"));
        assertTrue(texts, texts.contains("3\nStore Feedback\n30\n points\n" + date + "\nStart\n"));

        RecyclerView list = (RecyclerView) missions.findViewById(R.id.recyclerView);
        // The third row (index 2) is the Store Feedback mission, which the survey intent shows as
        // id 105.
        list.getChildAt(2).findViewById(R.id.rootLayout).performClick();
        Activity survey = AppHost.follow(missions);
        assertTrue(survey instanceof BaseActivitySurvey);
        assertEquals("105", survey.getIntent().getStringExtra(Constants.surveyId));
        // The survey opens in pending-mission mode and shows that mission's first question.
        assertEquals(HomeScreenActivity.PENDING_MISSION, survey.getIntent().getIntExtra("requestMode", 0));
        assertTrue(AppHost.visibleTexts(survey).contains("Rate the store"));
    }

    @Test
    public void theOfflineMessageGoesOnceTheListLoads() throws Exception {
        AppHost.signIn("9876510022", true);
        Activity home = AppHost.launch();
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The active network is removed before the list opens, so its first load finds no
        // connection. The saved value is put back below.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        DrawerTest.openDrawer(home);
        DrawerTest.tap(home, "Missions");
        Activity missions = AppHost.follow(home);
        assertEquals(View.VISIBLE, missions.findViewById(R.id.errorLayout).getVisibility());
        assertTrue(AppHost.visibleTexts(missions).contains(missions.getString(R.string.no_internet_connection)));

        // Online again, the list loads when the user comes back to the screen.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Returning to the screen loads the list again, now online, and the wait expects four
        // rows.
        AppHost.backTo(missions);
        AppHost.waitFor(() -> ((RecyclerView) missions.findViewById(R.id.recyclerView)).getChildCount() == 4);
        assertEquals(View.GONE, missions.findViewById(R.id.errorLayout).getVisibility());

        // All of them completed meanwhile: the list empties.
        AppHost.SERVER.state().user("9876510022").done.addAll(Arrays.asList("mission:103", "mission:104", "mission:105",
                "mission:107"));
        AppHost.backTo(missions);
        // All four mission ids are marked done, so the reload shows no rows and the error layout
        // comes back.
        AppHost.waitFor(() -> ((RecyclerView) missions.findViewById(R.id.recyclerView)).getChildCount() == 0);
        assertEquals(View.VISIBLE, missions.findViewById(R.id.errorLayout).getVisibility());
    }
}
