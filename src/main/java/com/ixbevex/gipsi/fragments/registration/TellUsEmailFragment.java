/*
 * Collects the user's email during registration and checks with the server that it is not already
 * registered before moving on. Each edit of the field bumps checkMailRequestCode and, for a
 * well-formed address, posts an existence check with that code. The callbacks act on the reply
 * whose code is current, setting emailChecked and isValidMail. next(), reached from the next
 * button, the floating button or the keyboard's done action, stores the address in
 * ActivityRegistration.email and advances the parent FillUserDetailsFragment once the latest check
 * has finished and reported the address free.
 */
package com.ixbevex.gipsi.fragments.registration;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import com.ixbevex.gipsi.interfaces.VolleyServerCallback;
import com.ixbevex.gipsi.networkcalls.VolleyServerCall;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.KeyboardUtils;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.URLs;
import com.ixbevex.gipsi.utils.Utility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TellUsEmailFragment extends Fragment implements View.OnClickListener, VolleyServerCallback {

    private FillUserDetailsFragment mUserDetails;
    private EditText editTextMail;
    private Utility utility = AppController.getInstance().getUtility();
    private SavedSharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences();
    private ActivityRegistration activityRegistration;
    /**
     * This request code identifies responses to the email-existence check of the address now in
     * the field. Each change of the text moves it on, so a reply to an earlier check is ignored.
     */
    private int checkMailRequestCode = 1010;
    /**
     * True only after the latest check reported the address as not existing; an edit that leaves a
     * malformed address resets it to false.
     */
    private boolean isValidMail = false;
    private String TAG = this.getClass().getSimpleName();
    /**
     * False while a check of a valid-looking address awaits its response; meanwhile next() only
     * shows a "checking" toast.
     */
    boolean emailChecked = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tell_us_email, null);
        Utility.hideKeyboardStatic(getActivity());
        // The parent must be a FillUserDetailsFragment, because next() calls its next() to
        // advance.
        mUserDetails = (FillUserDetailsFragment) getParentFragment();

        init(view);

        return view;
    }

    private void init(View view) {
        Log.e(TAG, "init: mobNo = " + sharedPreferences.getMobile());
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        utility.setIconColor(icon, getResources().getColor(R.color.white));
        activityRegistration = (ActivityRegistration) getActivity();
        editTextMail = (EditText) view.findViewById(R.id.editTextMail);
        FloatingActionButton nextFloatingButton = (FloatingActionButton)view.findViewById(R.id.nextFloatingButton);
        nextFloatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                next();
            }
        });

        // The floating next button is shown only while the soft keyboard is visible.
        KeyboardUtils.addKeyboardToggleListener(getActivity(), new KeyboardUtils.SoftKeyboardToggleListener() {
            @Override
            public void onToggleSoftKeyboard(boolean isVisible) {
                nextFloatingButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        });
        Utility.setTintColorToView(editTextMail, getResources().getColor(R.color.white));
        // Returns true for every editor action, so none falls through to default handling, but
        // only IME_ACTION_DONE calls next().
        editTextMail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    next();
                    return true;
                }
                return true;
            }
        });
        editTextMail.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // email address
                String email = editTextMail.getText().toString().trim();
                checkMailRequestCode++;

                if (utility.isValidEmailAddress(email)) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("email", email);
                    emailChecked = false;
                    if (utility.isConnectingToInternet())
                        new VolleyServerCall(TellUsEmailFragment.this).postCall(URLs.CHECK_EMAIL_EXIST, params, checkMailRequestCode);
                    else
                        utility.showInternetToast();

                } else {
                    // Invalid text needs no check: it clears isValidMail and lets next() refuse it.
                    isValidMail = false;
                    emailChecked = true;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The layout's next button goes through onClick to the same next() as the floating button.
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

    /**
     * Once no check is pending there are three outcomes: a malformed address gets an error on the
     * field, a well-formed address not confirmed free shows the already-exists alert and a toast,
     * and a confirmed address is stored before the parent advances.
     */
    private void next() {
        Log.e(TAG, "onSuccess:isValidEmail " + isValidMail);
        if (emailChecked) {
            Utility.hideKeyboardStatic(getContext());
            String email = editTextMail.getText().toString().trim();

            if (utility.isValidEmailAddress(email)) {
                if (isValidMail) {
                    ActivityRegistration.email = email;
                    mUserDetails.next();
                    return;
                } else {
                    showAlert();
                    utility.showToast(utility.getString(R.string.invalid_email));
                }
            } else {
                editTextMail.setError(getString(R.string.invalid_email));
            }
        }else
        {
            utility.showToast(utility.getString(R.string.checking_email));
        }
    }

    @Override
    public void onSuccess(JSONObject result, int requestCode) {
        // Any outcome of the latest check marks it done so next() can proceed. A failure leaves
        // isValidMail at its previous value.
        if (requestCode != checkMailRequestCode) return;
        emailChecked = true;
        Log.e(TAG, "onSuccess: Email" + result);
        try {
            JSONObject data = result.getJSONObject("data");
            boolean exists = data.getBoolean("exists");
            Log.e(TAG, "onSuccess: exists" + exists);
            if (exists) {
                isValidMail = false;
                // An existing address also puts an error on the field, so the user sees it before
                // pressing next.
                editTextMail.setError(utility.getString(R.string.email_exist));
            } else {
                isValidMail = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(JSONObject result, int requestCode) {
        if (requestCode == checkMailRequestCode) {
            emailChecked = true;
        }
        try {
            JSONArray errorMessage = result.getJSONArray("message");
            utility.showToast(errorMessage.getString(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onJsonException(String message, int requestCode) {
        // A reply that could not be parsed still ends the current check, so next() stops showing
        // the checking toast.
        if (requestCode == checkMailRequestCode) {
            emailChecked = true;
        }
        utility.showToast(message);
    }

    @Override
    public void onInvalidAccessToken(String message, int requestCode) {
        if (requestCode == checkMailRequestCode) {
            emailChecked = true;
        }
        utility.showToast(message);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Utility.hideKeyboardStatic(ActivityRegistration.getInstance());
        }
    }

    /**
     * Builds a dialog in MyDialogTheme telling the user the email is already registered; its OK
     * button only dismisses it.
     */
    public void showAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.MyDialogTheme);
        builder.setMessage(getString(R.string.email_already_exist));
        builder.setPositiveButton(getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
