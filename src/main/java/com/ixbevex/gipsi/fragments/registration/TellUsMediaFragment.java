/*
 * Final registration page: the user picks a preferred media from a spinner and submits the whole
 * registration. submit() checks connectivity and validates the choice. It then builds a form map
 * from the static fields earlier pages set on ActivityRegistration, plus the stored mobile number,
 * shows a progress dialog and posts to URLs.UPDATE_URL with request code 1. Each callback hides
 * the dialog. On success the returned profile is saved to SavedSharedPreferences, and then either
 * the activity closes or the name is handed to WelcomeFragment. With no connection, a snackbar
 * offers a retry that calls submit() again.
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
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.ActivityRegistration;
import com.ixbevex.gipsi.interfaces.VolleyServerCallback;
import com.ixbevex.gipsi.networkcalls.VolleyServerCall;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.URLs;
import com.ixbevex.gipsi.utils.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TellUsMediaFragment extends Fragment implements View.OnClickListener,
        VolleyServerCallback, Utility.SnackbarClickListener {

    private final String TAG = getClass().getSimpleName();
    private Spinner spinnerMedia;
    private Utility utility = AppController.getInstance().getUtility();
    private SavedSharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences();
    private ProgressDialog dialog;
    /**
     * Root view kept so that the asynchronous callbacks can anchor their snackbars to it.
     */
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tell_us_media, null);
        init(view);
        return view;
    }

    private void init(View view) {
        TextView textViewQuestion = (TextView) view.findViewById(R.id.editTextInput);
        spinnerMedia = (Spinner) view.findViewById(R.id.spinner);
        // Entries come from a resource array; a "Select Media" entry is treated by submit() as no
        // choice.
        String[] social_media = getResources().getStringArray(R.array.social_media);

        ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, social_media);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        spinnerMedia.setAdapter(adapter);

        TextView buttonSubmit = (TextView) view.findViewById(R.id.nextButton);
        buttonSubmit.setText(R.string.submit);
        buttonSubmit.setOnClickListener(this);
        utility.setText(textViewQuestion, "Preferred Media?");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nextButton:
                submit();
                break;
        }
    }

    private void submit() {
        if (utility.isConnectingToInternet()) {
            String media = spinnerMedia.getSelectedItem().toString();
            // The comparison ignores case, so "select media" or "SELECT MEDIA" is rejected too, as
            // is an empty entry.
            if (media.isEmpty() || media.equalsIgnoreCase("Select Media")) {
                utility.showSnackbar(view, getResources().getString(R.string.invalid_media));
            } else {
                ActivityRegistration activityRegistration = (ActivityRegistration) getActivity();
                Map<String, String> map = new HashMap<>();
                // Precondition: earlier pages must have set city, occupation, name, dob,
                // maritalStatus, email, education and income. Any of these that is null throws
                // NullPointerException here, before the dialog or the request.
                map.put("location", ActivityRegistration.city.trim());
                String occp = ActivityRegistration.occupation.trim();

                // Neither pattern has regex metacharacters, so matches behaves like equals. For
                // example, "part_time" sends occupation "working" with working_type "part_time",
                // while any other value, even "", sends "student" and no working_type.
                if (occp.matches("part_time") || occp.matches("full_time")) {
                    map.put("occupation", "working");
                    map.put("working_type", occp);
                } else {
                    map.put("occupation", "student");
                }
                map.put("name", ActivityRegistration.name.trim());
                map.put("dob", ActivityRegistration.dob.trim());
                map.put("mobile", sharedPreferences.getMobile());
                map.put("latitude", ActivityRegistration.latitude);
                map.put("longitude", ActivityRegistration.longitude);
                map.put("gender", ActivityRegistration.gender);

                // A missing place id is replaced by the four-letter string "null", so the form
                // always carries the key. The replacement also stays in the static field.
                if (ActivityRegistration.placeId == null)
                    ActivityRegistration.placeId = "null";
                map.put("place_id", ActivityRegistration.placeId);

                map.put("marital_status", ActivityRegistration.maritalStatus.trim());
                map.put("email", ActivityRegistration.email.trim());
                map.put("education", ActivityRegistration.education.trim());
                map.put("income", ActivityRegistration.income.toString());
                // The server receives the spinner text in lower case.
                map.put("connected_media", media.toLowerCase());
                Log.e(TAG, "submit: map = " + map);

                dialog = utility.showProgressDialog(getContext(), "Please wait");
                // The request code 1 is passed back to the callbacks below, which do not branch on
                // it.
                new VolleyServerCall(TellUsMediaFragment.this).postCall(URLs.UPDATE_URL, map, 1);
            }
        } else {
            utility.showSnackbar(view, getResources().getString(R.string.no_internet_connection), this);

        }
    }

    @Override
    public void onSuccess(JSONObject jsonObject, int requestCode) {
        utility.hideProgressDialog(dialog);
        Log.e(TAG, "onSuccess: " + jsonObject);

        // Both flags are set before parsing, so they stay set even if the JSON below lacks fields.
        sharedPreferences.setUpdated(true);
        sharedPreferences.setIsFirstTimeAfterReg(true);
        String name = "";
        // A missing required key aborts the rest of this block, and values saved before that point
        // stay saved. name remains "" if the name could not be read, and WelcomeFragment then
        // receives "".
        try {
            JSONObject data = jsonObject.getJSONObject("data");
            JSONObject userDetails = data.getJSONObject("user_details");

            name = userDetails.getString("name");
            sharedPreferences.setUserName(name);
            sharedPreferences.setUserId(userDetails.getString("id"));

            sharedPreferences.setAddress(userDetails.getString("location"));
            sharedPreferences.setEmail(userDetails.getString("email"));
            sharedPreferences.setDOB(userDetails.getString("dob"));
            sharedPreferences.setOccupation(userDetails.getString("occupation"));
            sharedPreferences.setMaritalStatus(userDetails.getString("marital_status"));
            sharedPreferences.setGender(userDetails.getString("gender"));
            sharedPreferences.setEducation(userDetails.getString("education"));
            try {
                // income and media have their own try blocks, so if either is missing the
                // remaining fields are still saved.
                sharedPreferences.setIncome(userDetails.getString("income"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                sharedPreferences.setMedia(userDetails.getString("media"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Coordinates and place id are read from "data" itself, not from "user_details".
            sharedPreferences.setPlaceLatitude(data.getString("latitude"));
            sharedPreferences.setPlaceLongitude(data.getString("longitude"));
            sharedPreferences.setPlaceId(data.getString("place_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // When UPDATE_ONLY is 4, the activity shows a toast and closes. Any other value passes the
        // saved name to WelcomeFragment instead.
        if (((ActivityRegistration) getActivity()).UPDATE_ONLY == 4) {
            utility.showToast("Profile updated");
            getActivity().finish();
        } else
            WelcomeFragment.setUserName(name);
    }

    @Override
    public void onFailure(JSONObject response, int requestCode) {
        utility.hideProgressDialog(dialog);
        try {
            // The server's error is expected as a "message" array, and only its first entry is
            // shown. If the array is absent, only the stack trace is printed and the user sees
            // nothing beyond the dialog closing.
            JSONArray message = response.getJSONArray("message");
            utility.showSnackbar(view, message.getString(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onJsonException(String message, int requestCode) {
        utility.hideProgressDialog(dialog);
        utility.showSnackbar(view, message);
    }

    @Override
    public void onInvalidAccessToken(String errorMessage, int requestCode) {
        utility.hideProgressDialog(dialog);
        utility.showSnackbar(view, errorMessage);

    }

    @Override
    public void onSnackbarActionClick(View view) {
        submit();
    }
}
