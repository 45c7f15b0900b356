package com.lanviza.j.b.a.a.p;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ITest {

    @Test
    public void nullArraysAndLengths() {
        assertTrue(i.a((Object[]) null, (Object[]) null));
        assertFalse(i.a(null, new Object[0]));
        assertFalse(i.a(new Object[0], null));
        assertFalse(i.a(new Object[]{"a"}, new Object[]{"a", "b"}));
        assertTrue(i.a(new Object[0], new Object[0]));
    }

    @Test
    public void elementsAreComparedInOrderWithNulls() {
        assertTrue(i.a(new Object[]{"a", null, 3}, new Object[]{new String("a"), null, 3}));
        assertFalse(i.a(new Object[]{"a", null}, new Object[]{"a", "b"}));
        assertFalse(i.a(new Object[]{null, "b"}, new Object[]{"a", "b"}));
        assertFalse(i.a(new Object[]{"a", "b"}, new Object[]{"b", "a"}));
    }
}
