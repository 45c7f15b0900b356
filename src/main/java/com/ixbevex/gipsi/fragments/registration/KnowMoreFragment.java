/*
 * Introductory registration screen whose only wired control is a next button. Tapping it asks the
 * ActivityRegistration singleton to add FillUserDetailsFragment into its container view. Whenever
 * this page becomes visible to the user, it asks the same activity to hide its back button. Both
 * paths depend on ActivityRegistration.getInstance() returning the live activity.
 */
package com.ixbevex.gipsi.fragments.registration;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.ActivityRegistration;
import com.ixbevex.gipsi.fragments.user_details.FillUserDetailsFragment;

public class KnowMoreFragment extends Fragment implements View.OnClickListener {

    /**
     * Returns a fresh instance with no arguments on each call.
     */
    public static Fragment getInstance() {
        return new KnowMoreFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters from the container are not applied to
        // the root view.
        View view = inflater.inflate(R.layout.fragment_know_more, null);
        init(view);
        return view;
    }

    private void init(View view) {
        TextView nextButton = (TextView) view.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            ActivityRegistration.getInstance().hideBackButton();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nextButton:
                ActivityRegistration.getInstance().addFragment(R.id.container, FillUserDetailsFragment.getInstance());
                break;
        }
    }
}
