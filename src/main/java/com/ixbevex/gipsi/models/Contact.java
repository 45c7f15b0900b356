package com.ixbevex.gipsi.models;

/**
 * A phone contact. Only used as a list element type.
 */
public class Contact {
}
