/*
 * Shows the terms text and lets the user continue the login flow. The description is rendered from
 * the HTML in Constants.TERMS, the start button advances the hosting ActivityLogin, and a link
 * opens ActivityTerms. Becoming visible sets the activity's toolbar title and hides its indicator
 * layout.
 */
package com.ixbevex.gipsi.activities.loginmodule.loginfragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.ActivityTerms;
import com.ixbevex.gipsi.activities.loginmodule.ActivityLogin;
import com.ixbevex.gipsi.utils.Constants;

public class FragmentTermsNCond extends Fragment {

    public FragmentTermsNCond() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terms_conditions, null);
        setTypeFace(view);
        return view;
    }

    private void setTypeFace(View view) {
        TextView termsDesc = view.findViewById(R.id.desc);
        // Html.fromHtml turns the markup in the constant into styled text before display.
        termsDesc.setText(Html.fromHtml(Constants.TERMS));
        view.findViewById(R.id.buttonStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is fetched at click time, and the cast requires this fragment to be
                // hosted by ActivityLogin.
                ActivityLogin activityLogin = (ActivityLogin) getActivity();
                activityLogin.next();
            }
        });
        view.findViewById(R.id.termsCondition).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), ActivityTerms.class)));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            ActivityLogin.getInstance().setToolbarTitle(R.string.terms_n_conditions);
            ActivityLogin.getInstance().indicatorLayout.setVisibility(View.GONE);

        }
    }
}
