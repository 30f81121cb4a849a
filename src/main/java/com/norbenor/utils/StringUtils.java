/*
 * String helpers: an emptiness check that treats null as empty, and byte-size formatting.
 */
package com.norbenor.utils;

import java.util.Locale;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** 字节数转成 B/KB/MB/GB 文本 */
    public static String getFormatSize(double size) {
        String[] units = {"B", "KB", "MB", "GB"};
        int i = 0;
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        // Under 1024 prints whole bytes, e.g. 500.7 gives "500B"; otherwise two decimals, e.g.
        // 1536 gives "1.50KB", with GB as the largest unit.
        return i == 0 ? (long) size + units[0] : String.format(Locale.US, "%.2f%s", size, units[i]);
    }
}
