/*
 * Stand-in for com.ywl5320.wlmedia.log.WlLog (wlmedia player library, not served by any registry):
 * debug log of the player.
 */
package com.ywl5320.wlmedia.log;

import android.util.Log;

public class WlLog {
    public static void d(String msg) {
        Log.d("wlmedia", msg);
    }
}
