/*
 * Collects the user's education level as the last registration step and submits the whole profile.
 * Tapping an education radio button goes through onClick to setCheckDetail, which records the
 * chosen value in education, recolours the buttons in setColor and opens a confirmation popup
 * whose Confirm button runs serverCall; the next button runs serverCall directly. serverCall
 * gathers the other answers from ActivityRegistration's static fields and posts them, and each
 * VolleyServerCallback method closes the progress dialog. On success the returned user details are
 * saved to shared preferences and WelcomeFragment is added to the container.
 */
package com.ixbevex.gipsi.fragments.registration;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.ActivityRegistration;
import com.ixbevex.gipsi.fragments.user_details.FillUserDetailsFragment;
import com.ixbevex.gipsi.interfaces.VolleyServerCallback;
import com.ixbevex.gipsi.networkcalls.VolleyServerCall;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.DeviceUtils;
import com.ixbevex.gipsi.utils.PopUp;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.URLs;
import com.ixbevex.gipsi.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the radio buttons and the next button, and as the callback
 * for the profile update request.
 */
public class TellUsEducationFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, VolleyServerCallback {
    private View view;
    private RadioGroup radioGroupEducation;
    private Utility utility = AppController.getInstance().getUtility();
    private SavedSharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences();
    private String TAG = this.getClass().getSimpleName();
    private RadioButton radioSchool, radioStudent, radioGraduate, radioPostgraduate,radioDiploma, radioHigher;
    private ProgressDialog dialog;
    private PopUp.HomeScreen popUpLogin;
    /**
     * Holds the five education buttons in the order setColor and clearButtons walk them.
     */
    private ArrayList<RadioButton> radioList = new ArrayList<>();
    private Spinner spinnerWorkTime;

    /**
     * This is the value sent as "education". init sets it to the saved choice it restores, if
     * any, and setCheckDetail to the button the user clicks; otherwise it stays "school".
     */
    private String education = "school";

    private FillUserDetailsFragment mUserDetails;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_tell_us_education, null);

        // The parent fragment is cast to FillUserDetailsFragment, so this fragment must be hosted
        // as a child of one.
        mUserDetails = (FillUserDetailsFragment) getParentFragment();

        init(view);
        setNextButtonListener(view);
        return view;
    }

    /**
     * Looks up the education buttons, registers this fragment for their clicks and restores the
     * saved choice. The buttons must be found before setSelected runs, since it checks one of
     * them.
     */
    private void init(View view) {
        radioGroupEducation = (RadioGroup) view.findViewById(R.id.radioGroupEducation);
        radioSchool = (RadioButton) view.findViewById(R.id.school);
        radioGraduate = (RadioButton) view.findViewById(R.id.graduate);
        radioPostgraduate = (RadioButton) view.findViewById(R.id.postgraduate);
        radioDiploma = (RadioButton) view.findViewById(R.id.diploma);
        radioHigher = (RadioButton) view.findViewById(R.id.higher);

        radioList.add(radioDiploma);
        radioList.add(radioHigher);
        radioList.add(radioGraduate);
        radioList.add(radioPostgraduate);
        radioList.add(radioSchool);

        radioSchool.setOnClickListener(this);
        radioPostgraduate.setOnClickListener(this);
        radioGraduate.setOnClickListener(this);
        radioDiploma.setOnClickListener(this);
        radioHigher.setOnClickListener(this);

        // A saved value that matches none of setSelected's cases, including an empty one, leaves
        // every button unchecked; the next line then keeps the default "school" when the saved
        // value is empty.
        setSelected(sharedPreferences.getEducation());
        if (!sharedPreferences.getEducation().isEmpty()) education = sharedPreferences.getEducation();

    }

    /**
     * Checks the button whose key equals value. The keys are the same strings setCheckDetail
     * stores, such as "postGraduate" with a capital G, so a saved value restores the same button.
     */
    private void setSelected(String value)
    {
        switch (value)
        {
            case "school" :
                radioSchool.setChecked(true);
                break;
            case "graduate" :
                radioGraduate.setChecked(true);
                break;
            case "postGraduate" :
                radioPostgraduate.setChecked(true);
                break;

            case "higher":
                radioHigher.setChecked(true);
                break;
            case "diploma":
                radioDiploma.setChecked(true);
                break;
        }
    }

    private void setNextButtonListener(View view) {
        view.findViewById(R.id.nextButton).setOnClickListener(this);
    }

    /**
     * Builds the update request from the answers earlier steps left in ActivityRegistration's
     * static fields, plus the mobile number from shared preferences and this fragment's education.
     * The trim calls need those String fields to be non-null by now.
     */
    private void serverCall() {
        ActivityRegistration activity = (ActivityRegistration) getActivity();
        HashMap<String, String> params = new HashMap<>();
        params.put("location", ActivityRegistration.city.trim());
        String occ = ActivityRegistration.occupation.trim();
        // These patterns have no regex metacharacters, so matches acts as a whole-string equality
        // test. For example, "part_time" sends occupation=working and working_type=part_time. Any
        // other value ("student", "selfEmployed") is sent as the occupation, with no working_type key.
        if (occ.matches("part_time") || occ.matches("full_time")) {
            params.put("occupation", "working");
            params.put("working_type", occ);

        } else {
            params.put("occupation", occ);
        }
        params.put("name", ActivityRegistration.name.trim());
        params.put("dob", ActivityRegistration.dob.trim());
        params.put("mobile", sharedPreferences.getMobile());
        params.put("latitude", ActivityRegistration.latitude);
        params.put("gender", ActivityRegistration.gender);
        params.put("longitude", ActivityRegistration.longitude);
        // An unset placeId is replaced with the text "null", and that text is what the server
        // receives.
        if (ActivityRegistration.placeId == null)
            ActivityRegistration.placeId = "null";
        params.put("place_id", ActivityRegistration.placeId);
        params.put("marital_status", ActivityRegistration.maritalStatus.trim());
        params.put("email", ActivityRegistration.email.trim());
        params.put("education", education.trim());
        params.put("income", "");
        params.put("connected_media", "");

        Log.e(TAG, "onClick: map = " + params);
        // The progress dialog stays up until one of the four callbacks hides it; each of them
        // calls hideProgressDialog.
        dialog = utility.showProgressDialog(getContext(), "Please wait");
        // Request code 1 is passed, but no callback here checks it, since this fragment makes just
        // this one request.
        new VolleyServerCall(this).postCall(URLs.UPDATE_URL, params, 1);

    }

    @Override
    public void onClick(View v) {
        // Radio buttons route through setCheckDetail, which leads to the confirmation popup; the
        // next button submits without it.
        switch (v.getId()) {
            case R.id.school:
                Log.e(TAG, "School ");
                setCheckDetail(radioSchool);
                break;
            case R.id.diploma:
                Log.e(TAG, "Diploma ");
                setCheckDetail(radioDiploma);

                break;
            case R.id.graduate:
                Log.e(TAG, "Graduate ");
                setCheckDetail(radioGraduate);
                break;
            case R.id.postgraduate:
                Log.e(TAG, "Postgraduate ");
                setCheckDetail(radioPostgraduate);
                break;
            case R.id.higher:
                Log.e(TAG, "Higher ");
                setCheckDetail(radioHigher);
                break;
            case R.id.nextButton:
                serverCall();
                break;
        }
    }

    @Override
    public void onSuccess(JSONObject result, int requestCode) {
        utility.hideProgressDialog(dialog);
        Log.e(TAG, "onSuccess: " + result);

        sharedPreferences.setUpdated(true);
        sharedPreferences.setIsFirstTimeAfterReg(true);
        PopUp.HomeScreen introductionPopUp = null;

        try {
            JSONObject data = result.getJSONObject("data");
            JSONObject popUpHome = null;
            // Both popups are optional. A missing key is logged and leaves introductionPopUp or this.popUpLogin
            // null, and that null is passed to WelcomeFragment.
            try {
                popUpHome = data.getJSONObject("introductionPopup");

                introductionPopUp = new PopUp.HomeScreen().map(popUpHome);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject popUpLogin = null;
            try {
                popUpLogin = data.getJSONObject("firstTimeLoginPopUp");
                this.popUpLogin = new PopUp.HomeScreen().map(popUpLogin);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.e(TAG, "onSuccess: data = " + data);
            // user_details and each of its string fields are required: a missing one jumps to the
            // outer catch, shows the error toast and skips the remaining preference writes and
            // saveDeviceInfo, while values saved before it stay saved.
            JSONObject userObj = data.getJSONObject("user_details");
            String name = userObj.getString("name");
            sharedPreferences.setUserName(name);
            sharedPreferences.setUserId(userObj.getString("id"));
            sharedPreferences.setAddress(userObj.getString("location"));
            sharedPreferences.setEmail(userObj.getString("email"));
            sharedPreferences.setDOB(userObj.getString("dob"));
            sharedPreferences.setOccupation(userObj.getString("occupation"));
            sharedPreferences.setMaritalStatus(userObj.getString("marital_status"));
            sharedPreferences.setGender(userObj.getString("gender"));
            sharedPreferences.setEducation(userObj.getString("education"));

            // Place values are read from data, not from user_details. A failure here is only
            // logged, so saveDeviceInfo still runs.
            try {
                sharedPreferences.setPlaceLatitude(data.getString("latitude"));
                sharedPreferences.setPlaceLongitude(data.getString("longitude"));
                sharedPreferences.setPlaceId(data.getString("place_id"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            DeviceUtils deviceUtils = new DeviceUtils();

            deviceUtils.saveDeviceInfo(getActivity());

        } catch (JSONException e) {
            e.printStackTrace();
            utility.showToast(getString(R.string.something_went_wrong));
        }
        // Control reaches here after a JSON error too. With UPDATE_ONLY equal to 4 the activity is
        // finished after a toast; the WelcomeFragment is added below in both cases.
        ActivityRegistration activityRegistration = (ActivityRegistration) getActivity();
        if (activityRegistration.UPDATE_ONLY == 4) {
            utility.showToast("Profile updated");
            getActivity().finish();
        }

        // WelcomeFragment receives the two popups, either of which may be null.
        ActivityRegistration.getInstance().addFragment(R.id.container,WelcomeFragment.getInstance(introductionPopUp, this.popUpLogin));

    }

    @Override
    public void onFailure(JSONObject result, int requestCode) {
        utility.hideProgressDialog(dialog);
        try {
            JSONArray errorMessage = result.getJSONArray("message");
            utility.showToast(errorMessage.getString(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onJsonException(String message, int requestCode) {
        utility.hideProgressDialog(dialog);
        utility.showToast(message);
    }

    @Override
    public void onInvalidAccessToken(String message, int requestCode) {
        utility.hideProgressDialog(dialog);
        utility.showToast(message);
    }

    /**
     * Asks the user to confirm before submitting: Confirm dismisses the popup and runs serverCall,
     * Cancel only dismisses it. The view with id buttonNo is labelled Confirm and the one with id
     * buttonYes is labelled Cancel.
     */
    private void confirmSubmissionPopup() {
        LayoutInflater inflaterAlert = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertLayOut = inflaterAlert.inflate(R.layout.alert_finish, null);
        final Dialog popup = utility.getPopup(getActivity(), alertLayOut, true);

        TextView textView = (TextView) popup.findViewById(R.id.textViewMessage);
        textView.setText(R.string.registration_confirmation);

        final Button btn_no = (Button) popup.findViewById(R.id.buttonYes);
        final Button btn_yes = (Button) popup.findViewById(R.id.buttonNo);
        btn_yes.setText("Confirm");
        btn_no.setText("Cancel");
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                serverCall();
            }
        });
        popup.show();
    }

    /**
     * Gives the selected button a pink background with white text and every other listed button a
     * yellow background with pink text. The confirmation popup opens from inside the loop when the
     * selected button is reached, so a button not in radioList would recolour all five and open no
     * popup.
     */
    private void setColor(RadioButton selected) {
        for (RadioButton radioButton : radioList) {
            if (selected == radioButton) {
                radioButton.setBackgroundColor(getResources().getColor(R.color.pink_bg));
                radioButton.setTextColor(getResources().getColor(R.color.white));
                confirmSubmissionPopup();
            } else {
                radioButton.setBackgroundColor(getResources().getColor(R.color.yellow_bg));
                radioButton.setTextColor(getResources().getColor(R.color.pink_bg));

            }
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    /**
     * Sets education only if the clicked button is now checked, so an unchecked button keeps the
     * previous value. setColor runs in every case, which opens the confirmation popup.
     */
    private void setCheckDetail(RadioButton buttonView) {
        switch (buttonView.getId()) {
            case R.id.school:
                if (radioSchool.isChecked()) {
                    education = "school";
                    // The school choice is the one branch that explicitly unchecks the other
                    // buttons.
                    clearButtons(radioSchool);
                }

                break;
            case R.id.diploma:
                if (radioDiploma.isChecked()) {
                    education = "diploma";
                }
                break;
            case R.id.graduate:
                if (radioGraduate.isChecked()) {
                    education = "graduate";
                }
                break;
            case R.id.postgraduate:
                if (radioPostgraduate.isChecked()) {
                    education = "postGraduate";
                }
                break;
            case R.id.higher:
                if (radioHigher.isChecked()) {
                    education = "higher";
                }
                break;
        }
        setColor(buttonView);
    }

    private void clearButtons(RadioButton radioButton) {
        for (int i = 0; i < radioList.size(); i++) {
            RadioButton rb = radioList.get(i);
            if (rb != radioButton)
                rb.setChecked(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Utility.hideKeyboardStatic(ActivityRegistration.getInstance());
        }
    }
}
