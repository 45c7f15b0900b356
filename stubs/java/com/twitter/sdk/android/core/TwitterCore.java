// Stand-in for Twitter Kit's TwitterCore: the Fabric kit holding the auth config.
package com.twitter.sdk.android.core;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class TwitterCore extends Kit {
    private final TwitterAuthConfig authConfig;

    public TwitterCore(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }

    /** Throws when Fabric.with has not been given a TwitterCore. */
    public static TwitterCore getInstance() {
        TwitterCore core = Fabric.getKit(TwitterCore.class);
        if (core == null) {
            throw new IllegalStateException("Must start Fabric with TwitterCore before using Twitter Kit");
        }
        return core;
    }

    public TwitterAuthConfig getAuthConfig() {
        return authConfig;
    }
}
