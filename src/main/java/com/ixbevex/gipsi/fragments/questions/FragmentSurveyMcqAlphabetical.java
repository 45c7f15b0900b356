/*
 * Shows a question whose answer is a single letter picked with a seek bar, and hands that letter
 * to the host survey activity. onAttach stores the ViewInterface host, which init then uses to set
 * up the serial text and the previous and next buttons. The seek bar listener rewrites the shared
 * letter field as the bar moves. The next button reads that field to build the answer JSON.
 * makeCall and the server callbacks share the dialog field for the progress dialog.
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
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.BaseActivitySurvey;
import com.ixbevex.gipsi.greendao.DaoMaster;
import com.ixbevex.gipsi.greendao.Questions;
import com.ixbevex.gipsi.interfaces.VolleyServerCallback;
import com.ixbevex.gipsi.networkcalls.VolleyServerCall;
import com.ixbevex.gipsi.questionmodels.QuestionWithNoOptions;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.URLs;
import com.ixbevex.gipsi.utils.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSurveyMcqAlphabetical extends BaseFragment implements View.OnClickListener, VolleyServerCallback {
    private Button nextButton;
    private ViewInterface mCallback;
    private Questions model;
    /**
     * 26 letters at indexes 0 to 25. The seek bar progress is mapped onto these in reverse.
     */
    private String[] alphabet = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private String TAG = getClass().getSimpleName();
    private Utility utility = AppController.getInstance().getUtility();
    private DaoMaster daoMaster = AppController.getInstance().getDaoMaster();
    private ProgressDialog dialog;
    private QuestionWithNoOptions options;
    private BaseActivitySurvey baseActivitySurvey;
    /**
     * Stays "A" until the seek bar reports a change, so an untouched bar submits "A" whatever its
     * starting position.
     */
    private String letter = "A";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host is not a ViewInterface, mCallback stays null and init fails at
            // onViewUpdate.
            mCallback = (BaseFragment.ViewInterface) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_survey_7, container, false);

        Utility.hideKeyboardStatic(getActivity());

        // Options come from getInstance()'s arguments. When it is null, no views are wired and the
        // buttons do nothing.
        options = (QuestionWithNoOptions) getArguments().getSerializable("options");
        if (options != null) {
            init(view, options);
        }
        return view;
    }

    private void init(final View view, final QuestionWithNoOptions options) {
        TextView textViewQuestion = (TextView) view.findViewById(R.id.textViewMessage);
        // final so the anonymous seek bar listener below can write to it.
        final TextView textViewAlphabet = (TextView) view.findViewById(R.id.textviewAlphabet);
        nextButton = (Button) view.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
        baseActivitySurvey = (BaseActivitySurvey) getActivity();
        Button prevButton = (Button) view.findViewById(R.id.prevButton);
        prevButton.setOnClickListener(this);
        TextView textViewSerial = (TextView) view.findViewById(R.id.textViewSerial);
        // The host activity fills in the serial text and sets up the previous and next buttons.
        mCallback.onViewUpdate(textViewSerial, prevButton, nextButton);
        SeekBar mySeekBar = (SeekBar) view.findViewById(R.id.mySeekBar);

        textViewQuestion.setText(options.getQuestionText());


        mySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar,
                                          int progress, boolean fromUser) {


                Log.e(TAG, "alphabet length: "+alphabet.length+" progress value"+progress);
                // Progress outside 0 to 25 is ignored and letter keeps its last value. Example:
                // progress 3 gives index 22, "W", and progress 0 gives "Z".
                if(progress<alphabet.length&&progress>-1)
                {
                    // progress 0 maps to Z, the highest progress to A
                    letter =  alphabet[25-progress];
                    textViewAlphabet.setText(letter);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.prevButton:
                baseActivitySurvey.prevClick();
                break;
            case R.id.nextButton:
                // matches("") is true only for the empty string, so this catches a null or empty
                // letter before anything is saved.
                if (letter == null || letter.matches("")) {
                    utility.showToast("Sorry Something went wrong");
                    return;
                }
                BaseActivitySurvey activity = (BaseActivitySurvey) getActivity();
                try {
                    // Example result: {"survey_question_id": 7, "answer_type": "alphabet",
                    // "answer": "W"}.
                    JSONObject finalJsonObject = new JSONObject();
                    finalJsonObject.put("survey_question_id", options.getQuestionId());
                    finalJsonObject.put("answer_type", options.getQuestionType());
                    finalJsonObject.put("answer", letter);
                    // The activity stores the answer and moves on. This fragment does not post
                    // here.
                    baseActivitySurvey.saveAnswer(options.getQuestionId(), finalJsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    utility.showToast("Sorry Something went wrong");
                }
                break;

        }
    }


    /**
     * Posts only when connected, otherwise shows the offline toast. Request id 1457 is passed back
     * to the callbacks. The dialog field lets each callback close the progress dialog.
     */
    private void makeCall(JSONObject formdata, String missionId) {
        if (utility.isConnectingToInternet()) {
            dialog = utility.showProgressDialog(getActivity(), "Please wait..");
            try {
                JSONObject parentJson = utility.createAnswerJson(getActivity(), missionId, formdata);

                VolleyServerCall serverCall = new VolleyServerCall(this);

                serverCall.postWithJSON(URLs.URL_POST_ANSWERS, parentJson, 1457);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {


            utility.showInternetToast();
        }
    }

    /**
     * A no-op until init has set nextButton.
     */
    public void setFinishButton() {
        if (nextButton != null)
            nextButton.setText(getResources().getString(R.string.finish));
    }

    /**
     * Options are kept in the arguments too, so a system-recreated instance has them.
     */
    public static FragmentSurveyMcqAlphabetical getInstance(QuestionWithNoOptions options) {
        FragmentSurveyMcqAlphabetical fragmentSurvey = new FragmentSurveyMcqAlphabetical();
        fragmentSurvey.options = options;
        Bundle bundle = new Bundle();
        bundle.putSerializable("options", options);
        fragmentSurvey.setArguments(bundle);
        return fragmentSurvey;
    }

    @Override
    public void onSuccess(JSONObject response, int requestCode) {
        Log.e(TAG, "onSuccess: " + response);
        // Closes the dialog before asking the activity for the next question.
        utility.hideProgressDialog(dialog);
        ((BaseActivitySurvey) getActivity()).nextClick();
    }

    @Override
    public void onFailure(JSONObject response, int requestCode) {

        utility.hideProgressDialog(dialog);

        try {
            // The error body must hold a "message" array. Its first entry is shown, and if either
            // is missing only a stack trace is printed.
            JSONArray jsonArray = response.getJSONArray("message");


            utility.showToast(jsonArray.getString(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onJsonException(String message, int requestId) {
        utility.hideProgressDialog(dialog);
        // The message passes through unchanged, since toString on a String returns itself.
        utility.showToast(message.toString());
    }

    @Override
    public void onInvalidAccessToken(String message, int requestId) {
        utility.hideProgressDialog(dialog);
        utility.showToast(message.toString());

    }
}
