/*
 * Stand-in for com.ywl5320.wlmedia.listener.WlOnMediaInfoListener (wlmedia player library, not
 * served by any registry): the player's callbacks (main thread, except the two buffer reads).
 */
package com.ywl5320.wlmedia.listener;

import com.ywl5320.wlmedia.enums.WlCompleteType;
import com.ywl5320.wlmedia.enums.WlLoadStatus;
import com.ywl5320.wlmedia.enums.WlTrackType;

public interface WlOnMediaInfoListener {
    void onPrepared();

    void onLoad(WlLoadStatus status, int progress, long speed);

    /** 当前播放时间和总时长，单位秒 */
    void onCurrentTime(double currentTime, double totalTime);

    void onComplete(WlCompleteType type, String message);

    /** 缓冲源：从 position 起读 size 字节 */
    byte[] onBufferByteData(long position, long size);

    /** 缓冲源的总长度，0 表示未知 */
    long onBufferByteLength();

    byte[] onDeEncryptData(WlTrackType type, byte[] data);

    void onFirstFrameRendered();

    void onSeekFinish();
}
