// Stand-in for Play services' GoogleApiClient: connects at once to the on-device stand-ins of Places and App Indexing.
package com.google.android.gms.common.api;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * connect() finishes on the main looper (isConnected() turns true there). A client built with
 * enableAutoManage connects when its activity starts and disconnects when it stops.
 */
public final class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final List<Api> apis;
    private FragmentActivity autoManageActivity;
    private AutoManager autoManager;
    private volatile boolean connecting;
    private volatile boolean connected;

    private GoogleApiClient(List<Api> apis) {
        this.apis = apis;
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A disconnect() before this runs cancels the connection.
                if (connecting) {
                    connecting = false;
                    connected = true;
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Ends the automatic management and disconnects the client. */
    public void stopAutoManage(FragmentActivity activity) {
        if (autoManageActivity == activity && autoManager != null) {
            activity.getLifecycle().removeObserver(autoManager);
            autoManageActivity = null;
            autoManager = null;
        }
        disconnect();
    }

    @Override
    public String toString() {
        return "GoogleApiClient" + apis + (connected ? " connected" : " not connected");
    }

    /** Follows the managing activity: connected while it is started. */
    private class AutoManager implements LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        void onStart() {
            connect();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        void onStop() {
            disconnect();
        }
    }

    public static final class Builder {
        private final List<Api> apis = new ArrayList<>();
        private FragmentActivity autoManageActivity;

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        /** The listener is never called: the stand-in always connects. */
        public Builder enableAutoManage(FragmentActivity activity, int clientId,
                                        OnConnectionFailedListener unresolvedConnectionFailedListener) {
            autoManageActivity = activity;
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(new ArrayList<>(apis));
            if (autoManageActivity != null) {
                client.autoManageActivity = autoManageActivity;
                client.autoManager = client.new AutoManager();
                // An observer added to an already started activity receives ON_START at once.
                autoManageActivity.getLifecycle().addObserver(client.autoManager);
            }
            return client;
        }
    }
}
