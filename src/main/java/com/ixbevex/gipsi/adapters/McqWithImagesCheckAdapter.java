/*
 * Shows multiple-choice options, each with an image and a text label, as single-choice rows.
 * Tapping a row's image hides the last tapped row's tick, shows this row's tick and records its
 * position, which getSelectedPosition returns. It returns -1 until a row is tapped. Binding sets
 * each row's tick from selectedPosition, so a recycled row never keeps a tick from another option.
 */
package com.ixbevex.gipsi.adapters;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.questionmodels.MCQWithImage;

import java.util.ArrayList;

public class McqWithImagesCheckAdapter extends RecyclerView.Adapter<McqWithImagesCheckAdapter.CustomViewHolder> {
    private final Fragment fragment;
    private static final String TAG = "FourCheckAdapter";
    private final ArrayList<MCQWithImage.Options> optionList;
    /**
     * -1 until an option is tapped.
     */
    private int selectedPosition = -1;
    /**
     * Holder showing the current tick, so the next tap can hide it.
     */
    private CustomViewHolder prevHolder;

    public McqWithImagesCheckAdapter(Fragment fragment, ArrayList<MCQWithImage.Options> optionList) {
        this.fragment = fragment;
        this.optionList = optionList;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(fragment.getActivity())
                .inflate(R.layout.inner_check_mcq_with_images, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {
        String text = optionList.get(position).text;
        Log.e(TAG, "onBindViewHolder: ");
        holder.itemText.setText(text);
        // Glide loads the option's image into the tappable ImageView, showing the placeholder
        // until it arrives; dontAnimate turns off the fade-in.
        Glide.with(fragment)
                .load(optionList.get(position).image)
                .dontAnimate()
                .placeholder(R.drawable.upload_thumbnail)
                .into(holder.clickLayout);
        // A recycled row shows the tick of the option it now holds.
        holder.greenTick.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        // When the selected option is bound again, this holder becomes the one whose tick the next
        // tap hides.
        if (position == selectedPosition)
            prevHolder = holder;
        // The option image is the tap target; position is the one captured at bind time.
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
     * Returns the last tapped option's position, or -1.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        /**
         * clickLayout is the ImageView that shows the option image and takes taps; itemText is a
         * Button that shows the label.
         */
        ImageView greenTick, clickLayout;
        Button itemText;

        public CustomViewHolder(View view) {
            super(view);
            clickLayout = view.findViewById(R.id.clickLayout);
            greenTick = view.findViewById(R.id.greenTick);
            itemText = view.findViewById(R.id.itemText);

        }
    }
}
