/*
 * Stand-in for com.ywl5320.wlmedia.enums.WlPlayModel (wlmedia player library, not served by any
 * registry): play audio and video, or audio only.
 */
package com.ywl5320.wlmedia.enums;

public enum WlPlayModel {
    WL_PLAY_MODEL_AUTO,
    WL_PLAY_MODEL_ONLY_AUDIO
}
