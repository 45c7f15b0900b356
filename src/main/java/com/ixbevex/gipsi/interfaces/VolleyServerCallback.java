package com.ixbevex.gipsi.interfaces;

import org.json.JSONObject;

/**
 * Results of a VolleyServerCall request. The int is the request code the caller passed in.
 */
public interface VolleyServerCallback {

    void onSuccess(JSONObject result, int requestCode);

    // result may be null
    void onFailure(JSONObject result, int requestCode);

    void onJsonException(String message, int requestCode);

    void onInvalidAccessToken(String message, int requestCode);
}
