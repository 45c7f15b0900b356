/*
 * Groups the parts of one labelled spinner: its label, the Spinner, its view, the layout that
 * contains it and its option list. There is no logic; each setter simply stores the reference it
 * is given.
 */
package com.ixbevex.gipsi.models;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;

public class SpinnerOptions {
    private String label;
    private Spinner spinner;
    private View spinnerView;
    /**
     * Raw ArrayList, so the element type is not checked and callers must cast the items they read.
     */
    private ArrayList optionList;
    private LinearLayout layoutSpinner;

    public LinearLayout getLayoutSpinner() {
        return layoutSpinner;
    }

    public void setLayoutSpinner(LinearLayout layoutSpinner) {
        this.layoutSpinner = layoutSpinner;
    }

    public View getSpinnerView() {
        return spinnerView;
    }

    public void setSpinnerView(View spinnerView) {
        this.spinnerView = spinnerView;
    }

    public ArrayList getOptionList() {
        return optionList;
    }

    public void setOptionList(ArrayList optionList) {
        this.optionList = optionList;
    }

    public String getLabel() {
        return label;
    }

    public Spinner getSpinner() {
        return spinner;
    }

    public void setSpinner(Spinner spinner) {
        this.spinner = spinner;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
