// Stand-in for Play services' GeofencingEvent: reads a geofence event from the extras of the Intent that reports it.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * The host reports an event by sending the PendingIntent of a fence registered with
 * GeofencingClient with these extras: "gms.geofence.transition" (int, a GEOFENCE_TRANSITION_*),
 * "gms.geofence.request_ids" (ArrayList of String, the triggering fences) and, for a failed
 * event, "gms.geofence.error_code" (int; absent or -1 means no error).
 */
public final class GeofencingEvent {
    private static final String EXTRA_TRANSITION = "gms.geofence.transition";
    private static final String EXTRA_REQUEST_IDS = "gms.geofence.request_ids";
    private static final String EXTRA_ERROR_CODE = "gms.geofence.error_code";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> triggeringGeofences;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> triggeringGeofences) {
        this.errorCode = errorCode;
        this.transition = transition;
        this.triggeringGeofences = triggeringGeofences;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        List<Geofence> geofences = new ArrayList<>();
        ArrayList<String> requestIds = intent.getStringArrayListExtra(EXTRA_REQUEST_IDS);
        if (requestIds != null) {
            for (String requestId : requestIds) {
                geofences.add(new Geofence.Builder().setRequestId(requestId).build());
            }
        }
        return new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR_CODE, -1),
                intent.getIntExtra(EXTRA_TRANSITION, -1), geofences);
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
