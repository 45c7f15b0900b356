/*
 * Tests for the text questions that need a picture, a sound or a clip. Each test opens the
 * question through SurveyFixture, touches the upload control, grants the needed permissions (step
 * by step in the first test, through grantMedia elsewhere) and answers the picker through
 * pickWith. It then types a description and submits. The posted answer names the uploaded file,
 * which AppHost.SERVER resolves to the stored bytes. The last tests cover a recreated page, an
 * empty file and a failed upload.
 */
package com.ixbevex.gipsi.survey;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.ixbevex.gipsi.AppHost;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Text with a picture, a sound or a clip: picked, uploaded to the stand-in, its url answered. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class MediaQuestionsTest {

    @Test
    public void pictureFromTheGalleryAfterThePermissionsAreGranted() throws Exception {
        SurveyFixture f = SurveyFixture.question("9876511201", "1016");
        // Next before any file is picked is refused.
        f.next();
        assertEquals("Please select a file to upload", SurveyFixture.toast());
        f.touchUpload();
        // Touching upload asks for permissions twice, with request code 28 and then 1. The source
        // dialog appears only after both are granted.
        grantAsked(f, 28);
        grantAsked(f, 1);
        Dialog sources = ShadowDialog.getLatestDialog();
        assertNotNull(sources.findViewById(R.id.imageViewGallery));
        sources.findViewById(R.id.imageViewGallery).performClick();
        f.pickWith(SurveyFixture.mediaFile("images", "desk.png", SurveyFixture.PICTURE));
        // With a picture but no description, Next is still refused.
        f.next();
        assertEquals("Please add a description for the picture", SurveyFixture.toast());
        ((EditText) f.page().findViewById(R.id.editTextInput)).setText("My desk");

        JSONObject answer = SurveyFixture.answer(f.submit(), "1016");
        assertEquals("My desk", answer.getString("answer"));
        // The answer's "image" field must name a file that the server has stored.
        assertNotNull(AppHost.SERVER.state().fileAt(answer.getString("image")));
    }

    /** The user allows what the page asked for with this request code; the system answers the survey. */
    private static void grantAsked(SurveyFixture f, int requestCode) throws Exception {
        // The last permission request the survey made, whose code must match the one expected.
        ShadowActivity.PermissionsRequest asked = shadowOf(f.survey).getLastRequestedPermission();
        assertEquals(requestCode, asked.requestCode);
        // Robolectric records the system permission dialog as an activity started for result. Its
        // intent is taken here so the result below can answer it.
        Intent permissionDialog = shadowOf(f.survey).getNextStartedActivityForResult().intent;
        shadowOf(AppHost.app()).grantPermissions(asked.requestedPermissions);
        shadowOf(f.survey).receiveResult(permissionDialog, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[asked.requestedPermissions.length]));
        // settle lets the survey act on the result before the test goes on.
        AppHost.settle();
    }

    @Test
    public void cameraIsAskedToWriteThePictureToAFileOfTheApps() throws Exception {
        SurveyFixture f = SurveyFixture.question("9876511202", "1016");
        SurveyFixture.grantMedia();
        f.touchUpload();
        ShadowDialog.getLatestDialog().findViewById(R.id.imageViewCamera).performClick();

        // The camera option starts ACTION_IMAGE_CAPTURE with an EXTRA_OUTPUT Uri. The same Uri
        // string is saved in SavedSharedPreferences, and its path ends in .jpg.
        Intent capture = shadowOf(f.survey).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(output.toString(), new SavedSharedPreferences(f.survey).getImageUri());
        assertTrue(output.getPath().endsWith(".jpg"));
    }

    @Test
    public void audioPickedThroughGalleryVideoPicker() throws Exception {
        SurveyFixture f = SurveyFixture.question("9876511203", "1017");
        SurveyFixture.grantMedia();
        f.touchUpload();
        byte[] sound = "RIFF-street-sound".getBytes("UTF-8");
        // Here pickWith follows touchUpload without any tap on a source dialog.
        f.pickWith(SurveyFixture.mediaFile("audio", "street.wav", sound));
        // After the pick, the upload control shows the file name in place of "Upload".
        assertEquals("street.wav", ((TextView) f.page().findViewById(R.id.upload)).getText().toString());
        f.next();
        // The expected toast text ends with a space, and the check matches it exactly.
        assertEquals("Please add a description for the audio ", SurveyFixture.toast());
        ((EditText) f.page().findViewById(R.id.editTextInput)).setText("Horns");

        JSONObject answer = SurveyFixture.answer(f.submit(), "1017");
        // The bytes stored on the server under the answer's "file" value equal the bytes picked.
        assertArrayEquals(sound, AppHost.SERVER.state().fileAt(answer.getString("file")));
    }

    @Test
    public void videoPickedFromTheGallery() throws Exception {
        SurveyFixture f = SurveyFixture.question("9876511204", "1018");
        SurveyFixture.grantMedia();
        f.touchUpload();
        ShadowDialog.getLatestDialog().findViewById(R.id.imageViewGallery).performClick();
        // peek leaves the intent in place for pickWith. The gallery picker was asked for type
        // "video".
        Intent started = shadowOf(f.survey).peekNextStartedActivityForResult().intent;
        assertEquals("video", started.getStringExtra("type"));
        byte[] clip = "mp4-commute".getBytes("UTF-8");
        f.pickWith(SurveyFixture.mediaFile("video", "commute.mp4", clip));
        // The user then opens the camera option but records nothing: the picked clip stays.
        f.touchUpload();
        ShadowDialog.getLatestDialog().findViewById(R.id.imageViewCamera).performClick();
        ((EditText) f.page().findViewById(R.id.editTextInput)).setText("Traffic");

        JSONObject answer = SurveyFixture.answer(f.submit(), "1018");
        // The clip answer is typed subjective_with_video, and its stored bytes equal the picked
        // clip.
        assertEquals("subjective_with_video", answer.getString("answer_type"));
        assertArrayEquals(clip, AppHost.SERVER.state().fileAt(answer.getString("file")));
    }

    @Test
    public void recreatedUploadPageKeepsItsQuestionAndButtons() throws Exception {
        SurveyFixture f = SurveyFixture.question("9876526021", "1017");
        // After the survey is recreated, the page still shows question 1017, and its Next button
        // still refuses with no file.
        f.recreate();
        assertEquals("Record the sound of your street", f.question());
        f.page().findViewById(R.id.nextButton).performClick();
        assertEquals("Please select a file to upload", SurveyFixture.toast());
    }

    @Test
    public void anEmptyFileIsRefusedByThePicker() throws Exception {
        SurveyFixture f = SurveyFixture.question("9876511205", "1017");
        SurveyFixture.grantMedia();
        f.touchUpload();
        // A zero-byte file is refused at pick time: a toast appears and the control keeps its
        // "Upload" label.
        f.pickWith(SurveyFixture.mediaFile("audio", "silence.wav", new byte[0]));

        assertEquals("The selected file is empty", SurveyFixture.toast());
        assertEquals("Upload", ((TextView) f.page().findViewById(R.id.upload)).getText().toString());
    }

    @Test
    public void aFailedUploadEndsItsProgressDialog() throws Exception {
        final SurveyFixture f = SurveyFixture.question("9876511206", "1017");
        SurveyFixture.grantMedia();
        f.touchUpload();
        f.pickWith(SurveyFixture.mediaFile("audio", "gone.wav", "RIFF".getBytes("UTF-8")));
        // The picked file's copy in the app's external files directory is deleted before Next, and
        // the test expects the upload to fail.
        new File(AppHost.app().getExternalFilesDir(null), "gone.wav").delete();
        ((EditText) f.page().findViewById(R.id.editTextInput)).setText("Gone");
        f.next();
        // The latest dialog right after Next is taken as the upload's progress dialog.
        final Dialog progress = ShadowDialog.getLatestDialog();
        // Polls until that progress dialog has closed.
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !progress.isShowing();
            }
        });

        assertEquals("Failed to upload file!", SurveyFixture.toast());
        // After the failure nothing is posted, and the page's progress view is hidden as well.
        assertEquals(0, f.posts().length());
        assertFalse(f.page().findViewById(R.id.progress_view).isShown());
    }
}
