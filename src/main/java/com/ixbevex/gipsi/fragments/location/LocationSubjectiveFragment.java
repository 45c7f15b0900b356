/*
 * A location survey question screen that collects a typed text answer. onCreateView reads the
 * question from the fragment arguments, and init wires the skip and submit taps and fills the
 * place name, address, points and question text. submit trims the input, packs it with the
 * question's id, points and type into a JSONObject, and hands it to the host
 * LocationQuestionActivity through saveAnswer. The VolleyServerCallback methods hide the progress
 * dialog and then either advance the survey through the host's nextClick or show the server's
 * error text.
 */
package com.ixbevex.gipsi.fragments.location;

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
import com.ixbevex.gipsi.activities.location.LocationQuestionActivity;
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

public class LocationSubjectiveFragment extends BaseFragment implements VolleyServerCallback {

    private BaseFragment.ViewInterface mCallback;
    private LocationQuestionActivity locationQuestionActivity;
    private LocationQuestionWithNoOptions options;
    private EditText editTextInput;
    private Button submitButton;
    private TextView mallNameTextView, mallAddressTextView, questionTextView, pointsTextView, skipText;
    private boolean isDaily;
    private Questions model;
    private ProgressDialog dialog;
    private Utility utility = AppController.getInstance().getUtility();
    private DaoMaster daoMaster = AppController.getInstance().getDaoMaster();
    private String TAG = getClass().getSimpleName();
    SavedSharedPreferences savedPreferences = AppController.getInstance().getSharedPreferences();


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Replaces the field set in getInstance with the copy stored in the arguments.
        // getArguments() must be non-null, so the fragment has to be built through getInstance. If
        // the key is absent, options is null, init is skipped and the view is returned with no
        // listeners and no text.
        options = (LocationQuestionWithNoOptions) getArguments().getSerializable("options");
        View view = inflater.inflate(R.layout.location_subjective, null);
        Utility.hideKeyboardStatic(getActivity());

        if (options != null){
            init(view,options);
        }
        return view;
    }

    private void init(View view, LocationQuestionWithNoOptions options) {

        // The host must be a LocationQuestionActivity or this cast throws; both the skip and
        // submit handlers go through this reference.
        locationQuestionActivity = (LocationQuestionActivity) getActivity();

        editTextInput = (EditText) view.findViewById(R.id.editTextInput);
        submitButton = (Button) view.findViewById(R.id.submitButton);
        questionTextView = (TextView) view.findViewById(R.id.questionTextView);
        mallNameTextView = (TextView) view.findViewById(R.id.mallNameTextView);
        mallAddressTextView = (TextView) view.findViewById(R.id.mallAddressTextView);
        pointsTextView = (TextView) view.findViewById(R.id.pointsTextView);
        skipText = (TextView) view.findViewById(R.id.skipText);
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationQuestionActivity.skip();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                submit();
            }
        });

        // A missing or empty saved name leaves whatever text the layout defines.
        String mallName = savedPreferences.getLocation();
        if (mallName != null && !mallName.equals("")){
            mallNameTextView.setText(mallName);
        }

        String mallAddress = savedPreferences.getLocationAddress();
        if (mallAddress != null && !mallAddress.equals("")){
            mallAddressTextView.setText(mallAddress);
        }

        if (options != null){
            pointsTextView.setText(options.getPoints());
            questionTextView.setText(options.getQuestionText());
        }
    }


    /**
     * Validates the input and forwards the answer. Nothing is sent for empty input; only a toast
     * is shown.
     */
    private void submit() {

        Utility.hideKeyboardStatic(getActivity());

        String textInput = editTextInput.getText().toString().trim();

        // Because of trim(), whitespace-only input such as "   " becomes "" and takes the toast
        // branch; matches("") is true only for the empty string.
        if (textInput != null && !textInput.matches("")) {

            try {
                JSONObject object = new JSONObject();
                // These four keys (loc_question_id, question_points, answer_type, answer) make up
                // the answer record passed to saveAnswer.
                object.put("loc_question_id", options.getQuestionId());
                object.put("question_points", options.getPoints());
                object.put("answer_type", options.getQuestionType());

                object.put("answer", textInput);

                if (isDaily){
                    DailyRoutine routine = new DailyRoutine();
                    routine.setJson(object.toString());
                    routine.setSurveyId(model.getSurveyId());
                }

                // The question id is passed separately from the JSON so the activity can key the
                // saved answer by it.
                locationQuestionActivity.saveAnswer(options.getQuestionId(), object);
            } catch (JSONException e) {
                e.printStackTrace();
                utility.showToast("Something went wrong..!");
            }
        }else {
            utility.showToast(getString(R.string.provide_input));
        }
    }


    /**
     * options is also kept in the arguments Bundle, so it survives the fragment being recreated.
     */
    public static LocationSubjectiveFragment getInstance(LocationQuestionWithNoOptions options) {
        LocationSubjectiveFragment homeFragment = new LocationSubjectiveFragment();
        homeFragment.options = options;
        Bundle bundle = new Bundle();
        bundle.putSerializable("options", options);
        homeFragment.setArguments(bundle);
        return homeFragment;
    }

    /**
     * Requires the host to be a BaseActivitySurvey for the cast, and moves the survey to its next
     * step after a successful server reply.
     */
    @Override
    public void onSuccess(JSONObject object, int requestId) {
        Log.e(TAG, "onSuccess: " + object);
        utility.hideProgressDialog(dialog);

        ((BaseActivitySurvey) getActivity()).nextClick();
    }

    /**
     * Expects the error body to carry a "message" array and shows only its first entry. A missing
     * key or an empty array throws JSONException, which is caught, so the user then sees no toast.
     */
    @Override
    public void onFailure(JSONObject object, int requestId) {
        Log.e(TAG, "onFailure: message = " + object);
        utility.hideProgressDialog(dialog);
        try {
            JSONArray errArray = object.getJSONArray("message");
            utility.showToast(errArray.getString(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the dialog is hidden and the error text is shown; the survey does not advance.
     */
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
