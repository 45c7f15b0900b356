/*
 * Signs the user in to Facebook as soon as the view is created and hands the user id and access
 * token to postConnect, which posts them to the server. onCreateView registers a callback on the
 * shared LoginManager and then starts the login with only the public_profile permission, passing
 * this fragment so the result comes back to this fragment's onActivityResult. That method must
 * forward the result to callbackManager, or the callback never fires. Cancel or error ends in
 * failed, which shows a message and closes the page; a server success calls markConnected to store
 * the flag and hide the Facebook button.
 */
package com.ixbevex.gipsi.fragments.connect;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.ActivityConnect;

import java.util.Collections;

/**
 * Connects the user's Facebook account through the Facebook login.
 */
public class ConnectFB extends ConnectBaseFragment {

    /**
     * Created with the fragment so it exists before onCreateView registers it; the same instance
     * must receive the result in onActivityResult.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connect, container, false);
        bindViews(view);
        messageTextView.setText(getString(R.string.connect_signing_in, getString(R.string.connect_facebook)));
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // This login result carries no user name, so an empty string is sent as username.
                postConnect(loginResult.getAccessToken().getUserId(), "", loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                failed(getString(R.string.connect_cancelled));
            }

            @Override
            public void onError(FacebookException error) {
                // If the exception has no message, failed falls back to the generic connect_failed
                // text.
                failed(error.getMessage());
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(this, Collections.singletonList("public_profile"));
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the registered FacebookCallback never receives the login result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected String getProvider() {
        return "facebook";
    }

    @Override
    protected void markConnected(ActivityConnect activityConnect) {
        sharedPreferences.setConnectStatusFB(true);
        activityConnect.fbButton.setVisibility(View.GONE);
    }
}
