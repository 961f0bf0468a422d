package com.elnotec.lade.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elnotec.lade.R;
import com.elnotec.lade.utils.MyCustomSpanFont;
import com.elnotec.lade.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * TextView showing hh:mm with a blinking colon. Updates start on attach and stop on detach.
 */
public class DigitalClock extends TextView {
    Calendar mCalendar;
    private Runnable mTicker;
    private Handler mHandler;

    private volatile boolean mTickerStopped = false;
    private Runnable dotsRunner;
    private Thread dotsThread;
    /**
     * Written by the background toggle thread and read by the UI-thread ticker, hence atomic.
     */
    private AtomicBoolean dotsVisible;
    private volatile boolean dotsRunnerStopped = false;


    public DigitalClock(Context context) {
        super(context);

        initClock(context);
    }

    public DigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);

        initClock(context);
    }

    private void initClock(Context context) {
        context.getResources();

        dotsVisible = new AtomicBoolean(true);

        if (mCalendar == null) {
            mCalendar = Calendar.getInstance();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Reset on every attach, so a reattached view starts a fresh ticker and a fresh toggle
        // thread; detach has ended the old ones.
        mTickerStopped = false;
        dotsRunnerStopped = false;
        super.onAttachedToWindow();
        mHandler = new Handler();

        /*
         * redraws the time every 800 ms, hiding the colon while the dots are off
         */
        mTicker = new Runnable() {
            public void run() {
                if (mTickerStopped) return;
                mCalendar.setTimeInMillis(System.currentTimeMillis());
                Locale l = new Locale("ar");
                // hh always yields two hour characters, so the colon sits at index 2, which the
                // span over 2..3 below relies on.
                SimpleDateFormat df = new SimpleDateFormat("hh:mm", l);
                if (dotsVisible.get()) {
                    SpannableString timeText = new SpannableString(df.format(mCalendar.getTime()));
                    timeText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bannerTextColor)), 0, timeText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    MyCustomSpanFont myCustomSpanFont = new MyCustomSpanFont("", Utils.getInstance().geSSBold(getContext()));
                    timeText.setSpan(myCustomSpanFont, 0, timeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    setText(timeText);
                } else {
                    SpannableString timeText = new SpannableString(df.format(mCalendar.getTime()));
                    timeText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bannerTextColor)), 0, timeText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    ForegroundColorSpan fcs = new ForegroundColorSpan(Color.TRANSPARENT);
                    // Hides only the colon by painting it transparent. The text keeps its width,
                    // so the digits do not shift.
                    timeText.setSpan(fcs, 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    MyCustomSpanFont myCustomSpanFont = new MyCustomSpanFont("", Utils.getInstance().geSSBold(getContext()));
                    timeText.setSpan(myCustomSpanFont, 0, timeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    setText(timeText);
                }
                // Reschedules itself every 800 ms. Detach removes the pending run, and the check at
                // the top ends the chain once mTickerStopped is set.
                long next = SystemClock.uptimeMillis() + 800L;
                mHandler.postAtTime(mTicker, next);
            }
        };

        dotsRunner = new Runnable() {
            @Override
            public void run() {
                // toggles the colon visibility every 800 ms
                while (!dotsRunnerStopped) {
                    try {
                        // Detach interrupts the sleep and ends this thread at once, so a view
                        // reattached within 800 ms does not keep it running beside the new one.
                        Thread.sleep(800);
                        // Flips the flag: true becomes false here, and otherwise the second call
                        // turns false into true.
                        if (dotsVisible.compareAndSet(true, false)) {

                        } else {
                            dotsVisible.compareAndSet(false, true);
                        }
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        };

        // The first run draws the time at once and schedules the next tick.
        mTicker.run();

        dotsThread = new Thread(dotsRunner);
        dotsThread.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mTickerStopped = true;
        dotsRunnerStopped = true;
        // The pending tick and the toggle thread end now, not after a reattach resets the flags.
        mHandler.removeCallbacks(mTicker);
        dotsThread.interrupt();
    }
}
