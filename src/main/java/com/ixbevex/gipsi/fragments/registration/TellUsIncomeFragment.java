/*
 * Collects income as free text on one registration page. The keyboard's Done action and the next
 * button both go through next(). next() trims the input, rejects blank text with a toast, and
 * otherwise stores the text in static ActivityRegistration.income before asking the parent
 * FillUserDetailsFragment to advance. The text is never parsed as a number: " 50000 " is stored as
 * "50000", and "abc" is accepted as well.
 */
package com.ixbevex.gipsi.fragments.registration;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.ActivityRegistration;
import com.ixbevex.gipsi.fragments.user_details.FillUserDetailsFragment;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.Utility;

public class TellUsIncomeFragment extends Fragment implements View.OnClickListener {

    private Utility utility = AppController.getInstance().getUtility();
    private EditText editTextIncome;
    private SavedSharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tell_us_income, null);
        init(view);

        return view;
    }

    private void init(View view) {
        ImageView icon = view.findViewById(R.id.icon);
        // White tint for the icon and the input's underline, to match the page's colour scheme.
        utility.setIconColor(icon, getResources().getColor(R.color.white));
        // Despite its id, this view is the question label; its text is set at the end of init.
        TextView textViewQuestion = view.findViewById(R.id.editTextInput);
        editTextIncome = view.findViewById(R.id.editTextIncome);
        Utility.setTintColorToView(editTextIncome, getResources().getColor(R.color.white));

        editTextIncome.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The method returns true for every action id, so the editor's default handling is
                // consumed even when next() is not called, for example on a non-Done action.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                    next();

                return true;
            }
        });

        LinearLayout layoutAnswer = (LinearLayout) view.findViewById(R.id.layoutAnswer);
        // Tapping anywhere in the answer row focuses the income field and opens the keyboard, so
        // the user does not have to hit the small field itself.
        layoutAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editTextIncome.requestFocus();
                Utility.showKeyboardStatic(getActivity(), editTextIncome);
            }
        });

        TextView buttonNext = (TextView) view.findViewById(R.id.nextButton);
        buttonNext.setOnClickListener(this);

        utility.setText(textViewQuestion, "Income in INR?");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nextButton:
                next();
                break;
        }
    }

    /**
     * Hides the keyboard, then validates. Input that is blank after trim shows a toast and leaves
     * income unchanged. Valid input is stored and the registration pager moves to the next page.
     */
    private void next() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Utility.hideKeyboardStatic(getContext());
            }
        }).start();

        String text = editTextIncome.getText().toString().trim();
        if (text.matches("")) {
            utility.showToast(utility.getString(R.string.invalid_income));
        } else {
            // The text is kept as typed after trimming; TellUsMediaFragment sends this value as
            // the "income" form field.
            ActivityRegistration.income = text;
            ((FillUserDetailsFragment) getParentFragment()).next();
        }
    }
}
