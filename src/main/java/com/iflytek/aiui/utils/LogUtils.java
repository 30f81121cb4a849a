/*
 * Wraps android.util.Log behind one process-wide switch. debug and debugWithTag need both the
 * switch and AIUISetting's debug level, the IfEnabled variants need only the switch, and error
 * output is never gated.
 */
package com.iflytek.aiui.utils;

import android.util.Log;

import com.iflytek.aiui.AIUISetting;

public class LogUtils {

    private static String TAG = "AIUILog";
    /**
     * Defaults to true and is shared by every caller; setLogEnabled changes it for all later
     * calls.
     */
    private static boolean debugEnabled = true;

    public static void debug(String log) {
        if(debugEnabled && AIUISetting.isLogPrintable(AIUISetting.LogLevel.debug)){
            Log.d(TAG, log);
        }
    }

    public static void debugWithTag(String tag, String log) {
        if(debugEnabled && AIUISetting.isLogPrintable(AIUISetting.LogLevel.debug)){
            Log.d(tag, log);
        }
    }

    public static void errorWithTag(String tag, String log) {
        Log.e(tag, log);
    }

    public static void error(String log) {
        Log.e(TAG, log);
    }

    /**
     * Prints to standard error rather than through Log, so it ignores both the tag and the switch.
     */
    public static void logStackTrace(Throwable t) {
        t.printStackTrace();
    }

    public static void debugIfEnabled(String log) {
        if (debugEnabled) {
            Log.d(TAG, log);
        }
    }

    public static void debugWithTagIfEnabled(String tag, String log) {
        if(debugEnabled){
            Log.d(tag, log);
        }
    }

    public static void errorWithTagAndMessage(String tag, String log) {
        Log.e(tag, log);
    }

    public static void errorWithException(String tag, String log, Throwable tr) {
        Log.e(tag, log, tr);
    }

    public static void infoIfEnabled(String tag, String info){
        if(debugEnabled){
            Log.i(tag, info);
        }
    }
    
    public static void setLogEnabled(boolean enabled) {
        LogUtils.debugEnabled = enabled;
    }
    
}
