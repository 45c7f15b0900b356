package com.lanviza.j.b.a.a.p;

public final class i {

    // Seed and multiplier for combining hash codes
    public static final int a = 17;
    public static final int b = 37;

    private i() {
    }

    public static int a(int hash, boolean value) {
        return a(hash, value ? 1 : 0);
    }

    public static int a(int hash, Object object) {
        // A null object adds 0, the same as false.
        return a(hash, object != null ? object.hashCode() : 0);
    }

    public static boolean a(Object obj1, Object obj2) {
        return obj1 == null ? obj2 == null : obj1.equals(obj2);
    }

    /**
     * Two null arrays are equal. Otherwise the lengths must match and each pair of elements must
     * be equal, with nulls allowed.
     */
    public static boolean a(Object[] obj1, Object[] obj2) {
        if (obj1 == null) {
            return obj2 == null;
        }
        if (obj2 == null || obj1.length != obj2.length) {
            return false;
        }
        for (int index = 0; index < obj1.length; index++) {
            if (!a(obj1[index], obj2[index])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each step multiplies by 37 and adds the value. For example, a(17, 5) = 17 * 37 + 5 = 634.
     */
    public static int a(int hash, int value) {
        return hash * b + value;
    }
}
