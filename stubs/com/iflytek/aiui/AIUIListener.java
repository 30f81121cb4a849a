/*
 * Stand-in for com.iflytek.aiui.AIUIListener (iFlytek AIUI voice SDK, not served by any registry):
 * receives the voice service's events.
 */
package com.iflytek.aiui;

public interface AIUIListener {
    void onEvent(AIUIEvent event);
}
