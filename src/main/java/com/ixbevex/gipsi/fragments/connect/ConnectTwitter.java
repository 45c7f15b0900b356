/*
 * Signs the user in with TwitterAuthClient as soon as the view is created and sends the Twitter
 * user id and user name to postConnect, with an empty access token. authorize is started on the
 * hosting activity, so the result reaches the callback only after onActivityResult hands it to the
 * same twitterAuthClient instance. A failure shows Twitter's message and closes the page; a server
 * success calls markConnected to store the flag and hide the Twitter button.
 */
package com.ixbevex.gipsi.fragments.connect;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.ActivityConnect;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

/**
 * Connects the user's Twitter account through Twitter Kit (set up by ActivityConnect). The sign-in
 * answers on request code 140, which ActivityConnect forwards to onActivityResult.
 */
public class ConnectTwitter extends ConnectBaseFragment {

    /**
     * Kept in a field because authorize and the result forwarding must use the same instance; it
     * is null until onCreateView runs.
     */
    private TwitterAuthClient twitterAuthClient;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connect, container, false);
        bindViews(view);
        messageTextView.setText(getString(R.string.connect_signing_in, getString(R.string.connect_twitter)));
        twitterAuthClient = new TwitterAuthClient();
        twitterAuthClient.authorize(getActivity(), new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                // The numeric user id is sent as text, for example 12345 becomes "12345"; no token
                // is sent for this provider.
                postConnect(String.valueOf(result.data.getUserId()), result.data.getUserName(), "");
            }

            @Override
            public void failure(TwitterException exception) {
                failed(exception.getMessage());
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Guards results delivered while no client has been made yet.
        if (twitterAuthClient != null) {
            twitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected String getProvider() {
        return "twitter";
    }

    @Override
    protected void markConnected(ActivityConnect activityConnect) {
        sharedPreferences.setConnectStatusTwitter(true);
        activityConnect.twitterButton.setVisibility(View.GONE);
    }
}
