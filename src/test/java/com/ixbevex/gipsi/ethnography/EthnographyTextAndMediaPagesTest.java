/*
 * Checks one page at a time of mission 301: the text page (7), the picture page (4), the audio
 * page (5) and the video page (6). Each test opens the mission with its own mobile number, drives
 * a single page, and reads the answers that m.finish returns. Through the helper only, each test
 * expects exactly one answer with the page's question id. Where a file is involved, the test
 * checks that AppHost.SERVER stored it under the url or path the answer carries. A failed upload
 * is checked to close its dialog and leave nothing posted.
 */
package com.ixbevex.gipsi.ethnography;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixbevex.gipsi.AppHost;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.GalleryVideoPicker;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import static com.ixbevex.gipsi.ethnography.EthnographyMission.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The text, picture, audio and video pages of the seeded mission 301. */
@RunWith(RobolectricTestRunner.class)
public class EthnographyTextAndMediaPagesTest {

    /**
     * Arbitrary bytes that stand in as file contents. The stored file is compared with them byte
     * for byte, so they need not be a real recording.
     */
    private static final byte[] CLIP = "not really a recording".getBytes(StandardCharsets.UTF_8);

    /**
     * Fails unless the answers hold exactly one entry with this question id, then returns that
     * entry.
     */
    private static JSONObject only(JSONArray answers, String questionId) throws Exception {
        assertEquals(1, answers.length());
        assertEquals(questionId, answers.getJSONObject(0).getString("ethnography_question_id"));
        return answers.getJSONObject(0);
    }

    private static void type(View page, String text) {
        ((EditText) page.findViewById(R.id.editTextInput)).setText(text);
    }

    @Test
    public void subjectiveRefusesBlankTextAndSendsItTrimmed() throws Exception {
        // Example: "   " is refused with a toast and the pager stays on 7; "  Round, wooden  " is
        // accepted, moves to 8, and is sent as "Round, wooden".
        EthnographyMission m = EthnographyMission.open("9876513008", "301");
        View page = m.page(7);
        type(page, "   ");
        click(page, R.id.submitButton);
        assertEquals("Please enter your answer", ShadowToast.getTextOfLatestToast());
        assertEquals(7, m.pager.getCurrentItem());

        type(page, "  Round, wooden  ");
        click(page, R.id.submitButton);

        assertEquals(8, m.pager.getCurrentItem());
        assertEquals("Round, wooden", only(m.finish(), "3008").getString("answer"));
    }

    @Test
    public void pictureFromTheAlbumIsUploadedAsBase64AndSentAsItsUrl() throws Exception {
        EthnographyMission m = EthnographyMission.open("9876513009", "301");
        View page = m.page(4);
        click(page, R.id.galleryLayout);
        // A cancelled album pick leaves the pager on page 4 with nothing chosen.
        m.pick(Activity.RESULT_CANCELED, null);
        assertEquals(4, m.pager.getCurrentItem());

        click(page, R.id.galleryLayout);
        m.pick(Activity.RESULT_OK, EthnographyMission.picked(EthnographyMission.picture("kitchen.jpg")));
        m.waitPast(4);

        String url = only(m.finish(), "3005").getString("image");
        // The answer's "image" value is a url under which the server holds the uploaded picture.
        assertNotNull(AppHost.SERVER.state().fileAt(url));
    }

    @Test
    public void audioRefusesNoFileOrNoDescriptionAndSendsTheUploadedFile() throws Exception {
        EthnographyMission m = EthnographyMission.open("9876513010", "301");
        View page = m.page(5);
        click(page, R.id.doneText);
        assertEquals("Please select a file to upload", ShadowToast.getTextOfLatestToast());

        click(page, R.id.imageViewUploadedPic);
        // The page asks its picker for audio through the "type" extra.
        assertEquals("audio", shadowOf(m.activity).peekNextStartedActivityForResult().intent.getStringExtra("type"));
        File song = EthnographyMission.file("song.mp3", CLIP);
        m.pick(Activity.RESULT_OK, new Intent().putExtra("path", song.getPath()));
        // After the pick the page shows the file's name.
        assertEquals("song.mp3", EthnographyMission.text(page, R.id.upload));
        click(page, R.id.doneText);
        // The expected toast text ends with a space, matching the app's message.
        assertEquals("Please add a description for the audio ", ShadowToast.getTextOfLatestToast());
        assertEquals(5, m.pager.getCurrentItem());

        type(page, "My favourite");
        click(page, R.id.doneText);
        m.waitPast(5);

        // The answer carries the description and a "file" key, and the server holds CLIP's exact
        // bytes under it.
        JSONObject answer = only(m.finish(), "3006");
        assertEquals("My favourite", answer.getString("answer"));
        assertArrayEquals(CLIP, AppHost.SERVER.state().fileAt(answer.getString("file")));
    }

    @Test
    public void videoFromTheGalleryIsUploadedAsAFile() throws Exception {
        EthnographyMission m = EthnographyMission.open("9876513011", "301");
        View page = m.page(6);
        click(page, R.id.imageViewUploadedPic);
        Dialog source = ShadowDialog.getLatestDialog();
        // The upload button first opens a source dialog titled for video.
        assertEquals("Select a video source", ((TextView) source.findViewById(R.id.textViewTitle)).getText());
        source.findViewById(R.id.imageViewGallery).performClick();
        // Lets the click's work run before the started activity is read.
        AppHost.settle();

        Intent picker = shadowOf(m.activity).peekNextStartedActivityForResult().intent;
        // The gallery option starts GalleryVideoPicker for result, asking for video.
        assertEquals(GalleryVideoPicker.class.getName(), picker.getComponent().getClassName());
        assertEquals("video", picker.getStringExtra("type"));
        m.pick(Activity.RESULT_OK, new Intent().putExtra("path", EthnographyMission.file("stir.mp4", CLIP).getPath()));
        // The user then opens the camera option but records nothing: the picked clip stays.
        click(page, R.id.imageViewUploadedPic);
        ShadowDialog.getLatestDialog().findViewById(R.id.imageViewCamera).performClick();
        type(page, "Stir fry");
        click(page, R.id.doneText);
        m.waitPast(6);

        JSONObject answer = only(m.finish(), "3007");
        assertEquals("Stir fry", answer.getString("answer"));
        assertArrayEquals(CLIP, AppHost.SERVER.state().fileAt(answer.getString("file")));
    }

    @Test
    public void failedAudioUploadClosesItsDialogAndSaysSo() throws Exception {
        // Deleting the file after it is picked makes the upload fail when done is pressed.
        final EthnographyMission m = EthnographyMission.open("9876513012", "301");
        View page = m.page(5);
        click(page, R.id.imageViewUploadedPic);
        File song = EthnographyMission.file("gone.mp3", CLIP);
        m.pick(Activity.RESULT_OK, new Intent().putExtra("path", song.getPath()));
        // The file is gone by the time it is sent, so the upload itself fails.
        song.delete();
        type(page, "Lost song");
        click(page, R.id.doneText);
        // The dialog shown right after done is the upload dialog; it must be closed once the
        // failure toast appears.
        final Dialog uploading = ShadowDialog.getLatestDialog();

        // The upload fails asynchronously, so the test polls for the failure toast.
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Failed to upload file!".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(uploading.isShowing());
        // The page stays on 5 and nothing is posted.
        assertEquals(5, m.pager.getCurrentItem());
        assertEquals(0, m.posts().length());
    }
}
