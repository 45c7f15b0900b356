package com.ixbevex.gipsi;

import com.ixbevex.gipsi.utils.AppController;

import org.robolectric.shadows.ShadowChoreographer;

/**
 * The app as the host runs it (robolectric.properties): frames are drawn only as the host's clock
 * moves, so an endless spinner can't keep the main looper busy forever.
 */
public class HostApp extends AppController {

    @Override
    public void onCreate() {
        ShadowChoreographer.setPaused(true);
        super.onCreate();
    }
}
