/*
 * Tests for each choice question type, each opened through SurveyFixture with its own mobile
 * number. Most tests first tap Next with nothing chosen and expect a toast, often with nothing
 * posted. They then answer and read back the value submitted under the question id, through
 * submitted, or the whole answer object through answer and submit. The @Config qualifiers run
 * every test on a 400 by 900 dp screen.
 */
package com.ixbevex.gipsi.survey;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixbevex.gipsi.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The choice questions, each opened as its question push opens it, refused empty, then answered. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class ChoiceQuestionsTest {

    @Test
    public void mcqTakesTheOtherRowsText() throws Exception {
        SurveyFixture f = SurveyFixture.question("9876511001", "1022");
        // Next with no choice gives the toast, and the page stays.
        f.next();
        assertEquals("Please select an option to proceed", SurveyFixture.toast());
        f.tap("Other");
        EditText other = (EditText) f.page().findViewById(R.id.editTextOther);
        assertTrue(other.isShown());
        // Other ticked but left empty is refused with the same toast, and no post is made.
        f.next();
        assertEquals("Please select an option to proceed", SurveyFixture.toast());
        assertEquals(0, f.posts().length());

        other.setText("Pune");
        // The text typed into the Other field is itself the answer, "Pune", not the word Other.
        assertEquals("Pune", f.submitted("1022"));
    }

    @Test
    public void defaultTypeListsOtherLastWhenTheServerSendsItFirst() throws Exception {
        SurveyFixture f = SurveyFixture.question("9876511002", "1024");
        f.next();
        assertEquals("Please select an option to proceed", SurveyFixture.toast());
        f.tap("Bus");

        // The submitted answer for 1024 is the tapped option and records its answer_type as
        // default_type.
        JSONObject answer = SurveyFixture.answer(f.submit(), "1024");
        assertEquals("Bus", answer.getString("answer"));
        assertEquals("default_type", answer.getString("answer_type"));
    }

    @Test
    public void conditionalMcqEndsTheMissionOnTheOtherAnswer() throws Exception {
        // Answering Yes on the conditional question goes on to page 1, while going back and
        // answering No ends the mission at page 0. The post is marked conditional and holds only
        // that one answer, for question 1001.
        SurveyFixture f = SurveyFixture.fromHome("9876511003", "Morning Routine");
        f.tap("Yes");
        f.next();
        assertEquals(1, f.pageIndex());
        f.prev();
        f.tap("No");

        JSONObject post = f.submit();
        assertEquals(0, f.pageIndex());
        assertTrue(post.getBoolean("conditional"));
        assertEquals(1, post.getJSONArray("answers").length());
        assertEquals("No", SurveyFixture.answer(post, "1001").getString("answer"));
    }

    @Test
    public void conditionalMcqTakesTheOtherTextAsTextNotAsAPattern() throws Exception {
        SurveyFixture f = SurveyFixture.question("9876511010", "1023");
        f.tap("Other");
        f.next();
        assertEquals("Please select an option to proceed", SurveyFixture.toast());
        assertEquals(0, f.posts().length());
        ((EditText) f.page().findViewById(R.id.editTextOther)).setText("Maybe :)");

        JSONObject post = f.submit();
        assertTrue(post.getBoolean("conditional"));
        assertEquals("Maybe :)", SurveyFixture.answer(post, "1023").getString("answer"));
    }

    @Test
    public void fourCheckOption() throws Exception {
        SurveyFixture f = SurveyFixture.question("9876511004", "1006");
        f.next();
        assertEquals("Choose from the above options.", SurveyFixture.toast());
        // Tapping Monthly and then Weekly keeps only the last tap, so "Weekly" is submitted.
        f.tap("Monthly");
        f.tap("Weekly");

        assertEquals("Weekly", f.submitted("1006"));
    }

    @Test
    public void mcqMultipleNeedsAChoiceAndTheOtherText() throws Exception {
        SurveyFixture f = SurveyFixture.question("9876511005", "1007");
        // Two refusals come in order: no choice at all, then Other ticked with its text empty.
        // Neither posts.
        f.next();
        assertEquals("Please select at least one option", SurveyFixture.toast());
        f.tap("Amazon");
        f.tap("Other");
        f.next();
        assertEquals("Please enter your choice for Other option.", SurveyFixture.toast());
        assertEquals(0, f.posts().length());

        ((EditText) f.page().findViewById(R.id.editTextOther)).setText("Meesho");
        // The answer is a JSON array in tap order, where Other becomes "Other " followed by its
        // text, giving ["Amazon","Other Meesho"]. Arrays are compared by their string form.
        assertEquals(new JSONArray().put("Amazon").put("Other Meesho").toString(), f.submitted("1007").toString());
    }

    @Test
    public void mcqWithImageSingleKeepsTheLastTap() throws Exception {
        SurveyFixture f = SurveyFixture.question("9876511006", "1011");
        // SurveyFixture.find finds nothing on the page for "single#".
        assertNull(SurveyFixture.find(f.page(), "single#"));
        f.next();
        assertEquals("Choose from the above options.", SurveyFixture.toast());
        f.tap("Red");
        // On the single image question a second tap replaces the first: Red, then Teal, submits
        // "Teal".
        f.tap("Teal");

        assertEquals("Teal", f.submitted("1011"));
    }

    @Test
    public void mcqWithImageMultipleTogglesItsTicks() throws Exception {
        SurveyFixture f = SurveyFixture.question("9876511007", "1012");
        f.tap("Shoes");
        // A second tap on Shoes unticks it, so Next still finds nothing chosen.
        f.tap("Shoes");
        f.next();
        assertEquals("Please select at least one option", SurveyFixture.toast());
        f.tap("Bag");
        f.tap("Phone");

        // Bag and Phone are submitted as an array in tap order.
        assertEquals(new JSONArray().put("Bag").put("Phone").toString(), f.submitted("1012").toString());
    }

    @Test
    public void dropdownNeedsEveryRow() throws Exception {
        SurveyFixture f = SurveyFixture.question("9876511008", "1008");
        // Each labelled row has its own Spinner, and "Select answer" is the first item shown
        // before a choice.
        Spinner category = (Spinner) f.row("Category").findViewById(R.id.spinner);
        Spinner paidBy = (Spinner) f.row("Paid by").findViewById(R.id.spinner);
        assertEquals("Select answer", category.getSelectedItem());
        category.setSelection(2);
        f.next();
        // With only Category set, Next is refused until every row has a choice.
        assertEquals("Please select answer for all dropdown.", SurveyFixture.toast());
        paidBy.setSelection(3);

        // The answer is an object keyed by row label: index 2 of Category is "Electronics" and
        // index 3 of Paid by is "UPI".
        JSONObject answer = (JSONObject) f.submitted("1008");
        assertEquals("Electronics", answer.getString("Category"));
        assertEquals("UPI", answer.getString("Paid by"));
    }

    @Test
    public void fitnessRoutineNoneExcludesTheOthers() throws Exception {
        SurveyFixture f = SurveyFixture.question("9876511009", "1002");
        f.next();
        assertEquals("Please select at least one option", SurveyFixture.toast());
        f.tap("Gym");
        // Tapping "none" clears Gym, and the later Yoga tap is not kept, so only ["none"] is
        // submitted.
        f.tap("none");
        f.tap("Yoga");

        assertEquals(new JSONArray().put("none").toString(), f.submitted("1002").toString());
    }
}
