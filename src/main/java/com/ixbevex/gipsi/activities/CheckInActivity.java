/*
 * Shows the places within RADIUS metres of the device's last known fix and checks the user in at
 * the one they tap. initViews reads the fix and, with a connection, fetches places over Volley.
 * showPlaces fills the places list the adapter shows, onClickPlace stores selectedPlace and
 * enables the button, and checkIn posts the place with its Geocoder city through VolleyServerCall
 * under CHECK_IN. The reply comes back through the VolleyServerCallback methods, which all close
 * the progress dialog checkIn opened; on success a geofence is added for the place and the
 * activity finishes with its result.
 */
package com.ixbevex.gipsi.activities;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.adapters.DrawerItemsAdapter;
import com.ixbevex.gipsi.geo_fence.GEOFenceIntentService;
import com.ixbevex.gipsi.geo_fence.GEO_Fence_Constants;
import com.ixbevex.gipsi.geo_fence.NamedGeofence;
import com.ixbevex.gipsi.interfaces.VolleyServerCallback;
import com.ixbevex.gipsi.maps.NearByPlaces;
import com.ixbevex.gipsi.maps.NearByPlacesAdapter;
import com.ixbevex.gipsi.maps.PlaceJSONParser;
import com.ixbevex.gipsi.networkcalls.VolleyServerCall;
import com.ixbevex.gipsi.services.BookingTrackingService;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.PopUp;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.URLs;
import com.ixbevex.gipsi.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the places near the device, lets the user pick one and checks in there. Started for
 * result by BaseActivity (fine location already granted); a badge earned by the check-in comes
 * back as the PopUp.HomeScreen extra "popUp".
 */
public class CheckInActivity extends BaseActivity implements VolleyServerCallback {

    private static final String TAG = "CheckInActivity";
    /**
     * Request code handed to postCall and checked in onSuccess to recognise the check-in reply.
     */
    private static final int CHECK_IN = 14581;
    /**
     * Metres around the device searched for places.
     */
    private static final int RADIUS = 500;

    private Utility utility = AppController.getInstance().getUtility();
    private SavedSharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences();
    /**
     * The adapter holds this same list, so showPlaces changes it in place and then notifies the
     * adapter; reassigning the field would leave the adapter on the old list.
     */
    private List<NearByPlaces> places = new ArrayList<>();
    private NearByPlacesAdapter adapter;
    /**
     * Null until a row is tapped; checkIn and onSuccess both read it.
     */
    private NearByPlaces selectedPlace;
    private TextView textViewHint;
    private ProgressBar progressBar;
    private Button checkInButton;
    /**
     * Opened in checkIn and hidden again by each of the four callback methods.
     */
    private ProgressDialog dialog;

    @Override
    public int getContent() {
        return R.layout.activity_check_in;
    }

    @Override
    public boolean hasDrawer() {
        return false;
    }

    @Override
    public DrawerItemsAdapter getNavDrawer() {
        return null;
    }

    @Override
    public void initViews() {
        hideCheckInIcon();
        setToolbarTitle(R.string.check_in_title);
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        textViewHint = (TextView) findViewById(R.id.textViewHint);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        checkInButton = (Button) findViewById(R.id.checkInButton);
        // Stays disabled until onClickPlace runs, so the button can only be pressed after a place
        // is picked.
        checkInButton.setEnabled(false);
        checkInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkIn();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.placesRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NearByPlacesAdapter(this, places);
        recyclerView.setAdapter(adapter);

        // With no fix there is nothing to search around, so that hint is checked before the
        // connection.
        Location location = getLastKnownLocation();
        if (location == null) {
            showHint(R.string.check_in_no_location);
        } else if (!utility.isConnectingToInternet()) {
            showHint(R.string.no_internet_connection);
        } else {
            fetchNearbyPlaces(location);
        }
    }

    /**
     * Prefers the GPS fix and falls back to the network one when GPS is off or has none; returns
     * null when neither gives a fix. No new update is requested, so the fix can be old.
     */
    private Location getLastKnownLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location location = null;
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (location == null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    private void showHint(int message) {
        progressBar.setVisibility(View.GONE);
        textViewHint.setText(message);
    }

    private void fetchNearbyPlaces(Location location) {
        progressBar.setVisibility(View.VISIBLE);
        // E.g. a fix at 12.5, 77.25 gives location=12.5,77.25&radius=500, followed by the key.
        String url = URLs.NEARBY_PLACES + "location=" + location.getLatitude() + "," + location.getLongitude()
                + "&radius=" + RADIUS + "&key=" + getString(R.string.google_api_key);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                showPlaces(new PlaceJSONParser().parse(response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: " + error);
                showHint(R.string.check_in_no_places);
            }
        });
        // Tagged with TAG on the app-wide Volley queue.
        AppController.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * Rebuilds the list from the parsed maps, reading place_name, vicinity, place_id, lat and lng
     * from each.
     */
    private void showPlaces(List<HashMap<String, String>> placeMaps) {
        places.clear();
        for (HashMap<String, String> placeMap : placeMaps) {
            String name = placeMap.get("place_name");
            // Rows show the first letter of the title, so nameless entries are left out.
            if (name == null || name.trim().isEmpty()) {
                continue;
            }
            NearByPlaces place = new NearByPlaces();
            place.setTitle(name);
            place.setAddress(placeMap.get("vicinity"));
            place.setPlaceId(placeMap.get("place_id"));
            place.setLatitude(Double.parseDouble(placeMap.get("lat")));
            place.setLongitude(Double.parseDouble(placeMap.get("lng")));
            // Stripes follow the count of places already kept, so skipped entries don't break
            // them: the first kept row is white, the second survey15_options, the third white
            // again.
            place.setColor(places.size() % 2 == 0 ? R.color.white : R.color.survey15_options);
            places.add(place);
        }
        // A reply whose entries all lack a name ends with the no-places hint, the same as an empty
        // reply.
        adapter.notifyDataSetChanged();
        if (places.isEmpty()) {
            showHint(R.string.check_in_no_places);
        } else {
            showHint(R.string.check_in_pick_place);
        }
    }

    /**
     * A later tap replaces the earlier choice.
     */
    public void onClickPlace(NearByPlaces place) {
        selectedPlace = place;
        checkInButton.setEnabled(true);
    }

    private void checkIn() {
        // Both guards run before any dialog opens or request is sent, so a rejected tap leaves
        // nothing to close.
        if (selectedPlace == null) {
            utility.showSnackbar(checkInButton, getString(R.string.check_in_select_place));
            return;
        }
        if (!utility.isConnectingToInternet()) {
            utility.showInternetToast();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("name", selectedPlace.getTitle());
        params.put("latitude", String.valueOf(selectedPlace.getLatitude()));
        params.put("longitude", String.valueOf(selectedPlace.getLongitude()));
        params.put("place_id", selectedPlace.getPlaceId());
        params.put("address", selectedPlace.getAddress());
        // The Geocoder lookup runs here, before the dialog opens, and may give "".
        params.put("city", getCity(selectedPlace));
        dialog = utility.showProgressDialog(this, getString(R.string.please_wait));
        new VolleyServerCall(this).postCall(URLs.URL_CHECK_IN, params, CHECK_IN);
    }

    /**
     * The locality of the place from the Geocoder, or "" when it has none.
     */
    private String getCity(NearByPlaces place) {
        try {
            List<Address> addresses = new Geocoder(this, Locale.getDefault())
                    .getFromLocation(place.getLatitude(), place.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                return addresses.get(0).getLocality();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onSuccess(JSONObject jsonObject, int requestCode) {
        utility.hideProgressDialog(dialog);
        // selectedPlace is set here, because checkIn returns early without it.
        if (requestCode == CHECK_IN) {
            // Saved as Date.toString() text.
            sharedPreferences.setCheckInDate(new Date().toString());
            addGeofence(selectedPlace);
            utility.showToast(getString(R.string.check_in_done, selectedPlace.getTitle()));
            // Without a badge under data.badge, RESULT_OK is set with no Intent.
            Intent result = null;
            JSONObject data = jsonObject.optJSONObject("data");
            JSONObject badge = data != null ? data.optJSONObject("badge") : null;
            if (badge != null) {
                result = new Intent();
                result.putExtra("popUp", new PopUp.HomeScreen().map(badge));
            }
            setResult(RESULT_OK, result);
            finish();
        }
    }

    /**
     * Registers a fence around the checked-in place with Play services, whose entry
     * GEOFenceIntentService turns into a reminder, and saves it for that service to find by id.
     */
    private void addGeofence(NearByPlaces place) {
        NamedGeofence fence = new NamedGeofence();
        fence.name = place.getTitle();
        fence.latitude = place.getLatitude();
        fence.longitude = place.getLongitude();
        // Same radius as BookingTrackingService; the save date is written as day, short month name
        // and year.
        fence.radius = BookingTrackingService.RADIUS;
        fence.date_to_save = new SimpleDateFormat("dd MMM yyyy").format(new Date());
        GeofencingRequest request = new GeofencingRequest.Builder().addGeofence(fence.geofence()).build();
        // Request code 0 with FLAG_UPDATE_CURRENT, so every fence added here shares one
        // PendingIntent to the service.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, new Intent(this, GEOFenceIntentService.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        LocationServices.getGeofencingClient(this).addGeofences(request, pendingIntent);
        // Stored under fence.id, so a fence whose id is already stored replaces the earlier entry.
        getSharedPreferences(GEO_Fence_Constants.SharedPrefs.Geofences, MODE_PRIVATE).edit()
                .putString(fence.id, new Gson().toJson(fence)).apply();
    }

    @Override
    public void onFailure(JSONObject jsonObject, int requestCode) {
        utility.hideProgressDialog(dialog);
        // Picks the first item of a message array, else a message string, else internal_error;
        // e.g. {"message":["Place closed"]} shows "Place closed", and a null body shows
        // internal_error.
        String message = getString(R.string.internal_error);
        if (jsonObject != null) {
            JSONArray messages = jsonObject.optJSONArray("message");
            message = messages != null ? messages.optString(0, message) : jsonObject.optString("message", message);
        }
        utility.showToast(message);
    }

    @Override
    public void onJsonException(String message, int requestCode) {
        utility.hideProgressDialog(dialog);
        // A null message only closes the dialog, with no toast.
        if (message != null) {
            utility.showToast(message);
        }
    }

    @Override
    public void onInvalidAccessToken(String message, int requestCode) {
        utility.hideProgressDialog(dialog);
        utility.showToast(message);
    }
}
