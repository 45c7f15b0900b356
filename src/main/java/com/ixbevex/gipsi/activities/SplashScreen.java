package com.ixbevex.gipsi.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.ixbevex.gipsi.activities.loginmodule.ActivityLogin;
import com.ixbevex.gipsi.gcm.RegistrationIntentService;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;

/**
 * Launcher. Starts the GCM registration (login sends its token as gcm_id) and routes the user to
 * the first screen that applies, then finishes.
 */
public class SplashScreen extends AppCompatActivity {

    private SavedSharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, RegistrationIntentService.class));
        startActivity(new Intent(this, getNextScreen()));
        finish();
    }

    private Class<?> getNextScreen() {
        if (sharedPreferences.getDeleteUser()) {
            return ApprovalPendingScreen.class;
        }
        if (TextUtils.isEmpty(sharedPreferences.getUserAccessToken())) {
            return ActivityLogin.class;
        }
        // Same routing as ActivityLogin.next() and the connect screen's skip.
        if (sharedPreferences.getConnectStatusFB() && sharedPreferences.getConnectStatusInstagram()
                && sharedPreferences.getConnectStatusTwitter()) {
            return sharedPreferences.getUpdated() ? HomeScreenActivity.class : ActivityRegistration.class;
        }
        return ActivityConnect.class;
    }
}
