/*
 * Registration step that accepts a city only when it is picked from a Google Places autocomplete
 * dropdown. A pick copies the place id, city and coordinates onto the hosting ActivityRegistration
 * and sets citySelected, and any later text change clears that flag. next() is reached from the
 * button or the keyboard's done action. It stores the field's text as the city and asks the parent
 * FillUserDetailsFragment to advance, or else shows a toast. The Places helper is built on each
 * resume and disconnected on pause.
 */
package com.ixbevex.gipsi.fragments.registration;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.ActivityRegistration;
import com.ixbevex.gipsi.fragments.user_details.FillUserDetailsFragment;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.GooglePlacesAutocomplete;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.Utility;

public class TellUsCityFragment extends Fragment implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener, GooglePlacesAutocomplete.PlacesAutocompleteItemClickListener {

    /**
     * Set only by a dropdown pick and cleared by every text edit; next() refuses to advance while
     * it is false.
     */
    boolean citySelected;

    private ActivityRegistration activityRegistration;
    private AutoCompleteTextView cityAutoComplete;
    /**
     * Parent that hosts this step; its next() moves the registration flow on.
     */
    private FillUserDetailsFragment mUserDetails;
    private GooglePlacesAutocomplete googlePlacesAutocomplete;
    private View view;

    /**
     * Field initializers run at construction, so AppController must already be set up before this
     * fragment is created.
     */
    private Utility utility = AppController.getInstance().getUtility();
    private String TAG = getClass().getSimpleName();
    private SavedSharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tell_us_city, null);
        utility.hideKeyboardStatic(getActivity());
        // The cast requires this fragment to be nested inside a FillUserDetailsFragment; otherwise
        // view creation throws ClassCastException.
        mUserDetails = (FillUserDetailsFragment) getParentFragment();

        init(view);
        return view;
    }

    private void init(View view) {
        activityRegistration = (ActivityRegistration) getActivity();
        cityAutoComplete = (AutoCompleteTextView) view.findViewById(R.id.autoComplete);
        Utility.setTintColorToView(cityAutoComplete, getResources().getColor(R.color.white));
        TextView nextButton = (TextView) view.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The Places helper is created only in onResume, so the null check covers a pause before
        // any setup has happened.
        if (googlePlacesAutocomplete != null) {
            googlePlacesAutocomplete.disconnectGoogleApiClient(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "TellUsCityFragment: onResume...");
        // Runs on every resume, so each resume builds a new GooglePlacesAutocomplete and adds
        // another text watcher to the same field.
        setupPlaceApi(view);
    }

    @Override
    public void onPlacesAutocompleteItemClick(GooglePlacesAutocomplete.PlaceAddress mAddress) {
        Log.e(TAG, "onPlacesAutocompleteItemClick: city = " + mAddress.getCity() + " latitude = " + mAddress.getLatitude() + " longitude = " + mAddress.getLongitude());

        // Coordinates are kept as strings on the activity, which gathers registration fields from
        // several steps.
        activityRegistration.placeId = mAddress.getPlaceId();
        activityRegistration.city = mAddress.getCity();
        activityRegistration.latitude = String.valueOf(mAddress.getLatitude());
        activityRegistration.longitude = String.valueOf(mAddress.getLongitude());

        citySelected = true;
    }

    public void setupPlaceApi(View v) {
        cityAutoComplete.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    next();
                }
                // Returning true marks every editor action as consumed, not only DONE.
                return true;
            }
        });
        cityAutoComplete.addTextChangedListener(new MyTextWatcher());

        googlePlacesAutocomplete = new GooglePlacesAutocomplete(getActivity(), cityAutoComplete, this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nextButton:
                next();
                break;
        }
    }

    private void next() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                utility.hideKeyboardStatic(getContext());
            }
        }).start();

        // The city saved below is the visible text, which overwrites the city name copied from the
        // picked place.
        String city = cityAutoComplete.getText().toString().trim();

        if (citySelected) {
            activityRegistration.city = city;
            mUserDetails.next();
        } else {
            utility.showToast(getString(R.string.select_city_from_dropdown));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            utility.hideKeyboardStatic(ActivityRegistration.getInstance());
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Ties the selection flag to the text, so a value typed by hand can never pass next().
     */
    private class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any change, whether typed or deleted, forces a fresh pick from the dropdown before
            // next() will advance.
            citySelected = false;
        }
    }
}
