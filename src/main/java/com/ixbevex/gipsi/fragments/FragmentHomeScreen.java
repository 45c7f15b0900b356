/*
 * Builds the home screen's two horizontal survey lists, today's and pending. Both lists get their
 * own AdapterHomeScreen but share one list of five identical placeholder strings, so each shows
 * the same five items.
 */
package com.ixbevex.gipsi.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.adapters.AdapterHomeScreen;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.Utility;

import java.util.ArrayList;

public class FragmentHomeScreen extends Fragment {

    private Utility utility = AppController.getInstance().getUtility();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_screen, null);

        init(view);

        return view;
    }

    private void init(View view) {

        // Each RecyclerView needs its own LinearLayoutManager, because one manager instance cannot
        // be attached to two RecyclerViews.
        final LinearLayoutManager todaysLayoutManager =
                new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        final LinearLayoutManager pendingLayoutManager =
                new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        RecyclerView recyclerViewTodaysSurvey =
                (RecyclerView) view.findViewById(R.id.recyclerViewTodaysSurvey);
        RecyclerView recyclerViewPendingSurvey =
                (RecyclerView) view.findViewById(R.id.recyclerViewPendingSurvey);

        recyclerViewTodaysSurvey.setLayoutManager(todaysLayoutManager);
        recyclerViewPendingSurvey.setLayoutManager(pendingLayoutManager);

        ArrayList<String> daysSurveysList = new ArrayList<>();
        daysSurveysList.add("lorem lpsum");
        daysSurveysList.add("lorem lpsum");
        daysSurveysList.add("lorem lpsum");
        daysSurveysList.add("lorem lpsum");
        daysSurveysList.add("lorem lpsum");

        // Both adapters get the fragment and the same list object, so a change to that list would
        // show in both lists once they are notified.
        AdapterHomeScreen todaysSurveyAdapter = new AdapterHomeScreen(this, daysSurveysList);
        AdapterHomeScreen pendingSurveyAdapter = new AdapterHomeScreen(this, daysSurveysList);

        recyclerViewTodaysSurvey.setAdapter(todaysSurveyAdapter);
        recyclerViewPendingSurvey.setAdapter(pendingSurveyAdapter);

    }
}
