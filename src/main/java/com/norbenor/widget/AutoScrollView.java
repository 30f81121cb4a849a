/*
 * NestedScrollView that scrolls itself downward at a steady speed, used for the score strip. The
 * speed is a step from 0 to 20 (0 stands still); each step adds 20 pixels a second. Scrolling
 * stops by itself at the bottom and on stopAutoScroll.
 */
package com.norbenor.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

public class AutoScrollView extends NestedScrollView {
    private static final long TICK_MS = 50;

    /** Same default as the scroll speed dialog. */
    private int speed = 3;
    private boolean autoScrolling;

    private final Runnable scrollTick = new Runnable() {
        @Override
        public void run() {
            if (!autoScrolling) {
                return;
            }
            if (!canScrollVertically(1)) {
                autoScrolling = false;
                return;
            }
            scrollBy(0, speed);
            postDelayed(this, TICK_MS);
        }
    };

    public AutoScrollView(Context context) {
        super(context);
    }

    public AutoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startAutoScroll() {
        removeCallbacks(scrollTick);
        autoScrolling = true;
        post(scrollTick);
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        removeCallbacks(scrollTick);
    }

    /**
     * Takes the new speed (0 to 20) and starts scrolling with it.
     */
    public void setSpeedAndScroll(int speed) {
        this.speed = speed;
        startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
    }
}
