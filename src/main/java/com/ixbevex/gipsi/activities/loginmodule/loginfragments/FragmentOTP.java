/*
 * Runs the one-time-password step of login. The hosting ActivityLogin pushes the mobile number in
 * through userMobile, and the user either types the code or has it filled from an incoming SMS. A
 * click then hands the mobile number, the code and the stored registration id to the login
 * presenter. The fragment is that presenter's view, so showProgress, hideProgress and the result
 * methods are its callbacks. On success it locks the buttons, saves device info, sets an alarm and
 * moves the activity on after three seconds. A static helper requests any missing storage, SMS and
 * location permissions.
 */
package com.ixbevex.gipsi.activities.loginmodule.loginfragments;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.loginmodule.ActivityLogin;
import com.ixbevex.gipsi.activities.loginmodule.interfaces.Login;
import com.ixbevex.gipsi.activities.loginmodule.loginImpl.LoginPresenterImpl;
import com.ixbevex.gipsi.receivers.AppSyncReceiver;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.DeviceUtils;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class FragmentOTP extends Fragment implements View.OnClickListener, ActivityLogin.UserMobile, Login.LoginView {

    private static final String TAG = "FragmentOTP";

    private Button nextButton;
    private ActivityLogin activityLogin;
    private String mobile;
    private Button resendButton;
    private EditText editTextOtp;
    private SavedSharedPreferences sharedPreferences;
    private Utility utility;
    private Login.LoginPresenter presenter;
    /**
     * Built once in onCreate and reused by every onResume registration.
     */
    private IntentFilter filter;

    private boolean isKeyboardVisible;
    private LinearLayout linearResend, linearVisible;
    private Button nextButtonVisible;
    private ImageView hexaImageview;

    /**
     * Registered only between onResume and onPause, so codes arriving while the fragment is paused
     * are not filled in; each PDU in the "pdus" extra becomes one SmsMessage.
     */
    BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "onReceive: ");
            if (intent.getAction().equals(SMS_RECEIVED)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // Get sms list
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    SmsMessage[] messages = new SmsMessage[pdus.length];
                    for (int i = 0; i < pdus.length; i++) {
                        messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    }

                    // Keep only the digits of each message body and put them into the OTP field
                    for (SmsMessage message : messages) {
                        String strMessageBody = message.getDisplayMessageBody();
                        // For example, "Code 4821" becomes "4821", which is four characters and
                        // triggers the watcher's submit, while "OTP 4821 valid 10 min" becomes
                        // "482110", six characters, and does not submit.
                        strMessageBody = strMessageBody.replaceAll("\\D+", "");
                        Log.e(TAG, "onReceive: OTP received");
                        if (editTextOtp != null) {
                            // Each message overwrites the field, so with several messages in one
                            // broadcast only the last one's digits remain, but every setText still
                            // runs the watcher.
                            editTextOtp.setText(strMessageBody);
                        }
                    }
                }
            }
        }
    };

    /**
     * Reads shared preferences and the utility from the application singleton, so AppController
     * must be set up before this fragment is constructed.
     */
    public FragmentOTP() {
        sharedPreferences = AppController.getInstance().getSharedPreferences();
        utility = AppController.getInstance().getUtility();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment itself is the presenter's view; the cast below means it only works inside
        // ActivityLogin, which is then told to deliver the mobile number through userMobile.
        presenter = new LoginPresenterImpl(this);
        activityLogin = (ActivityLogin) getActivity();
        activityLogin.setMobileListener(this);
        // Priority 1000 places this receiver ahead of lower-priority receivers of the same ordered
        // broadcast.
        filter = new IntentFilter(SMS_RECEIVED);
        filter.setPriority(1000);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent the layout root's params are not resolved against the container.
        return inflater.inflate(R.layout.fragment_otp, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nextButton = view.findViewById(R.id.nextButton);
        resendButton = view.findViewById(R.id.resendButton);
        editTextOtp = view.findViewById(R.id.edittextOTP);
        linearResend = view.findViewById(R.id.linearResend);
        linearVisible = view.findViewById(R.id.linearVisible);
        nextButtonVisible = view.findViewById(R.id.nextButtonVisible);
        Utility.setTintColorToView(editTextOtp, getResources().getColor(R.color.white));
        editTextOtp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Exactly four characters submits, whether typed or filled from an SMS. One click
                // posts login once (performClick ignores the disabled state).
                if (s.length() == 4) {
                    nextButton.performClick();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Both next buttons and the resend button share onClick, which branches on the view id.
        nextButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        nextButtonVisible.setOnClickListener(this);
    }

    @Override
    public void onLoginSuccess(String message) {
        Log.e(TAG, "onLoginSuccess: " + message);
        // Success disables all three buttons so no further login or resend can be sent, and swaps
        // the resend row for the visible row under a green tick.
        utility.showToast("OTP verification done");
        ImageView imageView = getView().findViewById(R.id.hexaImageView);
        imageView.setImageResource(R.drawable.green_tick);
        nextButtonVisible.setEnabled(false);
        linearResend.setVisibility(View.GONE);
        linearVisible.setVisibility(View.VISIBLE);
        nextButton.setEnabled(false);
        resendButton.setEnabled(false);
        new DeviceUtils().saveDeviceInfo(activityLogin);

        // The Handler binds to the calling thread's looper, so next() runs on that thread 3000 ms
        // later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activityLogin.next();
            }
        }, 3000);
        setAlarmToStoreAppsUsage();

    }

    /**
     * Delegates scheduling to AppSyncReceiver.setAlarm with the values 13 and 0, using the hosting
     * activity as context.
     */
    private void setAlarmToStoreAppsUsage() {
        AppSyncReceiver appSyncReceiver = new AppSyncReceiver();
        appSyncReceiver.setAlarm(getActivity(), 13, 0);
    }

    @Override
    public void showProgress() {
        // Disabling every button keeps repeated clicks from sending overlapping requests while the
        // image animates.
        nextButton.setEnabled(false);
        resendButton.setEnabled(false);
        nextButtonVisible.setEnabled(false);
        // Cached so hideProgress can stop the animation later.
        hexaImageview = getView().findViewById(R.id.hexaImageView);
        Animation animation = AnimationUtils.loadAnimation(activityLogin, R.anim.show_progress_imageview);
        hexaImageview.startAnimation(animation);
    }

    @Override
    public void hideProgress() {
        nextButton.setEnabled(true);
        resendButton.setEnabled(true);
        nextButtonVisible.setEnabled(true);
        // hideProgress can run before showProgress has cached the view; then only the buttons are
        // re-enabled.
        if (hexaImageview != null)
            hexaImageview.clearAnimation();
    }

    @Override
    public void invalidMobile() {

    }

    @Override
    public void userBlocked() {
        AppController.getInstance().getUtility().showBlocked(activityLogin, 3);
    }

    @Override
    public void onLoginError(String message) {
        utility.showToast(message);
    }

    @Override
    public void onClick(View v) {
        Log.e(TAG, "onClick: " + mobile);
        if (!utility.isConnectingToInternet()) {
            utility.showInternetToast();
            return;
        }
        if (v.getId() == R.id.nextButton || v.getId() == R.id.nextButtonVisible) {
            activityLogin.hideKeyBoard();
            if (!TextUtils.isEmpty(mobile)) {
                // The code is trimmed, so surrounding spaces do not reach the presenter.
                presenter.login(mobile, editTextOtp.getText().toString().trim(), sharedPreferences.getRegistrationId());
            } else {
                utility.showToast("Provide mobile number");
            }
        } else {
            if (!TextUtils.isEmpty(mobile)) {
                // Every generator callback calls hideProgress to re-enable the buttons; only
                // success and failure show a toast.
                presenter.callForOtp(mobile, new Login.OTPGenrator() {
                    @Override
                    public void onOTPGenerated(String message) {
                        hideProgress();
                        utility.showToast(" OTP sent successfully");
                    }

                    @Override
                    public void onOTPFailed(String message) {
                        hideProgress();
                        utility.showToast(message);
                    }

                    @Override
                    public void otpReceived(String otp) {
                        hideProgress();
                    }
                });
            } else {
                utility.showToast("Provide mobile number");
            }
        }
    }

    @Override
    public void userMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only senders holding BROADCAST_SMS can deliver to this receiver. Pairing it with onPause
        // keeps registrations matched, since unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        getActivity().registerReceiver(smsReceiver, filter, Manifest.permission.BROADCAST_SMS, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(smsReceiver);
    }

    /**
     * The platform's incoming-SMS broadcast action, used both for the filter and for the action
     * check in onReceive.
     */
    public static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    private static final int MY_PERMISSIONS_REQUEST_READ_SMS = 14525;

    /**
     * Checks four permissions and collects the ungranted ones in the order storage, SMS, fine
     * location, coarse location. It requests them all at once with request code 1 and returns
     * false, or returns true only when all four are already granted. For example, if only READ_SMS
     * is missing, the array is that single permission and the result is false.
     */
    public static boolean checkAndRequestPermissions(Activity context) {

        int permissionReadSMS = ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_SMS);
        int permissionCoarseLocation = ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        int permissionFineLocation = ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionWriteStorage = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (permissionWriteStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (permissionReadSMS != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_SMS);
        }

        if (permissionFineLocation != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (permissionCoarseLocation != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(context, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
            return false;
        }

        return true;
    }

}
