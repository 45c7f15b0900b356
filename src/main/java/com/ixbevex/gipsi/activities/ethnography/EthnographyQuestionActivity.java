/*
 * Loads the ethnography questions for the mission id held in shared preferences, turns each
 * returned entry into a question model and then into one fragment page of a ViewPager, and submits
 * all collected answers at the end. Fragments report answers through saveAnswer, which stores them
 * by question id and advances through nextClick; reaching the last page or a conditional negative
 * answer triggers createAnswerJson, which posts everything. Both network calls share the
 * VolleyServerCallback methods and are told apart by request code: GET_QUESTIONS for loading and
 * 1457 for submission. currentQuestions, totalQuestions, answers and missionId are the state
 * shared between loading, paging and submitting. onActivityResult hands picked images, videos and
 * audio back to the fragment on the current page.
 */
package com.ixbevex.gipsi.activities.ethnography;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sangcomz.fishbun.define.Define;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.adapters.ViewPagerAdapter;
import com.ixbevex.gipsi.enums.EthnographyQuestionType;
import com.ixbevex.gipsi.fragments.ethnography.EthnographyEmojiFragment;
import com.ixbevex.gipsi.fragments.ethnography.EthnographyFourCheckFragment;
import com.ixbevex.gipsi.fragments.ethnography.EthnographyMCQFragment;
import com.ixbevex.gipsi.fragments.ethnography.EthnographyMCQMultipleFragment;
import com.ixbevex.gipsi.fragments.ethnography.EthnographyRatingNumFragment;
import com.ixbevex.gipsi.fragments.ethnography.EthnographyStarRatingFragment;
import com.ixbevex.gipsi.fragments.ethnography.EthnographySubWithIMG;
import com.ixbevex.gipsi.fragments.ethnography.EthnographySubjectiveFragment;
import com.ixbevex.gipsi.fragments.ethnography.EthnographySubjectiveImageFragment;
import com.ixbevex.gipsi.fragments.ethnography.EthnographyYesNoMayBeFragment;
import com.ixbevex.gipsi.interfaces.VolleyServerCallback;
import com.ixbevex.gipsi.networkcalls.VolleyServerCall;
import com.ixbevex.gipsi.questionmodels.EthnographyMultipleOptions;
import com.ixbevex.gipsi.questionmodels.LocationMultipleOptions;
import com.ixbevex.gipsi.questionmodels.LocationQuestionWithNoOptions;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.NetworkDetails;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.URLs;
import com.ixbevex.gipsi.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EthnographyQuestionActivity extends FragmentActivity implements VolleyServerCallback {

    /**
     * Static reference to the latest created instance, used by PageListener to hide the keyboard
     * without holding its own activity reference.
     */
    static Activity activityInstance;
    private static String TAG = EthnographyQuestionActivity.class.getSimpleName();
    /**
     * Public and static, so other code can change it; while it is 1, close() finishes this
     * activity every time it stops.
     */
    public static int finishOnStop = 1;
    /**
     * Mirrors the last page reported by PageListener; being static, it is shared by all instances.
     */
    static int selectedPage;
    ViewPager viewPager;
    public ViewPagerAdapter adapter;
    PageListener pageListener;
    private ArrayList<String> categories = new ArrayList<>();
    /**
     * Request code for the question fetch; the answer submission uses the literal 1457, and
     * onSuccess branches on these two values.
     */
    private int GET_QUESTIONS = 1234;
    private Utility utility = AppController.getInstance().getUtility();
    SavedSharedPreferences savedPreferences = AppController.getInstance().getSharedPreferences();
    /**
     * currentQuestions is the zero-based index of the page being shown, and totalQuestions is the
     * page count that the end-of-survey check compares it against.
     */
    private int currentQuestions, totalQuestions;
    private int flag = 0;
    /**
     * Reassigned for every entry in onSuccess, so a value from one question never carries over to
     * the next.
     */
    String conditional = "no";

    /**
     * Keyed by question id, so answering the same question again replaces the earlier answer; the
     * submitted array follows HashMap iteration order, not page order.
     */
    HashMap<String, JSONObject> answers = new HashMap<>();
    private ProgressDialog dialog;
    String missionId;
    String surveyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityInstance = this;
        setContentView(R.layout.activity_location_questions);


        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // ViewPager keeps up to 50 pages on each side of the current one alive, so pages within
        // that range are not destroyed and recreated when swiped away.
        viewPager.setOffscreenPageLimit(50);
        adapter = new ViewPagerAdapter(this.getSupportFragmentManager());
        // The fetch is sent only when a mission id is stored; with an empty id no request is made
        // and the pager never gets an adapter. The local missionId shadows the field, which is
        // filled later from the response.
        if (!savedPreferences.getEthnographyMissionID().equals("")) {
            String missionId = savedPreferences.getEthnographyMissionID();
            // The response arrives later through onSuccess, onFailure, onJsonException or
            // onInvalidAccessToken with GET_QUESTIONS as the request code.
            new VolleyServerCall(this).getCall(URLs.GET_ETHNOGRAPHY_QUESTIONS + missionId, GET_QUESTIONS);
        }
        pageListener = new PageListener();
        viewPager.setOnPageChangeListener(pageListener);
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    /**
     * Keeps currentQuestions in step with manual swipes, so that the next skip or nextClick
     * advances from the page the user is actually on.
     */
    private class PageListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {

            Utility.hideKeyboardStatic(activityInstance);
            selectedPage = position;
            currentQuestions = selectedPage;
            viewPager.setCurrentItem(currentQuestions);
            Log.i("counter", "page selected " + position);

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        close();
    }


    // Leaving the screen ends the mission flow unless finishOnStop was changed elsewhere
    private void close() {
        // On Lollipop and later finishAndRemoveTask also removes the task from recents; older
        // versions only have finish().
        if (finishOnStop == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                finishAndRemoveTask();
            else
                finish();
        }
    }

    @Override
    public void onSuccess(JSONObject result, int requestCode) {
        // Runs for both request codes; the progress dialog is only created in createAnswerJson, so
        // for the question fetch it may not have been shown at all.
        utility.hideProgressDialog(dialog);

        if (requestCode == GET_QUESTIONS) {

            try {
                // When the server reports an error, no pages are added, but the adapter is still
                // set below, leaving an empty pager.
                boolean error = result.getBoolean("error");
                if (!error) {
                    JSONArray jsonArray = result.getJSONArray("data");
                    // Counts every entry; set again below to the pages actually added, which the
                    // end check in skip() and nextClick() compares against.
                    totalQuestions = jsonArray.length();
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject object = jsonArray.getJSONObject(i);

                            // Every entry overwrites missionId and surveyId with its
                            // "ethnography_id", so the last entry's value is the one later posted
                            // with the answers. A missing field in these reads throws
                            // JSONException out of the loop to the outer catch, so later entries
                            // are dropped while pages already added stay.
                            missionId = object.getString("ethnography_id");
                            String questionText = object.getString("question");
                            String qType = object.getString("question_type");
                            String qPoint = object.getString("question_points");
                            String qColor = object.getString("question_color");
                            surveyId = object.getString("ethnography_id");
                            String questionId = object.getString("id");
                            // A question without "conditional" is not conditional.
                            try {
                                conditional = object.optString("conditional", "no");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // valueOf throws IllegalArgumentException for a type string with
                                // no matching constant; the catch below logs it and skips only
                                // that entry, so the loop goes on with the next one.
                                EthnographyQuestionType typeEnum = EthnographyQuestionType.valueOf(qType);
                                Log.e(TAG, "onSuccess: " + typeEnum.getType());
                                switch (typeEnum) {

                                    // Fills the model's own optionList directly rather than
                                    // building a separate list; surveyId gets missionId, which
                                    // here holds the same "ethnography_id" value.
                                    case ethnographymcq_multiple:
                                        LocationMultipleOptions multiQuestion = new LocationMultipleOptions();
                                        multiQuestion.id = questionId;
                                        multiQuestion.surveyId = missionId;
                                        multiQuestion.questionText = questionText;
                                        multiQuestion.questionType = qType;
                                        multiQuestion.setPoints(qPoint);
                                        multiQuestion.conditional = conditional;
                                        JSONArray optionArray = object.getJSONArray("ethnography_question_options");
                                        for (int j = 0; j < optionArray.length(); j++) {
                                            JSONObject optionObject = optionArray.getJSONObject(j);
                                            multiQuestion.optionList.add(optionObject.getString("option"));
                                        }
                                        addFragment(multiQuestion);
                                        break;

                                    // Both types share one model class; addFragment later picks
                                    // the MCQ or four-check fragment from the stored question
                                    // type.
                                    case ethnographymcq:
                                    case ethnographyfour_check_option:
                                        LocationMultipleOptions questionWithMCQOption = new LocationMultipleOptions();
                                        questionWithMCQOption.setQuestionId(questionId);
                                        questionWithMCQOption.setSurveyId(surveyId);
                                        questionWithMCQOption.setQuestionText(questionText);
                                        questionWithMCQOption.setPoints(qPoint);
                                        questionWithMCQOption.setQuestionType(qType);
                                        questionWithMCQOption.conditional = conditional;
                                        JSONArray optionsArray = object.getJSONArray("ethnography_question_options");
                                        ArrayList<String> optionList = new ArrayList<>();
                                        for (int j = 0; j < optionsArray.length(); j++) {
                                            JSONObject optionObject = optionsArray.getJSONObject(j);
                                            optionList.add(optionObject.getString("option"));
                                        }
                                        questionWithMCQOption.setOptionList(optionList);
                                        addFragment(questionWithMCQOption);
                                        break;

                                    // The only model that also carries the question colour; it
                                    // goes to a different model class, so addFragment routes it
                                    // through its third branch.
                                    case ethnographymcq_yesno:
                                        EthnographyMultipleOptions questionWithYesNo = new EthnographyMultipleOptions();
                                        questionWithYesNo.setQuestionId(questionId);
                                        questionWithYesNo.setSurveyId(surveyId);
                                        questionWithYesNo.setQuestionText(questionText);
                                        questionWithYesNo.setQuestionColor(qColor);
                                        questionWithYesNo.setPoints(qPoint);
                                        questionWithYesNo.setQuestionType(qType);
                                        questionWithYesNo.conditional = conditional;
                                        JSONArray newOptionsArray = object.getJSONArray("ethnography_question_options");
                                        ArrayList<String> newList = new ArrayList<>();
                                        for (int j = 0; j < newOptionsArray.length(); j++) {
                                            JSONObject optionObject = newOptionsArray.getJSONObject(j);
                                            newList.add(optionObject.getString("option"));
                                        }
                                        questionWithYesNo.setOptionList(newList);
                                        addFragment(questionWithYesNo);
                                        break;

                                    // All these types need no option list, so they share
                                    // LocationQuestionWithNoOptions; unlike the option-based
                                    // models, conditional is not copied onto it. Constants not
                                    // listed in this switch produce no page.
                                    case ethnographysubjective_with_image:
                                    case ethnographysubjective_with_audio:
                                    case ethnographysubjective_with_video:
                                    case ethnographysubjective:
                                    case ethnographymcq_rate_num:
                                    case ethnographystar_rating:
                                    case ethnographyfeedback_param_numeric:
                                        LocationQuestionWithNoOptions questionWithNoOptions = new LocationQuestionWithNoOptions();
                                        questionWithNoOptions.setQuestionId(questionId);
                                        questionWithNoOptions.setSurveyId(surveyId);
                                        questionWithNoOptions.setQuestionText(questionText);
                                        questionWithNoOptions.setPoints(qPoint);
                                        questionWithNoOptions.setQuestionType(qType);
                                        addFragment(questionWithNoOptions);
                                        break;
                                }

                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                // Catches any other failure while building one entry, such as a
                                // JSONException from a missing options array, so that entry is
                                // skipped and the loop continues.
                                e.printStackTrace();
                            }
                        }
                    }

                }
                viewPager.setAdapter(adapter);
                Log.e(TAG, "onSuccess: adapter set");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs after the try as well, so pages added before a parse failure are still shown.
            // totalQuestions is reset to the real page count; for example, 5 entries with one
            // unknown type give 5 at first and then 4 here.
            viewPager.setAdapter(adapter);
            totalQuestions = adapter.getCount();

        } else if (requestCode == 1457) {
            try {
                String message = result.getJSONArray("message").getString(0);
                if (message.equals("Mission Completed successfully")) {
                    final JSONObject serverData = result.getJSONObject("data");
                    // If the success data object is empty, nothing is shown and the activity stays
                    // open.
                    if (serverData != null && serverData.length() > 0) {
                        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                        View popup_view = inflater.inflate(R.layout.location_completion_pop_up, null);
                        final Dialog popup = utility.getPopup(this, popup_view, false);
                        popup.getWindow().getAttributes().windowAnimations = R.style.Theme_Dialog_Translucent;
                        // Not cancelable, so the cross icon is the only way out of the popup, and
                        // it also closes the activity.
                        popup.setCancelable(false);

                        ImageView crossIcon = (ImageView) popup.findViewById(R.id.crossIcon);
                        TextView wonPoint = (TextView) popup.findViewById(R.id.wonPointTextView);
                        TextView totalPoint = (TextView) popup.findViewById(R.id.totalPointTextView);
                        wonPoint.setText(serverData.getString("answerpoint"));
                        totalPoint.setText(serverData.getString("user_totalpoints"));
                        crossIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popup.dismiss();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                    finishAndRemoveTask();
                                else
                                    finish();
                            }
                        });
                        popup.show();
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        finishAndRemoveTask();
                    else
                        finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    finishAndRemoveTask();
                else
                    finish();
            }

        }
    }

    @Override
    public void onFailure(JSONObject result, int requestCode) {
        utility.hideProgressDialog(dialog);
        try {
            // The text shown is the first element of the "message" array; if it is missing, the
            // JSONException is logged and the code below still closes the activity, so every
            // failure ends this screen.
            String message = result.getJSONArray("message").getString(0);
            utility.showSnackbar(viewPager, message);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("demo", result.toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            finishAndRemoveTask();
        else
            finish();
    }

    @Override
    public void onJsonException(String result, int requestCode) {
        // Same pattern as onFailure, except that the raw result string is shown instead of a
        // parsed message; the activity is closed either way.
        utility.hideProgressDialog(dialog);
        try {
            utility.showSnackbar(viewPager, result.toString());
            finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("demo", result.toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            finishAndRemoveTask();
        else
            finish();
    }

    @Override
    public void onInvalidAccessToken(String result, int requestCode) {
        // Handled exactly like onJsonException: the result string is shown and the activity is
        // closed.
        utility.hideProgressDialog(dialog);
        try {
            utility.showSnackbar(viewPager, result.toString());
            finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("demo", result.toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            finishAndRemoveTask();
        else
            finish();
    }

    /**
     * Dispatches first on the model class and then on its question type; pages appear in the order
     * of these calls, which is the order of the server's data array. Each page title is the type's
     * getType() string.
     */
    private void addFragment(Object object) {
        if (object instanceof LocationMultipleOptions) {
            LocationMultipleOptions questionModel = (LocationMultipleOptions) object;

            // The stored type comes from an earlier successful valueOf in onSuccess, so it parses
            // here too; a type with no case below adds no page.
            EthnographyQuestionType questionType = EthnographyQuestionType.valueOf(questionModel.getQuestionType());
            Log.e(TAG, "addFragment: " + questionType.getType());
            switch (questionType) {
                case ethnographymcq:
                    EthnographyMCQFragment mcqFragment = EthnographyMCQFragment.getInstance(questionModel);
                    adapter.addFragment(mcqFragment, EthnographyQuestionType.ethnographymcq.getType());
                    break;
                case ethnographyfour_check_option:
                    EthnographyFourCheckFragment fourCheckFragment = EthnographyFourCheckFragment.getInstance(questionModel);
                    adapter.addFragment(fourCheckFragment, EthnographyQuestionType.ethnographyfour_check_option.getType());
                    break;
                case ethnographymcq_multiple:
                    EthnographyMCQMultipleFragment mcqMultipleFragment = EthnographyMCQMultipleFragment.getInstance(questionModel);
                    adapter.addFragment(mcqMultipleFragment, EthnographyQuestionType.ethnographymcq_multiple.getType());
                    break;
            }
        } else if (object instanceof LocationQuestionWithNoOptions) {
            LocationQuestionWithNoOptions questionModel = (LocationQuestionWithNoOptions) object;

            EthnographyQuestionType questionType = EthnographyQuestionType.valueOf(questionModel.getQuestionType());

            switch (questionType) {
                case ethnographysubjective:
                    EthnographySubjectiveFragment subjFragment = EthnographySubjectiveFragment.getInstance(questionModel);
                    adapter.addFragment(subjFragment, EthnographyQuestionType.ethnographysubjective.getType());
                    break;
                case ethnographysubjective_with_audio:
                    // Audio and video store a preference flag before creating the page, and both
                    // use EthnographySubWithIMG; the plain image type uses a separate fragment
                    // class.
                    savedPreferences.setString("audio", "audio");
                    EthnographySubWithIMG audioSub = EthnographySubWithIMG.getInstance(questionModel);
                    adapter.addFragment(audioSub, EthnographyQuestionType.ethnographysubjective_with_audio.getType());
                    break;
                case ethnographysubjective_with_video:
                    savedPreferences.setString("video", "video");
                    EthnographySubWithIMG videoSub = EthnographySubWithIMG.getInstance(questionModel);
                    adapter.addFragment(videoSub, EthnographyQuestionType.ethnographysubjective_with_video.getType());
                    break;
                case ethnographysubjective_with_image:
                    EthnographySubjectiveImageFragment subjImageFragment = EthnographySubjectiveImageFragment.getInstance(questionModel);
                    adapter.addFragment(subjImageFragment, EthnographyQuestionType.ethnographysubjective_with_image.getType());
                    break;
                case ethnographymcq_rate_num:
                    EthnographyRatingNumFragment ratingFragment = EthnographyRatingNumFragment.getInstance(questionModel);
                    adapter.addFragment(ratingFragment, EthnographyQuestionType.ethnographymcq_rate_num.getType());
                    break;
                case ethnographystar_rating:
                    EthnographyStarRatingFragment starRatingFragment = EthnographyStarRatingFragment.getInstance(questionModel);
                    adapter.addFragment(starRatingFragment, EthnographyQuestionType.ethnographystar_rating.getType());
                    break;
                case ethnographyfeedback_param_numeric:
                    EthnographyEmojiFragment emojiFragment = EthnographyEmojiFragment.getInstance(questionModel);
                    adapter.addFragment(emojiFragment, EthnographyQuestionType.ethnographyfeedback_param_numeric.getType());
                    break;
            }
        } else if (object instanceof EthnographyMultipleOptions) {
            EthnographyMultipleOptions questionModel = (EthnographyMultipleOptions) object;

            EthnographyQuestionType questionType = EthnographyQuestionType.valueOf(questionModel.getQuestionType());
            Log.e(TAG, "addFragment: " + questionType.getType());
            switch (questionType) {
                // This model class is only created for the yes/no type in onSuccess, so this is
                // the only case.
                case ethnographymcq_yesno:
                    EthnographyYesNoMayBeFragment yesNoMayBeFragment = EthnographyYesNoMayBeFragment.getInstance(questionModel);
                    adapter.addFragment(yesNoMayBeFragment, EthnographyQuestionType.ethnographymcq_yesno.getType());
                    break;
            }
        }
    }


    /**
     * Called by a question fragment once it has an answer; the answer is stored or replaced under
     * its id and then the pager moves on or submits.
     */
    public void saveAnswer(String questionId, JSONObject answer) {
        Log.e(TAG, "saveAnswer: questionId = " + questionId + " answerJsonObject = " + answer);
        answers.put(questionId, answer);
        nextClick();
    }

    /**
     * Variant for conditional questions; after storing the answer, nextClick(boolean) decides
     * whether to submit at once or do nothing.
     */
    public void saveAnswer(String questionId, JSONObject answer, boolean isConditionalNegativeResponse) {
        Log.e(TAG, "saveAnswer: questionId = " + questionId + " answerJsonObject = " + answer);
        answers.put(questionId, answer);
        nextClick(isConditionalNegativeResponse);
    }

    /**
     * Same as nextClick but stores no answer, so a skipped question is simply absent from the
     * submitted array unless it was answered before.
     */
    public void skip() {

        // Last-page check: with 4 pages and currentQuestions at 3, 4 equals 3 + 1 and the answers
        // are submitted; at index 1 the pager moves to index 2 instead.
        if ((totalQuestions) == (currentQuestions + 1)) {
            createAnswerJson();
        } else {
            currentQuestions += 1;
            viewPager.setCurrentItem(currentQuestions);
        }

    }

    public void nextClick() {
        Log.e(TAG, "nextClick: " + adapter.getCount());
        if ((totalQuestions) == (currentQuestions + 1)) {
            createAnswerJson();
        } else {
            currentQuestions += 1;
            viewPager.setCurrentItem(currentQuestions);
        }

    }

    public void nextClick(boolean isConditionalNegativeResponse) {
        Log.e(TAG, "nextClick: " + adapter.getCount());
        // A negative conditional answer submits right away, leaving any remaining pages
        // unanswered; otherwise only a log line is written and the pager stays on the current
        // page.
        if (isConditionalNegativeResponse) {
            createAnswerJson(isConditionalNegativeResponse);
        } else {

            Log.e(TAG, "nextClick: isConditionalNegativeResponse = " + isConditionalNegativeResponse);
        }

    }

    /**
     * Normal end of the survey; passing false means the payload gets no "conditional" key.
     */
    private void createAnswerJson() {
        flag = 1;
        createAnswerJson(false);
    }

    private void createAnswerJson(boolean isConditionalNegativeResponse) {
        // When offline, only a snackbar is shown; the stored answers stay in the map, so a later
        // next click can submit them again.
        if (utility.isConnectingToInternet()) {
            // Kept in the dialog field so that whichever callback receives the 1457 response can
            // hide it.
            dialog = utility.showProgressDialog(this, "Please wait..");
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (Map.Entry<String, JSONObject> entry : answers.entrySet()) {
                jsonArray.put(entry.getValue());
            }
            try {
                jsonObject.put("missionId", missionId);
                jsonObject.put("is_default", "0");
                // The key is written only for a negative conditional response; in every other case
                // it is left out of the payload entirely.
                if (isConditionalNegativeResponse)
                    jsonObject.put("conditional", isConditionalNegativeResponse);
                jsonObject.put("answers", jsonArray);
                jsonObject.put("network", NetworkDetails.getNetworkDetailsJson(this));
                Log.e(TAG, "createAnswerJson: jsonObject = " + jsonObject);
                // The response comes back to onSuccess with request code 1457, or to one of the
                // error callbacks, each of which hides the progress dialog.
                new VolleyServerCall(this).postWithJSON(URLs.SUBMIT_ENTHROGRAPHY_ANSWER, jsonObject, 1457);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else
            utility.showSnackbar(viewPager, getString(R.string.no_internet_connection));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "requestCode: " + requestCode + " resultcode" + resultCode);
        // Every branch assumes that the page at currentQuestions is the one that launched the
        // picker or recorder, and sends the result to that fragment.
        if (requestCode == Define.ALBUM_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Log.e(TAG, "onActivityResult: imagepicked");
                ArrayList<String> imagePath = data.getStringArrayListExtra(Define.INTENT_PATH);
                Log.e(TAG, "onActivityResult: " + imagePath);
                try {
                    // Only the first picked path is used, with 1 as the media kind; if the current
                    // page is another fragment class, the ClassCastException is logged and the
                    // result is dropped.
                    EthnographySubWithIMG subWithImageFragment = (EthnographySubWithIMG) adapter.getItem(currentQuestions);
                    subWithImageFragment.show(imagePath.get(0), 1);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            } else {
                // A cancelled or failed pick lets the fragment clear its stored path, given the
                // request and result codes.
                EthnographySubWithIMG subWithImageFragment = (EthnographySubWithIMG) adapter.getItem(currentQuestions);
                subWithImageFragment.clearPath(requestCode, resultCode);
            }
        } else {
            switch (requestCode) {
                // Request code 2 returns a video path in the "path" extra, shown with media kind
                // 2; any result other than OK clears the path instead.
                case 2:
                    if (resultCode == Activity.RESULT_OK) {
                        String filePath = data.getStringExtra("path");
                        Log.e(TAG, "video path: " + filePath);

                        EthnographySubWithIMG subWithImageFragment = (EthnographySubWithIMG) adapter.getItem(currentQuestions);
                        subWithImageFragment.show(filePath, 2);
                    } else {
                        EthnographySubWithIMG subWithImageFragment = (EthnographySubWithIMG) adapter.getItem(currentQuestions);
                        subWithImageFragment.clearPath(requestCode, resultCode);
                    }
                    break;
                // Request code 3 does the same for audio, with media kind 3; other request codes
                // are ignored.
                case 3:
                    if (resultCode == Activity.RESULT_OK) {
                        String filePath = data.getStringExtra("path");
                        Log.e(TAG, "Audio path: " + filePath);

                        EthnographySubWithIMG subWithImageFragment = (EthnographySubWithIMG) adapter.getItem(currentQuestions);
                        subWithImageFragment.show(filePath, 3);
                    } else {
                        EthnographySubWithIMG subWithImageFragment = (EthnographySubWithIMG) adapter.getItem(currentQuestions);
                        subWithImageFragment.clearPath(requestCode, resultCode);
                    }
                    break;
            }
        }

    }
}
