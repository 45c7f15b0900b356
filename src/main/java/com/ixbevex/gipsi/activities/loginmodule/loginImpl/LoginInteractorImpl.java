/*
 * Runs the network side of phone-number login: one request asks the server to send a one-time
 * code, and a second request sends the number, code and push id and turns the reply into a stored
 * user profile. Each request carries a mode code that the HTTP helper passes back to the
 * callbacks. Code requests get their own anonymous callback that reports to the caller's
 * OTPGenrator. Login requests use this object as the callback, so their results reach the listener
 * given to the constructor. A successful login saves the access token and the parsed user in
 * shared preferences before it notifies the listener.
 */
package com.ixbevex.gipsi.activities.loginmodule.loginImpl;

import android.util.Log;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.loginmodule.GipsiUser;
import com.ixbevex.gipsi.activities.loginmodule.interfaces.Login;
import com.ixbevex.gipsi.interfaces.VolleyServerCallback;
import com.ixbevex.gipsi.networkcalls.VolleyServerCall;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.URLs;
import com.ixbevex.gipsi.utils.Utility;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginInteractorImpl implements Login.LoginInteractor , VolleyServerCallback{
    /**
     * Mode codes passed to postCall and returned in each callback's requestmode, so a shared
     * callback can tell which request answered.
     */
    private static final int LOGIN = 2;
    private static final int OTP =  3;
    private Login.LoginInteractor.OnLoginFinishedListener mListener;
    private SavedSharedPreferences sharedPreferences;
    /**
     * Starts at the OTP mode value (3). It is set to 0 or 2 when the server reports an inactive
     * account, the same value written to Utility.accountFlag.
     */
    public static int flag = OTP;
    private static final String TAG = "LoginInteractor";

    public LoginInteractorImpl(OnLoginFinishedListener mListener) {
        this.mListener = mListener;
        sharedPreferences = AppController.getInstance().getSharedPreferences();
    }

    /**
     * Code-request replies never reach this class's own callbacks. On success the "mobile" inside
     * "data" goes to onOTPGenerated, and any error path ends in onOTPFailed.
     */
    @Override
    public void callForOtp(String mobileNo , final Login.OTPGenrator otpGenerator) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobileNo);
        new VolleyServerCall(new VolleyServerCallback() {

            @Override
            public void onSuccess(JSONObject jsonObject, int requestmode) {
                try {
                    JSONObject data = jsonObject.getJSONObject("data");
                    otpGenerator.onOTPGenerated(data.getString("mobile"));
                } catch (JSONException e) {
                    otpGenerator.onOTPFailed(AppController.getInstance().getString(R.string.internal_error));
                }
            }

            @Override
            public void onFailure(JSONObject jsonObject, int requestmode) {
                try {
                    otpGenerator.onOTPFailed(jsonObject.getString("message"));
                } catch (JSONException e) {
                    otpGenerator.onOTPFailed(AppController.getInstance().getString(R.string.internal_error));
                    e.printStackTrace();
                }

            }

            @Override
            public void onJsonException(String message, int requestmode) {
                otpGenerator.onOTPFailed(message);
            }

            @Override
            public void onInvalidAccessToken(String message, int requestmode) {
                otpGenerator.onOTPFailed(message);
            }
        }).postCall(URLs.OTPCALL, params, OTP);
    }

    /**
     * The reply arrives in this object's onSuccess or onFailure with mode LOGIN.
     */
    @Override
    public void callForLogin(String mobileNo, String otp, String gcm_id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobileNo);
        params.put("otp_number", otp);
        //token
        params.put("gcm_id", gcm_id);
        Log.e(TAG, "callForLogin: "+params.keySet() );
        new VolleyServerCall(this).postCall(URLs.GIPSI_LOGIN , params , LOGIN);

    }

    /**
     * Only the LOGIN mode is handled; a success tagged with any other mode is dropped without
     * telling the listener.
     */
    @Override
    public void onSuccess(JSONObject jsonObject, int requestmode) {
        Log.e(TAG, "onSuccess: requestMode = "+requestmode);
        if (requestmode == LOGIN){
            Log.e(TAG, "onSuccess: ");
            mapIntoGipsiUserEntity(jsonObject);
        }
    }

    /**
     * The server's "message" is used when present; without it the listener gets the generic
     * internal-error string.
     */
    @Override
    public void onFailure(JSONObject jsonObject, int requestmode) {
        Log.e(TAG, "onFailure: ");
        try {
            mListener.onLoginFailed(jsonObject.getString("message"));
        } catch (JSONException e) {
            mListener.onLoginFailed(AppController.getInstance().getString(R.string.internal_error));
            e.printStackTrace();
        }
    }

    @Override
    public void onJsonException(String message, int requestmode) {
        Log.e(TAG, "onJsonException: ");
        mListener.onLoginFailed(message);
    }

    @Override
    public void onInvalidAccessToken(String message, int requestmode) {
        Log.e(TAG, "onInvalidAccessToken: ");
        mListener.onLoginFailed(message);
    }


    /**
     * When "error" is true the method ends without calling the listener. A missing "error",
     * "data", "user_details" or "token" jumps to the outer catch and reports the internal-error
     * string.
     */
    private void mapIntoGipsiUserEntity(JSONObject jsonObject) {

        try {
            if(!jsonObject.getBoolean("error")) {
                JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                JSONObject user_details = dataJsonObject.getJSONObject("user_details");
                GipsiUser gipsiUser = new GipsiUser();


                try {
                    String is_active = user_details.getString("is_active");

                    // matches() needs the whole string to equal the pattern, so "0" or "2" stops
                    // the login, while "1" or a missing field carries on to the token.
                    if (is_active.matches("0")) {

                        flag = 0;
                        Utility.accountFlag = 0;
                        mListener.onBlocked();
                        return;
                    }
                    else if (is_active.matches("2")) {

                        Utility.accountFlag = 2;
                        flag = 2;
                        mListener.onBlocked();
                        return;
                    }
                }
                catch (Exception e){e.printStackTrace();}

                // The token is stored before the optional fields are read, so a failure further
                // down still leaves the session token saved.
                sharedPreferences.setUserAccessToken(dataJsonObject.getString("token"));
                //Details
                gipsiUser.token = dataJsonObject.getString("token");


                try {
                    // These reads share one try block: if "profile_updated" is missing, the three
                    // connection flags after it keep their default values.
                    gipsiUser.isUpdated = dataJsonObject.getBoolean("profile_updated");
                    gipsiUser.isInstaConnected = dataJsonObject.getBoolean("instagram");
                    gipsiUser.isFbConnected = dataJsonObject.getBoolean("facebook");
                    gipsiUser.isTwitterConnected = dataJsonObject.getBoolean("twitter");

                }
                catch (Exception ex){ex.printStackTrace(); }

                try {
                    gipsiUser.mobile = user_details.getString("mobile");
                }
                catch (JSONException js){ js.printStackTrace();}

                try{

                    // Fields are read in order inside one try block, so a missing key (for example
                    // "email") leaves that field and every later one unset while earlier ones keep
                    // their values.
                    gipsiUser.id = user_details.getString("id");
                    gipsiUser.name = user_details.getString("name");
                    gipsiUser.email = user_details.getString("email");
                    gipsiUser.location = user_details.getString("location");
                    gipsiUser.gender = user_details.getString("gender");
                    // The date of birth is saved already converted to the display format, not in
                    // the server's format.
                    gipsiUser.dob = AppController.getInstance().getUtility().convertToDisplayDateFormat(user_details.getString("dob"));
                    gipsiUser.profileImage = user_details.getString("image");
                    gipsiUser.education = user_details.getString("education");
                    gipsiUser.marital_status = user_details.getString("marital_status");
                    gipsiUser.workingType = user_details.getString("working_type");
                    gipsiUser.points = user_details.getString("points");
                    gipsiUser.occupation = user_details.getString("occupation");
                }catch (Exception e){e.printStackTrace();}

                // The profile is saved before the listener runs, so the success handler can read
                // it back from preferences.
                sharedPreferences.setGipsiUser(gipsiUser);

                mListener.onLoginSuccess(gipsiUser.mobile);


            }

        } catch (JSONException e) {
            e.printStackTrace();
            mListener.onLoginFailed(AppController.getInstance().getApplicationContext().getString(R.string.internal_error));
        }
    }


}
