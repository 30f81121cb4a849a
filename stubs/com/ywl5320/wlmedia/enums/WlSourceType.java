/*
 * Stand-in for com.ywl5320.wlmedia.enums.WlSourceType (wlmedia player library, not served by any
 * registry): play a path/URL, or bytes handed over by the listener.
 */
package com.ywl5320.wlmedia.enums;

public enum WlSourceType {
    WL_SOURCE_NORMAL,
    WL_SOURCE_BUFFER
}
