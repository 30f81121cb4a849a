/*
 * Stand-in for com.ywl5320.wlmedia.enums.WlLoadStatus (wlmedia player library, not served by any
 * registry): buffering started / finished.
 */
package com.ywl5320.wlmedia.enums;

public enum WlLoadStatus {
    WL_LOADING_STATUS_START,
    WL_LOADING_STATUS_FINISH
}
