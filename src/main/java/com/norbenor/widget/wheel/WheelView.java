/*
 * Vertical wheel picker. It is set up through a fluent chain (lists, fontSize, showCount,
 * selectTip, select, listener) closed by build(). Dragging or flinging moves the items; when the
 * wheel comes to rest it snaps to the row nearest the middle, and a changed row is reported to
 * the listener by index. The middle row is drawn highlighted, followed by the select tip.
 */
package com.norbenor.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {

    /**
     * Receives the list index of the row a scroll settled on; build and select do not call it.
     */
    public interface OnWheelViewItemSelectListener {
        void onItemSelect(int index);
    }

    /**
     * The caller's list itself is kept, not a copy, so changes to it show on the next draw.
     */
    private List<String> items = new ArrayList<>();
    private int showCount = 3;
    private String selectTip = "";
    /**
     * Row last reported; build clamps it and computeScroll updates it when a scroll settles.
     */
    private int selectIndex;
    private OnWheelViewItemSelectListener listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Row height in pixels, 1.6 times the selected text size; offset is a multiple of it whenever
     * the wheel is at rest.
     */
    private int itemHeight;
    /** Scroll position in pixels; 0 puts the first item in the middle row. */
    private int offset;
    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private float lastY;
    /**
     * True from finger lift until the snap settles; computeScroll does nothing while it is false,
     * so a drag alone never reports a selection.
     */
    private boolean scrolling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.GRAY);
        selectPaint.setTextAlign(Paint.Align.CENTER);
        selectPaint.setColor(Color.parseColor("#FF9B4520"));
        selectPaint.setFakeBoldText(true);
        fontSize(20);
    }

    public WheelView lists(List<String> items) {
        this.items = items;
        return this;
    }

    /** Text size in sp. */
    public WheelView fontSize(int size) {
        // E.g. 20 sp at density 3 gives 60 px for the middle row, 48 px for the other rows and
        // rows 96 px high.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        paint.setTextSize(px * 0.8f);
        selectPaint.setTextSize(px);
        itemHeight = (int) (px * 1.6f);
        return this;
    }

    /** Number of rows shown at once. */
    public WheelView showCount(int count) {
        // At least one row; with an even count the selected row is still centred, so half a row
        // shows at each edge.
        this.showCount = Math.max(1, count);
        return this;
    }

    /** Text drawn after the selected item. */
    public WheelView selectTip(String tip) {
        this.selectTip = tip == null ? "" : tip;
        return this;
    }

    public WheelView select(int index) {
        this.selectIndex = index;
        return this;
    }

    public WheelView listener(OnWheelViewItemSelectListener listener) {
        this.listener = listener;
        return this;
    }

    /** Applies the settings: moves to the selected item and lays the view out again. */
    public void build() {
        // Clamps into the list; with an empty list this gives max(0, -1) = 0.
        selectIndex = Math.max(0, Math.min(selectIndex, items.size() - 1));
        // Stops a running fling or snap so it cannot overwrite the new offset.
        scroller.forceFinished(true);
        // E.g. index 5 with 96 px rows gives offset 480, putting row 5 in the middle; the listener
        // is not called.
        offset = selectIndex * itemHeight;
        // Layout is needed because the items and tip change the measured width, and fontSize and
        // showCount change the row and view heights.
        requestLayout();
        invalidate();
    }

    public String getSelectItem() {
        // An empty list gives "", since build clamps selectIndex to 0.
        return selectIndex < items.size() ? items.get(selectIndex) : "";
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (String item : items) {
            textWidth = Math.max(textWidth, selectPaint.measureText(item + selectTip));
        }
        // Width fits the widest item plus tip in the larger selected font, plus one row height of
        // margin.
        int width = resolveSize((int) textWidth + itemHeight + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(itemHeight * showCount + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing to draw before items are set or when the rows have no height.
        if (items.isEmpty() || itemHeight == 0) {
            return;
        }
        canvas.save();
        // Clip to the padded area so rows scrolled past an edge are cut off there instead of being
        // drawn over the padding.
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        float centerX = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
        float centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
        // Row nearest the middle at this offset, e.g. offset 130 with 96 px rows gives round(1.35)
        // = 1.
        int middle = Math.round(offset / (float) itemHeight);
        // Draws a little more than half the shown rows on each side so partly visible edge rows
        // are included; e.g. showCount 3 draws the middle row plus or minus 3.
        int range = showCount / 2 + 2;
        for (int i = Math.max(0, middle - range); i <= Math.min(items.size() - 1, middle + range); i++) {
            Paint p = i == middle ? selectPaint : paint;
            String text = i == middle ? items.get(i) + selectTip : items.get(i);
            // Row i sits i rows below the first and moves up by offset, so at offset i *
            // itemHeight it is at the vertical centre.
            float y = centerY + i * itemHeight - offset;
            // Moves the baseline by half of ascent plus descent so the glyphs are centred on y
            // instead of sitting on it.
            canvas.drawText(text, centerX, y - (p.descent() + p.ascent()) / 2, p);
        }
        canvas.restore();
    }

    private int maxOffset() {
        // Offset of the last row; 0 for an empty or one-item list, so such a wheel cannot move.
        return Math.max(0, (items.size() - 1) * itemHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An empty wheel takes no touches, leaving them to the views behind it.
        if (items.isEmpty()) {
            return false;
        }
        // One tracker per gesture, created on the first event and recycled on UP or CANCEL.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                scrolling = false;
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up raises the offset and brings later rows to the middle; the
                // first and last rows are the limits.
                offset = Math.max(0, Math.min(maxOffset(), offset + (int) (lastY - event.getY())));
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second; an upward flick gives a negative value, negated
                // for the fling so the offset grows.
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                getParent().requestDisallowInterceptTouchEvent(false);
                // The fling is bounded to 0..maxOffset; a lift without movement still starts a
                // zero-speed fling, which lets computeScroll snap and settle.
                scroller.fling(0, offset, 0, -velocity, 0, 0, 0, maxOffset());
                scrolling = true;
                postInvalidateOnAnimation();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public void computeScroll() {
        if (!scrolling) {
            return;
        }
        // While the fling or snap runs, offset follows the scroller and another frame is
        // requested.
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrY();
            postInvalidateOnAnimation();
            return;
        }
        // Nearest row boundary, reached by a 200 ms scroll; e.g. offset 130 with 96 px rows snaps
        // to 96, and offset 150 snaps to 192.
        int target = Math.round(offset / (float) itemHeight) * itemHeight;
        if (target != offset) {
            // Snap to the nearest row, then settle on the next pass.
            scroller.startScroll(0, offset, 0, target - offset, 200);
            postInvalidateOnAnimation();
            return;
        }
        scrolling = false;
        // offset is an exact multiple of itemHeight here, so the division gives the row index; the
        // listener hears only a changed index.
        int index = offset / itemHeight;
        if (index != selectIndex) {
            selectIndex = index;
            if (listener != null) {
                listener.onItemSelect(index);
            }
        }
    }
}
