/*
 * A single-method callback through which an option adapter passes an item position back to its
 * fragment.
 */
package com.ixbevex.gipsi.fragments.location;

public interface LocationInterface {
    void getItem(int position);
}
