/*
 * Attaches place suggestions to an AutoCompleteTextView. When the device reports connectivity,
 * each text change starts a PlacesTask, which requests predictions from the Places autocomplete
 * web service over HTTP. Its result goes to a ParserTask, which turns the JSON into display
 * strings and PlaceAddress records. The strings become the field's adapter, while placeAddresses
 * keeps the matching records, so both come from the same parse. A tap on a suggestion finds its
 * record by the displayed text, writes the full address into the field, asks GeoDataApi for the
 * place's coordinates through the supplied GoogleApiClient, and passes the completed record to the
 * click listener.
 */
package com.ixbevex.gipsi.utils;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.ixbevex.gipsi.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaceAutocomplete implements AdapterView.OnItemClickListener, GoogleApiClient.OnConnectionFailedListener {

    /**
     * The constructor replaces this value with the simple class name of the passed context, so log
     * lines carry the host's name.
     */
    private String TAG = "URL";
    /**
     * Rebuilt by every parse, in the same order as the suggestion rows; onItemClick searches it to
     * turn a tapped row into a record.
     */
    private ArrayList<GooglePlacesAutocomplete.PlaceAddress> placeAddresses = new ArrayList<>();
    /**
     * Filled in step with placeAddresses by the parser, holding each prediction's place_id in the
     * same order.
     */
    ArrayList<String> placeIds = new ArrayList<>();
    private Context context;

    private AutoCompleteTextView autoCompleteTextView;
    private GooglePlacesAutocomplete.PlacesAutocompleteItemClickListener placesAutocompleteItemClickListener;
    /**
     * May be null; the request is then centred on 0,0 instead of the device.
     */
    private Location currentLocation;

    /**
     * Used for the place-details lookup and shut down by disconnectGoogleApiClient; it is used as
     * passed in, not created here.
     */
    private GoogleApiClient mGoogleApiClient;
    private Utility utility;

    /**
     * Listeners are wired before this returns, so the field produces suggestions at once; context
     * must not be null, since its class name is read here.
     */
    public PlaceAutocomplete(Context context, AutoCompleteTextView autoCompleteTextView,
                             GoogleApiClient googleApiClient, Location currentLocation,
                             GooglePlacesAutocomplete.PlacesAutocompleteItemClickListener placesAutocompleteItemClickListener) {
        this.context = context;
        this.autoCompleteTextView = autoCompleteTextView;
        this.placesAutocompleteItemClickListener = placesAutocompleteItemClickListener;
        this.TAG = context.getClass().getSimpleName();
        this.utility = AppController.getInstance().getUtility();
        this.currentLocation = currentLocation;
        this.mGoogleApiClient = googleApiClient;

        setupAutocomplete();
    }

    private void setupAutocomplete() {
        // Adding a TextChangedListener to listen to the text in the text field
        autoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A new task starts for every change and carries the whole current text, not just
                // the typed characters; with no connection nothing is sent and the current list
                // stays.
                if (utility.isConnectingToInternet()) {
                    // Creating a PlacesTask to fetch Google Places matching
                    // "s"
                    new PlacesTask().execute(new String[]{s.toString()});
                }
            }
        });

        // Setting an item click listener for the AutoCompleteTextView dropdown
        // list
        autoCompleteTextView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The adapter's text filter may have dropped rows, so position indexes the rows shown,
        // not placeAddresses: the tapped row's text, which ParserTask sets as its place's city,
        // finds the place.
        try {
            // If no record's city equals the row text, get() runs past the end and the catch below
            // takes the exception, so the tap does nothing; with duplicate row texts the first
            // matching record is used.
            int index = 0;
            while (!placeAddresses.get(index).getCity().equals(parent.getItemAtPosition(position)))
                index++;
            GooglePlacesAutocomplete.PlaceAddress item = placeAddresses.get(index);
            Log.e(TAG, "onItemClick: item = " + item);
            Log.e(TAG, "onItemClick: fullText = " + item.getFullAddress());
            String fullTextAddress = item.getFullAddress();
            // Replaces the short row text with the prediction's full description and moves the
            // cursor after it; setText fires onTextChanged, so this also starts a fetch for the
            // full address.
            autoCompleteTextView.setText(fullTextAddress);
            autoCompleteTextView.setSelection(fullTextAddress.length());
            // Coordinates are not in the autocomplete response, so they are fetched by place id;
            // the answer arrives later in the callback.
            PendingResult<PlaceBuffer> placeBufferPendingResult = Places.GeoDataApi
                    .getPlaceById(mGoogleApiClient, item.getPlaceId());
            placeBufferPendingResult.setResultCallback(new ResultCallback<PlaceBuffer>() {

                @Override
                public void onResult(PlaceBuffer places) {
                    // On failure the listener is not called and the tapped item keeps no
                    // coordinates.
                    if (places.getStatus().isSuccess()) {
                        final Place myPlace = places.get(0);
                        LatLng queriedLocation = myPlace.getLatLng();
                        Log.e(TAG, "onResult: myPlace = " + myPlace);
                        Log.e(TAG, "onResult: myPlace Address = " + myPlace.getAddress());
                        Log.e(TAG, "onResult: myPlace name = " + myPlace.getName());
                        Log.e(TAG, "onResult: myPlace TYPE = " + myPlace.getPlaceTypes());
                        // Coordinates are stored on the item as text, e.g. 12.9716 becomes
                        // "12.9716".
                        String addressLatitude = String.valueOf(queriedLocation.latitude);
                        String addressLongitude = String.valueOf(queriedLocation.longitude);
                        Log.w("SeLatitude is", "Latitude = " + addressLatitude + " Longitude = " + addressLongitude);
                        item.setLatitude(addressLatitude);
                        item.setLongitude(addressLongitude);
                        placesAutocompleteItemClickListener.onPlacesAutocompleteItemClick(item);
                    }

                    // Released on both paths; myPlace is read only before this point, because
                    // entries belong to the buffer.
                    places.release();
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The context must be the FragmentActivity the client was auto-managed with; any other Context
     * type throws ClassCastException at the cast.
     */
    public void disconnectGoogleApiClient(Context context) {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.stopAutoManage((FragmentActivity) context);
            mGoogleApiClient.disconnect();
        } else {
            Log.w(TAG, "disconnectGoogleApiClient: GoogleApiClient is not initialized yet!");
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Toast.makeText(context, "Google API client connection failed.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Performs a blocking GET, so it must run off the main thread; exceptions inside the try are
     * logged rather than rethrown.
     */
    public String readHttpUrlData(String strUrl) throws IOException {
        String httpData = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);

            // Creating an http connection to communicate
            // with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            // Decodes with the platform default charset, which is UTF-8 on Android.
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb = new StringBuffer();

            String line = "";
            // readLine strips line terminators, so the body is joined into one line; JSON parsing
            // does not need them.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            httpData = sb.toString();

            br.close();

        } catch (Exception e) {
            Log.d(TAG, "Exception while reading Http url: " + e.toString());
        } finally {
            iStream.close();
            urlConnection.disconnect();
        }

        Log.d(TAG, "httpData = " + httpData);

        return httpData;
    }

    // Fetches all places from GooglePlaces AutoComplete Web Service
    private class PlacesTask extends AsyncTask {

        /**
         * Builds the autocomplete request URL and downloads its body; only query[0] is used, and
         * the empty string is returned if the download throws.
         */
        protected String fetchPredictions(String... query) {
            // For storing data from web service
            String data = "";

            String key = "key=" + context.getResources().getString(R.string.google_api_key);

            // Building the parameters to the web service
            String input = "";

            try {
                // Encoding keeps spaces, ampersands and other reserved characters from breaking
                // the query string, e.g. "new york" becomes input=new+york; every Java platform
                // supports UTF-8, so the catch is not reached in practice.
                input = "input=" + URLEncoder.encode(query[0], "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            //Center point of the search area i.e. co-ordinates
            String location = "location=0,0";

            // A fix at 12.5, 77.25 gives location=12.5,77.25.
            if (currentLocation != null) {
                double latitude = currentLocation.getLatitude();
                double longitude = currentLocation.getLongitude();

                location = "location=" + latitude + "," + longitude;
            }

            // Radius of the search area i.e. center + radius
            String radius = "radius=100";

            // Restricts results to the search area
            String strictBounds = "strictbounds";

            // Building the parameters to the web service
            String parameters = input + "&" + location + "&" + radius + "&" + strictBounds + "&" + key;

            // Output format
            String output = "json?";

            // Building the url to the web service
            String url = context.getResources().getString(R.string.google_places_autocomplete_url) + output + parameters;
            // The URL is the configured base, then json?, then the parameters, e.g. base +
            // json?input=cafe&location=12.5,77.25&radius=100&strictbounds&key=...; with
            // strictbounds only places within 100 metres of the centre come back.
            Log.d(TAG, "On type:URL = " + url);

            try {
                // Fetching the data from the web service in background
                data = readHttpUrlData(url);
                Log.d(TAG, "DATA = " + data);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        // Executed in UI thread, after the fetching the data in the background thread
        protected void handleFetchResult(String result) {
            // Runs on the UI thread through onPostExecute and starts the parse as a second
            // background task.
            super.onPostExecute(result);
            Log.d(TAG, "PlacesTask: onPostExecute: result = " + result);

            // Creating ParserTask to parse the data from Google Places in background thread
            ParserTask parserTask = new ParserTask();

            // Parsing the fetched data starts here, executes in background thread
            if (utility.isConnectingToInternet()) {
                // An empty result from a failed download still goes to the parser; its JSON error
                // is logged and yields an empty list, which empties the dropdown.
                parserTask.execute(new String[]{result});
            }

        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The task is a raw AsyncTask, so the Object[] varargs array is cast; each execute
            // call in this class passes a String[], which makes the cast hold.
            return fetchPredictions((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleFetchResult((String) o);
        }
    }

    /**
     * Second stage: parses the JSON response into suggestion rows in the background and installs
     * them as the field's adapter on the UI thread.
     */
    private class ParserTask extends AsyncTask {
        /**
         * Assigned on each parse and read only within that parse.
         */
        JSONObject jObject;

        /**
         * Parsing the data in non-ui thread
         */
        protected ArrayList<String> parsePredictions(String... jsonData) {

            ArrayList<String> places = new ArrayList<>();

            // Both shared lists are emptied first, so after a failed or empty response they hold
            // no records from the previous query.
            placeIds.clear();
            placeAddresses.clear();

            try {
                jObject = new JSONObject(jsonData[0]);

                JSONArray predsJsonArray = jObject.getJSONArray("predictions");
                Log.e(TAG, "doInBackground: size = " + predsJsonArray.length());
                // Extract the Place descriptions from the results
                for (int i = 0; i < predsJsonArray.length(); i++) {
                    // Each prediction must have place_id, description and structured_formatting
                    // with main_text and secondary_text; if one is missing, the exception ends the
                    // loop and the entries added so far remain.
                    String placeId = predsJsonArray.getJSONObject(i).getString("place_id");
                    String description = predsJsonArray.getJSONObject(i).getString("description");
                    String locName = predsJsonArray.getJSONObject(i).getJSONObject("structured_formatting").getString("main_text");
                    // Only the first comma-separated part of secondary_text is kept, e.g.
                    // "Springfield, Illinois, USA" becomes "Springfield".
                    String locRegion = predsJsonArray.getJSONObject(i).getJSONObject("structured_formatting").getString("secondary_text").split(",")[0];

                    Log.e(TAG, "doInBackground: Place obj = " + predsJsonArray.getJSONObject(i));

                    // The row text is main_text, a comma and that region, e.g. "Main Street,
                    // Springfield"; the same string is set as the record's city, which is how
                    // onItemClick finds it.
                    String str = locName + ", " + locRegion;

                    places.add(str);

                    placeIds.add(placeId);

                    GooglePlacesAutocomplete.PlaceAddress placeAddress = new GooglePlacesAutocomplete.PlaceAddress();
                    placeAddress.setPlaceId(placeId);
                    // A tap writes this full description into the field, not the short row text.
                    placeAddress.setFullAddress(description);
                    placeAddress.setCity(locName + ", " + locRegion);

                    placeAddresses.add(placeAddress);
                }
                Log.d(TAG, "ParserTask: places = " + places);
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
            return places;
        }

        // Executed in UI thread, after the parsing process
        protected void showPredictions(ArrayList<String> result) {
            Log.d(TAG, "ParserTask:onPostExecute: result = " + result);
            // Creating an ArrayAdapter for the AutoCompleteTextView
            ArrayAdapter<String> adapter = new ArrayAdapter<>(context.getApplicationContext(), R.layout.item_single_textview, result);
            // Setting the adapter
            autoCompleteTextView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return parsePredictions((String[]) params);
        }

        @Override
        protected void onPostExecute(Object object) {
            // The cast is unchecked; parsePredictions always returns an ArrayList<String>, which
            // may be empty.
            showPredictions((ArrayList<String>) object);
        }
    }
}
