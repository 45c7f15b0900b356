/*
 * Adapts the soft-keyboard toggle callback from KeyboardUtils to the onKeyboardToggle interface,
 * so callers register against an activity and receive each visibility change, passed through
 * unchanged.
 */
package com.ixbevex.gipsi.listeners;

import android.app.Activity;

import com.ixbevex.gipsi.utils.KeyboardUtils;

public class KeyboardListener {
    public static void setKeyboardListener(Activity context, final onKeyboardToggle keyboardToggle) {
        KeyboardUtils.addKeyboardToggleListener(context, new KeyboardUtils.SoftKeyboardToggleListener() {
            @Override
            public void onToggleSoftKeyboard(boolean isVisible) {
                keyboardToggle.onKeyboardToggleChanged(isVisible);
            }
        });
    }

    /**
     * Callers implement this to learn whether the soft keyboard has just become visible (true) or
     * hidden (false).
     */
    public interface onKeyboardToggle {
        void onKeyboardToggleChanged(boolean isVisible);
    }
}
