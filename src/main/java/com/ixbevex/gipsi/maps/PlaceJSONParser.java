package com.ixbevex.gipsi.maps;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceJSONParser {
    private String TAG = getClass().getSimpleName();

    /**
     * Receives a JSONObject and returns a list
     */
    public List<HashMap<String, String>> parse(JSONObject jObject) {

        // A missing or non-array "results" gives an empty list instead of an exception.
        JSONArray jPlaces = null;
        try {
            /** Retrieves all the elements in the 'results' array */
            jPlaces = jObject.getJSONArray("results");
            Log.e(TAG, "parse: " + jPlaces);
        } catch (JSONException e) {
            e.printStackTrace();
            // fall back to an empty array
            jPlaces = new JSONArray();
        }
        /**
         * Invoking getPlaces with the array of json object
         * where each json object represent a place
         */
        return getPlaces(jPlaces);
    }

    private List<HashMap<String, String>> getPlaces(JSONArray jPlaces) {
        int placesCount = jPlaces.length();
        List<HashMap<String, String>> placesList = new ArrayList<>();
        HashMap<String, String> place = null;

        /** Taking each place, parses and adds to list object */
        for (int i = 0; i < placesCount; i++) {
            try {
                /** Call getPlace with place JSON object to parse the place */
                place = getPlace((JSONObject) jPlaces.get(i));
                placesList.add(place);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return placesList;
    }

    /**
     * Parsing the Place JSON object
     */
    private HashMap<String, String> getPlace(JSONObject jPlace) {

        // Keys filled are types, place_name, vicinity, lat, lng and place_id. A null name or
        // vicinity becomes "-NA-", and a null place_id becomes an empty string. If geometry,
        // location or types is missing, the exception comes before any put, so an empty map is
        // returned, and getPlaces still adds it to the list.
        HashMap<String, String> place = new HashMap<>();
        String placeName = "-NA-";
        String vicinity = "-NA-";
        String latitude = "";
        String longitude = "";
        String placeId = "";

        Log.e(TAG, "getPlace: " + jPlace);

        try {
            // Extracting Place name, if available
            if (!jPlace.isNull("name")) {
                placeName = jPlace.getString("name");
            }
            // Extracting Place Vicinity, if available
            if (!jPlace.isNull("vicinity")) {
                vicinity = jPlace.getString("vicinity");
            }
            if (!jPlace.isNull("place_id")) {
                placeId = jPlace.getString("place_id");
            }
            // Coordinates are stored as the strings read, not parsed to numbers.
            latitude = jPlace.getJSONObject("geometry").getJSONObject("location").getString("lat");
            longitude = jPlace.getJSONObject("geometry").getJSONObject("location").getString("lng");
            JSONArray jsonArray = jPlace.getJSONArray("types");
            StringBuilder types = new StringBuilder();
            // Types are joined with commas and no trailing comma, so ["cafe","food"] becomes
            // "cafe,food".
            for (int k = 0; k < jsonArray.length(); k++) {
                types.append(jsonArray.getString(k));
                if (k != jsonArray.length() - 1)
                    types.append(",");
            }
            place.put("types", types.toString());
            place.put("place_name", placeName);
            place.put("vicinity", vicinity);
            place.put("lat", latitude);
            place.put("lng", longitude);
            place.put("place_id", placeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return place;
    }
}
