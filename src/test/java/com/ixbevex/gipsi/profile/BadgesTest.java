/*
 * Tests the badge screen opened from the home drawer. The helper signs a user in with points,
 * marks badge 1 as won on the test server and follows the drawer tap, then waits until the won
 * count shows 1. The tests read the score, the lists of won and to-be-won badges and the detail
 * dialogs. They also return to the screen after changing server state to check that the lists are
 * reloaded.
 */
package com.ixbevex.gipsi.profile;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;

import com.ixbevex.gipsi.AppHost;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.ActivityGamifications;
import com.ixbevex.gipsi.activities.ActivityProfile;
import com.ixbevex.gipsi.activities.HomeScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.ixbevex.gipsi.profile.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BadgesTest {

    /** Opens Gamification from the home drawer of a user who has won the first badge. */
    private static ActivityGamifications badges(String mobile) throws Exception {
        HomeScreenActivity home = Screens.home(mobile, 340);
        // Added before the drawer tap, so the badge screen's load already sees it.
        AppHost.SERVER.state().user(mobile).wonBadges.add("1");
        Screens.tapDrawerRow(home, "Gamification");
        ActivityGamifications badges = (ActivityGamifications) AppHost.follow(home);
        // numberSurveyTaken shows how many badges are won; its reaching 1 marks the server reply
        // as shown.
        AppHost.waitFor(() -> "1".equals(text(badges, R.id.numberSurveyTaken)));
        return badges;
    }

    private static RecyclerView list(ActivityGamifications badges, int id) {
        return (RecyclerView) badges.findViewById(id);
    }

    @Test
    public void badgesWonAndToBeWonAreListedWithThePointsAndTheCountWon() throws Exception {
        ActivityGamifications badges = badges("9876514021");

        assertEquals("340", text(badges, R.id.score));
        // One won and three still to win; a won badge is left out of the second list.
        assertEquals(1, list(badges, R.id.recyclerViewAchievedBadges).getAdapter().getItemCount());
        Screens.row(list(badges, R.id.recyclerViewAchievedBadges), "Cinema Junkie");
        assertEquals(3, list(badges, R.id.recyclerViewBadgetsToBeWon).getAdapter().getItemCount());
        for (String name : new String[]{"Explorer", "Regular", "Foodie"}) {
            Screens.row(list(badges, R.id.recyclerViewBadgetsToBeWon), name);
        }

        // Explorer won meanwhile: back on the screen, it is listed as won only.
        AppHost.SERVER.state().user("9876514021").wonBadges.add("2");
        // Coming back reloads the screen, so the won count becomes 2 and Explorer leaves the
        // to-be-won list, which drops from 3 to 2.
        AppHost.backTo(badges);
        AppHost.waitFor(() -> "2".equals(text(badges, R.id.numberSurveyTaken)));
        assertEquals(2, list(badges, R.id.recyclerViewBadgetsToBeWon).getAdapter().getItemCount());

        badges.findViewById(R.id.profileImage).performClick();
        assertEquals(ActivityProfile.class.getName(), shadowOf(badges).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingABadgeOpensItsDetails() throws Exception {
        ActivityGamifications badges = badges("9876514022");

        Screens.row(list(badges, R.id.recyclerViewAchievedBadges), "Cinema Junkie").findViewById(R.id.linearLayout).performClick();
        // getLatestDialog returns only the most recent dialog, so each one is read right after its
        // own tap.
        Dialog won = ShadowDialog.getLatestDialog();
        assertEquals("Bonus Points: 10", text(won.getWindow().getDecorView(), R.id.badgePoints));

        Screens.row(list(badges, R.id.recyclerViewBadgetsToBeWon), "Regular").findViewById(R.id.linearLayout).performClick();
        Dialog toWin = ShadowDialog.getLatestDialog();
        assertEquals("Regular", text(toWin.getWindow().getDecorView(), R.id.textViewName));
        assertEquals("Complete 3 missions.", text(toWin.getWindow().getDecorView(), R.id.textViewDescription));
    }
}
