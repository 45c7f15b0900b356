package com.ixbevex.gipsi.customviews.draglistview;

import android.support.v7.widget.RecyclerView;

/**
 * Told by MyItemTouchHelperCallback when a dragged row passes over another.
 */
public interface CallbackItemTouch {
    void itemTouchOnMove(int fromPosition, int toPosition, RecyclerView.ViewHolder holder);
}
