/*
 * A ViewPager that catches IllegalArgumentException during touch handling, reports it as non-fatal
 * and carries on instead of crashing. It can also replace its internal scroller through
 * reflection: useFixedSpeedScroller builds a decelerating FixedSpeedScroller with a set duration
 * and installs it through setScroller, so every page change scrolls for that duration.
 */
package com.brarelia.newsappui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import com.brarelia.newsappui.injection.D;

import java.lang.reflect.Field;

public class NBCViewPager extends ViewPager {
    FixedSpeedScroller fixedSpeedScroller;

    public NBCViewPager(Context context) {
        super(context);
    }

    public NBCViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The exception is reported and the event is treated as not intercepted.
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException iae) {
            D.I().getCrashManager().reportNonfatal(iae, "");
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Same handling for touch events; returning false reports the event as not consumed.
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException iae) {
            D.I().getCrashManager().reportNonfatal(iae, "");
            return false;
        }
    }

    public void setScroller(Scroller scroller) {
        try {
            // Writes the base class's private mScroller field; if the field is missing or
            // inaccessible, the error is reported and the existing scroller stays in use.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            D.I().getCrashManager().reportNonfatal(e, "setScroller");
        }
    }

    public void useFixedSpeedScroller(int duration) {
        fixedSpeedScroller = new FixedSpeedScroller(getContext(), new DecelerateInterpolator());
        fixedSpeedScroller.setDuration(duration);
        setScroller(fixedSpeedScroller);
    }

    private static class FixedSpeedScroller extends Scroller {
        /**
         * -1 means no fixed duration, so startScroll keeps the duration the caller passes.
         */
        private int fixedDuration = -1;

        FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public void setDuration(int duration) {
            fixedDuration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Once setDuration has been called, its value replaces the caller's; for example, with
            // 700 set, a 250 ms request becomes 700 ms.
            super.startScroll(startX, startY, dx, dy,
                    fixedDuration == -1 ? duration : fixedDuration);
        }
    }
}
