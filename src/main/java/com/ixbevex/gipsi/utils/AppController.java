/*
 * The Application subclass publishes itself in a static field in onCreate and creates its shared
 * helpers lazily on first request: Utility, SavedSharedPreferences, the greenDAO DaoMaster over
 * "gipsi-db", and the Volley queue. The getters are synchronized, so concurrent first calls from
 * services and screens still create a single instance of each. Code calling getInstance must run
 * after onCreate.
 */
package com.ixbevex.gipsi.utils;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.ixbevex.gipsi.greendao.DaoMaster;

/**
 * The application object. It holds the app-wide Utility, preferences, Volley queue and database.
 */
public class AppController extends Application {

    /**
     * Fallback Volley tag used by addToRequestQueue when the caller gives none.
     */
    public static final String TAG = AppController.class.getSimpleName();
    private static final String DATABASE_NAME = "gipsi-db";

    /**
     * True until the home screen has shown its first popup of this process.
     */
    public static boolean isFirstAfterLaunch = true;

    /**
     * Static, so it is shared by every component of the process. It is null until onCreate runs.
     */
    private static AppController mInstance;

    private RequestQueue mRequestQueue;
    private Utility utility;
    private SavedSharedPreferences sharedPreferences;
    private DaoMaster daoMaster;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any activity or service is built: their field initialisers call getInstance().
        mInstance = this;
        // The Facebook SDK is initialised once per process, at startup.
        FacebookSdk.sdkInitialize(this);
    }

    public static AppController getInstance() {
        return mInstance;
    }

    public synchronized Utility getUtility() {
        if (utility == null) {
            utility = new Utility(this);
        }
        return utility;
    }

    public synchronized SavedSharedPreferences getSharedPreferences() {
        if (sharedPreferences == null) {
            sharedPreferences = new SavedSharedPreferences(this);
        }
        return sharedPreferences;
    }

    public synchronized DaoMaster getDaoMaster() {
        if (daoMaster == null) {
            // In greenDAO, DevOpenHelper drops and recreates all tables when the schema version
            // changes.
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, DATABASE_NAME, null);
            // The writable database is opened on the first call, on whichever thread makes it.
            daoMaster = new DaoMaster(helper.getWritableDatabase());
        }
        return daoMaster;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // The application context lets the queue outlive any activity.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so every queued request carries a tag.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }
}
