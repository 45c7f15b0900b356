package com.ixbevex.gipsi.geo_fence;

import android.support.annotation.NonNull;

import com.google.android.gms.location.Geofence;

import java.util.UUID;

/**
 * Wrapper object to include a geofence and it's name.
 *
 */
public class NamedGeofence implements Comparable {
    public String id;
    public String name;
    public double latitude;
    public double longitude;
    public float radius;
    public String date_to_save;

    /**
     * Compares NamedGeofence objects alphabetically by name.
     *
     * @param geofence the geofence to compare to
     * @return a negative number, zero or a positive number when this name sorts before, equal to or after the other.
     */
    @Override
    public int compareTo(@NonNull Object geofence) {
             // This throws if either name is null or the argument is not a NamedGeofence.
             return this.name.compareTo(((NamedGeofence) geofence).name);
    }

    /**
     * Builds the required geofence structure.
     *
     * @return Geofence object
     */
    public Geofence geofence() {
        // Every call assigns a new random id. The object must be saved after this call, or the
        // intent service will not find the fence by its id.
        id = UUID.randomUUID().toString();
        return new Geofence.Builder()
                .setRequestId(id)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                .setCircularRegion(
                        latitude,
                        longitude,
                        radius
                )
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .build();
    }
}
