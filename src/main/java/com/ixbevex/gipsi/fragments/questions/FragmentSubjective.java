/*
 * Shows a free-text survey question with an input field and Prev and Next buttons. The question
 * comes from a serialized QuestionWithNoOptions in the arguments, or, when that is absent, from a
 * Questions row looked up through greenDAO by the "questionID" argument. In the second case a
 * QuestionWithNoOptions is built from the row, so Next works the same way in both cases. Next
 * trims the input, rejects empty text, and passes a JSON answer holding question id, type and text
 * to BaseActivitySurvey.saveAnswer. makeCall can also post an answer through VolleyServerCall, and
 * the callbacks close its progress dialog and then either move to the next question or show the
 * server's message.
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
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.BaseActivitySurvey;
import com.ixbevex.gipsi.enums.QuestionType;
import com.ixbevex.gipsi.greendao.DailyRoutine;
import com.ixbevex.gipsi.greendao.DaoMaster;
import com.ixbevex.gipsi.greendao.DaoSession;
import com.ixbevex.gipsi.greendao.Questions;
import com.ixbevex.gipsi.greendao.QuestionsDao;
import com.ixbevex.gipsi.interfaces.VolleyServerCallback;
import com.ixbevex.gipsi.networkcalls.VolleyServerCall;
import com.ixbevex.gipsi.questionmodels.QuestionWithNoOptions;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.URLs;
import com.ixbevex.gipsi.utils.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSubjective extends BaseFragment implements View.OnClickListener, VolleyServerCallback {

    private BaseFragment.ViewInterface mCallback;
    /**
     * Only set on the database path in init(View), and Next reads its survey id when isDaily is
     * true.
     */
    private Questions model;
    private EditText editTextInput;
    private BaseActivitySurvey baseActivitySurvey;
    private Utility utility = AppController.getInstance().getUtility();
    private DaoMaster daoMaster = AppController.getInstance().getDaoMaster();
    /**
     * Resolved from the runtime class, so a subclass logs under its own name.
     */
    private String TAG = getClass().getSimpleName();
    private Button nextButton;
    /**
     * Shown by makeCall and hidden in each of the four server callbacks.
     */
    private ProgressDialog dialog;
    private QuestionWithNoOptions options;
    private boolean isDaily;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallback = (BaseFragment.ViewInterface) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params are not resolved against a
        // container.
        View view = inflater.inflate(R.layout.activity_survey_4, null);
        utility.hideKeyboardStatic(getActivity());
        // options is set only when the fragment was built with getInstance, which keeps it in the
        // arguments. Otherwise the question is looked up from the "questionID" argument.
        if (getArguments() != null)
            options = (QuestionWithNoOptions) getArguments().getSerializable("options");
        if (options != null)
            init(view, options);
        else
            init(view);

        return view;
    }

    /**
     * Wires the view from the supplied question; isDaily is not read on this path, so it stays
     * false.
     */
    private void init(View view, QuestionWithNoOptions options) {

        TextView messageView = (TextView) view.findViewById(R.id.textViewMessage);
        editTextInput = (EditText) view.findViewById(R.id.editTextInput);
        String message = options.getQuestionText();

        messageView.setText(message);

        nextButton = (Button) view.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);

        baseActivitySurvey = (BaseActivitySurvey) getActivity();
        Button buttonPrev = (Button) view.findViewById(R.id.prevButton);
        buttonPrev.setOnClickListener(this);
        TextView textViewSerial = (TextView) view.findViewById(R.id.textViewSerial);
        mCallback.onViewUpdate(textViewSerial, buttonPrev, nextButton);


    }

    /**
     * With no arguments nothing is wired: no listeners are set, and editTextInput, options and
     * baseActivitySurvey stay null.
     */
    private void init(final View view) {
        DaoSession daoSession = daoMaster.newSession();
        if (getArguments() != null) {

            String questionID = getArguments().getString("questionID");
            isDaily = getArguments().getBoolean("daily_routine");
            // unique returns the one row whose QuestionId matches; questionID has to match a row,
            // because model.getName is called on the result right away.
            model = daoSession.queryBuilder(Questions.class).
                    where(QuestionsDao.Properties.QuestionId.eq(questionID)).unique();

            TextView messageView = (TextView) view.findViewById(R.id.textViewMessage);
            editTextInput = (EditText) view.findViewById(R.id.editTextInput);
            String message = model.getName();
            messageView.setText(message);
            // Next builds the answer from options, so it is made from the row here.
            options = new QuestionWithNoOptions();
            options.setQuestionId(model.getQuestionId());
            // The type is always the subjective one on this path, whatever the stored row says.
            options.setQuestionType(QuestionType.subjective.getType());

            nextButton = (Button) view.findViewById(R.id.nextButton);
            nextButton.setOnClickListener(this);

            baseActivitySurvey = (BaseActivitySurvey) getActivity();
            Button buttonPrev = (Button) view.findViewById(R.id.prevButton);
            buttonPrev.setOnClickListener(this);
            TextView textViewSerial = (TextView) view.findViewById(R.id.textViewSerial);
            // Lets the host fill in the question number and set up Prev and Next; needs mCallback
            // from onAttach.
            mCallback.onViewUpdate(textViewSerial, buttonPrev, nextButton);


        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.prevButton:
                // baseActivitySurvey is assigned in init, so Prev only works once the view was
                // wired.
                baseActivitySurvey.prevClick();
                break;

            case R.id.nextButton:
                utility.hideKeyboardStatic(getActivity());
                // Trimming turns whitespace-only input into an empty string, which matches("")
                // rejects; typing three spaces shows the provide_input toast.
                String answer = editTextInput.getText().toString().trim();
                if (answer == null || answer.matches("")) {
                    utility.showToast(getString(R.string.provide_input));
                } else {
                    BaseActivitySurvey activity = (BaseActivitySurvey) getActivity();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("survey_question_id", options.getQuestionId());
                        jsonObject.put("answer_type", options.getQuestionType());
                        jsonObject.put("answer", answer);
                        // isDaily can only be true on the database path, where model holds the row
                        // and supplies the survey id.
                        if (isDaily) {
                            DailyRoutine dailyRoutine = new DailyRoutine();
                            dailyRoutine.setJson(jsonObject.toString());
                            dailyRoutine.setSurveyId(model.getSurveyId());

                        }
                        // Keyed by the question id, with the answer text stored as a string.
                        baseActivitySurvey.saveAnswer(options.getQuestionId(), jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        utility.showToast("Something went wrong..!");
                    }
                }
                break;
        }
    }

    /**
     * Same pattern as the other question fragments: the question goes in the field and in the
     * arguments, and onCreateView reads it back from the arguments.
     */
    public static FragmentSubjective getInstance(QuestionWithNoOptions options) {
        FragmentSubjective fragmentSubjective = new FragmentSubjective();
        fragmentSubjective.options = options;
        Bundle bundle = new Bundle();
        bundle.putSerializable("options", options);
        fragmentSubjective.setArguments(bundle);
        return fragmentSubjective;
    }

    /**
     * Offline, only the connection toast is shown and no request is sent. Online, a progress
     * dialog is shown, createAnswerJson wraps data with missionId into the request body, and it is
     * posted with request code 1457. The result comes back to this fragment's VolleyServerCallback
     * methods. Any exception while building or sending is only logged.
     */
    private void makeCall(JSONObject data, String missionId) {
        if (utility.isConnectingToInternet()) {
            dialog = utility.showProgressDialog(getActivity(), "Please wait..");
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject = utility.createAnswerJson(getActivity(), missionId, data);
                VolleyServerCall volleyServerCall = new VolleyServerCall(this);
                volleyServerCall.postWithJSON(URLs.URL_POST_ANSWERS, jsonObject, 1457);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            utility.showInternetToast();
        }
    }

    @Override
    public void onSuccess(JSONObject result, int requestCode) {
        Log.e(TAG, "onSuccess: " + result);
        utility.hideProgressDialog(dialog);
        BaseActivitySurvey baseActivitySurvey = (BaseActivitySurvey) getActivity();
        baseActivitySurvey.nextClick();
    }

    @Override
    public void onFailure(JSONObject result, int requestCode) {
        Log.e(TAG, "onFailure: message = " + result);
        utility.hideProgressDialog(dialog);
        try {
            JSONArray jsonArray = result.getJSONArray("message");
            utility.showToast(jsonArray.getString(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onJsonException(String message, int requestCode) {
        utility.hideProgressDialog(dialog);
        utility.showToast(message.toString());
    }

    @Override
    public void onInvalidAccessToken(String message, int requestCode) {
        utility.hideProgressDialog(dialog);
        utility.showToast(message.toString());
    }
}
