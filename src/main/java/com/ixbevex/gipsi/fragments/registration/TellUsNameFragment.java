/*
 * Collects the user's name as a registration step hosted inside a FillUserDetailsFragment parent.
 * Each edit is mirrored live into a name board that turns to an error style at 25 characters or
 * more. The done key, the next button and a floating button all lead to next(), which stores the
 * trimmed name in the static ActivityRegistration.name and asks the parent to advance. When the
 * page becomes visible, it hides the keyboard, registers itself with the parent as the keyboard
 * listener, and picks a picture from the stored gender.
 */
package com.ixbevex.gipsi.fragments.registration;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.ActivityRegistration;
import com.ixbevex.gipsi.fragments.user_details.FillUserDetailsFragment;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.Utility;

public class TellUsNameFragment extends Fragment implements View.OnClickListener, KeyBoardUtility {
    private EditText enterNameEditText;
    private ImageView imageViewName;
    /**
     * Shared helper and preferences come from the application singleton when the fragment is
     * constructed, so AppController must already be set up by then.
     */
    private Utility utility = AppController.getInstance().getUtility();
    private FillUserDetailsFragment mUserDetails;
    private View floatingButton;
    private SavedSharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tell_us_name, null);
        // The parent fragment moves the flow forward in next(), so this fragment only works when
        // nested inside a FillUserDetailsFragment.
        mUserDetails = (FillUserDetailsFragment) getParentFragment();
        init(view);
        return view;
    }


    private void init(View view) {


        floatingButton = view.findViewById(R.id.nextFloatingButton);
        imageViewName = view.findViewById(R.id.imageViewName);
        TextView textViewName = view.findViewById(R.id.textViewName);
        enterNameEditText = view.findViewById(R.id.enterNameEditText);
        Utility.setTintColorToView(enterNameEditText, getResources().getColor(R.color.white));

        // Returning true for every action, not only DONE, means the editor consumes all IME
        // actions here, while only DONE advances.
        enterNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    next();
                }
                return true;
            }
        });

        enterNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The board echoes the raw text, untrimmed, so leading or trailing spaces show on
                // it even though next() trims them.
                textViewName.setText(s.toString());

                // The limit is inclusive: 24 characters keep the normal border, and 25 set the
                // error and the error border. Deleting back below 25 restores the border, but the
                // EditText error is not cleared here.
                if (s.length() >= 25) {
                    enterNameEditText.setError(getString(R.string.too_long));
                    textViewName.setBackgroundResource(R.drawable.border_name_board_error);
                } else {
                    textViewName.setBackgroundResource(R.drawable.border_name_board);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        view.findViewById(R.id.nextButton).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextButton:
                next();
                break;
        }
    }

    private void next() {

        // Trimming first means a name of only spaces becomes empty and takes the invalid-name
        // branch.
        String name = enterNameEditText.getText().toString().trim();
        if (name != null && !name.matches("")) {
            // An over-long name is rejected silently, since the text watcher has already shown the
            // too-long error; for example, a trimmed 30-character name stays on this page.
            if (name.length() >= 25) return;
            // The name is kept in a static field on the activity, so later steps read it from
            // there rather than from this fragment.
            ActivityRegistration.name = name;
            mUserDetails.next();
        } else {
            enterNameEditText.setError(getString(R.string.invalid_name));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // This runs on every page switch, not only at creation, so the keyboard is dismissed
            // whenever this step comes into view.
            utility.hideKeyboardStatic(ActivityRegistration.getInstance());
            ((FillUserDetailsFragment) getParentFragment()).mKeyboardToggle = this;
        }
        // This runs even when not visible and possibly before onCreateView, which is why
        // imageViewName is null-checked. Only an exact "male" gives the male picture; any other
        // non-null gender gives the female one.
        if (ActivityRegistration.gender != null) {
            if (imageViewName != null)
                imageViewName.setImageResource(
                        ActivityRegistration.gender.matches("male") ?
                                R.drawable.male_saying_name :
                                R.drawable.female_name);
        }
    }

    @Override
    public void onKeyBoardToggle(boolean visible) {
        // The floating next button shows only while the keyboard is visible. Its listener is
        // replaced on each toggle, so a tap always leads to the same next() as the done key.
        floatingButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
    }
}
