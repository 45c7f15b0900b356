/*
 * Shows a list of Badge items as tiles, each with a name, an icon and a hexagon background whose
 * colour depends on requestMode, compared with ActivityGamifications.WON and TOBWON.
 * onBindViewHolder fills each tile, records its holder in holderList and sets a click that stores
 * the tapped holder as selectedHolder. The click then recolours every recorded tile through
 * resetBadges and opens showDetailsPopup. setBadge gives the image a local drawable chosen by
 * badge id and sets the hexagon background. Glide then loads badge.getIcon() into the same view,
 * showing a placeholder until it arrives. The popup is static and needs only a context, a badge
 * and the mode.
 */
package com.ixbevex.gipsi.adapters;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.ActivityGamifications;
import com.ixbevex.gipsi.models.Badge;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class AdapterBadges extends RecyclerView.Adapter<AdapterBadges.ViewHolder> {

    /**
     * Holder of the tile tapped last. resetBadges compares each recorded holder to it by identity
     * to decide which tile gets the highlight colours.
     */
    public ViewHolder selectedHolder;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageViewBadge;
        private TextView textViewBadges;
        private LinearLayout linearLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            imageViewBadge = itemView.findViewById(R.id.imageViewBadge);
            linearLayout = itemView.findViewById(R.id.linearLayout);
            textViewBadges = itemView.findViewById(R.id.textViewBadges);
        }
    }

    /**
     * Position of the tile tapped last. It is passed to resetBadges, which only writes it to the
     * log.
     */
    int selectedPosition;
    private LayoutInflater inflater;
    private List<Badge> badgeList;

    /**
     * Every holder handed to onBindViewHolder is appended here, and resetBadges walks the whole
     * list to restyle tiles. A holder rebound for another position is appended again, so the same
     * holder can appear more than once.
     */
    private List<AdapterBadges.ViewHolder> holderList;

    private Context context;

    private int requestMode;

    private final Utility utility = AppController.getInstance().getUtility();

    private final String TAG = this.getClass().getSimpleName();

    /**
     * The list is stored as given, so the adapter reads the caller's list object. It must not be
     * null, because its size is logged at once.
     */
    public AdapterBadges(Context context, List<Badge> list, int requestMode) {
        this.context = context;
        this.requestMode = requestMode;
        this.badgeList = list;
        Log.e(TAG, "AdapterSurveyProfile: SurveyList" + list.size());
        holderList = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        // Inflating against parent with attachToRoot false gives the row layout params from the
        // RecyclerView, which attaches the view itself.
        View itemView = inflater.inflate(R.layout.inner_layout_badges_list, parent, false);

        return new ViewHolder(itemView);
    }

    /**
     * Restyles every recorded tile. The selected tile gets black text, with a yellow background in
     * WON and a pink one in TOBWON. The others get black_bg text, with yellow in WON and white in
     * TOBWON. So in WON only the text colour marks the selection. Other modes change text colours
     * but leave backgrounds as they are. selectedBadge is only logged.
     */
    private void resetBadges(int selectedBadge, int requestMode) {

        Log.e(TAG, "resetBadges: selectedBadge = " + selectedBadge + " requestMode = " + requestMode);
        Log.e(TAG, "resetBadges: badgeList.size() = " + badgeList.size() + " holderList.size() = " + holderList.size());

        for (int i = 0; i < holderList.size(); i++) {
            ViewHolder holder = holderList.get(i);

            // Reference equality, so only the exact holder object that was tapped counts as
            // selected.
            if (holderList.get(i) == selectedHolder) {

                Log.e(TAG, "resetBadges: selected Badge");
                if (requestMode == ActivityGamifications.WON) {
                    selectedHolder.imageViewBadge.setBackgroundResource(R.mipmap.hexagon_yellow);
                } else if (requestMode == ActivityGamifications.TOBWON) {
                    selectedHolder.imageViewBadge.setBackgroundResource(R.mipmap.hexagon_pink);
                }
                selectedHolder.textViewBadges.setTextColor(context.getResources().getColor(R.color.black));


            } else {
                Log.e(TAG, "resetBadges: other Badge");
                holder.textViewBadges.setTextColor(context.getResources().getColor(R.color.black_bg));
                if (requestMode == ActivityGamifications.WON) {
                    holder.imageViewBadge.setBackgroundResource(R.mipmap.hexagon_yellow);
                } else if (requestMode == ActivityGamifications.TOBWON) {
                    holder.imageViewBadge.setBackgroundResource(R.mipmap.hexagon_white);
                }
            }

        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        // Binds only positions inside the list. getItemCount returns the list size, so a normal
        // bind always passes.
        if (position < badgeList.size()) {
            Log.e(TAG, "onBindViewHolder: Count me: " + position);
            holderList.add(holder);
            final Badge badge = badgeList.get(position);
            holder.textViewBadges.setText(badge.getName());

            // Sets an id-based drawable and the mode's background first, so the tile has an image
            // before the Glide load below finishes.
            setBadge(badge.getId(), holder.imageViewBadge, requestMode);

            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Both position and holder are captured when the row is bound, so a tap
                    // reports the values from that bind.
                    selectedPosition = position;
                    selectedHolder = holder;

                    // Tile colours are updated before the popup opens, so the highlight shows
                    // behind the dialog.
                    resetBadges(selectedPosition, requestMode);


                    showDetailsPopup(context, badge, requestMode);
                }
            });

            Glide.with(context).load(badge.getIcon()).dontAnimate().placeholder(R.drawable.upload_thumbnail).into(holder.imageViewBadge);

        }

    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    public static void showDetailsPopup(final Context context, Badge badge, int requestMode) {

        // WON inflates won_badges_dialog, and every other mode inflates dialog_badges. The root is
        // null because the view becomes dialog content, not a child of a parent.
        View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate((requestMode == ActivityGamifications.WON) ? R.layout.won_badges_dialog : R.layout.dialog_badges, null);
        final Dialog popup = AppController.getInstance().getUtility().getPopup(context, v, true);

        // These lookups run against the dialog, so whichever layout was inflated must hold these
        // ids for the branches below to use them.
        ImageView imageView = popup.findViewById(R.id.imageViewBadge);
        TextView pointsTextview = popup.findViewById(R.id.badgePoints);
        TextView badgeDescription = popup.findViewById(R.id.subtitleText);
        TextView titleTv = popup.findViewById(R.id.titleTv);


        // In WON mode, the cancel view dismisses the dialog, the window background becomes
        // transparent and the points line reads "Bonus Points: " plus the trimmed point value, so
        // getPoint must not be null. Title and description are set only when popUp is present.
        // Otherwise they keep the layout's text.
        if (requestMode == ActivityGamifications.WON) {
            popup.findViewById(R.id.cancel).setOnClickListener(view -> popup.dismiss());
            popup.getWindow().setBackgroundDrawableResource(R.color.transparent);
            pointsTextview.setBackgroundColor(context.getResources().getColor(R.color.green_bg));
            pointsTextview.setText("Bonus Points: " + badge.getPoint().trim());

            badgeDescription.setTextColor(context.getResources().getColor(R.color.green_bg));
            if (badge.popUp != null) {
                badgeDescription.setText(badge.popUp.description);
                titleTv.setText(badge.popUp.name);
            }
        } else if (requestMode == ActivityGamifications.TOBWON) {
            // In TOBWON mode, closeButton dismisses the dialog. Name and description are trimmed,
            // so neither may be null, and the image gets the pink hexagon.
            popup.findViewById(R.id.closeButton).setOnClickListener(view -> popup.dismiss());
            TextView textViewName = popup.findViewById(R.id.textViewName);
            TextView textViewDescription = popup.findViewById(R.id.textViewDescription);
            textViewDescription.setText(badge.getDescription().trim());
            textViewName.setText(badge.getName().trim());

            imageView.setBackgroundResource(R.mipmap.hexagon_pink);
        }

        // Runs in every mode. A mode that is neither WON nor TOBWON gets dialog_badges with only
        // the icon filled and no dismiss listener set here.
        Glide.with(context).load(badge.getIcon()).dontAnimate().placeholder(R.drawable.upload_thumbnail).into(imageView);

        popup.show();
    }

    @Override
    public int getItemCount() {
        return badgeList.size();
    }

    private void setMargin(int requestMode, ViewHolder viewHolder, int position) {
    }

    /**
     * Ids 1 through 8 each map to one fixed drawable. Any other id leaves the image as it was,
     * which on a recycled holder is the previous badge's picture until Glide replaces it. The
     * background is yellow in WON and white in TOBWON. Other modes keep the current background.
     */
    private void setBadge(int id, ImageView imageViewBadge, int requestMode) {
        switch (id) {
            case 1:
                imageViewBadge.setImageResource(R.mipmap.cinema_junkie);
                break;
            case 2:
                imageViewBadge.setImageResource(R.mipmap.classic_shopaholic);
                break;
            case 3:
                imageViewBadge.setImageResource(R.mipmap.mallster);
                break;
            case 4:
                imageViewBadge.setImageResource(R.mipmap.health_enthusiast);
                break;
            case 5:
                imageViewBadge.setImageResource(R.mipmap.wanderluster);
                break;
            case 6:
                imageViewBadge.setImageResource(R.mipmap.arty_soul);
                break;
            case 7:
                imageViewBadge.setImageResource(R.mipmap.banker);
                break;
            case 8:
                imageViewBadge.setImageResource(R.mipmap.foodie);
                break;
            default:
                break;
        }
        if (requestMode == ActivityGamifications.WON) {
            imageViewBadge.setBackgroundResource(R.mipmap.hexagon_yellow);

        } else if (requestMode == ActivityGamifications.TOBWON) {
            imageViewBadge.setBackgroundResource(R.mipmap.hexagon_white);

        }
    }
}
