/*
 * Builds a profile screen: it fills the user name and profile image from SavedSharedPreferences
 * and sets up two horizontal badge lists, each with its own layout manager. onCreateView inflates
 * the layout and calls init, which does all the wiring. onClickBadge opens a separate dialog
 * showing one badge.
 */
package com.ixbevex.gipsi.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.Utility;

import java.util.ArrayList;

public class FragmentProfile extends Fragment {

    private int ACHIEVED = 1;
    private int TOBWON = 12;
    private Utility utility;
    private SavedSharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_survey_profile, null);
        init(v);
        return v;
    }

    private void init(View v) {
        // Unlike the other fragments here, this one creates its own Utility from the current
        // context instead of taking the shared one from AppController.
        utility = new Utility(getContext());
        TextView textViewUsername = (TextView) v.findViewById(R.id.textViewUsername);
        ImageView profileImage = (ImageView) v.findViewById(R.id.profileImage);
        // Each RecyclerView needs its own LayoutManager instance, because a manager can be
        // attached to only one list at a time.
        LinearLayoutManager achievedLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager toBeWonLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        RecyclerView recyclerViewAchievedBadge = (RecyclerView) v.findViewById(R.id.recyclerViewAchievedBadges);
        RecyclerView recyclerViewBadgesTobeWon = (RecyclerView) v.findViewById(R.id.recyclerViewBadgetsToBeWon);
        recyclerViewAchievedBadge.setLayoutManager(achievedLayoutManager);
        recyclerViewBadgesTobeWon.setLayoutManager(toBeWonLayoutManager);


        textViewUsername.setText(sharedPreferences.getUserName());
        // Any exception thrown while starting the Picasso load is printed and swallowed, so the
        // rest of init still runs and the image view keeps whatever the layout gives it.
        try {
            Picasso.with(getContext()).load(sharedPreferences.getProfileImageUrl()).into(profileImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<String> list = new ArrayList<>();
        list.add("lorem lpsum");
        list.add("lorem lpsum");
        list.add("lorem lpsum");
        list.add("lorem lpsum");
        list.add("lorem lpsum");

        v.findViewById(R.id.profileImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    public void onClickBadge(int title) {
        Dialog dialog = new Dialog(getContext());
        // The no-title feature has to be requested before setContentView, because Android rejects
        // window feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_badges);
        // Only a title of 1 swaps in the polygon1 drawable; any other value shows the dialog with
        // whatever image the layout defines.
        if (title == 1) {
            ((ImageView) dialog.findViewById(R.id.imageViewBadge)).setImageDrawable(getResources().getDrawable(R.drawable.polygon1));
        }
        dialog.show();
    }
}
