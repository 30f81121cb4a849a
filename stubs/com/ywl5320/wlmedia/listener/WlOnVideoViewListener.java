/*
 * Stand-in for com.ywl5320.wlmedia.listener.WlOnVideoViewListener (wlmedia player library, not
 * served by any registry): surface and gesture callbacks of WlSurfaceView.
 */
package com.ywl5320.wlmedia.listener;

public interface WlOnVideoViewListener {
    void initSuccess();

    void onSurfaceChange(int width, int height);

    void onSingleClick();

    void onDoubleClick();

    void moveLeft(double value, int moveType);

    void moveRight(double value, int moveType);

    /** 水平拖动：value 为目标时间(秒)，moveType 为 MOVE_START/MOVE_ING/MOVE_STOP */
    void moveX(double value, int moveType);
}
