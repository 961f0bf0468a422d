/*
 * A NestedScrollView whose scripted scrolls get a duration scaled by distance and report their end
 * through CustomScrollInterface. Construction reads the base class's OverScroller by reflection.
 * customSmoothScrollBy drives that scroller with startScroll and then invalidates, and it uses the
 * stock smoothScrollBy when the field could not be read. A request that is zero in length, that
 * has less room than minScrollAmount, or that is longer than the room left reports finished at
 * once without moving.
 */
package com.elnotec.lade.ui.views;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.widget.OverScroller;

import java.lang.reflect.Field;

public class CustomScrollSpeedScrollView extends NestedScrollView {

  private static final String SCROLLER_REFLECTION_FIELD_NAME = "mScroller";
  /**
   * Duration in ms given to a scroll across the whole range. Shorter scrolls get a proportional
   * share, never below minScrollDuration.
   */
  private float maxScrollDuration = 25;
  private float minScrollDuration = 25;
  private int minScrollAmount = 0;
  private OverScroller myScroller;
  private Handler scrollFinishHandler;
  private Runnable scrollFinishRunnable;
  private CustomScrollInterface customScrollInterface;

  public CustomScrollSpeedScrollView(Context context) {
    super(context);
    getScrollerViaReflection();
  }

  public CustomScrollSpeedScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
    getScrollerViaReflection();
  }

  public CustomScrollSpeedScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    getScrollerViaReflection();
  }

  public CustomScrollInterface getCustomScrollInterface() {
    return customScrollInterface;
  }

  public void setCustomScrollInterface(CustomScrollInterface customScrollInterface) {
    this.customScrollInterface = customScrollInterface;
    // new Handler() binds to the calling thread's looper, so this must be called on a thread that
    // has one, normally the UI thread.
    scrollFinishHandler = new Handler();
    scrollFinishRunnable = new Runnable() {
      public void run() {
        if (CustomScrollSpeedScrollView.this.customScrollInterface != null) {
          CustomScrollSpeedScrollView.this.customScrollInterface.onScrollFinished();
        }
      }
    };
  }

  public float getMaxScrollDuration() {
    return maxScrollDuration;
  }

  public void setMaxScrollDuration(float maxScrollDuration) {
    this.maxScrollDuration = maxScrollDuration;
  }

  public float getMinScrollDuration() {
    return minScrollDuration;
  }

  public void setMinScrollDuration(float minScrollDuration) {
    this.minScrollDuration = minScrollDuration;
  }

  public int getMinScrollAmount() {
    return minScrollAmount;
  }

  public void setMinScrollAmount(int minScrollAmount) {
    this.minScrollAmount = minScrollAmount;
  }

  private void getScrollerViaReflection() {
    // Any failure here leaves myScroller null, and customSmoothScrollBy then falls back to
    // smoothScrollBy.
    try {

      Class c = getClass();
      // Walks up from the runtime class, which may be a subclass, to NestedScrollView, where the
      // field is declared. getDeclaredField does not see inherited fields.
      while (!c.equals(NestedScrollView.class)) {
        c = c.getSuperclass();
      }

      Field f = c.getDeclaredField(SCROLLER_REFLECTION_FIELD_NAME);
      f.setAccessible(true);
      // NestedScrollView keeps an OverScroller here.
      myScroller = (OverScroller) f.get(this);
    } catch (NoSuchFieldException e) {
    } catch (IllegalArgumentException e) {
    } catch (IllegalAccessException e) {
    }
  }

  private int getScrollMaxAmount() {
    int contentHeight = computeVerticalScrollRange();
    int scrollViewHeight = computeVerticalScrollExtent();
    // This is the furthest scrollY possible, e.g. 3000 content height - 1000 visible = 2000.
    int maxYAmount = contentHeight - scrollViewHeight;
    return maxYAmount;
  }

  private int getScrollAmount(int dy, int maxYAmount) {
    int scrollY = computeVerticalScrollOffset();
    int remainingY = 0;
    if (dy > 0) {
      // Scrolling down, the room left is the gap to the bottom as a negative number, e.g. 500 -
      // 2000 = -1500; callers take its absolute value. Scrolling up, the room is scrollY itself.
      remainingY = scrollY - maxYAmount;
    } else {
      remainingY = scrollY;
    }

    return remainingY;
  }

  private int getScrollAmount(int dy) {
    int scrollY = computeVerticalScrollOffset();
    int remainingY = 0;
    if (dy > 0) {
      remainingY = scrollY - getScrollMaxAmount();
    } else {
      remainingY = scrollY;
    }

    return remainingY;
  }

  private boolean canScrollVerticalAmount(int distance) {
    return Math.abs(distance) <= Math.abs(getScrollAmount(distance));
  }

  public void customSmoothScrollBy(int dx, int dy) {

    int scrollRange = Math.abs(getScrollMaxAmount());
    // Example with range 2000 and scrollY 500: dy 1200 passes (1200 ≤ 1500) and dy 1600 stops. dy
    // -400 passes and dy -600 stops, since only 500 px lie above.
    int yAmount = Math.abs(getScrollAmount(dy, scrollRange));
    int absDy = Math.abs(dy);

    if (absDy == 0 || yAmount < minScrollAmount || absDy > yAmount) {
      if (customScrollInterface != null) {
        customScrollInterface.onScrollFinished();
      }
      return;
    }

    int duration = 250;
    if (myScroller == null) {
      smoothScrollBy(dx, dy);
    } else {
      // Example with maxScrollDuration 400, minScrollDuration 25, range 2000 and dy 1200: the
      // duration is max(25, 0.6 * 400) = 240 ms. The 250 default only feeds the finish timer on
      // the fallback path.
      duration = (int)Math.max(minScrollDuration, (absDy/ (float)scrollRange) * maxScrollDuration);
      myScroller.startScroll(getScrollX(), getScrollY(), dx, dy, duration);
    }

    // Fires onScrollFinished 10 ms after the scroll should end, replacing the finish of a scroll
    // still running. scrollFinishHandler exists only once setCustomScrollInterface has been
    // called; before that there is no one to tell.
    if (scrollFinishHandler != null) {
      scrollFinishHandler.removeCallbacks(scrollFinishRunnable);
      scrollFinishHandler.postDelayed(scrollFinishRunnable, duration+10);
    }
    invalidate();
  }

  public void customSmoothScrollTo(int destX, int destY) {
    int dx = destX - getScrollX();
    int dy = destY - getScrollY();
    // Turns absolute targets into offsets from the current scroll position, so the same room
    // checks apply.
    customSmoothScrollBy(dx, dy);
  }

  public interface CustomScrollInterface {
    void onScrollFinished();
  }
}
