/*
 * Shows text options as single-choice rows. Tapping a row hides the tick on the last tapped row,
 * shows its own tick and records its position. The caller reads that position back through
 * getSelectedPosition. Selection state lives in the adapter's fields, not in the option list.
 */
package com.ixbevex.gipsi.adapters;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevex.gipsi.R;

import java.util.ArrayList;

public class FourCheckAdapter extends RecyclerView.Adapter<FourCheckAdapter.CustomViewHolder> {
    private final Fragment fragment;
    private static final String TAG = "FourCheckAdapter";
    private final ArrayList<String> optionList;
    /**
     * -1 means no row has been tapped yet.
     */
    private int selectedPosition = -1;
    /**
     * Holder whose tick was shown last; the next tap hides that tick before showing a new one.
     */
    private CustomViewHolder prevHolder;

    public FourCheckAdapter(Fragment fragment, ArrayList<String> optionList) {
        this.fragment = fragment;
        this.optionList = optionList;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(fragment.getActivity())
                .inflate(R.layout.inner_check, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {
        String text = optionList.get(position);
        Log.e(TAG, "onBindViewHolder: ");
        holder.itemText.setText(text);
        // position is captured when the row is bound, so a tap records the position this holder
        // was bound for.
        holder.clickLayout.setOnClickListener(view -> {
            Log.e(TAG, "onBindViewHolder: clicked");
            if (prevHolder != null) {
                prevHolder.greenTick.setVisibility(View.GONE);
            }
            selectedPosition = position;
            holder.greenTick.setVisibility(View.VISIBLE);
            prevHolder = holder;
        });
    }

    @Override
    public int getItemCount() {
        return optionList.size();
    }


    /**
     * Returns the last tapped position, or -1 if none.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView greenTick;
        TextView itemText;
        View clickLayout;

        public CustomViewHolder(View view) {
            super(view);
            clickLayout = view.findViewById(R.id.clickLayout);
            greenTick = view.findViewById(R.id.greenTick);
            itemText = view.findViewById(R.id.itemText);

        }
    }
}
