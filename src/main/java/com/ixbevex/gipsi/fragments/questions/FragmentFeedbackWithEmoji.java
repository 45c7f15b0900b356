/*
 * Shows one survey question made of one or two sub-questions and turns the user's picks into an
 * answer JSON for the host survey activity. The first sub-question is a list of parameter rows,
 * each rated with five smiley radio buttons. The optional second sub-question is a list of rows,
 * each offering up to three text options. getInstance stores the FeedbackModel in the arguments,
 * and onCreateView reads it back. init then fills both sections through the two addView overloads,
 * keeping row holders in questionFirst and row views in questionSecond. Next runs builldJson over
 * those lists and passes the result to saveAnswer. The Volley callbacks hide the progress dialog,
 * and onSuccess advances the survey.
 */
package com.ixbevex.gipsi.fragments.questions;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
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
import android.widget.Toast;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.BaseActivitySurvey;
import com.ixbevex.gipsi.greendao.DaoMaster;
import com.ixbevex.gipsi.greendao.Options;
import com.ixbevex.gipsi.greendao.Questions;
import com.ixbevex.gipsi.greendao.SubOptions;
import com.ixbevex.gipsi.interfaces.VolleyServerCallback;
import com.ixbevex.gipsi.models.FeedbckEmoji;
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

public class FragmentFeedbackWithEmoji extends BaseFragment implements View.OnClickListener, VolleyServerCallback {

    private static final int FIRST = 1;
    private static final int SECOND = 2;
    /**
     * Uses the runtime class's simple name, so the log tag follows the concrete class.
     */
    private final String TAG = this.getClass().getSimpleName();
    private Button nextButton, prevButton;
    private BaseActivitySurvey baseActivitySurvey;
    /**
     * Always set by init from index 0 of the option list; secondQue below is set only when the
     * model holds more than one option.
     */
    private FeedbackModel.Options firstQue;
    private FeedbackModel.Options secondQue;
    private Utility utility = AppController.getInstance().getUtility();
    private FeedbackModel options;
    /**
     * One holder per first-question parameter row, in display order; builldJson walks it in the
     * same order, so entry i of Que1ParamAns belongs to parameter label i.
     */
    private ArrayList<FeedbckEmoji> questionFirst = new ArrayList<FeedbckEmoji>();
    /**
     * Inflated second-question rows; builldJson looks up the heading and the three radio buttons
     * by id inside each stored view.
     */
    private ArrayList<View> questionSecond = new ArrayList<>();
    private List<Options> optionsList;
    private Questions model;
    private DaoMaster daoMaster = AppController.getInstance().getDaoMaster();
    private List<String> subQuestion;
    /**
     * Stays null when the host does not implement ViewInterface, because the failed cast in
     * onAttach is only printed.
     */
    private BaseFragment.ViewInterface mCallback;
    private ProgressDialog dialog;
    // for first questions
    List<String> firstQuestionLabels = new ArrayList<String>();
    // for second question
    List<String> secondQuestionLabels = new ArrayList<String>();
    private LayoutInflater inflater;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If this cast fails, init later dereferences a null mCallback, and onCreateView's
            // catch prints that exception.
            mCallback = (BaseFragment.ViewInterface) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the returned view is attached by the fragment manager, not
        // here.
        View view = inflater.inflate(R.layout.activity_feedback_smiley, null);
        this.inflater = inflater;
        // options is set through getInstance, which keeps it in the arguments for a re-created
        // fragment. Anything init throws is printed and the view is still returned, possibly only
        // partly filled.
        options = (FeedbackModel) getArguments().getSerializable("options");
        try {
            if (options != null)
                init(view, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void init(View view, FeedbackModel model) {
        // Throws ClassCastException when the host is not a BaseActivitySurvey; onCreateView's
        // catch absorbs it.
        baseActivitySurvey = (BaseActivitySurvey) getActivity();
        TextView textViewMessage = (TextView) view.findViewById(R.id.textViewMessage);
        TextView textViewSerial = (TextView) view.findViewById(R.id.textViewSerial);
        TextView textViewQuestionFirst = (TextView) view.findViewById(R.id.textViewQuestionFirst);
        TextView textViewQuestionSecond = (TextView) view.findViewById(R.id.textViewQuestionSecond);
        LinearLayout layoutOption1 = (LinearLayout) view.findViewById(R.id.layoutOption1);
        LinearLayout layoutOption2 = (LinearLayout) view.findViewById(R.id.layoutOption2);

        // if options are more than 1 then show 2 question
        if (model.getListSize() > 1) {
            textViewQuestionSecond.setVisibility(View.VISIBLE);
            // get two questions
            firstQue = model.getOptionList().get(0);
            secondQue = model.getOptionList().get(1);
            // set questions
            textViewQuestionFirst.setText(firstQue.getOptionName());
            textViewQuestionSecond.setText(secondQue.getOptionName());

            textViewMessage.setText(model.getQuestionText());
            addView(questionFirst, layoutOption1, firstQue.getMainParamList());
            // The second overload gives every row of the second section the same option labels,
            // taken from secondQue's item list.
            addView(questionSecond, layoutOption2, secondQue.getMainParamList(), secondQue.getOptionItemList());
        } else {
            // only one question present
            firstQue = model.getOptionList().get(0);
            textViewQuestionFirst.setText(firstQue.getOptionName());
            textViewMessage.setText(model.getQuestionText());
            addView(questionFirst, layoutOption1, firstQue.getMainParamList());
        }

        nextButton = (Button) view.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
        prevButton = (Button) view.findViewById(R.id.prevButton);
        prevButton.setOnClickListener(this);
        // Hands the serial label and both navigation buttons to the host's onViewUpdate after the
        // listeners are attached.
        mCallback.onViewUpdate(textViewSerial, prevButton, nextButton);

    }

    /**
     * Builds {"survey_question_id", "answer_type", "answer":[{"Que1", "Que1ParamAns"}, optional
     * {"Que2", "Que2ParamAns"}]} and passes it to saveAnswer. It returns at the first unanswered
     * row with a toast, so nothing is saved unless every row in both sections has a pick.
     */
    private void builldJson() {
        try {

            JSONArray mainArray = new JSONArray();
            JSONObject mainObject = new JSONObject();
            mainObject.put("survey_question_id", options.getQuestionId());
            mainObject.put("answer_type", options.getQuestionType());
            JSONObject nestedJsonObject = new JSONObject();
            //first question builder json
            nestedJsonObject.put("Que1", firstQue.getOptionName());
            JSONArray smileyArray = new JSONArray();

            for (int i = 0; i < questionFirst.size(); i++) {
                FeedbckEmoji view = questionFirst.get(i);
                RadioButton selectedSmiley = view.selected;
                // A row's selected button is null until one of its smileys has been checked, so an
                // untouched row stops the whole save.
                if (selectedSmiley == null || !selectedSmiley.isChecked()) {
                    Toast.makeText(baseActivitySurvey, getString(R.string.provide_valid_ip), Toast.LENGTH_LONG).show();
                    return;
                }
                // The scale runs backwards from the layout order. Very sad is 5 and very happy is
                // 1, so rows answered happy, then very sad, give Que1ParamAns [2, 5].
                switch (selectedSmiley.getId()) {
                    case R.id.verySad: {
                        smileyArray.put(5);
                        Log.e(TAG, "onClick: very sad");
                        break;
                    }
                    case R.id.sad: {
                        smileyArray.put(4);
                        Log.e(TAG, "onClick: sad");
                        break;
                    }
                    case R.id.neutral: {
                        smileyArray.put(3);
                        Log.e(TAG, "onClick: neutral");
                        break;
                    }
                    case R.id.happy: {
                        smileyArray.put(2);
                        Log.e(TAG, "onClick: happy");
                        break;
                    }
                    case R.id.veryHappy: {
                        smileyArray.put(1);
                        Log.e(TAG, "onClick: veryhappy");
                        break;
                    }
                }
            }

            nestedJsonObject.put("Que1ParamAns", smileyArray);
            mainArray.put(nestedJsonObject);
            //end first question


            if (options.getListSize() > 1) {

                //second question builder json
                JSONObject nestedJsonObject1 = new JSONObject();
                nestedJsonObject1.put("Que2", secondQue.getOptionName());
                JSONArray optionArray = new JSONArray();
                Log.e(TAG, "quest 2nd size " + secondQuestionLabels.size());

                for (int i = 0; i < questionSecond.size(); i++) {
                    View view = questionSecond.get(i);
                    // Read only for the log line in the option1 case.
                    String question = ((TextView) view.findViewById(R.id.textViewHead)).getText().toString().trim();
                    RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
                    RadioButton radioButton1 = (RadioButton) view.findViewById(R.id.option1);
                    RadioButton radioButton2 = (RadioButton) view.findViewById(R.id.option2);
                    RadioButton radioButton3 = (RadioButton) view.findViewById(R.id.option3);
                    // Buttons hidden by addView cannot be checked by the user, so in practice this
                    // asks whether any visible option is picked.
                    if (radioButton1.isChecked() || radioButton2.isChecked() || radioButton3.isChecked()) {
                        // The answer stores the chosen button's label rather than its position.
                        // With sub-options ["Yes", "No"] and the second one picked, the row
                        // contributes "No".
                        switch (radioGroup.getCheckedRadioButtonId()) {
                            case R.id.option1: {
                                optionArray.put(radioButton1.getText().toString().trim());
                                Log.e(TAG, "onClick: optin1" + question);
                                break;
                            }
                            case R.id.option2: {
                                optionArray.put(radioButton2.getText().toString().trim());
                                Log.e(TAG, "onClick: optin2");
                                break;
                            }
                            case R.id.option3: {
                                optionArray.put(radioButton3.getText().toString().trim());
                                Log.e(TAG, "onClick: optin3");
                                break;
                            }
                        }
                    } else {
                        utility.showToast(getString(R.string.select_option));
                        return;
                    }
                }
                nestedJsonObject1.put("Que2ParamAns", optionArray);
                mainArray.put(nestedJsonObject1);
            }
            mainObject.put("answer", mainArray);
            // The question id is passed both as the key argument and inside mainObject.
            baseActivitySurvey.saveAnswer(options.getQuestionId(), mainObject);
        } catch (JSONException e) {
            e.printStackTrace();
            utility.showToast(getString(R.string.something_went_wrong));
        }
    }

    /**
     * Tints each given button's background drawable with the color resource, using SRC_ATOP so the
     * color replaces the drawable's visible pixels.
     */
    private void colorRadioButtonBgImage(int color, RadioButton... btns) {
        for (RadioButton btn : btns)
            btn.getBackground().setColorFilter(getResources().getColor(color), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * this is for first feedback questions
     */
    private void addView(final ArrayList<FeedbckEmoji> arrayList, LinearLayout container, ArrayList<String> list) {
        for (int i = 0; i < list.size(); i++) {
            View view = inflater.inflate(R.layout.inner_item_feedback_smiley, null);
            final FeedbckEmoji row = new FeedbckEmoji();
            row.verySad = (RadioButton) view.findViewById(R.id.verySad);
            row.sad = (RadioButton) view.findViewById(R.id.sad);
            row.neutral = (RadioButton) view.findViewById(R.id.neutral);
            row.happy = (RadioButton) view.findViewById(R.id.happy);
            row.veryHappy = (RadioButton) view.findViewById(R.id.veryHappy);
            row.setColorFilter();
            row.textViewHead = (TextView) view.findViewById(R.id.textViewHead);
            // The row heading is the parameter label at the same index as the holder added below.
            row.textViewHead.setText(list.get(i));
            row.verySad.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Reads the button's own state, which equals isChecked here; uncheck events
                    // fall through and change nothing.
                    if (row.verySad.isChecked()) {
                        if (row.selected != null) {
                            row.selected.getBackground().setColorFilter(ContextCompat.getColor(getActivity(),
                                    R.color.black), PorterDuff.Mode.SRC_ATOP);
                        }
                        row.setSelected(row.verySad);
                    }
                }
            });
            row.sad.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (row.sad.isChecked()) {
                        if (row.selected != null) {
                            row.selected.getBackground().setColorFilter(ContextCompat.getColor(getActivity(),
                                    R.color.black), PorterDuff.Mode.SRC_ATOP);
                        }
                        row.setSelected(row.sad);
                    }
                }
            });
            row.neutral.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (row.neutral.isChecked()) {
                        if (row.selected != null) {
                            row.selected.getBackground().setColorFilter(ContextCompat.getColor(getActivity(),
                                    R.color.black), PorterDuff.Mode.SRC_ATOP);
                        }
                        row.setSelected(row.neutral);
                    }
                }
            });
            row.happy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (row.happy.isChecked()) {
                        if (row.selected != null) {
                            row.selected.getBackground().setColorFilter(ContextCompat.getColor(getActivity(),
                                    R.color.black), PorterDuff.Mode.SRC_ATOP);
                        }
                        row.setSelected(row.happy);
                    }
                }
            });
            row.veryHappy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (row.veryHappy.isChecked()) {
                        if (row.selected != null) {
                            row.selected.getBackground().setColorFilter(ContextCompat.getColor(getActivity(),
                                    R.color.black), PorterDuff.Mode.SRC_ATOP);
                        }
                        row.setSelected(row.veryHappy);
                    }
                }
            });
            // The view and its holder are added in the same iteration, keeping screen order and
            // list order identical.
            container.addView(view);
            arrayList.add(row);
        }
    }

    /**
     * this is for second question
     */
    private void addView(final ArrayList<View> rowViews, LinearLayout container, ArrayList<String> list, List<String> subList) {
        for (int i = 0; i < list.size(); i++) {
            View view = inflater.inflate(R.layout.layout_feedback_screen, null);
            TextView textViewHead = (TextView) view.findViewById(R.id.textViewHead);
            textViewHead.setText(list.get(i));
            RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
            final RadioButton radioButton1 = (RadioButton) view.findViewById(R.id.option1);
            final RadioButton radioButton2 = (RadioButton) view.findViewById(R.id.option2);
            final RadioButton radioButton3 = (RadioButton) view.findViewById(R.id.option3);
            // hide all radiobutton
            radioButton1.setVisibility(View.GONE);
            radioButton2.setVisibility(View.GONE);
            radioButton3.setVisibility(View.GONE);
            // show only options which are received in json
            if (subList.size() == 3) {
                radioButton1.setVisibility(View.VISIBLE);
                radioButton2.setVisibility(View.VISIBLE);
                radioButton3.setVisibility(View.VISIBLE);
                radioButton1.setText(subList.get(0));
                radioButton2.setText(subList.get(1));
                radioButton3.setText(subList.get(2));
            } else if (subList.size() == 2) {
                radioButton1.setVisibility(View.VISIBLE);
                radioButton2.setVisibility(View.VISIBLE);
                radioButton1.setText(subList.get(0));
                radioButton2.setText(subList.get(1));
            } else {
                radioButton1.setVisibility(View.VISIBLE);
                radioButton1.setText(subList.get(0));
            }
            // The click listener runs after the radio button has toggled, so isChecked is already
            // true. The picked button turns yellow and the other two, even hidden ones, turn light
            // gray.
            radioButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (radioButton1.isChecked()) {
                        radioButton1.setBackgroundColor(getResources().getColor(R.color.yellow_bg));
                        radioButton2.setBackgroundColor(getResources().getColor(R.color.light_gray));
                        radioButton3.setBackgroundColor(getResources().getColor(R.color.light_gray));
                    }
                }
            });
            radioButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (radioButton2.isChecked()) {
                        radioButton1.setBackgroundColor(getResources().getColor(R.color.light_gray));
                        radioButton2.setBackgroundColor(getResources().getColor(R.color.yellow_bg));
                        radioButton3.setBackgroundColor(getResources().getColor(R.color.light_gray));
                    }
                }
            });
            radioButton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (radioButton3.isChecked()) {
                        radioButton1.setBackgroundColor(getResources().getColor(R.color.light_gray));
                        radioButton2.setBackgroundColor(getResources().getColor(R.color.light_gray));
                        radioButton3.setBackgroundColor(getResources().getColor(R.color.yellow_bg));
                    }
                }
            });
            container.addView(view);
            // The whole row view is kept because builldJson reads the heading and buttons back out
            // of it by id.
            rowViews.add(view);
        }
    }

    /**
     * Removes sub-options whose text is exactly the string "null". The regex "null" must match the
     * whole string, so text such as "nullable" stays.
     */
    private void removeDummy(List<SubOptions> options) {
        for (int i = 0; i < options.size(); i++) {
            SubOptions option = options.get(i);
            if (option.getSubOption().matches("null")) {
                options.remove(i);
            }
        }
    }

    /**
     * Relabels Next as Finish; does nothing when called before init has found the button.
     */
    public void setFinishButton() {
        Log.e(TAG, "setFinishButton: " + nextButton);
        if (nextButton != null)
            nextButton.setText(getResources().getString(R.string.finish));
    }

    @Override
    public void onClick(View v) {
        // Prev goes straight to the host. Next only validates and saves, through builldJson, and
        // does not move the survey itself.
        switch (v.getId()) {
            case R.id.prevButton:
                baseActivitySurvey.prevClick();
                break;
            case R.id.nextButton: {
                builldJson();
                break;
            }
        }
    }

    /**
     * The model is also kept in the arguments Bundle, so a fragment the system recreates reads it
     * back in onCreateView.
     */
    public static FragmentFeedbackWithEmoji getInstance(FeedbackModel options) {
        FragmentFeedbackWithEmoji fragment = new FragmentFeedbackWithEmoji();
        fragment.options = options;
        Bundle bundle = new Bundle();
        bundle.putSerializable("options", options);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Runs only when online. The progress dialog opened here is hidden by each of the four
     * callbacks. missionId goes into createAnswerJson, while the POST target is fixed. The callbacks
     * receive request code 1457 but do not check it.
     */
    private void makeCall(JSONObject mainobj, String missionId) {
        if (utility.isConnectingToInternet()) {
            // The dialog is kept in a field so each callback below can hide it.
            dialog = utility.showProgressDialog(getActivity(), "Please wait..");
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject();
                jsonObject = utility.createAnswerJson(getActivity(), missionId, mainobj);
                new VolleyServerCall(this).postWithJSON(URLs.URL_POST_ANSWERS, jsonObject,
                        1457);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            utility.showInternetToast();
        }
    }

    @Override
    public void onSuccess(JSONObject result, int request_code) {
        Log.e(TAG, "onSuccess: " + result);
        utility.hideProgressDialog(dialog);
        ((BaseActivitySurvey) getActivity()).nextClick();
    }


    /* callback for volley */
    @Override
    public void onFailure(JSONObject result, int request_code) {
        utility.hideProgressDialog(dialog);
        try {
            JSONArray msgArray = result.getJSONArray("message");
            utility.showToast(msgArray.getString(0));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onJsonException(String exception, int request_code) {
        utility.hideProgressDialog(dialog);
        utility.showToast(exception.toString());
    }

    @Override
    public void onInvalidAccessToken(String message, int request_code) {
        // Shows the token message as a toast; nothing else is done here.
        utility.hideProgressDialog(dialog);
        utility.showToast(message.toString());
    }

}
