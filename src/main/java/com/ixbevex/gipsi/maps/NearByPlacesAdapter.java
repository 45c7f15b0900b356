/*
 * Shows nearby places in a RecyclerView and lets the user pick exactly one of them. Each row shows
 * the place's title and its capitalised first letter, and is tinted with the place's colour. Its
 * icon is a check mark when the place is checked and a pin otherwise. A click clears the previous
 * choice, which is held in prevPlace, marks the clicked place, and rebinds every row. It then
 * passes the place to the hosting CheckInActivity.
 */
package com.ixbevex.gipsi.maps;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.CheckInActivity;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.Utility;

import java.util.List;

public class NearByPlacesAdapter extends RecyclerView.Adapter<NearByPlacesAdapter.CustomViewHolder> {
    private final String TAG = getClass().getSimpleName();
    private Context context;
    private List<NearByPlaces> list;
    /**
     * Shared by every row and reloaded each time a holder is created, so all rows use whichever
     * pair of animations was loaded last.
     */
    private Animation fadeIn, fadeOut;
    private Utility utility = AppController.getInstance().getUtility();
    /**
     * The only place this adapter has checked; because it is cleared before the next place is
     * checked, at most one place is checked through clicks.
     */
    private NearByPlaces prevPlace;

    public NearByPlacesAdapter(Context context, List<NearByPlaces> list) {
        // Reading list.size() here means a null list fails at construction rather than at first
        // layout.
        Log.e(TAG, "NearByPlacesAdapter: "+list.size());
        this.context = context;
        this.list = list;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.inner_nearby_places, viewGroup, false);

        fadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position) {

        final NearByPlaces place = list.get(position);
        // fadeIn is one shared object, so each bind replaces its listener; when it ends, fadeOut
        // starts on the icon of the holder bound most recently.
        holder.imageViewIcon.setAnimation(fadeIn);
        // The tag keeps the place that is currently bound to this reused row, and the click
        // handler reads it back.
        holder.layout.setTag(place);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                holder.imageViewIcon.startAnimation(fadeOut);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });


        String title = place.getTitle();
        if (place.isChecked())
            holder.imageViewIcon.setImageResource(R.drawable.done);
        else
            holder.imageViewIcon.setImageResource(R.drawable.ic_place_black_18dp);

        Log.e(TAG, "onBindViewHolder: "+place.getColor());
        // getColor() is treated as a colour resource id and resolved through the context's
        // resources.
        holder.layout.setBackgroundColor(context.getResources().getColor(place.getColor()));

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prevPlace != null)
                    prevPlace.setChecked(false);
                NearByPlaces currentPlace = (NearByPlaces) holder.layout.getTag();
                currentPlace.setChecked(true);
                prevPlace = currentPlace;
                // Rebinding every row is what swaps the icons, so the old place shows the pin and
                // the new one shows the check mark.
                notifyDataSetChanged();
                ((CheckInActivity) context).onClickPlace(place);
            }
        });
        holder.textViewPlaceName.setText(title);
        // Takes the first character of the title, e.g. "cafe" gives "C"; an empty title would
        // throw StringIndexOutOfBoundsException.
        holder.textViewAlpha.setText(String.valueOf(title.charAt(0)).toUpperCase());

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layout;
        private TextView textViewAlpha;
        private TextView textViewPlaceName;
        private ImageView imageViewIcon;

        public CustomViewHolder(View view) {
            super(view);
            layout = (LinearLayout) view.findViewById(R.id.layout);
            textViewAlpha = (TextView) view.findViewById(R.id.textViewAlpha);
            textViewPlaceName = (TextView) view.findViewById(R.id.textViewMessage);
            imageViewIcon = (ImageView) view.findViewById(R.id.imageViewIcon);
        }
    }

}
