package com.lanviza.j.b.a.a;

/**
 * Works on a request before it is sent.
 */
public interface x {

    void a(v request, com.lanviza.j.b.a.a.n.g context);
}
