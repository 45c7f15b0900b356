package com.ixbevex.gipsi.interfaces;

/**
 * Told when a push notification has been stored. Called on the GCM worker thread.
 */
public interface NotificationListener {

    void onNotificationReceived();
}
