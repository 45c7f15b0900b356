/*
 * Collects the user's gender on one page of the registration flow, which sits inside a
 * FillUserDetailsFragment parent. Tapping either image redraws both images to show the choice and
 * writes "male" or "female" into the static ActivityRegistration.gender, which TellUsMediaFragment
 * later sends to the server. The next button asks the parent to advance only when that static
 * value is non-empty; otherwise it shows a toast. The callback methods send no request of their
 * own; two of them only hide the progress dialog.
 */
package com.ixbevex.gipsi.fragments.registration;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.ActivityRegistration;
import com.ixbevex.gipsi.fragments.user_details.FillUserDetailsFragment;
import com.ixbevex.gipsi.interfaces.VolleyServerCallback;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.Utility;

import org.json.JSONObject;

public class TellUsGenderFragment extends Fragment implements View.OnClickListener, VolleyServerCallback {

    private static String TAG = "TellUsGender";
    /**
     * Parent fragment that owns the page sequence, assigned in init. It stays null until
     * onCreateView has run, so setUserVisibleHint's log can print null if the hint arrives first.
     */
    private FillUserDetailsFragment mUserDetails;
    private RadioButton radioMale, radioFemale;

    private SavedSharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences();
    private Utility utility = AppController.getInstance().getUtility();
    private ProgressDialog dialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_tell_us_gender, null);
        Log.e(TAG, "onCreateView: ");
        init(view);
        return view;
    }

    private void init(View view) {
        // The cast requires this fragment to be hosted as a child of FillUserDetailsFragment: any
        // other parent type throws ClassCastException, and with no parent mUserDetails is null.
        mUserDetails = ((FillUserDetailsFragment) getParentFragment());
        final ImageView maleImage = view.findViewById(R.id.imageViewMale);
        final ImageView femaleImage = view.findViewById(R.id.imageViewFemale);
        // Each listener sets both images, so only one ever looks selected, and the last tap wins.
        // For example, tapping female and then male leaves gender as "male".
        femaleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                maleImage.setImageResource(R.drawable.yellow_bg_male_trans);
                femaleImage.setImageResource(R.drawable.female_selected);
                ActivityRegistration.gender = "female";
            }
        });

        maleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                femaleImage.setImageResource(R.drawable.gipsi_intro_female_trans);
                maleImage.setImageResource(R.drawable.yellow_bg_male);
                ActivityRegistration.gender = "male";
            }
        });

        view.findViewById(R.id.nextButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nextButton:
                Log.e(TAG, "onClick: "+ActivityRegistration.gender);
                // Both null and "" count as no choice, so the page cannot be left until an image
                // has been tapped.
                if (ActivityRegistration.gender==null ||ActivityRegistration.gender.isEmpty()) {
                    Toast.makeText(ActivityRegistration.getInstance(), R.string.invalid_answer, Toast.LENGTH_SHORT).show();
                } else {
                  mUserDetails.next();
                }
                break;
        }
    }

    @Override
    public void onSuccess(JSONObject response, int requestCode) {
    }

    @Override
    public void onFailure(JSONObject response, int requestCode) {
        utility.hideProgressDialog(dialog);
    }

    @Override
    public void onJsonException(String message, int requestCode) {
        utility.hideProgressDialog(dialog);
    }

    @Override
    public void onInvalidAccessToken(String errorMessage, int requestCode) {
    }


    /**
     * Runs on every page change, visible or not, so a keyboard opened on an earlier text page is
     * hidden here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Utility.hideKeyboardStatic(ActivityRegistration.getInstance());
        Log.e(TAG, "setUserVisibleHint: " + mUserDetails);
    }
}
