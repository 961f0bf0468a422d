/*
 * An ExpandableListView meant to sit inside another scrolling container. It measures itself to the
 * full height of its content and can keep multi-finger gestures from its children.
 * Nested-scrolling calls are forwarded to a NestedScrollingChildHelper, but
 * setNestedScrollingEnabled ignores its argument, so the helper keeps its default state.
 */
package com.elnotec.lade.ui.views;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

public class NestedScrollingExpandableListView
        extends ExpandableListView
        implements NestedScrollingChild {

    /**
     * When false, the list itself intercepts touches with more than one pointer.
     */
    private boolean allowMultitouch = true;
    private NestedScrollingChildHelper nestedScrollingChildHelper = new NestedScrollingChildHelper(this);

    public NestedScrollingExpandableListView(Context context) {
        super(context);
    }

    public NestedScrollingExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedScrollingExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isAllowMultitouch() {
        return allowMultitouch;
    }

    public void setAllowMultitouch(boolean allowMultitouch) {
        this.allowMultitouch = allowMultitouch;
    }

    /**
     * Calls never reach the helper, so isNestedScrollingEnabled and the forwarded dispatch methods
     * work from the helper's default state.
     */
    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedScrollingChildHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedScrollingChildHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedScrollingChildHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedScrollingChildHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedScrollingChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedScrollingChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedScrollingChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollingChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Replaces any height limit with AT_MOST of a huge size; Integer.MAX_VALUE >> 2 fits in
        // the 30 bits a MeasureSpec keeps for size. A list measured AT_MOST takes the height of
        // all its rows, so it does not scroll itself and the parent scrolls it instead.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (allowMultitouch || ev.getPointerCount() <= 1) {
            return super.onInterceptTouchEvent(ev);
        }
        // Returning true claims the rest of the gesture for the list, so its children stop getting
        // multi-pointer events.
        return true;
    }
}
