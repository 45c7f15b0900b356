/*
 * Shows the goodies_fragment layout and, once its view exists, pops an "Added" toast through a
 * Utility built on the host activity.
 */
package com.ixbevex.gipsi.fragments.incentives;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.utils.Utility;

public class GoodiesInner extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.goodies_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs after each onCreateView, so the toast repeats whenever the fragment's
        // view is rebuilt.
        new Utility(getActivity()).showToast("Added");
    }

}
