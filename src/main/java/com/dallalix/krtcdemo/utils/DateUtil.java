package com.dallalix.krtcdemo.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * The current time in the given SimpleDateFormat pattern, e.g. "yyyyMMdd-HH" gives
     * "20240131-09".
     */
    public static String format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /**
     * The current time stamp written in front of each logcat line, to the millisecond.
     */
    public static String formatLog() {
        return format("yyyy-MM-dd HH:mm:ss.SSS");
    }
}
