/*
 * Shows the first login page, where the user enters a mobile number and asks for a one-time code.
 * The field is filled from a saved notification number, or from the device's line number once
 * phone permission allows it. The next button, the floating button and the keyboard's Done key all
 * lead to the same click handler. It checks connectivity and permissions, then asks the presenter
 * for a code. On success the returned number is handed to the login activity, which moves to the
 * next page. The presenter drives the progress animation through the LoginView methods. A keyboard
 * listener shows the floating button only while the keyboard is open.
 */
package com.ixbevex.gipsi.activities.loginmodule.loginfragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.loginmodule.ActivityLogin;
import com.ixbevex.gipsi.activities.loginmodule.interfaces.Login;
import com.ixbevex.gipsi.activities.loginmodule.loginImpl.LoginPresenterImpl;
import com.ixbevex.gipsi.listeners.KeyboardListener;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class FragmentMobile extends Fragment implements View.OnClickListener, Login.LoginView, KeyboardListener.onKeyboardToggle {
    private static final String TAG = "FragmentMobile";
    private static final int MY_PERMISSIONS_REQUEST_READ_SMS = 1245;
    private Login.LoginPresenter presenter;
    private EditText editTextMob;
    private Button nextButton;
    private FloatingActionButton nextFloatingButton;
    private Utility utility = AppController.getInstance().getUtility();
    SavedSharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences();
    private ImageView mobileImageView;
    /**
     * Request code for the READ_SMS prompt in onViewCreated; onRequestPermissionsResult acts only
     * on this code.
     */
    public static final int SMS_READ_PERMISSION_CODE = 1005;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before any view exists, so it must not call view methods until
        // onViewCreated has bound the widgets.
        presenter = new LoginPresenterImpl(this);
        KeyboardListener.setKeyboardListener(getActivity(),this);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.e(TAG,"height "+  dm.heightPixels);
        Log.e(TAG,"width "+ dm.widthPixels);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so layout parameters on the root are not taken from a
        // container.
        View view = inflater.inflate(R.layout.fragment_input_mobile, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editTextMob = (EditText) view.findViewById(R.id.editTextMobile);
        // A saved notification number takes priority; the device number read later can overwrite
        // it if permission is granted.
        if(!sharedPreferences.getNotifString("notifMobile").equals("") && sharedPreferences.getNotifString("notifMobile") != null){
            editTextMob.setText(sharedPreferences.getNotifString("notifMobile"));
        }
        nextButton = (Button) view.findViewById(R.id.nextButton);
        nextFloatingButton = (FloatingActionButton) view.findViewById(R.id.nextFloatingButton);
        // The floating button forwards to the regular button, so both share one click path.
        nextFloatingButton.setOnClickListener(v ->  nextButton.performClick());

        // From Android 6.0 the prompt appears each time the view is created, and any number is
        // filled in the result callback. Older versions grant at install, so the number is read
        // right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.READ_SMS}, SMS_READ_PERMISSION_CODE);

        } else {
            // True if either READ_SMS or READ_PHONE_STATE is granted, which is enough for
            // getLine1Number.
            if (checkSmsPermission()) {
                TelephonyManager phoneManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                String phoneNumber = phoneManager.getLine1Number();
                // getLine1Number can return null or an empty string when the SIM does not expose
                // the number, so the field is left unchanged then.
                if(phoneNumber!=null && ! phoneNumber.isEmpty()){
                    editTextMob.setText(phoneNumber);
                }
            }
        }
        utility.setTintColorToView(editTextMob,getResources().getColor(R.color.white));
        nextButton.setOnClickListener(this);
        // Returning true consumes every editor action, but only Done triggers the click.
        editTextMob.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    nextButton.performClick();
                }
                return true;
            }
        });

    }


    /**
     * Called by the pager when this page becomes visible; it restores the indicator and the
     * welcome title on the login activity.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            ActivityLogin.getInstance().indicatorLayout.setVisibility(View.VISIBLE);
            ActivityLogin.getInstance().setToolbarTitle(R.string.welcome_to_gipsi);
        }
    }

    @Override
    public void invalidMobile() {
        editTextMob.setError(getString(R.string.invalid_mobile_no));

    }

    @Override
    public void showProgress() {
        // The button stays disabled while a request is pending, so repeated taps cannot send
        // duplicate code requests.
        nextButton.setEnabled(false);
        mobileImageView = (ImageView) getView().findViewById(R.id.hexaImageView);
        Animation animation = AnimationUtils.loadAnimation(ActivityLogin.getInstance(), R.anim.show_progress_imageview);
        mobileImageView.startAnimation(animation);

    }

    /**
     * Also called from the code callbacks in onClick, once the request has finished.
     */
    @Override
    public void hideProgress() {
        Log.e(TAG, "hideProgress: ");
        nextButton.setEnabled(true);
        // The image view is looked up only in showProgress, so it stays null until that has run
        // once.
        if (mobileImageView != null) {
            mobileImageView.clearAnimation();
        }

    }


    @Override
    public void onLoginError(String message) {

    }

    @Override
    public void onLoginSuccess(String mobile) {

    }

    @Override
    public void userBlocked() {

    }

    /**
     * The connectivity check comes first, so no permission prompt or request happens while
     * offline.
     */
    @Override
    public void onClick(View view) {

        if(!utility.isConnectingToInternet()){
            utility.showInternetToast();
            return;
        }

        if(view.getId()==R.id.nextButton) {
           // If any of the five permissions is missing, this prompts for it and returns false. The
           // click then stops, and the user has to tap again after answering.
           if( checkAndRequestPermissions(getActivity())) {
            ActivityLogin.getInstance().hideKeyBoard();
            utility.hideKeyboardStatic(ActivityLogin.getInstance());
            // The trimmed number is saved before the request, so it is stored even if the request
            // later fails.
            sharedPreferences.setResendMobile(editTextMob.getText().toString().trim());
            presenter.callForOtp(editTextMob.getText().toString().trim(), new Login.OTPGenrator() {
                // Runs once the server accepts the request; the progress animation is stopped here
                // because the presenter takes no part in code-request results.
                @Override
                public void onOTPGenerated(String mobile) {
                    hideProgress();
                    utility.showToast("OTP have succefully send to your register mobile number");
                    // Uses the number the server returned, not the text in the field, before
                    // advancing to the next page.
                    ActivityLogin.getInstance().setMobile(mobile);
                    ActivityLogin.getInstance().next();
                }

                @Override
                public void onOTPFailed(String message) {
                    hideProgress();
                    utility.showToast(message);
                }

                @Override
                public void otpReceived(String otp) {
                    sharedPreferences.setResendMobile(editTextMob.getText().toString().trim());
                    sendSms(editTextMob.getText().toString().trim(), otp, false);
                }
            });
        }
    }
    }

    private void sendSms(String mobileNo , String otpNo , boolean isResendOtp) {

    }


    /**
     * The listener is registered in onCreate, so it can fire before the view exists; the null
     * check covers that gap.
     */
    @Override
    public void onKeyboardToggleChanged(boolean visible) {
        if(nextFloatingButton!=null)
            nextFloatingButton.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    /**
     * grantResults is empty when the prompt is dismissed. Index 0 is READ_SMS, the only permission
     * asked for with this code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == SMS_READ_PERMISSION_CODE && grantResults.length > 0) {

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (checkSmsPermission()) {
                    TelephonyManager phoneManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                    String phoneNumber = phoneManager.getLine1Number();
                    Log.e("Phone Number", String.valueOf(phoneNumber) );
                    if(phoneNumber!=null && ! phoneNumber.isEmpty()){
                        editTextMob.setText(phoneNumber);
                    }
                }
            }
            else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {

            } else {

            }
        }

    }

    /**
     * Also true when only READ_PHONE_STATE is granted, even if READ_SMS was refused.
     */
    public boolean checkSmsPermission() {
        return (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) || (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Static so any activity can use it. The prompt uses request code 1, which this fragment's
     * onRequestPermissionsResult does not handle.
     */
    public static boolean checkAndRequestPermissions(Activity context) {
        int phone_permission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        int sms_permission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS);
        int  coarseLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        int  fineLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int  storage = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();


        if (phone_permission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (storage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (sms_permission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_SMS);
        }

        if (fineLocationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (coarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        // Only the missing permissions are requested: if just storage and fine location are
        // missing, the prompt asks for those two and the method returns false.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(context, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
            return false;
        }
        return true;
    }

}
