package com.ixbevex.gipsi.services;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ixbevex.gipsi.interfaces.VolleyServerCallback;
import com.ixbevex.gipsi.networkcalls.VolleyServerCall;
import com.ixbevex.gipsi.utils.AppController;
import com.ixbevex.gipsi.utils.SavedSharedPreferences;
import com.ixbevex.gipsi.utils.URLs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the list of user-installed apps (name and package) to the server once; later starts only
 * stop the service.
 */
public class AppsSyncService extends Service implements VolleyServerCallback {

    private static final String TAG = "AppsSyncService";
    private static final int UPDATE_APPS = 1601;
    private SavedSharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences();
    private boolean isSyncing;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (sharedPreferences.getAreAppsSynced()) {
            stopSelf();
        } else if (!isSyncing) {
            try {
                isSyncing = true;
                new VolleyServerCall(this).postWithJSON(URLs.UPDATE_APPS, getInstalledApps(), UPDATE_APPS);
            } catch (JSONException e) {
                e.printStackTrace();
                stopSelf();
            }
        }
        return START_NOT_STICKY;
    }

    private JSONObject getInstalledApps() throws JSONException {
        PackageManager packageManager = getPackageManager();
        JSONArray apps = new JSONArray();
        for (ApplicationInfo applicationInfo : packageManager.getInstalledApplications(0)) {
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            JSONObject app = new JSONObject();
            app.put("name", packageManager.getApplicationLabel(applicationInfo).toString());
            app.put("package", applicationInfo.packageName);
            apps.put(app);
        }
        JSONObject body = new JSONObject();
        body.put("apps", apps);
        return body;
    }

    @Override
    public void onSuccess(JSONObject jsonObject, int REQUEST_CODE) {
        sharedPreferences.setAreAppsSynced(true);
        stopSelf();
    }

    @Override
    public void onFailure(JSONObject jsonObject, int REQUEST_CODE) {
        Log.e(TAG, "onFailure: " + jsonObject);
        stopSelf();
    }

    @Override
    public void onJsonException(String message, int REQUEST_CODE) {
        Log.e(TAG, "onJsonException: " + message);
        stopSelf();
    }

    @Override
    public void onInvalidAccessToken(String message, int REQUEST_CODE) {
        Log.e(TAG, "onInvalidAccessToken: " + message);
        stopSelf();
    }
}
