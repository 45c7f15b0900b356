/*
 * doInBackground fetches the URL on a worker thread with 10-second connect and read timeouts,
 * joins the body, and parse builds a NearByPlaces from the first result. onPostExecute then
 * delivers it on the UI thread. Any exception is logged and turns into null, whether from the
 * network, an HTTP error status, an empty results array or a missing field.
 */
package com.ixbevex.gipsi.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.ixbevex.gipsi.maps.NearByPlaces;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs a Google Geocoding URL and hands the first result, or null, to the listener on the UI
 * thread.
 */
public class CurrentPlaceAsyncTask extends AsyncTask<String, Void, NearByPlaces> {

    private static final String TAG = CurrentPlaceAsyncTask.class.getSimpleName();
    private final CurrentPlaceListener listener;

    public interface CurrentPlaceListener {
        void currentPlaceDetails(NearByPlaces currentPlace);
    }

    public CurrentPlaceAsyncTask(CurrentPlaceListener listener) {
        this.listener = listener;
    }

    @Override
    protected NearByPlaces doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            // Only the first argument is used, and any further URLs are ignored.
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            StringBuilder body = new StringBuilder();
            // For HTTP error statuses getInputStream throws, which ends in the catch and a null
            // result.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips the line breaks, which JSON parsing does not need.
                body.append(line);
            }
            reader.close();
            return parse(new JSONObject(body.toString()));
        } catch (Exception e) {
            Log.e(TAG, "doInBackground: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * results[0]: title is the formatted address up to its first comma, e.g.
     * "12 Main Road, Springfield, ..." gives "12 Main Road".
     */
    private NearByPlaces parse(JSONObject response) throws Exception {
        // An empty results array, as in a ZERO_RESULTS response, throws here and gives null.
        JSONObject result = response.getJSONArray("results").getJSONObject(0);
        String address = result.getString("formatted_address");
        JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
        NearByPlaces place = new NearByPlaces();
        int comma = address.indexOf(',');
        // An address with no comma is used whole as the title.
        place.setTitle(comma < 0 ? address : address.substring(0, comma).trim());
        place.setAddress(address);
        place.setPlaceId(result.getString("place_id"));
        place.setLatitude(location.getDouble("lat"));
        place.setLongitude(location.getDouble("lng"));
        return place;
    }

    @Override
    protected void onPostExecute(NearByPlaces place) {
        // Called even when the lookup failed, so the listener receives null in that case.
        listener.currentPlaceDetails(place);
    }
}
