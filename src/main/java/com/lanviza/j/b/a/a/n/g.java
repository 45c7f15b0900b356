package com.lanviza.j.b.a.a.n;

/**
 * The context a request is processed in.
 */
public interface g {
}
