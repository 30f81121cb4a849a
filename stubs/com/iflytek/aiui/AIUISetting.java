/*
 * Stand-in for com.iflytek.aiui.AIUISetting (iFlytek AIUI voice SDK, not served by any registry):
 * keeps the system info the app hands over and tells whether a log level is printable (the
 * Android log setting of tag "AIUI").
 */
package com.iflytek.aiui;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AIUISetting {

    public enum LogLevel {
        debug
    }

    private static final Map<String, String> systemInfo = new HashMap<>();

    public static void setSystemInfo(String key, String value) {
        systemInfo.put(key, value);
    }

    public static boolean isLogPrintable(LogLevel level) {
        return Log.isLoggable("AIUI", Log.DEBUG);
    }
}
