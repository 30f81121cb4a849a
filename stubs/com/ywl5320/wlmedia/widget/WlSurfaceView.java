/*
 * Stand-in for com.ywl5320.wlmedia.widget.WlSurfaceView (wlmedia player library, not served by any
 * registry): the video surface. Hands its Surface to the player, calls initSuccess() the first
 * time the surface is ready, and reports single/double taps and horizontal drags. A drag maps the
 * finger's x across the view's width to a time in the source (0 .. duration seconds).
 */
package com.ywl5320.wlmedia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ywl5320.wlmedia.WlPlayer;
import com.ywl5320.wlmedia.listener.WlOnVideoViewListener;

public class WlSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    public static final int MOVE_START = 3;
    public static final int MOVE_ING = 4;
    public static final int MOVE_STOP = 5;

    private WlPlayer wlPlayer;
    private WlOnVideoViewListener onVideoViewListener;
    private GestureDetector gestureDetector;
    private Surface surface;
    private boolean initDone;
    private boolean dragging;
    private double dragValue;

    public WlSurfaceView(Context context) {
        this(context, null);
    }

    public WlSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onVideoViewListener != null) {
                    onVideoViewListener.onSingleClick();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (onVideoViewListener != null) {
                    onVideoViewListener.onDoubleClick();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (onVideoViewListener == null || wlPlayer == null || getWidth() == 0) {
                    return false;
                }
                if (!dragging) {
                    // 只有水平方向为主的拖动才算
                    if (Math.abs(e2.getX() - e1.getX()) <= Math.abs(e2.getY() - e1.getY())) {
                        return false;
                    }
                    dragging = true;
                    dragValue = timeAt(e2.getX());
                    onVideoViewListener.moveX(dragValue, MOVE_START);
                } else {
                    dragValue = timeAt(e2.getX());
                    onVideoViewListener.moveX(dragValue, MOVE_ING);
                }
                return true;
            }
        });
    }

    public void setWlPlayer(WlPlayer wlPlayer) {
        this.wlPlayer = wlPlayer;
        if (surface != null) {
            wlPlayer.setSurface(surface);
        }
    }

    public void setOnVideoViewListener(WlOnVideoViewListener onVideoViewListener) {
        this.onVideoViewListener = onVideoViewListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (dragging && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            dragging = false;
            onVideoViewListener.moveX(dragValue, MOVE_STOP);
        }
        return handled || super.onTouchEvent(event);
    }

    private double timeAt(float x) {
        double ratio = Math.max(0, Math.min(1, x / getWidth()));
        return ratio * wlPlayer.getDuration();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder.getSurface();
        if (wlPlayer != null) {
            wlPlayer.setSurface(surface);
        }
        if (!initDone && onVideoViewListener != null) {
            initDone = true;
            onVideoViewListener.initSuccess();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (onVideoViewListener != null) {
            onVideoViewListener.onSurfaceChange(width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
        if (wlPlayer != null) {
            wlPlayer.setSurface(null);
        }
    }
}
