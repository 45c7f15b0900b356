// Stand-in for Play services' DataBufferUtils: copies a buffer's entries out and releases it.
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class DataBufferUtils {

    private DataBufferUtils() {
    }

    /** The stand-in's entries are immutable, so copying them is enough to keep them after release. */
    public static <T> ArrayList<T> freezeAndClose(DataBuffer<T> buffer) {
        ArrayList<T> list = new ArrayList<>(buffer.getCount());
        for (int i = 0; i < buffer.getCount(); i++) {
            list.add(buffer.get(i));
        }
        buffer.release();
        return list;
    }
}
