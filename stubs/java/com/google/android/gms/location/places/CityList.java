// Stand-in for Google's Places servers: answers GeoDataApi from the city list file named by the system property gipsi.places_file.
package com.google.android.gms.location.places;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The file (default stubs/places/cities.json, relative to the working directory) is a JSON array
 * of {"place_id", "name", "address", "lat", "lng"}. It is read on every request.
 */
final class CityList implements GeoDataApi {
    private static final String TAG = "Places";
    private static final int SUCCESS = 0;
    private static final int ERROR = 13;

    /**
     * Cities whose name starts with the typed text come first, then those whose full address
     * contains it; each must also pass the filter and lie inside the bounds.
     */
    @Override
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
                                                                               LatLngBounds bounds, AutocompleteFilter filter) {
        List<Place> places;
        try {
            // The file is read on the calling thread before the PendingResult is made. Play
            // services fetches predictions from Google's servers off the caller's thread and sends
            // the request through the client argument, which nothing here reads.
            places = load();
        } catch (IOException | JSONException e) {
            Log.w(TAG, "cannot read the city list " + file(), e);
            return new PendingResult<>(new AutocompletePredictionBuffer(new Status(ERROR),
                    Collections.<AutocompletePrediction>emptyList()));
        }
        String text = query.trim().toLowerCase(Locale.ROOT);
        List<AutocompletePrediction> byName = new ArrayList<>();
        List<AutocompletePrediction> byAddress = new ArrayList<>();
        if (!text.isEmpty()) {
            for (Place place : places) {
                // A city outside the bounds is dropped outright. Play services only biases
                // predictions toward the bounds, so places outside them can still come back there.
                if ((filter != null && !filter.accepts(place)) || (bounds != null && !bounds.contains(place.getLatLng()))) {
                    continue;
                }
                if (place.getName().toString().toLowerCase(Locale.ROOT).startsWith(text)) {
                    byName.add(new AutocompletePrediction(place, text));
                } else if (place.getAddress().toString().toLowerCase(Locale.ROOT).contains(text)) {
                    byAddress.add(new AutocompletePrediction(place, text));
                }
            }
        }
        byName.addAll(byAddress);
        return new PendingResult<>(new AutocompletePredictionBuffer(new Status(SUCCESS), byName));
    }

    /** Fails when the list cannot be read or an id is not in it. */
    @Override
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        List<Place> found = new ArrayList<>();
        try {
            List<Place> places = load();
            for (String placeId : placeIds) {
                Place match = null;
                for (Place place : places) {
                    if (place.getId().equals(placeId)) {
                        match = place;
                        break;
                    }
                }
                if (match == null) {
                    Log.w(TAG, "no place with id " + placeId + " in " + file());
                    return new PendingResult<>(new PlaceBuffer(new Status(ERROR), Collections.<Place>emptyList()));
                }
                found.add(match);
            }
        } catch (IOException | JSONException e) {
            Log.w(TAG, "cannot read the city list " + file(), e);
            return new PendingResult<>(new PlaceBuffer(new Status(ERROR), Collections.<Place>emptyList()));
        }
        return new PendingResult<>(new PlaceBuffer(new Status(SUCCESS), found));
    }

    private static File file() {
        return new File(System.getProperty("gipsi.places_file", "stubs/places/cities.json"));
    }

    private static List<Place> load() throws IOException, JSONException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file())) {
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                bytes.write(chunk, 0, n);
            }
        }
        JSONArray entries = new JSONArray(bytes.toString("UTF-8"));
        List<Place> places = new ArrayList<>();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            places.add(new Place(entry.getString("place_id"), entry.getString("name"), entry.getString("address"),
                    new LatLng(entry.getDouble("lat"), entry.getDouble("lng"))));
        }
        return places;
    }
}
