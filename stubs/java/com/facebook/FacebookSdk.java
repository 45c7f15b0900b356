// Stand-in for the Facebook SDK's FacebookSdk: keeps the application context given to sdkInitialize.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** Null before sdkInitialize. */
    public static Context getApplicationContext() {
        return applicationContext;
    }
}
