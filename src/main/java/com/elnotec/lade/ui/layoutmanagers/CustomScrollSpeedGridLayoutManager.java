/*
 * A grid layout manager with three changes: programmatic smooth scrolls run at a speed you can
 * set, vertical scrolling can be switched off, and the focus-driven scroll is not blocked.
 * smoothScrollToPosition builds a new scroller on each call and reads scrollSpeed at that moment,
 * so a change takes effect on the next call.
 */
package com.elnotec.lade.ui.layoutmanagers;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class CustomScrollSpeedGridLayoutManager extends GridLayoutManager {
    /**
     * Milliseconds to scroll one inch. Divided by densityDpi, it gives milliseconds per pixel.
     */
    private float scrollSpeed = 25f;

    public CustomScrollSpeedGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public CustomScrollSpeedGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public CustomScrollSpeedGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public float getScrollSpeed() {
        return scrollSpeed;
    }

    public void setScrollSpeed(float scrollSpeed) {
        this.scrollSpeed = scrollSpeed;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Example: 25 / 480 dpi ≈ 0.052 ms per pixel, so a 1000 px scroll takes about 52
                // ms. A larger scrollSpeed gives a slower scroll.
                return scrollSpeed / displayMetrics.densityDpi;
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    @Override
    public boolean canScrollVertically() {
        // This is returned whatever the orientation. With canScroll false, vertical drags stop,
        // and so does the vertical part of smooth scrolls, since the smooth scroller asks this
        // before moving. It starts true.
        return canScroll;
    }

    @Override
    public boolean onRequestChildFocus(RecyclerView parent, RecyclerView.State state, View child, View focused) {
        // Returning false tells RecyclerView not to suppress its own scroll that brings the
        // focused child into view.
        return false;
    }

    @Override
    public boolean onRequestChildFocus(RecyclerView parent, View child, View focused) {
        return false;
    }

    boolean canScroll = true;

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }
}
