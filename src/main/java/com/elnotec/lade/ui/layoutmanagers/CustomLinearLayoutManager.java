/*
 * A linear layout manager whose vertical scrolling stays off until setCanScroll(true) is called.
 * canScrollVertically also needs the base class to allow it, so a horizontal list never scrolls
 * vertically.
 */
package com.elnotec.lade.ui.layoutmanagers;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class CustomLinearLayoutManager extends LinearLayoutManager {

    Boolean canScroll = false;

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }



    @Override
    public boolean canScrollVertically() {
        // Similarly you can customize "canScrollHorizontally()" for managing horizontal scroll
        return canScroll && super.canScrollVertically();
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }
}
