/*
 * Each start runs one scan in a fixed order. onStartCommand reads a cached fix, then asks the
 * server for the tracked location types. The answer arrives in onSuccess and fills trackedTypes,
 * and only after that is the nearby-places request sent, because onPlaces matches against that
 * map. onPlaces writes the first match to the shared preferences before the notification is built.
 * The failure callbacks, an empty type list and both outcomes of the places request call stopSelf,
 * and START_NOT_STICKY keeps the system from restarting the scan on its own.
 */
package com.ixbevex.gipsi.services;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.location.LocationNotification;
import com.ixbevex.gipsi.interfaces.VolleyServerCallback;
import com.ixbevex.gipsi.maps.PlaceJSONParser;
import com.ixbevex.gipsi.networkcalls.VolleyServerCall;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.URLs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One location scan: takes the last known location, fetches the tracked location types (each with
 * its location survey) and the places near the device. When the device is at a place of a tracked
 * type, it stores that survey's mission id and the place for LocationQuestionActivity and posts the
 * location notification. Stops itself after the scan.
 */
public class BookingTrackingService extends Service implements VolleyServerCallback {

    /**
     * Also passed as the Volley tag of the nearby-places request in fetchNearbyPlaces.
     */
    private static final String TAG = "BookingTrackingService";
    /**
     * Request code handed to VolleyServerCall and checked in onSuccess to pick out the
     * location-types response.
     */
    private static final int GET_LOCATION_TYPES = 14222;
    /**
     * Metres around the device within which a place counts as "here".
     */
    public static final int RADIUS = 100;

    /**
     * Evaluated when the service object is built, so AppController.onCreate must already have set
     * the instance that getInstance returns.
     */
    private SavedSharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences();
    /**
     * Set in onStartCommand and read in fetchNearbyPlaces. It is non-null there, because a null
     * fix stops the service before any request is made.
     */
    private Location location;
    /**
     * Tracked location type (Places type name) to the id of its location survey.
     */
    private Map<String, String> trackedTypes = new HashMap<>();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding is refused.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Null when neither location permission is granted or no provider has a cached fix.
        location = getLastKnownLocation();
        if (location == null) {
            Log.e(TAG, "onStartCommand: no location");
            // Without a position there is nothing to search around, so the service ends without
            // any network call.
            stopSelf();
        } else {
            // Asynchronous: the result comes back to this service through onSuccess or one of the
            // failure callbacks, carrying GET_LOCATION_TYPES.
            new VolleyServerCall(this).getCall(URLs.GET_LOCATION_TYPES, GET_LOCATION_TYPES);
        }
        // If the process is killed mid-scan, the service is not recreated until something starts
        // it again.
        return START_NOT_STICKY;
    }

    private Location getLastKnownLocation() {
        // Either permission is enough. Null is returned only when both are denied.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location lastKnown = null;
        // GPS is preferred. The network provider is consulted only when GPS is off or has no
        // cached fix. No fresh fix is requested, so the result may be old.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            lastKnown = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (lastKnown == null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            lastKnown = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return lastKnown;
    }

    private void fetchNearbyPlaces() {
        // Query parameters are appended directly to URLs.NEARBY_PLACES. For example, latitude 12.5
        // and longitude 77.25 give "location=12.5,77.25&radius=100&key=…".
        String url = URLs.NEARBY_PLACES + "location=" + location.getLatitude() + "," + location.getLongitude()
                + "&radius=" + RADIUS + "&key=" + getString(R.string.google_api_key);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // onPlaces runs before stopSelf, so the preferences and the notification are
                // written while the service is still alive.
                onPlaces(new PlaceJSONParser().parse(response));
                stopSelf();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: " + error);
                stopSelf();
            }
        });
        // Goes on the app-wide Volley queue rather than a queue owned by this service.
        AppController.getInstance().addToRequestQueue(request, TAG);
    }

    private void onPlaces(List<HashMap<String, String>> places) {
        // Places are checked in parsed order, and the first place carrying any tracked type wins.
        for (HashMap<String, String> place : places) {
            // A comma-separated type list from PlaceJSONParser, e.g.
            // "cafe,food,point_of_interest", which is split into three candidates. Places without
            // it are skipped.
            String types = place.get("types");
            if (types == null) {
                continue;
            }
            for (String type : types.split(",")) {
                String missionId = trackedTypes.get(type);
                if (missionId != null) {
                    // The place name is both stored and used as the argument of the notification
                    // text.
                    String title = place.get("place_name");
                    sharedPreferences.setLocationMissionID(missionId);
                    sharedPreferences.setLocation(title);
                    sharedPreferences.setLocationAddress(place.get("vicinity"));
                    sharedPreferences.setLocationBoolean(true);
                    new LocationNotification(this).build(getString(R.string.app_name),
                            getString(R.string.location_survey_notification, title));
                    // Returning here limits each scan to one stored match and one notification.
                    return;
                }
            }
        }
    }

    @Override
    public void onSuccess(JSONObject jsonObject, int REQUEST_CODE) {
        // Responses with any other request code are ignored and do not stop the service.
        if (REQUEST_CODE == GET_LOCATION_TYPES) {
            try {
                // Expects {"data":[{"type_name":…,"locationsurvey_id":…},…]}.
                JSONArray data = jsonObject.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject locationType = data.getJSONObject(i);
                    trackedTypes.put(locationType.getString("type_name"), locationType.getString("locationsurvey_id"));
                }
            } catch (JSONException e) {
                // A malformed entry ends the loop early. Entries read before it stay in the map,
                // and the scan goes on with them.
                e.printStackTrace();
            }
            if (trackedTypes.isEmpty()) {
                // With nothing to match against, the places request is skipped.
                stopSelf();
            } else {
                fetchNearbyPlaces();
            }
        }
    }

    /**
     * Each failure callback logs and ends the scan. There is no retry.
     */
    @Override
    public void onFailure(JSONObject jsonObject, int REQUEST_CODE) {
        Log.e(TAG, "onFailure: " + jsonObject);
        stopSelf();
    }

    @Override
    public void onJsonException(String message, int REQUEST_CODE) {
        Log.e(TAG, "onJsonException: " + message);
        stopSelf();
    }

    @Override
    public void onInvalidAccessToken(String message, int REQUEST_CODE) {
        Log.e(TAG, "onInvalidAccessToken: " + message);
        stopSelf();
    }
}
