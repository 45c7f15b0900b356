/*
 * Connects an AutoCompleteTextView to Google Places predictions biased toward India. When the user
 * picks a suggestion, it fills the field and fetches the place's coordinates, then reports a
 * PlaceAddress to the listener. The three-argument constructor builds its own auto-managed
 * GoogleApiClient for a FragmentActivity, passes threshold 5 to the adapter and writes only the
 * city into the field. The four-argument constructor reuses a given client, passes threshold 0 and
 * writes the full text. The listener is called only when the place lookup by id succeeds.
 */
package com.ixbevex.gipsi.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.ixbevex.gipsi.adapters.GooglePlacesAdapter;

public class GooglePlacesAutocomplete implements AdapterView.OnItemClickListener, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Each constructor replaces this with the caller context's class name, so log lines appear
     * under the host screen's name.
     */
    private String TAG = getClass().getSimpleName();
    private Context context;
    private AutoCompleteTextView autoCompleteTextView;
    private final PlacesAutocompleteItemClickListener placesAutocompleteItemClickListener;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set by whichever constructor ran. true writes the whole prediction text into the field,
     * false writes only the part before the first comma.
     */
    private boolean isFullAddress;
    private GooglePlacesAdapter googlePlacesAdapter;

    public interface PlacesAutocompleteItemClickListener {
        void onPlacesAutocompleteItemClick(PlaceAddress place);
    }

    /**
     * A plain value holder. Coordinates are stored as strings made by String.valueOf on the
     * doubles.
     */
    public static class PlaceAddress {
        String city;
        String fullAddress;
        String latitude;
        String longitude;
        String placeId;

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getFullAddress() {
            return fullAddress;
        }

        public void setFullAddress(String fullAddress) {
            this.fullAddress = fullAddress;
        }

        public String getPlaceId() {
            return placeId;
        }

        public void setPlaceId(String placeId) {
            this.placeId = placeId;
        }
    }

    /**
     * The southwest and northeast corners passed to GooglePlacesAdapter to bias predictions.
     */
    private static final LatLngBounds BOUNDS_INDIA = new LatLngBounds(
            new LatLng(7.798, 68.14712), new LatLng(37.090, 97.34466) //INDIA
    );

    /**
     * context must be a FragmentActivity, because initializeGoogleApiClient casts it; any other
     * Context throws ClassCastException.
     */
    public GooglePlacesAutocomplete(Context context, AutoCompleteTextView autoCompleteTextView, PlacesAutocompleteItemClickListener placesAutocompleteItemClickListener) {
        this.context = context;
        this.autoCompleteTextView = autoCompleteTextView;
        this.placesAutocompleteItemClickListener = placesAutocompleteItemClickListener;
        TAG = context.getClass().getSimpleName();
        isFullAddress = false;
        initializeGoogleApiClient();
    }

    /**
     * The given client is used as it is and must have the Places GEO_DATA_API added, or
     * getPlaceById lookups cannot work.
     */
    public GooglePlacesAutocomplete(Context context, GoogleApiClient mGoogleApiClient, AutoCompleteTextView autoCompleteTextView, PlacesAutocompleteItemClickListener placesAutocompleteItemClickListener) {
        this.context = context;
        this.autoCompleteTextView = autoCompleteTextView;
        this.placesAutocompleteItemClickListener = placesAutocompleteItemClickListener;
        TAG = context.getClass().getSimpleName();
        this.mGoogleApiClient = mGoogleApiClient;
        isFullAddress = true;
        setAdapter(0);
    }

    /**
     * Builds a new adapter on each call, replacing any earlier one. It also registers this object
     * as the click listener, so onItemClick reads from the same adapter the view shows.
     */
    private void setAdapter(int threshold) {
        googlePlacesAdapter = new GooglePlacesAdapter(context, mGoogleApiClient, BOUNDS_INDIA, threshold);
        autoCompleteTextView.setAdapter(googlePlacesAdapter);
        autoCompleteTextView.setOnItemClickListener(GooglePlacesAutocomplete.this);
    }

    public void initializeGoogleApiClient() {
        // enableAutoManage ties connecting and disconnecting to the activity's lifecycle under
        // client id 0, and sends unresolved failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .enableAutoManage((FragmentActivity) context /* FragmentActivity */, 0, this)
                .addApi(Places.GEO_DATA_API)
                .build();

        setAdapter(5);
    }

    /**
     * The context passed in must be the same FragmentActivity that was used for enableAutoManage.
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

    /************** Fills in the selected place and looks up its coordinates ************/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final AutocompletePrediction item = googlePlacesAdapter.getItem(position);
        Log.e(TAG, "onItemClick: item = " + item);
        Log.e(TAG, "onItemClick: fullText = " + item.getFullText(null));

        final String placeId = item.getPlaceId();
        // Passing null to getFullText returns the text with no styling applied.
        final String fullText = item.getFullText(null).toString();
        // Keeps the text before the first comma, so "Pune, Maharashtra, India" gives "Pune". Text
        // with no comma is kept whole.
        final String city = fullText.split(",")[0];
        if (isFullAddress) {
            autoCompleteTextView.setText(fullText);
            // Moves the caret to the end of the inserted text.
            autoCompleteTextView.setSelection(fullText.length());
        } else {
            autoCompleteTextView.setText(city);
            autoCompleteTextView.setSelection(city.length());
        }
        // The lookup is asynchronous; the field has already been updated before the coordinates
        // arrive.
        PendingResult<PlaceBuffer> placeBufferPendingResult = Places.GeoDataApi.getPlaceById(mGoogleApiClient, item.getPlaceId());
        placeBufferPendingResult.setResultCallback(new ResultCallback<PlaceBuffer>() {
            @Override
            public void onResult(@NonNull PlaceBuffer places) {
                if (places.getStatus().isSuccess()) {
                    // Only one id was requested, so the first entry is the place.
                    final Place myPlace = places.get(0);
                    LatLng queriedLocation = myPlace.getLatLng();
                    Log.e(TAG, "onResult: myPlace = " + myPlace);
                    Log.e(TAG, "onResult: myPlace Address = " + myPlace.getAddress());
                    Log.e(TAG, "onResult: myPlace name = " + myPlace.getName());
                    Log.e(TAG, "onResult: myPlace TYPE = " + myPlace.getPlaceTypes());
                    String latitude = String.valueOf(queriedLocation.latitude);
                    String longitude = String.valueOf(queriedLocation.longitude);
                    Log.w("SeLatitude is", "Latitude = " + latitude + " Longitude = " + longitude);

                    // placeId, fullText and city come from the clicked prediction; only the
                    // coordinates come from the lookup.
                    PlaceAddress address = new PlaceAddress();
                    address.setPlaceId(placeId);
                    address.setFullAddress(fullText);
                    address.setCity(city);
                    address.setLatitude(latitude);
                    address.setLongitude(longitude);
                    placesAutocompleteItemClickListener.onPlacesAutocompleteItemClick(address);
                }
                // Runs on both success and failure to free the buffer, and only after the Place
                // data has been read, because Place objects are backed by the buffer.
                places.release();
            }
        });

    }
}
