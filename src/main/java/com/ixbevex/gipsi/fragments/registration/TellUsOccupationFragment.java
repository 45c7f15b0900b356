/*
 * Asks for the user's occupation as a registration step inside a FillUserDetailsFragment parent.
 * Four rows, each with a clickable layout and a button, map a tap to one of the codes "part_time",
 * "full_time", "selfEmployed" or "student" in the static ActivityRegistration.occupation. The
 * tapped button is then highlighted and the parent is told to advance. A radio-and-spinner path in
 * onClick and onCheckedChanged derives the same codes from checked radio buttons. In
 * onCheckedChanged the three radios are kept mutually exclusive by hand.
 */
package com.ixbevex.gipsi.fragments.registration;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.ActivityRegistration;
import com.ixbevex.gipsi.fragments.user_details.FillUserDetailsFragment;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.Utility;

import java.util.ArrayList;

public class TellUsOccupationFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private RadioButton radioStudent;
    private RadioButton radioSelfEmployed;
    private Spinner spinnerWorkTime;
    private String occuption;
    private Utility utility = AppController.getInstance().getUtility();
    private ArrayAdapter<String> adapter;
    private RadioButton radioWorking;
    private FillUserDetailsFragment mUserDetails;
    private ActivityRegistration activityRegistration;
    /**
     * The simple class name is used as the log tag for the occupation traces below.
     */
    private String TAG = getClass().getSimpleName();
    private LinearLayout layoutPartTime, layoutFullTime, layoutSelfEmployed, layoutStudent;
    private Button buttonPartTime, buttonFullTime, buttonSelfEmployed, buttonStudent;
    /**
     * This list is reused between taps and refilled on each selection with the three buttons that
     * were not chosen.
     */
    private ArrayList<Button> buttonList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tell_us_occupation, null);
        mUserDetails = (FillUserDetailsFragment) getParentFragment();
        init(view);
        return view;
    }

    private void init(View view) {
        // This cast assumes the hosting activity is an ActivityRegistration.
        activityRegistration = (ActivityRegistration) getActivity();
        radioStudent = view.findViewById(R.id.radioStudent);
        radioSelfEmployed = view.findViewById(R.id.radioSelfEmployed);
        radioWorking = view.findViewById(R.id.radioWorking);
        layoutPartTime = view.findViewById(R.id.layoutPartTime);
        layoutFullTime = view.findViewById(R.id.layoutFullTime);
        layoutSelfEmployed = view.findViewById(R.id.layoutSelfEmployed);
        layoutStudent = view.findViewById(R.id.layoutStudent);

        buttonPartTime = view.findViewById(R.id.buttonPartTime);
        buttonFullTime = view.findViewById(R.id.buttonFullTime);
        buttonSelfEmployed = view.findViewById(R.id.buttonSelfEmployed);
        buttonStudent = view.findViewById(R.id.buttonStudent);

        // Both the row layout and its button are registered, so a tap anywhere on a row reaches
        // the same case in onClick.
        layoutPartTime.setOnClickListener(this);
        layoutFullTime.setOnClickListener(this);
        layoutSelfEmployed.setOnClickListener(this);
        layoutStudent.setOnClickListener(this);
        buttonPartTime.setOnClickListener(this);
        buttonFullTime.setOnClickListener(this);
        buttonSelfEmployed.setOnClickListener(this);
        buttonStudent.setOnClickListener(this);
    }

    /**
     * Binds the next button to onClick and sets the question text through the shared utility.
     */
    private void setNextButtonAndQuestion(View view) {
        view.findViewById(R.id.nextButton)
                .setOnClickListener(this);

        TextView textViewQuestion = view.findViewById(R.id.editTextInput);
        utility.setText(textViewQuestion, "Occupation?");
    }

    /**
     * The chosen button is painted yellow and every button in the list green, so the caller must
     * leave the chosen one out of the list or it would end up green.
     */
    private void setSelectedColor(Button buttonToSet, ArrayList<Button> buttonList) {
        buttonToSet.setBackgroundColor(getResources().getColor(R.color.yellow_bg));
        for (Button button : buttonList) {
            button.setBackgroundColor(getResources().getColor(R.color.green_bg));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The radios are checked in order: student first, then self-employed. Anything else
            // falls back to the spinner, where only an exact "Full-time" entry gives "full_time"
            // and any other entry gives "part_time".
            case R.id.nextButton: {
                if (radioStudent.isChecked()) {
                    ActivityRegistration.occupation = "student";
                } else if (radioSelfEmployed.isChecked()) {
                    ActivityRegistration.occupation = "selfEmployed";
                } else {
                    String selectedItem = (String) spinnerWorkTime.getItemAtPosition(spinnerWorkTime.getSelectedItemPosition());
                    if (selectedItem.matches("Full-time")) {
                        ActivityRegistration.occupation = "full_time";
                    } else {
                        ActivityRegistration.occupation = "part_time";
                    }
                }
                Log.e(TAG, "onClick: occupation" + ActivityRegistration.occupation);
                mUserDetails.next();
            }
            break;
            // The layout and button cases fall through together, so both views of a row behave the
            // same.
            case R.id.layoutPartTime:
            case R.id.buttonPartTime:
                ActivityRegistration.occupation = "part_time";
                // Clearing first keeps the list at exactly three buttons; without it, each tap
                // would append three more.
                buttonList.clear();
                buttonList.add(buttonFullTime);
                buttonList.add(buttonSelfEmployed);
                buttonList.add(buttonStudent);
                setSelectedColor(buttonPartTime, buttonList);
                // The code is stored before advancing, so the next step already sees the new
                // occupation.
                mUserDetails.next();
                break;
            case R.id.layoutFullTime:
            case R.id.buttonFullTime:
                ActivityRegistration.occupation = "full_time";
                buttonList.clear();
                buttonList.add(buttonPartTime);
                buttonList.add(buttonSelfEmployed);
                buttonList.add(buttonStudent);
                setSelectedColor(buttonFullTime, buttonList);
                mUserDetails.next();
                break;
            case R.id.layoutSelfEmployed:
            case R.id.buttonSelfEmployed:
                ActivityRegistration.occupation = "selfEmployed";
                buttonList.clear();
                buttonList.add(buttonPartTime);
                buttonList.add(buttonFullTime);
                buttonList.add(buttonStudent);
                setSelectedColor(buttonSelfEmployed, buttonList);
                mUserDetails.next();
                break;
            case R.id.layoutStudent:
            case R.id.buttonStudent:
                ActivityRegistration.occupation = "student";
                buttonList.clear();
                buttonList.add(buttonPartTime);
                buttonList.add(buttonFullTime);
                buttonList.add(buttonSelfEmployed);
                setSelectedColor(buttonStudent, buttonList);
                mUserDetails.next();
                break;
            // Tapping the work-time spinner counts as choosing "working", so its radio is checked.
            case R.id.spinnerWorkTime:
                radioWorking.setChecked(true);
                break;

            default:
                break;
        }
    }


    /**
     * Radio buttons outside one RadioGroup do not exclude each other, so each newly checked radio
     * unchecks the other two. When that re-enters this listener for a button that is now
     * unchecked, the isChecked guard makes the call do nothing. The result goes only to the local
     * occuption field, with "working" for the work radio, not to ActivityRegistration.occupation.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.radioStudent:
                Log.e(TAG, "onCheckedChanged: radioStudent button chc = " + radioStudent.isChecked());
                if (radioStudent.isChecked()) {
                    radioWorking.setChecked(false);
                    radioSelfEmployed.setChecked(false);

                    occuption = "student";
                    Log.e(TAG, "onCheckedChanged: student" + occuption);
                }
                break;
            case R.id.radioSelfEmployed:
                Log.e(TAG, "onCheckedChanged: radioSelfEmployed button chc = " + radioSelfEmployed.isChecked());
                if (radioSelfEmployed.isChecked()) {
                    radioWorking.setChecked(false);
                    radioStudent.setChecked(false);
                    occuption = "selfEmployed";
                    Log.e(TAG, "onCheckedChanged: selfEmployed" + occuption);

                }
                break;

            case R.id.radioWorking:
                Log.e(TAG, "onCheckedChanged: radioWorking button chc = " + radioWorking.isChecked());
                if (radioWorking.isChecked()) {
                    radioStudent.setChecked(false);
                    radioSelfEmployed.setChecked(false);

                    occuption = "working";

                }
                break;
            default:
                break;
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // As on the name page, the keyboard is hidden each time this page becomes visible. This
        // page has no text input of its own.
        if (isVisibleToUser) {
            utility.hideKeyboardStatic(ActivityRegistration.getInstance());
        }
    }
}
