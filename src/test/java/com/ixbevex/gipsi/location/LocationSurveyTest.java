/*
 * Tests the location survey, mission 201, which the app announces when the device is at a known
 * place. openSurveyAt signs in, places the device and runs BookingTrackingService until
 * notification 0 appears. It then opens the survey from that notification and waits for the last
 * page's view. The helpers page, click and awaitPage address pages by index through the survey
 * field. posts filters the server's answers down to location posts from one mobile number. The
 * tests walk all ten pages, check the check-in page's refusals, fail a photo upload, and restore a
 * saved survey.
 */
package com.ixbevex.gipsi.location;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixbevex.gipsi.AppHost;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.location.LocationQuestionActivity;
import com.ixbevex.gipsi.services.BookingTrackingService;
import com.koushikdutta.async.future.Cancellable;
import com.koushikdutta.async.future.SimpleCancellable;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.SimpleMiddleware;
import com.koushikdutta.ion.Ion;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ConnectException;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationSurveyTest {

    /**
     * Set by openSurveyAt and replaced when a test recreates the activity. page, click and
     * awaitPage read it, so it must be set before they are used.
     */
    private LocationQuestionActivity survey;

    @Test
    public void notificationOpensTheSurveyWhoseLastPagePostsEveryAnswerOnce() throws Exception {
        String mobile = "9876512011";
        openSurveyAt(mobile, Places.PHOENIX_MALL);
        assertEquals(10, survey.adapter.getCount());
        // The check-in page lists the place the device is at.
        assertTrue(AppHost.visibleTexts(survey).contains("Phoenix Mall"));

        // Checking in on page 0 moves the pager to page 1.
        click(0, R.id.checkInButton);
        awaitPage(1);
        click(1, R.id.doneText);
        assertEquals("Please select an option to proceed", ShadowToast.getTextOfLatestToast());
        // Choosing Other and pressing done posts nothing.
        Places.text(page(1), " Other").performClick();
        click(1, R.id.doneText);
        assertEquals(0, posts(mobile).length());
        Places.text(page(1), "Yes").performClick();
        click(1, R.id.doneText);
        awaitPage(2);
        // mayBeCircle is sent as "Maybe".
        click(2, R.id.mayBeCircle);
        awaitPage(3);
        click(3, R.id.doneText);
        // The multi-choice page needs at least one option.
        assertEquals("Please select at least one option", ShadowToast.getTextOfLatestToast());
        Places.text(page(3), "Food").performClick();
        Places.text(page(3), " Other").performClick();
        ((EditText) page(3).findViewById(R.id.editTextOther)).setText("Shoes");
        click(3, R.id.doneText);
        awaitPage(4);
        ((ViewPager) survey.findViewById(R.id.viewPager)).setCurrentItem(3);
        ((EditText) page(3).findViewById(R.id.editTextOther)).setText("Bags");
        click(3, R.id.doneText);
        awaitPage(4);
        ((View) Places.text(page(4), "1-2h").getParent()).performClick();
        awaitPage(5);
        takePhoto();
        awaitPage(6);
        // Pages 6 to 8 each move on with one click. Page 9's text is refused while blank.
        click(6, R.id.layout2);
        click(7, R.id.happy);
        click(8, R.id.layout4);
        awaitPage(9);
        click(9, R.id.submitButton);
        assertEquals("Please enter your answer", ShadowToast.getTextOfLatestToast());
        ((EditText) page(9).findViewById(R.id.editTextInput)).setText("Clean and busy");
        click(9, R.id.submitButton);
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.wonPointTextView) != null;
            }
        });

        Dialog popup = ShadowDialog.getLatestDialog();
        // 65 is the points for this survey. The total must match the server's running total for
        // this mobile number.
        assertEquals("65", ((TextView) popup.findViewById(R.id.wonPointTextView)).getText().toString());
        assertEquals(String.valueOf(AppHost.SERVER.points(mobile)),
                ((TextView) popup.findViewById(R.id.totalPointTextView)).getText().toString());
        JSONArray posts = posts(mobile);
        assertEquals(1, posts.length());
        JSONObject body = posts.getJSONObject(0).getJSONObject("body");
        assertEquals("201", body.getString("missionId"));
        assertEquals(10, body.getJSONArray("answers").length());
        // The check-in answer is the place's name, and the multi-choice answer is a JSON array in
        // which the Other option is prefixed to its typed text.
        assertTrue(body.getJSONArray("answers").toString().contains("\"answer\":\"Phoenix Mall\""));
        assertTrue(body.getJSONArray("answers").toString().contains("\"answer\":\"Maybe\""));
        assertTrue(body.getJSONArray("answers").toString().contains("\"answer\":[\"Food\",\"Other Bags\"]"));

        // Completed, the survey is not announced again at the same place.
        ((NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // The service runs again at the same place, but no notification 0 appears.
        AppHost.app().startService(new Intent(AppHost.app(), BookingTrackingService.class));
        AppHost.runServices();
        assertNull(Places.notification(0));
    }

    @Test
    public void checkInQuestionRefusesWhereNoPlaceIsAndAnswersFromAGpsFix() throws Exception {
        openSurveyAt("9876512012", Places.PHOENIX_MALL);
        Places.deviceAt(Places.PHOENIX_MALL, false);
        // Location permissions are denied before the check-in is tried.
        shadowOf(AppHost.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        click(0, R.id.checkInButton);
        // A device refuses updates to an app without the permission: none are asked for.
        assertFalse(locations().getLocationUpdateListeners().contains(survey.adapter.getItem(0)));

        // With the device at NOWHERE, checking in shows "Please select a place" and the pager
        // stays on page 0.
        Places.deviceAt(Places.NOWHERE, false);
        click(0, R.id.checkInButton);
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Places.text(survey, "Please select a place") != null;
            }
        });
        assertEquals(0, ((ViewPager) survey.findViewById(R.id.viewPager)).getCurrentItem());

        // Back at the mall, the same button moves on to page 1.
        Places.deviceAt(Places.PHOENIX_MALL, false);
        click(0, R.id.checkInButton);
        awaitPage(1);
    }

    @Test
    public void photoThatFailsToUploadClosesItsDialogAndSaysSo() throws Exception {
        openSurveyAt("9876526011", Places.PHOENIX_MALL);
        // The upload's connection is refused, whatever connections the client keeps open.
        AsyncHttpClient client = Ion.getDefault(survey).getHttpClient();
        // Every socket request this middleware sees fails at once with ConnectException.
        SimpleMiddleware refused = new SimpleMiddleware() {
            @Override
            public Cancellable getSocket(GetSocketData data) {
                data.connectCallback.onConnectCompleted(new ConnectException("refused"), null);
                return new SimpleCancellable();
            }
        };
        client.insertMiddleware(refused);
        try {
            takePhoto();
            // Waits until the newest dialog, the upload's, has closed.
            AppHost.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !ShadowDialog.getLatestDialog().isShowing();
                }
            });
        } finally {
            // Removed in finally, because Ion.getDefault's client is shared with later code and
            // would otherwise refuse every connection.
            client.getMiddleware().remove(refused);
        }
        // The failure toast is shown and no answers are posted.
        assertEquals("Failed to upload.Please retry.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, posts("9876526011").length());
    }

    @Test
    public void recreatedSurveyShowsItsPageAndTheCheckInPageLetsGoOfItsUpdates() throws Exception {
        openSurveyAt("9876528002", Places.PHOENIX_MALL);
        Intent intent = survey.getIntent();
        // A second survey is built from the same intent. survey now points at it so the helpers
        // drive this instance.
        ActivityController<LocationQuestionActivity> screen = Robolectric.buildActivity(LocationQuestionActivity.class, intent).setup();
        survey = screen.get();
        AppHost.page(survey, 1);
        // The check-in page is kept so the test can later check it no longer receives location
        // updates.
        Object checkIn = survey.adapter.getItem(0);
        click(0, R.id.checkInButton);
        awaitPage(1);
        Bundle state = new Bundle();
        // With closeOnStop at 0 the stopped survey does not close, so its state can be saved. It
        // is set back to 1 afterwards.
        LocationQuestionActivity.closeOnStop = 0; // as while the camera is open
        screen.pause().saveInstanceState(state).stop().destroy();
        LocationQuestionActivity.closeOnStop = 1;
        survey = Robolectric.buildActivity(LocationQuestionActivity.class, intent).setup(state).get();
        View page = AppHost.page(survey, 1);

        // After the first instance is destroyed, its check-in page is not left registered for
        // location updates.
        assertFalse(locations().getLocationUpdateListeners().contains(checkIn));
        assertEquals("Are you here to shop?", ((TextView) page.findViewById(R.id.questionTextView)).getText().toString());
        page.findViewById(R.id.skipText).performClick();
        awaitPage(2);
        // Page 5 of the restored survey still starts the camera once permissions are granted.
        View photo = AppHost.page(survey, 5);
        assertEquals("Take a picture of the entrance", ((TextView) photo.findViewById(R.id.questionTextView)).getText().toString());
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        photo.findViewById(R.id.cameraLayout).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(survey).getNextStartedActivity().getAction());
    }

    private static ShadowLocationManager locations() {
        return shadowOf((LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Waits for notification 0, the survey's announcement, then opens the survey from its content
     * intent.
     */
    private void openSurveyAt(String mobile, double[] place) throws Exception {
        AppHost.signIn(mobile, true);
        Places.deviceAt(place);
        AppHost.app().startService(new Intent(AppHost.app(), BookingTrackingService.class));
        AppHost.runServices();
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Places.notification(0) != null;
            }
        });
        survey = (LocationQuestionActivity) AppHost.start(Places.contentIntent(Places.notification(0)));
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getCount is checked first, because on an empty adapter getCount() - 1 is -1. A
                // null view means the last page is not created yet.
                return survey.adapter.getCount() > 0 && page(survey.adapter.getCount() - 1) != null;
            }
        });
    }

    /** The photo page: the camera is asked for a picture, which is uploaded and answered. */
    private void takePhoto() throws Exception {
        // Camera and storage permissions are granted so the page goes straight to the camera
        // intent.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(5, R.id.cameraLayout);
        Intent camera = shadowOf(survey).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes to the EXTRA_OUTPUT path, so the test writes a 40 by 30 JPEG there
        // itself. It then returns RESULT_OK with no data Intent.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(survey).receiveResult(camera, Activity.RESULT_OK, null);
    }

    private JSONArray posts(String mobile) throws Exception {
        JSONArray all = AppHost.SERVER.answers(), mine = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            // optString gives "" for a missing key, so entries without a mobile or a kind of
            // "location" are left out. Example: an answer posted with another mobile number, or
            // with a kind other than "location", does not count.
            if (mobile.equals(all.getJSONObject(i).optString("mobile")) && "location".equals(all.getJSONObject(i).optString("kind"))) {
                mine.put(all.getJSONObject(i));
            }
        }
        return mine;
    }

    private View page(int index) {
        // getItem returns the page's fragment; its view is null until the fragment has been
        // created.
        return survey.adapter.getItem(index).getView();
    }

    private void click(int page, int id) throws Exception {
        page(page).findViewById(id).performClick();
        // Settles so the click's work has run before the test looks again.
        AppHost.settle();
    }

    /**
     * Polls until the pager shows this index. A page move that happens later than the click is
     * caught this way.
     */
    private void awaitPage(final int index) throws Exception {
        final ViewPager pager = survey.findViewById(R.id.viewPager);
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getCurrentItem() == index;
            }
        });
    }
}
