/*
 * Runs a location check-in question. onCreateView fills the header from saved preferences (place
 * name and address) and from the options (points and question text). A check-in tap reads a cached
 * fix in getCurrentLocation, and getCurrentPlace turns it into a Google Geocoding request run by
 * CurrentPlaceAsyncTask. That task's callback stores the result in places and calls nextProcess,
 * which builds the answer JSON with the place title and hands it to
 * LocationQuestionActivity.saveAnswer. onSuccess, for request code CHECKIN, also records the
 * check-in time and saves the same answer.
 */
package com.ixbevex.gipsi.fragments.location;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.location.LocationQuestionActivity;
import com.ixbevex.gipsi.fragments.questions.BaseFragment;
import com.ixbevex.gipsi.interfaces.VolleyServerCallback;
import com.ixbevex.gipsi.maps.NearByPlaces;
import com.ixbevex.gipsi.questionmodels.LocationQuestionWithNoOptions;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.CurrentPlaceAsyncTask;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.URLs;
import com.ixbevex.gipsi.utils.Utility;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationCheckInFragment extends BaseFragment implements LocationListener, VolleyServerCallback {

    private Uri capturedImgUri;
    private static final int IMAGE_CAPTURE_REQUEST_CODE = 223;
    private TextView skipText, pointsTextView, mallNameTextView, mallAddressTextView, questionTextView;
    private Button checkInButton;

    private ViewInterface mCallback;
    private Utility utility = AppController.getInstance().getUtility();
    private LocationQuestionWithNoOptions options;
    private LocationQuestionActivity locationQuestionActivity;
    private ProgressDialog dialog;
    /**
     * Supplies the place name and address shown above the question; the check-in answer itself
     * uses the geocoded place instead.
     */
    SavedSharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * options is also kept in the arguments, so a fragment recreated by the system reads it back
     * in onCreateView.
     */
    public static LocationCheckInFragment getInstance(LocationQuestionWithNoOptions options) {
        LocationCheckInFragment fragment = new LocationCheckInFragment();
        if (options != null) {
            fragment.options = options;
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("options", options);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The field is always replaced from the arguments, which getInstance always sets. A null
        // options there leaves the points and question text at their layout values.
        options = (LocationQuestionWithNoOptions) getArguments().getSerializable("options");
        View view = inflater.inflate(R.layout.location_checkin, container, false);
        // The host must be a LocationQuestionActivity or this cast throws; skip and saveAnswer
        // both go through it.
        locationQuestionActivity = (LocationQuestionActivity) getActivity();
        utility.hideKeyboardStatic(getActivity());
        pointsTextView = (TextView) view.findViewById(R.id.pointsTextView);
        mallNameTextView = (TextView) view.findViewById(R.id.mallNameTextView);
        mallAddressTextView = (TextView) view.findViewById(R.id.mallAddressTextView);
        questionTextView = (TextView) view.findViewById(R.id.questionTextView);
        skipText = (TextView) view.findViewById(R.id.skipText);
        checkInButton = (Button) view.findViewById(R.id.checkInButton);

        String temp = sharedPreferences.getLocation();

        // A missing or empty saved name keeps whatever the layout shows; the address below follows
        // the same rule.
        if (temp != null && !temp.equals("")) {
            mallNameTextView.setText(temp);
        }
        temp = sharedPreferences.getLocationAddress();
        if (temp != null && !temp.equals("")) {
            mallAddressTextView.setText(temp);
        }
        if (options != null) {
            pointsTextView.setText(options.getPoints());
            questionTextView.setText(options.getQuestionText());
        }
        checkInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkIn();
            }
        });

        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping is left entirely to the activity; nothing is saved here.
                locationQuestionActivity.skip();
            }
        });

        return view;
    }

    private void checkIn() {
        // This only starts the location read. The answer is saved later, after the asynchronous
        // place lookup returns.
        getCurrentLocation();
    }

    LocationManager locationManager;
    boolean gpsEnabled = false;
    boolean networkEnabled = false;
    Location currentLocation;
    /**
     * All start at 0.0 and keep the last fix read until a later tap finds a new one; track_lat and
     * track_lng mirror latitude and longitude.
     */
    public double latitude = 0.0, longitude = 0.0, track_lat = 0.0, track_lng = 0.0;

    /**
     * A cached network fix starts the place lookup, or else a cached GPS fix. If neither provider
     * has a cached fix, the tap has no visible result.
     */
    private void getCurrentLocation() {
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!gpsEnabled && !networkEnabled) {
            // With both providers off, the user sees only a toast; no request is made.
            utility.showToast("Location must be enable !");
        } else {
            // With neither fine nor coarse permission granted, this returns silently with no
            // prompt, before either provider is asked for updates.
            if ((ActivityCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    && ActivityCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (networkEnabled) {
                // Cleared first so the GPS test below sees whether this branch found a fix, not a
                // value left from an earlier tap.
                currentLocation = null;

                // Uses a 200 ms minimum interval and 0 m minimum distance, with this fragment as
                // listener. onLocationChanged is empty, so delivered fixes are ignored and only
                // getLastKnownLocation feeds the check-in.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 200, 0, this);

                if (locationManager != null) {
                    currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (currentLocation != null) {
                        latitude = currentLocation.getLatitude();
                        longitude = currentLocation.getLongitude();
                        track_lat = latitude;
                        track_lng = longitude;

                        // When this runs, currentLocation is non-null and networkEnabled is true,
                        // so the GPS branch is skipped and one tap calls getCurrentPlace at most
                        // once.
                        getCurrentPlace(latitude, longitude);
                    }
                }
            }
            // Only when the network branch found no fix (or was off).
            if (gpsEnabled && (currentLocation == null || !networkEnabled)) {
                currentLocation = null;
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 200, 0, this);

                if (locationManager != null) {
                    currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (currentLocation != null) {
                        latitude = currentLocation.getLatitude();
                        longitude = currentLocation.getLongitude();
                        track_lat = latitude;
                        track_lng = longitude;

                        getCurrentPlace(latitude, longitude);
                    }
                }
            }
        }
    }

    NearByPlaces places;

    // Resolves the place at the given coordinates, then continues the check-in
    private void getCurrentPlace(double latitude, double longitude) {

        // Doubles are concatenated with Double.toString, so 12.97 and 77.59 give
        // "latlng=12.97,77.59". The key from the google_api_key resource and "&sensor=true"
        // follow, all appended to URLs.GOOGLE_GEOCODE.
        String latLng = "latlng=" + latitude + "," + longitude;
        String key = "&key=" + getResources().getString(R.string.google_api_key);
        String url = URLs.GOOGLE_GEOCODE + latLng + key + "&sensor=true";

        // nextProcess runs only when the task calls currentPlaceDetails. Each result overwrites
        // places, so two quick taps each lead to their own save.
        CurrentPlaceAsyncTask currentPlaceAsyncTask = new CurrentPlaceAsyncTask(new CurrentPlaceAsyncTask.CurrentPlaceListener() {
            @Override
            public void currentPlaceDetails(NearByPlaces currentPlace) {
                places = currentPlace;
                nextProcess();
            }
        });
        currentPlaceAsyncTask.execute(url);
    }

    /**
     * placeName is kept in a field so onSuccess can put the same answer text in its JSON.
     */
    String placeName = "", checkInDate = "";
    int checkInId = 0;
    String placeId;

    private void nextProcess() {
        // Connectivity is checked only after the geocoding task has already returned; every
        // snackbar here is anchored on the check-in button.
        if (utility.isConnectingToInternet()) {
            try {
                // A null result, a null title or a title of only whitespace asks the user to
                // select a place.
                if ((places != null && places.getTitle() != null) && !places.getTitle().trim().isEmpty()) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    placeName = places.getTitle();
                    params.put("name", places.getTitle());
                    params.put("latitude", String.valueOf(places.getLatitude()));
                    params.put("longitude", String.valueOf(places.getLongitude()));
                    params.put("place_id", places.getPlaceId());
                    params.put("address", places.getAddress());

                    Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
                    // The city only fills params, which are not sent: an empty Geocoder list or an
                    // IOException does not stop the answer.
                    try {
                    List<Address> addresses = geocoder.getFromLocation(places.getLatitude(), places.getLongitude(), 1);

                    params.put("city", addresses.get(0).getLocality());
                    String state = addresses.get(0).getAdminArea();
                    String country = addresses.get(0).getCountryName();
                    String postalCode = addresses.get(0).getPostalCode();
                    String knownName = addresses.get(0).getFeatureName();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The answer holds the question id, points, question type and the place title.
                    // saveAnswer also gets the question id separately, and LocationEmojiFragment
                    // sends the same keys with a numeric score.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("loc_question_id", options.getQuestionId());
                    jsonObject.put("question_points", options.getPoints());
                    jsonObject.put("answer_type", options.getQuestionType());
                    jsonObject.put("answer", placeName);
                    locationQuestionActivity.saveAnswer(options.getQuestionId(), jsonObject);
                } else {
                    utility.showSnackbar(checkInButton, "Please select a place");
                }
            } catch (Exception e) {
                utility.showSnackbar(checkInButton, "Please select proper address");
            }
        } else {
            utility.showSnackbar(checkInButton, getString(R.string.no_internet_connection));
        }
    }

    /**
     * This is the request code onSuccess matches; responses under any other code are ignored.
     */
    public final int CHECKIN = 101;

    @Override
    public void onSuccess(JSONObject jsonObject, int requestCode) {
        if (requestCode == CHECKIN) {
            Date date = new Date();
            // The time is stored as Date.toString() before the response is parsed, so it is
            // written even when "data" is missing.
            AppController.getInstance().getSharedPreferences().setCheckInDate(date.toString());
            try {
                // Parse errors only hide the dialog and log. checkInId and checkInDate keep their
                // previous values, and the answer below is still saved.
                JSONObject dataObject = jsonObject.getJSONObject("data");
                try {
                    checkInId = dataObject.getInt("id");
                    String points = dataObject.getString("points");
                    checkInDate = dataObject.getString("checkin_date");
                } catch (Exception e) {
                    utility.hideProgressDialog(dialog);
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                utility.hideProgressDialog(dialog);
                e.printStackTrace();
            }
            // Saves the same JSON shape as nextProcess, using the place title that nextProcess
            // stored.
            try {
                utility.hideProgressDialog(dialog);
                JSONObject answerObject = new JSONObject();
                answerObject.put("loc_question_id", options.getQuestionId());
                answerObject.put("question_points", options.getPoints());
                answerObject.put("answer_type", options.getQuestionType());
                answerObject.put("answer", placeName);
                locationQuestionActivity.saveAnswer(options.getQuestionId(), answerObject);
            } catch (JSONException e) {
                utility.hideProgressDialog(dialog);
                e.printStackTrace();
                utility.showToast("Something went wrong ..!");
            }

        }
    }




    /**
     * Failure, invalid-token and JSON-error callbacks leave the screen unchanged and show no
     * message.
     */
    @Override
    public void onFailure(JSONObject jsonObject, int requestCode) {

    }

    @Override
    public void onInvalidAccessToken(String errorMessage, int requestCode) {

    }

    @Override
    public void onJsonException(String errorMessage, int requestCode) {

    }

    /**
     * The updates asked for by a check-in end with the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * Provider changes are ignored here; getCurrentLocation rechecks both providers on each tap.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }
}
