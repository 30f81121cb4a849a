/*
 * Stand-in for com.iflytek.aiui.AIUIAgent (iFlytek AIUI voice SDK, not served by any registry):
 * no recognition. The agent answers the messages the app sends with the events the real service
 * reports, on the calling thread, and keeps its listener so a result event can be handed to it.
 */
package com.iflytek.aiui;

import android.content.Context;

public class AIUIAgent {

    private AIUIListener listener;

    private AIUIAgent(AIUIListener listener) {
        this.listener = listener;
    }

    public static AIUIAgent createAgent(Context context, String params, AIUIListener listener) {
        return new AIUIAgent(listener);
    }

    public void sendMessage(AIUIMessage message) {
        if (listener == null) {
            return;
        }
        switch (message.msgType) {
            case 7: // 唤醒: 唤醒事件, 然后进入工作状态
                listener.onEvent(new AIUIEvent(4, 0, 0, "", null));
                listener.onEvent(new AIUIEvent(3, 3, 0, "", null));
                break;
            case 22: // 开始录音
                listener.onEvent(new AIUIEvent(3, 3, 0, "", null));
                listener.onEvent(new AIUIEvent(11, 0, 0, "", null));
                break;
            case 23: // 停止录音
                listener.onEvent(new AIUIEvent(12, 0, 0, "", null));
                break;
            default:
                break;
        }
    }

    public void destroy() {
        listener = null;
    }
}
