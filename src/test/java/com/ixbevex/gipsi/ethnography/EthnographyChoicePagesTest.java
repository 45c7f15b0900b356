/*
 * Each test opens mission 301 for its own mobile through EthnographyMission, answers one choice
 * page of a given kind, and checks that the pager moved one page on. Pages that refuse a missing
 * or incomplete answer must show a toast and keep the pager where it is. Skipping to the end makes
 * the app post the answers, and only then asserts that exactly one answer came back, with the
 * expected question id and type, before the test checks its value.
 */
package com.ixbevex.gipsi.ethnography;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.ixbevex.gipsi.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.ixbevex.gipsi.ethnography.EthnographyMission.click;
import static com.ixbevex.gipsi.ethnography.EthnographyMission.withText;
import static org.junit.Assert.assertEquals;

/** The choice pages of the seeded mission 301, each answered alone; the rest are skipped. */
@RunWith(RobolectricTestRunner.class)
public class EthnographyChoicePagesTest {

    /**
     * Only the page under test was answered, so anything other than one answer fails here.
     */
    private static JSONObject only(JSONArray answers, String questionId, String type) throws Exception {
        assertEquals(1, answers.length());
        JSONObject answer = answers.getJSONObject(0);
        assertEquals(questionId, answer.getString("ethnography_question_id"));
        assertEquals(type, answer.getString("answer_type"));
        return answer;
    }

    @Test
    public void mcqRefusesNoChoiceAndSendsTheTappedOption() throws Exception {
        EthnographyMission m = EthnographyMission.open("9876513001", "301");
        View page = m.page(0);
        // Done with nothing chosen raises the toast and leaves the pager on page 0.
        click(page, R.id.doneText);
        assertEquals("Please select an option to proceed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, m.pager.getCurrentItem());

        withText(page, "Yes").performClick();
        click(page, R.id.doneText);

        assertEquals(1, m.pager.getCurrentItem());
        assertEquals("Yes", only(m.finish(), "3001", "ethnographymcq").getString("answer"));
    }

    @Test
    public void mcqMultipleRefusesNothingCheckedOrABlankOtherAndSendsTheCheckedOptions() throws Exception {
        EthnographyMission m = EthnographyMission.open("9876513002", "301");
        View page = m.page(1);
        click(page, R.id.doneText);
        assertEquals("Please select at least one option", ShadowToast.getTextOfLatestToast());
        // Checking Other with its text still blank must be refused with a second toast.
        withText(page, " Other").performClick();
        click(page, R.id.doneText);
        assertEquals("Please enter your choice for Other option.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, m.pager.getCurrentItem());

        withText(page, "Lunch").performClick();
        ((EditText) page.findViewById(R.id.editTextOther)).setText(" Brunch ");
        click(page, R.id.doneText);

        assertEquals(2, m.pager.getCurrentItem());
        JSONArray answer = only(m.finish(), "3002", "ethnographymcq_multiple").getJSONArray("answer");
        // The typed " Brunch " is sent trimmed and prefixed, so " Brunch " becomes "Other Brunch"
        // after the checked "Lunch".
        assertEquals("[\"Lunch\",\"Other Brunch\"]", answer.toString());
    }

    @Test
    public void fourCheckSendsTheTappedCell() throws Exception {
        EthnographyMission m = EthnographyMission.open("9876513003", "301");
        RecyclerView grid = (RecyclerView) m.page(2).findViewById(R.id.recyclerView);

        // The cell at adapter position 3, the fourth one, is sent as "4+".
        click(grid.findViewHolderForAdapterPosition(3).itemView, R.id.clickLayout);

        assertEquals(3, m.pager.getCurrentItem());
        assertEquals("4+", only(m.finish(), "3003", "ethnographyfour_check_option").getString("answer"));
    }

    @Test
    public void yesNoMayBeShowsThreeCirclesAndSendsTheTappedOne() throws Exception {
        EthnographyMission m = EthnographyMission.open("9876513004", "301");
        View page = m.page(3);
        assertEquals("Yes", EthnographyMission.text(page, R.id.yesCircleTextView));
        assertEquals("No", EthnographyMission.text(page, R.id.noCircleTextView));
        assertEquals("Maybe", EthnographyMission.text(page, R.id.mayBeCircleTextView));

        click(page, R.id.mayBeCircle);

        assertEquals(4, m.pager.getCurrentItem());
        assertEquals("Maybe", only(m.finish(), "3004", "ethnographymcq_yesno").getString("answer"));
    }

    @Test
    public void ratingNumberSendsTheTappedIndexFromZero() throws Exception {
        EthnographyMission m = EthnographyMission.open("9876513005", "301");

        // The same layout2 id is sent as 2 here and as 3 on the star page, since this page counts
        // from zero and stars from one.
        click(m.page(8), R.id.layout2);

        assertEquals(9, m.pager.getCurrentItem());
        assertEquals(2, only(m.finish(), "3009", "ethnographymcq_rate_num").getInt("answer"));
    }

    @Test
    public void starRatingSendsTheTappedStarFromOne() throws Exception {
        EthnographyMission m = EthnographyMission.open("9876513006", "301");

        click(m.page(9), R.id.layout2);

        assertEquals(10, m.pager.getCurrentItem());
        assertEquals(3, only(m.finish(), "3010", "ethnographystar_rating").getInt("answer"));
    }

    @Test
    public void emojiOnTheLastPageSendsTheReversedScaleAndPostsTheMission() throws Exception {
        EthnographyMission m = EthnographyMission.open("9876513007", "301");

        // The tap on the last page posts the mission itself, so posted() is read without finish().
        click(m.page(10), R.id.happy);

        JSONArray answers = m.posted().getJSONArray("answers");
        assertEquals(2, only(answers, "3011", "ethnographyfeedback_param_numeric").getInt("answer"));
    }
}
