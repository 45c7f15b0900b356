/*
 * Shows the user's score, name and picture, plus a tile with last year's expired points, and opens
 * a points dialog on demand. init fills the views from SavedSharedPreferences and keeps the score
 * and description views in static fields, which the static setText later updates without an
 * instance. A click on the score hands control to the host ActivityGoodies, and a click on the
 * points tile opens the dialog through onClickPoint. PointsAdapter renders a list of point totals
 * and labels each row with a year counted back from the current one.
 */
package com.ixbevex.gipsi.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.ActivityGoodies;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FragmentRedemption extends Fragment implements View.OnClickListener {

    /**
     * Static so that the static setText can reach them; they hold the views from the most recently
     * initialised instance.
     */
    private static TextView textViewScore;
    private static TextView textViewDesc;
    private Utility utility = AppController.getInstance().getUtility();
    private SavedSharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences();
    private ArrayList<Integer> list;
    /**
     * Set to true by a row tap in PointsAdapter and reset to false when the dialog is cancelled.
     */
    private boolean isClicked = false;
    /**
     * Kept as text so that the same string fills the tile and, on click, the dialog.
     */
    private String expiredPoints;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_redemption_page, null);
        init(v);
        return v;
    }

    private void init(View v) {
        utility.loadDp(getContext(), (ImageView) v.findViewById(R.id.imageViewProfilePic));
        textViewScore = (TextView) v.findViewById(R.id.score);
        textViewScore.setText(sharedPreferences.getUserScore());
        textViewScore.setOnClickListener(this);

        textViewDesc = (TextView) v.findViewById(R.id.textViewDesc);
        ((TextView) v.findViewById(R.id.textViewUsername)).setText(sharedPreferences.getUserName());

        v.findViewById(R.id.layoutPoints).setOnClickListener(this);

        TextView textViewPoint = (TextView) v.findViewById(R.id.textViewPoint);
        TextView textViewDetails = (TextView) v.findViewById(R.id.textViewDetails);
        // The preference value is converted once; a later click passes this stored string rather
        // than reading the preference again.
        expiredPoints = String.valueOf(sharedPreferences.getExpiredPoints());

        textViewPoint.setText(expiredPoints);
        // The label names the year before the current calendar year, followed by a line break and
        // the word points.
        textViewDetails.setText((Calendar.getInstance().get(Calendar.YEAR) - 1) + " Expired\npoints");
    }

    @Override
    public void onClick(View view) {
        // The fragment listens to both the score view and the points layout, so the view id picks
        // the action; the score case requires an ActivityGoodies host.
        switch (view.getId()) {
            case R.id.score:
                ((ActivityGoodies) getActivity()).next();
                break;
            case R.id.layoutPoints:
                onClickPoint(expiredPoints);
                break;
        }
    }

    /**
     * Inflates the dialog content and wraps it with Utility.getPopup. It then fills the total from
     * preferences and the count from the point argument before showing the dialog.
     */
    public void onClickPoint(String point) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                FragmentActivity.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.dialog_achieved_point, null);
        final Dialog dialog = utility.getPopup(getActivity(), customView, true);
        TextView textViewAwesome = (TextView) dialog.findViewById(R.id.awesome);
        TextView textViewPointCount = (TextView) dialog.findViewById(R.id.pointsCount);
        TextView textViewPoint = (TextView) dialog.findViewById(R.id.points);

        ((TextView) dialog.findViewById(R.id.textViewTotalPoints)).setText(sharedPreferences.getUserScore());

        textViewPointCount.setText(point);
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Cancelling resets the row-tap flag as well as closing the dialog.
                isClicked = false;
            }
        });
        dialog.show();
    }

    /**
     * Works only after some instance's init has assigned both static views; before that, both
     * fields are null.
     */
    public static void setText(String score, String points) {
        textViewScore.setText(score);
        textViewDesc.setText(points);
    }

    public class PointsAdapter extends RecyclerView.Adapter<PointsAdapter.CustomViewHolder> {
        private List<Integer> list;
        private LayoutInflater inflater;

        private PointsAdapter(List<Integer> list) {
            inflater = LayoutInflater.from(getContext());
            this.list = list;
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.layout_point, parent, false);
            return new CustomViewHolder(v);
        }

        @Override
        public void onBindViewHolder(CustomViewHolder holder, int position) {
            Integer points = list.get(position);
            holder.textViewPoint.setText(String.valueOf(points));
            // Counts back one year per position: position 0 gets the current year, and position 2
            // gets the year two before it.
            int year = Calendar.getInstance().get(Calendar.YEAR) - position;
            holder.textViewDetails.setText(year + " Expired\npoints");
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isClicked = true;
                }
            });
            // Only the last row has its layout params replaced with wrap-content in both
            // directions.
            if (position == list.size() - 1) {
                LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                holder.layout.setLayoutParams(params);
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class CustomViewHolder extends RecyclerView.ViewHolder {
            private TextView textViewPoint;
            private TextView textViewDetails;
            private LinearLayout layout;

            public CustomViewHolder(View itemView) {
                super(itemView);
                layout = (LinearLayout) itemView.findViewById(R.id.layout);
                textViewPoint = (TextView) itemView.findViewById(R.id.textViewPoint);
                textViewDetails = (TextView) itemView.findViewById(R.id.textViewDetails);
            }
        }
    }
}
