package com.dallalix.krtcdemo.utils;

public class StringUtil {

    /**
     * True for null and for "". Blank text such as " " is not treated as empty.
     */
    public static boolean isNull(String str) {
        return str == null || str.length() == 0;
    }
}
