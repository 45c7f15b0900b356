/*
 * Shows the list of help questions in a RecyclerView filled by HelpAdapter. It passes a tapped
 * question's model on to ActivityHelp.next(), so the pager turns to that question's explanation.
 */
package com.ixbevex.gipsi.activities.helpmodule;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbevex.gipsi.R;

public class FragmentHelpList extends Fragment {
    /**
     * @return - an instance of this fragment
     */
    public static Fragment getInstance() {
        // Each call builds a fresh fragment; nothing is cached.
        return new FragmentHelpList();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.help_items_layout, container, false);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new HelpAdapter(this));
        // The cast requires this fragment to be hosted by ActivityHelp, whose back handling is
        // page-aware.
        v.findViewById(R.id.backButton).setOnClickListener(view -> ((ActivityHelp) getActivity()).onBackPressed());
    }

    public void onClickModel(HelpModel model) {
        ((ActivityHelp) getActivity()).next(model);
    }
}
