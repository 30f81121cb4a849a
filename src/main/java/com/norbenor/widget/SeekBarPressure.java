/*
 * Range bar with two thumbs on one track, each holding a value from 0 to 100. A touch picks the
 * nearer thumb and drags it; the low thumb cannot pass the high one and the reverse. The listener
 * hears the start of a drag, every move (with both values) and its end.
 */
package com.norbenor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SeekBarPressure extends View {

    /**
     * onProgressBefore comes once on touch down, onProgressChanged on the down and on each move,
     * and onProgressAfter on up or cancel.
     */
    public interface OnSeekBarChangeListener {
        void onProgressBefore();

        void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh);

        void onProgressAfter();
    }

    /**
     * Top of the value range; both thumbs are placed between 0 and this value along the track.
     */
    private static final double MAX = 100;

    private double progressLow = 0;
    private double progressHigh = MAX;
    /**
     * Chosen on ACTION_DOWN and kept for the whole gesture, so a drag never switches thumbs
     * midway, even when it reaches the other thumb.
     */
    private boolean dragLow;
    private OnSeekBarChangeListener listener;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Ten dp; also the inset of the track at each end, so a thumb at 0 or 100 is drawn inside the
     * padding.
     */
    private final float thumbRadius;

    public SeekBarPressure(Context context) {
        this(context, null);
    }

    public SeekBarPressure(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        trackPaint.setColor(Color.GRAY);
        trackPaint.setStrokeWidth(4 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        rangePaint.setColor(Color.parseColor("#FF9B4520"));
        rangePaint.setStrokeWidth(4 * density);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setProgressLow(double progressLow) {
        // Clamped to 0..progressHigh, e.g. with high at 40, setProgressLow(60) leaves low at 40;
        // raise the high value first when raising both. Neither setter calls the listener.
        this.progressLow = Math.max(0, Math.min(progressLow, progressHigh));
        invalidate();
    }

    public void setProgressHigh(double progressHigh) {
        // Clamped to progressLow..100, e.g. with low at 30, setProgressHigh(10) leaves high at 30.
        this.progressHigh = Math.min(MAX, Math.max(progressHigh, progressLow));
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height asks for one thumb diameter plus vertical padding; width takes what the parent
        // offers.
        int height = resolveSize((int) (thumbRadius * 2) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    private float left() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackWidth() {
        // Length between the thumb centres at the two ends; kept at least 1 so the division in
        // onTouchEvent never divides by zero before layout or on a very narrow view.
        return Math.max(1, getWidth() - getPaddingRight() - thumbRadius - left());
    }

    private float toX(double progress) {
        // E.g. no padding, a 20 px thumb radius and a 240 px width give a track from 20 to 220, so
        // 50 lands at 120.
        return (float) (left() + trackWidth() * progress / MAX);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float lowX = toX(progressLow);
        float highX = toX(progressHigh);
        canvas.drawLine(left(), cy, left() + trackWidth(), cy, trackPaint);
        // The range line is drawn over the grey track, and the thumbs last so they cover the line
        // ends.
        canvas.drawLine(lowX, cy, highX, cy, rangePaint);
        canvas.drawCircle(lowX, cy, thumbRadius, thumbPaint);
        canvas.drawCircle(highX, cy, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With the sizes above, x 70 gives (70 - 20) * 100 / 200 = 25; a touch past either end
        // gives 0 or 100.
        double value = Math.max(0, Math.min(MAX, (event.getX() - left()) * MAX / trackWidth()));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps scrolling parents from taking over the drag; released again on UP or
                // CANCEL.
                getParent().requestDisallowInterceptTouchEvent(true);
                // The nearer thumb is dragged; on a tie the low one unless the touch is to its right.
                dragLow = Math.abs(value - progressLow) < Math.abs(value - progressHigh)
                        || (progressLow == progressHigh && value < progressLow);
                if (listener != null) {
                    listener.onProgressBefore();
                }
                // The chosen thumb jumps to the touch point at once, so a tap alone moves a thumb
                // and reports onProgressChanged.
                moveThumb(value);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(value);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // UP and CANCEL both end the drag; the values stay where the last move left them.
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) {
                    listener.onProgressAfter();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveThumb(double value) {
        if (dragLow) {
            // A dragged thumb stops at the other thumb's value, so the two may meet but never
            // cross.
            progressLow = Math.min(value, progressHigh);
        } else {
            progressHigh = Math.max(value, progressLow);
        }
        invalidate();
        if (listener != null) {
            // Each move reports both values as unrounded doubles in 0..100, even when a clamped
            // thumb did not move.
            listener.onProgressChanged(this, progressLow, progressHigh);
        }
    }
}
