/*
 * Shows one location multiple-choice question as a vertical list of tappable option rows, one of
 * which may be an "Other" row with a free-text field. getInstance stores the question in the
 * arguments. onCreateView reads it back, fills in the location name, address and points, and init
 * inflates one row per option while recording each TextView in tvList. Tapping a row runs clicked,
 * which records the answer and recolours the rows. The done text runs submitAnswer, which builds a
 * JSON answer and passes it to the host LocationQuestionActivity. onSuccess then asks the activity
 * to advance.
 */
package com.ixbevex.gipsi.fragments.location;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.BaseActivitySurvey;
import com.ixbevex.gipsi.activities.location.LocationQuestionActivity;
import com.ixbevex.gipsi.fragments.questions.BaseFragment;
import com.ixbevex.gipsi.greendao.Options;
import com.ixbevex.gipsi.greendao.Questions;
import com.ixbevex.gipsi.interfaces.VolleyServerCallback;
import com.ixbevex.gipsi.questionmodels.LocationMultipleOptions;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles row taps itself; every option row shares the textViewOption id, and that id is how
 * onClick recognises them.
 */
public class LocationMCQFragment extends BaseFragment implements View.OnClickListener, VolleyServerCallback {

    TextView questionTextView;
    private TextView mallNameTextView;
    private TextView mallAddressTextView;
    private TextView pointsTextView;
    TextView skipTextView;
    TextView doneTextView;
    LinearLayout parentLayout;
    /**
     * The free-text field for the Other option; it stays null when no option equals the exact
     * marker string, and the null checks below rely on that.
     */
    EditText otherEditText;
    private ProgressDialog dialog;
    private BaseFragment.ViewInterface mCallback;
    private LocationMultipleOptions options;
    private List<Options> optionsList;
    private Button prevButton;
    private String isConditional;
    private Questions model;
    /**
     * The current choice, either a trimmed option label or the Other field's text; it is null
     * until a row is tapped.
     */
    private String answer;
    /**
     * Every option TextView in display order, used to reset the colours of the rows that were not
     * tapped.
     */
    private ArrayList<TextView> tvList = new ArrayList<TextView>();
    private Utility utility = AppController.getInstance().getUtility();
    private String TAG = this.getClass().getSimpleName();
    SavedSharedPreferences savedPreferences = AppController.getInstance().getSharedPreferences();

    private LocationQuestionActivity locationQuestionActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * options is also kept in the arguments, so a fragment the system recreates reads it back in
     * onCreateView, which builds the question only when it is non-null.
     */
    public static LocationMCQFragment getInstance(LocationMultipleOptions options) {
        LocationMCQFragment f = new LocationMCQFragment();
        f.options = options;
        Bundle bundle = new Bundle();
        bundle.putSerializable("options", options);
        f.setArguments(bundle);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments come from getInstance; a fragment created without them gets null from
        // getArguments() and this line throws.
        options = (LocationMultipleOptions) getArguments().getSerializable("options");
        View view = inflater.inflate(R.layout.location_mcq, container, false);
        utility.hideKeyboardStatic(getActivity());
        locationQuestionActivity = (LocationQuestionActivity) getActivity();
        questionTextView = view.findViewById(R.id.questionTextView);
        mallNameTextView = view.findViewById(R.id.mallNameTextView);
        mallAddressTextView = view.findViewById(R.id.mallAddressTextView);
        pointsTextView = view.findViewById(R.id.pointsTextView);
        doneTextView = view.findViewById(R.id.doneText);
        skipTextView = view.findViewById(R.id.skipText);

        skipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationQuestionActivity.skip();
            }
        });

        // Done is the only path that saves; tapping a row only records the choice.
        doneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAnswer();
            }
        });

        if (options != null) {
            String mallName = savedPreferences.getLocation();
            if (mallName != null && !mallName.equals(""))
                mallNameTextView.setText(mallName);
            String address = savedPreferences.getLocationAddress();
            if (address != null && !address.equals(""))
                mallAddressTextView.setText(address);
            pointsTextView.setText(options.getPoints());
            init(options, view);
        }
        return view;
    }

    /**
     * Validates and saves the current answer; when answer is null or empty, nothing is saved and
     * only a prompt is shown.
     */
    private void submitAnswer() {
        // clicked reads the Other field at tap time, usually before anything is typed, so the text
        // is read again here while the field is visible.
        if (otherEditText != null && otherEditText.getVisibility() == View.VISIBLE) {
            answer = otherEditText.getText().toString();
        }
        // Conditional questions whose answer differs from the first option are saved through the
        // three-argument saveAnswer with true. A null or empty answer, or one equal to the first
        // option, falls through to the plain save below.
        if (options.getConditional().equalsIgnoreCase("yes") && answer != null && !answer.isEmpty() && !options.getOptionList().get(0).equals(answer)) {
            try {
                JSONObject answerObject = new JSONObject();
                answerObject.put("loc_question_id", options.getQuestionId());
                answerObject.put("question_points", options.getPoints());
                answerObject.put("answer_type", options.getQuestionType());
                answerObject.put("answer", answer);
                locationQuestionActivity.saveAnswer((options.getQuestionId()), answerObject, true);
            } catch (JSONException e) {
                e.printStackTrace();
                utility.showToast("Sorry something went wrong..");
            }
        } else {
            // matches("") is true only for the empty string, so this is a non-empty check.
            if ((answer != null) && !answer.matches("")) {
                try {
                    JSONObject answerObject = new JSONObject();
                    answerObject.put("loc_question_id", options.getQuestionId());
                    answerObject.put("question_points", options.getPoints());
                    answerObject.put("answer_type", options.getQuestionType());
                    answerObject.put("answer", answer);
                    locationQuestionActivity.saveAnswer((options.getQuestionId()), answerObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    utility.showToast("Sorry something went wrong..");
                }
            } else {
                utility.showToast(getString(R.string.select_option_to_proceed));
            }
        }
    }

    /**
     * Builds one row per option; an entry whose trimmed text equals "Other#", ignoring case, gets
     * no row.
     */
    private void init(final LocationMultipleOptions options, View v) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        parentLayout = v.findViewById(R.id.parentLayoutOptions);
        ArrayList<String> optionList = options.getOptionList();
        questionTextView.setText(options.getQuestionText());
        // When the marker comes first, the list is walked from the end, so the Other row and its
        // field land last; [@123#other, A, B] gives rows B, A, Other.
        if (optionList.get(0).equals("@123#other")) {
            for (int i = (optionList.size() - 1); i >= 0; i--) {
                String option = optionList.get(i);
                if (!option.trim().equalsIgnoreCase("Other#")) {
                    // Rows are inflated unattached and then added explicitly, so each one follows
                    // the previous row.
                    View subview = inflater.inflate(R.layout.location_options_mcq, parentLayout, false);
                    TextView tv = subview.findViewById(R.id.textViewOption);
                    tv.setText(option);
                    tv.setOnClickListener(this);

                    parentLayout.addView(subview);
                    // The marker is shown as " Other" with a leading space; clicked compares
                    // against that exact label, ignoring case, so the two must stay in step.
                    if (option.trim().equalsIgnoreCase("@123#other")) {
                        tv.setText(" Other");
                    } else {
                        tv.setText(option);
                    }
                    // The field goes right after the Other row and starts hidden; this test is
                    // exact, so a marker with different case or extra spaces gets the label but no
                    // field.
                    if (option.equals("@123#other")) {
                        View otherView = inflater.inflate(R.layout.single_edittext, parentLayout, false);
                        otherEditText = otherView.findViewById(R.id.editTextOther);
                        otherEditText.setVisibility(View.GONE);
                        parentLayout.addView(otherEditText);
                    }
                    tvList.add(tv);
                }
            }
        } else {
            // Otherwise options keep their order, and a marker anywhere in the list gets its row
            // and field at that position.
            for (int i = 0; i < optionList.size(); i++) {
                String option = optionList.get(i);
                if (!option.trim().equalsIgnoreCase("Other#")) {
                    View subview = inflater.inflate(R.layout.location_options_mcq, parentLayout, false);
                    TextView tv = subview.findViewById(R.id.textViewOption);
                    tv.setText(option);
                    tv.setOnClickListener(this);
                    parentLayout.addView(subview);
                    if (option.trim().equalsIgnoreCase("@123#other")) {
                        tv.setText(" Other");
                    } else {
                        tv.setText(option);
                    }
                    if (option.equals("@123#other")) {
                        View otherView = inflater.inflate(R.layout.single_edittext, parentLayout, false);
                        otherEditText = otherView.findViewById(R.id.editTextOther);
                        otherEditText.setVisibility(View.GONE);
                        parentLayout.addView(otherEditText);
                    }
                    tvList.add(tv);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only option rows are registered with this listener; any other id falls through the
        // switch.
        switch (v.getId()) {
            case R.id.textViewOption:
                clicked((TextView) v);
                break;
        }
    }

    /**
     * Marks the tapped row as selected and records its answer; every other row returns to the
     * unselected colours.
     */
    private void clicked(final TextView textView) {
        utility.hideKeyboardStatic(getActivity());
        textView.setBackgroundColor(getResources().getColor(R.color.mcq_check));
        textView.setTextColor(getResources().getColor(R.color.white));
        Log.e(TAG, "clicked: Clicked Text = " + textView.getText().toString());
        // Other is detected by the displayed label, so any option labelled " Other", ignoring
        // case, takes this branch.
        if (textView.getText().toString().equalsIgnoreCase(" Other")) {
            if (otherEditText != null) {
                otherEditText.setVisibility(View.VISIBLE);
                // This is usually empty at this point; submitAnswer reads the field again before
                // saving.
                answer = otherEditText.getText().toString();
            }
        } else {
            if (otherEditText != null) {
                otherEditText.setVisibility(View.GONE);
                // Labels are trimmed before being stored as the answer.
                answer = textView.getText().toString().trim();
            } else {
                answer = textView.getText().toString().trim();
            }
        }
        // Compares by reference, so the tapped row keeps the selected colours set above.
        for (int i = 0; i < tvList.size(); i++) {
            TextView v = tvList.get(i);
            if (v != textView) {
                v.setBackgroundColor(getResources().getColor(R.color.yellow_bg));
                v.setTextColor(getResources().getColor(R.color.pink_bg));
            }
        }
        Log.e(TAG, "onClick: answer = " + answer);
    }

    /**
     * Advancing happens here: the host must also be a BaseActivitySurvey, because it is cast to
     * one to call nextClick.
     */
    @Override
    public void onSuccess(JSONObject result, int mRequestCode) {
        Log.e(TAG, "onSuccess: " + result);
        utility.hideProgressDialog(dialog);
        ((BaseActivitySurvey) getActivity()).nextClick();
    }

    @Override
    public void onFailure(JSONObject result, int mRequestCode) {
        utility.hideProgressDialog(dialog);
        try {
            // Shows only the first entry of the "message" array; a body without that array just
            // prints the stack trace.
            JSONArray jsonArray = result.getJSONArray("message");
            utility.showToast(jsonArray.getString(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onJsonException(String result, int mRequestCode) {
        // The string callbacks show the raw text as a toast.
        utility.hideProgressDialog(dialog);
        utility.showToast(result.toString());
    }

    @Override
    public void onInvalidAccessToken(String result, int mRequestCode) {
        utility.hideProgressDialog(dialog);
        utility.showToast(result.toString());
    }
}
