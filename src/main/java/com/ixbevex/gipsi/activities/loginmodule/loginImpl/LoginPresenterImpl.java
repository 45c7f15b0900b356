/*
 * Checks user input before it reaches the login interactor and passes interactor results back to
 * the view. It builds its own interactor and registers itself as that interactor's listener.
 * Code-request results skip this class and go straight to the OTPGenrator the caller passes in.
 */
package com.ixbevex.gipsi.activities.loginmodule.loginImpl;

import android.text.TextUtils;

import com.ixbevex.gipsi.activities.loginmodule.interfaces.Login;

public class LoginPresenterImpl implements Login.LoginInteractor.OnLoginFinishedListener , Login.LoginPresenter {
    private final Login.LoginInteractor loginInteractor;
    private final Login.LoginView loginView;

    public LoginPresenterImpl(Login.LoginView loginView) {
        this.loginView = loginView;
        this.loginInteractor = new LoginInteractorImpl(this);
    }

    /**
     * A number must be exactly 10 characters: "9876543210" is sent on, while 9 or 11 characters,
     * or null, reach invalidMobile.
     */
    @Override
    public void callForOtp(String mobile , Login.OTPGenrator otpGenerator) {
        if(mobile!=null && mobile.length()==10){
            if (loginView!=null)
                loginView.showProgress();
            loginInteractor.callForOtp(mobile , otpGenerator);
        }else {
            loginView.invalidMobile();
        }
    }

    @Override
    public void login(String mobile,String otp,String token) {
        // Only the code is checked, and it must have exactly 4 characters; the mobile number is
        // passed on unchecked.
        if(!TextUtils.isEmpty(otp) && otp.length()==4){
            if (loginView!=null)
                loginView.showProgress();
            loginInteractor.callForLogin(mobile , otp , token);
        }else {
            loginView.onLoginError("OTP is required");
        }
    }

    @Override
    public void onLoginSuccess(String mobileNo) {
        if (loginView!=null)
            loginView.hideProgress();
        loginView.onLoginSuccess(mobileNo);
    }

    @Override
    public void onLoginFailed(String message) {
        if (loginView!=null)
            loginView.hideProgress();
        loginView.onLoginError(message);
    }

    /**
     * Unlike the other result handlers this one calls the view without a null check.
     */
    @Override
    public void onBlocked() {
        loginView.hideProgress();
        loginView.userBlocked();
    }

}
