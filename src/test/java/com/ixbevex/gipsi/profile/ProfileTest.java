/*
 * Drives the profile screen end to end under Robolectric. Each test signs a user in through
 * Screens.home and opens the profile from the home avatar. It edits fields through their icons and
 * dialogs, then checks both what the screen shows and what AppHost.SERVER recorded or stored. The
 * profile helper waits until the fetched education text appears, so no assertion runs against
 * unfilled views. The update helper waits for the expected toast and settles before server state
 * is read. Every test uses its own mobile number, and Screens.posted filters records by that
 * user's id, so posts from other tests never mix into an assertion.
 */
package com.ixbevex.gipsi.profile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.ixbevex.gipsi.AppHost;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.ActivityProfile;
import com.ixbevex.gipsi.activities.ApprovalPendingScreen;
import com.ixbevex.gipsi.activities.HomeScreenActivity;
import com.ixbevex.gipsi.utils.AppController;
import com.sangcomz.fishbun.ui.album.AlbumActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static com.ixbevex.gipsi.profile.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** Taps the home avatar and waits for the profile fetched from the server. */
    private static ActivityProfile profile(HomeScreenActivity home) throws Exception {
        // The avatar tap starts the screen and follow returns it; the wait on the education text
        // separates a freshly started screen from one showing the fetched profile, so reads made
        // right after return see filled views.
        home.findViewById(R.id.imageViewProfile).performClick();
        ActivityProfile profile = (ActivityProfile) AppHost.follow(home);
        AppHost.waitFor(() -> !text(profile, R.id.textViewEducation).isEmpty());
        return profile;
    }

    /**
     * The exact toast text is awaited, so callers pass the success or the failure message they
     * expect; settling afterwards lets work queued by the reply run before the caller inspects
     * server or preference state.
     */
    private static void update(ActivityProfile profile, String toast) throws Exception {
        profile.findViewById(R.id.updateImageView).performClick();
        AppHost.waitFor(() -> ShadowToast.showedToast(toast));
        AppHost.settle();
    }

    @Test
    public void profileFromHomeAvatarShowsEveryFetchedField() throws Exception {
        // With 120 points, home returns only after its score view shows 120, and the last
        // assertion checks that the same value reached the stored preferences.
        HomeScreenActivity home = Screens.home("9876514001", 120);
        // The header tap is checked only for the activity it starts; getNextStartedActivity takes
        // that intent off the queue, and profile() then taps the avatar to start the screen that
        // is actually driven.
        home.findViewById(R.id.layoutHeader).performClick();
        assertEquals(ActivityProfile.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        ActivityProfile profile = profile(home);

        // Each expected label is the display form of a fixture value from Screens.home; for
        // example, income stored as 20kto40k shows as 20,000 to 40,000, and marital status single
        // shows as Single.
        assertEquals("Asha Rao", text(profile, R.id.textViewName));
        assertEquals("9876514001@mail.example", text(profile, R.id.textViewMail));
        assertEquals("9876514001", text(profile, R.id.textViewMobile));
        assertEquals("Female", text(profile, R.id.textViewGender));
        assertEquals("12-Apr-1990", text(profile, R.id.textViewDOB));
        assertEquals("Pune, India", text(profile, R.id.autoCompleteAddress));
        assertEquals("Single", text(profile, R.id.textViewMaritalStatus));
        assertEquals("Graduate", text(profile, R.id.textViewEducation));
        assertEquals("Student", text(profile, R.id.textViewOccupation));
        assertEquals("20,000 to 40,000", text(profile, R.id.textViewIncome));
        assertEquals("Internet", text(profile, R.id.textViewMedia));
        assertEquals("120", AppController.getInstance().getSharedPreferences().getUserScore());
    }

    @Test
    public void pendingAccountGoesToTheApprovalScreen() throws Exception {
        HomeScreenActivity home = Screens.home("9876514002", 0);
        // The active state changes on the server after home has loaded, so the avatar tap that
        // follows meets the new state.
        AppHost.SERVER.setActive("9876514002", "2");
        home.findViewById(R.id.imageViewProfile).performClick();

        // front is a one-slot array so the lambda can move it forward: each poll follows whatever
        // the current front activity started, until the chain of screens reaches
        // ApprovalPendingScreen.
        Activity[] front = {home};
        AppHost.waitFor(() -> (front[0] = AppHost.follow(front[0])) instanceof ApprovalPendingScreen);

        Activity screen = front[0];
        // The pending message is shown in the view whose id is appVersion, so that view is the one
        // read.
        assertEquals(screen.getString(R.string.pending_approval), text(screen, R.id.appVersion));
    }

    @Test
    public void everyEditIconOpensItsFieldAndUpdatePostsWhatIsShown() throws Exception {
        ActivityProfile profile = profile(Screens.home("9876514003", 0));

        // Each edit icon either makes its field editable or opens a dialog; the name is typed
        // straight into its view once the icon has been tapped.
        profile.findViewById(R.id.editUsername).performClick();
        ((EditText) profile.findViewById(R.id.textViewName)).setText("Asha Kulkarni");

        profile.findViewById(R.id.editAddress).performClick();
        // Typing Mumb starts a place lookup that fills the adapter later. The wait keeps the click
        // off an empty list, and choosing row 0 leads to location Mumbai, place_id city-in-mumbai
        // and latitude 19.076 in the post.
        AutoCompleteTextView city = (AutoCompleteTextView) profile.findViewById(R.id.autoCompleteAddress);
        city.setText("Mumb");
        AppHost.waitFor(() -> city.getAdapter().getCount() > 0);
        city.getOnItemClickListener().onItemClick(null, null, 0, 0);
        AppHost.settle();

        profile.findViewById(R.id.editDOB).performClick();
        // DatePickerDialog months count from zero, so updateDate(1992, 5, 20) is 20 June 1992:
        // shown as 20-Jun-1992 and posted as 1992-06-20 00:00:00.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1992, 5, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();

        profile.findViewById(R.id.editGender).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.maleLayout).performClick();

        profile.findViewById(R.id.editMarital).performClick();
        Dialog marital = ShadowDialog.getLatestDialog();
        // The marital row is found by its displayed label and is posted as marriedWithChildren.
        Screens.row((RecyclerView) marital.findViewById(R.id.recyclerView), "Married With Children")
                .findViewById(R.id.layout).performClick();

        profile.findViewById(R.id.editEducation).performClick();
        Dialog education = ShadowDialog.getLatestDialog();
        Screens.row((RecyclerView) education.findViewById(R.id.recyclerView), "Post Graduate")
                .findViewById(R.id.layout).performClick();

        profile.findViewById(R.id.editOccupation).performClick();
        Dialog occupation = ShadowDialog.getLatestDialog();
        // Working with the spinner at position 1 yields occupation working and working_type
        // full_time; pressing OK is what applies the choice to the screen.
        occupation.findViewById(R.id.radioWorking).performClick();
        ((Spinner) occupation.findViewById(R.id.spinnerWorkTime)).setSelection(1);
        occupation.findViewById(R.id.okButton).performClick();

        // Only the fields whose display changed are asserted here; name, marital status and
        // education are checked through the posted body below.
        assertEquals("Mumbai", text(profile, R.id.autoCompleteAddress));
        assertEquals("20-Jun-1992", text(profile, R.id.textViewDOB));
        assertEquals("Male", text(profile, R.id.textViewGender));
        assertEquals("Working", text(profile, R.id.textViewOccupation));
        update(profile, "Profile updated successfully");

        // Exactly one post shows that all the edits went out in a single update.
        JSONArray posts = Screens.posted("profile/update", "9876514003");
        assertEquals(1, posts.length());
        JSONObject sent = posts.getJSONObject(0), kept = AppHost.SERVER.profile("9876514003");
        // Eleven posted values are joined and checked in one assertion; the email is the fixture's
        // own address, sent unchanged.
        assertEquals("Asha Kulkarni|Mumbai|city-in-mumbai|19.076|1992-06-20 00:00:00|Male|marriedWithChildren|postGraduate|working|full_time|9876514003@mail.example",
                String.join("|", sent.getString("name"), sent.getString("location"), sent.getString("place_id"),
                        sent.getString("latitude"), sent.getString("dob"), sent.getString("gender"),
                        sent.getString("marital_status"), sent.getString("education"), sent.getString("occupation"),
                        sent.getString("working_type"), sent.getString("email")));
        // Every listed key must be stored just as it was posted; latitude and email are compared
        // only against the expected string above.
        for (String key : new String[]{"name", "location", "place_id", "dob", "gender", "marital_status", "education", "occupation", "working_type"}) {
            assertEquals(key, sent.getString(key), kept.getString(key));
        }
    }

    @Test
    public void updateOfTheNameAloneKeepsAStudentsOccupation() throws Exception {
        ActivityProfile profile = profile(Screens.home("9876514004", 0));
        profile.findViewById(R.id.editUsername).performClick();
        ((EditText) profile.findViewById(R.id.textViewName)).setText("Asha R");

        update(profile, "Profile updated successfully");

        assertEquals("Asha R", AppHost.SERVER.profile("9876514004").getString("name"));
        // Only the name was edited, so this catches an update that resets untouched fields: the
        // fixture's student occupation must survive.
        assertEquals("student", AppHost.SERVER.profile("9876514004").getString("occupation"));
    }

    @Test
    public void nameUpdateAfterACancelledOccupationOrAFailedFetchKeepsTheStoredChoices() throws Exception {
        HomeScreenActivity home = Screens.home("9876514007", 0);
        // The occupation is changed on the server after home loaded but before the profile fetch,
        // so the profile screen receives working and full_time.
        AppHost.SERVER.state().user("9876514007").profile.put("occupation", "working").put("working_type", "full_time");
        ActivityProfile profile = profile(home);
        profile.findViewById(R.id.editOccupation).performClick();
        // Cancelling the occupation dialog must leave the fetched choice in place for the name
        // update that follows.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();
        profile.findViewById(R.id.editUsername).performClick();
        ((EditText) profile.findViewById(R.id.textViewName)).setText("Asha R");
        update(profile, "Profile updated successfully");
        // Both the stored occupation and the posted working_type must read working|full_time.
        assertEquals("working|full_time", AppHost.SERVER.profile("9876514007").getString("occupation") + "|"
                + Screens.posted("profile/update", "9876514007").getJSONObject(0).optString("working_type"));

        home = Screens.home("9876514008", 0);
        AppHost.SERVER.state().user("9876514008").profile.remove("location"); // the fetch's reply is short of a field
        // profile() is not used here, because its wait on the education text expects a complete
        // reply; the screen is followed and settled instead.
        home.findViewById(R.id.imageViewProfile).performClick();
        profile = (ActivityProfile) AppHost.follow(home);
        AppHost.settle();
        profile.findViewById(R.id.editUsername).performClick();
        ((EditText) profile.findViewById(R.id.textViewName)).setText("Asha K");
        update(profile, "Profile updated successfully");
        // Education, untouched and stored by the fixture as graduate, must survive a name-only
        // update made after the incomplete fetch.
        assertEquals("graduate", AppHost.SERVER.profile("9876514008").getString("education"));
    }

    @Test
    public void emptyNameIsRefusedAndTheStandInKeepsTheOldOne() throws Exception {
        ActivityProfile profile = profile(Screens.home("9876514005", 0));
        profile.findViewById(R.id.editUsername).performClick();
        ((EditText) profile.findViewById(R.id.textViewName)).setText(" ");

        // A name of one space is posted; update waits for the app's failure toast, and the
        // server's required-field message is checked as a second toast.
        update(profile, "Failed to Update");

        assertTrue(ShadowToast.showedToast("The name field is required."));
        // The stored name is still the fixture's, so nothing was written.
        assertEquals("Asha Rao", AppHost.SERVER.profile("9876514005").getString("name"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the README's start runs
    public void uploadedPictureShowsInProfileAndDrawerAndRemoveClearsIt() throws Exception {
        ActivityProfile profile = profile(Screens.home("9876514006", 0));
        // Tapping the avatar on the profile screen opens a popup menu, and tapMenuRow finds its
        // upload row through the open windows.
        profile.findViewById(R.id.imageViewProfile).performClick();
        Screens.tapMenuRow(profile.getString(R.string.upload_photo));

        // FishBun's album lets the system picker choose a picture and answers with its file
        Intent album = shadowOf(profile).getNextStartedActivity();
        // AlbumActivity is built from the intent the profile started, so it sees the same extras;
        // it then starts the system picker itself.
        AlbumActivity albumActivity = Robolectric.buildActivity(AlbumActivity.class, album).setup().get();
        // A real 1600 by 1200 JPEG is written to the cache so the app has actual bytes to read and
        // upload; the server copy must be non-empty below.
        File picked = new File(profile.getCacheDir(), "picked.jpg");
        ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        // The picker's answer goes to AlbumActivity first, and the album's own result is then
        // handed to the profile as if the album had finished.
        shadowOf(albumActivity).receiveResult(shadowOf(albumActivity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        shadowOf(profile).receiveResult(album, shadowOf(albumActivity).getResultCode(),
                shadowOf(albumActivity).getResultIntent());
        // The server's image field turns non-empty once the upload is stored; settling then lets
        // the screen take up the returned URL.
        AppHost.waitFor(() -> !AppHost.SERVER.profile("9876514006").getString("image").isEmpty());
        AppHost.settle();

        String url = AppHost.SERVER.profile("9876514006").getString("image");
        assertTrue(AppHost.SERVER.state().fileAt(url).length > 0);
        // The profile view and, after the drawer's Home row, the home avatar must both have asked
        // Glide for the uploaded URL.
        assertEquals(url, Screens.glideModel((ImageView) profile.findViewById(R.id.imageViewProfile)));
        Screens.tapDrawerRow(profile, "Home");
        Activity home = AppHost.follow(profile);
        assertEquals(url, Screens.glideModel((ImageView) home.findViewById(R.id.profile_image)));

        profile.findViewById(R.id.imageViewProfile).performClick();
        Screens.tapMenuRow(profile.getString(R.string.remove_photo));
        // Removing empties the server's image field; the view then falls back to the
        // no_profile_pic drawable and the URL kept in preferences is cleared.
        AppHost.waitFor(() -> AppHost.SERVER.profile("9876514006").getString("image").isEmpty());
        AppHost.settle();
        assertEquals(R.drawable.no_profile_pic, Screens.glideModel((ImageView) profile.findViewById(R.id.imageViewProfile)));
        assertEquals("", AppController.getInstance().getSharedPreferences().getProfileImageUrl());
    }
}
