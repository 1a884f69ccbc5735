package com.dallalix.stubs;

import android.util.Log;

import com.dallalix.kdvrmc.Helper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native side of com.dallalix.kdvrmc.Helper (native-lib): byte-array order and
 * the library's verbose switch.
 */
@Implements(value = Helper.class, isInAndroidSdk = false)
public class ShadowHelper {
    private static final String TAG = "kdvrmc";

    /**
     * Compares as unsigned bytes, then by length, like memcmp over the common part; null sorts
     * first.
     */
    @Implementation
    protected static int compareTo(byte[] first, byte[] second) {
        if (first == second) {
            return 0;
        }
        if (first == null) {
            return -1;
        }
        if (second == null) {
            return 1;
        }
        int n = Math.min(first.length, second.length);
        for (int i = 0; i < n; ++i) {
            int d = (first[i] & 0xff) - (second[i] & 0xff);
            if (d != 0) {
                return d;
            }
        }
        return first.length - second.length;
    }

    /** Verbose when the "kdvrmc" log tag is loggable at VERBOSE. */
    @Implementation
    protected static boolean isVerbose() {
        return Log.isLoggable(TAG, Log.VERBOSE);
    }
}
