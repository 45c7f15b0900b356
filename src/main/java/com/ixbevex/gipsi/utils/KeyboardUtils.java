package com.ixbevex.gipsi.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Reports soft-keyboard visibility changes of an activity, judged from how much of the window the
 * visible frame leaves out.
 */
public class KeyboardUtils implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * A hidden area taller than this (in dp) is taken as the keyboard.
     */
    private static final float KEYBOARD_MIN_HEIGHT_DP = 200;

    private final View rootView;
    private final SoftKeyboardToggleListener callback;
    private final float density;
    private Boolean wasVisible = null;

    public interface SoftKeyboardToggleListener {
        void onToggleSoftKeyboard(boolean isVisible);
    }

    private KeyboardUtils(Activity activity, SoftKeyboardToggleListener listener) {
        this.callback = listener;
        this.rootView = activity.findViewById(android.R.id.content);
        this.density = activity.getResources().getDisplayMetrics().density;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public static void addKeyboardToggleListener(Activity activity, SoftKeyboardToggleListener listener) {
        new KeyboardUtils(activity, listener);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int hiddenHeight = rootView.getRootView().getHeight() - visible.height();
        boolean isVisible = hiddenHeight / density > KEYBOARD_MIN_HEIGHT_DP;
        // Only changes are reported (the first layout reports the initial state).
        if (wasVisible == null || wasVisible != isVisible) {
            wasVisible = isVisible;
            callback.onToggleSoftKeyboard(isVisible);
        }
    }
}
