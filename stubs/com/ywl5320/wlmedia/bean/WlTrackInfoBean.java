/*
 * Stand-in for com.ywl5320.wlmedia.bean.WlTrackInfoBean (wlmedia player library, not served by any
 * registry): one audio track of the source; the app only counts them.
 */
package com.ywl5320.wlmedia.bean;

public class WlTrackInfoBean {
}
