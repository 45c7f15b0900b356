/*
 * Shows one ethnography multiple-choice question as a vertical list of tappable labels, with an
 * optional free-text Other choice, and submits the pick when the done link is pressed. init turns
 * the option strings into labels, replacing the "@123#other" token with an " Other" label followed
 * by a hidden EditText. A tap goes through onClick to clicked, which highlights the label, shows
 * or hides the field, and stores the choice in answer. submitAnswer reads the typed text if the
 * field is visible and saves a JSON answer through the host, adding a flag for conditional
 * questions.
 */
package com.ixbevex.gipsi.fragments.ethnography;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.BaseActivitySurvey;
import com.ixbevex.gipsi.activities.ethnography.EthnographyQuestionActivity;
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

public class EthnographyMCQFragment extends BaseFragment implements View.OnClickListener, VolleyServerCallback {
    private LocationMultipleOptions options;
    LinearLayout parentLayout;
    EditText otherEditText;
    TextView skipTextView;
    private Button prevButton;
    /**
     * Current choice: either a trimmed label set by clicked or the field text copied in by
     * submitAnswer. It is null until the first tap.
     */
    private String answer;
    private List<Options> optionsList;
    TextView questionTextView, doneTextView;
    /**
     * Holds every option label in display order, so clicked can restore the unselected colours on
     * all labels but the tapped one.
     */
    private ArrayList<TextView> tvList = new ArrayList<>();
    private Questions model;
    private String isConditional;
    private EthnographyQuestionActivity ethnographyQuestionActivity;
    private ViewInterface mCallback;
    private Utility utility;
    private ProgressDialog dialog;
    private String TAG = getClass().getSimpleName();
    SavedSharedPreferences sharedPreferences;
    private TextView pointsTextView;

    public EthnographyMCQFragment() {
        this.utility = AppController.getInstance().getUtility();
        sharedPreferences = AppController.getInstance().getSharedPreferences();

    }

    public static EthnographyMCQFragment getInstance(LocationMultipleOptions options) {
        EthnographyMCQFragment fragment = new EthnographyMCQFragment();
        fragment.options = options;
        Bundle bundle = new Bundle();
        bundle.putSerializable("options", options);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Needs the arguments set by getInstance; without them, getArguments() returns null.
        options = (LocationMultipleOptions) getArguments().getSerializable("options");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.ethnography_mcq, container, false);
        // The host must be an EthnographyQuestionActivity for skip and saveAnswer; onSuccess also
        // casts it to BaseActivitySurvey.
        ethnographyQuestionActivity = (EthnographyQuestionActivity) getActivity();
        questionTextView = (TextView) view.findViewById(R.id.questionTextView);
        pointsTextView = (TextView) view.findViewById(R.id.pointsTextView);
        doneTextView = (TextView) view.findViewById(R.id.doneText);
        skipTextView = view.findViewById(R.id.skipText);
        skipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ethnographyQuestionActivity.skip();
            }
        });
        // Taps only change the selection; nothing is saved until this link runs submitAnswer.
        doneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitAnswer();
            }
        });
        // With null options, no labels or question text are built; the question text is set inside
        // init.
        if (options != null) {

            String score = "<b>" + options.getPoints() + "</b> ";
            pointsTextView.setText(Html.fromHtml(score + "<font color='#CCCCCC'>Points</font>"));
            init(options, view);
        }
        return view;
    }

    /**
     * Saves the current answer through one of two saveAnswer calls. options.getConditional() must
     * be non-null, since equalsIgnoreCase is called on it first. A non-conditional question, or a
     * conditional one answered with its first option, takes the plain two-argument path.
     */
    private void submitAnswer() {

        // clicked copies the field text at the moment Other is tapped, when it is usually empty,
        // so the typed text is read again here. A visible field overrides whatever answer held
        // before.
        if (otherEditText != null && otherEditText.getVisibility() == View.VISIBLE) {
            answer = otherEditText.getText().toString();
        }
        // For a conditional question, any non-empty answer other than the first option is saved
        // with the extra true flag, and the method returns. For example, with ["Yes","No"], "No"
        // takes this path and "Yes" falls through.
        if (options.getConditional().equalsIgnoreCase("yes") && answer != null && !answer.isEmpty() && !options.getOptionList().get(0).equals(answer)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ethnography_question_id", options.getQuestionId());
                jsonObject.put("question_points", options.getPoints());
                jsonObject.put("answer_type", options.getQuestionType());
                jsonObject.put("answer", answer);

                // Sends the same fields as the plain path below, through the three-argument
                // saveAnswer with true.
                ethnographyQuestionActivity.saveAnswer(options.getQuestionId(), jsonObject, true);
            } catch (JSONException e) {
                e.printStackTrace();
                utility.showToast("Sorry something went wrong..");
            }
            return;
        }

        // matches("") is true only for the empty string, so whitespace passes: an Other field
        // holding "  " is saved as "  ".
        if (answer != null && !answer.matches("")) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ethnography_question_id", options.getQuestionId());
                jsonObject.put("question_points", options.getPoints());
                jsonObject.put("answer_type", options.getQuestionType());
                jsonObject.put("answer", answer);

                ethnographyQuestionActivity.saveAnswer(options.getQuestionId(), jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
                utility.showToast("Sorry something went wrong..");
            }
        } else {
            // Reached when nothing has been tapped yet, or when Other is chosen and its field is
            // empty.
            utility.showToast(getString(R.string.select_option_to_proceed));
        }
    }

    /**
     * Expects a non-empty option list, since get(0) is read first. The token's position decides
     * the order: when it is first, the list is walked backwards, so Other and its field end up
     * last.
     */
    private void init(LocationMultipleOptions options, View view) {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        parentLayout = (LinearLayout) view.findViewById(R.id.parentLayoutOptions);
        ArrayList<String> optionList = options.getOptionList();

        questionTextView.setText(options.getQuestionText());
        View optionView;
        // For ["@123#other","Red","Blue"], the labels appear as Blue, Red, Other, followed by the
        // hidden field. Without the token first, options keep their given order.
        if (optionList.get(0).equals("@123#other")) {
            for (int i = optionList.size() - 1; i >= 0; i--) {
                String option = optionList.get(i);

                // Entries equal to "Other#" after trimming, in any case, get no label at all.
                if (option.trim().equalsIgnoreCase("Other#")) {
                    continue;
                }

                optionView = inflater.inflate(R.layout.location_options_mcq, parentLayout, false);
                TextView optionTextView = (TextView) optionView.findViewById(R.id.textViewOption);
                optionTextView.setText(option);
                optionTextView.setOnClickListener(this);

                parentLayout.addView(optionView);

                // The label check trims and ignores case, but the field below is added only on an
                // exact match, so " @123#other" gets an " Other" label with no field behind it.
                if (option.trim().equalsIgnoreCase("@123#other")) {
                    optionTextView.setText(" Other");
                } else {
                    optionTextView.setText(option);
                }


                if (option.equals("@123#other")) {
                    View otherView = inflater.inflate(R.layout.single_edittext, parentLayout, false);
                    otherEditText = (EditText) otherView.findViewById(R.id.editTextOther);
                    otherEditText.setVisibility(View.GONE);
                    parentLayout.addView(otherEditText);
                }
                tvList.add(optionTextView);
            }
        } else {
            for (int i = 0; i < optionList.size(); i++) {
                String option = optionList.get(i);

                if (option.trim().equalsIgnoreCase("Other#")) {
                    continue;
                }

                optionView = inflater.inflate(R.layout.location_options_mcq, parentLayout, false);
                TextView optionTextView = (TextView) optionView.findViewById(R.id.textViewOption);
                optionTextView.setText(option);
                optionTextView.setOnClickListener(this);

                parentLayout.addView(optionView);

                if (option.trim().equalsIgnoreCase("@123#other")) {
                    optionTextView.setText(" Other");
                } else {
                    optionTextView.setText(option);
                }

                if (option.equals("@123#other")) {
                    View otherView = inflater.inflate(R.layout.single_edittext, parentLayout, false);
                    otherEditText = (EditText) otherView.findViewById(R.id.editTextOther);
                    otherEditText.setVisibility(View.GONE);
                    parentLayout.addView(otherEditText);
                }
                tvList.add(optionTextView);
            }
        }
    }

    /**
     * Only the option labels use this fragment as their click listener, and all of them share the
     * textViewOption id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.textViewOption) {
            clicked((TextView) v);
        }
    }


    /**
     * The tapped label turns mcq_check with white text, and every other label goes back to
     * yellow_bg with pink_bg text. The choice itself lives only in answer.
     */
    private void clicked(TextView v) {

        utility.hideKeyboardStatic(getActivity());
        v.setBackgroundColor(getResources().getColor(R.color.mcq_check));
        v.setTextColor(getResources().getColor(R.color.white));
        Log.e(TAG, "clicked: Clicked Text = " + v.getText().toString());
        // Matches the " Other" text that init writes for the token; an option whose own text is "
        // other" is treated the same way.
        if (v.getText().toString().equalsIgnoreCase(" Other")) {
            if (otherEditText != null) {
                // Forces the soft keyboard open for the field right after hideKeyboardStatic
                // closed it. If no field exists, tapping Other changes only colours, and answer
                // keeps its previous value.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(otherEditText, 0);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);


                otherEditText.setVisibility(View.VISIBLE);
                answer = otherEditText.getText().toString();
            }
        } else {
            // Picking any other label hides the field, so submitAnswer no longer reads it, and the
            // trimmed label becomes the answer.
            if (otherEditText != null) {
                otherEditText.setVisibility(View.GONE);
                answer = v.getText().toString().trim();
            } else {
                answer = v.getText().toString().trim();
            }
        }

        for (int i = 0; i < tvList.size(); i++) {
            TextView textView = tvList.get(i);
            if (textView != v) {
                textView.setBackgroundColor(getResources().getColor(R.color.yellow_bg));
                textView.setTextColor(getResources().getColor(R.color.pink_bg));
            }
        }
        Log.e(TAG, "onClick: answer = " + answer);
    }

    /**
     * Moves the survey on after a successful response; the host must also be a BaseActivitySurvey,
     * or this cast throws ClassCastException.
     */
    @Override
    public void onSuccess(JSONObject result, int requestId) {
        Log.e(TAG, "onSuccess: " + result);
        utility.hideProgressDialog(dialog);
        ((BaseActivitySurvey) getActivity()).nextClick();
    }

    /**
     * Toasts the first entry of the "message" array; a missing key or an empty array only prints
     * the JSONException.
     */
    @Override
    public void onFailure(JSONObject error, int requestId) {
        utility.hideProgressDialog(dialog);
        JSONArray message = null;
        try {
            message = error.getJSONArray("message");
            utility.showToast(message.getString(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onJsonException(String error, int requestId) {
        utility.hideProgressDialog(dialog);
        utility.showToast(error.toString());
    }

    @Override
    public void onInvalidAccessToken(String error, int requestId) {
        utility.hideProgressDialog(dialog);
        utility.showToast(error.toString());
    }
}
