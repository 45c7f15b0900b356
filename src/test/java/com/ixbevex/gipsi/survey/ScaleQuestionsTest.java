/*
 * Each test opens one question the way its question push opens it, through SurveyFixture.question,
 * then drives the page with clicks, SeekBar touches, RecyclerView drags or drag events. Validation
 * cases call next() before the answer is complete and read the latest toast or dialog. The test
 * then finishes the answer and calls submitted, which taps Next, waits for a new mission post from
 * that mobile and for the completion popup, and returns the posted "answer" for the question id.
 * Every test uses its own mobile number, and posts() keeps only that number's posts.
 */
package com.ixbevex.gipsi.survey;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixbevex.gipsi.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Ratings, splits, orders and grids, each opened as its question push opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class ScaleQuestionsTest {

    @Test
    public void starRating() throws Exception {
        SurveyFixture f = SurveyFixture.question("9876511101", "1004");
        // Next with no star chosen must be refused with a toast instead of posting.
        f.next();
        assertEquals("Please provide valid rating rating to proceed.", SurveyFixture.toast());
        f.page().findViewById(R.id.buttonFour).performClick();

        // The posted answer is the star count as an integer, so button four gives 4.
        assertEquals(4, f.submitted("1004"));
    }

    @Test
    public void rateNumberSendsTheTappedHexagon() throws Exception {
        SurveyFixture f = SurveyFixture.question("9876511102", "1014");
        f.next();
        assertEquals("Please select an option to proceed", SurveyFixture.toast());
        f.page().findViewById(R.id.layout7).performClick();

        // The posted value is the tapped hexagon's number as an integer, not its label.
        assertEquals(7, f.submitted("1014"));
    }

    @Test
    public void rateAlphabetSendsTheLetterShown() throws Exception {
        SurveyFixture f = SurveyFixture.question("9876511103", "1015");
        TextView letter = (TextView) f.page().findViewById(R.id.textviewAlphabet);
        assertEquals("A", letter.getText().toString());
        // The touch lands where the bar shows progress 22 of its max; the test expects the shown
        // letter to move from A to D and the letter itself, not the progress, to be posted.
        SurveyFixture.slide((SeekBar) f.page().findViewById(R.id.mySeekBar), 22);
        assertEquals("D", letter.getText().toString());

        assertEquals("D", f.submitted("1015"));
    }

    @Test
    public void subjectiveNeedsText() throws Exception {
        SurveyFixture f = SurveyFixture.question("9876511104", "1005");
        EditText input = (EditText) f.page().findViewById(R.id.editTextInput);
        // A value of only spaces counts as no answer.
        input.setText("   ");
        f.next();
        assertEquals("Please enter your answer", SurveyFixture.toast());
        input.setText(" Tea and a walk ");

        // The posted text is trimmed, so " Tea and a walk " is sent without its outer spaces.
        assertEquals("Tea and a walk", f.submitted("1005"));
    }

    @Test
    public void percentManualInputClampsAndNeedsAHundred() throws Exception {
        SurveyFixture f = SurveyFixture.question("9876511105", "1009");
        value(f, "Food").setText("60");
        value(f, "Travel").setText("30");
        f.next();
        assertEquals("The total cannot be more than 100%", SurveyFixture.toast());
        // No post may have been sent after the refused Next.
        assertEquals(0, f.posts().length());
        // Food 60 plus Travel 30 leaves 10, so typing 25 is expected to be cut back to 10 and the
        // total to read exactly 100.
        value(f, "Entertainment").setText("25");
        assertEquals("10", value(f, "Entertainment").getText().toString());
        assertEquals("100", ((TextView) f.page().findViewById(R.id.tvTotal)).getText().toString());

        JSONObject answer = (JSONObject) f.submitted("1009");
        // Manual percentages are posted as strings keyed by option name.
        assertEquals("60", answer.getString("Food"));
        assertEquals("10", answer.getString("Entertainment"));
    }

    /**
     * row() returns the parent of the option's heading; the value field sits inside that row.
     */
    private static EditText value(SurveyFixture f, String option) {
        return (EditText) f.row(option).findViewById(R.id.textViewValue);
    }

    @Test
    public void percentBarGraphNeedsAHundred() throws Exception {
        SurveyFixture f = SurveyFixture.question("9876511106", "1010");
        SurveyFixture.slide(bar(f, "Social media"), 50);
        SurveyFixture.slide(bar(f, "Video"), 32);
        TextView total = (TextView) f.page().findViewById(R.id.totalErrorTv);
        // While the bars do not add up to 100, the error line stays on screen.
        assertEquals("The total must be 100%", total.getText().toString());
        f.next();
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textViewMessage);
        // The touch at 32 is expected to leave Video at 30, as the posted answer shows, so the
        // dialog reports 50 + 30 = 80.
        assertEquals("Total must be 100,\ncurrent total is 80", message.getText().toString());
        // Yes closes the dialog and the page stays open for more changes.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonYes).performClick();
        SurveyFixture.slide(bar(f, "Games"), 20);
        // 50 + 30 + 20 reaches 100, and the line switches to its success text.
        assertEquals("Perfect", total.getText().toString());

        JSONObject answer = (JSONObject) f.submitted("1010");
        // Bar values are posted as integers, unlike the manual percentages.
        assertEquals(50, answer.getInt("Social media"));
        assertEquals(30, answer.getInt("Video"));
        assertEquals(20, answer.getInt("Games"));
    }

    /**
     * The seek bar is a sibling of the heading's row, so the lookup goes one level above the row.
     */
    private static SeekBar bar(SurveyFixture f, String option) {
        return (SeekBar) ((View) f.row(option).getParent()).findViewById(R.id.seekbar);
    }

    @Test
    public void rankingSendsTheDraggedOrderAndMarksAllOnceAllButOneMoved() throws Exception {
        SurveyFixture f = SurveyFixture.question("9876511107", "1003");
        RecyclerView list = (RecyclerView) f.page().findViewById(R.id.recyclerView);
        // Three drags over four items move all but one, after which every row is expected to be
        // marked.
        SurveyFixture.drag(list, 0, 1);
        SurveyFixture.drag(list, 2, 1);
        SurveyFixture.drag(list, 3, 2);
        int yellow = f.survey.getResources().getColor(R.color.yellow);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // The failure message carries the index and label so a row that is not yellow can be
            // found.
            View row = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.layout);
            assertEquals(i + " " + ((TextView) row.findViewById(R.id.label)).getText(), yellow,
                    ((ColorDrawable) row.getBackground()).getColor());
        }

        // The answer is the final on-screen order as a JSON array of labels, compared as strings
        // so order matters.
        assertEquals(new JSONArray().put("Coffee").put("Juice").put("Milk").put("Tea").toString(),
                f.submitted("1003").toString());
    }

    @Test
    public void dragDropNeedsEveryItemSorted() throws Exception {
        SurveyFixture f = SurveyFixture.question("9876511108", "1013");
        f.next();
        // Next before any item is sorted is refused.
        assertEquals("Please move all the items", SurveyFixture.toast());
        View fruits = f.page().findViewById(R.id.layoutSub1), vegetables = f.page().findViewById(R.id.layoutSub2);
        SurveyFixture.dragInto(f.page(), "Apple", fruits);
        SurveyFixture.dragInto(f.page(), "Carrot", vegetables);
        SurveyFixture.dragInto(f.page(), "Mango", vegetables);
        SurveyFixture.dragInto(f.page(), "Potato", vegetables);
        // Mango is dragged again from Vegetables to Fruits, so it must leave the second category;
        // the first count then reads 2 (Apple, Mango).
        SurveyFixture.dragInto(f.page(), "Mango", fruits);
        assertEquals("2", ((TextView) f.page().findViewById(R.id.categoryFirstCount)).getText().toString());

        JSONObject answer = ((JSONArray) f.submitted("1013")).getJSONObject(0);
        assertEquals("Fruits", answer.getString("Cat1"));
        // Each category is posted as its name under Cat1 and its items in drop order under
        // Cat1Items; Cat2Items must no longer hold Mango.
        assertEquals(new JSONArray().put("Apple").put("Mango").toString(), answer.getJSONArray("Cat1Items").toString());
        assertEquals(new JSONArray().put("Carrot").put("Potato").toString(), answer.getJSONArray("Cat2Items").toString());
    }

    @Test
    public void feedbackParameterNeedsEveryRow() throws Exception {
        SurveyFixture f = SurveyFixture.question("9876511109", "1019");
        SurveyFixture.tap(f.row("Staff"), "Good");
        SurveyFixture.tap(f.row("Billing"), "Average");
        SurveyFixture.tap(f.row("Cleanliness"), "Good");
        f.next();
        // One row, Lighting, still has no choice, so Next is refused.
        assertEquals("Please provide a response", SurveyFixture.toast());
        SurveyFixture.tap(f.row("Lighting"), "Poor");

        JSONArray answer = (JSONArray) f.submitted("1019");
        // Rows are grouped under their parameter: Staff and Billing under Service, Cleanliness and
        // Lighting under Store, with answers in row order.
        assertEquals("{\"Que1\":\"Service\",\"Que1ParamAns\":[\"Good\",\"Average\"]}", answer.getJSONObject(0).toString());
        assertEquals("{\"Que2\":\"Store\",\"Que2ParamAns\":[\"Good\",\"Poor\"]}", answer.getJSONObject(1).toString());
    }

    @Test
    public void feedbackParamNumericNeedsEveryEmojiAndEveryChoice() throws Exception {
        SurveyFixture f = SurveyFixture.question("9876511110", "1020");
        f.row("Prices").findViewById(R.id.happy).performClick();
        f.next();
        // The emoji check runs first: with Variety unrated, the message names the rating.
        assertEquals("Please rate every item", SurveyFixture.toast());
        f.row("Variety").findViewById(R.id.verySad).performClick();
        f.next();
        // Once every emoji is set, the choice rows are checked next, and nothing has been posted
        // yet.
        assertEquals("Please select an option for every row", SurveyFixture.toast());
        assertEquals(0, f.posts().length());
        SurveyFixture.tap(f.row("Speed"), "Fast");

        JSONArray answer = (JSONArray) f.submitted("1020");
        // The test expects happy to post 2 and very sad to post 5, in row order, with the text
        // choice in a second object.
        assertEquals("{\"Que1\":\"Your visit\",\"Que1ParamAns\":[2,5]}", answer.getJSONObject(0).toString());
        assertEquals("{\"Que2\":\"Checkout\",\"Que2ParamAns\":[\"Fast\"]}", answer.getJSONObject(1).toString());
    }
}
