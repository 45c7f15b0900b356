/*
 * Tests the goodies screen, a pager whose first page lists gifts and whose second page lists
 * occasions, opened from the home drawer of a user with given points. Helpers open the screen and
 * wait for the gifts, find a page by its fragment type, pick a gift by its row icon, and claim a
 * quantity through the dialog. The tests compare the score shown with the claimGift posts and the
 * point balance kept by the test server. One test destroys the activity while the gifts reply is
 * held back, to check that the reply reaches the recreated page.
 */
package com.ixbevex.gipsi.profile;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixbevex.gipsi.AppHost;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.ActivityGoodies;
import com.ixbevex.gipsi.activities.ActivityProfile;
import com.ixbevex.gipsi.activities.HomeScreenActivity;
import com.ixbevex.gipsi.fragments.FragmentGoodiesGift;
import com.ixbevex.gipsi.fragments.FragmentOccasions;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.ixbevex.gipsi.profile.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoodiesTest {

    /** Opens My Goodies from the home drawer and waits for the gifts. */
    private static ActivityGoodies goodies(String mobile, int points) throws Exception {
        HomeScreenActivity home = Screens.home(mobile, points);
        Screens.tapDrawerRow(home, "My Goodies");
        // Runs pending work so the started activity is recorded before follow takes it.
        AppHost.settle();
        ActivityGoodies goodies = (ActivityGoodies) AppHost.follow(home);
        // Waits until the gifts page's layout is shown, which it is only after the gifts have
        // loaded.
        AppHost.waitFor(() -> page(goodies, FragmentGoodiesGift.class).findViewById(R.id.goodiesLayout).isShown());
        return goodies;
    }

    private static View page(ActivityGoodies goodies, Class<? extends Fragment> type) {
        for (Fragment fragment : goodies.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        // Fails the test when the pager has not created a page of that type.
        throw new AssertionError("no page " + type);
    }

    private static void pickGift(View gifts, int position) {
        // Rows exist as children only after layout, hence laidOut before getChildAt; the position
        // is used as the child index.
        RecyclerView list = Screens.laidOut((RecyclerView) gifts.findViewById(R.id.recyclerView));
        list.getChildAt(position).findViewById(R.id.imageViewIcon).performClick();
    }

    /** Opens the claim dialog of the gift shown and claims this quantity. */
    private static void claim(View gifts, int quantity) {
        gifts.findViewById(R.id.claimButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinnerQuantity)).setSelection(quantity - 1);
        dialog.findViewById(R.id.claimButton).performClick();
    }

    @Test
    public void giftsAreListedWithThePointsAndPickingOneShowsIt() throws Exception {
        View gifts = page(goodies("9876514011", 250), FragmentGoodiesGift.class);

        assertEquals("250", text(gifts, R.id.score));
        assertEquals(3, ((RecyclerView) gifts.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("Movie Ticket", text(gifts, R.id.descTitle));
        // Coffee Voucher's description mentions 50 and it is affordable with 250 points, so claim
        // is enabled; Headphones are not covered, so claim is disabled and the error shows.
        pickGift(gifts, 1);
        assertEquals("Coffee Voucher", text(gifts, R.id.descTitle));
        assertTrue(text(gifts, R.id.desc).contains("50"));
        assertTrue(gifts.findViewById(R.id.claimButton).isEnabled());
        pickGift(gifts, 2);
        assertEquals("Headphones", text(gifts, R.id.descTitle));
        assertFalse(gifts.findViewById(R.id.claimButton).isEnabled());
        assertTrue(gifts.findViewById(R.id.error).isShown());

        gifts.findViewById(R.id.userProfilePic).performClick();
        assertEquals(ActivityProfile.class.getName(),
                shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void claimingACoveredQuantityPostsShowsTheBalanceAndTheRedemptionThenTheOccasions() throws Exception {
        ActivityGoodies goodies = goodies("9876514012", 250);
        View gifts = page(goodies, FragmentGoodiesGift.class);
        pickGift(gifts, 1);

        // 4 x 50 = 200 of the 250 points, leaving the 50 that the score must show.
        claim(gifts, 4);
        AppHost.waitFor(() -> "50".equals(text(gifts, R.id.score)));
        AppHost.settle();

        JSONObject posted = Screens.posted("claimGift", "9876514012").getJSONObject(0);
        // Gift id 2 is the Coffee Voucher at position 1, posted with quantity 4, so the combined
        // string reads "2 4".
        assertEquals("2 4", posted.getString("gift_id") + " " + posted.getInt("quantity"));
        assertEquals(50, AppHost.SERVER.points("9876514012"));
        Dialog redemption = ShadowDialog.getLatestDialog();
        assertEquals("You redeemed 4 x Coffee Voucher for 200 points. Your balance is 50 points.",
                text(redemption.getWindow().getDecorView(), R.id.textViewDesc));

        // the new balance leads to the occasions page, whose tiles keep it there
        redemption.findViewById(R.id.score).performClick();
        ViewPager pager = (ViewPager) goodies.findViewById(R.id.viewPager);
        // Page 1 is the occasions page.
        assertEquals(1, pager.getCurrentItem());
        RecyclerView tiles = (RecyclerView) page(goodies, FragmentOccasions.class).findViewById(R.id.recyclerView);
        // Six occasion tiles; tapping one leaves the pager on page 1.
        assertEquals(6, tiles.getAdapter().getItemCount());
        Screens.row(tiles, "Happy Diwali").findViewById(R.id.layout).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Back first moves from occasions to gifts and restores the toolbar title; only a second
        // back finishes the activity.
        goodies.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Goodies/gifts", ((TextView) goodies.findViewById(R.id.toolbarTextView)).getText().toString());
        goodies.onBackPressed();
        assertTrue(goodies.isFinishing());
    }

    @Test
    public void turningThePhoneWhileTheGiftsLoadShowsThemOnTheNewPage() throws Exception {
        HomeScreenActivity home = Screens.home("9876514019", 250);
        Screens.tapDrawerRow(home, "My Goodies");
        AppHost.settle();
        Intent open = shadowOf(AppHost.app()).getNextStartedActivity();
        // Receives the first instance's saved state, which the second instance is rebuilt from.
        Bundle state = new Bundle();
        synchronized (AppHost.SERVER.state()) { // the gifts reply comes once the turned page is gone
            // Built while the server state is locked, so its gifts request cannot be answered
            // until after destroy; the reply then has to reach the recreated activity.
            ActivityController<ActivityGoodies> turned = Robolectric.buildActivity(ActivityGoodies.class, open).setup();
            AppHost.settle();
            turned.pause().stop().saveInstanceState(state).destroy();
        }
        // Recreated from the same intent with the saved state, as after turning the phone.
        ActivityGoodies goodies = Robolectric.buildActivity(ActivityGoodies.class, open).setup(state).get();
        AppHost.waitFor(() -> page(goodies, FragmentGoodiesGift.class).findViewById(R.id.goodiesLayout).isShown());
        AppHost.settle();
        assertEquals("Movie Ticket", text(page(goodies, FragmentGoodiesGift.class), R.id.descTitle));
    }

    @Test
    public void aQuantityThePointsDoNotCoverIsRefusedWithoutAPost() throws Exception {
        View gifts = page(goodies("9876514013", 250), FragmentGoodiesGift.class);

        // No gift is picked, so the claim is for Movie Ticket, the first gift shown; three of it
        // exceed the 250 points.
        claim(gifts, 3);
        AppHost.settle();

        assertEquals(AppHost.app().getString(R.string.insuffecient_points), ShadowToast.getTextOfLatestToast());
        // No post, an unchanged balance and an unchanged score show that the refusal happened on
        // the device.
        assertEquals(0, Screens.posted("claimGift", "9876514013").length());
        assertEquals(250, AppHost.SERVER.points("9876514013"));
        assertEquals("250", text(gifts, R.id.score));
    }
}
