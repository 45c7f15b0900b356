/*
 * Shows an ethnography question answered with free text and passes the typed answer to the host
 * activity. getInstance stores the question in the arguments; onCreateView reads it back, raises
 * the soft keyboard and calls init, which binds the question text and points and wires the skip
 * link and the submit button. submit trims the input, rejects an empty answer with a toast, and
 * otherwise builds a JSON answer and hands it to EthnographyQuestionActivity.saveAnswer. The
 * VolleyServerCallback methods hide the progress dialog and either call the host's nextClick or
 * show an error toast.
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
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.BaseActivitySurvey;
import com.ixbevex.gipsi.activities.ethnography.EthnographyQuestionActivity;
import com.ixbevex.gipsi.fragments.questions.BaseFragment;
import com.ixbevex.gipsi.greendao.DailyRoutine;
import com.ixbevex.gipsi.greendao.DaoMaster;
import com.ixbevex.gipsi.greendao.Questions;
import com.ixbevex.gipsi.interfaces.VolleyServerCallback;
import com.ixbevex.gipsi.questionmodels.LocationQuestionWithNoOptions;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EthnographySubjectiveFragment extends BaseFragment implements VolleyServerCallback {

    private TextView questionTextView,pointsTextView;
    private Button submitButton;
    private EditText editTextInput;
    private ProgressDialog dialog;
    private ViewInterface mCallback;
    private Questions model;
    private LocationQuestionWithNoOptions options;
    private Utility utility = AppController.getInstance().getUtility();
    private DaoMaster daoMaster = AppController.getInstance().getDaoMaster();
    private EthnographyQuestionActivity ethnographyQuestionActivity;
    private TextView skipText;
    private boolean isDaily;
    private String TAG = getClass().getSimpleName();
    SavedSharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences();




    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requires the arguments set by getInstance; a fragment made without them gets null from
        // getArguments() and throws here.
        options = (LocationQuestionWithNoOptions) getArguments().getSerializable("options");
        View view = inflater.inflate(R.layout.ethnography_subjective, null);

        if(options != null) {

            // Keeps the keyboard visible on entry, and ADJUST_RESIZE shrinks the window to the
            // space above the keyboard.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);


            imm.showSoftInput(editTextInput, 0);
            // SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);



            // init is skipped without options, leaving the layout's default text and no click
            // listeners.
            init(view,options);
        }
        return view;
    }

    private void init(View view, LocationQuestionWithNoOptions options) {
        // Assumes the host is an EthnographyQuestionActivity; skip and saveAnswer are called on
        // it.
        ethnographyQuestionActivity = ((EthnographyQuestionActivity) getActivity());
        editTextInput = view.findViewById(R.id.editTextInput);
        submitButton = view.findViewById(R.id.submitButton);
        questionTextView = view.findViewById(R.id.questionTextView);
        pointsTextView = view.findViewById(R.id.pointsTextView);
        skipText = view.findViewById(R.id.skipText);


        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The activity decides what skipping means; this fragment saves nothing.
                ethnographyQuestionActivity.skip();

            }
        });



        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });




        if (options != null) {
            // With 5 points the label renders a bold 5 followed by a grey "Points".
            String points = "<b>" + options.getPoints() + "</b> ";
            pointsTextView.setText(Html.fromHtml(points + "<font color='#CCCCCC'>" + "Points" + "</font>"));
            questionTextView.setText(options.getQuestionText());
        }



    }

    private void submit() {

        utility.hideKeyboardStatic(getActivity());
        // Trimming makes whitespace-only input count as empty: "   " becomes "", which matches ""
        // and leads to the provide_input toast.
        String input = editTextInput.getText().toString().trim();

        // matches("") is true only for the empty string, so this accepts any non-blank answer.
        if (input != null && !input.matches("")) {
            try {
                // Answer payload: question id, points, question type and the trimmed text.
                JSONObject json = new JSONObject();
                json.put("ethnography_question_id", options.getQuestionId());
                json.put("question_points", options.getPoints());
                json.put("answer_type", options.getQuestionType());
                json.put("answer", input);
                if (isDaily) {
                    //daily routine
                    DailyRoutine routine = new DailyRoutine();
                    routine.setJson(json.toString());
                    routine.setSurveyId(model.getSurveyId());
                }
                // Saving and whatever follows is left to the activity, which gets the question id
                // and the JSON.
                ethnographyQuestionActivity.saveAnswer(options.getQuestionId(), json);

            } catch (JSONException e) {
                // On a JSONException no answer is saved and only a generic toast is shown.
                e.printStackTrace();
                utility.showToast("Something went wrong..!");
            }
        } else {
            utility.showToast(getString(R.string.provide_input));
        }

    }

    /**
     * options is also kept in the arguments, so a system-recreated instance reads it back in
     * onCreateView.
     */
    public static EthnographySubjectiveFragment getInstance(LocationQuestionWithNoOptions options) {
        EthnographySubjectiveFragment fragment = new EthnographySubjectiveFragment();
        fragment.options = options;
        Bundle bundle = new Bundle();
        bundle.putSerializable("options", options);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onSuccess(JSONObject result, int tag) {
        Log.e(TAG, "onSuccess: " + result);
        // The dialog is hidden before the host's nextClick moves on; the cast requires the host to
        // extend BaseActivitySurvey.
        utility.hideProgressDialog(dialog);
        ((BaseActivitySurvey)getActivity()).nextClick();

    }

    @Override
    public void onFailure(JSONObject result, int tag) {
        Log.e(TAG, "onFailure: message = " + result);
        utility.hideProgressDialog(dialog);
        // Shows the first entry of the "message" array; a missing key or an empty array is only
        // logged, with no toast.
        try {
            JSONArray message = result.getJSONArray("message");
            utility.showToast(message.getString(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onJsonException(String result, int tag) {
        utility.hideProgressDialog(dialog);
        // The raw result string is shown as the toast text.
        utility.showToast(result.toString());
    }

    @Override
    public void onInvalidAccessToken(String result, int tag) {
        utility.hideProgressDialog(dialog);
        utility.showToast(result.toString());
    }
}
