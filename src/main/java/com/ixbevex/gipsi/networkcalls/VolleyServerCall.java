/*
 * Sends HTTP requests through Volley and reports each parsed reply or transport error to one
 * VolleyServerCallback, tagged with the caller's request number. Each public method builds a
 * request: a form POST, a GET, a JSON POST, or a base64 image POST. Every request sends the stored
 * user access token as the Authorization header. When a reply arrives, its boolean "error" field
 * chooses the path: false calls onSuccess, and true checks "error_code", sending
 * invalid_access_token to onInvalidAccessToken and anything else to onFailure. Unparseable replies
 * and Volley errors both end at onJsonException, so callers sharing one instance tell replies
 * apart only by the request number.
 */
package com.ixbevex.gipsi.networkcalls;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.interfaces.VolleyServerCallback;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.CompressImage;
import com.ixbevex.gipsi.utils.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyServerCall {
    /**
     * Holds the simple class name; it is the log tag and also the tag under which postCall,
     * getCall, postWithJSON and jsonRequest queue their requests.
     */
    private String TAG = getClass().getSimpleName();
    private VolleyServerCallback callback;
    private CompressImage image;
    private Utility utility = AppController.getInstance().getUtility();
    /**
     * uploadImage puts this in front of a non-empty image string to make a data URI; it never adds
     * it to an empty or null image.
     */
    private final String prefix = "data:image/jpeg;base64,";
    /**
     * Only uploadImage's failure branch writes this, and it is an instance field, so a reply
     * without "message" leaves the value from an earlier upload on this instance (null at first).
     */
    private String message;

    /**
     * The single callback given here receives the results of every request made through this
     * instance.
     */
    public VolleyServerCall(VolleyServerCallback callback) {
        this.callback = callback;
        image = new CompressImage();
    }

    /**
     * Sends a form-encoded POST; the map itself is returned from getParams when Volley builds the
     * body, so entries changed after this call but before sending are included.
     */
    public void postCall(String URL, final Map<String, String> map, final int REQ_NUM) {
        Log.e(TAG, "VolleyServerCall\t url - " + URL);
        Log.e(TAG, "VolleyServerCall\t map - " + map);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "response " + response);
                // Starts as true so that if parsing is skipped, the outcome is never read as
                // success.
                boolean error = true;
                JSONObject jsonObject = null;
                try {
                    // Either a body that is not a JSON object or a missing or non-boolean "error"
                    // throws here, and the catch below reports a generic internal error instead of
                    // the body.
                    jsonObject = new JSONObject(response);
                    error = jsonObject.getBoolean("error");
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onJsonException(utility.getString(R.string.internal_error), REQ_NUM);
                    return;
                }

                // Example: {"error":false} calls onSuccess;
                // {"error":true,"error_code":"invalid_access_token","message":"m"} calls
                // onInvalidAccessToken("m"); {"error":true} calls onFailure with the whole object.
                if (!error) {
                    if (jsonObject != null) {
                        callback.onSuccess(jsonObject, REQ_NUM);
                    }
                } else {
                    String errorMessage = "";
                    // Stays empty when the reply has no "error_code", and an empty string does not
                    // match the token code, so such replies reach onFailure.
                    String error_code = "";
                    try {
                        assert jsonObject != null;
                        if (jsonObject != null)
                            error_code = jsonObject.getString("error_code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The resource text is only a default; a server "message" replaces it below,
                    // and errorMessage is used only on the invalid-token path.
                    errorMessage = utility.getString(R.string.internal_error);
                    if (jsonObject != null) {
                        try {
                            errorMessage = jsonObject.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // matches() needs the whole string to match, and this literal has no regex
                    // metacharacters, so only the exact code "invalid_access_token" passes.
                    if (error_code.matches("invalid_access_token")) {
                        callback.onInvalidAccessToken(errorMessage, REQ_NUM);
                    } else
                        callback.onFailure(jsonObject, REQ_NUM);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyErrors(error, REQ_NUM);
            }
        }) {
            // Headers are built when Volley sends the request, so the token is whatever is stored
            // at that moment, not at the time of this call.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headerMap = new HashMap<String, String>();
                headerMap.put("Authorization", AppController.getInstance().getSharedPreferences().getUserAccessToken());

                return headerMap;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Log.e(TAG, "getParams: " + map);
                return map;
            }
        };
        // Goes through addReqToQueue, which sets the timeout and retry policy before handing the
        // request to the app-wide queue.
        addReqToQueue(stringRequest, TAG);
    }

    /**
     * Same reply handling as postCall, but the request carries no body, so any parameters must
     * already be in the URL.
     */
    public void getCall(String URL, int REQ_NUM) {
        Log.e(TAG, "VolleyServerCall\t url - " + URL);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "response " + response);
                boolean error = true;
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    if (jsonObject == null)
                        return;
                    error = jsonObject.getBoolean("error");
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onJsonException(utility.getString(R.string.internal_error), REQ_NUM);
                    return;
                }
                if (!error) {
                    if (jsonObject != null) {
                        callback.onSuccess(jsonObject, REQ_NUM);
                    }
                } else {
                    String errorMessage = "";
                    String error_code = "";
                    try {
                        assert jsonObject != null;
                        if (jsonObject != null)
                            error_code = jsonObject.getString("error_code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    errorMessage = utility.getString(R.string.internal_error);
                    if (jsonObject != null) {
                        try {
                            errorMessage = jsonObject.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (error_code.matches("invalid_access_token")) {
                        callback.onInvalidAccessToken(errorMessage, REQ_NUM);
                    } else
                        callback.onFailure(jsonObject, REQ_NUM);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyErrors(error, REQ_NUM);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headerMap = new HashMap<String, String>();
                headerMap.put("Authorization", AppController.getInstance().getSharedPreferences().getUserAccessToken());

                return headerMap;
            }
        };
        addReqToQueue(stringRequest, TAG);
    }

    private void addReqToQueue(StringRequest request, String tag) {
        // 10000 ms timeout and 0 retries, so a request gets one attempt; the backoff multiplier
        // has no effect when no retry happens.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Accepts only StringRequest, so the JSON methods cannot use it and set up their own
        // queueing instead.
        AppController.getInstance().addToRequestQueue(request, tag);
    }


    /**
     * Maps the Volley error subclass to a resource message. NoConnectionError is a subclass of
     * NetworkError, so it has to be tested first or it would get the generic network text.
     */
    private void volleyErrors(VolleyError error, int REQ_NUM) {
        String msg = null;
        Log.e(TAG, "volleyErrors: error = " + error);
        if (error instanceof TimeoutError) {
            msg = utility.getString(R.string.timeOutError);
        } else if (error instanceof NoConnectionError) {
            msg = utility.getString(R.string.noConnectionError);
        } else if (error instanceof AuthFailureError) {
            msg = utility.getString(R.string.authFailureError);
        } else if (error instanceof ServerError) {
            msg = utility.getString(R.string.serverError);
        } else if (error instanceof NetworkError) {
            msg = utility.getString(R.string.networkError);
        } else if (error instanceof ParseError) {
            msg = utility.getString(R.string.parseError);
        }
        // Any error type not listed leaves msg null, and null is passed on; transport failures
        // share onJsonException with reply-parse failures.
        callback.onJsonException(msg, REQ_NUM);

    }

    /**
     * Sends jsonObject as the JSON body. It is queued through utility instead of addReqToQueue,
     * and this method sets no retry policy of its own.
     */
    public void postWithJSON(final String url, JSONObject jsonObject, final int REQ_NUM) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "response " + response);
                boolean error = true;
                try {
                    // The catch covers Exception, so a missing or non-boolean "error" is reported
                    // as an internal error.
                    error = response.getBoolean("error");
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onJsonException(utility.getString(R.string.internal_error), REQ_NUM);
                    return;
                }
                if (!error) {
                    callback.onSuccess(response, REQ_NUM);
                } else {
                    String errorMessage = "";
                    String error_code = "";
                    try {
                        assert response != null;
                        // There is no null check here; the object has already been used
                        // successfully above in getBoolean.
                        error_code = response.getString("error_code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    errorMessage = utility.getString(R.string.internal_error);
                    try {
                        errorMessage = response.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (error_code.matches("invalid_access_token")) {
                        callback.onInvalidAccessToken(errorMessage, REQ_NUM);
                    } else
                        callback.onFailure(response, REQ_NUM);
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyErrors(error, REQ_NUM);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headerMap = new HashMap<String, String>();

                headerMap.put("Authorization", AppController.getInstance().getSharedPreferences().getUserAccessToken());

                return headerMap;
            }
        };

        utility.addToRequestQueue(jsonObjectRequest, TAG);
    }

    /**
     * Posts one image as base64 form data, optionally with a record id. An id of 0 leaves the "id"
     * parameter out entirely.
     */
    public void uploadImage(final int id, final String imageString, String URL, final int REQ_NUM) {

        Log.e(TAG, "ImageUploadServerCall\t filePath - " + imageString);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "response:" + response);
                        JSONObject jsonObject = null;
                        boolean error = true;
                        try {
                            // Only JSONException is caught here, unlike postCall and getCall.
                            jsonObject = new JSONObject(response.toString());
                            error = jsonObject.getBoolean("error");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Unlike the other methods, this passes the raw response body to
                            // onJsonException rather than the internal-error resource text.
                            callback.onJsonException(response, REQ_NUM);
                            return;
                        }
                        if (!error) {
                            if (jsonObject != null) {
                                callback.onSuccess(jsonObject, REQ_NUM);
                            }
                        } else {

                            String error_code = "";
                            try {
                                assert jsonObject != null;
                                message = jsonObject.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                // The object is non-null at this point, because a parse failure
                                // has already returned above.
                                error_code = jsonObject.getString("error_code");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (error_code.matches("invalid_access_token")) {
                                callback.onInvalidAccessToken(message, REQ_NUM);
                            } else {
                                callback.onFailure(jsonObject, REQ_NUM);
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "error" + error.getMessage());
                        volleyErrors(error, REQ_NUM);

                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                //Authorization Key
                params.put("Authorization", AppController.getInstance().getSharedPreferences().getUserAccessToken());

                Log.e(TAG, "Images upload header map \t" + params.keySet().toString());


                return params;

            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                HashMap<String, String> params = new HashMap<>();
                // Example: id 5 and "abc" give {id=5, image=data:image/jpeg;base64,abc}; id 0 and
                // null give {image=}.
                if (id != 0)
                    params.put("id", String.valueOf(id));
                // matches("") is true only for the empty string, so both null and "" send an empty
                // image value.
                if (imageString == null || imageString.matches("")) {
                    params.put("image", "");
                } else {
                    params.put("image", prefix + imageString);
                }
                Log.e(TAG, "Images upload map \t" + params.toString());

                return params;
            }

        };
        // Builds a fresh RequestQueue on every upload instead of using the shared app queue, so
        // cancelling by TAG on the shared queue does not reach these requests.
        RequestQueue requestQueue = Volley.newRequestQueue(AppController.getInstance());
        // One retry allows two attempts. With Volley's default multiplier of 1, the retry's
        // timeout grows to 10000 + 10000×1 = 20000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);

    }

    /**
     * Same reply routing as postWithJSON, but it logs the request and sets the Content-Type header
     * explicitly. It also queues on the shared app queue with the no-retry policy.
     */
    public void jsonRequest(final String url, final JSONObject json, final int req_num) {

        Log.e(TAG, "VolleyServerCall\t url - " + url);
        Log.e(TAG, "VolleyServerCall\t json - " + json);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "response:" + response);
                boolean error = true;
                try {
                    // Only JSONException is caught; a reply without a readable "error" ends at
                    // onJsonException.
                    error = response.getBoolean("error");
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onJsonException(utility.getString(R.string.internal_error), req_num);
                    return;
                }

                if (!error) {
                    // The reply has already been read through getBoolean above, so this check only
                    // guards the callback.
                    if (response != null) {
                        callback.onSuccess(response, req_num);
                    }
                } else {

                    String error_code = "";
                    try {
                        error_code = response.getString("error_code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This default stays when "message" is absent, and only the invalid-token
                    // branch uses it.
                    String errorMessage = utility.getString(R.string.internal_error);
                    try {
                        errorMessage = response.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (error_code.matches("invalid_access_token")) {
                        callback.onInvalidAccessToken(errorMessage, req_num);
                    } else {
                        callback.onFailure(response, req_num);
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyServerCall", "error" + error.getMessage());
                volleyErrors(error, req_num);

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headerMap = new HashMap<String, String>();

                headerMap.put("Authorization", AppController.getInstance().getSharedPreferences().getUserAccessToken());
                // Declares a JSON body with UTF-8 encoding alongside the token. The other methods
                // send only Authorization.
                headerMap.put("Content-Type", "application/json; charset=utf-8");

                Log.e(TAG, "header in call" + headerMap.keySet());

                return headerMap;
            }
        };
        // This is addReqToQueue's policy (10 s, no retries), written out here because that helper
        // only takes a StringRequest.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
    }
}
