/*
 * Binds each option's text and image, loaded through Glide with a placeholder, into a row and
 * records taps on the image. In single-choice mode a tap moves one selection: selectedPosition
 * holds the index and prevHolder holds the row whose tick must be hidden on the next tap. In
 * multiple-choice mode each tap toggles the option in two parallel lists, positionOptionList for
 * indices and selectedOptionList for texts. Callers read the result through getSelectedPosition,
 * getSelectedPositionText or getSelectedOptionList.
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
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.questionmodels.MCQWithImage;

import java.util.ArrayList;

/**
 * Shows each option as an image with a tick overlay. Tapping an image ticks it. Whether this is
 * single or multiple choice is read from the first entry of fullOptionList when the tap happens,
 * so a list passed to setNewList changes how later taps behave.
 */
public class McqWithImagesMultipleCheckAdapter extends RecyclerView.Adapter<McqWithImagesMultipleCheckAdapter.CustomViewHolder> {

    private static final String TAG = "FourCheckAdapter";
    private final ArrayList<MCQWithImage.Options> optionList;
    private final Fragment fragment;
    private CustomViewHolder prevHolder;
    /**
     * Stays -1 until the first tap; in multiple-choice mode it only holds the last tapped index.
     */
    private int selectedPosition = -1;
    private int alreadySelected = -1;
    /**
     * Texts of the ticked options in multiple-choice mode, in tap order, kept in step with
     * positionOptionList.
     */
    private ArrayList<String> selectedOptionList = new ArrayList<>();
    private ArrayList<Integer> positionOptionList = new ArrayList<>();
    int optionCount = 0;
    int checkCount = 0;
    private ArrayList<MCQWithImage.Options> fullOptionList;

    public McqWithImagesMultipleCheckAdapter(Fragment fragment, ArrayList<MCQWithImage.Options> optionList, ArrayList<MCQWithImage.Options> fullOptionList) {
        this.fragment = fragment;
        this.optionList = optionList;
        this.fullOptionList = fullOptionList;
          // Counted once here; setNewList does not recompute it.
          optionCount = fullOptionList.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView optionImage;
        ImageView tickImage;
        Button optionButton;
        LinearLayout parentLayout;

        public CustomViewHolder(View view) {
            super(view);
            this.optionImage = view.findViewById(R.id.clickLayout);
            this.tickImage = view.findViewById(R.id.greenTick);
            this.optionButton = view.findViewById(R.id.itemText);
            parentLayout = view.findViewById(R.id.parentLinear);
        }
    }

    @Override
    public CustomViewHolder  onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the fragment's activity, so the fragment must be attached when rows are
        // created.
        View view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.inner_check_mcq_with_images, parent, false);

        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {

        final String text = optionList.get(position).text;

        Log.e(TAG, "onBindViewHolder: " );


        holder.optionButton.setText(text);


        Glide.with(fragment).load(optionList.get(position).image)
                .dontAnimate()
                .placeholder(R.drawable.upload_thumbnail)
                .into(holder.optionImage);
        // A recycled row shows the tick of the option it now holds.
        holder.tickImage.setVisibility((getSingleMultipleTypeFlag() == 0 ? position == selectedPosition : positionOptionList.contains(position)) ? View.VISIBLE : View.GONE);
        // Keeps the row that shows the single selection so the next tap can hide its tick.
        if (position == selectedPosition)
            prevHolder = holder;


        holder.optionImage.setOnClickListener((View v) -> {

                Log.e(TAG, "onBindViewHolder: clicked" );

            // "single#" in the first test option marks a single-choice question
            if (fullOptionList.get(0).text.equals("single#")){
                // Null before the first tap, when there is no tick to hide.
                if (prevHolder != null) {
                    prevHolder.tickImage.setVisibility(View.GONE);
                }
                selectedPosition = position;
                holder.tickImage.setVisibility(View.VISIBLE);
                prevHolder = holder;

            }else{

                selectedPosition = position;

                // With nothing ticked yet there is nothing to toggle off, so the option is simply
                // added.
                if (selectedOptionList.size() > 0) {

                    try {
                        // Toggles: tapping option 2 twice gives [2] and then [].
                        if (positionOptionList.contains(selectedPosition)) {

                            holder.tickImage.setVisibility(View.GONE);
                            // Integer.valueOf makes this remove the value, not the element at that
                            // index; with the list [3], remove(3) as an int would go out of range.
                            positionOptionList.remove(Integer.valueOf(position));
                            // Removes only the first matching text, so options with equal text are
                            // not told apart.
                            selectedOptionList.remove(optionList.get(position).text);
                        } else {

                            positionOptionList.add(position);
                            holder.tickImage.setVisibility(View.VISIBLE);
                            selectedOptionList.add(optionList.get(position).text);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.getMessage();
                    }
                } else {

                    positionOptionList.add(position);
                    holder.tickImage.setVisibility(View.VISIBLE);
                    selectedOptionList.add(optionList.get(position).text);
                }
                prevHolder = holder;
            }

        });

    }

    @Override
    public int getItemCount() {
        return (optionList.size());
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public String getSelectedPositionText() {
        // Valid only after a tap; at -1 the list lookup throws.
        return optionList.get(selectedPosition).text;
    }

    /**
     * Returns 0 for single choice and 1 for multiple choice. fullOptionList must not be empty.
     */
    public int getSingleMultipleTypeFlag(){
        if (fullOptionList.get(0).text.equals("single#")){
            return 0;
        }else{
            return 1;
        }
    }


    public void setNewList(ArrayList<MCQWithImage.Options> fullOptionList){
        // Only swaps the list that decides the mode; rows already on screen keep their ticks until
        // rebound, since no change is notified.
        this.fullOptionList = fullOptionList;
    }

    public ArrayList<String> getSelectedOptionList() {
        return selectedOptionList;
    }
}
