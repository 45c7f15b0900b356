package com.ixbevex.gipsi;

/**
 * Holds only string constants and has no behaviour.
 */
public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.example.androidmapsv2.permission.MAPS_RECEIVE";
    }
}
