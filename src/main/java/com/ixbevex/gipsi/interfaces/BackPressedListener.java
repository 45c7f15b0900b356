package com.ixbevex.gipsi.interfaces;

/**
 * Takes over the back key of an activity.
 */
public interface BackPressedListener {

    void onBackPressed();
}
