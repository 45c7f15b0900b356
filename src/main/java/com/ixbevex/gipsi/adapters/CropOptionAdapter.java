/*
 * Lists ActivityProfile.CropOption entries, each shown as a crop_selector row with the option's
 * icon and title.
 */
package com.ixbevex.gipsi.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.ActivityProfile;

import java.util.ArrayList;

/**
 * Adapter for crop option
 */
public class CropOptionAdapter extends ArrayAdapter<ActivityProfile.CropOption> {

    /**
     * The same list is handed to the ArrayAdapter parent, so getView and the base class see the
     * same entries and count.
     */
    private ArrayList<ActivityProfile.CropOption> mOptions;
    private LayoutInflater mInflater;

    public CropOptionAdapter(Context context, ArrayList<ActivityProfile.CropOption> options) {

        super(context, R.layout.crop_selector, options);
        mOptions = options;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {

        // A recycled row is reused as it is. Only a missing one is inflated, with no parent.
        if (view == null) {
            view = mInflater.inflate(R.layout.crop_selector, null);
        }

        ActivityProfile.CropOption item = mOptions.get(position);

        // An entry that is null yields a null view instead of a row.
        if (item != null) {
            ((ImageView) view.findViewById(R.id.iv_icon)).setImageDrawable(item.icon);
            ((TextView) view.findViewById(R.id.tv_name)).setText(item.title);
            return view;
        }

        return null;
    }
}
