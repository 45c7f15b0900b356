// Stand-in for Play services' PendingResult: the stand-in answers at once, so the result is ready when this is made.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public final class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /** Delivers the result to the callback on the main thread, as Play services does. */
    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }

    /** The result is already there, so this never waits. */
    public R await(long time, TimeUnit unit) {
        return result;
    }
}
