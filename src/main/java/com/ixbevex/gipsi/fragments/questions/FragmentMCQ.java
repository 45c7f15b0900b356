/*
 * Shows a single-choice survey question as a column of tappable text rows, one of which may be an
 * "Other" row with a free-text box, and sends the chosen answer to the host survey activity.
 * getInstance stores the model in the arguments, onCreateView reads it back, and init builds the
 * rows and wires the buttons. Tapping a row runs clicked, which records the answer and recolours
 * the rows. Next validates the answer and calls saveAnswer, adding an extra true flag when a
 * conditional question gets an answer other than its first option. The VolleyServerCallback
 * methods close the progress dialog, then either advance with nextClick or show the server's
 * message.
 */
package com.ixbevex.gipsi.fragments.questions;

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
import com.ixbevex.gipsi.greendao.Options;
import com.ixbevex.gipsi.greendao.Questions;
import com.ixbevex.gipsi.interfaces.VolleyServerCallback;
import com.ixbevex.gipsi.questionmodels.MultipleOptions;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMCQ extends BaseFragment implements View.OnClickListener, VolleyServerCallback {

    private MultipleOptions options;
    /**
     * Receives each option row and the Other edit box, in display order.
     */
    LinearLayout optionsLayout;

    private List<Options> optionsList;

    private Utility utility = AppController.getInstance().getUtility();
    private TextView textViewSerial;
    private Button prevButton;
    private Button nextButton;
    private ProgressDialog dialog;
    private BaseActivitySurvey baseActivitySurvey;
    /**
     * Stays null when no option equals the other marker exactly. Otherwise it starts hidden and is
     * shown only while the Other row is the selected one.
     */
    EditText editTextOther;
    private String isConditional;
    /**
     * Every option row built by init, in display order. clicked uses it to reset the colours of
     * all rows except the tapped one.
     */
    private ArrayList<TextView> tvList = new ArrayList<TextView>();
    private Questions model;
    /**
     * Text of the current choice. It is null until a row is tapped, then holds either the trimmed
     * label of a normal row or the Other box text, which onClick re-reads when Next is pressed.
     */
    private String answer;
    private String TAG = getClass().getSimpleName();
    /**
     * Set in onAttach when the host implements ViewInterface. init hands it the serial label and
     * both buttons so the host can fill and show them.
     */
    private BaseFragment.ViewInterface mCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement ViewInterface, mCallback stays null and the exception
            // is only printed.
            mCallback = (BaseFragment.ViewInterface) context;

        } catch (ClassCastException e) {
            e.printStackTrace();
        }

    }

    /**
     * The model is also kept in the arguments Bundle, so a fragment re-created by the system reads
     * it back in onCreateView.
     */
    public static FragmentMCQ getInstance(MultipleOptions model) {
        FragmentMCQ fragmentMCQ = new FragmentMCQ();
        fragmentMCQ.options = model;
        Bundle bundle = new Bundle();
        bundle.putSerializable("options", model);
        fragmentMCQ.setArguments(bundle);
        return fragmentMCQ;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mcq, container, false);
        utility.hideKeyboardStatic(getActivity());
        // Read from the arguments rather than the field, since a re-created fragment has only the
        // Bundle. A null model leaves the view with no options and no button listeners.
        options = (MultipleOptions) getArguments().getSerializable("options");
        if (options != null) {
            init(options, view);
        }
        return view;
    }


    private void init(MultipleOptions model, View view) {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        TextView questionTextView = (TextView) view.findViewById(R.id.textViewMessage);
        questionTextView.setText(model.getQuestionText());

        optionsLayout = (LinearLayout) view.findViewById(R.id.parentLayoutOptions);

        // The get(0) below needs at least one option, or it throws IndexOutOfBoundsException.
        ArrayList<String> optionsList = model.getOptionList();
        View inflatedLayoutOptions;

        isConditional = model.getConditional();
        // An entry equal to otherMarker becomes a row labelled " Other", and the leading space
        // matters because clicked compares against it. Its edit box is added right after that row.
        // Entries matching hiddenOther, trimmed and ignoring case, get no row at all.
        String otherMarker = "@123#other";
        String hiddenOther = "Other#";
        // When the list starts with the "other" marker, the options are shown in reverse order
        if (optionsList.get(0).equals(otherMarker)) {
            // Example: ["@123#other", "Red", "Blue"] gives rows Blue, Red, Other, so the Other row
            // and its box come last.
            for (int i = optionsList.size() - 1; i >= 0; i--) {
                String option = optionsList.get(i);
                if (!option.trim().equalsIgnoreCase(hiddenOther)) {
                    inflatedLayoutOptions = inflater.inflate(R.layout.options_mcq, optionsLayout, false);
                    TextView textViewOption = (TextView) inflatedLayoutOptions.findViewById(R.id.textViewOption);
                    // This text is replaced just below by either the Other label or the option
                    // itself.
                    textViewOption.setText(option);
                    textViewOption.setOnClickListener(this);
                    optionsLayout.addView(inflatedLayoutOptions);
                    // This label test trims and ignores case, while the edit-box test below needs
                    // an exact match to the marker.
                    if (option.trim().equalsIgnoreCase(otherMarker)) {
                        textViewOption.setText(" Other");
                    } else {
                        textViewOption.setText(option);
                    }

                    if (option.equals(otherMarker)) {
                        View editLayout = inflater.inflate(R.layout.single_edittext, optionsLayout, false);
                        editTextOther = (EditText) editLayout.findViewById(R.id.editTextOther);
                        editTextOther.setVisibility(View.GONE);
                        optionsLayout.addView(editTextOther);
                    }
                    tvList.add(textViewOption);
                }

            }
        } else {

            // Builds rows the same way as the loop above, but in list order.
            for (int i = 0; i < optionsList.size(); i++) {
                String option = optionsList.get(i);
                if (!option.trim().equalsIgnoreCase(hiddenOther)) {
                    inflatedLayoutOptions = inflater.inflate(R.layout.options_mcq, optionsLayout, false);
                    TextView textViewOption = (TextView) inflatedLayoutOptions.findViewById(R.id.textViewOption);
                    textViewOption.setText(option);
                    textViewOption.setOnClickListener(this);
                    optionsLayout.addView(inflatedLayoutOptions);
                    if (option.trim().equalsIgnoreCase(otherMarker)) {
                        textViewOption.setText(" Other");
                    } else {
                        textViewOption.setText(option);
                    }

                    if (option.equals(otherMarker)) {
                        View editLayout = inflater.inflate(R.layout.single_edittext, optionsLayout, false);
                        editTextOther = (EditText) editLayout.findViewById(R.id.editTextOther);
                        editTextOther.setVisibility(View.GONE);
                        optionsLayout.addView(editTextOther);
                    }
                    tvList.add(textViewOption);
                }
            }

        }
        nextButton = (Button) view.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
        baseActivitySurvey = (BaseActivitySurvey) getActivity();
        prevButton = (Button) view.findViewById(R.id.prevButton);
        prevButton.setOnClickListener(this);
        textViewSerial = (TextView) view.findViewById(R.id.textViewSerial);
        // Lets the host activity fill the serial label and set up the previous and next buttons.
        mCallback.onViewUpdate(textViewSerial, prevButton, nextButton);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Every option row shares this id, so one case covers all of them.
            case R.id.textViewOption: {
                clicked((TextView) v);
                break;
            }

            case R.id.prevButton: {
                baseActivitySurvey.prevClick();
                break;
            }
            case R.id.nextButton: {
                utility.hideKeyboardStatic(getActivity());
                Log.e(TAG, "onClick: answer = " + answer);
                // While the Other box is showing, its current text replaces the answer. clicked
                // read the box when the row was tapped, before anything was typed.
                if (editTextOther != null && editTextOther.getVisibility() == View.VISIBLE)
                    answer = editTextOther.getText().toString();
                // For a conditional question, a non-empty answer other than the first option is
                // saved with the extra true flag and returns early. Example: first option "Yes"
                // with answer "No" takes this path, while answer "Yes" falls through.
                if (options.getConditional().equalsIgnoreCase("yes") && (answer != null && !answer.isEmpty() && !options.getOptionList().get(0).equals(answer))) {
                    try {
                        JSONObject params = new JSONObject();
                        params.put("survey_question_id", options.getQuestionId());
                        params.put("answer_type", options.getQuestionType());
                        params.put("answer", answer);
                        baseActivitySurvey.saveAnswer(options.getQuestionId(), params, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        utility.showToast("Sorry something went wrong..");
                    }
                    return;
                }
                // matches("") is true only for the empty string, so an Other answer made only of
                // spaces still passes.
                if (answer == null || answer.matches("")) {
                    utility.showToast(getString(R.string.select_option_to_proceed));
                    break;
                }
                try {
                    JSONObject params = new JSONObject();
                    params.put("survey_question_id", options.getQuestionId());
                    params.put("answer_type", options.getQuestionType());
                    params.put("answer", answer);
                    // Reached for non-conditional questions, and for a conditional question
                    // answered with its first option. This call omits the extra flag.
                    baseActivitySurvey.saveAnswer(options.getQuestionId(), params);
                } catch (JSONException e) {
                    e.printStackTrace();
                    utility.showToast("Sorry something went wrong..");
                }
                break;
            }
        }
    }

    /**
     * Highlights the tapped row, records its answer and shows or hides the Other box. The loop
     * then paints every other row in the unselected colours, so only one row looks selected.
     */
    private void clicked(TextView tv) {

        tv.setBackgroundColor(getResources().getColor(R.color.mcq_check));
        tv.setTextColor(getResources().getColor(R.color.white));

        Log.e(TAG, "clicked: Clicked Text = " + tv.getText().toString());

        if (tv.getText().toString().equalsIgnoreCase(" Other")) {
            if (editTextOther != null) {
                editTextOther.setVisibility(View.VISIBLE);
                // Often empty at this moment; onClick replaces it with the box text when Next is
                // pressed.
                answer = editTextOther.getText().toString();
            }
        } else {
            if (editTextOther != null) {
                // Hiding the box also stops onClick from overriding this answer with earlier Other
                // text.
                editTextOther.setVisibility(View.GONE);
                answer = tv.getText().toString().trim();
            } else {
                answer = tv.getText().toString().trim();
            }
        }

        for (int i = 0; i < tvList.size(); i++) {
            TextView tv1 = tvList.get(i);
            if (tv1 != tv) {
                tv1.setBackgroundColor(getResources().getColor(R.color.yellow_bg));
                tv1.setTextColor(getResources().getColor(R.color.pink_bg));
            }
        }
    }

    @Override
    public void onSuccess(JSONObject response, int tag) {
        // A successful save moves the survey on to the next question.
        Log.e(TAG, "onSuccess: " + response);
        utility.hideProgressDialog(dialog);
        ((BaseActivitySurvey) getActivity()).nextClick();
    }

    @Override
    public void onFailure(JSONObject response, int tag) {
        utility.hideProgressDialog(dialog);
        try {
            // Shows only the first entry of the response's "message" array. A response without
            // that array only prints the JSONException.
            JSONArray warning = response.getJSONArray("message");
            utility.showToast(warning.getString(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onJsonException(String msg, int tag) {
        utility.hideProgressDialog(dialog);
        // This and onInvalidAccessToken both show the received message text as it is.
        utility.showToast(msg.toString());
    }


    @Override
    public void onInvalidAccessToken(String msg, int tag) {
        utility.hideProgressDialog(dialog);
        utility.showToast(msg.toString());
    }
}
