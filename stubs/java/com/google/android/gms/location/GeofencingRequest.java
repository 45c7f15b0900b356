// Stand-in for Play services' GeofencingRequest: the fences to register.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingRequest {
    private final List<Geofence> geofences;

    private GeofencingRequest(List<Geofence> geofences) {
        this.geofences = geofences;
    }

    public List<Geofence> getGeofences() {
        return geofences;
    }

    public static final class Builder {
        private final List<Geofence> geofences = new ArrayList<>();

        public Builder addGeofence(Geofence geofence) {
            geofences.add(geofence);
            return this;
        }

        /**
         * This builds even with no fence; Play services throws IllegalArgumentException then.
         */
        public GeofencingRequest build() {
            return new GeofencingRequest(geofences);
        }
    }
}
