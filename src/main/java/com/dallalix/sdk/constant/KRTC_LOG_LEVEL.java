/*
 * Converts an integer log level to the enum constant whose ordinal matches it.
 */
package com.dallalix.sdk.constant;

/**
 * SDK日志等级
 */
public enum KRTC_LOG_LEVEL {
    /**
     * Declaration order fixes the integer codes. ALL is 0 and OFF is 7, rising through TRACE,
     * DEBUG, INFO, WARN, ERROR and FATAL, so inserting or reordering constants changes what every
     * received integer means.
     */
    KRTC_LOG_LEVEL_ALL,       // 所有
    KRTC_LOG_LEVEL_TRACE,
    KRTC_LOG_LEVEL_DEBUG,
    KRTC_LOG_LEVEL_INFO,
    KRTC_LOG_LEVEL_WARN,
    KRTC_LOG_LEVEL_ERROR,
    KRTC_LOG_LEVEL_FATAL,
    KRTC_LOG_LEVEL_OFF,       // 关闭

    ;

    /**
     * 整形转枚举类型
     * @param value 0,1,2,3,4,5,6,7
     * @return 枚举类型
     */
    public static KRTC_LOG_LEVEL toLogLevel(int value) {

        if (value == KRTC_LOG_LEVEL_ALL.ordinal())
            return KRTC_LOG_LEVEL_ALL;

        if (value == KRTC_LOG_LEVEL_TRACE.ordinal())
            return KRTC_LOG_LEVEL_TRACE;

        if (value == KRTC_LOG_LEVEL_DEBUG.ordinal())
            return KRTC_LOG_LEVEL_DEBUG;

        if (value == KRTC_LOG_LEVEL_INFO.ordinal())
            return KRTC_LOG_LEVEL_INFO;

        if (value == KRTC_LOG_LEVEL_WARN.ordinal())
            return KRTC_LOG_LEVEL_WARN;

        if (value == KRTC_LOG_LEVEL_ERROR.ordinal())
            return KRTC_LOG_LEVEL_ERROR;

        if (value == KRTC_LOG_LEVEL_FATAL.ordinal())
            return KRTC_LOG_LEVEL_FATAL;

        if (value == KRTC_LOG_LEVEL_OFF.ordinal())
            return KRTC_LOG_LEVEL_OFF;

        // A value outside 0 to 7, for example 8, returns ALL. Bad input therefore enables every
        // level instead of disabling logging.
        return KRTC_LOG_LEVEL_ALL;
    }
}
