/*
 * One-line text that runs from right to left in a loop, used for the home notices and the player
 * title and user name. It takes its text size and colour from the layout like a TextView but
 * draws the text itself at a moving offset. setText and setTextHalfColor start the run; init
 * puts the text back at the right edge (the screen width when a WindowManager is given).
 */
package com.norbenor.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatTextView;

public class MarquueeView extends AppCompatTextView {
    private static final long TICK_MS = 16;

    private float textX;
    private float textWidth;
    private boolean scrolling;
    private float step;

    private final Runnable scrollTick = new Runnable() {
        @Override
        public void run() {
            textX -= step;
            // Once the whole text has left on the left, it comes in again from the right edge.
            if (textX < -textWidth) {
                textX = getWidth();
            }
            invalidate();
            postDelayed(this, TICK_MS);
        }
    };

    public MarquueeView(Context context) {
        this(context, null);
    }

    public MarquueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        step = getResources().getDisplayMetrics().density;
    }

    public void setText(String text) {
        super.setText(text);
        init(null);
        startScroll();
    }

    /**
     * Shows text in the current text colour at half opacity, e.g. the user name over a video.
     */
    public void setTextHalfColor(String text) {
        setTextColor((getCurrentTextColor() & 0x00FFFFFF) | 0x80000000);
        setText(text);
    }

    public void init(WindowManager windowManager) {
        textWidth = getPaint().measureText(getText().toString());
        if (windowManager != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            textX = metrics.widthPixels;
        } else {
            textX = getWidth();
        }
    }

    public void startScroll() {
        if (scrolling) {
            return;
        }
        scrolling = true;
        post(scrollTick);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        canvas.drawText(getText().toString(), textX, getBaseline(), paint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrolling) {
            removeCallbacks(scrollTick);
            post(scrollTick);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(scrollTick);
        super.onDetachedFromWindow();
    }
}
