/*
 * Shows occasions from FragmentOccasions, each row with an icon and title. Backgrounds follow a
 * repeating pattern of four rows: green, pink, pink, green. When requestMode is 2, a tap is passed
 * to the fragment's onClick, so the fragment must then be a FragmentOccasions. In any other mode a
 * tap tints the last tapped icon black and the new one white, so only one icon is marked at a
 * time.
 */
package com.ixbevex.gipsi.adapters;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.fragments.FragmentOccasions;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.Utility;

import java.util.List;

public class GoodiesAdapter extends RecyclerView.Adapter<GoodiesAdapter.CustomViewHolder> {
    private List<FragmentOccasions.Occasion> list;
    private LayoutInflater inflater;
    private Fragment fragment;
    /**
     * pos is recomputed from the position on every bind; requestMode 2 sends taps to the fragment.
     */
    private int pos, requestMode;
    /**
     * Icon tinted on the last tap in a mode other than 2; the next tap turns it back to black.
     */
    private ImageView prevIcon;
    private Utility utility = AppController.getInstance().getUtility();

    public GoodiesAdapter(Fragment fragment, List<FragmentOccasions.Occasion> list, int requestMode) {
        this.fragment = fragment;
        this.list = list;
        this.requestMode = requestMode;
        // Built once from the fragment's context and reused for every row.
        inflater = LayoutInflater.from(fragment.getContext());

    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the layout_ attributes on the row's root in XML are not applied.
        View view = inflater.inflate(R.layout.inner_special_ocassions, null);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position) {
        // Position modulo 4 picks the color; for example, position 6 gives 2 (pink) and position 7
        // gives 3 (green).
        pos = position % 4;
        FragmentOccasions.Occasion occasion = list.get(position);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (position < 2)
            params.setMargins(30, 20, 30, 0);
        switch (pos) {
            case 0:
                holder.imageViewIcon.setImageResource(occasion.getIcon());
                holder.layout.setBackgroundColor(fragment.getResources().getColor(R.color.green_bg));
                holder.textViewOptions.setText(occasion.getTitle());
                break;
            case 1:
                holder.imageViewIcon.setImageResource(occasion.getIcon());
                holder.layout.setBackgroundColor(fragment.getResources().getColor(R.color.pink_bg));
                holder.textViewOptions.setText(occasion.getTitle());
                break;
            case 2:
                holder.layout.setBackgroundColor(fragment.getResources().getColor(R.color.pink_bg));
                holder.imageViewIcon.setImageResource(occasion.getIcon());
                holder.textViewOptions.setText(occasion.getTitle());
                break;
            case 3:
                holder.imageViewIcon.setImageResource(occasion.getIcon());
                holder.layout.setBackgroundColor(fragment.getResources().getColor(R.color.green_bg));
                holder.textViewOptions.setText(occasion.getTitle());
                break;
            default:
                Log.w("DrawerItemsAdapter", "onBindViewHolder: switch default case is running");
        }

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In mode 2 the tap only notifies the fragment and no icon is tinted.
                if (requestMode == 2)
                    (((FragmentOccasions) fragment)).onClick();
                else {
                    if (prevIcon != null)
                        prevIcon.setColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.MULTIPLY);
                    // Under MULTIPLY, black turns the previous icon fully black, while white keeps
                    // the tapped icon's own colors.
                    holder.imageViewIcon.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);
                    prevIcon = holder.imageViewIcon;
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageViewIcon;
        private TextView textViewOptions;
        private LinearLayout layout;

        public CustomViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.layout);
            textViewOptions = view.findViewById(R.id.textViewOption);
            imageViewIcon = view.findViewById(R.id.imageViewIcon);
        }

    }
}
