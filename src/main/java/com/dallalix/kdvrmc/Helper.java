/*
 * Holds negative error-code constants and two native methods: a byte-array comparison and a
 * verbosity query.
 */
package com.dallalix.kdvrmc;

public final class Helper {
    public static final int KDVRMC_ERROR_GENERIC = -1;
    public static final int KDVRMC_ERROR_INVALID_DEVICE = -7;
    public static final int KDVRMC_ERROR_INVALID_PARAM = -2;
    public static final int KDVRMC_ERROR_UNSUPPORTED = -4;

    public static native int compareTo(byte[] first, byte[] second);

    public static native boolean isVerbose();
}
