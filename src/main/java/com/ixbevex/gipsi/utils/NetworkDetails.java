package com.ixbevex.gipsi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/**
 * Describes the connection an answer was sent over.
 */
public class NetworkDetails {

    /**
     * "wifi", "mobile", "none" when not connected, or the lower-cased type name of any other
     * connection (e.g. "ethernet").
     */
    public static String getNetworkDetailsJson(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                return info.getTypeName().toLowerCase(Locale.US);
        }
    }
}
