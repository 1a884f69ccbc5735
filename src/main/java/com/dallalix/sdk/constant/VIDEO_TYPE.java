package com.dallalix.sdk.constant;

/**
 * 视频流的类型
 */
public enum VIDEO_TYPE {
    VIDEO_TYPE_RGBA8888, // RGBA8888格式
    VIDEO_TYPE_UNKNOWN, // 其他

    ;

    /**
     * 整形转枚举类型
     * @param value 0,1
     * @return 枚举类型
     */
    public static VIDEO_TYPE toVideoType(int value) {

        if (value == VIDEO_TYPE_RGBA8888.ordinal())
            return VIDEO_TYPE_RGBA8888;

        // Every value other than 0, including 1, maps to UNKNOWN.
        return VIDEO_TYPE_UNKNOWN;
    }
}
