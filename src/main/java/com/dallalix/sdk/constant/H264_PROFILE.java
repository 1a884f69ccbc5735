package com.dallalix.sdk.constant;

/**
 * H264 profile档次
 */
public enum H264_PROFILE {
    H264_PROFILE_BASELINE,      // 基线

    ;

    /**
     * 整形转枚举类型
     * @param value 0
     * @return 枚举类型
     */
    public static H264_PROFILE toH264profile(int value) {

        // Every input, valid or not, returns BASELINE because it is the only constant.
        if (value == H264_PROFILE_BASELINE.ordinal())
            return H264_PROFILE_BASELINE;

        return H264_PROFILE_BASELINE;
    }
}
