package com.ixbevex.gipsi.fragments.connect;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.ActivityConnect;
import com.ixbevex.gipsi.interfaces.VolleyServerCallback;
import com.ixbevex.gipsi.networkcalls.VolleyServerCall;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.URLs;
import com.ixbevex.gipsi.utils.Utility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared end of the three connect pages: once the provider's sign-in gives an account, it is sent
 * to the server; on success the account is marked connected and ActivityConnect moves on, on any
 * failure the page closes with a message.
 */
public abstract class ConnectBaseFragment extends Fragment implements VolleyServerCallback {

    private static final int CONNECT = 1701;
    protected Utility utility = AppController.getInstance().getUtility();
    protected SavedSharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences();
    protected ProgressBar progressBar;
    protected TextView messageTextView;

    /**
     * Provider name sent to the server: "facebook", "twitter" or "instagram".
     */
    protected abstract String getProvider();

    /**
     * Stores the connect flag and hides the provider's button on ActivityConnect.
     */
    protected abstract void markConnected(ActivityConnect activityConnect);

    protected void bindViews(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.connectProgress);
        messageTextView = (TextView) view.findViewById(R.id.connectMessage);
    }

    protected void postConnect(String socialId, String userName, String token) {
        if (!isAdded()) {
            return;
        }
        if (!utility.isConnectingToInternet()) {
            failed(getString(R.string.no_internet_connection));
            return;
        }
        if (messageTextView != null) {
            messageTextView.setText(R.string.connect_saving);
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("provider", getProvider());
        params.put("social_id", socialId);
        params.put("username", userName);
        params.put("access_token", token);
        new VolleyServerCall(this).postCall(URLs.URL_CONNECT, params, CONNECT);
    }

    /**
     * Shows the reason and closes this page, back to the connect buttons.
     */
    protected void failed(String message) {
        if (!isAdded()) {
            return;
        }
        utility.showToast(message != null ? message : getString(R.string.connect_failed));
        getActivity().onBackPressed();
    }

    @Override
    public void onSuccess(JSONObject jsonObject, int REQUEST_CODE) {
        if (REQUEST_CODE != CONNECT || !isAdded()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        messageTextView.setText(R.string.connect_done);
        ActivityConnect activityConnect = ActivityConnect.getInstance();
        markConnected(activityConnect);
        activityConnect.setFragment();
    }

    @Override
    public void onFailure(JSONObject jsonObject, int REQUEST_CODE) {
        String message = null;
        if (jsonObject != null) {
            JSONArray messages = jsonObject.optJSONArray("message");
            message = messages != null ? messages.optString(0, null) : jsonObject.optString("message", null);
        }
        failed(message);
    }

    @Override
    public void onJsonException(String message, int REQUEST_CODE) {
        failed(message);
    }

    @Override
    public void onInvalidAccessToken(String message, int REQUEST_CODE) {
        failed(message);
    }
}
