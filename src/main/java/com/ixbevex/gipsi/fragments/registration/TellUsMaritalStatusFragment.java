/*
 * Collects marital status on one registration page with five radio buttons. A click on any of them
 * reaches setCheckDetails through onClick. setCheckDetails writes the matching string key into
 * static ActivityRegistration.maritalStatus, then setColor repaints all five buttons and advances
 * the parent pager. So a single tap both records the choice and moves on. The keys written here
 * are the ones setSelected reads back to check a button, and TellUsMediaFragment sends them as
 * "marital_status".
 */
package com.ixbevex.gipsi.fragments.registration;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.ActivityRegistration;
import com.ixbevex.gipsi.fragments.user_details.FillUserDetailsFragment;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.Utility;

import java.util.ArrayList;

public class TellUsMaritalStatusFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Every status button, used by setColor and clearButtons to treat the five as one group. A
     * button left out of this list would keep its old colours and checked state. The order of
     * entries does not matter.
     */
    private ArrayList<RadioButton> radioList = new ArrayList<>();
    private RadioGroup radioGroupMaritalStatus;
    private RadioButton single;
    private RadioButton marriedWithoutChild;
    private RadioButton marriedWithChild;
    private RadioButton divorced;
    private RadioButton separated;
    private ActivityRegistration activityRegistration;
    private FillUserDetailsFragment mUserDetails;

    private Utility utility = AppController.getInstance().getUtility();
    private SavedSharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_tell_us_maritalstatus, null);
        mUserDetails = ((FillUserDetailsFragment) getParentFragment());
        init(view);
        setNextButtonListener(view);
        return view;
    }

    private void init(View view) {
        // This cast throws ClassCastException if the host activity is not ActivityRegistration.
        activityRegistration = (ActivityRegistration) getActivity();

        radioGroupMaritalStatus = (RadioGroup) view.findViewById(R.id.radioGroupMaritalStatus);
        single = (RadioButton) view.findViewById(R.id.single);
        marriedWithoutChild = (RadioButton) view.findViewById(R.id.marriedWithoutChild);
        marriedWithChild = (RadioButton) view.findViewById(R.id.marriedWithChild);
        divorced = (RadioButton) view.findViewById(R.id.divorced);
        separated = (RadioButton) view.findViewById(R.id.separated);

        radioList.add(single);
        radioList.add(marriedWithChild);
        radioList.add(marriedWithoutChild);
        radioList.add(divorced);
        radioList.add(separated);

        // Selection is driven by click listeners rather than check-change listeners. As a result,
        // a programmatic setChecked call, such as the ones in setSelected, neither writes
        // maritalStatus nor repaints the buttons.
        single.setOnClickListener(TellUsMaritalStatusFragment.this);
        marriedWithChild.setOnClickListener(TellUsMaritalStatusFragment.this);
        marriedWithoutChild.setOnClickListener(TellUsMaritalStatusFragment.this);
        divorced.setOnClickListener(TellUsMaritalStatusFragment.this);
        separated.setOnClickListener(TellUsMaritalStatusFragment.this);
    }

    /**
     * Maps a stored key back to its button. The keys are the plural forms written by
     * setCheckDetails, e.g. "marriedWithChildren" checks marriedWithChild. An unknown key changes
     * nothing, and a null key throws NullPointerException, because a switch on a String
     * dereferences it.
     */
    private void setSelected(String status) {
        switch (status) {
            case "single":
                single.setChecked(true);
                break;
            case "marriedWithChildren":
                marriedWithChild.setChecked(true);
                break;
            case "marriedWithoutChildren":
                marriedWithoutChild.setChecked(true);
                break;
            case "divorced":
                divorced.setChecked(true);
                break;
            case "separated":
                separated.setChecked(true);
                break;
        }
    }

    private void setNextButtonListener(View view) {
        TextView buttonNext = (TextView) view.findViewById(R.id.nextButton);
        buttonNext.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nextButton:
                // The next button advances without checking that any status was chosen.
                mUserDetails.next();
                break;
            case R.id.single:
                setCheckDetails(single);
                break;
            case R.id.marriedWithoutChild:
                setCheckDetails(marriedWithoutChild);
                break;
            case R.id.marriedWithChild:
                setCheckDetails(marriedWithChild);
                break;
            case R.id.separated:
                setCheckDetails(separated);
                break;
            case R.id.divorced:
                setCheckDetails(divorced);
                break;
        }
    }

    /**
     * Compares by identity. The tapped button gets a pink background with white text, and every
     * other button gets a yellow background with pink text. next() runs inside the loop on the
     * matching entry, so one tap advances the pager exactly once, provided the button is in
     * radioList.
     */
    private void setColor(CompoundButton compoundButton) {
        for (RadioButton radioButton : radioList) {
            if (compoundButton == radioButton) {
                radioButton.setBackgroundColor(getResources().getColor(R.color.pink_bg));
                radioButton.setTextColor(getResources().getColor(R.color.white));
                mUserDetails.next();
            } else {
                radioButton.setBackgroundColor(getResources().getColor(R.color.yellow_bg));
                radioButton.setTextColor(getResources().getColor(R.color.pink_bg));
            }
        }
    }

    /**
     * By the time a click listener runs, a clicked RadioButton is already checked, so the
     * isChecked guards pass on a click. The key strings here differ from the view ids:
     * marriedWithChild stores "marriedWithChildren".
     */
    private void setCheckDetails(CompoundButton compoundButton) {
        switch (compoundButton.getId()) {
            case R.id.single:
                if (single.isChecked()) {
                    ActivityRegistration.maritalStatus = "single";
                }
                break;
            case R.id.marriedWithoutChild:
                if (marriedWithoutChild.isChecked())
                    ActivityRegistration.maritalStatus = "marriedWithoutChildren";
                break;
            case R.id.marriedWithChild:
                if (marriedWithChild.isChecked())
                    ActivityRegistration.maritalStatus = "marriedWithChildren";
                break;
            case R.id.separated:
                if (separated.isChecked())
                    ActivityRegistration.maritalStatus = "separated";
                break;
            case R.id.divorced:
                if (divorced.isChecked())
                    ActivityRegistration.maritalStatus = "divorced";
                break;
        }
        // setColor runs even when the guard above failed, so the buttons are repainted and the
        // page advances in that case as well.
        setColor(compoundButton);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isCheked) {
        // Takes the same path as a click, so a checked change would record the key, repaint the
        // buttons and advance the page.
        setCheckDetails(compoundButton);
    }

    /**
     * Unchecks every listed button except the given one, compared by identity.
     */
    private void clearButtons(RadioButton radioButton) {
        for (int i = 0; i < radioList.size(); i++) {
            RadioButton other = radioList.get(i);
            if (other != radioButton) other.setChecked(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Unlike the gender page, the keyboard is hidden only when this page becomes visible.
        if (isVisibleToUser)
            Utility.hideKeyboardStatic(ActivityRegistration.getInstance());
    }
}
