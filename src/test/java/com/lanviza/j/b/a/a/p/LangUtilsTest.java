/*
 * Checks LangUtils.equals on Object arrays. Two nulls are equal, null never equals an array, and
 * lengths must match. Elements are compared position by position, and a null matches only a null.
 */
package com.lanviza.j.b.a.a.p;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LangUtilsTest {

    @Test
    public void nullArraysAndLengths() {
        assertTrue(LangUtils.equals((Object[]) null, (Object[]) null));
        assertFalse(LangUtils.equals(null, new Object[0]));
        assertFalse(LangUtils.equals(new Object[0], null));
        assertFalse(LangUtils.equals(new Object[]{"a"}, new Object[]{"a", "b"}));
        assertTrue(LangUtils.equals(new Object[0], new Object[0]));
    }

    @Test
    public void elementsAreComparedInOrderWithNulls() {
        // new String("a") is a separate instance from the literal "a", so this passes only if
        // elements are compared with equals and not by identity.
        assertTrue(LangUtils.equals(new Object[]{"a", null, 3}, new Object[]{new String("a"), null, 3}));
        assertFalse(LangUtils.equals(new Object[]{"a", null}, new Object[]{"a", "b"}));
        assertFalse(LangUtils.equals(new Object[]{null, "b"}, new Object[]{"a", "b"}));
        assertFalse(LangUtils.equals(new Object[]{"a", "b"}, new Object[]{"b", "a"}));
    }
}
