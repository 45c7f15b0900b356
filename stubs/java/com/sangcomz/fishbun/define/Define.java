// Stand-in for FishBun's Define: the request code of an album pick and the result extra holding the picked file paths.
package com.sangcomz.fishbun.define;

public final class Define {
    public static final int ALBUM_REQUEST_CODE = 27;
    /** An ArrayList of String file paths. */
    public static final String INTENT_PATH = "intent_path";

    private Define() {
    }
}
