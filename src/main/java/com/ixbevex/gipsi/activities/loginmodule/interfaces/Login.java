package com.ixbevex.gipsi.activities.loginmodule.interfaces;

/**
 * Holds only the nested contracts of the login flow and has no state of its own.
 */
public class Login {

    /**
     * This interface is used for login presenter function like login ,
     * callForOTP etc.
     */
    public interface LoginPresenter {

        void login(String mobileNumber, String otp,String gcmToken);

        void callForOtp(String mobileNumber, OTPGenrator otpListner);
    }

    /**
     * This interface is used for login interaction .
     * it holds the nested interface OnLoginFinishedListener
     */
    public interface LoginInteractor {
        interface OnLoginFinishedListener {
            void onLoginSuccess(String message);

            void onLoginFailed(String message);

            /**
             * Called separately from onLoginFailed, so a blocked user can be handled apart from an
             * ordinary failure.
             */
            void onBlocked();
        }

        void callForLogin(String mobileNumber, String otp,String gcmToken);

        void callForOtp(String mobileNo, OTPGenrator otpGenratedListner);
    }

    /**
     * Reports the result of an OTP request. The OTP itself reaches only the number, by the
     * server's SMS, so the reply carries none and the interactor does not call otpReceived.
     */
    public interface OTPGenrator {
        void onOTPGenerated(String message);

        void onOTPFailed(String message);

        void otpReceived(String otp);
    }

    public interface LoginView {

        void showProgress();

        void hideProgress();

        void onLoginError(String message);

        void onLoginSuccess(String message);

        void userBlocked();

        void invalidMobile();
    }
}
