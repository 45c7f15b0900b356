/*
 * Holds shared limits for geofence geometry, plus the name of the preferences file where
 * GEOFenceIntentService looks up stored geofences as JSON.
 */
package com.ixbevex.gipsi.geo_fence;

/**
 * Constants shared by the geofence classes.
 *
 */
public class GEO_Fence_Constants {

    public static class Geometry {
        public static double MinRadius = 0.01;
        public static double MaxRadius = 20;

        /**
         * The latitude and longitude bounds match the valid coordinate ranges in degrees.
         */
        public static double MinLatitude = -90;
        public static double MaxLatitude = 90;
        public static double MinLongitude = -180;
        public static double MaxLongitude = 180;
    }

    /**
     * Constants for Shared Preferences
     */
    public static class SharedPrefs {
        public static String Geofences = "SHARED_PREFS_GEOFENCES_GIPSI";
    }
}
