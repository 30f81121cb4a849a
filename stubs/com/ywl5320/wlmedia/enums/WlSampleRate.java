/*
 * Stand-in for com.ywl5320.wlmedia.enums.WlSampleRate (wlmedia player library, not served by any
 * registry): output sample rate.
 */
package com.ywl5320.wlmedia.enums;

public enum WlSampleRate {
    WL_SAMPLE_RATE_44100
}
