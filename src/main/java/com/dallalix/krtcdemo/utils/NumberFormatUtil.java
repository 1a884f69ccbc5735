package com.dallalix.krtcdemo.utils;

import android.content.res.Resources;

import java.text.DecimalFormat;

public class NumberFormatUtil {

    /**
     * Two decimals, e.g. 1258291.2 gives "1258291.20".
     */
    public static String DoubleFormat(double value) {
        return new DecimalFormat("0.00").format(value);
    }

    /**
     * dp to px with the screen density, rounded to the nearest pixel. It uses the system
     * resources, so it works before any context is at hand (e.g. in a field initializer).
     */
    public static int dp2px(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
