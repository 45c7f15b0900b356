/*
 * Drives the ethnography question screen end to end under Robolectric. Each test opens a seeded
 * mission with EthnographyMission.open, passing its own mobile number and a mission id. It then
 * answers pages by clicking their views and checks what was posted to AppHost.SERVER and what the
 * points popup shows. The helpers popup and text read the popup, so they are called only after the
 * answer that ends the mission. The last test saves and restores the screen's state to check that
 * a recreated screen still shows its pages.
 */
package com.ixbevex.gipsi.ethnography;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixbevex.gipsi.AppHost;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.ethnography.EthnographyQuestionActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.ixbevex.gipsi.ethnography.EthnographyMission.click;
import static com.ixbevex.gipsi.ethnography.EthnographyMission.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EthnographyMissionTest {

    /**
     * Polls until the newest dialog is showing and contains wonPointTextView, which tells the
     * points popup apart from other dialogs such as page 6's video source dialog. It then returns
     * that dialog.
     */
    private static Dialog popup() throws Exception {
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.wonPointTextView) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The cast is unchecked, so id must name a TextView inside the dialog; an id the dialog lacks
     * makes findViewById return null and getText throw.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void missionFromThePushToItsPointsPopup() throws Exception {
        // The notification text and the count of 11 pages both come from the seeded mission 301.
        EthnographyMission m = EthnographyMission.open("9876513020", "301");
        assertEquals("A new mission for you", m.notification.extras.getString("android.text"));
        assertEquals(11, m.activity.adapter.getCount());

        View p = m.page(0);
        withText(p, "Yes").performClick();
        click(p, R.id.doneText);
        p = m.page(1);
        withText(p, "Breakfast").performClick();
        click(p, R.id.doneText);
        // Page 2 is a list; clicking clickLayout in the row at adapter position 1 picks the second
        // item. findViewHolderForAdapterPosition gives null for a row that has not been laid out.
        click(((RecyclerView) m.page(2).findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(1).itemView, R.id.clickLayout);
        click(m.page(3), R.id.yesCircle);
        click(m.page(4), R.id.galleryLayout);
        // The album result is built from a picture file; the page moves on only after it is
        // handled, hence the waitPast(4) that follows.
        m.pick(Activity.RESULT_OK, EthnographyMission.picked(EthnographyMission.picture("kitchen.jpg")));
        m.waitPast(4);
        // Pages 5 and 6 both take a file and a description. Page 6 first shows a source dialog
        // whose gallery option must be clicked before the picker result is fed back.
        for (int page = 5; page <= 6; page++) {
            p = m.page(page);
            click(p, R.id.imageViewUploadedPic);
            if (page == 6) {
                ShadowDialog.getLatestDialog().findViewById(R.id.imageViewGallery).performClick();
            }
            // The picker hands back a plain file path under the "path" extra; each clip gets its
            // own name, clip5 or clip6.
            m.pick(Activity.RESULT_OK, new Intent().putExtra("path", EthnographyMission.file("clip" + page, new byte[]{1, 2, 3}).getPath()));
            ((EditText) p.findViewById(R.id.editTextInput)).setText("About clip " + page);
            click(p, R.id.doneText);
            m.waitPast(page);
        }
        ((EditText) m.page(7).findViewById(R.id.editTextInput)).setText("Round");
        // Page 7 is a text page and is answered with submitButton, not doneText.
        click(m.page(7), R.id.submitButton);
        click(m.page(8), R.id.layout4);
        click(m.page(9), R.id.layout4);
        click(m.page(10), R.id.veryHappy);

        // Page 10 is the last page, so its rating click ends the mission and brings up the popup
        // without any done button.
        Dialog popup = popup();
        // 90 is the points this mission awards. The total must equal the server's running total
        // for this mobile number.
        assertEquals("90", text(popup, R.id.wonPointTextView));
        assertEquals(String.valueOf(AppHost.SERVER.points(m.mobile)), text(popup, R.id.totalPointTextView));
        JSONObject body = m.posted();
        // Exactly one post shows the mission was sent once, with one answer per page (11).
        assertEquals(1, m.posts().length());
        assertEquals("301", body.getString("missionId"));
        assertEquals(11, body.getJSONArray("answers").length());
        // Closing the popup with its cross finishes the question screen.
        popup.findViewById(R.id.crossIcon).performClick();
        assertTrue(m.activity.isFinishing());
    }

    @Test
    public void conditionalNoEndsTheMissionAtOnceUnderTheEthnographyKey() throws Exception {
        // Mission 302 opens with a conditional question.
        EthnographyMission m = EthnographyMission.open("9876513021", "302");
        View page = m.page(0);

        // Answering No there posts at once, flagged conditional and holding only that one answer,
        // and the popup shows 5 points.
        withText(page, "No").performClick();
        click(page, R.id.doneText);

        JSONObject body = m.posted();
        assertTrue(body.getBoolean("conditional"));
        JSONArray answers = body.getJSONArray("answers");
        assertEquals(1, answers.length());
        assertEquals("3021", answers.getJSONObject(0).getString("ethnography_question_id"));
        assertEquals("5", text(popup(), R.id.wonPointTextView));
    }

    @Test
    public void firstOptionWithBracketsGoesOnAndTheLastPageShownPostsTheMission() throws Exception {
        EthnographyMission m = EthnographyMission.open("9876513022", "302");
        View page = m.page(0);
        // The option label carries a leading space, as it is rendered. Choosing Other and pressing
        // done is refused with the toast.
        withText(page, " Other").performClick();
        click(page, R.id.doneText);
        assertEquals("Please select an option to proceed", ShadowToast.getTextOfLatestToast());

        // A bracketed option such as "Yes (by car)" moves on to page 1 instead of ending the
        // mission, so nothing is posted yet.
        withText(page, "Yes (by car)").performClick();
        click(page, R.id.doneText);

        assertEquals(1, m.pager.getCurrentItem());
        assertEquals(0, m.posts().length());
        page = m.page(1);
        ((EditText) page.findViewById(R.id.editTextInput)).setText("The hills");
        click(page, R.id.submitButton);
        // A question that is not conditional; the seed's last one, of a type the app does not
        // know, gets no page.
        page = m.page(2);
        withText(page, "Train").performClick();
        click(page, R.id.doneText);
        // Answering the last page that is shown posts three answers, without the conditional key,
        // since the mission ran to its end.
        JSONObject body = m.posted();
        assertFalse(body.has("conditional"));
        assertEquals(3, body.getJSONArray("answers").length());
    }

    @Test
    public void recreatedMissionShowsItsPageAndSkipGoesOn() throws Exception {
        EthnographyMission m = EthnographyMission.open("9876528001", "301");
        // A second screen is built from the same intent so it can be saved and recreated on its
        // own.
        ActivityController<EthnographyQuestionActivity> screen = Robolectric.buildActivity(EthnographyQuestionActivity.class, m.activity.getIntent()).setup();
        AppHost.page(screen.get(), 2);
        ((ViewPager) screen.get().findViewById(R.id.viewPager)).setCurrentItem(2);
        Bundle state = new Bundle();
        // With finishOnStop at 0 the stopped screen does not finish, so its saved Bundle can seed
        // a new one. The value is set back to 1 so later tests see the normal behaviour.
        EthnographyQuestionActivity.finishOnStop = 0; // as while a picker is open
        screen.pause().saveInstanceState(state).stop().destroy();
        EthnographyQuestionActivity.finishOnStop = 1;
        // setup(state) recreates the screen from the saved Bundle. Page 2 must show its question
        // again and still react to skip.
        EthnographyQuestionActivity again = Robolectric.buildActivity(EthnographyQuestionActivity.class, m.activity.getIntent()).setup(state).get();
        View page = AppHost.page(again, 2);

        assertEquals("How many people live with you?", EthnographyMission.text(page, R.id.questionTextView));
        // Skipping moves to page 3 without an answer.
        click(page, R.id.skipText);
        assertEquals(3, ((ViewPager) again.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("Take a picture of your kitchen", EthnographyMission.text(AppHost.page(again, 4), R.id.questionTextView));
        View audio = AppHost.page(again, 5);
        assertEquals("Record your favourite song", EthnographyMission.text(audio, R.id.questionTextView));
        // The recreated audio page still refuses done until a file is chosen.
        click(audio, R.id.doneText);
        assertEquals("Please select a file to upload", ShadowToast.getTextOfLatestToast());
    }
}
