/*
 * Date checks on timestamp strings.
 */
package com.norbenor.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /** time（"yyyy-MM-dd HH:mm:ss"）是否是今天 */
    public static boolean checkTime(String time) {
        // Today is taken in the device's default time zone; a null time gives false.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        return time != null && time.startsWith(today);
    }
}
