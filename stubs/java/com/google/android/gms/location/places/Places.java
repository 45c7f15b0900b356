// Stand-in for Play services' Places entry point: GEO_DATA_API and GeoDataApi, served from a city list file instead of Google's servers.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class Places {
    public static final Api GEO_DATA_API = new Api("Places.GEO_DATA_API");
    public static final GeoDataApi GeoDataApi = new CityList();

    private Places() {
    }
}
