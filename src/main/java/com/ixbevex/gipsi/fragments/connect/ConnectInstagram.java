/*
 * Connects an Instagram account with Instagram's OAuth authorization-code flow run inside a
 * WebView. onCreateView reads the client id, secret and redirect URI from string resources and
 * loads the authorize URL with response_type=code. AuthWebViewClient watches each navigation: when
 * one starts with the redirect URI it takes the code query parameter, or the error_description on
 * refusal, instead of loading that page. requestAccessToken posts the code with the client
 * credentials to the token URL through the app's Volley queue. It then reads the token and account
 * from the JSON reply and passes them to postConnect; any parse or network error ends in failed,
 * which shows a message and closes the page.
 */
package com.ixbevex.gipsi.fragments.connect;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.ActivityConnect;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.URLs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connects the user's Instagram account with Instagram's OAuth: the authorize page runs in a
 * WebView, the code it redirects with is exchanged for an access token, and the account is sent to
 * the server.
 */
public class ConnectInstagram extends ConnectBaseFragment {

    private static final String TAG = "ConnectInstagram";
    /**
     * Set in onCreateView and read later by AuthWebViewClient and by getParams, so they must be
     * filled before the page loads.
     */
    private String clientId, clientSecret, redirectUri;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connect_instagram, container, false);
        bindViews(view);
        clientId = getString(R.string.instagram_client_id);
        clientSecret = getString(R.string.instagram_client_secret);
        redirectUri = getString(R.string.instagram_redirect_uri);
        WebView webView = (WebView) view.findViewById(R.id.instagramWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new AuthWebViewClient());
        // Uri.encode escapes characters such as ':' and '/' in the redirect URI so it stays one
        // query value; the client id is appended as it stands.
        webView.loadUrl(URLs.AUTH_URL + "client_id=" + clientId
                + "&redirect_uri=" + Uri.encode(redirectUri) + "&response_type=code");
        return view;
    }

    private class AuthWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any other page, such as the login or consent page, returns false so the WebView
            // loads it itself.
            if (!url.startsWith(redirectUri)) {
                return false;
            }
            // The redirect itself is never loaded, because returning true below stops the WebView
            // from loading it.
            Uri uri = Uri.parse(url);
            String code = uri.getQueryParameter("code");
            if (code != null) {
                // The WebView is hidden and the spinner shown while the code is exchanged for a
                // token.
                view.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                requestAccessToken(code);
            } else {
                // A redirect without a code, for example after the user denies access, fails with
                // Instagram's error_description, or with the generic text when that parameter is
                // absent.
                failed(uri.getQueryParameter("error_description"));
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the spinner whenever a page the WebView loads has finished.
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Exchanges the code for an access token. code is final because getParams, which Volley calls
     * later, reads it.
     */
    private void requestAccessToken(final String code) {
        StringRequest request = new StringRequest(Request.Method.POST, URLs.ACCESS_TOKEN_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws when access_token is missing, which lands in the
                    // JSONException branch and fails the page.
                    String token = jsonObject.getString("access_token");
                    // Older responses nest the account in "user", newer ones give "user_id".
                    JSONObject user = jsonObject.optJSONObject("user");
                    // When neither form is present, optString gives an empty id rather than
                    // throwing.
                    String userId = user != null ? user.optString("id") : jsonObject.optString("user_id");
                    // Only the nested form carries a user name; otherwise it is sent empty.
                    String userName = user != null ? user.optString("username") : "";
                    postConnect(userId, userName, token);
                } catch (JSONException e) {
                    e.printStackTrace();
                    failed(null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: " + error);
                // Passing null makes failed show the generic connect_failed text.
                failed(null);
            }
        }) {
            // Volley sends these as a form-encoded POST body: the authorization_code grant, with
            // the same redirect URI used in the authorize request.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("client_id", clientId);
                params.put("client_secret", clientSecret);
                params.put("grant_type", "authorization_code");
                params.put("redirect_uri", redirectUri);
                params.put("code", code);
                return params;
            }
        };
        // Queued on the app-wide Volley queue; by default Volley delivers both listeners on the
        // main thread.
        AppController.getInstance().addToRequestQueue(request, TAG);
    }

    @Override
    protected String getProvider() {
        return "instagram";
    }

    @Override
    protected void markConnected(ActivityConnect activityConnect) {
        sharedPreferences.setConnectStatusInstagram(true);
        activityConnect.instaButton.setVisibility(View.GONE);
    }
}
