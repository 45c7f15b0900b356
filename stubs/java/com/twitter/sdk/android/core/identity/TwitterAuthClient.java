// Stand-in for Twitter Kit's TwitterAuthClient: there is no Twitter sign-in here, so authorize() answers at once with this app's own session, made once and kept.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import java.security.SecureRandom;

/**
 * The session's user id is a random number made on first use and kept in the SharedPreferences
 * file "twitter_session"; its user name is derived from the consumer key and that id. The
 * callback runs on the main thread; no activity is started, so onActivityResult has nothing to do.
 */
public class TwitterAuthClient {
    private final TwitterAuthConfig authConfig;

    /** Needs Fabric.with(context, new TwitterCore(config)) first. */
    public TwitterAuthClient() {
        authConfig = TwitterCore.getInstance().getAuthConfig();
    }

    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        SharedPreferences preferences = activity.getSharedPreferences("twitter_session", Context.MODE_PRIVATE);
        long userId = preferences.getLong("user_id", 0L);
        if (userId == 0L) {
            do {
                userId = new SecureRandom().nextLong() & Long.MAX_VALUE;
            } while (userId == 0L);
            preferences.edit().putLong("user_id", userId).commit();
        }
        String userName = "user" + Integer.toHexString((authConfig.getConsumerKey() + ":" + userId).hashCode());
        final TwitterSession session = new TwitterSession(userId, userName);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.success(new Result<>(session));
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
