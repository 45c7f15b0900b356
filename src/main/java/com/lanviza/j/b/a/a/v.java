package com.lanviza.j.b.a.a;

/**
 * A request: its headers and its parameters.
 */
public interface v {

    /** Whether a header with this name is present. */
    boolean a(String name);

    /** Adds a header. */
    void a(String name, String value);

    com.lanviza.j.b.a.a.l.j f();
}
