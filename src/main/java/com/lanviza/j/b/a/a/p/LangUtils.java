package com.lanviza.j.b.a.a.p;

public final class LangUtils {

    // Seed and multiplier for combining hash codes
    public static final int HASH_SEED = 17;
    public static final int HASH_OFFSET = 37;

    private LangUtils() {
    }

    public static int hashCode(int hash, boolean value) {
        return hashCode(hash, value ? 1 : 0);
    }

    public static int hashCode(int hash, Object object) {
        // A null object adds 0, the same as false.
        return hashCode(hash, object != null ? object.hashCode() : 0);
    }

    public static boolean equals(Object obj1, Object obj2) {
        return obj1 == null ? obj2 == null : obj1.equals(obj2);
    }

    /**
     * Two null arrays are equal. Otherwise the lengths must match and each pair of elements must
     * be equal, with nulls allowed.
     */
    public static boolean equals(Object[] obj1, Object[] obj2) {
        if (obj1 == null) {
            return obj2 == null;
        }
        if (obj2 == null || obj1.length != obj2.length) {
            return false;
        }
        for (int index = 0; index < obj1.length; index++) {
            if (!equals(obj1[index], obj2[index])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each step multiplies by 37 and adds the value. For example, hashCode(17, 5) = 17 * 37 + 5 = 634.
     */
    public static int hashCode(int hash, int value) {
        return hash * HASH_OFFSET + value;
    }
}
