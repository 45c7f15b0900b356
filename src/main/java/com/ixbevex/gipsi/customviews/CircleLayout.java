/*
 * Takes the full size its parent allows, measures each visible child to fit within the smaller
 * side, and in onLayout centres the children on a circle around the padded centre, spaced by equal
 * angles.
 */
package com.ixbevex.gipsi.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out evenly on a circle, the first one at the top, going clockwise.
 */
public class CircleLayout extends ViewGroup {

    public CircleLayout(Context context) {
        super(context);
    }

    public CircleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // No child may exceed the smaller side; padding is not taken off here.
        int childSpec = MeasureSpec.makeMeasureSpec(Math.min(width, height), MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childSpec, childSpec);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int width = r - l - getPaddingLeft() - getPaddingRight();
        int height = b - t - getPaddingTop() - getPaddingBottom();
        float centerX = getPaddingLeft() + width / 2f;
        float centerY = getPaddingTop() + height / 2f;

        // E.g. an inner area of 400 by 300 with a largest child of 100 gives radius 150 - 50 =
        // 100.
        int largestChild = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            largestChild = Math.max(largestChild, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
        }
        // Children stay inside the layout: centres sit half the largest child in from the edge.
        float radius = Math.max(0, Math.min(width, height) / 2f - largestChild / 2f);

        // The step counts every child, gone ones too, so a gone child leaves its slot empty; four
        // children sit 90 degrees apart.
        double step = 2 * Math.PI / count;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Screen y grows downward, so starting at -90 degrees puts child 0 at the top and
            // larger angles go clockwise: with four, top, right, bottom, left.
            double angle = -Math.PI / 2 + i * step;
            int cx = Math.round(centerX + (float) (radius * Math.cos(angle)));
            int cy = Math.round(centerY + (float) (radius * Math.sin(angle)));
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Centred on (cx, cy) at its measured size.
            child.layout(cx - w / 2, cy - h / 2, cx - w / 2 + w, cy - h / 2 + h);
        }
    }
}
