/*
 * Thin wrappers over android.util.Log; the one-argument d logs under the fixed tag "YLog".
 */
package com.norbenor.utils;

import android.util.Log;

public class YLog {
    private static final String TAG = "YLog";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
