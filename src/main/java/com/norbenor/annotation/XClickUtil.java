/*
 * Debounces clicks per View: isFastDoubleClick compares the monotonic clock with that View's last
 * accepted click, and the weak keys let a View's entry go once the View is collected.
 */
package com.norbenor.annotation;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/** 防抖：记录每个 View 上次有效点击的时间 */
public class XClickUtil {
    private static final Map<View, Long> LAST_CLICK = new WeakHashMap<>();

    /** 距该 View 上次有效点击不足 intervalMs 时返回 true */
    public static boolean isFastDoubleClick(View v, long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        Long last = LAST_CLICK.get(v);
        // Rejected clicks leave the stored time alone: with 650 ms, clicks at 0, 400 and 700 ms
        // give accept, reject, accept, since 700 − 0 ≥ 650.
        if (last != null && now - last < intervalMs) {
            return true;
        }
        LAST_CLICK.put(v, now);
        return false;
    }
}
