/*
 * Shows one feedback question in which each of its first one or two options gets a column of
 * rating rows, and turns the user's picks into an answer JSON. onCreateView reads a FeedbackModel
 * from the fragment arguments. init binds the texts and buttons and hands the serial view and
 * buttons to the attached context through ViewInterface. For each column, addView inflates one row
 * per main parameter, each with up to three radio buttons, and records the rows in questionFirst
 * or questionSecond. On Next, onClick walks those lists in order, requires a pick in every row and
 * passes the built JSON to the activity's saveAnswer. makeCall and the Volley callbacks post an
 * answer to the server and step the survey forward on success, sharing the dialog field between
 * them.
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
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.BaseActivitySurvey;
import com.ixbevex.gipsi.greendao.DaoMaster;
import com.ixbevex.gipsi.greendao.Options;
import com.ixbevex.gipsi.greendao.Questions;
import com.ixbevex.gipsi.interfaces.VolleyServerCallback;
import com.ixbevex.gipsi.networkcalls.VolleyServerCall;
import com.ixbevex.gipsi.questionmodels.FeedbackModel;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.URLs;
import com.ixbevex.gipsi.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFeedbackParam extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, VolleyServerCallback {


    private View view;
    /**
     * Set in onAttach when the attaching context implements ViewInterface; init passes it the
     * serial view and both navigation buttons.
     */
    private ViewInterface mCallback;
    private Utility utility = AppController.getInstance().getUtility();
    private TextView textViewSerial;
    private Button nextButton, prevButton;
    private BaseActivitySurvey baseActivitySurvey;
    private ArrayList<String> subQuestion;
    private List<Options> optionsList;
    private DaoMaster daoMaster = AppController.getInstance().getDaoMaster();
    private Questions model;
    private static final int GET = 145;
    /**
     * Shown by makeCall and hidden by each of the four server callbacks, so it links a request to
     * its response.
     */
    private ProgressDialog dialog;
    private String TAG = getClass().getSimpleName();
    private LayoutInflater inflater;
    /**
     * Question data read from the arguments; onClick takes the question id and type from it for
     * the answer JSON.
     */
    private FeedbackModel options;
    private TextView textViewQuestionFirst;
    private TextView textViewQuestionSecond;
    /**
     * Row views of the first and second column, in the order addView created them; onClick reads
     * them back in that order, so answer index i lines up with main parameter i.
     */
    private ArrayList<View> questionFirst = new ArrayList<>();
    private ArrayList<View> questionSecond = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that is not a ViewInterface only has the ClassCastException printed, which
        // leaves mCallback unset.
        try {
            mCallback = (ViewInterface) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so it is not attached to container here; the returned view is
        // what the framework places on screen.
        view = inflater.inflate(R.layout.activity_survey_16, null);
        // Stored before init runs, because addView inflates every row through this field.
        this.inflater = inflater;
        baseActivitySurvey = (BaseActivitySurvey) getActivity();
        try {
            // options is set by getInstance and kept in the arguments, so a re-created fragment
            // reads it back; a fragment built any other way shows only the bare layout.
            options = (FeedbackModel) getArguments().getSerializable("options");
            if (options != null) {
                init(view, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Binds the question text and navigation buttons, then fills one or two option columns from
     * the model's option list by way of addView.
     */
    private void init(View view, FeedbackModel model) {

        textViewSerial = (TextView) view.findViewById(R.id.textViewSerial);
        TextView textViewMessage = (TextView) view.findViewById(R.id.textViewMessage);
        textViewQuestionFirst = (TextView) view.findViewById(R.id.questionFirst);
        textViewQuestionSecond = (TextView) view.findViewById(R.id.questionSecond);
        LinearLayout layoutOption1 = (LinearLayout) view.findViewById(R.id.layoutOption1);
        LinearLayout layoutOption2 = (LinearLayout) view.findViewById(R.id.layoutOption2);
        prevButton = (Button) view.findViewById(R.id.prevButton);
        prevButton.setOnClickListener(this);
        nextButton = (Button) view.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
        // Passes the serial view and both buttons to the context so it can fill or adjust them;
        // the buttons already route their clicks to this fragment's onClick.
        mCallback.onViewUpdate(textViewSerial, prevButton, nextButton);

        textViewMessage.setText(model.getQuestionText());

        // Above 1, only the first two entries of getOptionList are used, one per column; with
        // three options, for example, the third one is not shown. Otherwise only the first column
        // is filled, and questionSecond stays empty.
        if (model.getListSize() > 1) {
            FeedbackModel.Options optionsFirst = model.getOptionList().get(0);
            FeedbackModel.Options optionsSecond = model.getOptionList().get(1);

            textViewQuestionFirst.setText(optionsFirst.getOptionName());
            textViewQuestionSecond.setText(optionsSecond.getOptionName());

            addView(questionFirst,
                    layoutOption1,
                    optionsFirst.getMainParamList(),
                    optionsFirst.getOptionItemList()
            );

            addView(questionSecond,
                    layoutOption2,
                    optionsSecond.getMainParamList(),
                    optionsSecond.getOptionItemList()
            );
        } else {
            // Needs at least one option; get(0) on an empty list throws, and the catch in
            // onCreateView then stops the binding.
            FeedbackModel.Options optionsFirst = model.getOptionList().get(0);
            textViewQuestionFirst.setText(optionsFirst.getOptionName());
            addView(questionFirst,
                    layoutOption1,
                    optionsFirst.getMainParamList(),
                    optionsFirst.getOptionItemList()
            );
        }
    }

    /**
     * Adds one row to layout for each entry of mainParamList, titled with that entry, and offers
     * the same optionItemList choices in every row; each row is also appended to questionViews.
     */
    private void addView(ArrayList<View> questionViews, LinearLayout layout, ArrayList<String> mainParamList, ArrayList<String> optionItemList) {
        for (int i = 0; i < mainParamList.size(); i++) {
            // Each row is inflated fresh, so every main parameter gets its own radio group and
            // keeps its own selection.
            View view = inflater.inflate(R.layout.layout_feedback_param, null);
            TextView textViewHead = (TextView) view.findViewById(R.id.textViewHead);
            textViewHead.setText(mainParamList.get(i));

            final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
            final RadioButton option1 = (RadioButton) view.findViewById(R.id.option1);
            final RadioButton option2 = (RadioButton) view.findViewById(R.id.option2);
            final RadioButton option3 = (RadioButton) view.findViewById(R.id.option3);

            // All three buttons start hidden and are then shown according to how many option items
            // there are.
            option1.setVisibility(View.GONE);
            option2.setVisibility(View.GONE);
            option3.setVisibility(View.GONE);

            // Example: the items Good, Average and Poor show all three buttons with those labels;
            // two items show option1 and option2, and option3 stays gone.
            if (optionItemList.size() == 3) {
                option1.setVisibility(View.VISIBLE);
                option2.setVisibility(View.VISIBLE);
                option3.setVisibility(View.VISIBLE);

                option1.setText(optionItemList.get(0));
                option2.setText(optionItemList.get(1));
                option3.setText(optionItemList.get(2));
            } else if (optionItemList.size() == 2) {
                option1.setVisibility(View.VISIBLE);
                option2.setVisibility(View.VISIBLE);

                option1.setText(optionItemList.get(0));
                option2.setText(optionItemList.get(1));
            } else {
                option1.setVisibility(View.VISIBLE);
                option1.setText(optionItemList.get(0));
            }

            // All three buttons start in the unselected style of white text on dark green, hidden
            // buttons included.
            option1.setTextColor(getResources().getColor(R.color.white));
            option2.setTextColor(getResources().getColor(R.color.white));
            option3.setTextColor(getResources().getColor(R.color.white));

            option1.setBackgroundColor(getResources().getColor(R.color.green_button_dark_bg));
            option2.setBackgroundColor(getResources().getColor(R.color.green_button_dark_bg));
            option3.setBackgroundColor(getResources().getColor(R.color.green_button_dark_bg));

            // The radio group keeps only one button checked; these listeners only repaint, so the
            // checked button is yellow with black text and the other two are green with white
            // text.
            option1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (option1.isChecked()) {
                        option1.setTextColor(getResources().getColor(R.color.black_bg));
                        option2.setTextColor(getResources().getColor(R.color.white));
                        option3.setTextColor(getResources().getColor(R.color.white));

                        option1.setBackgroundColor(getResources().getColor(R.color.yellow_bg));
                        option2.setBackgroundColor(getResources().getColor(R.color.green_button_dark_bg));
                        option3.setBackgroundColor(getResources().getColor(R.color.green_button_dark_bg));
                    }

                }
            });

            option2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (option2.isChecked()) {
                        option1.setTextColor(getResources().getColor(R.color.white));
                        option2.setTextColor(getResources().getColor(R.color.black_bg));
                        option3.setTextColor(getResources().getColor(R.color.white));

                        option1.setBackgroundColor(getResources().getColor(R.color.green_button_dark_bg));
                        option2.setBackgroundColor(getResources().getColor(R.color.yellow_bg));
                        option3.setBackgroundColor(getResources().getColor(R.color.green_button_dark_bg));
                    }
                }
            });

            option3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (option3.isChecked()) {
                        option1.setTextColor(getResources().getColor(R.color.white));
                        option2.setTextColor(getResources().getColor(R.color.white));
                        option3.setTextColor(getResources().getColor(R.color.black_bg));

                        option1.setBackgroundColor(getResources().getColor(R.color.green_button_dark_bg));
                        option2.setBackgroundColor(getResources().getColor(R.color.green_button_dark_bg));
                        option3.setBackgroundColor(getResources().getColor(R.color.yellow_bg));
                    }
                }
            });


            // Put on screen and also kept in the list so that onClick can find this row's buttons
            // again later.
            layout.addView(view);
            // Adding to arraylist
            questionViews.add(view);
        }
    }

    /**
     * Prev steps the survey back. Next checks every row of both columns and hands the assembled
     * answer to the activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prevButton:
                baseActivitySurvey.prevClick();
                break;
            case R.id.nextButton:
                try {
                    // Resulting shape: survey_question_id, answer_type, and an answer array
                    // holding two objects, Que1 with Que1ParamAns and Que2 with Que2ParamAns, each
                    // ParamAns being one chosen label per row.
                    JSONObject answerJson = new JSONObject();
                    answerJson.put("survey_question_id", options.getQuestionId());
                    answerJson.put("answer_type", options.getQuestionType());

                    JSONArray answerArray = new JSONArray();
                    JSONObject queFirstJson = new JSONObject();
                    // The column title is read back from the TextView that init filled, not from
                    // the model.
                    queFirstJson.put("Que1", textViewQuestionFirst.getText().toString());
                    JSONArray answerFirst = new JSONArray();

                    // Example: with rows Speed and Taste, where Good is picked for Speed and Poor
                    // for Taste, answerFirst becomes the array Good, Poor.
                    for (int i = 0; i < questionFirst.size(); i++) {
                        View view = questionFirst.get(i);
                        TextView textViewHead = (TextView) view.findViewById(R.id.textViewHead);
                        String firstHead = textViewHead.getText().toString().trim();
                        final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
                        final RadioButton option1 = (RadioButton) view.findViewById(R.id.option1);
                        final RadioButton option2 = (RadioButton) view.findViewById(R.id.option2);
                        final RadioButton option3 = (RadioButton) view.findViewById(R.id.option3);

                        // Checking answers
                        if (!option1.isChecked() && !option2.isChecked() && !option3.isChecked()) {
                            utility.showToast(getString(R.string.provide_response));
                            return;
                        }

                        // The trimmed label of the checked button becomes this row's answer; a
                        // hidden button cannot be checked by the user, so only shown items can
                        // appear.
                        switch (radioGroup.getCheckedRadioButtonId()) {
                            case R.id.option1:
                                answerFirst.put(option1.getText().toString().trim());
                                Log.e(TAG, "onClick: optin1" + firstHead);
                                break;

                            case R.id.option2:
                                answerFirst.put(option2.getText().toString().trim());
                                Log.e(TAG, "onClick: optin2");
                                break;

                            case R.id.option3:
                                answerFirst.put(option3.getText().toString().trim());
                                Log.e(TAG, "onClick: optin3");
                                break;
                        }
                    }

                    queFirstJson.put("Que1ParamAns", answerFirst);
                    Log.e(TAG, "queFirstJson " + queFirstJson);

                    // for second question
                    JSONObject queSecondJson = new JSONObject();
                    queSecondJson.put("Que2", textViewQuestionSecond.getText().toString());
                    JSONArray answerSecond = new JSONArray();

                    // With a single option, questionSecond is empty, so this loop adds nothing and
                    // Que2ParamAns ends up as an empty array.
                    for (int i = 0; i < questionSecond.size(); i++) {
                        View view = questionSecond.get(i);
                        TextView textViewHead = (TextView) view.findViewById(R.id.textViewHead);
                        String secondHead = textViewHead.getText().toString().trim();
                        final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
                        final RadioButton option1 = (RadioButton) view.findViewById(R.id.option1);
                        final RadioButton option2 = (RadioButton) view.findViewById(R.id.option2);
                        final RadioButton option3 = (RadioButton) view.findViewById(R.id.option3);

                        // Checking answers
                        if (!option1.isChecked() && !option2.isChecked() && !option3.isChecked()) {
                            utility.showToast(getString(R.string.provide_response));
                            return;
                        }

                        switch (radioGroup.getCheckedRadioButtonId()) {
                            case R.id.option1:
                                answerSecond.put(option1.getText().toString().trim());
                                Log.e(TAG, "onClick: optin1" + secondHead);
                                break;

                            case R.id.option2:
                                answerSecond.put(option2.getText().toString().trim());
                                Log.e(TAG, "onClick: optin2");
                                break;

                            case R.id.option3:
                                answerSecond.put(option3.getText().toString().trim());
                                Log.e(TAG, "onClick: optin3");
                                break;
                        }
                    }

                    queSecondJson.put("Que2ParamAns", answerSecond);
                    // The first column always comes before the second in the answer array.
                    answerArray.put(queFirstJson);
                    answerArray.put(queSecondJson);

                    answerJson.put("answer", answerArray);
                    Log.e(TAG, "onClick: " + answerJson);

                    // The answer goes to the activity keyed by question id; this method sends no
                    // network request itself.
                    baseActivitySurvey.saveAnswer(options.getQuestionId(), answerJson);


                } catch (JSONException e) {
                    e.printStackTrace();
                    utility.showToast("Sorry something went wrong..");
                }
                break;
        }
    }


    /**
     * Changes the Next label to the finish text; before init has run, nextButton is null, and the
     * call then does nothing.
     */
    public void setFinishButton() {
        if (nextButton != null) {
            nextButton.setText(getResources().getString(R.string.finish));
        }
    }

    /**
     * options is set on the new instance and kept in its arguments for a re-created fragment.
     */
    public static FragmentFeedbackParam getInstance(FeedbackModel options) {
        FragmentFeedbackParam fragment = new FragmentFeedbackParam();
        fragment.options = options;
        Bundle bundle = new Bundle();
        // The key must match the one read in onCreateView, and putSerializable requires
        // FeedbackModel to be Serializable.
        bundle.putSerializable("options", options);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    /**
     * Posts an answer wrapped for missionId. With no connection it only shows a toast; otherwise
     * it shows the progress dialog and sends a JSON POST whose result arrives in the callbacks
     * below.
     */
    private void makeCall(JSONObject answerJson, String missionId) {
        if (!utility.isConnectingToInternet()) {
            utility.showInternetToast();
        } else {
            dialog = utility.showProgressDialog(getActivity(), "Please wait..");
            try {
                JSONObject jsonObject = new JSONObject();
                // The empty object is replaced by the result of createAnswerJson, which combines
                // the activity, missionId and the answer.
                jsonObject = utility.createAnswerJson(getActivity(), missionId, answerJson);
                VolleyServerCall serverCall = new VolleyServerCall(this);
                // This fragment is passed as the callback; the request code is GET plus 1312,
                // which the callbacks receive but do not check.
                serverCall.postWithJSON(URLs.URL_POST_ANSWERS, jsonObject, (GET + 1312));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSuccess(JSONObject response, int requestCode) {
        Log.e(TAG, "onSuccess: " + response);
        utility.hideProgressDialog(dialog);
        ((BaseActivitySurvey) getActivity()).nextClick();
    }

    @Override
    public void onFailure(JSONObject response, int requestCode) {
        // Expects a message array in the error body and shows its first entry; without that array,
        // the JSONException is printed and no toast appears.
        utility.hideProgressDialog(dialog);
        try {
            JSONArray jsonArray = response.getJSONArray("message");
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
