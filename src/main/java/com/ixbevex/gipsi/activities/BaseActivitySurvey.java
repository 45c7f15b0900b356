/*
 * Runs one survey: it fetches the survey's questions, turns each JSON question into a model object
 * and a pager page, and walks the user through those pages. The fetch is by survey id, or by a
 * single question id when the activity is opened from a notification. Pages report back through
 * saveAnswer, which stores the answer under its question id and then advances or submits through
 * nextClick. The answers are posted when the last page is answered or after a negative conditional
 * response. That post's reply raises the stored user score by the survey's points and shows a
 * completion popup. The pager adapter, the current and total page counters, the answer map and the
 * survey object are shared across these steps; initViews must run first, because it creates the
 * adapter the fetch result fills.
 */
package com.ixbevex.gipsi.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daasuu.cat.CountAnimationTextView;
import com.sangcomz.fishbun.define.Define;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.adapters.DrawerItemsAdapter;
import com.ixbevex.gipsi.adapters.ViewPagerAdapter;
import com.ixbevex.gipsi.enums.QuestionType;
import com.ixbevex.gipsi.fragments.questions.BaseFragment;
import com.ixbevex.gipsi.fragments.questions.FragmentFeedbackParam;
import com.ixbevex.gipsi.fragments.questions.FragmentFeedbackWithEmoji;
import com.ixbevex.gipsi.fragments.questions.FragmentFourCheck;
import com.ixbevex.gipsi.fragments.questions.FragmentMCQ;
import com.ixbevex.gipsi.fragments.questions.FragmentMcqMultiple;
import com.ixbevex.gipsi.fragments.questions.FragmentMcqWithImages;
import com.ixbevex.gipsi.fragments.questions.FragmentMultiDrag;
import com.ixbevex.gipsi.fragments.questions.FragmentPercentageManual;
import com.ixbevex.gipsi.fragments.questions.FragmentRank;
import com.ixbevex.gipsi.fragments.questions.FragmentRatingStar;
import com.ixbevex.gipsi.fragments.questions.FragmentRoutine;
import com.ixbevex.gipsi.fragments.questions.FragmentSubWithIMG;
import com.ixbevex.gipsi.fragments.questions.FragmentSubjective;
import com.ixbevex.gipsi.fragments.questions.FragmentSurveyDropdown;
import com.ixbevex.gipsi.fragments.questions.FragmentSurveyMcqAlphabetical;
import com.ixbevex.gipsi.fragments.questions.FragmentSurveyMcqNumerical;
import com.ixbevex.gipsi.fragments.questions.FragmentSurveyPercentageBarGraph;
import com.ixbevex.gipsi.gcm.CustomGcmListenerService;
import com.ixbevex.gipsi.greendao.Survey;
import com.ixbevex.gipsi.interfaces.VolleyServerCallback;
import com.ixbevex.gipsi.networkcalls.VolleyServerCall;
import com.ixbevex.gipsi.questionmodels.DragDrop;
import com.ixbevex.gipsi.questionmodels.DropDown;
import com.ixbevex.gipsi.questionmodels.FeedbackModel;
import com.ixbevex.gipsi.questionmodels.FitnessRoutine;
import com.ixbevex.gipsi.questionmodels.MCQWithImage;
import com.ixbevex.gipsi.questionmodels.McqMultiple;
import com.ixbevex.gipsi.questionmodels.MultipleOptions;
import com.ixbevex.gipsi.questionmodels.QuestionWithNoOptions;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.Constants;
import com.ixbevex.gipsi.utils.NetworkDetails;
import com.ixbevex.gipsi.utils.PopUp;
import com.ixbevex.gipsi.utils.URLs;
import com.ixbevex.gipsi.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Question pages call back into this activity through saveAnswer, nextClick, prevClick and
 * onViewUpdate. It is also the callback for both network calls it makes, and tells their results
 * apart by request code.
 */
public class BaseActivitySurvey extends BaseActivity implements View.OnClickListener, BaseFragment.ViewInterface, VolleyServerCallback {

    /**
     * Passed with the question fetch so onSuccess can tell that response from the answer post,
     * which is sent with 1457.
     */
    private static final int GET_QUESTIONS = 14512;
    /**
     * Holds the pages in the order they are added. Page indexes in it are the same indexes
     * currentQuestions and the ViewPager use, so adapter.getItem(currentQuestions) is the page on
     * screen.
     */
    public ViewPagerAdapter adapter;
    Button prevButton, nextButton;
    /**
     * Answers are keyed by question id, so saving the same question again replaces its earlier
     * answer. Only the latest answer per question is posted, and in HashMap iteration order rather
     * than question order. They outlive a re-creation through the saved instance state.
     */
    HashMap<String, JSONObject> answers = new HashMap<>();
    int requestMode;
    /**
     * Overwritten from each parsed question's survey_id, so the last question read wins. It stays
     * null until a question is parsed, and createAnswerJson posts nothing while it is null.
     */
    String surveyId;
    private ViewPager viewPager;
    /**
     * Number of pages. nextClick compares it with currentQuestions + 1 to decide between moving on
     * and submitting.
     */
    private int totalQuestions;
    private String TAG = getClass().getSimpleName();
    private Intent intent;
    private Utility utility;
    /**
     * Zero-based index of the page shown. Only nextClick and prevClick move it, and each moves the
     * pager to match.
     */
    private int currentQuestions;
    /**
     * Comes from the intent's parcelable extra. It is null when the activity is started without
     * one, until the answer post's reply fills in the points.
     */
    private Survey survey;
    private View rootView;
    private ProgressDialog dialog;
    private JSONArray jsonArray;
    /**
     * Holds whichever id extra makeCall read last; it is appended to the fetch URL.
     */
    private String id;
    /**
     * Shown instead of the pager content when the server returns an empty question list.
     */
    private LinearLayout layoutExpired;

    /**
     * Takes the shared Utility from the application-wide AppController when the activity object is
     * constructed, before any lifecycle callback, so every method can use it.
     */
    public BaseActivitySurvey() {
        utility = AppController.getInstance().getUtility();
    }

    /**
     * Wires the toolbar, back and drawer icons, reads the extras and starts the question fetch.
     * The adapter must exist before makeCall, because the asynchronous response adds its pages to
     * it.
     */
    @Override
    public void initViews() {
        hideCheckInIcon();
        rootView = findViewById(R.id.navig);
        ImageView backButton = (ImageView) findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        intent = getIntent();
        // Defaults to 0 when absent.
        requestMode = intent.getIntExtra("requestMode", 0);
        layoutExpired = (LinearLayout) findViewById(R.id.layoutExpired);
        ImageView drawerIconImageView = (ImageView) findViewById(R.id.drawerIconImageView);
        drawerIconImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.END);
            }
        });

        // Without a survey extra, survey is null and the first log line throws. The catch keeps
        // the activity running, but the toolbar title is then not set here.
        try {
            survey = intent.getParcelableExtra(Constants.survey);
            Log.e(TAG, "initViews: parcelable" + survey.getStatus());
            Log.e(TAG, "initViews: pending mission" + survey.getPoints());
            setToolbarTitle(survey.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Pages up to 50 positions away from the current one stay created, so pages already
        // visited keep their views and state instead of being rebuilt.
        viewPager.setOffscreenPageLimit(50);
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Asynchronous: the pages appear only when onSuccess receives the GET_QUESTIONS response.
        makeCall();

    }

    /**
     * Resolves the string resource, then shows it the same way as the String overload: made
     * visible and drawn in the black colour.
     */
    @Override
    public void setToolbarTitle(int title) {
        TextView toolbarTextView = (TextView) findViewById(R.id.toolbarTextView);
        toolbarTextView.setVisibility(View.VISIBLE);
        toolbarTextView.setText(getString(title));
        toolbarTextView.setTextColor(getResources().getColor(R.color.black_bg));
    }

    public void setToolbarTitle(String title) {
        TextView toolbarTextView = (TextView) findViewById(R.id.toolbarTextView);
        toolbarTextView.setVisibility(View.VISIBLE);
        toolbarTextView.setText(title);
        toolbarTextView.setTextColor(getResources().getColor(R.color.black_bg));
    }

    /**
     * Chooses the fetch by extra: a survey id loads a whole survey's questions, while a question
     * id loads from the notification endpoint. With no network it only shows a toast, so no pages
     * are ever added.
     */
    private void makeCall() {
        if (intent.hasExtra(Constants.surveyId)) {
            Log.e(TAG, "extras " + id);
            id = intent.getStringExtra(Constants.surveyId);
            if (utility.isConnectingToInternet()) {
                dialog = utility.showProgressDialog(this, "Please wait while we are fetching out missions...");
                new VolleyServerCall(this).getCall(URLs.URL_GET_SERVEY_QUESTION + id, GET_QUESTIONS);
            } else {
                utility.showInternetToast();
            }
        }
        // Not an else: if both extras are present, both requests go out with GET_QUESTIONS, and
        // the pages from both responses are appended to the same adapter.
        if (intent.hasExtra(Constants.questionId)) {
            id = intent.getStringExtra(Constants.questionId);
            Log.e(TAG, "makeCall: " + id);
            if (utility.isConnectingToInternet()) {
                dialog = utility.showProgressDialog(this, "Please wait while we are fetching out missions...");
                new VolleyServerCall(this).getCall(URLs.GET_QUESTION_ON_NOTIFY + id, GET_QUESTIONS);
            } else {
                utility.showInternetToast();
            }
        }
    }

    /**
     * Creates the array lazily on first call; later calls return the same instance.
     */
    public JSONArray getJsonArray() {
        if (jsonArray == null) {
            jsonArray = new JSONArray();
        }
        return jsonArray;
    }

    /**
     * Registers this activity as the listener on a newly created CustomGcmListenerService on every
     * resume, then runs the inherited notification handler.
     */
    @Override
    protected void onResume() {
        super.onResume();
        new CustomGcmListenerService().setNotificationListener(this);
        onNotificationReceived();

    }

    @Override
    public int getContent() {
        return R.layout.activity_incentive;
    }

    @Override
    public boolean hasDrawer() {
        return true;
    }

    /**
     * A new adapter object is built on each call.
     */
    @Override
    public DrawerItemsAdapter getNavDrawer() {
        return new DrawerItemsAdapter(this, 20);
    }

    /**
     * Dispatches on request code. GET_QUESTIONS builds one page per recognised question and then
     * attaches the adapter to the pager. 1457 is the answer post's reply and leads to the
     * completion popup. The progress dialog is hidden first, whichever request answered.
     */
    @Override
    public void onSuccess(JSONObject result, int requestCode) {
        Log.e(TAG, "onSuccess: " + result + " requestMode = " + requestCode);
        utility.hideProgressDialog(dialog);
        // Reset for every question, so an earlier question's value never carries over to one that
        // lacks the key.
        String isConditional = "";
        try {
            if (requestCode == GET_QUESTIONS) {
                // When the server flags an error, no questions are parsed. Execution still reaches
                // the adapter setup below, which attaches an empty pager.
                if (!result.getBoolean("error")) {
                    JSONArray questionsArray = result.getJSONArray("data");
                    // Counts every entry in "data"; replaced by the number of pages once they are
                    // added, since a question that gets no page is not counted there.
                    totalQuestions = questionsArray.length();
                    Log.e(TAG, "onSuccess: " + questionsArray);
                    Log.e(TAG, "onSuccess: " + questionsArray.length());
                    if (questionsArray.length() > 0) {
                        layoutExpired.setVisibility(View.GONE);
                        for (int i = 0; i < questionsArray.length(); i++) {
                            JSONObject questionJsonObject = questionsArray.getJSONObject(i);
                            QuestionType questionType;
                            // These four reads sit outside the per-question try. A missing key
                            // throws a JSONException to the outer catch, which abandons the
                            // remaining questions, and the adapter is then never set on the pager.
                            String qType = questionJsonObject.getString("question_type");
                            surveyId = questionJsonObject.getString("survey_id");
                            String questionId = questionJsonObject.getString("id");
                            String questionText = questionJsonObject.getString("question");
                            isConditional = "";
                            // conditional is optional. A question without it keeps the empty
                            // string, and only the stack trace is printed.
                            try {
                                isConditional = questionJsonObject.getString("conditional");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                // valueOf throws IllegalArgumentException for a type name the enum
                                // does not know. The catch below then skips just that question,
                                // and the loop goes on with the next.
                                questionType = QuestionType.valueOf(qType);

                                Log.e(TAG, "onSuccess: " + questionType.getType());


                                // Groups question types by the shape of their model object.
                                // addFragment later splits each model back into its specific page
                                // by the stored type string.
                                switch (questionType) {
                                    case default_type:
                                    case four_check_option:
                                    case mcq:
                                    case percent_manual_input:
                                    case percent_bar_graph:

                                        // These five types share a model whose options are plain
                                        // strings taken from each option's "option" field.
                                        MultipleOptions multipleOptions = new MultipleOptions();
                                        multipleOptions.setQuestionId(questionId);
                                        multipleOptions.setSurveyId(surveyId);
                                        multipleOptions.setQuestionText(questionText);
                                        multipleOptions.setConditional(isConditional);
                                        multipleOptions.setQuestionType(qType);
                                        JSONArray optionsArray = questionJsonObject.getJSONArray("survey_question_options");
                                        ArrayList<String> options = new ArrayList<>();
                                        for (int j = 0; j < optionsArray.length(); j++) {
                                            JSONObject optionJsonObject = optionsArray.getJSONObject(j);
                                            String option = optionJsonObject.getString("option");
                                            options.add(option);
                                        }
                                        multipleOptions.setOptionList(options);
                                        addFragment(multipleOptions);
                                        break;
                                    // Ranking and fitness routine use the same model, whose
                                    // options carry id, image and text. addFragment sends ranking
                                    // to FragmentRank and the other to FragmentRoutine.
                                    case ranking:
                                    case fitness_routine:

                                        Log.e(TAG, "Fitness routine ");

                                        FitnessRoutine fitnessRoutine = new FitnessRoutine();
                                        fitnessRoutine.questionId = questionId;
                                        fitnessRoutine.surveyId = surveyId;
                                        fitnessRoutine.questionText = questionText;
                                        fitnessRoutine.conditional = isConditional;
                                        fitnessRoutine.questionType = qType;

                                        JSONArray jsonArray = questionJsonObject.getJSONArray("survey_question_options");

                                        for (int j = 0; j < jsonArray.length(); j++) {

                                            JSONObject jsonObject = jsonArray.getJSONObject(j);
                                            FitnessRoutine.Options routineOption = new FitnessRoutine.Options();
                                            routineOption.id = jsonObject.getString("id");
                                            routineOption.image = jsonObject.getString("image");
                                            routineOption.text = jsonObject.getString("option");
                                            fitnessRoutine.optionList.add(routineOption);

                                        }
                                        addFragment(fitnessRoutine);
                                        break;

                                    case mcq_multiple:

                                        Log.e(TAG, "Fitness routine ");

                                        // Same plain-string options as the MultipleOptions group,
                                        // but held in the McqMultiple model, which gets its own
                                        // page type.
                                        McqMultiple mcqMultiple = new McqMultiple();
                                        mcqMultiple.questionId = questionId;
                                        mcqMultiple.surveyId = surveyId;
                                        mcqMultiple.questionText = questionText;
                                        mcqMultiple.conditional = isConditional;
                                        mcqMultiple.questionType = qType;

                                        JSONArray array = questionJsonObject.getJSONArray("survey_question_options");

                                        for (int j = 0; j < array.length(); j++) {

                                            JSONObject jsonObject = array.getJSONObject(j);
                                            String option = jsonObject.getString("option");
                                            mcqMultiple.optionList.add(option);

                                        }

                                        addFragment(mcqMultiple);
                                        break;


                                    case mcq_with_image:

                                        Log.e(TAG, "mcq_with_image ");

                                        // Options carry id, image and text fields, read the same
                                        // way as in the routine model.
                                        MCQWithImage mcqWithImage = new MCQWithImage();
                                        mcqWithImage.questionId = questionId;
                                        mcqWithImage.surveyId = surveyId;
                                        mcqWithImage.questionText = questionText;
                                        mcqWithImage.conditional = isConditional;
                                        mcqWithImage.questionType = qType;

                                        JSONArray array2 = questionJsonObject.getJSONArray("survey_question_options");

                                        for (int j = 0; j < array2.length(); j++) {

                                            JSONObject jsonObject = array2.getJSONObject(j);
                                            MCQWithImage.Options option = new MCQWithImage.Options();
                                            option.id = jsonObject.getString("id");
                                            option.image = jsonObject.getString("image");
                                            option.text = jsonObject.getString("option");
                                            mcqWithImage.optionList.add(option);

                                        }

                                        addFragment(mcqWithImage);
                                        break;

                                    case dropdown:
                                        // Each option is a named group with its own item list. No
                                        // conditional value is passed on, and the survey id goes
                                        // in through setMissionId.
                                        DropDown dropDown = new DropDown();
                                        dropDown.setQuestionId(questionId);
                                        dropDown.setQuestionType(qType);
                                        dropDown.setQuestionText(questionText);
                                        dropDown.setMissionId(surveyId);
                                        JSONArray options2 = questionJsonObject.getJSONArray("survey_question_options");
                                        ArrayList<DropDown.Options> optionsArrayList = new ArrayList<>();
                                        for (int j = 0; j < options2.length(); j++) {
                                            JSONObject jsonObject = options2.getJSONObject(j);
                                            String optionName = jsonObject.getString("option_name");
                                            ArrayList<String> optionsList = new ArrayList<>();
                                            JSONArray itemsArray = jsonObject.getJSONArray("option_item");
                                            for (int k = 0; k < itemsArray.length(); k++) {
                                                optionsList.add(itemsArray.getString(k));
                                            }
                                            DropDown.Options optionsObj = new DropDown.Options();
                                            optionsObj.setOptionName(optionName);
                                            optionsObj.setOptionItemList(optionsList);
                                            optionsArrayList.add(optionsObj);
                                        }
                                        dropDown.setOptionList(optionsArrayList);
                                        addFragment(dropDown);
                                        break;

                                    case star_rating:
                                    case mcq_rate_num:
                                    case mcq_rate_alpha:
                                    case subjective:
                                    case subjective_with_image:
                                    case subjective_with_audio:
                                    case subjective_with_video:
                                        // These types carry no options from the server; the page
                                        // type alone decides what is shown.
                                        QuestionWithNoOptions noOptionsModel = new QuestionWithNoOptions();
                                        noOptionsModel.setQuestionId(questionId);
                                        noOptionsModel.setQuestionText(questionText);
                                        noOptionsModel.setConditional(isConditional);
                                        noOptionsModel.setSurveyId(surveyId);
                                        noOptionsModel.setQuestionType(qType);
                                        addFragment(noOptionsModel);
                                        break;

                                    case drag_drop:
                                        // Headings and items are flattened across all option
                                        // entries. For example, entries with option_name [A, B]
                                        // and [C] give headOptions [A, B, C]; items are gathered
                                        // the same way.
                                        ArrayList<String> headOptions = new ArrayList<>();
                                        ArrayList<String> itemOptions = new ArrayList<>();

                                        DragDrop dragDrop = new DragDrop();
                                        dragDrop.setQuestionType(qType);
                                        dragDrop.setSurveyId(surveyId);
                                        dragDrop.setConditional(isConditional);
                                        dragDrop.setQuestionText(questionText);
                                        dragDrop.setQuestionId(questionId);


                                        JSONArray options1 = questionJsonObject.getJSONArray("survey_question_options");

                                        for (int j = 0; j < options1.length(); j++) {

                                            JSONObject options3 = options1.getJSONObject(j);
                                            JSONArray optionsName = options3.getJSONArray("option_name");
                                            JSONArray optionsItem = options3.getJSONArray("option_item");

                                            for (int k = 0; k < optionsName.length(); k++)
                                                headOptions.add(optionsName.getString(k));

                                            for (int k = 0; k < optionsItem.length(); k++)
                                                itemOptions.add(optionsItem.getString(k));
                                        }

                                        dragDrop.setHeadOptions(headOptions);
                                        dragDrop.setItemList(itemOptions);

                                        addFragment(dragDrop);
                                        break;

                                    case feedback_parameter:
                                    case feedback_param_numeric:

                                        Log.e(TAG, "onSuccess:Feedback ");

                                        Log.e(TAG, "onSuccess: Feedback param");
                                        FeedbackModel feedbackModel = new FeedbackModel();
                                        feedbackModel.setQuestionId(questionId);
                                        feedbackModel.setQuestionText(questionText);
                                        feedbackModel.setQuestionType(qType);
                                        feedbackModel.setConditional(isConditional);
                                        feedbackModel.setSurveyId(surveyId);

                                        ArrayList<FeedbackModel.Options> optionsArrayList1 = new ArrayList<>();

                                        JSONArray feedbackOptions = questionJsonObject.getJSONArray("survey_question_options");

                                        // Set to the number of option entries before they are
                                        // parsed. If an entry later throws, the model is dropped
                                        // with the rest of the question.
                                        feedbackModel.setListSize(feedbackOptions.length());
                                        Log.e(TAG, "onSuccess: questionType = " + qType + " feedbackOptions = " + feedbackOptions);
                                        for (int j = 0; j < feedbackOptions.length(); j++) {
                                            JSONObject jsonObject = feedbackOptions.getJSONObject(j);
                                            FeedbackModel.Options feedbackOption = new FeedbackModel.Options();
                                            feedbackOption.setOptionName(jsonObject.getString("option_name"));
                                            ArrayList<String> mainParamList = new ArrayList<>();
                                            ArrayList<String> optionsItemList = new ArrayList<>();
                                            // main_parameter is required: if it is missing, the
                                            // whole question is skipped through the catch below.
                                            JSONArray mainParam = jsonObject.getJSONArray("main_parameter");
                                            for (int k = 0; k < mainParam.length(); k++) {
                                                mainParamList.add(mainParam.getString(k));
                                            }
                                            // option_item is optional. If reading it fails, two
                                            // fixed placeholder strings are appended after
                                            // whatever items were already read, and the entry is
                                            // still kept.
                                            try {
                                                JSONArray optionsItem = jsonObject.getJSONArray("option_item");
                                                if (optionsItem != null) {
                                                    for (int k = 0; k < optionsItem.length(); k++) {
                                                        optionsItemList.add(optionsItem.getString(k));
                                                    }
                                                }
                                            } catch (Exception e) {
                                                optionsItemList.add("null01");
                                                optionsItemList.add("null02");
                                                e.printStackTrace();
                                            }
                                            feedbackOption.setMainParamList(mainParamList);
                                            feedbackOption.setOptionItemList(optionsItemList);
                                            optionsArrayList1.add(feedbackOption);
                                        }
                                        feedbackModel.setOptionList(optionsArrayList1);
                                        addFragment(feedbackModel);
                                        break;
                                }

                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    } else {
                        // An empty data array shows the expired layout, and the pager is set up
                        // with no pages.
                        layoutExpired.setVisibility(View.VISIBLE);
                    }
                }
                totalQuestions = adapter.getCount();
                // Set only after all pages are added, so the pager sees the full list at once.
                viewPager.setAdapter(adapter);
                // A re-created survey's pager is back on the page it showed.
                currentQuestions = viewPager.getCurrentItem();
                Log.e(TAG, "onSuccess: adapter set");
            } else if (requestCode == 1457) {
                Log.e(TAG, "onSuccess: " + result);
                Log.e(TAG, "onSuccess: missionId = " + surveyId + ", Mission's question's answers saved successfully!");
                if (survey == null) // opened from a notification: the mission's points come with the popup
                    (survey = new Survey()).setPoints(result.getJSONObject("data").getJSONObject("missionCompletionPopup").getInt("points"));
                missionCompleted(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds the fragments
     *
     * @param o Question object i.e a non-primitive object
     */
    private void addFragment(Object o) {
        // Turns a question model into its page and appends it to the adapter under a tag taken
        // from the question type. The type string on the model is parsed again here, so an unknown
        // value throws IllegalArgumentException into onSuccess's per-question catch.
        QuestionType questionType;
        if (o instanceof MultipleOptions) {
            MultipleOptions multipleOptions = (MultipleOptions) o;

            questionType = QuestionType.valueOf(multipleOptions.getQuestionType());

            Log.e(TAG, "addFragment: " + questionType.getType());
            // mcq and default_type both use the single-choice page tagged as mcq.
            switch (questionType) {
                case mcq:
                case default_type:
                    FragmentMCQ fragmentMCQ = FragmentMCQ.getInstance(multipleOptions);
                    adapter.addFragment(fragmentMCQ, QuestionType.mcq.getType());
                    break;
                case four_check_option:
                    FragmentFourCheck fragmentFourCheck = FragmentFourCheck.getInstance(multipleOptions);
                    adapter.addFragment(fragmentFourCheck, QuestionType.four_check_option.getType());
                    break;
                case percent_bar_graph:
                    FragmentSurveyPercentageBarGraph fragmentPercentageBarGraph = FragmentSurveyPercentageBarGraph.getInstance(multipleOptions);
                    adapter.addFragment(fragmentPercentageBarGraph, QuestionType.percent_bar_graph.getType());
                    break;
                case percent_manual_input:
                    FragmentPercentageManual fragmentPercentage = FragmentPercentageManual.getInstance(multipleOptions);
                    adapter.addFragment(fragmentPercentage, QuestionType.percent_manual_input.getType());
                    break;
                default:
                    Log.w("BaseActivitySurvey", "addFragment: switch default case is running");
                    break;
            }
        } else if (o instanceof DropDown) {
            FragmentSurveyDropdown instance = FragmentSurveyDropdown.getInstance((DropDown) o);
            adapter.addFragment(instance, QuestionType.dropdown.getType());
        } else if (o instanceof QuestionWithNoOptions) {
            QuestionWithNoOptions noOptionsModel = (QuestionWithNoOptions) o;
            questionType = QuestionType.valueOf(noOptionsModel.getQuestionType());
            // The three subjective media types all use FragmentSubWithIMG. That is the page class
            // onActivityResult casts the current page to when a picker or recorder returns.
            switch (questionType) {
                case star_rating:
                    FragmentRatingStar fragmentRatingStar = FragmentRatingStar.getInstance(noOptionsModel);
                    adapter.addFragment(fragmentRatingStar, QuestionType.star_rating.getType());
                    break;
                case mcq_rate_alpha:
                    FragmentSurveyMcqAlphabetical fragmentMcqAlphabetical = FragmentSurveyMcqAlphabetical.getInstance(noOptionsModel);
                    adapter.addFragment(fragmentMcqAlphabetical, QuestionType.mcq_rate_alpha.getType());
                    break;
                case subjective:
                    FragmentSubjective fragmentSubjective = FragmentSubjective.getInstance(noOptionsModel);
                    adapter.addFragment(fragmentSubjective, QuestionType.subjective.getType());
                    break;
                case subjective_with_image:
                    FragmentSubWithIMG fragmentSubWithImage = FragmentSubWithIMG.getInstance(noOptionsModel);
                    adapter.addFragment(fragmentSubWithImage, QuestionType.subjective_with_audio.getType());
                    break;
                case subjective_with_audio:
                    FragmentSubWithIMG fragmentSubWithAudio = FragmentSubWithIMG.getInstance(noOptionsModel);
                    adapter.addFragment(fragmentSubWithAudio, QuestionType.subjective_with_audio.getType());
                    break;
                case subjective_with_video:
                    FragmentSubWithIMG fragmentSubWithVideo = FragmentSubWithIMG.getInstance(noOptionsModel);
                    adapter.addFragment(fragmentSubWithVideo, QuestionType.subjective_with_audio.getType());
                    break;

                case mcq_rate_num:
                    FragmentSurveyMcqNumerical fragmentMcqNumerical = FragmentSurveyMcqNumerical.getInstance(noOptionsModel);
                    adapter.addFragment(fragmentMcqNumerical, QuestionType.mcq_rate_num.getType());
                    break;
            }
        } else if (o instanceof DropDown) {
            FragmentSurveyDropdown instance = FragmentSurveyDropdown.getInstance((DropDown) o);
            adapter.addFragment(instance, QuestionType.mcq_rate_num.getType());
        } else if (o instanceof DragDrop) {
            // Drag-and-drop questions always use FragmentMultiDrag, whatever their type string.
            FragmentMultiDrag instance = FragmentMultiDrag.getInstance((DragDrop) o);
            adapter.addFragment(instance, QuestionType.drag_drop.getType());
        } else if (o instanceof FeedbackModel) {
            Log.e(TAG, "addFragment: added fragments");
            FeedbackModel feedbackModel = (FeedbackModel) o;
            // Feedback parameter uses the parameter page, and the numeric variant uses the emoji
            // page.
            questionType = QuestionType.valueOf(feedbackModel.getQuestionType());
            switch (questionType) {
                case feedback_parameter:
                    FragmentFeedbackParam fragmentFeedbackParam = FragmentFeedbackParam.getInstance(feedbackModel);
                    adapter.addFragment(fragmentFeedbackParam, QuestionType.feedback_parameter.getType());
                    break;
                case feedback_param_numeric:
                    FragmentFeedbackWithEmoji fragmentFeedbackWithEmoji = FragmentFeedbackWithEmoji.getInstance(feedbackModel);
                    adapter.addFragment(fragmentFeedbackWithEmoji, QuestionType.feedback_param_numeric.getType());
                    break;
            }

        } else if (o instanceof FitnessRoutine) {
            Log.e(TAG, "addFragment: Fitness");
            FitnessRoutine routine = (FitnessRoutine) o;
            questionType = QuestionType.valueOf(routine.questionType);

            // Any routine-model type other than ranking falls to the routine page.
            switch (questionType) {
                case ranking:
                    FragmentRank fragmentRank = FragmentRank.getInstance(routine);
                    adapter.addFragment(fragmentRank, QuestionType.ranking.getType());
                    break;

                default:
                    FragmentRoutine fragmentRoutine = FragmentRoutine.getInstance(routine);
                    adapter.addFragment(fragmentRoutine, QuestionType.fitness_routine.getType());
                    break;
            }

        } else if (o instanceof MCQWithImage) {
            Log.e(TAG, "addFragment: MCQWithImage");
            // Image-option questions always use FragmentMcqWithImages.
            FragmentMcqWithImages instance = FragmentMcqWithImages.getInstance((MCQWithImage) o);
            adapter.addFragment(instance, QuestionType.mcq_with_image.getType());
        } else if (o instanceof McqMultiple) {
            Log.e(TAG, "addFragment: Fitness");
            FragmentMcqMultiple instance = FragmentMcqMultiple.getInstance((McqMultiple) o);
            adapter.addFragment(instance, QuestionType.fitness_routine.getType());
            // The count already includes this page, so a count above 1 means an earlier page
            // exists to go back to. For example, as the first page the count is 1 and the previous
            // button is hidden.
            if (adapter.getCount() > 1) {
                instance.showHidePrevButton(true);
            } else
                instance.showHidePrevButton(false);
        }
    }

    /**
     * Expects the error body to hold a "message" array and shows its first entry before closing
     * the activity. If that array is missing, the JSONException is caught before finish() runs, so
     * the activity stays open with no message.
     */
    @Override
    public void onFailure(JSONObject error, int requestCode) {
        Log.e(TAG, "onFailure: message = " + error + " requestMode = " + requestCode);
        utility.hideProgressDialog(dialog);
        try {
            utility.showSnackbar(rootView, error.getJSONArray("message").getString(0));
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * A response that could not be parsed shows the error text and closes the activity.
     */
    @Override
    public void onJsonException(String error, int requestCode) {
        Log.e(TAG, "onJsonException: message = " + error + " requestMode = " + requestCode);
        utility.hideProgressDialog(dialog);
        utility.showSnackbar(rootView, error);
        finish();
    }

    /**
     * Same handling as a JSON error: the message is shown and the activity closes.
     */
    @Override
    public void onInvalidAccessToken(String message, int requestCode) {
        Log.e(TAG, "onJsonException: message = " + message + " requestMode = " + requestCode);
        utility.hideProgressDialog(dialog);
        utility.showSnackbar(rootView, message);
        finish();
    }

    /**
     * Delivers picker and recorder results to the page on screen, which must be a
     * FragmentSubWithIMG. Album, video and audio results pass modes 1, 2 and 3 to show(). A
     * cancelled or failed result calls clearPath instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "requestCode: " + requestCode + " resultcode" + resultCode);
        switch (requestCode) {
            case Define.ALBUM_REQUEST_CODE:
                // Only the first picked path is passed on. A ClassCastException is caught only in
                // this branch; the other casts are not guarded.
                if (resultCode == Activity.RESULT_OK) {
                    Log.e(TAG, "onActivityResult: imagepicked");
                    ArrayList<String> paths = data.getStringArrayListExtra(Define.INTENT_PATH);
                    Log.e(TAG, "onActivityResult: " + paths);
                    try {
                        ((FragmentSubWithIMG) adapter.getItem(currentQuestions)).show(paths.get(0), 1);
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                } else {
                    ((FragmentSubWithIMG) adapter.getItem(currentQuestions)).clearPath(requestCode, resultCode);
                }
                break;
            // Video result: the path comes back under the "path" extra.
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    String videoPath = data.getStringExtra("path");
                    Log.e(TAG, "video path: " + videoPath);
                    ((FragmentSubWithIMG) adapter.getItem(currentQuestions)).show(videoPath, 2);
                } else {
                    ((FragmentSubWithIMG) adapter.getItem(currentQuestions)).clearPath(requestCode, resultCode);
                }
                break;
            // Audio result: the path comes back under the same "path" extra and is passed on with
            // mode 3.
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    String audioPath = data.getStringExtra("path");
                    Log.e(TAG, "Audio path: " + audioPath);
                    ((FragmentSubWithIMG) adapter.getItem(currentQuestions)).show(audioPath, 3);
                } else {
                    ((FragmentSubWithIMG) adapter.getItem(currentQuestions)).clearPath(requestCode, resultCode);
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A re-created survey (rotation, process restore) gets back the answers given so far.
        outState.putString("answers", new JSONObject(answers).toString());
    }

    /**
     * A missing key falls back to an empty object, so nothing is restored. Saved entries are
     * merged into the map, replacing any with the same question id. Malformed saved text is caught
     * and leaves the map as it was.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            JSONObject saved = new JSONObject(savedInstanceState.getString("answers", "{}"));
            for (Iterator<String> questionIds = saved.keys(); questionIds.hasNext(); ) {
                String questionId = questionIds.next();
                answers.put(questionId, saved.getJSONObject(questionId));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by a page when it is answered: the answer replaces any earlier one for that question,
     * then the survey either moves on or submits.
     */
    public void saveAnswer(String questionId, JSONObject answerJsonObject) {
        Log.e(TAG, "saveAnswer: questionId = " + questionId + " answerJsonObject = " + answerJsonObject);
        answers.put(questionId, answerJsonObject);
        nextClick();
    }

    /**
     * Stores the answer like the two-argument form, but then uses the conditional nextClick. With
     * false, that overload neither submits nor moves the pager.
     */
    public void saveAnswer(String questionId, JSONObject answerJsonObject, boolean isConditionalNegativeResponse) {
        Log.e(TAG, "saveAnswer: questionId = " + questionId + " answerJsonObject = " + answerJsonObject);
        answers.put(questionId, answerJsonObject);
        nextClick(isConditionalNegativeResponse);
    }

    /**
     * Posts without the conditional flag; this is the path taken when the last page is answered.
     */
    private void createAnswerJson() {
        createAnswerJson(false);
    }

    /**
     * Builds the answer post: missionId, is_default, the optional conditional flag, every stored
     * answer and the network details. The reply comes back to onSuccess with request code 1457.
     * Nothing is posted when there are no answers or no survey id.
     */
    private void createAnswerJson(boolean isConditionalNegativeResponse) {
        if (utility.isConnectingToInternet()) {
            dialog = utility.showProgressDialog(this, "Please wait..");
            JSONObject jsonObject = new JSONObject();
            JSONArray answersArray = new JSONArray();
            for (Map.Entry<String, JSONObject> objectEntry : answers.entrySet()) {
                answersArray.put(objectEntry.getValue());
            }
            // Posting requires at least one answer and a survey id taken from a parsed question.
            if (answersArray.length() > 0 && surveyId != null) {
                try {
                    jsonObject.put("missionId", surveyId);
                    // survey stays null when opened from a notification (no survey extra): no is_default.
                    jsonObject.put("is_default", survey == null ? null : survey.getIsDefault());
                    // The conditional key is added only for a negative conditional response;
                    // otherwise it is left out rather than sent as false.
                    if (isConditionalNegativeResponse) {
                        jsonObject.put("conditional", isConditionalNegativeResponse);
                    }
                    jsonObject.put("answers", answersArray);
                    jsonObject.put("network", NetworkDetails.getNetworkDetailsJson(this));
                    Log.e(TAG, "createAnswerJson: jsonObject = " + jsonObject);
                    new VolleyServerCall(this).postWithJSON(URLs.URL_POST_ANSWERS, jsonObject, 1457);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e(TAG, "createAnswerJson: Nothing to save!");
            }
        } else {
            utility.showSnackbar(rootView, getString(R.string.no_internet_connection));
        }
    }

    /**
     * Submits when the current page is the last one, otherwise moves one page on. For example,
     * with totalQuestions 3, index 2 posts the answers, while index 1 moves to page 2.
     */
    public void nextClick() {
        Log.e(TAG, "nextClick: " + adapter.getCount());
        if (totalQuestions == currentQuestions + 1) {
            createAnswerJson();
        } else {
            currentQuestions++;
            viewPager.setCurrentItem(currentQuestions);
        }
    }

    /**
     * Submits early when a conditional question gets a negative response. With false it only logs,
     * and the pager stays on the current page.
     */
    public void nextClick(boolean isConditionalNegativeResponse) {
        Log.e(TAG, "nextClick: " + adapter.getCount());
        if (isConditionalNegativeResponse) {
            createAnswerJson(isConditionalNegativeResponse);
        } else {
            Log.e(TAG, "nextClick: isConditionalNegativeResponse = " + isConditionalNegativeResponse);
        }
    }

    /**
     * Moves back one page. On the first page it closes the activity, which is also what the back
     * key does through onBackPressed.
     */
    public void prevClick() {
        if (currentQuestions != 0) {
            currentQuestions--;
            viewPager.setCurrentItem(currentQuestions);
        } else {
            finish();
        }
    }

    /**
     * Adds the survey's points to the stored score, plays a sound and shows a popup whose count
     * animates from the old score to the new one. survey must be non-null here; onSuccess creates
     * one from the reply's points when the activity was opened from a notification.
     */
    public void missionCompleted(JSONObject result) {
        AppController.getInstance().getSharedPreferences().getNoOfMissionsTaken();
        // The stored score must be a decimal integer string, or parseInt throws. For example, a
        // stored 120 with 30 survey points is saved back as the string 150.
        int pointsEarnedAlready = Integer.parseInt(AppController.getInstance().getSharedPreferences().getUserScore());
        AppController.getInstance().getSharedPreferences().setUserScore(pointsEarnedAlready + survey.getPoints() + "");
        MediaPlayer.create(this, R.raw.mission_completed_sound).start();
        Log.e(TAG, "missionCompleted: " + survey.getPoints());
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogLayout = inflater.inflate(R.layout.dialog_completed_survey, null);
        final Dialog popup = utility.getPopup(this, dialogLayout, false);

        TextView titleTv, subTextTv;
        titleTv = (TextView) popup.findViewById(R.id.titleTv);
        subTextTv = (TextView) popup.findViewById(R.id.subTextTv);
        popup.getWindow().getAttributes().windowAnimations = R.style.Theme_Dialog_Translucent;
        try {
            // Title and description come from data.missionCompletionPopup. If it is missing, the
            // texts stay as the layout defines them and the popup still shows.
            JSONObject missionCompletionPopup = result.getJSONObject("data").getJSONObject("missionCompletionPopup");
            PopUp.HomeScreen homeScreen = new PopUp.HomeScreen().map(missionCompletionPopup);
            titleTv.setText(homeScreen.name);
            subTextTv.setText(homeScreen.description);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final Button btnLater = (Button) popup.findViewById(R.id.buttonLater);
        Button btnGoodies = (Button) popup.findViewById(R.id.buttonOk);
        final CountAnimationTextView countView = (CountAnimationTextView) dialogLayout.findViewById(R.id.countTv);
        // The count starts at the old score, so the animation below runs upward from the value
        // already shown.
        countView.setText(pointsEarnedAlready + "");
        // After 500 ms on the Timer's background thread, the count animation is posted to the UI
        // thread, because views may only be changed there. The animation runs over 500 ms, from
        // 120 to 150 in the example above.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    final int points = survey.getPoints();
                    Log.e(TAG, "running---: ");
                    BaseActivitySurvey.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            countView.setAnimationDuration(500).countAnimation(pointsEarnedAlready, pointsEarnedAlready + points);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);

        // Closes the popup and leaves the survey.
        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                finish();
            }
        });

        // Opens the goodies screen and finishes this activity.
        btnGoodies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BaseActivitySurvey.this.getApplicationContext(), ActivityGoodies.class));
                finish();
            }
        });
        popup.show();
    }

    /**
     * The base class handles the click first, then the toolbar back icon steps back one question
     * like the back key.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.backButton:
                prevClick();
                break;
            default:
                Log.w("BaseActivitySurvey", "onClick: switch default case is running");
                break;
        }
    }

    /**
     * Keeps references to the calling page's previous and next buttons.
     */
    @Override
    public void onViewUpdate(TextView questionNumber, Button prevButton, Button nextButton) {
        Log.e(TAG, "onViewUpdate: totalQue = " + totalQuestions + " currentQuestions = " + currentQuestions);
        this.prevButton = prevButton;
        this.nextButton = nextButton;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The media page asks through the activity, so its answers are passed on to that page.
        if (currentQuestions < adapter.getCount())
            adapter.getItem(currentQuestions).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Back steps through the questions instead of leaving at once; only on the first page does it
     * close the activity.
     */
    @Override
    public void onBackPressed() {
        prevClick();
    }
}
