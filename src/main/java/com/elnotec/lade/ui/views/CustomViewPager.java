package com.elnotec.lade.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    /**
     * Implement OnSwipeOutListener to be notified of swipes and taps on the pager.
     */
    public interface OnSwipeOutListener {
        public void onSwipeOutAtEnd();

        public void onSwipeLeft();

        public void onTouch();
    }

    float downX, upX;
    static final int MIN_DISTANCE = 150;

    float mStartDragX;
    OnSwipeOutListener mListener;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSwipeOutListener(OnSwipeOutListener listener) {
        mListener = listener;
    }


    /**
     * Classifies each gesture on ACTION_UP by comparing the down and up x. The event still goes to
     * ViewPager unchanged.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                downX = ev.getX();
                break;
            }
            case MotionEvent.ACTION_UP:
                upX = ev.getX();
                // A leftward move longer than MIN_DISTANCE on the last page counts as a swipe out
                // at the end. A move of at most MIN_DISTANCE either way counts as a tap.
                if (downX - upX > MIN_DISTANCE) {
                    if (mListener != null && getAdapter() != null && getCurrentItem() == getAdapter().getCount() - 1) {
                        mListener.onSwipeOutAtEnd();
                    }
                } else if (Math.abs(downX - upX) <= MIN_DISTANCE) {
                    if (mListener != null) {
                        mListener.onTouch();
                    }
                } else {
                    if (mListener != null) {
                        mListener.onSwipeLeft();
                    }

                }
                break;
            default:
                break;
        }

        return super.onTouchEvent(ev);
    }
}
