// Stand-in for the Facebook login SDK: there is no Facebook sign-in here, so a login answers at once with a session made on the device.
package com.facebook.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.security.SecureRandom;
import java.util.Collection;
import java.util.UUID;

/**
 * The user id is a random number made on first use and kept in the SharedPreferences file
 * "facebook_session"; each login gets a new random token. The registered callback runs on the main
 * thread.
 */
public class LoginManager {
    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        SharedPreferences preferences = fragment.getActivity().getSharedPreferences("facebook_session", Context.MODE_PRIVATE);
        long userId = preferences.getLong("user_id", 0L);
        if (userId == 0L) {
            do {
                userId = new SecureRandom().nextLong() & Long.MAX_VALUE;
            } while (userId == 0L);
            preferences.edit().putLong("user_id", userId).commit();
        }
        final LoginResult result = new LoginResult(new AccessToken(UUID.randomUUID().toString(), String.valueOf(userId)));
        final FacebookCallback<LoginResult> target = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onSuccess(result);
                }
            }
        });
    }
}
