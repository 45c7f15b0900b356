// Stand-in for Play services' App Indexing entry point: there is no Google index to report to, so actions are written to the log and accepted.
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class AppIndex {
    public static final Api API = new Api("AppIndex.API");
    public static final AppIndexApi AppIndexApi = new AppIndexApi() {
        @Override
        public PendingResult<Status> start(GoogleApiClient client, Action action) {
            Log.d("AppIndex", "start " + action);
            return new PendingResult<>(new Status(0));
        }

        @Override
        public PendingResult<Status> end(GoogleApiClient client, Action action) {
            Log.d("AppIndex", "end " + action);
            return new PendingResult<>(new Status(0));
        }
    };

    private AppIndex() {
    }
}
