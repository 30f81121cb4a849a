/*
 * Stand-in for com.ywl5320.wlmedia.util.WlTimeUtil (wlmedia player library, not served by any
 * registry): seconds as "mm:ss", or "hh:mm:ss" from one hour on.
 */
package com.ywl5320.wlmedia.util;

import java.util.Locale;

public class WlTimeUtil {
    public static String secondToTimeFormat(int seconds) {
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }
}
