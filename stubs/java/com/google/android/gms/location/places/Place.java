// Stand-in for Play services' Places Place: one entry of the stand-in's city list (stubs/places/cities.json).
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;
import java.util.List;

public final class Place {
    /** Every entry of the city list is a locality. */
    public static final int TYPE_LOCALITY = 1009;

    private final String id;
    private final String name;
    private final String address;
    private final LatLng latLng;

    Place(String id, String name, String address, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    public String getId() {
        return id;
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public List<Integer> getPlaceTypes() {
        return Collections.singletonList(TYPE_LOCALITY);
    }

    @Override
    public String toString() {
        return "Place{id=" + id + ", name=" + name + ", address=" + address + ", " + latLng + "}";
    }
}
