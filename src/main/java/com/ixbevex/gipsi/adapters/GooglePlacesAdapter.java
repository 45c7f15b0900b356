/*
 * Feeds Google Places autocomplete predictions to a filterable list widget. Typing runs the
 * Filter. On its worker thread, it asks Places.GeoDataApi for predictions limited by the bounds
 * and type filter, waiting up to 60 seconds. publishResults then swaps the shown list on the UI
 * thread. getCount and getItem read that list instead of ArrayAdapter's own storage, and getView
 * shows each prediction's primary text with matched parts in bold.
 */
package com.ixbevex.gipsi.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;
import com.ixbevex.gipsi.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class GooglePlacesAdapter extends ArrayAdapter<AutocompletePrediction> implements Filterable {

    private static final String TAG = "GooglePlacesAdapter";
    /**
     * One shared span passed to getPrimaryText, which applies it to the parts of the text that
     * match the query.
     */
    private static final CharacterStyle STYLE_BOLD = new StyleSpan(Typeface.BOLD);
    /**
     * Default type filter, replaced by the constructor argument.
     */
    private int filterType = AutocompleteFilter.TYPE_FILTER_CITIES;
    /**
     * Null until the first results arrive; each publish replaces it, including with null.
     */
    private ArrayList<AutocompletePrediction> mResultList;
    private GoogleApiClient mGoogleApiClient;
    private LatLngBounds mBounds;
    /**
     * Rebuilt from filterType on every query.
     */
    private AutocompleteFilter mPlaceFilter;

    public GooglePlacesAdapter(Context context, GoogleApiClient mGoogleApiClient,
                               LatLngBounds mBounds, int filterType) {
        // R.id.text1 tells ArrayAdapter which TextView in dropdown_google_places to fill.
        super(context, R.layout.dropdown_google_places, R.id.text1);
        this.mGoogleApiClient = mGoogleApiClient;
        this.mBounds = mBounds;
        this.filterType = filterType;
    }

    /**
     * New bounds apply from the next query, since getAutocomplete reads mBounds each time.
     */
    public void setBounds(LatLngBounds bounds) {
        mBounds = bounds;
    }

    @Override
    public int getCount() {
        // Counts come from the prediction list, so the count is 0 before any results or after a
        // failed lookup.
        return mResultList != null ? mResultList.size() : 0;
    }

    @Override
    public AutocompletePrediction getItem(int position) {
        // A position past the end gives null, not an exception.
        if (mResultList != null && mResultList.size() > position)
            return mResultList.get(position);
        else
            return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Any exception here is printed and the convertView passed in is returned unchanged.
        try {
            // The superclass fills text1 first; the next lines replace that text with the styled
            // primary text.
            View row = super.getView(position, convertView, parent);
            AutocompletePrediction item = getItem(position);

            TextView textView1 = row.findViewById(R.id.text1);

            // The float overload of setTextSize uses sp units.
            textView1.setTextSize(15);
            textView1.setText(item.getPrimaryText(STYLE_BOLD));
            return row;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint skips the lookup and leaves count at 0.
                if (constraint != null) {
                    // Kept local: the list shown changes only on the UI thread, in publishResults.
                    ArrayList<AutocompletePrediction> resultList = getAutocomplete(constraint);
                    if (resultList != null) {
                        results.values = resultList;
                        results.count = resultList.size();
                    }
                }
                Log.e(TAG, "performFiltering: results = " + results);
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // values is null when the lookup failed or was skipped, which clears the shown
                // list.
                mResultList = (ArrayList<AutocompletePrediction>) results.values;
                // With results, the list is redrawn; with none, the data is reported invalid so
                // the dropdown drops its rows.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                if (resultValue instanceof AutocompletePrediction) {
                    return ((AutocompletePrediction) resultValue).getFullText(null);
                } else {
                    return super.convertResultToString(resultValue);
                }
            }
        };
    }

    private ArrayList<AutocompletePrediction> getAutocomplete(CharSequence constraint) {
        // A disconnected client returns null, which performFiltering turns into empty results.
        if (mGoogleApiClient.isConnected()) {

            AutocompleteFilter.Builder builder = new AutocompleteFilter.Builder();
            builder.setTypeFilter(filterType);
            mPlaceFilter = builder.build();

            PendingResult<AutocompletePredictionBuffer> results =
                    Places.GeoDataApi.getAutocompletePredictions(mGoogleApiClient, constraint.toString(), mBounds, mPlaceFilter);
            Log.e(TAG, "getAutocomplete: results = " + results);
            // Wait for predictions, set the timeout.
            AutocompletePredictionBuffer autocompletePredictions = results.await(
                    60, TimeUnit.SECONDS);
            Log.e(TAG, "getAutocomplete: autocompletePredictions = " + autocompletePredictions);
            // The call waits on the worker thread, so await does not hold up the UI.
            final Status status = autocompletePredictions.getStatus();
            // The buffer is released before returning null so it is not left open on failure.
            if (!status.isSuccess()) {
                autocompletePredictions.release();
                return null;
            }

            // This loop only logs each prediction's primary text.
            Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();
            while (iterator.hasNext()) {
                AutocompletePrediction autocompletePrediction = iterator.next();
                Log.e(TAG, "getAutocomplete: autocompletePrediction = " + autocompletePrediction.getPrimaryText(null));
            }
            // freezeAndClose copies each prediction into a frozen object and closes the buffer, so
            // the returned list stays usable after the buffer is gone.
            return DataBufferUtils.freezeAndClose(autocompletePredictions);
        }
        return null;
    }
}
