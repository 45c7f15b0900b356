/*
 * End-to-end tests of whole missions driven through SurveyFixture. A mission is opened from the
 * home screen or from a push, then paged with next and prev, and possibly recreated between steps.
 * It is submitted from its last page, and the test reads the single post, the updated user score,
 * the reward popup and the server's record of the user. uploadAndGoOn serves the three upload
 * pages: it waits for the page index to advance, because on those pages the move to the next page
 * comes with the upload's reply.
 */
package com.ixbevex.gipsi.survey;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixbevex.gipsi.AppHost;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.HomeScreenActivity;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A whole mission: opened, paged, posted once at its last page, rewarded. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class MissionTest {

    @Test
    public void everyQuestionTypeFromHomeToThePopup() throws Exception {
        SurveyFixture f = SurveyFixture.fromHome("9876511301", "Everything Counts");
        // The score before the mission, read as an int so that the +100 reward can be checked
        // after submitting.
        int score = Integer.parseInt(AppController.getInstance().getSharedPreferences().getUserScore());
        SurveyFixture.grantMedia();
        // Also the number of answers the post must hold.
        assertEquals(21, f.survey.adapter.getCount()); // the daily_routine question has no page
        f.tap("Yes");
        f.next();
        f.tap("Bus"); // not conditional, so the mission goes on
        f.next();
        f.tap("2");
        f.next();
        ((EditText) f.row("Work").findViewById(R.id.textViewValue)).setText("50");
        ((EditText) f.row("Sleep").findViewById(R.id.textViewValue)).setText("50");
        f.next();
        // Each SeekBar is found through the parent of the row labelled with its option, here set
        // to 60 and 40.
        SurveyFixture.slide((SeekBar) ((View) f.row("Needs").getParent()).findViewById(R.id.seekbar), 60);
        SurveyFixture.slide((SeekBar) ((View) f.row("Wants").getParent()).findViewById(R.id.seekbar), 40);
        f.next();
        f.next(); // the ranking as shown
        f.tap("Walk");
        f.next();
        f.tap("Chips");
        f.next();
        f.tap("Pink");
        f.next();
        f.tap("Green");
        f.next();
        ((Spinner) f.page().findViewById(R.id.spinner)).setSelection(1);
        f.next();
        f.page().findViewById(R.id.buttonThree).performClick();
        f.next();
        f.page().findViewById(R.id.layout5).performClick();
        f.next();
        f.next(); // the letter shown, A
        ((EditText) f.page().findViewById(R.id.editTextInput)).setText("Idli");
        f.next();
        f.touchUpload();
        ShadowDialog.getLatestDialog().findViewById(R.id.imageViewGallery).performClick();
        f.pickWith(SurveyFixture.mediaFile("images", "desk.png", SurveyFixture.PICTURE));
        // Each upload page is left only after its upload has been answered, one page at a time.
        uploadAndGoOn(f, "My desk");
        f.touchUpload();
        f.pickWith(SurveyFixture.mediaFile("audio", "bird.wav", "RIFF-bird".getBytes("UTF-8")));
        uploadAndGoOn(f, "A myna");
        f.touchUpload();
        ShadowDialog.getLatestDialog().findViewById(R.id.imageViewGallery).performClick();
        f.pickWith(SurveyFixture.mediaFile("video", "window.mp4", "mp4-window".getBytes("UTF-8")));
        uploadAndGoOn(f, "Rain");
        // Two items are dragged into the two target layouts of the drag question.
        SurveyFixture.dragInto(f.page(), "Tea", f.page().findViewById(R.id.layoutSub1));
        SurveyFixture.dragInto(f.page(), "Lassi", f.page().findViewById(R.id.layoutSub2));
        f.next();
        SurveyFixture.tap(f.row("Staff"), "Good");
        SurveyFixture.tap(f.row("Speed"), "Fast");
        f.next();
        // The last page is index 20, one less than the 21 pages.
        assertEquals(20, f.pageIndex());
        f.row("Work").findViewById(R.id.happy).performClick();
        JSONObject post = f.submit();

        // The whole mission is posted exactly once. A home-opened mission sends is_default "0",
        // has no conditional key, and carries network.
        assertEquals(1, f.posts().length());
        assertEquals("107", post.getString("missionId"));
        assertEquals("0", post.getString("is_default"));
        assertFalse(post.has("conditional"));
        assertTrue(post.has("network"));
        assertEquals(21, post.getJSONArray("answers").length());
        // Bus on the default_type question did not end the mission, as the 21 answers show.
        assertEquals("Bus", SurveyFixture.answer(post, "1024").getString("answer"));
        Dialog popup = SurveyFixture.popup();
        assertEquals("Awesome", ((TextView) popup.findViewById(R.id.titleTv)).getText().toString());
        assertEquals("You completed Everything Counts and earned 100 points.",
                ((TextView) popup.findViewById(R.id.subTextTv)).getText().toString());
        // The popup's count changes while it is shown, so waitFor polls until it reads the old
        // score plus 100; a score of 40 must end at 140.
        TextView count = (TextView) popup.findViewById(R.id.countTv);
        AppHost.waitFor(() -> count.getText().toString().equals(String.valueOf(score + 100)));
        assertEquals(String.valueOf(score + 100), AppController.getInstance().getSharedPreferences().getUserScore());
        // The server now lists "mission:107" among the user's completed items.
        assertTrue(AppHost.SERVER.state().user(f.mobile).done.contains("mission:107"));
        // "Later" closes the popup and finishes the survey.
        popup.findViewById(R.id.buttonLater).performClick();
        assertTrue(f.survey.isFinishing());
        // getNextStartedActivity removes each recorded start, so the loop leaves none queued
        // before the new launch.
        while (shadowOf(AppHost.app()).getNextStartedActivity() != null) {
            // the pickers and pages already run
        }
        Activity home = AppHost.launch();
        assertTrue(home.getClass().getName(), home instanceof HomeScreenActivity);
        // The finished mission's card is gone from home, while another mission's card is still
        // listed.
        assertNull(SurveyFixture.card(home, "Everything Counts"));
        assertNotNull(SurveyFixture.card(home, "Brand Pictures"));
    }

    @Test
    public void aReCreatedSurveyKeepsItsPagesAndAnswers() throws Exception {
        // Mission 102 is opened from a push, and the survey is recreated after most steps to check
        // that the current page and earlier answers survive.
        SurveyFixture f = SurveyFixture.fromPush("9876511304", Constants.surveyId, "102");
        f.recreate();
        assertEquals("How often do you shop online?", f.question());
        f.tap("Weekly");
        f.next();
        f.recreate();
        assertEquals("Which apps do you shop on?", f.question());
        f.tap("Amazon");
        f.tap("Other");
        EditText other = (EditText) f.page().findViewById(R.id.editTextOther);
        other.setText("Meesho");
        f.next();
        // Going back and editing Other must replace the text already sent by the earlier Next.
        f.prev();
        other.setText("Nykaa"); // the Other text edited after a Next
        f.next();
        f.recreate();
        assertEquals("Tell us about your last purchase", f.question());
        ((Spinner) f.row("Category").findViewById(R.id.spinner)).setSelection(3);
        ((Spinner) f.row("Paid by").findViewById(R.id.spinner)).setSelection(3);
        f.next();
        f.recreate();
        // Three Nexts have been taken, so page index 3.
        assertEquals(3, f.pageIndex());
        for (String option : new String[]{"Food", "Travel", "Entertainment"}) {
            ((EditText) f.row(option).findViewById(R.id.textViewValue)).setText(option.equals("Food") ? "50" : "25");
        }
        f.next();
        f.recreate();
        SurveyFixture.slide((SeekBar) ((View) f.row("Social media").getParent()).findViewById(R.id.seekbar), 50);
        SurveyFixture.slide((SeekBar) ((View) f.row("Video").getParent()).findViewById(R.id.seekbar), 30);
        f.recreate(); // within the second before the last bar is filled
        // frames(1500) runs before the page is checked.
        SurveyFixture.frames(1500);
        assertEquals("Split your screen time (total 100%)", f.question());
        // The three bars are set to 50, 25 and 25, for a total of 100, before submitting.
        for (String option : new String[]{"Social media", "Video", "Games"}) {
            SurveyFixture.slide((SeekBar) ((View) f.row(option).getParent()).findViewById(R.id.seekbar), option.equals("Social media") ? 50 : 25);
        }
        JSONObject post = f.submit();

        // Five answers, one for each page. The 1007 answer holds "Other Nykaa", the text edited
        // after going back, not "Meesho".
        assertEquals(5, post.getJSONArray("answers").length());
        assertEquals("Weekly", SurveyFixture.answer(post, "1006").getString("answer"));
        assertEquals("[\"Amazon\",\"Other Nykaa\"]", SurveyFixture.answer(post, "1007").getJSONArray("answer").toString());
        // Games holds 25, taken from the last slide after the recreates.
        assertEquals(25, SurveyFixture.answer(post, "1010").getJSONObject("answer").getInt("Games"));
    }

    /** Describes the picked file and taps Next; the page moves on once the upload has been answered. */
    private static void uploadAndGoOn(final SurveyFixture f, String description) throws Exception {
        // The page index before Next, so the wait can require exactly one page forward.
        final int page = f.pageIndex();
        ((EditText) f.page().findViewById(R.id.editTextInput)).setText(description);
        f.next();
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return f.pageIndex() == page + 1;
            }
        });
    }

    @Test
    public void prevGoesBackAPageAndClosesTheFirstOne() throws Exception {
        SurveyFixture f = SurveyFixture.fromHome("9876511302", "About You");
        assertEquals("What do you do on weekends?", f.question());
        f.tap("Go out");
        f.next();
        assertEquals("Which city do you live in?", f.question());
        // prev from page 1 returns to page 0 without finishing the survey.
        f.prev();
        assertEquals(0, f.pageIndex());
        assertFalse(f.survey.isFinishing());
        // prev on the first page finishes the survey, and nothing is posted.
        f.prev();

        assertTrue(f.survey.isFinishing());
        assertEquals(0, f.posts().length());
    }

    @Test
    public void missionFromANotificationSubmitsWithThePopupsPoints() throws Exception {
        // Mission 106 is opened from its push, and the score is read before answering.
        SurveyFixture f = SurveyFixture.fromPush("9876511303", Constants.surveyId, "106");
        int score = Integer.parseInt(AppController.getInstance().getSharedPreferences().getUserScore());
        f.tap("Work");
        f.next();
        f.tap("Delhi");
        JSONObject post = f.submit();

        assertEquals("106", post.getString("missionId"));
        // Unlike a home-opened mission, this post has no is_default key, and the popup's 20 points
        // are added to the stored score.
        assertFalse(post.has("is_default"));
        assertEquals(2, post.getJSONArray("answers").length());
        assertEquals(String.valueOf(score + 20), AppController.getInstance().getSharedPreferences().getUserScore());
        // Opening the same push again after submitting shows the expired layout.
        SurveyFixture again = SurveyFixture.fromPush("9876511303", Constants.surveyId, "106");
        assertTrue(again.survey.findViewById(R.id.layoutExpired).isShown());
    }
}
