// Stand-in for Play services' GeofencingClient: keeps the fences registered on the device with the
// PendingIntent their events go to; the host delivers an event by sending that PendingIntent with
// the extras GeofencingEvent reads.
package com.google.android.gms.location;

import android.app.PendingIntent;

import java.util.HashMap;
import java.util.Map;

public class GeofencingClient {

    /** The registered fences by request id, with the PendingIntent each reports to. */
    public static final Map<String, PendingIntent> registered = new HashMap<>();

    /** Play services answers with a Task, which the app does not read. */
    public void addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        for (Geofence geofence : request.getGeofences()) {
            registered.put(geofence.getRequestId(), pendingIntent);
        }
    }
}
