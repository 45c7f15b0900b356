package com.lanviza.j.b.a.a.l;

/**
 * Request parameters by name.
 */
public interface j {

    /** The value of the parameter, or null. */
    Object a(String name);
}
