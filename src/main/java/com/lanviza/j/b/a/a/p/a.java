package com.lanviza.j.b.a.a.p;

public final class a {

    private a() {
    }

    /**
     * Returns the argument; a null argument throws IllegalArgumentException naming it.
     */
    public static <T> T a(T argument, String name) {
        if (argument == null) {
            throw new IllegalArgumentException(name + " may not be null");
        }
        return argument;
    }
}
