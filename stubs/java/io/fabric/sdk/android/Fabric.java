// Stand-in for Fabric: keeps the kits given to with() so that they can be found by their class.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class Fabric {
    private static final Map<Class<? extends Kit>, Kit> kits = new HashMap<>();
    private static Fabric instance;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kitsToAdd) {
        for (Kit kit : kitsToAdd) {
            kits.put(kit.getClass(), kit);
        }
        if (instance == null) {
            instance = new Fabric();
        }
        return instance;
    }

    /** Null when no kit of this class was given to with(). */
    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        return type.cast(kits.get(type));
    }
}
