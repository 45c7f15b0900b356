/*
 * First survey page: it hides the soft keyboard, inflates its layout and wires up the next button.
 * Pressing next asks the host SurveyActivity to show fragment index 1.
 */
package com.ixbevex.gipsi.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.SurveyActivity;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.Utility;

public class FragmentSurvey1 extends Fragment implements View.OnClickListener {

    private Utility utility = AppController.getInstance().getUtility();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_survey_1, container, false);
        // The keyboard is closed through the shared Utility as the page's view is created, before
        // init wires the button.
        utility.hideKeyboardStatic(getActivity());
        init(v);
        return v;
    }

    private void init(View v) {
        TextView textViewMessage = (TextView) v.findViewById(R.id.textViewMessage);
        TextView editTextInput = (TextView) v.findViewById(R.id.editTextInput);
        TextView textViewSerial = (TextView) v.findViewById(R.id.textViewSerial);
        Button nextButton = (Button) v.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // nextButton is the only id handled, so the case without a break has no effect; the cast
        // requires the host to be a SurveyActivity.
        switch (view.getId()){
            case R.id.nextButton:
                ((SurveyActivity) getActivity()).setFragment(1);
        }
    }
}
