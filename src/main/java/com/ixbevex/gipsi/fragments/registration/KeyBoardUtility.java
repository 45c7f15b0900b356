/*
 * Single-method callback interface whose implementers receive one boolean flag, isOpen.
 */
package com.ixbevex.gipsi.fragments.registration;

public interface KeyBoardUtility {
    void onKeyBoardToggle(boolean isOpen);
}
