/*
 * Stand-in for com.ywl5320.wlmedia.enums.WlCompleteType (wlmedia player library, not served by any
 * registry): why playback ended.
 */
package com.ywl5320.wlmedia.enums;

public enum WlCompleteType {
    WL_COMPLETE_EOF("eof"),
    WL_COMPLETE_NEXT("next"),
    WL_COMPLETE_HANDLE("handle"),
    WL_COMPLETE_ERROR("error"),
    WL_COMPLETE_TIMEOUT("timeout");

    private final String key;

    WlCompleteType(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
