/*
 * Shows the location survey for the saved mission as a ViewPager of question pages and submits the
 * answers. onCreate requests the questions. onSuccess with GET_QUESTIONS turns each entry into a
 * model, and addFragment picks the page fragment by question type. Pages report through
 * saveAnswer, which stores answers by question id and advances. Passing the last page, or a
 * conditional negative answer, makes createAnswerJson post every stored answer under request code
 * 1457, and onSuccess then shows the points won. PageListener keeps currentQuestions in step with
 * swipes. Failure callbacks and stopping while closeOnStop is 1 finish the activity.
 */
package com.ixbevex.gipsi.activities.location;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.adapters.ViewPagerAdapter;
import com.ixbevex.gipsi.enums.LocationQuestionType;
import com.ixbevex.gipsi.fragments.location.LocationCheckInFragment;
import com.ixbevex.gipsi.fragments.location.LocationEmojiFragment;
import com.ixbevex.gipsi.fragments.location.LocationFourCheckFragment;
import com.ixbevex.gipsi.fragments.location.LocationMCQFragment;
import com.ixbevex.gipsi.fragments.location.LocationMCQMultipleFragment;
import com.ixbevex.gipsi.fragments.location.LocationRatingNumFragment;
import com.ixbevex.gipsi.fragments.location.LocationStarRatingFragment;
import com.ixbevex.gipsi.fragments.location.LocationSubjectiveFragment;
import com.ixbevex.gipsi.fragments.location.LocationSubjectiveImageFragment;
import com.ixbevex.gipsi.fragments.location.LocationYesNoMayBeFragment;
import com.ixbevex.gipsi.interfaces.VolleyServerCallback;
import com.ixbevex.gipsi.networkcalls.VolleyServerCall;
import com.ixbevex.gipsi.questionmodels.LocationMultipleOptions;
import com.ixbevex.gipsi.questionmodels.LocationQuestionWithNoOptions;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.NetworkDetails;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.URLs;
import com.ixbevex.gipsi.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All network results reach this activity through the four VolleyServerCallback methods; the
 * request code tells the question fetch apart from the answer submission.
 */
public class LocationQuestionActivity extends FragmentActivity implements VolleyServerCallback
{
    private static String TAG = "LocationQuestionActivity";
    /**
     * Page count used to detect the last page: navigation submits when currentQuestions + 1 equals
     * it.
     */
    private int totalQuestions;
    private ArrayList<String> categories = new ArrayList<>();
    /**
     * Pages are appended in the order questions are parsed, so the page index follows the order of
     * successfully built questions.
     */
    public ViewPagerAdapter adapter;
    ViewPager viewPager;
    /**
     * Request code of the question fetch; the submission uses 1457, and onSuccess branches on
     * both.
     */
    private int GET_QUESTIONS=1234;
    // 1 closes the activity when it stops
    public static int closeOnStop=1;
    private Utility utility = AppController.getInstance().getUtility();
    private ProgressDialog dialog;
    /**
     * Static, so it outlives this instance; written only by PageListener.
     */
    static int currentPage;
    /**
     * Zero-based index of the page being shown, moved by nextClick, skip and swipes.
     */
    private int currentQuestions;
    PageListener pageListener;
    SavedSharedPreferences sharedPreferences=AppController.getInstance().getSharedPreferences();
    /**
     * Set to 1 by createAnswerJson() when the survey is submitted after its last page.
     */
    private int flag = 0;
    /**
     * Both are overwritten by every parsed question, so after loading they hold the
     * locationsurvey_id of the last entry; missionId is what the submission sends.
     */
    String surveyId;String missionId;
    /**
     * Reused across questions; each entry resets it from its own conditional field.
     */
    String conditional="no";

    /**
     * Keyed by question id, so answering the same question twice keeps only the later answer. A
     * HashMap keeps no order, so submitted answers need not follow page order.
     */
    HashMap<String,JSONObject> answers = new HashMap<>();
    /**
     * Static handle used by PageListener to hide the keyboard; reassigned in each onCreate.
     */
    static Activity currentActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        setContentView(R.layout.activity_location_questions);
        viewPager = findViewById(R.id.viewPager);
        // Keeps up to 50 pages on each side of the current one alive, so their fragments keep
        // their views and state while the user swipes.
        viewPager.setOffscreenPageLimit(50);
        adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // Questions are fetched only when the location flag is set and a mission id is saved.
        // Otherwise no request is made and the pager never receives its adapter.
        if(sharedPreferences.getLocationBoolean())
        {
            if(!sharedPreferences.getLocationMissionID().equals(""))
            {
                String missionId = sharedPreferences.getLocationMissionID();
                VolleyServerCall vsc = new VolleyServerCall(this);
                // The mission id is appended directly to the URL; the reply comes back through
                // onSuccess with GET_QUESTIONS.
                vsc.getCall(URLs.GET_LOCATION_QUESTIONS+missionId, GET_QUESTIONS);

            }
        }

        pageListener = new PageListener();
        viewPager.setOnPageChangeListener(pageListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen ends the survey unless closeOnStop differs from 1, and any stored
        // answers go with the activity.
        close();
    }

    private void close()
    {
        if(closeOnStop==1)
        {
            // finishAndRemoveTask exists from API 21 and also removes the task from the recents
            // list; older devices only finish.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                finishAndRemoveTask();
            }
            else
            {
                finish();
            }
        }
    }

    @Override
    public void onSuccess(JSONObject result, int requestCode) {
        // The dialog field is assigned only in createAnswerJson, so for the question fetch it has
        // not been set yet.
        utility.hideProgressDialog(dialog);
        if(requestCode == GET_QUESTIONS)
        {
            try {
                boolean error = result.getBoolean("error");
                if (!error)
                {
                    JSONObject msg = result.getJSONObject("message");
                    // The notification text comes from the first locationsurvey_details entry. A
                    // missing key or an empty array throws JSONException, which skips the question
                    // loop but still reaches the adapter setup after the catch.
                    String notifyText = msg.getJSONArray("locationsurvey_details").getJSONObject(0).getString("notification_text");
                    sharedPreferences.setNotificationString(notifyText);

                    JSONArray jsonArray = result.getJSONArray("data");
                    // Counts every entry; set again below to the pages actually added, which
                    // navigation compares against.
                    totalQuestions = jsonArray.length();
                    if(jsonArray.length()>0)
                    {
                        for(int j=0;j<jsonArray.length();j++)
                        {
                            JSONObject data = jsonArray.getJSONObject(j);
                            missionId=data.getString("locationsurvey_id");
                            String question = data.getString("question");
                            String questionType = data.getString("question_type");
                            String qPoints = data.getString("question_points");
                            surveyId = data.getString("locationsurvey_id");
                            String qId = data.getString("id");
                            // A question without "conditional" is not conditional.
                            try
                            {
                                conditional = data.optString("conditional", "no");

                            }catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                            try {
                                // An unrecognised question_type makes valueOf throw
                                // IllegalArgumentException, and the catch below drops only that
                                // question. A JSONException inside a case, such as missing
                                // options, is caught by the general handler the same way.
                                LocationQuestionType type = LocationQuestionType.valueOf(questionType);
                                Log.e(TAG, "onSuccess: "+type.getType() );
                                switch (type)
                                {
                                    // Types without an option list share the options-free model;
                                    // addFragment later picks the fragment for each.
                                    case locationcheck_in:
                                    case locationsubjective_with_image:
                                    case locationstar_rating:
                                    case locationmcq_rate_num:
                                    case locationfeedback_param_numeric:
                                    {
                                        LocationQuestionWithNoOptions model = new LocationQuestionWithNoOptions();
                                        model.setQuestionId(qId);
                                        model.setSurveyId(surveyId);
                                        model.setQuestionText(question);
                                        model.setPoints(qPoints);
                                        model.setQuestionType(questionType);
                                        addFragment(model);
                                        break;
                                    }

                                    case locationsubjective:
                                    {
                                        LocationQuestionWithNoOptions model = new LocationQuestionWithNoOptions();
                                        model.setQuestionId(qId);
                                        model.setSurveyId(surveyId);
                                        model.setQuestionText(question);
                                        model.setPoints(qPoints);
                                        model.setQuestionType(questionType);
                                        addFragment(model);
                                        break;
                                    }

                                    // Options are read in server order from each entry's option
                                    // field. conditional is copied only into these option-bearing
                                    // models.
                                    case locationmcq:
                                    case locationmcq_yesno:
                                    case locationfour_check_option:
                                    {
                                        LocationMultipleOptions model = new LocationMultipleOptions();
                                        model.setQuestionId(qId);
                                        model.setSurveyId(surveyId);
                                        model.setQuestionText(question);
                                        model.setPoints(qPoints);
                                        model.setQuestionType(questionType);
                                        model.conditional = conditional;
                                        JSONArray optionsArray = data.getJSONArray("locationsurvey_question_options");
                                        ArrayList<String> optionList = new ArrayList<>();
                                        for(int i=0;i<optionsArray.length();i++)
                                        {
                                            JSONObject jsonObject = optionsArray.getJSONObject(i);
                                            String option = jsonObject.getString("option");
                                            optionList.add(option);
                                        }
                                        model.setOptionList(optionList);
                                        addFragment(model);
                                        break;
                                    }
                                    // Fills the model fields directly. missionId holds the same
                                    // locationsurvey_id as surveyId here, since both were read
                                    // from this entry.
                                    case locationmcq_multiple:
                                    {
                                        LocationMultipleOptions model = new LocationMultipleOptions();
                                        model.id = qId;
                                        model.surveyId = missionId;
                                        model.questionText = question;
                                        model.questionType = questionType;
                                        model.setPoints(qPoints);
                                        model.conditional = conditional;
                                        JSONArray optionsArray = data.getJSONArray("locationsurvey_question_options");
                                        for(int i=0;i<optionsArray.length();i++)
                                        {
                                            JSONObject jsonObject = optionsArray.getJSONObject(i);
                                            String option = jsonObject.getString("option");
                                            model.optionList.add(option);
                                        }
                                        addFragment(model);
                                        break;
                                    }
                                }

                            }catch (IllegalArgumentException e)
                            {
                                e.printStackTrace();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }
                viewPager.setAdapter(adapter);
                Log.e(TAG, "onSuccess: adapter set");
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            // Set again after the catch, so pages added before a JSON error still appear.
            viewPager.setAdapter(adapter);
            // Counts only the pages actually built. For example, five entries with one unknown
            // type give 4, so the survey submits after the fourth page.
            totalQuestions = adapter.getCount();
        }

        // Reply to the answer submission posted by createAnswerJson.
        if(requestCode == 1457)
        {
            try
            {
                JSONArray messageArray = result.getJSONArray("message");
                // Success is recognised only by an exact match of the first message string; any
                // other text finishes the activity.
                if(messageArray.getString(0).equals("Mission Completed successfully"))
                {
                    JSONObject serverData = result.getJSONObject("data");
                    // With a matching message but empty data, no popup appears and the activity
                    // stays open.
                    if(serverData!=null && serverData.length()>0)
                    {
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View layout = inflater.inflate(R.layout.location_completion_pop_up, null);
                        final Dialog popupDialog = utility.getPopup(this,layout,false);
                        popupDialog.getWindow().getAttributes().windowAnimations = R.style.Theme_Dialog_Translucent;
                        // Back presses and outside taps do not dismiss the popup; only the cross
                        // icon closes it, and that also ends the activity.
                        popupDialog.setCancelable(false);
                        ImageView crossIcon = popupDialog.findViewById(R.id.crossIcon);
                        TextView wonPointTV= popupDialog.findViewById(R.id.wonPointTextView);
                        TextView totalPointTV= popupDialog.findViewById(R.id.totalPointTextView);
                        // Points are shown as the server's strings, without formatting.
                        wonPointTV.setText(serverData.getString("answerpoint"));
                        totalPointTV.setText(serverData.getString("user_totalpoints"));


                        crossIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                popupDialog.dismiss();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                {
                                    finishAndRemoveTask();
                                }
                                else
                                {
                                    finish();
                                }
                            }
                        });


                        popupDialog.show();
                    }

                }
                else
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        finishAndRemoveTask();
                    }
                    else
                    {
                        finish();
                    }
                }
            } catch (JSONException e) {
                // An unreadable submission reply also ends the survey.
                e.printStackTrace();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    finishAndRemoveTask();
                }
                else
                {
                    finish();
                }
            }
        }

    }

    @Override
    public void onFailure(JSONObject result, int requestCode) {
        // Ends the activity on every failure; the server's first message is shown first when it
        // can be read.
        utility.hideProgressDialog(dialog);
        try {
            JSONArray jsonArray = result.getJSONArray("message");
            utility.showSnackbar(viewPager, jsonArray.getString(0));
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("demo", result.toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            finishAndRemoveTask();
        }
        else
        {
            finish();
        }
    }

    @Override
    public void onJsonException(String result, int requestCode) {
        // Same handling as onFailure, with the raw result text as the message.
        utility.hideProgressDialog(dialog);
        try {
            utility.showSnackbar(viewPager, result.toString());
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("demo", result.toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            finishAndRemoveTask();
        }
        else
        {
            finish();
        }
    }

    @Override
    public void onInvalidAccessToken(String result, int requestCode) {
        // Same as onJsonException: show the text and end the survey.
        utility.hideProgressDialog(dialog);
        try {
            utility.showSnackbar(viewPager, result.toString());
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("demo", result.toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            finishAndRemoveTask();
        }
        else
        {
            finish();
        }
    }


    //add fragment according to question type
    private void addFragment(Object model) {
        // A second switch on question type maps each type to one page fragment, and the type's
        // getType() string becomes the page title. Yes/no pages are titled with the locationmcq
        // string. A type outside these switches adds no page.
        if(model instanceof LocationMultipleOptions)
        {
            LocationMultipleOptions questionModel = (LocationMultipleOptions) model;
            LocationQuestionType type = LocationQuestionType.valueOf(questionModel.getQuestionType());
            Log.e(TAG, "addFragment: "+type.getType() );
            switch (type)
            {
                case locationmcq:
                {
                    LocationMCQFragment fragment = LocationMCQFragment.getInstance(questionModel);
                    adapter.addFragment(fragment, LocationQuestionType.locationmcq.getType());
                    break;
                }

                case locationmcq_yesno:
                {
                    LocationYesNoMayBeFragment fragment = LocationYesNoMayBeFragment.getInstance(questionModel);
                    adapter.addFragment(fragment, LocationQuestionType.locationmcq.getType());
                    break;
                }
                case locationmcq_multiple:
                {
                    LocationMCQMultipleFragment fragment = LocationMCQMultipleFragment.getInstance(questionModel);
                    adapter.addFragment(fragment, LocationQuestionType.locationmcq_multiple.getType());
                    break;
                }

                case locationfour_check_option:
                {
                    LocationFourCheckFragment fragment = LocationFourCheckFragment.getInstance(questionModel);
                    adapter.addFragment(fragment, LocationQuestionType.locationfour_check_option.getType());
                    break;
                }
            }
        }
        else if(model instanceof LocationQuestionWithNoOptions)
        {
            LocationQuestionWithNoOptions questionModel = (LocationQuestionWithNoOptions) model;
            LocationQuestionType type = LocationQuestionType.valueOf(questionModel.getQuestionType());
            switch (type)
            {
                case locationcheck_in:
                {
                    LocationCheckInFragment fragment = LocationCheckInFragment.getInstance(questionModel);
                    adapter.addFragment(fragment, LocationQuestionType.locationcheck_in.getType());
                    break;
                }
                case locationsubjective_with_image:
                {
                    LocationSubjectiveImageFragment fragment = LocationSubjectiveImageFragment.getInstance(questionModel);
                    adapter.addFragment(fragment, LocationQuestionType.locationsubjective_with_image.getType());
                    break;
                }
                case locationmcq_rate_num:
                {
                    LocationRatingNumFragment fragment = LocationRatingNumFragment.getInstance(questionModel);
                    adapter.addFragment(fragment, LocationQuestionType.locationmcq_rate_num.getType());
                    break;
                }
                case locationfeedback_param_numeric:
                {
                    LocationEmojiFragment fragment = LocationEmojiFragment.getInstance(questionModel);
                    adapter.addFragment(fragment, LocationQuestionType.locationfeedback_param_numeric.getType());
                    break;
                }
                case locationstar_rating:
                {
                    LocationStarRatingFragment fragment = LocationStarRatingFragment.getInstance(questionModel);
                    adapter.addFragment(fragment, LocationQuestionType.locationstar_rating.getType());
                    break;
                }

                case locationsubjective:
                {
                    LocationSubjectiveFragment fragment = LocationSubjectiveFragment.getInstance(questionModel);
                    adapter.addFragment(fragment, LocationQuestionType.locationsubjective.getType());
                    break;
                }
            }
        }
    }

    //save answer of previous question
    public void saveAnswer(String id,JSONObject answerJsonObject)
    {
        // Stores the answer, replacing any earlier one for this id, then advances or submits
        // through nextClick().
        Log.e(TAG, "saveAnswer: questionId = "+id+" answerJsonObject = "+answerJsonObject );
        // Saving answer by question id
        answers.put(id,answerJsonObject);
        nextClick();
    }

    /**
     * Conditional variant: a negative response submits right away; otherwise the answer is stored
     * and the pager does not move.
     */
    public void saveAnswer(String id,JSONObject answerJsonObject,boolean isConditionalNegativeResponse)
    {
        Log.e(TAG, "saveAnswer: questionId = "+id+" answerJsonObject = "+answerJsonObject );
        // Saving answer by question id
        answers.put(id,answerJsonObject);
        nextClick(isConditionalNegativeResponse);

    }

    /**
     * Advances like nextClick() without storing an answer; skipping the last page submits what has
     * been stored.
     */
    public void skip() {

        // For example, with totalQuestions 4, the page at index 3 gives 3 + 1 == 4 and submits.
        if (totalQuestions == currentQuestions+1) {
            createAnswerJson();
        } else {
            currentQuestions = currentQuestions + 1;
            viewPager.setCurrentItem(currentQuestions);
        }
    }

    public void nextClick() {
        Log.e(TAG, "nextClick: "+adapter.getCount() );
        if (totalQuestions == currentQuestions+1)
        {
            createAnswerJson();
        }
        else
        {
            currentQuestions = currentQuestions + 1;
            viewPager.setCurrentItem(currentQuestions);
        }
    }

    /**
     * Only true submits, with conditional set, leaving the remaining pages unanswered; false only
     * logs.
     */
    public void nextClick(boolean isConditionalNegativeResponse) {
        Log.e(TAG, "nextClick: "+adapter.getCount() );
        if(isConditionalNegativeResponse)
        {
            createAnswerJson(isConditionalNegativeResponse);

        }
        else
        {
            Log.e(TAG, "nextClick: isConditionalNegativeResponse = "+isConditionalNegativeResponse );
        }
    }

    private void createAnswerJson()
    {
        flag = 1;
        createAnswerJson(false);
    }

    /**
     * Builds and posts the submission. Answers stay in the map, so a failed attempt can be
     * repeated from the same page.
     */
    private void createAnswerJson(boolean isConditionalNegativeResponse)
    {
        // When offline, nothing is sent and no dialog is shown; the user sees a snackbar and stays
        // on the page.
        if(utility.isConnectingToInternet())
        {
            // Kept in a field so the callbacks can hide it.
            dialog = utility.showProgressDialog(LocationQuestionActivity.this,"Please wait..");
            JSONObject jsonObject = new JSONObject();
            JSONArray answersJSONArray = new JSONArray();
            // Copies the stored answer objects into one array, in the HashMap's iteration order.
            Iterator<?> it = answers.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry entry = (Map.Entry) it.next();
                JSONObject answer = (JSONObject) entry.getValue();
                answersJSONArray.put(answer);
            }
            try
            {
                jsonObject.put("missionId", missionId);
                jsonObject.put("is_default", "0");
                // conditional is sent as boolean true only for a negative conditional response;
                // normal submissions omit the key.
                if(isConditionalNegativeResponse)
                {
                    jsonObject.put("conditional", isConditionalNegativeResponse);
                }
                jsonObject.put("answers",answersJSONArray);
                // Attaches the device network details built by NetworkDetails for this context.
                jsonObject.put("network", NetworkDetails.getNetworkDetailsJson(LocationQuestionActivity.this));
                Log.e(TAG, "createAnswerJson: jsonObject = "+jsonObject );
                VolleyServerCall vsc = new VolleyServerCall(LocationQuestionActivity.this);
                // Request code 1457 routes the reply to the completion branch of onSuccess.
                vsc.postWithJSON(URLs.SUBMIT_LOCATION_ANSWER, jsonObject, 1457);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else
        {
            utility.showSnackbar(viewPager, getString(R.string.no_internet_connection));
        }
    }

    /**
     * Keeps currentQuestions equal to the page the user swiped to, so nextClick and skip continue
     * from the visible page.
     */
    private class PageListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            //Add this to hideKeyboard on page swipe
            Utility.hideKeyboardStatic(currentActivity);
            currentPage = position;
            currentQuestions=currentPage;
            viewPager.setCurrentItem(currentQuestions);
            Log.i("counter", "page selected " + position);
        }
    }
}
