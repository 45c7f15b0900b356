/*
 * Shows a survey screen with three answer rows, each made of a satisfied, a natural and a
 * dissatisfied radio button. Checking a button colours the rows so that the chosen button gets the
 * highlight colour and its two neighbours get the default option colour. The nine button fields
 * are filled by bindAnswerRows during onCreateView and are read later by onCheckedChanged. The
 * Next button asks the hosting SurveyActivity to show fragment 3.
 */
package com.ixbevex.gipsi.fragments.surveys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.SurveyActivity;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.Utility;

import java.util.ArrayList;

/**
 * Fragment for Survey 15 Screen
 */
public class FragmentSurvey15 extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * The trailing digit on each button field names its row, and row k is looked up from ids
     * ending in k. The fields stay null until bindAnswerRows runs from onCreateView.
     */
    private RadioButton radioSatisfied1;
    private RadioButton radioNatural1;
    private RadioButton radioDissatisfied1;
    private RadioButton radioSatisfied2;
    private RadioButton radioNatural2;
    private RadioButton radioDissatisfied2;
    private RadioButton radioSatisfied3;
    private RadioButton radioNatural3;
    private RadioButton radioDissatisfied3;
    private Utility utility = AppController.getInstance().getUtility();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_survey_15, null);

        // Binding must finish before the view is returned, so the fields are set and the listeners
        // attached before any check event can reach onCheckedChanged.
        init(view);
        return view;
    }

    private void init(View view) {
        TextView textViewMessage = (TextView) view.findViewById(R.id.textViewMessage);
        TextView textViewSerial = (TextView) view.findViewById(R.id.textViewSerial);
        Button nextButton = (Button) view.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
        bindAnswerRows(view);
    }

    /**
     * Within each row, all three fields are assigned before any listener is attached, because
     * onCheckedChanged reads all three buttons of the row that fired. The layout views behind
     * these ids must be RadioButtons, or the casts throw ClassCastException.
     */
    private void bindAnswerRows(View view) {
        TextView textViewQuality = (TextView) view.findViewById(R.id.textViewQuality);
        TextView textViewHelpfulness = (TextView) view.findViewById(R.id.textViewHelpfulness);
        TextView textViewPromptness = (TextView) view.findViewById(R.id.textViewPromptness);

        radioSatisfied1 = (RadioButton) view.findViewById(R.id.textViewSatisfied1);
        radioNatural1 = (RadioButton) view.findViewById(R.id.textViewNatural1);
        radioDissatisfied1 = (RadioButton) view.findViewById(R.id.textViewDissatisfied1);
        radioSatisfied1.setOnCheckedChangeListener(this);
        radioNatural1.setOnCheckedChangeListener(this);
        radioDissatisfied1.setOnCheckedChangeListener(this);

        radioSatisfied2 = (RadioButton) view.findViewById(R.id.textViewSatisfied2);
        radioNatural2 = (RadioButton) view.findViewById(R.id.textViewNatural2);
        radioDissatisfied2 = (RadioButton) view.findViewById(R.id.textViewDissatisfied2);
        radioSatisfied2.setOnCheckedChangeListener(this);
        radioNatural2.setOnCheckedChangeListener(this);
        radioDissatisfied2.setOnCheckedChangeListener(this);

        radioSatisfied3 = (RadioButton) view.findViewById(R.id.textViewSatisfied3);
        radioNatural3 = (RadioButton) view.findViewById(R.id.textViewNatural3);
        radioDissatisfied3 = (RadioButton) view.findViewById(R.id.textViewDissatisfied3);
        radioSatisfied3.setOnCheckedChangeListener(this);
        radioNatural3.setOnCheckedChangeListener(this);
        radioDissatisfied3.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the Next button is handled, and any other id falls through silently.
        switch (v.getId()) {
            case R.id.nextButton:
                ((SurveyActivity) getActivity()).setFragment(3);
                break;
        }
    }

    private void clicked(View view, ArrayList<TextView> textViews) {
        view.setBackgroundColor(getResources().getColor(R.color.gipsi_connect_options));
        for (int i = 0; i < textViews.size(); i++) {
            TextView toView = textViews.get(i);
            if (toView != view) {
                toView.setBackgroundColor(getResources().getColor(R.color.survey15_options));
            }
        }
    }

    /**
     * The isChecked argument is ignored, and each branch reads the current state of its row's
     * three buttons, so an uncheck event and a check event in the same row give the same colours.
     * Precedence is satisfied, then dissatisfied, then natural. For example, if dissatisfied is
     * checked in row 2 and satisfied is not, the second branch gives radioDissatisfied2 the
     * highlight colour and paints the other two survey15_options.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            // All three ids of a row fall through to one block that touches only that row's
            // buttons, so the rows colour themselves independently.
            case R.id.textViewSatisfied1:
            case R.id.textViewNatural1:
            case R.id.textViewDissatisfied1:
                if (radioSatisfied1.isChecked()) {
                    radioSatisfied1.setBackgroundColor(getResources().getColor(R.color.gipsi_connect_options));
                    radioNatural1.setBackgroundColor(getResources().getColor(R.color.survey15_options));
                    radioDissatisfied1.setBackgroundColor(getResources().getColor(R.color.survey15_options));
                } else if (radioDissatisfied1.isChecked()) {
                    radioSatisfied1.setBackgroundColor(getResources().getColor(R.color.survey15_options));
                    radioNatural1.setBackgroundColor(getResources().getColor(R.color.survey15_options));
                    radioDissatisfied1.setBackgroundColor(getResources().getColor(R.color.gipsi_connect_options));
                } else {
                    // This branch runs both when natural is checked and when none of the row's
                    // buttons is checked, and both cases highlight natural.
                    radioSatisfied1.setBackgroundColor(getResources().getColor(R.color.survey15_options));
                    radioNatural1.setBackgroundColor(getResources().getColor(R.color.gipsi_connect_options));
                    radioDissatisfied1.setBackgroundColor(getResources().getColor(R.color.survey15_options));
                }

                break;

            // Row 2 uses the same precedence as row 1.
            case R.id.textViewSatisfied2:
            case R.id.textViewNatural2:
            case R.id.textViewDissatisfied2:
                if (radioSatisfied2.isChecked()) {
                    radioSatisfied2.setBackgroundColor(getResources().getColor(R.color.gipsi_connect_options));
                    radioNatural2.setBackgroundColor(getResources().getColor(R.color.survey15_options));
                    radioDissatisfied2.setBackgroundColor(getResources().getColor(R.color.survey15_options));
                } else if (radioDissatisfied2.isChecked()) {
                    radioSatisfied2.setBackgroundColor(getResources().getColor(R.color.survey15_options));
                    radioNatural2.setBackgroundColor(getResources().getColor(R.color.survey15_options));
                    radioDissatisfied2.setBackgroundColor(getResources().getColor(R.color.gipsi_connect_options));
                } else {
                    radioSatisfied2.setBackgroundColor(getResources().getColor(R.color.survey15_options));
                    radioNatural2.setBackgroundColor(getResources().getColor(R.color.gipsi_connect_options));
                    radioDissatisfied2.setBackgroundColor(getResources().getColor(R.color.survey15_options));
                }

                break;
            // Row 3 uses the same precedence as rows 1 and 2.
            case R.id.textViewSatisfied3:
            case R.id.textViewNatural3:
            case R.id.textViewDissatisfied3:
                if (radioSatisfied3.isChecked()) {
                    radioSatisfied3.setBackgroundColor(getResources().getColor(R.color.gipsi_connect_options));
                    radioNatural3.setBackgroundColor(getResources().getColor(R.color.survey15_options));
                    radioDissatisfied3.setBackgroundColor(getResources().getColor(R.color.survey15_options));
                } else if (radioDissatisfied3.isChecked()) {
                    radioSatisfied3.setBackgroundColor(getResources().getColor(R.color.survey15_options));
                    radioNatural3.setBackgroundColor(getResources().getColor(R.color.survey15_options));
                    radioDissatisfied3.setBackgroundColor(getResources().getColor(R.color.gipsi_connect_options));
                } else {
                    radioSatisfied3.setBackgroundColor(getResources().getColor(R.color.survey15_options));
                    radioNatural3.setBackgroundColor(getResources().getColor(R.color.gipsi_connect_options));
                    radioDissatisfied3.setBackgroundColor(getResources().getColor(R.color.survey15_options));
                }

                break;
        }
    }
}
