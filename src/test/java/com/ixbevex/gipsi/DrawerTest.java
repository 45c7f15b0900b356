/*
 * Signs in a registered user through AppHost, launches the app to its home screen, opens the
 * navigation drawer and drives the RecyclerView of rows inside it. The drawer only reaches its
 * open state while the window is being drawn, so openDrawer draws into an off-screen canvas as the
 * main looper runs. Rows are found by scrolling to each position first, because a RecyclerView
 * binds only the rows it has laid out. openDrawer and tap are package-visible and are reused by
 * other tests of the app's screens.
 */
package com.ixbevex.gipsi;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.ixbevex.gipsi.activities.AboutActivity;
import com.ixbevex.gipsi.activities.ActivityConnect;
import com.ixbevex.gipsi.activities.ActivityGamifications;
import com.ixbevex.gipsi.activities.ActivityGoodies;
import com.ixbevex.gipsi.activities.ActivityInvite;
import com.ixbevex.gipsi.activities.ActivityProfile;
import com.ixbevex.gipsi.activities.CheckInActivity;
import com.ixbevex.gipsi.activities.HomeScreenActivity;
import com.ixbevex.gipsi.activities.MissionsActivity;
import com.ixbevex.gipsi.activities.helpmodule.ActivityHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The navigation drawer on the home screen (shared/gaps/B J7, J8). */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    static Activity openDrawer(String mobile) throws Exception {
        // Signing in as registered gives the user a filled profile on the server, which the header
        // and the home screen read on launch.
        AppHost.signIn(mobile, true);
        return openDrawer(AppHost.launch());
    }

    /**
     * The activity must be the home screen, since the drawer icon and the navig layout are looked
     * up in it; it is returned unchanged so calls can be chained.
     */
    static Activity openDrawer(Activity home) throws Exception {
        home.findViewById(R.id.drawerIconImageView).performClick();
        // the drawer slides open as the window is drawn, which the host does not do by itself
        final DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.navig);
        final View window = home.getWindow().getDecorView();
        // The bitmap takes the window's current size; Bitmap.createBitmap throws if either side is
        // 0, so the window must already be laid out.
        final Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll draws the whole window, which moves the drawer's slide on; without it
                // isDrawerOpen stays false and waitFor fails after ten seconds.
                window.draw(canvas);
                return drawer.isDrawerOpen(GravityCompat.END);
            }
        });
        return home;
    }

    private static RecyclerView rows(Activity activity) {
        // Searching inside nav_view keeps a view with the same id elsewhere in the window from
        // being returned.
        return (RecyclerView) activity.findViewById(R.id.nav_view).findViewById(R.id.recyclerView);
    }

    /** The drawer's row at this position, scrolled into view as a user scrolls to it. */
    private static View row(Activity activity, int position) throws Exception {
        rows(activity).scrollToPosition(position);
        AppHost.settle();
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the
        // scroll and settle must come first.
        return rows(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.textViewName)).getText().toString();
    }

    static void tap(Activity activity, String name) throws Exception {
        // Rows are tried from position 0 in order and matched by exact text; only the first match
        // is clicked.
        for (int i = 0; i < rows(activity).getAdapter().getItemCount(); i++) {
            View row = row(activity, i);
            if (name(row).equals(name)) {
                row.findViewById(R.id.layout).performClick();
                // Settling lets the screen or dialog that the click starts come up before the
                // caller checks it.
                AppHost.settle();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void everyRowOpensItsScreen() throws Exception {
        Activity home = openDrawer("9876510011");
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        List<String> names = new ArrayList<>();
        // Every row is scrolled to in turn, so rows below the fold are read too; the expected list
        // fixes both labels and their order.
        for (int i = 0; i < rows(home).getAdapter().getItemCount(); i++) {
            names.add(name(row(home, i)));
        }
        assertEquals(Arrays.asList("Home", "Check In", "Missions", "Gamification", "My Goodies", "Invite", "How To Use",
                "About", "Exit"), names);

        Class<?>[] screens = {HomeScreenActivity.class, CheckInActivity.class, MissionsActivity.class,
                ActivityGamifications.class, ActivityGoodies.class, ActivityInvite.class, ActivityHelp.class, AboutActivity.class};
        // screens pairs with names by index and has eight entries, so the loop stops before Exit,
        // which opens a dialog rather than a screen.
        for (int i = 0; i < screens.length; i++) {
            tap(home, names.get(i));
            // getNextStartedActivity takes the intent off the queue, so each check sees only the
            // intent of this tap; the row name is the failure message.
            assertEquals(names.get(i), screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void theHeaderShowsTheUserAndOpensProfileAndConnect() throws Exception {
        AppHost.signIn("9876510012", true);
        // openDrawer signs in again, and that second sign-in writes only name, email, location,
        // gender and dob, so the image url set here stays.
        AppHost.SERVER.state().user("9876510012").profile.put("image", AppHost.SERVER.googleBaseUrl() + "/files/pink.png");
        final Activity home = openDrawer("9876510012");

        assertEquals("Asha Rao", ((TextView) home.findViewById(R.id.textViewNavUsername)).getText().toString());
        assertEquals("Pune, India", ((TextView) home.findViewById(R.id.textViewAddress)).getText().toString());
        // The picture loads asynchronously; a missing drawable, another kind of drawable or a
        // different first pixel keeps the wait going.
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the picture from the user's image url (a pink square)
                Bitmap picture = bitmap(((ImageView) home.findViewById(R.id.profile_image)).getDrawable());
                return picture != null && picture.getPixel(0, 0) == 0xffe91e63;
            }
        });

        home.findViewById(R.id.layoutHeader).performClick();
        // No settle is needed here because the started intent is recorded as soon as startActivity
        // is called.
        assertEquals(ActivityProfile.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.layoutConnect).performClick();
        AppHost.settle();
        android.content.Intent connect = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityConnect.class.getName(), connect.getComponent().getClassName());
        // The connect screen is expected to carry the extra bundle with the value notification.
        assertEquals("notification", connect.getStringExtra("bundle"));
    }

    /**
     * Both a plain BitmapDrawable and Glide's bitmap drawable yield their bitmap; anything else,
     * null included, gives null, which the caller treats as not loaded yet.
     */
    private static Bitmap bitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return drawable instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) drawable).getBitmap() : null;
    }

    @Test
    public void exitAsksToConfirm() throws Exception {
        Activity home = openDrawer("9876510013");
        tap(home, "Exit");

        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Pressing No must close the dialog and leave the home screen running.
        confirm.findViewById(R.id.buttonNo).performClick();
        assertFalse(confirm.isShowing());
        assertFalse(home.isFinishing());
    }
}
