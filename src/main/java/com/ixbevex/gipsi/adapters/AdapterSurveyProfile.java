/*
 * Shows Survey items as tiles, using inner_home_screen when the context is a HomeScreenActivity
 * and inner_layout_badges_list otherwise. onBindViewHolder sizes each tile from the screen width,
 * colours the rate strip by requestMode, fills name and points, applies margins through setMargin
 * and loads an image. Taps go back to the hosting activity: onClickBadge when it is an
 * ActivityGamifications, otherwise onClickSurvey. The context must therefore be one of these two
 * activities. Mode constants from both HomeScreenActivity and ActivityGamifications are compared
 * against the same requestMode field.
 */
package com.ixbevex.gipsi.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutCompat;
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
import com.ixbevex.gipsi.activities.HomeScreenActivity;
import com.ixbevex.gipsi.greendao.Survey;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.Utility;

import java.util.List;

public class AdapterSurveyProfile extends RecyclerView.Adapter<AdapterSurveyProfile.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageViewBadge;
        private TextView textViewBadgeDesc;

        private TextView pointsTextview;
        // A RelativeLayout in inner_home_screen, a LinearLayout in inner_layout_badges_list.
        private ViewGroup linearLayout;
        private LinearLayout layoutRate;

        public ViewHolder(View itemView) {
            super(itemView);
            imageViewBadge = itemView.findViewById(R.id.imageViewBadge);
            textViewBadgeDesc = itemView.findViewById(R.id.textViewBadgets);
            linearLayout = itemView.findViewById(R.id.linearLayout);
            layoutRate = itemView.findViewById(R.id.layoutRate);
            pointsTextview = itemView.findViewById(R.id.points);

            // The inner holder reads the adapter's context. On the gamification screen the points
            // view is removed from layout entirely.
            if (context instanceof ActivityGamifications) {
                pointsTextview.setVisibility(View.GONE);
            }
        }
    }

    private LayoutInflater inflater;
    private List<Survey> surveysList;

    private final RecyclerView recyclerView;
    private Context context;

    private int requestMode;

    private final Utility utility = AppController.getInstance().getUtility();

    private final String TAG = this.getClass().getSimpleName();

    /**
     * The list is stored as given and must not be null, because its size is logged at once.
     */
    public AdapterSurveyProfile(Context context, List<Survey> list, int requestMode, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.context = context;
        this.requestMode = requestMode;
        this.surveysList = list;
        Log.e(TAG, "AdapterSurveyProfile: SurveyList" + list.size());
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {

        View itemView;

        if (context instanceof HomeScreenActivity) {
            itemView = inflater.inflate(R.layout.inner_home_screen, parent, false);
        } else {
            itemView = inflater.inflate(R.layout.inner_layout_badges_list, parent, false);
        }

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        // Width is the screen width divided by 3.6 and truncated. For example, 1080 px gives 300.
        // This runs for every position, before the bounds check below.
        holder.linearLayout.getLayoutParams().width = (int) (Utility.getScreenWidth(context) / 3.6);

        if (position < surveysList.size()) {


            // TODAYS_MISSION gives a pink strip and PENDING_MISSION a green one. Other modes keep
            // the layout's colour.
            if (requestMode == HomeScreenActivity.TODAYS_MISSION) {
                holder.layoutRate.setBackgroundColor(context.getResources().getColor(R.color.pink_button_dark_bg));
            } else if (requestMode == HomeScreenActivity.PENDING_MISSION) {
                holder.layoutRate.setBackgroundColor(context.getResources().getColor(R.color.green_button_dark_bg));
            }


            final Survey survey = surveysList.get(position);
            holder.textViewBadgeDesc.setText(survey.getName());

            // A missing points value shows as "0" rather than "null".
            Integer points = survey.getPoints();
            if (points == null) {
                holder.pointsTextview.setText("0");
            } else {
                holder.pointsTextview.setText(String.valueOf(points));
            }


            setMargin(requestMode, holder, position);

            // A remote image is loaded only in the two mission modes. If the load fails, polygon1
            // is shown.
            if (requestMode == HomeScreenActivity.TODAYS_MISSION || requestMode == HomeScreenActivity.PENDING_MISSION) {

                Glide.with(context).load(survey.getImageUrl()).error(R.drawable.polygon1).dontAnimate().into(holder.imageViewBadge);

            }

            if (requestMode == ActivityGamifications.WON) {

                // In WON mode every tile shows the same local polygon1 drawable.
                holder.imageViewBadge.setImageResource(R.drawable.polygon1);
            }

            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The cast depends on the context type. A context that is neither activity
                    // fails the HomeScreenActivity cast.
                    if (context instanceof ActivityGamifications) {
                        ((ActivityGamifications) context).onClickBadge(requestMode);
                    } else {
                        ((HomeScreenActivity) context).onClickSurvey(survey, requestMode);
                    }
                }
            });

        }
    }

    /**
     * Runs only for mode 1, WON and TOBWON. Other modes keep their current params. Margins are
     * left, top, right, bottom in pixels. Mode 1 uses 30 on the right, the first item gets 10 left
     * and 30 right, and the last gets 10 right. With one item, the first-item case wins. WON and
     * TOBWON use 30 right and 0 for the last item. With 5 items in mode 1, position 4 gets
     * (0,0,10,0). The new params use WRAP_CONTENT width, replacing the width set in
     * onBindViewHolder.
     */
    private void setMargin(int requestMode, ViewHolder viewHolder, int position) {

        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        if (requestMode == 1 || requestMode == ActivityGamifications.WON || requestMode == ActivityGamifications.TOBWON) {
            params.setMargins(0, 0, 30, 0);
            viewHolder.linearLayout.setLayoutParams(params);
            if (requestMode == 1) {
                if (position == 0) {
                    params.setMargins(10, 0, 30, 0);
                    viewHolder.linearLayout.setLayoutParams(params);
                } else if (position == surveysList.size() - 1) {
                    params.setMargins(0, 0, 10, 0);
                    viewHolder.linearLayout.setLayoutParams(params);
                }
            } else {
                if (position == surveysList.size() - 1) {
                    params.setMargins(0, 0, 0, 0);
                    viewHolder.linearLayout.setLayoutParams(params);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return surveysList.size();
    }
}
